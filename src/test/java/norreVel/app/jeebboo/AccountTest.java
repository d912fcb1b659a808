/*
 * Robolectric tests of account handling, driven through the real screens with the AppHost helpers.
 * They cover registering, form checks, logging in with remember-me, wrong passwords and unknown
 * players, guest play and its conversion to a full account, social login, the password hash and
 * the location listeners of Login. Fresh names from newName keep the tests' accounts apart, and
 * accounts the app should already find are made on the server with account. Results are read from
 * views, toasts, dialogs and the activities that get started.
 */
package norreVel.app.jeebboo;

import static norreVel.app.jeebboo.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void registerLogsInAndShowsTheFirstQuestion() throws Exception {
		MainActivity game = register(newName(), "secret1");
		assertEquals("Which planet is known as the Red Planet?", text(game, R.id.tvQuestion));
	}

	@Test
	public void registerFormRefusesBadEmailWeakOrMismatchedPasswords() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.it_login_RegisterBtn);
		// Each row breaks one rule: row 0 has a username with no @, row 1 uses "secret" where the
		// others use "secret1", and row 2 retypes a different password. Row i pairs with labels[i]
		// and errors[i].
		String[][] cases = { { "no-email", "secret1", "secret1" }, { newName(), "secret", "secret" },
				{ newName(), "secret1", "secret2" } };
		int[] labels = { R.id.register_username, R.id.register_password, R.id.register_retypePassword };
		int[] errors = { R.string.usernameError, R.string.passwordError, R.string.retypePasswordError };
		for (int i = 0; i < cases.length; i++) {
			fillRegisterForm(login, cases[i][0], cases[i][1], cases[i][2]);
			// Only the label of the faulty field may be red and the other two must be black, which
			// also checks that the previous case's red was reset.
			for (int label = 0; label < labels.length; label++)
				assertEquals(label == i ? Color.RED : Color.BLACK, ((TextView) login.findViewById(labels[label])).getCurrentTextColor());
			assertEquals(login.getString(errors[i]), ShadowToast.getTextOfLatestToast());
			// No started activity means the form did not go on to the game.
			assertNull("nothing is sent", shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void loginShowsQuestionsAndRememberMeFillsTheFormNextTime() throws Exception {
		String name = newName();
		account(name, "secret1");
		// The remember box is ticked so that the next Login screen comes up pre-filled.
		assertTrue(logIn(loginScreen(), name, "secret1", true) instanceof MainActivity);
		Activity login = loginScreen();
		// Opening the login form on a new start is what shows the remembered name, password and
		// ticked box.
		click(login, R.id.it_login_LoginBtn);
		assertEquals(name, text(login, R.id.login_username));
		assertEquals("secret1", text(login, R.id.login_password));
		assertTrue(((CheckBox) login.findViewById(R.id.rememberMe)).isChecked());
	}

	@Test
	public void loginToastsAWrongPasswordOrAnUnknownPlayer() throws Exception {
		String name = newName();
		account(name, "secret1");
		Activity login = logIn(loginScreen(), name, "secret2", false);
		assertEquals(login.getString(R.string.wrongpw), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username, newName());
		// A second attempt on the same screen uses a name that was never registered; follow must
		// then stay on Login.
		click(login, R.id.it_login_LoginViewBtn);
		assertEquals(login.getString(R.string.loginFail), ShadowToast.getTextOfLatestToast());
		assertTrue(follow(login) instanceof Login);
	}

	/** Starts the app and plays as a guest. */
	static Activity demo() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.it_ibDemo);
		return follow(login);
	}

	@Test
	public void guestPlaysAfterDemoSeesGuestAlertsAndNextDemoLogsStraightIn() throws Exception {
		Activity game = demo();
		// Guest play gets a generated username ending in this domain.
		assertTrue(MainActivity.username.endsWith("@jeebboo-guest.com"));
		assertEquals(game.getString(R.string.guestFirstAlert), shadowOf(dialog(AlertDialog.class)).getMessage().toString());
		// The negative button closes the first guest alert, so the challenge button can be
		// reached.
		dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		click(game, R.id.chal_logo_bnt);
		assertEquals(game.getString(R.string.guestChallenge), shadowOf(dialog(AlertDialog.class)).getMessage().toString());
		// A second demo start goes straight to the game, with no further login step.
		assertTrue(demo() instanceof MainActivity);
	}

	@Test
	public void guestConvertsFromTheProfileAndKeepsItsCredits() throws Exception {
		Activity game = demo();
		answer(game, "Mars");
		// One right answer is worth 10 credits, and the same 10 must still be there after the
		// conversion checked below.
		assertEquals("10", text(game, R.id.tvCredits));
		click(game, R.id.itProfile);
		// The guest register button in the profile leads back to Login, where the register form is
		// filled.
		click(game, R.id.it_ivGuestReg);
		Activity login = follow(game);
		String name = newName();
		fillRegisterForm(login, name, "secret1", "secret1");
		game = follow(login);
		assertEquals(name, MainActivity.username);
		assertEquals("10", text(game, R.id.tvCredits));
	}

	@Test
	public void facebookIconRegistersAndLogsInTheSignedInAccount() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.iv_fbLogin);
		Activity game = follow(login);
		assertTrue(screen(game), game instanceof MainActivity);
		// With no facebook.me property set, the signed-in account is expected to report this
		// address as the username.
		assertEquals("fay.reader@facebook.example", MainActivity.username);
		assertEquals("Which planet is known as the Red Planet?", text(game, R.id.tvQuestion));
	}

	@Test
	public void passwordIsSentAsTheWholeMd5Hex() {
		// Compares the whole 32-character lowercase hex digest of a fixed input, so a shortened or
		// reformatted digest fails.
		assertEquals("06c7e2506aef6e6f299495f6f1fb0f78", Login.MD5("secret11"));
	}

	@Test
	public void loginOpensWithoutADeviceIdAndStopsLocationUpdatesWhenClosed() throws Exception {
		phone();
		// phone() has just given the device an id, so it is cleared here to open Login without
		// one.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(null);
		ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
		settle();
		LocationManager places = login.get().getSystemService(LocationManager.class);
		// Login must have at least one location listener registered while open, and destroy must
		// remove all of them.
		assertFalse(shadowOf(places).getRequestLocationUpdateListeners().isEmpty());
		login.destroy();
		assertTrue(shadowOf(places).getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void facebookAccountWithoutAnEmailShowsTheErrorAndFreesTheIcon() throws Exception {
		// Try-with-resources puts the previous facebook.me value back at the end of the block, so
		// later tests see the default account again.
		try (AutoCloseable account = facebookAccount("{\"id\":\"100002\",\"name\":\"No Mail\"}")) {
			Activity login = loginScreen();
			click(login, R.id.iv_fbLogin);
			settle();
			// The positive button closes the error; afterwards the icon must be enabled again and
			// no new activity started.
			dialog(FBErrorAlert.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
			assertTrue(login.findViewById(R.id.iv_fbLogin).isEnabled());
			assertTrue(follow(login) instanceof Login);
		}
	}
}
