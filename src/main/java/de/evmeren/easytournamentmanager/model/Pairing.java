/*
 * Stores one match of a round as a database row: a required round and first player, an optional
 * second player, and a winner code. The winner code is one of the four WINNER_ constants.
 * getWinnerPlayer and getLoserPlayer turn that code into player objects, so they only give a
 * player once a decisive code is set.
 */
package de.evmeren.easytournamentmanager.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pairing")
public class Pairing
{
	/**
	 * Winner codes kept in the winner column. setWinner accepts any int, but only 1 and 2 name a
	 * player in getWinnerPlayer and getLoserPlayer.
	 */
	public final static int WINNER_NOT_SET = -1;
	public final static int WINNER_TIE     = 0;
	public final static int WINNER_PLAYER1 = 1;
	public final static int WINNER_PLAYER2 = 2;
	
	public final static String ID_FIELD_NAME = "_id";
	
	public final static String ROUND_FIELD_NAME   = "round";
	public final static String PLAYER1_FIELD_NAME = "player_1";
	public final static String PLAYER2_FIELD_NAME = "player_2";
	public final static String WINNER_FIELD_NAME  = "winner";
	
	@DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
	private int id;
	
	@DatabaseField(foreign = true, columnName = ROUND_FIELD_NAME, canBeNull = false)
	private Round round;
	
	@DatabaseField(foreign = true, columnName = PLAYER1_FIELD_NAME, canBeNull = false)
	private Player player1;
	
	/**
	 * The only player column that may be null. When it is, winner code 2 yields null from
	 * getWinnerPlayer and winner code 1 yields null from getLoserPlayer.
	 */
	@DatabaseField(foreign = true, columnName = PLAYER2_FIELD_NAME, canBeNull = true)
	private Player player2;
	
	/**
	 * The default of -1 matches WINNER_NOT_SET, the same value the three-argument constructor
	 * assigns.
	 */
	@DatabaseField(columnName = WINNER_FIELD_NAME, defaultValue = "-1")
	private int winner;
	
	/**
	 * No-argument constructor that ORMLite needs to build objects from rows it reads.
	 */
	public Pairing() {}
	
	public Pairing(Round r, Player p1, Player p2)
	{
		this.round   = r;
		this.player1 = p1;
		this.player2 = p2;
		
		this.winner = Pairing.WINNER_NOT_SET;
	}

	public int getID()
	{
		return this.id;
	}
	
	public Round getRound()
	{
		return this.round;
	}

	public void setRound(Round round)
	{
		this.round = round;
	}

	public Player getPlayer1()
	{
		return this.player1;
	}

	public void setPlayer1(Player player1)
	{
		this.player1 = player1;
	}

	public Player getPlayer2()
	{
		return this.player2;
	}

	public void setPlayer2(Player player2)
	{
		this.player2 = player2;
	}

	public int getWinner()
	{
		return this.winner;
	}

	public void setWinner(int winner)
	{
		this.winner = winner;
	}
	
	public Player getWinnerPlayer()
	{
		// Stays null for a tie (0), for an unset result (-1) and for any other code.
		Player winner = null;
		if(this.winner == Pairing.WINNER_PLAYER1)
			winner = this.player1;
		if(this.winner == Pairing.WINNER_PLAYER2)
			winner = this.player2;
		return winner;
	}
	
	public Player getLoserPlayer()
	{
		Player loser = null;
		if(this.winner == Pairing.WINNER_PLAYER1)
			loser = this.player2;
		if(this.winner == Pairing.WINNER_PLAYER2)
			loser = this.player1;
		return loser;
	}
}
