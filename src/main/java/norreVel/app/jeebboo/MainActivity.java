/*
 * Runs the main quiz screen after sign-in. It loads batches of questions through QuestionsThread
 * and shows one question at a time as selectable answer rows. It posts the chosen answer to a web
 * service, then redraws with the server's verdict, streak banners, poll results and a sweepstake
 * overlay. The activity swaps its whole content view between the questions, inbox, message,
 * awards, profile and tutorial layouts, and bottomButtonsCreator must run after each swap to
 * rewire the tab bar. Network work runs on threads or AsyncTasks that return to the UI through
 * runOnUiThread or onPostExecute. Shared fields such as JsonArrayList, questionSerial, gameType,
 * streak and the counters carry game state between screens; emptying JsonArrayList with
 * questionSerial at 0 makes the next showQuestions take the batch held in qt.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.android.Facebook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{

	/**
	 * Edge in pixels that award images are scaled down to; fillAwardsTable also divides the screen
	 * width by it to decide how many awards fit in a row.
	 */
	static final int AWARD_WIDTH = 72;

	// Web service URLs
	static final String postonexiturl = "https://service.example/web_service/logoff.php";
	/**
	 * Used instead of rewardsurl when gameType is 3, both by REWARDSTHREAD and by the WebView in
	 * showRewards.
	 */
	static final String rewardsurl2 = "https://service.example/web_service/awards2.php";
	/**
	 * Chosen by SendMyAnswer when gameType is 3; answerurl is used otherwise.
	 */
	static final String answerurl2 = "https://service.example/web_service/answer2.php";
	static final String answerurl = "https://service.example/web_service/answer.php";
	/**
	 * One endpoint serves both reading a message (id only) and deleting it (the same fields plus
	 * op=del).
	 */
	static final String pmurl = "https://service.example/web_service/pm.php";
	static final String receiveurl = "https://service.example/web_service/receiver.php";
	static final String rewardsurl = "https://service.example/web_service/awards.php";
	static final String inboxurl = "https://service.example/web_service/notifications.php";
	/**
	 * Posted to by ChallengeEnd with the challenge id once a challenge's questions run out.
	 */
	static final String challengescoresurl = "https://service.example/web_service/scores.php";
	
	// Login
	public static String username = "";	
	/**
	 * Question id from the quest_id field of the message opened in showPm; showInbox resets it to
	 * empty.
	 */
	static String priorityQuestion = "";


	// current session and current login user Data
	public static String sessID = "";
	/**
	 * Challenge attached to the last opened message, where "0" means none; ChallengeEnd sends it
	 * to the scores service and then sets it back to "0".
	 */
	public static String challengeId = "";
	/**
	 * Read from the launching intent and passed unchanged to ChallengeChoiceAlert.
	 */
	public static int challMeAvail = 0;
	/**
	 * goldSize and goldOffset feed the golden progress text drawn in showQuestions; goldSkip
	 * counts skips made in golden mode (gameType 5).
	 */
	public static int goldSize = 0;
	public static int goldOffset = 0;
	public static int goldSkip = 0;
	/**
	 * Static list of the last unanswered questions of a batch, copied in getQuestion just before a
	 * refill is fetched, and emptied by the priority button.
	 */
	static ArrayList<JSONObject> invalidJsn;
	/**
	 * Current batch of question objects, indexed by questionSerial. When it is empty, getQuestion
	 * copies in the batch that qt holds, which is why callers replace it with a new list before
	 * showQuestions.
	 */
	public ArrayList<JSONObject> JsonArrayList;
	/**
	 * Parallel lists filled by getQuestion for the current question: the text, credits and server
	 * id of each answer share one index.
	 */
	private ArrayList<String> JsonanswerList;
	private ArrayList<String> JsonCreditList;
	private ArrayList<String> JsonAnswerIDList;
	/**
	 * Copies of the answer texts and credits that the rows on screen are built from; SendMyAnswer
	 * also totals creditList after sending.
	 */
	private ArrayList<String> answerList; 
	private ArrayList<String> creditList; 
	/**
	 * One TableRow per answer, rebuilt by showQuestions; fillRow redraws a single row by its
	 * index.
	 */
	private ArrayList<TableRow> answerRow; 
	private ArrayList<TableRow> awardsRow = new ArrayList<TableRow>(); 
	/**
	 * Message ids in the same order as the inbox titles, so a clicked list position maps straight
	 * to its id.
	 */
	private ArrayList<String> inboxIDList;
	/**
	 * Index of the selected answer row, or -1 while none is picked.
	 */
	private int answer;
	private String question;
	/**
	 * PollStuff is the raw JSON array text of poll results from the answer response, drawn as bars
	 * when the result code is 2; pollExQuestion keeps the text of the question that was answered.
	 */
	private String PollStuff;
	private String pollExQuestion;
	public ProgressDialog gpg;
	ProgressDialog pf;
	private LinearLayout myanimLayout;
	private LinearLayout myanimLayout2;
	private LinearLayout myanimLayout3;
	private ImageView myimage;
	private ImageView myimage2;
	private ImageView myimage3;
	private Animation an;
	private Animation an2;
	private Animation an3;
	/**
	 * Created when the profile tab opens; its newnetwork flag makes the questions tab fetch a new
	 * batch.
	 */
	MyProfileClass myprofile;
	/**
	 * Number of tutorial pages; ibNextListener leaves the tutorial once imageCount passes it.
	 */
	final int numberOfImages = 3;

	// The Questions button of this iJibo
	private TextView ibQuestions;
	// The Inbox button of this iJibo
	private TextView ibInbox;
	// The Awards button of this iJibo
	private TextView ibRewards;
	// The Profile button of this iJibo
	private TextView ibProfile;
	// (Listener) to Open the questions view of this iJibo
	public View.OnClickListener ibQuestionsListener;
	// (Listener) to Open the inbox view of this iJibo
	public View.OnClickListener ibInboxListener;
	// (Listener) to Open the Awards view of this iJibo
	public View.OnClickListener ibRewardsListener;
	// (Listener) to Open the profile view of this iJibo
	public View.OnClickListener ibProfileListener;
	// (Listener) to Skip current question of this iJibo
	public View.OnClickListener ibSkipListener;
	// (Listener) to submit question of this iJibo
	public View.OnClickListener ibSubmitListener;
	{
		// Built in an instance initializer, so the listener objects exist before onCreate and can
		// be attached by bottomButtonsCreator and showQuestions to freshly inflated views.
		ibQuestionsListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				
				myanswer = -1;
				isNotButton = Boolean.FALSE;
				try{	
					// When the profile screen has raised newnetwork, a fresh batch is fetched and
					// waited for, with one retry after two seconds if it is empty, and
					// JsonArrayList is reset so getQuestion copies it in. If the profile tab was
					// never opened, myprofile is null, the access throws, and the catch falls
					// through to redraw the current state.
					if(myprofile.newnetwork)
					{
						System.gc();
						fetchQuestions();	
						try {
							qt.join();
						} catch (InterruptedException e) {}
						JsonArrayList = new ArrayList<JSONObject>();
						myprofile.newnetwork = Boolean.FALSE;
						if(qt.JsonArrayList.isEmpty())
						{
							Thread.sleep(2000);
							fetchQuestions();	
							try {
								qt.join();
							} catch (InterruptedException e) {}
						}
						showedEmpty = Boolean.FALSE;	
					}
				}catch(Exception e){}
				if(showedEmpty)
				{
					showEmptyQuestions();	
				}else{
					showQuestions();	
				}
			}
		};
		
		// The inbox and awards tabs load in AsyncTasks that show a progress dialog and swap the
		// layout when the response arrives.
		ibInboxListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click   
				new INBOXTHREAD().execute();
			}
		};
		
		ibRewardsListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click   
				new REWARDSTHREAD().execute();

			}
		};
		
		ibProfileListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click  
				if(isNetworkAvailable())
				{
					setContentView(R.layout.myprofile);
					 TextView tvCred = (TextView) findViewById(R.id.tvCredits);
					 tvCred.setText( String.valueOf(creditsToShow));
					 bottomButtonsCreator();
					 myprofile = new MyProfileClass(MainActivity.this,username,sessID);	
				}
				else
				{
					Toast toast = Toast.makeText(MainActivity.this,getResources().getText(R.string.httperror), 10);
					toast.show();
				}
			}
		};
		
		ibSkipListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click   
				questionSerial++;
				everythingCount++;
				if(gameType==5)
				{
					goldCount++;
					goldSkip++;
				}else{
					if(gameType<3)
					{
						normalCount++;
					}	
				}
				showQuestions();
				mytestcount++;
				// Set after showQuestions has already run, so the streak reset for a skip (code 3)
				// happens on the next redraw that is not a submit, such as a second skip.
				myanswer = 3;
			}
		};
		
		ibSubmitListener = new View.OnClickListener() {
			public void onClick(View v) {
								
				// Perform action on click   
				newBadge = false;
				submit = true; 
				
				questionSerial++;
				kinoCounter++;
				everythingCount++;
				if(gameType==5)
				{
					goldCount++;
				}else{
					if(gameType<3)
					{
						normalCount++;
					}	
				}
				
				new SendMyAnswer().execute();
			}
		};
		
	}
	
	
	/**
	 * Downloads each award image on the calling thread, scales it down when larger than
	 * AWARD_WIDTH, and lays the images out in centred TableRows appended to awardsRow. Each row
	 * holds the screen width divided by AWARD_WIDTH, minus one: a 480-pixel screen gives 480/72 =
	 * 6, less one, so 5 per row, and 12 URLs make 3 rows. Returns the number of rows built, which
	 * is 0 for an empty list.
	 */
	public int fillAwardsTable(ArrayList<String> ImageUrls,Context con)
	{
		int numOfRows = 0;
		try{
			Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			int width = display.getWidth();
			int awardWidth = this.AWARD_WIDTH; 
			int awardNum = ((width/awardWidth)-1);
			//fetch dem images!!
			int k = 0;
			// Starts at -1 so that the increment on each new row makes it that row's index; the
			// increment after the loop turns the last index into a count.
			numOfRows = -1;
			for(int i=0;i<ImageUrls.size();i++)
			{
				// A new row starts at the first image, and again whenever k, the number of awards
				// already in the current row, reaches awardNum.
				if((i==0)||(k==awardNum))
				{
					awardsRow.add(new TableRow(con));
					numOfRows++;
					awardsRow.get(numOfRows).setGravity(Gravity.CENTER);
					k=0;
				}
				URL url = new URL(ImageUrls.get(i));
				InputStream urlStream = (InputStream)url.getContent();
				Bitmap bitmap = BitmapFactory.decodeStream(urlStream);
				urlStream.close();
				ImageButton tmp = new ImageButton(con);
				// If either side is over AWARD_WIDTH, the image is scaled to a square AWARD_WIDTH
				// by AWARD_WIDTH bitmap without keeping its aspect ratio; smaller images are used
				// as they are.
				if((bitmap.getWidth()) > awardWidth || (bitmap.getHeight() ) > awardWidth) 
				{
					Bitmap newbmp = Bitmap.createScaledBitmap(bitmap, awardWidth, awardWidth, false);
					tmp.setImageBitmap(newbmp);
				}
				else
				{
					tmp.setImageBitmap(bitmap);
				}
				tmp.setBackgroundColor(Color.TRANSPARENT);

				LinearLayout ll = new LinearLayout(con);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				// Each wrapper is 3 pixels larger than the image both ways, with a 20-pixel left
				// margin and 10-pixel top and bottom margins.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(awardWidth+3, awardWidth+3);
				layoutParams.leftMargin = 20;
				layoutParams.bottomMargin = 10;
				layoutParams.topMargin = 10;
				ll.addView(tmp,layoutParams);


				tmp.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
					}
				});

				k++;
				awardsRow.get(numOfRows).addView(ll);
			}
			numOfRows++;
		}catch(Exception e){}
		return numOfRows;
	}
	
	

	
	/**
	 * Looks up the tab bar views in whatever layout was just set and rewires their typeface and
	 * listeners. Every screen switch calls it after setContentView, because the earlier view
	 * objects are gone. Callers then disable the tab of the screen being shown.
	 */
	public void bottomButtonsCreator()
	{
		ibQuestions = (TextView) findViewById(R.id.itQuestions);
		ibQuestions.setTypeface(bntTypefaceBold);

		ibQuestions.setOnClickListener(ibQuestionsListener);

		ibInbox = (TextView) findViewById(R.id.itInbox);
		ibInbox.setTypeface(bntTypefaceBold);
		ibInbox.setOnClickListener(ibInboxListener);

		ibRewards = (TextView) findViewById(R.id.itAwads);
		ibRewards.setTypeface(bntTypefaceBold);
		ibRewards.setOnClickListener(ibRewardsListener);

		ibProfile = (TextView) findViewById(R.id.itProfile);
		ibProfile.setTypeface(bntTypefaceBold);
		ibProfile.setOnClickListener(ibProfileListener);
		
		// The challenge logo has its own try: if the current layout lacks it, findViewById returns
		// null and the failure is ignored without affecting the tabs wired above.
		try{
		ImageView imgButton = (ImageView) findViewById(R.id.chal_logo_bnt);
		imgButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Guest accounts are recognised by this username substring and get an explanatory
	        	// alert instead of the challenge dialog.
	        	if (!username.contains("jeebboo-guest"))
	        	{
		        	Dialog ad = new ChallengeChoiceAlert(MainActivity.this,
		        								MainActivity.this.username, 
		        								MainActivity.this.sessID, 
		        								challMeAvail);
		            ad.show();
	        	}
	        	else
	        	{
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setMessage(R.string.guestChallenge)
					.setCancelable(true)
					.setPositiveButton(getResources().getText(R.string.ok),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog challGuestAlert = builder.create();                      
					challGuestAlert.show();
	        	}
	        }
	    });
		}catch(Exception e){}
		
	}
	
	/**
	 * WebView for the awards page, kept as a field so the WebViewClient can hide it when a load
	 * fails.
	 */
	WebView webViewAwards;
	
	/**
	 * Switches to the awards layout and, when the task produced a response entity, loads the
	 * awards page into the WebView by POSTing the URL-encoded username and session id. The
	 * entity's content is never read here; it only shows that the request went through. Winners
	 * games (gameType 3) use the second awards URL.
	 */
	public void showRewards(HttpEntity en)
	{
		setContentView(R.layout.rewards);
		 TextView tvCred = (TextView) findViewById(R.id.tvCredits);
		 tvCred.setText( String.valueOf(creditsToShow));
		bottomButtonsCreator();
		this.ibRewards.setEnabled(false);
		
		if(en!=null)
		{
			try{
				webViewAwards = (WebView)findViewById(R.id.webViewAwards);
				webViewAwards.setWebViewClient(new WebViewClient() {
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						webViewAwards.setVisibility(View.INVISIBLE);
					}
					// Returning false makes the WebView load followed links itself rather than
					// hand them to another app.
					@Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
					    return false;
					  }
				});
				String selectedrewardsurl = MainActivity.rewardsurl;
				if(gameType==3)
					selectedrewardsurl = MainActivity.rewardsurl2;
				webViewAwards.postUrl(selectedrewardsurl,
				 EncodingUtils.getBytes("username="+URLEncoder.encode(username, "UTF-8")+"&sessionid="+URLEncoder.encode(sessID, "UTF-8"), "UTF-8"));
				
			}catch(Exception e){}
		}
	}
	
	/**
	 * Loaded from assets in onCreate; the bold face goes on tab, action and sweepstake texts, the
	 * normal face on poll texts.
	 */
	private Typeface bntTypefaceBold,bntTypefaceNorm;
	/**
	 * Index into JsonArrayList of the question on screen; skip and submit advance it, and reloads
	 * set it back to 0.
	 */
	public int questionSerial = 0; 
	public int gameType = 0; // 3: winners game, 4: challenge, 5: golden questions
	/**
	 * Credit total shown in each tvCredits view; it starts from the launch intent and is replaced
	 * by the credits value of each answer response.
	 */
	private int creditsToShow = 0;
	/**
	 * Credits of the selected answer, set when a row is tapped and zeroed whenever a question is
	 * redrawn.
	 */
	private int currentAnswersCredits = 0;
	private boolean answerSelected = Boolean.FALSE;
	/**
	 * Server id of the question on screen, sent along with the chosen answer.
	 */
	private String questionID = null;
	/**
	 * Id of the message shown by showPm, sent with op=del when a delete is confirmed.
	 */
	String deleteme = "";
	/**
	 * isNotNewQ is set when getQuestion loads the same question id again; together with
	 * isNotButton, which the questions tab clears, it makes showQuestions fall back to the empty
	 * view.
	 */
	private boolean isNotNewQ = Boolean.FALSE;
	private boolean isNotButton = Boolean.TRUE;
	/**
	 * When set, the questions tab shows the empty view instead of a question.
	 */
	private boolean showedEmpty = Boolean.FALSE;
	private boolean finished = false;
	/**
	 * Consecutive answers that scored result 1; it is reset by a result of 0 or after a skip, and
	 * is sent with each answer and given to each QuestionsThread. streakOnFire is raised from 30
	 * in a row on and swaps the correct-answer effect for the fireball sound.
	 */
	int streak = 0;
	boolean streakOnFire = Boolean.FALSE;
	/**
	 * Result code of the last action: from the response's result field, 1 adds to the streak and 0
	 * resets it, 2 shows poll bars, and -1 means it could not be parsed; the skip listener sets 3.
	 */
	private int myanswer = -1;
	int i = 0;
	
	/**
	 * Last coordinates from the network location provider, 0 until the first fix arrives; sent
	 * with each answer.
	 */
	double longitude = 0;
	double latitude = 0;
	String language = null;
	/**
	 * Target of the message link button, replaced by the message's extras value whenever that is
	 * not "0".
	 */
	String pmurltmp = "http://www.google.com";
	
	public int mytestcount = 0;
		
	/**
	 * One error flag per task: httperror for awards, httperror2 for the inbox, httperror3 for
	 * sign-out, and questionshttperror for answer submission. Each task clears its own flag before
	 * its request.
	 */
	private boolean httperror = false;
	private boolean httperror2 = false;
	private boolean httperror3 = false;
	private boolean questionshttperror = false;
	/**
	 * Makes the empty-batch retry in getQuestion alternate: after a retry it is set, so the next
	 * empty check skips the retry and clears it again.
	 */
	private boolean loopFlag = Boolean.FALSE;
	/**
	 * Raised from the answer response's msg value (badge, pm, rank) and cleared when showQuestions
	 * plays the matching banner.
	 */
	private boolean newBadge = false;
	private boolean newMessage = false;
	private boolean newRank = false;
	private String messageAnswer = "";
	/**
	 * Sum of credits and number of answers of the question just answered, computed in SendMyAnswer
	 * after the request.
	 */
	private int totalQuestionCredits = 0;
	private int numberOfAnswers = 0;
	private boolean submit = false; 
	/**
	 * Set from the launch intent; showQuestions plays the message animation and sound once and
	 * then clears it.
	 */
	private boolean incomingmessage = false;
	/**
	 * Text of the highest-credit answer of the question loaded last, shown under the wrong mark.
	 */
	private String prevRightAns = "";
	/**
	 * record is raised when the response's msg is "record". isItNewRecord lets the record banner
	 * and sound play once, until a wrong answer resets both flags.
	 */
	private boolean record = false;
	private boolean isItNewRecord = true;
	/**
	 * Set for guest accounts in onCreate, so the first showQuestions shows the guest alert once.
	 */
	private boolean isGuestAlert;
	public LocationManager locationManager;
	/**
	 * Receives network location updates from onCreate until sign-out or onDestroy removes it.
	 */
	mylistener ml;
    Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    private ProgressDialog pd;
    // jeebboo awards
	private int kinoCounter = 0; 
	private JSONObject jKino = null; 
	/**
	 * Questions answered or skipped this session; used with normalCount to decide when to request
	 * golden questions.
	 */
	private int everythingCount = 0; 
	/**
	 * Position within the golden set, starting at 1; reset to 1 whenever a question of another
	 * game type is drawn.
	 */
	private int goldCount = 1;
	/**
	 * Answers and skips in the normal game types (below 3), plus one each time a golden set is
	 * requested.
	 */
	private int normalCount = 0; 



/**
 * Sets up the full-screen window and fonts, reads the session from the launching intent, and
 * starts NotifyService and location updates. Then, on a background thread, it asks the server for
 * the game type and the first batch before drawing the first question on the UI thread.
 */
@Override
	protected void onCreate(Bundle savedInstanceState) 
	{


		
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Getting Custom Font
		bntTypefaceBold = Typeface.createFromAsset(getAssets(),"tahomabd.ttf"); 
		bntTypefaceNorm = Typeface.createFromAsset(getAssets(),"tahoma.ttf"); 

		// Retrieve any extras sent with the intent to this activity
		try {
		incomingmessage = Boolean.FALSE;
		// The extras carry the sign-in result. If the credits string is missing or not numeric,
		// parsing throws and the message flag and challMeAvail after it are not read.
		Bundle intentextras = getIntent().getExtras();
		if (intentextras != null) {
			MainActivity.username = intentextras.getString("Username"); 
			language = intentextras.getString("Language");
			MainActivity.sessID = intentextras.getString("sessionid");
			creditsToShow = Integer.parseInt(intentextras.getString("Total_Credits"));
			incomingmessage = intentextras.getBoolean("newmessage");
			challMeAvail = intentextras.getInt("challMeAvail");
			
		}
		}catch(Exception e){}
		
		// check for guest
		if(username.contains("jeebboo-guest"))
			isGuestAlert = true;
		
		// Start the notification service for this user
		try{
        // NotifyService receives the username both as an intent extra and through its static
        // field.
        Intent i = new Intent(this, NotifyService.class);
        i.putExtra("username", username);
        startService(i);
		}catch(Exception e){}
        try{ NotifyService.username = username;}catch(Exception e){}
		
		// languge
		Locale locale = new Locale(language);
	    Locale.setDefault(locale);
		Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    
	    
	    
	    /**
		* GPS stuff
		*/
	    ml = new mylistener();
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	    // Network provider with zero minimum time and distance, so every update it reports reaches
	    // mylistener.
	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, ml);
	    
		// the game type is given by the server; it and the first questions are fetched in the
		// background while a dialog is shown
		ProgressDialog pdl = null;
		try{
			pdl = ProgressDialog.show(MainActivity.this, "", 
					getResources().getString(R.string.signIn), true,true);
		}catch(Exception e){}
		// Copied into a final local so the background runnable can dismiss it; if the dialog
		// failed to show, the dismiss call fails inside its own catch.
		final ProgressDialog pdlc = pdl;
		new Thread(new Runnable() { public void run() {
		try{
			// infoReceiver returns "FAIL" on error, which Integer.valueOf rejects, so any failure
			// falls back to game type 0.
			gameType = Integer.valueOf( infoReceiver("net_type") );
		}catch(Exception e){gameType = 0;}
		
		streak = 0;
		streakOnFire = Boolean.FALSE;
		
		// These lists must exist before showQuestions runs, because it clears answerList and
		// creditList.
		answerList = new ArrayList<String>();
    	creditList = new ArrayList<String>();
    	invalidJsn = new ArrayList<JSONObject>();
    	
    	// Wait for the first questions
    	fetchQuestions();
    	try {
			qt.join();
		} catch (InterruptedException e) {}
		
		// check if I got results else try fetching again, but wait a bit
		JsonArrayList = new ArrayList<JSONObject>();
    	try{
			// One retry after two seconds when the first batch comes back empty.
			if(qt.JsonArrayList.isEmpty())
			{
				System.gc();
				Thread.sleep(2000);
				fetchQuestions();	
				try {
					qt.join();
				} catch (InterruptedException e) {}
			}
    	}catch(Exception e){}
    	
    	// Views may only be touched on the UI thread, so the dialog is dismissed and the first
    	// question drawn there.
    	runOnUiThread(new Runnable() { public void run() {
    	try{pdlc.dismiss();}catch(Exception e){}
    	
		// by now, JSONArrayList should be filled OK
		showQuestions();	
		}});
		}}).start();
	 
	}
	
	
	// (Listener) Back button click on the phone's soft keys
	@Override 
	public void onBackPressed(){ 
		// Asks for confirmation. Exiting stops location updates and runs SIGNOUTTHREAD, which logs
		// off and ends the process.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.exitQuestion))
					.setCancelable(false)
					.setPositiveButton(getResources().getText(R.string.exit), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   locationManager.removeUpdates(ml);
			   				new SIGNOUTTHREAD().execute();
						}
					})
					.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
				        }
					});
		AlertDialog alert = builder.create();
		alert.show();
	
    }
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options, menu);
		return true;
	}

	// options menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh reloads a fresh batch from the first question except in winners games (type 3),
		// where it does nothing. Exit asks just like the back button, and help opens the tutorial.
		switch (item.getItemId()) {
		case R.id.refresh:
			if(gameType!=3)
			{
				System.gc();
				question = "";
				// Waits for the fetch so that showQuestions finds the new batch in qt.
				fetchQuestions();
				try {
					qt.join();
				} catch (InterruptedException e) {}
				JsonArrayList = new ArrayList<JSONObject>();
				questionSerial = 0;	
				showQuestions();
			}
			break;
		case R.id.exit:
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.exitQuestion)).setCancelable(false).setPositiveButton(getResources().getText(R.string.exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								locationManager.removeUpdates(ml);
								new SIGNOUTTHREAD().execute();
							}
						}).setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
			}

			break;
		case R.id.help:
			showHelp();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Rebuilds the questions layout from scratch. It first plays feedback for the previous action
	 * (message notice, guest alert, correct or wrong mark with streak banners, poll results, badge
	 * banner), then getQuestion loads the question at questionSerial and one row is added per
	 * answer. The wrong-answer text reads prevRightAns before getQuestion replaces it with the
	 * next question's, so this order must be kept.
	 */
	public void showQuestions() {

		setContentView(R.layout.questionslayout);
		
		
		if(incomingmessage)
		{
			myanimLayout3 = (LinearLayout) findViewById(R.id.myanimLayout2);
			myimage3 = new ImageView(this);

			LayoutParams myparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			myimage3.setLayoutParams(myparams3);

			myimage3.setImageResource(R.drawable.message);
			
			try{

			// Both fades share one AnimationSet: the image fades in from 1 s to 2 s and out from 2
			// s to 3 s. Because the view is set invisible, it is drawn only while its animation
			// runs.
			Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setStartOffset(1000);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(1000);
			
			//the fade out animation
			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setStartOffset(2000);
			fadeOut.setDuration(1000);
			
			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(fadeIn);
			animation.addAnimation(fadeOut);
			
	        
			myimage3.setAnimation(animation);
			
			myimage3.setVisibility(View.INVISIBLE);
			myanimLayout3.addView(myimage3);
			myimage3.startAnimation(animation);
	   
			
			//play sound to notify player
			play(R.raw.inbox);
			
			incomingmessage = Boolean.FALSE;
			}catch(Exception e){}
		}
		
		// The guest alert uses the first-time wording while the guest has no credits, and the
		// general wording otherwise; it shows once per activity.
		if(isGuestAlert)
		{
			if(creditsToShow==0)
				showGuestAlert(getResources().getString(R.string.guestFirstAlert));
			else
				showGuestAlert(getResources().getString(R.string.guestAlert));

			isGuestAlert = Boolean.FALSE;
		}
		
		// submit is raised by the submit listener and lowered at the end of this block, so answer
		// feedback plays only on the redraw that follows a submission.
		if(submit)
		{
				if(myanswer==0 || myanswer==1)
				{
					if(this.myanswer==1)
					{
						streak++;
						try{
						myanimLayout = (LinearLayout) findViewById(R.id.myanimLayout);

						myimage = new ImageView(this);
						LayoutParams myparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						myimage.setLayoutParams(myparams);
						myimage.setImageResource(R.drawable.correct);

						an = AnimationUtils.loadAnimation(this, R.anim.myanim); 
						an.setDuration(1000);
						an.setAnimationListener(new kinoanimgo());

						// A streak on fire replaces the correct mark with the fireball sound, and
						// a pending new record plays its own sound. Only the plain case shows the
						// mark, whose end listener can open the sweepstake panel.
						if(streakOnFire)
						{
							play(R.raw.fireball);
						}else{
							if(record && isItNewRecord)
							{
								play(R.raw.record);
							}else
							{
								myimage.setAnimation(an);
								myimage.setVisibility(View.INVISIBLE);
								myanimLayout.addView(myimage);
								myimage.startAnimation(an);
								play(R.raw.badumm);
							}
						}
						}catch(Exception e){}
					}else{
						// A wrong answer ends the streak and re-arms the record banner. It then
						// shows the wrong mark and, with a longer 3-second animation, the text of
						// the highest-credit answer beneath it.
						if(this.myanswer==0)
						{
							isItNewRecord = Boolean.TRUE;
							record = Boolean.FALSE;
							streak = 0;
							streakOnFire = Boolean.FALSE;
							
							try
							{
							myanimLayout = (LinearLayout) findViewById(R.id.myanimLayout);
							myanimLayout.setOrientation(LinearLayout.VERTICAL);

							myimage = new ImageView(this);

							LayoutParams myparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							myimage.setLayoutParams(myparams);

							myimage.setImageResource(R.drawable.wrong);

							an = AnimationUtils.loadAnimation(this, R.anim.myanim); 
							an.setDuration(1000);

							myimage.setAnimation(an);
							myimage.setVisibility(View.INVISIBLE);
							myanimLayout.addView(myimage);
							myimage.startAnimation(an);
							
							// show the right answer under the wrong mark
							TextView tvRightAns = new TextView(this);
							tvRightAns.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							tvRightAns.setTextColor(Color.rgb(209, 28, 40)) ;
							tvRightAns.setTextSize(18);
							tvRightAns.setGravity(Gravity.CENTER);
							
							tvRightAns.setText(prevRightAns);
							Log.d("karp", prevRightAns);

							an2 = AnimationUtils.loadAnimation(this, R.anim.myanim); 
							an2.setDuration(3000);
							an2.setAnimationListener(new kinoanimgo());

							tvRightAns.setAnimation(an2);
							tvRightAns.setVisibility(View.INVISIBLE);
							myanimLayout.addView(tvRightAns);
							tvRightAns.startAnimation(an2);

							play(R.raw.error3);
							}catch(Exception e){}
						}
					}

					// Banners mark streaks of 3, 5, 10, 15 and 20, every answer from 30 on, or a
					// new record. The default case covers 31 and above, or any streak while a
					// record is pending, and raises streakOnFire unless a record is pending. A
					// pending record swaps the image for the record banner.
					if((this.streak==3) || (this.streak==5) || (this.streak==10) || (this.streak==15) || (this.streak==20) || (this.streak>=30) || (record && isItNewRecord))
					{
						
						LinearLayout myanimLayout4 = (LinearLayout) findViewById(R.id.myanimLayout4);
						ImageView myimage4 = new ImageView(this);						
						switch (streak)
						{
						case 3:
							myimage4.setImageDrawable(getResources().getDrawable(R.drawable.streak3));
							break;
						case 5:
							myimage4.setImageDrawable(getResources().getDrawable(R.drawable.streak5));
							break;
						case 10:
							myimage4.setImageDrawable(getResources().getDrawable(R.drawable.streak10));
							break;
						case 15:
							myimage4.setImageDrawable(getResources().getDrawable(R.drawable.streak15));
							break;
						case 20:
							myimage4.setImageDrawable(getResources().getDrawable(R.drawable.streak20));
							break;
						case 30:
							myimage4.setImageDrawable(getResources().getDrawable(R.drawable.streak30));
							streakOnFire = Boolean.TRUE;
							break;
						default:
							if(record && isItNewRecord){}
							else{
								myimage4.setImageDrawable(getResources().getDrawable(R.drawable.streak_fire));
								streakOnFire = Boolean.TRUE;
							}
						}
						
						
						if((isItNewRecord) && (record))
						{
							myimage4.setImageDrawable(getResources().getDrawable(R.drawable.record));
						}	
						
						
						LayoutParams myparams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						myimage4.setLayoutParams(myparams4);

						// With the default 1000 ms offset, the banner appears at 1 s, slides in
						// until 1.3 s and slides out from 1.5 s to 1.8 s. Past 30 in a row, or for
						// a record, the offset is 0. The record case also clears isItNewRecord, so
						// that banner shows only once.
						int myoffset = 1000;
						if(streakOnFire && streak>30)
							myoffset = 0;
						if((isItNewRecord) && (record))
						{
							myoffset = 0;
							isItNewRecord = Boolean.FALSE;
						}
						Animation showme = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
						showme.setStartOffset(myoffset);
						showme.setDuration(1);
						if((isItNewRecord) && (record))
						{
							showme.setDuration(2);
						}
						Animation slideIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
						slideIn.setStartOffset(myoffset);
						slideIn.setInterpolator(new DecelerateInterpolator());
						slideIn.setDuration(300);

						//the fade out animation
						Animation slideOut = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
						slideOut.setInterpolator(new AccelerateInterpolator());
						slideOut.setStartOffset(myoffset+500);
						slideOut.setDuration(300);

						AnimationSet animation = new AnimationSet(false);
						animation.addAnimation(showme);
						animation.addAnimation(slideIn);
						animation.addAnimation(slideOut);

						animation.setAnimationListener(new kinoanimgo());

						
						myimage4.setAnimation(animation);
						myimage4.setVisibility(View.INVISIBLE);
						myanimLayout4.addView(myimage4);
						myimage4.startAnimation(animation);
					}
				}else if(myanswer==2)
				{
					// poll results
					try{
						myanimLayout = (LinearLayout) findViewById(R.id.myanimLayout);
						myanimLayout.setOrientation(LinearLayout.VERTICAL);
						try{
							myanimLayout.removeAllViews();
						}catch(Exception e){}
						try{
							LinearLayout myanimLayoutPar = (LinearLayout) findViewById(R.id.myanimLayoutPar);
							myanimLayoutPar.setBackgroundColor(Color.argb(45, 0, 0, 0));
							
							// the poll question, tap to close the results
							LinearLayout llQuest = new LinearLayout(this);
							llQuest.setBackgroundResource(R.drawable.ncui_top);
							llQuest.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
							TextView tvpQues = new TextView(this);
							tvpQues.setPadding(dpToPx(1), 0, dpToPx(1), dpToPx(3));
							tvpQues.setGravity(Gravity.CENTER);
							try{
								// On screens over 5 inches diagonal, the header text is capped at
								// 150 dp wide.
								if(screenSizeAr() > 5.0)
									tvpQues.setMaxWidth(dpToPx(150));
							}catch(Exception e){}
							tvpQues.setTextColor(Color.WHITE);
							tvpQues.setTypeface(bntTypefaceNorm);
							tvpQues.setText(pollExQuestion);
							llQuest.addView(tvpQues);
							llQuest.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									LinearLayout TheanimLayout = (LinearLayout) findViewById(R.id.myanimLayout);
									findViewById(R.id.myanimLayoutPar).setBackgroundColor(Color.TRANSPARENT);
									Animation anim = AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_out);
									anim.setAnimationListener(new kinoanimgo());
									TheanimLayout.startAnimation(anim);
									TheanimLayout.setVisibility(View.INVISIBLE);
								}
							});
							myanimLayout.addView(llQuest);
							
							// one bar per poll answer with its percentage
							JSONArray jaPol = new JSONArray(PollStuff);
							ScrollView svPollBars = new ScrollView(this);
							svPollBars.setBackgroundResource(R.drawable.ncui_bg);
							LinearLayout llForSv = new LinearLayout(this);
							llForSv.setPadding(20, 0, 20, 10);
							llForSv.setOrientation(LinearLayout.VERTICAL);
							for(int kl = 0; kl < jaPol.length(); kl++)
							{
								JSONObject joPol = jaPol.getJSONObject(kl);
								LinearLayout llLine = new LinearLayout(this);
								llLine.setOrientation(LinearLayout.VERTICAL);
								TextView tvLine = new TextView(this);
								tvLine.setTypeface(bntTypefaceNorm);
								tvLine.setTextColor(Color.BLACK);
								tvLine.setTextSize(12);
								tvLine.setText("\n"+joPol.getString("text"));
								llLine.addView(tvLine);
								
								FrameLayout flProgress = new FrameLayout(this);
								flProgress.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(250), dpToPx(25)));
								ProgressBar pbLine = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
								pbLine.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
								float[] roundedCorners = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
								ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
								pgDrawable.getPaint().setColor(Color.rgb(134, 206, 1));
								// The green rounded shape is clipped from the left in proportion
								// to the progress; with ProgressBar's default maximum of 100,
								// value reads as a percentage.
								ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
								pbLine.setProgressDrawable(progress);
								pbLine.setProgress(joPol.getInt("value"));
								float[] roundedCornersbg = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
								ShapeDrawable pgDrawablebg = new ShapeDrawable(new RoundRectShape(roundedCornersbg, null, null));
								pgDrawablebg.getPaint().setColor(Color.GRAY);
								pbLine.setBackgroundDrawable(pgDrawablebg);
								flProgress.addView(pbLine);
								
								TextView tvPercent = new TextView(this);
								tvPercent.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
								tvPercent.setGravity(Gravity.CENTER);
								tvPercent.setTextColor(Color.WHITE);
								tvPercent.setTextSize(15);
								tvPercent.setTypeface(bntTypefaceNorm);
								tvPercent.setText(joPol.getString("value")+"%");
								flProgress.addView(tvPercent);
								llLine.addView(flProgress);
								llForSv.addView(llLine);
							}
							svPollBars.addView(llForSv);
							myanimLayout.addView(svPollBars);
						}catch(Exception e){}
						myanimLayout.setVisibility(View.VISIBLE);
						myanimLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
						play(R.raw.poll);
					}catch(Exception e){}
				}
				submit = false;
		}else if(myanswer==3)
		{
			// A skip set code 3; the streak is reset on this later redraw.
			streak=0;streakOnFire = Boolean.FALSE;}
		
		
		
		// The badge, message or rank banner is held back on every tenth submit, when the
		// sweepstake panel may appear. Its flags are cleared only when it plays, so it shows on a
		// later redraw instead. A message takes precedence over a rank, and a rank over a badge.
		if((newBadge || newMessage || newRank) && (kinoCounter%10 != 0)){
			myanimLayout2 = (LinearLayout) findViewById(R.id.myanimLayout2);

			myimage2 = new ImageView(this);

			LayoutParams myparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			myimage2.setLayoutParams(myparams2);

			if(newMessage)
				myimage2.setImageResource(R.drawable.message);
			else if(newRank)
				myimage2.setImageResource(R.drawable.rank);
			else
				myimage2.setImageResource(R.drawable.badge);
			
			
				try{
			Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setStartOffset(1000);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(1000);

			//the fade out animation
			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setStartOffset(2000);
			fadeOut.setDuration(1000);

			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(fadeIn);
			animation.addAnimation(fadeOut);


			myimage2.setAnimation(animation);

			myimage2.setVisibility(View.INVISIBLE);
			myanimLayout2.addView(myimage2);
			myimage2.startAnimation(animation);
				play(R.raw.badge);
				}catch (Exception e){}
				newBadge = Boolean.FALSE;
				newMessage = Boolean.FALSE;
				newRank = Boolean.FALSE;
		}

		
		System.gc();
		// answer goes back to -1 and Submit starts disabled below, so no selection carries over
		// from the previous question.
		answer = -1;
		answerList.clear(); 
		creditList.clear();
		answerRow = new ArrayList<TableRow>();
		currentAnswersCredits = 0;
		answerSelected = Boolean.FALSE;	


		
		try{
			// getQuestion fills the Json* lists, which are then copied into answerList and
			// creditList for the rows.
			getQuestion();
			for(int y=0;y<JsonanswerList.size();y++)
			{
				answerList.add(JsonanswerList.get(y));
				creditList.add(JsonCreditList.get(y));
			}
		}
		catch(Exception e){}	
		
		
		TextView tvCredits = (TextView) findViewById(R.id.tvCredits);
		tvCredits.setText( String.valueOf(creditsToShow));
		TextView tvQuestion = (TextView) findViewById(R.id.tvQuestion);

		TableLayout tlAnswers = (TableLayout) findViewById(R.id.tlAnswers);
		tlAnswers.setGravity(Gravity.CENTER);
		tlAnswers.removeAllViews();

		try{
			for (int i = 0; i < answerList.size(); i++) 
			{


				answerRow.add(new TableRow(this));
				answerRow.get(i).setLayoutParams(new ViewGroup.LayoutParams(	LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				answerRow.get(i).setGravity(Gravity.CENTER_VERTICAL);
				
				answerRow.get(i).setMinimumHeight(65);

				fillRow(i,R.drawable.btn_off,MainActivity.this);
				// The row index is stored as the content description and parsed back in the click
				// listener, which tells the tapped row apart without capturing the loop variable.
				answerRow.get(i).setContentDescription(String.valueOf(i));


				tlAnswers.addView(answerRow.get(i), new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));


				
				answerRow.get(i).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int myNum = Integer.valueOf( String.valueOf(v.getContentDescription()) );
						// Tapping another row redraws the previous choice with btn_off and the new
						// one with btn_on. On the first tap answer is -1, so the first fillRow
						// call fails inside its try and is ignored; tapping the same row again
						// does nothing.
						if (myNum != answer) {
							fillRow(answer,R.drawable.btn_off,MainActivity.this);
							fillRow(myNum,R.drawable.btn_on,MainActivity.this);
							answer = myNum;

							// Keep track of current answer credit
							currentAnswersCredits = Integer.parseInt(creditList.get(myNum));
							findViewById(R.id.itSubmit).setEnabled(Boolean.TRUE);
							findViewById(R.id.itSubmit).setClickable(Boolean.TRUE);
							answerSelected = Boolean.TRUE;
						}
					}
				});
			} 

	


		}catch(Exception e){}


		TextView ibSkip = (TextView) findViewById(R.id.itSkip);
		ibSkip.setTypeface(bntTypefaceBold);
		// Winners games (type 3) offer no skip.
		if(gameType == 3)
			ibSkip.setVisibility(View.GONE);
		else
			ibSkip.setOnClickListener(ibSkipListener);

		TextView ibSubmit = (TextView) findViewById(R.id.itSubmit);
		ibSubmit.setTypeface(bntTypefaceBold);
		ibSubmit.setOnClickListener(ibSubmitListener);
		ibSubmit.setEnabled(Boolean.FALSE);
		ibSubmit.setClickable(Boolean.FALSE);
		bottomButtonsCreator();
		ibQuestions.setClickable(false);
		ibQuestions.setEnabled(false);
		tvQuestion.setText(question);
		
		try{
			// When the queue is used up (the answeredAll text) or empty, the normal modes swap
			// skip and submit for the refresh panel, whose button fetches a new batch and redraws
			// from question 0. A gameover text opens the awards screen instead.
			if(question.contains(getString(R.string.answeredAll)) || question.equals(""))
			{
				if(gameType!=3)
				{
					// hide the skip and submit button and show the retry
					ibSkip.setVisibility(View.INVISIBLE);
					ibSubmit.setVisibility(View.INVISIBLE);
					findViewById(R.id.linearLayout9).setVisibility(View.INVISIBLE);
					findViewById(R.id.linearLayout10).setVisibility(View.VISIBLE);
					
					ImageButton ibRefresh = (ImageButton) findViewById(R.id.ibRefresh);
					ibRefresh.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							System.gc();
							question = "";
							fetchQuestions();	
							try {
								qt.join();
							} catch (InterruptedException e) {}
							JsonArrayList = new ArrayList<JSONObject>();
							questionSerial = 0;		
							showQuestions();
						}
					});

				}
			}else if(question.contains(getString(R.string.gameover)))
			{
				new REWARDSTHREAD().execute();
			}
		}catch(Exception e){}
		// When getQuestion saw the same question id again and the redraw did not start from the
		// questions tab, the empty view replaces the question.
		boolean belongs = isNotNewQ && isNotButton;
		if(  belongs  ) 
			showEmptyQuestions();
		if(isNotButton)
			isNotButton = Boolean.TRUE;
		
		try {
			
			// Challenge (4) and golden (5) questions get their own backgrounds. Golden mode hides
			// the challenge logo and shows goldCount + goldOffset - 1 over goldSize; for example,
			// goldCount 3, goldOffset 2 and goldSize 10 give " 4 / 10 ". Any other mode resets
			// goldCount to 1.
			if (gameType == 4)
			 {
			tvQuestion.setBackgroundResource(R.drawable.chall_q_bg);
				goldCount = 1;
			}else if(gameType==5)
			{
			tvQuestion.setBackgroundResource(R.drawable.gold_q_bg);
			ImageView logo = (ImageView) this.findViewById(R.id.chal_logo_bnt);
			logo.setVisibility(View.GONE);
			
			TextView goldProg = (TextView) this.findViewById(R.id.goldProg);
			goldProg.setVisibility(View.VISIBLE);
			goldProg.setText(" "+(goldCount+goldOffset-1)+" / "+goldSize+" ");
			
			}else
				goldCount = 1;
		} catch (Exception e) {}
		
		
	}
	
	
	
	/**
	 * Rebuilds the answer row at rowNum from three parts: the answer text on its background, a
	 * 10-pixel spacer, and the rowDrawable marker. For right-to-left languages the text comes
	 * first, right-aligned with trailing spaces; otherwise the marker leads and the text gets
	 * leading spaces. An index outside answerRow throws inside the try and changes nothing.
	 */
	public void fillRow(int rowNum, int rowDrawable, Context con)
	{

		try{
			
			answerRow.get(rowNum).removeAllViews();

			TextView tvtmp = new TextView(con);
			tvtmp.setTextSize(14);
			tvtmp.setTextColor(Color.BLACK) ;
			tvtmp.setBackgroundDrawable(getResources().getDrawable(R.drawable.ans_bg));
			tvtmp.setHeight(50);
			tvtmp.setGravity(Gravity.CENTER_VERTICAL);
			tvtmp.setText("   "+answerList.get(rowNum));
			

			ImageView ivtmp = new ImageView(con);
			ivtmp.setImageDrawable(getResources()
					.getDrawable(rowDrawable));

			ImageView ivtmp_null = new ImageView(con);
			ivtmp_null.setMinimumWidth(10);

			if (rightLang()){
				tvtmp.setGravity(Gravity.RIGHT);
				tvtmp.setText(answerList.get(rowNum)+"    ");
				
				answerRow.get(rowNum).addView(tvtmp);
				answerRow.get(rowNum).addView(ivtmp_null);
				answerRow.get(rowNum).addView(ivtmp);
				answerRow.get(rowNum).setGravity(Gravity.CENTER);
			}else
			{
				answerRow.get(rowNum).addView(ivtmp);
				answerRow.get(rowNum).addView(ivtmp_null);
				answerRow.get(rowNum).addView(tvtmp);
				answerRow.get(rowNum).setGravity(Gravity.CENTER);
			}
		}catch(Exception e){}

	}

	/**
	 * Loads the question at questionSerial into question, questionID and the three Json* answer
	 * lists. Winners games read from qt directly and end with the gameover text once the index
	 * passes its size. The other modes refill at the end of the batch, or hand off to ChallengeEnd
	 * or GoldenQuestionset for modes 4 and 5. They may also request a golden set, prefetch when
	 * two questions remain, and end with the answeredAll text, which is empty for challenges.
	 */
	public void getQuestion() {

		JsonanswerList = new ArrayList<String>(); 
		
		JsonCreditList = new ArrayList<String>();
		JsonAnswerIDList = new ArrayList<String>();
		
		if(gameType == 3)
		{	
			// The whole batch in qt is appended to JsonArrayList on every call before it is
			// indexed.
			if (questionSerial < qt.JsonArrayList.size()) {
				
				try {
					for (int lp = 0; lp < qt.JsonArrayList.size(); lp++) {
						JsonArrayList.add(qt.JsonArrayList.get(lp));
					}
				} catch (Exception e) {}
				
				
				try {
					
					
					String tmp = questionID;
					questionID = JsonArrayList.get(questionSerial).getString("id");
					if (questionID.equals(tmp))
						isNotNewQ = Boolean.TRUE;
					question = JsonArrayList.get(questionSerial).getString("question");
					JSONArray answers = JsonArrayList.get(questionSerial).getJSONArray("answers");
					JsonanswerList.clear();
					JsonCreditList.clear();
					JsonAnswerIDList.clear();
					for (int ipp = 0; ipp < answers.length(); ipp++) {
						JSONObject e = answers.getJSONObject(ipp);
						JsonanswerList.add(e.get("text").toString());
						JsonCreditList.add(e.get("credits").toString());
						JsonAnswerIDList.add(e.get("id").toString());
						
					}
				} catch (Exception e) {}
			} else {
				question = getResources().getString(R.string.gameover);
			}
		}else{
		
		// check if questionSerial is at the end of my queue, then get me some more questions
		if (questionSerial == JsonArrayList.size()) {
			
			if (gameType==4) {

				new ChallengeEnd().execute();
			}
			else if (gameType==5)
			{
				normalCount++;
				// Golden mode hands the refill to GoldenQuestionset with the current goldCount.
				new GoldenQuestionset(MainActivity.this,goldCount).execute();
			}
			else 
			{
				try {
					// Waits for any fetch in flight, including one started by the two-left
					// prefetch, before copying qt's batch and restarting at 0.
					qt.join();
				} catch (InterruptedException e) {}

				try {
					// One extra fetch after a one-second pause when the batch is empty, unless the
					// previous refill already retried.
					if ((qt.JsonArrayList.size()<1) && (!loopFlag)) {
						Thread.sleep(1000);
						fetchQuestions();
						qt.join();
						loopFlag = Boolean.TRUE;
					} else
						loopFlag = Boolean.FALSE;
				} catch (Exception e) {
				}

				JsonArrayList.clear();
				questionSerial = 0;

				
				
				try {
					for (int lp = 0; lp < qt.JsonArrayList.size(); lp++) {
						JsonArrayList.add(qt.JsonArrayList.get(lp));
					}
				} catch (Exception e) {
				}
				// if there are still no questions, show the empty view
				if (JsonArrayList.isEmpty()) {
					showEmptyQuestions();
				}else
				{
					questionSerial = 0;
				}
				
			
			}
		}

		// In the normal modes, a golden set is requested when normalCount reaches 3 early on
		// (fewer than 5 questions seen), and at each multiple of 52 once more than 5 were seen.
		// For example, the third normal answer with everythingCount 3 triggers one. normalCount is
		// bumped at once, so redrawing the same question does not request the set again.
		if((gameType<3) && ((normalCount % 52 == 0 && everythingCount > 5) || (normalCount==3 && everythingCount<5)))
		{
			normalCount++;			
			new GoldenQuestionset(MainActivity.this,goldCount).execute();
		}
		
		// With two questions left (serial equal to size minus 2), the remaining questions are
		// copied into invalidJsn and a new fetch starts, so it can finish while they are answered.
		// For a batch of 10 this happens at serial 8, copying items 8 and 9.
		if ( (gameType != 4) && (gameType != 5) && (questionSerial==(JsonArrayList.size()-2))) {
			
			invalidJsn = new ArrayList<JSONObject>();
			for(int inv = questionSerial;inv<JsonArrayList.size();inv++)
			{
				invalidJsn.add(JsonArrayList.get(inv));
			}
			fetchQuestions();
		}

		if (questionSerial < JsonArrayList.size()) {
			
			try {
				
				
				String tmp = questionID;
				questionID = JsonArrayList.get(questionSerial).getString("id");
				if (tmp == questionID)
					isNotNewQ = Boolean.TRUE;
				question = JsonArrayList.get(questionSerial).getString("question");
				JSONArray answers = JsonArrayList.get(questionSerial).getJSONArray("answers");
				JsonanswerList.clear();
				JsonCreditList.clear();
				JsonAnswerIDList.clear();
				// The answer whose credits are highest and above 1 becomes prevRightAns; for
				// credits 0, 5 and 2 it is the second answer. If no answer is worth more than 1,
				// prevRightAns keeps its old value.
				int maxCreds = 1;
				for (int ipp = 0; ipp < answers.length(); ipp++) {
					JSONObject e = answers.getJSONObject(ipp);
					JsonanswerList.add(e.get("text").toString());
					JsonCreditList.add(e.get("credits").toString());
					JsonAnswerIDList.add(e.get("id").toString());
					if(maxCreds < e.getInt("credits"))
					{
						maxCreds = e.getInt("credits");
						prevRightAns = e.get("text").toString();
					}
					
				}
			} catch (Exception e) {
			}

		} else {
			question = getResources().getString(R.string.answeredAll);
			if(gameType == 4)
				question = "";
		}
			
	}
	}

	/**
	 * Starts a new QuestionsThread for the current gameType and streak and stores it in qt,
	 * replacing the earlier one; callers that need the batch join qt afterwards. A watcher thread
	 * joins this exact instance, held in started so a later fetch cannot change which thread it
	 * waits for. If that fetch set httperror, the watcher shows the network error toast on the UI
	 * thread.
	 */
	public void fetchQuestions() {
		// fetch questions on a background thread
		qt = new QuestionsThread(gameType,streak);
		qt.start();
		final QuestionsThread started = qt;
		new Thread(new Runnable() { public void run() {
		try { started.join(); } catch (InterruptedException e) {}
		if(started.httperror)
		runOnUiThread(new Runnable() { public void run() { invalidUser(); }});
		}}).start();
	}

	// Views that will take the place of the others
	public void showEmptyQuestions() {

		// Shows the questions layout with no answers: the answeredAll text (empty for challenges),
		// or the winner text in winners games. Skip and submit are hidden and the refresh panel is
		// shown; refresh fetches a new batch, waits for it and redraws from question 0.
		setContentView(R.layout.questionslayout);
		if (gameType!=3)
		{
			question = getResources().getString(R.string.answeredAll);
			if(gameType == 4)
				question = "";

		}
		else
		{
			question = getString(R.string.winner);
		}
		


		TextView tvCredits = (TextView) findViewById(R.id.tvCredits);
		tvCredits.setText(String.valueOf(creditsToShow));
		TextView tvQuestion = (TextView) findViewById(R.id.tvQuestion);

		// hide Skip and Submit and show the refresh button
		TextView ibSkip = (TextView) findViewById(R.id.itSkip);
		ibSkip.setClickable(false);
		ibSkip.setEnabled(false);
		ibSkip.setVisibility(View.INVISIBLE);

		TextView ibSubmit = (TextView) findViewById(R.id.itSubmit);
		ibSubmit.setClickable(false);
		ibSubmit.setEnabled(false);
		ibSubmit.setVisibility(View.INVISIBLE);
		
		findViewById(R.id.linearLayout9).setVisibility(View.INVISIBLE);
		findViewById(R.id.linearLayout10).setVisibility(View.VISIBLE);
		
		ImageButton ibRefresh = (ImageButton) findViewById(R.id.ibRefresh);
		ibRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.gc();
				question = "";
				fetchQuestions();	
				try {
					qt.join();
				} catch (InterruptedException e) {}
				JsonArrayList = new ArrayList<JSONObject>();
				questionSerial = 0;		
				showQuestions();
			}
		});

		bottomButtonsCreator();
		ibQuestions.setClickable(false);
		ibQuestions.setEnabled(false);
		tvQuestion.setText(question);

		System.gc();

		
		answer = -1;
		answerList.clear();
		answerRow = new ArrayList<TableRow>();
		currentAnswersCredits = 0;
		answerSelected = Boolean.FALSE;
	}
	
	
	/**
	 * Parses the inbox response, a JSON object with a messages array of titles and ids, into a
	 * list on the inbox layout. Clicking a title fetches that message from pmurl on a background
	 * thread and opens it with showPm. An empty array shows the noMessages line with no click
	 * handler, and unreadable JSON leaves the list empty.
	 */
	public void showInbox(HttpEntity en) {

		setContentView(R.layout.inboxlayout);
		TextView tvCredits = (TextView) findViewById(R.id.tvCredits);
		tvCredits.setText(String.valueOf(creditsToShow));

		// Inbox view components initialization
		ArrayList<String> inboxList = new ArrayList<String>(); 
		inboxIDList = new ArrayList<String>();
		String result = "";
		JSONArray inboxJsonArray = null;
		System.gc();
		// Clears any priority question id left over from a previously opened message.
		priorityQuestion = "";

		try{
		// INBOXTHREAD buffered this content in memory, so reading it here does no network I/O.
		InputStream isInbox = en.getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(isInbox, "utf-8"), 8);
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}

		isInbox.close();
		result = sb.toString();
		}catch(Exception e){}
		// Get JSON array of notifications
		JSONObject inboxJson;

		try {
			inboxJson = new JSONObject(result);
			inboxJsonArray = inboxJson.getJSONArray("messages");

			// Forming ListView content to show user
			for (int ipp = 0; ipp < inboxJsonArray.length(); ipp++) {
				JSONObject e = inboxJsonArray.getJSONObject(ipp);
				inboxList.add( e.get("title").toString() );
				inboxIDList.add( e.get("id").toString() );
			}
			
			if(inboxJsonArray.length() == 0)
			{
				inboxList.add(getResources().getString(R.string.noMessages));
			}
			
		} catch (JSONException e) {}
		
		// ArrayAdapter<String> content expects an ArrayList containing
		// messages titles
		// The id of the messages are stored in the inboxIDList list
		ListView lvInbox = (ListView) findViewById(R.id.lvInbox);
		// Right-to-left languages use a right-aligned row layout.
		if (rightLang()) 
		// The ListView used should be RTL if on an RTL language
		{
			lvInbox.setAdapter(new ArrayAdapter<String>(this,
					R.layout.right_list_black_text, R.id.right_list_content,inboxList));
		} else {
			lvInbox.setAdapter(new ArrayAdapter<String>(this,
					R.layout.list_black_text, R.id.list_content, inboxList));
		}

		if(inboxJsonArray != null && inboxJsonArray.length()>0)
		{
			lvInbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,final int arg2, long arg3) {
					// When one message is clicked the item number is given to arg2; it is fetched in the background
					new Thread(new Runnable() { public void run() {

					JSONObject responceJsonMsg = null;
					HttpEntity entity2 = null;
					List answerValuePairs = null;

					HttpClient httpclient2;
					HttpPost httppost2;
					HttpResponse response2;

					
					try {
						answerValuePairs = new ArrayList(3);
		
						httpclient2 = new DefaultHttpClient();
						httppost2 = new HttpPost(pmurl);
		
						answerValuePairs.add(new BasicNameValuePair("id", inboxIDList.get(arg2) ));
						answerValuePairs.add(new BasicNameValuePair("username", MainActivity.username));
						answerValuePairs.add(new BasicNameValuePair("sessionid",MainActivity.sessID));
						httppost2.setEntity(new UrlEncodedFormEntity(answerValuePairs));
		
						response2 = httpclient2.execute(httppost2);
						entity2 = response2.getEntity();
						
					
					} catch (Exception e) {}

					if (entity2 != null) {
						try{
						InputStream instr = entity2.getContent();
						// The message is the first element of the response's message array; any
						// failure leaves the inbox on screen.
						responceJsonMsg = convertStreamToJSONObject(instr).getJSONArray("message").getJSONObject(0);
						final JSONObject message = responceJsonMsg;
						runOnUiThread(new Runnable() { public void run() { showPm(message); }});
						}catch(Exception e){}
					}
					}}).start();
				}
	
			});
	
		}
		bottomButtonsCreator();
		ibInbox.setClickable(false);
		ibInbox.setEnabled(false);
	}

	/**
	 * Shows one private message, plus up to three actions driven by its fields, where "0" means
	 * none: extras holds a link for the browser button, challengeid a challenge to start, and
	 * quest_id a priority question. Each action button starts hidden and disabled and is revealed
	 * only when its field is present and not "0". The message id is kept in deleteme for the
	 * delete button.
	 */
	public void showPm(JSONObject responceJsonMsg) 
	{
		setContentView(R.layout.pmlayout);
		System.gc();
		TextView tvCredits = (TextView) findViewById(R.id.tvCredits);
		tvCredits.setText(String.valueOf(creditsToShow));
		bottomButtonsCreator();

		// Inbox view components initialization
		TextView tvPmTitle = (TextView) findViewById(R.id.tvPmTitle);
		TextView tvPmBody = (TextView) findViewById(R.id.tvPmBody);
		TextView tvPmDate = (TextView) findViewById(R.id.tvPmDate);
		try {
			tvPmTitle.setText(responceJsonMsg.getString("title"));
			tvPmTitle.setTextColor(Color.WHITE);
			tvPmBody.setText(responceJsonMsg.getString("body"));
			tvPmDate.setText(responceJsonMsg.getString("date"));
			deleteme = responceJsonMsg.getString("id");
		} catch (JSONException e) {}
		
		if(rightLang())
		{
			tvPmBody.setGravity(Gravity.RIGHT);
		}

		
		/**
		 *  ImageButton links to browser to view the extra link of the PM
		 */
		ImageButton ibBrowser = (ImageButton) findViewById(R.id.ibBrowser);
		ibBrowser.setEnabled(false);
		ibBrowser.setVisibility(View.INVISIBLE);
		try {
			// Check if message contains a link
			if (responceJsonMsg.getString("extras").equals("0")) {
				ibBrowser.setEnabled(false);
				ibBrowser.setVisibility(View.INVISIBLE);
			} else {
				// else set the url to show me in browser, show me the button, then set listeners
				pmurltmp = responceJsonMsg.getString("extras");
				ibBrowser.setVisibility(View.VISIBLE);
				ibBrowser.setEnabled(true);
				ibBrowser.setOnClickListener(ibBrowserListener);
			}
		} catch (JSONException e) {}

		/**
		 *  ImageButton to start the challenge attached to the PM
		 */
		
		ImageButton ibChal = (ImageButton) findViewById(R.id.ibChall);
		ibChal.setEnabled(false);
		ibChal.setVisibility(View.INVISIBLE);
		
		try{
			// If the challengeid field is missing, getString throws, which leaves challengeId
			// unchanged and the button hidden.
			challengeId = responceJsonMsg.getString("challengeid");
			
			if(!challengeId.equals("0"))
			{		
				ibChal.setEnabled(true);
				ibChal.setVisibility(View.VISIBLE);
				
				ibChal.setOnClickListener( new View.OnClickListener() {
					public void onClick(View arg0) {
						new ChallnegeQuestionset(MainActivity.this,MainActivity.challengeId).execute();							
					}
				});
			}
		}catch(Exception e){}
		
		
		
		/**
		 *  ImageButton to load the priority question attached to the PM
		 */
		ImageButton ibPriority = (ImageButton) findViewById(R.id.ibPriority);
		// Assume no priority, then check
		ibPriority.setEnabled(false);
		ibPriority.setVisibility(View.INVISIBLE);
		try {
			if (responceJsonMsg.getString("quest_id").equals("0")) {
				ibPriority.setEnabled(false);
				ibPriority.setVisibility(View.INVISIBLE);
			} else {
				priorityQuestion = responceJsonMsg.getString("quest_id");
				ibPriority.setVisibility(View.VISIBLE);
				ibPriority.setEnabled(true);
				ibPriority.setOnClickListener(ibPriorityListener);
			}
		} catch (JSONException e) {}
		
		
		ImageButton ibDelete = (ImageButton) findViewById(R.id.ibDelete);
		ibDelete.setOnClickListener(ibDeleteListener);
	}

	
	/**
	 * Opens the link saved in pmurltmp by showPm through an ACTION_VIEW intent.
	 */
	View.OnClickListener ibBrowserListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pmurltmp));
			startActivity(browserIntent);
		}
	};
	
	/**
	 * Clears invalidJsn, fetches a new batch and waits for it, then redraws from question 0;
	 * showPm stored priorityQuestion before this button became visible.
	 */
	View.OnClickListener ibPriorityListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			invalidJsn = new ArrayList<JSONObject>();
			fetchQuestions();
			try {
				qt.join();
			} catch (InterruptedException e) {}
			questionSerial = 0;
			JsonArrayList = new ArrayList<JSONObject>();
			showQuestions();
		}
	};
	
	/**
	 * After confirmation, posts the message id, credentials and op=del to pmurl on a background
	 * thread. On success the inbox reloads; on any failure the network error toast shows.
	 */
	View.OnClickListener ibDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage(getResources().getText(R.string.deleteMsg)).setCancelable(false)
					.setPositiveButton(getResources().getText(R.string.yes),
							new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   new Thread(new Runnable() { public void run() {
				        	   try{
									List answerValuePairs2 = null;
									HttpClient httpclient12;
									HttpPost httppost12;
									HttpResponse response12;
									HttpEntity entity12;

									answerValuePairs2 = new ArrayList(3);

									httpclient12 = new DefaultHttpClient();
									httppost12 = new HttpPost(pmurl);

									answerValuePairs2.add(new BasicNameValuePair("id", deleteme));
									answerValuePairs2.add(new BasicNameValuePair("username",MainActivity.username));
									answerValuePairs2.add(new BasicNameValuePair("sessionid",MainActivity.sessID));
									answerValuePairs2.add(new BasicNameValuePair("op","del"));
									httppost12.setEntity(new UrlEncodedFormEntity(answerValuePairs2));
										
									response12 = httpclient12.execute(httppost12);
									entity12 = response12.getEntity();
									// reload the inbox
									runOnUiThread(new Runnable() { public void run() { new INBOXTHREAD().execute(); }});
								} catch (Exception e) {
									runOnUiThread(new Runnable() { public void run() { invalidUser(); }});
								}
				        	   }}).start();
								dialog.cancel();
				        }
					})
					.setNegativeButton(getResources().getText(R.string.no),  
							new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
							dialog.cancel(); }
				        });
				AlertDialog alert = builder.create();
				alert.show();
		}
	};

	/**
	 * Reads the whole stream line by line into one string, closing the stream in every case, and
	 * parses it as a JSON object. Returns null when the text is not valid JSON; a read error part
	 * way through just parses what was read.
	 */
	private static JSONObject convertStreamToJSONObject(InputStream is) {

		JSONObject jArray = null;

		BufferedReader reader = new BufferedReader( new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		try {
			jArray = new JSONObject(sb.toString());

		} catch (JSONException e) {}
		return jArray;

	}

	/**
	 * Each MediaPlayer made by play releases itself here when its sound ends, so overlapping
	 * sounds each keep their own player.
	 */
	private MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	private void play(int sound) {
		MediaPlayer mp = MediaPlayer.create(getBaseContext(), sound);
		mp.setOnCompletionListener(releaseWhenDone);
		mp.start();
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(ml);
		super.onDestroy();
	}

	private void invalidUser() {
		Toast toast = Toast.makeText(MainActivity.this, getResources().getText(R.string.httperror), 5);

		toast.show();
	}

	/**
	 * Returns true whenever the system reports an active network, without checking its connected
	 * state.
	 */
	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;

	}
	
	/**
	 * Returns true when the current locale's language code matches an entry of the rightLang
	 * string array, ignoring case; used to pick right-aligned layouts.
	 */
	private boolean rightLang() {
		
		String currentlocale = getResources().getConfiguration().locale.getLanguage();
		String rightLangAr[] = getResources().getStringArray(R.array.rightLang);
		for(int i = 0; i < rightLangAr.length ;i++)
		{
			if( currentlocale.equalsIgnoreCase(rightLangAr[i]) )
		        return Boolean.TRUE;
			
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Runs when a challenge's questions are used up. It shows a progress dialog and starts a fresh
	 * question fetch while gameType is still 4. It then posts username, session and challengeId to
	 * the scores service and shows the response text in a ChallengeEnded dialog. Only after a
	 * successful read do challengeId become "0" and gameType 0.
	 */
	private class ChallengeEnd extends AsyncTask<Void, Void, Void> 
	{		
		ProgressDialog fupg;
		@Override
		protected void onPreExecute() {
			
			fupg = ProgressDialog.show(MainActivity.this, "", 
					MainActivity.this.getResources().getText(R.string.sendingAnswer), true,true);
			fetchQuestions();
			super.onPreExecute();
		}
		/**
		 * Raw scores response handed to ChallengeEnded; it stays null if the request failed.
		 */
		String result2;
	
		@Override
		protected Void doInBackground(Void... params) {
			 
			try {
				List answerValuePairs3 = null;
				HttpClient httpclient3;
				HttpPost httppost3;
				HttpResponse response3;
				HttpEntity entity3;
										
				answerValuePairs3 = new ArrayList(6);
				httpclient3 = new DefaultHttpClient();
						
				httppost3 = new HttpPost(challengescoresurl);
	
				answerValuePairs3.add(new BasicNameValuePair("username",MainActivity.username));
				answerValuePairs3.add(new BasicNameValuePair("sessionid",MainActivity.sessID));
				answerValuePairs3.add(new BasicNameValuePair("challengeid",MainActivity.challengeId));
				httppost3.setEntity(new UrlEncodedFormEntity(answerValuePairs3));
				
				response3 = httpclient3.execute(httppost3);
				entity3 = response3.getEntity();
						
				
			{
				InputStream instr = entity3.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(instr, "utf-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				
				instr.close();
				result2 = sb.toString();
				challengeId = "0";
				gameType = 0;
			}
			}
			catch (Exception e) {}
			
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			
			try{
				fupg.dismiss();
			}catch(Exception e){}
			
			try{
				
				chend = new ChallengeEnded(MainActivity.this,facebook,result2);
				chend.show();
			}catch(Exception e){}
			
			
			super.onPostExecute(result);
			}
	}
	
	ChallengeEnded chend;
	
	
	/**
	 * Opens the tutorial layout at its first page with the checkbox hidden; ibNextListener
	 * advances the pages.
	 */
	private void showHelp()
	{
		imageCount = 1;
		setContentView(R.layout.tutorial);
		
		ImageButton ibNext = (ImageButton) findViewById(R.id.ibNext);
		ibNext.setOnClickListener(ibNextListener);
		CheckBox cbnomoreTut = (CheckBox) findViewById(R.id.cbnomoreTut);
		cbnomoreTut.setVisibility(View.INVISIBLE);
	}
	
	int imageCount;
	
	/**
	 * Each tap fades to the next page. The tap that pushes imageCount past numberOfImages (the
	 * third tap, taking it from 1 to 4 with 3 pages) leaves the tutorial and reloads questions
	 * from the start.
	 */
	View.OnClickListener ibNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			
			imageCount++;
			if(imageCount>numberOfImages)
			{
				
				System.gc();
				question = "";
				fetchQuestions();	
				try {
					qt.join();
				} catch (InterruptedException e) {}
				JsonArrayList = new ArrayList<JSONObject>();
				questionSerial = 0;
				showQuestions();
			}
			else
			{
				ViewFlipper vfl = (ViewFlipper) findViewById(R.id.viewFlipper1);
				vfl.setOutAnimation(AnimationUtils.loadAnimation(vfl.getContext(), android.R.anim.fade_out));
		        vfl.setInAnimation(AnimationUtils.loadAnimation(vfl.getContext(), android.R.anim.fade_in));
		        vfl.showNext();
			}
		}
	};
	
	private void showAbout()
	{
		setContentView(R.layout.about);
		bottomButtonsCreator();
	}

	// Ask the server for one value of the user's info
	private String infoReceiver(String opName)
	{
		// Posts username, session id and op to receiveurl and returns the string stored under the
		// op's own name in the JSON reply, so op net_type reads the net_type field. It runs on a
		// worker thread, so a failure shows its toast through runOnUiThread and returns "FAIL".
		String info;
		try{
			List answerValuePairs = new ArrayList(2);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(MainActivity.receiveurl);
			answerValuePairs.add(new BasicNameValuePair("username",MainActivity.username));
			answerValuePairs.add(new BasicNameValuePair("sessionid",MainActivity.sessID));
			answerValuePairs.add(new BasicNameValuePair("op",opName));
			httppost.setEntity(new UrlEncodedFormEntity(answerValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			JSONObject responseJsonObj = new JSONObject(sb.toString());
			info = responseJsonObj.getString(opName);
		}catch(Exception e){
			runOnUiThread(new Runnable() { public void run() { invalidUser(); }});
			info = "FAIL";
		}
		return info;
	}

	/**
	 * OK just closes the alert. Register stops location updates, starts the sign-out task, and
	 * opens Login with imGuest set for guest names; it then finishes and ends the process at once.
	 */
	private void showGuestAlert(String alertMsg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alertMsg)
					.setCancelable(false)
					.setPositiveButton(getResources().getText(R.string.register), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   locationManager.removeUpdates(ml);
				        	   new SIGNOUTTHREAD().execute();
				        	   Intent i = new Intent(MainActivity.this, Login.class);
				        	   if(username.contains("jeebboo-guest"))
				        		   i.putExtra("imGuest", true);
				        	   startActivity(i);
				        	   finish();
				        	   android.os.Process.killProcess(android.os.Process.myPid());
						}
					})
					.setNegativeButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
				        }
					});
		AlertDialog alert = builder.create();
		alert.show();
	}
	

	/**
	 * Most recent question fetch, replaced by each fetchQuestions call; its JsonArrayList holds
	 * the loaded batch.
	 */
	QuestionsThread qt; 
	
	// Task that loads the inbox
	private class INBOXTHREAD extends AsyncTask<Void, Void, HttpEntity> {
		@Override
		protected void onPreExecute() {
			pgr = ProgressDialog.show(MainActivity.this, "", 
					getResources().getText(R.string.processingData), true,true);
			super.onPreExecute();
		}

		@Override
		protected HttpEntity doInBackground(Void... params) {
			// Posts the credentials to inboxurl and wraps the reply in a BufferedHttpEntity so
			// showInbox can read it later; any failure sets httperror2 and returns null.
			httperror2 = false;
			HttpResponse response2;
			HttpEntity entity2 = null;
			List answerValuePairs;
			HttpClient httpclient2;
			HttpPost httppost2;
			try {
				answerValuePairs = new ArrayList(2);
				httpclient2 = new DefaultHttpClient();
				httppost2 = new HttpPost(MainActivity.inboxurl);
				answerValuePairs.add(new BasicNameValuePair("username",MainActivity.username));
				answerValuePairs.add(new BasicNameValuePair("sessionid",MainActivity.sessID));
				httppost2.setEntity(new UrlEncodedFormEntity(answerValuePairs));
				response2 = httpclient2.execute(httppost2);
				entity2 = new BufferedHttpEntity(response2.getEntity());
				
							
			} catch (Exception e) {
				httperror2 = true;
			}
			return entity2;
		}

		@Override
		protected void onPostExecute(HttpEntity result) {
			// The dialog is dismissed on every path, including when showInbox throws.
			if(!httperror2)
			{
				try
				{
					showInbox(result);
					pgr.dismiss();
				}catch(Exception e){pgr.dismiss();}
			}else{
				pgr.dismiss();
				Toast toast = Toast.makeText(MainActivity.this, getResources().getText(R.string.httperror), 5);
				toast.show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Progress dialog shared by INBOXTHREAD and REWARDSTHREAD; each assigns it in onPreExecute and
	 * dismisses it in onPostExecute.
	 */
	ProgressDialog pgr;
	// Task that loads the awards
	private class REWARDSTHREAD extends AsyncTask<Void, Void, HttpEntity> {
		private boolean showcont = false;
		@Override
		protected void onPreExecute() {
			pgr = ProgressDialog.show(MainActivity.this, "", 
					getResources().getText(R.string.processingData), true,true);
			super.onPreExecute();
		}

		@Override
		protected HttpEntity doInBackground(Void... params) {
			// Winners games use the second awards URL; the entity is returned unbuffered, because
			// showRewards only checks that it is present.
			httperror = false;
			HttpResponse response4;
			HttpEntity entity4 = null;
			List rewardsValuePairs;
			HttpClient httpclient4;
			HttpPost httppost4;
			try {
				rewardsValuePairs = new ArrayList(2);
				httpclient4 = new DefaultHttpClient();
				
				if(gameType==3)
					httppost4 = new HttpPost(MainActivity.rewardsurl2);
				else
					httppost4 = new HttpPost(MainActivity.rewardsurl);
				
				rewardsValuePairs.add(new BasicNameValuePair("username",MainActivity.username));
				rewardsValuePairs.add(new BasicNameValuePair("sessionid",MainActivity.sessID));
				httppost4.setEntity(new UrlEncodedFormEntity(rewardsValuePairs));
				response4 = httpclient4.execute(httppost4);
				entity4 = response4.getEntity();
								
			} catch (Exception e) {
				httperror = true;
			}
			return entity4;
		}

		@Override
		protected void onPostExecute(HttpEntity result) {
			if(!httperror)
			{
				try
				{
					showRewards(result);
					pgr.dismiss();
				}catch(Exception e){pgr.dismiss();}
			}else{
				pgr.dismiss();
				Toast toast = Toast.makeText(MainActivity.this, getResources().getText(R.string.httperror), 5);
				toast.show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Progress dialog shared by SIGNOUTTHREAD and SendMyAnswer.
	 */
	ProgressDialog pg;
	// Task that signs the user out and quits
	private class SIGNOUTTHREAD extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			
			pg = ProgressDialog.show(MainActivity.this, "",
			        getResources().getText(R.string.signOut), true,true);
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Logs off with the credentials; the outcome is recorded only in httperror3.
			httperror3 = false;
			HttpResponse responseonexit;
			HttpEntity entityonexit;
			List postonexit;
			HttpClient httpclient;
			HttpPost httppost;
			try {
				postonexit = new ArrayList(2);
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(MainActivity.postonexiturl);
				postonexit.add(new BasicNameValuePair("username",MainActivity.username));
				postonexit.add(new BasicNameValuePair("sessionid",MainActivity.sessID));
				httppost.setEntity(new UrlEncodedFormEntity(postonexit));
				responseonexit = httpclient.execute(httppost);
				entityonexit = responseonexit.getEntity();
								
			} catch (Exception e) {
				httperror3 = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// The activity finishes and the process ends whether or not the logoff request
			// succeeded.
			super.onPostExecute(result);
			pg.dismiss();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			
		}
		
	}

	/**
	 * Posts the chosen answer and reads the server's verdict. It sends the question id, the
	 * selected answer's id, coordinates and streak, plus a random digit on every tenth submit.
	 * From the reply it takes the credit total, the result code, poll data, the msg flag and the
	 * sweep object, then redraws so the feedback appears with the next question.
	 */
	private class SendMyAnswer extends AsyncTask<Void, Void, Void> 
	{		
		@Override
		protected void onPreExecute() {
			
			pg = ProgressDialog.show(MainActivity.this, "", 
					MainActivity.this.getResources().getText(R.string.sendingAnswer), true,true);
	
			super.onPreExecute();
		}
	
		@Override
		protected Void doInBackground(Void... arg0) {
			
			questionshttperror = false;
			try {
				List answerValuePairs3 = null;
				HttpClient httpclient3;
				HttpPost httppost3;
				HttpResponse response3;
				HttpEntity entity3;
										
				answerValuePairs3 = new ArrayList(6);
				httpclient3 = new DefaultHttpClient();
				
				String selectedanswerurl = MainActivity.answerurl;
				if(gameType==3)
					selectedanswerurl = MainActivity.answerurl2;
						
				httppost3 = new HttpPost(selectedanswerurl);
	
				answerValuePairs3.add(new BasicNameValuePair("username",MainActivity.username));
				answerValuePairs3.add(new BasicNameValuePair("sessionid",MainActivity.sessID));
				answerValuePairs3.add(new BasicNameValuePair("question_id",questionID ));
				answerValuePairs3.add(new BasicNameValuePair("latitude",String.valueOf(latitude) ));
				// answer indexes JsonAnswerIDList, which still holds the answered question,
				// because getQuestion runs only in the redraw after this task.
				answerValuePairs3.add(new BasicNameValuePair("answer_id",JsonAnswerIDList.get(answer) ));
				answerValuePairs3.add(new BasicNameValuePair("longitude",String.valueOf(longitude) ));
				answerValuePairs3.add(new BasicNameValuePair("streak", String.valueOf(streak)));
					
				// jeebboo awards send digit to server
				if(kinoCounter%10==0)
					answerValuePairs3.add(new BasicNameValuePair("digit", String.valueOf(generateKinoNum())));
				
				httppost3.setEntity(new UrlEncodedFormEntity(answerValuePairs3));
				
				response3 = httpclient3.execute(httppost3);
							
				entity3 = response3.getEntity();
						
				if(entity3 != null)
				{
					InputStream instr = entity3.getContent();
					
					JSONObject responceJson = convertStreamToJSONObject(instr);
					
					try
					{
						// The fields are read in order inside one try: a missing credits, msg or
						// (for code 2) poll value skips everything after it. A missing sweep
						// object comes last and only leaves jKino as it was.
						creditsToShow = Integer
							.valueOf( responceJson.getString("credits"));
					
						messageAnswer = responceJson.getString("msg");
						try{
							myanswer = Integer.valueOf( responceJson.getString("result"));
						}catch(Exception e){myanswer = -1;}
						if(myanswer == 2)
						{
							// The poll data is stored together with the answered question, which
							// the redraw shows as the poll header.
							PollStuff = responceJson.getString("poll");
							pollExQuestion = question;
						}
						
						if(messageAnswer.equals("badge"))
							newBadge = Boolean.TRUE;
						else if(messageAnswer.equals("pm"))
							newMessage = Boolean.TRUE;
						else if(messageAnswer.equals("rank"))
							newRank = Boolean.TRUE;
						else if(messageAnswer.equals("record"))
							record = Boolean.TRUE;

						// jeebboo awards sweepstake result from server
						jKino = responceJson.getJSONObject("sweep");
				
					}catch(Exception e){}
				}
			}
			catch (Exception e) {questionshttperror = true;}
			
			// The totals come from creditList, which still holds the answered question: credits
			// "0", "5" and "2" give totalQuestionCredits 7 and numberOfAnswers 3.
			try{
				numberOfAnswers = answerList.size();
				totalQuestionCredits = 0;	
				for(int i=0;i<creditList.size();i++)
				{
					totalQuestionCredits = totalQuestionCredits + Integer.valueOf( creditList.get(i) );
				}
			}
			catch (Exception e) {}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			
			if (!questionshttperror) {

				TextView tvCredits = (TextView) findViewById(R.id.tvCredits);
				tvCredits.setText(String.valueOf(creditsToShow));
			
				// An empty JsonArrayList means nothing is queued, so the empty view replaces the
				// question screen.
				if(JsonArrayList.isEmpty()){
					showEmptyQuestions();
				}else{
					showQuestions();
				}

			}else{
				Toast toast = Toast.makeText(MainActivity.this, getResources().getText(R.string.httperror), 10);
				toast.show();
			}
			pg.dismiss();
			super.onPostExecute(result);
			
		}
	}
	
	
	
	
// jeebboo awards
	private int generateKinoNum() {
		// Uniform digit from 0 to 9, sent as the digit parameter of every tenth answer.
		Random mygen = new Random();
		return mygen.nextInt(10);
	}
	
	/**
	 * End listener shared by the answer-feedback animations. When the latest submit was a tenth
	 * one and the response carried a sweep object, it turns the animation area into a sweepstake
	 * panel with the number and a message, which fades out when tapped. jKino is cleared
	 * afterwards, so when several animations with this listener end, only the first builds the
	 * panel.
	 */
	private class kinoanimgo implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			
			if(kinoCounter%10==0 && jKino!=null)
			{
				try{
					myanimLayout = (LinearLayout) findViewById(R.id.myanimLayout);
					myanimLayout.setOrientation(LinearLayout.VERTICAL);
					try{
						myanimLayout.removeAllViews();
					}catch(Exception e){}
					myanimLayout.setGravity(Gravity.CENTER);
				
					try{
						
					
					LinearLayout llTheNum = new LinearLayout(MainActivity.this);
					llTheNum.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					llTheNum.setGravity(Gravity.CENTER);
					llTheNum.setBackgroundResource(R.drawable.wackylucky);
					
					TextView tvTheNum = new TextView(MainActivity.this);
					tvTheNum.setTypeface(bntTypefaceBold);
					tvTheNum.setTextColor(Color.rgb(191, 0, 51)) ;
							
					
					String msg;
					String num = jKino.getString("sweepstake");
					// Numbers shorter than six characters are cut to their last character, in
					// large type with the wacky1 text, so "12345" shows as "5"; longer ones are
					// shown whole in smaller type with wacky2.
					if(num.length()<6)
					{
						msg = getString(R.string.wacky1);	
						tvTheNum.setTextSize(55);
						num = String.valueOf(num.charAt(num.length()-1));
						
					}else{
						msg = getString(R.string.wacky2);	
						tvTheNum.setTextSize(30);
					}
						
					tvTheNum.setText(num);
					
					llTheNum.addView(tvTheNum);
					myanimLayout.addView(llTheNum);
					
					TextView tvKinoMsg = new TextView(MainActivity.this);
					
					tvKinoMsg.setPadding(0,dpToPx(15),0,0);
					tvKinoMsg.setGravity(Gravity.CENTER);		 
					tvKinoMsg.setTextAppearance(MainActivity.this, android.R.style.TextAppearance_Medium);
					tvKinoMsg.setTypeface(bntTypefaceBold);
					tvKinoMsg.setTextColor(Color.rgb(191, 0, 51));
					tvKinoMsg.setText(msg);	
					myanimLayout.addView(tvKinoMsg);
					
					}catch(Exception e){}
		
					
					myanimLayout.setBackgroundDrawable(null);
					
					myanimLayout.setVisibility(View.VISIBLE);
		
					myanimLayout.setOnClickListener( new View.OnClickListener() {
						public void onClick(View v) {
							LinearLayout TheanimLayout = (LinearLayout) findViewById(R.id.myanimLayout);
							
							Animation anim = AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_out);
							
							TheanimLayout.startAnimation(anim);
							TheanimLayout.setVisibility(View.INVISIBLE);	
						}
					});
					
					myanimLayout.setVisibility(View.VISIBLE);
					Animation an = AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_in); 
					myanimLayout.startAnimation(an);
					play(R.raw.notify);
				}catch(Exception e){}
				
				jKino=null;
			}
		}
			
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
			
		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Converts dp to pixels with the display density, rounded to nearest: 3 dp at density 1.5
	 * gives 4.5 + 0.5, so 5 pixels. Falls back to the dp value on error.
	 */
	private int dpToPx(int dp) {
		try{
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			return (int) (dp * displayMetrics.density + 0.5f);
		}catch(Exception e){return dp;}
	}
	
	private int screensize() {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			return metrics.widthPixels;
	}
	
	// Facebook authorization result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands activity results to the Facebook SDK object so its authorization flow can
		// complete.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * Screen diagonal in inches from pixel size and dpi: 480 by 800 pixels at 240 dpi gives 2 and
	 * about 3.33 inches, a diagonal near 3.89. Returns 0 on error.
	 */
	public double screenSizeAr() {
		try {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			double screenInches = Math.sqrt(x + y);
			return screenInches;
		} catch (Exception e) {
			return 0;
		}
	}
	
	
	
	
	
	//******************************************************
	//Location 
	//******************************************************
	class mylistener implements LocationListener
	{
		/**
		 * firsttime lets only the first fix start a ReverseLocation thread. Later fixes just
		 * update latitude and longitude, which SendMyAnswer sends with each answer.
		 */
		boolean firsttime = true;
		public mylistener() {
			firsttime = true;
		}
		public void onLocationChanged(Location location) {


			longitude = location.getLongitude();
			latitude = location.getLatitude();


			if(firsttime)
			{// reverse geocode only once
				ReverseLocation r2 = new ReverseLocation(MainActivity.this, latitude, longitude);
				r2.start();
				firsttime = false;
			}
			


		}
		
		/**
		 * Provider and status changes are ignored; the last stored coordinates stay in use.
		 */
		public void onProviderDisabled(String provider) {


		}
		
		public void onProviderEnabled(String provider) {


		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) {


		}
	}
	
}
