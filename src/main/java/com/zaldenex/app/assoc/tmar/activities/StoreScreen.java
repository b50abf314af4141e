/*
 * Shows a filtered, paged product list fetched through StoreManager, with a cart item badge and
 * links to product details, a filter picker and a cart web view. onCreate builds the footers and
 * adapter, applies optional metaData overrides and calls loadData. getProducts and
 * getShoppingCartSummary are given this screen, and their replies come back through
 * handleResponse, which posts its work to the main looper and branches on the reply's type: a
 * Vector carries a page of products, a JsonModel carries the cart count, and a Response or String
 * shows the empty or error text. loadData and handleResponse share storePageOffset and
 * isSessionShowMoreCalled: a Show More tap sets the flag, and the offset moves forward only when
 * the matching Vector arrives.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityListScreen;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.StoreManager;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.model.ProductsDataItem;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Products;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

import java.util.Vector;

public class StoreScreen extends ActivityListScreen implements AdapterView.OnItemClickListener {

	private static final int	PRODUCTDETAIL_REQUEST	= 1;
	private static final int	VIEWSHOPPINGCART_REQUEST	= 2;
	/**
	 * Request code for the filter picker; a non-null result reloads the list from offset 1.
	 */
	private static final int TYPE_SELECT_STORE = 0;
	/**
	 * Start offset of the page last loaded. It starts at 1, is reset to 1 on a filter change or
	 * refresh, and moves forward by STORE_ITEMS only in handleResponse.
	 */
	private int					storePageOffset = 1;
	private StoreManager 		storeManager = null;

	/**
	 * setFooter keeps at most one of these footers or loadingFooter on the list; dummyfooter is
	 * added in onCreate before the adapter is set.
	 */
	private TextView			showmoreFooter, dummyfooter;
	private LinearLayout				loadingFooter;

	private SimpleListAdapter	mListAdapter	= null;

	private TextView			lbl_category	= null;

	private TextView			emptyText		= null;
	
	private String selectedFilter = "All";
	/**
	 * Filter names taken from the reply when storePageOffset is 1. Being static, the value
	 * outlives the instance until onDestroy sets it to null.
	 */
	static Vector<String> storeFilter = null;
	
	private ListView mListView = null;
	
	// this is the default resource ids used for show/hide progress dialog. These can be overridden by metaData.
	private int default_show_progress_dialog_title_resId = R.string.please_wait;
	private int default_show_progress_dialog_msg_resId = R.string.loading;
	
	/**
	 * Page size sent with every product request.
	 */
	private final int STORE_ITEMS = 10;
	
	/**
	 * True from a Show More tap until its reply is handled. It makes loadData ask for the next
	 * page and handleResponse move storePageOffset forward.
	 */
	private boolean isSessionShowMoreCalled = false;
	/**
	 * Total count from the last product reply, compared with the adapter's row count to decide
	 * whether Show More is offered.
	 */
	private int	storeTotalResults = 0;
	/**
	 * Cart item count text from the last JsonModel reply, passed on to product details.
	 */
	private String	numberOFCarts = "";
	
	private LoginManager loginManager;
	private View shopping_cart_wrapper, numberOFCarts_wrapper;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Without plist info the rest of setup is skipped.
		if (getPlistInfo() == null) {
			return;
		}
		
		loginManager = LoginManager.getInstance();
		storeManager = StoreManager.getInstance();
		
		shopping_cart_wrapper = findViewById(R.id.shopping_cart_wrapper);
		numberOFCarts_wrapper = findViewById(R.id.numberOFCarts_wrapper);
		lbl_category = (TextView) findViewById(R.id.label_category);
		isSessionShowMoreCalled = false;
		TextView title = (TextView) findViewById(R.id.title);
		String screenName = getScreenName();
		
		if(!U.isEmpty(screenName)) {
			title.setText(screenName);
		}
		else {
			title.setText("Store");
		}

		emptyText = (TextView) findViewById(R.id.emptyText);

		int adapter_entry_resId = R.layout.list_item_entry;
		
		// An empty saved filter counts as All, both for the label and for the request.
		selectedFilter = storeManager.getSelectedStoreFilterFromPreferences();
		
		if(selectedFilter.equals(""))
			selectedFilter = "All";		
		
			// With no profile the cart controls are hidden. Otherwise the cart summary is
			// requested, and its JsonModel reply fills the count badge in handleResponse.
			Contacts.Item profile = (Contacts.Item) loginManager.getProfile();
			if(profile == null) {
				shopping_cart_wrapper.setVisibility(View.INVISIBLE);
				showProgressBar(false);
				numberOFCarts_wrapper.setVisibility(View.GONE);
			}
			else {
		        showProgressBar(true);
		        storeManager.getShoppingCartSummary(true, this);
				shopping_cart_wrapper.setVisibility(View.VISIBLE);
				numberOFCarts_wrapper.setVisibility(View.VISIBLE);
			}
		
		shopping_cart_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The cart opens only when an action is registered under this key. The web view
				// gets the cart URL, the login credentials and a header as extras, and its return
				// is handled in onActivityResult.
				String cartAction = DubIntents.getDubIntent("CustomWebViewRootVC");
				if (!(cartAction == null) && cartAction.length() > 0) {
					setScreenTrackerConCat(" View Shopping Cart");
 
					Intent i = new Intent();
					i.setAction(cartAction);
					i.setPackage(getPackageName());
					i.putExtra("url", storeManager.makeViewCartSpecUrl());
					i.putExtra("buttonText", "Back");
					i.putExtra("userID", loginManager.getCredentials().getUser());
					i.putExtra("password", loginManager.getCredentials().getPassword());
					i.putExtra("webViewHeader", "Shopping Cart");
					startActivityForResult(i, VIEWSHOPPINGCART_REQUEST);
				}
			}
		});

        LayoutInflater inflater = getLayoutInflater();

        loadingFooter = (LinearLayout)inflater.inflate(R.layout.directory_listview_footer, null);
        loadingFooter.setOnClickListener(null);

        ((TextView)loadingFooter.findViewById(R.id.text)).setText("Loading ...");
        
        dummyfooter = (TextView)inflater.inflate(R.layout.listview_header_footer, null);
        dummyfooter.setOnClickListener(null);
        dummyfooter.setText("");
        
        // Tapping Show More swaps in the loading footer, sets the flag, and makes loadData request
        // the page after the current one.
        showmoreFooter = (TextView)inflater.inflate(R.layout.listview_header_footer, null);
        showmoreFooter.setText("Show More");
        showmoreFooter.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(final View v) {
                  setFooter(ListFooter.loading);
                  isSessionShowMoreCalled = true;
                  // load new page of data
                  loadData();
             }
        });

		lbl_category.setText("Viewing : " + selectedFilter);
		
		mListView = getListView();
		
		mListView.addFooterView(dummyfooter);

		// The dialog uses the default resource ids because the metaData overrides are read below.
		// Those overrides apply to later show and hide calls.
		showProgressDialog(true, default_show_progress_dialog_title_resId, default_show_progress_dialog_msg_resId);

		if (!metaData.isEmpty()) {

			// resId to use for list item entry layouts
			if (metaData.containsKey("adapter-entry-resId")) {
				adapter_entry_resId = (Integer) metaData.get("adapter-entry-resId");
			}
			// this is the title resId to use for showing progress dialog. This is optional.
			if (metaData.containsKey("show-progress-dialog-title-resId")) {
				default_show_progress_dialog_title_resId = (Integer) metaData.get("show-progress-dialog-title-resId");
			}
			// this is an optional msg resId to use for showing progress dialog. This is optional.
			if (metaData.containsKey("show-progress-dialog-msg-resId")) {
				default_show_progress_dialog_msg_resId = (Integer) metaData.get("show-progress-dialog-msg-resId");
			}

			// names of fields to use for populating the list item entry views
			if (metaData.containsKey("adapter-entry-fields")) {
				defaultFields = (String) metaData.get("adapter-entry-fields");
			}

			// names of colors to use for populating the list item entry views
			if (metaData.containsKey("adapter-entry-colors")) {
				defaultColor = (String) metaData.get("adapter-entry-colors");
			}

		}

		// The adapter reads the inherited objects list, which resetSearch and handleResponse
		// change before they notify it.
		mListAdapter = new SimpleListAdapter(this, objects, "", adapter_entry_resId);
		getListView().setAdapter(mListAdapter);
		
		ProductsDataItem.setBaseAdapter(mListAdapter);

		// Back Button
		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		// Tapping the category bar opens the filter picker with the current filter. Its return
		// arrives under TYPE_SELECT_STORE.
		findViewById(R.id.bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				setScreenTrackerConCat(" Filter");
				Intent i = new Intent();
				i.setAction(DubIntents.getDubIntent("StoreFiltersRootVC"));
				i.putExtra("selectedFilter", selectedFilter);
				
				startActivityForResult(i, TYPE_SELECT_STORE);
			}
		});
		
		mListView.setOnItemClickListener(this);
		
		// Requests the first page; isSessionShowMoreCalled was set to false above, so this is a
		// fresh load.
		loadData();
        
	}
	
	@Override
	public void init() {
	}

	/**
	 * Requests STORE_ITEMS products for selectedFilter. A fresh load empties the list and starts
	 * at storePageOffset. A Show More load starts at storePageOffset + STORE_ITEMS, giving offsets
	 * 1, then 11, then 21 as each reply moves storePageOffset forward.
	 */
	private void loadData() {
		int pageOffset = 0;
		int pageSize = 0;
		if(isSessionShowMoreCalled) {
			// During Show More the footer shows loading, so the top progress bar is hidden.
			showProgressBar(false);
			pageOffset = storePageOffset+STORE_ITEMS;
			pageSize = STORE_ITEMS;
		} else {
			resetSearch();
			pageOffset = storePageOffset;
			pageSize = STORE_ITEMS;
		}
		storeManager.getProducts(false, this, pageOffset, pageSize, selectedFilter, isSessionShowMoreCalled);
	}

	/**
	 * Takes all three footers off the list and resets their text colour, then adds only the one
	 * asked for; nothing leaves the list with no footer.
	 */
	private void setFooter(ListFooter footer) {
		showmoreFooter.setTextColor(Color.BLACK);
		dummyfooter.setTextColor(Color.BLACK);
		mListView.removeFooterView(showmoreFooter);
		mListView.removeFooterView(loadingFooter);
		mListView.removeFooterView(dummyfooter);
        
		if(footer == ListFooter.showmore) {
             showmoreFooter.setVisibility(View.VISIBLE);
             mListView.setItemsCanFocus(true);
             showmoreFooter.setTextColor(Color.WHITE);
             
             // The true flag makes the footer selectable, so it can take focus and the highlight
             // set up below.
             mListView.addFooterView(showmoreFooter,null,true);
             
             ViewHighlightController.enableHighlightWithSquareBackgroundDrawable(showmoreFooter);
		}
		else if (footer == ListFooter.loading) {
			 loadingFooter.setVisibility(View.VISIBLE);
        	 mListView.addFooterView(loadingFooter);
		}
		else if (footer == ListFooter.nothing) {
		}
	}
	
	private void showProgressBar(final boolean isVisisble) {

		if(isVisisble){
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		}

	}
	
	/**
	 * Empties the shared objects list and tells the adapter, so the rows disappear at once.
	 */
	private void resetSearch() {
		objects.clear();
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		try {
			// Each row's tag holds a DataItem wrapping a Products.Item. Any exception here, such
			// as a failed cast, is logged and the tap is ignored.
			DataItem item = (DataItem) view.getTag();

			if (item != null) {
				Products.Item storeItem = (Products.Item) item.get();
				String product_id = storeItem.getProductId();
				// The item is stored in StoreManager even when it has no product id. Only items
				// with an id open the details screen.
				storeManager.setSelectedStoreItem(storeItem);
				if (!AndroidUtils.isEmpty(product_id)) {
					Intent i = new Intent();
					setScreenTracker("Product Detail");
					setTrackerKeyToIntent(i, "Product");
					i.setAction(DubIntents.getDubIntent("ProductDetailsRootVC"));
					i.putExtra("product_id", product_id);
					i.putExtra("numberOfCarts", numberOFCarts);

					startActivityForResult(i, PRODUCTDETAIL_REQUEST);
				}
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in StoreScreen");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's new filter is read from preferences, not from the returned intent. Any
		// non-null intent resets the offset to 1 and reloads.
		if (requestCode == TYPE_SELECT_STORE) {
			if(data != null) {
				resetSearch();
				showProgressDialog(true, default_show_progress_dialog_title_resId, default_show_progress_dialog_msg_resId);		
				emptyText.setVisibility(View.GONE);
				showmoreFooter.setVisibility(View.GONE);
				loadingFooter.setVisibility(View.GONE);
				selectedFilter = storeManager.getSelectedStoreFilterFromPreferences();		
				if(selectedFilter.equals(""))
					selectedFilter = "All";
				lbl_category.setText("Viewing : " + selectedFilter);
				storePageOffset = 1;
				isSessionShowMoreCalled = false;
				loadData();
			} 
		} else if(requestCode == PRODUCTDETAIL_REQUEST) {
				// ProductDetailsScreen sets this static flag after an item is added. It is cleared
				// here so each addition triggers one cart-summary refresh.
				if(ProductDetailsScreen.add2cartSucess == true) {
					ProductDetailsScreen.add2cartSucess = false;
			        showProgressBar(true);
					storeManager.getShoppingCartSummary(true, this);
					shopping_cart_wrapper.setVisibility(View.VISIBLE);
					numberOFCarts_wrapper.setVisibility(View.VISIBLE);
				}
				
		} else if(requestCode == VIEWSHOPPINGCART_REQUEST) {
				ProductDetailsScreen.add2cartSucess = false;
		        showProgressBar(true);
				storeManager.getShoppingCartSummary(true, this);
				shopping_cart_wrapper.setVisibility(View.VISIBLE);
				numberOFCarts_wrapper.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void handleResponse(final Object response) {
		// Posting to the main looper lets the runnable change views whichever thread delivered the
		// reply.
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				showProgressBar(false);
				showProgressDialog(false, default_show_progress_dialog_title_resId, default_show_progress_dialog_msg_resId);
				
				// A Vector reply holds the products at index 0, the total count as a string at
				// index 1 and the filter names at index 2. Its items replace the current list
				// contents.
				if (response instanceof Vector<?>) {
					objects.clear();
					if(isSessionShowMoreCalled) {
						// A pending Show More is marked done here, for example moving the offset
						// from 1 to 11.
						storePageOffset = storePageOffset+STORE_ITEMS;
						isSessionShowMoreCalled = false;
					}
					@SuppressWarnings("unchecked")
					Vector<Object> dataWithTotalResults = (Vector<Object>) response;
					@SuppressWarnings("unchecked")
					Vector<Object> items = (Vector<Object>) dataWithTotalResults.get(0);//Products
					
					// Filter names are only read when the offset is 1, so Show More replies leave
					// storeFilter as it was.
					if(storePageOffset == 1) {
						@SuppressWarnings("unchecked")
						Vector<String> vstoreFilter = (Vector<String>) dataWithTotalResults.get(2);//Filters
						storeFilter = vstoreFilter;
					}
					// An empty total counts as 0. Any other value is trimmed and parsed with
					// Integer.parseInt, which throws on non-numeric text.
					String totalResults = ((String)dataWithTotalResults.get(1));
					if(AndroidUtils.isEmpty(totalResults)) {
						storeTotalResults = 0;
					} else {
						storeTotalResults = Integer.parseInt(totalResults.trim());
					}
					objects.addAll(items);
					
					 Log.d("STORE SCREEN, ", "Now Render");
					render();
					
					setFooter(ListFooter.showmore);
					// With a total of 25 and 10 rows, Show More stays; with a total of 10 and 10
					// rows, no footer is left.
					if (storeTotalResults > mListAdapter.getCount()) {
						setFooter(ListFooter.showmore);
					} else {
						setFooter(ListFooter.nothing);
					}
				} else if (response == null) {
					// show No Data ( To show User a msg like no data to show)
					emptyText.setVisibility(View.VISIBLE);
				} else if (response instanceof String) {
					emptyText.setVisibility(View.VISIBLE);
				} else if (response instanceof Response) {
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(((com.zaldenex.framework11.model.Response) response).getErrorText());
					showPrompt(((com.zaldenex.framework11.model.Response) response).getErrorText());
					if(isSessionShowMoreCalled) {
						isSessionShowMoreCalled = false;
						setFooter(ListFooter.showmore);// reset to show UI without "Loading" footer
					}
				} else if (response instanceof JsonModel) {
					// Cart-summary reply: a missing totalItems becomes an empty string, and the
					// badge shows it after a leading space.
					String totalItems = ((JsonModel) response).getString("totalItems");
					totalItems = totalItems == null ? "" : totalItems;
					numberOFCarts = totalItems;
					numberOFCarts_wrapper.setVisibility(View.VISIBLE);
					TextView view = (TextView) findViewById(R.id.numberOFCarts);
					view.setText(" " + numberOFCarts);
				}

			}
		});
	}

	/**
	 * Notifies the adapter first, then turns on row highlighting using each row's border view.
	 */
	private void render() {
		mListAdapter.notifyDataSetChanged();
		ViewHighlightController.enableHighlightForList(getListView(), R.id.roster_entry_border);
	}
	
	/**
	 * Enums for list footer states
	 */
	private enum ListFooter {
		showmore, loading, nothing
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuResId = R.menu.common_menu;

		// metaData can replace the default menu resource.
		if (metaData.containsKey("home-menu-resId")) {// Override with filtered menu Res Id  
			Integer integerValue = (Integer) metaData.get("home-menu-resId");
			menuResId = integerValue.intValue();
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuResId, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			// Refresh repeats the filter-return reset: it re-reads the saved filter and reloads
			// from offset 1. It does not hide the empty text.
			case R.id.refresh:
				if(storeManager != null) {
					resetSearch();
					showProgressDialog(true, default_show_progress_dialog_title_resId, default_show_progress_dialog_msg_resId);
					showmoreFooter.setVisibility(View.GONE);
					loadingFooter.setVisibility(View.GONE);
					isSessionShowMoreCalled = false;
					selectedFilter = storeManager.getSelectedStoreFilterFromPreferences();		
					if(selectedFilter.equals(""))
						selectedFilter = "All";
					lbl_category.setText("Viewing : " + selectedFilter);
					storePageOffset = 1;
					loadData();
				}
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the static filter list that this screen filled.
		storeFilter = null;
	}
	
	/**
	 * Uses the application context, so the toast does not hold a reference to this activity.
	 */
	private void showPrompt(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
