/*
 * Renders a product row with a thumbnail, name, description and arrow, and loads the thumbnail
 * from the item's image URL in the background. On render, a cached scaled bitmap is shown if one
 * exists; otherwise a scaled placeholder is shown and, unless a fetch is already running,
 * sendPhotoRequest raises a fetch through PubSub tagged with a random tracker. The matching
 * response is passed to renderPhoto on the shared Handler. renderPhoto scales and caches the
 * bitmap or marks the image as failed, then asks the shared adapter, when one is set, to redraw so
 * render runs again with the new state.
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
import com.zaldenex.framework11.model.Products;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;

import java.util.Random;

public class ProductsDataItem extends DataItem
{
	/**
	 * Shared by all instances and set through setBaseAdapter; while it is null, a finished
	 * download is stored but no redraw is requested.
	 */
	private static BaseAdapter	baseAdapter	= null;
	/**
	 * Random type value sent with the fetch and compared in the response handler, so only a
	 * response carrying this item's tracker is taken.
	 */
	private int					mTracker	= 0;
	private Bitmap				mBitmap		= null;
	/**
	 * Once true, render shows the placeholder and never starts another fetch for this item.
	 */
	private boolean				isExceptionInImageResponse = false;
	/**
	 * Keeps repeated renders from starting a second fetch while one is outstanding.
	 */
	private boolean				isProcessing= false;
	/**
	 * Holds the display density, set on each render and used to size the thumbnail.
	 */
	private float				mGestureScaleThreshold = 1;
	/**
	 * Created on the first render and bound to the looper of that thread, so downloaded images are
	 * applied on the same thread that renders.
	 */
	private static Handler		handler;

	public ProductsDataItem(Object item)
	{
		super(item);
	}

	@Override
	public Object get(String key)
	{
		return null;
	}

	@Override
	public void render(View container)
	{
		if (handler==null)
			handler = new Handler();
		
		mGestureScaleThreshold = container.getContext().getResources().getDisplayMetrics().density;
		
		ImageView contactImageView = (ImageView) container.findViewById(R.id.contact_image);

		Products.Item item = (Products.Item) mItem;
		if (item != null)
		{
			String imageUrl = item.getImageUrl();
			if (!AndroidUtils.isEmpty(imageUrl)&& !isExceptionInImageResponse)
			{
				if(mBitmap!=null)
				{
					contactImageView.setImageBitmap(mBitmap);
				}
				else
				{
					Bitmap bitmap = BitmapFactory.decodeResource(container.getResources(),
							R.drawable.blankproducts);
							Bitmap mBitmap =renderPhoto(mGestureScaleThreshold,bitmap);
							contactImageView.setImageBitmap(mBitmap);
					// Renders that happen before the response arrives only show the placeholder
					// again.
					if(!isProcessing)
					{	
						sendPhotoRequest(imageUrl);
					}	
				}
			}
			else
			{
				Bitmap bitmap = BitmapFactory.decodeResource(container.getResources(),
								R.drawable.blankproducts);
								Bitmap mBitmap =renderPhoto(mGestureScaleThreshold,bitmap);
								contactImageView.setImageBitmap(mBitmap);
			}

			TextView nameTextView = (TextView) container.findViewById(R.id.preferred_name);
			nameTextView.setText(item.getName());

			TextView addressTextView = (TextView) container.findViewById(R.id.organization_and_address);
			addressTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			if (!AndroidUtils.isEmpty(item.getDescription())) 
			{
					addressTextView.setText(item.getDescription());
			}
			else
				addressTextView.setText("");
			
			ImageView arrowImageView = (ImageView) container.findViewById(R.id.arrow_image);
			arrowImageView.setImageResource(R.drawable.arrow_circle_right);
			arrowImageView.setVisibility(View.VISIBLE);

		}
	}
	private void sendPhotoRequest(String photoUrl)
	{
		Random typeGenerator = new Random();
		PubSub mPubSub = new PubSub()
		{
			@Override
			protected void handle(int action, int type, Response resp)
			{
				if (action == C.ACTION_FETCHED)
				{
					// Other requests also answer with ACTION_FETCHED; the tracker match filters
					// them out.
					if (type == mTracker)
					{
						// Unregistering here makes the listener handle a single response; a
						// response with a different type leaves it registered.
						unregister(C.ACTION_FETCHED);
						isProcessing = false;
						if (resp != null)
						{
						// An error response, or one with error text, posts renderPhoto(null),
						// which marks the image as failed.
						if (resp.isError() == false && resp.getErrorText() == null)
						{
							// A successful but empty payload is handled as a failure too.
							if (resp.getPayload() == null)
							{
								Runnable r = new Runnable(){
									@Override
									public void run() {
										renderPhoto(null);
										}
									};
								handler.post(r);
								
							}
							else if (resp.getPayload() instanceof BinaryModel)
							{
								try 
								{
									final BinaryModel binaryModel = (BinaryModel) resp.getPayload();
									Runnable r = new Runnable(){
									@Override
									public void run() {
										renderPhoto(binaryModel.getData());
									}
									};
									handler.post(r);
								} 
								catch (Exception e) 
								{
									e.printStackTrace();
									Log.d("DirectoryResultEntry","Exception sendPhotoRequest "+e.getMessage());
								}

							}
						}
						else
						{
							Runnable r = new Runnable()
							{
								@Override
								public void run() {
									renderPhoto(null);
								}
							};
							handler.post(r);
						}
					}}}
			}
		};
		isProcessing= true;
		// Only spaces are encoded, e.g. "red shoe.png" becomes "red%20shoe.png".
		String url = photoUrl.replaceAll(" ", "%20");
		// Gives a value from 0 to Integer.MAX_VALUE - 1.
		mTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
		Request r = new Request(url);
		r.setParserType(C.TYPE_BINARY);
		r.setPriority(Request.PRIORITY_MIN);
		r.setCacheFlag(Request.CACHE_REPLACE);
		mPubSub.register(C.ACTION_FETCHED);
		mPubSub.raise(C.ACTION_FETCH, mTracker, r);
	}
	
	/**
	 * Decodes downloaded bytes into the cached thumbnail; null data, or bytes that do not decode,
	 * set the failure flag instead, so later renders keep the placeholder. Exceptions are logged
	 * and swallowed.
	 */
	private void renderPhoto(byte[] data)
	{
		try 
		{
			if(data!=null)
			{
				Bitmap mmBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if(mmBitmap == null)
					isExceptionInImageResponse=true;
				else
				{	  
					int bmpWidth = 	mmBitmap.getWidth();
					int bmpHeight = mmBitmap.getHeight();
					
					float scaleWidth = 1;
					float scaleHeight = 1;
					// Target length in pixels for the longer side: at density 2.0 this is 100.5,
					// so a 200x100 image is scaled by 0.5025 to about 100x50.
					float psize = 50.0f * mGestureScaleThreshold + 0.5f;
					
					
					if(bmpWidth >= bmpHeight)
					{
							scaleHeight = scaleWidth = psize / ((float) bmpWidth);
					}
					else
					{
							scaleWidth = scaleHeight = psize / bmpHeight;
					}	
					// create a matrix for the manipulation
					Matrix matrix = new Matrix();
					
					// resize the bit map
					matrix.postScale(scaleWidth, scaleHeight);
				
					// recreate the new Bitmap
					Bitmap resizedBitmap = Bitmap.createBitmap(mmBitmap, 0, 0,bmpWidth, bmpHeight, matrix, true);
					
					mBitmap = resizedBitmap;
				}
			}
			else
			{
				isExceptionInImageResponse=true;
			}
			// Both outcomes request a redraw, so render picks up either the new bitmap or the
			// failure flag.
			if (baseAdapter != null)
				baseAdapter.notifyDataSetChanged();
		} 
		catch (Exception e) 
		{
			Log.d("DirectoryResultEntry","Exception renderPhoto "+e.getMessage());
		}
	}
	
	/**
	 * Same scaling as the byte-array version, but it returns the result instead of caching it;
	 * used for the placeholder. Returns null if scaling throws, e.g. when the source bitmap is
	 * null.
	 */
	private Bitmap renderPhoto(float mGestureScaleThreshold,Bitmap mmBitmap)
	{
		Bitmap mBitmap=null;
		try 
		{
					int bmpWidth = 	mmBitmap.getWidth();
					int bmpHeight = mmBitmap.getHeight();
					
					float scaleWidth = 1;
					float scaleHeight = 1;
					float psize = 50.0f * mGestureScaleThreshold + 0.5f;
					
					
					if(bmpWidth >= bmpHeight)
					{
							scaleHeight = scaleWidth = psize / ((float) bmpWidth);
					}
					else
					{
							scaleWidth = scaleHeight = psize / bmpHeight;
					}	
					// create a matrix for the manipulation
					Matrix matrix = new Matrix();
					
					// resize the bit map
					matrix.postScale(scaleWidth, scaleHeight);
				
					// recreate the new Bitmap
					Bitmap resizedBitmap = Bitmap.createBitmap(mmBitmap, 0, 0,bmpWidth, bmpHeight, matrix, true);
					
					mBitmap = resizedBitmap;
		} 
		catch (Exception e) 
		{
			Log.d("DirectoryResultEntry","Exception renderPhoto "+e.getMessage());
		}
		return mBitmap;
	}
	
	/**
	 * Static, so one adapter serves every ProductsDataItem; downloads trigger a redraw only after
	 * this has been set.
	 */
	public static void setBaseAdapter(BaseAdapter baseAdapter)
	{
		ProductsDataItem.baseAdapter = baseAdapter;
	}	
}
