/*
 * Serves a request from the local Cache and/or the server, and tags each delivery so the handler
 * knows which source it came from. cachePubSubRaise delivers any cached table at once, then raises
 * a server fetch when forced, never fetched, stale or missing from cache. Each source gets a fresh
 * random tracker that travels as the event's type, and handle compares it against cacheTracker and
 * serverTracker to route it to cachePubSubHandle. For CachePubSub clients, send intercepts the
 * server response, stores a caching object through addToCache, and replaces the delivered response
 * with the model from processCachedImodel. Subclasses customise behaviour by overriding
 * getCachingObject, processCachedImodel and cachePubSubHandle.
 */
package com.zaldenex.framework11.service;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.service.Cache;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;

import java.util.Hashtable;
import java.util.Random;

public class CachePubSub extends PubSub
{
	/**
	 * CACHE and SERVER are passed as fromParty to cachePubSubHandle.
	 */
	public final static int CACHE = 1;
	public final static int SERVER = 2;

	/**
	 * These hold the random ids of the latest cache delivery and server request. Both are 0 until
	 * the first call.
	 */
	private int cacheTracker = 0;
	private int serverTracker = 0;
	
	//Derived class should implement for cachingObject or null
	public Object getCachingObject(IModel payLoad)
	{
		return null;
	}
	
	public int getServerTracker()
	{
		return serverTracker;
	}
	
	//Derived class should implement for cachingObject or null
	public IModel processCachedImodel(Request r)
	{
		//Developer has to implement with List and do the accordingly logic or return null
		return null;
	}
	
	protected void cachePubSubHandle(int fromParty, int action, int type, Response payload)
	{
		//Derived class should handle it accordingly
	}
	
	public void cachePubSubRaise(boolean forceAll, int action, long lastStaleTime, int staleperiod, Request request)
	{
		// With forceAll, the cache is skipped and only the server is asked.
		boolean isFetchNeeded = forceAll;
		
		if (!forceAll)
		{
			if (lastStaleTime != 0)
			{
				// If the entry is fresh and cached, only the cache answers. If it is stale and
				// cached, both answer, with the cache first. A cache miss overrides staleness
				// below.
				isFetchNeeded = isStale(lastStaleTime, staleperiod);
			
			    // get from cache
				cacheTracker = new Random().nextInt();
							
				Hashtable ht = Cache.getInstance().getHashtable(request.getCackeKey());
				
				if (ht != null)
				{
					JsonModel jmodel = new JsonModel(ht);
					
					Response response = new Response(jmodel);
					
					// Deliver the cached response
					handle(C.ACTION_FETCHED, cacheTracker, response);
                } 
				else 
				{
					isFetchNeeded = true;
				}
			}
			else
			{
				// A lastStaleTime of 0 means no prior fetch, so the server is asked without
				// consulting the cache.
				isFetchNeeded = true;
			}
		
		}
		if (isFetchNeeded)
		{
			serverTracker = new Random().nextInt();
			
			// Registration lets the server's ACTION_FETCHED reply reach this object. handle
			// unregisters when that reply arrives.
			register(C.ACTION_FETCHED);
			
			request.setCacheFlag(Request.CACHE_REPLACE);
			
			raise(action, serverTracker, request);
		}
	}
	
	
	/**
	 * Example: a staleperiodInDays of 1 gives a window of 86,400,000 ms, so the data is stale once
	 * now is at least lastUpdatedTime plus 86,400,000. A period of 0 is always stale.
	 */
	public boolean isStale(long lastUpdatedTime, int staleperiodInDays) 
	{
		long currentTime = System.currentTimeMillis();
		long staleWindowTime = toMilliSeconds(staleperiodInDays);
		return currentTime >= (lastUpdatedTime + staleWindowTime);
	}
	
	public static long toMilliSeconds(double day) 
	{
		// Example: 1.5 days gives 129,600,000 ms. The cast truncates any fraction of a
		// millisecond.
		return (long) (day * 24 * 60 * 60 * 1000);
	}
	
	public void raise(int action, int type, Response payload)
	{
		send(action, type, payload);
	}
	
	protected void handle(int action, int type, Response payload)
	{
		if (action == C.ACTION_FETCHED)
		{
			// A type matching neither tracker is ignored, as is any action other than
			// ACTION_FETCHED.
			if (type == cacheTracker)
			{
				//response from cache
				cachePubSubHandle(CACHE, action, type, payload);
			}
			else if (type == serverTracker)
			{	
			    // Only the server reply ends the registration. A cache delivery leaves it in place
			    // so the server reply can still arrive.
			    unregister(C.ACTION_FETCHED);
			    
				//response from server
				cachePubSubHandle(SERVER, action, type, payload);
			}
		}
	}
	
	protected void send(int action, int type, Response resp)
	{
		Client c;
		
		for (int i = 0; i < mClients.size(); i++)
		{
			c = (Client) mClients.elementAt(i);
			
			if (action == c.action)
			{
				// Exceptions are caught per client, so one failing client does not stop delivery
				// to the rest.
				try
				{
					if (c.client instanceof CachePubSub)
					{
						Request r = resp.getRequest();
						Response delivered = resp;
						// Interception happens only when the response carries its request, the
						// type equals that client's server tracker, and the payload is non-null.
						// Otherwise the response passes through unchanged.
						if (r != null)
						{
							CachePubSub cpd = (CachePubSub) c.client;
							if (type == cpd.getServerTracker())
							{
								if (resp.getPayload() != null)
								{
								   Object obj = cpd.getCachingObject(resp.getPayload());
                                   addToCache(r, obj);
                                   // The model comes from this sender's processCachedImodel, not
                                   // the client's. With the default overrides it is null, giving a
                                   // Response with a null model.
                                   IModel model = processCachedImodel(r);
                                   
                                   delivered = new Response(model);
							    }
                            }
                        }
					    c.client.handle(action, type, delivered);
					}
					else
					{
						c.client.handle(action, type, resp);
					}
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
	}
}
