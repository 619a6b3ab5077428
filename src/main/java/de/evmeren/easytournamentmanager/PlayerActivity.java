package de.evmeren.easytournamentmanager;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.Tournament;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;

/**
 * Activity for adding and editing players of the tournament 
 *
 */
public class PlayerActivity extends ActionBarActivity {
	/**
	 * -1 marks the absence of a player id in the intent and switches the activity to creating a
	 * new player.
	 */
	private static int NO_PLAYER_PER_INTENT = -1;
	
	private EditText txtName;
	private EditText txtFirstname;
	private EditText txtNickname;
	private Button btnSave;
	private Button btnCancel;
	
	private Player p;
	private Tournament t;
	private ETMDatabaseHelper dbHelper;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		
	    // Look up the AdView as a resource and load a request.
	    AdView mAdView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		
	    //check if a existing player should be displayed for editing
		int playerNr = getIntent().getIntExtra(PlayerListActivity.EXTRA_MSG_EDIT_PLAYER, NO_PLAYER_PER_INTENT);

		dbHelper = OpenHelperManager.getHelper(this, ETMDatabaseHelper.class);
		
		//load tournament					
		try {
			Dao<Tournament,Integer> tDao = dbHelper.getTournamentDao();
			// A missing tournament extra falls back to id 0.
			int tID = getIntent().getIntExtra(PlayerListActivity.EXTRA_MSG_TOURNAMENT, 0);
			t = tDao.queryForId(tID);
		} catch (SQLException e) {
			e.printStackTrace();
			// without the tournament no player can be stored
			finish();
			return;
		}
		
		txtName = (EditText) findViewById(R.id.playerDataName);
		txtFirstname = (EditText) findViewById(R.id.playerDataFirstname);
		txtNickname = (EditText) findViewById(R.id.playerDataNickname);
		btnSave = (Button) findViewById(R.id.btnSavePlayer);
		btnCancel = (Button) findViewById(R.id.btnCancelPlayer);
		
		//handle click on save button
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					save();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		
		//handle click on cancel button
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		//check if it is a new player or one should be edited
		if(playerNr!=NO_PLAYER_PER_INTENT) {
			try {
				p = dbHelper.getPlayerDao().queryForId(playerNr);
				loadPlayerData();
			} catch (SQLException e) {
				p = null;
				e.printStackTrace();
			}
			
		} else {
			p=null;
		}
		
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
	 * Loads the player data from the player instance and
	 * writes them into the according edit texts in the layout
	 */
	private void loadPlayerData() {
		if(p!=null) {
			txtName.setText(p.getName());
			txtFirstname.setText(p.getFirstName());
			txtNickname.setText(p.getNickName());
		}
	}
	
	
	/**
	 * Saves or creates a player instance and sends the user
	 * back to the PlayerListActivity
	 * 
	 * @throws SQLException		if a problem with the database occurred
	 */
	private void save() throws SQLException {
		String name = txtName.getText().toString();
		String firstName = txtFirstname.getText().toString();
		String nickName = txtNickname.getText().toString();
		
		// An existing player keeps its id and tournament and only its names are updated. Otherwise
		// a new player is created for tournament t.
		if(p!=null) {
			p.setName(name);
			p.setFirstName(firstName);
			p.setNickName(nickName);
			
			dbHelper.getPlayerDao().update(p);
		} else {
			p = new Player(t, name, firstName, nickName);
			dbHelper.getPlayerDao().create(p);
		}
		// finish is reached only after the database call succeeded. On SQLException the activity
		// stays open with the entered text.
		finish();
	}

	
	/**
	 * Sends the user back to the PlayerListActivity
	 */
	private void cancel() {
		// Nothing is written; any edits in the fields are discarded.
		finish();
	}


}
