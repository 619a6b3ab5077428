package de.evmeren.easytournamentmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.evmeren.easytournamentmanager.gui.PlayerAdapter;
import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.Tournament;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity is the hub for players of the switching between
 * the activities for editing a player entry or returning to the
 * main menu 
 *
 */
public class PlayerListActivity extends ActionBarActivity {
	/**
	 * These keys are shared with PlayerActivity and ResultsActivity. PairngsActivity reads the
	 * tournament key too.
	 */
	public final static String EXTRA_MSG_TOURNAMENT = "de.evmeren.easytournamentmanager.tournament";
	public final static String EXTRA_MSG_EDIT_PLAYER = "de.evmeren.easytournamentmanager.playerToEdit";
	
	private Button btnAddPlayer;
	private ListView playerListView;
	
	/**
	 * This list instance is handed to the adapter once. loadPlayerList must refill it in place
	 * rather than replace it, or the adapter keeps showing the old list.
	 */
	private ArrayList<Player> players;
	
	private ETMDatabaseHelper dbHelper;
	private Tournament t;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playerlist);
		
	    // Look up the AdView as a resource and load a request.
	    AdView mAdView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    dbHelper = OpenHelperManager.getHelper(this, ETMDatabaseHelper.class);
	    
	    try {
			Dao<Tournament,Integer> tDao = dbHelper.getTournamentDao();		
			int tID = getIntent().getIntExtra(EXTRA_MSG_TOURNAMENT, 0);
			t = tDao.queryForId(tID);
		} catch (SQLException e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		players = new ArrayList<Player>();
		btnAddPlayer = (Button) findViewById(R.id.playerListBtnNewPlayer);
		playerListView = (ListView) findViewById(R.id.playerListView);
		
		btnAddPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPlayer();
			}
		});		
		
		//initialize list view with player entries
		playerListView.setAdapter(new PlayerAdapter(this, R.layout.player_row_item, players));

		//providing direct ability to edit the shown players in database
		if(t.getStatus()!=Tournament.STATUS_NOT_STARTED) {
			btnAddPlayer.setVisibility(Button.GONE);
		} else {
			playerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					//start an activity to edit an already existing player entry
					editPlayer(((Player) adapter.getItemAtPosition(position)).getPlayerNr());
				}
			});
		}
		
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume shows players added or edited in PlayerActivity when returning
		// here.
		loadPlayerList();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		OpenHelperManager.releaseHelper();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Start an Activity to edit an already existing player
	 * instance
	 * @param playerNr	the playerNr of the database entry
	 * 					which shall be edited				
	 */
	private void editPlayer(int playerNr) {
		Intent intent = new Intent(this, PlayerActivity.class);
		intent.putExtra(EXTRA_MSG_EDIT_PLAYER, playerNr);
		// The tournament id is passed as well, because PlayerActivity loads the tournament
		// separately from the player.
		intent.putExtra(EXTRA_MSG_TOURNAMENT, t.getTournamentNr());
		startActivity(intent);
	}
	
	
	/**
	 * load all player from database and notify the adapter
	 */
	private void loadPlayerList() {
		try {
			players.clear();
			Dao<Player, Integer> playerDao = dbHelper.getPlayerDao();
			List<Player> queriedPlayers = playerDao.queryBuilder().where().
					eq("tournament_nr", t.getTournamentNr()).query();
			for(Player p : queriedPlayers) {
				players.add(p);
			}
			((BaseAdapter) playerListView.getAdapter()).notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * createing a new player and adding it to the tournament
	 */
	private void addPlayer() {
		Intent intent = new Intent(this, PlayerActivity.class);
		// No edit extra is sent, so PlayerActivity reads -1 and creates a new player.
		intent.putExtra(EXTRA_MSG_TOURNAMENT, t.getTournamentNr());
		startActivity(intent);
	}
}
