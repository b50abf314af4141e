/*
 * Builds the news groups for display from a configuration dictionary. getNewsGroups turns each
 * "Items" entry that yields a request into a NewsDataGroup and an RSS Request sharing a random id,
 * then raises one fetch per request through a PubSub. The PubSub handler matches each reply back
 * to its group by that id, marks the group answered and, when there are items, fills it. Once no
 * group is left unanswered, the handler unregisters, publishes the list as objectGroups and sends
 * the listener an empty Response. A separate title-to-boolean table records group visibility, and
 * resetManager empties both stores.
 */
package com.zaldenex.app.assoc.manager;

import android.app.Activity;
import android.util.Log;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.tmar.model.ErrorHandle;
import com.zaldenex.app.assoc.tmar.model.NewsDataGroup;
import com.zaldenex.app.assoc.tmar.model.NewsDataItem;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class NewsManager
{

	/**
	 * Groups published by the last completed fetch; emptied when getNewsGroups starts, so readers
	 * see nothing until every group of the new fetch has answered.
	 */
	private List<DataGroup> objectGroups;
	private static PubSub mPubSub;
	private static int mTracker;
	/**
	 * Keyed by group title; written only through setGroupVisibility and emptied by resetManager.
	 */
	private Hashtable<String, Boolean> groupsVisibility = new Hashtable<String, Boolean>();
	public static final String TAG = "NEWS MANAGER, ";

	/***********************************************************************************************
	 * NAME : NewsManager()
	 * 
	 * DESCRIPTIONS : private constructor, use getInstance()
	 * 
	 * PARAMETERS : n/a
	 * 
	 ***********************************************************************************************/
	private NewsManager()
	{

	}

	/**
	 * The JVM creates the instance once, when getInstance first touches Holder.
	 */
	private static class Holder
	{
		private static NewsManager instance = new NewsManager();
	}

	/***********************************************************************************************
	 * NAME : getInstance()
	 * 
	 * DESCRIPTION : Static function to provide the instance of NewsManager
	 * 
	 * PARAMETERS : n/a
	 * 
	 ***********************************************************************************************/
	public static NewsManager getInstance()
	{
		return Holder.instance;
	}

	/**
	 * forceUpdate makes every request replace its cache entry. The listener gets 1001 with null
	 * when config has no items or the setup throws, and -1 when no entry produced a request.
	 */
	public synchronized void getNewsGroups(final boolean forceUpdate, Dictionary config, final IDubEventListener listener)
	{

		// initialize the variables
		int Type = -1;
		LoginManager loginManager = LoginManager.getInstance();
		try
		{
			boolean pubNeedRegister = true;
					
			if (objectGroups == null)
			{
				objectGroups = new ArrayList<DataGroup>();
			} 
			else objectGroups.clear();
			
			// Kept apart from objectGroups and captured by the handler, so partial results are
			// published only once all groups have answered.
			final List<DataGroup> newsGroups = new ArrayList<DataGroup>();

			Dictionary[] newsItems = config.getChildArray("Items");
			int index=0;

			final Random typeGenerator = new Random();

			// register event listener for news services
			mPubSub = new PubSub()
			{
				protected void handle(int action, int type, Response resp)
				{
					if (action == C.ACTION_FETCHED)
					{
						Log.d(TAG, "TYPE : " + type);
						// This call also sets the group's stage to 1, so error replies and empty
						// payloads count as answered too.
						if (isNewsGroupResponse(newsGroups, type))
						{
							if (!resp.isError() && resp.getErrorText() == null)
							{
								// A payload whose text form is under 5 characters, such as one
								// printing as "[]", is passed through unparsed.
								if (resp.getPayload() != null && resp.getPayload().toString().length() >= 5)
								{
									Log.d(TAG, "GOT THE RESONSE");
									News r = News.cast(resp.getPayload());
									Log.d(TAG, "PAYLOAD : " + resp.getPayload());
									if (r != null && r.getChildren().length > 0)
									{
										News.Item[] items = r.getChildren();
										setNewsGroupResponse(newsGroups, type, items);
									} 
									else listener.handleResponse(action, null);
								} 
								else
								{
									if (listener != null && listener instanceof Activity && !((Activity) listener).isFinishing()) listener.handleResponse(action, resp);
								}
							} 
							else
							{
								ErrorHandle handler = ApplicationContextManager.getInstance().getErrorHandler();
								handler.processError(resp, 1001, ErrorHandle.RESPONSE_HANDLE_SCREEN, listener);
							}
						}

						// Checked after every fetched event, including ones that match no group;
						// the last answering group triggers the final empty Response.
						if (isRequestProcessed(newsGroups))
						{
							unregister(C.ACTION_FETCHED);
							Response pResponse = new Response(null);
							if (listener != null && listener instanceof Activity && !((Activity) listener).isFinishing()) listener.handleResponse(action, pResponse);
						}
					}
				}
			};

			if (newsItems == null || newsItems.length == 0)
			{
				if (listener != null && listener instanceof Activity && !((Activity) listener).isFinishing()) listener.handleResponse(1001, null);
			}
			else
			{
				ArrayList<Request> requestVec = new ArrayList<Request>();
				Dictionary entry;
				for (int nextItem = 0; nextItem < newsItems.length; nextItem++)
				{
					entry = newsItems[nextItem];

					String url = entry.getValue("url");
					if (url != null)
					{
						String isPrivate = entry.getValue("private");
						Request r = null;
						// Private feeds need valid credentials and use domain authentication,
						// taking the stored user and password only when exactly two values come
						// back.
						if ("true".equalsIgnoreCase(isPrivate) && loginManager.isValidCredentials())
						{
							Credentials cr = loginManager.getCredentials();
							cr.setType(Credentials.DOMAIN_AUTHENTICATION);
							String[] cre = loginManager.getLoginCredentialsVal();
							if (cre != null && cre.length == 2)
							{
								cr.setClientUser(cre[0]);
								cr.setClientPassword(cre[1]);
							}

							r = new Request(url, cr);

						} 
						else if ("false".equalsIgnoreCase(isPrivate)) r = new Request(url);

						if (r != null)
						{
							// index advances only for accepted entries, so if entries 0 and 2 are
							// accepted and 1 is skipped, the groups get indices 0 and 1.
							NewsDataGroup newsGroup = new NewsDataGroup(index++, entry);
							// The same random value in [0, Integer.MAX_VALUE) tags both the group
							// and the request; the handler receives it as type.
							Type = typeGenerator.nextInt(Integer.MAX_VALUE);
							newsGroup.setRequestEvent(Type);
							// parseBoolean yields false for a missing or non-"true" value.
							newsGroup.setExpandable(Boolean.parseBoolean(entry.getValue("visible")));
							newsGroups.add(newsGroup);

							r.setParserType(C.TYPE_RSS);
							r.addProperty("User-Agent", "Mozilla/4.7");
							r.setRequestId(Type);
							if (forceUpdate)
							{
								r.setCacheFlag(Request.CACHE_REPLACE);
							}
							requestVec.add(r);
						}
					}
				}
				if (requestVec.size() > 0)
				{
					for (int i = 0; i < requestVec.size(); i++)
					{
						Request r = requestVec.get(i);
						// Registered once, before the first raise, so the handler is listening
						// before any reply arrives.
						if (pubNeedRegister) {
							mPubSub.register(C.ACTION_FETCHED);
							pubNeedRegister = false;
						}
						mPubSub.raise(C.ACTION_FETCH, r.getRequestId(), r);
					}
				} 
				else listener.handleResponse(-1, new Response(null));
			}
		} 
		catch (Exception e)
		{
			Log.d(TAG + "- Exception ", e.getMessage());
			e.printStackTrace();
			if (listener != null && listener instanceof Activity && !((Activity) listener).isFinishing()) listener.handleResponse(1001, null);
		}

	}

	/**
	 * Marks the first group whose request event equals type as answered; returns false for ids of
	 * unrelated requests.
	 */
	private boolean isNewsGroupResponse(List<DataGroup> newsGroups, int type)
	{
		boolean isResponse = false;
		try
		{
			for (DataGroup newGroup : newsGroups)
			{
				if (newGroup.getRequestEvent() == type)
				{
					newGroup.setStage(1);
					isResponse = true;
					break;
				}
			}
		} 
		catch (Exception e)
		{
			Log.e(TAG + "- Exception ", e.getMessage());
			e.printStackTrace();
		}

		return isResponse;
	}

	/**
	 * Appends one NewsDataItem per feed item to the first group with this request id.
	 */
	private boolean setNewsGroupResponse(List<DataGroup> newsGroups, int type, News.Item[] newsArray)
	{
		boolean isResponse = false;
		try
		{
			for (DataGroup newsGroup : newsGroups)
			{
				if (newsGroup.getRequestEvent() == type)
				{
					for (int i = 0; i < newsArray.length; i++) newsGroup.setItem(new NewsDataItem(newsArray[i]));
					break;
				}
			}
		} 
		catch (Exception e)
		{
			Log.e(TAG + "- Exception ", e.getMessage());
			e.printStackTrace();
		}

		return isResponse;
	}

	/**
	 * An empty list counts as complete; on completion, the finished list becomes objectGroups.
	 */
	private boolean isRequestProcessed(List<DataGroup> newsGroups)
	{
		boolean isCompletelyProcessed = true;
		try
		{
			for (DataGroup newsGroup : newsGroups)
			{
				if (newsGroup.getStage() == 0) isCompletelyProcessed = false;
			}

			if (isCompletelyProcessed) objectGroups = newsGroups;
		} 
		catch (Exception e)
		{
			Log.e(TAG + "- Exception ", e.getMessage());
			e.printStackTrace();
		}

		return isCompletelyProcessed;
	}

	/**
	 * Copies every group without filtering; if objectGroups is still null, the exception is logged
	 * and an empty list is returned.
	 */
	public List<DataGroup> getNonEmptyNewsGroup()
	{
		List<DataGroup> nonEmptyNewsGroups = new ArrayList<DataGroup>();

		try
		{
			for (DataGroup newsGroup : objectGroups) nonEmptyNewsGroups.add(newsGroup);
		} 
		catch (Exception e)
		{
			Log.e(TAG + "- Exception ", e.getMessage());
			e.printStackTrace();
		}
		return nonEmptyNewsGroups;
	}

	/**
	 * Unboxing a title never set throws NullPointerException, so check containsEntry first.
	 */
	public boolean getGroupVisibility(String groupTitle)
	{
		return groupsVisibility.get(groupTitle);

	}

	public void setGroupVisibility(String groupTitle, boolean visible)
	{
		groupsVisibility.put(groupTitle, visible);
	}

	public boolean containsEntry(String key)
	{
		return groupsVisibility.containsKey(key);
	}
	
	/**
	 * Only clears state; a fetch still in flight can publish its groups afterwards.
	 */
	public void resetManager()
	{
		groupsVisibility.clear();
		if (objectGroups != null) objectGroups.clear();
	}
}
