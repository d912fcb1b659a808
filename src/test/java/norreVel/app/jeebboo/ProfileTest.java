/*
 * Robolectric tests of the main screen's awards and profile menu items. The first checks that the
 * awards item shows the awards web view and leaves that item disabled. The second registers a
 * player and walks the profile form's seven inputs. It checks each input's kind and default, edits
 * several of them, saves and confirms, then logs in again and checks that the edits persisted.
 * inputs() gathers the form's inputs in layout order, so the asserts can address each field by its
 * index.
 */
package norreVel.app.jeebboo;

import static norreVel.app.jeebboo.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void awardsPageLoadsInTheAwardsView() throws Exception {
		MainActivity game = register(newName(), "secret1");
		click(game, R.id.itAwads);
		assertEquals(View.VISIBLE, game.findViewById(R.id.webViewAwards).getVisibility());
		assertFalse(game.findViewById(R.id.itAwads).isEnabled());
	}

	/** The form's inputs in field order. */
	static View[] inputs(MainActivity game) {
		ViewGroup form = game.findViewById(R.id.profile_rootLayout);
		java.util.List<View> found = new java.util.ArrayList<>();
		// Only direct children of the form are scanned. EditText, Spinner and RadioGroup children
		// are taken as they are. A row whose second child is a CheckBox gives that box instead.
		// getChildAt(1) is null for a row with fewer than two children, so such a row is skipped.
		for (int i = 0; i < form.getChildCount(); i++) {
			View child = form.getChildAt(i);
			if (child instanceof EditText || child instanceof Spinner || child instanceof RadioGroup)
				found.add(child);
			else if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(1) instanceof CheckBox)
				found.add(((ViewGroup) child).getChildAt(1));
		}
		return found.toArray(new View[0]);
	}

	@Test
	public void profileFormOfEveryFieldKindIsSavedAndSignsOut() throws Exception {
		String name = newName();
		MainActivity game = register(name, "secret1");
		click(game, R.id.itProfile);
		assertTrue(shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).isCancelable());
		View[] in = inputs(game);
		// The order is nickname, age, about, news box, gender group, network spinner and country
		// spinner. The later indexes depend on it.
		assertEquals(7, in.length);
		assertEquals(name.split("@")[0], ((EditText) in[0]).getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) in[1]).getInputType());
		assertTrue(in[2] instanceof EditText);
		assertFalse(((CheckBox) in[3]).isChecked());
		assertTrue(((RadioButton) ((RadioGroup) in[4]).getChildAt(0)).isChecked());
		assertEquals("Winners game", ((Spinner) in[5]).getItemAtPosition(1));
		assertEquals("GERMANY (DEUTSCH)", ((Spinner) in[6]).getItemAtPosition(0));
		((EditText) in[0]).setText("Quizzer");
		((EditText) in[1]).setText("33");
		((CheckBox) in[3]).setChecked(true);
		((RadioButton) ((RadioGroup) in[4]).getChildAt(1)).setChecked(true);
		((Spinner) in[6]).setSelection(1);
		click(game, R.id.it_profile_savebtn);
		dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The test logs in again through the activity the game moved to after the save, then
		// reopens the profile to read the stored values.
		game = (MainActivity) logIn(follow(game), name, "secret1", false);
		click(game, R.id.itProfile);
		in = inputs(game);
		assertEquals("Quizzer", ((EditText) in[0]).getText().toString());
		assertEquals("33", ((EditText) in[1]).getText().toString());
		assertTrue(((CheckBox) in[3]).isChecked());
		assertTrue(((RadioButton) ((RadioGroup) in[4]).getChildAt(1)).isChecked());
		// The network spinner was never touched, so it must still be at its first item.
		assertEquals(0, ((Spinner) in[5]).getSelectedItemPosition());
		assertEquals(1, ((Spinner) in[6]).getSelectedItemPosition());
	}
}
