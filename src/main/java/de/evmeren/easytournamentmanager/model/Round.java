/*
 * Maps one round of a tournament: its number, owning tournament, status, type and optional links
 * to the next and previous round. On each call, getPairings loads the round's pairings from the
 * database through the shared ORMLite helper, acquiring the helper before the query and releasing
 * it after. allResultsSet uses that list to check whether every pairing has a winner code.
 * toString labels the round from its type and number.
 */
package de.evmeren.easytournamentmanager.model;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "round")
public class Round
{	
	/**
	 * Round status codes. Their numbering differs from Tournament's status constants (here 2 means
	 * not started, there 0 does), so the two sets must not be mixed.
	 */
	public static final int STATUS_ACTIVE       = 0;
	public static final int STATUS_FINISHED     = 1;
	public static final int STATUS_NOT_STARTED  = 2;
	
	// fields
	public static final String ID_FIELD_NAME   = "_id";
	public static final String ROUND_NR_FIELD_NAME = "round_nr";
	public static final String TOURNAMENT_NR_FIELD_NAME = "tournament_nr";
	public static final String STATUS_FIELD_NAME = "status";
	public static final String TYPE_FIELD_NAME = "type";
	public static final String NEXT_ROUND_FIELD_NAME = "next_round";
	public static final String PREV_ROUND_FIELD_NAME = "prev_round";
	
	@DatabaseField(columnName = ID_FIELD_NAME, generatedId = true)
	private int id;
	
	@DatabaseField(columnName = ROUND_NR_FIELD_NAME, canBeNull = false)
	private int roundNr;
	
	@DatabaseField(columnName = TOURNAMENT_NR_FIELD_NAME, foreign = true, canBeNull = false)
	private Tournament t;
	
	@DatabaseField(columnName = STATUS_FIELD_NAME, canBeNull = false)
	private int status;
	
	/**
	 * toString compares this value against Tournament's preliminary system constants.
	 */
	@DatabaseField(columnName = TYPE_FIELD_NAME, canBeNull = false)
	private int type;
	
	/**
	 * These self-references to other round rows form a doubly linked chain, and either end may be
	 * null. The setters do not update the matching link on the other round.
	 */
	@DatabaseField(columnName = NEXT_ROUND_FIELD_NAME, foreign = true, canBeNull = true)
	private Round nextRound;
	
	@DatabaseField(columnName = PREV_ROUND_FIELD_NAME, foreign = true, canBeNull = true)
	private Round prevRound;
	
	public Round() {}
	
	public Round(int roundNr, Tournament t, int status, int type, Round next, Round prev)
	{
		this.roundNr    = roundNr;
		this.t          = t;
		this.status     = status;
		this.type       = type;
		this.nextRound  = next;
		this.prevRound  = prev;
	}
	
	public int getRoundNr()
	{
		return this.roundNr;
	}
	
	public void setRoundNr(int roundNr)
	{
		this.roundNr = roundNr;
	}
	
	public Tournament getTournament()
	{
		return this.t;
	}
	
	public void setTournament(Tournament t)
	{
		this.t = t;
	}
	
	public int getStatus()
	{
		return this.status;
	}
	
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	public int getType()
	{
		return this.type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public Round getNextRound()
	{
		return this.nextRound;
	}
	
	public void setNextRound(Round nextRound)
	{
		this.nextRound = nextRound;
	}

	public Round getPrevRound()
	{
		return this.prevRound;
	}
	
	public void setPrevRound(Round prevRound)
	{
		this.prevRound = prevRound;
	}
	
	public List<Pairing> getPairings() throws SQLException
	{
		// Each getHelper call is balanced by the releaseHelper call below, which returns the
		// helper's usage count to where it was.
		ETMDatabaseHelper dbHelper = OpenHelperManager.getHelper(null, ETMDatabaseHelper.class);
		Dao<Pairing,Integer> pairingDao = dbHelper.getPairingDao();
		// Compares the pairing's round foreign-key column with this round's generated id. The
		// returned list may be empty.
		List<Pairing> pairings = pairingDao.queryBuilder().where().eq(Pairing.ROUND_FIELD_NAME, this.id).query();
		OpenHelperManager.releaseHelper();
		return pairings;
	}
	
	public boolean allResultsSet() throws SQLException
	{
		// Starts true, so a round with no pairings counts as having all results set. The loop
		// stops at the first pairing still at WINNER_NOT_SET, and a tie (0) counts as a set
		// result.
		boolean allResultsSet = true;
		List<Pairing> pairings = this.getPairings();
		for(Pairing p : pairings)
		{
			if(p.getWinner() == Pairing.WINNER_NOT_SET)
			{
				allResultsSet = false;
				break;
			}
		}
		return allResultsSet;
	}
	
	@Override
	public String toString()
	{
		String systemName = "";
		switch(this.getType())
		{
			// Only PRE_KO gets the knockout label: type 2 with number 3 gives "KO-Runde 3", while
			// any other type, for example 1, gives "Runde 3".
			case Tournament.PRE_KO:
				systemName = "KO-Runde";
				break;
			default:
				systemName = "Runde";
				break;
		}
		return (systemName + " " + this.getRoundNr());
	}
}
