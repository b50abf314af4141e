/*
 * Builds a header bar by inflating the app's "actionbar" layout, taking the back button, title
 * text and progress bar out of it by resource name, and moving them into this RelativeLayout. The
 * title, back-button label and progress visibility come from custom XML attributes in the app's
 * own namespace, which the constructor reads once. After construction, callers change the bar
 * through setTitle, setBackTitle and the progress methods, which act on the views found at
 * construction. setTitle, setBackTitle and goBack do nothing for a view whose id name was not
 * found.
 */
package com.zaldenex.app.assoc.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*
 * ActionBar control Everything in the action bar layout should be configured
 * from various entities of the application which are involved in creating these
 * components
 */
public class ActionBar extends RelativeLayout {
	private Button backButton = null;
	private ProgressBar progressBar = null;
	private String title;
	private String backButtonTitle;
	private TextView titleView = null;
	private boolean isProgressBarVisible;

	public ActionBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Resources are looked up by name at run time rather than through generated ids;
		// getIdentifier returns 0 when the name is absent, and then the bar stays empty.
		int actionResID = context.getResources().getIdentifier("actionbar",
				"layout", context.getPackageName());
		if (actionResID > 0) {
			RelativeLayout header = (RelativeLayout) LayoutInflater.from(
					context).inflate(actionResID, null);
			int resID = context.getResources().getIdentifier("backButton", "id",
					context.getPackageName());
			if (resID > 0) {
				backButton = (Button) header.findViewById(resID);
			}

			resID = context.getResources().getIdentifier("actiontitle", "id",
					context.getPackageName());
			if (resID > 0) {
				titleView = (TextView) header.findViewById(resID);
			}

			resID = context.getResources().getIdentifier("progressbar", "id",
					context.getPackageName());
			if (resID > 0) {
				progressBar = (ProgressBar) header.findViewById(resID);
			}

			// The found views are still children of the inflated header, and a view with a parent
			// cannot be added to another; clearing the header detaches them so addView can take
			// them.
			header.removeAllViews();
			if (backButton != null) {
				addView(backButton);
			}
			if (titleView != null) {
				addView(titleView);
			}

			int resourceId;
			String packageName = context.getApplicationInfo().packageName;
			String schemaName = "http://schemas.android.com/apk/res/"
					+ packageName;
			// A value that refers to a resource comes back as "@" plus the numeric id, so for
			// "@123" the id 123 is parsed and resolved through getString; any other value is used
			// as literal text.
			String titleAttr = attrs.getAttributeValue(schemaName, "title");
			if (titleAttr != null) {
				if (titleAttr.startsWith("@")) {
					resourceId = Integer.parseInt(titleAttr.substring(1));
					title = context.getString(resourceId);
				} else {
					title = titleAttr;
				}
			}

			String backTitleAttr = attrs.getAttributeValue(schemaName,
					"back_title");
			if (backTitleAttr != null) {
				if (backTitleAttr.startsWith("@")) {
					resourceId = Integer.parseInt(backTitleAttr.substring(1));
					backButtonTitle = context.getString(resourceId);
				} else {
					backButtonTitle = backTitleAttr;
				}
			}

			// Defaults to true when the attribute is absent, so the progress bar shows unless the
			// layout turns it off.
			isProgressBarVisible = attrs.getAttributeBooleanValue(schemaName,
					"show_refresh_button", true);
			// The click handler is attached only when a back label exists, so a bar without
			// back_title has a back button that does not respond to clicks.
			if (backButton != null && backButtonTitle != null) {
				backButton.setText(backButtonTitle);
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goBack();
					}
				});
			}

			if (progressBar != null) {
				// The progress bar becomes a child only when it starts visible; its visibility
				// flag is set either way.
				if (isProgressBarVisible) {
					addView(progressBar);
				}
				setProgressBarVisible(isProgressBarVisible);
			}
			setTitle(title);
		}
	}

	/**
	 * Finishes the hosting screen, which requires this view's context to be an Activity; nothing
	 * happens when the layout had no back button.
	 */
	public void goBack() {
		if (backButton != null) {
			((Activity) getContext()).finish();
		}
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setBackTitle(String backTitle) {
		backButtonTitle = backTitle;
		if (backButton != null && backButtonTitle != null) {
			backButton.setText(backButtonTitle);
		}
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public String getTitle() {
		return title;
	}

	public String getBackButtonTitle() {
		return backButtonTitle;
	}

	public boolean isRefreshVisible() {
		return isProgressBarVisible;
	}

	public Button getBackButton() {
		return backButton;
	}

	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * Stores the flag read by isRefreshVisible and isProgressBarVisible and switches the bar
	 * between VISIBLE and GONE, so a hidden bar takes no space in the layout.
	 */
	public void setProgressBarVisible(boolean isProgressBarVisble) {
		isProgressBarVisible = isProgressBarVisble;
		if (isProgressBarVisble) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * startProgress and stopProgress are shorthands for showing and hiding the progress bar.
	 */
	public void startProgress() {
		setProgressBarVisible(true);
	}

	public void stopProgress() {
		setProgressBarVisible(false);
	}

	public boolean isProgressBarVisible(){
		return this.isProgressBarVisible;
		
	}
}
