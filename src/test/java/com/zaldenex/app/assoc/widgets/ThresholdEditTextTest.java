/*
 * Checks that ThresholdEditText reports its text only after a pause in edits as long as the
 * threshold. With a 1000 ms threshold, edits 600 ms apart report nothing, and only the last text
 * is reported.
 */
package com.zaldenex.app.assoc.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThresholdEditTextTest {

    @Test
    public void typingReportsTheTextOnceItPauses() {
        ThresholdEditText box = new ThresholdEditText(RuntimeEnvironment.getApplication());
        final List<String> reported = new ArrayList<String>();
        box.setThreshold(1000);
        box.setOnThresholdTextChanged(new ThresholdTextChanged() {
            public void onThersholdTextChanged(Editable editable) {
                reported.add(editable.toString());
            }
        });

        box.setText("ja");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        box.setText("jan");
        // Each setText restarts the wait: only 600 ms have passed since jan was set, so nothing is
        // reported yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, reported.size());

        // 500 more makes 1100 ms since the last edit, past the 1000 ms threshold, so exactly one
        // report of jan follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, reported.size());
        assertEquals("jan", reported.get(0));
    }
}
