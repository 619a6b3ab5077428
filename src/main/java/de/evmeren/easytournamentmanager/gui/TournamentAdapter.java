/*
 * Builds list rows for tournaments, each with the name and a delete button that opens a Yes/No
 * dialog. Yes calls deleteTournament, which removes the tournament's rounds and their pairings,
 * then its players, then the tournament itself. Only after that does it drop the tournament from
 * the backing list and notify this adapter through mInstance. The context must be an
 * ActionBarActivity for the inflater cast.
 */
package de.evmeren.easytournamentmanager.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.evmeren.easytournamentmanager.R;
import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.Round;
import de.evmeren.easytournamentmanager.model.Tournament;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter um Views für die Turnierliste bereitzustellen
 */
public class TournamentAdapter extends ArrayAdapter<Tournament> {

	private Context mContext;
	private int mLayoutResourceID;
	private ArrayList<Tournament> mData;
	/**
	 * Points to this adapter so the delete path can notify it of the changed list.
	 */
	private TournamentAdapter mInstance;
	
	public TournamentAdapter(Context context, int layoutResourceID, ArrayList<Tournament> tournaments) {
		super(context, layoutResourceID, tournaments);
		mContext = context;
		mLayoutResourceID = layoutResourceID;
		mData = tournaments;
		
		mInstance = this;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View row = view;
		
		if(row == null){
			LayoutInflater inflater = ((ActionBarActivity)mContext).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceID, viewGroup, false);
		}
		
		Tournament t = mData.get(position);
		
		TextView txtTournamentName = (TextView)row.findViewById(R.id.txtTournamentItemText);
		Button btnTournamentDelete = (Button)row.findViewById(R.id.btnTournamentItemDelete);
		
		txtTournamentName.setText(t.toString());
		
		// The tag carries the row's current tournament, so a recycled row deletes what it now
		// shows.
		btnTournamentDelete.setTag(t); //Speichere Turnierobjekt ab
		btnTournamentDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Tournament t = (Tournament)view.getTag();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				
				builder.setTitle(R.string.diagDeleteTournamentTitle);
				builder.setMessage(R.string.diagDeleteTournamentMessage);
				
			    builder.setPositiveButton(R.string.diagYesOption, new DeleteTournamentOnClickListener(t));
			    builder.setNegativeButton(R.string.diagNoOption, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			            dialog.dismiss();
			        }
			     });
			    
			    AlertDialog alert = builder.create();
			    alert.show();
			}
		});
		
		return row;
	}
	
	/**
	 * Takes its own helper reference and releases it in finally. The steps run one after another
	 * with no transaction: if any step throws, the deletes already done stay, the error is only
	 * printed, and the tournament stays in the list.
	 */
	private void deleteTournament(Tournament t){
		ETMDatabaseHelper dbHelper = OpenHelperManager.getHelper(mContext, ETMDatabaseHelper.class);
		
		try {
			// Rounds and their pairings go first, as they refer to the tournament and its players
			Dao<Round,Integer> roundDao = dbHelper.getRoundDao();
			// Rounds are matched on the tournament number, not on the object.
			List<Round> rounds = roundDao.queryForEq(Round.TOURNAMENT_NR_FIELD_NAME, t.getTournamentNr());
			for(Round r : rounds){
				dbHelper.getPairingDao().delete(r.getPairings());
			}
			roundDao.delete(rounds);
			
			//Manuell lösche alle Spieler des Turniers
			Dao<Player,Integer> playerDao = dbHelper.getPlayerDao();
			
			// The string here must match the column name of Player's tournament field, since it is
			// not taken from a constant.
			List<Player> queriedPlayers = playerDao.queryBuilder().where().eq("tournament_nr", t.getTournamentNr()).query();
			
			for(Player p : queriedPlayers){
				playerDao.delete(p);
			}
			
			// The tournament goes last, after every row that refers to it is gone.
			dbHelper.getTournamentDao().delete(t);
			
			// Reached only if every delete above succeeded.
			mData.remove(t);
			mInstance.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}
	
	/**
	 * Keeps the tournament chosen when the dialog was built, so Yes deletes exactly that
	 * tournament.
	 */
	private class DeleteTournamentOnClickListener implements
			DialogInterface.OnClickListener {

				private Tournament mT;
				
				public DeleteTournamentOnClickListener(Tournament t){
					mT = t;
				}
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteTournament(mT);
				dialog.dismiss();
			}
		
	}
}
