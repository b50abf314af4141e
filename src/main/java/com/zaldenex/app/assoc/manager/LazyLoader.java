package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.EndpointUtil;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class will used to lazy loading on images cached locally by using Hash
 * Table of SoftReferences.
 */
public class LazyLoader {

	// Only the SoftReference of the images are stored by using Hashtable with absolute URL as key 
	private static class ImageMemoryCache {
		/**
		 * Soft references let the VM reclaim bitmaps under memory pressure. Entries whose
		 * reference was cleared are removed on the next lookup.
		 */
		private static Hashtable<String, SoftReference<Bitmap>> images = new Hashtable<String, SoftReference<Bitmap>>();
	}

	/**
	 * Queue of pending URLs. It also serves as the monitor the loader thread waits on.
	 */
	private static Vector<String> urlStrings = new Vector<String>();

	private static LoadImageThread loadImageThread = new LoadImageThread();
	private static Context context = ApplicationContextManager.getInstance()
			.getApplicationContext();

	/**
	 * Returns the cached image for the URL; if it is not cached, returns a
	 * placeholder and queues the URL for loading in the background thread
	 * 
	 * @param url
	 *            URL of the image to show on screen
	 * @return Bitmap image to be shown on ImageView
	 */
	public static Bitmap getImage(String url) {

		Bitmap returnBitmap = null;
		synchronized (ImageMemoryCache.images) {
			if (ImageMemoryCache.images.containsKey(url)) {
				SoftReference<Bitmap> reference = ImageMemoryCache.images
						.get(url);
				returnBitmap = reference.get();
				if (returnBitmap == null) {
					ImageMemoryCache.images.remove(url);
				}
			}
		}
		if(returnBitmap==null){
			// The placeholder is returned at once. Nothing calls back, so the caller must ask
			// again later to get the downloaded image.
			returnBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.empty_contact);
			synchronized (urlStrings) {
				// Each URL is queued only once; notify wakes the loader if it is waiting.
				if (!urlStrings.contains(url)) {
					urlStrings.add(url);
					urlStrings.notify();
				}
			}
		}

		// The loader starts on first use and runs as a daemon, so it does not keep the process
		// alive.
		if (!loadImageThread.isAlive()) {
			loadImageThread.setDaemon(true);
			loadImageThread.start();
		}
		return returnBitmap;
	}

	/**
	 * This class will make request to server for image and returns the
	 * reference of downloaded image.
	 */
	private static class LoadImageThread extends Thread {

		public void run() {
			super.run();
			while (true) {
				String url = getNextUrl();
				loadImage(url);
			}
		}

		/**
		 * Fetches the image synchronously and stores it in the cache.
		 * 
		 * @param photoUrl
		 *            URL of the image
		 */
		private void loadImage(final String photoUrl) {



			// Spaces are encoded only for the request. The cache key stays the original URL so
			// getImage can find it.
			final String url = photoUrl.replaceAll(" ", "%20");
			Request request = new Request(url);
			request.setParserType(C.TYPE_BINARY);
			Response resp = EndpointUtil.synchronousFetch(request, 2000L);

			if (resp != null && !resp.isError()
					&& resp.getErrorText() == null
					&& resp.getPayload() != null
					&& resp.getPayload() instanceof BinaryModel) {
				try {
					byte[] obj = BinaryModel.cast(resp.getPayload()).getData();
					Bitmap bitmap = getBitmap(obj);

					synchronized (ImageMemoryCache.images) {
						ImageMemoryCache.images.put(photoUrl,
								new SoftReference<Bitmap>(bitmap));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d("LazyLoader", "image downloaded and set");
			}
			synchronized (urlStrings) {
				// A URL leaves the queue after its bitmap is stored, or after the fetch failed,
				// so one failed image does not hold up the others.
				urlStrings.remove(photoUrl);
			}

		}

		/**
		 * It returns the next URL of image to be downloaded from list.
		 * 
		 * @return String URL of image.
		 */
		private String getNextUrl() {
			synchronized (urlStrings) {
				if (urlStrings.isEmpty()) {
					try {

						urlStrings.wait();
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
				// The head of the queue is returned but not removed; loadImage removes it when the
				// fetch is done.
				return urlStrings.get(0);
			}
		}

		/**
		 * It converts byte stream into bitmap of appropriate size
		 * @param b image bytes
		 * @return the bitmap scaled so its longer side is 50.5 pixels
		 */
		private Bitmap getBitmap(byte[] b) {

			Bitmap imageBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

			// Target size for the longer side. A 200x100 image gets scale 50.5/200 = 0.2525 on
			// both axes, giving about 50x25.
			float pwidth = (float) 50.5;
			float pheight = pwidth;

			if (b != null) {

				try {
					int bmpWidth = imageBitmap.getWidth();
					int bmpHeight = imageBitmap.getHeight();

					float widthRatio = pwidth / bmpWidth;
					float heightRatio = pheight / bmpHeight;
					// One factor taken from the longer side is applied to both axes, so the aspect
					// ratio is kept.
					if (bmpWidth >= bmpHeight) {
						heightRatio = widthRatio;
					} else {
						widthRatio = heightRatio;
					}

					// Convert to matrix to transform bitmap
					Matrix matrix = new Matrix();
					matrix.postScale(widthRatio, heightRatio);
					imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
							bmpWidth, bmpHeight, matrix, true);

				} catch (Exception e) {
					Log.d("DiscussionDataItem",
							"Exception renderPhoto " + e.getMessage());
				}
			}
			return imageBitmap;
		}
	}

}
