/*
 * Checks the model rules directly, without screens. PairingGenerator builds KO rounds and pairings
 * from the stored players, and the number of pre-rounds follows from the player count. The tests
 * also cover Tournament's constructor and setStatus, Round.allResultsSet and toString, and a
 * pairing's winner and loser. Results are written through the DAO, and round objects are refreshed
 * before pairings are generated from them.
 */
package de.evmeren.easytournamentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.evmeren.easytournamentmanager.exception.InvalidTournamentStateException;
import de.evmeren.easytournamentmanager.model.Pairing;
import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.Round;
import de.evmeren.easytournamentmanager.model.Tournament;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The rules the jobs rest on: pairing generation, tournament settings, rounds and pairings.
 */
public class RulesTest extends AppTestBase {

	@Test
	public void laterKoRoundGivesOddWinnerABye() throws Exception {
		// Six players give ceil(log2 6) = 3 rounds and three first-round matches. The winners are
		// player 2 of pairing 0, player 1 of pairing 1 and player 2 of pairing 2. The first two
		// winners meet in that order, and the third is left over and gets a bye stored as a
		// player-1 win.
		Tournament t = tournament("Pokal", "A", "B", "C", "D", "E", "F");
		PairingGenerator pg = new PairingGenerator(RuntimeEnvironment.getApplication(), t);
		List<Round> rounds = pg.generateRounds();
		assertEquals(3, rounds.size());
		List<Pairing> first = pg.generatePairings(rounds.get(0));
		assertEquals(3, first.size());
		first.get(0).setWinner(Pairing.WINNER_PLAYER2);
		first.get(1).setWinner(Pairing.WINNER_PLAYER1);
		first.get(2).setWinner(Pairing.WINNER_PLAYER2);
		for (Pairing p : first) {
			db().getPairingDao().update(p);
		}

		// Round two is refreshed from the database before it is paired.
		db().getRoundDao().refresh(rounds.get(1));
		List<Pairing> second = pg.generatePairings(rounds.get(1));
		assertEquals(2, second.size());
		assertEquals(first.get(0).getPlayer2().getPlayerNr(), second.get(0).getPlayer1().getPlayerNr());
		assertEquals(first.get(1).getPlayer1().getPlayerNr(), second.get(0).getPlayer2().getPlayerNr());
		assertEquals(Pairing.WINNER_NOT_SET, second.get(0).getWinner());
		assertEquals(first.get(2).getPlayer2().getPlayerNr(), second.get(1).getPlayer1().getPlayerNr());
		assertNull(second.get(1).getPlayer2());
		assertEquals(Pairing.WINNER_PLAYER1, second.get(1).getWinner());
	}

	@Test
	public void onlyKoRoundsGetPairings() throws Exception {
		Tournament t = tournament("Pokal", "A", "B");
		// A Swiss round gets no pairings: generatePairings returns null and stores none.
		Round swiss = new Round(1, t, Round.STATUS_ACTIVE, Tournament.PRE_SWISS, null, null);
		db().getRoundDao().create(swiss);
		assertNull(new PairingGenerator(RuntimeEnvironment.getApplication(), t).generatePairings(swiss));
		assertEquals(0, db().getPairingDao().countOf());
	}

	@Test
	public void koRoundCountFollowsStoredPlayers() throws Exception {
		// Two players need one pre-round. The other tournament's three players must not count
		// toward it.
		Tournament t = tournament("Pokal", "A", "B");
		tournament("Anderes", "X", "Y", "Z");
		assertEquals(1, t.getPreRounds());
		assertEquals(1, t.getRounds());
		// Each player is added with no setter called on t, so the expected count comes from the
		// stored players: 3 and 4 players give 2 rounds, 5 to 8 give 3, and 9 gives 4.
		for (int players = 3; players <= 9; players++) {
			player(t, "P" + players);
			assertEquals("players: " + players, (int) Math.ceil(Math.log(players) / Math.log(2)), t.getPreRounds());
		}
		assertEquals(4, t.getPreRounds());
		// Switching to Swiss makes both pre-rounds and rounds 0.
		t.setPreSystem(Tournament.PRE_SWISS);
		assertEquals(0, t.getPreRounds());
		assertEquals(0, t.getRounds());
	}

	@Test
	public void koClearsPointsAndFinalsOthersKeepThem() {
		// A KO tournament drops the given finals system and points, leaving no finals system and
		// zero points for a win or a tie. A Swiss tournament keeps all of them.
		Tournament ko = new Tournament("KO", Tournament.PRE_KO, 3, Tournament.FINALS_KO, 3, 1, 0);
		assertEquals(Tournament.FINALS_NO_SYSTEM, ko.getFinalsSystem());
		assertEquals(0, ko.getPointsWin());
		assertEquals(0, ko.getPointsTie());
		Tournament swiss = new Tournament("Schweizer", Tournament.PRE_SWISS, 3, Tournament.FINALS_KO, 3, 1, 2);
		assertEquals(Tournament.FINALS_KO, swiss.getFinalsSystem());
		assertEquals(3, swiss.getPointsWin());
		assertEquals(1, swiss.getPointsTie());
		assertEquals(2, swiss.getPointsLose());
	}

	@Test
	public void setStatusRefusesUnknownStatus() throws Exception {
		Tournament t = new Tournament("Pokal", Tournament.PRE_KO, 0, 0, 0, 0, 0);
		// A refused status leaves the previous one in place, here STATUS_FINISHED.
		t.setStatus(Tournament.STATUS_FINISHED);
		try {
			t.setStatus(7);
			fail("status 7 accepted");
		} catch (InvalidTournamentStateException e) {
			assertEquals(Tournament.STATUS_FINISHED, t.getStatus());
		}
	}

	@Test
	public void allResultsSetCountsTiesAndEmptyRounds() throws Exception {
		Tournament t = tournament("Pokal", "A", "B", "C", "D");
		// A round without pairings counts as complete. After pairing four players it is not
		// complete, and a tie counts as a set result: the round becomes complete once the second
		// pairing also has a winner.
		Round r = new PairingGenerator(RuntimeEnvironment.getApplication(), t).generateRounds().get(0);
		assertTrue(r.allResultsSet());
		List<Pairing> pairings = new PairingGenerator(RuntimeEnvironment.getApplication(), t).generatePairings(r);
		assertFalse(r.allResultsSet());
		pairings.get(0).setWinner(Pairing.WINNER_TIE);
		db().getPairingDao().update(pairings.get(0));
		assertFalse(r.allResultsSet());
		pairings.get(1).setWinner(Pairing.WINNER_PLAYER2);
		db().getPairingDao().update(pairings.get(1));
		assertTrue(r.allResultsSet());
	}

	@Test
	public void roundNamesItsSystem() {
		// toString puts "KO-Runde" before the number of a KO round and "Runde" before the number
		// of a Swiss round.
		assertEquals("KO-Runde 3", new Round(3, null, Round.STATUS_ACTIVE, Tournament.PRE_KO, null, null).toString());
		assertEquals("Runde 2", new Round(2, null, Round.STATUS_ACTIVE, Tournament.PRE_SWISS, null, null).toString());
	}

	@Test
	public void pairingWinnerAndLoser() {
		// Neither the players nor the pairing are stored. The winner and loser follow the winner
		// field, and both are null while it is unset or on a tie.
		Player a = new Player(null, "A", "", "");
		Player b = new Player(null, "B", "", "");
		Pairing p = new Pairing(null, a, b);
		assertNull(p.getWinnerPlayer());
		assertNull(p.getLoserPlayer());
		p.setWinner(Pairing.WINNER_PLAYER1);
		assertSame(a, p.getWinnerPlayer());
		assertSame(b, p.getLoserPlayer());
		p.setWinner(Pairing.WINNER_PLAYER2);
		assertSame(b, p.getWinnerPlayer());
		assertSame(a, p.getLoserPlayer());
		p.setWinner(Pairing.WINNER_TIE);
		assertNull(p.getWinnerPlayer());
		assertNull(p.getLoserPlayer());
	}
}
