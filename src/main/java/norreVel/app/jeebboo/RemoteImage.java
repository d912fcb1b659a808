/*
 * Fetches a banner image in the background and shows it on the login screen, or shows the default
 * view flipper instead. doInBackground posts the locale as a form field, decodes the response body
 * into remoteBitmap and returns whether that worked. onPostExecute then runs on the UI thread,
 * reads the same field and swaps the visible views to match.
 */
package norreVel.app.jeebboo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RemoteImage extends AsyncTask<Void, Void, Boolean>
{

	private final String url = "http://www.banners.example/banner/index.php";
	private String locale;
	private Context context;
	/**
	 * Written by doInBackground and read by onPostExecute, which runs only after the background
	 * work has finished.
	 */
	private Bitmap remoteBitmap;

	/**
	 * The context must be a Login activity, since onPostExecute casts it to Login to look up its
	 * views.
	 */
	public RemoteImage(Context context, String locale)
	{
		this.locale = locale;
		this.context = context;
	}

	protected Boolean doInBackground(Void... urls)
	{
		boolean theResult = false;
		// Uses a 1000 ms connect timeout and a 3000 ms read timeout, so a slow server fails fast
		// instead of delaying the banner.
		HttpClient httpclient = new DefaultHttpClient(timeOuts());
		try
		{
			List answerValuePairs = new ArrayList(2);
			HttpPost httppost = new HttpPost(this.url);
			// Sends the request body as the single form field locale=<locale>.
			answerValuePairs.add(new BasicNameValuePair("locale", locale));
			httppost.setEntity(new UrlEncodedFormEntity(answerValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			if (entity.equals(null))
			{
				theResult = false;
				return theResult;
			}
			else
			{
				remoteBitmap = BitmapFactory.decodeStream(entity.getContent());
				if (remoteBitmap.getHeight() > 0)
					theResult = true;
				else
					theResult = true;
			}

		} catch (Exception ex)
		{
			// Any exception during the request or the decoding ends here and yields false, so the
			// flipper is shown instead of the banner.
			return theResult;
		} finally
		{
			// Runs on every path, including the early returns, so the client's connections are
			// always released.
			httpclient.getConnectionManager().shutdown();
		}

		return theResult;
	}

	protected void onPostExecute(Boolean result)
	{
		if (result)
		{
			try
			{
				// Shows the banner and hides the flipper. If any view lookup or cast fails, the
				// catch falls back to showing the flipper.
				ImageView ivRemote = (ImageView) ((Login) this.context).findViewById(R.id.ivRemote);
				ivRemote.setImageBitmap(remoteBitmap);
				((Login) this.context).findViewById(R.id.llRemote).setVisibility(View.VISIBLE);
				((Login) this.context).findViewById(R.id.viewFlipper1).setVisibility(View.GONE);

			} catch (Exception ex)
			{
				((Login) this.context).findViewById(R.id.viewFlipper1).setVisibility(View.VISIBLE);
			}
		}
		else
			((Login) this.context).findViewById(R.id.viewFlipper1).setVisibility(View.VISIBLE);
		super.onPostExecute(result);
	}

	private HttpParams timeOuts()
	{
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 1000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 3000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		return httpParameters;
	}
}
