/*
 * Shows a cancelable Facebook connectivity error with an OK button. The OK button re-enables the
 * view that FaceBookPost disabled and then closes the alert. showOnUiThread lets callbacks on
 * background threads show the alert.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class FBErrorAlert extends AlertDialog{

	Context context;
	
	/** Shows the alert on the UI thread of the activity c, from any thread. */
	public static void showOnUiThread(final Context c, final View v) {
		((Activity) c).runOnUiThread(new Runnable() {
			public void run() {
				new FBErrorAlert(c, v).show();
			}
		});
	}

	public FBErrorAlert(Context c, final View v) {
		super(c);
		context = c;
		// Cancelling with back closes the alert without running the OK handler, so the view stays
		// disabled.
		this.setCancelable(true);
		this.setMessage(context.getString(R.string.facebookconnectibityerror));
 
		this.setButton(context.getString(R.string.ok), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try{
				// Any failure here, such as a null view, is ignored, and the alert still closes.
				v.setClickable(true);
				v.setEnabled(true);
				}catch(Exception e){}
				dialog.dismiss();
			}
		});
	}

}
