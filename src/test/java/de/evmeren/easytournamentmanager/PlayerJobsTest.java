/*
 * Drives a tournament's player screens in Robolectric and checks both the list rows and the stored
 * Player rows. The tournament menu opens the list, and the new-player button or a row tap opens
 * the form, which saves through the DAO. The delete button asks for confirmation before it removes
 * anything. Data is built with the base-class helpers, and each started screen is reached through
 * next, so the intent the previous screen sent is checked as well.
 */
package de.evmeren.easytournamentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.Tournament;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The player list of a tournament: listing, adding, editing and deleting players.
 */
public class PlayerJobsTest extends AppTestBase {

	private ListView players(PlayerListActivity list) {
		return (ListView) list.findViewById(R.id.playerListView);
	}

	/**
	 * Reads the row's label only after row() has laid the list out, because a ListView that has
	 * not been laid out has no child views.
	 */
	private String rowText(ListView rows, int position) {
		return ((TextView) row(rows, position).findViewById(R.id.txtPlayerItemText)).getText().toString();
	}

	private void type(PlayerActivity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	@Test
	public void menuOpensPlayerListOfThatTournament() throws Exception {
		// A second tournament with its own player shows that the list holds only the players of
		// the tournament whose number came in the intent.
		tournament("Anderes Turnier", "Poe");
		Tournament t = tournament("Stadtpokal");
		// A null nickname gives a plain first and last name, while a nickname appears in quotes
		// between them, as the two row texts below expect.
		db().getPlayerDao().create(new Player(t, "Roe", "Max", null));
		db().getPlayerDao().create(new Player(t, "Doe", "Jon", "Rocky"));

		TournamentMenuActivity menu = open(TournamentMenuActivity.class, t).get();
		click(menu, R.id.btnTournamentMenuePlayerList);
		ListView rows = players(next(menu, PlayerListActivity.class).get());
		assertEquals(2, rows.getCount());
		assertEquals("Max Roe", rowText(rows, 0));
		assertEquals("Jon \"Rocky\" Doe", rowText(rows, 1));
	}

	@Test
	public void newPlayerIsSavedInTournament() throws Exception {
		Tournament t = tournament("Stadtpokal");
		ActivityController<PlayerListActivity> list = open(PlayerListActivity.class, t);
		click(list.get(), R.id.playerListBtnNewPlayer);
		PlayerActivity form = next(list.get(), PlayerActivity.class).get();
		type(form, R.id.playerDataName, "Roe");
		type(form, R.id.playerDataFirstname, "Max");
		// Saving finishes the form. The list is paused and resumed before it is checked, as
		// happens when the user returns from the form.
		click(form, R.id.btnSavePlayer);
		assertTrue(form.isFinishing());

		Player p = db().getPlayerDao().queryForAll().get(0);
		assertEquals(t.getTournamentNr(), p.getTournament().getTournamentNr());
		assertEquals("Max Roe", p.toString());
		list.pause().resume();
		assertEquals("Max Roe", rowText(players(list.get()), 0));
	}

	@Test
	public void tapOnPlayerEditsIt() throws Exception {
		Tournament t = tournament("Stadtpokal", "Poe", "Roe");
		PlayerListActivity list = open(PlayerListActivity.class, t).get();
		// Row 1 is Roe, the second player created, so the form must open prefilled with that name.
		tapRow(players(list), 1);
		PlayerActivity form = next(list, PlayerActivity.class).get();
		assertEquals("Roe", ((EditText) form.findViewById(R.id.playerDataName)).getText().toString());

		type(form, R.id.playerDataName, "Rowe");
		type(form, R.id.playerDataNickname, "Rocky");
		click(form, R.id.btnSavePlayer);
		// The count is still two, which shows that saving an edited player updates its row rather
		// than adding a new one.
		assertEquals(2, db().getPlayerDao().countOf());
		Player p = db().getPlayerDao().queryForEq(Player.PLAYER_NAME_FIELD_NAME, "Rowe").get(0);
		assertEquals("Rocky", p.getNickName());
	}

	@Test
	public void deletePlayerOnlyBeforeStart() throws Exception {
		Tournament t = tournament("Stadtpokal", "Poe", "Roe");
		PlayerListActivity list = open(PlayerListActivity.class, t).get();
		// The delete button sits inside the row and is clicked directly rather than through a row
		// tap. Confirming the dialog removes the player from both the database and the list.
		row(players(list), 0).findViewById(R.id.btnPlayerItemDelete).performClick();
		idle();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, db().getPlayerDao().countOf());
		assertEquals(1, players(list).getCount());

		// Once the tournament runs, a freshly opened list hides the new-player button and every
		// row's delete button.
		t.setStatus(Tournament.STATUS_RUNNING);
		db().getTournamentDao().update(t);
		list = open(PlayerListActivity.class, t).get();
		assertEquals(View.GONE, list.findViewById(R.id.playerListBtnNewPlayer).getVisibility());
		assertEquals(View.GONE, row(players(list), 0).findViewById(R.id.btnPlayerItemDelete).getVisibility());
	}
}
