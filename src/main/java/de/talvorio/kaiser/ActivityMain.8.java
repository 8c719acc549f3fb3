package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import org.json.JSONObject;

public class ActivityMain extends Activity {

	static final Boolean DebugMode = false;

	private SharedPreferences appPrefs;	
	private String UserGold;
	private String UserProtectedTime = "0";
	private Boolean ShopPopUpVisible;
	private Dialog shopDialog;
	
	/**
	 * Handles the server's reply to a protection purchase: shows an error or success
	 * dialog and stores the updated gold and protection time.
	 */
	private void receiveBuyProtection(String inputString) {
		try {
			JSONObject jsonArray = new JSONObject(inputString);
			if (jsonArray.has("RequestResult")) {
			
				String requestResult = jsonArray.getString("RequestResult");
				
				// Replies for any other request are ignored without a message.
				if (requestResult.equals("buyProtection")) {

					if (jsonArray.has("Error")) {
						
						// ShopPopUpVisible must be set before a reply arrives. Unboxing a null
						// here throws, and the catch below drops the whole reply without a dialog.
						if (ShopPopUpVisible) shopDialog.dismiss();
						ShopPopUpVisible = false;
						String errorString = jsonArray.getString("Error");
						String showErrorString = errorString;
						// Error codes not matched below are shown to the user as the raw server
						// text.
						if (errorString.equals("NotEnoughGold")) {showErrorString = getString(R.string.NotEnoughMoney);}
						if (errorString.equals("PalaceToBig")) {showErrorString = getString(R.string.BuyNowErrorPalace);}				
						if (errorString.equals("MaxTimesReached")) {showErrorString = getString(R.string.BuyNowErrorMaxCount);}
						if (errorString.equals("PriceChanged")) {showErrorString = getString(R.string.BuyNowErrorPriceChanged);}
						if (errorString.equals("LastAttackToEarly")) {showErrorString = getString(R.string.BuyNowErrorLastAttack);}
						if (errorString.equals("LastIncAttackToEarly")) {showErrorString = getString(R.string.BuyNowErrorLastAttackInc);}
						
				    	new AlertDialog.Builder(this)
				    	.setMessage(showErrorString)
				    	.setCancelable(true)
				    	.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog,int id) {
				    		}
				    	})
				    	.show();
						
					} else {
	
						if (ShopPopUpVisible) shopDialog.dismiss();
						ShopPopUpVisible = false;
						// Fields missing from the reply keep their previous values. Both values
						// are still written to the preferences.
						if (jsonArray.has("gold")) UserGold = jsonArray.getString("gold");
						if (jsonArray.has("protectedMin")) UserProtectedTime = jsonArray.getString("protectedMin");
		                SharedPreferences.Editor editor = appPrefs.edit();
		                editor.putString("AppPrefsGold", UserGold);
		                editor.putString("AppPrefsProtectedTime", UserProtectedTime);
		                // commit() writes synchronously, so the stored values are current before
		                // refreshScreen runs.
		                editor.commit();
		                refreshScreen(true);
						
				    	new AlertDialog.Builder(this)
				    	.setMessage(getString(R.string.BuyNowSuccess))
				    	.setCancelable(true)
				    	.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog,int id) {
				    		}
				    	})
				    	.show();
				    	
					}
					
				}

			} else {
				if (DebugMode) Log.v("KaiserTag","ERROR No jsonArray.has(receiveBuyProtection)");
			}
			
		} catch (Exception e) {
			if (DebugMode) Log.v("KaiserTag","ERROR Exception JSON (receiveBuyProtection)..."+e.getMessage());
		}
		
	}
	
	
}
