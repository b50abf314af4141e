/*
 * Turns a vCard stream into JSON shaped {"entries":[...]}, with one object per
 * BEGIN:VCARD/END:VCARD block, then wraps it in a Directory. In each object, a line's text before
 * its first colon is the key and the rest is the value. parse opens the object and array in the
 * shared mJson, doString unfolds the text and hands each line to processLine, and parse then
 * closes both. JSON errors are logged and parsing goes on.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.Directory;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.util.U;
import com.org.json.me.JSONException;
import com.org.json.me.JSONStringer;

import java.io.InputStream;

public class VCardParser implements IParser {

	private JSONStringer mJson;

	@Override
	public IModel parse(String input) {
		return null;
	}

	public IModel parse(InputStream anInputStream) {
		Directory directory = null;

		if (anInputStream != null) {
			// establish a buffer:
			StringBuffer sb = U.convertToString(anInputStream);

			// set up for result:
			mJson = new JSONStringer();
			try {
				mJson.object();
				mJson.key("entries");
				mJson.array();
			} catch (JSONException je) {
				Util.e(je.getMessage());
			}

			// break into lines:
			doString(sb);
			try {
				mJson.endArray().endObject();
			} catch (JSONException je) {
				Util.e(je.getMessage());
			}
			// and finish up:
			directory = new Directory(new JsonModel(mJson.toString()));
			mJson = null;
		}
		return directory;
	}

	private void doString(StringBuffer anIn) {
		if (anIn != null) {
			StringBuffer unfolded = U.unfold(anIn);
			int last = 0, current = U.indexOf('\n', unfolded, last);
			char[] buf = new char[1024];
			while (current != -1) {
				// Grows the reused buffer when a line is longer than it, so U.substring has room
				// to copy the line.
				if ((current - last) > buf.length) {
					buf = new char[(current - last) + 1];
				}
				processLine(U.substring(unfolded, last, current, buf));
				last = current + 1;
				current = U.indexOf('\n', unfolded, last);
				// Text after the final newline has no newline of its own, so it is processed here.
				if ((current == -1) && (unfolded.length() > last)) {
					// last line:
					processLine(U.substring(unfolded, last, unfolded.length(),
							buf));
				}
			}
		}
	}

	private void processLine(String s) {
		if (s != null) {
			try {
				if (s.startsWith("BEGIN:VCARD")) {
					mJson.object();
				} else if (s.startsWith("END:VCARD")) {
					mJson.endObject();
				} else {
					s = s.trim();
					int pos = s.indexOf(':');
					if ((pos > 0) && (pos < s.length())) {
						mJson.key(s.substring(0, pos)).value(
								s.substring(pos + 1));
					}
				}
			} catch (JSONException je) {
				Util.e(je.getMessage());
			}
		}
	}
}
