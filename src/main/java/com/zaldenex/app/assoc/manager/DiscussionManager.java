/*
 * Fetches discussion messages and group lists and posts messages, each through its own PubSub with
 * its own static tracker. Each URL is read from the Dictionary config the first time it is needed
 * and cached statically until resetDisussionManager clears it. Replies become DiscussionsDataItem
 * or GropuListDataItem vectors, which are kept on the instance for the getters and passed to the
 * listener with event code 1001. The instance comes from Holder, and a reset swaps in a new one,
 * dropping the kept lists.
 */
package com.zaldenex.app.assoc.manager;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.tmar.model.DiscussionsDataItem;
import com.zaldenex.app.assoc.tmar.model.ErrorHandle;
import com.zaldenex.app.assoc.tmar.model.GropuListDataItem;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.dto.DTOMessage;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Forums;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Messages;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;

import java.util.Random;
import java.util.Vector;

public class DiscussionManager {
	private static String message_url;
	private static String group_list_url;
	private static String send_message_url;
	private static PubSub mPubSub;
	private static PubSub mlistPubSub;
	private static PubSub mSendMessagePubSub;
	/**
	 * Each tracker is read when a reply arrives, so a newer request of the same kind makes the
	 * older reply stop matching.
	 */
	private static int mTracker;
	private static int mListTracker;
	private static int mSendMessageTracker;

	private Vector<Object> discussions = null;
	private Vector<Object> groupList = null;

	static{
		message_url = null;
		group_list_url = null;
		send_message_url = null;
		mPubSub = null;
		mlistPubSub = null;
		mSendMessagePubSub = null;
		mTracker = 0;
		mListTracker = 0;
		mSendMessageTracker = 0;
	}

	private DiscussionManager(){
	}


	private static class Holder {
		private static DiscussionManager  instance;

		static {
			instance = new DiscussionManager();
		}
	}

	/**
	 * Clears the cached URLs so the next calls read the config again. A fresh instance replaces the
	 * old one, so getInstance keeps returning a usable manager.
	 */
	public static void resetDisussionManager() {
		mPubSub =  null;
		mlistPubSub = null;
		mSendMessagePubSub = null;
		mTracker = 0;
		mListTracker =0;
		mSendMessageTracker = 0;
		message_url = null;
		group_list_url = null;
		send_message_url = null;
		// Replacing the instance drops the cached discussions and group list along with the URLs.
		Holder.instance = new DiscussionManager();
	}

	public static DiscussionManager getInstance(){
		return Holder.instance;
	}

	public void getDiscussionMessages(Boolean forceUpdate, Dictionary discussionConfig, final IDubEventListener listener){

		if(AndroidUtils.isEmpty(message_url) && (discussionConfig != null)){
			message_url = discussionConfig.getValue("url");
		}

		final String url = message_url;
		// nextInt() may return any int, negative values included.
		final int reqType = new Random().nextInt();

		// With no URL the listener is not called at all, whereas getGroupList reports 1000.
		if(!AndroidUtils.isEmpty(url)){

			mPubSub = new PubSub() {
				@Override
				protected void handle(int action, int type, Response resp) {
					if ((action == C.ACTION_FETCHED) && (type == mTracker)) {
						unregister(C.ACTION_FETCHED);
						// Any payload that is not a JsonModel is sent to the error handler as a
						// failure.
						if (resp.getPayload() instanceof JsonModel) {

							Messages mMessages = Messages.cast(resp.getPayload());

							DiscussionsDataItem mDiscussionsDataItem;
							Messages.Item[] messages = mMessages.getChildren();
							Vector<Object> discussionDataItems = new Vector<Object>();
							for (int index = 0; index < messages.length; index++) {
								mDiscussionsDataItem = new DiscussionsDataItem(messages[index]);
								discussionDataItems.add(mDiscussionsDataItem);
							}
							// The cached list is replaced only on a successful parse.
							discussions = discussionDataItems;
							listener.handleResponse(1001,discussionDataItems);
						}else {
							ErrorHandle handler = ApplicationContextManager.getInstance().getErrorHandler();
							handler.processError(resp, 1001, ErrorHandle.RESPONSE_HANDLE_SCREEN, listener);
						}
					} 
				} 
			}; 

			mPubSub.register(C.ACTION_FETCHED); 
			Request request = new Request(url);
			request.setCredentials(LoginManager.getInstance().getLoginCredentials());

			// forceUpdate must not be null, since unboxing a null Boolean throws and nothing here
			// catches it.
			if (forceUpdate) {
				request.setCacheFlag(Request.CACHE_REPLACE);
			} 
			// Assigned after register but before raise, so the handler matches this request's
			// reply.
			mTracker = reqType;
			mPubSub.raise(C.ACTION_FETCH, mTracker, request);
		}
	}

	public Vector<Object> getDisscusions() {
		return discussions;
	}
	/**
	 * This no-argument form returns the last fetched list; the two-argument overload below starts
	 * a fetch.
	 */
	public Vector<Object> getGroupList() {
		return groupList;
	}

	public void getGroupList(Dictionary discussionConfig, final IDubEventListener listener) {

		if (AndroidUtils.isEmpty(group_list_url) && (discussionConfig != null)) {
			group_list_url = discussionConfig.getValue("groupUrl");
		}

		int requestType = new Random().nextInt();
		String url = group_list_url;

		if(AndroidUtils.isEmpty(url)){
			listener.handleResponse(1000, null);
		} else if(!AndroidUtils.isEmpty(url)) {

			mlistPubSub = new PubSub() {
				@Override
				protected void handle(int action, int type, Response resp) {
					if ((action == C.ACTION_FETCHED) && (type == mListTracker)) {
						unregister(C.ACTION_FETCHED);
						if (resp.getPayload() instanceof JsonModel) {

							Forums mForums = Forums.cast(resp.getPayload());
							GropuListDataItem mGropuListDataItem;
							Forums.Item[] forums = mForums.getChildren();
							Vector<Object> groupListDataItems = new Vector<Object>();

							// Clears the static selection before the new list is built, so no old
							// key points into the new items.
							GropuListDataItem.setSelectedListItemKey(null);

							for (int i = 0; i < forums.length; i++) {
								mGropuListDataItem = new GropuListDataItem(forums[i]);
								groupListDataItems.add(mGropuListDataItem);
							}
							groupList = groupListDataItems;
							listener.handleResponse(1001, groupListDataItems);
						} else
							listener.handleResponse(1001, resp.getPayload());

					}
				} 
			}; 

			Request r = new Request(url, LoginManager.getInstance().getLoginCredentials());
			mListTracker = requestType;
			mlistPubSub.register(C.ACTION_FETCHED); 
			mlistPubSub.raise(C.ACTION_FETCH, mListTracker, r);
		}
	}

	public enum MessageRecipient{postMessageToList, replyToList, replyToSender}

	public void sendMesssage(Messages.Item message, Dictionary discussionModule, MessageRecipient recipient, final IDubEventListener listener){

		if(AndroidUtils.isEmpty(send_message_url) && (discussionModule != null)){
			send_message_url = discussionModule.getValue("messageUrl");
		}

		String url = send_message_url;

		if(!AndroidUtils.isEmpty(url)){
			// The action parameter is appended with '&', so it extends the query of the configured
			// URL; replyToSender and any other value map to "s".
			if(recipient == MessageRecipient.postMessageToList)
				url += "&a=c";
			else if(recipient == MessageRecipient.replyToList)
				url += "&a=r";
			else
				url += "&a=s";

			mSendMessagePubSub = new PubSub() {
				@Override
				protected void handle(int action, int type, Response resp) {
					if (action == C.ACTION_FETCHED && type == mSendMessageTracker) {
						unregister(C.ACTION_FETCHED);
						// The raw Response is passed on whether the send succeeded or failed.
						listener.handleResponse(1001,resp);
					} 
				} 
			}; 

			Request r = new Request(url, LoginManager.getInstance().getLoginCredentials());
			// The payload carries the final URL, action parameter included.
			r.setPayload(new DTOMessage(url, message));
			mSendMessagePubSub.register(C.ACTION_FETCHED); 
			// Unlike the other two requests, this tracker is the value raise returns rather than a
			// random number.
			mSendMessageTracker = mSendMessagePubSub.raise(C.ACTION_FETCH, r);
		}
	}

}
