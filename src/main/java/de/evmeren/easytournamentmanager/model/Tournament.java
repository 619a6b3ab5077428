/*
 * Maps a tournament row with its name, preliminary and finals systems, point values and status. It
 * answers questions about its players and rounds by querying the database through the shared
 * ORMLite helper. Several setters read the preliminary system already stored and, for some
 * systems, discard the given value and store a fixed one. The constructor therefore sets the
 * preliminary system first. Player and round lookups filter by this tournament's generated number.
 */
package de.evmeren.easytournamentmanager.model;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.evmeren.easytournamentmanager.exception.InvalidTournamentStateException;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "tournament")
public class Tournament
{
	/**
	 * The only status values setStatus accepts; any other int raises
	 * InvalidTournamentStateException.
	 */
	public final static int STATUS_NOT_STARTED = 0;
	public final static int STATUS_RUNNING     = 1;
	public final static int STATUS_FINISHED    = 2;
	
	// Preliminary system
	public final static int PRE_MOD_SWISS   = 0;
	/**
	 * Preliminary system codes. PRE_KO also drives the round count here and the round label in
	 * Round.toString.
	 */
	public final static int PRE_SWISS       = 1;
	public final static int PRE_KO          = 2;
	public final static int PRE_DOUBLE_KO   = 3;
	public final static int PRE_ROUND_ROBIN = 4;
	public final static int PRE_GROUP_PHASE = 5;
	
	// Finals system
	public final static int FINALS_NO_SYSTEM = 0;
	/**
	 * Finals system codes. setFinalsSystem forces FINALS_NO_SYSTEM (0) when the preliminary system
	 * is KO, double KO or round robin.
	 */
	public final static int FINALS_KO        = 1;
	public final static int FINALS_DOUBLE_KO = 2;
	
	// Fields
	public final static String TOURNAMENT_NR_FIELD_NAME        = "tournament_nr";
	public final static String TOURNAMENT_NAME_FIELD_NAME      = "name";
	public final static String TOURNAMENT_PRE_SYSTEM_FIELD_NAME = "pre_system";
	public final static String TOURNAMENT_PRE_ROUNDS_FIELD_NAME = "pre_rounds";
	public final static String TOURNAMENT_FINALS_SYSTEM_FIELD_NAME = "finals_system";
	public final static String TOURNAMENT_POINTS_WIN_FIELD_NAME  = "points_win";
	public final static String TOURNAMENT_POINTS_TIE_FIELD_NAME  = "points_tie";
	public final static String TOURNAMENT_POINTS_LOSE_FIELD_NAME = "points_lose";
	public final static String TOURNAMENT_STATUS_FIELD_NAME    = "status";
	
	@DatabaseField(generatedId = true, columnName = TOURNAMENT_NR_FIELD_NAME)
	private int tournamentNr;
	
	@DatabaseField(columnName = TOURNAMENT_NAME_FIELD_NAME)
	private String name;
	
	@DatabaseField(columnName = TOURNAMENT_PRE_SYSTEM_FIELD_NAME)
	private int preSystem;

	@DatabaseField(columnName = TOURNAMENT_PRE_ROUNDS_FIELD_NAME)
	private int preRounds;
	
	@DatabaseField(columnName = TOURNAMENT_FINALS_SYSTEM_FIELD_NAME)
	private int finalsSystem;
	
	@DatabaseField(columnName = TOURNAMENT_POINTS_WIN_FIELD_NAME)
	private int pointsWin;
	
	@DatabaseField(columnName = TOURNAMENT_POINTS_TIE_FIELD_NAME)
	private int pointsTie;
	
	@DatabaseField(columnName = TOURNAMENT_POINTS_LOSE_FIELD_NAME)
	private int pointsLose;
	
	@DatabaseField(columnName = TOURNAMENT_STATUS_FIELD_NAME)
	private int status;
	
	public Tournament() {}
	
	public Tournament(String name, int preSystem, int preRounds, int finalsSystem, int pointsWin, int pointsTie, int pointsLose)
	{
		this.setName(name);
		// This call must come before the finals and points setters below, since they read
		// preSystem. For example, with PRE_KO and pointsWin 3, this order stores 0, while setting
		// the system afterwards would leave 3 stored.
		this.setPreSystem(preSystem);
		this.setPreRounds(preRounds);
		this.setFinalsSystem(finalsSystem);
		this.setPointsWin(pointsWin);
		this.setPointsTie(pointsTie);
		this.setPointsLose(pointsLose);
	}
	
	public int getTournamentNr()
	{
		return this.tournamentNr;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getPreSystem()
	{
		return this.preSystem;
	}
	
	public void setPreSystem(int preSystem)
	{
		this.preSystem = preSystem;
	}
	
	public Round getFirstRound() throws SQLException
	{
		ETMDatabaseHelper dbHelper = OpenHelperManager.getHelper(null,ETMDatabaseHelper.class);
		// Ascending order of generated id picks the earliest stored round, not the lowest round
		// number. queryForFirst gives null when the tournament has no rounds.
		Round r = dbHelper.getRoundDao().queryBuilder().orderBy(Round.ID_FIELD_NAME, true).where().eq(Round.TOURNAMENT_NR_FIELD_NAME, this.tournamentNr).queryForFirst();
		OpenHelperManager.releaseHelper();
		return r;
	}
	
	public Round getLastRound() throws SQLException
	{
		ETMDatabaseHelper dbHelper = OpenHelperManager.getHelper(null,ETMDatabaseHelper.class);
		// The same query in descending id order, so it returns the most recently inserted round,
		// or null if there is none.
		Round r = dbHelper.getRoundDao().queryBuilder().orderBy(Round.ID_FIELD_NAME, false).where().eq(Round.TOURNAMENT_NR_FIELD_NAME, this.tournamentNr).queryForFirst();
		OpenHelperManager.releaseHelper();
		return r;
	}
	
	public Round getRound(int idx)
	{
		return null;
	}
	
	/**
	 * Only KO tournaments report a count, taken from getPreRounds and therefore from the current
	 * player count. Every other system gives 0.
	 */
	public int getRounds() throws SQLException
	{
		int rounds = 0;
		
		if(this.preSystem == PRE_KO)
			rounds = this.getPreRounds();
		
		return rounds;
	}
	
	/**
	 * KO rounds are ceil(log2(players)). For example, 6 players give ceil(2.58) = 3 rounds and 8
	 * players give 3; no players give 0. Each call queries the player count.
	 */
	public int getPreRounds() throws SQLException
	{
		int rounds = 0;
		
		if(this.preSystem == PRE_KO)
			rounds = Math.max(0, (int) Math.ceil(Math.log(this.getPlayerAmount())/Math.log(2.0)));
		
		return rounds;
	}
	
	public void setPreRounds(int preRounds)
	{
		// the given value is not stored; KO based tournaments derive their rounds in getPreRounds()
	}
	
	public int getFinalsSystem()
	{
		return this.finalsSystem;
	}

	public void setFinalsSystem(int finalsSystem)
	{
		// Reads the stored preSystem, so calling this before setPreSystem checks the old system
		// rather than the new one.
		if(this.preSystem == PRE_DOUBLE_KO || this.preSystem == PRE_KO || this.preSystem == PRE_ROUND_ROBIN)
			this.finalsSystem = FINALS_NO_SYSTEM;
		else
			this.finalsSystem = finalsSystem;
	}
	
	public int getPointsWin()
	{
		return this.pointsWin;
	}
	
	public void setPointsWin(int pointsWin)
	{
		// All three point setters follow the same rule: KO and double KO store 0, and every other
		// system stores the given value unchanged, negatives included.
		if(this.preSystem == PRE_DOUBLE_KO || this.preSystem == PRE_KO)
			this.pointsWin = 0; // not available for KO and Double KO
		else
			this.pointsWin = pointsWin;
	}
	
	public int getPointsTie()
	{
		return this.pointsTie;
	}
	
	public void setPointsTie(int pointsTie)
	{
		if(this.preSystem == PRE_DOUBLE_KO || this.preSystem == PRE_KO)
			this.pointsTie = 0; // not available for KO and Double KO
		else
			this.pointsTie = pointsTie;
	}
	
	public int getPointsLose()
	{
		return this.pointsLose;
	}
	
	public void setPointsLose(int pointsLose)
	{
		if(this.preSystem == PRE_DOUBLE_KO || this.preSystem == PRE_KO)
			this.pointsLose = 0; // not available for KO and Double KO
		else
			this.pointsLose = pointsLose;
	}
	
	public int getStatus()
	{
		return this.status;
	}
	
	public void setStatus(int status) throws InvalidTournamentStateException
	{
		// Maps each accepted code to its matching constant. An invalid value throws and leaves the
		// current status unchanged.
		switch(status)
		{
			case STATUS_NOT_STARTED:
				this.status = STATUS_NOT_STARTED;
				break;
			case STATUS_RUNNING:
				this.status = STATUS_RUNNING;
				break;
			case STATUS_FINISHED:
				this.status = STATUS_FINISHED;
				break;
			default:
				throw new InvalidTournamentStateException();
		}
	}
	
	public long getPlayerAmount() throws SQLException
	{
		ETMDatabaseHelper dbHelper = OpenHelperManager.getHelper(null, ETMDatabaseHelper.class);
		Dao<Player,Integer> playerDao = dbHelper.getPlayerDao();
		// Counts rows in the player table whose tournament column equals this tournament's number,
		// without loading the players.
		long amount = playerDao.queryBuilder().where().eq(Player.PLAYER_TOURNAMENT_FIELD_NAME, this.getTournamentNr()).countOf();
		OpenHelperManager.releaseHelper();
		return amount;
	}
	
	public Round getActiveRound() throws SQLException
	{
		ETMDatabaseHelper dbHelper = OpenHelperManager.getHelper(null,ETMDatabaseHelper.class);
		Dao<Round,Integer> roundDao = dbHelper.getRoundDao();
		// Selects this tournament's rounds that have Round.STATUS_ACTIVE (0). If several are
		// active, the first one in the result list is returned.
		List<Round> rounds = roundDao.queryBuilder().where().eq(Round.TOURNAMENT_NR_FIELD_NAME, this.getTournamentNr()).and().eq(Round.STATUS_FIELD_NAME, Round.STATUS_ACTIVE).query();
		OpenHelperManager.releaseHelper();
		// With no active round the list is empty and get(0) throws IndexOutOfBoundsException.
		return rounds.get(0);
	}
	
	@Override
	public String toString()
	{
		// Returns the name, which may be null since that column is not declared non-null.
		return this.getName();
	}
}
