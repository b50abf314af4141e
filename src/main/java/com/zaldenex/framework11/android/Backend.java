/*
 * An Android backend that stores the app context in Util, then runs init.
 */
package com.zaldenex.framework11.android;

import android.content.Context;

import com.zaldenex.framework11.AbstractBackend;

public class Backend extends AbstractBackend {
	public Backend(Context c) {
		Util.APP_CONTEXT = c;
		init(this);
	}
}
