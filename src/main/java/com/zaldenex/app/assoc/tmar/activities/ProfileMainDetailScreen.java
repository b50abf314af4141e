/*
 * Provides the profile edit screen for a contact's name, job title, organization and photo.
 * onCreate takes the edited or stored profile from ProfileScreen, and render/setName inflate an
 * entry layout into nameContainer and fill its fields. Field edits or a decoded new photo enable
 * the save button; saving checks the first and last names and returns the values to the caller as
 * a result. The photo comes from a path passed in the intent, from the system picker through
 * onActivityResult, or from a PubSub fetch of the profile's first photo URL. Each path ends in
 * renderPhoto or hideProfileImageLoading.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.widgets.ViewHighlightController;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Organizations;
import com.zaldenex.framework11.model.Photos;
import com.zaldenex.framework11.model.Profile;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.U;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Random;

public class ProfileMainDetailScreen extends ActivityScreen {

	public static final String TAG = "PROFILE MAIN DETAIL SCREEN,";

	private static final String APPLY_CHANGES = "APPLY_CHANGES";
	private static final String APPLY_VALUES = "APPLY_VALUES"; 
	private static String STRING_BACK_BUTTON_NAME = "Back";
	/**
	 * Request code for the picture chooser, matched in onActivityResult.
	 */
	private static final int LOAD_PICTURE = 5;
	/**
	 * Result code handed to setResult together with the APPLY_CHANGES and APPLY_VALUES extras.
	 */
	private static final int SETTINGS_RESULT = 100;
	/**
	 * Static, so it is shared by every instance of this screen; it is cleared after each save so
	 * APPLY_ADD is sent at most once per true value.
	 */
	private static boolean added = false;

	/**
	 * Starts as the "selectedImagePath" intent extra and is replaced by getPath when an image is
	 * picked; setResponseData returns it as the fifth value.
	 */
	private String selectedImagePath = null;
	private TextWatcher editTextWatcher;
	private TextView titleLabel = null;
	private ViewFlipper profileIconViewFlipper;
	/**
	 * MIME type taken from the picked file's extension; it is reset to null when the file cannot
	 * be read or decoded.
	 */
	private String contenttype = null;
	/**
	 * Recompressed bytes of the most recently picked image, or null when none decoded.
	 */
	private BinaryModel newPictureProfile = null;
	/**
	 * Keeps the first bytes passed to renderPhoto; later calls still display their own bytes but
	 * leave this unchanged.
	 */
	private BinaryModel pictureProfile = null;
	/**
	 * Random id sent with the photo fetch so the PubSub handler ignores fetch results that belong
	 * to other requests.
	 */
	private int mPhotoTracker;

	private ImageView profileIconView;
	private Button saveProfileButton;

	private String backButtonName;
	private Profile.Item contactProfile;

	private RelativeLayout imgContainer = null;

	// Screen density, used to scale the profile photo.
	private float mGestureScaleThreshold = 1.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button buttonBack = (Button) findViewById(R.id.backButton);
		saveProfileButton = (Button) findViewById(R.id.saveProfile);
		// Stays disabled until a field changes or a picked photo decodes, so an unchanged profile
		// cannot be saved.
		saveProfileButton.setEnabled(false);
		TextView title = (TextView) this.findViewById(R.id.actiontitle);

		titleLabel = (TextView) findViewById(R.id.title_label);

		// used to help scaling of the profile photo:
		mGestureScaleThreshold = getResources().getDisplayMetrics().density;

		String titleScreen = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			titleScreen = getIntent().getExtras().getString("title");
			selectedImagePath  = getIntent().getExtras().getString("selectedImagePath");
		}

		// backButtonName is not assigned earlier in this class, so the label falls back to "Back".
		if (backButtonName == null || backButtonName.length() < 1) {
			backButtonName = STRING_BACK_BUTTON_NAME;
		}

		buttonBack.setText(backButtonName);

		if (titleScreen != null && titleScreen.length() > 0) {
			title.setText(titleScreen);
		}

		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		editTextWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					saveProfileButton.setEnabled(true);
				} 
				catch (NumberFormatException e) {
				}
			}
		};

		saveProfileButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Validate shows its own alert on failure, so a failed save simply leaves the
				// screen open.
				if (Validate()) {
					// The receiver reads these values by position: first name, last name, title,
					// organization, image path or "".
					ArrayList values = setResponseData();
					Intent result = new Intent();	
					result.putExtra(APPLY_CHANGES, true);
					if (added) {
						result.putExtra("APPLY_ADD", true);  
					}
					// Reset after a save whether or not APPLY_ADD was put.
					added  = false;
					result.putStringArrayListExtra(APPLY_VALUES, values);         
					setResult(SETTINGS_RESULT, result);
					finish();
				}				
			}
		});

		// Uses the edited copy when earlier edits exist on ProfileScreen, so unsaved changes are
		// shown again.
		if (ProfileScreen.hasProfileChanged()) {
			contactProfile = ProfileScreen.getEditableContactProfile();
		} else {
			contactProfile = ProfileScreen.getContactProfile();
		}

		if (contactProfile != null) {
			render(contactProfile);
		}
	}

	@Override
	public void init() {
	}

	private ArrayList setResponseData() {
		// Always holds five strings, trimmed from the fields; an empty image path becomes ""
		// rather than null.
		ArrayList values = new ArrayList(); 
		LinearLayout container = (LinearLayout) findViewById(R.id.nameContainer);
		EditText firstName = (EditText) container.findViewById(R.id.profilefirstname);
		EditText lastName = (EditText) container.findViewById(R.id.profilelastname);
		EditText title = (EditText) container.findViewById(R.id.profiletitle);
		EditText organization = (EditText) container.findViewById(R.id.organization);

		String newfirstvalue = firstName.getText().toString().trim();
		String newlastvalue = lastName.getText().toString().trim();
		String newtitlevalue = title.getText().toString().trim();
		String organizationValue = organization.getText().toString().trim();

		values.add(newfirstvalue);
		values.add(newlastvalue);
		values.add(newtitlevalue);
		values.add(organizationValue);
		values.add(U.isEmpty(selectedImagePath)?"":selectedImagePath);
		return values;
	}

	private boolean Validate() {
		boolean success = true;

		LinearLayout container = (LinearLayout) findViewById(R.id.nameContainer);
		EditText firstName = (EditText) container.findViewById(R.id.profilefirstname);
		EditText lastName = (EditText) container.findViewById(R.id.profilelastname);

		// Only one alert is shown: when the first name is empty, the last name is not checked.
		if (U.isEmpty(firstName.getText().toString())) {
			success = false;
		}
		else if (U.isEmpty(lastName.getText().toString())) {
			success = false;
		}

		if (success == false) {
			String invalid_msg = getString(R.string.error_invalid_field_msg);
			// Screen metadata may replace the default message through the "invalid-msg" key.
			if (!metaData.isEmpty() && metaData.containsKey("invalid-msg")) {
				invalid_msg = (String) metaData.get("invalid-msg");
			}

			showAlertDialog(invalid_msg);
		}
		return success;
	}


	private void render(com.zaldenex.framework11.model.Profile.Item contactProfile) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (contactProfile != null) {
			LinearLayout editLayoutcontainer =  (LinearLayout) findViewById(R.id.nameContainer);
			setName(contactProfile, inflater, editLayoutcontainer);
		}
	}

	private void setName(Profile.Item contactProfile, LayoutInflater inflater, LinearLayout editLayoutcontainer) {
		int layoutEntryresID = R.layout.edit_profile_entry;
		// The "details-layout-resId" metadata entry can swap in another entry layout; that layout
		// must still contain every view id looked up below.
		if (!metaData.isEmpty() && metaData.containsKey("details-layout-resId")) {
			Integer integerValue = (Integer) metaData.get("details-layout-resId");
			layoutEntryresID = integerValue;
		}

		// Inflated without a parent and attached to the container only at the end of this method.
		LinearLayout actionSettingWrapper = ((LinearLayout) inflater.inflate(layoutEntryresID, null));

		titleLabel.setText("Profile");

		profileIconView = (ImageView) actionSettingWrapper.findViewById(R.id.contact_photo);
		profileIconViewFlipper = (ViewFlipper) actionSettingWrapper.findViewById(R.id.contact_photo_container);

		imgContainer = (RelativeLayout) actionSettingWrapper.findViewById(R.id.imageContainer);
		ViewHighlightController.enableHighlight(imgContainer);
		imgContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The chooser's result returns to onActivityResult under LOAD_PICTURE.
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), LOAD_PICTURE);
			}
		});

		// A path from the intent is loaded from disk; otherwise the photo is fetched from the
		// profile's photo URL.
		if (!U.isEmpty(selectedImagePath)) {
			uploadPicture(selectedImagePath);
		} else {
			makeProfilePhotoRequest(contactProfile, false);
		}

		// set the First Name field
		EditText firstNameText = (EditText) actionSettingWrapper.findViewById(R.id.profilefirstname);

		// Set the last name field
		EditText lastNameText = (EditText) actionSettingWrapper.findViewById(R.id.profilelastname);

		// Set the Job Title field
		EditText titleText = (EditText) actionSettingWrapper.findViewById(R.id.profiletitle);

		// Set the organization name
		EditText organization = (EditText) actionSettingWrapper.findViewById(R.id.organization);

		firstNameText.setVisibility(View.VISIBLE);
		lastNameText.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		saveProfileButton.setVisibility(View.VISIBLE);

		Name name = contactProfile.getName();

		if (name != null) {
			String firstname = name.getFirst();
			String lastname = name.getLast();

			if (firstname != null) {
				firstNameText.setText(firstname);
			}

			if (lastname != null) {
				lastNameText.setText(lastname);
			}
		}

		String title = contactProfile.getJobTitle();

		if ( title != null) {
			titleText.setText(title);
		}

		Organizations org = contactProfile.getOrganizations();

		// Only the first organization entry is shown.
		if (org != null && org.getChildren().length > 0) {
			String orgName = org.getChildren()[0].getName();

			if ( !U.isEmpty(orgName)) {
				organization.setText(orgName);
			}	      
		}

		// Watchers are added after the fields are filled, so the setText calls above do not enable
		// the save button.
		firstNameText.addTextChangedListener(editTextWatcher);
		lastNameText.addTextChangedListener(editTextWatcher);
		titleText.addTextChangedListener(editTextWatcher);
		organization.addTextChangedListener(editTextWatcher);
		editLayoutcontainer.addView(actionSettingWrapper);
		editLayoutcontainer.setVisibility(View.VISIBLE);	
	}

	/**
	 * Reads the chosen image, downscales it, recompresses it and displays it; any failure is
	 * logged and leaves the screen running.
	 */
	private void uploadPicture(Intent data) {
		try {
			if (data != null) {
				// A cancelled chooser may return no data; the null checks then leave the current
				// photo as it is.
				Uri selectedImageUri = data.getData();

				if (selectedImageUri != null) {
					selectedImagePath = getPath(selectedImageUri);
					Bitmap.CompressFormat cformat = Bitmap.CompressFormat.PNG;

					if (selectedImagePath != null && selectedImagePath.length() > 0) {

						contenttype = "image/";

						// Only .jpeg and .jpg switch the compress format to JPEG; for example
						// "a.jpg" gives "image/jpeg" and JPEG, while .gif, .wbmp, .png and unknown
						// extensions keep PNG.
						if (selectedImagePath.endsWith(".jpeg")) {
							contenttype += "jpeg";
							cformat = Bitmap.CompressFormat.JPEG;

						} else if (selectedImagePath.endsWith(".jpg")) {
							contenttype += "jpeg";
							cformat = Bitmap.CompressFormat.JPEG;

						} else if (selectedImagePath.endsWith(".gif")) {
							contenttype += "gif";

						} else if (selectedImagePath.endsWith(".wbmp")) {
							contenttype += "vnd.wap.wbmp";

						} else if (selectedImagePath.endsWith(".png")) {
							contenttype += "png";

						} else {
							contenttype += "*";
						}

						newPictureProfile = null;

						try {
							File imageFile = new File(selectedImagePath);
							if (imageFile.exists()) {
								BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imageFile));
								try {
								ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);

								// read in picture and compress
								byte[] b = new byte[8192];
								int count = 0;
								// read returns -1 at end of file, so the loop copies the whole
								// file into memory in chunks of up to 8192 bytes.
								while ( (count = bis.read(b)) > 0) {
									baos.write(b, 0 ,count);
								}
								b = baos.toByteArray();
								U.closeOut(baos);

								// Reduced for a 100 by 100 target before recompressing; a null
								// result leaves newPictureProfile null.
								Bitmap bm = AndroidUtils.getScaledBitmap(this,b,100,100);
								if (bm != null) {
									baos = new ByteArrayOutputStream(8192);        	               
									// Quality 99 matters only for JPEG; Android ignores the
									// quality setting for PNG.
									bm.compress(cformat,99,baos);
									newPictureProfile = new BinaryModel(baos.toByteArray());
									U.closeOut(baos);
								}
								} finally {
									U.closeIn(bis);
								}
							}
						}	catch (Exception e) {
							// Both fields are cleared so a partly processed image is not kept.
							newPictureProfile = null;
							contenttype = null;
							Log.e("TMAR -- UPLOADPICTURE - Exception ", e.getMessage());
						}

						if (newPictureProfile != null) {
							saveProfileButton.setEnabled(true);
							renderPhoto(newPictureProfile.getData());
						} else {
							// When nothing decoded, the loading state ends but the save button
							// keeps its current state.
							hideProfileImageLoading();
							newPictureProfile = null;
							contenttype = null;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("TMAR -- UPLOADPICTURE - Exception ", e.getMessage());
		}
	} 

	/**
	 * Resolves a content Uri to a file path through the MediaStore DATA column, falling back to
	 * the Uri's own path; returns null if the query throws before any path is found.
	 */
	private String getPath(Uri uri) {
		String selectedImagePath = null;

		try {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = managedQuery(uri, projection, null, null, null);

			if(cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();

				selectedImagePath = cursor.getString(column_index);
			}
			else {
				selectedImagePath = null;
			}

			if(selectedImagePath == null){
				selectedImagePath = uri.getPath();
			}

		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in ActivityListScreen");
			e.printStackTrace();
			System.out.print(e.getMessage());
		}
		return selectedImagePath;
	}

	private void renderPhoto(byte[] b) {
		int defaultScaleSize = 70;
		try {
			// An empty or null array only ends the loading state.
			if (b != null && b.length >= 1) {
				Log.d(TAG,"WE HAVE BYTES FOR IMAGE.....");
				if (pictureProfile == null) {
					pictureProfile = new BinaryModel(b);
				} else Log.d(TAG,"PROFILE PICTURE IS NOT NULL.....");  	            
				// The "image-scale-size" metadata value must be a numeric string; a parse failure
				// is caught below and ends the loading state.
				if (metaData.containsKey("image-scale-size")) {
					String integerValue = (String) metaData.get("image-scale-size");
					defaultScaleSize = Integer.parseInt(integerValue);               
				}

				Log.d(TAG, "DEFAULT SCALE : "+defaultScaleSize);

				// Above 70 the bitmap is scaled by density while keeping its aspect ratio; at 70
				// or less it is forced into a square of that many pixels.
				if (defaultScaleSize > 70) {
					Bitmap imageBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

					if (imageBitmap == null) {
						Log.d(TAG,"IMAGE BITMAP IS NULL.....");
						hideProfileImageLoading();
					} else {
						Log.d(TAG,"IMAGE BITMAP IS NOT NULL.....");
						int bmpWidth = imageBitmap.getWidth();
						int bmpHeight = imageBitmap.getHeight();

						float scaleWidth, scaleHeight;
						// For example a size of 120 at density 2.0 gives 240.5; a 480 by 320
						// bitmap is wider, so both scales are 240.5/480 ≈ 0.50 and the result is
						// about 240 by 160.
						float psize = defaultScaleSize * mGestureScaleThreshold + 0.5f;

						if (bmpWidth >= bmpHeight) {
							scaleWidth = psize / bmpWidth;
							scaleHeight = scaleWidth;
						} else {
							scaleHeight = psize / bmpHeight;
							scaleWidth = scaleHeight;
						}
						android.graphics.Matrix matrix = new android.graphics.Matrix();
						matrix.postScale(scaleWidth, scaleHeight);

						Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);               
						profileIconView.setImageBitmap(resizedBitmap);
					}

				} else {
					Bitmap bm = AndroidUtils.getScaledBitmap(ApplicationContextManager.getInstance().getApplicationContext(),b,defaultScaleSize,defaultScaleSize);
					hideProfileImageLoading();
					profileIconView.setImageBitmap(Bitmap.createScaledBitmap(bm, defaultScaleSize, defaultScaleSize, false));
				}
			} else {
				hideProfileImageLoading();
			}
		} catch (Exception e) {
			hideProfileImageLoading();
			Log.e("ERROR", "Got following exception in renderPhoto");
			e.printStackTrace();
		}

		b = null;
	}

	/**
	 * Posted to a Handler on mLooper, so it can be called from the PubSub callback as well as from
	 * the UI thread; it shows the flipper's second child.
	 */
	private void hideProfileImageLoading() {
		Runnable r = new Runnable() {
			public void run() {
				if (profileIconViewFlipper != null)
					profileIconViewFlipper.setDisplayedChild(1);
			}
		};
		Handler mHandler;
		mHandler = new Handler(mLooper);
		mHandler.post(r);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked; uploadPicture handles a null or empty result itself.
		if (LOAD_PICTURE == requestCode) {
			uploadPicture(data);
		}
	}

	/**
	 * Fetches the first photo of the profile when its type is "profile" (any case); every other
	 * case just ends the loading state.
	 */
	private void makeProfilePhotoRequest(Profile.Item contactProfile, boolean forceUpdate) {
		if (contactProfile == null || contactProfile.getPhotos() == null) {
			hideProfileImageLoading();
		} else {	
			final Photos photos = contactProfile.getPhotos();
			final Photos.Item[] photoItems = photos.getChildren();

			if (photoItems == null || photoItems.length <= 0) {
				hideProfileImageLoading();
			} else {
				final Photos.Item photo = photoItems[0];
				final String photoUrl = photo.getValue();

				if ("profile".equalsIgnoreCase(photo.getType())) {
					final Random typeGenerator = new Random();

					PubSub mPubSub = new PubSub() {
						@SuppressWarnings("synthetic-access")
						@Override
						protected void handle(int event, int arg, Response resp) {
							// The tracker check drops responses to other fetches, and the handler
							// unregisters after the first match, so it handles at most one
							// response.
							if (event == C.ACTION_FETCHED && arg == mPhotoTracker) {
								this.unregister(C.ACTION_FETCHED);
								if (resp.isError() || resp.getErrorText() != null) {
									hideProfileImageLoading();
								} else {
									if (resp.getPayload() == null) {
										hideProfileImageLoading();
									} else {
										BinaryModel r = BinaryModel.cast(resp.getPayload());
										if (r != null) {
											final byte[] object = r.getData();
											// Rendering is posted to mLooper because the ImageView
											// must be updated on that looper's thread.
											Handler mHandler = new Handler(mLooper);
											mHandler.post(new Runnable() {
												public void run() {
													hideProfileImageLoading();
													renderPhoto((byte[])object);
												}
											});
										}
									}
								}
							}
						}
					};
					// Set before the fetch is raised, so the handler can already match the
					// response; nextInt gives a value from 0 to Integer.MAX_VALUE - 1.
					mPhotoTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					mPubSub.register(C.ACTION_FETCHED);
					Request r = new Request(photoUrl);
					// forceUpdate requests CACHE_REPLACE so a cached copy of the photo is
					// replaced.
					if (forceUpdate) r.setCacheFlag(Request.CACHE_REPLACE);
					r.setParserType(C.TYPE_BINARY);
					mPubSub.register(C.ACTION_FETCHED);
					mPubSub.raise(C.ACTION_FETCH,mPhotoTracker,r);
				} else {
					hideProfileImageLoading();
				}
			}
		}
	}

	/**
	 * Wraps the path in an Intent so the picker's reading code is reused; getPath then turns the
	 * Uri back into a file path through MediaStore or Uri.getPath().
	 */
	private void uploadPicture(String selectedImagePath) {
		Intent data = new Intent();
		data.setData(Uri.parse(selectedImagePath));
		uploadPicture(data);
	}

}
