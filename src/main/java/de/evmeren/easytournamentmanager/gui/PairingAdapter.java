/*
 * Builds list rows for pairings, each showing both player names and win, lose or unknown icons.
 * The database helper is taken once in the constructor and used in every getView call to refresh
 * the players before their names are shown. The context must be an ActionBarActivity, because the
 * inflater is reached through that cast.
 */
package de.evmeren.easytournamentmanager.gui;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.evmeren.easytournamentmanager.R;
import de.evmeren.easytournamentmanager.model.Pairing;
import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * PairingAdapter für die Anzeige von Pairings in einer Verbundenen Listview.
 */
public class PairingAdapter extends ArrayAdapter<Pairing> {
	private Context mContext;
	private int mLayoutResourceID;
	private List<Pairing> mData;
	
	ETMDatabaseHelper mDBHelper;
	
	public PairingAdapter(Context context, int layoutResourceID, List<Pairing> pairings) {
		super(context, layoutResourceID, pairings);
		mContext = context;
		mLayoutResourceID = layoutResourceID;
		mData = pairings;
		
		// This helper reference is taken here and is not released anywhere in this class.
		mDBHelper = OpenHelperManager.getHelper(context, ETMDatabaseHelper.class);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View row = view;
		
		// A recycled row is reused as is, so every field it shows must be set again below.
		if(row == null){
			LayoutInflater inflater = ((ActionBarActivity)mContext).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceID, viewGroup, false);
		}
		
		Pairing pairing = mData.get(position);
		
		TextView txtPlayer1 = (TextView)row.findViewById(R.id.txtPairingPlayer1);
		TextView txtPlayer2 = (TextView)row.findViewById(R.id.txtPairingPlayer2);
		ImageView imgPlayer1 = (ImageView)row.findViewById(R.id.imgPlayer1WinLose);
		ImageView imgPlayer2 = (ImageView)row.findViewById(R.id.imgPlayer2WinLose);
		
		
		
		Player p1 = pairing.getPlayer1();
		Player p2 = pairing.getPlayer2();
		
		try {
			Dao<Player,Integer> playerDao = mDBHelper.getPlayerDao();
			// The refresh must come before toString so the player's name is loaded.
			playerDao.refresh(p1);
			txtPlayer1.setText(p1.toString());
			
			// WINNER_NOT_SET shows unknown for both, WINNER_PLAYER1 and WINNER_PLAYER2 show win
			// and lose. Any other value leaves the icons as they already were in this row.
			switch(pairing.getWinner()){
				case Pairing.WINNER_NOT_SET:
				{
					imgPlayer1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_unknown));
					imgPlayer2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_unknown));
					break;
				}
				case Pairing.WINNER_PLAYER1:
				{
					imgPlayer1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_win));
					imgPlayer2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_lose));
					break;
				}
				case Pairing.WINNER_PLAYER2:
				{
					imgPlayer1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_lose));
					imgPlayer2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_win));
					break;				
				}
			}
			// A null second player is a bye and is shown as "--".
			if(p2 != null){
				playerDao.refresh(p2);
				txtPlayer2.setText(p2.toString());
			}
			else
				txtPlayer2.setText("--");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return row;
	}
}
