/*
 * Shows a full-screen results dialog after a challenge. It reads the first entry of the reply's
 * "scores" array for score, correct, poll and wrong counts and an efficiency value. Efficiency is
 * drawn as a green clipped progress bar with the percentage over it, and a button hands a Facebook
 * message to FaceBookPost. Closing the dialog, by tapping the title or cancelling, calls join on
 * MainActivity's qt on the UI thread and then showQuestions, so the next screen waits for that
 * join to return.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.Facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeEnded extends Dialog {
	
	Context context;
	String fbMsg;
	FaceBookPost fbps;

	public ChallengeEnded(Context context,Facebook facebookObject,String result)
	{
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
		// Default message, kept whenever parsing the result fails.
		fbMsg =  context.getString(R.string.fbpostMsg);
		
		Typeface tahomaBold = Typeface.createFromAsset(context.getAssets(),"tahomabd.ttf");
		
		setCancelable(true);
		
		String score = "0";
		String wrong = "0";
		String poll = "0";
		String correct = "0";
		double efficiency = 0.0;
		// Expected shape:
		// {"scores":[{"score":..,"wrong":..,"poll":..,"correct":..,"efficiency":number}]}. Only
		// element 0 is read.
		try
		{
			JSONObject jsOp = new JSONObject(result);
			JSONArray jsA = jsOp.getJSONArray("scores");
			JSONObject jso = jsA.getJSONObject(0);
			score = jso.getString("score");
			wrong = jso.getString("wrong");
			poll = jso.getString("poll");
			correct = jso.getString("correct");
			efficiency = jso.getDouble("efficiency");
			// The message swaps to the completion text only after all five fields parse; a failure
			// earlier leaves fbpostMsg in place.
			fbMsg =  context.getString(R.string.fbPChallCompleted);
			// "$$$" in the message template stands for the efficiency value
			fbMsg = fbMsg.replace("$$$", String.valueOf(efficiency));
			}
		catch(Exception e){
			// For example, a reply without "scores" shows "-" in all four rows, an empty bar and
			// "0.0%" as the efficiency text.
			score = wrong = poll = correct = "-";
		}
		
		LinearLayout llPlayChallengeAl = new LinearLayout(context);
		llPlayChallengeAl.setPadding(dpToPx(20), 0, dpToPx(20), 0);
		llPlayChallengeAl.setGravity(Gravity.CENTER);
		llPlayChallengeAl.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout llInvTitle = new LinearLayout(context);
		llInvTitle.setOnClickListener(new alertNoClick(this));
		llInvTitle.setBackgroundResource(R.drawable.ncui_top);

		TextView tvInvTitle = new TextView(context);
		tvInvTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		tvInvTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tvInvTitle.setPadding(0, 0, 0, dpToPx(20));
		tvInvTitle.setTextAppearance(context,android.R.style.TextAppearance_Large);
		tvInvTitle.setTypeface(tahomaBold);
		tvInvTitle.setText(R.string.tlt_results);

		llInvTitle.addView(tvInvTitle);
		llPlayChallengeAl.addView(llInvTitle);
		
		LinearLayout llpcalMsg = new LinearLayout(context);
		llpcalMsg.setOrientation(LinearLayout.VERTICAL);
		llpcalMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		llpcalMsg.setBackgroundResource(R.drawable.chal_res_score_bgfull);

		LinearLayout llcalText = new LinearLayout(context);
		llcalText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
		llcalText.setOrientation(LinearLayout.VERTICAL);

		LinearLayout llcalScoreA = new LinearLayout(context);
		llcalScoreA.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dpToPx(50)));
		llcalScoreA.setGravity(Gravity.CENTER_VERTICAL);

		TextView tvcalScore = new TextView(context);
		tvcalScore.setTextSize(12);
		tvcalScore.setTextColor(Color.BLACK);
		tvcalScore.setTypeface(Typeface.DEFAULT_BOLD);
		tvcalScore.setText(R.string.challscore);
		llcalScoreA.addView(tvcalScore);

		TextView tvcalScoreR = new TextView(context);
		tvcalScoreR.setTextSize(20);
		tvcalScoreR.setTextColor(Color.RED);
		tvcalScoreR.setTypeface(Typeface.DEFAULT_BOLD);
		tvcalScoreR.setText(score);
		llcalScoreA.addView(tvcalScoreR);
		llcalText.addView(llcalScoreA);

		LinearLayout llcalCorrect = new LinearLayout(context);
		llcalCorrect.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dpToPx(50)));
		llcalCorrect.setGravity(Gravity.CENTER_VERTICAL);

		TextView tvcalCorrect = new TextView(context);
		tvcalCorrect.setTextSize(12);
		tvcalCorrect.setTextColor(Color.BLACK);
		tvcalCorrect.setTypeface(Typeface.DEFAULT_BOLD);
		tvcalCorrect.setText(R.string.challCorrect);
		llcalCorrect.addView(tvcalCorrect);

		TextView tvcalCorrectR = new TextView(context);
		tvcalCorrectR.setTextSize(20);
		tvcalCorrectR.setTextColor(Color.RED);
		tvcalCorrectR.setTypeface(Typeface.DEFAULT_BOLD);
		tvcalCorrectR.setText(correct);
		llcalCorrect.addView(tvcalCorrectR);
		llcalText.addView(llcalCorrect);

		LinearLayout llcalPoll = new LinearLayout(context);
		llcalPoll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dpToPx(50)));
		llcalPoll.setGravity(Gravity.CENTER_VERTICAL);

		TextView tvcalPoll = new TextView(context);
		tvcalPoll.setTextSize(12);
		tvcalPoll.setTextColor(Color.BLACK);
		tvcalPoll.setTypeface(Typeface.DEFAULT_BOLD);
		tvcalPoll.setText(R.string.challPol);
		llcalPoll.addView(tvcalPoll);

		TextView tvcalPollR = new TextView(context);
		tvcalPollR.setTextSize(20);
		tvcalPollR.setTextColor(Color.RED);
		tvcalPollR.setTypeface(Typeface.DEFAULT_BOLD);
		tvcalPollR.setText(poll);
		llcalPoll.addView(tvcalPollR);
		llcalText.addView(llcalPoll);

		LinearLayout llcalWrong = new LinearLayout(context);
		llcalWrong.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,dpToPx(50)));
		llcalWrong.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView tvcalWrong = new TextView(context);
		tvcalWrong.setTextSize(12);
		tvcalWrong.setTextColor(Color.BLACK);
		tvcalWrong.setTypeface(Typeface.DEFAULT_BOLD);
		tvcalWrong.setText(R.string.challWrong);
		llcalWrong.addView(tvcalWrong);

		TextView tvcalWrongR = new TextView(context);
		tvcalWrongR.setTextSize(20);
		tvcalWrongR.setTextColor(Color.RED);
		tvcalWrongR.setTypeface(Typeface.DEFAULT_BOLD);
		tvcalWrongR.setText(wrong);
		llcalWrong.addView(tvcalWrongR);
		llcalText.addView(llcalWrong);
		
		
		llpcalMsg.addView(llcalText);
		
		FrameLayout flProgress = new FrameLayout(context);
		flProgress.setLayoutParams(new LayoutParams(dpToPx(250),dpToPx(35)));
		
		ProgressBar pbLine = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
		pbLine.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

		// Eight values give the x and y radius for each of the four corners, here 10 px each.
		float[] roundedCorners = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(
				roundedCorners, null, null));
		pgDrawable.getPaint().setColor(Color.rgb(134, 206, 1));
		// Left-gravity horizontal clipping reveals the green shape from the left in proportion to
		// the bar's progress.
		ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,ClipDrawable.HORIZONTAL);
		
		pbLine.setProgressDrawable(progress);
		// The cast truncates, e.g. 73.6 fills 73 of the default maximum of 100, while the label
		// still reads "73.6%".
		pbLine.setProgress((int)efficiency);
		pbLine.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
		flProgress.addView(pbLine);
		TextView tvEfficiency = new TextView(context);
		tvEfficiency.setLayoutParams(new  LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		tvEfficiency.setGravity(Gravity.CENTER);
		tvEfficiency.setTextColor(Color.WHITE);
		tvEfficiency.setTextSize(20);
		// The double is concatenated as is, so 50 prints as "50.0%".
		tvEfficiency.setText(efficiency+"%");
		flProgress.addView(tvEfficiency);
		llpcalMsg.addView(flProgress);
		
		LinearLayout llFacebookPost = new LinearLayout(context);
		llFacebookPost.setBackgroundResource(R.drawable.fb_post);
		// The post object is itself the click listener and captures the message chosen during
		// parsing.
		fbps = new FaceBookPost(context, facebookObject, context.getString(R.string.fbChallTitleP), fbMsg);
		llFacebookPost.setOnClickListener(fbps);
		
		

		llPlayChallengeAl.addView(llpcalMsg);
		llPlayChallengeAl.addView(llFacebookPost);
		setContentView(llPlayChallengeAl);
		// setCancelable(true) lets the back key cancel, and cancelling runs the same close
		// sequence as tapping the title.
		setOnCancelListener(new alertCancelListener(context));
	}
	
	private class alertCancelListener implements android.content.DialogInterface.OnCancelListener
	{

		Context context;
		public alertCancelListener(Context context) {
			this.context = context;
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			// Exceptions from join or from the cast are swallowed, so the dismiss below is still
			// attempted.
			try{
				((MainActivity)context).qt.join();
			}catch(Exception e){}
			
			try {
				// Dismiss comes before the cast, so the dialog closes even when the context is not
				// a MainActivity.
				dialog.dismiss();
				((MainActivity) context).showQuestions();
			} catch (Exception e) { }	
		}
		
	}
	
	private class alertNoClick implements android.view.View.OnClickListener {
		Dialog alert;
		public alertNoClick(Dialog alert) {
			this.alert = alert;

		}

		@Override
		public void onClick(View v) {
			try{
				((MainActivity)context).qt.join();
				// Runs only if join returns normally; if it throws, this is skipped and the close
				// still proceeds.
				v.setEnabled(true);
			}catch(Exception e){}
			
			try {
				alert.dismiss();
				((MainActivity) context).showQuestions();
			} catch (Exception e) { }	
		}
	}

	/**
	 * Same rounding as the other dialogs: 20 dp at density 2.0 gives 40 px, with a fallback to the
	 * dp value when the context is not an Activity.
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

}
