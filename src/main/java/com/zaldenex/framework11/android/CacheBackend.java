/*
 * A cache backend that stores the app context first; doNetwork skips re-caching when it is the
 * handler.
 */
package com.zaldenex.framework11.android;

import android.content.Context;

import com.zaldenex.framework11.AbstractCacheBackend;

public class CacheBackend extends AbstractCacheBackend {
	public CacheBackend(Context c) {
		Util.APP_CONTEXT = c;
		init(this);
	}
}
