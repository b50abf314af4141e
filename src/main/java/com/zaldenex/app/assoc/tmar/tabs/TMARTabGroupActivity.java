package com.zaldenex.app.assoc.tmar.tabs;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.Window;

import com.zaldenex.framework11.service.Track;
import com.zaldenex.framework11.util.U;

/**
 * Base of the conference tab groups. Each group shows its root screen, embedded under an id that
 * getLocalActivityManager().getActivity(id) finds later. Detail screens are started through the
 * group (getParent().startActivityForResult), so their results come to the group's
 * onActivityResult.
 */
public class TMARTabGroupActivity extends ActivityGroup
{
	/** Starts (or brings back) the child under id and shows its window as this group's content. */
	public void startChildActivity(String id, Intent intent)
	{
		Window window = getLocalActivityManager().startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			setContentView(window.getDecorView());
		}
	}

	public void setTrackerKeyToIntent(Intent intent, String trackerString)
	{
		// Empty tracker strings are not put on the intent, so readers see null.
		if (!U.isEmpty(trackerString)) {
			intent.putExtra("trackerKey", trackerString);
		}
	}

	public static void setScreenTracker(String trackingKey)
	{
		if (!U.isEmpty(trackingKey)) {
			Track.getInstance().add(trackingKey);
		}
	}
}
