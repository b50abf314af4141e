/*
 * Shows a rotating banner strip. It fetches a JSON banner list, picks an image size for the screen
 * size, downloads each image as binary and adds it as an ImageView child of this ViewFlipper.
 * Requests go out through PubSub tagged with a random tracker number, and each handler acts only
 * on the ACTION_FETCHED reply that carries its own tracker. Decoded bitmaps are kept in a static
 * map keyed by URL and shared by all instances, so a repeated URL is shown without a new fetch
 * until clearPhotoList drops the map. Flipping starts and stops with window attachment, and the
 * end of each in-animation picks the next random transition.
 */
package com.zaldenex.app.assoc.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.zaldenex.app.assoc.tmar.model.Banners;
import com.zaldenex.app.assoc.tmar.model.Images;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/*
 * Image flipper view which flips through the loaded banner images.
 */
public class ImageFlipper extends ViewFlipper {
	public static final String TAG = "IMAGE FLIPPER, ";
	/**
	 * Created on the first photo request and wrapped with Collections.synchronizedMap, so each
	 * single get, put and containsKey call is atomic.
	 */
	private static Map<String, Bitmap> mPhoto;
	/**
	 * Milliseconds between flips, that is 5 seconds.
	 */
	private final int FLIP_INTERVAL = 5000;
	/**
	 * Static, so one listener is built by the first flipper that animates and reused by every
	 * later call and instance.
	 */
	private static Animation.AnimationListener mListener;
	 /**
	  * Screen class set in sendJsonPhotoRequest: 1 small, 2 normal, 3 large or bigger; it chooses
	  * between getX1Image and getX2Image.
	  */
	 private int screen=1;
	/**
	 * Attached as the tag of each banner ImageView so code holding the view can read the banner's
	 * link and sponsor link; startLoading leaves the tag null.
	 */
	public class BannerTagItem {
		String sponsor = "";
		String redirectionLink = "";

		BannerTagItem(String redirectionLink, String sponsor) {
			this.redirectionLink = redirectionLink;
			this.sponsor = sponsor;
		}

		public String getSponsor() {
			return sponsor;
		}

		public String getRedirectionLink() {
			return redirectionLink;
		}
	}

	public ImageFlipper(Context context) {
		super(context);
		setFlipInterval(FLIP_INTERVAL);
		if(totalImages>1){
			setRamdomAnimation(getContext(), ImageFlipper.this);
			setAutoStart(true);
		}
	}

	public ImageFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(FLIP_INTERVAL);
		if(totalImages>1){
			setRamdomAnimation(getContext(), ImageFlipper.this);
			setAutoStart(true);
		}
	}

	/**
	 * Images fill the width, keep their natural height, and are scaled with FIT_END so they align
	 * to the end of the view.
	 */
	private View getImageView(Context context, Bitmap image) {
		ImageView iconImageView = new ImageView(context);
		iconImageView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		iconImageView.setImageBitmap(image);
		iconImageView.setScaleType(ImageView.ScaleType.FIT_END);
		return iconImageView;
	}

	private void setRamdomAnimation(Context context, ViewFlipper vFlipper) {
		// Value 1 gives fade-in with slide-out-right; 2 or 3 give slide-in-left with fade-out; 4
		// gives a 3D flip about the point (5, 150); every other result, such as 0 and 5 to 9,
		// gives a 3D flip about the flipper's centre.
		int nextAnimation = (Math.abs(new Random().nextInt())) % 10;
		Animation inAnimation = null;
		Animation outAnimation = null;
		switch (nextAnimation) {
		case 1:
			inAnimation = AnimationUtils.loadAnimation(context,
					android.R.anim.fade_in);
			vFlipper.setInAnimation(inAnimation);
			vFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					android.R.anim.slide_out_right));
			break;
		case 2:
		case 3:
			inAnimation = AnimationUtils.loadAnimation(context,
					android.R.anim.slide_in_left);
			vFlipper.setInAnimation(inAnimation);
			vFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					android.R.anim.fade_out));
			break;
		case 4:
			inAnimation = getAnimation(-90, 0, 10, 300);
			vFlipper.setInAnimation(inAnimation);
			outAnimation = getAnimation(0, 90, 10, 300);
			vFlipper.setOutAnimation(outAnimation);
			break;
		default:
			// Uses the flipper's size at this moment; before layout both values are 0 and the
			// pivot is the top-left corner.
			inAnimation = getAnimation(-90, 0, vFlipper.getWidth(),
					vFlipper.getHeight());
			vFlipper.setInAnimation(inAnimation);
			outAnimation = getAnimation(0, 90, vFlipper.getWidth(),
					vFlipper.getHeight());
			vFlipper.setOutAnimation(outAnimation);
			break;
		}
		// The listener is built once; its end callback calls setRamdomAnimation again, so a new
		// pair of transitions is chosen after every in-animation.
		if (mListener == null) {
			mListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					setRamdomAnimation(context, vFlipper);
				}
			};
		}
		// Only the in-animation carries the listener, so one new choice is made per flip.
		inAnimation.setAnimationListener(mListener);
	}

	private static final int FLIP = 0;
	private static final int FADE_IN = 1;
	private static final int FADE_OUT = 2;
	private static final int SLIDE_IN = 3;
	private static final int SLIDE_OUT = 4;

	/**
	 * Builds a 500 ms rotation about the Y axis from start to end degrees, pivoting on the centre
	 * of the given size; for width 480 and height 200 the shifts give the centre (240, 100).
	 * setFillAfter keeps the final angle once the animation ends.
	 */
	private Animation getAnimation(float start, float end, int width,
			int height) {
		final float centerX = width >> 1;
		final float centerY = height >> 1;
		final Flip3dAnimation rotation = new Flip3dAnimation(start, end,
				centerX, centerY);
		
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		return rotation;
	}

	/**
	 * Flipping runs only while the view is in a window, so a detached flipper does not keep
	 * advancing.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startFlipping();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopFlipping();
	}

	/**
	 * Fetches each URL in order with no banner tag; images appear as their replies arrive, so
	 * their order can differ from the array's.
	 */
	public void startLoading(String[] url) {
		for (int i = 0; i < url.length; i++) {
			sendPhotoRequest(url[i],this,null);
		}
	}
	
	public void sendPhotoRequest(String url,BannerTagItem item){
		sendPhotoRequest(url,this,item);
	}
	/**
	 * On a cache hit the stored bitmap is added on the UI thread via post; otherwise a binary
	 * fetch is raised, and its reply is decoded, cached and added the same way.
	 */
	private void sendPhotoRequest(String url,final ViewFlipper mFlipper,
			final BannerTagItem item) {
		if (mPhoto == null) {
			mPhoto = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		}
		if (mPhoto.containsKey(url)) {
			System.out.println("Found in the key");
			mFlipper.post(new Runnable() {
				@Override
				public void run() {
					View image = getImageView(mFlipper.getContext(), mPhoto
							.get(url));
					image.setTag(item);
					mFlipper.addView(image);
				}
			});
		} else {
			// The random tracker is passed as the request type; the handler compares it with the
			// reply's type and ignores replies to other requests that share ACTION_FETCHED.
			final int mTracker = new Random().nextInt();
			PubSub mPubSub = new PubSub() {
				@Override
				protected void handle(int action, int type, Response resp) {
					if (action == C.ACTION_FETCHED) {
						if (type == mTracker) {
							// Unregisters on the first matching reply, so each request is handled
							// once.
							unregister(C.ACTION_FETCHED);
							if (resp.isError() || resp.getErrorText() != null) {
								Util.d("ERROR OCCURED WHILE GETTING BANNER IMAGES : " + resp.getErrorText());
							}else{
								if (resp.getPayload() == null) {
									Util.d("NO BANNER IMAGES");
									} else {
									IModel obj = resp.getPayload();
									byte[] b = null;
									// The payload may arrive wrapped in a BinaryModel or as a raw
									// byte array; any other type leaves b null and nothing is
									// shown.
									if (obj instanceof BinaryModel) {
										BinaryModel bm = BinaryModel.cast(resp
												.getPayload());
										b = bm.getData();
									} else if ((Object) obj instanceof byte[]) {
										b = (byte[]) (Object) obj;
									}
									if (b != null) {
										final Bitmap bitmap = BitmapFactory
												.decodeByteArray(b, 0, b.length);
										// clearPhotoList may have dropped the map while the fetch
										// was pending; then the bitmap is shown but not cached.
										if (mPhoto != null) {
											mPhoto.put(url, bitmap);
										}
										// The ImageView is added through post because view changes
										// must run on the UI thread.
										mFlipper.post(new Runnable() {
											@Override
											public void run() {
												System.out.println("Not Found in the key but render");
												View image = getImageView(
														mFlipper.getContext(),
														bitmap);
												image.setTag(item);
												mFlipper.addView(image);
												mFlipper.invalidate();
											}
										});

									}
								}
							}
						}
					}
				}
			};
			Request r = new Request(url);
			r.setParserType(C.TYPE_BINARY);
			r.setCacheFlag(Request.CACHE_REPLACE);
			// Registering before raise lets the handler receive a reply that arrives immediately.
			mPubSub.register(C.ACTION_FETCHED);
			mPubSub
					.raise(C.ACTION_FETCH, mTracker, r);

		}
	}
	/**
	 * Number of banners in the last JSON reply; 0 until sendJsonPhotoRequest gets one.
	 */
	int totalImages=0;
	/**
	 * Fetches the banner list as JSON, then requests each item's image at the size that matches
	 * the screen, tagging it with the item's link and sponsor link.
	 */
	public void sendJsonPhotoRequest(String url) {
		final int mTracker = new Random().nextInt();
		PubSub mPubSub = new PubSub() {
			@Override
			protected void handle(int action, int type, Response resp) {
				if (action == C.ACTION_FETCHED) {
					if (type == mTracker) {
						unregister(C.ACTION_FETCHED);
						if (!resp.isError() && resp.getErrorText() == null) {
							if (resp.getPayload() != null){
								Banners bannersImages = Banners.cast(resp.getPayload());
								if(bannersImages!=null && bannersImages.getChildren().length>0){
									Banners.Item[] images = bannersImages.getChildren();
									totalImages = images.length;
									// Animation and auto-start are enabled only with two or more
									// banners, so a single banner stays still.
									if(totalImages>1){
										setRamdomAnimation(getContext(), ImageFlipper.this);
										setAutoStart(true);
									}
									Configuration config = getResources().getConfiguration();
									// The size field is first compared as a value, and large or
									// xlarge give 3. The later checks test single bits; if neither
									// matches, screen keeps its earlier value, which starts at 1.
									if ((config.screenLayout
									     & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
										  // on a large or xlarge screen
										screen = 3;
									} else if ((config.screenLayout 
										     & Configuration.SCREENLAYOUT_SIZE_NORMAL)== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
										  // on a normal screen
										 screen = 2;
									} else if ((config.screenLayout 
										     & Configuration.SCREENLAYOUT_SIZE_SMALL)== Configuration.SCREENLAYOUT_SIZE_SMALL) {
										  // on a small screen only
										  screen = 1;
									}
									for(int i = 0;i<totalImages;i++){
										Images img = images[i].getImages();
										if(screen == 2 || screen == 3){
										
											sendPhotoRequest(img.getX2Image(),new BannerTagItem(
												images[i].getLink(),images[i].getSponsorLink()));
										}else if (screen==1){
											sendPhotoRequest(img.getX1Image(),new BannerTagItem(
													images[i].getLink(),images[i].getSponsorLink()));
										}
									}
								}
							}
						}
					}
				}
			}
		};
		// Appends the platform marker as another query parameter, so url must already contain a
		// query string.
		String s = url + "&d=Android";
		Request r = new Request(s);
		r.setParserType(C.TYPE_JSON);
		r.setCacheFlag(Request.CACHE_REPLACE);
		mPubSub.register(C.ACTION_FETCHED);
		mPubSub.raise(C.ACTION_FETCH, mTracker, r);
	}

	/**
	 * Drops the shared cache for all instances; the next photo request creates an empty map and
	 * fetches again.
	 */
	public void clearPhotoList() {
		mPhoto = null;
	}

	/**
	 * Rotates a view about the Y axis between two angles, pivoting on a fixed centre point.
	 */
	private class Flip3dAnimation extends Animation {
		private final float mFromDegrees;

		private final float mToDegrees;

		private final float mCenterX;

		private final float mCenterY;

		private Camera mCamera;

		public Flip3dAnimation(float fromDegrees, float toDegrees,
				float centerX, float centerY) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The Camera is created here because initialize runs before the first
			// applyTransformation.
			mCamera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			final float fromDegrees = mFromDegrees;
			// Linear in the interpolated time: going from -90 to 0, time 0.5 gives -45 degrees.
			float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

			final float centerX = mCenterX;
			final float centerY = mCenterY;
			final Camera camera = mCamera;

			final Matrix matrix = t.getMatrix();

			// save and restore reset the camera on each frame, so the rotation is absolute rather
			// than accumulated.
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			// Shifting by the centre before the rotation and back after it makes the rotation
			// pivot on (centerX, centerY) instead of the top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);

		}
	}
	
}
