/*
 * Loads a gold question set in the background and installs it into MainActivity's question list.
 * If the gold set comes back empty, it loads a normal set instead. onPreExecute shows a
 * cancellable progress dialog stored in the activity's gpg field. doInBackground runs a
 * QuestionsThread to completion and copies its results. onPostExecute resets the question serial,
 * shows the questions, dismisses the dialog and may show a start or end alert. The context must be
 * a MainActivity, since every step casts it; the result (5 gold, 1 fallback, 0 if copying aborted)
 * picks the alert.
 */
package norreVel.app.jeebboo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

public class GoldenQuestionset extends AsyncTask<Void, Void, Integer> {
	
	Context context;
	int goldCount, goldoffset = 0;
	
	public GoldenQuestionset (Context context, int goldCount) {
		this.context = context;
		this.goldCount = goldCount;
	}
	
	@Override
	protected void onPreExecute() {
		((MainActivity)context).gpg = ProgressDialog.show(context, "", context.getResources().getText(R.string.LoadingProgress), true, true);
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int success = 0;
		// Game type 5 makes QuestionsThread post to the gold endpoint with goldCount sent as
		// questorder.
		final QuestionsThread qt2 = new QuestionsThread(5,0, goldCount);
		qt2.start();
		try {
		// Start followed by join runs the fetch inline on this worker thread, so qt2's list and
		// size fields are complete before they are read below.
		qt2.join();
		}catch (Exception e){};
		try {

			((MainActivity)context).JsonArrayList.clear();
			for (int lp=0;lp < qt2.JsonArrayList.size(); lp++){
				((MainActivity)context).JsonArrayList.add(qt2.JsonArrayList.get(lp));
				Log.d("karp",lp + ". " + qt2.JsonArrayList.get(lp).toString());
			}
			try {
				MainActivity.goldSize = qt2.goldSize;
				// Only the first gold rounds (goldCount 0 or 1) take a new offset from the server;
				// later rounds keep the stored MainActivity.goldOffset.
				if (goldCount < 2) {
					goldoffset = qt2.goldoffset;
					MainActivity.goldOffset = goldoffset;
				}
			} catch (Exception e) {}
			// QuestionsThread also empties a gold reply lacking setsize or setoffset, so such a
			// reply ends up here too.
			if (((MainActivity)context).JsonArrayList.size () < 1) {
				// no gold set available: fall back to a normal question set
				((MainActivity)context).JsonArrayList.clear();
				// Type 1 with streak 0 fetches from the normal question endpoint and sends no gold
				// parameters.
				final QuestionsThread qt3 = new QuestionsThread(1,0);
				qt3.start();
				try {
				qt3.join();
				}catch (Exception e){};
				
				for (int lp=0;lp < qt3.JsonArrayList.size(); lp++){
					((MainActivity)context).JsonArrayList.add(qt3.JsonArrayList.get(lp));
				}
				((MainActivity)context).gameType = 1;
				success = 1;
			} else {
				success = 5;
				((MainActivity)context).gameType = 5;
			}
		} catch (Exception e) {};			
		
	    return success;
	}

	@Override
	protected void onPostExecute(Integer result) {
		((MainActivity)context).questionSerial = 0;
		((MainActivity)context).showQuestions();
		((MainActivity)context).gpg.dismiss();
		
		// The start alert appears only when a real gold set loaded on one of the first rounds;
		// goldSkip is reset to 0 alongside it.
		if (result == 5 && goldCount < 2) {
			MainActivity.goldSkip = 0;
			new GoldStartAlert (context).show();
		}
		
		// Example: goldSize 10, goldOffset 3, goldCount 7 gives 7+3=10, which is at least 10, so
		// the fallback after the last gold question reports completion and shows the end alert.
		// Requiring goldSize above 1 keeps this from firing while the size is still 0.
		if (result == 1 && goldCount+MainActivity.goldOffset >= MainActivity.goldSize && MainActivity.goldSize > 1) {
			new goldSetEnded ().execute();
			new GoldEndAlert (context, ((MainActivity)context).facebook).show();
		}
		super.onPostExecute(result);
	}

	/**
	 * Posts the username and session id to mark the gold set completed, running on its own task so
	 * the UI thread is not blocked. The response body is drained into a string.
	 */
	private class goldSetEnded extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient3 = new DefaultHttpClient();
			try {
				List<NameValuePair> answerValuePairs = new ArrayList<NameValuePair>(6);
				HttpPost httppost3 = new HttpPost(EndUrl);
				answerValuePairs.add(new BasicNameValuePair ("username", MainActivity.username));
				answerValuePairs.add(new BasicNameValuePair ("sessionid", MainActivity.sessID));
				httppost3.setEntity(new UrlEncodedFormEntity(answerValuePairs));
			    HttpResponse response3;
				response3 = httpclient3.execute(httppost3);
				HttpEntity entity3 = response3.getEntity();
				if (entity3 != null) {
					InputStream instr = entity3.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(instr, "utf-8"),8);
				    StringBuilder sb = new StringBuilder();
				    String line3 = null;
					while ((line3 = reader.readLine()) != null) {
						sb.append(line3 + "\n");
				    }
					instr.close();
				    String result =sb.toString();
				}
			} catch (Exception e){} finally {
				// Shutting down the connection manager in finally releases the client whether the
				// post succeeded or threw.
				httpclient3.getConnectionManager().shutdown();
			}
			return null;
		}
	}

	private static final String EndUrl = "https://quiz-backend.example/web_service/goldset_completed.php";
}
