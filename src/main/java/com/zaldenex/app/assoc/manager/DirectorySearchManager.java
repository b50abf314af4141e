/*
 * Runs paged directory searches against a configured URL template and keeps the latest search in
 * SharedPreferences so it can be shown again. getSearchResult fills the template through
 * makeServiceUrl and raises a fetch with a random tracker. On reply it stores the raw JSON page in
 * responseStrings, with the search string and page index, before parsing entries for the listener.
 * setDirectoryPreferences joins the stored pages into one JSON text, saves it and clears the
 * in-memory state; getLatestSearchedResultFromPreferences reads it back and parses it the same
 * way. All this state is static and shared by the single Holder instance.
 */
package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.tmar.model.DirectoryResultEntry;
import com.zaldenex.app.assoc.tmar.model.ErrorHandle;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.DirectoryResults;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.Roles;
import com.zaldenex.framework11.model.StringModel;
import com.zaldenex.framework11.parser.JsonParser;
import com.zaldenex.framework11.service.PubSub;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DirectorySearchManager {

	/**
	 * Set only when a reply succeeds, so it names the search whose pages are in responseStrings.
	 */
	private static String staticSearchString;
	private final static SharedPreferences directory_preferences;
	/**
	 * Raw JSON text of each page in arrival order; setDirectoryPreferences merges them.
	 */
	private static Vector<String> responseStrings;
	private static int pageIndex;

	private static final String LATEST_SEARCH_STRING = "latest_search_string";
	private static final String LATEST_SEARCH_RESULT = "latest_search_result";
	private static final String LATEST_PAGE_INDEX = "latest_page_index";
	/**
	 * Taken from the first non-null module and reused until resetDirectoryPreferences sets it back
	 * to null.
	 */
	private static String search_url = null;

	static {
		// Runs on first use of the class, so ApplicationContextManager must already hold a
		// context; an exception here makes class initialization fail.
		directory_preferences = ApplicationContextManager.getInstance().getApplicationContext().getSharedPreferences("DirectroyPreferences", Context.MODE_PRIVATE);
		staticSearchString = null;
		responseStrings = new Vector<String>();
	}

	private PubSub mPubSub;
	private int mTracker;

	private DirectorySearchManager(){
	}

	/**
	 * The nested class creates the instance on the first getInstance call.
	 */
	private static class Holder {
		private static DirectorySearchManager  instance;

		static {
			instance = new DirectorySearchManager();
		}
	}
	public static DirectorySearchManager getInstance(){
		return Holder.instance;
	}

	public void getSearchResult(final String searchString, final int pageindex, Dictionary directoryModule, final IDubEventListener listener){
		try {

			// The module is read only while no URL is cached; later modules are ignored until a
			// reset.
			if(AndroidUtils.isEmpty(search_url) && (directoryModule != null)){
				search_url  = directoryModule.getValue("url");
			}

			if(!AndroidUtils.isEmpty(search_url)){

				if(!AndroidUtils.isEmpty(searchString)){

					// The page size is fixed at 25, and pageindex becomes the pageOffset value.
					final String completeUrl = makeServiceUrl(search_url, searchString, pageindex, 25);
					// Make a new tracker each time
					Random typeGenerator = new Random();
					// Held in a final local so the handler compares against this request's own
					// tracker.
					final int tracker = typeGenerator.nextInt(Integer.MAX_VALUE);

					// Stops the previous search's handler from listening, so only the newest
					// search's reply reaches a listener.
					if (mPubSub != null)
						mPubSub.unregister(C.ACTION_FETCHED);
					mPubSub = new PubSub() {
						@Override
						protected void handle(int action, int type, Response resp) {
							if (action == C.ACTION_FETCHED && type == tracker) {
								unregister(C.ACTION_FETCHED);
								if (resp.isError() || resp.getErrorText() != null) {
									ErrorHandle err = ApplicationContextManager.getInstance().getErrorHandler();
									err.processError(resp, action, ErrorHandle.STRING_HANDLE_SCREEN, listener);
								} else {
									if (resp.getPayload() != null) {
										// The request is marked no-parse, so the payload arrives
										// as raw text that can be stored and merged later.
										StringModel resPayload = (StringModel)resp.getPayload();
										String responsePaylodInString = resPayload.toString();

										// Recorded only on success, so a failed page leaves the
										// previous search state in place.
										staticSearchString = searchString;
										pageIndex = pageindex;
										responseStrings.add(responsePaylodInString);

										JsonParser parser = new JsonParser();

										JsonModel dataSet =(JsonModel)parser.parse(responsePaylodInString);
										// The listener receives a Vector holding the list of
										// DirectoryResultEntry objects, then the totalResults
										// string.
										String totalResults = (String) dataSet.get("totalResults");
										DirectoryResults result = DirectoryResults.cast(dataSet);
										DirectoryResults.Item[] items = result.getChildren();
										Vector<Object> list = new Vector<Object>();

										for (int index = 0; index < items.length; index++) {
											DirectoryResultEntry entry = new DirectoryResultEntry(items[index]);
											list.add(entry);
										}

										Vector<Object> directoryData = new Vector<Object>();
										directoryData.add(list);
										directoryData.add(totalResults);

										listener.handleResponse(action, directoryData);
									}
									else
										listener.handleResponse(action, null);
								}
							}
						} 
					}; 

					// The first page starts a new set of stored responses
					if(1 == pageindex)
						responseStrings.clear();

					mTracker = tracker;
					Request r = new Request(completeUrl); 
					r.setNoParse(true);
					r.setCredentials(LoginManager.getInstance().getCredentials());
					r.setCacheFlag(Request.CACHE_REPLACE);
					mPubSub.register(C.ACTION_FETCHED); 
					mPubSub.raise(C.ACTION_FETCH, mTracker, r);
				} else
					listener.handleResponse(1001, null);
			} else
				listener.handleResponse(1001, null);
		} catch (Exception e) {
			Log.e("DirectorySearch MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}

	public void getLatestSearchedResultFromPreferences(IDubEventListener listener){

		try{
			HashMap<String, Object> data = new HashMap<String, Object>();
			// Defaults are an empty string and page 1 when nothing is stored.
			DirectorySearchManager.staticSearchString = directory_preferences.getString(LATEST_SEARCH_STRING, "");
			data.put("SearchString", staticSearchString);
			DirectorySearchManager.pageIndex = directory_preferences.getInt(LATEST_PAGE_INDEX, 1);
			data.put("PageIndex", pageIndex);
			responseStrings.clear();
			String searchedResult = directory_preferences.getString(LATEST_SEARCH_RESULT, "");

			// Even an empty stored result is added, leaving responseStrings with one entry.
			responseStrings.add(searchedResult);

			if(!AndroidUtils.isEmpty(searchedResult)){	
				JsonParser parser = new JsonParser();
				JsonModel dataSet =(JsonModel)parser.parse(searchedResult);
				String totalResults = (String) dataSet.get("totalResults");
				DirectoryResults result = DirectoryResults.cast(dataSet);
				DirectoryResults.Item[] items = result.getChildren();
				Vector<Object> list = new Vector<Object>();

				for (int index = 0; index < items.length; index++) {
					DirectoryResultEntry entry = new DirectoryResultEntry(items[index]);
					list.add(entry);
				}

				// TotalResults and SearchedResult are in the map only when a stored result exists;
				// event code 0 is used on success and on failure.
				data.put("TotalResults", totalResults);
				data.put("SearchedResult", list);
			}
			listener.handleResponse(0, data);
		} catch (Exception e) {
			Log.d("DirectorySearch MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(0, null);
		}
	}

	/**
	 * Pages are merged only when the last page index is above 1 and more than one page is stored;
	 * otherwise the first page is saved as is.
	 */
	public static void setDirectoryPreferences(){

		try{

			if(responseStrings.size() > 0 ){
				String responsePaylodInString = null;
				if(pageIndex >1 && responseStrings.size() > 1){
					// Drops the last two characters, which must be "]}", so more list items can
					// follow. Example: pages "{..\"directoryResultsList\":[A]}", "[B]}" and "[C]}"
					// become "{..\"directoryResultsList\":[A,B,C]}".
					responsePaylodInString = responseStrings.get(0).substring(0, responseStrings.get(0).length() - 2);

					for(int i=1; i<responseStrings.size()-1; i++){
						responsePaylodInString += ",";
						// Middle pages contribute only their list items, cut after the list marker
						// and before the trailing two characters.
						responsePaylodInString += responseStrings.get(i).substring(responseStrings.get(i).indexOf("\"directoryResultsList\":[")
								+"\"directoryResultsList\":[".length(),
								responseStrings.get(i).length()-2);
					}

					responsePaylodInString += ",";
					// The last page keeps its closing "]}", which ends the merged array and
					// object.
					responsePaylodInString += responseStrings.get(responseStrings.size()-1).substring(responseStrings.get(responseStrings.size()-1).indexOf("\"directoryResultsList\":[")
							+"\"directoryResultsList\":[".length());
				}
				else
					responsePaylodInString = responseStrings.get(0);

				SharedPreferences.Editor editor = directory_preferences.edit();

				// Saved only when both the search string and the merged text are non-empty;
				// otherwise the stored keys are written as null and the page as 1.
				if(!AndroidUtils.isEmpty(staticSearchString) && !AndroidUtils.isEmpty(responsePaylodInString))
				{
					editor.putString(LATEST_SEARCH_STRING,staticSearchString);
					editor.putString(LATEST_SEARCH_RESULT, responsePaylodInString);
					editor.putInt(LATEST_PAGE_INDEX, pageIndex);
					editor.commit();
				}
				else	
				{
					editor.putString(LATEST_SEARCH_STRING, null);
					editor.putString(LATEST_SEARCH_RESULT, null);
					editor.putInt(LATEST_PAGE_INDEX, 1);
					editor.commit();
				}

			}

			// In-memory state is cleared whether or not anything was saved; the search string
			// becomes "" here but null in resetDirectoryPreferences.
			staticSearchString = "";
			responseStrings.clear();
			pageIndex = 1;

		} catch (Exception e) {
			Log.e("DirectorySearch MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
	}

	public static void resetDirectoryPreferences(Context context){
		try{
			// A null URL makes the next search read it from the module again.
			search_url  = null;
			pageIndex = 1;
			staticSearchString = null;
			responseStrings.clear();
			SharedPreferences.Editor editor = directory_preferences.edit();
			editor.putString(LATEST_SEARCH_STRING, null);
			editor.putString(LATEST_SEARCH_RESULT, null);
			editor.putInt(LATEST_PAGE_INDEX, 1);
			editor.commit();
		} catch (Exception e) {
			Log.e("DirectorySearch MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Replaces each %{key} in the template with a value from the profile or the arguments; e.g.
	 * "q=%{searchPhrase}&o=%{pageOffset}" with "ann lee" and page 2 becomes "q=ann%20lee&o=2". An
	 * unmapped key throws, and the catch returns only the text built before that placeholder.
	 */
	private static String makeServiceUrl(String template, String searchString, int pageIndex, int pageSize){

		StringBuffer sb = new StringBuffer();

		try {        

			Contacts.Item profile = (Contacts.Item)LoginManager.getInstance().getProfile();
			// Defaults apply when the profile has no STAFF or MEMBER role; role ids match
			// case-insensitively.
			String isStaff = "False";
			String isMember = "True";
			Roles profileRoles = profile.getRoles();
			Roles.Item[] roles = profileRoles.getChildren();

			for(int i=0 ; i < roles.length; i++) {
				Roles.Item role = roles[i];
				if (role.getId().equalsIgnoreCase("STAFF")) {
					isStaff = role.getValue();
				} else if (role.getId().equalsIgnoreCase("MEMBER")) {
					isMember = role.getValue();
				}
			}

			String s = Uri.encode(searchString);

			Map<String,String> values = new HashMap<String,String>();

			values.put("Config.organizationId", profile.getOrganizationId());
			values.put("pageSize", pageSize+"");
			values.put("pageOffset", pageIndex+"");
			values.put("searchPhrase", s+"");
			values.put("Config.subCustomerId", profile.getSubCustomerId()+"");
			values.put("Config.masterCustomerId", profile.getMasterCustomerId());
			values.put("Config.organizationUnitId", profile.getOrganizationUnitId());
			values.put("Config.isStaff", isStaff);
			values.put("Config.isMember", isMember);

			Pattern pattern = Pattern.compile("\\%\\{(.*?)\\}", Pattern.DOTALL);

			Matcher matcher = pattern.matcher(template);

			while (matcher.find()) {
				String key = matcher.group(1);
				String replacement = values.get(key);
				if (replacement == null) {                    
					throw new IllegalArgumentException("Template contains unmapped key: " + key);
				}                
				// quoteReplacement keeps any $ or backslash in a value literal rather than
				// treating it as a group reference.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
			}
			matcher.appendTail(sb);
		} catch(Exception e){
			e.printStackTrace();
		}
		return sb.toString();
	}

}
