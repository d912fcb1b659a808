/*
 * Stand-in for the Facebook Android SDK's Facebook class, written from the app's calls only.
 * The signed-in account is the JSON file named by the system property facebook.me; with no
 * such file, sign-in is cancelled. Dialogs are logged under the tag "Facebook" and complete.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	String me;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		try {
			me = new String(Files.readAllBytes(Paths.get(System.getProperty("facebook.me"))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			me = null;
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("app_id", appId);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		StringBuilder text = new StringBuilder(action);
		for (String key : parameters.keySet())
			text.append(' ').append(key).append('=').append(parameters.get(key));
		Log.i("Facebook", text.toString());
		listener.onComplete(new Bundle());
	}
}
