/* Stand-in for the SponsorPay advertiser SDK, an ad service: it only logs the install. */
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;
import android.util.Log;

public class SponsorPayAdvertiser {
	public static void register(Context context) {
		Log.i("SponsorPay", "install registered for " + context.getPackageName());
	}
}
