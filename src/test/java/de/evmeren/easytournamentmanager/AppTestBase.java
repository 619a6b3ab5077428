package de.evmeren.easytournamentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.evmeren.easytournamentmanager.model.Pairing;
import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.Round;
import de.evmeren.easytournamentmanager.model.Tournament;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Helpers of the app's tests: the database, the activities the app starts, clicks and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** OpenHelperManager keeps one helper for the whole JVM; each test gets a new database. */
	@After
	public void resetDatabaseHelper() {
		db().close();
		OpenHelperManager.setHelper(null);
	}

	protected ETMDatabaseHelper db() {
		return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), ETMDatabaseHelper.class);
	}

	protected Tournament tournament(String name, String... players) throws Exception {
		Tournament t = new Tournament(name, Tournament.PRE_KO, 0, 0, 0, 0, 0);
		db().getTournamentDao().create(t);
		for (String p : players) {
			player(t, p);
		}
		return t;
	}

	protected void player(Tournament t, String name) throws Exception {
		db().getPlayerDao().create(new Player(t, name, "", ""));
	}

	/** Starts an activity from an intent as the app sends it: the tournament number as extra. */
	protected <T extends Activity> ActivityController<T> open(Class<T> activity, Tournament t) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
		intent.putExtra(TournamentListActivity.EXTRA_MSG_TOURNAMENT, t.getTournamentNr());
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** Starts the activity that the given one asked for, from the intent it sent. */
	protected <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	protected void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a shown view, as a user can only tap what is visible. */
	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		idle();
	}

	/** The row the list shows at the position, laid out as on screen. */
	protected View row(ListView list, int position) {
		idle();
		list.measure(0, 0);
		list.layout(0, 0, 1000, 5000);
		return list.getChildAt(position);
	}

	protected void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	protected AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected void answer(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Enters player 1 as winner of each open pairing of the round. */
	protected void decide(Round r) throws Exception {
		for (Pairing p : r.getPairings()) {
			if (p.getWinner() == Pairing.WINNER_NOT_SET) {
				p.setWinner(Pairing.WINNER_PLAYER1);
				db().getPairingDao().update(p);
			}
		}
	}
}
