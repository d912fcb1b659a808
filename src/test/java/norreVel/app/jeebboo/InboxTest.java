/*
 * Robolectric tests of the inbox: a new player's welcome message, its detail view, its buttons for
 * opening the link, playing the question and deleting, and the unread-message notification from
 * NotifyService. open is shared with ChallengeTest; it shows the inbox and clicks a row by its
 * position.
 */
package norreVel.app.jeebboo;

import static norreVel.app.jeebboo.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	/**
	 * The position and the id are both the message index; the view is passed as null, so the click
	 * handler must not need it.
	 */
	static void open(MainActivity game, int message) {
		click(game, R.id.itInbox);
		((ListView) game.findViewById(R.id.lvInbox)).performItemClick(null, message, message);
		settle();
	}

	@Test
	public void inboxListsMessagesAndOpensOne() throws Exception {
		MainActivity game = register(newName(), "secret1");
		click(game, R.id.itInbox);
		assertTrue(screen(game).contains("[Welcome to Jeebboo]"));
		open(game, 0);
		assertEquals("Welcome to Jeebboo", text(game, R.id.tvPmTitle));
		// The date shown must be today's date in ISO form (yyyy-MM-dd), because the account was
		// just made.
		assertEquals(LocalDate.now().toString(), text(game, R.id.tvPmDate));
		assertEquals("Answer questions, win credits and challenge your friends.", text(game, R.id.tvPmBody));
	}

	@Test
	public void messageButtonsOpenTheLinkPlayTheQuestionAndDelete() throws Exception {
		MainActivity game = register(newName(), "secret1");
		open(game, 0);
		click(game, R.id.ibBrowser);
		// The link button must start an ACTION_VIEW intent for the message's link.
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.site.example/welcome.html", browser.getDataString());
		click(game, R.id.ibPriority);
		// The question button moves the game to the message's own question.
		assertEquals("How many minutes are in an hour?", text(game, R.id.tvQuestion));
		open(game, 0);
		click(game, R.id.ibDelete);
		// Delete asks first; the positive button confirms, and the list then shows the noMessages
		// text.
		dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(screen(game).contains("[" + game.getString(R.string.noMessages) + "]"));
	}

	@Test
	public void notifyServiceShowsUnreadMessagesAndOpensTheApp() throws Exception {
		register(newName(), "secret1");
		// Registering starts NotifyService; the test takes that intent and runs the service by
		// hand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1);
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// The notification arrives from background work, so this polls up to 500 times at 10 ms,
		// about five seconds.
		for (int wait = 0; wait < 500 && shadowOf(manager).getAllNotifications().isEmpty(); wait++)
			Thread.sleep(10);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("You have 1 unread message(s)", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must reopen the app at SplashScreen.
		assertEquals(SplashScreen.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
