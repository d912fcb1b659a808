/*
 * Robolectric tests of the game screen over the server's fixed run of questions. They cover
 * background loading and location listeners, credits and marks for right and wrong answers, polls,
 * streaks, the sweepstake, the golden set, the winners game type and the menu. Each test registers
 * a fresh player and answers through answer, which picks an answer by its text and submits it;
 * mark reads back images as drawable resource ids. Several tests depend on the question order,
 * which starts with the planet, then the spider, then the ocean.
 */
package norreVel.app.jeebboo;

import static norreVel.app.jeebboo.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/** The drawable of the image the app put into this layout, as its resource id. */
	static int mark(Activity game, int layout) {
		// Returns the resource id of the first ImageView in the layout, or 0 if there is none, and
		// 0 is never a valid resource id.
		ViewGroup group = game.findViewById(layout);
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof ImageView)
				return shadowOf(((ImageView) group.getChildAt(i)).getDrawable()).getCreatedFromResId();
		return 0;
	}

	@Test
	public void gameScreenLoadsInTheBackgroundAndStopsLocationUpdatesWhenClosed() throws Exception {
		MainActivity game = register(newName(), "secret1");
		// A second game screen, created but not yet started, so the ProgressDialog can be seen
		// before its background load ends.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, game.getIntent()).create();
		assertNotNull("the sign-in dialog shows while the questions load", dialog(ProgressDialog.class));
		settle();
		assertNull(dialog(ProgressDialog.class));
		assertEquals("Which planet is known as the Red Planet?", text(again.get(), R.id.tvQuestion));
		LocationManager places = game.getSystemService(LocationManager.class);
		int listening = shadowOf(places).getRequestLocationUpdateListeners().size();
		again.destroy();
		// Destroying this instance must remove exactly one listener, its own, and leave the first
		// game's in place.
		assertEquals(listening - 1, shadowOf(places).getRequestLocationUpdateListeners().size());
	}

	@Test
	public void rightAnswerEarnsCreditsAndTheNextQuestionShows() throws Exception {
		MainActivity game = register(newName(), "secret1");
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(37.98);
		here.setLongitude(23.73);
		// Pushing a location fix makes the app look the place up with ReverseLocation, whose log
		// line proves the lookup ran; the loop settles up to 500 times waiting for it.
		shadowOf(game.locationManager).simulateLocation(here);
		for (int wait = 0; wait < 500 && ShadowLog.getLogsForTag("ReverseLocation").isEmpty(); wait++)
			settle();
		assertFalse("the first location was looked up", ShadowLog.getLogsForTag("ReverseLocation").isEmpty());
		answer(game, "Mars");
		assertEquals("10", text(game, R.id.tvCredits));
		assertEquals(R.drawable.correct, mark(game, R.id.myanimLayout));
		assertEquals("How many legs does a spider have?", text(game, R.id.tvQuestion));
	}

	@Test
	public void aGameMarksWrongAnswersPollsStreaksTheSweepstakeAndTheEnd() throws Exception {
		MainActivity game = register(newName(), "secret1");
		answer(game, "Mars");
		// Six is wrong for the spider question, so the wrong mark shows with the right answer,
		// Eight, beneath it.
		answer(game, "Six");
		assertEquals(R.drawable.wrong, mark(game, R.id.myanimLayout));
		assertTrue("the right answer stands under the mark", find(game.findViewById(R.id.myanimLayout), "Eight") != null);
		for (String right : new String[] { "Pacific", "Nile", "1969" })
			answer(game, right);
		answer(game, "100 degrees Celsius");
		answer(game, "Summer");
		String poll = texts(game.findViewById(R.id.myanimLayout));
		// The poll shows each option's share after the vote, with Summer expected at 100% and
		// Winter at 0%.
		assertTrue(poll, poll.contains("[\nSummer] [100%]") && poll.contains("[\nWinter] [0%]"));
		answer(game, "Carbon dioxide");
		// Pacific, Nile, 1969, 100 degrees Celsius and Carbon dioxide make five right in a row, so
		// the poll answer in between neither counts nor breaks the run.
		assertEquals("five right in a row", R.drawable.streak5, mark(game, R.id.myanimLayout4));
		answer(game, "Seven");
		answer(game, "Mercury");
		// Moves the main looper's clock on five seconds so the delayed sweepstake shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		String sweepstake = texts(game.findViewById(R.id.myanimLayout));
		// The sweepstake must show one digit followed by the wacky1 text.
		assertTrue(sweepstake, sweepstake.matches(" \\[\\d\\] \\[" + game.getString(R.string.wacky1) + "\\]"));
		answer(game, "Blue whale");
		answer(game, "Sixty");
		// After the last question, answeredAll replaces the question, linearLayout10 shows and
		// submit is hidden.
		assertEquals(game.getString(R.string.answeredAll), text(game, R.id.tvQuestion));
		assertEquals(View.VISIBLE, game.findViewById(R.id.linearLayout10).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.itSubmit).getVisibility());
	}

	@Test
	public void goldenSetStartsAfterTheThirdAnswerCountsAndEnds() throws Exception {
		MainActivity game = register(newName(), "secret1");
		for (String right : new String[] { "Mars", "Eight", "Pacific" })
			answer(game, right);
		// The golden set opens after the third right answer, and its progress counts up from 0 of
		// 2.
		assertTrue(texts(dialog(GoldStartAlert.class).getWindow().getDecorView()).contains(game.getString(R.string.GoldStartAlrR)));
		assertEquals("Which is the longest river in Africa?", text(game, R.id.tvQuestion));
		assertEquals(" 0 / 2 ", text(game, R.id.goldProg));
		answer(game, "Nile");
		assertEquals(" 1 / 2 ", text(game, R.id.goldProg));
		answer(game, "1969");
		assertTrue(texts(dialog(GoldEndAlert.class).getWindow().getDecorView()).contains(game.getString(R.string.GoldEndAlrR)));
		// After the second golden answer the progress is hidden and the normal questions carry on.
		assertEquals(View.GONE, game.findViewById(R.id.goldProg).getVisibility());
		assertEquals("What is the boiling point of water at sea level?", text(game, R.id.tvQuestion));
	}

	@Test
	public void winnersGameHasNoSkipAndEndsOnTheWinnersPage() throws Exception {
		String name = newName();
		MainActivity game = register(name, "secret1");
		click(game, R.id.itProfile);
		ViewGroup form = game.findViewById(R.id.profile_rootLayout);
		// Finds the spinner showing "Normal game" and selects entry 1, which is expected to give
		// gameType 3.
		for (int i = 0; i < form.getChildCount(); i++)
			if (form.getChildAt(i) instanceof Spinner && texts(form.getChildAt(i)).contains("Normal game"))
				((Spinner) form.getChildAt(i)).setSelection(1);
		click(game, R.id.it_profile_savebtn);
		dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the save leads back to Login, where logging in again brings the new game type
		// into effect.
		game = (MainActivity) logIn(follow(game), name, "secret1", false);
		assertEquals(3, game.gameType);
		assertEquals(View.GONE, game.findViewById(R.id.itSkip).getVisibility());
		assertEquals("Who painted the Mona Lisa?", text(game, R.id.tvQuestion));
		answer(game, "Leonardo da Vinci");
		answer(game, "Au");
		assertNotNull(game.findViewById(R.id.webViewAwards));
		// On the winners page the awards button is disabled.
		assertFalse(game.findViewById(R.id.itAwads).isEnabled());
	}

	@Test
	public void menuRefreshesShowsHelpAndExitOrBackAskThenSignOut() throws Exception {
		MainActivity game = register(newName(), "secret1");
		answer(game, "Mars");
		// Skip moves past the spider question to the ocean one; refresh then brings the spider
		// question back.
		click(game, R.id.itSkip);
		assertEquals("Which ocean is the largest?", text(game, R.id.tvQuestion));
		shadowOf(game).clickMenuItem(R.id.refresh);
		assertEquals("How many legs does a spider have?", text(game, R.id.tvQuestion));
		shadowOf(game).clickMenuItem(R.id.help);
		// Three Next taps go through the help slides and return to the game with its question
		// unchanged.
		for (int slide = 0; slide < 3; slide++)
			click(game, R.id.ibNext);
		assertEquals("How many legs does a spider have?", text(game, R.id.tvQuestion));
		shadowOf(game).clickMenuItem(R.id.exit);
		assertEquals(game.getString(R.string.exitQuestion), shadowOf(dialog(AlertDialog.class)).getMessage().toString());
		// The negative button on the exit question keeps the game open; the positive one on the
		// back question finishes it and kills the process.
		dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(game.isFinishing());
		game.onBackPressed();
		dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
