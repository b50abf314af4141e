/*
 * Lets a signed-in member review and place an order for the event or product chosen on an earlier
 * screen. onCreate takes the title and id from the static selections on EventsManager, shows the
 * profile's card details and asks StoreManager for an order confirmation. StoreManager reports
 * back through handleResponse with either a Response or an Order. A confirmation Order fills the
 * price rows and a spinner of shipping addresses, while an Order with an order number shows a
 * success dialog. Confirming the buy sends the chosen address id through getOrderPlaceSpec, whose
 * answer comes back to handleResponse, and closing a dialog ends the screen.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.StoreManager;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.activities.adapters.SimpleSpinnerAdapter;
import com.zaldenex.app.assoc.tmar.model.AddressDataItem;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Order;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

/**
 * The confirm step and the place step both answer through handleResponse, so processingOrder and
 * the two message fields carry state between them.
 */
public class RegisterForMeetingScreen extends ActivityScreen implements AdapterView.OnItemClickListener{
	public static final String TAG = "REGISTER FOR MEETING, ";
	private StoreManager storeManager = StoreManager.getInstance();
	private Button buyNowButton;
	private TextView registerPriceText;
	private TextView registerPriceShippingText;
	private TextView registerShippingcostShippingText;
	private TextView registerTaxShippingText;
	private TextView registerTotalCostShippingText;
	private TextView registerDiscountShippingText;
	private TextView registerDiscountShippingLabel;
	private TextView register_mastercard_text;
	private TextView product_message;
	private RelativeLayout shippingaddr_layout;
	
	/**
	 * Stays "0" when navigate_from matches neither known source; whatever value it ends with is
	 * handed to StoreManager before the confirm request.
	 */
	private String eventUID = "0";
	private String eventTitleString = "";
	private String navigate_from = "";
	/**
	 * Read by onPrepareDialog to fill the managed dialogs and by the OK handlers to decide whether
	 * to set a result; an empty networkFailureMessage means no failure was reported.
	 */
	private String buyResponseMessage = "";
	private String networkFailureMessage = "";
	
	/**
	 * Result code given to setResult when the screen closes without a recorded network failure.
	 */
	static final int REGISTERFORMEETING_RESULT = 100;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int buyResponseDialog = 1;
	private static final int networkFailureDialog = 2;
	
	/**
	 * Always two decimals with thousands grouping, using US symbols so the separators do not
	 * follow the device locale; for example 1234.5 becomes "1,234.50".
	 */
	private DecimalFormat dec = new DecimalFormat("###,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
	
	/**
	 * Latest Order from handleResponse; the Yes handler copies the chosen address onto it before
	 * placing the order.
	 */
	private Order processingOrder = null;
	
	private SimpleSpinnerAdapter spinnerAdapter = null;
	private Spinner shippingAddressList = null;
	/**
	 * Backing list shared with spinnerAdapter; render appends the order's addresses here and then
	 * notifies the adapter.
	 */
	private Vector<Object> objects = new Vector<Object>();
	private ProgressBar myProgressBar;
	
	public void init() {
		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast assumes LoginManager holds a Contacts.Item; its card type and number replace the
		// payment labels only when they are non-null.
		Contacts.Item profile = (Contacts.Item)LoginManager.getInstance().getProfile();
		
		buyNowButton = (Button) findViewById(R.id.buyNowButton);
		// The buy button takes the product's purchaseActionTitle only when a product is selected
		// and the title is non-empty; otherwise the layout text stays.
		if (EventsManager.selectedProductItem != null) {
			String button_label = EventsManager.selectedProductItem.getString("purchaseActionTitle");
			if (!AndroidUtils.isEmpty(button_label)) {
				buyNowButton.setText(button_label);
			}
		}
		
		myProgressBar = (ProgressBar) findViewById(R.id.progressbar_default);
		// Stays visible until handleResponse hides it on the first answer.
		myProgressBar.setVisibility(View.VISIBLE);
		
		shippingaddr_layout = (RelativeLayout) findViewById(R.id.shippingaddr_layout); 
		TextView actiontitle = (TextView) findViewById(R.id.actiontitle);
		TextView eventTitle = (TextView) findViewById(R.id.event_title);
		TextView register_mastercard_label = (TextView) findViewById(R.id.register_mastercard_label);
		registerPriceText = (TextView) findViewById(R.id.register_price_text);
		shippingAddressList = (Spinner)findViewById(R.id.shippingAddressList);
		registerPriceShippingText = (TextView) findViewById(R.id.register_price_shipping_text);
		registerTaxShippingText = (TextView) findViewById(R.id.register_tax_shipping_text);
		registerShippingcostShippingText = (TextView) findViewById(R.id.register_shippingcost_shipping_text);
		registerTotalCostShippingText = (TextView) findViewById(R.id.register_total_cost_shipping_text);
		registerDiscountShippingText = (TextView) findViewById(R.id.register_discount_shipping_text);
		registerDiscountShippingLabel = (TextView) findViewById(R.id.register_discount_shipping_label);
		product_message = (TextView) findViewById(R.id.product_message);
		register_mastercard_text = (TextView) findViewById(R.id.register_mastercard_text);
		if (profile.getCCType() != null) {
			register_mastercard_label.setText(profile.getCCType());
		}
		if (profile.getCCNumber() != null) {
			String localCC = profile.getCCNumber();
			register_mastercard_text.setText(localCC);
		}

		// Must run before the titles are set and before setEventUID, both of which use the fields
		// it fills.
		getIntentData();
		
		// The adapter starts over the still-empty vector; render fills it later.
		spinnerAdapter = new SimpleSpinnerAdapter(getApplicationContext(), objects, "", R.layout.simple_list_entry);
		shippingAddressList.setPrompt("Choose an Address");
		shippingAddressList.setAdapter(spinnerAdapter);
		
		eventTitle.setText(Text.escapeText(eventTitleString));
		actiontitle.setText(Text.escapeText(eventTitleString));
		
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		processingOrder = null;
		
		// The confirm request; its answer arrives asynchronously in handleResponse with this
		// screen as the callback.
		storeManager.setEventUID(eventUID);
		storeManager.getOrderConfirmSpec(true, RegisterForMeetingScreen.this);
		
		// Buying needs a second confirmation; the order is placed only from the Yes button of that
		// dialog.
		buyNowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectorDialog(getString(R.string.buyNowMessage));
			}
		});
		
	}
	
	/**
	 * "event_detail" takes the selected event's summary and uid, "product_detail" the selected
	 * product's name and product id; any other value keeps the defaults "" and "0".
	 */
	private void getIntentData() {
		navigate_from = getIntent().getStringExtra("navigate_from");
		
		if (navigate_from.equals("event_detail")) {
			eventTitleString = EventsManager.selectedEventsItem.getSummary();
			eventUID = EventsManager.selectedEventsItem.getUid();
		} else if (navigate_from.equals("product_detail")) {
			eventTitleString = EventsManager.selectedProductItem.getName();
			eventUID = EventsManager.selectedProductItem.getProductId();
		}
		
	}
	
	/**
	 * Hides the progress bar on every answer. A Response with an error flag or error text shows
	 * the network failure dialog unless the activity is finishing. An Order whose HasException
	 * text is "false" in any case is rendered; any other value ends in a close dialog.
	 */
	public void handleResponse(Object resp) {
		findViewById(R.id.progressbar_default).setVisibility(View.INVISIBLE);
		if (resp instanceof Response) {
			Response resp2 = (Response)resp;
			if (resp2.isError() || resp2.getErrorText() != null) {
				networkFailureMessage = resp2.getErrorText();
				if (!isFinishing()) {
					showDialog(networkFailureDialog);
				}
			} else {
				resp2.getPayload();
			}
		}
		
		if (resp instanceof Order) {
			processingOrder = (Order)resp;
			if (processingOrder.getString("HasException").equalsIgnoreCase("false")) {
				render(processingOrder);
			} else {
				// The message prefers responseMessage, then productMessage, and falls back to the
				// default when the chosen text is null or at most one character long; for example
				// a responseMessage of "" becomes the default without consulting productMessage.
				String hasExceptionMessage = "Cannot order product at this time.";
				
				if (processingOrder.getString("responseMessage") != null) {
					hasExceptionMessage = processingOrder.getString("responseMessage");
				} else if (processingOrder.getString("productMessage") != null) {
					hasExceptionMessage = processingOrder.getString("productMessage");
				}
				
				if (hasExceptionMessage != null) {
					if (hasExceptionMessage.length() > 1) {
						showCloseDialog(hasExceptionMessage);
					} else {
						hasExceptionMessage = "Cannot order product at this time.";
						showCloseDialog(hasExceptionMessage);
					}
				} else {
					hasExceptionMessage = "Cannot order product at this time.";
					showCloseDialog(hasExceptionMessage);
				}
			}
		}
		
	}
	
	/**
	 * Three outcomes: an orderNumber that passes the check below shows success; no productName
	 * shows a failure dialog; otherwise, when the data has no orderNumber entry, the confirmation
	 * details are displayed.
	 */
	private void render(Order o) {
		if ((o.getString("orderNumber") != null && !o.getString("orderNumber").equals("null")) || (o.getString("orderNumber") != null && !AndroidUtils.isEmpty(o.getString("orderNumber")))) {
			buyResponseMessage = "Success\n Order placed successfully";
			if (!isFinishing()) {
				showCloseDialog(buyResponseMessage);
			}
		} else {
			
			String temp = (String) o.getData().get("productName");
			if (temp == null) {
				
				// Shows the server's Message only when HasException reads true, and re-enables the
				// buy button so the user can try again.
				if (o.getBoolean("HasException") == true) {
					buyResponseMessage = o.getString("Message");
				} else {
					buyResponseMessage = "Error executing your transaction.";
				}
				if (!isFinishing()) {
					showDialog(buyResponseDialog);
					buyNowButton.setEnabled(true);
				}
				
			} else if (o.getData().get("orderNumber") == null) {
				
				String productCannotBeSold = o.getString("productCannotBeSold");
				String shipAddressId = o.getString("shipAddressId");
				
				String baseAmount = o.getString("baseAmount");
				String currencySymbol = o.getString("currencySymbol");
				String totalAmount = o.getString("totalAmount");
				String totalDiscounts = o.getString("totalDiscounts");
				String totalShipping = o.getString("totalShipping");
				String totalTaxes = o.getString("totalTaxes");
				
				String productMessage = o.getString("productMessage");
				
				// Falls back to responseMessage when productMessage is empty.
				if (U.isEmpty(productMessage)) {
					productMessage = o.getString("responseMessage");
				}
				
				// Addresses are appended to the shared list, and the order's shipAddressId is
				// selected before the adapter is notified.
				Addresses addresses = new Addresses(o);
				objects.addAll(getAddresses(addresses));
			
				setSelectedAddress(shipAddressId);
				spinnerAdapter.notifyDataSetChanged();
				
				if (productMessage != null) {
					product_message.setVisibility(View.VISIBLE);
					product_message.setText(Text.escapeText(productMessage));
					
					// When the product cannot be sold, the message is also shown in a close
					// dialog, which finishes the screen on OK.
					boolean pCannotBeSold = o.getBoolean("productCannotBeSold");
					
					if (pCannotBeSold) {
						showCloseDialog(Text.escapeText(productMessage));							
					}
				}
				
				shippingaddr_layout.setVisibility(View.VISIBLE);
				
				// Missing amounts default to "0.00" so Double.valueOf always receives number text
				// rather than null.
				if (baseAmount == null) {
					baseAmount = "0.00";
				}
				if (totalTaxes == null) {
					totalTaxes = "0.00";
				}
				if (totalShipping == null) {
					totalShipping = "0.00";
				}
				if (totalAmount == null) {
					totalAmount = "0.00";
				}
				
				// Input is trimmed, then formatted; ".00" is added only when the result has no
				// '.', for example " 25 " becomes "25.00".
				baseAmount = dec.format(Double.valueOf(baseAmount.trim()));
				if (baseAmount.lastIndexOf(".") < 0) {
					baseAmount = baseAmount + ".00";
				}
				
				registerPriceText.setText(currencySymbol + baseAmount);
				registerPriceShippingText.setText(currencySymbol + baseAmount);
				
				totalTaxes = dec.format(Double.valueOf(totalTaxes.trim()));
				if (totalTaxes.lastIndexOf(".") < 0) {
					totalTaxes = totalTaxes + ".00";
				}
				registerTaxShippingText.setText(currencySymbol + totalTaxes);
				
				totalShipping = dec.format(Double.valueOf(totalShipping.trim()));
				if (totalShipping.lastIndexOf(".") < 0) {
					totalShipping = totalShipping + ".00";
				}
				registerShippingcostShippingText.setText(currencySymbol + totalShipping);
				
				totalAmount = dec.format(Double.valueOf(totalAmount.trim()));
				if (totalAmount.lastIndexOf(".") < 0) {
					totalAmount = totalAmount + ".00";
				}
				registerTotalCostShippingText.setText(currencySymbol + totalAmount);
				
				// The discount row is shown only when totalDiscounts is present, with a leading
				// minus: 5 becomes "- " + currencySymbol + "5.00".
				if (totalDiscounts != null) {
					totalDiscounts = dec.format(Double.valueOf(totalDiscounts.trim()));
					if (totalDiscounts.lastIndexOf(".") < 0) {
						totalDiscounts = totalDiscounts + ".00";
					}
					registerDiscountShippingText.setVisibility(View.VISIBLE);
					registerDiscountShippingLabel.setVisibility(View.VISIBLE);
					registerDiscountShippingText.setText("- " + currencySymbol + totalDiscounts);
				} else {
					registerDiscountShippingText.setVisibility(View.GONE);
					registerDiscountShippingLabel.setVisibility(View.GONE);
				}
				
				// Buying is enabled only for the exact text "false"; "true" or a missing value
				// disables it, and any other text leaves the button as it was.
				if (productCannotBeSold != null) {
					if (productCannotBeSold.equals("false")) {
						buyNowButton.setEnabled(true);
					} else if (productCannotBeSold.equals("true")) {
						buyNowButton.setEnabled(false);
					}
				} else {
					buyNowButton.setEnabled(false);
				}
			}
			
		}
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	/**
	 * Both ids build the same dialog with an empty message; managed dialogs are reused, so the
	 * text is set each time in onPrepareDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog toBeReturned = null;
		if (buyResponseDialog == id) {
			toBeReturned = showScreenAlertDialog("");
		} else if (networkFailureDialog == id) {
			toBeReturned = showScreenAlertDialog("");
		}
		return toBeReturned;
	}
	
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (buyResponseDialog == id) {
			TextView messageteTextView = (TextView)dialog.findViewById(R.id.message);
			messageteTextView.setText(buyResponseMessage);
		} else if (networkFailureDialog == id) {
			TextView messageteTextView = (TextView)dialog.findViewById(R.id.message);
			messageteTextView.setText(networkFailureMessage);
		}
		super.onPrepareDialog(id, dialog);
	}
	
	
	/**
	 * Yes with no spinner selection just closes the dialog. Otherwise it reads the selected view's
	 * tag as a DataItem wrapping an Addresses.Item, records its formatted text and id on
	 * processingOrder when present, and places the order with that id. The buy button stays
	 * disabled until an answer re-enables it. No closes the dialog and finishes the screen.
	 */
	private void showSelectorDialog(String message) {

		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
	    builder.setMessage(message);
	    final Dialog alert = builder.create();
	    alert.show();
	    
		Button buttonOk = (Button)alert.findViewById(R.id.buttonok);
		buttonOk.setText(R.string.yes);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (shippingAddressList.getSelectedView() == null) {
					alert.cancel();
					return;
				}
				if (storeManager != null) {
					setScreenTrackerConCat(" Place Order");
					myProgressBar.setVisibility(View.VISIBLE);
					String shippingAddress = ((Addresses.Item)((DataItem)shippingAddressList.getSelectedView().getTag()).get()).getFormatted();
					String id = ((Addresses.Item)((DataItem)shippingAddressList.getSelectedView().getTag()).get()).getString("id");
					
					if (processingOrder != null) {
						processingOrder.set("shipAddress", shippingAddress);
						processingOrder.set("shipAddressId", id);
						processingOrder.getBoolean("invBackOrdered");
						processingOrder.getBoolean("mtgWaitListed");
						
						storeManager.getOrderPlaceSpec(true, RegisterForMeetingScreen.this, id);
						
					} else {
						storeManager.getOrderPlaceSpec(true, RegisterForMeetingScreen.this, id);
					}
					
					buyNowButton.setEnabled(false);
				}
				alert.cancel();
			}
		});
		Button buttonCancel = (Button)alert.findViewById(R.id.buttoncancel);
		buttonCancel.setText(R.string.no);
		buttonCancel.setVisibility(View.VISIBLE);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.cancel();
				finish();
			}
		});
	}
	
	/**
	 * Builds but does not show the dialog; showDialog shows it. OK closes the dialog, sets the
	 * result only when no network failure message was recorded and buyResponseMessage differs from
	 * it, then finishes.
	 */
	private Dialog showScreenAlertDialog(String message) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
	    builder.setMessage(message);
	    
	    final Dialog alert = builder.create();
	    
	    Button buttonok = (Button)alert.findViewById(R.id.buttonok);
	    buttonok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.cancel();
				// After a successful order, networkFailureMessage is "" and buyResponseMessage
				// holds the success text, so the result is set; if both are "", no result is set.
				if (AndroidUtils.isEmpty(networkFailureMessage) &&  !buyResponseMessage.equals(networkFailureMessage)) {
					Intent result = new Intent();
					RegisterForMeetingScreen.this.setResult(REGISTERFORMEETING_RESULT, result);
				}
				finish();
			}
		});
	    
	    return alert;
	}
	
	/**
	 * Builds the dialog on the parent activity when one exists, otherwise on this one, and shows
	 * it at once. The OK listener is attached only when "buttonok" resolves to a positive resource
	 * id; it sets the result under the same rule as showScreenAlertDialog and finishes.
	 */
	private void showCloseDialog(String message) {
		
		Context tempContext;
		
		// Prefer the parent context when hosted inside another activity
		if (getParent() != null) {
			tempContext = getParent();
		} else {
			tempContext = this;
		}
		
		final Context context = tempContext;
		
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
	    builder.setMessage(message);
	    
	    final Dialog alert = builder.create();
	    
		alert.show();
		
		int layoutEntryresID = getResources().getIdentifier("buttonok", "id", this.getPackageName());
		
		if (layoutEntryresID > 0) {
			Button buttonok = (Button) alert.findViewById(layoutEntryresID);
			buttonok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alert.cancel();
					if (AndroidUtils.isEmpty(networkFailureMessage) &&  !buyResponseMessage.equals(networkFailureMessage)) {
						Intent result = new Intent();
						RegisterForMeetingScreen.this.setResult(REGISTERFORMEETING_RESULT, result);
					}
					finish();
				}
			});
		}
	
	}
	
	/**
	 * Puts each address on one line by turning "\n" into a space and dropping "\r", and writes
	 * that back into the item's "formatted" value; for example "1 Main St\r\nTown" becomes "1 Main
	 * St Town". A null or childless Addresses gives an empty vector.
	 */
	private Vector<Object> getAddresses(Addresses addresses) {
		Vector<Object> addressesVector = new Vector<Object>();
		if (addresses != null) {
			if (addresses.getChildren().length > 0) {
				Addresses.Item[] items = addresses.getChildren();
				int totalAddresses = items.length;
				for (int i = 0; i < totalAddresses; i++) {
					String formattedAddr = items[i].getFormatted().replaceAll("\n", " ").replaceAll("\r", "");
					items[i].set("formatted", formattedAddr);
					addressesVector.add(new AddressDataItem(items[i]));
				}
				
				return addressesVector;
			}
			else {
				return addressesVector;
			}
		}
		else {
			return addressesVector;
		}
	}
	
	/**
	 * Selects the first adapter item whose "id" matches, ignoring case; no match, or a null id,
	 * leaves the spinner's current selection unchanged.
	 */
	private void setSelectedAddress(String selectedAddressID) {
    	int totalItems = spinnerAdapter.getCount();
    	for (int index = 0; index < totalItems; index++) {
    		String id = ((Addresses.Item)((AddressDataItem)spinnerAdapter.getItem(index)).get()).getString("id");
    		if (id.equalsIgnoreCase(selectedAddressID)) {
    			shippingAddressList.setSelection(index);
    			break;
    		}
    	}
    }

}
