/*
 * Renders a News.Item as a list row with title, publish date, relative age and an optional
 * thumbnail fetched from the enclosure URL. When no bitmap is held, render sends a binary fetch
 * over PubSub. The reply is posted through a static Handler to renderPhoto, which scales the bytes
 * to 30x30, stores the bitmap and refreshes the shared adapter so the next render shows the image.
 * The publish date falls back from the published value to the pubDate or dc:date strings, and
 * finally to the current time.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.common.Utils;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.U;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class NewsDataItem extends DataItem
{

	/**
	 * Built lazily from dateFormats on first parse and reused by every instance. It is only
	 * touched inside the synchronized parseDateString.
	 */
	private static SimpleDateFormat[] dateFormatters;

	/**
	 * Created on the first render and bound to that thread's Looper, so fetch results posted
	 * through it run renderPhoto on the same thread that renders.
	 */
	private static Handler handler;

	/**
	 * Random id of this item's latest request. Fetched events with a different type are ignored,
	 * so replies to older requests are dropped.
	 */
	private int mTracker;

	private static  String[] dateFormats = {
		"dd MMM yyyy HH:mm:ss ZZZ" };
	
	/**
	 * Shared by all items and set by callers so that a finished photo load can refresh the list.
	 */
	private static BaseExpandableListAdapter baseAdapter =null;

	/**
	 * Scaled thumbnail once loaded. While null, render shows the placeholder and sends a fetch.
	 */
	private Bitmap mbitmap = null;
	/**
	 * Listener of the latest fetch, kept so a newer request can unregister it first.
	 */
	private PubSub mPendingPubSub = null;

	public NewsDataItem(Object object)
	{
		super(object);
	}

	@Override
	public Object get(String key)
	{
		return null;
	}

	/**
	 * Per-instance calendar in the default time zone, reused by getFormatedDate.
	 */
	private Calendar c = Calendar.getInstance();

	private final String[] monthName = { "Jan", "Feb", "Mar", "Apr", "May",
			"Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };

	private String getFormatedDate(long time)
	{
		Date date = new Date(time);
		c.setTime(date);

		String day = new StringBuilder().append(c.get(Calendar.DATE))
				.toString();

		String month = monthName[c.get(Calendar.MONTH)];

		return month + " " + day + ", " + c.get(Calendar.YEAR);
	}

	@Override
	public void render(View container)
	{
		if (container != null)
		{
			if (handler == null)
			{
				handler = new Handler();
			}

			News.Item item = (News.Item) mItem;

			TextView text1 = (TextView) container.findViewById(R.id.text1);
			TextView text2 = (TextView) container.findViewById(R.id.text2);
			TextView text3 = (TextView) container.findViewById(R.id.text3);

			text1.setEllipsize(TextUtils.TruncateAt.END);
			text1.setSingleLine(true);

			if (!U.isEmpty(item.getTitle()))
			{
				text1.setText(Text.escapeText(item.getTitle()));
			}
			else
			{
				text1.setText("");
			}

			boolean showPhoto = (item.getEnclosureUrl() != null) ? true : false;
			ImageView newsIconView = (ImageView) container
					.findViewById(R.id.news_image);
			ViewFlipper newsIconViewFlipper = (ViewFlipper) container
					.findViewById(R.id.news_image_container);

			if (showPhoto)
			{
				// Child 0 is the loading placeholder and child 1 the image. Every render without a
				// bitmap sends a new request, replacing the previous listener and tracker.
				if (mbitmap == null)
				{
					newsIconViewFlipper.setDisplayedChild(0);
					newsIconView.setImageBitmap(null);
					sendNewsPhotoRequest(item);
				} else
				{
					newsIconView.setImageBitmap(mbitmap);
					newsIconViewFlipper.setDisplayedChild(1);
				}
				newsIconViewFlipper.setVisibility(View.VISIBLE);
			} else
			{
				newsIconViewFlipper.setVisibility(View.GONE);
			}

			long date = item.getPublished();

			// Zero means missing. The item then tries its date strings, then now, so an item with
			// neither shows today's date and an age of about zero.
			if (date == 0)
			{
				date = getNewsDate(item);
			}
			if (date == 0)
			{
				date = System.currentTimeMillis();
			}

			String publishDate = getFormatedDate(date);

			text2.setText(publishDate);

			text3.setText(Utils.getSince(System.currentTimeMillis(), date));
		}
	}

	private void sendNewsPhotoRequest(final News.Item newsItemDetails)
	{
		Random typeGenerator = new Random();
		PubSub mPubSub = new PubSub()
		{
			@Override
			protected void handle(final int action, final int type,
					final Response resp)
			{
				// Only a fetched event carrying the current tracker is handled, and the listener
				// unregisters after that first match.
				if (action == C.ACTION_FETCHED && type == mTracker)
				{
					unregister(C.ACTION_FETCHED);
					// An error flag, error text or a null payload all post renderPhoto(null).
					if ((resp).isError() || (resp).getErrorText() != null)
					{
						Runnable r = new Runnable()
						{
							public void run()
							{
								renderPhoto(null);
							}
						};
						handler.post(r);
					} else
					{
						if (resp.getPayload() == null)
						{
							Runnable r = new Runnable()
							{
								public void run()
								{
									renderPhoto(null);
								}
							};
							handler.post(r);
						} else
						{

							try
							{
								final IModel obj = resp.getPayload();

								Runnable r = new Runnable()
								{
									public void run()
									{
										// The payload may be a BinaryModel wrapper or raw bytes.
										// Any other type is ignored, and no bitmap is stored.
										if ((Object) obj instanceof BinaryModel)
										{

											BinaryModel bm = (BinaryModel) (Object) obj;

											renderPhoto(((bm.getData())));

										} else if ((Object) obj instanceof byte[])
										{

											renderPhoto((byte[]) (Object) obj);
										}
									}
								};
								handler.post(r);

							} catch (Exception e)
							{
								Log.d("NewsDataItem",
										"Exception sendNewsPhotoRequest "
												+ e.getMessage());
							}

						}
					}
				}
			}
		};

		String uRL = newsItemDetails.getEnclosureUrl();
		// Spaces become %20 before the request is built. Other characters pass through unchanged.
		uRL = uRL.replaceAll(" ", "%20");

		// random tracker id to match the response to this request
		mTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

		Request r = new Request(uRL);
		r.setParserType(C.TYPE_BINARY);
		r.setCacheFlag(Request.CACHE_REPLACE);

		// Unregistering the previous listener keeps at most one pending listener per item from
		// this path.
		if (mPendingPubSub != null)
			mPendingPubSub.unregister(C.ACTION_FETCHED);
		mPendingPubSub = mPubSub;
		mPubSub.register(C.ACTION_FETCHED);

		// Registering before raising means a fast reply still finds a listener.
		mPubSub.raise(C.ACTION_FETCH, mTracker, r);
	}

	private void renderPhoto(byte[] data)
	{
		try
		{

			// Null data arrives here after failed fetches. Any exception from scaling is only
			// logged and skips the assignment and refresh below.
			Bitmap bm = AndroidUtils.getScaledBitmap(
					ApplicationContextManager.getInstance()
							.getApplicationContext(), data, 30, 30);

			mbitmap = bm;

			// Without an adapter, the bitmap is still stored but appears only when the row is next
			// rendered.
			if(baseAdapter!=null)
			{
				baseAdapter.notifyDataSetChanged();
			}

		} catch (Exception e)
		{
			Log.d("NewsDataItem", "Exception renderPhoto " + e.getMessage());
		}
	}
	
	
	public static void setBaseAdapter(BaseExpandableListAdapter baseAdapter)
	{
		NewsDataItem.baseAdapter = baseAdapter;
	}
	
	/**
	 * Uses pubDate, or dc:date when pubDate is absent. It first tries Util.parseDateString and, if
	 * that gives 0, the local format list. A result of 0 means nothing parsed.
	 */
	public long getNewsDate(News.Item item) {
		long dateInLong;
		String s = item.getString("pubDate");
		if (s == null) {
			dateInLong = Util.parseDateString(item.getString("dc:date"));
		} else {
			dateInLong = Util.parseDateString(s);
		}
		if (dateInLong == 0) {
			if (s == null) {
				dateInLong = parseDateString(item.getString("dc:date"));
			} else {
				dateInLong = parseDateString(s);
			}
		}
		return dateInLong;
	}
	
	/**
	 * The static lock serializes use of the shared SimpleDateFormat objects, which cannot be used
	 * from several threads at once. A null value returns 0 without touching them.
	 */
	public static synchronized long parseDateString(String value)
	{
		long result = 0;

		if (value == null)
		{
			return 0;
		}

		result = parseUnknownDateString(value);

		return result;
	}

	private static long parseUnknownDateString(String dateString)
	{
		long result = 0;

		if (dateFormatters == null)
		{
			dateFormatters = new SimpleDateFormat[dateFormats.length];

			for (int i = 0; i < dateFormats.length; i++)
			{
				dateFormatters[i] = new SimpleDateFormat(dateFormats[i]);
			}
		}
		// Each formatter parses strictly, and the first success ends the loop. A ParseException
		// moves on to the next pattern, so the result stays 0 when none match.
		for (int i = 0; i < dateFormatters.length; i++)
		{
			try
			{
				dateFormatters[i].setLenient(false);
				result = dateFormatters[i].parse(dateString).getTime();
				break;
			} catch (ParseException e)
			{
			}
		}

		return result;
	}
}
