/*
 * Builds a full-screen translucent dialog in code that asks whether to play a challenge now or
 * later. A vertical layout stacks a title band, a message band and a row of two equal-width
 * choices. The constructor does all the building and sets the content view, so the dialog is ready
 * to show once it is constructed. "Play now" starts a ChallnegeQuestionset task for the stored
 * challenge id and dismisses the dialog. "Play later" only dismisses it.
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShowPlayChallengeAlert extends Dialog {

	private Context context;
	private String challengeId;

	public ShowPlayChallengeAlert(Context context, String challengeId) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		this.context = context;
		this.challengeId = challengeId;

		// The font is loaded once here and shared by the title and both choices.
		Typeface tahomaBold = Typeface.createFromAsset(context.getAssets(), "tahomabd.ttf");

		LinearLayout llPlayChallengeAl = new LinearLayout(context);
		llPlayChallengeAl.setPadding(dpToPx(20), 0, dpToPx(20), 0);
		llPlayChallengeAl.setGravity(Gravity.CENTER);
		llPlayChallengeAl.setOrientation(LinearLayout.VERTICAL);

		LinearLayout llInvTitle = new LinearLayout(context);
		llInvTitle.setBackgroundResource(R.drawable.ncui_top);
		TextView tvInvTitle = new TextView(context);
		tvInvTitle.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tvInvTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tvInvTitle.setPadding(0, 0, 0, dpToPx(20));
		tvInvTitle.setTextAppearance(context, android.R.style.TextAppearance_Large);
		tvInvTitle.setTypeface(tahomaBold);
		tvInvTitle.setText(R.string.challengeTitle);
		llInvTitle.addView(tvInvTitle);
		llPlayChallengeAl.addView(llInvTitle);

		LinearLayout llpcalMsg = new LinearLayout(context);
		llpcalMsg.setGravity(Gravity.CENTER);
		llpcalMsg.setBackgroundResource(R.drawable.ncui_white);
		TextView tvMessage = new TextView(context);
		tvMessage.setPadding(dpToPx(5), dpToPx(3), dpToPx(3), dpToPx(3));
		tvMessage.setTextColor(Color.BLACK);
		tvMessage.setText(R.string.challplaynow);
		llpcalMsg.addView(tvMessage);
		llPlayChallengeAl.addView(llpcalMsg);

		LinearLayout llChoice = new LinearLayout(context);
		llChoice.setGravity(Gravity.CENTER);
		llChoice.setBackgroundResource(R.drawable.chall_al2_bnts);
		// A weight sum of 2, with each choice given weight 1 and width 0 in choice, splits the row
		// into two equal halves.
		llChoice.setWeightSum(2);
		llChoice.addView(choice(R.string.chc_playnow, tahomaBold, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task is started before dismiss, so it goes on running after the dialog
				// closes.
				new ChallnegeQuestionset(ShowPlayChallengeAlert.this.context, ShowPlayChallengeAlert.this.challengeId).execute();
				dismiss();
			}
		}));
		llChoice.addView(choice(R.string.chc_playlater, tahomaBold, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}));
		llPlayChallengeAl.addView(llChoice);

		setContentView(llPlayChallengeAl);
	}

	/**
	 * Builds one tappable choice whose zero width and weight of 1 let the row's weight sum decide
	 * its share of the space.
	 */
	private TextView choice(int text, Typeface typeface, View.OnClickListener listener) {
		TextView tvChoice = new TextView(context);
		tvChoice.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		tvChoice.setGravity(Gravity.CENTER);
		tvChoice.setPadding(0, dpToPx(10), 0, dpToPx(10));
		tvChoice.setTextColor(Color.WHITE);
		tvChoice.setTypeface(typeface);
		tvChoice.setText(text);
		tvChoice.setOnClickListener(listener);
		return tvChoice;
	}

	/**
	 * Converts dp to pixels by screen density and rounds to the nearest pixel: at density 1.5, 5
	 * dp gives (int)(7.5 + 0.5) = 8. If the context is not an Activity, the cast throws, the catch
	 * swallows it and the dp value comes back unscaled.
	 */
	private int dpToPx(int dp) {
		try {
			DisplayMetrics displayMetrics = ((Activity) context).getResources().getDisplayMetrics();
			dp = (int) ((dp * displayMetrics.density) + 0.5F);
		} catch (Exception ex) {}
		return dp;
	}
}
