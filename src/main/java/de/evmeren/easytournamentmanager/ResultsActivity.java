package de.evmeren.easytournamentmanager;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.evmeren.easytournamentmanager.model.Pairing;
import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.Round;
import de.evmeren.easytournamentmanager.model.Tournament;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * This activity displays the results of the tournament.
 *
 */
public class ResultsActivity extends ActionBarActivity {
	private ETMDatabaseHelper dbHelper;
	private Tournament t;
	
	private LinearLayout resultsContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);
		
	    // Look up the AdView as a resource and load a request.
	    AdView mAdView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		
		dbHelper = OpenHelperManager.getHelper(this, ETMDatabaseHelper.class);
		// -1 means no tournament was passed; only non-negative ids are queried.
		int tournamentNr = this.getIntent().getIntExtra(PlayerListActivity.EXTRA_MSG_TOURNAMENT, -1);
		resultsContent = (LinearLayout) findViewById(R.id.resultsContent);
		if(tournamentNr>=0) {
			try {
				Dao<Tournament, Integer> tournamentDao = dbHelper.getTournamentDao();
				t = tournamentDao.queryForId(tournamentNr);
			} catch (SQLException e) {
				e.printStackTrace();
				finish();
				return;
			}
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		//display results depending on the chosen system
		try {
			// Only the KO pre-system produces a results table. Any other value leaves the content
			// empty.
			switch(t.getPreSystem()) {
				case Tournament.PRE_KO:
					createResultsKO();
					break;
			}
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
	 * This method adds the result table as a child to the resultsContent
	 * element in the layout
	 * 
	 * @throws SQLException			if a problem with the database occurred
	 */
	private void createResultsKO() throws SQLException {	
		Log.d(this.getClass().getName(), "Call createResultsKO()");
		Round lastRound = t.getLastRound();
		
		// Inflating with a null parent drops the template root's layout params, which is why they
		// are set explicitly below.
		TableLayout table = (TableLayout) getLayoutInflater().inflate(R.layout.table_layout_template, null);
		table.setStretchAllColumns(true);
		table.setShrinkAllColumns(true);
		
		ViewGroup.LayoutParams tParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		table.setLayoutParams(tParams);
		
		//header row
		TableRow header = new TableRow(this);
		header.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView txtPlacing = (TextView) getLayoutInflater().inflate(R.layout.textview_template, null);
		txtPlacing.setText(getText(R.string.txtRanking));		
		header.addView(txtPlacing);
		TextView txtPlayers = (TextView) getLayoutInflater().inflate(R.layout.textview_template, null);
		txtPlayers.setText(getText(R.string.txtPlayer));
		header.addView(txtPlayers);
		table.addView(header);
		
		//Ranking 1st
		TableRow first = new TableRow(this);
		first.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView txt1 = (TextView) getLayoutInflater().inflate(R.layout.textview_template, null);
		txt1.setText("1.");
		first.addView(txt1);
		TextView txtPlayer1 = (TextView) getLayoutInflater().inflate(R.layout.textview_template, null);
		// WINNER_NOT_SET means the final is undecided, and TBA is shown. Only the first pairing of
		// the last round is read for places 1 and 2.
		if(lastRound.getPairings().size()>0 && lastRound.getPairings().get(0).getWinner()!=Pairing.WINNER_NOT_SET) {
			Player winner = lastRound.getPairings().get(0).getWinnerPlayer();
			dbHelper.getPlayerDao().refresh(winner);
			txtPlayer1.setText(winner.toString());
		} else {
			txtPlayer1.setText(getText(R.string.txtTBA));
		}
		first.addView(txtPlayer1);
		table.addView(first);
		
		//Ranking 2nd
		TableRow second = new TableRow(this);
		second.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView txt2 = (TextView) getLayoutInflater().inflate(R.layout.textview_template, null);
		txt2.setText("2.");
		second.addView(txt2);
		TextView txtPlayer2 = (TextView) getLayoutInflater().inflate(R.layout.textview_template, null);
		if(lastRound.getPairings().size()>0 && lastRound.getPairings().get(0).getWinner()!=Pairing.WINNER_NOT_SET) {
			Player loser = lastRound.getPairings().get(0).getLoserPlayer();
			dbHelper.getPlayerDao().refresh(loser);
			txtPlayer2.setText(loser.toString());
		} else {
			txtPlayer2.setText(getText(R.string.txtTBA));
		}
		second.addView(txtPlayer2);
		table.addView(second);

		//create all remaining rows of the table, walking back from the last round
		int exp = 1;
		Round r = lastRound;
		// Each earlier round contributes one row, holding the players who lost in it.
		while((r = r.getPrevRound()) != null) {
			Log.d(this.getClass().getName(), "Creating tablerow [" + exp + "]");			
			dbHelper.getRoundDao().refresh(r);
			List<Pairing> pairings = r.getPairings();
			String sPlayers = getText(R.string.txtTBA).toString();
			
			//resolving the name of the ranking, like 3.-4. or 9.-16.
			int iRanks = (int) Math.pow(2, exp);
			int iMaxRank = (int) Math.pow(2, (exp+1));
			int iMinRank = (iMaxRank-iRanks)+1;
			String rank = iMinRank + ". - " + (iMaxRank) + ".";
			
			TableRow row = new TableRow(this);
			row.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView txtRank = (TextView) getLayoutInflater().inflate(R.layout.textview_template, null);
			txtRank.setText(rank);
			row.addView(txtRank);
			TextView txtRankedPlayer = (TextView) getLayoutInflater().inflate(R.layout.textview_template, null);
			
			// Only decided pairings count; undecided ones and those without a loser player add no
			// name.
			for(Pairing p : pairings) {
				if(p.getWinner()!=Pairing.WINNER_NOT_SET) {
					Player playerLoser = p.getLoserPlayer();
					dbHelper.getPlayerDao().refresh(playerLoser);
					if(playerLoser!=null) {
						// The first loser replaces the TBA placeholder. Later ones are appended on
						// new lines, so the row keeps TBA if nobody lost in that round yet.
						if(sPlayers.equals(getText(R.string.txtTBA).toString())) {
							sPlayers = playerLoser.toString();
						} else {
							sPlayers = sPlayers + "\n" + playerLoser.toString();
						}
					}	
				}
			}
			txtRankedPlayer.setText(sPlayers);
			row.addView(txtRankedPlayer);
			table.addView(row);
			
			exp = exp+1;
		}
		
		// onResume runs again when the screen comes back, so the previous table is replaced.
		resultsContent.removeAllViews();
		resultsContent.addView(table);
	}
}
