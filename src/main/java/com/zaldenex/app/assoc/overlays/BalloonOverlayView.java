package com.zaldenex.app.assoc.overlays;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

/**
 * An view for displaying the information in a {@link OverlayItem}. This
 * information is shows in a balloon. The view has the title and snippet for the
 * item.
 */
public class BalloonOverlayView extends FrameLayout {

    private LinearLayout layout;
    private TextView title;
    private TextView snippet;

    /**
     * Create a new BalloonOverlayView.
     * 
     * @param context - The activity context.
     * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
     * when rendering this view.
     */
    public BalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context);
        
        // 10 px of padding on the left and right. The bottom padding raises the content by
        // balloonBottomOffset pixels above the anchor point.
        setPadding(10, 0, 10, balloonBottomOffset);

        layout = new LinearLayout(context);
        layout.setVisibility(VISIBLE);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Layout and ids are resolved by name at runtime. A missing resource yields 0 and that
        // part is skipped, leaving title or snippet null.
        int inflateViewResID = context.getResources().getIdentifier("balloon_map_overlay", "layout", context.getPackageName());
        if (inflateViewResID > 0) {
	        // Inflated with layout as root, so the inflated views are attached to it.
	        View v = inflater.inflate(inflateViewResID, layout);

	        int titleResID = context.getResources().getIdentifier("balloon_item_title", "id", context.getPackageName());
	        if (titleResID > 0) {
	        	title = (TextView) v.findViewById(titleResID);
	        }
	        
	        int snippetResID = context.getResources().getIdentifier("balloon_item_snippet", "id", context.getPackageName());
	        if (snippetResID > 0) {
	        	snippet = (TextView) v.findViewById(snippetResID);
	        }
	        
	        int closeResID = context.getResources().getIdentifier("close_img_button", "id", context.getPackageName());
	        if (closeResID > 0) {
		        ImageView close = (ImageView) v.findViewById(closeResID);
		        close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides only the inner layout. The frame stays attached to the map, and
						// setData shows the layout again.
						layout.setVisibility(GONE);
					}
				});
	        }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, 
            LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;
        addView(layout, params);
    }

    /**
     * Sets the view data from a given overlay item.
     * 
     * @param item - The overlay item containing the relevant view data (title
     * and snippet). 
     */
    public void setData(OverlayItem item) {
    	// Undoes a close-button hide left over from the previous item.
    	layout.setVisibility(VISIBLE);
    	// A null title or snippet hides its field rather than leaving stale text from the previous
    	// item.
    	if (item.getTitle() != null) {
            title.setVisibility(VISIBLE);
            title.setText(item.getTitle());
        } else {
        	title.setVisibility(GONE);
        }
        if (item.getSnippet() != null) {
            snippet.setVisibility(VISIBLE);
            snippet.setText(item.getSnippet());
        } else {
        	snippet.setVisibility(GONE);
        }
    }
}
