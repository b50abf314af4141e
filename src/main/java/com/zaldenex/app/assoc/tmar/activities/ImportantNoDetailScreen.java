/*
 * Shows one directory entry taken from ImportantNoManager's static selection: name, title and
 * organisation at the top, then address, phone, email and URL rows. Each row is inflated from one
 * label/description layout whose child 0 is the type label, child 1 the value and child 2 an
 * image. A tap on a row starts an action: map, call, mail chooser or in-app web view. An options
 * menu, whose resource comes from screen metadata, can copy the entry into the device address book
 * through ImportantNoSyncManager; isContactAddedToNab and nabUri keep that result so later taps
 * reopen the same contact.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.manager.ImportantNoManager;
import com.zaldenex.app.assoc.tmar.contactsync.ImportantNoSyncManager;
import com.zaldenex.app.assoc.widgets.ActionBar;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.Directory;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.Geo;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.Urls;
import com.zaldenex.framework11.util.U;

public class ImportantNoDetailScreen extends ActivityScreen{
	/**
	 * -1 means no menu resource, and onCreateOptionsMenu then inflates nothing.
	 */
	private int menuResID = -1;
	private Directory.Item selectedDirectory;
	private LayoutInflater inflater;
	
	
	private boolean isContactAddedToNab=false;
	private Uri nabUri = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// Everything below depends on this static selection; when it is null nothing is rendered
		// and the top bar's progress is not stopped.
		selectedDirectory =ImportantNoManager.getSelectedDirectory();
		inflater = getLayoutInflater();
		
		ActionBar topBar = (ActionBar) findViewById(R.id.topbar);
		topBar.setBackTitle(getIntent().getStringExtra("backButtonText"));
		topBar.setBackTitle("Back");
		
		if (selectedDirectory != null)
		{ 
			int menuResID = -1;
			// The local value is copied to the field that onCreateOptionsMenu reads.
			if ((metaData != null) && metaData.containsKey("menu-resId"))
			{
				menuResID = (Integer) metaData.get("menu-resId");
				this.menuResID = menuResID;
			}
			render();
			// Progress stops only after render has filled the views.
			topBar.stopProgress();
		}
	}
	
	@Override
	public void init() 
	{
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    if (-1 != menuResID) 
	    {
	      MenuInflater inflater = getMenuInflater();
	      inflater.inflate(menuResID, menu);
	   }
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	  
	   if (R.id.addtonab == item.getItemId() && null != selectedDirectory) 
	   {   	
		   // The flag is cleared only when no URI was obtained, so a failed sync can be
		   // retried.
		   if (nabUri == null) isContactAddedToNab = false;
		   
			 // Once a URI exists, later taps skip the sync and reopen the same contact instead of
			 // syncing again.
			 if(!isContactAddedToNab){ 
			// Contact is not added, therefore create it and assign URI to track it
			isContactAddedToNab = true;
			nabUri = ImportantNoSyncManager.syncImportantNumber(this, selectedDirectory, null);
					
					
			}
			 if(nabUri != null){
				 setScreenTrackerConCat(" Add To Address Book");
				Intent intent = new Intent(Intent.ACTION_EDIT);
                // ACTION_EDIT on the contact URI opens it for editing; the toast appears on every
                // tap that has a URI, including reopenings.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setData(nabUri);
                startActivityForResult(intent, 0);		   
				Toast.makeText(getApplicationContext(), "Contact has been sucessfully added. Now you can edit it.", Toast.LENGTH_SHORT).show();
			}	
	   }
	  	
	   // The superclass is still called for every item, including the one handled above.
	   return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void handleResponse(Object response) 
	{
		super.handleResponse(response);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);				
	}	
	

	private void render() 
	{
		TextView profileSummaryView = (TextView) findViewById(R.id.contact_summary);				
		TextView profileOrgView = (TextView) findViewById(R.id.orgName);
		TextView profileTitleView = (TextView) findViewById(R.id.title);
			
      String name =  null;
      String title = null;
      String orgName = null;
      name = selectedDirectory.getFormattedName();
      
    
       // The upper-case TITLE key wins when non-empty; otherwise the lower-case key is used, which
       // may itself be empty.
       if(!U.isEmpty(selectedDirectory.getString("TITLE")))
       {
       	title = selectedDirectory.getString("TITLE");
       }
       else
       {
    	   title = selectedDirectory.getString("title"); 
       }
      
       orgName = selectedDirectory.getOrg();	
      
      // Name, title and organisation views are written only when their value is non-empty, and
      // title and organisation are made visible only then.
      if(!U.isEmpty(name)) 
      {
      	profileSummaryView.setText(Text.escapeText(name));
		} 	
	
      if(!U.isEmpty(title)) 
      {
      	profileTitleView.setVisibility(View.VISIBLE);
      	profileTitleView.setText(Text.escapeText(title));
      }

      if (!U.isEmpty(orgName)) 
      {
    	profileOrgView.setVisibility(View.VISIBLE);
  		profileOrgView.setText(Text.escapeText(orgName));					
      }					
		
      selectedDirectory.getOrg();
		
      Addresses addresses = selectedDirectory.getAddresses();
      // Each section's container is hidden when its list is missing or empty; otherwise its rows
      // are added to it.
      if (addresses != null && addresses.getChildren().length != 0) 
      {
    	  renderAddress(addresses.getChildren(), "");
      } else {
    	  findViewById(R.id.addressContainer).setVisibility(View.GONE);
      }
      
      Phones phones = selectedDirectory.getPhones();
      if (phones != null && phones.getChildren().length != 0) 
      {
    	  renderPhone(phones.getChildren());
      } else 
      {
    	  findViewById(R.id.phoneContainer).setVisibility(View.GONE);
      }
		
      Emails emails = selectedDirectory.getEmails();
      if (emails != null && emails.getChildren().length != 0) 
      {
    	  renderEmail(emails.getChildren());
      } else 
      {
    	  findViewById(R.id.emailContainer).setVisibility(View.GONE);
      }
		
      Urls url = selectedDirectory.getUrls(); 
      if(url != null && url.getChildren().length != 0)
      {
    	  renderUrl(url.getChildren());
      }	else
      {
    	  findViewById(R.id.urlContainer).setVisibility(View.GONE);
      }
	}	
		
		/**
		 * Only the first address is shown, labelled by its lowercased type or "address". The text
		 * joins the first non-empty street line with city, state, postal code and country: street
		 * A, city C, state S, postal P and country N give "A C, S, P N". Parts are tested only for
		 * null, so an empty city still adds its leading space.
		 */
		private void renderAddress(final Addresses.Item[] addresses, String addressLocation) 
		{
			LinearLayout addressContainer = (LinearLayout) findViewById(R.id.addressContainer);
						
			RelativeLayout layoutFlipper = (RelativeLayout)inflater.inflate(R.layout.imp_no_label_description, null);
            TextView  sectionLabel = (TextView)layoutFlipper.getChildAt(0);
            
            if(AndroidUtils.isEmpty(addresses[0].getType()))
		    {
		    	sectionLabel.setText("address"); 
		    }
		    else
		    {
		    	sectionLabel.setText(addresses[0].getType().toLowerCase());
		    }
            
		    layoutFlipper.setBackgroundResource(R.drawable.white_border);
						
			StringBuilder sb = new StringBuilder(); 
			
			String addr = "";
			if(!AndroidUtils.isEmpty(addresses[0].getAddress1()))
				addr = addresses[0].getAddress1();
			else if(!AndroidUtils.isEmpty(addresses[0].getAddress2()))
				addr = addresses[0].getAddress2();
			else if(!AndroidUtils.isEmpty(addresses[0].getAddress3()))
				addr = addresses[0].getAddress3();			
		
			sb.append(addr);
			
			if(addresses[0].getCity() != null) 
			{
				sb.append(" ");
				sb.append(addresses[0].getCity());
			}
			
			if(addresses[0].getStateOrProvince() != null) 
			{
				sb.append(", ");
				sb.append(addresses[0].getStateOrProvince());
			}
			
			if(addresses[0].getPostalCode() != null) 
			{
				sb.append(", ");
				sb.append(addresses[0].getPostalCode());
			}
			
			if(addresses[0].getCountry() != null) 
			{
				sb.append(" ");
				sb.append(addresses[0].getCountry());
			}
			// Coordinates from the address's own Geo take precedence over the card-level GEO
			// value.
			String latitude = null;
			String longitude = null;
			Geo geo = addresses[0].getGeo();
			
			if(geo != null){
				latitude = geo.getLatitude();
				longitude = geo.getLongitude();
			} else if (!U.isEmpty(selectedDirectory.getGeo())) {
				// A vCard gives the position of the whole card as GEO:latitude;longitude.
				String[] position = selectedDirectory.getGeo().split(";");
				latitude = position[0];
				longitude = position.length > 1 ? position[1] : null;
			}
			
			// Final copies let the click listener capture the values.
			final String l = latitude;
			final String lo = longitude;
			final String addrLoc = sb.toString();
			
			TextView addressView = (TextView)layoutFlipper.getChildAt(1);
			addressView.setText(Text.escapeText(sb.toString()));
			addressView.setSingleLine(false);
			
			// Position 0 of 1 marks this as the only row for highlighting.
			ViewHighlightController.enableHighlight(layoutFlipper, 0, 1);
			addressContainer.addView(layoutFlipper);
						
			addressContainer.setOnClickListener(new View.OnClickListener() 
			{
				
				public void onClick(View v) {
				}
			});
			
			layoutFlipper.setClickable(true);               
        	  
        	  layoutFlipper.setOnClickListener(new View.OnClickListener() 
              {                   
            	  public void onClick(View v) 
            	  {        			 		
              	
		        		// && binds before ||, so the map opens when the address text is non-empty
		        		// or when both coordinates are present. The extra keys, including
		        		// "lattitude", are the names the map screen gets.
		        		if( !U.isEmpty(l)  && !U.isEmpty(lo) || !U.isEmpty(addrLoc))
						{
							Intent intent = new Intent(getApplicationContext(), ViewEmbeddedMapScreen.class);
							setScreenTrackerConCat(" Show Address");
							// Line breaks become spaces so the map screen gets a one-line address.
							// Coordinates are trimmed and sent as floats only when both are
							// present; otherwise the address text goes alone.
							String location = addrLoc.replaceAll("\n", " ");
							intent.putExtra("address", location);
							intent.putExtra("titleView", "Location");
							if (!U.isEmpty(l) && !U.isEmpty(lo)) {
								intent.putExtra("longitude", Float.parseFloat(lo.trim()));
								intent.putExtra("lattitude", Float.parseFloat(l.trim()));
							}
							startActivity(intent);
						}            			     
            	  } 			
              });
		}
		
		/**
		 * Adds one row per email, in list order, labelled by the lowercased type or "email"; a tap
		 * opens a chooser for that address.
		 */
		private void renderEmail(final Emails.Item[] emails) 
		{
			LinearLayout emailContainer = (LinearLayout) findViewById(R.id.emailContainer);
			for(int index = 0; index < emails.length; index++) 
			{
				Emails.Item email = emails[index];
				
	     	   RelativeLayout layoutFlipper = (RelativeLayout)inflater.inflate(R.layout.imp_no_label_description, null);
	            TextView  sectionLabel = (TextView)layoutFlipper.getChildAt(0);
	            
	            if(AndroidUtils.isEmpty(email.getType()))
			    {
			    	sectionLabel.setText("email"); 
			    }
			    else
			    {
			    	sectionLabel.setText(email.getType().toLowerCase());
			    }
	            ViewHighlightController.enableHighlight(layoutFlipper, index, emails.length);
	      	  
	      	    // INVISIBLE hides the image but keeps the space it takes in the row layout.
	      	    View imageView = layoutFlipper.getChildAt(2);
	      	    imageView.setVisibility(View.INVISIBLE);
	      	    
	           TextView facultyNameView = (TextView)layoutFlipper.getChildAt(1);			           
	        
	           // A separator goes before every row but the first, so n rows get n-1 separators.
	           if(index > 0 && index < emails.length) 
		       {
	        	   emailContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
		       }
	             
	        
	           final String emailAddress = email.getValue();           
	        
		            facultyNameView.setText(emailAddress);	                      
		            emailContainer.addView(layoutFlipper);	    
		            
		            layoutFlipper.setClickable(true);               
		            
		            layoutFlipper.setOnClickListener(new View.OnClickListener()
		            {                   
		        	  public void onClick(View v) 
		        	  {  
		        		  setScreenTrackerConCat(" Send As Email");
		        		  // ACTION_SENDTO with a mailto: URI limits the choice to apps that send
		        		  // mail.
		        		  Intent emailIntent = new Intent(Intent.ACTION_SENDTO, 
		        				  Uri.parse("mailto:"+emailAddress));
		        		  
		        		  startActivity(Intent.createChooser(emailIntent, "Send mail..."));		          		
		        	  }
		        	});
			}
		}
		
		/**
		 * Adds one row per phone, labelled by the lowercased type or "phone"; a tap places the
		 * call at once through ACTION_CALL, which needs the CALL_PHONE permission.
		 */
		private void renderPhone(final Phones.Item[] phoneVector) 
		{
		   final int originalPhones = phoneVector.length;
		   LinearLayout phoneContainter = (LinearLayout) findViewById(R.id.phoneContainer);
		   for(int index = 0; index < originalPhones; index++)
		   {
			   // Phones are listed in reverse order
			   int actualIndex = originalPhones - 1 - index;

			   // For three phones, index 0, 1, 2 reads entries 2, 1, 0. Highlighting and
			   // separators use the display index, so the last stored phone gets the first-row
			   // style.
			   final Phones.Item phone = phoneVector[actualIndex];
	       	   RelativeLayout layoutFlipper = (RelativeLayout)inflater.inflate(R.layout.imp_no_label_description, null);
	       	   TextView sectionLabel = (TextView)layoutFlipper.getChildAt(0);
	            
	       	   if(AndroidUtils.isEmpty(phone.getType()))
		       {
		    	  sectionLabel.setText("phone"); 
		       }
		       else
		       {
		          sectionLabel.setText(phone.getType().toLowerCase());
		       }
	      	  
	       	   ViewHighlightController.enableHighlight(layoutFlipper, index, phoneVector.length);
	       	   View imageView = layoutFlipper.getChildAt(2);
      	       imageView.setVisibility(View.INVISIBLE);
      	    
	       	   TextView facultyNameView = (TextView)layoutFlipper.getChildAt(1);
	       	
	           if(index > 0 && index < phoneVector.length) 
	           {
	        	 phoneContainter.addView(inflater.inflate(R.layout.transparent_separator, null));
	           }
	           
	           final String phonenumber = phone.getValue();	           
	           
	            facultyNameView.setText(phonenumber);
	            phoneContainter.addView(layoutFlipper);	
	            
	            layoutFlipper.setClickable(true);               
	            
	            layoutFlipper.setOnClickListener(new View.OnClickListener() 
	            {                   
	          	  public void onClick(View v) 
	          	  {            		
	          		 Intent intent = new Intent(Intent.ACTION_CALL);
	            		 intent.setData(Uri.parse("tel:" + phonenumber));
	            		 startActivity(intent);		          		
	          	  }
	          	});
	       	}
		}
		
		/**
		 * Adds one row per URL, labelled by the lowercased type or "Url". A tap opens the app's
		 * own web view screen through DubIntents.CustomWebViewRootVC with the URL, an empty header
		 * and a "Details" button label.
		 */
		private void renderUrl(final Urls.Item[] urls) 
		{
			LinearLayout urlContainer = (LinearLayout) findViewById(R.id.urlContainer);
			final int urlCounts = urls.length;
			for(int index = 0; index < urlCounts; index++) 
			{
				final Urls.Item url = urls[index];
				
	     	   RelativeLayout layoutFlipper = (RelativeLayout)inflater.inflate(R.layout.imp_no_label_description, null);
	            TextView  sectionLabel = (TextView)layoutFlipper.getChildAt(0);
	            
	            if(AndroidUtils.isEmpty(url.getType()))
			    {
			    	sectionLabel.setText("Url"); 
			    }
			    else
			    {
			    	sectionLabel.setText(url.getType().toLowerCase());
			    }
	            
	            ViewHighlightController.enableHighlight(layoutFlipper, index, urlCounts);
	      	  
	      	    View imageView = layoutFlipper.getChildAt(2);
	      	    imageView.setVisibility(View.INVISIBLE);
	      	    
	           TextView facultyNameView = (TextView)layoutFlipper.getChildAt(1);			           
	        
	           if(index > 0 && index < urlCounts) 
		       {
	        	   urlContainer.addView(inflater.inflate(R.layout.transparent_separator, null));
		       }
	             
	        
	           final String webUrl = url.getValue();           
	        
		            facultyNameView.setText(webUrl);
		            urlContainer.addView(layoutFlipper);		            
		            
		            layoutFlipper.setClickable(true);               
		            
		            layoutFlipper.setOnClickListener(new View.OnClickListener() 
		            {                   
		        	  public void onClick(View v) 
		        	  { 
		        		  Intent intent = new Intent();		        		
		      			  intent.setAction(DubIntents.CustomWebViewRootVC);
		      			  intent.putExtra("url", url.getValue());
		      			  intent.putExtra("webViewHeader","");
		      			  intent.putExtra("buttonText","Details");
		      			  startActivity(intent);
		        		  
		        	  }
		        	});
			}
		}
}
