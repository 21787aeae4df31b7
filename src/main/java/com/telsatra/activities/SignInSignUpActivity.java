/*
 * Hosts the sign-in and sign-up tabs and runs social login through Facebook, Twitter and Google.
 * Each provider's callback gathers an id, email, picture URL and name, and passes them to
 * checkIfUserAlreadyExist, which stores them in the social fields and posts a check request.
 * requestCompleted sorts replies by their request key. A known account is copied into RecipesApp
 * and shared preferences, and MainActivity opens. A new account goes to saveUserDataAndLogin;
 * Twitter users first type an email into a dialog. Its reply is stored the same way before
 * CompleteProfileActivity opens.
 */
package com.telsatra.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.adapter.SignInSignUpPagerAdapter;
import com.telsatra.twitter.Twitt_Sharing;
import com.telsatra.utils.Constants;
import com.astuetz.PagerSlidingTabStrip;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomEditText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import twitter4j.User;

/**
 * The activity is its own VolleyRequest listener, so every network reply from this screen comes
 * back to requestCompleted or requestEndedWithError. The key string passed with each post tells
 * those replies apart.
 */
public class SignInSignUpActivity extends BaseActivity implements View.OnClickListener,
						   VolleyRequest.ResponseListener
{
	Toolbar toolbar;
	ImageView ivBack;
	/**
	 * Static, so the field is shared by every instance of this activity, and each call to
	 * initialize replaces it.
	 */
	public static ViewPager pager;
	SignInSignUpPagerAdapter adapter;
	PagerSlidingTabStrip tabs;
	public Twitt_Sharing mTwitter;
	/**
	 * Recreated on each Facebook button press, and fed by onActivityResult for every request code
	 * other than RC_SIGN_IN.
	 */
	public static CallbackManager callbackmanager;
	ImageButton ibFacebook,ibTwitter,ibGPlus;
	GoogleApiClient mGoogleApiClient;
	/**
	 * Request code that tags the Google sign-in intent, so onActivityResult can tell its result
	 * apart from Facebook's.
	 */
	private int RC_SIGN_IN = 1;
	/**
	 * Holds this activity; set in onCreate before any request can be posted.
	 */
	VolleyRequest.ResponseListener responseListener;

	/**
	 * The google values are written by the background task in getProfileInformation and read in
	 * its onPostExecute. strEmailForTwitter holds the text typed into the email dialog.
	 */
	private String strEmailForTwitter = "",googleEmail = "",googleId = "",googleProfilePic = "",googleFullName = "";
	/**
	 * A snapshot of the account being checked, written by checkIfUserAlreadyExist. It is read when
	 * the check reply arrives, to either log in or register with the same values.
	 */
	private String socialID = "",socialType = "",socialEmail = "",socialImageUrl = "",socialFullname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
		responseListener = this;
		// Twitter helper built from the app's consumer key and secret; loginWithTwitter drives it.
		mTwitter = new Twitt_Sharing(this, Constants.TWITTER_CONSUMER_KEY, Constants.TWITTER_CONSUMER_SECRET,"https://www.google.co.in/");
		// setUpToolbar and initialize look up views, so the layout must be inflated before them.
		setContentView(R.layout.activity_sign_in_sign_up);
		setUpToolbar();
		initialize();
	}



	/**
	 * For Initialization
	 */
	public void initialize()
	{
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		adapter = new SignInSignUpPagerAdapter(getSupportFragmentManager());
		// The adapter is attached before setViewPager at the end, because the tab strip builds its
		// tabs from the pager's adapter.
		pager.setAdapter(adapter);
		tabs.setShouldExpand(true);
		tabs.setAllCaps(false);
		tabs.setTextSize((int)getResources().getDimension(R.dimen._10sdp));
		tabs.setIndicatorColorResource(R.drawable.tab_indicator_color);
		tabs.setUnderlineColor(getResources().getColor(android.R.color.transparent));
		tabs.setViewPager(pager);

		ibFacebook = (ImageButton)findViewById(R.id.ivFacebook);
		ibTwitter = (ImageButton)findViewById(R.id.ivTwitter);
		ibGPlus = (ImageButton)findViewById(R.id.ivGooglePlus);

		// All three social buttons, like the back arrow, are routed to onClick, which switches on
		// the view id.
		ibFacebook.setOnClickListener(this);
		ibTwitter.setOnClickListener(this);
		ibGPlus.setOnClickListener(this);
		// Asks for email and profile so that the signed-in account carries them.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail().requestProfile().build();
		// enableAutoManage ties the client's connection to this activity's lifecycle, and the null
		// argument leaves no connection-failure listener. Plus.API is added for the PeopleApi and
		// AccountApi calls in getProfileInformation.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, null)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.addApi(Plus.API)
				.build();
	}

	/**
	 * For Setting Toolbar In this Activity
	 */
	public void setUpToolbar()
	{
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		ivBack = (ImageView)toolbar.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		// The back arrow keeps its click listener but starts hidden.
		ivBack.setVisibility(View.INVISIBLE);
	}

	/**
	 * This Method Will Be Called When Any Menu Item Will Selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home item triggers back navigation, and the item is still passed to the superclass,
		// whose result is returned.
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Plays the closing transition when the activity leaves the foreground.
		overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
	}

	@Override
	public void onClick(View view)
	{
		// Each social button plays the scale-down animation before starting its provider's flow.
		switch (view.getId())
		{
			case R.id.ivTwitter:
				view.startAnimation(animScaleDown);
				loginWithTwitter();
				break;
			case R.id.ivFacebook:
				view.startAnimation(animScaleDown);
				loginWithFacebook();
				break;
			case R.id.ivGooglePlus:
				view.startAnimation(animScaleDown);
				loginWithGoogle();
				break;
			case R.id.ivBack:
				onBackPressed();
				break;
		}
	}

	public void loginWithGoogle(){
		// The sign-in result returns to onActivityResult under RC_SIGN_IN.
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	private  void loginWithFacebook(){
		// A fresh manager is registered below for this press; Facebook's activity result reaches
		// it through onActivityResult.
		callbackmanager = CallbackManager.Factory.create();
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("email", "user_photos", "public_profile"));
		LoginManager.getInstance().registerCallback(callbackmanager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						final String token = loginResult.getAccessToken()
								.getToken().toString();
						final String userId = loginResult.getAccessToken()
								.getUserId();

						// A Graph "me" request for the fields set below. On success, the check
						// request is posted with type "f", the Facebook user id and a large
						// picture URL built from that id.
						GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject me,
															GraphResponse response) {
										// On a Graph error, only a toast is shown and no request
										// is posted.
										if (response.getError() != null) {
											showToast("Unable to login");
										} else {
											// optString gives an empty string when the user did
											// not share an email.
											String email = me.optString("email");
											String profilePicUrl = "https://graph.facebook.com/"
													+ userId + "/picture?type=large";
											String name = me.optString("name");
											checkIfUserAlreadyExist("f",userId,email,profilePicUrl,name);
										}
									}
								});
						Bundle parameters = new Bundle();
						parameters.putString("fields", "id,name,link,email");
						request.setParameters(parameters);
						request.executeAsync();
					}

					// Cancel and error are only logged; the user gets no message.
					@Override
					public void onCancel() {
						Log.d(Constants.TAG, "On cancel");
					}

					@Override
					public void onError(FacebookException error) {
						Log.d(Constants.TAG, error.toString());
					}
				});
	}

	public void loginWithTwitter(){

		// OnPreLogin shows the progress dialog, and both success and error hide it.
		mTwitter.Login(new Twitt_Sharing.LoginListner()
		{
			@Override
			public void OnSuccessfulLogin(User mUser) {
				String profilePicUrl = String.valueOf(mUser.getOriginalProfileImageURL());
				String twtId = String.valueOf(mUser.getId());
				String name = String.valueOf(mUser.getName());
				// Twitter supplies no email here, so null is passed. If the account turns out to
				// be new, the check reply opens showEmailDialog to collect one.
				checkIfUserAlreadyExist("t",twtId,null,profilePicUrl,name);
				hideProgressDialog();
			}
			@Override
			public void OnError(Exception ex) {ex.printStackTrace();hideProgressDialog();}
			@Override
			public void OnPreLogin() {showProgressDialog();}
		});
	}

	/**
	 * Keeps the dialog open until the entered text is non-empty and passes isValidEmail. Only then
	 * is the Twitter registration sent with that email and the dialog dismissed; otherwise a
	 * snackbar explains the problem.
	 */
	private void showEmailDialog(final String userID,final String profilePicUrl,final String fullName){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.twitter_email_dialog);
		dialog.setTitle("");
		final CustomEditText etEmail = (CustomEditText)dialog.findViewById(R.id.etEmail);
		CustomButton dialogButton = (CustomButton) dialog.findViewById(R.id.btnEnter);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strEmailForTwitter = etEmail.getText().toString();
				if (strEmailForTwitter.isEmpty()) {
					showSnackBar(etEmail,getString(R.string.please_enter_email));
				} else if (!isValidEmail(strEmailForTwitter)) {
					showSnackBar(etEmail,getString(R.string.please_enter_valid_email));
				} else {
					saveUserDataAndLogin("t", userID, strEmailForTwitter,profilePicUrl,fullName);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * The values are saved to fields before posting because the reply handler needs them. Only
	 * type, id and device data are sent; email, picture and name wait for a possible registration.
	 */
	private void checkIfUserAlreadyExist(String type,String typeID,String email,String profilePicUrl,String name)
	{
		socialType = type;
		socialID = typeID;
		socialEmail = email;
		socialImageUrl = profilePicUrl;
		socialFullname = name;

		String url = Constants.BASE_URL + "user/checkuser";
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> headers = new HashMap<String, String>();
		params.put("type", type);
		params.put("typeid", typeID);
		params.put("encrypted_data",Constants.encode("0"));
		params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());
		params.put(Constants.KEY_DEVICE_TYPE,Constants.ANDROID);
		// The key "api_check_if_user_exist" routes the reply to the second branch of
		// requestCompleted.
		VolleyRequest.postRequest(this, url, params, headers, responseListener,"api_check_if_user_exist");
	}

	/**
	 * Registers or logs in with the social details. fullname is added only when non-null. The
	 * request key is picked by type, and a type other than "f", "t" or "g" sends nothing.
	 */
	private void saveUserDataAndLogin(String type,String typeID,String email,String profilePicUrl,String name)
	{
		String url = Constants.BASE_URL + "user/loginviasocial";
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> headers = new HashMap<String, String>();
		params.put("type", type);
		params.put("typeid", typeID);
		params.put("email", email);
		params.put("imageurl", profilePicUrl);
		params.put("encrypted_data",Constants.encode("0"));
		if(name != null){params.put("fullname", name);}
		params.put(Constants.KEY_DEVICE_TYPE,Constants.ANDROID);
		params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());

		// The provider is recorded before the request is sent, whatever its outcome.
		RecipesApp.getInstance().setLoginWith(type);
		if(type.equals("f")){
			VolleyRequest.postRequest(this, url, params, headers, responseListener,"api_login_with_facebook");
		}
		else if(type.equals("t")){
			VolleyRequest.postRequest(this, url, params, headers, responseListener,"api_login_with_twitter");
		}
		else if(type.equals("g")){
			VolleyRequest.postRequest(this, url, params, headers, responseListener,"api_login_with_g_plus");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only Google uses RC_SIGN_IN; every other result goes to the Facebook callback manager.
		if(requestCode == RC_SIGN_IN){
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if(result.isSuccess()){
				GoogleSignInAccount acct = result.getSignInAccount();
				// The profile is then loaded again through the Plus API, and that task continues
				// the flow with type "g".
				getProfileInformation();
				String userEmail = acct.getEmail();
				String userID = acct.getId();
				String profilePicUrl = "https://www.googleapis.com/plus/v1/people/" + userID + "?key=";
			}else{
				showToast("Unable to to login");
			}
		}else{
			callbackmanager.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void getProfileInformation() {
		// The Plus calls run in the background. success becomes 1 when a person is found, -1 when
		// none is returned and 0 on any exception. Only 1 leads on to the check request.
		new AsyncTask<Void, Void, Void>() {
			int success;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressDialog();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
						Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
						googleEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
						googleId = currentPerson.getId();
						// Full name is given name, one space, family name.
						googleFullName = currentPerson.getName().getGivenName() + " " + currentPerson.getName().getFamilyName();
						googleProfilePic = currentPerson.getImage().getUrl();
						// Swaps the size query from 50 to 550 to ask for a larger picture, e.g.
						// "...photo.jpg?sz=50" becomes "...photo.jpg?sz=550". A URL without that
						// exact text is left as is.
						googleProfilePic = googleProfilePic.replace("?sz=50","?sz=550");
						success = 1;
					}else{
						success = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					success = 0;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				hideProgressDialog();
				if(success == 1){
					checkIfUserAlreadyExist("g", googleId, googleEmail, googleProfilePic, googleFullName);
				}
				else{
					showSnackBar(ibGPlus,getString(R.string.something_went_wrong));
				}
			}
		}.execute();
	}

	@Override
	public void requestStarted() {
		// Progress is shown for each posted request and hidden again in both completion callbacks.
		showProgressDialog();
	}

	@Override
	public void requestCompleted(String response, String key) throws XmlPullParserException {
		// The progress dialog is hidden before parsing. The editor is opened up front because both
		// branches write the same preference keys.
		hideProgressDialog();
		SharedPreferences.Editor editor = RecipesApp.pref.edit();
		// Reply to a registration or login. Only code 200 stores the user and opens
		// CompleteProfileActivity; any other code or a JSON error leaves the user on this screen
		// with no message.
		if(key.equals("api_login_with_facebook") || key.equals("api_login_with_twitter") || key.equals("api_login_with_g_plus")){
			try{
				JSONObject objMain = new JSONObject(response);
				if(objMain.optInt("code") == 200){
					RecipesApp recipesApp = RecipesApp.getInstance();
					JSONObject objUser = objMain.optJSONObject("User");
					// optInt yields 0 when userid is missing, so the stored ids would read "0" and
					// 0.
					recipesApp.setOtherUserId(String.valueOf(objUser.optInt("userid")));
					recipesApp.setUserId(objUser.optInt("userid"));
					recipesApp.setUserName(objUser.optString("username"));
					recipesApp.setEmail(objUser.optString("email"));
					recipesApp.setFullname(objUser.optString("fullname"));
					recipesApp.setMobile(objUser.optString("mobile"));
					recipesApp.setWebsite(objUser.optString("website"));
					recipesApp.setLocation(objUser.optString("location"));
					recipesApp.setIntroduction(objUser.optString("introduction"));
					recipesApp.setNotification(objUser.optString("notification"));
					recipesApp.setImage(objUser.optString("image"));
					recipesApp.setVibration(objUser.optString("vibration"));
					recipesApp.setIsPrivacy(objUser.optString("is_privacy"));

					// The provider saved in preferences is taken from the request key.
					if(key.equals("api_login_with_g_plus")){
						editor.putString(Constants.LOGIN_WITH,Constants.LOGIN_G_PLUS);
					}
					else if(key.equals("api_login_with_facebook")){
						editor.putString(Constants.LOGIN_WITH,Constants.LOGIN_FACEBOOK);
					}
					else if(key.equals("api_login_with_twitter")){
						editor.putString(Constants.LOGIN_WITH,Constants.LOGIN_TWIITER);
					}
					// SOCIAL_ID comes from the field set by the earlier check, which is the same
					// id sent in this registration.
					editor.putString(Constants.SOCIAL_ID,socialID);
					editor.putString(Constants.LOGIN_USER_ID,String.valueOf(objUser.optInt("userid")));
					editor.putString(Constants.LOGIN_USER_EMAIL,objUser.optString("email"));
					editor.putString(Constants.LOGIN_USER_FULLNAME,objUser.optString("fullname"));
					editor.putString(Constants.LOGIN_USER_IMAGE,objUser.optString("image"));
					editor.putString(Constants.LOGIN_USERNAME,objUser.optString("username"));
					editor.putString(Constants.LOGIN_USER_VIBRATION,objUser.optString("vibration"));
					editor.putString(Constants.LOGIN_USER_NOTIFICATION,objUser.optString("notification"));
					// commit writes synchronously, so the preferences are in place before the next
					// activity starts.
					editor.commit();
					Intent intent = new Intent(SignInSignUpActivity.this,CompleteProfileActivity.class);
					startActivity(intent);
					// finish takes the sign-in screen off the back stack.
					finish();
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		else if(key.equals("api_check_if_user_exist")){
			try{
				JSONObject objMain = new JSONObject(response);
				if(objMain.optInt("code") == 200){
					String isExists = objMain.optString("isexists");
					// A case-insensitive "y" means a known account, which goes straight to
					// MainActivity. Any other value is treated as a new user.
					if(isExists.equalsIgnoreCase("y")){
						RecipesApp recipesApp = RecipesApp.getInstance();
						JSONObject objUser = objMain.optJSONObject("User");
						recipesApp.setOtherUserId(String.valueOf(objUser.optInt("userid")));
						recipesApp.setUserId(objUser.optInt("userid"));
						recipesApp.setUserName(objUser.optString("username"));
						recipesApp.setEmail(objUser.optString("email"));
						recipesApp.setFullname(objUser.optString("fullname"));
						recipesApp.setMobile(objUser.optString("mobile"));
						recipesApp.setWebsite(objUser.optString("website"));
						recipesApp.setLocation(objUser.optString("location"));
						recipesApp.setIntroduction(objUser.optString("introduction"));
						recipesApp.setNotification(objUser.optString("notification"));
						recipesApp.setImage(objUser.optString("image"));
						recipesApp.setVibration(objUser.optString("vibration"));
						recipesApp.setIsPrivacy(objUser.optString("is_privacy"));
						// This reply carries no provider-specific key, so the provider comes from
						// socialType.
						recipesApp.setLoginWith(socialType);

						if(socialType.equals("g")){
							editor.putString(Constants.LOGIN_WITH,Constants.LOGIN_G_PLUS);
						}
						else if(socialType.equals("f")){
							editor.putString(Constants.LOGIN_WITH,Constants.LOGIN_FACEBOOK);
						}
						else if(socialType.equals("t")){
							editor.putString(Constants.LOGIN_WITH,Constants.LOGIN_TWIITER);
						}
						editor.putString(Constants.SOCIAL_ID,socialID);
						editor.putString(Constants.LOGIN_USER_ID,String.valueOf(objUser.optInt("userid")));
						editor.putString(Constants.LOGIN_USER_EMAIL,objUser.optString("email"));
						editor.putString(Constants.LOGIN_USER_FULLNAME,objUser.optString("fullname"));
						editor.putString(Constants.LOGIN_USER_IMAGE,objUser.optString("image"));
						editor.putString(Constants.LOGIN_USERNAME,objUser.optString("username"));
						editor.putString(Constants.LOGIN_USER_VIBRATION,objUser.optString("vibration"));
						editor.putString(Constants.LOGIN_USER_NOTIFICATION,objUser.optString("notification"));
						editor.commit();
						Intent intent = new Intent(SignInSignUpActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					}
					else{
						// Twitter gives no e-mail, so ask the user for one first
						if(socialType.equals("t")){
							showEmailDialog(socialID, socialImageUrl, socialFullname);
						}
						else{
							// Facebook and Google sign-ups register at once with the values stored
							// by checkIfUserAlreadyExist.
							saveUserDataAndLogin(socialType, socialID, socialEmail, socialImageUrl, socialFullname);
						}

					}
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void requestEndedWithError(String message,int statusCode) {
		// The error message is anchored to the Twitter button, whichever request failed.
		hideProgressDialog();
		showSnackBar(ibTwitter, message);
	}

}
