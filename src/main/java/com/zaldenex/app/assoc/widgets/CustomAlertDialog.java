/*
 * Builds themed alert dialogs from a style, layouts and ids that are all looked up by name.
 * Callers set the title, message, detail text, a custom content view and cancelability on the
 * Builder. They then call create for the standard layout or createVertical for the vertical one.
 * Both methods fill the inflated layout's title, message and content slots and make it the
 * dialog's content. Both return null when the "Dialog" style is not found, and a dialog without
 * this layout when the layout is not found.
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
 * Custom Alert Dialog built from the "custom_alert_dialog" layouts
 */
public class CustomAlertDialog extends Dialog {

    protected CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public CustomAlertDialog(Context context, boolean cancelable,OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
    public CustomAlertDialog(Context context) {
		super(context);
	}

    /**
     * Collects dialog settings; nothing is inflated until create or createVertical runs, so the
     * setters can be called in any order and the last value for each wins.
     */
    public static class Builder {
        Context context;
        String title;
        String message;
        String messageDetail;
        View contentView;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        boolean cancelable = true;
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageDetail(String messageDetail) {
            this.messageDetail = messageDetail;
            return this;
        }       

        public Builder setMessage(int message) {
            // Resolves the string resource immediately, using the builder's context.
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

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		
        public Builder setView(View view) {
			this.contentView = view;
			return this;
		}

        /**
         * Looks up the "Dialog" theme and the "custom_alert_dialog" layout by name. It then copies
         * each non-null setting into the view with the matching id name (title, message, content,
         * messagedetails); a setting left null keeps whatever the layout shows.
         */
        public CustomAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CustomAlertDialog dialog = null;
            int resID = context.getResources().getIdentifier("Dialog","style",context.getPackageName());
            if (resID > 0){
            	dialog = new CustomAlertDialog(context, resID);
            	resID = context.getResources().getIdentifier("custom_alert_dialog", "layout",
                        context.getPackageName());
            	if(resID>0){
            		View layout = inflater.inflate(resID,null);
                	dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					dialog.setCancelable(cancelable);
					if (title != null) {
						resID = context.getResources().getIdentifier("title", "id",
								context.getPackageName());
						if (resID > 0) {
							((TextView) layout.findViewById(resID)).setText(title);
						}
					}
					// A message takes precedence: when both a message and a content view are set,
					// the content view is ignored.
					if (message != null) {
						resID = context.getResources().getIdentifier("message", "id",
								context.getPackageName());
						if (resID > 0) {
							((TextView) layout.findViewById(resID)).setText(message);
						}
					} else if (contentView != null) {
						// The content container's own children are removed first, so the custom
						// view replaces them rather than appearing beside them.
						resID = context.getResources().getIdentifier("content", "id",
								context.getPackageName());
						if (resID > 0) {
							((LinearLayout) layout.findViewById(resID)).removeAllViews();
							((LinearLayout) layout.findViewById(resID)).addView(contentView,
									new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));
						}
					}

					// Detail text is filled only here; createVertical does not read messageDetail.
					if (messageDetail != null) {
						resID = context.getResources().getIdentifier("messagedetails", "id",
								context.getPackageName());
						if (resID > 0) {
							((TextView) layout.findViewById(resID)).setText(messageDetail);
						}
					}
					// Makes the filled layout the dialog's content, replacing what addContentView
					// added earlier.
					dialog.setContentView(layout);
            	}
            }   
			return dialog;
        }
        
        /**
         * Follows the same steps as create, but uses the "custom_alert_dialog_vertical" layout and
         * leaves out the detail text.
         */
        public CustomAlertDialog createVertical() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CustomAlertDialog dialog = null;
            int resID = context.getResources().getIdentifier("Dialog","style",context.getPackageName());
            if (resID > 0){
            	dialog = new CustomAlertDialog(context, resID);
            	resID = context.getResources().getIdentifier("custom_alert_dialog_vertical", "layout",
                        context.getPackageName());
            	if(resID>0){
            		View layout = inflater.inflate(resID,null);
                	dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					dialog.setCancelable(cancelable);
					if (title != null) {
						resID = context.getResources().getIdentifier("title", "id",
								context.getPackageName());
						if (resID > 0) {
							((TextView) layout.findViewById(resID)).setText(title);
						}
					}
					if (message != null) {
						resID = context.getResources().getIdentifier("message", "id",
								context.getPackageName());
						if (resID > 0) {
							((TextView) layout.findViewById(resID)).setText(message);
						}
					} else if (contentView != null) {
						resID = context.getResources().getIdentifier("content", "id",
								context.getPackageName());
						if (resID > 0) {
							((LinearLayout) layout.findViewById(resID)).removeAllViews();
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
