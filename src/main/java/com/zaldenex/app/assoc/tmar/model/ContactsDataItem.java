/*
 * Renders a directory contact row: a photo in contact_image, a name line built from prefix, given
 * and family names, and a line joining the first organization with the first address's city and
 * state. Both text lines are computed once per instance and cached in fields, with "SET" marking
 * "computed but empty". When an imageURL exists but no bitmap is cached, a scaled placeholder is
 * shown and the photo is fetched through PubSub. The reply is scaled and stored in mBitmap on the
 * handler's thread, and the shared static adapter is told to redraw, so the next render shows it.
 * setBaseAdapter must be called for that redraw to happen.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.DirectoryResults;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.dub.ContactData;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.framework11.util.U;

import java.util.Hashtable;
import java.util.Random;

public class ContactsDataItem extends DataItem {

    /**
     * Created on the first render, so it binds to that thread's looper, and posted photo results
     * run on that thread.
     */
    private static Handler handler;
    private static boolean isUserStaff = false;
    /**
     * Shared by all instances; set through setBaseAdapter and notified each time a photo is
     * decoded.
     */
    private static BaseAdapter baseAdapter = null;
    /**
     * Random tag of the latest photo request; replies carrying any other type are ignored, so only
     * the request this instance last sent is answered.
     */
    private int mTracker = 0;
    private Bitmap mBitmap = null;
    /**
     * True from sending a photo request until its matching reply arrives, so repeated renders do
     * not send duplicate requests; if that reply never arrives, no new request is sent.
     */
    private boolean isProcessing = false;
    /**
     * Holds the screen density, refreshed on each render and used to size photos to about 50
     * density-independent pixels.
     */
    private float mGestureScaleThreshold = 1.0f;
    /**
     * Cached display lines: empty means not yet computed, and "SET" means computed with nothing to
     * show.
     */
    String nameString = "";
    String organization_and_address = "";

    /**
     * Constructor
     */
    public ContactsDataItem(Object item) {
        super(item);
    }

    /**
     * {@inheritDoc}
     */
    public Object get(String name) {
        return (mItem instanceof DirectoryResults.Item) ? ((ContactData.Item) mItem).get(name) : null;

    }

    public Object getContactItem() {
        return mItem;
    }

    /**
     * Render this data item
     */
    public void render(View container) {
        if (handler == null)
            handler = new Handler();

        ContactData.Item item = (ContactData.Item) mItem;
        DisplayMetrics metrics = container.getContext().getResources().getDisplayMetrics();
        // Density must be read before the placeholder is scaled below, since both scaling methods
        // depend on it.
        mGestureScaleThreshold = metrics.density;

        //********************Contact Image*****************************

        ImageView contactImageView = (ImageView) container.findViewById(R.id.contact_image);
        String imageUrl = getString("imageURL");
        ImageView memberImage = (ImageView) container.findViewById(R.id.arrow_image);
        // The arrow image is hidden on every render.
        memberImage.setVisibility(View.GONE);
        // Without a URL the stock empty_contact image is shown unscaled; with a URL but no decoded
        // photo yet, the same image is scaled like a real photo and a fetch starts unless one is
        // already running.
        if (!AndroidUtils.isEmpty(imageUrl)) {
            if (mBitmap != null) {
                contactImageView.setImageBitmap(mBitmap);
            } else {
                Bitmap lbitmap = BitmapFactory.decodeResource(container.getResources(), R.drawable.empty_contact);
                Bitmap llbitmap = renderPhoto(mGestureScaleThreshold, lbitmap);
                contactImageView.setImageBitmap(llbitmap);

                if (isProcessing == false) {
                    sendPhotoRequest(imageUrl);
                }
            }
        } else {
            contactImageView.setImageResource(R.drawable.empty_contact);
        }

        //********************Contact Name*****************************

        TextView view = (TextView) container.findViewById(R.id.preferred_name);
        // Runs only while nameString is empty, so the name is built once per instance; storing
        // "SET" afterwards stops later renders from rebuilding it.
        if (AndroidUtils.isEmpty(nameString) && (!nameString.equalsIgnoreCase("SET"))) {
            Name name = item.getName();
            if (name != null) {
                String familyName = name.getLast();
                String givenName = name.getFirst();
                String prefix = name.getPrefix();

                // Parts are joined as "prefix given family"; e.g. prefix "Dr", given "A" and
                // family "B" give "Dr A B", and with no family name a trailing space remains.
                if (!AndroidUtils.isEmpty(prefix)) {
                    nameString = prefix + " ";
                }

                if (!AndroidUtils.isEmpty(givenName)) {
                    nameString = nameString + givenName + " ";
                }

                if (!AndroidUtils.isEmpty(familyName)) {
                    nameString = nameString + familyName;
                }
                // The display name is used only when prefix, given and family names are all empty.
                if (AndroidUtils.isEmpty(nameString)) {
                    if (!AndroidUtils.isEmpty(item.getDisplayName())) {
                        nameString = item.getDisplayName();
                    }
                }
            }
            if (AndroidUtils.isEmpty(nameString)) {
                nameString = "SET";
            }
        }
        if (!nameString.equalsIgnoreCase("SET")) {
            view.setText(Text.escapeText(nameString));
        } else {
            view.setText(Text.escapeText(""));
        }

        TextView view2 = (TextView) container.findViewById(R.id.organization_and_address);
        view2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // Built once in the same way as the name line: the first organization's name, then the
        // city and state of the first address.
        if (AndroidUtils.isEmpty(organization_and_address) && (!organization_and_address.equalsIgnoreCase("SET"))) {
            ObjectArray org = (ObjectArray) item.get("organizations");
            if (org != null && org.length() > 0) {
                Hashtable ht = (Hashtable) org.get(0);
                Object obj = ht.get("name");
                String name = null;
                // An organization name may be a plain String or an ObjectArray whose first table
                // holds the name under "Value"; any other type leaves name null and skips the
                // organization.
                if (obj instanceof String) {
                    name = (String) ht.get("name");
                } else if (obj instanceof ObjectArray) {
                    ObjectArray orgName = (ObjectArray) ht.get("name");
                    Hashtable htName = (Hashtable) orgName.get(0);
                    name = (String) htName.get("Value");
                }
                if (!U.isEmpty(name)) {
                    organization_and_address = name;
                }
            }
            Addresses ad = item.getAddresses();
            if (ad != null) {
                Addresses.Item[] addresses = ad.getChildren();
                if (addresses != null) {
                    if (addresses.length > 0) {
                        Addresses.Item address = (Addresses.Item) addresses[0];
                        String city = address.getCity();
                        String stateOrProvince = address.getStateOrProvince();
                        String displayName = "";

                        // City and state count only when longer than one character; e.g. city "Aa"
                        // with state "Bb" gives "Aa, Bb", and a one-letter city is dropped,
                        // leaving the state alone.
                        if (city != null && city.length() > 1) {
                            displayName = city;
                        }
                        if (stateOrProvince != null && stateOrProvince.length() > 1) {
                            if (displayName.length() < 1) {
                                displayName = stateOrProvince;
                            } else {
                                displayName += ", " + stateOrProvince;
                            }
                        }
                        // The place is appended to the organization with ", ", as in "Org, Aa,
                        // Bb", or stands alone when there is no organization name.
                        if (displayName.length() > 1) {
                            if (organization_and_address.length() > 1) {
                                organization_and_address = organization_and_address + ", " + displayName;
                            } else {
                                organization_and_address = displayName;
                            }
                        }
                    }
                }
            }

            if (AndroidUtils.isEmpty(organization_and_address)) {
                organization_and_address = "SET";
            }
        }

        if (!organization_and_address.equalsIgnoreCase("SET")) {
            view2.setText(organization_and_address);
        } else {
            view2.setText("");
        }


    }

    /**
     * Sends a binary fetch for photoUrl through PubSub and installs a listener that handles only
     * the reply carrying this request's tracker.
     */
    private void sendPhotoRequest(String photoUrl) {
        final Random typeGenerator = new Random();
        final PubSub mPubSub = new PubSub() {
            @Override
            protected void handle(int action, int type, Response resp) {
                // Replies for other trackers are ignored and leave the listener registered; the
                // matching reply unregisters it and clears isProcessing before handling.
                if (action == C.ACTION_FETCHED && type == mTracker) {
                    unregister(C.ACTION_FETCHED);
                    isProcessing = false;
                    // Errors and empty payloads post renderPhoto(null), which fails inside its own
                    // catch and leaves mBitmap null; since isProcessing is already false, the next
                    // render sends a new request.
                    if (!resp.isError() && resp.getErrorText() == null) {
                        if (resp.getPayload() == null) {
                            Runnable r = new Runnable() {
                                public void run() {
                                    renderPhoto(null);
                                }
                            };
                            // Posting moves the bitmap update and the adapter notification onto
                            // the thread the handler was created on.
                            handler.post(r);
                        } else {
                            try {
                                final BinaryModel obj = BinaryModel.cast(resp.getPayload());

                                Runnable r = new Runnable() {
                                    public void run() {
                                        renderPhoto(obj.getData());
                                    }
                                };
                                handler.post(r);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("DirectoryResultEntry", "Exception sendPhotoRequest " + e.getMessage());
                            }
                        }
                    } else {
                        Runnable r = new Runnable() {
                            public void run() {
                                renderPhoto(null);
                            }
                        };
                        handler.post(r);
                    }
                }
            }
        };

        // Set before raising the fetch so that renders made while the request is pending do not
        // send another.
        isProcessing = true;
        // Only spaces are percent-encoded; every other character passes through unchanged.
        String url = photoUrl.replaceAll(" ", "%20");
        // The random type tags this request so the listener can tell its reply from those of
        // fetches raised by other items.
        mTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
        Request r = new Request(url);
        r.setParserType(C.TYPE_BINARY);
        r.setCacheFlag(Request.CACHE_REPLACE);
        // Registering before raising puts the listener in place for the reply, however soon it
        // arrives.
        mPubSub.register(C.ACTION_FETCHED);
        mPubSub.raise(C.ACTION_FETCH, mTracker, r);
    }

    /**
     * Decodes the fetched bytes, scales them so the longer side is about 50 dp, caches the result
     * in mBitmap and asks the shared adapter to redraw; null or undecodable bytes leave mBitmap as
     * it was.
     */
    public void renderPhoto(byte[] bytes) {
        try {
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (imageBitmap != null) {
                int bmpWidth = imageBitmap.getWidth();
                int bmpHeight = imageBitmap.getHeight();
                // psize is 50 pixels times density plus 0.5; e.g. density 2.0 gives 100.5, so a
                // 400x300 photo scales by 100.5/400, about 0.251, to roughly 100x75.
                float psize = 50.0f * mGestureScaleThreshold;
                psize = psize + 0.5f;
                float scaleWidth = 0.0f;
                float scaleHeight = 0.0f;
                // One factor for both axes keeps the aspect ratio; the longer side sets it, and
                // the width is used when both sides are equal.
                if (bmpWidth >= bmpHeight) {
                    scaleWidth = psize / bmpWidth;
                    scaleHeight = scaleWidth;
                } else {
                    scaleHeight = psize / bmpHeight;
                    scaleWidth = scaleHeight;
                }
                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth, scaleHeight);

                // create bitmap of the size
                Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

                mBitmap = resizedBitmap;
                if (baseAdapter != null)
                    baseAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            Log.d("DirectoryResultEntry", "Exception renderPhoto " + e.getMessage());
        }
    }

    /**
     * Applies the same scaling to a bitmap already in memory, here the placeholder; it returns
     * null if scaling fails and never touches mBitmap or the adapter.
     */
    public Bitmap renderPhoto(float mGestureScaleThreshold, Bitmap imageBitmap) {
        Bitmap mmBitmap = null;
        try {

            int bmpWidth = imageBitmap.getWidth();
            int bmpHeight = imageBitmap.getHeight();
            float psize = 50.0f * mGestureScaleThreshold;
            psize = psize + 0.5f;
            float scaleWidth = 0.0f;
            float scaleHeight = 0.0f;
            if (bmpWidth >= bmpHeight) {
                scaleWidth = psize / bmpWidth;
                scaleHeight = scaleWidth;
            } else {
                scaleHeight = psize / bmpHeight;
                scaleWidth = scaleHeight;
            }
            // create a matrix for the manipulation
            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(scaleWidth, scaleHeight);

            // create bitmap of the size
            Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
            mmBitmap = resizedBitmap;

        } catch (Exception e) {
            Log.d("EventDataItem", "Exception renderPhoto " + e.getMessage());
        }
        return mmBitmap;

    }

    /**
     * Static, so one adapter serves every instance; passing null stops arriving photos from
     * triggering redraws.
     */
    public static void setBaseAdapter(BaseAdapter baseAdapter) {
        ContactsDataItem.baseAdapter = baseAdapter;
    }

}
