/*
 * Binds one directory search result to a list row, showing the contact's name, an employer and
 * address line, a member marker for staff users, and a contact photo. The photo is fetched lazily.
 * Render shows a placeholder and raises a fetch through a PubSub listener tagged with a random
 * tracker id. The matching reply is posted to a shared Handler, then decoded and scaled into
 * mBitmap. The shared BaseAdapter is then notified so the row renders again and picks up the
 * cached bitmap, while the handler, adapter and staff flag are static and so common to every
 * entry.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.DirectoryResults;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;

import java.util.Random;

public class DirectoryResultEntry extends DataItem
{
	/**
	 * Created by the first render call, on the thread that makes that call; photo results are
	 * posted through it so renderPhoto runs on that thread.
	 */
	private static Handler 	handler 			= null;
	/**
	 * Shared by all entries; when set, renderPhoto notifies it after a bitmap is cached so the
	 * rows are rendered again.
	 */
	private static BaseAdapter 	baseAdapter 	= null;
	/**
	 * Id of the latest photo fetch; the listener ignores replies that carry any other id.
	 */
	private int mTracker = 0;
	/**
	 * Scaled photo cached after a successful fetch; while it is null, each render with a non-empty
	 * imageURL shows the placeholder and sends a new request.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Listener of the outstanding request, kept so it can be unregistered when a newer request
	 * replaces it.
	 */
	private PubSub mPendingPubSub = null;
	/**
	 * Holds the screen density from the last render; renderPhoto uses it to size the photo.
	 */
	private float mGestureScaleThreshold = 1f;
	/**
	 * Set for every entry at once through setUserStaff; the member marker shows only while it is
	 * true.
	 */
	private static boolean isUserStaff;
	
	public DirectoryResultEntry(Object item) 
	{
		super(item);
	}

    /**
     * Returns null unless the wrapped item is a DirectoryResults.Item.
     */
    public Object get(String key)
    {
		return ((mItem instanceof DirectoryResults.Item)? ((DirectoryResults.Item)mItem).get(key) : null);
    }

    public void render(View container)
    {
    	if (handler == null)
    		handler = new Handler();
    	
    	mGestureScaleThreshold = container.getContext().getResources().getDisplayMetrics().density; 
    	     	
    	ImageView contactImageView = (ImageView) container.findViewById(R.id.contact_image);
    	String imageUrl = getString("imageURL");
    	
    	ImageView memberImage = (ImageView) container.findViewById(R.id.arrow_image);
    	// The marker needs both an isMember value equal to "true" in any letter case and a staff
    	// user.
    	if("true".equalsIgnoreCase(getString("isMember")) && isUserStaff)
    	{
    		memberImage.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		memberImage.setVisibility(View.GONE);
    	}
    	
    	if(!AndroidUtils.isEmpty(imageUrl))
    	{
    		// A cached bitmap is shown directly; otherwise the placeholder stays until renderPhoto
    		// stores a bitmap and the adapter triggers another render.
    		if(mBitmap!=null)
    		{
    			contactImageView.setImageBitmap(mBitmap);
    		}
    		else
    		{
    			contactImageView.setImageResource(R.drawable.empty_contact);
	    		sendPhotoRequest(imageUrl);
    		}
    	}
    	else
    	{
    		contactImageView.setImageResource(R.drawable.empty_contact);
    	}
    	
    	TextView view = (TextView) container.findViewById(R.id.preferred_name);
    	view.setText(getString("preferredName"));

    	view = (TextView) container.findViewById(R.id.organization_and_address);
    	view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    	
    	// Gives "employer | address", either part alone, or nothing. When both are empty the text
    	// view is cleared.
    	String organization_and_address = "";
    	if(!AndroidUtils.isEmpty(getString("employerName")))
    	{
    		organization_and_address = getString("employerName");
    		if(!AndroidUtils.isEmpty(getString("address")))
    			organization_and_address += " | "+getString("address");
    	}
    	else 
    	{
    		if(!AndroidUtils.isEmpty(getString("address")))
    			organization_and_address = getString("address");
    	}
    	
		if(!AndroidUtils.isEmpty(organization_and_address))
    		view.setText(organization_and_address);
		else
    		view.setText("");
    }

    private void sendPhotoRequest(String photoUrl)
    {
    	Random typeGenerator = new Random();
    	// The listener reacts only to the fetched event carrying this request's tracker id and
    	// unregisters itself at once, so it handles one reply. Error or empty replies post a
    	// render with null data, and a failed cast is only logged.
    	PubSub mPubSub = new PubSub()
    	{
    		protected void handle(int ptype, int tid, Response resp)
    		{
    			// 1001: response to the request raised below, matched by tracker id
    			if (ptype == C.ACTION_FETCHED && tid == mTracker)
    			{
    				unregister(C.ACTION_FETCHED);
    	    		if (resp.isError() || resp.getErrorText() != null)
    	    		{
    	    			Runnable r = new Runnable()
    	    			{	   
    	                    public void run()
    	                    {
    	                    	renderPhoto((byte[]) null);
    	                    }
    	                }; 
    	                handler.post(r);
    	    		}
    	    		else if (resp.getPayload() == null)
    	    		{
    	    			Runnable r = new Runnable()
    	    			{   
    	                    public void run()
    	                    {
    	                    	renderPhoto((byte[]) null);
    	                    }
    	                }; 
    	                handler.post(r);
    	    		}
    	    		else
    	    		{
	    	    		try
	    		    	{
	    		    		final BinaryModel obj = BinaryModel.cast(resp.getPayload());
	    		    		
	    		    		Runnable r = new Runnable()
	    	    			{   
	    	                    public void run()
	    	                    {
	    	                    	renderPhoto(obj.getData());
	    	                    }
	    	                }; 
	    	                handler.post(r);
	    		    	}
	    		    	catch (Exception e)
	    		    	{
	    		    		e.printStackTrace();
	    		    		Log.d("DirectoryResultEntry", "Exception sendPhotoRequest "+e.getMessage());
	    		    	}
    	    		} 					
    			}
    		}
    	};

		// Only spaces are percent-encoded; every other character passes through unchanged.
		String url = photoUrl.replaceAll(" ", "%20");
		
    	// Random id in the range [0, Integer.MAX_VALUE), stored before raising so the listener can
    	// match the reply to this request.
    	mTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
    	Request r = new Request(url);
    	r.setParserType(C.TYPE_BINARY);
    	r.setCacheFlag(Request.CACHE_REPLACE);
    	r.setPriority(Request.PRIORITY_MIN);
    	// Dropping the previous listener means a reply to an older request for this entry is never
    	// handled.
    	if (mPendingPubSub != null)
    		mPendingPubSub.unregister(C.ACTION_FETCHED);
    	mPendingPubSub = mPubSub;
    	// Registered before the fetch is raised, so the listener is already in place when the
    	// request goes out.
    	mPubSub.register(C.ACTION_FETCHED);
		mPubSub.raise(C.ACTION_FETCH, mTracker, r);
    }

    /**
     * Runs on the handler thread. Null data or undecodable bytes leave mBitmap unchanged, so the
     * next render requests the photo again; exceptions are logged and swallowed.
     */
    private void renderPhoto(byte[] data)
    {
    	try
    	{
    		if(data!= null)
	    	{
	    		BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes at half width and half height, so a 400x300 image arrives as 200x150
				// before scaling.
				opts.inSampleSize = 2;
				
	    		Bitmap imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	    		if(imageBitmap!=null)
	    		{
	    			int bmpWidth = imageBitmap.getWidth();
	                int bmpHeight = imageBitmap.getHeight();
	                float scaleWidth = 0f, scaleHeight = 0f;
	                
	                // The longer side is sized to 50 times the density plus 0.5. At density 2,
	                // psize is 100.5, and the 200x150 bitmap scales by 100.5/200 = 0.5025 to about
	                // 101x75, keeping its aspect ratio.
	                float psize = (50 * mGestureScaleThreshold);

	                psize += 0.5f;
	                
	                if (bmpWidth >= bmpHeight)
	                {
	                    scaleWidth = psize / bmpWidth;
	                    scaleHeight = scaleWidth;
	                }
	                else
	                {
	                    scaleHeight = psize / bmpHeight;
	                    scaleWidth = scaleHeight;
	                }

	                Matrix matrix = new Matrix();
	                matrix.postScale(scaleWidth, scaleHeight);

	                Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
	                
	                mBitmap =  resizedBitmap;

	                if(baseAdapter!=null)
	                	baseAdapter.notifyDataSetChanged();
	    		}
	    	}
    	}
    	catch (Exception e)
    	{
    		Log.d("DirectoryResultEntry", "Exception renderPhoto "+e.getMessage());
    	}
    }
    
    /**
     * Public helper that applies the same longest-side scaling to an existing bitmap; it returns
     * null when scaling throws, for example on a null bitmap.
     */
    public Bitmap renderPhoto(float mGestureScaleThreshold,Bitmap imageBitmap)
    {
    	try
    	{
    		int bmpWidth = imageBitmap.getWidth();
            int bmpHeight = imageBitmap.getHeight();
            float scaleWidth = 0f, scaleHeight = 0f;
            
            float psize = (50 * mGestureScaleThreshold);

            psize += 0.5f;
            
            if (bmpWidth >= bmpHeight)
            {
                scaleWidth = psize / bmpWidth;
                scaleHeight = scaleWidth;
            }
            else
            {
                scaleHeight = psize / bmpHeight;
                scaleWidth = scaleHeight;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
            return resizedBitmap;
    	}
    	catch (Exception e)
    	{
    		Log.d("EventDataItem", "Exception renderPhoto "+e.getMessage());
    	}
    	return null;
    }


    /**
     * Applies to every entry, including those created earlier.
     */
    public static void setBaseAdapter(BaseAdapter baseAdapter) 
    {
		DirectoryResultEntry.baseAdapter = baseAdapter;
	}
    
    public static void setUserStaff(boolean isUserStaff) {
    	 DirectoryResultEntry.isUserStaff = isUserStaff;
	}
}
