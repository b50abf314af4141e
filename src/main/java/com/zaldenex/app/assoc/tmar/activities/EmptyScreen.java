/*
 * Shows a screen with no content of its own; init only clears the title of the action bar found by
 * its topbar id.
 */
package com.zaldenex.app.assoc.tmar.activities;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.widgets.ActionBar;

/**
 * Empty screen for TMAR application.
 */
public class EmptyScreen extends ActivityScreen {

    /**
     * Initialize empty screen.
     */
    public void init() { 
        ActionBar actionBarHeader = (ActionBar) findViewById(R.id.topbar);
        actionBarHeader.setTitle("");
    }
}
