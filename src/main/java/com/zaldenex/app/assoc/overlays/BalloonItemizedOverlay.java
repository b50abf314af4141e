package com.zaldenex.app.assoc.overlays;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.lang.reflect.Method;
import java.util.List;

/**
 * A customized {@link ItemizedOverlay} that shows an interactive balloon when a
 * marker is tapped. Only one balloon will be shown at a time.
 * 
 * @param <Item>
 *            class that extends OverlayItem
 */
public abstract class BalloonItemizedOverlay<Item> extends
		ItemizedOverlay<OverlayItem> {
	private final MapView mapView; 

	private BalloonOverlayView balloonView;
	 
	private int viewOffset;
	private ItemizedOverlay.OnFocusChangeListener onFocusChangeListener;
	private MapController mc;
	private View clickRegion;
	private int currentIndex;

	/**
	 * Create a new BalloonItemizedOverlay
	 * 
	 * @param defaultMarker
	 *            - A bounded Drawable to be drawn on the map for each item in
	 *            the overlay.
	 * @param mapView
	 *            - The view on which the balloon will be displayed.
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		viewOffset = 0;
		mc = mapView.getController();
	}
	
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView,
			OnFocusChangeListener onFocusChangeListener) {
		this(defaultMarker, mapView);
		this.onFocusChangeListener = onFocusChangeListener;
	}

	public void setBalloonBottomOffset(int pixels) {
		viewOffset = pixels;
	}
	
	/**
	 * This method can be overridden by implementing subclass to perform custom
     * action when a balloon item is tapped, return <code>true</code>
     * to indicate the event is handled.
	 */
	protected boolean onBalloonTap(int index) {
        return false;
    }

	/**
	 * When the item is tapped, update the ballon view and display it on the
	 * mapView.
	 */
	@Override
	protected final boolean onTap(final int index) {
		 
		Context context = mapView.getContext();
		boolean isRecycled;
		final int thisIndex = index;
		currentIndex = index;
		GeoPoint point = createItem(index).getPoint();

		// One balloon view per overlay, created on the first tap and reused afterwards.
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mapView.getContext(),
					viewOffset);
			isRecycled = false;
			
			// Looked up by name. getIdentifier returns 0 when the id is absent, and then no click
			// region is wired.
			int clickRegionResID = context.getResources().getIdentifier("balloon_main_layout", "id", context.getPackageName());
			if (clickRegionResID > 0) {
				clickRegion = balloonView.findViewById(clickRegionResID);
				clickRegion.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onFocusChangeListener != null) {
							onFocusChangeListener.onFocusChanged(
								BalloonItemizedOverlay.this, getItem(currentIndex));
						}
					}
				});
			}
		} else {
			isRecycled = true;
		}
		
		// Hidden while its content and position change, and shown again below.
		balloonView.setVisibility(View.GONE);

		List<Overlay> mapOverlays = mapView.getOverlays();
		// With a single overlay only this one exists, so there is nothing to hide.
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}

		balloonView.setData(createItem(index));
		
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER);
		// MODE_MAP anchors the balloon to the GeoPoint, so it moves with the map when it pans.
		params.mode = MapView.LayoutParams.MODE_MAP;

		setBalloonTouchListener(thisIndex);

		balloonView.setVisibility(View.VISIBLE);
		
		// The view is added to the map only once. Later taps move it by replacing its layout
		// params.
		if (isRecycled) {
			balloonView.setLayoutParams(params);
		} else {
			mapView.addView(balloonView, params);
		}
		
		// reposition the map
		mc.animateTo(point);

		// Every tap on an item is consumed.
		return true;
	}

	/**
	 * Sets the visibility of this overlay's balloon view to GONE.
	 */
	private void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the visibility of all balloon views, except the one belonging to
	 * this overlay, to GONE.
	 */
	private void hideOtherBalloons(List<Overlay> overlays) {

		for (Overlay overlay : overlays) {
			if (overlay instanceof BalloonItemizedOverlay<?>
					&& overlay != this) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}

	}
	
	private void setBalloonTouchListener(final int thisIndex) {

		try {
			final Context context = mapView.getContext();
			// getDeclaredMethod searches only the runtime class itself. The touch listener is
			// installed only when that exact class declares onBalloonTap; otherwise
			// NoSuchMethodException leaves it out.
			Method m = this.getClass().getDeclaredMethod("onBalloonTap",
					int.class);

			if (m != null) {

				clickRegion.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean handled = false;
						int viewResID = context.getResources().getIdentifier("balloon_main_layout", "id", context.getPackageName());
						if (viewResID > 0) {
							View l = ((View) v.getParent()).findViewById(viewResID);
							
							Drawable bg = l.getBackground();
							// ACTION_DOWN must be consumed for the matching ACTION_UP to arrive.
							// The pressed state gives visual feedback until then.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								int[] states = {android.R.attr.state_pressed};
								if (bg.setState(states)) {
									bg.invalidateSelf();
								}
								handled = true;
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								int[] newStates = {};
								if (bg.setState(newStates)) {
									bg.invalidateSelf();
								}
								
								// Since DOWN and UP both return true, the view's own click
								// handling is skipped, so the click listener set in onTap does not
								// fire while this listener is set.
								onBalloonTap(thisIndex);
								handled = true;
							}
						}
						return handled;
					}
				});
			}
		} catch (SecurityException e) {
			Log.e("BalloonItemizedOverlay",
					"setBalloonTouchListener reflection SecurityException");
			return;
		} catch (NoSuchMethodException e) {
			// method not overriden - do nothing
		}
	}
}
