/*
 * Binds one discussion message to a list row: date, author, subject, list name, body, and an
 * author picture inside a ViewFlipper. The picture is fetched on a new background thread with a
 * blocking fetch. The result is posted to a shared Handler and scaled into mBitmap, and the shared
 * BaseAdapter is notified so the row renders again with it. Until then, and permanently after a
 * failed fetch, the row shows a scaled placeholder drawable.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Messages;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.EndpointUtil;

import java.util.Date;

public class DiscussionsDataItem extends DataItem 
{
	/**
	 * Created by the first render on the calling thread; results from the background fetch are
	 * posted through it.
	 */
	private static Handler handler = null;
	/**
	 * Shared by all items; notified after each photo result that reaches renderPhoto without an
	 * exception, whether it is a photo or a failure.
	 */
	private static BaseAdapter baseAdapter = null;
	private Bitmap mBitmap = null;
	/**
	 * Display density read on each render, used to size both the photo and the placeholder.
	 */
	private float mGestureScaleThreshold = 1f;
	/**
	 * True while the background fetch runs, so renders in that window do not start another fetch.
	 */
	private boolean isProcessing = false;
	/**
	 * Once true, render stops fetching and always shows the placeholder for this item.
	 */
	private boolean isExceptionInImageResponse = false; 
	
	public DiscussionsDataItem(Object item) 
	{
		super(item);
	}

	/**
	 * Key lookup is not supported for discussion items; always returns null.
	 */
	@Override
	public Object get(String key) 
	{
		return null;
	}

	@Override
	public void render(View container) 
	{
		ImageView iconView;
		if (handler == null)
			handler = new Handler();

		mGestureScaleThreshold = container.getContext().getResources()
				.getDisplayMetrics().density;

		// Items that are not a Messages.Item leave the row views untouched.
		if (mItem instanceof Messages.Item) 
		{
			Messages.Item message = (Messages.Item) mItem;

			// author image
			iconView = (ImageView) container.findViewById(R.id.author_image);
			ViewFlipper iconViewFlipper = (ViewFlipper) container.findViewById(R.id.news_image_container);

			// date
			Date date = new Date(message.getPostedOn());
			TextView dateView = (TextView) container.findViewById(R.id.date);
			dateView.setText(AndroidUtils.getDateLong(container.getContext(), date));

			// authorName
			TextView authorName = (TextView) container.findViewById(R.id.text1);
			authorName.setText(message.getAuthorName());
			
			//subject
			TextView subject = (TextView) container.findViewById(R.id.text2);
			subject.setText(message.getSubject());
			
			TextView group = (TextView) container.findViewById(R.id.text3);
			group.setText(message.getListName());
			
			//description 
			TextView content = (TextView) container.findViewById(R.id.text4);
			content.setText(message.getBody());

			String photoUrl = message.getAuthorPictureUrl();

			// child 1 of the flipper holds the image view
			if (!AndroidUtils.isEmpty(photoUrl) && !isExceptionInImageResponse) 
			{
				if (mBitmap != null) {
					iconViewFlipper.setDisplayedChild(1);
					iconView.setImageBitmap(mBitmap);
				} else {
					// The placeholder is decoded and scaled again on every render while no photo
					// is cached.
					Bitmap lbitmap = BitmapFactory.decodeResource(
					container.getResources(), R.drawable.empty_contact);
					Bitmap mmbitmap = renderPhoto(mGestureScaleThreshold, lbitmap);
					iconViewFlipper.setDisplayedChild(1);
					iconView.setImageBitmap(mmbitmap);
					// Skipped while a fetch is running. A fetch that ends without posting a result
					// leaves mBitmap null and the failure flag clear, so a later render tries
					// again.
					if (!isProcessing)
						sendPhotoRequest(photoUrl);
				}
			} 
			else {
					Bitmap lbitmap = BitmapFactory.decodeResource(
					container.getResources(), R.drawable.empty_contact);
					Bitmap mmbitmap = renderPhoto(mGestureScaleThreshold, lbitmap);
					iconViewFlipper.setDisplayedChild(1);
					iconView.setImageBitmap(mmbitmap);
				 }
		}
	}

	/**
	 * photoUrl ; represents the photo URL 
	 * Fetches the photo on a background thread and renders it on the UI thread
	 */
	private void sendPhotoRequest(final String photoUrl) {
		// The fetch blocks, so it runs on its own thread; every step that touches the item's image
		// state goes through handler.post.
		new Thread(new Runnable() {
					public void run() {
						isProcessing = true;
						String url = photoUrl.replaceAll(" ", "%20");
						Request request = new Request(url);
						request.setParserType(C.TYPE_BINARY);
						// give up if no response within 2 seconds
						Response resp = EndpointUtil.synchronousFetch(request, 2000);
						if (resp==null || resp.isError()|| resp.getErrorText() != null) 
						{
							Runnable r = new Runnable() {
								public void run() {
									renderPhoto((byte[]) null);
								}
							};
							handler.post(r);
						} 
						else
						{
							if (resp.getPayload() == null) 
							{
								Runnable r = new Runnable() {
									public void run() {
										renderPhoto((byte[]) null);
									}
								};
								handler.post(r);
							} 
							else
							{
								// A payload of any other type posts nothing, so neither the bitmap
								// nor the failure flag changes.
								if (resp.getPayload() instanceof BinaryModel)
								{
									try 
									{
										final byte[] obj = BinaryModel.cast(resp.getPayload()).getData();
										Runnable r = new Runnable() 
										{
											public void run() 
											{
												renderPhoto((byte[]) obj);
											}
										};
										handler.post(r);
									} 
									catch (Exception e)
									{
										Log.d("DiscussionDataItem","Exception sendPhotoRequest " + e.getMessage());
									}
								}
							}
						}
						// Cleared once the result has been queued, which can happen before the
						// posted renderPhoto has run.
						isProcessing = false;
					}
				}).start();
	}

	/**
	 * data : represents the byte array. Creates the scaled image from the data,
	 * or marks the image response as failed when there is no data
	 */
	private void renderPhoto(byte[] data) 
	{
		try
		{			
			if (data != null) 
			{
				// Undecodable bytes give a null bitmap. The resulting exception is logged and
				// marks the image as failed; the adapter is not notified.
				Bitmap imageBitmap= BitmapFactory.decodeByteArray(data, 0,data.length);
	    			
				int bmpWidth = imageBitmap.getWidth();
				int bmpHeight = imageBitmap.getHeight();
				
				float scaleWidth = 0f, scaleHeight = 0f, psize = 50 * mGestureScaleThreshold;

				// The longest side becomes 50 times the density plus 0.5 pixels. At density 1.5,
				// psize is 75.5, so a 151x100 image scales by 0.5 to about 76x50.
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

				Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0,0,bmpWidth,bmpHeight,matrix,true);

				mBitmap = resizedBitmap;
			} 
			else
				isExceptionInImageResponse = true;
		    	
			// Reached both after a photo is cached and after null data sets the failure flag, so
			// the row updates in either case.
			if (baseAdapter != null)
				baseAdapter.notifyDataSetChanged();
			
		} 
		catch (Exception e) 
		{
			Log.d("DiscussionDataItem", "Exception renderPhoto "+ e.getMessage());
			isExceptionInImageResponse = true;
		}
	}
	
	/**
	 * Scales any bitmap by the same longest-side rule; it returns null if scaling throws, for
	 * example on null input, and render then sets a null image.
	 */
	private Bitmap renderPhoto(float mGestureScaleThreshold,Bitmap imageBitmap)
	{
		Bitmap mmBitmap = null;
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
			mmBitmap = resizedBitmap;
		}
		catch (Exception e)
		{
			Log.d("DirectoryResultEntry", "Exception renderPhoto "+e.getMessage());
		}
		return mmBitmap;	
	}

	/**
	 * return Item.
	 */
	public Messages.Item getDiscussionData() 
	{
		// The cast is unchecked, so a wrapped item of another type throws ClassCastException.
		return (Messages.Item) mItem;
	}
	
	/**
	 * Null until a fetched photo has been scaled.
	 */
	public Bitmap getImage()
	{
		return mBitmap;
	}
	
	/**
	 * Applies to every instance.
	 */
	public static void setBaseAdapter(BaseAdapter baseAdapter) 
	{
		DiscussionsDataItem.baseAdapter = baseAdapter;
	}
}
