/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner, written from the app's calls only:
 * a request for "me" hands the signed-in account's JSON to the listener from a background thread.
 */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				if ("me".equals(graphPath) && facebook.me != null)
					listener.onComplete(facebook.me, null);
				else
					listener.onFacebookError(new FacebookError("no signed-in account for " + graphPath), null);
			}
		}).start();
	}
}
