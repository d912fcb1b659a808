/*
 * Background service that polls a push endpoint every 30 minutes with the current username. When
 * the reply carries a non-empty message, it posts a system notification. onCreate gets the
 * NotificationManager and schedules the Timer task with zero delay, so a poll can run before
 * onStart stores the username from the intent. onDestroy cancels the timer and clears the
 * notifications. The counter rises on every tick and serves as the notification id.
 */
package norreVel.app.jeebboo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyService extends Service {
	private NotificationManager nm;
	private Timer timer = new Timer();
	private int counter = 0;
	private final Calendar time = Calendar.getInstance();
	/**
	 * Static, so the value outlives a service instance and is read both by the timer thread and by
	 * showNotification.
	 */
	public static String username = "";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Bundle intentextras = intent.getExtras();
		// Only a start that carries extras replaces the username; if the key is absent, getString
		// yields null.
		if (intentextras != null) {
			username = intentextras.getString ("username");
		}
		super.onStart(intent, startid);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		incrementCounter();
		return;
	}

	@Override
	public void onDestroy() {
		shutdownCounter();
		// cancelAll removes every notification this app posted, including those from earlier
		// ticks.
		nm.cancelAll();
		counter = 0;
		super.onDestroy();
		return;
	}	
	
	private void showNotification(int cntr, String msg) {
		CharSequence from = username;
		CharSequence message = msg;
		// The username becomes the ticker text, the app name the title and msg the body; tapping
		// the entry opens SplashScreen.
		Notification notif = new Notification(R.drawable.icon,from, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashScreen.class), 0);
		notif.setLatestEventInfo(this,getText(R.string.app_name),message,contentIntent);			
		notif.defaults |= Notification.DEFAULT_VIBRATE;
		notif.defaults |= Notification.DEFAULT_LIGHTS;
		notif.defaults |= Notification.DEFAULT_SOUND;			
	    // Using cntr as the id means each message gets its own entry instead of replacing the
	    // previous one.
	    nm.notify(cntr, notif);
	}
	
	// polls the push service every 30 minutes and shows any pending message
	private void incrementCounter() {
		// The period is 1000*60*30 = 1,800,000 ms, and the task runs on the Timer's single
		// background thread, so network calls here do not touch the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {				
				counter++;
				// The 3 s limit applies to both connecting and reading, so an unresponsive server
				// ends the tick quickly instead of stalling the next one.
				final int SOCKET_TIMEOUT_MS = 3000;
				boolean newnotf = false;
				try {
					String resultc, notifmsg = "";
				    List<NameValuePair> answerValuePairs = new ArrayList<NameValuePair>(5);
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, SOCKET_TIMEOUT_MS);
					HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT_MS);
					HttpClient httpclientc = new DefaultHttpClient(httpParameters);
					HttpPost httppostc = new HttpPost(PushServiceUrl);
					answerValuePairs.add(new BasicNameValuePair ("username", username));
					httppostc.setEntity(new UrlEncodedFormEntity(answerValuePairs));
					try {
					    HttpResponse responsec = httpclientc.execute(httppostc);
					    InputStream isc = responsec.getEntity().getContent();
					    BufferedReader reader = new BufferedReader(new InputStreamReader(isc, "utf-8"),8);
					    StringBuilder sb = new StringBuilder();
					    String linec = null;
						while ((linec = reader.readLine()) != null) {
							sb.append(linec + "\n");
					    }
					    isc.close();
					    resultc =sb.toString();
					    JSONObject jOP = new JSONObject(resultc);
					    // The expected reply is an object whose "response" array holds at least
					    // one object with a "msg" string; only the first element is read.
					    JSONArray jA = jOP.getJSONArray("response");
					    JSONObject jO = jA.getJSONObject(0);
					    notifmsg = jO.getString("msg");
					    // Any network or parse failure skips this line, leaving newnotf false so
					    // nothing is shown for that tick.
					    if (!(jO.getString("msg").equals(""))) newnotf = true;
					} catch (Exception e) {} finally {
						httpclientc.getConnectionManager().shutdown();
					}
					if (newnotf) {
						// Counter grows on every tick, including ticks without a message, so the
						// ids in use are not consecutive.
						showNotification (counter, notifmsg);
					}
				} catch (Exception e){};
			} 
		}, 0, 1000 * 60 * 30);
	}
	
	private void shutdownCounter() {
		// Once cancelled, a Timer accepts no new tasks, so polling cannot resume on this instance.
		if (timer != null) timer.cancel();
	}
	
	private static final String PushServiceUrl = "https://quiz-backend.example/web_service/push.php";
}
