/*
 * Loads the signed-in user's profile from a web service, builds an editable form from it, and
 * posts the edited values back before signing the user out. The constructor shows or hides the
 * guest-registration control and starts ProgThread. Its background step fetches the profile and
 * fills the parallel lists myfield, mytitle, mytype and vMyObjects, and its UI step turns each
 * field into a view kept at the same index in myView. The save button goes through relogin, which
 * after confirmation runs ProfilePostNewData off the UI thread and, if it reported no error,
 * starts SIGNOUTTHREAD, which opens the login screen and ends the process. The flags httperror,
 * Errorfound and DataRetrieved carry results from the background steps to the UI steps.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

public class MyProfileClass {
	/**
	 * One client serves both the profile read and the profile write; the logoff request builds its
	 * own.
	 */
	private HttpClient httpclient = new DefaultHttpClient();
	private final String fullProfileUrl = "https://api.example/web_service/get_profile.php";

	private HttpPost profilehttppost = new HttpPost(fullProfileUrl);
	private HttpPost profileNewhttppost = new HttpPost("https://api.example/web_service/set_profile.php");
	/**
	 * Holds the body of the most recent response from either request; each request overwrites it.
	 */
	private HttpEntity entity;
	private JSONArray result_array = null;
	/**
	 * Raw field objects from the server, kept at the same index as myfield, mytitle and mytype
	 * once the sname entry has been removed.
	 */
	private ArrayList<JSONObject> vMyObjects = new ArrayList<JSONObject>();
	private ArrayList<String> myfield = new ArrayList<String>();
	private ArrayList<String> mytitle = new ArrayList<String>();
	private ArrayList<String> mytype = new ArrayList<String>();
	/**
	 * One list of server ids per combo or radio group field, in the order those fields appear;
	 * ProfilePostNewData walks it with its own counter, so its order must match the order the
	 * views were built.
	 */
	private ArrayList<ArrayList<String>> selectionId = new ArrayList<ArrayList<String>>();
	/**
	 * The input view for each field, at the field's index in myfield, so ProfilePostNewData can
	 * post view i under field name i.
	 */
	private ArrayList<View> myView = new ArrayList<View>();
	TextView profileBtn;
	LinearLayout myrootLayout;
	TextView submitBtn;
	private boolean DataRetrieved = false;
	private boolean Errorfound = false;
	private boolean httperror = false;
	private String mycombID;
	private String mycombIdTitle;
	private String mystrvalue;
	private String mystrstatus;
	/**
	 * Server combid value read at load time. It stays -2 when that value is not all digits, so
	 * oldmycombID - 2 is -4, which no selected spinner position equals, and a save then flags a
	 * new network.
	 */
	private int oldmycombID = -2;
	/**
	 * Set when the save button is pressed or when the location market selection differs from the
	 * loaded one; relogin only opens its dialog while it is true.
	 */
	public boolean newnetwork = Boolean.FALSE;

	String myusername;
	String sessionID;
	Activity myactivity;
	private int whereiscombo = -5;
	/**
	 * Set by the guest-registration control and read by SIGNOUTTHREAD to tell the login screen
	 * that the user is a guest.
	 */
	public boolean convertme = false;

	// this is the MyProfileClass constructor
	public MyProfileClass(Activity activity, String username, String sessID) {
		// need the activity specials
		myusername = username;
		myactivity = activity;
		sessionID = sessID;
		// Guest accounts are recognised only by this text in the username; only they get the
		// registration control, which signs out and returns to login flagged as a guest.
		if (myusername.contains("jeebboo-guest.com")) {
			TextView ivGuestReg = (TextView) myactivity.findViewById(R.id.it_ivGuestReg);
			try {
				ivGuestReg.setTypeface(Typeface.createFromAsset(myactivity.getAssets(), "tahomabd.ttf"));
			} catch (Exception e) {
				// it won't change the default font
			}
			ivGuestReg.setVisibility(View.VISIBLE);
			ivGuestReg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					convertme = true;
					new SIGNOUTTHREAD().execute();
				}
			});
		} else {
			TextView ivGuestReg = (TextView) myactivity.findViewById(R.id.it_ivGuestReg);
			ivGuestReg.setVisibility(View.GONE);
		}
		// Starts the profile load; its onPreExecute also wires the save button, so the form has no
		// save action before this runs.
		new ProgThread().execute();
	}

	// this is the code taking care of the interaction with server for
	private Runnable serverNotConnecting = new Runnable() {
		// Posted with runOnUiThread because the request methods run on background threads and the
		// toast must be shown on the UI thread.
		public void run() {
			Toast.makeText(myactivity.getApplicationContext(), myactivity.getResources().getText(R.string.serverNotConnecting),
					Toast.LENGTH_SHORT).show();
		}
	};

	// retrieving the profile data
	private boolean ProfileRetrieveData() {
		// Returns true only when the response parsed and held a profile array, which is left in
		// result_array. A missing entity or a JSON error shows the server toast but leaves
		// httperror false. Any other exception sets httperror without a toast, including the
		// NullPointerException thrown when convertStreamToJSONObject returns null for a non-JSON
		// body.
		Boolean dataRead = false;
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("sessionid", this.sessionID));
			nameValuePairs.add(new BasicNameValuePair("username", this.myusername));
			profilehttppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(profilehttppost);
			entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				try {
					JSONObject json = convertStreamToJSONObject(instream);
					result_array = json.getJSONArray("profile");
					dataRead = true;
				} catch (JSONException e) {
					myactivity.runOnUiThread(serverNotConnecting);
				}
			} else {
				myactivity.runOnUiThread(serverNotConnecting);
			}
		} catch (Exception e) {
			httperror = true;
		}
		return dataRead;
	}

	// this is the code taking care of the interaction with server for
	// submitting the new data
	private void ProfilePostNewData() {
		String jsresponse = null;
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("sessionid", this.sessionID));
			nameValuePairs.add(new BasicNameValuePair("username", this.myusername));
			// Counts the combo and radio group fields seen so far, to pick the matching id list in
			// selectionId; the location market spinner has no id list and does not advance it.
			int selectionid_counter = 0;
			for (int i = 0; i < myView.size(); i++) {
				// The view kind is read from the class name in toString(), and entry i of myView
				// is posted under field name i.
				if (myView.get(i).toString().contains("EditText")) {
					nameValuePairs.add(new BasicNameValuePair(myfield.get(i), ((EditText) myView.get(i)).getText().toString()));
				} else if (myView.get(i).toString().contains("Spinner")) {
					if (myfield.get(i).equals("combid")) {
						// the combo for the location market is different (its
						// ID is correlated to full country list and not to the
						// selected list)
						if ((this.oldmycombID - 2) != (int) ((AbsSpinner) myView.get(i)).getSelectedItemId()) {
							this.newnetwork = Boolean.TRUE;
						}
						// Position p is sent as entry p + 1 of the comboId array, matching the
						// country list that starts at index 1; for example, position 3 sends
						// comboId[4].
						nameValuePairs.add(new BasicNameValuePair(myfield.get(i), decodeListPosToCompId(((AbsSpinner) myView.get(i))
								.getSelectedItemPosition())));
					} else {
						// The selected position indexes this field's id list, so position 2 sends
						// the id of the third option as received from the server.
						nameValuePairs.add(new BasicNameValuePair(myfield.get(i), String.valueOf(selectionId.get(selectionid_counter).get(
								(int) ((AbsSpinner) myView.get(i)).getSelectedItemId()))));
						selectionid_counter++;
					}
				} else if (myView.get(i).toString().contains("CheckBox")) {
					if (((CheckBox) myView.get(i)).isChecked()) {
						nameValuePairs.add(new BasicNameValuePair(myfield.get(i), "1"));
					} else {
						nameValuePairs.add(new BasicNameValuePair(myfield.get(i), "0"));
					}
				} else if (myView.get(i).toString().contains("RadioGroup")) {
					RadioGroup radioGroup = (RadioGroup) myView.get(i);
					// the checked id is a view id, the selection list is indexed by position
					int checkedPos = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
					// When no button is checked the position is negative and the field is left
					// out, but the counter still advances so later fields keep their own id lists.
					if (checkedPos >= 0)
						nameValuePairs.add(new BasicNameValuePair(myfield.get(i), String.valueOf(selectionId.get(selectionid_counter).get(
								checkedPos))));
					selectionid_counter++;
				}
			}
			profileNewhttppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(profileNewhttppost);
			entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				try {
					JSONObject json = convertStreamToJSONObject(instream);
					jsresponse = json.getString("status");
				} catch (JSONException e) {
				}
			}
			// Only a status of "1" counts as saved; a missing entity or any other status sets
			// httperror here, a non-JSON body sets it through the outer catch, and relogin then
			// skips the sign-out.
			if ("1".equals(jsresponse)) {
				myactivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(myactivity, myactivity.getResources().getText(R.string.profileChangedSuccess), Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			} else {
				httperror = true;
				myactivity.runOnUiThread(serverNotConnecting);
			}
		} catch (Exception e) {
			httperror = true;
		}
	}

	/**
	 * Reads the whole stream line by line, closes it, and parses the text as one JSON object. A
	 * read error keeps whatever text was gathered, and a parse error returns null, so callers get
	 * null for a body that is not JSON.
	 */
	private JSONObject convertStreamToJSONObject(InputStream is) {
		JSONObject json_data = null;
		String result = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line gets its newline back, which the JSON parser treats as whitespace.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		result = sb.toString();
		try {
			json_data = new JSONObject(result);
		} catch (JSONException e) {
		}
		return json_data;

	}

	// this is the MD5 hex digest code
	public static String MD5(String md5) {
		// Hashes the string's bytes in the platform default charset, so the same text can give a
		// different digest where that charset differs.
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
		}
		m.update(md5.getBytes());
		// Signum 1 keeps the digest positive; leading zeros are kept, always 32 hex digits.
		return String.format("%032x", new BigInteger(1, m.digest()));
	}

	private void relogin() {

		// Runs only when newnetwork is set, and the save button always sets it first, so every
		// save asks for confirmation. "Yes" posts the form in the background and, once it is
		// saved, signs out, which ends at the login screen.
		if (this.newnetwork) {
			AlertDialog.Builder builder = new AlertDialog.Builder(myactivity);
			builder.setMessage(myactivity.getResources().getString(R.string.reLogIn)).setCancelable(false)
					.setPositiveButton(myactivity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new AsyncTask<Void, Void, Void>() {
								protected Void doInBackground(Void... params) {
									// Cleared before the post so that onPostExecute sees only this
									// save's outcome.
									httperror = false;
									ProfilePostNewData();
									return null;
								}

								protected void onPostExecute(Void result) {
									if (!httperror)
										new SIGNOUTTHREAD().execute();
								}
							}.execute();
							// The dialog closes at once; the post and any sign-out go on in the
							// background task.
							dialog.cancel();
						}
					}).setNegativeButton(myactivity.getResources().getString(R.string.abort), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Loads the profile off the UI thread, then builds the form on the UI thread.
	 */
	private class ProgThread extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pgr;

		@Override
		protected void onPreExecute() {
			// Cleared so that any failure seen by onPostExecute comes from this load.
			httperror = false;
			pgr = ProgressDialog.show(myactivity, "",
					myactivity.getResources().getString(R.string.processingData), true, true);
			myrootLayout = (LinearLayout) myactivity.findViewById(R.id.profile_rootLayout);
			myrootLayout.setGravity(Gravity.CENTER);
			submitBtn = (TextView) myactivity.findViewById(R.id.it_profile_savebtn);
			try {
				submitBtn.setTypeface(Typeface.createFromAsset(myactivity.getAssets(), "tahomabd.ttf"));
			} catch (Exception e) {
				// it won't change the default font
			}
			submitBtn.setOnClickListener(myClickListener);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Retrieve the data
			int sname_pos = -1;
			DataRetrieved = ProfileRetrieveData();
			if (DataRetrieved) {
				try {
					for (int i = 0; i < result_array.length(); i++) {
						vMyObjects.add(result_array.getJSONObject(i));
					}
				} catch (JSONException e) {
					Errorfound = true;
				}
				try {
					for (int i = 0; i < vMyObjects.size(); i++) {
						// The sname field gets no form entry. Its index is remembered and its
						// object removed after the loop, so vMyObjects lines up again with
						// myfield, mytitle and mytype; with fields name, sname and gender, gender
						// moves from index 2 to 1.
						if (vMyObjects.get(i).getString("field_id").equals("sname")) {
							sname_pos = i;
						} else {
							myfield.add(vMyObjects.get(i).getString("field_id"));
							// The title "NickName" later matches "Nickname" in serverToLocal,
							// which ignores case, and so is shown with the localized nickname
							// label.
							if (vMyObjects.get(i).getString("field_id").equals("name")) {
								mytitle.add("NickName");
							} else {
								mytitle.add(vMyObjects.get(i).getString("field_title"));
							}

							mytype.add(vMyObjects.get(i).getString("field_type"));
						}
					}
					if (sname_pos != -1) {
						vMyObjects.remove(sname_pos);
					}
				} catch (JSONException e) {
					Errorfound = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Errorfound is checked before httperror. When neither is set but no data came back,
			// the profile button is still disabled and the dialog dismissed, with no form shown.
			if (Errorfound) {
				pgr.dismiss();
				Toast.makeText(myactivity.getApplicationContext(), myactivity.getResources().getText(R.string.errorReadingData),
						Toast.LENGTH_SHORT).show();
			} else if (httperror) {
				pgr.dismiss();
				Toast toast = Toast.makeText(myactivity, myactivity.getResources().getText(R.string.httperror), Toast.LENGTH_LONG);
				toast.show();
			} else {
				profileBtn = (TextView) myactivity.findViewById(R.id.itProfile);
				profileBtn.setEnabled(false);
				profileBtn.setBackgroundResource(R.drawable.btn_profile2);
				if (DataRetrieved) {
					// Each field type below adds one view, and myView.get(i) right after the add
					// relies on myView holding exactly i entries beforehand, so every earlier
					// field must have added one view.
					for (int i = 0; i < myfield.size(); i++) {
						ArrayList<String> myvalue = new ArrayList<String>();
						ArrayList<String> myvalueid = new ArrayList<String>();
						ArrayList<String> myvaluestatus = new ArrayList<String>();
						TextView title = new TextView(myactivity.getApplicationContext());
						title.setText(serverToLocal(mytitle.get(i)));
						title.setTextColor(Color.BLACK);
						TableLayout.LayoutParams LayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
								TableLayout.LayoutParams.WRAP_CONTENT);
						title.setLayoutParams(LayoutParams);
						myrootLayout.addView(title);
						if (mytype.get(i).equals("text")) {
							try {
								mystrvalue = (vMyObjects.get(i).getString("field_value"));
							} catch (JSONException e) {
								Toast.makeText(myactivity.getApplicationContext(),
										myactivity.getResources().getText(R.string.errorReadingData), Toast.LENGTH_SHORT).show();
								pgr.dismiss();
								// A field whose value cannot be read stops the build, leaving the
								// fields built so far on screen and the save button hidden.
								return;
							}
							myView.add(new EditText(myactivity.getApplicationContext()));
							((EditText) myView.get(i)).setText(mystrvalue);
							TableLayout.LayoutParams LayoutParams2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
									TableLayout.LayoutParams.WRAP_CONTENT);
							myView.get(i).setLayoutParams(LayoutParams2);
							myrootLayout.addView(myView.get(i));
						} else if (mytype.get(i).equals("num")) {
							try {
								mystrvalue = (vMyObjects.get(i).getString("field_value"));
							} catch (JSONException e) {
								Toast.makeText(myactivity.getApplicationContext(),
										myactivity.getResources().getText(R.string.errorReadingData), Toast.LENGTH_SHORT).show();
								pgr.dismiss();
								return;
							}
							myView.add(new EditText(myactivity.getApplicationContext()));
							((EditText) myView.get(i)).setInputType(InputType.TYPE_CLASS_NUMBER);
							((EditText) myView.get(i)).setText(mystrvalue);
							TableLayout.LayoutParams LayoutParams2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
									TableLayout.LayoutParams.WRAP_CONTENT);
							myView.get(i).setLayoutParams(LayoutParams2);
							myrootLayout.addView(myView.get(i));
						} else if (mytype.get(i).equals("desc")) {
							try {
								mystrvalue = (vMyObjects.get(i).getString("field_value"));
							} catch (JSONException e) {
								Toast.makeText(myactivity.getApplicationContext(),
										myactivity.getResources().getText(R.string.errorReadingData), Toast.LENGTH_SHORT).show();
								pgr.dismiss();
								return;
							}
							myView.add(new EditText(myactivity.getApplicationContext()));
							((EditText) myView.get(i)).setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
							((EditText) myView.get(i)).setText(mystrvalue);
							TableLayout.LayoutParams LayoutParams2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
									TableLayout.LayoutParams.WRAP_CONTENT);
							myView.get(i).setLayoutParams(LayoutParams2);
							myrootLayout.addView(myView.get(i));
						} else if (mytype.get(i).equals("combo")) {
							try {
								for (int j = 0; j < vMyObjects.get(i).getJSONArray("field_value").length(); j++) {
									myvalue.add(serverToLocal(vMyObjects.get(i).getJSONArray("field_value").getJSONObject(j)
											.getString("value")));
									myvalueid.add(vMyObjects.get(i).getJSONArray("field_value").getJSONObject(j).getString("id"));
									myvaluestatus.add(vMyObjects.get(i).getJSONArray("field_value").getJSONObject(j).getString("status"));
								}
							} catch (JSONException e) {
								Toast.makeText(myactivity.getApplicationContext(),
										myactivity.getResources().getText(R.string.errorReadingData), Toast.LENGTH_SHORT).show();
								pgr.dismiss();
								return;
							}
							selectionId.add(myvalueid);
							myView.add(new Spinner(myactivity));
							ArrayAdapter<String> myadapter = new ArrayAdapter<String>(myactivity, R.layout.list_item, myvalue);
							myadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							((Spinner) myView.get(i)).setAdapter(myadapter);
							// Every option with status "1" is selected in turn, so the last such
							// option ends up selected; with none, the spinner keeps its first
							// option.
							for (int j = 0; j < myvaluestatus.size(); j++) {
								if (myvaluestatus.get(j).equals("1")) {
									((Spinner) myView.get(i)).setSelection(j);
								}
							}
							TableLayout.LayoutParams LayoutParams2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
									TableLayout.LayoutParams.WRAP_CONTENT);
							myView.get(i).setLayoutParams(LayoutParams2);
							myrootLayout.addView(myView.get(i));
						} else if (mytype.get(i).equals("checkbox")) {
							LinearLayout mylLayout = new LinearLayout(myactivity.getApplicationContext());
							myView.add(new CheckBox(myactivity.getApplicationContext()));
							TextView mytext = new TextView(myactivity.getApplicationContext());
							// If either key is missing, the value left in the shared field from an
							// earlier field is used instead.
							try {
								mystrvalue = (vMyObjects.get(i).getString("field_value"));
								mystrstatus = (vMyObjects.get(i).getString("field_status"));
							} catch (JSONException e) {
							}
							mytext.setText(mystrvalue);
							if ("1".equals(mystrstatus)) {
								((CheckBox) myView.get(i)).setChecked(true);
							} else {
								((CheckBox) myView.get(i)).setChecked(false);
							}
							mylLayout.setOrientation(LinearLayout.HORIZONTAL);
							mylLayout.addView(mytext);
							mylLayout.addView(myView.get(i));
							myrootLayout.addView(mylLayout);
						} else if (mytype.get(i).equals("radiogroup")) {
							try {
								for (int j = 0; j < vMyObjects.get(i).getJSONArray("field_value").length(); j++) {
									// Unlike combo options, radio labels are shown as received,
									// without going through serverToLocal.
									myvalue.add(vMyObjects.get(i).getJSONArray("field_value").getJSONObject(j).getString("value"));
									myvalueid.add(vMyObjects.get(i).getJSONArray("field_value").getJSONObject(j).getString("id"));
									myvaluestatus.add(vMyObjects.get(i).getJSONArray("field_value").getJSONObject(j).getString("status"));
								}
							} catch (JSONException e) {
								Toast.makeText(myactivity.getApplicationContext(),
										myactivity.getResources().getText(R.string.errorReadingData), Toast.LENGTH_SHORT).show();
								pgr.dismiss();
								return;
							}
							selectionId.add(myvalueid);
							myView.add(new RadioGroup(myactivity.getApplicationContext()));
							for (int j = 0; j < myvalue.size(); j++) {
								RadioButton myrbtn = new RadioButton(myactivity.getApplicationContext());
								myrbtn.setText(myvalue.get(j));
								((RadioGroup) myView.get(i)).addView(myrbtn);
								if (myvaluestatus.get(j).equals("1")) {
									myrbtn.setChecked(true);
								} else {
									myrbtn.setChecked(false);
								}
							}
							myrootLayout.addView(myView.get(i));
						} else if (mytype.get(i).equals("combid")) {
							// Any exception in this block ends it without a message, so the
							// location market field may not be shown.
							try {
								mycombID = (vMyObjects.get(i).getString("field_value"));
								mycombIdTitle = (vMyObjects.get(i).getString("field_title"));
								// load CountryLanguage List
								String[] countryCodes = myactivity.getResources().getStringArray(R.array.countryCodes);
								String[] countryText = myactivity.getResources().getStringArray(R.array.countryText);
								String[] langText = myactivity.getResources().getStringArray(R.array.langText);
								ArrayList<String> countryLanguageList = new ArrayList<String>();
								// Index 0 of the resource arrays is skipped, so list position p
								// shows array entry p + 1; only entries 1 and 2 also show their
								// language.
								for (int x = 1; x < countryCodes.length; x++) {
									if (x < 3)
										countryLanguageList.add(countryText[x].toUpperCase() + " (" + langText[x].toUpperCase() + ")");
									else
										countryLanguageList.add(countryText[x].toUpperCase());
								}
								ArrayAdapter<String> myadapter = new ArrayAdapter<String>(myactivity, R.layout.list_item, countryLanguageList);
								myadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								myView.add(new Spinner(myactivity));
								((Spinner) myView.get(i)).setAdapter(myadapter);
								// Stored id k is shown at list position k - 2: id 5 selects
								// position 3, the entry at array index 4. An id whose position is
								// past the list end falls back to the first entry, and a
								// non-numeric value leaves the default selection with oldmycombID
								// at -2.
								if (mycombID.matches("\\d+")) {
									oldmycombID = Integer.valueOf(mycombID);

									if ((((oldmycombID) - 2) >= ((Spinner) myView.get(i)).getCount()))
										((Spinner) myView.get(i)).setSelection(0); //failsafe here
									else
										((Spinner) myView.get(i)).setSelection((oldmycombID) - 2);
								}
								whereiscombo = i;

								myrootLayout.addView(myView.get(i));
							} catch (Exception e) {

							}
						}
					}
					// The save button appears only after the whole form was built.
					submitBtn.setVisibility(View.VISIBLE);
				}
				pgr.dismiss();
			}
		}
	};

	/**
	 * Bound to the save button in ProgThread.onPreExecute; the save itself only happens from
	 * relogin's confirmation dialog.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			newnetwork = Boolean.TRUE;
			relogin();
		}
	};

	/**
	 * Maps a location market list position to its code by skipping entry 0 of comboId, so comboId
	 * must line up with countryCodes: position 0 returns comboId[1].
	 */
	private String decodeListPosToCompId(int listPos) {
		String[] combIDCodes = myactivity.getResources().getStringArray(R.array.comboId);
		return combIDCodes[listPos + 1];
	}

	/**
	 * Translates the server's English labels, ignoring case, into the app's string resources. Any
	 * other text, or a lookup that fails or gives null, is returned unchanged.
	 */
	private String serverToLocal(String serverString) {
		String localString = serverString;

		try {

			if (serverString.equalsIgnoreCase("First name")) {
				localString = myactivity.getString(R.string.server_name);
			} else if (serverString.equalsIgnoreCase("Last name")) {
				localString = myactivity.getString(R.string.server_surname);
			} else if (serverString.equalsIgnoreCase("Gender")) {
				localString = myactivity.getString(R.string.server_gender);
			} else if (serverString.equalsIgnoreCase("Network")) {
				localString = myactivity.getString(R.string.server_network);
			} else if (serverString.equalsIgnoreCase("Sub Networks")) {
				localString = myactivity.getString(R.string.server_subnetwork);
			} else if (serverString.equalsIgnoreCase("Ranking Style")) {
				localString = myactivity.getString(R.string.server_ranking);
			} else if (serverString.equalsIgnoreCase("Male")) {
				localString = myactivity.getString(R.string.server_male);
			} else if (serverString.equalsIgnoreCase("Female")) {
				localString = myactivity.getString(R.string.server_female);
			} else if (serverString.equalsIgnoreCase("Nickname")) {
				localString = myactivity.getString(R.string.server_nickname);
			}
		} catch (Exception e) {
		}
		if (localString == null)
			localString = serverString;
		return localString;
	}

	/**
	 * Tells the server to end the session, then moves to the login screen whether or not that
	 * request succeeded.
	 */
	public class SIGNOUTTHREAD extends AsyncTask<Void, Void, Void> {
		boolean httperror4;
		static final String postonexiturl = "https://api.example/web_service/logoff.php";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			httperror4 = false;
			try {
				List<NameValuePair> postonexit = new ArrayList<NameValuePair>(2);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(postonexiturl);
				postonexit.add(new BasicNameValuePair("username", myusername));
				postonexit.add(new BasicNameValuePair("sessionid", sessionID));
				httppost.setEntity(new UrlEncodedFormEntity(postonexit));
				HttpResponse responseonexit = httpclient.execute(httppost);
				// The response body is not read; only a thrown exception counts as a failure.
				responseonexit.getEntity();
			} catch (Exception e) {
				httperror4 = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent i = new Intent(myactivity, Login.class);
			// The login screen is told that the user is a guest only when the guest-registration
			// control started this sign-out.
			if (myusername.contains("jeebboo-guest") && convertme)
				i.putExtra("imGuest", true);
			i.putExtra("fromProfile", true);
			myactivity.startActivity(i);
			myactivity.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
