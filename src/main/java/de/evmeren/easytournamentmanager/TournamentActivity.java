/*
 * Collects a new tournament's name, pre-round count and win, tie and loss points from a form,
 * stores it through the tournament DAO and closes. onCreate loads an ad, takes a reference to the
 * shared database helper, wires the save and cancel buttons and fills the pre-round system
 * spinner, and onDestroy gives that helper reference back. Saving reads every field first, builds
 * the Tournament, inserts it and only then finishes, so an SQLException, which is only printed,
 * leaves the form open with its input.
 */
package de.evmeren.easytournamentmanager;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.evmeren.easytournamentmanager.model.Tournament;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;

public class TournamentActivity extends ActionBarActivity {

	private Spinner spPreSystem, spFinalsSystem;
	private EditText txtName, txtPreRounds, txtPointsWin, txtPointsTie, txtPointsLose;
	private Button btnSave, btnCancel;

	/**
	 * Hält den DB Connection Pool
	 */
	private ETMDatabaseHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tournament);
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

		// Each getHelper call has to be balanced by one releaseHelper call, which onDestroy makes
		// for this reference.
		dbHelper = OpenHelperManager.getHelper(this, ETMDatabaseHelper.class);

		btnSave = (Button) findViewById(R.id.tournamentSave);
		btnCancel = (Button) findViewById(R.id.tournamentCancel);
		spPreSystem = (Spinner) findViewById(R.id.spTournamentPreSystem);
		spFinalsSystem = (Spinner) findViewById(R.id.spTournamentFinalsSystem);
		txtName = (EditText) findViewById(R.id.txtTournamentName);
		txtPreRounds = (EditText) findViewById(R.id.txtTournamentRounds);
		txtPointsWin = (EditText) findViewById(R.id.txtTournamentPointsWin);
		txtPointsTie = (EditText) findViewById(R.id.txtTournamentPointsTie);
		txtPointsLose = (EditText) findViewById(R.id.txtTournamentPointsLose);

		// save reaches finish only after the insert succeeds, so a failed insert is printed here
		// and the user stays on the filled-in form.
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				try {
					save();
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				cancel();
			}
		});

		// Only the pre-round spinner gets entries, and save reads its selected position.
		spPreSystem.setAdapter(ArrayAdapter.createFromResource(this, R.array.preRoundSystems, R.layout.spinner_item));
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
			// Returning true marks the settings item as handled without doing anything else; any
			// other item goes to the default handling.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void save() throws SQLException
	{
		String name = txtName.getText().toString();

		// empty fields count as 0
		int preRounds = txtPreRounds.getText().toString().length() > 0 ? Integer.parseInt(txtPreRounds.getText()
				.toString()) : 0;
		// There is no input for the finals system on this screen, so every new tournament is
		// stored without a finals system.
		int finalsSystem = Tournament.FINALS_NO_SYSTEM;
		// Same empty-means-zero rule as the rounds field: win "3" with tie and loss left empty
		// gives 3, 0 and 0 points.
		int pointsWin = txtPointsWin.getText().toString().length() > 0 ? Integer.parseInt(txtPointsWin.getText()
				.toString()) : 0;
		int pointsTie = txtPointsTie.getText().toString().length() > 0 ? Integer.parseInt(txtPointsTie.getText()
				.toString()) : 0;
		int pointsLose = txtPointsLose.getText().toString().length() > 0 ? Integer.parseInt(txtPointsLose.getText()
				.toString()) : 0;
		int preSystem;
		// every selection currently maps to the KO pre-round system
		switch (spPreSystem.getSelectedItemPosition())
		{
			case 0:
				preSystem = Tournament.PRE_KO;
				break;

			default:
				preSystem = Tournament.PRE_KO;
		}

		// The argument order is name, pre-round system, pre-round count, finals system, then win,
		// tie and loss points.
		Tournament t = new Tournament(name, preSystem, preRounds, finalsSystem, pointsWin, pointsTie, pointsLose);

		Dao<Tournament, Integer> tournamentDao = dbHelper.getTournamentDao();
		// Inserts a new row; nothing here checks for an existing tournament with the same name, so
		// saving twice stores two tournaments.
		tournamentDao.create(t);

		// Returns to TournamentListActivity, whose onResume reloads the list so the new tournament
		// shows up.
		finish();
	}

	/**
	 * Leaves without writing anything, so the form input is discarded.
	 */
	private void cancel()
	{
		finish();
	}
}
