package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.DiscussionManager;
import com.zaldenex.app.assoc.tmar.model.DiscussionsDataItem;
import com.zaldenex.framework11.model.Messages;

import java.util.Date;
import java.util.Vector;

/**
 * Shows one discussion message (the "index" of the manager's list); its menu replies to the list
 * or to the sender through PostMessageScreen.
 */
public class DiscussionDetailsScreen extends ActivityScreen {

	private Messages.Item message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Vector<Object> discussions = DiscussionManager.getInstance().getDisscusions();
		int index = getIntent().getIntExtra("index", 0);
		if (discussions == null || index < 0 || index >= discussions.size()) {
			finish();
			return;
		}
		message = ((DiscussionsDataItem) discussions.get(index)).getDiscussionData();

		((TextView) findViewById(R.id.text1)).setText(message.getAuthorName());
		((TextView) findViewById(R.id.text2)).setText(message.getSubject());
		((TextView) findViewById(R.id.text3)).setText(message.getListName());
		((TextView) findViewById(R.id.date)).setText(AndroidUtils.getDateLong(this, new Date(message.getPostedOn())));
		((TextView) findViewById(R.id.text4)).setText(message.getBody());
	}

	@Override
	public void init() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.discussion_details_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.reply_to_list:
			reply(true, message.getListName(), message.getListKey());
			break;
		case R.id.reply_to_sender:
			reply(false, message.getAuthorName(), message.getAuthorKey());
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Opens PostMessageScreen as a reply to this message, to its group or to its author. */
	private void reply(boolean toList, String recipientName, String recipientKey) {
		setScreenTracker(toList ? "Reply To List" : "Reply To Sender");
		Intent intent = new Intent((String) metaData.get("PostMessageRootVC"));
		setTrackerKeyToIntent(intent, getTrackerKeyFromIntent());
		intent.putExtra("moduleKey", getIntent().getStringExtra("moduleKey"));
		intent.putExtra("subject", message.getSubject());
		intent.putExtra("isRecipientGroup", toList);
		intent.putExtra("recipientName", recipientName);
		intent.putExtra("recipientKey", recipientKey);
		intent.putExtra("messageKey", message.getMessageKey());
		startActivity(intent);
	}
}
