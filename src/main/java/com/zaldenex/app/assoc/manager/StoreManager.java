/*
 * A single shared manager that sends the app's store requests (order confirm, order place, add to
 * cart, cart summary, product lists and product details) and hands each reply to an
 * IDubEventListener. Each request method reads the store module dictionary through getStoreVector,
 * builds a URL or body from a template, installs a fresh PubSub handler and raises ACTION_FETCH
 * with a random tracker number. The handler reacts only to the ACTION_FETCHED event whose type
 * equals the matching static tracker, then unregisters itself and passes on an error, a null
 * payload or a converted model. Shared state includes the trackers and PubSub fields, the profile
 * read from LoginManager, the eventUID used as product id, and the product pages gathered so far;
 * the selected store filter is kept in SharedPreferences.
 */
package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.tmar.model.ErrorHandle;
import com.zaldenex.app.assoc.tmar.model.ProductsDataItem;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.app.assoc.tmar.modules.StoreModule;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.dto.DTOOrder;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Order;
import com.zaldenex.framework11.model.Products;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.U;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreManager {

	/**
	 * Each tracker holds the random type of the latest request of one kind; a handler only accepts
	 * an ACTION_FETCHED carrying that number, so a reply tagged with an older number is ignored.
	 */
	private static int productDetailsTracker;
	private static int productsTracker;
	private static int shoppingCartSummaryTracker;
	private static int orderConfirmTracker;
	private static int orderPlaceTracker;
	private static int add2CartSpecTracker;
	/**
	 * One handler per request kind, replaced by a new PubSub on every call of the matching method.
	 */
	private static PubSub mSummaryCartPubSub;
	private static PubSub mOrderPlacePubSub;
	private static PubSub mOrderConfirmPubSub;
	private static PubSub mAddCartPubSub;
	private static PubSub mProductPubSub;
	private static PubSub mPubSub;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static StoreManager instance;
	/**
	 * Products loaded so far; getProducts appends to it for "show more" pages and resetStoreScreen
	 * clears it.
	 */
	private Products.Item[] products;
	private LoginManager loginManager;
	private Object selectedStoreItem = null;
	/**
	 * Sent as the product id by the order confirm, order place and add-to-cart requests, so it
	 * must be set through setEventUID before those calls.
	 */
	private String eventUID;
	/**
	 * Refreshed from LoginManager by most request methods; isStaff and isMember read it, and when
	 * it is null every profile-derived value falls back to an empty string.
	 */
	private Contacts.Item profile;
	/**
	 * The add-to-cart handler passes one of these two messages to the listener, chosen by the
	 * reply's HasException flag.
	 */
	public static final String ADDTOCARTERR = "There was a problem trying to add this item to your shopping cart. Please try again later or contact support.";
	public static final String ADDTOCARTSUCESS = "The item has successfully been added to your shopping cart.";	

	private StoreManager() {
		loginManager = LoginManager.getInstance();
	}

	/**
	 * Builds the instance on first use; the constructor grabs the LoginManager singleton at that
	 * moment.
	 */
	public static StoreManager getInstance() {
		if (instance == null) {
			instance = new StoreManager();
		}
		return instance;
	}

	public String getEventUID() {
		return eventUID;
	}

	public void setEventUID(String eventUID) {
		this.eventUID = eventUID;
	}

	/**
	 * Posts an Order for the current event product to the OrderConfirmSpec url; the listener gets
	 * error handling through ErrorHandle, the raw Response when the payload is null, or the cast
	 * Order.
	 */
	public synchronized void getOrderConfirmSpec(
			boolean refresh,	
			final IDubEventListener listener) {
		try{
			Dictionary dictionary = getStoreVector();
			// Without a store dictionary no request is sent and the listener gets code 1001 with a
			// null payload.
			if (dictionary == null) {
				listener.handleResponse(1001, null);

			}else{
				final Random typeGenerator = new Random();
				// Unregisters the previous confirm handler before replacing it, so it stops
				// receiving fetched events.
				if (mOrderConfirmPubSub != null)
					mOrderConfirmPubSub.unregister(C.ACTION_FETCHED);
				mOrderConfirmPubSub = new PubSub() {
					protected void handle(int action, int type, Response resp) {

						if (	action == C.ACTION_FETCHED &&
							type == orderConfirmTracker	) {

							// Unregistering first makes the handler act on a single reply only.
							unregister(C.ACTION_FETCHED);
							// A reply counts as failed if it is flagged as an error or carries any
							// error text.
							if( resp.isError() || resp.getErrorText() != null){
								ErrorHandle errHandler = ApplicationContextManager.getInstance().getErrorHandler();
								errHandler.processError(resp, 1001, ErrorHandle.RESPONSE_HANDLE_SCREEN, listener);				
							}else if(resp.getPayload()==null) {
								listener.handleResponse(action, resp);
							}else{	
								Order o = Order.cast(resp.getPayload());
								listener.handleResponse(action, o);
							}
						}
					}
				};
				String url = "";
				profile = (Contacts.Item)loginManager.getProfile();
				// A missing OrderConfirmSpec child leaves url empty; an empty url means nothing is
				// sent and the listener is never called.
				Dictionary d =(Dictionary)dictionary.getChild("OrderConfirmSpec");
				if(d!=null){
					url = d.getValue("url");
				}			

				if (U.isEmpty(url)) {

				} else {
					// Each profile field defaults to an empty string so the Order never receives a
					// value read from a null profile.
					String master_customer_id="";
					if(profile!=null)
						master_customer_id = profile.getMasterCustomerId();

					String sub_customer_id="";
					if(profile!=null)
						sub_customer_id = profile.getSubCustomerId();

					String org_id="";
					if(profile!=null)
						org_id = profile.getOrganizationId();

					String org_unit_id="";
					if(profile!=null)
						org_unit_id = profile.getOrganizationUnitId();
					
					// Order for the current event product
					Order orderObj=new Order();
					orderObj.setMasterCustomerId(master_customer_id);
					orderObj.setSubCustomerId(sub_customer_id);
					orderObj.setOrgId(org_id);
					orderObj.setOrgUnitId(org_unit_id);
					orderObj.setProductId(getEventUID());

					// nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, never negative, and is
					// stored before the raise so the handler compares against this request's
					// number.
					orderConfirmTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request r = new Request(url, loginManager.getCredentials());
					DTOOrder dtoOrder = new DTOOrder(url,orderObj);
					r.setPayload(dtoOrder);
					r.setCacheFlag(Request.CACHE_REPLACE);
					// The handler is registered before the fetch is raised so it is listening when
					// ACTION_FETCHED comes back.
					mOrderConfirmPubSub.register(C.ACTION_FETCHED);
					mOrderConfirmPubSub.raise(C.ACTION_FETCH, orderConfirmTracker, r);
				}
			}	
		}catch(Exception e){
			Log.e("STORE MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
			return;
		}
	}


	/**
	 * Same flow as getOrderConfirmSpec against the OrderPlaceSpec url, with the chosen customer
	 * address added to the Order.
	 */
	public synchronized void getOrderPlaceSpec(
			boolean refresh,	
			final IDubEventListener listener, String selectedAdress) {
		try{
			Dictionary dictionary = getStoreVector();
			if (dictionary == null) {
				listener.handleResponse(1001, null);

			}else{
				final Random typeGenerator = new Random();
				mOrderPlacePubSub = new PubSub() {
					protected void handle(int action, int type, Response resp) {

						if (	action == C.ACTION_FETCHED &&
							type == orderPlaceTracker	) {

							mOrderPlacePubSub.unregister(C.ACTION_FETCHED);
							if( resp.isError() || resp.getErrorText() != null){
								ErrorHandle errHandler = ApplicationContextManager.getInstance().getErrorHandler();
								errHandler.processError(resp, 1001, ErrorHandle.RESPONSE_HANDLE_SCREEN, listener);				
							}else if(resp.getPayload()==null) {
								listener.handleResponse(action, resp);
							}else{	
								Order o = Order.cast(resp.getPayload());
								listener.handleResponse(action, o);
							}
						}
					}
				};
				// Starts as null rather than empty; U.isEmpty is then relied on to treat a missing
				// url as empty.
				String url = null;
				profile = (Contacts.Item)loginManager.getProfile();
				Dictionary d =(Dictionary)dictionary.getChild("OrderPlaceSpec");
				if(d!=null){
					url = d.getValue("url");
				}			

				if (U.isEmpty(url)) {

				} else {
					String master_customer_id="";
					if(profile!=null)
						master_customer_id = profile.getMasterCustomerId();

					String sub_customer_id="";
					if(profile!=null)
						sub_customer_id = profile.getSubCustomerId();

					String org_id="";
					if(profile!=null)
						org_id = profile.getOrganizationId();

					String org_unit_id="";
					if(profile!=null)
						org_unit_id = profile.getOrganizationUnitId();

					// Order for the current event product, shipped to the selected address
					Order orderObj=new Order();
					orderObj.setMasterCustomerId(master_customer_id);
					orderObj.setSubCustomerId(sub_customer_id);
					orderObj.setOrgId(org_id);
					orderObj.setOrgUnitId(org_unit_id);
					orderObj.setProductId(getEventUID());
					// selectedAdress is sent unchanged as the customer address id.
					orderObj.set("cusAddressId", selectedAdress);
					// Back orders and wait lists are always confirmed
					orderObj.set("backOrderConfirm", true);
					orderObj.set("waitListConfirm", true);
					// Tracker set just before sending, as in the other request methods.
					orderPlaceTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request r = new Request(url, loginManager.getCredentials());
					DTOOrder dtoOrder = new DTOOrder(url,orderObj);
					r.setPayload(dtoOrder);
					r.setCacheFlag(Request.CACHE_REPLACE);
					mOrderPlacePubSub.register(C.ACTION_FETCHED);
					mOrderPlacePubSub.raise(C.ACTION_FETCH, orderPlaceTracker, r);
				}
			}	
		}catch(Exception e){
			Log.e("STORE MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
			return;
		}
	}



	/**
	 * Adds one unit of the current event product to the cart by filling the AddToCartSpec body
	 * template and posting it as a JsonModel.
	 */
	public synchronized void getAdd2CartSpec(
			boolean refresh,	
			final IDubEventListener listener) {
		try{
			Dictionary dictionary = getStoreVector();
			if (dictionary == null) {
				listener.handleResponse(1001, null);

			}else{
				final Random typeGenerator = new Random();
				mAddCartPubSub = new PubSub() {
					protected void handle(int action, int type, Response resp) {


						// Fetched events with a different tracker are only logged here; other
						// actions are dropped silently.
						if( action == C.ACTION_FETCHED ){

							if(type == add2CartSpecTracker) {

								mAddCartPubSub.unregister(C.ACTION_FETCHED);
								if(resp.isError() || resp.getErrorText() != null){
									ErrorHandle errHandler = ApplicationContextManager.getInstance().getErrorHandler();
									errHandler.processError(resp, 1001, ErrorHandle.RESPONSE_HANDLE_SCREEN, listener);				
								}else if(resp.getPayload()==null) {
									listener.handleResponse(  action, null);
								}else{	
									// A JsonModel reply is turned into a message: HasException
									// true gives ADDTOCARTERR, false gives ADDTOCARTSUCESS; any
									// other payload is cast to Order.
									if (resp.getPayload()  instanceof JsonModel ){
										boolean hasException = ((JsonModel)resp.getPayload()).getBoolean("HasException");
										String respString = ADDTOCARTSUCESS;
										if(hasException)
											respString = ADDTOCARTERR;															

										listener.handleResponse( action, respString); 
									}else{

										Order o = Order.cast(resp.getPayload());
										listener.handleResponse( action, o);
									}
								}

							}else{
								Log.e("STORE MANAGER, " , "type != add2CartSpecTracker ");
							}
						}
					}
				};
				String url = "";
				String body = "";
				Dictionary d =(Dictionary)dictionary.getChild("AddToCartSpec");
				if(d!=null){
					url = d.getValue("url");
					body = d.getValue("body");
				}			

				// Both the url and the body template are required; if either is missing nothing is
				// sent.
				if (U.isEmpty(url) || U.isEmpty(body)) {

				} else {

					// populateEndPointUrl fills the body with these values; productID comes from
					// eventUID and quantity is always "1".
					Map<String, String> values = new HashMap<String, String>();
					values.put( "productID", getEventUID());
					values.put("quantity", "1");
					body = loginManager.populateEndPointUrl( body, values);
					add2CartSpecTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request r = new Request(url, loginManager.getCredentials());
					JsonModel jsonModel = new JsonModel( body);
					r.setPayload(jsonModel);
					r.setCacheFlag(Request.CACHE_REPLACE);
					mAddCartPubSub.register(C.ACTION_FETCHED);
					mAddCartPubSub.raise(C.ACTION_FETCH, add2CartSpecTracker, r);
				}
			}

		}catch(Exception e){
			Log.e("STORE MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
			return;
		}
	}

	/**
	 * Fetches the shopping cart summary from the ShoppingCartSummaryUrl template filled with the
	 * profile's organization, unit and customer ids.
	 */
	public synchronized void getShoppingCartSummary(
			boolean refresh,	
			final IDubEventListener listener) {

		try{
			Dictionary dictionary = getStoreVector();
			if (dictionary == null) {
				listener.handleResponse(1001, null);

			}else{
				final Random typeGenerator = new Random();
				mSummaryCartPubSub = new PubSub() {
					protected void handle(int action, int type, Response resp) {

						if( action == C.ACTION_FETCHED &&
							type == shoppingCartSummaryTracker	){


							mSummaryCartPubSub.unregister(C.ACTION_FETCHED);
							if( resp.isError() || resp.getErrorText() != null){
								ErrorHandle errHandler = ApplicationContextManager.getInstance().getErrorHandler();
								errHandler.processError(resp, 1001, ErrorHandle.RESPONSE_HANDLE_SCREEN, listener);				
							}else if(resp.getPayload()==null) {
								listener.handleResponse(  action, null);
							}else{	

								if (resp.getPayload()  instanceof JsonModel ){
									JsonModel jm = (JsonModel) resp.getPayload();
									// The JsonModel is tagged with shoppingcartsummaryJSON=true
									// before it is handed to the listener.
									jm.set("shoppingcartsummaryJSON",true);
									listener.handleResponse( action, jm); 
								}else{
									Order o = Order.cast(resp.getPayload());
									listener.handleResponse( action, o);
								}

							}
						}
					}
				};
				profile = (Contacts.Item)loginManager.getProfile();
				// A missing template means no request and no listener call.
				String url = dictionary.getValue("ShoppingCartSummaryUrl");	
				if(url!=null){

					Map<String, String> values = new HashMap<String, String>();

					String configId = "";
					if(profile!=null)
						configId = profile.getOrganizationId();

					String term = "";
					if(profile!=null)
						term = profile.getOrganizationUnitId();

					String masterCustomerId = "";
					if(profile!=null)
						masterCustomerId = profile.getMasterCustomerId();

					String subCustomerId = "";
					if(profile!=null)
						subCustomerId = profile.getSubCustomerId();

					values.put("Config.organizationId", configId);
					values.put("Config.organizationUnitId", term);
					values.put("Config.subCustomerId", subCustomerId);
					values.put("Config.masterCustomerId", masterCustomerId);
					// makeServiceUrl returns null when the template has a placeholder not in
					// values, and then no request is sent.
					url = makeServiceUrl(url, values);
					if( url!=null){
						shoppingCartSummaryTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
						Request r = new Request(url, loginManager.getCredentials());
						r.setCacheFlag(Request.CACHE_REPLACE);
						mSummaryCartPubSub.register(C.ACTION_FETCHED);
						mSummaryCartPubSub.raise(C.ACTION_FETCH, shoppingCartSummaryTracker, r);
					}


				}
			}
		}catch(Exception e){
			Log.e("STORE MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
			return;
		}
	}

	/**
	 * Loads one page of products; with from_show_more the page is added to the products already
	 * held, otherwise the list starts over.
	 */
	public synchronized void getProducts(boolean refresh, final IDubEventListener listener,	int pageOffset, int pageSize, String track_code, final boolean from_show_more) {

		// A fresh list first clears the stored products and the pending products handler.
		if(!from_show_more){
			resetStoreScreen();
		}
		try{
			Dictionary dictionary = getStoreVector();
			if (dictionary == null) {
				listener.handleResponse(1001, null);

			}else{
				final Random typeGenerator = new Random();
				mProductPubSub = new PubSub() {
					protected void handle(int action, int type, Response resp) {

						if( action == C.ACTION_FETCHED &&
							type == productsTracker) {

							mProductPubSub.unregister(C.ACTION_FETCHED);
							if( resp.isError() || resp.getErrorText() != null){
								ErrorHandle errHandler = ApplicationContextManager.getInstance().getErrorHandler();
								errHandler.processError(resp, 1001, ErrorHandle.RESPONSE_HANDLE_SCREEN, listener);				
							}else if(resp.getPayload()==null) {
								listener.handleResponse(action, null);
							}else{	
								// If the payload cannot be cast to Products the listener gets a
								// new Response with code 404.
								Products r = Products.cast(resp.getPayload());
								if(r==null){
									Response res = new Response("Problem while retriving data",404);
									listener.handleResponse(action,res);
								}else{

									Products.Item[] tempProducts = r.getChildren();
									// Example of appending: with 20 products held and 10 new, temp
									// has 30 slots; x 0 to 19 copy the held items and x 20 to 29
									// copy tempProducts[x-20].
									if (from_show_more) {
										// Append the new page to the products already loaded
										if (StoreManager.this.products != null) {
											Products.Item[] temp = new Products.Item[tempProducts.length + StoreManager.this.products.length];

											for (int x = 0; x < temp.length; x++) {
												if (x < StoreManager.this.products.length) {
													temp[x] = StoreManager.this.products[x];	
												} else {
													int tempX = x - StoreManager.this.products.length;
													temp[x] = tempProducts[tempX];
												}
											}
											StoreManager.this.products = temp;
										} else {
											StoreManager.this.products = tempProducts;
										}
									} else {
										StoreManager.this.products = tempProducts;
									}
									String totalResults = r.getString("totalResults"); 
									// The data vector wraps every product held, not only the
									// latest page.
									int total_items = StoreManager.this.products.length;
									Vector<Object> dataVector = new Vector<Object>();
									for(int i=0;i<total_items;i++){
										dataVector.add(new ProductsDataItem(StoreManager.this.products[i]));
									}

									String[] productClassList = r.getProductClassList();
									Vector<String> productClassVector = new Vector<String>();
									if(productClassList!=null){
										for( int i = 0; i < productClassList.length; i++ ){
											productClassVector.add(productClassList[i]);
										}
									}

									// Result positions are fixed: 0 is the ProductsDataItem
									// vector, 1 the totalResults string, 2 the product class names
									// (empty when the reply has none).
									Vector<Object> dataWithTotalResult = new Vector<Object>();
									dataWithTotalResult.add(dataVector);
									dataWithTotalResult.add(totalResults);
									dataWithTotalResult.add(productClassVector);

									listener.handleResponse( action, dataWithTotalResult);	
								}

							}
						}
					}
				};
				// The profile is read before isStaff and isMember, which both depend on it.
				profile = (Contacts.Item)loginManager.getProfile();

				String isStaff = isStaff();

				String isMember = isMember();  

				String config_id = "";
				if(profile!=null)
					config_id = profile.getOrganizationId();

				String term = "";
				if(profile!=null)
					term = profile.getOrganizationUnitId();

				// With a null track_code the template is used as it stands, without placeholder
				// substitution.
				String url = dictionary.getValue("ProductListTmplt");
				if(track_code != null){
					Map<String, String> values = new HashMap<String, String>();
					values.put("Config.organizationId", config_id); 
					values.put("Config.organizationUnitId", term);
					values.put("pageOffset",""+pageOffset);
					values.put("pageSize",""+pageSize);
					values.put("productClass", track_code);					
					values.put("Config.isStaff", isStaff);
					values.put("Config.isMember", isMember);

					url = makeServiceUrl(url, values);
				}
				Log.d("STORE MANAGER, ", "PRODUCTS URL : "+url);
				if( url!=null){

					productsTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request r = new Request(url, loginManager.getCredentials());
					// Only a refresh marks the request CACHE_REPLACE; otherwise the request keeps
					// its default cache flag.
					if(refresh){
						r.setCacheFlag(Request.CACHE_REPLACE);
					}
					mProductPubSub.register(C.ACTION_FETCHED);
					mProductPubSub.raise(C.ACTION_FETCH,
							productsTracker, r);
				}
			}
		}catch(Exception e){
			Log.e("ERROR", "Got following exception in StoreScreen");
			e.printStackTrace();
		}
	}

	/**
	 * Setting the tracker to -1 makes any outstanding products reply ignored, because nextInt
	 * never returns a negative number; the old handler is also unregistered and dropped.
	 */
	private synchronized void resetStoreScreen() {
		products = null;
		productsTracker = -1;
		if (mProductPubSub != null)
			mProductPubSub.unregister(C.ACTION_FETCHED);
		mProductPubSub = null;
	}
	/**
	 * Fetches one product by id from the ProductDetailURL template and hands the listener the
	 * first child item of the reply.
	 */
	public synchronized void getProductDetails( boolean refresh, final IDubEventListener listener, String product_id ){		
		// Read outside the try block; getStoreVector catches its own exceptions and returns null
		// instead.
		final Dictionary storeModule = getStoreVector();
		try {

			if(storeModule == null){
				listener.handleResponse(1001, null);
			}else{
				final Random typeGenerator = new Random();
				mPubSub = new PubSub(){
					@Override 
					protected void handle(int action, int type, Response resp)
					{
						try {
							if( action == C.ACTION_FETCHED && type == productDetailsTracker){
								mPubSub.unregister(C.ACTION_FETCHED);
								
								// Unlike the other handlers, errors are not sent through
								// ErrorHandle but copied into a new Response with the same text
								// and code.
								if( resp.isError() || (resp.getErrorText() != null)){
									Response res = new Response(resp.getErrorText(),resp.getErrorCode());
									listener.handleResponse( action, res);
								}else if( resp.getPayload() == null){
									listener.handleResponse( action, null);
								}else{
									Products products = Products.cast(resp.getPayload());
									// If the payload cannot be cast to Products the listener is
									// not called at all.
									if( products != null){
												Products.Item product_details = products.getChild();
												listener.handleResponse( action, product_details);											
									}									
								}
							}
						} catch (Exception e) {
							Log.e("ERROR", "Got following exception in StoreManager");
							e.printStackTrace();
							// An exception while handling the reply is reported as code 1001 with
							// a null payload.
							listener.handleResponse(1001, null);
						}
					}
				};
				String url = storeModule.getValue( "ProductDetailURL");
				if( url!= null){
					Map<String, String> values = new HashMap<String, String>();
					values.put( "productID", product_id);
					String serviceurl = makeServiceUrl( url, values);
					if( serviceurl!= null){
						productDetailsTracker = typeGenerator.nextInt( Integer.MAX_VALUE);
						Request request = new Request( serviceurl, loginManager.getCredentials());
						request.setCacheFlag(Request.CACHE_REPLACE);
						mPubSub.register(C.ACTION_FETCHED);
						mPubSub.raise( C.ACTION_FETCH, productDetailsTracker, request);
					}
				}

			}

		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in StoreScreen");
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}  

	/**
	 * Returns the text "True" or "False" for the product URL; without a profile it is "False"
	 * whatever LoginManager reports.
	 */
	private String isStaff() {
		String isStaff = "False";

		if(profile!=null){
			boolean bool = loginManager.isStaff();
			if(bool==true ){
				isStaff = "True";
			}else{
				isStaff = "False";
			}
		}
		return isStaff;
	}

	/**
	 * Same rule as isStaff, using LoginManager.isMember.
	 */
	private String isMember() {
		String isMember = "False";

		if(profile!=null){
			boolean bool = loginManager.isMember();
			if(bool==true ){
				isMember = "True";
			}else{
				isMember = "False";
			}
		}
		return isMember;

	}

	/**
	 * Returns the StoreModule definition from Modules; if none is registered it builds a
	 * StoreModule from the app config, stores it in Modules.STORE and returns its version
	 * dictionary. The result is null when there is no config or any step throws.
	 */
	private Dictionary getStoreVector(){
		Dictionary moduleValue = null; 
		try {
			Dictionary config = ApplicationContextManager.getInstance().getConfig(); 
			if (config != null) {
				moduleValue = Modules.getModuleDef( "StoreModule");
				if (moduleValue == null) {
					Modules.STORE = new StoreModule( config);
					moduleValue = Modules.STORE.getVersionDictionary();
				}					
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in StoreManager");
			e.printStackTrace();
		}
		return moduleValue;
	}

	/**
	 * Builds the view-cart URL from the viewCartSpec template filled with the encrypted customer
	 * ids; it is a single space when there is no store dictionary, and a fixed fallback address
	 * when an exception is thrown.
	 */
	public String makeViewCartSpecUrl() {
		String vCartSpecUrl;
        try {
            Dictionary storeItems = getStoreVector();
            if (storeItems == null) {
            	vCartSpecUrl = " ";
            } else {
            	vCartSpecUrl = storeItems.getValue("viewCartSpec");            	
            	
				String encrMasterCustomerId="";
				if(loginManager!=null){
					// The value is cast to String, so a non-string entry throws and leads to the
					// fallback address.
					encrMasterCustomerId = (String)loginManager.get( "encrMasterCustomerId");
				}
				
				String encrSubCustomerId="";
				if(loginManager!=null){
					encrSubCustomerId = (String)loginManager.get( "encrSubCustomerId");
				}
				
				Map<String, String> values = new HashMap<String, String>();
				values.put("Config.encrMasterCustomerId", encrMasterCustomerId);
				values.put("Config.encrSubCustomerId", encrSubCustomerId);
				
				// A missing template or an unmapped placeholder makes makeServiceUrl catch the
				// failure and return null, so null can be returned from here.
				vCartSpecUrl = makeServiceUrl(vCartSpecUrl, values);
				
				Log.d("STORE SCREEN, ", " viewCartSpecUrl ==  "+vCartSpecUrl);
            }
        	                		
			Log.d("STORE SCREEN, ", " viewCartSpecUrl =22=  "+vCartSpecUrl);
		} catch (Exception e) {
			e.printStackTrace();			
			
			// Fallback cart URL
			vCartSpecUrl = "http://www.store-host.example/";
			
			Log.d("STORE SCREEN, ", " viewCartSpecUrl =11=  "+vCartSpecUrl);			
		}
		
		return vCartSpecUrl;
	}
	
	// Replaces every %{key} placeholder in the template with its value from the map
	private String makeServiceUrl( String template, Map values) {

		// The result is built here piece by piece as each placeholder is replaced.
		StringBuffer sb = new StringBuffer();
		try {
			// Reluctant match with DOTALL, so each %{...} ends at its first closing brace; for
			// example "p/%{productID}" with productID "42" becomes "p/42".
			Pattern p = Pattern.compile("\\%\\{(.*?)\\}", Pattern.DOTALL);
			Matcher m = p.matcher(template);
			while (m.find()) {
				String key = m.group(1);
				String v = (String) values.get(key);
				// An unmapped key throws, which the catch below turns into a null result, so
				// callers skip sending the request.
				if (v == null){
					throw new IllegalArgumentException(
							"Template contains unmapped key: " + key);
				}
				// quoteReplacement keeps any $ or backslash in a value literal instead of treating
				// it as a group reference.
				m.appendReplacement(sb, Matcher.quoteReplacement(v));
			}
			// Copies the text after the last placeholder; a template with no placeholders is
			// copied whole.
			m.appendTail(sb);
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in StoreScreen");
			e.printStackTrace();
			return null;
		}
		return sb.toString();

	}
	/**
	 * Initialised when the class loads, so ApplicationContextManager must already hold the
	 * application context before StoreManager is first touched.
	 */
	private static final SharedPreferences storefilter_preferences = ApplicationContextManager.getInstance().getApplicationContext().getSharedPreferences("StoreFilterPreferences", Context.MODE_PRIVATE);
	/**
	 * Preference key under which the selected store filter is saved.
	 */
	private static final String SELECTED_STORE_FILTER = "selected_store_filter";

	/**
	 * Returns an empty string when no filter has been saved or the read fails.
	 */
	public String getSelectedStoreFilterFromPreferences(){
		String selected_store = "";
		try {
			 selected_store = storefilter_preferences.getString( SELECTED_STORE_FILTER, "");
			
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in StoreScreen");
			e.printStackTrace();
		}
		return selected_store;
	}

	public static void setSelectedStoreFilterPreferences(String selectedFilter){
		try {
			// commit writes the change synchronously before returning.
			SharedPreferences.Editor editor = storefilter_preferences.edit();
			editor.putString(SELECTED_STORE_FILTER, selectedFilter);
			editor.commit();
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in StoreScreen");
			e.printStackTrace();
		}
	}
	public static void resetSelectedStoreFilterPreferences(Context context){
		try {
			SharedPreferences.Editor editor = storefilter_preferences.edit();
			// On Android, putting a null string removes the key, so the next read returns the
			// empty default.
			editor.putString(SELECTED_STORE_FILTER, null);
			editor.commit();
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in StoreScreen");
			e.printStackTrace();
		}
	}
	/**
	 * Holds whatever item the caller selects; this class never reads it itself.
	 */
	public void setSelectedStoreItem(Object obj){
		selectedStoreItem = obj;
	}
	public Object getSelectedStoreItem(){
		return selectedStoreItem;
	}

}
