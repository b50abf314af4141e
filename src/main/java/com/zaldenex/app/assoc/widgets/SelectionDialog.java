package com.zaldenex.app.assoc.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SelectionDialog extends Dialog {


    /**
     * Creates a dialog window that uses the default dialog theme.  *
     */
    public SelectionDialog(Context context) {
        super(context);
    }

    /**
     * Creates a dialog window that uses a custom dialog style.  *
     *
     * @param context    The context in which the dialog should run. In particular, it *
     *                   uses the window manager and theme from this context to *
     *                   present its UI. *
     * @param theme      A style resource describing the theme to use for the window. *
     */
    protected SelectionDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Creates a dialog window that uses the default dialog theme.  *
     *
     * @param context          The context in which the dialog should run. In particular, it *
     *                         uses the window manager and theme from this context to *
     *                         present its UI. *
     * @param cancelable       Whether the dialog can be canceled. *
     * @param cancelListener   Listener to be called when the dialog is canceled. *
     */
    public SelectionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * Helper class for creating a custom dialog
     * */
    public static class Builder {
        Context context;
        String message;
        View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A non-null message wins over any view passed to setView, which is then never shown.
         */
        public Builder setMessage(String message){
            this.message = message;
            return this;
        }

        public Builder setMessage(int message){
            this.message = context.getText(message).toString();
            return this;
        }

        /**
         * The view must not already have a parent, or adding it to the content area fails.
         */
        public Builder setView(View view){
            contentView = view;
            return this;
        }


        /**
         * Returns null when the app package has no "Dialog" style, so callers must check the
         * result before calling show().
         */
        public SelectionDialog create(){
            LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            int dialogResID = context.getResources().getIdentifier("Dialog", "style",
                    context.getPackageName());
            SelectionDialog dialog = null;
            if(dialogResID>0) {
                dialog = new SelectionDialog(context, dialogResID);
                // Resources are looked up by name at runtime, so renaming this layout or its
                // "message" or "content" ids still compiles but silently drops that part of the
                // dialog.
                int inflateViewResID = context.getResources().getIdentifier("selection_input_dialog", "layout",
                        context.getPackageName());
                // If the layout is missing, the themed dialog is still returned, but with no
                // content.
                if (inflateViewResID > 0) {
                    View inflateView = inflater.inflate(inflateViewResID, null);
                    dialog.addContentView(inflateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    // a message takes precedence over a custom content view
                    if (message != null) {
                        int msgResID = context.getResources().getIdentifier("message", "id",
                                context.getPackageName());
                        if (msgResID > 0)
                            ((TextView) inflateView.findViewById(msgResID)).setText(message);
                    } else if (contentView != null) {
                        int contentID = context.getResources().getIdentifier("content", "id",
                                context.getPackageName());
                        // Clears whatever the layout placed in the content area so only the
                        // supplied view is shown.
                        if (contentID > 0) {
                            ((LinearLayout) inflateView.findViewById(contentID)).removeAllViews();
                            ((LinearLayout) inflateView.findViewById(contentID)).addView(contentView, new
                                    ViewGroup.LayoutParams
                                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                    dialog.setContentView(inflateView);
                }
            }
            return dialog;
        }

    }

}
