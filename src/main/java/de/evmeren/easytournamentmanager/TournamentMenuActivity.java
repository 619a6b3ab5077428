/*
 * Hub screen for one tournament, loaded by the number passed from the list: it opens the player
 * list, pairings and results screens, starts the tournament and advances rounds. onCreate loads
 * the tournament, and onResume, also called directly after each state change, shows or hides the
 * buttons by tournament status and by whether the active round has a successor. Starting needs the
 * not-started status and at least two players, saves the running status, then has PairingGenerator
 * build the rounds and pair the active round. Advancing needs every result of the active round
 * set, then finishes that round, activates the next, pairs it and saves both rounds.
 */
package de.evmeren.easytournamentmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.evmeren.easytournamentmanager.exception.InvalidTournamentStateException;
import de.evmeren.easytournamentmanager.model.Pairing;
import de.evmeren.easytournamentmanager.model.Round;
import de.evmeren.easytournamentmanager.model.Tournament;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;

public class TournamentMenuActivity extends ActionBarActivity {

	/**
	 * Hält den DB Connection Pool
	 */
	private ETMDatabaseHelper dbHelper;

	/**
	 * Loaded once in onCreate and kept for the activity's life; startTournament changes its status
	 * in memory and saves it, and setButtonVisibility reads it.
	 */
	private Tournament t;
	private Button btnPlayerList, btnStartTournament, btnStartNextRound, btnPairings, btnResults;

	/**
	 * Same key string as in TournamentListActivity, used both to read the incoming number and to
	 * pass it on to child screens.
	 */
	public final static String EXTRA_MSG_TOURNAMENT = "de.evmeren.easytournamentmanager.tournament";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tournament_menu);
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

		// A missing extra yields 0.
		int tournamentNr = getIntent().getIntExtra(EXTRA_MSG_TOURNAMENT, 0);

		dbHelper = OpenHelperManager.getHelper(this, ETMDatabaseHelper.class);

		try {
			// On a query failure the activity closes and returns before any button is looked up,
			// so no listeners are set.
			t = dbHelper.getTournamentDao().queryForId(tournamentNr);
		}
		catch (SQLException e) {
			e.printStackTrace();
			finish();
			return;
		}

		btnPlayerList = (Button) findViewById(R.id.btnTournamentMenuePlayerList);
		btnStartTournament = (Button) findViewById(R.id.btnTournamentMenueStartTournament);
		btnStartNextRound = (Button) findViewById(R.id.btnTournamentMenueStartNextRound);
		btnPairings = (Button) findViewById(R.id.btnTournamentMenuePairings);
		btnResults = (Button) findViewById(R.id.btnTournamentMenueResults);

		// The tournament name is formatted into the title string.
		getSupportActionBar().setTitle(String.format(getString(R.string.title_activity_tournament_menu), t.getName()));

		btnPlayerList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				openPlayerList();
			}
		});

		btnStartTournament.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				startTournament();
			}
		});

		btnPairings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				openPairings();
			}
		});

		btnResults.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				openResults();
			}
		});

		btnStartNextRound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Created before the try so the finally block below gives its helper reference
				// back on every path, including the not-all-results branch and an SQLException.
				PairingGenerator pg = new PairingGenerator(getApplicationContext(), t);
				Round activeRound = null;
				try {
					activeRound = t.getActiveRound();
					// When some result is still missing, only a dialog is shown and no round
					// changes.
					if (activeRound.allResultsSet())
					{
						Round nextRound = activeRound.getNextRound();

						// Both rounds are reloaded from the database before their statuses are
						// set, so the reload cannot overwrite the new statuses.
						dbHelper.getRoundDao().refresh(activeRound);
						dbHelper.getRoundDao().refresh(nextRound);

						// close the active round and activate the next one
						activeRound.setStatus(Round.STATUS_FINISHED);
						nextRound.setStatus(Round.STATUS_ACTIVE);

						// Runs with the next round already marked active in memory; if it throws
						// SQLException, the two updates are skipped and the stored statuses stay
						// as they were.
						pg.generatePairings(nextRound);

						dbHelper.getRoundDao().update(activeRound);
						dbHelper.getRoundDao().update(nextRound);

						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

						builder.setTitle(R.string.diagRoundStartedTitle);
						builder.setMessage(R.string.diagRoundStartedMsg);
						builder.setPositiveButton(R.string.diagOKOption, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();

						// Reruns the visibility switch, so if the newly active round has no
						// successor, the next-round button disappears.
						onResume();
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

						builder.setTitle(R.string.diagNotAllResultsSetTitle);
						builder.setMessage(R.string.diagNotAllResultsSetMsg);
						builder.setPositiveButton(R.string.diagOKOption, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
				finally
				{
					// gives back the helper reference the PairingGenerator took
					OpenHelperManager.releaseHelper();
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		// setButtonVisibility may query the active round, hence the SQLException handling.
		super.onResume();
		try {
			setButtonVisibility();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Balances the getHelper call in onCreate.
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

	private void openPlayerList()
	{
		Intent intent = new Intent(this, PlayerListActivity.class);
		intent.putExtra(EXTRA_MSG_TOURNAMENT, t.getTournamentNr());
		startActivity(intent);
	}

	private void startTournament()
	{
		try {
			// only a tournament that has not been started yet can be started
			if (t.getStatus() == Tournament.STATUS_NOT_STARTED)
			{
				// With one player the dialog shows the count 1 in its message and nothing changes;
				// two or more players go on to the else branch.
				if (t.getPlayerAmount() < 2)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.diagErrorTooLessPlayersTitle);
					builder.setMessage(String.format(getString(R.string.diagErrorTooLessPlayersMessage),
							t.getPlayerAmount()));
					builder.setPositiveButton(R.string.diagOKOption, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				else
				{
					// The running status is saved before the rounds are generated.
					t.setStatus(Tournament.STATUS_RUNNING);
					dbHelper.getTournamentDao().update(t);

					PairingGenerator pg = new PairingGenerator(this, t);
					ArrayList<Round> rounds = pg.generateRounds();
					Log.d("DEBUG", "Generated Rounds: " + rounds.size());
					// Pairs only the round that getActiveRound returns after the rounds exist.
					ArrayList<Pairing> pairings = pg.generatePairings(t.getActiveRound());
					Log.d("DEBUG", "Generated Pairings: " + pairings.size());
					// gives back the helper reference the PairingGenerator took
					OpenHelperManager.releaseHelper();

					// Reruns the visibility switch: a running tournament hides the start button
					// and shows pairings and results.
					onResume();
				}
			}
		}
		catch (InvalidTournamentStateException e) {
			e.printStackTrace();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void openPairings()
	{
		Intent intent = new Intent(this, PairngsActivity.class);
		intent.putExtra(EXTRA_MSG_TOURNAMENT, t.getTournamentNr());
		startActivity(intent);
	}

	private void openResults()
	{
		Intent intent = new Intent(this, ResultsActivity.class);
		intent.putExtra(EXTRA_MSG_TOURNAMENT, t.getTournamentNr());
		startActivity(intent);
	}

	private void setButtonVisibility() throws SQLException
	{
		// Not started shows the player list and the start button. Running shows the round
		// controls. Finished shows pairings and results without any start button.
		switch (t.getStatus())
		{
			case Tournament.STATUS_NOT_STARTED:
				btnPlayerList.setVisibility(View.VISIBLE);
				btnStartTournament.setVisibility(View.VISIBLE);
				btnStartNextRound.setVisibility(View.GONE);
				btnPairings.setVisibility(View.GONE);
				btnResults.setVisibility(View.GONE);
				break;

			case Tournament.STATUS_RUNNING:
				btnPlayerList.setVisibility(View.VISIBLE);
				btnStartTournament.setVisibility(View.GONE);

				// A running tournament shows the next-round button only while its active round has
				// a following round; in the last round it is hidden.
				if (t.getActiveRound().getNextRound() != null)
				{
					btnStartNextRound.setVisibility(View.VISIBLE);
				}
				else
				{
					btnStartNextRound.setVisibility(View.GONE);
				}
				btnPairings.setVisibility(View.VISIBLE);
				btnResults.setVisibility(View.VISIBLE);
				break;

			case Tournament.STATUS_FINISHED:
				btnPlayerList.setVisibility(View.VISIBLE);
				btnStartTournament.setVisibility(View.GONE);
				btnStartNextRound.setVisibility(View.GONE);
				btnPairings.setVisibility(View.VISIBLE);
				btnResults.setVisibility(View.VISIBLE);
				break;

			// Any other status leaves the buttons as they already are.
			default:
		}

	}
}
