/*
 * Lazily created singleton that replaces the error text for known codes with localized strings. It
 * then hands the result to the listener in the form chosen by handleScreenType.
 */
package com.zaldenex.app.assoc.tmar.model;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.framework11.model.Response;

public class ErrorMessageHandler implements ErrorHandle
{
	private static ErrorMessageHandler instance = null;
	
	private ErrorMessageHandler()
	{
		
	}
	
	public static ErrorMessageHandler getInstance()
	{
		if(instance == null)
			instance = new ErrorMessageHandler();
		return instance;
	}
	
	@Override
	public void processError(Response resp,int operationId, int handleScreenType,IDubEventListener listener)
	{
		int errorCode = resp.getErrorCode();
		
		String msg = resp.getErrorText();
		
		// Codes other than 999, 500 and 401 keep the response's own text, which may be null.
		msg = derivedMesg(errorCode,msg);
		
		// Any handleScreenType other than the two interface constants delivers nothing to the
		// listener.
		if(handleScreenType == STRING_HANDLE_SCREEN)
		{
			listener.handleResponse(operationId, msg);
		}
		
		else if(handleScreenType == RESPONSE_HANDLE_SCREEN)
		{
			// A new Response carrying the derived message and the original code; the original
			// response is not forwarded.
			Response response = new Response(msg, errorCode);
			listener.handleResponse(operationId, response);
		}
	}

	private String derivedMesg(int errorCode, String msg) 
	{
		// 999: no network
		if(errorCode == 999)
		{
			msg = ApplicationContextManager.getInstance().getApplicationContext().getString(R.string.networkErrorMsg);
		}
		
		else if(errorCode == 500)
		{
			msg = ApplicationContextManager.getInstance().getApplicationContext().getString(R.string.internalServerError);
		}
		else if(errorCode == 401)
		{
			msg = ApplicationContextManager.getInstance().getApplicationContext().getString(R.string.accessDenied);
		}
		return msg;
	}
}
