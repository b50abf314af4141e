/*
 * Shows one image in a WebView and pins a marker bitmap over it at a page coordinate given in the
 * launch extras. init reads the extras, sets up the WebView and the marker, then loads the image
 * from one of three places: base64 data cached by EventsManager under a matching http key, a plain
 * URL, or a drawable resource read and base64-encoded here. MyPictureListener runs each time the
 * WebView draws a new picture and places the marker at the extras coordinate scaled by the current
 * zoom. A missing drawable opens an alert whose OK button closes the screen.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import android.util.Base64;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class StaticWebViewActivity extends ActivityScreen {

	public static final String TAG = "STATIC WEB VIEW, ";
	private WebView webview;
	/**
	 * Pixel size of the decoded marker bitmap, set in init and scaled with the zoom on every
	 * redraw.
	 */
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private ImageView pushpin;
	/**
	 * Unscaled page position of the marker's top-left corner, parsed from the extras.
	 */
	private int coord_x = 0;
	private int coord_y = 0;
	private AbsoluteLayout.LayoutParams alp = null;
	private View child = null;
	class MyPictureListener implements WebView.PictureListener {

	    public void onNewPicture(WebView view, Picture picture) {

	        // Zoom applies to position and size alike, e.g. scale 1.5, coord_x 100 and bitmapWidth
	        // 40 give x 150 and width 60; the int casts truncate.
	        float scale = view.getScale();
	        int x = (int)(coord_x * scale);
	        int y = (int)(coord_y * scale);
	    	int w = (int)(bitmapWidth * scale);
	    	int h = (int)(bitmapHeight * scale);
	        alp = new AbsoluteLayout.LayoutParams(w, h, x, y);
	        // The marker is taken to be the WebView's first child, so the first picture adds it
	        // and later pictures only move and resize it.
	        child = view.getChildAt(0);
	        if(child == null) {

	            view.addView(pushpin, alp);
	            // A 200x200 box at the marker is requested on screen, so the WebView scrolls to
	            // show it right away.
	            Rect r = new Rect(x, y, x + 200, y + 200);
	            view.requestChildRectangleOnScreen(pushpin, r, true);
	        }
	        else {
	            view.updateViewLayout(child, alp);
	        }
	    }
	}
	
	@Override
	public void init() {
		webview = (WebView) findViewById(R.id.webview);
		TextView actionTitle = (TextView) findViewById(R.id.actiontitle);
		Button backButton = (Button) findViewById(R.id.backButton);
		Bundle data = this.getIntent().getExtras();
		
		if (data.getString("webViewHeader") != null) {
			actionTitle.setText(data.getString("webViewHeader"));
		}
		
		String image = data.getString("image");
		String coordX = data.getString("coord_x");
		String coordY = data.getString("coord_y");
		// Both coordinates must be present as integer strings; otherwise parseInt throws and init
		// stops here.
		coord_x = Integer.parseInt(coordX);
		coord_y = Integer.parseInt(coordY);
		String buttonText = data.getString("buttonText");

		// A null or empty label falls back to "Back".
		if (buttonText != null && buttonText.length() > 0)
			backButton.setText(buttonText);
		else
			backButton.setText("Back");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		Button browserButton = (Button) findViewById(R.id.browserbutton);
		browserButton.setVisibility(View.GONE);
		
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A plain WebViewClient keeps any page navigation inside this WebView.
        webview.setWebViewClient(new WebViewClient () {});
        // The listener is registered before any load so the first drawn picture already places the
        // marker.
        webview.setPictureListener(new MyPictureListener());

        Bitmap ppbmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.bigpushpin);
        bitmapWidth = ppbmp.getWidth();
        bitmapHeight = ppbmp.getHeight();
        pushpin = new ImageView(this);
        pushpin.setAdjustViewBounds(true);
        pushpin.setImageBitmap(ppbmp);
        
        // A URL is first looked up in the cached floor maps; only an unknown URL is fetched over
        // the network.
        if (image.startsWith("http")) {
        	HashMap<String, String> maps = EventsManager.getInstance().getFloorMaps();
        	if (maps.containsKey(image)) {
        		String rawdata = maps.get(image);
        		// Empty cached data loads nothing, leaving the WebView blank.
        		if (!U.isEmpty(rawdata)) {
                    StringBuffer html = new StringBuffer("");
                    // Cached data is always wrapped as a PNG data URI.
                    String resourceType = "png";
                    
    				if (resourceType.equalsIgnoreCase("png")) {
    					html.append ("<img src=\"data:image/png;base64," );
    					html.append (rawdata);
    					html.append ("\" alt=\"Red dot\" />");
    				}
    				else if (resourceType.equalsIgnoreCase("jpeg")) {
    					html.append ("<img src=\"data:image/jpeg;base64," );
    					html.append (rawdata);
    					html.append ("\" alt=\"Red dot\" />");
    				}
    				else if (resourceType.equalsIgnoreCase("jpg")) {
    					html.append ("<img src=\"data:image/jpg;base64," );
    					html.append (rawdata);
    					html.append ("\" alt=\"Red dot\" />");
    				}
    				if (!U.isEmpty(html.toString())) {
    					webview.loadData(html.toString(), "text/html", "utf-8");
    				}
    			}
        	}
        	else {
    			showProgressDialog(true, R.string.please_wait, R.string.loading, true);
                // The URL is HTML-escaped so a quote in it cannot end the src attribute early.
                String html = "<img src=\"" + TextUtils.htmlEncode(image) + "\" />";
                webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "about:blank");
        	}
        }
        else {
        	String rawdata = null;
        	String resourceType = "png";
    		String resourcename = image;
    		// The name splits at the first dot, e.g. "floor2.png" gives resource "floor2" and type
    		// "png"; a name with no dot keeps type "png".
    		int extIndex = image.indexOf(".");
    		if (extIndex > -1) {
    			resourcename = image.substring(0, extIndex);
    			resourceType = image.substring(extIndex+1);
    		}
    		try {
    			// getIdentifier returns 0 when no drawable has that name, which leads to the alert
    			// below.
    			int imageRID = this.getResources().getIdentifier(resourcename, "drawable", this.getPackageName());
    			if (imageRID > 0) {
    				InputStream is = this.getResources().openRawResource(imageRID);
    				byte[] buffer = new byte[4096];
    				int count = 0;
    				ByteArrayOutputStream baos = new ByteArrayOutputStream();
    				// The raw resource bytes are copied in 4 KB chunks before encoding.
    				while ((count = is.read(buffer)) != -1) {
    					baos.write(buffer, 0, count);
    				}
    				baos.close();
    				is.close();
    				rawdata = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    			}
    			else {
    				String defaultDialogMsg = this.getApplicationContext().getString(R.string.error_no_image_found);
    				// A "no-image-found-msg" entry in metaData replaces the default message.
    				if (metaData.containsKey("no-image-found-msg")) {
    					defaultDialogMsg = (String) metaData.get("no-image-found-msg");
    				}
    				showAlertDialog(defaultDialogMsg);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (rawdata != null) {
                String html = null;
    			// Only png, jpeg and jpg make markup; any other extension leaves html null and the
    			// WebView empty.
    			if (resourceType.equalsIgnoreCase("png")) {
    				html = "<img src=\"data:image/png;base64," + rawdata + "\" alt=\"Red dot\" />";
    			}
    			else if (resourceType.equalsIgnoreCase("jpeg")) {
    				html = "<img src=\"data:image/jpeg;base64," + rawdata + "\" alt=\"Red dot\" />";
    			}
    			else if (resourceType.equalsIgnoreCase("jpg")) {
    				html = "<img src=\"data:image/jpg;base64," + rawdata + "\" alt=\"Red dot\" />";
    			}
    			if (html != null) {
    				webview.loadData(html, "text/html", "utf-8");
    			}
    		}
		}
	}
	
	@Override
	public void showAlertDialog(String message) {
		Context tempContext;
		// When the activity is hosted inside another, the dialog is built on the parent's context.
		if (this.getParent() != null) {
			tempContext = this.getParent();
		}
		else {
			tempContext = this;
		}
		Context context = tempContext;
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				context);
		builder.setMessage(message);

		Dialog alert = builder.create();
		alert.show();
		// The OK button is found by resource name after show(), when the dialog's views exist; if
		// it is found, pressing it closes the screen as well as the dialog.
		int okButtonId = this.getResources().getIdentifier("buttonok", "id", this.getPackageName());
		if (okButtonId > 0) {
			Button buttonok = (Button) alert.findViewById(okButtonId);
			
			buttonok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}
	
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }

}
