/*
 * Loads the question set for one challenge and starts play. The UI-thread pre-step sets
 * MainActivity's gameType to 4 and shows a cancelable progress dialog. The background step runs a
 * QuestionsThread, waits for it, and copies its questions into the activity's list. The UI-thread
 * post-step resets questionSerial to 0, calls showQuestions and dismisses the progress dialog. The
 * context must be a MainActivity.
 */
package norreVel.app.jeebboo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ChallnegeQuestionset extends AsyncTask<Void, Void, Void> {
	
	
	Context context;
	String challengeId;
	
	public ChallnegeQuestionset(Context c, String challengeId){
		this.context = c;
		this.challengeId = challengeId;
	}
	
	@Override
	protected void onPreExecute() {

		((MainActivity) context).gameType = 4;
		((MainActivity) context).pg = ProgressDialog.show(context, "", context
				.getResources().getText(R.string.LoadingProgress), true, true);
		super.onPreExecute();
 
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		((MainActivity) context).gameType = 4; 
		
		QuestionsThread qt2 = new QuestionsThread(4, 0, this.challengeId);
		qt2.start();
		try {
			// Blocks this background thread until the questions are loaded; an interruption is
			// ignored, and the copy runs with whatever was fetched.
			qt2.join();
		} catch (Exception e) {
		}

		try {
			((MainActivity) context).JsonArrayList.clear();

			// The activity's list is cleared first, so if the copy fails it stays empty or partly
			// filled rather than keeping old questions.
			for (int lp = 0; lp < qt2.JsonArrayList.size(); lp++) {
				((MainActivity) context).JsonArrayList
						.add(qt2.JsonArrayList.get(lp));
			}
		} catch (Exception e) {

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		((MainActivity) context).gameType = 4;
		((MainActivity) context).questionSerial = 0;

		((MainActivity) context).showQuestions(); 
		
		((MainActivity) context).pg.dismiss();
		 
		super.onPostExecute(result);
	}
	
}
