/*
 * Builds a full-screen translucent dialog for the end of gold mode. It has a title strip that
 * dismisses on tap, a message chosen from MainActivity.goldSkip and whether the username marks a
 * guest, and a strip whose click is handled by FaceBookPost. The constructor builds every view,
 * and dpToPx converts the paddings.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;

public class GoldEndAlert extends Dialog{
	
	Context context;
	FaceBookPost fbps;
	
	public GoldEndAlert(Context context,Facebook facebook){
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		this.context = context;

		Typeface tahomaBold = Typeface.createFromAsset(context.getAssets(), "tahomabd.ttf");
		
		setCancelable(true);

		LinearLayout llPlayChallengeAl = new LinearLayout(context);
		llPlayChallengeAl.setPadding(dpToPx(20), 0, dpToPx(20),0);
		llPlayChallengeAl.setGravity(Gravity.CENTER);
		llPlayChallengeAl.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout llInvTitle = new LinearLayout(context);
		// Tapping the title strip dismisses the dialog, the same as cancelling it.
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
		// When goldSkip is below 1, guest usernames (containing "jeebboo-guest") get the guest
		// text and others get the registered text. When goldSkip is 1 or more, the fail text is
		// shown.
		if(MainActivity.goldSkip<1){
	if(MainActivity.username.contains("jeebboo-guest"))tvMessage.setText(R.string.GoldEndAlrG);
	else tvMessage.setText(R.string.GoldEndAlrR);
		}else tvMessage.setText(R.string.GoldEndAlrFAIL);
		llpcalMsg.addView(tvMessage);

	
		LinearLayout llFacebookPost = new LinearLayout(context);
		llFacebookPost.setBackgroundResource(R.drawable.fb_post);


	
		// The FaceBookPost instance is built with the title, message and image URL and serves as
		// the strip's click listener.
		fbps = new FaceBookPost(context,facebook,context.getString(R.string.fbGoldTitleP),context.getString(R.string.fbGoldMsgP), "http://www.app-backend.example/pollusa.jpg");
		
		llFacebookPost.setOnClickListener(fbps);
	
	
	
		llPlayChallengeAl.addView(llpcalMsg);
		llPlayChallengeAl.addView(llFacebookPost);
		
		this.setContentView(llPlayChallengeAl);
		
	this.setOnCancelListener(new alertCancelListener(context));
	
	}
	
	/**
	 * Rounds dp × density to the nearest pixel. At density 2.0, 20 gives 40.5, truncated to 40; at
	 * 1.5, 3 gives 5. If the context is not an Activity, the cast throws and dp comes back
	 * unchanged.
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
			// Cancelling, by back press or outside touch, simply dismisses the dialog.
			dialog.dismiss();
		}

	}
	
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
