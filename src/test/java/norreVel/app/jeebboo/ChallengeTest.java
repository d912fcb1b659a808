/*
 * Robolectric tests of challenges between players. They cover challenging by email or from a list,
 * the errors for bad input, playing now or later, marking oneself available, playing an invitation
 * from the inbox and sharing a finished golden set. Opponents and invitations are set up by direct
 * server calls made as another device, while the player under test acts only through the screens.
 * Dialogs are found with dialog and tapped by their visible text through clickText, which settles
 * the app after each tap.
 */
package norreVel.app.jeebboo;

import static norreVel.app.jeebboo.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	/**
	 * A dialog's views live under its window's decor view, which is the root that find and
	 * clickText search.
	 */
	static View screenOf(Dialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	/** Another player, available for challenges; returns its nickname. */
	static String opponent(String name) throws Exception {
		account(name, "secret1");
		server("challenge_available.php", "username", name, "challenge_status", "1");
		return name.split("@")[0];
	}

	@Test
	public void challengeByEmailPlaysItsQuestionsNow() throws Exception {
		String other = newName();
		opponent(other);
		MainActivity game = register(newName(), "secret1");
		click(game, R.id.chal_logo_bnt);
		clickText(screenOf(dialog(ChallengeChoiceAlert.class)), game.getString(R.string.enterEmail));
		Dialog byEmail = dialog(myCustomAlertDialog.class);
		// The first focusable view of the email dialog is taken to be its email box.
		EditText email = (EditText) screenOf(byEmail).getFocusables(View.FOCUS_FORWARD).get(0);
		email.setText(other);
		clickText(screenOf(byEmail), game.getString(R.string.challenge));
		clickText(screenOf(dialog(ShowPlayChallengeAlert.class)), game.getString(R.string.chc_playnow));
		// gameType 4 is expected for a challenge game, along with the challenge background on the
		// question.
		assertEquals(4, game.gameType);
		assertEquals("Which planet is known as the Red Planet?", text(game, R.id.tvQuestion));
		assertEquals(R.drawable.chall_q_bg, shadowOf(game.findViewById(R.id.tvQuestion).getBackground()).getCreatedFromResId());
	}

	@Test
	public void badEmailNoPickAndPlayLaterAndTheAvailabilityTick() throws Exception {
		String other = newName();
		String nickname = opponent(other);
		MainActivity game = register(newName(), "secret1");
		click(game, R.id.chal_logo_bnt);
		clickText(screenOf(dialog(ChallengeChoiceAlert.class)), game.getString(R.string.enterEmail));
		// Tapping challenge with the email box left empty must give the novalidun toast.
		clickText(screenOf(dialog(myCustomAlertDialog.class)), game.getString(R.string.challenge));
		assertEquals(game.getString(R.string.novalidun), ShadowToast.getTextOfLatestToast());
		// The count is kept so the unknown-player case must add one new toast and not just leave
		// the old one as the latest.
		int toasts = ShadowToast.shownToastCount();
		((EditText) screenOf(dialog(myCustomAlertDialog.class)).getFocusables(View.FOCUS_FORWARD).get(0)).setText(newName());
		clickText(screenOf(dialog(myCustomAlertDialog.class)), game.getString(R.string.challenge));
		settle();
		assertEquals("an unknown player is told", toasts + 1, ShadowToast.shownToastCount());
		assertEquals(game.getString(R.string.novalidun), ShadowToast.getTextOfLatestToast());
		// Once the unknown email is refused, the email dialog must be closed.
		assertNull(dialog(myCustomAlertDialog.class));
		click(game, R.id.chal_logo_bnt);
		clickText(screenOf(dialog(ChallengeChoiceAlert.class)), game.getString(R.string.chooseList));
		Dialog list = dialog(ChallengeUserIist.class);
		clickText(screenOf(list), game.getString(R.string.challenge));
		// Challenging with no name picked gives the nochoice toast; picking the opponent's
		// nickname then lets the challenge go ahead.
		assertEquals(game.getString(R.string.nochoice), ShadowToast.getTextOfLatestToast());
		clickText(screenOf(list), nickname);
		clickText(screenOf(list), game.getString(R.string.challenge));
		clickText(screenOf(dialog(ShowPlayChallengeAlert.class)), game.getString(R.string.chc_playlater));
		assertNull(dialog(ShowPlayChallengeAlert.class));
		// Play later must leave gameType at 0, the normal game.
		assertEquals(0, game.gameType);
		click(game, R.id.chal_logo_bnt);
		clickText(screenOf(dialog(ChallengeChoiceAlert.class)), game.getString(R.string.challengeAvail));
		// The availability choice sets the static challMeAvail to 1, and the opponent's list on
		// the server must now hold this player's nickname.
		assertEquals(1, MainActivity.challMeAvail);
		assertTrue(server("challenge_avail_list.php", "username", other).contains(MainActivity.username.split("@")[0]));
		click(game, R.id.chal_logo_bnt);
		// The tick is the first child of the row that holds the availability label; reopening the
		// menu must show the tick drawable there.
		ImageView tick = (ImageView) ((ViewGroup) find(screenOf(dialog(ChallengeChoiceAlert.class)),
				game.getString(R.string.challengeAvail)).getParent()).getChildAt(0);
		assertEquals(R.drawable.tick, shadowOf(tick.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void invitationInTheInboxIsPlayedAndItsResultsShow() throws Exception {
		MainActivity game = register(newName(), "secret1");
		String other = newName();
		opponent(other);
		// The opponent's invitation is sent straight to the server; the inbox then opens it at
		// position 1.
		server("challenge_invitation.php", "username", other, "challenged", MainActivity.username);
		InboxTest.open(game, 1);
		click(game, R.id.ibChall);
		// Six is the wrong answer, so 2 of 3 are right: score 20 at 10 per answer, and 2/3 shown
		// as 66.0%.
		for (String answer : new String[] { "Mars", "Six", "Pacific" })
			answer(game, answer);
		String results = texts(screenOf(dialog(ChallengeEnded.class)));
		assertTrue(results, results.contains("[Score: ] [20] [Correct: ] [2] [Poll: ] [0] [Wrong: ] [1] [66.0%]"));
	}

	/** A new player plays the golden set right and taps the end alert's Facebook bar. */
	static MainActivity shareTheGoldenSet() throws Exception {
		MainActivity game = register(newName(), "secret1");
		for (String right : new String[] { "Mars", "Eight", "Pacific", "Nile", "1969" })
			answer(game, right);
		// The content view's first child is the alert's root layout, and its last child is the
		// share bar that is tapped.
		ViewGroup alert = (ViewGroup) ((ViewGroup) screenOf(dialog(GoldEndAlert.class)).findViewById(android.R.id.content)).getChildAt(0);
		alert.getChildAt(alert.getChildCount() - 1).performClick();
		settle();
		return game;
	}

	@Test
	public void facebookBarSharesTheGoldenSetWithThePlayersName() throws Exception {
		MainActivity game = shareTheGoldenSet();
		// The share is expected as the first log line under the "Facebook" tag, opening with the
		// method "stream.publish" and carrying the name, caption and description fields.
		String post = ShadowLog.getLogsForTag("Facebook").get(0).msg;
		assertTrue(post, post.startsWith("stream.publish"));
		assertTrue(post, post.contains("name=" + game.getString(R.string.fbGoldTitleP)));
		assertTrue(post, post.contains("caption=" + game.getString(R.string.fbCaption)));
		assertTrue(post, post.contains("description=Fay Reader completed the golden questions."));
	}

	@Test
	public void facebookShareOfAnAccountWithoutANameShowsTheError() throws Exception {
		// An account with no name must make the share end in FBErrorAlert.
		try (AutoCloseable account = facebookAccount("{\"id\":\"100003\",\"email\":\"no.name@facebook.example\"}")) {
			shareTheGoldenSet();
			assertNotNull(dialog(FBErrorAlert.class));
		}
	}
}
