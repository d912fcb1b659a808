/*
 * Robolectric tests of app start. They cover the login screen showing a banner or the image
 * flipper depending on the locale, and stepping through the splash tutorial. They check that its
 * don't-show-again box decides whether the next launch starts at the tutorial or at the login.
 * They also cover the offline dialog's retry and exit buttons and the password reminder opening a
 * browser intent.
 */
package norreVel.app.jeebboo;

import static norreVel.app.jeebboo.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsLoginWithTheBannerOfTheLocale() throws Exception {
		Activity login = loginScreen();
		assertTrue(login instanceof Login);
		assertEquals(View.VISIBLE, login.findViewById(R.id.llRemote).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.viewFlipper1).getVisibility());
		// The screen text returned by screen() must list the three buttons in this order.
		assertTrue(screen(login).contains("[Register] [Demo] [Login]"));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void withoutABannerTheImageFlipperStays() throws Exception {
		Activity login = loginScreen();
		assertEquals(View.VISIBLE, login.findViewById(R.id.viewFlipper1).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.llRemote).getVisibility());
	}

	@Test
	public void tutorialStepsToLoginAndDontShowAgainSkipsItNextTime() throws Exception {
		phone();
		Activity splash = launch();
		ViewFlipper slides = splash.findViewById(R.id.viewFlipper1);
		assertEquals(3, slides.getChildCount());
		((CheckBox) splash.findViewById(R.id.cbnomoreTut)).setChecked(true);
		// Two clicks move through slides 0 and 1. The activity is still the splash screen on slide
		// 2, and only the third click leads to Login.
		for (int slide = 0; slide < 2; slide++) {
			assertEquals(slide, slides.getDisplayedChild());
			click(splash, R.id.ibNext);
		}
		assertEquals(2, slides.getDisplayedChild());
		assertTrue(follow(splash) instanceof SplashScreen);
		click(splash, R.id.ibNext);
		assertTrue(follow(splash) instanceof Login);
		assertTrue(launch() instanceof Login);
	}

	@Test
	public void withoutTheTickTheTutorialShowsAgain() throws Exception {
		// The login screen is reached without ticking the box, so the next launch starts at the
		// tutorial again.
		loginScreen();
		Activity again = launch();
		assertTrue(again instanceof SplashScreen);
		assertNotNull(again.findViewById(R.id.ibNext));
	}

	@Test
	public void noConnectionOffersRetryAndExit() throws Exception {
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A null active network makes the connectivity manager report no connection, which is
		// meant to trigger the offline dialog.
		shadowOf(network).setActiveNetworkInfo(null);
		Activity login = loginScreen();
		AlertDialog offline = dialog(AlertDialog.class);
		assertEquals(login.getString(R.string.requireInternetConnection), shadowOf(offline).getMessage().toString());
		// The positive button is the retry. Once the pending work settles, no dialog may remain.
		offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertNull("the probe reached the server", dialog(AlertDialog.class));
		login = loginScreen();
		// A fresh login screen brings the dialog back. Its negative button must finish the
		// activity.
		dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(login.isFinishing());
	}

	@Test
	public void passwordReminderOpensTheRecoveryPage() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.it_login_LoginBtn);
		click(login, R.id.tvPWreminder);
		// The reminder must start a view intent carrying the recovery page's address rather than
		// handle recovery in the app.
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.site.example/recovery.php", browser.getDataString());
	}
}
