package com.zaldenex.app.assoc;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost, its TabSpec, ActivityGroup and TabActivity only record
 * calls: they start no tab content and keep no current child. These shadows replace them and
 * shadow nothing, so the platform's own code runs, as on a phone. Declared for all tests in
 * robolectric.properties, so that every test runs in one sandbox.
 */
public final class RealTabs {

    private RealTabs() {
    }

    /** The platform's tab host; its content activities start as embedded activities. */
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
        public Host() {
            AppTestSupport.allowEmbeddedActivities();
        }
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }
}
