package de.evmeren.easytournamentmanager;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.evmeren.easytournamentmanager.model.Pairing;
import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.Round;
import de.evmeren.easytournamentmanager.model.Tournament;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * This class handles the generation of new rounds and their pairings
 *
 */
public class PairingGenerator {
	private Tournament t;
	private ETMDatabaseHelper dbHelper;
	
	/**
	 * Constructor of this class. It takes a reference on the shared database helper, which the
	 * caller gives back with OpenHelperManager.releaseHelper() when it is done with the generator.
	 *
	 * @param context	the context in which the constructor is called
	 * @param t			the Tournament instance for which this PairingGenerator
	 * 					generates rounds and pairings
	 */
	public PairingGenerator(Context context, Tournament t) {
		this.t = t;
		this.dbHelper = OpenHelperManager.getHelper(context, ETMDatabaseHelper.class);
	}
	
	/**
	 * Generates a series of Round instances for the Tournament,
	 * one for each preliminary round and assigning the tournament and
	 * the preliminary rounds system to them. These Round instances
	 * already get stored in the database and get returned by this method
	 * in an ArrayList
	 * 
	 * @return					ArrayList of Round instances for all
	 * 							preliminary rounds of the Tournament
	 * @throws SQLException		if a problem with the database occurred
	 */
	public ArrayList<Round> generateRounds() throws SQLException {
		ArrayList<Round> rounds = new ArrayList<Round>();
		int roundAmount = t.getPreRounds();
		Round prevRound = null;
		
		for(int i=0; i<roundAmount; i++) {
			// Round numbers start at 1. The first round starts active, and every later one not
			// started.
			Round round = new Round(i+1, t, (i==0) ? Round.STATUS_ACTIVE : Round.STATUS_NOT_STARTED,
					t.getPreSystem(), null, prevRound);
			// The new round is stored before it is linked. This way it already has its database id
			// when the previous round is updated to point at it. A roundAmount of zero or less
			// stores nothing and returns an empty list.
			dbHelper.getRoundDao().create(round);
			if(prevRound!=null) {
				prevRound.setNextRound(round);
				dbHelper.getRoundDao().update(prevRound);
			}
			rounds.add(round);
			prevRound = round;
		}
		
		return rounds;
	}
	

	/**
	 * Generates the pairings for the given round instance,
	 * determined by the system assigned to the passed round
	 * 
	 * @param r					the Round instance for which pairings shall be generated
	 * @return					the pairings for the passed Round instance
	 * @throws SQLException		if a problem with the database occurred
	 */
	public ArrayList<Pairing> generatePairings(Round r) throws SQLException {
		ArrayList<Pairing> pairings = null;
		
		// Only KO rounds get pairings. For any other type nothing is stored and null is
		// returned, so callers must check for null.
		if(r.getType()==Tournament.PRE_KO) {
			if(r.getPrevRound()==null) {
				pairings = generateFirstRoundKO(r);
			} else {
				pairings = generateKO(r);
			}
		}
		
		return pairings;
	}
	
	
	/**
	 * This method generates the pairings for the first round in the KO system.
	 * It pairs all the players defined for the tournament in the database
	 * @param r					the Round instance for which pairings shall be generated
	 * @return					the pairings for the passed Round instance
	 * @throws SQLException		if a problem with the database occurred
	 */
	private ArrayList<Pairing> generateFirstRoundKO(Round r) throws SQLException {
		ArrayList<Pairing> pairings = new ArrayList<Pairing>();
		List<Player> players = dbHelper.getPlayerDao().queryBuilder().where().
				eq("tournament_nr", t.getTournamentNr()).query();

		// Seeding with the current nano time gives a different draw on every call.
		Collections.shuffle(players, new Random(System.nanoTime()));
		
		// Players are paired two at a time in shuffled order. With an odd count the last one has
		// no opponent: 5 players give 3 pairings, and the third is a bye. No players give an empty
		// list.
		for(int i=0; i < players.size(); i+=2) {
			Player p1 = players.get(i);
			Player p2 = null;
			if(i+1 < players.size()) {
				p2 = players.get(i+1);
			}
			
			Pairing pairing = new Pairing(r, p1, p2);
			//a player without opponent wins by default
			if(p2==null) pairing.setWinner(Pairing.WINNER_PLAYER1);
			dbHelper.getPairingDao().create(pairing);
			pairings.add(pairing);
		}
		
		return pairings;
	}
	
	
	/**
	 * This method generates all subsequent pairings in a KO system
	 * @param r					the Round instance for which pairings shall be generated
	 * @return					the pairings for the passed Round instance
	 * @throws SQLException		if a problem with the database occurred
	 */
	private ArrayList<Pairing> generateKO(Round r) throws SQLException {
		ArrayList<Pairing> pairings = new ArrayList<Pairing>();
		Round prevRound = r.getPrevRound();
		List<Pairing> prevRoundPairings = prevRound.getPairings();
		
		// Winners of neighbouring previous pairings meet, in the order getPairings() returns them.
		// Pairings 0 and 1 feed the first new pairing, 2 and 3 the second. 5 previous pairings
		// give 3 new ones, the last a bye.
		for(int i=0; i < prevRoundPairings.size(); i+=2) {
			Pairing pair1 = prevRoundPairings.get(i);
			Pairing pair2 = null;
			if(i+1 < prevRoundPairings.size()) {
				pair2 = prevRoundPairings.get(i+1);
			}
			
			Player p1 = pair1.getWinnerPlayer();
			// p2 is null when there is no second pairing and also when its winner player is null.
			// Either way p1 advances by default.
			Player p2 = (pair2==null) ? null : pair2.getWinnerPlayer();
			
			Pairing pairing = new Pairing(r, p1, p2);
			//a player without opponent wins by default
			if(p2==null) pairing.setWinner(Pairing.WINNER_PLAYER1);
			dbHelper.getPairingDao().create(pairing);
			pairings.add(pairing);
		}
		
		return pairings;
	}
	
}
