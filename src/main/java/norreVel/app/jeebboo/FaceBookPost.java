/*
 * Shares a message on Facebook when a view is clicked. A click disables the view, then asks for
 * authorization with the email permission. Success requests the "me" profile asynchronously and
 * stores the user's name in fbname. It then opens the stream.publish dialog on the UI thread. The
 * callbacks share theV and fbname. Every cancel or error shows FBErrorAlert, whose OK button
 * re-enables theV.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class FaceBookPost implements View.OnClickListener {
	Facebook facebook;
	Context context;
	/**
	 * When icon is null, fbPost uses the default logo picture.
	 */
	String fbTitle, fbMsg, fbname = "Uknown!", icon = null  ;
	View theV;
	
	public FaceBookPost(Context c, Facebook fb, String t, String m) {

		context = c;
		fbMsg = m;
		fbTitle = t; 
		facebook = fb;
		
	} 
	
	public FaceBookPost(Context c, Facebook fb, String t, String m, String icon) {

		context = c;
		fbMsg = m;
		fbTitle = t; 
		facebook = fb;
		this.icon = icon;
		
	} 

	@Override
	public void onClick(View v) {
		try {
			// Disabling blocks repeat taps while a share is in progress; only FBErrorAlert's OK
			// button re-enables the view, so after a completed post it stays disabled.
			v.setEnabled(false);
			v.setClickable(false);
			theV = v;
			fbAuth();
		} catch (Exception e) {
		}
	}
	
	private void fbAuth(){
		// context must be an Activity, because the authorization flow is started from it.
		facebook.authorize((Activity)context, new String[] {"email"},
    			new Facebook.DialogListener() {
					@Override
					public void onCancel() {
						new FBErrorAlert(context, theV).show();
					}
 
					@Override
					public void onComplete(Bundle values) {
						
						requestProfile(); 	
						
					}

					@Override
					public void onError(DialogError e) {
						new FBErrorAlert(context, theV).show();

					}

					@Override
					public void onFacebookError(FacebookError error) {
 						new FBErrorAlert(context, theV).show();
 
					}

		});
	}

    public void requestProfile(){

    	mAsyncRunner = new AsyncFacebookRunner(facebook);
    	// The runner delivers its result off the UI thread, which is why the failure callbacks
    	// below use showOnUiThread.
    	mAsyncRunner.request("me", new ProfileRequestListener()); 
    
     }
 
    // Reads the user's name, then opens the post dialog on the UI thread
    public class ProfileRequestListener implements com.facebook.android.AsyncFacebookRunner.RequestListener {

		@Override
		public void onComplete(String response, Object state) {
			JSONObject json;
			try {
				json = Util.parseJson(response);
			    
				fbname = json.getString("name");
 
			    ((Activity)context).runOnUiThread(new Runnable() {
			    	@Override
			    	public void run() {
			    		try{
			    			fbPost();
				    	} catch (Exception e) { 
				    		// This already runs on the UI thread, so the alert is built directly.
				    		new FBErrorAlert(context, theV).show();
			        	}
			    	}
			    });				
			    
			   } catch (Exception e) {
				   FBErrorAlert.showOnUiThread(context, theV);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			   FBErrorAlert.showOnUiThread(context, theV);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			   FBErrorAlert.showOnUiThread(context, theV);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			   FBErrorAlert.showOnUiThread(context, theV);
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			   FBErrorAlert.showOnUiThread(context, theV);
		}
    	
    } 
    
    private AsyncFacebookRunner mAsyncRunner;

    private void fbPost(){
    	
    	Bundle params = new Bundle();
    	params.putString("link", "http://quizsite.example/?page_id=16");
    	params.putString("name", fbTitle); 
    	params.putString("caption", context.getString(R.string.fbCaption));
    	// Every "***" in the message becomes the user's name; for example, "*** scored 10" with
    	// the name Sam becomes "Sam scored 10".
    	params.putString("description", fbMsg.replace("***", fbname));
    	if(icon != null){
    		params.putString("picture", icon);
    	} else {
    		params.putString("picture", "http://www.quizgame.example/logo.png");
    	} 
    	facebook.dialog(context, "stream.publish", params, new BaseDialogListener());
    } 
    
    public class BaseDialogListener implements Facebook.DialogListener { 
		/**
		 * A finished post does nothing, so the clicked view stays disabled.
		 */
		@Override
        public void onComplete(Bundle values) {}  
		@Override
        public void onFacebookError(FacebookError e) {
				new FBErrorAlert(context, theV).show();
         } 
		@Override
        public void onError(DialogError e) {
				new FBErrorAlert(context, theV).show();
         } 
		@Override
        public void onCancel() {
				// Cancelling the post dialog is treated like an error and shows the same alert.
				new FBErrorAlert(context, theV).show();
         }
    }

}
