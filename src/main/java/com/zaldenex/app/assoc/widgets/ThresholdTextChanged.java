/*
 * Declares a single callback that hands implementers the edited text as an Editable.
 */
package com.zaldenex.app.assoc.widgets;

import android.text.Editable;

public interface ThresholdTextChanged {
    void onThersholdTextChanged(Editable editable);
}
