/*
 * Builds, in code, a full-screen translucent dialog that asks for an opponent's e-mail address and
 * sends a challenge invitation. The constructor stacks four strips in one vertical layout: a title
 * strip, a subtitle strip, an input row, and a challenge strip. Tapping the title strip dismisses
 * the dialog, and tapping the challenge strip runs alertOKClick. That handler checks the text and
 * posts it with MainActivity.username and MainActivity.sessID on a worker thread. It then parses
 * the JSON reply, saves the returned challenge id in both challengeId and
 * MainActivity.challengeId, and on the UI thread either opens ShowPlayChallengeAlert or shows a
 * toast.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class myCustomAlertDialog extends Dialog{

	Context context;
	/**
	 * Set by the worker thread from the server reply, then handed to ShowPlayChallengeAlert when
	 * the invitation succeeds.
	 */
	String challengeId;
	
	public myCustomAlertDialog(Context context){
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context=context;
		
		// The context must already be stored in this.context, because dpToPx, first called just
		// below, reads it to find the screen density.
		Typeface tahomaBold=Typeface.createFromAsset(this.context.getAssets(), "tahomabd.ttf");
						
		LinearLayout llInvitation= new LinearLayout(context);
		llInvitation.setPadding(dpToPx(20), 0, dpToPx(20), 0);
		llInvitation.setGravity(Gravity.CENTER);
		llInvitation.removeAllViews();
		llInvitation.setOrientation(LinearLayout.VERTICAL);
		
		
		LinearLayout llInvTitle= new LinearLayout(context);
		// The title strip doubles as the close control: any tap on it dismisses the dialog without
		// sending anything.
		llInvTitle.setOnClickListener(new alertcancelClick(this));
		llInvTitle.setBackgroundResource(R.drawable.ncui_top);
		
		TextView tvInvTitle=new TextView(context);
		tvInvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		tvInvTitle.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
		tvInvTitle.setPadding(0, 0, 0, dpToPx(20));
		tvInvTitle.setTextAppearance(context, android.R.style.TextAppearance_Large);
		tvInvTitle.setTypeface(tahomaBold);
		
		
		tvInvTitle.setText(R.string.challengeTitle);
		llInvTitle.addView(tvInvTitle);
		
		llInvitation.addView(llInvTitle);
		
		
		LinearLayout llSubTitle= new LinearLayout(context);
		llSubTitle.setBackgroundResource(R.drawable.ncui_cyan);
		
		TextView tvSubTitle=new TextView(context);
		tvSubTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		tvSubTitle.setGravity(Gravity.CENTER);
		tvSubTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium_Inverse);
		tvSubTitle.setTypeface(tahomaBold);
		
		tvSubTitle.setText(R.string.chooseOpponent);
		llSubTitle.addView(tvSubTitle);
		
		llInvitation.addView(llSubTitle);
	
		//create mail box
		LinearLayout llInvBox= new LinearLayout(context);
		llInvBox.setBackgroundColor(Color.WHITE);
		llInvBox.setGravity(Gravity.CENTER);
		llInvBox.setBackgroundResource(R.drawable.chall_al_etbg);
		
		ImageView ivEnvelope = new ImageView(context);
		ivEnvelope.setImageResource(R.drawable.chall_al_msg);
		ivEnvelope.setPadding(0, 0, dpToPx(10), 0);
		llInvBox.addView(ivEnvelope);
		
		EditText etInvieUsers=new EditText(context);
		etInvieUsers.setMinWidth(dpToPx(170));
		etInvieUsers.setWidth(dpToPx(170));
		llInvBox.addView(etInvieUsers);
		
		llInvitation.addView(llInvBox);
		
		//challenge button
		LinearLayout llavailTitle= new LinearLayout(context);
		llavailTitle.setBackgroundResource(R.drawable.ncui_foot);
		
		TextView tvavailTitle=new TextView(context);
		tvavailTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		tvavailTitle.setGravity(Gravity.CENTER);
		tvavailTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		tvavailTitle.setTypeface(tahomaBold);
		
		tvavailTitle.setText(R.string.challenge);
		llavailTitle.addView(tvavailTitle);
		
		// The handler keeps a reference to the input field so that it reads the text at tap time,
		// not at construction.
		llavailTitle.setOnClickListener(new alertOKClick(this,etInvieUsers));
		// ADD VIEWS
		llInvitation.addView(llavailTitle);
		
		setContentView(llInvitation);
		
	}
	
	private class alertcancelClick implements View.OnClickListener{
		
		Dialog alert;
		public alertcancelClick(Dialog alert){
			this.alert=alert;
		}
		
		public void onClick(View v){
			alert.dismiss();
		}
	}
	
	private class alertOKClick implements View.OnClickListener{
		
		Dialog alert; EditText etInvieUsers;
		public alertOKClick(Dialog alert, EditText etInvieUsers){
			this.alert=alert;
			this.etInvieUsers=etInvieUsers;
		}	
		

		public void onClick(View v){
			
			try {
				String theMails=etInvieUsers.getText().toString();
				if(theMails.contains("@") && theMails.contains(".") && theMails.length()>5){

					List<NameValuePair> answerValuePairs = new ArrayList<NameValuePair>(2);
					HttpClient httpclientc = new DefaultHttpClient();
					HttpPost httppostc = new HttpPost("https://game-server.example/web_service/challenge_invitation.php");		
					answerValuePairs.add(new BasicNameValuePair("username", MainActivity.username));
					answerValuePairs.add(new BasicNameValuePair("sessionid", MainActivity.sessID));
					answerValuePairs.add(new BasicNameValuePair("challenged", etInvieUsers.getText().toString()));

					// The entity is built on the UI thread, so an encoding failure here lands in
					// the outer catch below, not in the worker thread.
					httppostc.setEntity(new UrlEncodedFormEntity(answerValuePairs));
					// The blocking HTTP call and the reading of the reply run on a separate
					// thread, so the dialog stays responsive while waiting.
					new Thread(new Runnable() { public void run() { try {
					HttpResponse responsec = httpclientc.execute(httppostc);
					HttpEntity entityc = responsec.getEntity(); 
					InputStream isc = entityc.getContent();
					BufferedReader readerc = new BufferedReader(new InputStreamReader(isc, "utf-8"), 8);
					StringBuilder sbc = new StringBuilder();

					String linec = null;

					// Reads the whole body line by line, restoring a newline after each line, so
					// resultc holds the complete reply text for the JSON parser.
					while ((linec = readerc.readLine()) != null) {

						sbc.append(linec + "\n");

					}
					isc.close(); 							

					String resultc=sbc.toString();

					//parse json data
					int errors=3;
					// errors starts at 3, so any parse failure or missing key leaves a non-zero
					// value and the user sees the generic failure toast.
					try{
						JSONObject chalJsonPO = new JSONObject(resultc);
						// The expected reply has a "status" array: element 0 carries "challengeid"
						// and element 1 carries "errors".
						JSONArray chalJsonA=chalJsonPO.getJSONArray("status");

						JSONObject chalJsonO=chalJsonA.getJSONObject(0);
						challengeId=chalJsonO.getString("challengeid");
						//store the challengeId
						MainActivity.challengeId=chalJsonO.getString("challengeid");

						chalJsonO=chalJsonA.getJSONObject(1);
						errors=chalJsonO.getInt("errors");
					}
					catch(Exception e){
					}





					// Copied into a final local so the UI-thread Runnable can read it.
					final int errorsc = errors;
					((Activity) context).runOnUiThread(new Runnable() { public void run() {
					// With errors 0 the dialog closes and the play dialog opens; 1 shows the
					// invalid-user message; any other value, including the default 3, shows the
					// generic failure.
					if(errorsc<1){
						alert.dismiss();
						
						//go to play
						new ShowPlayChallengeAlert(context,challengeId).show();

					}
					else{
						alert.dismiss();
						Toast.makeText(context, errorsc == 1 ? R.string.novalidun : R.string.fail, Toast.LENGTH_LONG).show();
					}
					}});
					} catch (Exception e) {
						((Activity) context).runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(context, R.string.httperror, Toast.LENGTH_LONG).show();
						}});
					} finally {
						// Runs on success, on a server error and on an exception, so the client's
						// connections are always released.
						httpclientc.getConnectionManager().shutdown();
					}
					}}).start();

				}else{
					// A locally rejected address is reported and the field is cleared, and no
					// request is sent.
					Toast.makeText(context, R.string.novalidun, Toast.LENGTH_LONG).show();
					etInvieUsers.setText("");
				}

			} catch (Exception e){
				Toast.makeText(context, R.string.httperror, Toast.LENGTH_LONG).show();
			}
		}
	}	


	/**
	 * Rounds to the nearest pixel: 20 dp at density 1.5 gives 20*1.5+0.5 = 30.5, which becomes 30
	 * px.
	 */
	private int dpToPx(int dp) {
		int px;
		try{
			// Get the screen's density scale
			final float scale = ((Activity) this.context).getResources().getDisplayMetrics().density;
			// Convert the dps to pixels, based on density scale
			px= (int) (dp * scale + 0.5f);
		} catch(Exception e){
			// If the context cannot be cast to an Activity or the metrics lookup fails, the dp
			// value is used as pixels unchanged.
			px=dp;
		}
		return px;
	}


}
