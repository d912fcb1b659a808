/*
 * Signs a user in through the Facebook SDK and then through the app's own backend. A click
 * disables the button and starts Facebook authorization with the email permission. On success,
 * requestProfile fetches the "me" object, and ProfileRequestListener parses it into the shared
 * json and fbMail fields. It then switches to the UI thread to start fbLoginProcess, which posts a
 * registration request and then a login request in the background. Back on the UI thread, that
 * task either opens MainActivity with the session data or shows a failure toast. Every failure
 * before the task starts shows FBErrorAlert for the clicked view.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin implements View.OnClickListener{
	Context context;
	/**
	 * Read by position: 0 language, 1 locale, 2 device id, 3 combid, 4 latitude, 5 longitude, so
	 * the array needs at least six elements.
	 */
	String[] regdata;
	Facebook facebook;
	AsyncFacebookRunner mAsyncRunner;
	/**
	 * Written by the profile listener on a background thread and read later by fbRegister, so the
	 * profile request must finish before fbLoginProcess runs.
	 */
	JSONObject json;
	/**
	 * The clicked view, kept so that error alerts and the failed-login branch can refer to it and
	 * re-enable it.
	 */
	View theV;


	private String fbregisterUrl = "https://app-backend.example/web_service/register.php";
	private String fbLoginUrl = "https://app-backend.example/web_service/fblogin.php";

	/**
	 * Stays empty until the profile response yields an email; used both as the backend username
	 * and as the input to the password hash.
	 */
	String fbMail = "";
	
	/**
	 * Filled from the "challenge" field of the login response and passed to MainActivity only when
	 * there is no new inbox message.
	 */
	int challMeAvail = 0;
	
	public FacebookLogin (Context con,Facebook facebook, String[] regData){
		context = con;
		regdata = regData;
		this.facebook = facebook;
		
	}
	
	/**
	 * The view is disabled before authorization starts so a second tap cannot launch a parallel
	 * login; theV is stored first because the listeners below use it.
	 */
	public void onClick(View v) {
		try{
			v.setEnabled(false);
			v.setClickable(false);
		theV = v;
		fbAuth();
		}catch(Exception ex){}
	}
	
	private void fbAuth(){
		   try{
			// The context must be an Activity for this cast. The three non-success callbacks show
			// the same error alert, and onComplete continues with the profile request.
			facebook.authorize((Activity) context, new String[] {"email"},new Facebook.DialogListener() {
		          @Override
		          public void onComplete(Bundle values) {
		      		
		        	  requestProfile(1);
		          }

		          @Override
		          public void onFacebookError(FacebookError e) {
		        	  new  FBErrorAlert(context,theV).show();
		          }

		          @Override
		          public void onError(DialogError e) {
		        	  new  FBErrorAlert(context,theV).show();
		          }

		          @Override
		          public void onCancel() {
		        	  new  FBErrorAlert(context,theV).show();
		          }
		      });
			   }catch (Exception e){
					new  FBErrorAlert(context,theV).show();
				}
	}

	/**
	 * Builds a fresh runner on each call and asks for the "me" object; the SDK delivers the reply
	 * to ProfileRequestListener off the UI thread.
	 */
	public void requestProfile(int callerid){
	       mAsyncRunner = new AsyncFacebookRunner(facebook);
         mAsyncRunner.request("me", new ProfileRequestListener());
	}
	
	
	/**
	 * Callbacks here run on a background thread, so error paths use FBErrorAlert.showOnUiThread
	 * rather than show().
	 */
	public class ProfileRequestListener implements AsyncFacebookRunner.RequestListener {

	      public void onComplete(String response, final Object state) {

	         try {
	               // process the response here: (executed in background thread)
	      	 try {
				// A FacebookError raised while parsing is caught below, and a missing "email" key
				// throws JSONException. Either way the alert is shown and the login task never
				// starts.
				json = Util.parseJson(response);
				fbMail = json.getString("email");
			} catch (JSONException e) {

						FBErrorAlert.showOnUiThread(context,theV);
						return;
					}
	          
	               
	       ((Activity) context).runOnUiThread(new Runnable() {
	           public void run(){
	        	   try{
	   				new fbLoginProcess().execute();
	     	   
	   			}catch(final Exception ar)
			    {
			    	
						new  FBErrorAlert(context,theV).show();
			    	
			    }

	           }});

	            }  catch (FacebookError e) {
	            	FBErrorAlert.showOnUiThread(context,theV);
	            }
	      }

	      public void onIOException(IOException e, final Object state) {
	    	  
				FBErrorAlert.showOnUiThread(context,theV);

	      	
	      }
	  
	      public void onFileNotFoundException(FileNotFoundException e,
	                final Object state) {
	    	  
	    		FBErrorAlert.showOnUiThread(context,theV);
	    		
	      }

	      public void onMalformedURLException(MalformedURLException e,
	                final Object state) {

	    	  FBErrorAlert.showOnUiThread(context,theV);

	      }

	      public void onFacebookError(FacebookError e, final Object state) {
	    	  
	    	  FBErrorAlert.showOnUiThread(context,theV);

	      }
	      
	   }

	
	/**
	 * Runs register, then login, in doInBackground. Its progress dialog and the result handling
	 * run on the UI thread before and after.
	 */
	private class fbLoginProcess extends AsyncTask<Void, Void, Void>{
		ProgressDialog pfb;
		/**
		 * Stays empty if the login request fails; parsing it in onLoginSuccess then throws, status
		 * stays "", and the failure branch runs.
		 */
		String LoginResult = "";
		protected void onPreExecute() {
			try{
				 // The last two arguments make the dialog indeterminate and cancelable.
				 pfb = ProgressDialog.show(context, "", context.getResources().getString(R.string.signIn), true, true);
				}catch(Exception eR){}
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			try{
				// Each call has its own try, so a registration failure still lets the login
				// request go out.
				fbRegister();
				
			}catch(Exception ex){}
			
			try{
			fblogin();
			}catch(Exception ex){}
			
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			try{
			  // pfb is null if show() failed in onPreExecute; the catch covers that.
			  pfb.dismiss();
			}catch(Exception ex){}
			try{
			onLoginSuccess();
			}catch(Exception ex){}
	        super.onPostExecute(result);
	    }
		
		private void fbRegister() {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				String fb_id="";
				String fb_gender= "0";
				String fb_first_name="";
				String fb_last_name="";
				String fb_education="";
				
// Each profile field is read in its own try, so a missing key keeps that field's default instead
// of skipping the others.
try{
 fb_id = json.getString("id");
}catch(Exception s){}
try{
 fb_first_name = json.getString("first_name");
}catch(Exception s){}
try{
 fb_last_name = json.getString("last_name");
}catch(Exception s){}
try{
 fb_gender = json.getString("gender");
	// Maps "female" to "2" and "male" to "1". Any other value is sent unchanged, and a missing key
	// leaves "0".
	if(fb_gender.equalsIgnoreCase("female")) fb_gender="2";
	else if (fb_gender.equalsIgnoreCase("male"))  fb_gender="1";
}catch(Exception s){}
try{
JSONArray jeduA = json.getJSONArray("education");
// Joins entries as type-name separated by ";". For example, [{type:"High
// School",name:"A"},{type:"College",name:"B"}] gives "High School-A;College-B". If an entry fails
// mid-loop, the entries already appended are kept.
for(int z = 0;z<jeduA.length();z++){
 JSONObject jedO  = jeduA.getJSONObject(z);
 if (z>0) fb_education+=";";
 fb_education += jedO.getString("type")+"-"+jedO.getString("name");
}
}catch(Exception s){}
				
				HttpPost httppost = new HttpPost(fbregisterUrl);
				List<NameValuePair> nameValuePairs;
				nameValuePairs = new ArrayList<NameValuePair>(8);

				nameValuePairs.add(new BasicNameValuePair("username", fbMail));
				// The password is the MD5 hex of the email plus a fixed suffix. fblogin derives it
				// the same way, so both requests send matching credentials.
				nameValuePairs.add(new BasicNameValuePair("password", MD5(fbMail+"jeebboofb")));
				
				nameValuePairs.add(new BasicNameValuePair("gender", fb_gender));
				nameValuePairs.add(new BasicNameValuePair("language", regdata[0]));
				nameValuePairs.add(new BasicNameValuePair("locale", regdata[1]));
				nameValuePairs.add(new BasicNameValuePair("device_id", regdata[2]));
				nameValuePairs.add(new BasicNameValuePair("device", "android"));
				nameValuePairs.add(new BasicNameValuePair("combid", regdata[3]));
				
				nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
				nameValuePairs.add(new BasicNameValuePair("fb_first_name", fb_first_name));
				nameValuePairs.add(new BasicNameValuePair("fb_last_name", fb_last_name));
				nameValuePairs.add(new BasicNameValuePair("fb_education", fb_education));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();

				InputStream is = entity.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);

				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				is.close();

				String resultRGFB = sb.toString();
		
			} catch (Exception e) {

				

			} finally {
				// Shutting down the connection manager in finally releases the client's
				// connections whether the request succeeded or threw.
				httpclient.getConnectionManager().shutdown();
			}
		}
		

		

		/**
		 * Sends the same username and password as fbRegister plus regdata[4] and [5] as location,
		 * and stores the body in LoginResult with each line followed by "\n".
		 */
		private void fblogin() {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				

				
				HttpPost httppost = new HttpPost(fbLoginUrl);
				List<NameValuePair> nameValuePairs;
				nameValuePairs = new ArrayList<NameValuePair>(8);

				nameValuePairs.add(new BasicNameValuePair("username", fbMail));
				nameValuePairs.add(new BasicNameValuePair("password", MD5(fbMail+"jeebboofb")));

				nameValuePairs.add(new BasicNameValuePair("lat", regdata[4]));
				nameValuePairs.add(new BasicNameValuePair("long", regdata[5]));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				/* make POST request to the given URL */
				HttpResponse response = httpclient.execute(httppost);

							HttpEntity entity = response.getEntity();

				InputStream is = entity.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);

				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				is.close();

				LoginResult = sb.toString();

			} catch (Exception e) {
				

			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}

		
		/**
		 * Expects {"response":[{...}]} and reads only the first element. A missing key stops
		 * parsing there, leaving that field and every later field at its default.
		 */
		private void onLoginSuccess() {
			String status = "";
			String lang = "";
			String sessID = "";
			String total_credits = "";
			int inbox = 0;

			try {
						JSONObject jObject = new JSONObject(LoginResult);
						JSONArray jResponseArray = jObject.getJSONArray("response");
						JSONObject result_array = jResponseArray.getJSONObject(0);

						status = result_array.getString("status");
						lang = result_array.getString("lang");
						sessID = result_array.getString("sessionid");
						total_credits = result_array.getString("total_credits");
						if (result_array.getString("inbox") != null)
							inbox = Integer.valueOf(result_array
									.getString("inbox"));
							challMeAvail = result_array.getInt("challenge");
		
			} catch (Exception ex) {
				

			}
			
			try{
				

			// Only status "1" opens MainActivity. The context is then cast to Login to stop its
			// location updates before the activity finishes.
			if (status.equals("1")) {
				Intent myIntent = new Intent(context.getApplicationContext(),
						MainActivity.class);
				myIntent.putExtra("Username", fbMail);

				myIntent.putExtra("Total_Credits", total_credits);
				myIntent.putExtra("Language", lang);
				myIntent.putExtra("sessionid", sessID);
				
				if (inbox == 1)
					myIntent.putExtra("newmessage", true);
				else {
					myIntent.putExtra("challMeAvail", challMeAvail);
				}
				
				context.startActivity(myIntent);
				((Login)context).lm.removeUpdates(((Login)context).mr);
				((Activity) context).finish();

			} else {
				Toast toast = Toast.makeText(context,
						context.getText(R.string.loginFail),
						Toast.LENGTH_SHORT);
				toast.show();
				// Re-enabling the view lets the user retry after a failed login.
				theV.setEnabled(true);
				theV.setClickable(true);

			}
			}catch (Exception ex){}
		}

		

		/**
		 * %032x zero-pads to 32 lowercase hex digits, because BigInteger drops leading zeros. A
		 * digest starting with byte 0x0f still yields "0f…". getBytes uses the platform default
		 * charset.
		 */
		public  String MD5(String s) {
			MessageDigest m = null;
			try {
				m = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
			}
			m.update(s.getBytes());
			return String.format("%032x", new BigInteger(1, m.digest()));
		}
		
	}
	
}
