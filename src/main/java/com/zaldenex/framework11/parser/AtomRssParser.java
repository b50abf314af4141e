/*
 * Converts an RSS or Atom XML stream into JSON text and wraps it as a News model. parse creates
 * the namespace map and a JSONStringer, then runs a namespace-aware SAX parse with this object as
 * the handler, so every callback writes into that one shared writer in document order. The writer
 * gets a root object at document start, an "entries" array at the first item or entry, and one
 * object per item. Element text gathers in a shared buffer and is written under the element's
 * prefixed name at its end tag, while enclosure and link attributes are written at the start tag.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.News;
import com.org.json.me.JSONArray;
import com.org.json.me.JSONException;
import com.org.json.me.JSONObject;
import com.org.json.me.JSONStringer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AtomRssParser extends DefaultHandler implements IParser {

	private static String RSS = "rss";
	private static String FEED = "feed";
	private static String ITEM = "item";
	private static String ENTRY = "entry";
	private static String CHANNEL = "channel";
	private static String ENCLOSURE = "enclosure";
	private static String LINK = "link";

	/**
	 * Text of the current element; cleared at each start tag, so it holds only the characters read
	 * since the most recent one.
	 */
	private StringBuffer mData;
	/**
	 * Base for relative entry links, set by links met before the first item or entry, the last
	 * such one winning.
	 */
	private String mFeedLink;
	/**
	 * True once the "entries" array is open; also tells whether a link belongs to the feed (false)
	 * or to an entry (true).
	 */
	private boolean mHasArray;
	private JSONStringer mJson;
	/**
	 * Links gathered for the current entry, reset at each item or entry start.
	 */
	private JSONArray mLinks;
	/**
	 * Maps namespace URI to prefix, the reverse of the callback arguments, so end tags can find
	 * the prefix from their URI.
	 */
	private Hashtable mPrefixMap;
	
	public IModel parse(InputStream stream) {
		IModel rc = null;

		if (stream != null) {
			mPrefixMap = new Hashtable();
			mJson = new JSONStringer();
			doXML(stream);
			// IO, SAX and configuration errors are printed in doXML rather than thrown, so a
			// non-null stream still produces a News from whatever the writer holds; a null stream
			// returns null.
			News news = new News(new JsonModel(mJson.toString()));
			rc = news;
			
			mJson = null;
			mPrefixMap = null;
		}
		
		return rc;
	}
	

	public IModel parse(String url) {
		return null;
	}
	
	
	public void startDocument() throws SAXException {
		// Resets per-document state; mJson must already exist, since parse creates it before the
		// SAX run reaches this callback.
		mData = new StringBuffer();
		mHasArray = false;
		mFeedLink = null;
		mLinks = null;

		try 
		{
			mJson.object();
		}
		catch (JSONException je) { Util.e(je.getMessage()); }
	}

	
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		mPrefixMap.put(uri, prefix); 
	}

	
	public void endPrefixMapping(String prefix) throws SAXException {
		// Removes only the first URI found whose stored prefix equals the closing one.
		Enumeration e = mPrefixMap.keys();
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			if (((String) mPrefixMap.get(key)).equals(prefix))
			{
				mPrefixMap.remove(key);
				break;
			}
		}
	}
	

	// External entities are never loaded; they resolve to empty content.
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		return new InputSource(new StringReader(""));
	}


	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException, IllegalArgumentException {
		// Parent text before a child element is discarded here; only text after the most recent
		// start tag reaches endElement, including any left after a child's end tag.
		mData.setLength(0);
		
		if (ITEM.equalsIgnoreCase(localName) || ENTRY.equalsIgnoreCase(localName)) {
			try {
				// The array key is written once, at the first item or entry; later ones add
				// objects to the same array, which endDocument closes.
				if (mHasArray == false) {
					mJson.key("entries").array();
					mHasArray = true;
				}
				mJson.object();
			}
			catch (JSONException je) { Util.e(je.getMessage()); }
			mLinks = null;
		}
		else if (ENCLOSURE.equalsIgnoreCase(localName)) {
			int attsLen = atts.getLength();
			for (int i = 0; i < attsLen; i++) {
				String value = atts.getValue(i);

				// Only the url and type attributes are kept, each under its own key in the current
				// object.
				if ("url".equalsIgnoreCase(atts.getLocalName(i))) {
					if (value != null) {
						try { mJson.key("enclosureUrl").value(value); }
						catch (JSONException je) { Util.e(je.getMessage()); }
					}
				}
				else if ("type".equalsIgnoreCase(atts.getLocalName(i))) {
					if (value != null) {
						try { mJson.key("enclosureType").value(value); }
						catch (JSONException je) { Util.e(je.getMessage()); }
					}
				}
			}
		}
		else if (LINK.equalsIgnoreCase(localName)) {
			int attsLen = atts.getLength();
			
			String link = null;
			String rel = null;
			String type = null;

			for (int i = 0; i < attsLen; i++) {
				if ("href".equalsIgnoreCase(atts.getLocalName(i))) {
					link = atts.getValue(i);
				}
				else if ("rel".equalsIgnoreCase(atts.getLocalName(i))) {
					rel = atts.getValue(i);
				}
				else if ("type".equalsIgnoreCase(atts.getLocalName(i))) {
					type = atts.getValue(i);
				}
			}
			
			// Links without href and links with rel="self" write nothing.
			if (link == null) return;
			if ("self".equalsIgnoreCase(rel)) return;
			
			if (mHasArray == false) {
				mFeedLink = link;
			}
			else if (link.indexOf("://") < 0 && mFeedLink != null) {
				link = mFeedLink + link;
			}
			
			try {
				// Each link element writes both keys again, the "links" array holding every link
				// gathered so far in this entry.
				mJson.key(LINK).value(link);
				
				if (mLinks == null) mLinks = new JSONArray();
				JSONObject linkObject = new JSONObject();
				linkObject.put("link", link);
				// A missing rel or type is stored as the string "null" by String.valueOf.
				linkObject.put("rel", String.valueOf(rel));
				linkObject.put("type", String.valueOf(type));
				mLinks.put(linkObject);
				mJson.key("links").value(mLinks);
			}
			catch (JSONException je) { Util.e(je.getMessage()); }		
		}
	}

	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (ITEM.equalsIgnoreCase(localName) || ENTRY.equalsIgnoreCase(localName)) {
			try { mJson.endObject(); }
			catch (JSONException je) { Util.e(je.getMessage()); }
			return;
		}
		
		if (RSS.equalsIgnoreCase(localName) || FEED.equalsIgnoreCase(localName) || CHANNEL.equalsIgnoreCase(localName)) {
			// Container elements write their buffered text under their own name, prefixed when
			// their namespace has a non-empty prefix.
			String prefix = (String) mPrefixMap.get(namespaceURI);
			String nodeName = localName;
			if (prefix != null && prefix.length() != 0) nodeName = prefix + ":" + localName;

			try { mJson.key(nodeName).value(mData.toString().trim()); }
			catch (JSONException je) { Util.e(je.getMessage()); }
			
			return;
		}
		
		
		if (LINK.equalsIgnoreCase(localName)) {
			// An Atom link with an empty body was already written from its href, so it returns
			// here; non-empty text becomes the base before the first entry, and relative text
			// inside entries gets the base inserted in front.
			if (mData.length() > 0) {
				if (mHasArray == false) {
					mFeedLink = mData.toString().trim();
				}
				else if (mData.toString().trim().indexOf("://") < 0 && mFeedLink != null) {
					mData.insert(0, mFeedLink);
				}
			}
			else return;
		}
		
		
		// Any other element becomes a key, e.g. "creator" in a namespace mapped to "dc" is written
		// as "dc:creator" with its trimmed text.
		String prefix = (String) mPrefixMap.get(namespaceURI);
		String nodeName = localName;
		if (prefix != null && prefix.length() != 0) nodeName = prefix + ":" + localName;
		
		try { mJson.key(nodeName).value(mData.toString().trim()); }
		catch (JSONException je) { Util.e(je.getMessage()); }
	}

	
	public void characters(char[] ch, int start, int length)  {
		mData.append(ch, start, length);
	}

	
	public void endDocument() throws SAXException {
		try {
			// The entries array is closed only if one was opened, then the root object from
			// startDocument.
			if (mHasArray) mJson.endArray();
			mJson.endObject();
		}
		catch (JSONException je) { Util.e(je.getMessage()); }
	}

	
	private void doXML(InputStream stream) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			// Namespace processing is needed so localName and namespaceURI are filled in for the
			// callbacks.
			spf.setFeature("http://xml.org/sax/features/namespaces", true);
			spf.setValidating(false);

			SAXParser sp = spf.newSAXParser();
			sp.parse(stream, this);
		}
		catch(IOException ioe) { ioe.printStackTrace(); } 
		catch(SAXException se) { se.printStackTrace(); } 
		catch(ParserConfigurationException pce) { pce.printStackTrace(); }
	}	
}
