/*
 * Displays a brand name and an HTML product description passed in the launching Intent under
 * brandName and productdesc. onCreate looks up the title text, the web view and the action bar,
 * stops the bar's progress indicator, and fills each view only when its extra is non-empty.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.widgets.ActionBar;

public class DescriptionDetailScreen extends ActivityScreen
{
	private TextView brandNameTextView;
	private WebView productDescWebView;
	private ActionBar topBar;

	@Override
	public void init()
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		brandNameTextView = (TextView) findViewById(R.id.text1);
		productDescWebView = (WebView) findViewById(R.id.productDesc);
		topBar = (ActionBar) findViewById(R.id.topbar);

		topBar.stopProgress();

		// Color 0 is fully transparent, so the layout background shows through the web view.
		productDescWebView.setBackgroundColor(0);
		Intent receivedData = getIntent();
		if (null != receivedData)
		{
			String brandName = receivedData.getStringExtra("brandName");
			String productDesc = receivedData.getStringExtra("productdesc");
			if (!AndroidUtils.isEmpty(brandName))
				brandNameTextView.setText(brandName);
			if (!AndroidUtils.isEmpty(productDesc))
			{
				// With a null base URL, the description is loaded as HTML text with utf-8
				// encoding.
				productDescWebView.loadDataWithBaseURL(null, productDesc, "text/html", "utf-8", null);
			}

		}

	}

}
