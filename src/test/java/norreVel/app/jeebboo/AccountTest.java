package norreVel.app.jeebboo;

import static norreVel.app.jeebboo.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void registerLogsInAndShowsTheFirstQuestion() throws Exception {
		MainActivity game = register(newName(), "secret1");
		System.out.println(screen(game));
		assertEquals("Which planet is known as the Red Planet?", text(game, R.id.tvQuestion));
	}
}
