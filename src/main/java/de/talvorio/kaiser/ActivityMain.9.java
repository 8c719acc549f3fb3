package de.talvorio.kaiser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import org.json.JSONObject;

/**
 * Holds the player's state as strings parsed from server replies and mirrored into
 * SharedPreferences under "AppPrefs" keys.
 */
public class ActivityMain extends Activity {

	/**
	 * While false, every Log.v call in this class is skipped, so parse failures leave no trace.
	 */
	static final Boolean DebugMode = false;

	private DownloadTask task;
	private DownloadTask fireTask;

	public static String WWWurl = "kaiser-master.php";

	private String systemMessage;
	private Integer ChatNewMsgs;

	private String   UserID;
	private String   UserName;
	private String   UserTitular;
	private String   UserSex;
	private String   UserTitle;
	private String   UserGold;
	private String   UserPointChange;
	private String   UserTaxToCollect;
	private String   UserMinesToCollect;
	private String   UserAcreage;
	private String   UserMills;
	private String   UserMillsBuildTime;
	private String   UserGrain;
	/**
	 * This default is used again when the reply omits grainCap.
	 */
	private String   UserGrainCapacity     = "10000";
	private String   UserGrainProduced;
	private String   UserGrainNeeded;
	private String   UserGrainToCollect;
	private String   UserGrainPrice;
	private String   UserGrainEfficiency   = "100";
	private String   UserPopulation;
	private String   UserPopulationChange  = "0";
	private String   UserYear;
	private String   UserWeather;
	private String   UserProtectedTime     = "0";
	private String   UserBarrackBuildTime  = "0";
	private String   UserSoldiers          = "0";
	private String   UserSpies             = "0";
	private String   UserCavalry           = "0";
	private String   UserGuards            = "0";
	private String   UserStableLevel       = "0";
	private String   UserSoldiersSupport   = "0";
	private String   UserSpiesSupport      = "0";
	private String   UserCavalrySupport    = "0";
	private String   UserGuardsInTrain     = "0";
	private String   UserSoldiersInTrain   = "0";
	private String   UserSpiesInTrain      = "0";
	private String   UserCavalryInTrain    = "0";
	private String   UserNewMsgs           = "0";
	private String   UserOldMsgs           = "0";
	/**
	 * Entries joined and terminated by "##MSG##", each one split by "##PART##" with the message id
	 * first. "" means no messages.
	 */
	private String   UserMsgQueue          = "";
	/**
	 * -1 after a queue reset, so any received id of 0 or more becomes the new high id.
	 */
	private Integer  UserMsgHighId;
	private Integer  UserMsgCount;
	private Integer  UserChatHighId;
	private String   UserNextInAttack;
	private String   UserInAttackCount;
	private String   UserMyNextAttack;
	private String   UserMyAttackCount;
	private String   UserMyNextAttackRet;
	private String   UserMyAttackCountRet;
	private String   UserMyNextOutSup;
	private String   UserMyOutSupCount;
	private String   UserNewTask;
	private String   UserTaskShortInfo;
	private Boolean  UserFontEnabled;
	private Boolean  hasSurvey;
	
	private String   UserBuildingsCount;
	private String   UserUniCount;
	private String   UserBuildTime;
	private String   UserBuilding;
	private String   UserResearchCount;
	private String   UserResearchTime;
	private String   UserResearchWhat;
	private String   UserPalace10Players;

	private String   GameMode;
	private Integer  WorldId;

	private Boolean   UserMustPay;
	private String    UserAllianceInvitation;
	private String    UserAllianceAttacks;
	

	private SharedPreferences appPrefs;

	private ImageView iVShop;

	protected DownloadTask.OnResponseListener onResponseListener4;


	/**
	 * Applies one server status reply to the in-memory player state and SharedPreferences. Only
	 * RequestResult "upd" and "systemOff" have an effect. getString throws for any key read
	 * without a has() check, and the catch at the end then abandons the rest silently. Fields
	 * already assigned keep their new values, but nothing is committed.
	 */
	private void receiveUpdate(String resp){
		try {
			JSONObject jreceived = new JSONObject(resp);

			if (jreceived.has("RequestResult")){
				if (jreceived.getString("RequestResult").equals("upd")){

					UserTitular = jreceived.getString("titular");

					UserGold = jreceived.getString("gold");

					UserPointChange = jreceived.getString("PC");
					UserTaxToCollect = jreceived.getString("taxToCollect");

					UserAcreage = jreceived.getString("acreage");
					UserMills = jreceived.getString("mills");
					UserMillsBuildTime = jreceived.getString("millBuild");
					UserGrain = jreceived.getString("grain");
					UserGrainProduced = jreceived.getString("grProduced");
					UserGrainNeeded = jreceived.getString("grNeeded");
					UserGrainToCollect = jreceived.getString("grToCollect");
					UserGrainPrice = jreceived.getString("grPrice");
					UserGrainEfficiency = jreceived.getString("grEffi");

					UserPopulation = jreceived.getString("population");
					UserPopulationChange = jreceived.getString("popChange");
					UserYear = jreceived.getString("year");
					UserWeather = jreceived.getString("weather");

					UserProtectedTime = jreceived.getString("protectedMin");

					if (jreceived.has("BarrackBuildTime")){
						UserBarrackBuildTime = jreceived.getString("BarrackBuildTime");
					}
					else{
						UserBarrackBuildTime = "0";
					}

					if (jreceived.has("Soldiers")){
						UserSoldiers = jreceived.getString("Soldiers");
					}
					else{
						UserSoldiers = "0";
					}

					if (jreceived.has("Spies")){
						UserSpies = jreceived.getString("Spies");
					}
					else{
						UserSpies = "0";
					}

					if (jreceived.has("Cavalry")){
						UserCavalry = jreceived.getString("Cavalry");
					}
					else{
						UserCavalry = "0";
					}

					if (jreceived.has("Guards")){
						UserGuards = jreceived.getString("Guards");
					}
					else{
						UserGuards = "0";
					}

					if (jreceived.has("SoldiersSupport")){
						UserSoldiersSupport = jreceived.getString("SoldiersSupport");
					}
					else{
						UserSoldiersSupport = "0";
					}

					if (jreceived.has("SpiesSupport")){
						UserSpiesSupport = jreceived.getString("SpiesSupport");
					}
					else{
						UserSpiesSupport = "0";
					}

					if (jreceived.has("CavalrySupport")){
						UserCavalrySupport = jreceived.getString("CavalrySupport");
					}
					else{
						UserCavalrySupport = "0";
					}

					if (jreceived.has("SoldiersInTrain")){
						UserSoldiersInTrain = jreceived.getString("SoldiersInTrain");
					}
					else{
						UserSoldiersInTrain = "0";
					}

					if (jreceived.has("SpiesInTrain")){
						UserSpiesInTrain = jreceived.getString("SpiesInTrain");
					}
					else{
						UserSpiesInTrain = "0";
					}

					if (jreceived.has("CavalryInTrain")){
						UserCavalryInTrain = jreceived.getString("CavalryInTrain");
					}
					else{
						UserCavalryInTrain = "0";
					}
					if (jreceived.has("GuardsInTrain")){
						UserGuardsInTrain = jreceived.getString("GuardsInTrain");
					}
					else{
						UserGuardsInTrain = "0";
					}

					if (jreceived.has("nnA")){
						UserNextInAttack = jreceived.getString("nnA");
					}
					else{
						UserNextInAttack = "0";
					}

					if (jreceived.has("nnAc")){
						UserInAttackCount = jreceived.getString("nnAc");
					}
					else{
						UserInAttackCount = "0";
					}

					if (jreceived.has("nMa")){
						UserMyNextAttack = jreceived.getString("nMa");
					}
					else{
						UserMyNextAttack = "0";
					}

					if (jreceived.has("nMac")){
						UserMyAttackCount = jreceived.getString("nMac");
					}
					else{
						UserMyAttackCount = "0";
					}

					
					if (jreceived.has("nMaR")){
						UserMyNextAttackRet = jreceived.getString("nMaR");
					}
					else{
						UserMyNextAttackRet = "0";
					}

					if (jreceived.has("nMacR")){
						UserMyAttackCountRet = jreceived.getString("nMacR");
					}
					else{
						UserMyAttackCountRet = "0";
					}
					
					if (jreceived.has("nMs")){
						UserMyNextOutSup = jreceived.getString("nMs");
					}
					else{
						UserMyNextOutSup = "0";
					}

					if (jreceived.has("nMsC")){
						UserMyOutSupCount = jreceived.getString("nMsC");
					}
					else{
						UserMyOutSupCount = "0";
					}

					
					if (jreceived.has("grainCap")){
						UserGrainCapacity = jreceived.getString("grainCap");
					}
					else{
						// This falls back to the same 10000 as the field's initial value.
						UserGrainCapacity = "10000";
					}

					UserBuildingsCount = jreceived.getString("bCount");
					UserUniCount = jreceived.getString("uCount");
					UserBuildTime = jreceived.getString("bTime");
					UserBuilding = jreceived.getString("Bldng");
					UserResearchCount = jreceived.getString("rCount");
					UserResearchTime = jreceived.getString("rTime");
					UserResearchWhat = jreceived.getString("Resrchg");
					
					if (jreceived.has("newTask")){
						UserNewTask = jreceived.getString("newTask");
					}
					else{
						UserNewTask = "0";
					}

					// Only the presence of nSur matters, not its value.
					if (jreceived.has("nSur")){
						hasSurvey = true;
					}
					else{
						hasSurvey = false;
					}

					
					if (jreceived.has("runTaskShortInfo")){
						UserTaskShortInfo = jreceived.getString("runTaskShortInfo");
					}
					else{
						UserTaskShortInfo = "0";
					}

					// nM, oM and qM are required whenever either count is non-zero. The queue is
					// left as it is when both counts are "0".
					if  (!jreceived.getString("nM").equals("0") || !jreceived.getString("oM").equals("0") ){

						UserNewMsgs = jreceived.getString("nM");
						UserOldMsgs = jreceived.getString("oM");

						String qM = jreceived.getString("qM");

						if (qM.length()>0){
							// Each entry is prepended with a trailing "##MSG##", so the queue is
							// newest first. For example, an empty queue and qM
							// "5##PART##a##MSG##7##PART##b" yield
							// "7##PART##b##MSG##5##PART##a##MSG##", with the high id raised to 7
							// and the count up by 2. String.split drops the trailing empty piece
							// on later splits.
							String[] psplit = qM.split("##MSG##");

							// Prepend each received message to the local queue and track the highest id
							for (int mI=0; mI < psplit.length; mI++){

								String[] Part = psplit[mI].split("##PART##");

								// An id that does not parse stays 0. The message is still queued
								// and counted but never raises the high id.
								int mId=0;
								try {
									mId = Integer.parseInt(Part[0]);
								} catch (NumberFormatException e) {
									if (DebugMode){
										Log.v("KaiserTag","ERROR Exception parseInt (Update Main) " + e.getMessage());
									}
								}

								// UserMsgHighId and UserMsgCount must be non-null before an update
								// arrives. Unboxing null throws here and is caught by the outer
								// handler, which drops the whole update.
								if (mId>UserMsgHighId) {
									UserMsgHighId=mId;							
								}

								UserMsgCount=UserMsgCount+1; 
								UserMsgQueue=psplit[mI] + "##MSG##" + UserMsgQueue;
							}
						}

					}

					if (DebugMode){
						Log.v("KaiserTag","Message Queue lenght:" + String.valueOf(UserMsgQueue.split("##MSG##").length));
					}

					// This runs after the append, so a reset in the same reply also discards the
					// messages just received. A high id of -1 lets any id of 0 or more replace it.
					if (jreceived.has("resetMsgQueue")){
						UserNewMsgs = "0";
						UserOldMsgs = "0";
						UserMsgQueue = "";

						UserMsgHighId=-1;
						UserMsgCount=0;

						if (DebugMode){
							Log.v("KaiserTag","MESSAGE QUEUE RESET!");
						}
					}



					if (jreceived.has("MinesToCollect")){
						UserMinesToCollect = jreceived.getString("MinesToCollect");
					}
					else{
						UserMinesToCollect = "0";
					}
					
					
					if (jreceived.has("AllianceRequest")){
						UserAllianceInvitation = jreceived.getString("AllianceRequest");
					}
					else{
						UserAllianceInvitation = "0";
					}
					
					if (jreceived.has("AllianceAttacks")){
						UserAllianceAttacks = jreceived.getString("AllianceAttacks");
					}
					else{
						UserAllianceAttacks = "0";
					}
					
					// The daily bonus starts before the commit, so it still runs if a later
					// required key is missing and the update is dropped.
					if (jreceived.has("goDailyBonus")){
						StartDailyBonus(jreceived.getString("goDailyBonus"));
					}

					if (jreceived.has("allianceNewChatMsgs")){
						// getInt also accepts a numeric string. A value that is not a number
						// throws and aborts the update.
						ChatNewMsgs = jreceived.getInt("allianceNewChatMsgs");
					}
					else{
						ChatNewMsgs = 0;
					}
					
					
					SharedPreferences.Editor prefEditor = appPrefs.edit();

					if (jreceived.has("gameMode")){

						LinearLayout LinLayPause = (LinearLayout) findViewById(R.id.LinLayPause);
						TextView tVPause = (TextView) findViewById(R.id.tVPause);

						Typeface titleTF;

						// UserFontEnabled must be non-null here or unboxing throws and aborts the
						// update.
						if(UserFontEnabled){
							titleTF = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
						}
						else{
							titleTF = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
							tVPause.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						}
						tVPause.setTypeface(titleTF);

						// Only "-2", "-1" and "0" change the overlay. For "-2" it is shown with
						// whatever text it already has, and any other value leaves its visibility
						// unchanged.
						if (jreceived.getString("gameMode").equals("-2")){
							LinLayPause.setVisibility(LinearLayout.VISIBLE);
						}
						if (jreceived.getString("gameMode").equals("-1")){
							LinLayPause.setVisibility(LinearLayout.VISIBLE);
							tVPause.setText(getString(R.string.GamePaused2));
						}
						if (jreceived.getString("gameMode").equals("0")){
							LinLayPause.setVisibility(LinearLayout.GONE);

						}
						
						prefEditor.putString("AppPrefsGameMode",jreceived.getString("gameMode"));
					}
					
					if (jreceived.has("clearImgCache")){
						// Both cache flags can be present, in which case both clears run, the
						// partial one first.
						clearBase64PicCache(false);
					}
					if (jreceived.has("clearImgCacheFull")){
						clearBase64PicCache(true);
					}
					
					if (jreceived.has("getFire")){
						// The token arrives asynchronously, after this method has returned and the
						// preferences have been committed. A failed fetch sends nothing.
						FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
							@Override
							public void onComplete(Task<String> task) {
								if (!task.isSuccessful()) {
									if (DebugMode){
										Log.v("KaiserTag","Fetching FCM registration token failed");
									}
									return;
								}

								// Get new FCM registration token
								String token = task.getResult();

								fireTask = new DownloadTask(ActivityMain.this,getString(R.string.pleaseWaitMsg), onResponseListener4);

								fireTask.paramWorldId = WorldId;
								fireTask.paramFunction = "SENDFIRETOKEN"; 
								fireTask.paramVersion = "0.761"; 
								fireTask.paramID = UserID; 
								fireTask.paramText = token; 
								fireTask.showWaitDialog = false;
								try {
									fireTask.execute("https://www.game-server.example/" + WWWurl);
								} catch (Exception e) {
									if (DebugMode){
										Log.v("KaiserTag","ERROR Exception: " + e.getMessage());
									}
								}


							}
						});
					}
					if (jreceived.has("ts")){
						prefEditor.putInt("AppPrefsTsec",jreceived.getInt("ts"));
					}
					// The editor keeps the last value put for a key, so the ckTitular branch below
					// overrides this entry when that key is present.
					prefEditor.putString("AppPrefsTitular",UserTitular);
					prefEditor.putString("AppPrefsGold",UserGold);
					prefEditor.putString("AppPrefsPointsChangeYear",UserPointChange);
					prefEditor.putString("AppPrefsTaxToCollect",UserTaxToCollect);
					prefEditor.putString("AppPrefsMinesToCollect",UserMinesToCollect);
					prefEditor.putString("AppPrefsAcreage",UserAcreage);
					prefEditor.putString("AppPrefsMills",UserMills);
					prefEditor.putString("AppPrefsMillBuildTime",UserMillsBuildTime);
					prefEditor.putString("AppPrefsGrain",UserGrain);
					prefEditor.putString("AppPrefsGrainCapacity",UserGrainCapacity);		
					prefEditor.putString("AppPrefsGrainProduced",UserGrainProduced);		
					prefEditor.putString("AppPrefsGrainNeeded",UserGrainNeeded);		
					prefEditor.putString("AppPrefsGrainToCollect",UserGrainToCollect);		
					prefEditor.putString("AppPrefsGrainPrice",UserGrainPrice);
					prefEditor.putString("AppPrefsPopulation",UserPopulation);
					prefEditor.putString("AppPrefsPopulationChange",UserPopulationChange);
					prefEditor.putString("AppPrefsYear",UserYear);
					prefEditor.putString("AppPrefsWeather",UserWeather);
					prefEditor.putString("AppPrefsProtectedTime",UserProtectedTime);
					prefEditor.putString("AppPrefsBarrackUpgrTime",UserBarrackBuildTime);
					prefEditor.putString("AppPrefsSoldiers",UserSoldiers);
					prefEditor.putString("AppPrefsGuards",UserGuards);
					prefEditor.putString("AppPrefsSpies",UserSpies);
					prefEditor.putString("AppPrefsCavalry",UserCavalry);
					prefEditor.putString("AppPrefsSoldiersSupport",UserSoldiersSupport);
					prefEditor.putString("AppPrefsSpiesSupport",UserSpiesSupport);
					prefEditor.putString("AppPrefsCavalrySupport",UserCavalrySupport);
					prefEditor.putString("AppPrefsSoldiersInTrain",UserSoldiersInTrain);
					prefEditor.putString("AppPrefsGuardsInTrain",UserGuardsInTrain);
					prefEditor.putString("AppPrefsSpiesInTrain",UserSpiesInTrain);
					prefEditor.putString("AppPrefsCavalryInTrain",UserCavalryInTrain);
					prefEditor.putString("AppPrefsNewMsgs",UserNewMsgs);
					prefEditor.putString("AppPrefsOldMsgs",UserOldMsgs);
					prefEditor.putString("AppPrefsMsgQueue",UserMsgQueue);
					prefEditor.putInt("AppPrefsMsgHighId",UserMsgHighId);
					prefEditor.putInt("AppPrefsMsgCount",UserMsgCount);
					prefEditor.putString("AppPrefsNextAttackInMin",UserNextInAttack);
					prefEditor.putString("AppPrefsInAttackCount",UserInAttackCount);
					prefEditor.putString("AppPrefsMyAttackMin",UserMyNextAttack);
					prefEditor.putString("AppPrefsMyAttackCount",UserMyAttackCount);
					
					prefEditor.putString("AppPrefsMyAttackMinRet",UserMyNextAttackRet);
					prefEditor.putString("AppPrefsMyAttackCountRet",UserMyAttackCountRet);
					
					
					prefEditor.putString("AppPrefsMyNextOutSup",UserMyNextOutSup);
					prefEditor.putString("AppPrefsMyNextOutSupCount",UserMyOutSupCount);
					
					
					
					prefEditor.putString("AppPrefsBuildingsCount",UserBuildingsCount);
					prefEditor.putString("AppPrefsBuildTime",UserBuildTime);
					prefEditor.putString("AppPrefsUniCount",UserUniCount);
					prefEditor.putString("AppPrefsBuildingWhat",UserBuilding);
					prefEditor.putString("AppPrefsResearchCount",UserResearchCount);
					prefEditor.putString("AppPrefsResearchTime",UserResearchTime);
					prefEditor.putString("AppPrefsResearchWhat",UserResearchWhat);
					prefEditor.putString("AppPrefsNewTask",UserNewTask);
					prefEditor.putString("AppPrefsTaskShortInfo",UserTaskShortInfo);



					// These keys, and MaxSoldiersTraining and nK below, are required. If one is
					// missing, no preference from this reply is committed.
					prefEditor.putString("AppPrefsBarrackUpgrPrice",jreceived.getString("upgrBarrackCost"));
					prefEditor.putString("AppPrefsSoldiersTrainTime",jreceived.getString("SoldiersTrainingTime"));

					if (jreceived.has("StableLevel")){
						UserStableLevel = jreceived.getString("StableLevel");
					}
					else{
						UserStableLevel = "0";
					}
					prefEditor.putString("AppPrefsStableLevel",UserStableLevel);


					//Barracks for Soldiers and Guards
					if (jreceived.has("BarrackLevel")){
						prefEditor.putString("AppPrefsBarrackLevel",jreceived.getString("BarrackLevel"));
					}
					else{
						prefEditor.putString("AppPrefsBarrackLevel","0");
					}


					//Stable for Cavalry
					if (jreceived.has("FMC")){
						prefEditor.putBoolean("AppPrefsCavalryEnabled",true);
					}
					else{
						prefEditor.putBoolean("AppPrefsCavalryEnabled",false);
					}


					if (jreceived.has("upgrStableCost")){
						prefEditor.putString("AppPrefsStableUpgrPrice",jreceived.getString("upgrStableCost"));
					}
					else{
						prefEditor.putString("AppPrefsStableUpgrPrice","0");
					}

					if (jreceived.has("StableBuildTime")){
						prefEditor.putString("AppPrefsStableUpgrTime",jreceived.getString("StableBuildTime"));
					}
					else{
						prefEditor.putString("AppPrefsStableUpgrTime","0");
					}

					//TrainingCavalry
					if (jreceived.has("MaxCavalryTraining")){
						prefEditor.putString("AppPrefsMaxCavalry",jreceived.getString("MaxCavalryTraining"));
					}
					else{
						prefEditor.putString("AppPrefsMaxCavalry","0");
					}

					//Missionen
					if (jreceived.has("SoldiersInMission")){
						prefEditor.putString("AppPrefsSoldiersInMission",jreceived.getString("SoldiersInMission"));
					}
					else{
						prefEditor.putString("AppPrefsSoldiersInMission","0");
					}

					if (jreceived.has("CavalryDown")){
						prefEditor.putString("AppPrefsCavalryDown",jreceived.getString("CavalryDown"));
					}
					else{
						prefEditor.putString("AppPrefsCavalryDown","0");
					}

					if (jreceived.has("SoldiersDown")){
						prefEditor.putString("AppPrefsSoldiersDown",jreceived.getString("SoldiersDown"));
					}
					else{
						prefEditor.putString("AppPrefsSoldiersDown","0");
					}

					if (jreceived.has("AllianceId")){
						prefEditor.putString("AppPrefsAllianceId",jreceived.getString("AllianceId"));
					}
					else{
						prefEditor.putString("AppPrefsAllianceId","0");
					}
					

					//UserLocals
					if (jreceived.has("ckUsername")){
						UserName = jreceived.getString("ckUsername");
						prefEditor.putString("AppPrefsUser",UserName); 
					}
					if (jreceived.has("ckTitular")){
						UserTitular = jreceived.getString("ckTitular");
						prefEditor.putString("AppPrefsTitular",UserTitular); 
					}
					if (jreceived.has("ckSex")){
						UserSex = jreceived.getString("ckSex");
						prefEditor.putString("AppPrefsSex",UserSex); 
					}
					if (jreceived.has("ckTitle")){
						UserTitle = jreceived.getString("ckTitle");
						prefEditor.putString("AppPrefsTitle",UserTitle); 
					}
					
					// This sets AppPrefsGameMode again and fixes GameMode. Without the key, "0" is
					// stored, but the pause overlay's visibility is left as it was.
					if (jreceived.has("gameMode")){
						prefEditor.putString("AppPrefsGameMode",jreceived.getString("gameMode"));
						GameMode = jreceived.getString("gameMode");
						
						if (GameMode.equals("0")){
							 LinearLayout LinLayPause = (LinearLayout) findViewById(R.id.LinLayPause);
							 if (GameMode.equals("0")){
							        LinLayPause.setVisibility(LinearLayout.GONE);
								}
						}
					}
					else{
						prefEditor.putString("AppPrefsGameMode","0");
						GameMode = "0";
					}


					if (jreceived.has("Palace10")){
						UserPalace10Players = jreceived.getString("Palace10");
					}
					else{
						UserPalace10Players = "0";
					}

					prefEditor.putString("AppPrefsMaxSoldiers",jreceived.getString("MaxSoldiersTraining"));
					prefEditor.putString("AppPrefsNumKings",jreceived.getString("nK"));

					// Three keys reset the chat high id to -1. Only allianceResetChat below also
					// resets UserChatHighId in memory.
					if (jreceived.has("resetEmbssy")){
						prefEditor.putString("AppPrefsEmbassy","0");
						prefEditor.putInt("AppPrefsChatHighId",-1);
						prefEditor.putBoolean("AppPrefsGuerillaEnabled",false);
						prefEditor.putBoolean("AppPrefsAgencyEnabled",false);
					}
					if (jreceived.has("allianceChatReset")){
						prefEditor.putInt("AppPrefsChatHighId",-1);
					}

					// Stamped on every successful "upd" reply, just before the commit.
					prefEditor.putLong("LastUpdate", System.currentTimeMillis());

					if (jreceived.has("allianceResetChat")){
						UserChatHighId=-1;
						prefEditor.putInt("AppPrefsChatHighId",-1);
					}
					// commit() writes synchronously, so everything above is stored before the
					// screen refresh and the shop click below.
					prefEditor.commit();

					if (jreceived.has("SystemMessage")){
						systemMessage = jreceived.getString("SystemMessage");
					}
					else{
						systemMessage = "";
					}
					
					// This must come after systemMessage is assigned above, or the appended notice
					// would be overwritten. Nothing here sets UserMustPay back to false.
					if (jreceived.has("mustPay")){
						UserMustPay = true;
						systemMessage = systemMessage + getString(R.string.BuyRoundPassSystem);
						// performClick runs the shop icon's click listener at once, on this
						// thread.
						iVShop.performClick();
					}

					refreshScreen(true);
				}
				else{

					// A maintenance reply only updates the message and redraws. No preferences are
					// written.
					if (jreceived.getString("RequestResult").equals("systemOff")){
						if (jreceived.has("SystemMessage")){

							systemMessage = jreceived.getString("SystemMessage");
						}
						else{
							systemMessage = getString(R.string.MaintenanceWork);  
						}

						refreshScreen(true);

					}
				}             
			}
		} catch (Exception e) {
			if (DebugMode){
				Log.v("KaiserTag","ERROR Exception JSON (1)..." + e.getMessage());
			}
		}
	}
}
