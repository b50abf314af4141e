/*
 * Shows notifications from the shared NotificationsManager in a list, hiding ones the user deleted
 * and marking ones already read, using per-key bit flags stored in a private SharedPreferences
 * file. onCreate builds the adapter over the inherited objects list, then either renders items the
 * manager already holds or starts the spinner and asks the manager to load, with a second Dub load
 * when credentials are valid; results come back through handleResponse. Tapping a row sets the
 * READ flag and opens a detail screen with a bundle, and the context menu's delete sets the
 * DELETED flag and removes the item from both the screen list and the manager's vector.
 * onActivityResult rebuilds or reloads when the detail screen reports a deletion or an invitation
 * change. preferences must be assigned before addAllNotifications runs, because
 * manageNotifications reads it.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.Utils;
import com.zaldenex.app.assoc.manager.DubLoginManager;
import com.zaldenex.app.assoc.manager.NotificationsManager;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.model.DubNotificationMessageDataItem;
import com.zaldenex.app.assoc.tmar.model.NotificationDataItem;
import com.zaldenex.app.assoc.widgets.ActionBar;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Notifications;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

public class NotificationsScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {
    /**
     * Holds the TRACK_STATE preferences file, where each notification key maps to an int of OR'd
     * state flags; it stays null if onCreate found no plist info.
     */
    private SharedPreferences preferences; 
    /**
     * DELETED and READ are separate bits and can be combined, so a notification read and then
     * deleted stores 2 | 4 = 6, and 6 & 4 == 4 hides it on the next load.
     */
    public static final int DELETED = 4;
    public static final int READ = 2;
    /**
     * Item id for the context menu's delete entry; it has the same value as READ but is only
     * compared against menu item ids.
     */
    private static final int DELETE_ID = 2;    
    public static final String TRACK_STATE = "Notification_State";
    /**
     * Row count cached by render and by delete, used to build the "n of size" title passed to the
     * detail screen.
     */
    private int size;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no plist info only super.onCreate runs, so no adapter, preferences or load is set
        // up for this screen.
        Dictionary notificationConfig = getPlistInfo();
        if (notificationConfig == null) {
            super.onCreate(savedInstanceState);
        }
        if (notificationConfig != null) {
            super.onCreate(savedInstanceState);                                          
            // Assigned before addAllNotifications, which filters items by reading these flags.
            preferences = getSharedPreferences(TRACK_STATE, MODE_PRIVATE);
            findViewById(android.R.id.empty).setVisibility(View.GONE);
            NotificationsManager notificationManager = NotificationsManager.getInstance();  
            addAllNotifications();
            // Layout id 0 is passed to the adapter unless metadata supplies adapter-entry-resId;
            // fields and colors keep their inherited defaults unless overridden.
            int layoutEntryresID =  0 ;
            if ( ! metaData.isEmpty()) {
                if (metaData.containsKey("adapter-entry-resId")) {
                    layoutEntryresID = (Integer)metaData.get("adapter-entry-resId");
                }        
                if (metaData.containsKey("adapter-entry-fields")) {
                    defaultFields =  (String)metaData.get("adapter-entry-fields");
                }
                
                if (metaData.containsKey("adapter-entry-colors")) {
                    defaultColor =  (String)metaData.get("adapter-entry-colors");
                }           
            }
            final SimpleListAdapter adapter = new SimpleListAdapter(this, objects,null, layoutEntryresID);
            adapter.setInverseContentEntry(true, defaultFields,  defaultColor);
            // Long-press on a row opens the context menu built in onCreateContextMenu, which
            // offers delete.
            registerForContextMenu(getListView());
            getListView().setAdapter(adapter);
            getListView().setOnItemClickListener(this);
            
            // An empty list after filtering triggers a non-forced load; each response reaches
            // handleResponse, which stops the spinner.
            if(objects.size() == 0){
                startSpinner();
                if(DubLoginManager.getInstance().isValidCredentials()) {
                    // With valid credentials both the regular load and the Dub load are started,
                    // so handleResponse can be called once for each.
                    notificationManager.load(false, notificationConfig, this);
                        //load Dub notifications
                    notificationManager.loadDub(false, this); 
                    Log.d("NotificationsScreen load Dub Notifications", "loadNotifications triggered serivce");  
                }
                else {
                    notificationManager.load(false, notificationConfig, this);                  
                }
            }
            else {
                // Items the manager already held are shown at once without a new request.
                render();
                stopSpinner();
            }   
        }       
    }   
    

    
    @Override
    public void init() {
     
    }
    
    /**
     * Removes entries flagged DELETED from the vector the manager returns, sets read state on the
     * rest, then appends them to objects; callers other than onCreate clear objects first so items
     * are not doubled.
     */
    private void addAllNotifications(){
        Vector<Object> notifications = NotificationsManager.getInstance().getNotifications();
        if (notifications != null) {
            manageNotifications(notifications);
            objects.addAll(notifications);
        }
        
    }

    
    @Override
    public void handleResponse(Object resp) {
        // The spinner is stopped for any response, including one that is not a Response.
        stopSpinner();
        if (resp instanceof Response) {
            Response response = (Response)resp;
            if (response.isError() || response.getErrorText() != null) {
                // An error text equal, ignoring case, to "notifications" causes the list to be
                // rebuilt from the manager's current vector instead of showing the empty view.
                if ("notifications".equalsIgnoreCase(response.getErrorText())) {
                    objects.clear();
                    addAllNotifications();
                    render();                  
                } else {
                    getListView().getEmptyView().setVisibility(View.VISIBLE);
                }
            } else if (response.getPayload() == null){
                getListView().getEmptyView().setVisibility(View.VISIBLE);
            }          
        }
    }
    
    private void render(){
        // An empty list shows the empty view and leaves size at its previous value.
        if (objects != null && objects.size() > 0) {
            // size is cached at render time and on delete, and used for the detail title. Position
            // is zero-based and shifted by one, so the first of five rows gives "1 of 5".
            size = objects.size();
            findViewById(android.R.id.empty).setVisibility(View.GONE);
            ((SimpleListAdapter)getListView().getAdapter()).notifyDataSetChanged();
            // Applies the inverse selection highlight to each row's border view after the data
            // change.
            ViewHighlightController.enableSelectedInverseHighlightForList(getListView(), R.id.roster_entry_border);  
        } else {
            findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Filters the given vector in place and sets each remaining item's read flag from the stored
     * bits; items of other types are kept untouched.
     */
    private void manageNotifications(Vector<Object> objects) {
        int i = 0;
        Object object;
        NotificationDataItem nDataItem;
        DubNotificationMessageDataItem dubDataItem;
        String key;
        // The index advances only when nothing was removed, since a removal shifts later items
        // left; removing the item at index 2 of 5 moves the old index 3 into slot 2, which is
        // checked next.
        while (i < objects.size()) { //loop to remove the Already Deleted objects
            object = objects.get(i); 
            if (object instanceof NotificationDataItem) {
                nDataItem = (NotificationDataItem) object;
                final Notifications.Item item = (Notifications.Item) nDataItem.get();
                // The preferences key is messageId, falling back to NotificationKey when messageId
                // is empty; the same rule is used in onItemClick and onContextItemSelected so all
                // three touch the same entry.
                key = item.getString("messageId");
                if (U.isEmpty(key)) {
                    key = item.getString("NotificationKey");
                }
                // A key with no stored value reads as 0, so the item is kept and shown as unread.
                if ((preferences.getInt(key, 0) & DELETED) == DELETED) {
                    objects.remove(object);  
                    continue;
                } else {
                    nDataItem.setIsRead((preferences.getInt(key, 0) & READ) == READ);
                }         
            } else if (object instanceof DubNotificationMessageDataItem) {
                dubDataItem = (DubNotificationMessageDataItem) object;
                final JsonModel jsonModel = (JsonModel) dubDataItem.get();
                // Dub items are keyed by InvitationId alone, with no fallback.
                key = jsonModel.getString("InvitationId");
                if ((preferences.getInt(key, 0) & DELETED) == DELETED) {
                    objects.remove(object);
                    continue;
                } else {
                    dubDataItem.setIsRead((preferences.getInt(key, 0) & READ) == READ);
                } 
            }
            i++;        
        }   
    }
    
    @Override
    public void onItemClick(final  AdapterView<?> parent,  final View view,final  int position, final  long id) {
        // The item is taken from the row view's tag rather than from objects at position; a view
        // with no tag is ignored.
        final DataItem selectedObject = (DataItem)view.getTag();
        if(selectedObject != null) {  
            setScreenTracker("Notification Detail");
            Intent navigationIntent = new Intent();
            // The DubIntents action is the default, replaced by the metadata's
            // NotificationDetailsRootVC value when present; an empty or null action means the tap
            // does nothing.
            String action = DubIntents.getDubIntent("NotificationDetailsRootVC");
            if( ! metaData.isEmpty() && metaData.containsKey("NotificationDetailsRootVC")){ //Notification Details
                action = (String)metaData.get("NotificationDetailsRootVC");
            }   
            if(action != null && action.length() > 0){
                navigationIntent.setAction(action);
                setTrackerKeyToIntent(navigationIntent, getTrackerKeyFromIntent());
                String key = null;
                final Bundle bundle = new Bundle();
                if (selectedObject instanceof NotificationDataItem) {
                    NotificationDataItem nDataItem = (NotificationDataItem) selectedObject;
                    final Notifications.Item item = (Notifications.Item) nDataItem.get();
                    if (item.getDescription()!= null) {
                        bundle.putString("description", item.getDescription());
                    }
                    // A start date of 0 is treated as absent, so neither the formatted date nor
                    // the relative "since" text is sent.
                    if (0L != item.getStartDate()) {
                        String fieldValue = DateFormat.getInstance().format(new Date(item.getStartDate()));
                        bundle.putString("date", fieldValue);
                        fieldValue = Utils.getSince(System.currentTimeMillis(), item.getStartDate());
                        bundle.putString("since",fieldValue);
                    }
                    if (item.getDescriptionDetails() != null) {
                        bundle.putString("details", item.getDescriptionDetails());
                    }
                    // The link label is only sent together with a URL.
                    if (item.getHyperlink() != null) {
                        bundle.putString("url", item.getHyperlink());
                        if (item.getLinkLabel() != null) {
                            bundle.putString("label", item.getLinkLabel());
                        }
                    }
                    key = item.getString("messageId");
                    if (U.isEmpty(key)) {
                        key = item.getString("NotificationKey");
                    }
                    nDataItem.setIsRead(true);                    
                } else if (selectedObject instanceof DubNotificationMessageDataItem) {
                    DubNotificationMessageDataItem duNDataItem = (DubNotificationMessageDataItem) selectedObject;
                    final JsonModel jsonModel = (JsonModel) duNDataItem.get();
                    key = jsonModel.getString("InvitationId");
                    duNDataItem.setIsRead(true);
                }
                // Uses the cached size, so with 5 rows, tapping position 2 gives "3 of 5".
                bundle.putString("title", ""+(position + 1)+" of "+ size);
                bundle.putInt("index", position);
                navigationIntent.putExtras(bundle);
                // The READ bit is stored before the detail screen starts; for other item types key
                // stays null and nothing is written.
                markNotification(key, READ);
                startActivityForResult(navigationIntent,0);
            }
        }   
    }
    
    /**
     * ORs the new flag into the stored value so earlier bits survive: a stored 2 marked DELETED
     * becomes 6. A null key is ignored.
     */
    private void markNotification(final String key, final int type) {
         if (key != null) { 
            SharedPreferences.Editor editor = preferences.edit();
            int oldValue = preferences.getInt(key, 0);
            editor.putInt(key, oldValue | type);
            // commit writes synchronously, so the flag is on disk before the caller continues.
            editor.commit();
         }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuResId =  R.menu.common_menu;  
        // Metadata can replace the default menu resource with home-menu-resId.
        if(metaData.containsKey("home-menu-resId")) {
            menuResId = (Integer)metaData.get("home-menu-resId");
        }  
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuResId, menu);
        return true;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, DELETE_ID, 0, R.string.menu_delete);     
    } 
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The key is computed before checking which menu item was chosen, using the same
        // messageId/NotificationKey/InvitationId rule as manageNotifications.
        Object object = objects.get(info.position);
        Notifications.Item itemN;
        NotificationDataItem nDataItem;
        DubNotificationMessageDataItem dubDataItem;
        String key = null;
        if (object instanceof NotificationDataItem) {
            nDataItem = (NotificationDataItem) object;
            itemN = (Notifications.Item) nDataItem.get();
            key = itemN.getString("messageId");
            if (U.isEmpty(key)) {
                key = itemN.getString("NotificationKey");
            }          
        } else if (object instanceof DubNotificationMessageDataItem) {
            dubDataItem = (DubNotificationMessageDataItem) object;
            final JsonModel jsonModel = (JsonModel) dubDataItem.get();
            key = jsonModel.getString("InvitationId");
        }
        switch (item.getItemId()) {
        case DELETE_ID: {
            if (key != null) { 
                // Removal from the manager's vector as well as objects keeps the item out when
                // addAllNotifications later rebuilds from the manager.
                markNotification(key, DELETED);
                objects.remove(info.position);
                size = objects.size();
                NotificationsManager.getInstance().getNotifications().remove(object);
                ((SimpleListAdapter)getListView().getAdapter()).notifyDataSetChanged();
            }
            // The event counts as handled even when no key was found and nothing was deleted.
            return true;
        }           
        default: return super.onContextItemSelected(item);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
        switch (item.getItemId()) {        
        // Refresh clears the shown list and forces a reload; super.onOptionsItemSelected still
        // runs afterward for every item.
        case R.id.refresh:{
            NotificationsManager notificationManager = NotificationsManager.getInstance();  
            if (notificationManager != null) {
                if (objects != null && objects.size() > 0) {
                    objects.clear();
                    ((SimpleListAdapter)getListView().getAdapter()).notifyDataSetChanged();
                    getListView().getEmptyView().setVisibility(View.GONE);
                }
                startSpinner();
                Dictionary notificationsModule = getPlistInfo();
                if(DubLoginManager.getInstance().isValidCredentials()) {
                    if (notificationsModule != null) {
                        // The first argument is true here, unlike the false passed from onCreate.
                        notificationManager.load(true, notificationsModule, this); 
                        notificationManager.loadDub(true, this);
                        Log.d("NotificationsScreen load Dub Notifications", "loadNotifications triggered serivce");
                    }
                }
                else {
                    if (notificationsModule != null) {
                        notificationManager.load(true, notificationsModule, this);
                    }
                }                   
            }
            break;
        }
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Posts the ActionBar call to a Handler on the inherited mLooper, so the progress change runs
     * on that looper's thread whichever thread calls; stopSpinner does the same for stopProgress.
     */
    private void startSpinner() {       
        final Runnable r = new Runnable() {
            public void run() {
                ((ActionBar)findViewById(R.id.topbar)).startProgress();                 
            }
        };
        final Handler handler = new Handler(mLooper);
        handler.post(r); 
    }
    
    private void stopSpinner() {    
        final Runnable r = new Runnable() {
            public void run() {
                ((ActionBar)findViewById(R.id.topbar)).stopProgress();                    
            }};
            final Handler handler = new Handler(mLooper);
            handler.post(r);
    }
    

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 with a data intent is handled; other results just reach super.
        if (data != null && resultCode == 111 ) {
            NotificationsManager notificationManager = NotificationsManager.getInstance(); 
            final boolean isInvitationBlockedOrAccepted = data.getBooleanExtra("isInvitationBlockedOrAccepted", false);
            final boolean isNotificationDeleted = data.getBooleanExtra("isNotificationDeleted", false);
            // The preferences file is fetched again before addAllNotifications reads its flags to
            // filter the rebuilt list.
            preferences = getSharedPreferences(TRACK_STATE, MODE_PRIVATE);
            // A deletion reported by the detail screen rebuilds the list from the manager's vector
            // without a network load.
            if (isNotificationDeleted && objects != null ) {
                objects.clear();
                addAllNotifications();
                ((SimpleListAdapter)getListView().getAdapter()).notifyDataSetChanged();
                render(); 
             }
            // An accepted or blocked invitation clears the manager's notifications and forces a
            // fresh load, with the Dub load added when credentials are valid.
            if (isInvitationBlockedOrAccepted && notificationManager != null) {
                if (objects != null && objects.size() > 0) {
                    objects.clear();
                    ((SimpleListAdapter)getListView().getAdapter()).notifyDataSetChanged();
                    getListView().getEmptyView().setVisibility(View.GONE);
                }
                startSpinner();
                notificationManager.clearNotifications();
                Dictionary notificationsModule = getPlistInfo();
                if(DubLoginManager.getInstance().isValidCredentials()) {
                    if (notificationsModule != null) {
                        notificationManager.load(true, notificationsModule, this); 
                        notificationManager.loadDub(true, this);
                        Log.d("NotificationsScreen load Dub Notifications", "loadNotifications triggered serivce");
                    }
                }
                else {
                    if (notificationsModule != null) {
                        notificationManager.load(true, notificationsModule, this);
                    }
                    
                }       
            }
        }
    
    }

}
