package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityAttack extends Activity implements AbsListView.OnScrollListener {
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
		
		if (!loadMore) {
			return;
		}
		
		// Fetch the next page only if every page so far came back full (a short page means the
		// server has no more), no request is pending, and the user is scrolling. Layout passes
		// call onScroll while the state is idle (0). Example: MaxDB 20, LoadCount 2, Loaded 40
		// requests offset 40.
		if (((Loaded == MaxDB * LoadCount)) && (Loaded > 0) && (!isLoading) && (ScrollState > 0)) {
			isLoading = true;
			getTargets(MaxDB * LoadCount, true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ScrollState = scrollState;
	}
	
	/**
	 * These lists stay index-aligned with list rows, so a tapped position indexes AllTargetsIds
	 * directly. They are static, so their contents outlive this activity instance.
	 */
	static ArrayList<String> AllTargets = new ArrayList<String>();
	static ArrayList<Integer> AllTargetsIds = new ArrayList<Integer>();
	static ArrayList<Boolean> AllTargetsProtect = new ArrayList<Boolean>();
	private ListView lVTargets;

	private String UserID;
	private String UserAllianceId;
	private String UserGold;
	private Integer UserTsec;
	private String UserThisYearSabotages;
	
	private String oneUserOnly;
	
	private SharedPreferences appPrefs;
	
	// Data load limit
	private Integer MaxDB;
	
	private Boolean UserFontEnabled;
	
	private Boolean isLoading;
	private Integer Loaded;
	private Integer LoadCount;
	private Handler mHandler;
	
	private Boolean AttackDialogVisible;
	private Boolean SupportDialogVisible;
	
	private Runnable mPollTask;
	
	private Integer listPosUsed;
	private Integer ScrollState;

	private Boolean AttackPop;
	
	private Dialog myAttackDialog;
	private Dialog mySupportDialog;
	private Dialog mySabotageDialog;
	private Dialog myWriteMsgDialog;
	
	private void receiveMsgSend(String result) {
		try {
			JSONObject JSOResult = new JSONObject(result);
			if (JSOResult.has("Error")) {
				String Error = JSOResult.getString("Error");
				if (Error.equals("NotEnoughGold")) {
					Error = getString(R.string.NotEnoughMoney);
				}
				if (Error.equals("TargetIsAGoldMine")) {
					Error = getString(R.string.AttackSendMsgErrorMine);
				}
				// Known error codes become localized text. Unknown codes are shown as the server
				// sent them.
				new AlertDialog.Builder(this)
				.setMessage(Error)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.show();
			} else if (JSOResult.has("RequestResult")) {
				String Result = JSOResult.getString("RequestResult");
				if (Result.equals("returnSendMsgTo")) {
					if (JSOResult.has("gold")) {
						UserGold = JSOResult.getString("gold");
						SharedPreferences.Editor prefsEditor = appPrefs.edit();
						prefsEditor.putString("AppPrefsGold", UserGold);
						prefsEditor.commit();
					}
					if (JSOResult.has("MessageOnTheWay")) {
						if ((myWriteMsgDialog != null ) && (myWriteMsgDialog.isShowing())) {
							myWriteMsgDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), getString(R.string.AttackSendMsgDone), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}
	
	void returnTroopsDone(String result) {
		try {
			JSONObject JSOResult = new JSONObject(result);
			if (JSOResult.has("Error")) {
				String Error = JSOResult.getString("Error");
				if (Error.equals("NoSupportInTarget")) {
					Error = getString(R.string.ErrorNoSupportTroops);
				}
				new AlertDialog.Builder(this)
				.setMessage(Error)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (AttackDialogVisible) myAttackDialog.dismiss();
						if (SupportDialogVisible) mySupportDialog.dismiss();
					}
				})
				.show();
			} 
			if (JSOResult.has("RequestResult")) {
				String Result = JSOResult.getString("RequestResult");
				if (Result.equals("returnTroops")) {
					UserGold = JSOResult.getString("gold");
					SharedPreferences.Editor prefsEditor = appPrefs.edit();
					prefsEditor.putString("AppPrefsGold", UserGold);
					prefsEditor.commit();
					if (AttackDialogVisible) {
						// Reset so the reload replaces the list from offset 0 instead of
						// appending. isLoading keeps it from overlapping a pending request.
						LoadCount = 0;
						if (!isLoading) {
							isLoading = true;
							getTargets(0,false);
						}
						myAttackDialog.dismiss();
					}
					if (SupportDialogVisible) {
						LoadCount = 0;
						if (!isLoading) {
							isLoading = true;
							getSupports(false);
						}
						mySupportDialog.dismiss();
					}
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}
	
	void receiveSendSaboteurs(String result) {
		try {
			JSONObject JSOResult = new JSONObject(result);
			if (JSOResult.has("Error")) {
				String Error = JSOResult.getString("Error");
				if (Error.equals("NotEnoughGold")) {
					Error = getString(R.string.AttackSabotageErrorNoGold);
				} else if (Error.equals("NoMineSabotage")) {
					Error = getString(R.string.AttackSabotageErrorNoMine);
				} else if (Error.equals("NoMoreSabotages")) {
					Error = getString(R.string.AttackSabotageErrorNoMore);
					// Only this error closes the sabotage dialog. With the other errors it stays
					// open so the user can change the request.
					if (mySabotageDialog.isShowing()) mySabotageDialog.dismiss();
				}
				new AlertDialog.Builder(this)
				.setMessage(Error)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.show();
			} else if (JSOResult.has("RequestResult")) {
				if (mySabotageDialog.isShowing()) mySabotageDialog.dismiss();
				String Result = JSOResult.getString("RequestResult");
				if (Result.equals("sendSaboteurs")) {
					UserGold = JSOResult.getString("gold");
					UserTsec = JSOResult.getInt("ts");
					if (JSOResult.has("SabotagesDone")) {
						UserThisYearSabotages = JSOResult.getString("SabotagesDone");
					} else {
						UserThisYearSabotages = "n/a";
					}
					SharedPreferences.Editor prefsEditor = appPrefs.edit();
					prefsEditor.putInt("AppPrefsTsec", UserTsec);
					prefsEditor.commit();
					if (JSOResult.has("Result")) {
						if (JSOResult.getString("Result").equals("ok"))
							new AlertDialog.Builder(this)
							.setMessage(getString(R.string.AttackSabotageDone))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
					}
					if (mySabotageDialog.isShowing()) mySabotageDialog.dismiss();
					
					// Refresh...
					mHandler.removeCallbacks(mPollTask);
					mHandler.postDelayed(mPollTask, 100);
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}
	
	private void receiveSupports(String result) {
		isLoading = false;
		String[] allSupports = new String[0];
		try {
			JSONObject JSOResult = new JSONObject(result);
			if (JSOResult.has("RequestResult")) {
				String Result = JSOResult.getString("RequestResult");
				if (Result.equals("getSupports")) {
					if (JSOResult.has("supports")) {
						allSupports = JSOResult.getString("supports").split("#T#");
					} else {
						// No "supports" key means an empty result, so the list is cleared.
						// LoadCount is then incremented to 1 below.
						LoadCount = 0;
						Loaded = 0;
						AllTargets.removeAll(AllTargets);
						AllTargetsIds.removeAll(AllTargetsIds);
						AllTargetsProtect.removeAll(AllTargetsProtect);
						lVTargets.setAdapter(null);
					}
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
		
		LoadCount++;
		
		for (int i = 0; i < allSupports.length; i++) {
			Loaded++;
			// Support rows add no entry to AllTargetsProtect.
			String[] Support = allSupports[i].split("#TD#");
			AllTargetsIds.add(Integer.valueOf(Support[0]));
			AllTargets.add(allSupports[i]);
		}
		
		String[] AllTargetsString = AllTargets.toArray(new String[0]);
		ListArrayAdapterAttackSupport adapter = new ListArrayAdapterAttackSupport(
				this, AllTargetsString, UserAllianceId, UserFontEnabled);
		lVTargets.setAdapter(adapter);
		
		if (Loaded > 0) {
			lVTargets.setLongClickable(true);
			lVTargets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					listPosUsed = lVTargets.getFirstVisiblePosition();
					showSupport(AllTargetsIds.get(position), position);
				}
			});
			lVTargets.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,long id) {
					selectAction(view, AllTargetsIds.get(position), position);
					return true;
				}
			});
		}
	}

	private void receiveTargets(String result) {
		isLoading = false;
		String[] allTargets = new String[0];
		try {
			JSONObject JSOResult = new JSONObject(result);
			if (JSOResult.has("RequestResult")) {
				String Result = JSOResult.getString("RequestResult");
				if (Result.equals("getTargets")) {
					allTargets = JSOResult.getString("targets").split("#T#");
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
		
		// LoadCount 0 marks a fresh load, so earlier rows are dropped. Later pages append.
		if (LoadCount == 0) {
			AllTargets.removeAll(AllTargets);
			AllTargetsIds.removeAll(AllTargetsIds);
			AllTargetsProtect.removeAll(AllTargetsProtect);
			lVTargets.setAdapter(null);
		}
		
		// Read before the adapter is replaced, so the view can return near the same spot after a
		// page is appended.
		int currentPos = lVTargets.getFirstVisiblePosition();
		
		// Incremented even when parsing failed and no rows arrived.
		LoadCount++;
		
		for (int i = 0; i < allTargets.length; i++) {
			Loaded++;
			String[] Target = allTargets[i].split("#TD#");
			AllTargetsIds.add(Integer.valueOf(Target[0]));
			AllTargets.add(allTargets[i]);
			// Each target row needs at least seven #TD# fields and a numeric first field.
			// Otherwise the exception escapes this method, because this loop is outside the try.
			if (Target[6].equals("protected")) {
				AllTargetsProtect.add(true);
			} else {
				AllTargetsProtect.add(false);
			}
		}
		
		String[] AllTargetsString = AllTargets.toArray(new String[0]);
		ListArrayAdapterAttack adapter = new ListArrayAdapterAttack(this, 
				AllTargetsString, UserAllianceId, UserFontEnabled);
		
		lVTargets.setAdapter(adapter);
		
		if (LoadCount > 1) {
			lVTargets.setSelectionFromTop(currentPos+1, 0);
		} else {
			if (Loaded > 0) {
				lVTargets.setLongClickable(true);
				lVTargets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
						listPosUsed = lVTargets.getFirstVisiblePosition();
						showAttack(view, AllTargetsIds.get(position), position);
					}
				});
				
				lVTargets.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,long id) {
						selectAction(view, AllTargetsIds.get(position), position);
						return true;
					}
				});
				
				// With a single user requested, open its attack dialog once. AttackPop keeps later
				// first pages from reopening it.
				if ((!oneUserOnly.equals("0") ) && (!AttackPop)) {
					AttackPop = true;
					showAttack(null, AllTargetsIds.get(0), 0);
				}
			}
		}
		
		// A row was tapped before a reload, so keep fetching pages until that row exists, then
		// scroll back to it. Example: MaxDB 20, listPosUsed 45: fetches at 20 and 40, then after
		// the third page (60 >= 45) scrolls to 45 and resets.
		if (listPosUsed > 0) {
			if (LoadCount*MaxDB < listPosUsed) {
				getTargets(LoadCount*MaxDB, false);
			} else {
				lVTargets.setSelectionFromTop(listPosUsed, 0);
				listPosUsed = 0;
			}
		}
	}
	
	/**
	 * Returns false when the user check fails or the version is rejected. Both show a dialog that
	 * finishes the activity, and the caller should stop handling the result.
	 */
	private boolean CheckForErrors(DownloadTask DT) {
		// finish() does not return from this method. The remaining checks still run.
		if (DT.ResultBotVerfiy) finish();
		if (!DT.ResultUserCheck) {
			AlertDialog.Builder adb = new AlertDialog.Builder(ActivityAttack.this);
			adb.setMessage(getString(R.string.ErrorUserCheck)+"\n"+UserID);
			adb.setCancelable(false);
			adb.setPositiveButton(getString(android.R.string.ok),  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityAttack.this.finish();
				}
			});
			AlertDialog alertDialog = adb.create();
			alertDialog.show();
			return false;
		}
		// A non-JSON result only logs and still returns true.
		if (!DT.ResultIsJson) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
		} else {
			if (!DT.ResultVersionCheck) {
				AlertDialog.Builder adb = new AlertDialog.Builder(ActivityAttack.this);
				adb.setMessage(R.string.ErrorVersionCheck);
				
	    		adb.setCancelable(false);
		    	adb.setPositiveButton(getString(android.R.string.ok),  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://details?id=" + ActivityAttack.this.getApplicationContext().getPackageName());
						Intent Aktivity = new Intent(Intent.ACTION_VIEW, uri);
	            		try {
							startActivity(Aktivity);
						} catch (ActivityNotFoundException anfe) {
	            			Toast.makeText(ActivityAttack.this.getApplicationContext(),
		            			"Couldn't launch the market", Toast.LENGTH_LONG).show();
						}
						ActivityAttack.this.finish();
					}
		    	});
		        AlertDialog alertDialog = adb.create();
		        alertDialog.show();
		        return false;
			}
			// A non-empty value means a newer version exists. The method still returns true, and
			// "no" keeps the activity open.
			if (!DT.ResultVersionNow.equals("")) {
				AlertDialog.Builder adb = new AlertDialog.Builder(ActivityAttack.this);
				adb.setMessage(R.string.InfoNewVersion);
	    		adb.setCancelable(false);
		    	adb.setPositiveButton(getString(android.R.string.ok),  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://details?id=" + ActivityAttack.this.getApplicationContext().getPackageName());
						Intent Aktivity = new Intent(Intent.ACTION_VIEW, uri);
	            		try {
							startActivity(Aktivity);
						} catch (ActivityNotFoundException anfe) {
	            			Toast.makeText(ActivityAttack.this.getApplicationContext(),
		            			"Couldn't launch the market", Toast.LENGTH_LONG).show();
						}
						ActivityAttack.this.finish();
					}
		    	});
		    	adb.setNegativeButton(getString(android.R.string.no),  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
		    	});
		        AlertDialog alertDialog = adb.create();
		        alertDialog.show();
			}
		}
		return true;
	}
}
