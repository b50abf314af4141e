/*
 * Callback contract: a result arrives tagged with an integer id.
 */
package com.zaldenex.api.listeners;

public interface IDubEventListener {
	
	void handleResponse(int resourceId,Object object);
}
