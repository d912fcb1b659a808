/*
 * Builds a full-screen translucent dialog in code, offering ways to pick a challenge opponent and
 * a row that toggles the user's own challenge availability. Tapping the title only dismisses it.
 * The email row replaces it with myCustomAlertDialog. The list row dismisses it and runs
 * FetchList, which posts the username and session id and opens ChallengeUserIist when the reply's
 * "status" is 1. The availability row flips challMeAvail, copies it into MainActivity.challMeAvail
 * and runs MakeMeAvailable to send it, undoing the flip in both places if the post throws. Both
 * tasks share PostRequest.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeChoiceAlert extends Dialog {


	private Context context;
	private String username, sessionId;
	/**
	 * Status as given by the caller: 1 means available, and any other value shows the off icon and
	 * toggles to 1.
	 */
	private int challMeAvail;
	
	private final String CHALLENGE_LIST_URL = "https://quizhost.example/web_service/challenge_avail_list.php";
	private final String CHALLENGE_AVAIL_ME = "https://quizhost.example/web_service/challenge_available.php";
	
	public ChallengeChoiceAlert(Context context, String username, String sessionId, int challenge_avail_status)
	{
		// The translucent fullscreen theme lets the layout set below float over the caller's
		// screen with no title bar.
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		this.context = context;
		this.username = username;
		this.sessionId = sessionId;
		this.challMeAvail = challenge_avail_status;

		Typeface tahomaBold = Typeface.createFromAsset(context.getAssets(),
		"tahomabd.ttf");
		Typeface tahoma = Typeface.createFromAsset(context.getAssets(),
		"tahoma.ttf");
		
		LinearLayout llInvitation = new LinearLayout(context);
		// Side padding scales with density, e.g. 20 dp at density 1.5 gives (int)(30 + 0.5) = 30
		// px.
		llInvitation.setPadding(dpToPx(20), 0, dpToPx(20), 0);
		llInvitation.setGravity(Gravity.CENTER);
		llInvitation.removeAllViews();
		llInvitation.setOrientation(LinearLayout.VERTICAL);

		LinearLayout llInvTitle = new LinearLayout(context);
		// The title strip doubles as the close control; it dismisses without any other action.
		llInvTitle.setOnClickListener(new alertcancelClick(this));
		llInvTitle.setBackgroundResource(R.drawable.ncui_top);
		
		TextView tvInvTitle = new TextView(context);
		tvInvTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		tvInvTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tvInvTitle.setPadding(0, 0, 0, dpToPx(20));
		tvInvTitle.setTextAppearance(context,
				android.R.style.TextAppearance_Large);
		tvInvTitle.setTypeface(tahomaBold);
		tvInvTitle.setText(R.string.challengeTitle);
		llInvTitle.addView(tvInvTitle);
		llInvitation.addView(llInvTitle);

		LinearLayout llSubTitle = new LinearLayout(context);
		llSubTitle.setBackgroundResource(R.drawable.ncui_cyan);
		TextView tvSubTitle = new TextView(context);
		tvSubTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		tvSubTitle.setGravity(Gravity.CENTER);
		tvSubTitle.setTextAppearance(context,
				android.R.style.TextAppearance_Medium_Inverse);
		tvSubTitle.setTypeface(tahomaBold);
		tvSubTitle.setText(R.string.chooseOpponent);
		llSubTitle.addView(tvSubTitle);
		llInvitation.addView(llSubTitle);
		
		LinearLayout llemailTitle = new LinearLayout(context);
		llemailTitle.setBackgroundResource(R.drawable.ncui_white);
		llemailTitle.setOnClickListener(new alertEmailClick(this));
		
		TextView tvemailTitle = new TextView(context);
		tvemailTitle.setLayoutParams(new  LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		tvemailTitle.setGravity(Gravity.CENTER);
		tvemailTitle.setTextAppearance(context,
				android.R.style.TextAppearance_Inverse);
		tvemailTitle.setTypeface(tahoma);
		tvemailTitle.setText(R.string.enterEmail);
		llemailTitle.addView(tvemailTitle);
		llInvitation.addView(llemailTitle);
		
		LinearLayout lllistTitle = new LinearLayout(context);
		lllistTitle.setBackgroundResource(R.drawable.ncui_white);
		lllistTitle.setOnClickListener(new alertListClick(this));
		
		TextView tvlistTitle = new TextView(context);
		tvlistTitle.setLayoutParams(new  LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		tvlistTitle.setGravity(Gravity.CENTER);
		tvlistTitle.setTextAppearance(context,
				android.R.style.TextAppearance_Inverse);
		tvlistTitle.setTypeface(tahoma);
		tvlistTitle.setText(R.string.chooseList);
		lllistTitle.addView(tvlistTitle);
		llInvitation.addView(lllistTitle);
		
		LinearLayout llavailTitle = new LinearLayout(context);
		llavailTitle.setGravity(Gravity.CENTER);
		llavailTitle.setBackgroundResource(R.drawable.ncui_foot2);

		ImageView ivavailTitle = new ImageView(context);
		// The icon reflects only the constructor argument; every tap on this row dismisses the
		// dialog, so the icon is never redrawn after a toggle.
		if(challenge_avail_status == 1)
			ivavailTitle.setImageResource(R.drawable.tick);
		else
			ivavailTitle.setImageResource(R.drawable.tickoff);
		llavailTitle.addView(ivavailTitle);

		TextView tvavailTitle = new TextView(context);
		tvavailTitle.setGravity(Gravity.CENTER);
		tvavailTitle.setTextAppearance(context,
				android.R.style.TextAppearance_Inverse);
		tvavailTitle.setTypeface(tahoma);
		tvavailTitle.setText(R.string.challengeAvail);
		llavailTitle.addView(tvavailTitle);
		llavailTitle.setOnClickListener(new availableClick(this));
		
		llInvitation.addView(llavailTitle);
		
		setContentView(llInvitation);
       
	}
	
	/**
	 * Each listener keeps the dialog it must dismiss, since `this` inside the listener refers to
	 * the listener itself.
	 */
	private class alertcancelClick implements android.view.View.OnClickListener {
		Dialog alert;

		public alertcancelClick(Dialog alert) {
			this.alert = alert;

		}

		@Override
		public void onClick(View v) {
			alert.dismiss();
		}
	}
	
	private class alertEmailClick implements android.view.View.OnClickListener {
		Dialog alert;
		public alertEmailClick(Dialog alert) {
			this.alert = alert;
		}

		@Override
		public void onClick(View v) {
			alert.dismiss();
			// The follow-up dialog is built on the same context after this one is gone, so the two
			// are never shown together.
			Dialog ad = new myCustomAlertDialog(context);
			ad.show();
			}
		}
	
	private class alertListClick implements android.view.View.OnClickListener {
		Dialog alert;
		public alertListClick(Dialog alert) {
			this.alert = alert;
		}

		@Override
		public void onClick(View v) {
			alert.dismiss();
			// A new task is created per tap because an AsyncTask instance can be executed only
			// once.
			new FetchList().execute();
		}
	}
	
	private class FetchList extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog pd;
		private String responce = "";

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background post starts; onPostExecute dismisses it
			// on every outcome.
			pd = ProgressDialog.show(context,
					context.getString(R.string.app_name),
					context.getString(R.string.processingData),
					false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("sessionid", sessionId));
			try {
				
				// Timeouts {2, 4} mean a 2 s connect limit and a 4 s read limit. Any exception
				// from the post, including a timeout, turns into a false result.
				responce = PostRequest(CHALLENGE_LIST_URL, nameValuePairs,new int[] { 2, 4 });
				success = true;

			} catch (Exception e) {
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			try {
				// Short-circuit order matters: on a failed post the body is never parsed. A body
				// that is not JSON or lacks "status" throws, and the catch shows the same failure
				// toast that onFail does.
				if (!result || new JSONObject(responce).getInt("status") != 1)
					onFail();
				else
					onSuccess(responce);
			} catch (Exception e) {
				Toast.makeText(context, context.getText(R.string.fail),
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * The reply is parsed again here, and the whole object goes to ChallengeUserIist.
	 */
	private void onSuccess(String response) {
		try {
			Dialog ad = new ChallengeUserIist(context,
					new JSONObject(response));
			ad.show();
		} catch (JSONException e) {
			Toast.makeText(context, context.getText(R.string.fail),
					Toast.LENGTH_LONG).show();
		}
	}

	private void onFail() {
		Toast.makeText(context, context.getText(R.string.fail),
				Toast.LENGTH_LONG).show();
	}

	
	/**
	 * timOut holds [connect seconds, read seconds]. The body is read line by line with "\n"
	 * re-appended, so a non-empty result ends in a newline. A reply without an entity yields "",
	 * and exceptions reach the caller only after the finally block has run.
	 */
	private String PostRequest(String url, List<NameValuePair> nameValuePairs,
			int[] timOut) throws Exception {
		String serverResponce = "";
		HttpClient httpclient = new DefaultHttpClient(timeOuts(timOut[0],
				timOut[1]));
		try {
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			serverResponce = sb.toString();
		}
		} finally {
			// A client is created per call, so shutting its connection manager down in finally
			// frees the connection whether execute succeeds or throws.
			httpclient.getConnectionManager().shutdown();
		}
		return serverResponce;
	}
	
	/**
	 * Seconds become milliseconds: (2, 4) sets a 2000 ms connect timeout and a 4000 ms socket read
	 * timeout.
	 */
	private HttpParams timeOuts(int conn, int data) {
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = conn * 1000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = data * 1000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		return httpParameters;
	}
	
	/**
	 * Rounds to the nearest pixel. If the context is not an Activity, the cast throws and the raw
	 * dp value is used unchanged.
	 */
	private int dpToPx(int dp) {
		int px;
		try {
			DisplayMetrics displayMetrics = ((Activity) context)
			.getResources().getDisplayMetrics();
			px = (int) (dp * displayMetrics.density + 0.5f);
		} catch (Exception e) {
			px = dp;
		}
		return px;
	}
	
	private class availableClick implements android.view.View.OnClickListener {
		Dialog alert;
		public availableClick(Dialog alert) {
			this.alert = alert;
		}
		@Override
		public void onClick(View arg0) {
			alert.dismiss();
			// toggle availability and push the new state to the server
			challMeAvail = (challMeAvail == 1)?0:1;
			// The app-wide copy is updated before the server answers, so other screens see the new
			// value at once.
			MainActivity.challMeAvail = challMeAvail;
			new MakeMeAvailable().execute();
		}
	}
	
	private class MakeMeAvailable extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog pd;
		private String responce = "";
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.processingData), false);
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username",username));
			nameValuePairs.add(new BasicNameValuePair("sessionid",sessionId));
			// Sends the value that has already been toggled, as "0" or "1".
			nameValuePairs.add(new BasicNameValuePair("challenge_status",String.valueOf(challMeAvail)));
			try {
				responce = PostRequest(CHALLENGE_AVAIL_ME,nameValuePairs,new int[]{2,4});
				success = true;
			} catch (Exception e) {
				success = false;
			}
			return success;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Success here means only that the post completed without an exception; the reply body
			// is not read.
			pd.dismiss();
			if (!result) {
				// Flipping a second time restores the value from before the tap, in both the field
				// and MainActivity.
				challMeAvail = (challMeAvail == 1)?0:1;
				MainActivity.challMeAvail = challMeAvail;
				onFail();
			}
			super.onPostExecute(result);
		}
	}
	
	
}
