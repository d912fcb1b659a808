/*
 * Builds a full-screen dialog that lists opponents from a JSON object and sends a challenge
 * invitation to the chosen one. The constructor stacks a title bar, a subtitle, a scrollable list
 * with one row per entry of the "list" array, and a footer button. Tapping a row toggles a single
 * selection held in tvSelected and selectedId. Tapping the footer posts the username, session id
 * and selectedId to the web service on a new thread. Back on the UI thread it then opens
 * ShowPlayChallengeAlert or shows a failure toast. The context must be an Activity, because the
 * thread hops cast it to one.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeUserIist extends Dialog {

	/**
	 * Text view of the highlighted row, or null when none is selected; it is kept so that a later
	 * tap can reset that row's color to black.
	 */
	private TextView tvSelected;
	/**
	 * selectedId is the userid of the highlighted row and gates the invitation; challengeId is
	 * filled from the server reply and passed to ShowPlayChallengeAlert.
	 */
	private String selectedId, challengeId;
	private Context mContext;

	public ChallengeUserIist(Context context, JSONObject jList) {

		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		// Must be set before the first dpToPx call below, which casts mContext to Activity; if it
		// were still null, that call would return the raw dp value.
		this.mContext = context;

		Typeface tahomaBold = Typeface.createFromAsset(context.getAssets(),
				"tahomabd.ttf");

		LinearLayout llInvitation = new LinearLayout(context);
		llInvitation.setPadding(dpToPx(20), 0, dpToPx(20), 0);
		llInvitation.setGravity(Gravity.CENTER);
		llInvitation.removeAllViews();

		llInvitation.setOrientation(LinearLayout.VERTICAL);

		LinearLayout llInvTitle = new LinearLayout(context);
		// Tapping the title bar closes the dialog without sending anything.
		llInvTitle.setOnClickListener(new alertcancelClick(this));
		llInvTitle.setBackgroundResource(R.drawable.ncui_top);

		TextView tvInvTitle = new TextView(context);
		tvInvTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		tvInvTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER);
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
		tvSubTitle
				.setTextAppearance(context,
						android.R.style.TextAppearance_Medium_Inverse);
		tvSubTitle.setTypeface(tahomaBold);
		tvSubTitle.setText(R.string.chooseOpponent);

		llSubTitle.addView(tvSubTitle);

		llInvitation.addView(llSubTitle);

		try {
			ScrollView scv = new ScrollView(context);
			scv.setBackgroundColor(Color.WHITE);
			// The list area is fixed at 180 dp high, and longer lists scroll inside it.
			scv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					dpToPx(180)));
			scv.setFadingEdgeLength(0);
			 
			LinearLayout llsv = new LinearLayout(context);
			llsv.setOrientation(LinearLayout.VERTICAL);
			
			// Each entry needs "nickname" and "userid". A missing key, or a missing "list",
			// throws; the empty catch below then skips adding the scroll view, so the dialog shows
			// only its headers and button.
			JSONArray jaList = jList.getJSONArray("list");

			for (int i = 0; i < jaList.length(); i++) {
				JSONObject joItem = jaList.getJSONObject(i);

				LinearLayout llLine = new LinearLayout(context);

				llLine.setGravity(Gravity.CENTER);
				llLine.setBackgroundResource(R.drawable.ncui_white);

				TextView tvLine = new TextView(context);
				tvLine.setTextAppearance(context,
						android.R.style.TextAppearance_Inverse);
				tvLine.setText(joItem.getString("nickname"));

				// Each row's listener keeps its own text view and userid, so selecting a row needs
				// no lookup by index.
				llLine.setOnClickListener(new listItemClick(tvLine, joItem
						.getString("userid")));

				llLine.addView(tvLine);

				llsv.addView(llLine);
				
			}

			scv.addView(llsv);

			llInvitation.addView(scv);
		} catch (Exception e) {
		}

		LinearLayout llavailTitle = new LinearLayout(context);
		llavailTitle.setBackgroundResource(R.drawable.ncui_foot);

		TextView tvavailTitle = new TextView(context);
		tvavailTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		tvavailTitle.setGravity(Gravity.CENTER);
		tvavailTitle.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		tvavailTitle.setTypeface(tahomaBold);
		tvavailTitle.setText(R.string.challenge);

		llavailTitle.addView(tvavailTitle);
		llavailTitle.setOnClickListener(new challengeStartClick(this));

		llInvitation.addView(llavailTitle);

		this.setContentView(llInvitation);

	}

	// Toggles the selection of an opponent in the list
	private class listItemClick implements View.OnClickListener {

		private TextView item;
		private String user;

		public listItemClick(TextView tv, String user) {
			this.item = tv;
			this.user = user;
		}

		@Override
		public void onClick(View arg0) {

			// Three cases: tapping the selected row clears the selection; tapping another row
			// moves the highlight from the old row to it; tapping with nothing selected highlights
			// the row. At most one row is highlighted at a time.
			if (tvSelected != null) {
				if (item.equals(tvSelected)) {
					item.setTextColor(Color.BLACK);
					tvSelected = null;
					selectedId = null;
				} else {
					tvSelected.setTextColor(Color.BLACK);
					item.setTextColor(Color.rgb(29, 152, 194)); 
					tvSelected = item;
					selectedId = user;
				}				
			} else {
				item.setTextColor(Color.rgb(29, 152, 194)); 
				tvSelected = item;
				selectedId = user;
			}
		}

	}

	// Sends the challenge invitation for the selected opponent
	private class challengeStartClick implements View.OnClickListener {

		private Dialog alert;

		public challengeStartClick(Dialog alert) {
			this.alert = alert;
		}

		@Override
		public void onClick(View view) {
			// With no selection nothing is sent, and a nochoice toast is shown instead.
			if (selectedId != null) {
				// The dialog closes at once, and the outcome is reported later through mContext.
				alert.dismiss();

				try {
					List<NameValuePair> answerValuePairs;
					answerValuePairs = new ArrayList<NameValuePair>(2);
					// The client and form body are built here on the UI thread; only execute and
					// reading run on the worker thread, because Android forbids network calls on
					// the main thread.
					HttpClient httpclientc = new DefaultHttpClient();
					HttpPost httppostc = new HttpPost(
							"https://quizgame.example/web_service/challenge_invitation.php");

					answerValuePairs.add(new BasicNameValuePair("username",
							MainActivity.username));
					answerValuePairs.add(new BasicNameValuePair("sessionid",
							MainActivity.sessID));
					answerValuePairs
							.add(new BasicNameValuePair("challenged", selectedId));

					httppostc.setEntity(new UrlEncodedFormEntity(
							answerValuePairs));

					new Thread(new Runnable() { public void run() { try {
					HttpResponse responsec = httpclientc.execute(httppostc);
					InputStream isc = responsec.getEntity().getContent();
					BufferedReader readerc = new BufferedReader(
							new InputStreamReader(isc, "utf-8"), 8);
					StringBuilder sbc = new StringBuilder();
					String linec = null;
					while ((linec = readerc.readLine()) != null) {
						// Each line gets a trailing newline, which the JSON parser treats as
						// whitespace.
						sbc.append(linec + "\n");
					}
					isc.close();
					String resultc = sbc.toString();

					JSONArray chalJsonA;
					JSONObject chalJsonO;
					JSONObject chalJsonPO;
					// Starts non-zero, so a reply that fails to parse or lacks "errors" counts as
					// a failure. For example, a status array of [{challengeid:"7"}, {errors:0}]
					// sets errors to 0 and leads to the play alert.
					int errors = 3;

					try {
						chalJsonPO = new JSONObject(resultc);
						chalJsonA = chalJsonPO.getJSONArray("status");

						chalJsonO = chalJsonA.getJSONObject(0);
						challengeId = chalJsonO.getString("challengeid");
						// Also stored on MainActivity for use outside this dialog.
						MainActivity.challengeId = chalJsonO.getString("challengeid");

						chalJsonO = chalJsonA.getJSONObject(1);
						errors = chalJsonO.getInt("errors"); 

					} catch (Exception e) {
					}

					final int errorsc = errors;
					((Activity) mContext).runOnUiThread(new Runnable() { public void run() {
					if (errorsc < 1) {
						alert.dismiss();
						new ShowPlayChallengeAlert(mContext, challengeId).show();
					} else {
						Toast.makeText(mContext, mContext.getText(R.string.fail), Toast.LENGTH_LONG).show();
					}
					}});
					} catch (Exception e) {
						((Activity) mContext).runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(mContext, mContext.getText(R.string.httperror), Toast.LENGTH_LONG).show();
						}});
					} finally {
						// Runs after both success and failure, releasing the client's connections.
						httpclientc.getConnectionManager().shutdown();
					}
					}}).start();

				} catch (Exception e) {
					// Covers failures before the thread starts, such as building the form entity.
					Toast.makeText(mContext, mContext.getText(R.string.httperror), Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(mContext, mContext.getText(R.string.nochoice),
						Toast.LENGTH_LONG).show();
			}

		}

	}

	private int dpToPx(int dp) {

		try {

			DisplayMetrics displayMetrics = ((Activity) mContext)
					.getResources().getDisplayMetrics();
			// Adds 0.5 before truncating, which rounds to the nearest pixel: 20 dp at density 1.33
			// gives 26.6 + 0.5 = 27.1, so 27.
			return (int) (dp * displayMetrics.density + 0.5f);
		} catch (Exception e) {
			// If mContext is not an Activity, the cast fails and the value is used unscaled.
			return dp;

		}

	}

	private class alertcancelClick implements View.OnClickListener {

		Dialog alert;

		public alertcancelClick(Dialog alert) {
			this.alert = alert;
		}

		@Override
		public void onClick(View argo) {
			alert.dismiss();
		}
	}
}
