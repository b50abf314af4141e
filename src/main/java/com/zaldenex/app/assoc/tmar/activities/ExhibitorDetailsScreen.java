/*
 * Shows the exhibitor currently selected in the shared EventsManager: its name, booth numbers with
 * an optional map button, and lists of contacts and products. onCreate reads the intent and
 * metadata, fills the header, and asks loadExhibitorMap for the booth image and coordinates. It
 * then builds the contact and product rows from one shared row layout. Tapping a contact stores it
 * in EventsManager.selectedContactItem before opening the contact detail screen, and onDestroy
 * clears it again. Most methods catch and log their own exceptions, so a failure leaves the screen
 * only partly filled.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Exhibitors;
import com.zaldenex.framework11.model.Products;
import com.zaldenex.framework11.util.U;

/**
 *This class represents the screen where the details of 
 * selected exhibitor is displayed
 */
public class ExhibitorDetailsScreen extends ActivityScreen {
	
	/*
	 * Tag name used for Log statements
	 */
	public static final String TAG = "EXHIBITOR DETAILS SCREEN, ";
	
	/**
	 * Used to represent the navigation to the Details selection screen
	 */
	public static final int VIEW_SELECT_DETAILS = 1;

	/**
	 * Filled only by loadExhibitorMap when map data is already loaded; the map button's listener
	 * needs both values, reading boothCoord[0] as x and boothCoord[1] as y.
	 */
	private String boothImage = "";
	private String[] boothCoord = null;
	private String exhibitor_id;
	private String exhibitorMasterCustomerId;
	private String exhibitorSubCustomerId;
	private LayoutInflater layoutInflater;
	private TextView exhibitor_titleView;
	private TextView exhibitor_booth_text;
	private Button exhibitorviewmapWrapper;
	private ProgressBar myProgressBar;
	/**
	 * Shared singleton that supplies the selected exhibitor, the booth map lookups and the
	 * selected contact slot.
	 */
	private EventsManager eventsManager = EventsManager.getInstance();
	private LinearLayout locationContainer = null;
	private Exhibitors.Item loadedExhibitor = null;
	/**
	 * Intent action for product rows, taken from metaData; while it stays empty, tapping a product
	 * does nothing.
	 */
	private String productDetailAction = "";
	

	@Override
	public void init() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// The bar is shown here and hidden by showProgress(false) at the end of the try, so
			// any exception before that leaves it visible.
			myProgressBar = (ProgressBar) findViewById(R.id.progressbar_default);
			myProgressBar.setVisibility(View.VISIBLE);
			// Reset variables
			boothImage = "";
			boothCoord = null;
			 
			// The product action is read only when metaData has the key; otherwise the empty
			// default is kept.
			if(!metaData.isEmpty())
    		{    
    			if(metaData.containsKey("productDetailAction")){
    				productDetailAction 	= (String)metaData.get("productDetailAction");
    			}
    		}
			layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			locationContainer = (LinearLayout) findViewById(R.id.location_container);
			exhibitor_titleView = (TextView) findViewById(R.id.exhibitor_title);
			exhibitor_booth_text = (TextView) findViewById(R.id.exhibitor_booth_text);
			exhibitorviewmapWrapper = (Button) findViewById(R.id.exhibitor_viewmap_wrapper);
			Intent intent = getIntent();
			
			// These extras are kept in fields, but the exhibitor shown comes from
			// EventsManager.getSelectedExhibitor(), so callers must set that selection before
			// starting this screen.
			exhibitor_id = intent.getStringExtra("exhibitor_id");
			exhibitorMasterCustomerId = intent.getStringExtra("exhibitorMasterCustomerId");
			exhibitorSubCustomerId = intent.getStringExtra("exhibitorSubCustomerId");
			// A null selection throws on the next line, and the outer catch then skips the rest of
			// the screen setup.
			loadedExhibitor = eventsManager.getSelectedExhibitor();
			exhibitor_titleView.setText(loadedExhibitor.getExhibitorName());
			String location = loadedExhibitor.getBoothNos();
			// The booth row and map listener are set up only for non-empty booth numbers; the
			// trimmed text is the key for the map lookups.
			if(!U.isEmpty(location)){
				locationContainer.setVisibility(View.VISIBLE);
				exhibitor_booth_text
				.setText(location);
				loadExhibitorMap(location.trim());
				exhibitorviewmapWrapper.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Example: with boothCoord {"120","340"}, the web view screen opened
						// through CustomStaticWebViewRootVC receives coord_x "120", coord_y "340",
						// the booth image, and "Back"/"Map" as its button and header text.
						if(!AndroidUtils.isEmpty(boothImage) && boothCoord != null) {
							String coord_x = boothCoord[0];
							String coord_y = boothCoord[1];
							Bundle data = new Bundle();
							data.putString("image", boothImage);
							data.putString("coord_x", coord_x);
							data.putString("coord_y", coord_y);
							data.putString("buttonText", "Back");
							data.putString("webViewHeader", "Map");
							Intent intent_navigation = new Intent();
							intent_navigation.setAction(DubIntents.getDubIntent("CustomStaticWebViewRootVC"));
							intent_navigation.putExtras(data);
							startActivity(intent_navigation);
						}

					}
				});
			}
				
			EventsManager.selectedEventsItem
			.getString("X-XBT-PARENT");
			EventsManager.selectedEventsItem.getString("X-XBT-PRODUCT");

			
			findViewById(R.id.backButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			
			// Each section is built only when it has children; a null Contacts or Products object
			// throws into the outer catch instead.
			Contacts c=loadedExhibitor.getContacts();
			if(c.getChildren()!=null && c.getChildren().length>0)
			{
			setContacts(c,layoutInflater);
			}
			Products p=loadedExhibitor.getProducts();
			if(p.getChildren()!=null && p.getChildren().length>0)
			{
			setProducts(p,layoutInflater);
			}
			showProgress(false);
			
			
		}
		catch(Exception e)
		{
			Log.e("ERROR"," ExhibitorDetailsScreen - Got exception - ");
			e.printStackTrace();
		}
	}
	


	/**
	 * This method to set the contact information  
	 * 
	 * @param inflater
	 */
	private void setContacts(Contacts c,LayoutInflater inflater){
	try
	{
		Contacts.Item[] contacts=c.getChildren();
		TextView contactsLabelContainer = (TextView) findViewById(R.id.contactsLabelContainer);
		LinearLayout contactsContainer = (LinearLayout)findViewById(R.id.contactsContainer);
		
		// Cleared first so that building the list again does not repeat rows.
		contactsContainer.removeAllViews(); // Clear all views from before.
		if(contacts!=null)
		{
			
			int noOfContactsItems = contacts.length;
			// Display items 
	           int contactDisplaySize = noOfContactsItems;
	           System.out.println("contactDisplaySize == "+contactDisplaySize);
			for (int index=0; index<noOfContactsItems; index++) 
			{
				// Set inside the loop, so an empty list leaves the label in its layout's default
				// state.
				contactsLabelContainer.setVisibility(View.VISIBLE);
				final Contacts.Item contactItem=contacts[index];
				String contactName=(String)contactItem.get("name");
				System.out.println("contactName=== "+contactName);
				String contactPhone=contactItem.getPhone();
				// The row layout is read by child position: 0 is the title, 1 the description, 2
				// the arrow image; this order must match the layout file.
				final RelativeLayout contactsEntryWrapper = (RelativeLayout)inflater.inflate(R.layout.exhibitor_label_description_rounded_corner,null);
				final TextView sectionLabel = (TextView)contactsEntryWrapper.getChildAt(0);
				sectionLabel.setText(contactName);
				ViewHighlightController.enableHighlightWithCompletedSquareBackgroundDrawable(contactsEntryWrapper);
				TextView description = (TextView)contactsEntryWrapper.getChildAt(1);
				ImageView image = (ImageView)contactsEntryWrapper.getChildAt(2);
				image.setImageResource(R.drawable.arrow_circle_right);
				image.setVisibility(View.INVISIBLE);
				// The phone is shown only when it is longer than one character; the arrow and
				// container are made visible again at the end of the loop either way.
				if(contactPhone!=null && contactPhone.length()>1){
					description.setText(contactPhone);
					image.setVisibility(View.VISIBLE);
					contactsContainer.setVisibility(View.VISIBLE);
				}

				contactsContainer.addView(contactsEntryWrapper);
				// A separator follows every row but the last: three contacts give five children,
				// row, separator, row, separator, row.
				if(index<contactDisplaySize-1){
					contactsContainer.addView(inflater.inflate(R.layout.transparent_separator,null));
				}
				
				
				contactsEntryWrapper.setClickable(true);
				contactsEntryWrapper.setFocusable(true);
				contactsEntryWrapper.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 // Each listener captures its own final contactItem, so every row opens
						 // the contact it was built from.
						 navigateToExhibitorDetails(contactItem);
						
					}
				});
				image.setVisibility(View.VISIBLE);
				contactsContainer.setVisibility(View.VISIBLE);
				

			}
		}
	}
	catch(Exception e)
	{
		Log.e("ERROR"," ExhibitorDetailsScreen - Got exception - ");
		e.printStackTrace();
	}
	
	}
/**
 * This method to set the product information
 * 
 * @param p
 * @param inflater
 */
	private void setProducts(Products p, LayoutInflater inflater) {
		try
		{
			// Products follow the same layout and separator rules as contacts, but each arrow is
			// always visible.
			Products.Item[] prods=p.getChildren();
			TextView productsLabelContainer = (TextView) findViewById(R.id.productsLabelContainer);
			LinearLayout productsContainer = (LinearLayout)findViewById(R.id.productsContainer);
			
			productsContainer.removeAllViews(); // Clear all views from before.
			if(prods!=null)
			{
				
				int noOfProductsItems = prods.length;
				// Display items 
		           int productDisplaySize = noOfProductsItems;
				for (int index=0; index<noOfProductsItems; index++) 
				{
					productsLabelContainer.setVisibility(View.VISIBLE);
					final Products.Item productItem=prods[index];
					final String brandName=productItem.getBrandName();
					final String productdesc=productItem.getDescription();
					final RelativeLayout contactsEntryWrapper = (RelativeLayout)inflater.inflate(R.layout.exhibitor_label_description_rounded_corner,null);
					final TextView sectionLabel = (TextView)contactsEntryWrapper.getChildAt(0);
					sectionLabel.setText(brandName);
					ViewHighlightController.enableHighlightWithCompletedSquareBackgroundDrawable(contactsEntryWrapper);
					TextView description = (TextView)contactsEntryWrapper.getChildAt(1);
					// The description is shown only when longer than one character, while the full
					// text is still passed on when the row is tapped.
					if(productdesc!=null && productdesc.length()>1){
						description.setText(productdesc);
						productsContainer.setVisibility(View.VISIBLE);
					}

					// Null becomes "", so the detail screen never receives a null description
					// extra.
					final String tempproductdesc = productdesc == null ? "" : productdesc;
					productsContainer.addView(contactsEntryWrapper);
					if(index<productDisplaySize-1){
						productsContainer.addView(inflater.inflate(R.layout.transparent_separator,null));
					}
					
					ImageView image = (ImageView)contactsEntryWrapper.getChildAt(2);
					image.setImageResource(R.drawable.arrow_circle_right);
					image.setVisibility(View.VISIBLE);
					
					contactsEntryWrapper.setClickable(true);
					contactsEntryWrapper.setFocusable(true);
					contactsEntryWrapper.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// productDetailAction is used as the intent action, with brandName and
							// productdesc as extras.
							if(!AndroidUtils.isEmpty(productDetailAction)) {
								setScreenTrackerConCat(" Product Detail");
								Intent detailIntent = new Intent(productDetailAction);
								detailIntent.putExtra("brandName", brandName);
								detailIntent.putExtra("productdesc", tempproductdesc);
								startActivity(detailIntent);
							}
						}
					});
					
				}
			}
		}
		catch(Exception e)
		{
			Log.e("ERROR"," ExhibitorDetailsScreen - Got exception - ");
			e.printStackTrace();
		}
		
	}
	/**
	 * Load ExhibitorMap using EventsManager
	 * @param booth_num - exhibitor booth number
	 */
	private void loadExhibitorMap(String booth_num) {
		// When map data is loaded, both lookups use the booth text, and the button is shown only
		// if both give a result; otherwise mapping data is requested, and nothing here repeats the
		// lookup after that request.
		try{
			if(eventsManager.isMapLoaded()){
				boothCoord = eventsManager.getBoothNCoord(booth_num);
				boothImage = eventsManager.getBoothNImage(booth_num);
				if(!U.isEmpty(boothImage) && boothCoord != null){
					exhibitorviewmapWrapper.setVisibility(View.VISIBLE);
				}
			}
			else{
				eventsManager.getMappingData();
			}
		}
		catch (Exception e) {
			Log.d("ERROR"," ExhibitorDetailsScreen - Got exception - ");
			e.printStackTrace();
		}
	}

	private void navigateToExhibitorDetails(Contacts.Item contactItem) {
		try
		{
			// The contact travels through the static EventsManager.selectedContactItem, not as an
			// extra, so it must be set before the screen starts.
			Intent navigationIntent = new Intent(this, ProfileDetails.class);
			setScreenTrackerConCat(" Contact Detail");
			setTrackerKeyToIntent(navigationIntent,getTrackerKeyFromIntent());
			navigationIntent.putExtra("back_button_name", "Back");
			navigationIntent.setAction(DubIntents.DirectoryDetailsRootVC);

			navigationIntent.putExtra("callingActivitiy", "ExhibitorDetailsScreen");

			navigationIntent.putExtra("title", "Contact Detail");
			EventsManager.selectedContactItem = contactItem;
			// The request code VIEW_SELECT_DETAILS marks this launch as the contact detail
			// navigation.
			startActivityForResult(navigationIntent, VIEW_SELECT_DETAILS);
		}
		catch(Exception e)
		{
			Log.e("Exhibitor, - Exception ", e.getMessage());
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zaldenex.app.assoc.activities.ActivityScreen#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so no other screen picks up this screen's contact after it closes.
		EventsManager.selectedContactItem = null;
	}
	
	/**
	 * True shows the bar; false uses GONE, so the hidden bar takes no layout space.
	 */
	public void showProgress(boolean success){
		if(success){
			myProgressBar.setVisibility(View.VISIBLE);
		}else{
			myProgressBar.setVisibility(View.GONE);
		}
	}
}
