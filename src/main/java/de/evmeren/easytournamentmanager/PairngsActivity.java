package de.evmeren.easytournamentmanager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.evmeren.easytournamentmanager.fragments.WinnerPickDialogFragment;
import de.evmeren.easytournamentmanager.gui.PairingAdapter;
import de.evmeren.easytournamentmanager.model.Pairing;
import de.evmeren.easytournamentmanager.model.Round;
import de.evmeren.easytournamentmanager.model.Tournament;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;

/**
 * The activity responsible for showing and picking
 * winners of the Pairing instances for the active
 * tournament round
 *
 */
public class PairngsActivity extends ActionBarActivity {
	
	private TextView txtRoundTitle;
	private ListView lvPairings;
	private Button btnPrevRound;
	private Button btnNextRound;
	
	private Round r;
	private Tournament t;
	private ETMDatabaseHelper dbHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pairngs);
		
	    // Look up the AdView as a resource and load a request.
	    AdView mAdView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		
		//initialize fields
	    dbHelper = OpenHelperManager.getHelper(this, ETMDatabaseHelper.class);
	    btnPrevRound = (Button) findViewById(R.id.btnPairingPrevRound);
	    btnNextRound = (Button) findViewById(R.id.btnPairingNextRound);
	    txtRoundTitle = (TextView) findViewById(R.id.txtPairingHeader);
	    lvPairings = (ListView) findViewById(R.id.lvPairings);	    
	    
	    try {
	    	//load the tournament instance from the database
			Dao<Tournament,Integer> tDao = dbHelper.getTournamentDao();
			// A missing extra falls back to tournament id 0.
			int tID = getIntent().getIntExtra(PlayerListActivity.EXTRA_MSG_TOURNAMENT, 0);
			t = tDao.queryForId(tID);
			r = t.getActiveRound();
		} catch (SQLException e) {
			e.printStackTrace();
			// without the round there is nothing to show
			finish();
			return;
		}
	    
	    //set OnClickListener on previous round button
	    btnPrevRound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is only visible when setButtonVisibility found a previous round, so r
				// is not null here.
				r = r.getPrevRound();
				try {
					// Refresh reloads the round from the database so its fields are current before
					// it is shown.
					dbHelper.getRoundDao().refresh(r);
				} catch (SQLException e) {
					e.printStackTrace();
				}	
				// onResume is called directly to redraw the title, the navigation buttons and the
				// pairing list for the new round.
				onResume();
			}
	    });
	    
	    //set OnClickListener on next round button
	    btnNextRound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				r = r.getNextRound();
				try {
					dbHelper.getRoundDao().refresh(r);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				onResume();
			}
	    });
	    
	    //set OnClickListener on the items for starting the dialog
		    lvPairings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position,
						long id) {
					// only the pairings of the active round take a winner; r is the round shown now
					if(r.getStatus()!=Round.STATUS_ACTIVE) return;
					Pairing p = (Pairing) adapter.getItemAtPosition(position);
					
					//Construct arguments for the shown dialog
					WinnerPickDialogFragment diag = new WinnerPickDialogFragment();
					Bundle bundle = new Bundle();
					// Only the pairing id is handed to the dialog, under its PAIRING_DATA key.
					bundle.putInt(WinnerPickDialogFragment.PAIRING_DATA, p.getID());
					diag.setArguments(bundle);					
					// The dialog cannot be cancelled, so it closes only through its own actions.
					// Every dismissal then triggers onResume to reload the pairings with the
					// picked winner.
					diag.setCancelable(false);
					diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						    onResume();
						}
					});
					diag.show(getSupportFragmentManager(), "WinnerPickDialog");
				}
		    });
	}

	@Override
	public void onResume() {
		super.onResume();
		//set round description
		txtRoundTitle.setText(r.toString());
		
		setButtonVisibility();
		
		//fill listview with pairings
		try {
			// A new adapter is set on every resume, so the list always reflects the pairings
			// currently stored for r.
			lvPairings.setAdapter(new PairingAdapter(this,
					R.layout.pairing_row_item, r.getPairings()));
		} catch (SQLException e) {
			e.printStackTrace();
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
	 * Set the visibilty of the buttons responsible
	 * for switching the shown rounds. This is used, in cases
	 * of non-existing rounds (end of KO or beginning/end of
	 * preliminary rounds)
	 */
	private void setButtonVisibility() {
		if(r.getNextRound()==null) {
			// INVISIBLE keeps the button's space in the layout, so the other button does not shift
			// when one disappears.
			btnNextRound.setVisibility(Button.INVISIBLE);
		} else {
			btnNextRound.setVisibility(Button.VISIBLE);
		}
		if(r.getPrevRound()==null) {
			btnPrevRound.setVisibility(Button.INVISIBLE);
		} else {
			btnPrevRound.setVisibility(Button.VISIBLE);
		}
	}
}
