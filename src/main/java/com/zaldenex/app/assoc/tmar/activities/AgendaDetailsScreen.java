/*
 * Shows one agenda entry, the one EventsManager marks as selected, with its title, date range,
 * time range, HTML description and location, plus buttons to add it to a calendar app, remove it
 * from the agenda, or open a booth map. onCreate first binds the views and click handlers, then
 * fetches the selected item and passes it to render, which fills the views and sets timeStr and
 * the booth fields that the click handlers later read. Removal marks the agenda at the intent's
 * index with opType DELETE, adds it to the JSON kept by storeAgendaInPreferences under slot 2, and
 * calls deleteAgenda. handleResponse reports the outcome in a toast.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.common.Utils;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.model.AgendaDataItem;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.framework11.android.Network;
import com.zaldenex.framework11.model.Agendas;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.framework11.util.U;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Detail screen for a single agenda entry; the layout and metaData come from ActivityScreen, and
 * the data comes from the EventsManager singleton.
 */
public class AgendaDetailsScreen extends ActivityScreen {

    public static final String TAG      = "AGENDA DETAIL SCREEN, ";
    private EventsManager      events_manager   = null;

    private TextView           agenda_title     = null;
    private TextView           agenda_date      = null;
    private TextView           agenda_time      = null;
    private TextView           txtLocation      = null;
    private WebView            description_view = null;
    private Button             agendaviewmap, addToCalenderButton, deleteAgendaButton = null;

    /**
     * Private and only read in render; with its initial false value the description is loaded with
     * a null base URL.
     */
    private boolean            isHTML                               = false;
    /**
     * Defaults for the progress dialog text; onCreate may replace them from metaData, but only
     * after the first dialog has already been shown with these values.
     */
    private int                default_show_progress_dialog_title_resId = R.string.please_wait;
    private int                default_show_progress_dialog_msg_resId   = R.string.loading;

    private Agendas.Item       item_details                         = null;
    private Context            context                              = null;
    private LinearLayout       date_container, time_container, description_container, location_container                    = null;
    /**
     * Filled by loadAgendaMap from the manager's booth lookup; the map button reads boothCoord[0]
     * and boothCoord[1] and passes them on as strings.
     */
    private String             boothImage                           = "";
    private String[]           boothCoord                           = null;
    /**
     * Set by render to either "All-day" or "start - end " with a trailing space; the calendar
     * button compares it with "All-day", so render must have run first.
     */
    private String             timeStr                              = null;
    /**
     * Position in events_manager.getAgendas() of the entry to delete; it is read separately from
     * the selected agenda that the screen displays.
     */
    private int                index                                = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing "index" extra falls back to 0, so removal would then act on the first
            // agenda in the list.
            index = getIntent().getIntExtra("index", 0);
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            // The dialog stays up until render hides it, or until handleResponse does after a
            // delete.
            this.showProgressDialog(true, this.default_show_progress_dialog_title_resId, this.default_show_progress_dialog_msg_resId, false);

            // When the screen is embedded in a parent activity, dialogs are built on the parent so
            // they attach to the visible window.
            context = this.getParent() != null ? this.getParent() : this;

            this.showProgressBar(true);

            // Each override is cast to Integer; a value of another type throws ClassCastException,
            // which the outer catch only logs, leaving the screen partly set up.
            if (!metaData.isEmpty()) {

                if (metaData.containsKey("show-progress-dialog-title-resId")) {
                    final Integer title_resId = (Integer) metaData.get("show-progress-dialog-title-resId");
                    this.default_show_progress_dialog_title_resId = title_resId;
                }

                if (metaData.containsKey("show-progress-dialog-msg-resId")) {
                    final Integer msg_resId = (Integer) metaData.get("show-progress-dialog-msg-resId");
                    this.default_show_progress_dialog_msg_resId = msg_resId;
                }
            }
            date_container = (LinearLayout) findViewById(R.id.date_container);
            time_container = (LinearLayout) findViewById(R.id.time_container);
            description_container = (LinearLayout) findViewById(R.id.description_container);
            location_container = (LinearLayout) findViewById(R.id.location_container);

            final Button backButton = (Button) findViewById(R.id.backButton);
            backButton.setText("Back");
            backButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AgendaDetailsScreen.this.finish();
                }
            });

            this.agenda_title = (TextView) findViewById(R.id.agenda_title);
            this.agenda_date = (TextView) findViewById(R.id.agenda_date);
            this.agenda_time = (TextView) findViewById(R.id.agenda_time);
            this.txtLocation = (TextView) findViewById(R.id.location);
            this.description_view = (WebView) findViewById(R.id.description);
            // An ARGB value with alpha zero makes the WebView transparent, so the container's
            // background shows behind the description.
            this.description_view.setBackgroundColor(0x00000000);
            this.agendaviewmap = (Button) findViewById(R.id.agenda_viewmap);

            addToCalenderButton = (Button) findViewById(R.id.addToCalenderButton);
            addToCalenderButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // item_details stays null if onCreate failed before the selected agenda was
                    // read, and then the click does nothing.
                    if(item_details != null) {
                        setScreenTrackerConCat(" Add To Calendar");
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");

                        // Add to Calendar
                        if (!AndroidUtils.isEmpty(item_details.getTitle()))
                            intent.putExtra("title", Text.escapeText(item_details.getTitle().trim()));
                        if (!AndroidUtils.isEmpty(item_details.getDescription()))
                            intent.putExtra("description", Text.escapeText(item_details.getDescription().trim()));
                        // beginTime and endTime are only added when positive, so a zero date
                        // leaves the time for the calendar app to fill in.
                        if (item_details.getStartDate() > 0)
                            intent.putExtra("beginTime", item_details.getStartDate());
                        if (item_details.getEndDate() > 0)
                            intent.putExtra("endTime", item_details.getEndDate());
                        if (!AndroidUtils.isEmpty(item_details.getLocation()))
                            intent.putExtra("eventLocation", Text.escapeText(item_details.getLocation().trim()));

                        // Relies on render having set timeStr; an all-day entry is flagged so the
                        // calendar app ignores the clock times.
                        if (timeStr.equals("All-day"))
                            intent.putExtra("allDay", true);

                        intent.putExtra("eventStatus", 0);

                        // A chooser lets the user pick which installed calendar app receives the
                        // ACTION_EDIT intent.
                        startActivity(Intent.createChooser(intent, "Save To calendar..."));
                    }
                }
            });

            deleteAgendaButton = (Button) findViewById(R.id.deleteAgendaButton);
            deleteAgendaButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Connectivity is checked before the confirmation dialog opens; without a
                    // network only a toast appears and nothing is stored or deleted.
                    if (Network.hasConnectivity()) {
                        if(item_details != null) {
                            final CustomAlertDialog.Builder alertDialog = new CustomAlertDialog.Builder(context);

                            alertDialog.setMessage("Sure you would like to remove this item from your Agenda.");
                            final Dialog dialog = alertDialog.create();
                            dialog.show();

                            // The OK and Cancel buttons are looked up inside the dialog's own
                            // layout after show(), because CustomAlertDialog inflates them there.
                            final Button btnOk = (Button) dialog.findViewById(R.id.buttonok);
                            // Click to Yes button.
                            btnOk.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    dialog.cancel();
                                    AgendaDetailsScreen.this.showProgressDialog(true, R.string.please_wait, R.string.deleting, false);
                                    setScreenTracker("Delete From Agenda");
                                    // The entry to delete comes from the manager's agenda list at
                                    // index, not from the displayed item_details, and it is tagged
                                    // DELETE before it is serialized.
                                    final Agendas.Item item = (Agendas.Item) ((AgendaDataItem) events_manager.getAgendas().get(index)).get();
                                    item.set("opType", "DELETE");

                                    final boolean hasException = false;
                                    String msg = null;

                                    final ObjectArray oa = new ObjectArray();
                                    oa.add(item.getData());

                                    // The first-time body wraps a one-entry AgendaList with
                                    // HasException false and Message null.
                                    final Agendas.Item agendaBody = new Agendas.Item(new Hashtable());
                                    final JsonModel modelObj;
                                    agendaBody.set("AgendaList", oa);
                                    agendaBody.set("HasException", hasException);
                                    agendaBody.set("Message", msg);

                                    // With nothing stored yet for this event in slot 2, the new
                                    // body is stored as is; otherwise the stored list is extended.
                                    if(U.isEmpty(events_manager.getAgendaFromPreferences(events_manager.getEventUID() , 2))) {
                                        events_manager.storeAgendaInPreferences(events_manager.getEventUID(), agendaBody.toJson(), 2);
                                    } else {

                                        final JsonModel json = new JsonModel(events_manager.getAgendaFromPreferences(events_manager.getEventUID() , 2));
                                        final Agendas obj = Agendas.cast(json);
                                        // Example: two stored agendas plus this item gives a
                                        // three-entry AgendaList. If the stored JSON casts to null
                                        // or has no children, nothing new is stored in this
                                        // branch.
                                        if (obj != null && obj.getChildren().length > 0) {
                                            final Agendas.Item[] storedAgendas = obj.getChildren();
                                            final ObjectArray agendasToAdd = new ObjectArray();
                                            int totalData = storedAgendas.length;
                                            for (int i = 0; i < totalData; i++)
                                                agendasToAdd.add(storedAgendas[i]);

                                            // Add the new agenda item to the JSON
                                            agendasToAdd.add(item);

                                            final Hashtable ht = new Hashtable();
                                            ht.put("AgendaList", agendasToAdd);
                                            ht.put("HasException", hasException);
                                            // Unlike the first-time body, the merged object
                                            // carries no Message key.
                                            modelObj = new JsonModel(ht);

                                            events_manager.storeAgendaInPreferences(events_manager.getEventUID(), modelObj.toJson(), 2);
                                        }
                                    }

                                    // Runs in both branches, after the storage step, with this
                                    // screen passed to the manager.
                                    events_manager.deleteAgenda(AgendaDetailsScreen.this);
                                }
                            });

                            final Button btnCancel = (Button) dialog.findViewById(R.id.buttoncancel);
                            btnCancel.setText("Cancel");
                            btnCancel.setVisibility(View.VISIBLE);
                            btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    dialog.cancel();
                                }
                            });
                        }
                    } else
                        Toast.makeText(getApplicationContext(), "No Network connectivity, please try later.", Toast.LENGTH_SHORT).show();
                }
            });


            // The handlers above only use events_manager when clicked, so assigning it here, after
            // they are wired, still works.
            this.events_manager = EventsManager.getInstance();

            // The selected agenda is wrapped in a DataItem whose get() returns the Agendas.Item
            // that render casts and displays.
            final DataItem item = (DataItem) this.events_manager.getSelectedAgenda();

            item_details = (Agendas.Item) item.get();
            render(item_details);
        } catch (final Exception e) {
            Log.d("ERROR", " AgendaDetailsScreen - Got exception - ");
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
    }

    /**
     * Takes an Object and casts it to Agendas.Item; any exception while filling the views is
     * logged and the rest of the views keep their layout defaults.
     */
    private void render(final Object item_details) {

        try {
            // Both formatters use the device's default locale and time zone; time is 12-hour with
            // an AM/PM marker.
            final DateFormat date_formatter = new SimpleDateFormat("MM/dd/yyyy");
            final DateFormat time_formatter = new SimpleDateFormat("hh:mm a");
            final Agendas.Item details = (Agendas.Item) item_details;
            String title = details.getTitle();
            final String description = details.getDescription();
            final String location = details.getLocation();
            long startDate_InLong = details.getDate("startDate", true);
            long endDate_InLong = details.getDate("endDate", true);
            final Date start_date_obj = new Date(startDate_InLong);
            final Date end_date_obj = new Date(endDate_InLong);
            final String start_date = date_formatter.format(start_date_obj);
            final String end_date = date_formatter.format(end_date_obj);
            final String start_time = time_formatter.format(start_date_obj);
            final String end_time = time_formatter.format(end_date_obj);
            // The spinner and progress dialog are hidden once the dates have been formatted,
            // before the views are filled.
            showProgressBar(false);
            this.showProgressDialog(false, 0, 0, false);

            TimeZone tz = TimeZone.getTimeZone("");
            tz.getDisplayName(tz.inDaylightTime(start_date_obj), TimeZone.SHORT);

            // Both Date objects are built from longs just above, so diff comes from
            // Utils.getDifferenceInDays on the end and start times.
            int diff = ((start_date_obj != null && end_date_obj == null) || (end_date_obj != null && start_date_obj == null)) ? 1
                    : Utils.getDifferenceInDays(end_date_obj.getTime(), start_date_obj.getTime());

            // A difference of 1 is shown as "All-day"; any other value gives the
            // AndroidUtils.getTime range, which only the calendar intent uses.
            if (diff == 1) {
                timeStr = "All-day";
            } else {
                timeStr = AndroidUtils.getTime(this, start_date_obj) + " - " + AndroidUtils.getTime(this, end_date_obj) + " ";
            }

            addToCalenderButton.setVisibility(View.VISIBLE);

            if (!AndroidUtils.isEmpty(title)) {
                agenda_title.setText(title);
            } else {
                agenda_title.setVisibility(View.GONE);
            }

            // Two timestamps that format to the same MM/dd/yyyy string show one date; otherwise
            // the date reads "start - end".
            if (start_date.equals(end_date)) {
                date_container.setVisibility(View.VISIBLE);
                agenda_date.setText(start_date);
            } else {
                date_container.setVisibility(View.VISIBLE);
                agenda_date.setText(start_date + " - " + end_date);
            }

            // The visible time row uses the hh:mm a strings, not timeStr, so an all-day entry
            // still shows clock times here.
            if (!AndroidUtils.isEmpty(start_time) && !AndroidUtils.isEmpty(end_time)) {
                time_container.setVisibility(View.VISIBLE);
                agenda_time.setText(start_time + " - " + end_time);
            }

            if (!AndroidUtils.isEmpty(description)) {
                description_container.setVisibility(View.VISIBLE);

                // Both branches render the description as HTML; only the base URL differs.
                if (isHTML)
                    description_view.loadDataWithBaseURL("fake://notused", description.trim(), "text/html", "utf-8", null);
                else
                    description_view.loadDataWithBaseURL(null, description.trim(), "text/html", "utf-8", null);
            }

            if (!AndroidUtils.isEmpty(location)) {
                location_container.setVisibility(View.VISIBLE);
                this.txtLocation.setText(location.trim());
                // loadAgendaMap reads the location from item_details itself; here that is the same
                // item that was passed to render, so the argument matches.
                loadAgendaMap(location.trim())    ;
                // The listener is attached whenever a location exists, but the button only becomes
                // visible when loadAgendaMap found both a booth image and coordinates.
                agendaviewmap.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        final String coord_x = boothCoord[0];
                        final String coord_y = boothCoord[1];

                        final Bundle data = new Bundle();
                        data.putString("image", boothImage);
                        data.putString("coord_x", coord_x);
                        data.putString("coord_y", coord_y);
                        data.putString("buttonText", "Back");
                        data.putString("webViewHeader", "Map");

                        final Intent intent_navigation = new Intent();
                        // DubIntents turns the screen name into the action string for the static
                        // web-view screen, which receives the image and coordinates in the Bundle.
                        intent_navigation.setAction(DubIntents.getDubIntent("CustomStaticWebViewRootVC"));
                        intent_navigation.putExtras(data);
                        startActivity(intent_navigation);
                    }
                });
            }
        } catch (final Exception e) {
            Log.d("ERROR", " AgendaDetailsScreen - Got exception - ");
            e.printStackTrace();
        }
    }

    /**
     * Looks up the booth image and coordinates for the item's trimmed location. If the map data is
     * not loaded yet, it asks the manager to fetch it, and the map button stays hidden for this
     * render.
     */
    private void loadAgendaMap(String location ){
        /**********  Extract Booth Number from Agenda Item ****************/
        if (events_manager.isMapLoaded()) {
            String boothNos = this.item_details.getLocation().trim();
            boothCoord = events_manager.getBoothNCoord(boothNos);
            boothImage = events_manager.getBoothNImage(boothNos);

            if (!AndroidUtils.isEmpty(boothImage) && boothCoord != null)
                agendaviewmap.setVisibility(View.VISIBLE);
        } else events_manager.getMappingData();
    }

    /**
     * Switches the layout's progressBar between VISIBLE and GONE.
     */
    private void showProgressBar(final boolean isVisisble) {
        if (isVisisble)
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        else findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public void handleResponse(final Object response) {
        this.showProgressDialog(false, 0, 0, false);
        if (response == null)
            Toast.makeText(getApplicationContext(), "Problem occured while performing operation.", Toast.LENGTH_SHORT).show();
        else {
            if (response instanceof String) {
                Toast.makeText(getApplicationContext(), response.toString(), Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else if (response instanceof Response) {
                Toast.makeText(getApplicationContext(), "Problem occured while performing operation : " + ((Response) response).getErrorText(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
