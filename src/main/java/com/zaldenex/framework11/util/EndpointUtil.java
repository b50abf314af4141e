package com.zaldenex.framework11.util;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;

import java.util.Random;

/*
 * WebService utility functions
 */
public class EndpointUtil
{
	/**
	 * Static and shared by all callers. Each fetch overwrites them, so read them right after the
	 * call.
	 */
	public static int lastErrorCode;
	public static String lastErrorText;
	static String TIMEOUT_TEXT = "Network timed out.";

	public static Response synchronousFetch(Request req, long timeout)
	{
		Response rc = null;

		if (req != null)
		{
			// The strategy here is to raise the event, then wait on it
			// until either the HTTP worker notifies us back or we time out.
			MyFetch fetcher = new MyFetch();
			rc = fetcher.fetchSync(req, timeout);
		}

		// A null request and a missing reply both report 999 with the timeout text.
		lastErrorCode = (rc == null) ? 999 : rc.getErrorCode();
		lastErrorText = (rc == null) ? TIMEOUT_TEXT : rc.getErrorText();
		return rc;
	}

	private static class MyFetch extends PubSub
	{
		private Response mResponse;
		/**
		 * A fresh instance per fetch, with a random id, so handle() ignores replies meant for
		 * other fetches.
		 */
		private int mPubSubId = new Random().nextInt(Integer.MAX_VALUE);

		@Override
		protected void handle(int action, int type, Response resp)
		{
			// We'll come here when the HTTP fetch finishes.
			if (type == mPubSubId)
			{
				// Notify the waiting thread.
				mResponse = resp;
				synchronized(this)
				{
					notify();
				}
			}
		}

		Response fetchSync(Request req, long timeout)
		{
			// The strategy here is to raise the event, then wait on it
			// until either the HTTP worker notifies us back or we time out.
			mResponse = null;
			// Registered before the event is raised, and unregistered on every path after the
			// wait.
			register(C.ACTION_FETCHED);
			raise(C.ACTION_FETCH,  mPubSubId, req);

			// wait here on a notification
			synchronized(this)
			{
				try
				{
					// Timeout is in milliseconds; per Object.wait, 0 waits with no limit.
					// mResponse stays null if no reply came.
					if (mResponse == null) wait(timeout);
				}
				catch (InterruptedException e)
				{
					// got Interruped exception.  So just continue on.
					Util.e("REQUEST CANCELLED: " + req.getUri());
				}
			}
			unregister(C.ACTION_FETCHED);
			return mResponse;
		}
	}
}
