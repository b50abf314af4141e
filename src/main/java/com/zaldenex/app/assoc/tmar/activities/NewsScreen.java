/*
 * Shows news groups from NewsManager in an expandable list and remembers, in NewsManager and keyed
 * by each group's "title" string, whether the user left that group expanded or collapsed. onCreate
 * reads screen metadata and builds an adapter over the shared newsGroups vector. It wires the
 * expand and collapse listeners and asks NewsManager for groups, passing this screen as the
 * callback. handleResponse then refills the vector in place, and render expands groups according
 * to the saved state. Tapping a child opens a detail web view through an intent, and the refresh
 * menu item clears the list and re-queries with the first argument set to true.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityExpandableListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.NewsManager;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.model.NewsDataGroup;
import com.zaldenex.app.assoc.tmar.model.NewsDataItem;
import com.zaldenex.app.assoc.widgets.ActionBar;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

import java.util.List;
import java.util.Vector;

/**
 * List News Screen which allows news to be collapsed. The collapse state of
 * each group is kept by the NewsManager.
 */
public class NewsScreen extends ActivityExpandableListScreen {

    /**
     * Tracks the selected group
     */
    private int    mSelectedGroup = -1;
    /**
     * The adapter built in onCreate holds this same Vector instance, so every later update clears
     * and refills it in place and then calls notifyDataSetChanged rather than replacing it; it
     * stays null when onCreate finishes for lack of a config.
     */
    private List<DataGroup> newsGroups = null;

    /**
     * Listener for collapse events
     */
    ExpandableListView.OnGroupCollapseListener grpColpseLis = new ExpandableListView.OnGroupCollapseListener() {

        @Override
        public void onGroupCollapse(int groupPosition) {
            // Stores false under the group's title; groupPosition is used directly as an index
            // into newsGroups, so the adapter's group order must match the order of this list.
            NewsManager.getInstance().setGroupVisibility(
                    ((NewsDataGroup)newsGroups.get(groupPosition)).getString("title"),
                    false);
        }
    };

    /**
     * Listener for expand events
     */
    ExpandableListView.OnGroupExpandListener grpExpndseLis = new ExpandableListView.OnGroupExpandListener() {

        @Override
        public void onGroupExpand(int groupPosition) {
            // Stores true under the group's title; expandGroup calls made in render and onResume
            // also reach this listener, so restoring an expanded group saves it as visible again.
            NewsManager.getInstance()
                    .setGroupVisibility(
                            ((NewsDataGroup)newsGroups.get(groupPosition))
                                    .getString("title"),
                            true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without screen configuration there is nothing to query, so the else branch closes the
        // screen immediately.
        Dictionary newsConfig = getPlistInfo();

        if (newsConfig != null) {
            actionBar = (ActionBar)findViewById(R.id.topbar);
            String screenName = getScreenName();

            if (!U.isEmpty(screenName)) {
                actionBar.setTitle(screenName);
            }

         // get the meta data for this screen
            int layoutEntryresID = 0;
            // Zero stays the resource ID handed to the adapter whenever the metadata lacks the
            // matching "-resId" key.
            int layoutGroupresID = 0;
            // Metadata values are cast directly, so the entry fields and colors must be Strings
            // and the resource IDs Integers, or a ClassCastException is thrown here.
            if(!metaData.isEmpty()){
                if(metaData.containsKey("adapter-entry-fields")){
                    defaultFields = (String)metaData.get("adapter-entry-fields");
                }
                if(metaData.containsKey("adapter-entry-colors")){
                    defaultColor = (String)metaData.get("adapter-entry-colors");
                }
                if(metaData.containsKey("adapter-group-resId")){
                    layoutGroupresID = (Integer)metaData.get("adapter-group-resId");
                }
                if(metaData.containsKey("adapter-entry-resId")){
                    layoutEntryresID = (Integer)metaData.get("adapter-entry-resId");
                }
            }


            // Create News group collection
            newsGroups = new Vector<DataGroup>();
            // The adapter receives the still-empty newsGroups vector; it only shows data after
            // handleResponse fills that vector and render notifies it.
            SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
                    this,
                    newsGroups,
                    layoutEntryresID,
                    layoutGroupresID);
            ExpandableListView expandableListView = getExpandableListView();

            // set inverse content for the entries
            adapter.setInverseContentEntry(true,defaultFields,defaultColor);

            expandableListView.setAdapter(adapter);

            // Set the base adapter for news items
            NewsDataItem.setBaseAdapter(adapter);

            // Registering these listeners ties every expand or collapse by the user to
            // NewsManager's stored visibility.
            expandableListView.setOnGroupCollapseListener(grpColpseLis);
            expandableListView.setOnGroupExpandListener(grpExpndseLis);

            ViewHighlightController.enableInverseFocusHighlightForExpandableList(
                    expandableListView, R.id.item_entry_border);

            // The empty view reads "loading" until the first response arrives; render later
            // replaces that text with the no-news message.
            startSpinner();
            ((TextView)getExpandableListView().getEmptyView()).setText(getString(R.string.loading));

             // Start querying for data
            NewsManager.getInstance().getNewsGroups(false, newsConfig, this);
        } else {
            finish();
        }
    }

    /**
     * Overridden as an empty method, so the parent's init logic never runs for this screen.
     */
    @Override
    public void init() {
        // Intentionally does not invoke the super init
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleResponse(Object resp) {
        // handleResponse is NewsManager's callback for the getNewsGroups request. The spinner is
        // stopped first, whatever the outcome, including the ignored cases below.
        stopSpinner();

        if (resp != null) {
            if (resp instanceof Response) {
                Response response = (Response)resp;

                // The success path needs both no error flag and no error text; a Response with
                // isError false but non-null error text takes the else branch and toasts that
                // text.
                if (!response.isError() && response.getErrorText() == null) {

                    // Only a success carrying a null payload rebuilds the list, from NewsManager's
                    // non-empty groups; a successful Response with a payload, or a non-Response
                    // object, changes nothing.
                    if (response.getPayload() == null){
                        // = = = = = = = = = = = Render = = = = = = = = = = =
                        newsGroups.clear();
                        newsGroups.addAll(
                                NewsManager.getInstance().getNonEmptyNewsGroup());
                        render();
                    }
                }
                else {
                    showPrompt(response.getErrorText());
                }
            }
        }
        else {
            // A null response only refreshes the list
            SimpleExpandableListAdapter adapter = (SimpleExpandableListAdapter)getExpandableListView()
                    .getExpandableListAdapter();
            // A null callback just redraws the current rows without re-reading groups from
            // NewsManager.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Useful method to handle render of data on screen.
     */
    protected void render() {
        // Hides the empty view when groups exist, then walks every adapter group to restore its
        // expansion.
        if (newsGroups != null && newsGroups.size() > 0){
            findViewById(android.R.id.empty).setVisibility(View.GONE);

            ExpandableListView expandableListView = getExpandableListView();
            SimpleExpandableListAdapter adapter = (SimpleExpandableListAdapter)expandableListView.getExpandableListAdapter();
            adapter.notifyDataSetChanged();

            // Expand groups that are saved as visible or have no saved state
            int noOfGroups = adapter.getGroupCount();
            // For example, a group whose title was saved as collapsed stays closed, one saved as
            // visible is expanded, and a title never seen before is expanded by default.
            for(int i=0; i<noOfGroups; i++){
                NewsDataGroup group = (NewsDataGroup)adapter.getGroup(i);
                // Groups reporting isExpandable false are skipped and keep whatever state the list
                // gives them.
                boolean isExpandable = group.isExpandable();
                if (isExpandable) {
                    if(NewsManager.getInstance()
                            .containsEntry(group.getString("title"))){
                        if(NewsManager.getInstance()
                                .getGroupVisibility(
                                        group.getString("title"))){
                            expandableListView.expandGroup(i);
                        }

                    }else{
                        expandableListView.expandGroup(i);
                    }
                }
            }
        }else{
            // With no groups the empty view is shown, and the line after this branch always sets
            // its text to the no-news message.
            findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }
        ((TextView)getExpandableListView().getEmptyView()).setText(getString(R.string.error_no_news_found));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {

        // The parent handler runs first; this method then opens the detail screen using an intent
        // action that defaults to the DubIntents lookup.
        super.onChildClick(parent, v, groupPosition, childPosition, id);

        // Start news details screen
        String newsDetailsIntent = DubIntents.getDubIntent("CustomWebViewRootVC");
        // Save Selected Group
        mSelectedGroup = groupPosition;

        // Find intent name
        if(!metaData.isEmpty()){
            // A "CustomWebViewRootVC" entry in the screen metadata overrides the default intent
            // action.
            if(metaData.containsKey("CustomWebViewRootVC")){
                newsDetailsIntent =
                        (String)metaData.get("CustomWebViewRootVC");
            }
        }

        // check for intent
        if(newsDetailsIntent!=null && newsDetailsIntent.length() > 0){
            // The clicked row's tag must be a DataItem whose get() returns a News.Item, otherwise
            // these casts throw.
            DataItem item = (DataItem)v.getTag();
            News.Item news = (News.Item)item.get();

            // Prepare news detail screen intent
            Intent navigationIntent = new Intent();
            setScreenTrackerConCat(" Detail Webview");
            navigationIntent.setAction(newsDetailsIntent);
            // Setting the package limits intent resolution to activities of this application.
            navigationIntent.setPackage(getPackageName());
            setTrackerKeyToIntent(navigationIntent,"News");
            navigationIntent.putExtra("url", news.getLink());
            navigationIntent.putExtra("buttonText", "Back");
            LoginManager loginManager=LoginManager.getInstance();
            // The user and password come from the LoginManager's current credentials and go to the
            // detail screen as extras.
            navigationIntent.putExtra("userID",loginManager.getCredentials().getUser());
            navigationIntent.putExtra("password", loginManager.getCredentials().getPassword());
            navigationIntent.putExtra("webViewHeader", "Detail");
            startActivity(navigationIntent);
        }
        // Returns true even when no intent action was found, so the click always counts as
        // handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mSelectedGroup is -1 until a child is clicked; on returning from the detail screen, the
        // group that was tapped is expanded again.
        if (mSelectedGroup >= 0){
            ExpandableListView v = getExpandableListView();
            if (v != null){
                // Switch on expansion group
                v.expandGroup(mSelectedGroup);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuResId = R.menu.common_menu;
        // A "home-menu-resId" metadata entry replaces the common menu and must be an Integer
        // resource ID.
        if (metaData.containsKey("home-menu-resId")){
            menuResId = (Integer) metaData.get("home-menu-resId");
        }

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuResId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Refresh clears the shown groups at once, then re-queries with true and reloads the
            // screen configuration through getPlistInfo; handleResponse later fills the list.
            case R.id.refresh:

                // - - - - - - - - - - - - - - - - Clear dependencies - - - - - - - - - - - - - - - -
                if(newsGroups!=null && newsGroups.size() > 0){
                    newsGroups.clear();
                    ((SimpleExpandableListAdapter)getExpandableListView()
                            .getExpandableListAdapter())
                            .notifyDataSetChanged();
                }

                // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

                startSpinner();
                ((TextView)getExpandableListView().getEmptyView()).setText(getString(R.string.loading));

                // Start querying for data
                NewsManager.getInstance().getNewsGroups(true, getPlistInfo(), this);
                // After the refresh case the parent's onOptionsItemSelected still runs, and its
                // result is returned for every item.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release the adapter
        getExpandableListView().setAdapter((ExpandableListAdapter)null);
    }

    /**
     * Will show up supplied message on screen.
     *
     * @param msg
     *            message to show up on screen
     */
    private void showPrompt(String msg) {
        // The toast uses the application context, so it does not depend on this activity staying
        // alive.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
