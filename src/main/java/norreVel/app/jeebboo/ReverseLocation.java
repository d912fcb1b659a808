/*
 * Reverse-geocodes the coordinates handed to the constructor on a thread of its own and only logs
 * the result under the "ReverseLocation" tag, so callers just start it and get nothing back.
 */
package norreVel.app.jeebboo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.util.List;

public class ReverseLocation extends Thread {

	private Context context;
	private double latitude, longitude;

	public ReverseLocation(Context context, double latitude, double longitude) {
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public void run() {
		try {
			// Asks for one match at most; any exception from the lookup is caught below and
			// logged, so none escapes run().
			List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
			if (found.isEmpty())
				Log.d("ReverseLocation", "no place found at " + latitude + "," + longitude);
			else
				Log.d("ReverseLocation", found.get(0).getCountryName() + ", " + found.get(0).getLocality());
		} catch (Exception e) {
			Log.d("ReverseLocation", "lookup failed: " + e);
		}
	}
}
