package norreVel.app.jeebboo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start under Robolectric, which stands in for the phone: it starts the game-server
 * stand-in, gives the device what a phone would, launches SplashScreen as the launcher does,
 * hands each activity the app starts on to Robolectric and prints the screen it reaches.
 * The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	static int devices;

	@Test
	public void start() throws Exception {
		phone();
		System.out.println(screen(launch()));
	}

	/** The game server, a device id, sounds that play and the permissions an installer grants. */
	static void phone() throws Exception {
		server.GameServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		if (phone.getDeviceId() == null)
			shadowOf(phone).setDeviceId("35502193" + System.nanoTime() % 10000000 + ++devices);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pending.incrementAndGet();
			tasks.execute(() -> {
				try {
					task.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Opens the app as the launcher does and follows it to the screen it settles on. */
	static Activity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
		return follow(Robolectric.buildActivity(SplashScreen.class, launcher).setup().get());
	}

	/** Lets the app finish its work, then opens each activity of the app it started, in turn. */
	@SuppressWarnings("unchecked")
	static Activity follow(Activity current) {
		settle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
				&& next.getComponent() != null
				&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			try {
				current = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
						.setup().get();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			settle();
		}
		return current;
	}

	/** Runs the app's AsyncTasks one at a time, as AsyncTask does, counting those not done yet. */
	static final AtomicInteger pending = new AtomicInteger();
	static final ExecutorService tasks = Executors.newSingleThreadExecutor();

	/** Waits until the background work is done and the main looper has run what it posted. */
	static void settle() {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pending.get() == 0 && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Thread-"))
					&& shadowOf(Looper.getMainLooper()).isIdle())
				return;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The Login screen of a first start, reached through the tutorial. */
	static Activity loginScreen() throws Exception {
		phone();
		Activity tutorial = launch();
		for (int i = 0; i < 3; i++)
			click(tutorial, R.id.ibNext);
		return follow(tutorial);
	}

	/** Registers a new player through the Login form and returns the game screen. */
	static MainActivity register(String name, String password) throws Exception {
		Activity login = loginScreen();
		click(login, R.id.it_login_RegisterBtn);
		fillRegisterForm(login, name, password, password);
		return (MainActivity) follow(login);
	}

	static void fillRegisterForm(Activity login, String name, String password, String retyped) {
		type(login, R.id.register_usernameEdit, name);
		type(login, R.id.register_passwordEdit, password);
		type(login, R.id.register_retypePasswordEdit, retyped);
		click(login, R.id.it_register_RegisterButton);
	}

	static Activity logIn(Activity login, String name, String password, boolean remember) {
		click(login, R.id.it_login_LoginBtn);
		type(login, R.id.login_username, name);
		type(login, R.id.login_password, password);
		((android.widget.CheckBox) login.findViewById(R.id.rememberMe)).setChecked(remember);
		click(login, R.id.it_login_LoginViewBtn);
		return follow(login);
	}

	static String newName() {
		return "player" + System.nanoTime() + "@mail.example";
	}

	/** A call to the game server as another device would make it, to set up the other players. */
	static String server(String call, String... fields) throws Exception {
		server.GameServer.start();
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/web_service/" + call).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void account(String name, String password) throws Exception {
		server("register.php", "username", name, "password", Login.MD5(password), "language", "en", "device_id", "other",
				"combid", "1");
	}

	/** Signs the Facebook stand-in in as this account (its JSON) until closed. */
	static AutoCloseable facebookAccount(String json) throws Exception {
		Path me = Files.createTempFile("me", ".json");
		Files.write(me, json.getBytes(StandardCharsets.UTF_8));
		String signedIn = System.setProperty("facebook.me", me.toString());
		return () -> System.setProperty("facebook.me", signedIn);
	}

	/** The newest dialog of this kind that is showing. */
	static <T extends Dialog> T dialog(Class<T> kind) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (kind.isInstance(shown.get(i)) && shown.get(i).isShowing())
				return kind.cast(shown.get(i));
		return null;
	}

	/** Clicks the view showing this text, or the nearest of its parents that listens for clicks. */
	static void clickText(View root, String text) {
		View view = find(root, text);
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		settle();
	}

	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Picks the answer with this text and submits it. */
	static void answer(Activity game, String text) {
		ViewGroup answers = game.findViewById(R.id.tlAnswers);
		for (int i = 0; i < answers.getChildCount(); i++)
			if (texts(answers.getChildAt(i)).trim().equals("[   " + text + "]"))
				answers.getChildAt(i).performClick();
		click(game, R.id.itSubmit);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity and every text it shows. */
	static String screen(Activity activity) {
		return activity.getClass().getSimpleName() + ":" + texts(activity.getWindow().getDecorView());
	}

	static String texts(View view) {
		StringBuilder text = new StringBuilder();
		texts(view, text);
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(" [").append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), text);
	}
}
