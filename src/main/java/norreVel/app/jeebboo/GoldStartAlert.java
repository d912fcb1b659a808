/*
 * Builds a full-screen translucent dialog for the start of gold mode, with a title strip that
 * dismisses on tap, a message chosen by guest status, and a bottom strip whose buttons depend on
 * that status. Registered users get a single go-on button that dismisses. Guests get Play, which
 * dismisses, and Convert, which reopens Login in a guest-conversion mode and ends the process. The
 * constructor builds every view, and dpToPx converts the paddings.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GoldStartAlert extends Dialog{

	private Context context;

	public GoldStartAlert(Context context){
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		this.context = context;

		Typeface tahomaBold = Typeface.createFromAsset(context.getAssets(), "tahomabd.ttf");

		setCancelable(true);

		LinearLayout llPlayChallengeAl = new LinearLayout(context);
		llPlayChallengeAl.setPadding(dpToPx(20), 0, dpToPx(20),0);
		llPlayChallengeAl.setGravity(Gravity.CENTER);
		llPlayChallengeAl.setOrientation(LinearLayout.VERTICAL);

		LinearLayout llInvTitle = new LinearLayout(context);
		llInvTitle.setOnClickListener(new alertNoClick(this));
		llInvTitle.setBackgroundResource(R.drawable.ncui_top);

		TextView tvInvTitle = new TextView(context);
		tvInvTitle.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		tvInvTitle.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		tvInvTitle.setPadding(0, 0, 0, dpToPx(20));
		tvInvTitle.setTextAppearance(context, android.R.style.TextAppearance_Large);
		tvInvTitle.setTypeface(tahomaBold);
		tvInvTitle.setText(context.getString(R.string.fbGoldTitleP));
		llInvTitle.addView(tvInvTitle);
		llPlayChallengeAl.addView(llInvTitle);

		LinearLayout llpcalMsg = new LinearLayout(context);
		llpcalMsg.setOrientation(LinearLayout.VERTICAL);
		llpcalMsg.setGravity(Gravity.CENTER);
		llpcalMsg.setBackgroundResource(R.drawable.gaui);
		TextView tvMessage = new TextView(context);
		tvMessage.setPadding(dpToPx(5), dpToPx(3), dpToPx(3), dpToPx(3));
		tvMessage.setTextColor(Color.BLACK);
		// A username containing "jeebboo-guest" is treated as a guest here and again when the
		// bottom strip is built, so the two checks always agree.
		if(MainActivity.username.contains("jeebboo-guest"))tvMessage.setText(R.string.GoldStartAlrG);
		else tvMessage.setText(R.string.GoldStartAlrR);
		llpcalMsg.addView(tvMessage);



		LinearLayout llFacebookPost = new LinearLayout(context);
		
		// Registered users get a single centered label; tapping anywhere on the strip closes the
		// dialog.
		if(!MainActivity.username.contains("jeebboo-guest")){
		llFacebookPost.setBackgroundResource(R.drawable.ncui_foot);
		llFacebookPost.setGravity(Gravity.CENTER);

		TextView tvGoOn = new TextView(context);
		tvGoOn.setTextColor(Color.WHITE);
		tvGoOn.setText(R.string.goldTitleGoOn);
		try{
			tvGoOn.setTypeface(tahomaBold);
		}catch(Exception ec){}
		llFacebookPost.addView(tvGoOn);

		llFacebookPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		}
		else{
			llFacebookPost.setGravity(Gravity.CENTER);
			llFacebookPost.setBackgroundResource(R.drawable.chall_al2_bnts);
			// With a weight sum of 2, each button has width 0 and weight 1, so Play and Convert
			// each take half the strip.
			llFacebookPost.setWeightSum(2);
			  TextView tvPlay = new TextView(context);
			    tvPlay.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1));
			    tvPlay.setGravity(Gravity.CENTER);
			    tvPlay.setTextColor(Color.WHITE);
			    try{
					tvPlay.setTypeface(tahomaBold);
			    }catch(Exception e){}
			    tvPlay.setText("Play");
				tvPlay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
						
					}
				});
			
			
			    llFacebookPost.addView(tvPlay);

			    TextView tvConvert= new TextView(context);
			    tvConvert.setGravity(Gravity.CENTER);
			    tvConvert.setTextColor(Color.WHITE);
			    try{
					tvConvert.setTypeface(tahomaBold);
			    }catch(Exception ex){}
			    tvConvert.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1));
			    tvConvert.setText("Convert");
			    tvConvert.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens Login with the imGuest and fromProfile flags. The cast to Activity
						// requires the dialog's context to be one. The current activity is
						// finished and the process is killed right after the start request.
						Intent i = new Intent(GoldStartAlert.this.context,Login.class);
						i.putExtra("imGuest",true);
						i.putExtra("fromProfile",true);
						GoldStartAlert.this.context.startActivity(i);
						((Activity)GoldStartAlert.this.context).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
			    
			    

			    llFacebookPost.addView(tvConvert);
		}






		llPlayChallengeAl.addView(llpcalMsg);
		llPlayChallengeAl.addView(llFacebookPost);

		this.setContentView(llPlayChallengeAl);

		this.setOnCancelListener(new alertCancelListener(context));

	}

	/**
	 * Rounds dp × density to whole pixels. At density 3.0, 5 gives 15.5, truncated to 15. If the
	 * context is not an Activity, dp is returned unchanged.
	 */
	private int dpToPx(int dp) {
		try{
			DisplayMetrics displayMetrics = ((Activity)context).getResources().getDisplayMetrics();
			dp = (int) ((dp * displayMetrics.density) + 0.5F);
		}catch(Exception ex){}
		return dp;
	}

	private class alertCancelListener implements DialogInterface.OnCancelListener{
		Context context;
		public alertCancelListener(Context c) {
			context =c;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}

	}

	/**
	 * Dismisses the dialog it was given, which the constructor passes as this dialog for the title
	 * strip.
	 */
	private class alertNoClick implements View.OnClickListener{
		Dialog alert;

		public alertNoClick(Dialog al) {
			alert = al;
		}

		@Override
		public void onClick(View v) {
			alert.dismiss();

		}

	}
}
