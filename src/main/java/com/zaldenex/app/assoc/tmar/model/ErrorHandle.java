/*
 * Contract for turning an error Response into a message for a listener, delivered either as text
 * or as a Response.
 */
package com.zaldenex.app.assoc.tmar.model;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.framework11.model.Response;

public interface ErrorHandle
{
	public static final int STRING_HANDLE_SCREEN = 0;
	public static final int RESPONSE_HANDLE_SCREEN = 1;
	
	void processError(Response resp,int operationId, int handleScreenType,IDubEventListener listener);
}
