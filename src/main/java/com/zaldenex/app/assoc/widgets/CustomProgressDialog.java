/*
 * Builds a progress dialog that cannot be cancelled, from the "custom_dialog" layout and the
 * "Dialog" style, both found by name at run time. The Builder collects a title, a message and an
 * optional content view. create copies them into the inflated layout and then makes that layout
 * the dialog's content. create returns null when the style is missing, and a dialog without this
 * layout when the layout is missing.
 */
package com.zaldenex.app.assoc.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * Custom Progress Dialog, based on the Dialog type.
 * If want to show some kind of progress somewhere where no Dialog is necessary then inflate
 * the view at your own way to the layout. 
 */
public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(Context context) {
		super(context);
	}
    public CustomProgressDialog(Context context, boolean cancelable,OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
    
    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Holds settings until create runs; each setter returns the builder so calls can be chained.
     */
    public static class Builder {
        private Context context;
        private View contentView;
        private String title, message;
        
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}
        public CustomProgressDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			CustomProgressDialog dialog = null;
			int resID = context.getResources().getIdentifier("Dialog","style",context.getPackageName());
			if(resID>0){
				dialog = new CustomProgressDialog(context, resID);
				// Cancelability is fixed to false here, whatever the builder was given, so the
				// dialog stays until code dismisses it.
				dialog.setCancelable(false);
				resID = context.getResources().getIdentifier("custom_dialog", "layout",
						context.getPackageName());
				if(resID>0){
					View layout = inflater.inflate(resID,null);
					dialog.addContentView(layout, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

					if (title != null) {
						resID = context.getResources().getIdentifier("title", "id",
								context.getPackageName());
						if(resID>0){
							((TextView) layout.findViewById(resID)).setText(title);
						}
					}
					// A message wins over a content view; with both set, only the message is
					// shown.
					if (message != null) {
						resID = context.getResources().getIdentifier("message", "id",
								context.getPackageName());
						if(resID>0){
							((TextView) layout.findViewById(resID)).setText(message);
						}
					} else if (contentView != null) {
						// Unlike the alert dialog, this does not clear the content container, so
						// the custom view is appended after any children the layout already has
						// there.
						resID = context.getResources().getIdentifier("content", "id",
								context.getPackageName());
						if(resID>0){
							((LinearLayout) layout.findViewById(resID)).addView(contentView,
									new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));
						}
					}
					dialog.setContentView(layout);
				}
			}
            return dialog;
        }
    }
}
