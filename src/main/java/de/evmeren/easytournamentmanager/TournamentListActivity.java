/*
 * Shows every stored tournament in a list and leads to creating or opening one. onCreate sets up
 * the ad, the database helper reference, an empty list bound to a TournamentAdapter and the click
 * handlers. onResume then fills that list from the tournament DAO, so it is refreshed each time
 * the screen returns, for example after a new tournament is saved. A tapped row opens
 * TournamentMenuActivity with the tournament number as an extra, the button opens
 * TournamentActivity, and onDestroy releases the helper reference taken in onCreate.
 */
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

import de.evmeren.easytournamentmanager.gui.TournamentAdapter;
import de.evmeren.easytournamentmanager.model.Tournament;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;

public class TournamentListActivity extends ActionBarActivity {

	/**
	 * TournamentMenuActivity reads the tournament number under this same key string.
	 */
	public final static String EXTRA_MSG_TOURNAMENT = "de.evmeren.easytournamentmanager.tournament";
	/**
	 * Refilled in place by loadTournamentList, keeping the same object that onCreate handed to the
	 * adapter.
	 */
	private ArrayList<Tournament> tournaments;

	/**
	 * Hält den DB Connection Pool
	 */
	private ETMDatabaseHelper dbHelper;

	private ListView tournamentList;
	private Button btnAddTournament;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tournament_list);
		getSupportActionBar().setTitle(getString(R.string.title_activity_tournament_list));
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

		dbHelper = OpenHelperManager.getHelper(this, ETMDatabaseHelper.class);

		tournaments = new ArrayList<Tournament>();

		tournamentList = (ListView) findViewById(R.id.tournamentListView);
		btnAddTournament = (Button) findViewById(R.id.tournamentListBtnNewTournament);

		// The list is still empty here; rows appear once onResume loads them.
		tournamentList.setAdapter(new TournamentAdapter(this, R.layout.tournament_row_item, tournaments));

		tournamentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// The row's item comes from the adapter, so it is the Tournament object at that
				// list position.
				Tournament t = (Tournament) adapter.getItemAtPosition(position);

				openTournament(t);
			}
		});

		btnAddTournament.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				addTournament();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on first start and on every return, for example after TournamentActivity finishes.
		loadTournamentList();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		OpenHelperManager.releaseHelper();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void loadTournamentList()
	{
		try {
			// Clearing first keeps each resume from appending a second copy of every tournament.
			tournaments.clear();

			Dao<Tournament, Integer> tDao = dbHelper.getTournamentDao();
			// The DAO is iterable, so this walks all stored tournaments in one pass without a
			// separate query call.
			for (Tournament t : tDao) {
				tournaments.add(t);
			}

			((BaseAdapter) tournamentList.getAdapter()).notifyDataSetChanged();

		}
		catch (SQLException e) {
			// If loading fails partway, the list keeps what was added so far and the adapter is
			// not notified.
			e.printStackTrace();
		}

	}

	private void openTournament(Tournament t)
	{
		Intent intent = new Intent(this, TournamentMenuActivity.class);
		// Only the number is passed, so the menu screen loads its own copy of the tournament by
		// id.
		intent.putExtra(EXTRA_MSG_TOURNAMENT, t.getTournamentNr());
		startActivity(intent);
	}

	private void addTournament()
	{
		Intent intent = new Intent(this, TournamentActivity.class);
		startActivity(intent);
	}
}
