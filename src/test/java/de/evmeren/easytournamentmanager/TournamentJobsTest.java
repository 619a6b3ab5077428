/*
 * Drives the tournament list and its form through Robolectric, and checks the stored Tournament
 * and Player rows. The tests cancel and save the new-tournament form, open a tournament's menu
 * from a row tap, and delete a tournament after a confirm dialog. The list activity is built
 * without a tournament extra, while the other screens are reached through next, which checks the
 * intent each screen sent.
 */
package de.evmeren.easytournamentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.evmeren.easytournamentmanager.model.Tournament;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Creating, opening and deleting tournaments from the tournament list.
 */
public class TournamentJobsTest extends AppTestBase {

	private String rowText(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.txtTournamentItemText)).getText().toString();
	}

	@Test
	public void newTournamentIsSavedAsKoAndListed() throws Exception {
		// Cancelling finishes the form and stores nothing. A second form then saves a tournament
		// whose system is KO and whose status is not started.
		ActivityController<TournamentListActivity> list = Robolectric.buildActivity(TournamentListActivity.class).setup();
		click(list.get(), R.id.tournamentListBtnNewTournament);
		TournamentActivity form = next(list.get(), TournamentActivity.class).get();
		click(form, R.id.tournamentCancel);
		assertTrue(form.isFinishing());
		assertEquals(0, db().getTournamentDao().countOf());

		click(list.get(), R.id.tournamentListBtnNewTournament);
		form = next(list.get(), TournamentActivity.class).get();
		((EditText) form.findViewById(R.id.txtTournamentName)).setText("Stadtmeisterschaft");
		click(form, R.id.tournamentSave);
		assertTrue(form.isFinishing());
		Tournament t = db().getTournamentDao().queryForAll().get(0);
		assertEquals("Stadtmeisterschaft", t.getName());
		assertEquals(Tournament.PRE_KO, t.getPreSystem());
		assertEquals(Tournament.STATUS_NOT_STARTED, t.getStatus());

		// The list is paused and resumed before it is checked, as happens when the user returns
		// from the form.
		list.pause().resume();
		ListView rows = (ListView) list.get().findViewById(R.id.tournamentListView);
		assertEquals(1, rows.getCount());
		assertEquals("Stadtmeisterschaft", rowText(rows, 0));
	}

	@Test
	public void tapOnRowOpensTournamentMenu() throws Exception {
		// Row 1 is the second tournament created, so the menu must receive that tournament's
		// number and show its name in the title.
		tournament("Vereinspokal");
		Tournament t = tournament("Sommerturnier");
		TournamentListActivity list = Robolectric.buildActivity(TournamentListActivity.class).setup().get();
		tapRow((ListView) list.findViewById(R.id.tournamentListView), 1);

		TournamentMenuActivity menu = next(list, TournamentMenuActivity.class).get();
		assertEquals(t.getTournamentNr(), menu.getIntent().getIntExtra(TournamentMenuActivity.EXTRA_MSG_TOURNAMENT, 0));
		assertEquals("Turnier: Sommerturnier", menu.getSupportActionBar().getTitle());
		// A tournament that has not started offers only the player list and start. Next round,
		// pairings and results stay hidden.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnTournamentMenuePlayerList).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnTournamentMenueStartTournament).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btnTournamentMenueStartNextRound).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btnTournamentMenuePairings).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btnTournamentMenueResults).getVisibility());
	}

	@Test
	public void deleteAsksThenRemovesTournamentAndPlayers() throws Exception {
		// Row 0 is Herbstturnier. Declining the dialog keeps both tournaments and all three
		// players.
		tournament("Herbstturnier", "Roe", "Doe");
		Tournament other = tournament("Winterturnier", "Poe");
		TournamentListActivity list = Robolectric.buildActivity(TournamentListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.tournamentListView);

		row(rows, 0).findViewById(R.id.btnTournamentItemDelete).performClick();
		idle();
		assertEquals("Turnier löschen", Shadows.shadowOf(dialog()).getTitle().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, db().getTournamentDao().countOf());
		assertEquals(3, db().getPlayerDao().countOf());

		// Confirming removes Herbstturnier together with its two players, leaving Winterturnier
		// and its one player. The open list shrinks to one row without being reopened.
		row(rows, 0).findViewById(R.id.btnTournamentItemDelete).performClick();
		idle();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, db().getTournamentDao().countOf());
		assertEquals(other.getTournamentNr(), db().getTournamentDao().queryForAll().get(0).getTournamentNr());
		assertEquals(1, db().getPlayerDao().countOf());
		assertEquals(1, rows.getCount());
		assertEquals("Winterturnier", rowText(rows, 0));
	}
}
