package com.zaldenex.app.assoc.events;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's tab host, which keeps the tabs added but draws no indicators: this one gives the
 * current tab an indicator view with its title, as the platform's tab host does.
 */
@Implements(TabHost.class)
public class IndicatorTabHost extends ShadowTabHost {

    @Implementation
    protected View getCurrentTabView() {
        FrameLayout indicator = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView title = new TextView(RuntimeEnvironment.getApplication());
        title.setId(android.R.id.title);
        title.setText(String.valueOf(getCurrentTabSpec().getTag()));
        indicator.addView(title);
        return indicator;
    }
}
