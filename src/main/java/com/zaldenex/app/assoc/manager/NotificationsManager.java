/*
 * Gathers notifications from two sources into one sorted list. load fills %{key} placeholders in
 * the configured URL from the logged-in profile and fetches it through a PubSub, matching the
 * reply by a random tracker id and merging its items into tmarobjectGroups by message key. loadDub
 * asks DubManager for its notifications and stores them in dubobjectGroups. Without a valid Dub
 * login, load alone sorts its items into totalNotifications and notifies; otherwise each source
 * sets a loaded flag, and notifyNotificationListener merges, sorts and delivers once both flags
 * are set. Read state is kept as bit flags in the "Notification_State" shared preferences.
 */
package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.manager.comparator.NotificationComparator;
import com.zaldenex.app.assoc.tmar.activities.NotificationsScreen;
import com.zaldenex.app.assoc.tmar.model.DubNotificationMessageDataItem;
import com.zaldenex.app.assoc.tmar.model.NotificationDataItem;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Notifications;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.U;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationsManager
{

	/**
	 * Items from load's service, with at most one entry per key when merged by
	 * filterNotifications.
	 */
	private Vector<Object> tmarobjectGroups;
	private Vector<Object> dubobjectGroups;
	/**
	 * The merged, sorted list handed out by getNotifications; null until the first delivery.
	 */
	private Vector<Object> totalNotifications;
	/**
	 * The callback passed to DubManager reads this field, not its own listener argument, so a
	 * later loadDub also receives the result of an earlier one.
	 */
	private IDubEventListener dublistener;
	private static PubSub mPubSub;
	/**
	 * Id of the latest load fetch; the handler ignores fetched events carrying any other type.
	 */
	private static int mTracker;

	/**
	 * Both flags must be true before notifyNotificationListener merges anything; it resets them
	 * after merging.
	 */
	private boolean areTmarNotificationsLoaded = false;
	private boolean areDubNotificationsLoaded = false;

	/***********************************************************************************************
	 * NAME : NotificationsManager()
	 * 
	 * DESCRIPTIONS : private constructor, use getInstance()
	 * 
	 * PARAMETERS : n/a
	 * 
	 ***********************************************************************************************/
	private NotificationsManager()
	{

	}

	/***********************************************************************************************
	 * Holder class for Singleton Model
	 */
	private static class Holder
	{
		private static NotificationsManager instance = new NotificationsManager();
	}

	/***********************************************************************************************
	 * NAME : getInstance()
	 * 
	 * DESCRIPTION : Static function to provide the instance of NotificationsManager
	 * 
	 * PARAMETERS : n/a
	 * 
	 ***********************************************************************************************/
	public static NotificationsManager getInstance()
	{
		return Holder.instance;
	}

	/**
	 * Outcomes sent to the listener: 1001 with null when the url is missing, has fewer than 2
	 * characters, or setup throws, including from makeServiceUrl; 1001 with an empty notifications
	 * Response when there is no profile.
	 */
	public void load(boolean forceUpdate, Dictionary notificationConfig, final IDubEventListener listener)
	{
		try
		{
			// Detaches the previous handler before a new one replaces it in the static field.
			if (mPubSub != null) mPubSub.unregister(C.ACTION_FETCHED);
			
			areTmarNotificationsLoaded = false;
			
			if (tmarobjectGroups == null) tmarobjectGroups = new Vector<Object>();
			else tmarobjectGroups.clear();
	
			final Random typeGenerator = new Random();
			String url = notificationConfig.getValue("url");
			if (url != null && url.length() > 1)
			{
				// register event listener for notification services
				mPubSub = new PubSub()
				{
					protected void handle(int action, int type, Response resp)
					{
						if (action == C.ACTION_FETCHED && type == mTracker)
						{
							// Unregisters at once, so each fetch is handled by this handler a
							// single time.
							unregister(C.ACTION_FETCHED);
							if (!resp.isError() && resp.getErrorText() == null)
							{
								if (resp.getPayload() == null)
								{
									listener.handleResponse(action, resp);
								} 
								else
								{
									
									// Cleared again here, so key matching in filterNotifications
									// only compares items from this one reply.
									tmarobjectGroups.clear();
									Notifications r = Notifications.cast(resp.getPayload());
	
									Notifications.Item[] items = null;
									if (r != null)
									{
										items = r.getChildren();
										for (int i = 0; i < items.length; i++)
										{
											filterNotifications(new NotificationDataItem(items[i]));
										}
									}
								}
							} 
							else
								listener.handleResponse(action, resp);
	
	
							// Without a Dub login only these notifications are delivered; otherwise wait for both sources.
							DubLoginManager dubLoginManager = DubLoginManager.getInstance();
							if (!dubLoginManager.isValidCredentials())
							{
								if (totalNotifications == null) totalNotifications = new Vector<Object>();
								else totalNotifications.clear();
								totalNotifications.addAll(tmarobjectGroups);
								Collections.sort(totalNotifications, new NotificationComparator());
								Response pResponse = new Response("notifications", 0);
								listener.handleResponse(action, pResponse);
							} 
							else
							{
								// With a Dub login, delivery waits until loadDub has also
								// finished. On an error or null payload, the listener was already
								// called above and can be called again from here.
								areTmarNotificationsLoaded = true;
								notifyNotificationListener(listener);
							}
						}
					}
				};
	
				LoginManager loginManager = LoginManager.getInstance();
				Contacts.Item profile = (Contacts.Item) loginManager.getProfile();
				
				Map<String, String> values = new HashMap<String, String>();
	
				if (profile != null)
				{
					// Keys match placeholders in the service URL; a url containing
					// %{Config.organizationId} gets the profile's organization id.
					values.put("Config.organizationId", profile.getOrganizationId());
					values.put("Config.subCustomerId", "" + profile.getSubCustomerId());
					values.put("Config.masterCustomerId", profile.getMasterCustomerId());
					values.put("Config.organizationUnitId", profile.getOrganizationUnitId());
	
					// Booleans go into the URL as the strings "True" and "False".
					if (loginManager.isStaff())
					{
						values.put("Config.isStaff", "True");
					} 
					else values.put("Config.isStaff", "False");
	
					if (loginManager.isMember())
					{
						values.put("Config.isMember", "True");
					} 
					else values.put("Config.isMember", "False");
					
					String completeUrl = makeServiceUrl(url, values);
	
					// The tracker is set before the raise so the handler can recognise the reply.
					mTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					
					Request r = new Request(completeUrl, loginManager.getCredentials());
					if (forceUpdate) r.setCacheFlag(Request.CACHE_REPLACE);
					
					mPubSub.register(C.ACTION_FETCHED);
					mPubSub.raise(C.ACTION_FETCH, mTracker, r);
				}
				else
				{
					Response pResponse = new Response("notifications", 0);
					listener.handleResponse(1001, pResponse);
				}
			}
			else listener.handleResponse(1001, null);
			
		} 
		catch (Exception e) 
		{
			Log.e("NOTIFICATIONS MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}

	/***********************************************************************************************
	 * Replaces a stored notification that has the same key, otherwise appends the new one.
	 * 
	 **********************************************************************************************/
	protected void filterNotifications(NotificationDataItem _item)
	{
		// The key is "messageId", or "NotificationKey" when that is empty, and keys match
		// case-insensitively, so "MSG1" replaces "msg1". A replacement is appended at the end
		// rather than kept in place; order is set later by sorting.
		boolean isExists = false;
		NotificationDataItem notificationDataItem = _item ;
		Notifications.Item item = (Notifications.Item) notificationDataItem.get();
		String keyCurrentNotification = item.getString("messageId");
		
		if(U.isEmpty(keyCurrentNotification))
		{
			keyCurrentNotification = item.getString("NotificationKey");
		}
		
		for(int i=0;i<tmarobjectGroups.size();i++)
		{
			Object object = tmarobjectGroups.get(i);
			
			if(object instanceof NotificationDataItem)
			{
				Notifications.Item oldItem= null;
				String keyOldNotification = null;
				NotificationDataItem oldNotificationDataItem = (NotificationDataItem) object ;
				oldItem = (Notifications.Item) oldNotificationDataItem.get();
				keyOldNotification = oldItem.getString("messageId");
				if(U.isEmpty(keyOldNotification))
				{
					keyOldNotification = oldItem.getString("NotificationKey");
				}
				
				if(keyCurrentNotification.equalsIgnoreCase(keyOldNotification))
				{
					isExists = true;
					tmarobjectGroups.remove(i);
					tmarobjectGroups.add(_item);
				}
			}
		}
		
		if(!isExists)
		{
			tmarobjectGroups.add(notificationDataItem);
		}
	}
	
	public void loadDub(boolean forceUpdate, final IDubEventListener listener)
	{
		// Cleared before the request, so the merge cannot use this flag from an earlier round.
		areDubNotificationsLoaded = false;
		try
		{
			if(dublistener != null){
				dublistener = null;
			}
			dublistener = listener;
			
			DubLoginManager dubLoginManager = DubLoginManager.getInstance();
			if (dubLoginManager.isValidCredentials())
			{
				try
				{
					// Emptied before the request; a non-Vector response therefore leaves the
					// source empty but still marks it loaded.
					if (dubobjectGroups == null) dubobjectGroups = new Vector<Object>();
					else dubobjectGroups.clear();
					
					DubManager.getInstance().getNotifications(forceUpdate,new IDubEventListener() 
					{
						@Override
						public void handleResponse(int action, Object response) 
						{
							// Any non-Vector response, such as null, skips the copy.
							if (response instanceof Vector<?>) 
							{
								dubobjectGroups.clear();
								@SuppressWarnings("unchecked")
								Vector<Object> resp = (Vector<Object>) response;

								if (resp != null) dubobjectGroups.addAll(resp);
							}
							
							// Setting the flag before notifying lets the merge run if load has
							// already finished.
							areDubNotificationsLoaded = true;
							notifyNotificationListener(dublistener);
						}
					});
				}
				catch (Exception e) 
				{
					Log.e("ERROR", "Got following exception in load Dub Notifications + ");
					e.printStackTrace(); 
				}
			}
			else
			{
				// Without Dub credentials the listener gets 1001 with null, and
				// areDubNotificationsLoaded stays false.
				listener.handleResponse(1001, null);
			}
			
		} 
		catch (Exception e) 
		{
			Log.e("NOTIFICATIONS MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}

	/**
	 * Returns the live vector, which a later load or clearNotifications changes in place.
	 */
	public Vector<Object> getNotifications()
	{
		return totalNotifications;
	}

	/***********************************************************************************************
	 * Counts the notifications whose stored state has the read (2) or discarded (4) flag set.
	 * 
	 **********************************************************************************************/
	public int countReadNotifications(Vector<Object> objects, Context context)
	{
		// Keys follow filterNotifications for service items and use "InvitationId" for Dub items;
		// other object types are skipped. A key never stored reads as 0 and is not counted, while
		// a stored value with both READ and DELETED bits set is counted once.
		SharedPreferences preferences = context.getSharedPreferences("Notification_State", Context.MODE_PRIVATE);
		int countIsRead = 0;
		for (int i = 0; i < objects.size(); i++)
		{
			Object object = objects.get(i);
			String key;
			if (object instanceof NotificationDataItem)
			{
				NotificationDataItem nDataItem = (NotificationDataItem) object;
				key = ((Notifications.Item) nDataItem.get()).getString("messageId");
				if(U.isEmpty(key))
				{
					key = ((Notifications.Item) nDataItem.get()).getString("NotificationKey");
				}
		
				int notification = preferences.getInt(key, 0);
				if ((notification & NotificationsScreen.READ) == NotificationsScreen.READ ||
					(notification & NotificationsScreen.DELETED) == NotificationsScreen.DELETED) countIsRead++;
				
			} 
			else if (object instanceof DubNotificationMessageDataItem)
			{
				DubNotificationMessageDataItem nDataItem = (DubNotificationMessageDataItem) object;
				key = ((JsonModel) nDataItem.get()).getString("InvitationId");
				int notification = preferences.getInt(key, 0);
				if ((notification & NotificationsScreen.READ) == NotificationsScreen.READ || 
					(notification & NotificationsScreen.DELETED) == NotificationsScreen.DELETED) countIsRead++;
				
			} 
		}
		return countIsRead;
	}

	public void clearNotifications()
	{
		// Also unregisters the fetch handler; the loaded flags are left unchanged.
		if (tmarobjectGroups != null) tmarobjectGroups.clear();
		if (dubobjectGroups != null) dubobjectGroups.clear();
		if (totalNotifications != null) totalNotifications.clear();
		if (mPubSub != null) 
		{
			mPubSub.unregister(C.ACTION_FETCHED);
		}

	}
	
	/***********************************************************************************************
	 * makeServiceUrl params: service URL with %{key} placeholders, values for the placeholders
	 * 
	 **********************************************************************************************/
	private static String makeServiceUrl(String url, Map<String, String> values) 
	{ 
        // Template "svc?org=%{Config.organizationId}" with that key mapped to "42" gives
        // "svc?org=42". Any failure is rethrown as RuntimeException, which load's catch turns into
        // a 1001 response.
        final StringBuffer sb = new StringBuffer();
        try
        {
            // The reluctant group makes "%{a}-%{b}" yield keys "a" and "b" rather than one key
            // spanning both; DOTALL lets a key cross line breaks.
            final Pattern pattern = Pattern.compile("\\%\\{(.*?)\\}", Pattern.DOTALL);
            final Matcher matcher = pattern.matcher(url);
            while (matcher.find()) 
            { 
                final String key = matcher.group(1);
                final String replacement = values.get(key); 
                if(replacement == null)
                {
                    // Logged below and rethrown, so no partial URL is returned. Example: "a/%{x}/%{k}"
                    // with x mapped to "1" and k unmapped fails.
                    throw new IllegalArgumentException("Template contains unmapped key: " + key);
                }
                // Quoted, so '$' and '\' in the value are inserted literally.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            } 
            matcher.appendTail(sb);
        }
        catch(Exception e)
        {
        	Log.e("NOTIFICATIONS MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
        }
        return sb.toString();

    }
	
	
	/***********************************************************************************************
	 * Merges and delivers both notification sources once both have been loaded.
	 * 
	 **********************************************************************************************/
	private synchronized void notifyNotificationListener(IDubEventListener notificationListener)
	{
		// Synchronized because both the fetch handler and the Dub callback call it; the flags are
		// reset before merging, so a new round needs both sources again. Service items are added
		// before Dub items, and the comparator then sets the final order. On an exception, the
		// listener gets 0 with null.
		try 
		{
			if(areTmarNotificationsLoaded && areDubNotificationsLoaded)
			{
				if (totalNotifications == null) totalNotifications = new Vector<Object>();
				else totalNotifications.clear();
				
				areDubNotificationsLoaded = false;
				areTmarNotificationsLoaded = false;
				totalNotifications.addAll(tmarobjectGroups);
				totalNotifications.addAll(dubobjectGroups);
				
				Collections.sort(totalNotifications, new NotificationComparator());
				Response pResponse = new Response("notifications", 0);
				notificationListener.handleResponse(0, pResponse);
			}
		} 
		catch (Exception e) 
		{
			Log.e("NOTIFICATIONS MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			notificationListener.handleResponse(0, null);
		}

	}
	
	
	/*****************************************************************************************
	 * Returns the title of the first unread notification, or of the first one if all are read.
	 * 
	 ****************************************************************************************/

	public String latestNotificationTitle()
	{
		// Service items supply their description and Dub items their "RequestorFirstName"; other
		// types are skipped. A list holding a read item A and then an unread item B returns B's
		// title. An empty first unread title also falls back to item 0. A null totalNotifications
		// throws inside the try, so null is returned.
		String nTitle = null;
		try 
		{
			if (totalNotifications.size() > 0)
			{
				for (int i = 0; i < totalNotifications.size(); i++)
				{
					if(totalNotifications.size() > 0 && totalNotifications.get(i) instanceof NotificationDataItem)
					{
						NotificationDataItem latest = (NotificationDataItem) totalNotifications.get(i);
						Notifications.Item item = (Notifications.Item) latest.get();
						
						if(!latest.isRead())
						{
							nTitle = item.getDescription();
							break;
						}
						
					} 
					else if(totalNotifications.size() > 0 && totalNotifications.get(i) instanceof DubNotificationMessageDataItem)
					{
						DubNotificationMessageDataItem latest = (DubNotificationMessageDataItem) totalNotifications.get(i);
						JsonModel model = (JsonModel) latest.get();
						
						if(!latest.isRead())
						{
							nTitle = model.getString("RequestorFirstName");
							break;
						}
					}
				}
				
				if(U.isEmpty(nTitle))
				{
					if(totalNotifications.size() > 0 && totalNotifications.get(0) instanceof NotificationDataItem)
					{
						NotificationDataItem latest = (NotificationDataItem) totalNotifications.get(0);
						Notifications.Item item = (Notifications.Item) latest.get();
						nTitle = item.getDescription();
					}
					else if(totalNotifications.size() > 0 && totalNotifications.get(0) instanceof DubNotificationMessageDataItem)
					{
						DubNotificationMessageDataItem latest = (DubNotificationMessageDataItem) totalNotifications.get(0);
						nTitle = ((JsonModel) latest.get()).getString("RequestorFirstName");
					}
					
				}
			}
				
		} 
		catch (Exception e)
		{
			Log.e("NOTIFICATIONS MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		
		return nTitle;
	}
}
