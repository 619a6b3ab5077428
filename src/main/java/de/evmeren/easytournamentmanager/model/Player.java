/*
 * Maps a player row that belongs to one tournament and carries a required last name plus an
 * optional first name and nickname. The tournament reference and the name are the only columns
 * declared non-null. The number is generated by the database on insert, so getPlayerNr reads 0 on
 * an object not yet stored. toString assembles the display name from the three name fields.
 */
package de.evmeren.easytournamentmanager.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "player")
public class Player
{
	public final static String PLAYER_NR_FIELD_NAME = "player_nr";
	/**
	 * Tournament.getPlayerAmount filters on this column to count a tournament's players.
	 */
	public final static String PLAYER_TOURNAMENT_FIELD_NAME = "tournament_nr";
	public final static String PLAYER_NAME_FIELD_NAME = "name";
	public final static String PLAYER_NAME_FIELD_FIRST_NAME = "firstname";
	public final static String PLAYER_NAME_FIELD_NICK_NAME = "nickname";
	
	@DatabaseField(generatedId = true, columnName = PLAYER_NR_FIELD_NAME)
	private int playerNr;
	
	/**
	 * Stored as a foreign key. The tournament set here decides which tournament's player count
	 * this player adds to.
	 */
	@DatabaseField(foreign = true, columnName = PLAYER_TOURNAMENT_FIELD_NAME, canBeNull = false)
	private Tournament tournament;
	
	@DatabaseField(canBeNull = false, columnName = PLAYER_NAME_FIELD_NAME)
	private String name;
	
	@DatabaseField(canBeNull = true, columnName = PLAYER_NAME_FIELD_FIRST_NAME)
	private String firstName;
	
	@DatabaseField(canBeNull = true, columnName = PLAYER_NAME_FIELD_NICK_NAME)
	private String nickName;

	public Player() {}
	
	public Player(Tournament tournament, String name, String firstName, String nickName)
	{
		this.tournament = tournament;
		this.name       = name;
		this.firstName  = firstName;
		this.nickName   = nickName;
	}

	public int getPlayerNr()
	{
		return this.playerNr;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getFirstName()
	{
		return this.firstName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String getNickName()
	{
		return this.nickName;
	}
	
	public Tournament getTournament()
	{
		return this.tournament;
	}
	
	/**
	 * Builds "first \"nick\" name". For example, "Max", "Mad" and "Doe" give Max "Mad" Doe; the
	 * nickname part is added only when it is non-empty, else "Max" and "Doe" give Max Doe. A missing
	 * first or nickname counts as empty.
	 */
	@Override
	public String toString()
	{
		// Starts empty, so a null first name adds nothing. With a null first name and no nickname,
		// "Doe" becomes " Doe" with a leading space.
		String name = "";
		if(this.getFirstName() != null)
			name += this.getFirstName();
		// The nickname branch adds its own surrounding spaces. The else branch adds the single
		// space that separates first name and last name.
		if(this.getNickName() != null && this.getNickName().length() > 0)
			name += " \"" + this.getNickName() + "\" ";
		else
			name += " ";
		name += this.getName();
		return name;
	}
}
