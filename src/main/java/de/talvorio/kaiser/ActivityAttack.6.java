package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityAttack extends Activity implements AbsListView.OnScrollListener {

	private String UserID, UserAllianceId, UserAllianceRole, UserAllianceInvited, UserEmbssy;
	private Dialog mySelectDialog;

	private int AttackAbortPopUpHeight;
	private Boolean UserFontEnabled;

	private Integer Loaded;
	private Integer LoadCount;
	private Boolean isLoading;
	private Integer ScrollState;

	/**
	 * Shared by every instance of this activity. Entry i here and entry i in AllTargetsIds are
	 * read with the same list position, so both lists must stay in step.
	 */
	static ArrayList<String> AllTargets = new ArrayList<String>();
	static ArrayList<Integer> AllTargetsIds = new ArrayList<Integer>();

	private DownloadTask getDataTask;

	private Integer WorldId;

	protected DownloadTask.OnResponseListener onResponseListener2;

		// receive data from asynctask
		private void receiveCancelAttack(String result) 
		{
			try 
			{
				JSONObject jData = null;
				jData = new JSONObject(result);

				if (jData.has("Error") ) 
				{
					String ErrorMsg = jData.getString("Error");
					 
					// Only this error code is swapped for a localized text. Any other server
					// message is shown as sent.
					if (ErrorMsg.equals("AttackCancelTimeOut")) ErrorMsg = getString(R.string.AttackAbortError);
					
					new AlertDialog.Builder(this)
					.setMessage(ErrorMsg)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{

						}
					}).show();
				} 
				else 
				{
					if (jData.has("AttackCanceld")) 
					{
						String AttackCanceld = jData.getString("AttackCanceld");

						if (AttackCanceld.equals("1")) 
						{
							Toast.makeText(getApplicationContext(),getString(R.string.AttackAbortDone), Toast.LENGTH_LONG).show();
							LinearLayout lLCancelMove = (LinearLayout) findViewById(R.id.LinLayCancelMove);
							LayoutParams Parames = lLCancelMove.getLayoutParams();
							Parames.height = Math.round(AttackAbortPopUpHeight);
							lLCancelMove.setVisibility(LinearLayout.GONE);

							TextView tVCancelAttackInfo = (TextView) findViewById(R.id.tVCancelAttackInfo);
							tVCancelAttackInfo.setVisibility(TextView.GONE);

							LinearLayout lLCancelButtons = (LinearLayout) findViewById(R.id.LinLayCancelButtons);
							lLCancelButtons.setVisibility(LinearLayout.GONE);

							lLCancelButtons = (LinearLayout) findViewById(R.id.LinLayLine);
							lLCancelButtons.setVisibility(LinearLayout.VISIBLE);

							TextView TimerText = (TextView) findViewById(R.id.tVTimer);

							if (UserFontEnabled)
							{
								TimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
							}
							else
							{
								TimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
							}

							// Paging restarts from the top. isLoading is set before the call so
							// that scrolling cannot start a second load meanwhile.
							Loaded = 0;
							ScrollState = 0;
							LoadCount = 0;
							if (isLoading == false) 
							{
								isLoading = true;
								getTargets(0,false);
							}
						}
					}
				}
			}  
			catch (Exception e) 
			{
				// Parse errors and missing views all end here and are logged only in debug mode.
				if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage()); 
			}
		}

		public void selectAction( View caller , final Integer TargetId, final int position)
		{ 
			//variablen:
			final String target = AllTargets.get(position);

			// Fields are separated by "#TD#". Field 0 is matched against the invited list and
			// field 16 against "0" and the user's alliance id, so both indexes must exist.
			final String[] split2 = target.split("#TD#");
			
			mySelectDialog = new Dialog(ActivityAttack.this);
			mySelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mySelectDialog.setContentView(R.layout.popup_attack_select_action);
			mySelectDialog.setCancelable(true);
			// The transparent window lets the layout's own background show.
			mySelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

			//Schriftarten
			((TextView)mySelectDialog.findViewById(R.id.tVSabotageButton)).setTypeface(ActivityMain.typeNormal);
			((TextView)mySelectDialog.findViewById(R.id.tVMessageButton)).setTypeface(ActivityMain.typeNormal);
			((TextView)mySelectDialog.findViewById(R.id.tVInviteAllianceButton)).setTypeface(ActivityMain.typeNormal);

			//onClick for message Button
			LinearLayout lLyout = (LinearLayout)mySelectDialog.findViewById(R.id.lLMessageBtn);
			lLyout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mySelectDialog.dismiss();

					// The id is looked up by position when the button is pressed, not when the
					// dialog opens.
					writeMessage(v,AllTargetsIds.get(position),position);
				}
			});

			//onClick for sabotage Button
			lLyout = (LinearLayout)mySelectDialog.findViewById(R.id.lLSabotageBtn);
			lLyout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mySelectDialog.dismiss();

					doSabotage(v,AllTargetsIds.get(position),position);
				}
			});

			//alliance invite button
			lLyout = (LinearLayout)mySelectDialog.findViewById(R.id.lLInviteAllianceBtn);
			
			//Diesem Spieler eine Allianzeneinladung schicken
			//die vorraussetzungen für eine Allianzeneinladung sind, man muss Gründer einer Allianz sein
			//und der Spieler darf nicht in einer Allianz sein und nicht schon auf der Einladungsliste stehen.
			
			if (UserAllianceRole.equals("founder") && split2[16].equals("0"))
			{
				lLyout.setVisibility(LinearLayout.VISIBLE);
				
				// "-" marks an empty invited list. Otherwise the list holds ids separated by
				// "#NP#", and any entry equal to field 0 hides the invite button.
				if (UserAllianceInvited.equals("-") == false){
					
					String[] splitInvited = UserAllianceInvited.split("#NP#");
					
					for(int i = 0;i < splitInvited.length;i++){
						
						if(splitInvited[i].equals(split2[0])){
							
							lLyout.setVisibility(LinearLayout.INVISIBLE);
						}
					}
				}
			}
			else if (UserAllianceRole.equals("founder") && split2[16].equals(UserAllianceId))
			{
				// INVISIBLE rather than GONE keeps the button's space in the popup layout.
				lLyout.setVisibility(LinearLayout.INVISIBLE);
			}
			else
			{
				lLyout.setVisibility(LinearLayout.INVISIBLE);
			}

			lLyout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					getDataTask = new DownloadTask(ActivityAttack.this,getString(R.string.pleaseWaitMsg),onResponseListener2);

					getDataTask.paramWorldId = WorldId;
					getDataTask.paramFunction = "ALLIANCEINVITE";
					getDataTask.paramVersion = "0.761";
					getDataTask.paramID = UserID;
					// With an embassy, no own alliance and a non-zero field 16, the invite goes to
					// field 16 instead of the player in field 0.
					if (UserEmbssy.equals("0") == false && UserAllianceId.equals("0") && !split2[16].equals("0")){
						
						getDataTask.paramToUserId = split2[16];
					}
					else {
						
						getDataTask.paramToUserId = split2[0];
					}
						
					getDataTask.showWaitDialog = true;

					try 
					{
						getDataTask.execute("https://www.game-host.example/" + ActivityMain.WWWurl);
					} 
					catch (Exception e) 
					{
						if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
					}
					
					// This runs even if execute throws, because that exception is caught above.
					mySelectDialog.dismiss();
				}
			});
			
			//und los gehts.
			mySelectDialog.show();
		}

}
