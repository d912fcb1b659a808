/*
 * Drives the sign-in screen. It lets the user log in, register an account, turn a guest account
 * into a normal one, or register and log in as a guest tied to the device, and on success opens
 * MainActivity with the session data the server returns. The Register and Login buttons share the
 * btn_pressed toggle, which swaps an inflated form into mainLayout and takes it out again.
 * Requests run off the UI thread and post form fields through one shared HttpClient with short
 * timeouts. The JSON reply's "status" string picks the next step, and fields such as status,
 * loginfail, internetNotOK, lat/lon, langID and comboId carry results between the background work
 * and the UI callbacks. An accepted registration or guest registration goes on to start a login
 * with the same credentials.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.android.Facebook;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity{

	/**
	 * Set in onCreate before internetCheck runs, because internetCheck reads it straight away.
	 */
	private ConnectivityManager connectivityManager;
	/**
	 * Holds the body of the most recent response, and each request overwrites it.
	 */
	private HttpEntity entity;
	/**
	 * status holds the last server status string, shared by the registration, guest and login
	 * paths; "3" is also set locally when a login reply can't be parsed.
	 */
	private String username, retypedPassword, locale, password, sessID, total_credits,lang, status, deviceid;
	/**
	 * These stay 0.0 until the first location fix, and are then overwritten on every update. They
	 * are sent with each login and used by availableLanguages for reverse geocoding.
	 */
	private double lat = 0.0, lon = 0.0;

	/**
	 * onCreate replaces this instance with one built from timeOuts(), so requests made after
	 * onCreate use the 2 s connect and 4 s read limits.
	 */
	private HttpClient httpclient = new DefaultHttpClient();
	/**
	 * Each post object is reused for every call to its endpoint, and its form entity is replaced
	 * just before each execute.
	 */
	private HttpPost loginhttppost = new HttpPost("https://service.example/web_service/login.php");
	private HttpPost registerhttppost = new HttpPost("https://service.example/web_service/register.php");
	private HttpPost converthttppost = new HttpPost("https://service.example/web_service/convert.php");
	private HttpPost guestregisterhttppost = new HttpPost("https://service.example/web_service/register_guest.php");
	/**
	 * Holds the "response" array of the last login reply. loginlistener clears it before each new
	 * attempt.
	 */
	private JSONArray result_array = null;

 
	private View registerView, loginView;
	private TextView txt_username, txt_password, txt_retypePassword, RegisterViewBtn, LoginViewLoginBtn, ibDemo;
	private EditText register_username, register_password, register_retypePassword, login_username, login_password;

	private RadioButton genderMale, genderFemale;
	private Spinner languageSp;
	private CheckBox rememberMe; // login checkbox

	private LinearLayout mainLayout; 
	/**
	 * true while neither form is shown. A Register or Login click adds its form when true and
	 * removes it when false, so both buttons share one open/closed state.
	 */
	private boolean btn_pressed = true; // helps to manage RegisterBtn
	/**
	 * Sent as the registration "gender" field: 1 for male, 2 for female. It keeps its previous
	 * value if neither radio button is checked.
	 */
	private int gender=1;
	/**
	 * First set from the locale match in onCreate, then from the spinner position, which is an
	 * index into availableI rather than into the resource arrays.
	 */
	private int language=0;
	private TypedArray langIds;
	/**
	 * Stays "EN" when no entry of langIds matches the device locale.
	 */
	private String langID="EN";	
	LocationManager lm;
	public mylistener mr;
	/**
	 * Result code for onPostExecute: 1 is a wrong password, 2 an unexpected status, 3 an
	 * unreadable reply, and 0 means success or a request that threw.
	 */
	int loginfail=0;
	/**
	 * Set true when a request throws. onPostExecute shows its error dialog only when loginfail is
	 * 0.
	 */
	public boolean internetNotOK = false;
	/**
	 * Remembered credentials file: the username on the first line, the password on the second.
	 */
	private final static String FILENAME = "Jeebboo.qnt";
	QuintoFileManipulate qfm;
	ProgressDialog pd;
	/**
	 * Stays "0" until availableLanguages or the registration spinner sets it from the comboId
	 * resource array.
	 */
	String comboId="0";
	/**
	 * A server value of 1 is forwarded to MainActivity as "newmessage" true, and the field is then
	 * reset to 0.
	 */
	int inbox=0;
	int challMeAvail=0;
	/**
	 * When true, registration posts to the convert endpoint instead of register, and on success
	 * marks guestFile "normal".
	 */
	Boolean imGuest=false;
	Boolean fromProfile = false;
	private TextView RegisterBtn, LoginBtn;
	/**
	 * Resource-array indices of the languages offered in the spinner, built by registerMe. Spinner
	 * position i maps to resource index availableI.get(i).
	 */
	ArrayList<Integer> availableI;
	public ViewFlipper vfl;
	Typeface bntTypefaceBold;


	// facebook register variables 
	ImageView fbLogin;
	/**
	 * onActivityResult forwards results to this object so that an authorization it starts can
	 * complete.
	 */
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	FacebookLogin fblg;
	LinearLayout llImageSpace;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		bntTypefaceBold = Typeface.createFromAsset(getAssets(), "tahomabd.ttf");
		
		// http client timeout 2-4 sec
		httpclient =  new DefaultHttpClient (timeOuts());

		fbLogin = (ImageView) findViewById(R.id.iv_fbLogin);
		llImageSpace = (LinearLayout) findViewById(R.id.llLoginImagespace);

		// extras tell whether a guest converts to a normal account or the screen was opened from the profile
		imGuest = false;
		fromProfile=false;
		// Bundle.getBoolean returns false for a missing key, so an absent flag behaves like false.
		Bundle intentextras = getIntent().getExtras();
		if  (intentextras != null) {
			try {
				imGuest = intentextras.getBoolean("imGuest");
			} catch (Exception e) {}
			try {
				fromProfile = intentextras.getBoolean("fromProfile");// when called from the profile, skip advertiser registration

				// The advertiser is registered unless the screen came from the profile, and also
				// when there are no extras at all. Failures are ignored.
				if (fromProfile==false)
					SponsorPayAdvertiser.register(getApplicationContext());
			} catch (Exception e) {}
		} else {
			try {
				SponsorPayAdvertiser.register(getApplicationContext());} catch (Exception e) {}
		}
		inbox=0;

		vfl = (ViewFlipper) findViewById(R.id.viewFlipper1);
		// With auto start on, the flipper changes pages every 4000 ms (4 s) with a fade; a tap
		// moves it on at once through flipperlistener.
		vfl.setFlipInterval(4000);
		vfl.setOutAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));
		vfl.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		vfl.setAutoStart(true); 
		vfl.setOnClickListener(flipperlistener);


		// main activity check internet
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); 
		// internetCheck only shows a dialog, so the rest of onCreate keeps running while it is
		// open.
		internetCheck();
		// derive language from locale

		locale = getResources().getConfiguration().locale.toString();

		langIds=getResources().obtainTypedArray(R.array.langIds); 
		// The loop keeps the last match. With a locale of "fr_FR", an entry "FR" matches because
		// its lower case "fr" is contained, so language and langID take that entry, and any later
		// matching entry would replace it.
		for(int i=0;i<langIds.length();i++){
			if(locale.contains(langIds.getString(i).toLowerCase())){
				language=i;
				langID=langIds.getString(i);
			}
		}

		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		// The device id becomes the guest username prefix and the "device_id" form field.
		// ANDROID_ID is used when telephony returns null.
		deviceid = tm.getDeviceId(); //unique deviceid
		if (deviceid == null)
			deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);


		mr = new mylistener();
		
		try{
			lm = (LocationManager)getSystemService(LOCATION_SERVICE); 
			// A zero time and distance mean every network fix updates lat/lon. If the request
			// throws, the error is ignored and lat/lon stay 0.0.
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, mr);
		} catch(Exception ex) {}
	
		qfm = new QuintoFileManipulate(this);


		// REGISTER / LOGIN BUTTONS AND TOTAL MAIN LAYOUT
		RegisterBtn = (TextView)findViewById(R.id.it_login_RegisterBtn);
		RegisterBtn.setTypeface(bntTypefaceBold);
		LoginBtn = (TextView)findViewById(R.id.it_login_LoginBtn);
		LoginBtn.setTypeface(bntTypefaceBold);

		mainLayout = (LinearLayout) findViewById(R.id.login_mainLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Both forms are inflated once here and reused, being added to and removed from mainLayout
		// on each toggle.
		registerView = inflater.inflate(R.layout.registerview, (ViewGroup) findViewById(R.id.register_Scroll));
		loginView = inflater.inflate(R.layout.loginview, (ViewGroup) findViewById(R.id.loginView));

		RegisterBtn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// Each press flips the Facebook button's visibility, so it is shown while no form
				// is open and hidden while one is.
				if (fbLogin.getVisibility() == View.GONE) 
					fbLogin.setVisibility(View.VISIBLE);
				else 
					fbLogin.setVisibility(View.GONE);
				if(btn_pressed){
					registerMe();
				} else{
					// This closes the registration form and puts back the Login, guest and image
					// views that registerMe hid.
					mainLayout.removeView(registerView);
					RegisterBtn.setBackgroundResource(R.drawable.register);
					RegisterBtn.setText(R.string.bnt_register);
					ibDemo.setVisibility(View.VISIBLE); 
					LoginBtn.setVisibility(View.VISIBLE);

					llImageSpace.setVisibility(View.VISIBLE); 
					btn_pressed = true;
				}
			}
		});

		LoginBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (fbLogin.getVisibility() == View.GONE) 
					fbLogin.setVisibility(View.VISIBLE);
				else 
					fbLogin.setVisibility(View.GONE);
				if(btn_pressed){
					// The form is added first, so the findViewById calls below can find its
					// children in the activity's hierarchy.
					llImageSpace.setVisibility(View.INVISIBLE); 
					mainLayout.addView(loginView);
					login_username = (EditText) findViewById(R.id.login_username);
					login_password = (EditText) findViewById(R.id.login_password);
					rememberMe = (CheckBox) findViewById(R.id.rememberMe);
					rememberMe.setChecked(false);
					TextView tvPWreminder = (TextView) findViewById(R.id.tvPWreminder);
					// PASSWORD REMINDER
					tvPWreminder.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.site.example/recovery.php")));
							} catch(Exception e) {} // don't care
						}
					});
					// If the remembered file exists, line one fills the username and line two the
					// password, and the checkbox is ticked. Any failure, such as a missing file,
					// leaves the fields as they are and the box unticked.
					try{

						qfm.quintoFileOpen(FILENAME);
						ArrayList<String> val = qfm.quintoFileReadtoArray(FILENAME);

						login_username.setText(val.get(0));

						login_password.setText(val.get(1));
						
						qfm.quintoFileInputClose(FILENAME);
						rememberMe.setChecked(true);

					} catch (Exception ex){}

					LoginViewLoginBtn = (TextView)findViewById(R.id.it_login_LoginViewBtn);
					LoginViewLoginBtn.setTypeface(Typeface.createFromAsset(getAssets(), "tahomabd.ttf"));
					LoginViewLoginBtn.setOnClickListener(loginlistener);
					LoginBtn.setBackgroundResource(R.drawable.cancel);
					LoginBtn.setText(R.string.bnt_cancel);
					// Register and guest are hidden while the login form is open, and the Login
					// button turns into Cancel.
					RegisterBtn.setVisibility(View.GONE);
					ibDemo.setVisibility(View.GONE);
					btn_pressed = false;
				}else{
					mainLayout.removeView(loginView);
					LoginBtn.setBackgroundResource(R.drawable.login);
					LoginBtn.setText(R.string.bnt_login);
					RegisterBtn.setVisibility(View.VISIBLE);
					ibDemo.setVisibility(View.VISIBLE);
					llImageSpace.setVisibility(View.VISIBLE);  
					btn_pressed = true;
				}
			}
		});

		// GUEST BUTTON
		ibDemo = (TextView) findViewById(R.id.it_ibDemo);
		ibDemo.setTypeface(bntTypefaceBold);
		
		ibDemo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				guestRegLog();
			}
		});
		

		// when flow convert guest to normal register 
		if (imGuest)
			registerMe();

		// FACEBOOK

		String[] regData = {langID,locale,deviceid,comboId,String.valueOf(lat), String.valueOf(lon)};

		fblg = new FacebookLogin(this,facebook, regData);
		fbLogin.setOnClickListener(fblg);

		// A background task is started with the locale, or with "" when it is null. If starting it
		// throws, the built-in flipper is shown instead.
		try{

			if (locale != null)
				new RemoteImage(this, locale ).execute(new Void[0]);
			else 
				new RemoteImage(this,""  ).execute(new Void[0]);
		} catch (Exception e) {
			ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
			viewFlipper.setVisibility(View.VISIBLE); //fall back
		}
	}



	@Override
	protected void onDestroy() {
		// Stops location callbacks so the listener no longer updates lat/lon after the activity
		// ends.
		lm.removeUpdates(mr);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {  
		super.onBackPressed();
	}

	// Animation
	private OnClickListener flipperlistener = new OnClickListener() {

		@Override
		public void onClick(View v) { 
			vfl.setOutAnimation(AnimationUtils.loadAnimation(v.getContext(),android.R.anim.fade_out));
			vfl.setInAnimation(AnimationUtils.loadAnimation(v.getContext(),android.R.anim.fade_in));
			vfl.showNext();

		}


	};
	// REGISTER AND LOGIN LISTENERS
	private OnClickListener registerlistener = new OnClickListener() {
		public void onClick(View v) {
			username = register_username.getText().toString();
			password = register_password.getText().toString();
			retypedPassword = register_retypePassword.getText().toString();

			if (genderMale.isChecked()) 
				gender = 1;
			else if (genderFemale.isChecked())
				gender = 2;
			language = languageSp.getSelectedItemPosition();


			String[] languageCodes = getResources().getStringArray(R.array.languageCodes);
			String[] tmpcomboId = getResources().getStringArray(R.array.comboId);

			langID = languageCodes[availableI.get(language)];
			comboId = tmpcomboId[availableI.get(language)];

			if (checkValues()) {
				// checkValues tested the untrimmed text, but the trimmed values are what gets
				// sent.
				final String[] data = {register_username.getText().toString().trim(), register_password.getText().toString().trim() };
				new Thread(new Runnable() { public void run() { RegistrationPostData(data); }}).start();
			}			
		}
	};

	private OnClickListener loginlistener = new OnClickListener() {

		public void onClick(View v) {	
			result_array = null;
			String[] data = {login_username.getText().toString().trim(), login_password.getText().toString().trim()};
			// With the box ticked, the credentials file is rewritten before the request. Unticking
			// it does not remove a file saved earlier. File errors are ignored so the login still
			// goes ahead.
			if (rememberMe.isChecked()) {
				try { 
					qfm.quintoFileCreate(FILENAME, Context.MODE_PRIVATE);
					String credentials = login_username.getText().toString().trim()+"\n"+login_password.getText().toString().trim()+"\n";
					qfm.quintoFileWrite(FILENAME, credentials);
					qfm.quintoFileOutputClose(FILENAME);
				} catch (Exception ex){} //not to interfere with login method
			}
			new httppostresponseLOGIN().execute(data);
		}
	};

	// LOGIN REQUEST  


	public class httppostresponseLOGIN extends AsyncTask<String, Void, Void> {
		@Override
		public void onPreExecute() {

			// The dialog is stored in pd so that LoginPostData, or the error dialog's OK button,
			// can close it.
			pd = ProgressDialog.show(Login.this, "", getResources().getString(R.string.signIn),true, true);

		}

		@Override
		protected Void doInBackground(String... params) {
			LoginPostData(params);
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			// The loginfail codes are checked before internetNotOK, so the connection-error dialog
			// appears only when loginfail is 0, which is how the exception path in LoginPostData
			// leaves it.
			if (loginfail == 1) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.wrongpw), Toast.LENGTH_SHORT);
				toast.show();     
			} else if ( loginfail == 2) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.connectionFail), Toast.LENGTH_SHORT);
				toast.show();     
			} else if ( loginfail == 3) { 
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.loginFail), Toast.LENGTH_SHORT);
				toast.show();     
			} else if (internetNotOK) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
				builder.setMessage(getResources().getString(R.string.error401)) 
				.setCancelable(false) 
				.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) { 
						pd.cancel();
						dialog.cancel();
					} 
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} 
	} 

	/**
	 * Runs on a worker thread. It posts eight form fields to the convert endpoint for a guest, or
	 * to the register endpoint otherwise. Status "1" means the account is in use and clears the
	 * form. Status "2" logs in with the same credentials. "0" and any other value show a failure
	 * toast. If the request throws, internetNotOK is set and an HTTP error toast is shown.
	 */
	private void RegistrationPostData(final String[] data2) {
		internetNotOK = false;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			nameValuePairs.add(new BasicNameValuePair("username", data2[0]));
			// Only the hash is sent. data2 keeps the plain password, because LoginPostData hashes
			// it the same way again.
			nameValuePairs.add(new BasicNameValuePair("password", MD5(data2[1])));
			nameValuePairs.add(new BasicNameValuePair("gender", String.valueOf(gender)));
			nameValuePairs.add(new BasicNameValuePair("language", langID));			
			nameValuePairs.add(new BasicNameValuePair("locale", locale));
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceid));
			nameValuePairs.add(new BasicNameValuePair("device", "android"));
			nameValuePairs.add(new BasicNameValuePair("combid", comboId));

			if (imGuest) {
				converthttppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(converthttppost);
				entity = response.getEntity(); 
			} else {
				registerhttppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(registerhttppost);
				entity = response.getEntity(); 
			}

			if (entity != null) {
				InputStream instream = entity.getContent();
				try { 
				
					JSONObject jsonObjRecv = convertStreamToJSONObject(instream);
					status = jsonObjRecv.getString("status");

				} catch (JSONException e) {}
			}
			// Toasts and view changes have to run on the UI thread, since this method runs on a
			// plain thread.
			runOnUiThread(new Runnable() { public void run() { if (status.equals("0")) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.registrationFail), Toast.LENGTH_SHORT);
				toast.show();
			} else if (status.equals("1")) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.accountinUse), Toast.LENGTH_SHORT);
				toast.show(); 
				register_username.setText("");
				register_password.setText("");
				register_retypePassword.setText("");
			} else if (status.equals("2")) { 
				
				// mark guest in file to go further
				if (imGuest) {
					qfm.quintoFileCreate("guestFile", Context.MODE_PRIVATE);
					qfm.quintoFileWrite("guestFile", "normal");
					qfm.quintoFileOutputClose("guestFile");
				}
				new httppostresponseLOGIN().execute(data2);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.registrationFail), Toast.LENGTH_SHORT);
				toast.show();
			}}});
		} catch (Exception e) {			
			internetNotOK = true;
			runOnUiThread(new Runnable() { public void run() { Toast.makeText(Login.this, getResources().getText(R.string.httperror), 5).show(); }});
		}
	}

	/**
	 * Posts the username, the MD5 of the password and the current lat/long, then reads the first
	 * element of the reply's "response" array. It maps status "0" to loginfail 1, "3" to 3, and
	 * any other value except "1" to 2. Status "1" opens MainActivity and finishes this activity.
	 */
	private void LoginPostData(String[] data) {
		internetNotOK = false;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("username", data[0]));
			nameValuePairs.add(new BasicNameValuePair("password", MD5(data[1])));
			nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
			nameValuePairs.add(new BasicNameValuePair("long", String.valueOf(lon)));
			
			loginhttppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(loginhttppost);

			entity = response.getEntity(); 

			if (entity != null) { 
				InputStream instream = entity.getContent();

				try {
					JSONObject jsonObjRecv = convertStreamToJSONObject (instream);
					
					result_array = jsonObjRecv.getJSONArray("response");
					
					// If any session field is missing, status becomes "3", but the read on the
					// next line still replaces it when "status" is present. For example,
					// {"response":[{"status":"0"}]} fails on "lang", then sets status "0", which
					// gives loginfail 1.
					try {
						lang=result_array.getJSONObject(0).getString("lang");
						sessID=result_array.getJSONObject(0).getString("sessionid");
						total_credits=result_array.getJSONObject(0).getString("total_credits");

						if (result_array.getJSONObject(0).getString("inbox") !=null)
							inbox=Integer.valueOf((result_array.getJSONObject(0).getString("inbox"))); // inbox flag for new message notification
						
						// "challenge" is optional. When it is missing, challMeAvail keeps its
						// previous value.
						try {
							challMeAvail=result_array.getJSONObject(0).getInt("challenge");
						} catch (Exception e){} 

						
					} catch (Exception e) { 
						status="3";
					}
					
					status=result_array.getJSONObject(0).getString("status");
				} catch (Exception e) {
					// This is reached when the reply is not JSON or has no "response" array or no
					// status in its first element.
					status="3";
				}
			}
			if (status.equals("0")) {
				pd.dismiss(); 
				loginfail = 1; // wrong password
			} else if (status.equals("3")) {
				pd.dismiss(); 
				loginfail = 3; // Login failed
			} else if (status.equals("1")) {

				// Passes the username as typed, not hashed, together with the session values from
				// the reply.
				Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
				myIntent.putExtra("Username", data[0]);
				myIntent.putExtra("Total_Credits", total_credits);
				myIntent.putExtra("Language", lang);
				myIntent.putExtra("sessionid", sessID);
				myIntent.putExtra("challMeAvail", challMeAvail);
				
				
				if (inbox==1){
					myIntent.putExtra("newmessage", true);
					inbox=0;
				} else
					myIntent.putExtra("newmessage", false);

				// The dialog is dismissed and the activity finished here. loginfail is left at 0,
				// so onPostExecute shows no message.
				startActivity(myIntent);
				lm.removeUpdates(mr); // stop location updates before leaving
				pd.dismiss();
				finish();
				loginfail = 0;
			}// end normal

			else {
				pd.dismiss(); 
				loginfail = 2; // connection fail
			} 

		} catch (Exception e) { 
			// A thrown request leaves pd showing. onPostExecute then opens the error dialog, whose
			// OK button cancels pd.
			loginfail = 0;
			internetNotOK = true;
		}
	}
	// END : LOGIN REQUEST 


	// JSON RESULT PARSER
	private JSONObject convertStreamToJSONObject(InputStream is) {
		JSONObject jArray = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {

		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}     
		
		try {
			jArray = new JSONObject(sb.toString());
		} catch (JSONException e) {
		}

		return jArray;
	}


	// END : JSON RESULT PARSER


	// REGISTER CHECK VALUES
	private boolean checkValues() {
		boolean usernameOk = false, passwordOk = false, passwordRetypeOk = false;

		StringBuilder errorDescription = new StringBuilder();

		txt_username.setTextColor(Color.BLACK); 
		txt_password.setTextColor(Color.BLACK); 
		txt_retypePassword.setTextColor(Color.BLACK);

		// CHECK USERNAME AND PASSWORDS
		if ((username.length()) > 5&& username.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
			usernameOk = true;
		} else {
			txt_username.setTextColor(Color.RED);
			errorDescription.append(getResources().getString(R.string.usernameError));
		}

		// The password needs at least 6 characters, including at least one letter and one digit in
		// either order. "abc123" passes, while "abcdef" and "a1" fail.
		if((!password.matches(".*[a-zA-Z].*[0-9].*") && !password.matches(".*[0-9].*[a-zA-Z].*")) || password.length() < 6){
			txt_password.setTextColor(Color.RED);
			errorDescription.append(getResources().getString(R.string.passwordError));
		} else
			passwordOk=true;

		if (password.compareTo(retypedPassword) == 0) {
			passwordRetypeOk = true;
		} else {
			txt_retypePassword.setTextColor(Color.RED);
			errorDescription.append(getResources().getString(R.string.retypePasswordError));
		}

		if ((usernameOk) && (passwordRetypeOk) && passwordOk) {
			return true;
		}

		Toast.makeText(getApplicationContext(), errorDescription.toString(),	Toast.LENGTH_LONG).show();
		register_password.setText("");
		register_retypePassword.setText("");
		return false;
	}
	// END : REGISTER CHECK VALUES


	// MD5 CALC
	public static String MD5(String s) {
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {}
		m.update(s.getBytes());
		return String.format("%032x", new BigInteger(1, m.digest()));
	}


	/**
	 * Shows the retry/exit dialog unless there is an active network that is both connected and
	 * available. If building that dialog throws, it falls back to a dialog whose OK button
	 * finishes the activity.
	 */
	public void internetCheck() {
		
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = false, isAvailable = false;
		if(activeNetwork != null){
			isConnected = activeNetwork.isConnected();
			isAvailable = activeNetwork.isAvailable();
		}
		if (isConnected && isAvailable){
		} else {
			try{
				connUnavailableAlert();
			}
			catch (Exception e) {
				connUnavailableAlertException();
			}
		}
	}

	//NETWORK EXCEPTION
	private void connUnavailableAlertException() {
		AlertDialog.Builder build = new AlertDialog.Builder(Login.this);
		build.setMessage(R.string.connectionUnavailable)
		.setCancelable(false);

		build.setNegativeButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				finish();
			}
		});
		AlertDialog alert = build.create();
		alert.show();
	}


	//INTERNET CHECK 

	private void connUnavailableAlert() {
		// Retry sends a test request through TryHttpRequest, which calls internetCheck again on
		// failure, so the dialog comes back for as long as the request fails. Exit closes the
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.requireInternetConnection)
		.setCancelable(false)
		.setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int id) {
				TryHttpRequest();
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				finish();
			}
		});

		final AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Only onLocationChanged does any work: it overwrites lat and lon, which the next login or
	 * availableLanguages call reads.
	 */
	class mylistener implements LocationListener{

		public void onLocationChanged(Location loc)
		{
			lat= loc.getLatitude();
			lon= loc.getLongitude();
		}

		public void onProviderDisabled(String provider)
		{

		}
		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int i, Bundle bundle)
		{
		}
	}

	/**
	 * Reverse-geocodes lat/lon into a country code, which stays "zz" if that fails, and collects
	 * every countryCodes index that matches it, ignoring case. If countries 2 and 5 match, the
	 * result is [2, 5] and comboId = comboId[2]. With no match, or on any other error, it returns
	 * [0] and sets langID "en" and comboId "1".
	 */
	private ArrayList<Integer> availableLanguages() {
		int i;
		ArrayList<Integer> supportedLang = new ArrayList<Integer>();

		String country = "zz";
		try {


			// country check  	
			try{
				Geocoder geocoder = new Geocoder(this);

				List<Address> dataOfTheLocationList = geocoder.getFromLocation(lat, lon, 1);
				Address dataOfTheLocation = dataOfTheLocationList.get(0);

				country = dataOfTheLocation.getCountryCode(); // country
			} 
			catch (Exception ex)
			{} 

			String[] countryCodes= getResources().getStringArray(R.array.countryCodes);
			String[] languageCodes= getResources().getStringArray(R.array.languageCodes);
			String[] cid= getResources().getStringArray(R.array.comboId);
			supportedLang.clear(); // clear ArrayList

			for (i=0;i<countryCodes.length;i++)
			{
				if(country.compareToIgnoreCase(countryCodes[i])==0)
					supportedLang.add(i);
			}

			if (supportedLang.isEmpty()) {
				supportedLang.add(0); // English
				langID="en";
				comboId="1";

			}
			else { 
				comboId=cid[supportedLang.get(0)];

			}
		}
		catch (Exception ex)  {

			supportedLang.add(0);
			langID = "en";
			comboId = "1";
		}

		return supportedLang;
	}   

	/**
	 * A fresh client is used here with its own settings. Success does nothing, while a null body
	 * or any exception goes back to internetCheck.
	 */
	private void TryHttpRequest(){
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet();

		try {
			httpget.setURI(new URI("http://www.google.com"));
			try{

				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity1 = response.getEntity();
				if (entity1 == null) {
					internetCheck();
				}  
			} catch (Exception e) {
				internetCheck();}
		} catch (Exception e) {internetCheck();} 
	}

	/**
	 * Adds the registration form, looks up its fields and builds the spinner from the languages
	 * for the current location. Spinner entries follow the order of availableI. The spinner and
	 * its label are hidden when fewer than two languages are offered.
	 */
	private void registerMe() {
		llImageSpace.setVisibility(View.INVISIBLE);
		mainLayout.addView(registerView);

		txt_username = (TextView) findViewById(R.id.register_username);
		txt_password = (TextView) findViewById(R.id.register_password);
		txt_retypePassword = (TextView) findViewById(R.id.register_retypePassword);

		register_username = (EditText) findViewById(R.id.register_usernameEdit);
		register_password = (EditText) findViewById(R.id.register_passwordEdit);
		register_retypePassword = (EditText) findViewById(R.id.register_retypePasswordEdit);

		genderMale = (RadioButton) findViewById(R.id.register_male);
		genderFemale = (RadioButton) findViewById(R.id.register_female);
		languageSp = (Spinner) findViewById(R.id.register_prefLanguageSpinner);

		ArrayList<String> spinnerArray = new ArrayList<String>();

		availableI = new ArrayList<Integer>();
		availableI.addAll(availableLanguages());

		String[] langText= getResources().getStringArray(R.array.langText);
		for (int i=0;i<availableI.size();i++)	
			spinnerArray.add(langText[availableI.get(i)]); 
		if(availableLanguages().size()<2) {
			languageSp.setVisibility(View.INVISIBLE); 
			findViewById(R.id.register_PrefLanguage).setVisibility(View.INVISIBLE);
		} 

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_item, spinnerArray);

		languageSp.setAdapter(spinnerArrayAdapter);
		languageSp.setSelection(0);

		RegisterViewBtn = (TextView)findViewById(R.id.it_register_RegisterButton);
		RegisterViewBtn.setTypeface(Typeface.createFromAsset(getAssets(), "tahomabd.ttf"));

		RegisterViewBtn.setOnClickListener(registerlistener);
		RegisterBtn.setBackgroundResource(R.drawable.cancel);
		RegisterBtn.setText(R.string.bnt_cancel);
		ibDemo.setVisibility(View.GONE);
		LoginBtn.setVisibility(View.GONE);

		btn_pressed = false;
	}
	/**
	 * If guestFile contains "guest", it logs in directly with the device-based username and the
	 * fixed password. Otherwise, including when the file is missing or unreadable, it runs guest
	 * registration on a new thread.
	 */
	private void guestRegLog() {
		try {
			qfm.quintoFileOpen("guestFile");
			String msg = qfm.quintoFileRead("guestFile");
			qfm.quintoFileInputClose("guestFile");
			if (msg.contains("guest")) {
				String[] guestData = {deviceid+"@jeebboo-guest.com", "12345"};
				new httppostresponseLOGIN().execute(guestData); 
			} else
				new Thread(guestRegistration).start();
		} catch(Exception e) {
			new Thread(guestRegistration).start();
		}
	}

	private Runnable guestRegistration = new Runnable() {
		public void run() {
			guestRegister();
		}
	};

	/**
	 * Registers a guest with the same fields as a normal registration, but with the device-based
	 * username, the fixed password hashed, and gender "0". Status "1" or "2" writes "guest" to
	 * guestFile and logs in. "0" or any other value shows a failure toast.
	 */
	private void guestRegister() {
		internetNotOK = false;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			// This local variable hides the gender field, so a guest always sends "0" whatever the
			// form holds.
			String gender="0";
			nameValuePairs.add(new BasicNameValuePair("username", deviceid+"@jeebboo-guest.com"));
			nameValuePairs.add(new BasicNameValuePair("password", MD5("12345")));
			nameValuePairs.add(new BasicNameValuePair("gender", gender));
			nameValuePairs.add(new BasicNameValuePair("language", langID));

			nameValuePairs.add(new BasicNameValuePair("locale", locale));
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceid));
			nameValuePairs.add(new BasicNameValuePair("device", "android"));
			nameValuePairs.add(new BasicNameValuePair("combid", comboId));

			guestregisterhttppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(guestregisterhttppost);
			entity = response.getEntity(); 

			if (entity != null) {
				InputStream instream = entity.getContent();
				try { 
					JSONObject jsonObjRecv = convertStreamToJSONObject(instream);
					status = jsonObjRecv.getString("status");
				} catch (JSONException e) {}
			}
			runOnUiThread(new Runnable() { public void run() { if (status.equals("0")) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.registrationFail), Toast.LENGTH_SHORT);
				toast.show();
			} else if (status.equals("2") || status.equals("1")) {
				qfm.quintoFileCreate("guestFile", Context.MODE_PRIVATE);
				qfm.quintoFileWrite("guestFile", "guest");
				qfm.quintoFileOutputClose("guestFile");
				String[] guestData = {deviceid+"@jeebboo-guest.com", "12345"};
				new httppostresponseLOGIN().execute(guestData); 

			} else {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.registrationFail), Toast.LENGTH_SHORT);
				toast.show();
			}}});
		} catch (Exception e) {			
			internetNotOK = true;
			runOnUiThread(new Runnable() { public void run() { Toast.makeText(Login.this, getResources().getText(R.string.httperror), 5).show(); }});
		}
	}

	private void guestLogin() {
		String[] guestData = {deviceid+"@jeebboo-guest.com", deviceid};
		new httppostresponseLOGIN().execute(guestData); 
	}
	


	// callback for facebook authorization and success
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Sets 2000 ms to connect and 4000 ms to wait for data. A request that runs over throws, which
	 * sends the callers into their internetNotOK path.
	 */
	private HttpParams timeOuts(){

		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 2000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 4000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		return httpParameters;
	}
}
