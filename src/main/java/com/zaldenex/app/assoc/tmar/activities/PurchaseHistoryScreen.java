package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.manager.MyCardManager;
import com.zaldenex.app.assoc.tmar.model.SubSystemListDataItem;
import com.zaldenex.framework11.model.Subsystems;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class displays the purchase history of the member, filtered by the sub-system chosen in
 * SubSystemListScreen.
 */
public class PurchaseHistoryScreen extends ActivityListScreen {

	private static final int SUBSYSTEMREQUESTCODE = 1;
	/** SubSystemListScreen hands back the chosen sub-system with this result code. */
	private static final int SUBSYSTEMSELECTED = 101;

	private SimpleListAdapter mListAdapter = null;
	private ProgressBar progressBar = null;
	private TextView filterLabel = null;
	private View emptyView = null;
	private String selectedSubSystem = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.actiontitle)).setText("Purchase History");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		filterLabel = (TextView) findViewById(R.id.label_filter);
		emptyView = findViewById(android.R.id.empty);
		emptyView.setVisibility(View.GONE);

		// A new visit starts unfiltered, so the list marks the configured default again.
		SubSystemListDataItem.setSelectedListItemKey(null);
		Button filterButton = (Button) findViewById(R.id.filter);
		filterButton.setText("Filter");
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				setScreenTrackerConCat(" Sub System");
				startActivityForResult(new Intent(DubIntents.getDubIntent("SubSystemListRootVC")), SUBSYSTEMREQUESTCODE);
			}
		});

		mListAdapter = new SimpleListAdapter(this, objects, "", R.layout.list_item_entry);
		getListView().setAdapter(mListAdapter);
		loadData();
	}

	@Override
	public void init() {
	}

	private void loadData() {
		progressBar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		Map<String, String> values = new HashMap<String, String>();
		if (selectedSubSystem != null) {
			values.put("subsystem", selectedSubSystem);
		}
		MyCardManager.getInstance().getPurchaseHistory(true, values, this, false);
	}

	/**
	 * A Vector holds the sorted purchases, then the total; anything else is a failure and leaves
	 * the empty view.
	 */
	@Override
	public void handleResponse(final Object resp) {
		progressBar.setVisibility(View.GONE);
		objects.clear();
		if (resp instanceof Vector) {
			objects.addAll((Vector<Object>) ((Vector<Object>) resp).get(0));
		}
		mListAdapter.notifyDataSetChanged();
		emptyView.setVisibility(objects.isEmpty() ? View.VISIBLE : View.GONE);
		renderFilterLabel();
	}

	/** Shows the description of the chosen sub-system, or of the default one. */
	private void renderFilterLabel() {
		MyCardManager myCardManager = MyCardManager.getInstance();
		String key = selectedSubSystem != null ? selectedSubSystem : myCardManager.getDefaultSubSystem();
		for (Object item : myCardManager.getSubSystemList()) {
			Subsystems.Item subsystem = (Subsystems.Item) ((SubSystemListDataItem) item).get();
			if (subsystem.getSubsystem().equalsIgnoreCase(key)) {
				filterLabel.setText(subsystem.getDescription());
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SUBSYSTEMREQUESTCODE && resultCode == SUBSYSTEMSELECTED && data != null) {
			selectedSubSystem = data.getStringExtra("selected_subSystem");
			loadData();
		}
	}
}
