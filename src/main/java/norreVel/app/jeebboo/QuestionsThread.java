/*
 * Fetches a question set from one of four backend endpoints, chosen by game type. The parsed
 * questions go into the public JsonArrayList; goldSize and goldoffset come from the reply's
 * setsize and setoffset fields. Callers start the thread and join it before reading these fields.
 * run picks the URL and unpacks the reply. getJSONfromURL posts the form parameters for the game
 * type and parses the body. invalidString joins and clears MainActivity.invalidJsn. The static
 * httperror flag is shared by all instances; each request resets it and failures set it.
 */
package norreVel.app.jeebboo;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsThread extends Thread {
	
	private String selectedURL;
	private int myGameType, mystreak, goldCount;
	public int goldoffset = 0;
	public int goldSize = 0;
	private String theChallId;
	public ArrayList<JSONObject> JsonArrayList;
    private static final String url = "https://quiz-backend.example/web_service/question_new.php";
    private static final String url2= "https://quiz-backend.example/web_service/question2.php";
    private static final String url3= "https://quiz-backend.example/web_service/questions_challenge.php";
    private static final String url5= "https://quiz-backend.example/web_service/questions_gold.php";
    /**
     * Static, so the last request from any instance determines the value callers see.
     */
    public static boolean httperror;

	public QuestionsThread (int typeOfTheGame, int streak) {
		myGameType = typeOfTheGame;
		mystreak = streak;
	}
	
	public QuestionsThread (int typeOfTheGame, int streak, int goldCount) {
		myGameType = typeOfTheGame;
		mystreak = streak;
		this.goldCount = goldCount;
	}
	
	public QuestionsThread (int typeOfTheGame, int streak, String challId) {
		myGameType = typeOfTheGame;
		mystreak = streak;
		theChallId = challId;
	}
		
	@Override
	public void run() {
		// Types below 3 use the normal endpoint, 3 uses url2, 4 the challenge endpoint and 5 the
		// gold endpoint.
		if (myGameType < 3) selectedURL = url; 
		else if (myGameType==4) selectedURL = url3;
		else if (myGameType==3) selectedURL = url2;
		else if (myGameType==5) selectedURL = url5;
		// The list is created before any step that can throw, so after join it is non-null, though
		// possibly empty.
		JsonArrayList = new ArrayList<JSONObject>();
		// full is null when the request or parse failed; the getJSONArray call then throws into
		// the outer catch, leaving the list empty.
		JSONObject full = getJSONfromURL(selectedURL);
		try {
		JSONArray json = full.getJSONArray("questionset");
			for (int l=0;l<json.length(); l++){
				JsonArrayList.add(json.getJSONObject(l));
			}	
			// Normal sets may lack these keys, and the exception is then ignored; if only
			// setoffset is missing, goldSize is still assigned.
			try {
				goldSize = full.getInt("setsize");
				goldoffset = full.getInt("setoffset");
			} catch (Exception e) {
				// a gold set without size/offset info is treated as empty
				if (myGameType == 5) {
					JsonArrayList.clear();
				}
			}
		} catch (Exception e){};
	}

	public JSONObject getJSONfromURL(String url){   
	    InputStream is = null;
	    String result = "";
	    JSONObject jArray = null;
	    List<NameValuePair> answerValuePairs = new ArrayList<NameValuePair>(3);
	    httperror = false;
	    try {
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(url);
	        answerValuePairs.add(new BasicNameValuePair ("username", MainActivity.username));
	        answerValuePairs.add(new BasicNameValuePair ("sessionid", MainActivity.sessID));
	        // Challenge requests send challengeid, gold requests send questorder, and all other
	        // types send streak plus optional priority and invalid lists.
	        if (myGameType==4) answerValuePairs.add(new BasicNameValuePair ("challengeid", theChallId));
	        else if (myGameType == 5) {
		        answerValuePairs.add(new BasicNameValuePair ("questorder", String.valueOf(goldCount)));
	        } else {
		        answerValuePairs.add(new BasicNameValuePair ("streak", String.valueOf(mystreak)));
		        if (!"".equals(MainActivity.priorityQuestion)) {
		        	answerValuePairs.add(new BasicNameValuePair ("priority", MainActivity.priorityQuestion));
		        	// The priority question is cleared as soon as it is added, so it is sent with
		        	// one request only.
		        	MainActivity.priorityQuestion = "";
		        }
		    	if (!MainActivity.invalidJsn.isEmpty()) {
		        	answerValuePairs.add(new BasicNameValuePair ("invalid", invalidString()));
		    	}
	        }
	        httppost.setEntity(new UrlEncodedFormEntity(answerValuePairs));
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        is = entity.getContent();
	    }
	    catch(Exception e){
	    	// If the request fails before getContent, is stays null; the reader below then throws,
	    	// result stays "", and parsing "" fails, so null is returned with httperror true.
	    	httperror = true;
	    }
	    try{
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"),8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
	        }
	        result =sb.toString();
	    }
	    catch(Exception e){
	    }
	    finally{
	    	// Closing a null stream throws here, and the catch absorbs it.
	    	try { is.close(); } catch (Exception e) {}
	    }
	    try{
	        jArray = new JSONObject(result);
	    }
	    catch(JSONException e){
	    	httperror = true;
	    }
	    return jArray;
	}
	
	/**
	 * Builds a comma-separated id list, e.g. entries with ids 12, 40 and 7 give "12,40,7". The
	 * list is cleared afterwards so those ids are reported once.
	 */
	private String invalidString() {
		String nvStr = "";
		for (int nd=0; nd < MainActivity.invalidJsn.size(); nd++) {
			try {
				JSONObject jO = MainActivity.invalidJsn.get(nd);
				nvStr += jO.getString("id");
				if (nd < MainActivity.invalidJsn.size()-1) nvStr += ",";
			} catch (Exception e) {};
		}
		MainActivity.invalidJsn.clear();
		return nvStr;
	}
}
