/*
 * Finds the launcher activity through the package manager, as the system would, starts it in
 * Robolectric and writes a plain-text view of its screen. The text holds the action bar title,
 * each visible button and each text inside a list row. The test prints it and checks the expected
 * title and new-tournament button.
 */
package de.evmeren.easytournamentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: resolves the launcher activity from the manifest, starts it in Robolectric and
 * prints what its screen shows.
 */
public class StartAppTest extends AppTestBase {

	@Test
	public void startShowsTournamentList() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name comes from the manifest's launch intent, so the test fails if a different
		// activity is made the launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		idle();

		StringBuilder screen = new StringBuilder();
		screen.append("Titel: ").append(((TournamentListActivity) activity).getSupportActionBar().getTitle()).append('\n');
		describe(activity.getWindow().getDecorView(), screen);
		System.out.println(screen);

		assertEquals(TournamentListActivity.class, launcher);
		assertTrue(screen.toString().contains("Titel: Turniere"));
		assertTrue(screen.toString().contains("Knopf: Neues Turnier"));
	}

	/**
	 * Walks the view tree depth-first, and a view that is not visible skips its whole subtree.
	 * Buttons are checked first because a Button is also a TextView. A text counts as a row only
	 * when its parent's parent is a ListView.
	 */
	private static void describe(View view, StringBuilder screen) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button) {
			screen.append("Knopf: ").append(((Button) view).getText()).append('\n');
		} else if (view instanceof TextView && view.getParent() instanceof ViewGroup
				&& ((View) view.getParent()).getParent() instanceof ListView) {
			screen.append("Zeile: ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}
}
