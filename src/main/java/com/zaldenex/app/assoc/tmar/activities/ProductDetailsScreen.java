/*
 * Shows one store product's details: its name, regular and member prices, a linkified HTML
 * description and a scaled image, along with a cart-count badge and buy-now and add-to-cart
 * buttons whose visibility depends on login state and the profile. onCreate wires the controls and
 * renders the item StoreManager holds as selected. render then publishes that item to
 * EventsManager and starts an image fetch over PubSub, matching the reply by a random tracker id.
 * Add-to-cart and cart-summary requests go to StoreManager with this screen as the receiver, and
 * handleResponse turns their results into badge updates and one of three dialogs. All three
 * dialogs are built by showSelectorDialog and relabelled in onPrepareDialog each time they are
 * shown.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.application.DubIntents;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.EventsManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.StoreManager;
import com.zaldenex.app.assoc.widgets.CustomAlertDialog;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Products;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

public class ProductDetailsScreen extends ActivityScreen {

	private RelativeLayout numberOFCarts_wrapper = null;
	private RelativeLayout shoppingCart_wrapper = null;
	private TextView numberOFCarts = null;
	private Button buyNowButton = null;
	/**
	 * Resource ids for the progress dialog's title and message; they stay 0 unless the screen's
	 * metaData supplies them.
	 */
	private int default_show_progress_dialog_title_resId = 0;
	private int default_show_progress_dialog_msg_resId = 0;
	private LoginManager loginManager = LoginManager.getInstance();
	private StoreManager storeManager = StoreManager.getInstance();
	private boolean isHTML = false;
	/**
	 * Cart item count as text, first taken from the launching intent and later replaced by the
	 * totalItems value of a cart summary.
	 */
	private String numberOfCarts = null;
	/**
	 * Random id of the latest image fetch; the PubSub handler ignores fetched events whose type
	 * differs, so replies from other requests are not drawn here.
	 */
	private int mTracker = 0;
	/**
	 * Dialog ids passed to showDialog; each one selects the labels onPrepareDialog applies.
	 */
	private final int add2CartResponseDialog = 1;
	private final int add2CartResponseDialogErr = 2;
	private static final int networkFailureDialog = 3;
	/**
	 * Text shown by the network-failure dialog; it stays empty unless an error Response carried
	 * error text.
	 */
	private String networkFailureMessage = "";
	private String add2CartResponseMessage = "";
	/**
	 * Set while an add-to-cart request is in flight so repeated taps send no second request;
	 * handleResponse clears it on a failure, a null result or a message string.
	 */
	private boolean addingToCart = false;
	/**
	 * Screen density factor, copied from DisplayMetrics in onCreate and used by renderPhoto to
	 * turn the scale size into pixels.
	 */
	private float mGestureScaleThreshold = 1.0f;
	/**
	 * US symbols keep the grouping comma and decimal point fixed whatever the device locale, e.g.
	 * 1234.5 formats as 1,234.50.
	 */
	private DecimalFormat dec = new DecimalFormat("###,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
	/**
	 * Sent as the navigate_from extra when buy-now opens the registration screen.
	 */
	static final String NAV_FROM = "product_detail";

	/**
	 * Static, so its value is shared by every instance of this screen; set to true or false only
	 * when a known add-to-cart message arrives.
	 */
	static boolean add2cartSucess = false;

	private static final int BUYNOW_PRODUCT_REQUEST = 1;
	private static final int VIEWSHOPPINGCART_REQUEST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The profile is cast to Contacts.Item; it may be null, which hides the purchase controls
		// below.
		Contacts.Item profile = (Contacts.Item) loginManager.getProfile();

		shoppingCart_wrapper = (RelativeLayout) findViewById(R.id.shopping_cart_wrapper);
		numberOFCarts_wrapper = (RelativeLayout) findViewById(R.id.numberOFCarts_wrapper);
		numberOFCarts = (TextView) findViewById(R.id.numberOFCarts);
		buyNowButton = (Button) findViewById(R.id.buyNowButton);
		final View addToShoppingCartButton = findViewById(R.id.addToShoppingCartButton);
		addingToCart = false;
		Resources r = getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		mGestureScaleThreshold = metrics.density;

		((TextView) findViewById(R.id.backButton)).setText("Back");
		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finishProductDetailScreen();
					}
				});
		final String product_id = getIntent().getStringExtra("product_id");
		numberOfCarts = getIntent().getStringExtra("numberOfCarts");
		// The badge is shown only when the launching intent passed a non-empty count; otherwise
		// the cart icon keeps its space but goes invisible and the count is removed from layout.
		shoppingCart_wrapper.setVisibility(View.VISIBLE);
		numberOFCarts_wrapper.setVisibility(View.VISIBLE);
		if (!AndroidUtils.isEmpty(numberOfCarts)) {
			numberOFCarts.setText(numberOfCarts);
		} else {
			shoppingCart_wrapper.setVisibility(View.INVISIBLE);
			numberOFCarts_wrapper.setVisibility(View.GONE);
		}

		// Optional per-screen settings from the inherited metaData map override the progress
		// dialog's title and message ids.
		if (!metaData.isEmpty()) {
			if (metaData.containsKey("show-progress-dialog-title-resId")) {
				Integer title_resId = (Integer) metaData.get("show-progress-dialog-title-resId");
				default_show_progress_dialog_title_resId = title_resId.intValue();
			}
			if (metaData.containsKey("show-progress-dialog-msg-resId")) {
				Integer msg_resId = (Integer) metaData.get("show-progress-dialog-msg-resId");
				default_show_progress_dialog_msg_resId = msg_resId.intValue();
			}
		}
		// Both purchase buttons require valid credentials and a loaded profile; buy-now also needs
		// a non-empty card number on that profile, otherwise only add-to-cart is shown.
		if (loginManager.isValidCredentials()) {
		    if (profile != null) {

		        if (!AndroidUtils.isEmpty(profile.getCCNumber())) {
		            buyNowButton.setVisibility(View.VISIBLE);
		        } else {
		            buyNowButton.setVisibility(View.GONE);
		        }

		        addToShoppingCartButton.setVisibility(View.VISIBLE);
		        numberOFCarts_wrapper.setVisibility(View.VISIBLE);
		        shoppingCart_wrapper.setVisibility(View.VISIBLE);
		    } else {
		        buyNowButton.setVisibility(View.GONE);
		        addToShoppingCartButton.setVisibility(View.GONE);
		        numberOFCarts_wrapper.setVisibility(View.GONE);
		        shoppingCart_wrapper.setVisibility(View.INVISIBLE);
		    }
		    
		} else {
			buyNowButton.setVisibility(View.GONE);
			addToShoppingCartButton.setVisibility(View.GONE);
			numberOFCarts_wrapper.setVisibility(View.GONE);
			shoppingCart_wrapper.setVisibility(View.INVISIBLE);
		}

		shoppingCart_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewShoppingCart();
			}
		});

		buyNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target action comes from DubIntents unless metaData names its own
				// RegisterForMeetingRootVC action; an empty or null action leaves the tap doing
				// nothing.
				String eventDetailsIntent = DubIntents
						.getDubIntent("RegisterForMeetingRootVC");
				if (!metaData.isEmpty()
						&& metaData
								.containsKey("RegisterForMeetingRootVC")) {
					eventDetailsIntent = (String) metaData
							.get("RegisterForMeetingRootVC");
				}

				if ((eventDetailsIntent != null)
						&& (eventDetailsIntent.length() > 0)) {
					Intent navigationIntent = new Intent();
					navigationIntent.putExtra("navigate_from", NAV_FROM);
					setScreenTrackerConCat(" Invoice Detail");
					setTrackerKeyToIntent(navigationIntent,
							getTrackerKeyFromIntent());
					navigationIntent.setAction(eventDetailsIntent);
					startActivityForResult(navigationIntent,
							BUYNOW_PRODUCT_REQUEST);
				}
			}
		});

		addToShoppingCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the count and shows the spinner until handleResponse restores them; the
				// product id is stored on StoreManager before the add-to-cart request is sent.
				if (storeManager != null && !addingToCart) {
					addingToCart = true;
					setScreenTrackerConCat((" Detail Add To Shopping Cart"));
					findViewById(R.id.progressbar_default).setVisibility(
							View.VISIBLE);
					numberOFCarts.setVisibility(View.GONE);
					storeManager.setEventUID(product_id);
					storeManager.getAdd2CartSpec(true,
							ProductDetailsScreen.this);
				}
			}
		});
		// The progress dialog opened here is dismissed again at the start of render, or by
		// handleResponse when no item is selected.
		showProgressDialog(true, default_show_progress_dialog_title_resId,
				default_show_progress_dialog_msg_resId, false);
		if (storeManager.getSelectedStoreItem() != null) {
			render(storeManager.getSelectedStoreItem());
		}
	}

	@Override
	public void init() {
	}

	@Override
	public void handleResponse(Object response) {
		try {
			// Every result first undoes the busy state set by the add-to-cart button: the spinner
			// goes away and the badge returns.
			findViewById(R.id.progressbar_default)
					.setVisibility(View.GONE);
			numberOFCarts_wrapper.setVisibility(View.VISIBLE);
			shoppingCart_wrapper.setVisibility(View.VISIBLE);
			numberOFCarts.setVisibility(View.VISIBLE);

			if (response instanceof Response) {
				Log.d("PRODUCT DETAILS SCREEN, ", ((Response) response)
						.getErrorText()
						+ "," + ((Response) response).getErrorCode());

				Response resp = (Response) response;
				// A Response with no error and a payload needs no action; only a missing payload
				// or an error shows the failure dialog, with networkFailureMessage filled from the
				// error text in the second case.
				if (!resp.isError() && resp.getErrorText() == null) {
					if (resp.getPayload() == null) {
						addingToCart = false;
						// showDialog is skipped while the activity is finishing, since no dialog
						// can be attached then.
						if (!isFinishing()) {
							showDialog(networkFailureDialog);
						}
					}
				} else {
					networkFailureMessage = resp.getErrorText();
					addingToCart = false;
					if (!isFinishing()) {
						showDialog(networkFailureDialog);
					}
				}
			} else if (response == null) {
				addingToCart = false;
				if (!isFinishing()) {
					showDialog(networkFailureDialog);
				}
			} else if (response instanceof String) {
				String msg = (String) response;
				addingToCart = false;
				add2CartResponseMessage = msg;
				if (!isFinishing()) {

					// The dialog is picked by exact text match; any other message string clears
					// the busy flag but shows no dialog.
					if (msg
							.equals("The item has successfully been added to your shopping cart.")) {
						add2cartSucess = true;
						showDialog(add2CartResponseDialog);
					} else if (msg
							.equals("There was a problem trying to add this item to your shopping cart. Please try again later or contact support.")) {
						add2cartSucess = false;
						showDialog(add2CartResponseDialogErr);
					}
				} else {
					Log.e("ProductDetailsScreen - ", " got isFinishing ");
				}

			} else if (response instanceof JsonModel) {

				JsonModel jm = (JsonModel) response;

				boolean shoppingcartsummaryJSON = jm
						.getBoolean("shoppingcartsummaryJSON");

				if (shoppingcartsummaryJSON) {
					String totalItems = jm
							.getString("totalItems");
					// A missing totalItems becomes empty text, which hides the badge below, as an
					// empty intent count does in onCreate.
					if (totalItems == null) {
						totalItems = "";
					}
					numberOfCarts = totalItems;

					numberOFCarts_wrapper.setVisibility(View.VISIBLE);
					shoppingCart_wrapper.setVisibility(View.VISIBLE);
					if (!AndroidUtils.isEmpty(numberOfCarts)) {
						numberOFCarts.setText(" " + numberOfCarts);
					} else {
						numberOFCarts_wrapper.setVisibility(View.GONE);
						shoppingCart_wrapper
								.setVisibility(View.INVISIBLE);
					}
				}

			} else {
				Log.d("PRODUCT DETAILS SCREEN, ", "OBJECT OF ORDER....."
						+ response);
			}
			showProgressDialog(false, 0, 0, false);

		} catch (Exception e) {
			// Any exception while updating the views still dismisses the progress dialog, so the
			// screen is not left blocked.
			showProgressDialog(false, 0, 0, false);
			Log.e("ProductDetailsScreen - got exception ", e.getMessage());
			e.getStackTrace();
		}
	}

	/**
	 * Expects a Products.Item; the cast throws for any other type. It fills each field or hides
	 * the field's view when the value is empty.
	 */
	private void render(Object product_details) {
		showProgressDialog(false, 0, 0, false);
		Products.Item item_details = (Products.Item) product_details;
		EventsManager.selectedProductItem = item_details;
		String description = ((Products.Item) item_details).getDescription();
		// Links in the plain-text description are turned into spans, then Html.toHtml makes markup
		// that is wrapped in a body element for the WebView.
		if ((description != null) && (description.length() > 0)) {
			SpannableString formatted_descr = new SpannableString(
					((Products.Item) item_details).getDescription().trim());
			Linkify.addLinks(formatted_descr, Linkify.ALL);
			description = "<body>" + Html.toHtml(formatted_descr) + "</body>";
		}

		String name = ((Products.Item) item_details).getName();
		String memberPrice = ((Products.Item) item_details).getMemberPrice();
		String product_price = ((Products.Item) item_details).getPrice();
		String imageUrl = ((Products.Item) item_details).getImageUrl();
		String button_label = ((Products.Item) item_details)
				.getString("purchaseActionTitle");

		if (!AndroidUtils.isEmpty(button_label)) {
			buyNowButton.setText(button_label);
		}

		TextView product_name = (TextView) findViewById(R.id.product_name);
		if (!AndroidUtils.isEmpty(name)) {
			product_name.setText(name.trim());
		} else {
			product_name.setVisibility(View.GONE);
		}

		// The price must parse as a number; zero or less hides the whole price row. Example:
		// "1234.5" is shown as "$1,234.50".
		if (!AndroidUtils.isEmpty(product_price)
				&& (Float.parseFloat(product_price) > 0)) {
			product_price = dec.format(Double.valueOf(product_price.trim()));
			if (product_price.lastIndexOf(".") < 0) {
				product_price = product_price + ".00";
			}
			TextView price = (TextView) findViewById(R.id.price);
			price.setText("$" + product_price.trim());
		} else {
			findViewById(R.id.product_price_wrapper).setVisibility(View.GONE);
		}

		if (!AndroidUtils.isEmpty(memberPrice)
				&& (Float.parseFloat(memberPrice) > 0)) {
			memberPrice = dec.format(Double.valueOf(memberPrice.trim()));

			if (memberPrice.lastIndexOf(".") < 0) {
				memberPrice = memberPrice + ".00";
			}
			TextView member_price = (TextView) findViewById(R.id.member_price);
			member_price.setText("$" + memberPrice.trim());
		} else {
			findViewById(R.id.product_member_price_wrapper).setVisibility(
					View.GONE);
		}

		final WebView product_desc = (WebView) findViewById(R.id.product_desc);
		// A fully transparent background lets the layout behind show through the description
		// WebView.
		product_desc.setBackgroundColor(0x00000000);

		if (!AndroidUtils.isEmpty(description)) {
			if (isHTML) {
				product_desc.loadDataWithBaseURL("fake://notused",
						description.trim(), "text/html", "utf-8", null);
			} else {
				product_desc.loadDataWithBaseURL(null, description.trim(),
						"text/html", "utf-8", null);
			}

		} else {
			product_desc.setVisibility(View.GONE);
		}

		// The image is requested only when the item has a URL; without one the image view keeps
		// its default content.
		if (imageUrl != null) {
			sendPhotoRequest(imageUrl);
		}
	}

	/**
	 * Registers a one-shot PubSub listener for fetched events, then raises a fetch request tagged
	 * with a new random tracker so the handler can recognise its own reply.
	 */
	private void sendPhotoRequest(String photoUrl) {
		final Random typeGenerator = new Random();

		PubSub mPubSub = new PubSub() {
			@Override
			protected void handle(int action, int type, Response resp) {
				if (action == C.ACTION_FETCHED && type == mTracker) {
					// The listener unregisters on the first matching event, so later fetches are
					// not handled by it.
					unregister();
					showProgressDialog(false, 0, 0, false);

					if (!resp.isError() && resp.getErrorText() == null) {
						if ((resp.getPayload() != null)
								&& (resp.getPayload() instanceof BinaryModel)) {

							BinaryModel obj = BinaryModel.cast(resp
									.getPayload());
							renderPhoto(obj.getData());
						}
					}
				}
			}
		};

		// Spaces are percent-encoded because the URL is passed to Request unchanged otherwise.
		String url = photoUrl.replaceAll(" ", "%20");
		int type = C.TYPE_BINARY;
		mTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
		Request r = new Request(url);
		r.setParserType(type);
		// Registering before raising the fetch ensures the listener exists before any reply can be
		// published.
		r.setCacheFlag(Request.CACHE_REPLACE);
		mPubSub.register(C.ACTION_FETCHED);
		mPubSub.raise(C.ACTION_FETCH, mTracker, r);
	}

	/**
	 * Scales the fetched image bytes to a size taken from metaData's image-scale-size, defaulting
	 * to 70, and posts the result to the UI thread since the PubSub handler may run elsewhere.
	 */
	private void renderPhoto(byte[] b) {
		try {

			int defaultScaleSize = 70;
			if (metaData.containsKey("image-scale-size")) {
				String integerValue = (String) metaData
						.get("image-scale-size");
				defaultScaleSize = Integer.parseInt(integerValue);
			}

			Bitmap resizedBitmap;
			// Above 70 the longer side is scaled to size times density, keeping the aspect ratio.
			// Example: size 100 at density 2 gives 200.5, so a 400x300 image is scaled by about
			// 0.501 to roughly 200x150.
			if (defaultScaleSize > 70) {
				Bitmap imageBitmap = BitmapFactory.decodeByteArray(b, 0,
						b.length);
				if (imageBitmap == null) {
					resizedBitmap = null;
				} else {

					int bmpWidth = imageBitmap.getWidth();
					int bmpHeight = imageBitmap.getHeight();
					final float scale;
					float dimension = defaultScaleSize
							* mGestureScaleThreshold + 0.5f;
					if (bmpWidth >= bmpHeight) {
						scale = (dimension / (float) bmpWidth);
					} else {
						scale = (dimension / (float) bmpHeight);
					}
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
							bmpWidth, bmpHeight, matrix, true);

				}

			} else {
				// At 70 or below the image is resized to an exact square of that many pixels,
				// without the density factor.
				resizedBitmap = Bitmap.createScaledBitmap(AndroidUtils
						.getScaledBitmap(ApplicationContextManager
								.getInstance().getApplicationContext(), b,
								defaultScaleSize, defaultScaleSize),
						defaultScaleSize, defaultScaleSize, false);
			}

			final Bitmap bitmap = resizedBitmap;
			Runnable r = new Runnable() {

				@Override
				public void run() {
					// A bitmap that failed to decode is simply not shown; the image view keeps its
					// prior content.
					if (bitmap != null) {
						ImageView product_image = (ImageView) findViewById(R.id.product_image);
						product_image.setImageBitmap(bitmap);
					}
				}
			};
			runOnUiThread(r);

		} catch (Exception e) {
			Log.e("ERROR", " ProfileDetailsScreen : renderPhoto - Got exception - ");
			e.printStackTrace();
		}
	}

	/**
	 * Clears the shared selected product as the screen closes, as onDestroy also does.
	 */
	private void finishProductDetailScreen() {
		finish();
		EventsManager.selectedProductItem = null;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog toBeReturned = null;
		if (add2CartResponseDialog == id) {
			toBeReturned = showSelectorDialog("");
		} else if (add2CartResponseDialogErr == id) {
			toBeReturned = showSelectorDialog("");
		} else if (networkFailureDialog == id) {
			toBeReturned = showSelectorDialog("");
		}
		return toBeReturned;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (add2CartResponseDialog == id) {
			TextView messageteTextView = (TextView) dialog
					.findViewById(R.id.message);
			messageteTextView.setText(add2CartResponseMessage);
			Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
			buttonOk.setVisibility(View.VISIBLE);
			buttonOk.setText("Back to Store");
			Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			buttonCancel.setVisibility(View.VISIBLE);
			buttonCancel.setText("View Shopping Cart");
		} else if (add2CartResponseDialogErr == id) {
			TextView messageteTextView = (TextView) dialog
					.findViewById(R.id.message);
			messageteTextView.setText(add2CartResponseMessage);
			Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
			buttonOk.setVisibility(View.VISIBLE);
			buttonOk.setText("Ok");
			Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			buttonCancel.setVisibility(View.GONE);
		} else if (networkFailureDialog == id) {
			TextView messageteTextView = (TextView) dialog
					.findViewById(R.id.message);
			messageteTextView.setText(networkFailureMessage);
			Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
			buttonOk.setVisibility(View.VISIBLE);
			buttonOk.setText("Ok");
			Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			buttonCancel.setVisibility(View.GONE);
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Builds the shared dialog. The first button always cancels the dialog and closes this screen,
	 * whatever label onPrepareDialog gives it; the second opens the shopping cart.
	 */
	private Dialog showSelectorDialog(String message) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(message);
		final Dialog alert = builder.createVertical();

		Button buttonOk = (Button) alert.findViewById(R.id.buttonOk);
		buttonOk.setText("Back to Store");
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.cancel();
				finishProductDetailScreen();
			}
		});

		Button buttonCancel = (Button) alert.findViewById(R.id.buttonCancel);
		buttonCancel.setText("View Shopping Cart");
		buttonCancel.setVisibility(View.VISIBLE);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewShoppingCart();
				alert.cancel();
			}
		});

		return alert;
	}

	private void viewShoppingCart() {
		// The cart opens in a web view activity resolved from DubIntents and limited to this
		// package; nothing happens when no action is registered. The cart URL and the login
		// credentials are passed as extras.
		String newsDetailsIntent = DubIntents
				.getDubIntent("CustomWebViewRootVC");
		if ((newsDetailsIntent != null) && (newsDetailsIntent.length() > 0)) {
			setScreenTrackerConCat(" Detail View Shopping Cart");
			Intent navigationIntent = new Intent();
			navigationIntent.setAction(newsDetailsIntent);
			navigationIntent.setPackage(getPackageName());
			navigationIntent.putExtra("url",
					storeManager.makeViewCartSpecUrl());
			navigationIntent.putExtra("buttonText", "Back");
			navigationIntent.putExtra("userID", loginManager.getCredentials()
					.getUser());
			navigationIntent.putExtra("password", loginManager.getCredentials()
					.getPassword());
			navigationIntent.putExtra("webViewHeader", "Shopping Cart");
			startActivityForResult(navigationIntent, VIEWSHOPPINGCART_REQUEST);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventsManager.selectedProductItem = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (VIEWSHOPPINGCART_REQUEST == requestCode) {
			if (loginManager.isValidCredentials()) {
				numberOFCarts_wrapper.setVisibility(View.VISIBLE);
				shoppingCart_wrapper.setVisibility(View.VISIBLE);
				storeManager.getShoppingCartSummary(true, this);
			} else {
				numberOFCarts_wrapper.setVisibility(View.GONE);
				shoppingCart_wrapper.setVisibility(View.INVISIBLE);
			}
		}
	}

}
