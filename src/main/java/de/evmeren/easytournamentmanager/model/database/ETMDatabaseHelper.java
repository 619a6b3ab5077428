/*
 * Opens the app's SQLite database through ORMLite, builds the tournament, player, round and
 * pairing tables when the database is first created, and returns one DAO per model class, each
 * keyed by an Integer id.
 */
package de.evmeren.easytournamentmanager.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.evmeren.easytournamentmanager.model.Pairing;
import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.Round;
import de.evmeren.easytournamentmanager.model.Tournament;

import java.sql.SQLException;

/**
 * Opens the app's SQLite database and hands out the DAOs of the four model classes. The tables
 * are created from the ORMLite annotations of those classes.
 */
public class ETMDatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "easytournamentmanager.db";
	/**
	 * Raising this number makes the open helper call onUpgrade with the old and new versions, and
	 * onUpgrade currently changes no tables.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public ETMDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Tables are created in the order tournament, player, round, pairing. A SQLException is
		// rethrown unchecked because onCreate cannot declare it, so opening the database fails
		// rather than carrying on.
		try {
			TableUtils.createTable(connectionSource, Tournament.class);
			TableUtils.createTable(connectionSource, Player.class);
			TableUtils.createTable(connectionSource, Round.class);
			TableUtils.createTable(connectionSource, Pairing.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// there is only the first version of the database so far
	}
	
	/**
	 * Each getter delegates to getDao for its model class, and the Integer type argument must
	 * match the type of that class's id field.
	 */
	public Dao<Tournament, Integer> getTournamentDao() throws SQLException {
		return getDao(Tournament.class);
	}
	
	public Dao<Player, Integer> getPlayerDao() throws SQLException {
		return getDao(Player.class);
	}
	
	public Dao<Round, Integer> getRoundDao() throws SQLException {
		return getDao(Round.class);
	}
	
	public Dao<Pairing, Integer> getPairingDao() throws SQLException {
		return getDao(Pairing.class);
	}
}
