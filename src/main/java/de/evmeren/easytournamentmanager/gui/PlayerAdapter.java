/*
 * Builds list rows for players, each with the name and a delete button. The button opens a Yes/No
 * dialog, and Yes calls deletePlayer, which removes the player from the database and from the
 * backing list and then refreshes this adapter. Each row refreshes its player's tournament and
 * hides the delete button once that tournament has started. The context must be an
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

import de.evmeren.easytournamentmanager.R;
import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.Tournament;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Adapter um Views für die Spielerliste bereitzustellen
 */
public class PlayerAdapter extends ArrayAdapter<Player> {

	private Context mContext;
	private int mLayoutResourceID;
	private ArrayList<Player> mData;
	/**
	 * Taken in the constructor and used by getView to refresh tournaments; deletePlayer takes its
	 * own reference instead.
	 */
	ETMDatabaseHelper mDBHelper;
	/**
	 * Points to this adapter so the delete path can notify it of the changed list.
	 */
	private PlayerAdapter mInstance;
	
	public PlayerAdapter(Context context, int layoutResourceID, ArrayList<Player> players) {
		super(context,layoutResourceID, players);
		mContext = context;
		mLayoutResourceID = layoutResourceID;
		mData = players;
		
		mDBHelper = OpenHelperManager.getHelper(context, ETMDatabaseHelper.class);
		
		mInstance = this;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View row = view;
		
		if(row == null){
			LayoutInflater inflater = ((ActionBarActivity)mContext).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceID, viewGroup, false);
		}
		
		Player p = mData.get(position);
		
		TextView txtPlayerName = (TextView)row.findViewById(R.id.txtPlayerItemText);
		Button btnPlayerDel = (Button)row.findViewById(R.id.btnPlayerItemDelete);
		
		txtPlayerName.setText(p.toString());
		
		// The tag carries the row's current player, so a recycled row deletes the player it now
		// shows and not the one it showed before.
		btnPlayerDel.setTag(p); //Speichere Spieler Objekt
		// Each binding sets a new listener, which replaces the one from the row's earlier use.
		btnPlayerDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Player p = (Player) view.getTag();
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				
				builder.setTitle(R.string.diagDeletePlayerTitle);
				builder.setMessage(R.string.diagDeletePlayerMessage);
				
			    builder.setPositiveButton(R.string.diagYesOption, new DeletePlayerOnClickListener(p));
			    builder.setNegativeButton(R.string.diagNoOption, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			            dialog.dismiss();
			        }
			     });
			    
			    AlertDialog alert = builder.create();
			    alert.show();
			}
		});
		
		// The tournament is refreshed so its current status is read, not a stale one.
		Tournament t = p.getTournament();
		
		try {
			mDBHelper.getTournamentDao().refresh(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Players can be deleted only while the tournament is not started.
		if(t.getStatus() != Tournament.STATUS_NOT_STARTED)
			btnPlayerDel.setVisibility(Button.GONE);
		
		return row;
	}
	
	/**
	 * Takes its own helper reference and releases it in finally, so each call stays balanced. If
	 * the database delete throws, the list is left unchanged and the adapter is not notified.
	 */
	private void deletePlayer(Player p) {
		ETMDatabaseHelper dbHelper = OpenHelperManager.getHelper(mContext, ETMDatabaseHelper.class);
		
		try {
			dbHelper.getPlayerDao().delete(p);
			
			mData.remove(p);
			mInstance.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * Keeps the player chosen when the dialog was built, so Yes deletes exactly that player.
	 */
	private class DeletePlayerOnClickListener implements DialogInterface.OnClickListener{

		private Player mP;
		
		public DeletePlayerOnClickListener(Player p){
			mP = p;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			deletePlayer(mP);
			dialog.dismiss();
		}
	
	}
	
}
