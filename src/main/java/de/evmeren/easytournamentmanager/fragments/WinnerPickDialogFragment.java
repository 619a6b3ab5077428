/*
 * Shows a single-choice dialog for picking the winner of one pairing, and saves the pick to the
 * database when OK is pressed. onCreateDialog loads the pairing by the id passed in the arguments,
 * refreshes its players so their names can be listed, and preselects the stored winner. The
 * database helper and the loaded pairing are kept in fields because the OK handler runs later and
 * needs both. The helper taken in onCreateDialog is given back in onDestroyView. Dismissal is
 * passed on to a listener that callers may register.
 */
package de.evmeren.easytournamentmanager.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.evmeren.easytournamentmanager.R;
import de.evmeren.easytournamentmanager.model.Pairing;
import de.evmeren.easytournamentmanager.model.Player;
import de.evmeren.easytournamentmanager.model.database.ETMDatabaseHelper;

import java.sql.SQLException;

/**
 * Dialogfragment um den Sieger für das pairing zu wählen.
 */
public class WinnerPickDialogFragment extends DialogFragment {
	
	public static final String PAIRING_DATA = "pairingData"; 
	private ETMDatabaseHelper dbHelper;
	private Pairing p = null;
	private DialogInterface.OnDismissListener onDismissListener = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The caller must put the pairing id into the arguments bundle under PAIRING_DATA.
		int pairingID = getArguments().getInt(PAIRING_DATA); 
		
		
		dbHelper = OpenHelperManager.getHelper(getActivity(), ETMDatabaseHelper.class);
		Dialog diag = null;
		
		try {
			p = dbHelper.getPairingDao().queryForId(pairingID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// If the pairing could not be loaded, no builder is made and the method returns null.
		if(p != null){
		
			Player p1 = p.getPlayer1();
			Player p2 = p.getPlayer2();
			
			String[] players;
			// A missing second player gives a one-entry list, so position 1 can never be checked.
			if(p2 != null){
				players = new String[2];
			}else{
				players = new String[1]; //TODO: Implementieren des Bye-Falls
			}
			
						
			// Refreshing loads each player's full row so toString has its data; a failure is only
			// printed, and the names are built from whatever the objects already hold.
			try {
				dbHelper.getPlayerDao().refresh(p1);
				
				if(p2 != null)
					dbHelper.getPlayerDao().refresh(p2);
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			players[0] = p1.toString();
			if(p2 != null)
				players[1] = p2.toString();
			
			
			int checkedItem = 0;
			
			// A stored WINNER_PLAYER1 or WINNER_PLAYER2 maps to list position 0 or 1. Any other
			// value gives -1, so no item is preselected.
			switch(p.getWinner()){
				case Pairing.WINNER_PLAYER1:
				{
					checkedItem = 0;
					break;
				}
				case Pairing.WINNER_PLAYER2:
				{
					checkedItem = 1;
					break;
				}
				default:
					checkedItem = -1;			
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Bitte Sieger wählen: ");
			// The empty listener leaves the check state to the list itself; the choice is read
			// only when OK is pressed.
			builder.setSingleChoiceItems(players,checkedItem, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setPositiveButton(getString(R.string.diagOKOption), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ListView lv = ((AlertDialog)dialog).getListView();
					int checkedItem = lv.getCheckedItemPosition();
					Log.d("DEBUG2",""+checkedItem);
					
					// This is the reverse of the mapping above: position 0 becomes WINNER_PLAYER1,
					// 1 becomes WINNER_PLAYER2, and nothing checked becomes WINNER_NOT_SET. The
					// pairing is written even if the choice did not change.
					switch(checkedItem){
						case 0:
						{
							p.setWinner(Pairing.WINNER_PLAYER1);
							break;
						}
						case 1:
						{
							p.setWinner(Pairing.WINNER_PLAYER2);
							break;
						}
						case ListView.INVALID_POSITION:
						{
							p.setWinner(Pairing.WINNER_NOT_SET);
							break;
						}
					}
					
					try {
						// A failed update is only printed; the dialog still closes as usual.
						dbHelper.getPairingDao().update(p);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			});
			diag = builder.create();
		}
		return diag;		
		
	}

	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The base class handles the dismissal first, then the optional listener is told.
		super.onDismiss(dialog);
		if(onDismissListener != null){
			onDismissListener.onDismiss(dialog);
		}
	}
	
	/**
	 * Gives back the helper reference taken in onCreateDialog.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		OpenHelperManager.releaseHelper();
	}
	
	/**
	 * Only one listener is held, so a later call replaces the earlier one.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		onDismissListener = listener;
		
	}
	
	
}
