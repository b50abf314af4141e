package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PlistParser implements IParser {

	/**
	 *
	 * @param input
	 * @return tree of dictionaries
	 */
	public Dictionary parse(InputStream input) {
		Dictionary dict = null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setValidating(false);
			// keep external entities and DTDs from being resolved:
			setFeatureQuietly(f, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureQuietly(f, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureQuietly(f, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = f.newDocumentBuilder();
			Document doc = docBuilder.parse(input);

			Node root = doc.getDocumentElement();

			// Merges adjacent text nodes before the Dictionary walks the tree.
			root.normalize();

			dict = new Dictionary(root);
		} catch (Throwable e) {
			// ignore, returns null
		}
		return dict;
	}

	// not every parser supports every feature; unsupported ones are skipped
	private static void setFeatureQuietly(DocumentBuilderFactory f, String feature, boolean value) {
		try {
			f.setFeature(feature, value);
		} catch (Exception e) {
			// unsupported feature
		}
	}

	@Override
	public IModel parse(String input) {
		// String input is not supported and always gives null.
		return null;
	}

}
