package norreVel.app.jeebboo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class FBErrorAlert extends AlertDialog{

	Context context;
	
	public FBErrorAlert(Context c, final View v) {
		super(c);
		context = c;
		this.setCancelable(true);
		this.setMessage(context.getString(R.string.facebookconnectibityerror));
 
		this.setButton(context.getString(R.string.ok), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try{
				v.setClickable(true);
				v.setEnabled(true);
				}catch(Exception e){}
				dialog.dismiss();
			}
		});
	}

}
