/*
 * Plays knockout tournaments through the menu, pairings and results screens, and checks the rounds
 * and pairings stored behind them. Starting a tournament draws all its KO rounds at once, linked
 * through previous and next round, and only the first round gets pairings. An odd player gets a
 * bye that counts as a player-1 win. A later round is only paired once every result of the active
 * round is set, and then its winners are paired in the order of the previous pairings. The helpers
 * read state back through the DAOs, so the assertions see what the screens stored.
 */
package de.evmeren.easytournamentmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.evmeren.easytournamentmanager.model.Pairing;
import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.Round;
import de.evmeren.easytournamentmanager.model.Tournament;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starting a tournament, its pairings, winners, next rounds and results.
 */
public class RoundJobsTest extends AppTestBase {

	/**
	 * Opens the tournament's menu and presses start. Callers then check the resulting dialog or
	 * the stored state.
	 */
	private TournamentMenuActivity started(Tournament t) {
		TournamentMenuActivity menu = open(TournamentMenuActivity.class, t).get();
		click(menu, R.id.btnTournamentMenueStartTournament);
		return menu;
	}

	/**
	 * Reads the tournament back by its number, so its status and active round are the ones the
	 * screens stored.
	 */
	private Tournament stored(Tournament t) throws Exception {
		return db().getTournamentDao().queryForId(t.getTournamentNr());
	}

	private List<Round> rounds(Tournament t) throws Exception {
		return db().getRoundDao().queryForEq(Round.TOURNAMENT_NR_FIELD_NAME, t.getTournamentNr());
	}

	/**
	 * Returns the drawable resource id that Robolectric's shadow recorded for the image, which
	 * tells the win, lose and unknown icons apart.
	 */
	private int icon(View row, int id) {
		return Shadows.shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Rounds are compared by database id because linked rounds are separate objects. A null round
	 * maps to null, so the links of the first and last rounds can be checked too.
	 */
	private Integer idOf(Round r) throws Exception {
		return r == null ? null : db().getRoundDao().extractId(r);
	}

	/**
	 * Refreshes the player first, since a player reached through a pairing may carry only its id,
	 * and the name is wanted as toString prints it.
	 */
	private String name(Player p) throws Exception {
		db().getPlayerDao().refresh(p);
		return p.toString();
	}

	@Test
	public void startNeedsTwoPlayersThenDrawsKoRounds() throws Exception {
		// With one player, the start is refused by a dialog naming that count, and neither the
		// status nor the rounds change.
		Tournament t = tournament("Pokal", "A");
		TournamentMenuActivity menu = started(t);
		assertEquals("Ein Turnier braucht mindestens 2 Spieler, angemeldet sind 1.",
				Shadows.shadowOf(dialog()).getMessage().toString());
		assertEquals(Tournament.STATUS_NOT_STARTED, stored(t).getStatus());
		assertEquals(0, rounds(t).size());

		// Five players need ceil(log2 5) = 3 KO rounds. Round one then holds three pairings: two
		// matches and one bye.
		for (String name : new String[] { "B", "C", "D", "E" }) {
			player(t, name);
		}
		click(menu, R.id.btnTournamentMenueStartTournament);
		assertEquals(Tournament.STATUS_RUNNING, stored(t).getStatus());
		assertEquals(View.GONE, menu.findViewById(R.id.btnTournamentMenueStartTournament).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnTournamentMenueStartNextRound).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnTournamentMenuePairings).getVisibility());

		List<Round> rounds = rounds(t);
		assertEquals(3, rounds.size());
		for (int i = 0; i < 3; i++) {
			Round r = rounds.get(i);
			assertEquals(i + 1, r.getRoundNr());
			assertEquals(Tournament.PRE_KO, r.getType());
			assertEquals(i == 0 ? Round.STATUS_ACTIVE : Round.STATUS_NOT_STARTED, r.getStatus());
			// The rounds form a doubly linked chain. Round 1 has no previous round, round 3 has no
			// next round, and every other link points to the neighbouring round by id.
			assertEquals(i == 0 ? null : idOf(rounds.get(i - 1)), idOf(r.getPrevRound()));
			assertEquals(i == 2 ? null : idOf(rounds.get(i + 1)), idOf(r.getNextRound()));
		}

		List<Pairing> pairings = rounds.get(0).getPairings();
		assertEquals(3, pairings.size());
		// Each player number may appear only once in round one. Two full pairings and one bye
		// together cover all five players.
		Set<Integer> seen = new HashSet<Integer>();
		for (Pairing p : pairings) {
			assertTrue(seen.add(p.getPlayer1().getPlayerNr()));
			if (p.getPlayer2() == null) {
				assertEquals(Pairing.WINNER_PLAYER1, p.getWinner());
			} else {
				assertTrue(seen.add(p.getPlayer2().getPlayerNr()));
				assertEquals(Pairing.WINNER_NOT_SET, p.getWinner());
			}
		}
		assertEquals(5, seen.size());
	}

	@Test
	public void pairingsShowRoundAndWalkRounds() throws Exception {
		// Three players give two rounds. Round one shows two rows, and its bye row shows "--" with
		// a win icon and a lose icon, while unplayed matches show unknown icons.
		Tournament t = tournament("Pokal", "A", "B", "C");
		TournamentMenuActivity menu = started(t);
		click(menu, R.id.btnTournamentMenuePairings);
		PairngsActivity screen = next(menu, PairngsActivity.class).get();
		TextView header = (TextView) screen.findViewById(R.id.txtPairingHeader);
		ListView rows = (ListView) screen.findViewById(R.id.lvPairings);
		assertEquals("KO-Runde 1", header.getText().toString());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnPairingPrevRound).getVisibility());

		List<Pairing> pairings = stored(t).getActiveRound().getPairings();
		assertEquals(2, rows.getCount());
		for (int i = 0; i < 2; i++) {
			boolean bye = pairings.get(i).getPlayer2() == null;
			View row = row(rows, i);
			assertEquals(name(pairings.get(i).getPlayer1()), ((TextView) row.findViewById(R.id.txtPairingPlayer1)).getText().toString());
			assertEquals(bye ? "--" : name(pairings.get(i).getPlayer2()), ((TextView) row.findViewById(R.id.txtPairingPlayer2)).getText().toString());
			assertEquals(bye ? R.drawable.ic_win : R.drawable.ic_unknown, icon(row, R.id.imgPlayer1WinLose));
			assertEquals(bye ? R.drawable.ic_lose : R.drawable.ic_unknown, icon(row, R.id.imgPlayer2WinLose));
		}

		// Round two has no pairings yet, so its list is empty. The next button is invisible on the
		// last round, and the previous button is invisible on round 1.
		click(screen, R.id.btnPairingNextRound);
		assertEquals("KO-Runde 2", header.getText().toString());
		assertEquals(0, rows.getCount());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnPairingNextRound).getVisibility());
		click(screen, R.id.btnPairingPrevRound);
		assertEquals("KO-Runde 1", header.getText().toString());
		assertEquals(2, rows.getCount());
	}

	@Test
	public void winnerDialogStoresChosenPlayer() throws Exception {
		// Two players give a single pairing. The winner dialog lists both players, with item 1
		// being player 2.
		Tournament t = tournament("Pokal", "A", "B");
		TournamentMenuActivity menu = started(t);
		click(menu, R.id.btnTournamentMenuePairings);
		PairngsActivity screen = next(menu, PairngsActivity.class).get();
		ListView rows = (ListView) screen.findViewById(R.id.lvPairings);
		tapRow(rows, 0);

		AlertDialog dialog = dialog();
		Pairing p = stored(t).getActiveRound().getPairings().get(0);
		assertEquals(name(p.getPlayer2()), dialog.getListView().getItemAtPosition(1).toString());
		// Choosing item 1 and confirming stores WINNER_PLAYER2, and the row's icons switch to lose
		// for player 1 and win for player 2.
		dialog.getListView().performItemClick(null, 1, 1);
		answer(AlertDialog.BUTTON_POSITIVE);

		assertEquals(Pairing.WINNER_PLAYER2, db().getPairingDao().queryForId(p.getID()).getWinner());
		assertEquals(R.drawable.ic_lose, icon(row(rows, 0), R.id.imgPlayer1WinLose));
		assertEquals(R.drawable.ic_win, icon(row(rows, 0), R.id.imgPlayer2WinLose));
	}

	@Test
	public void nextRoundWaitsForResultsThenPairsWinners() throws Exception {
		Tournament t = tournament("Pokal", "A", "B", "C", "D");
		TournamentMenuActivity menu = started(t);
		Round first = stored(t).getActiveRound();
		// Asking for the next round while results are missing shows a dialog and leaves the active
		// round unchanged.
		click(menu, R.id.btnTournamentMenueStartNextRound);
		assertEquals("Ergebnisse fehlen", Shadows.shadowOf(dialog()).getTitle().toString());
		assertEquals(idOf(first), idOf(stored(t).getActiveRound()));

		// decide makes player 1 the winner of each open pairing. The second round therefore pairs
		// the winners of pairings 0 and 1 in that order and closes round one. Because it is the
		// last of two rounds, the next-round button is hidden.
		decide(first);
		click(menu, R.id.btnTournamentMenueStartNextRound);
		assertEquals("Neue Runde", Shadows.shadowOf(dialog()).getTitle().toString());
		assertEquals(Round.STATUS_FINISHED, db().getRoundDao().queryForId(idOf(first)).getStatus());
		Round second = stored(t).getActiveRound();
		assertEquals(2, second.getRoundNr());
		assertEquals(View.GONE, menu.findViewById(R.id.btnTournamentMenueStartNextRound).getVisibility());

		List<Pairing> before = first.getPairings();
		List<Pairing> now = second.getPairings();
		assertEquals(1, now.size());
		assertEquals(before.get(0).getPlayer1().getPlayerNr(), now.get(0).getPlayer1().getPlayerNr());
		assertEquals(before.get(1).getPlayer1().getPlayerNr(), now.get(0).getPlayer2().getPlayerNr());

		click(menu, R.id.btnTournamentMenuePairings);
		PairngsActivity screen = next(menu, PairngsActivity.class).get();
		// A finished round cannot be changed: tapping a row of round one opens no winner dialog
		// fragment.
		click(screen, R.id.btnPairingPrevRound);
		tapRow((ListView) screen.findViewById(R.id.lvPairings), 0);
		assertNull(screen.getSupportFragmentManager().findFragmentByTag("WinnerPickDialog"));
	}

	/**
	 * Reads the first table in the results content. Row 0 is the header, and each later row holds
	 * the place in column 0 and the names in column 1, with several names separated by newlines.
	 */
	private String[] result(ResultsActivity screen, int row) {
		TableLayout table = (TableLayout) ((LinearLayout) screen.findViewById(R.id.resultsContent)).getChildAt(0);
		TableRow r = (TableRow) table.getChildAt(row);
		return new String[] { ((TextView) r.getChildAt(0)).getText().toString(), ((TextView) r.getChildAt(1)).getText().toString() };
	}

	@Test
	public void resultsRankKoRounds() throws Exception {
		// Five players play two matches and a bye in round one, one match and a bye in round two,
		// and the final in round three. With the final open, places 1 and 2 are pending. The
		// round-two loser is placed "3. - 4." and both round-one losers share "5. - 8.", ranges
		// that follow a bracket of 8 slots.
		Tournament t = tournament("Pokal", "A", "B", "C", "D", "E");
		TournamentMenuActivity menu = started(t);
		Round first = stored(t).getActiveRound();
		decide(first);
		click(menu, R.id.btnTournamentMenueStartNextRound);
		Round second = stored(t).getActiveRound();
		decide(second);
		click(menu, R.id.btnTournamentMenueStartNextRound);

		click(menu, R.id.btnTournamentMenueResults);
		ResultsActivity screen = next(menu, ResultsActivity.class).get();
		assertEquals("Platz", result(screen, 0)[0]);
		assertArrayEquals(new String[] { "1.", "steht noch aus" }, result(screen, 1));
		assertArrayEquals(new String[] { "2.", "steht noch aus" }, result(screen, 2));
		assertArrayEquals(new String[] { "3. - 4.", name(second.getPairings().get(0).getPlayer2()) }, result(screen, 3));
		Set<String> fifth = new HashSet<String>();
		for (Pairing p : first.getPairings()) {
			if (p.getPlayer2() != null) {
				fifth.add(name(p.getPlayer2()));
			}
		}
		assertEquals("5. - 8.", result(screen, 4)[0]);
		assertEquals(fifth, new HashSet<String>(Arrays.asList(result(screen, 4)[1].split("\n"))));

		// After the final is decided, the reopened results screen holds one table, with the
		// final's winner in place 1 and its loser in place 2.
		Pairing last = stored(t).getActiveRound().getPairings().get(0);
		decide(stored(t).getActiveRound());
		click(menu, R.id.btnTournamentMenueResults);
		ActivityController<ResultsActivity> again = next(menu, ResultsActivity.class);
		again.pause().resume();
		screen = again.get();
		assertEquals(1, ((LinearLayout) screen.findViewById(R.id.resultsContent)).getChildCount());
		assertArrayEquals(new String[] { "1.", name(last.getPlayer1()) }, result(screen, 1));
		assertArrayEquals(new String[] { "2.", name(last.getPlayer2()) }, result(screen, 2));
	}
}
