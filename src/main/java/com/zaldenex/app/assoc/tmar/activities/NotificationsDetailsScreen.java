/*
 * Displays one entry of the list that NotificationsManager returns, chosen by the "index" extra,
 * and renders it again on resume and whenever prev, next or delete changes the index. Each entry
 * is either a NotificationDataItem, shown with a UTC date and an optional browsable link, or a
 * DubNotificationMessageDataItem, an invitation shown as encoded HTML with connect and block
 * buttons. Viewing an entry ORs the READ flag into its record in the "Notification_State"
 * preferences, and delete ORs DELETED and drops the entry from feed. Connect and block go through
 * DubManager with this screen as the receiver, and handleResponse reacts to the reply. Deletions
 * and handled invitations reach the caller through result code 111 with boolean extras.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.common.Utils;
import com.zaldenex.app.assoc.manager.DubManager;
import com.zaldenex.app.assoc.manager.NotificationsManager;
import com.zaldenex.app.assoc.tmar.model.DubNotificationMessageDataItem;
import com.zaldenex.app.assoc.tmar.model.NotificationDataItem;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Notifications;
import com.zaldenex.framework11.model.dub.CardData;
import com.zaldenex.framework11.model.dub.DTOCollection;
import com.zaldenex.framework11.model.dub.ErrorCollection;
import com.zaldenex.framework11.util.U;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Shows the details of one notification at a time, with previous / next navigation,
 * the notification's number and count, a delete button, and connect / block buttons
 * for invitations. Notification state (read, deleted) is stored in shared preferences by id.
 */
public class NotificationsDetailsScreen extends ActivityScreen implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationView = (TextView) findViewById(R.id.text1);
        dateView = (TextView) findViewById(R.id.text2);
        sinceView = (TextView) findViewById(R.id.text3);
        summaryView = (WebView) findViewById(R.id.text4);
        indexView = (TextView) findViewById(R.id.index_title); // displays 'n of m'
        navButton = (Button) findViewById(R.id.backButton);
        prevNotification = (ImageView) findViewById(R.id.buttonPrev);
        nextNotification = (ImageView) findViewById(R.id.buttonNext);
        takeActionButton = (Button) findViewById(R.id.linklayout);
        deleteButton = (Button) findViewById(R.id.deleteButton);
        connectButton = (Button) findViewById(R.id.connectButton);
        blockButton = (Button) findViewById(R.id.blockButton);
        dubNotificationSummaryTitle = getResources().getString(R.string.dub_summary_title);
        dubNotificationSummaryMessage = getResources().getString(R.string.dub_notification_message);
        ScrollView sView = (ScrollView) findViewById(R.id.scrollview);
        sView.setVerticalScrollBarEnabled(false);
        sView.setHorizontalScrollBarEnabled(false);
        summaryView.setBackgroundColor(0); // transparent
        indexView.setPadding(20, 0, 10, 0);
        navButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The delete button shares connectAndBlockClickListener with connect and block; that
        // listener tells the three apart by view id.
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(connectAndBlockClickListener);
        prevNotification.setOnClickListener(this);
        nextNotification.setOnClickListener(this);

        // index picks the entry shown first, and size caches feed.size(); size is refreshed only
        // after a delete, so render and the navigation checks compare against this cached count.
        Bundle bundle = getIntent().getExtras();
        NotificationsManager notificationManager = NotificationsManager.getInstance();
        feed = notificationManager.getNotifications(); // gets the notifications from the notifications manager.
        index = bundle.getInt("index");
        size = feed.size();

        if (index == size - 1) {  // if the last notification is selected, then disable the nextNotification button
            nextNotification.setEnabled(false);
        }
        if (index == 0) {  // if the first notification is on the screen, then disable the prev notification button.
            prevNotification.setEnabled(false);
        }
        if (size <= 1) { // if the feed only has 1 item or less items  hide the prev/next notification buttons
            prevNotification.setVisibility(View.GONE);
            nextNotification.setVisibility(View.GONE);
        } else {
            prevNotification.setVisibility(View.VISIBLE);
            nextNotification.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left empty; setup happens in onCreate and rendering in onResume.
     */
    @Override
    public void init() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rendering here rather than in onCreate redraws the current index each time the screen
        // returns to the foreground, for example after the activity opened by the link button is
        // closed.
        render(index);
    }

    /**
     * as long as our index is valid, this will render all required fields for requested item.
     *
     * @param m_index
     */
    private void render(int m_index) {
        // Out-of-range indices are ignored, including every index when size is 0, so nothing is
        // drawn and no cast is attempted.
        if (m_index < 0 || m_index >= size)
            return;

        // Both render methods read the field index rather than m_index; every caller passes index,
        // so the two agree. An entry of any other type leaves the previous content on screen.
        if (feed.get(m_index) instanceof NotificationDataItem)
            renderTmarNotification();
        else if (feed.get(m_index) instanceof DubNotificationMessageDataItem)
            renderDubNotification();
    }

    /**
     * Connect and block become visible and carry the numeric InvitationId as their tag, while
     * delete carries the same id as a String because markNotification keys preferences by String.
     */
    private void renderDubNotification() {
        blockButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        takeActionButton.setVisibility(View.GONE);
        blockButton.setOnClickListener(connectAndBlockClickListener);
        connectButton.setOnClickListener(connectAndBlockClickListener);
        String summary = "";
        DubNotificationMessageDataItem nDataItem = (DubNotificationMessageDataItem) feed
                .get(index);

        JsonModel item = (JsonModel) nDataItem.get();
        int invitationId = item.getInt("InvitationId");
        blockButton.setTag(Integer.valueOf(invitationId));
        connectButton.setTag(Integer.valueOf(invitationId));
        deleteButton.setTag(item.getString("InvitationId"));
        // The entry is marked read as soon as it is rendered, before any of its fields are parsed.
        markNotification(item.getString("InvitationId"), NotificationsScreen.READ);
        System.out.println("invitationId          " + invitationId);
        // Adding a char to a String concatenates it as text, so the name becomes first name,
        // space, last name.
        String requestorName = item.getString("RequestorFirstName") + ' ' + item.getString("RequestorLastName");

        String requestorCompany = item.getString("RequestorCompany");
        String requestorJobTitle = item.getString("RequestorJobTitle");
        String invitationMessage = item.getString("InvitationMessage");

        // Every value taken from the item passes through TextUtils.htmlEncode before it joins the
        // HTML; the two resource strings are inserted as they are, so they may contain markup.
        summary = summary + dubNotificationSummaryTitle + "</br></br>";
        summary = summary + TextUtils.htmlEncode(requestorName) + "</br>";

        // Company and job title combine as "title, company" when both are present, otherwise
        // whichever one exists is used; when neither exists no line is added.
        if (!AndroidUtils.isEmpty(requestorCompany)) {
            if (!AndroidUtils.isEmpty(requestorJobTitle)) {
                summary = summary + TextUtils.htmlEncode(requestorJobTitle) + ", "
                        + TextUtils.htmlEncode(requestorCompany) + "</br>";
            } else
                summary = summary + TextUtils.htmlEncode(requestorCompany) + "</br>";
        } else {
            if (!AndroidUtils.isEmpty(requestorJobTitle)) {
                summary = summary + TextUtils.htmlEncode(requestorJobTitle) + "</br>";
            }
        }
        // Without a message a single break still follows, so the closing message stays separated
        // from the lines above.
        if (!AndroidUtils.isEmpty(invitationMessage)) {
            summary = summary + TextUtils.htmlEncode(invitationMessage) + "</br></br>";
        } else {
            summary = summary + "</br>";
        }
        summary = summary + dubNotificationSummaryMessage + "</br>";

        // CreatedDate holds the epoch milliseconds between parentheses
        StringBuffer createDate = new StringBuffer(item.getString("CreatedDate"));
        // For a value like "x(1500)y", indexOf("(") + 1 drops "x(" and leaves "1500)y", and
        // cutting at the last ")" leaves "1500", which parseLong reads as milliseconds. A missing
        // ")" throws StringIndexOutOfBoundsException, and non-digit content makes parseLong throw
        // NumberFormatException.
        StringBuffer createDate1 = new StringBuffer(createDate.substring(createDate.indexOf("(") + 1));
        StringBuffer createDate2 = new StringBuffer(createDate1.substring(0, createDate1.lastIndexOf(")")));
        long longdate = Long.parseLong(createDate2.toString());

        String title = requestorName;
        if (AndroidUtils.isEmpty(title))
            title = "";

        Date date = new Date(longdate);
        String since = Utils.getSince(System.currentTimeMillis(), date.getTime());

        notificationView.setText(Text.escapeText(title));
        // dateFormatter is shared with renderTmarNotification, which sets UTC, so the zone is set
        // again before each format; invitations are dated in the device's zone.
        dateFormatter.setTimeZone(TimeZone.getDefault());
        dateView.setText(dateFormatter.format(date));
        sinceView.setText(since);
        indexView.setText(String.format("%d of %d", index + 1, size));
        // With a null base URL, relative references in the summary have nothing to resolve
        // against.
        summaryView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    }

    /**
     * uses feed and index to populate all text fields.
     */
    private void renderTmarNotification() {

        // Both render paths reuse the same buttons while paging, so this path hides connect and
        // block and removes the listeners that renderDubNotification attached.
        blockButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        connectButton.setOnClickListener(null);
        blockButton.setOnClickListener(null);

        boolean isHTML = false;
        String summary = null;

        NotificationDataItem nDataItem = (NotificationDataItem) feed
                .get(index);
        Notifications.Item item = (Notifications.Item) nDataItem.get();
        String title = item.getDescription();
        if (title == null)
            title = "";
        summary = item.getDescriptionDetails();
        long startDate_InLong = item.getDate("StartDate", true);
        Date date = new Date(startDate_InLong);
        String since = Utils.getSince(System.currentTimeMillis(), date.getTime());
        String link = item.getHyperlink();
        // messageId is the preferred key for read and deleted state; NotificationKey is the
        // fallback when messageId is empty.
        String messageid = item.getString("messageId");
        if (U.isEmpty(messageid))
            messageid = item.getString("NotificationKey");

        deleteButton.setTag(messageid);
        markNotification(messageid, NotificationsScreen.READ);

        // This view is found by the same id as takeActionButton, so both names refer to one button
        // and its visibility is set twice.
        View viewAssignmentView = findViewById(R.id.linklayout);
        viewAssignmentView.setVisibility(View.VISIBLE);
        takeActionButton.setVisibility(View.VISIBLE);
        // A link counts only if it has at least two characters.
        if (link != null && link.length() > 1) { // if there is a link provided.
            assignmentDetailsURL = link;
            // Clearing the map makes getQueryValue parse the new link on the first click instead
            // of reusing the query of an entry shown earlier.
            queryParmMap.clear();
            if (!assignmentDetailsURL.startsWith("http")) {
                assignmentDetailsURL = "http://" + assignmentDetailsURL;
            }
            String linklabel = item.getLinkLabel();
            if (linklabel == null || linklabel.length() < 1) {
                linklabel = "Take Action";
            }
            takeActionButton.setText(linklabel);
            takeActionButton.setVisibility(View.VISIBLE);
            // On click, a "destination" query parameter, if present, is URL-decoded and opened
            // instead of the link itself; otherwise the full link is opened through a browsable
            // ACTION_VIEW intent.
            viewAssignmentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent navigationIntent = new Intent();
                    navigationIntent.setAction(Intent.ACTION_VIEW);
                    navigationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    String destination = getQueryValue("destination");
                    if (destination != null) {
                        navigationIntent.setData(Uri.parse(URLDecoder.decode(destination)));
                    } else {
                        navigationIntent.setData(Uri
                                .parse(assignmentDetailsURL));
                    }
                    startActivity(navigationIntent);
                }
            });
        } else { // if there is no provided link, just set the layout as invisible.
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            viewAssignmentView.setVisibility(View.INVISIBLE);
            takeActionButton.setVisibility(View.INVISIBLE);
        }
        notificationView.setText(Text.escapeText(title));
        // Entries of this type are always dated in UTC, whatever zone the device uses.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateView.setText(dateFormatter.format(date));
        sinceView.setText(since);
        summaryView.setVisibility(View.VISIBLE);
        if (isHTML)
            summaryView.loadDataWithBaseURL("fake://notused", summary, "text/html", "utf-8",
                    null);
        else
            summaryView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
        indexView.setText(String.format("%d of %d", index + 1, size));
    }

    @Override
    public void onClick(View v) {
        /*
         * Note: clicking the 'next notifitcation' button increments. Clicking 'prev notif' decrements
         * increment / decrement only occur when bounds have not been reached.
         * the indexer's value is then passed in to the 'render' method.
         */
        if (v == nextNotification &&
                index < size - 1) {
            // increment
            index++;
            // Leaving the first entry re-enables prev, and reaching the last disables next,
            // matching the checks made in onCreate.
            if (!prevNotification.isEnabled()) {
                prevNotification.setEnabled(true);
            }
            if (index == size - 1) {
                nextNotification.setEnabled(false);
            }
            render(index);
        } else if (v == prevNotification &&
                index > 0) {
            // decrement
            index--;
            // Going back renders before the buttons are updated; the order has no effect because
            // render never reads their enabled state.
            render(index);
            if (!nextNotification.isEnabled()) {
                nextNotification.setEnabled(true);
            }
            if (index == 0) {
                prevNotification.setEnabled(false);
            }
        }

    }

    /**
     * Parses the query of assignmentDetailsURL on the first lookup and caches it in queryParmMap.
     * A malformed URL only prints the stack trace and leaves the map empty, so the lookup returns
     * null and the click handler opens the link as is. A link without usable parameters is parsed
     * again on each call, since the map stays empty.
     */
    private String getQueryValue(String key) {
        if (queryParmMap.size() == 0) {
            URL url;
            try {
                url = new URL(assignmentDetailsURL);
                populateQueryMap(url.getQuery());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return queryParmMap.get(key);
    }

    /**
     * Splits the query on "&" and each pair on "="; for "a=1&b&c=2=3" it stores a→1 and c→2,
     * skipping b because it has no value and dropping anything after a second "=". Values stay
     * URL-encoded, a later duplicate name overwrites an earlier one, and a query of one character
     * or less is ignored.
     */
    private void populateQueryMap(String query) {
        if (query == null || query.length() <= 1)
            return;
        String[] params = query.split("&");
        for (String param : params) {
            String value = null;
            String[] lparam = param.split("=");
            String name = lparam[0];
            if (lparam.length > 1) {
                value = lparam[1];
            }
            if (name != null && value != null) {
                queryParmMap.put(name, value);
            }
        }
    }

    /**
     * Per-id state is kept as bit flags: the stored value, 0 if absent, is ORed with state, so
     * flags add up and are never cleared here; for example, stored 1 with state 2 becomes 3.
     * commit writes synchronously, and a null id is ignored.
     */
    private void markNotification(String id, int state) {
        if (id != null) {
            SharedPreferences settings = getSharedPreferences("Notification_State", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(id, settings.getInt(id, 0) | state);
            editor.commit();
        }
    }

    private TextView notificationView;
    private TextView dateView;
    private TextView sinceView;
    private WebView summaryView;
    /**
     * index is the position in feed now on screen; size mirrors feed.size() and is updated after
     * each delete.
     */
    private int index = 0;
    private int size = 0;
    private TextView indexView;
    private Button navButton;
    private Button takeActionButton;
    private Button blockButton;
    private Button connectButton;
    private Button deleteButton;
    private ImageView prevNotification;
    private ImageView nextNotification;
    /**
     * Delete removes entries from this same Vector object that getNotifications returned.
     */
    private Vector<Object> feed;
    private String assignmentDetailsURL;
    /**
     * Holds the query parameters of the current link; getQueryValue fills it, and rendering a new
     * link clears it.
     */
    private Map<String, String> queryParmMap = new HashMap<String, String>();
    /**
     * The pattern M/d/yy prints month and day without leading zeros and a two-digit year.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("M/d/yy");
    /**
     * One Intent is reused for every setResult call, so a deletion flag and an invitation flag can
     * both reach the caller.
     */
    private Intent result = new Intent();
    /**
     * string for dub notifications, title for notification.
     */
    private String dubNotificationSummaryTitle;

    /**
     * message for dub notifications.
     */
    private String dubNotificationSummaryMessage;

    /**
     * Re-enables the three buttons that the click listener disabled and hides its progress dialog.
     * A String, or the FriendlyErrorMessage of an ErrorCollection.Item, is shown as an alert. A
     * CardData.Item or DTOCollection gets a success dialog chosen by dubNotificationAction.
     */
    @Override
    public void handleResponse(Object response) {
        connectButton.setEnabled(true);
        blockButton.setEnabled(true);
        deleteButton.setEnabled(true);

        showProgressDialog(false, R.string.please_wait, R.string.dub_notification_progressMessage,
                false);
        if (response instanceof String) {
            Log.d("NotificationsDetailsScreen handleResponse", (String) response);
            // Showing a dialog is skipped when the activity is already finishing.
            if (!isFinishing()) {
                showAlertDialog((String) response);
            }
        } else {
            if (response instanceof CardData.Item) {
                Log.d("NotificationsDetailsScreen handleResponse", "Connected");
                // Both success types take their message from dubNotificationAction, not from the
                // type of the response.
                if (dubNotificationAction == DubNotificationAction.CONNECT) {
                    showDialog("Invitation Accepted");
                } else if (dubNotificationAction == DubNotificationAction.BLOCK) {
                    showDialog("Invitation Blocked");
                }
            } else if (response instanceof DTOCollection) {
                Log.d("NotificationsDetailsScreen handleResponse", "blocked");
                if (dubNotificationAction == DubNotificationAction.CONNECT) {
                    showDialog("Invitation Accepted");
                } else if (dubNotificationAction == DubNotificationAction.BLOCK) {
                    showDialog("Invitation Blocked");
                }
            } else if (response instanceof ErrorCollection.Item) {
                Log.d("NotificationsDetailsScreen handleResponse",
                        ((ErrorCollection.Item) response).getString("FriendlyErrorMessage"));
                if (!isFinishing()) {
                    showAlertDialog(((ErrorCollection.Item) response)
                            .getString("FriendlyErrorMessage"));
                }
            }
        }
        // After any response the action resets to NOTHING, so a later reply with no click pending
        // shows no success dialog.
        dubNotificationAction = DubNotificationAction.NOTHING;
    }

    /**
     * Records which request is pending, so that handleResponse can word its success dialog.
     */
    private enum DubNotificationAction {
        CONNECT, BLOCK, NOTHING;
    }

    private DubNotificationAction dubNotificationAction;

    /**
     * Disables the three action buttons and shows the progress dialog before dispatching by view
     * id, so a second tap cannot start another request while one is running. Delete works locally
     * and undoes the disabling and the dialog itself.
     */
    private OnClickListener connectAndBlockClickListener = new OnClickListener() {
        @Override
        public void onClick(View actionButton) {
            DubManager dubManger = DubManager.getInstance();

            connectButton.setEnabled(false);
            blockButton.setEnabled(false);
            deleteButton.setEnabled(false);

            showProgressDialog(true, R.string.please_wait,
                    R.string.dub_notification_progressMessage, false);
            switch (actionButton.getId()) {
                case R.id.connectButton:
                    // The Integer tag set by renderDubNotification is unboxed to the invitation
                    // id.
                    int invitationId = (int) (Integer) connectButton.getTag();
                    dubNotificationAction = DubNotificationAction.CONNECT;
                    dubManger.acceptInvitation(invitationId, NotificationsDetailsScreen.this);
                    break;
                case R.id.blockButton:
                    invitationId = (int) (Integer) blockButton.getTag();
                    dubNotificationAction = DubNotificationAction.BLOCK;
                    dubManger.blockInvitation(invitationId, NotificationsDetailsScreen.this);
                    break;
                case R.id.deleteButton:
                    // Delete sets the DELETED flag, removes the entry and sets result code 111
                    // with isNotificationDeleted; the extra check skips calling setResult again on
                    // later deletes.
                    markNotification((String) deleteButton.getTag(), NotificationsScreen.DELETED);
                    feed.remove(index);
                    if (!result.getBooleanExtra("isNotificationDeleted", false)) {
                        result.putExtra("isNotificationDeleted", true);
                        setResult(111, result);
                    }
                    showProgressDialog(false, R.string.please_wait,
                            R.string.dub_notification_progressMessage, false);
                    connectButton.setEnabled(true);
                    blockButton.setEnabled(true);
                    deleteButton.setEnabled(true);

                    // When no entries remain the screen closes, and the break skips rendering.
                    if (feed.size() <= 0 && !isFinishing()) {
                        finish();
                        break;
                    }
                    // If the deleted entry was the last one, the index steps back: with three
                    // entries at index 2, deleting leaves two, so the index becomes 1. Otherwise
                    // the following entry slides into the same index.
                    index = (index > (feed.size() - 1)) ? (index - 1) : index;
                    size = feed.size();
                    render(index);
                    break;

            }
        }

    };

    /**
     * Shows a one-button dialog unless the activity is finishing. Tapping Ok dismisses it, sets
     * result 111 with isInvitationBlockedOrAccepted and closes the screen, which returns the user
     * to the caller once an invitation is handled.
     */
    private void showDialog(String message)

    {
        if (!isFinishing()) {

            com.zaldenex.app.assoc.widgets.CustomAlertDialog.Builder builder = new com.zaldenex.app.assoc.widgets.CustomAlertDialog.Builder(
                    this);
            builder.setMessage(message);
            final Dialog alert = builder.create();
            // The Ok button is looked up inside the built dialog by the id buttonok and relabeled.
            Button connect = (Button) alert.findViewById(R.id.buttonok);
            connect.setText("Ok");
            connect.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    result
                            .putExtra("isInvitationBlockedOrAccepted", true);
                    setResult(111, result);
                    finish();
                }
            });

            alert.show();

        }
    }
}
