package com.zaldenex.app.assoc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaldenex.app.assoc.acr.R;

/**
 * EditText that tells its ThresholdTextChanged listener about a change of text once the text has
 * stayed unchanged for the threshold (ms), so a search runs when typing pauses. Typed text and
 * setText both count. With disableThresholdOnEmptyInput an emptied box is reported at once. The
 * listener is always called from a posted message, never inside the change itself.
 */
public class ThresholdEditText extends EditText {

	private static final int DEFAULT_THRESHOLD = 500;

	private int threshold = DEFAULT_THRESHOLD;
	private boolean disableThresholdOnEmptyInput = false;
	private ThresholdTextChanged listener;
	private final Handler handler = new Handler();

	private final Runnable notifier = new Runnable() {
		public void run() {
			if (listener != null) {
				listener.onThersholdTextChanged(getText());
			}
		}
	};

	public ThresholdEditText(Context context) {
		super(context);
		init(null);
	}

	public ThresholdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ThresholdEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ThresholdEditText);
			threshold = a.getInt(R.styleable.ThresholdEditText_threshold, DEFAULT_THRESHOLD);
			disableThresholdOnEmptyInput = a.getBoolean(
					R.styleable.ThresholdEditText_disableThresholdOnEmptyInput, false);
			a.recycle();
		}
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A replace that changes nothing (clearing an empty box) is no change.
				if (before == 0 && count == 0) {
					return;
				}
				handler.removeCallbacks(notifier);
				boolean now = disableThresholdOnEmptyInput && s.length() == 0;
				handler.postDelayed(notifier, now ? 0 : threshold);
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** The pause, in ms, after which a change is reported. */
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public void setOnThresholdTextChanged(ThresholdTextChanged listener) {
		this.listener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(notifier);
		super.onDetachedFromWindow();
	}
}
