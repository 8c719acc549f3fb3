package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Activity that builds the sabotage popup for a target taken from AllTargets. User stats are held
 * as strings and parsed each time the popup is opened.
 */
public class ActivityAttack extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Stored as text. doSabotage parses the numeric ones, and a null or non-numeric value throws
	 * NumberFormatException there.
	 */
	private String UserID;
	private String UserGold;
	/**
	 * The soldier counts start at "0" so they parse before any data arrives. The other counts have
	 * no default.
	 */
	private String UserSoldiers = "0";
	private String UserSpies;
	private String UserSpiesInMission;
	private String UserSoldiersInMission = "0";
	private String UserGuards;
	private String UserThisYearSabotages;
	private String UserThisYearSabotagesDone;
	/**
	 * Only a value above 0 is sent with a sabotage request.
	 */
	private Integer UserTsec;
	private Boolean UserFontEnabled;
	private Boolean UserShowSabotageHelp;
	private Integer WorldId;
	
	private DownloadTask getDataTask;
	
	// Liste aller Ziele, Felder getrennt durch "#TD#"
	static ArrayList<String> AllTargets = new ArrayList<String>();
	
	/**
	 * Replaced with a new Dialog on every doSabotage call.
	 */
	private Dialog mySabotageDialog;
	
	/**
	 * Each slot holds either "-" for no entry or a record split on "##D##" into target key,
	 * outcome, result text and name. At least four parts are read from it.
	 */
	private String sabotageYear1;
	private String sabotageYear2;
	private String sabotageYear3;
	private String sabotageYear4;
	private String sabotageYear5;
	private String sabotageYear6;
	
	private Bitmap profileBitmap;

	// Gewählte Ressourcen für die Sabotage
	Boolean Resource5kGold;
	Boolean Resource10kGold;
	Boolean Resource20kGold;
	Boolean Resource1Spy;
	Boolean Resource5Spies;
	Boolean Resource10Spies;
	Boolean Resource1Soldier;
	Boolean Resource5Soldiers;
	Boolean Resource10Soldiers;
	String SabotageTarget;
	/**
	 * Kept as a fraction. The send button refuses anything under 0.1 and sends the value
	 * multiplied by 100.
	 */
	Float SaboteursChance;
	/**
	 * doSabotage refreshes these four. The two in-mission values are not reset first, so if
	 * parsing fails before them they keep the previous popup's numbers.
	 */
	int UserSoldiersInMissionInt;
	int UserSoldiersInt;
	int UserSpiesInMissionInt;
	int UserSpiesInt;

	protected DownloadTask.OnResponseListener onResponseListener2;
	
	// Baut den Sabotage-Dialog für das gewählte Ziel auf
	@SuppressWarnings("deprecation")
	public void doSabotage(View vMainMail, Integer DeviceDensityDPI, int targetId) {
		// Werte auf die Startwerte zurücksetzen und lesen
		SaboteursChance = 0F;
		// Always false in this method. It is passed on to getName and getBase64Pic.
		Boolean popUpSabotReport = false;
		UserSoldiersInt = 0;
		UserSpiesInt = 0;
		int UserGoldInt = 0;
		int jgvInt = 0;
		// All values are parsed in this order inside one try block, so the first bad value skips
		// the rest. The skipped ones keep 0, and the in-mission counts keep their old value. For
		// example, if UserGold is not a number, gold, spies and soldiers all stay 0 and every
		// resource option below is disabled.
		try {
			UserGoldInt = Integer.parseInt(UserGold);
			UserSpiesInt = Integer.parseInt(UserSpies);
			UserSpiesInMissionInt = Integer.parseInt(UserSpiesInMission);
			UserSoldiersInt = Integer.parseInt(UserSoldiers);
			UserSoldiersInMissionInt = Integer.parseInt(UserSoldiersInMission);
			// Guard count. When it is above 1150, the Guards target is hidden further down.
			jgvInt = Integer.parseInt(UserGuards);
		} catch(NumberFormatException e) {
			if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (UserGoldInt) " + e.getMessage());
		}
		//User-Details aufsplitten
		final String[] currentTargetSplit = AllTargets.get(targetId).split("#TD#");

    	// Create our dialog
    	mySabotageDialog = new Dialog(this);
    	
    	// Popup-Oberfläche definieren, Inhalt laden
		mySabotageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every findViewById below looks up views in this layout, so the layout must be set before
		// them.
		mySabotageDialog.setContentView(R.layout.popup_attack_sabotage);

    	// Popup kann abgebrochen werden
    	mySabotageDialog.setCancelable(true);
		
		// Popup-Oberfläche anzeigen
		mySabotageDialog.show();

		// Alle Schrift mit "normal"-Font definieren (falls gewählt)
		setTarget("");
		calcSabotageChance();
		final TextView tVMainMailHead = (TextView) mySabotageDialog.findViewById(R.id.tVSabToHead);
		final TextView tVMainMailHelp = (TextView) mySabotageDialog.findViewById(R.id.tVSabotageHelp);
		final TextView tVMainMailHelp2 = (TextView) mySabotageDialog.findViewById(R.id.tVSabotageHelp2);
		final TextView tVMainMailHelp3 = (TextView) mySabotageDialog.findViewById(R.id.tVSabotageHelp3);
		final TextView tVMainMailHelp4 = (TextView) mySabotageDialog.findViewById(R.id.tVSabotageHelp4);
		final TextView tVMainMailText = (TextView) mySabotageDialog.findViewById(R.id.tVRessourcesHead);
		final TextView tVMainMailName = (TextView) mySabotageDialog.findViewById(R.id.tVTargetHead);
		final TextView tVMainMailDate = (TextView) mySabotageDialog.findViewById(R.id.tVChanceOfSuccess);
		final TextView tVMainMailBtn = (TextView) mySabotageDialog.findViewById(R.id.tVSendSaboteursBtn);
  	    // The send button gets the normal font whatever UserFontEnabled says.
  	    tVMainMailBtn.setTypeface(ActivityMain.typeNormal);
		if(UserFontEnabled) {
			tVMainMailHead.setTypeface(ActivityMain.typeNormal);
			tVMainMailHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			tVMainMailText.setTypeface(ActivityMain.typeNormal);
			tVMainMailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			// The layout is inflated again for each popup, so the leading dot is added once per
			// popup and never piles up.
			String rTmp = "." + tVMainMailText.getText();
			tVMainMailText.setText(rTmp);
			tVMainMailName.setTypeface(ActivityMain.typeNormal);
			tVMainMailName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			rTmp = "." + tVMainMailName.getText();
			tVMainMailName.setText(rTmp);
			tVMainMailDate.setTypeface(ActivityMain.typeNormal);
			rTmp = "." + tVMainMailDate.getText();
			tVMainMailDate.setText(rTmp);
			tVMainMailDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tVMainMailHelp.setTypeface(ActivityMain.typeNormal);
			tVMainMailHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tVMainMailHelp2.setTypeface(ActivityMain.typeNormal);
			tVMainMailHelp2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tVMainMailHelp3.setTypeface(ActivityMain.typeNormal);
			tVMainMailHelp3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tVMainMailHelp4.setTypeface(ActivityMain.typeNormal);
			tVMainMailHelp4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else {
			tVMainMailText.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailName.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHead.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailDate.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHelp.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVMainMailHelp2.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHelp2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVMainMailHelp3.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHelp3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVMainMailHelp4.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHelp4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		
		// Klickaktion für "Saboteure abschicken" definieren
		final LinearLayout lLMainMailSendBtn = (LinearLayout) mySabotageDialog.findViewById(R.id.lLSendSaboteursBtn);
		// The checks run in order: a target must be chosen, then the chance must be at least 0.1.
		// Only then is the request built and sent. The popup is not closed here.
		lLMainMailSendBtn.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// SabotageTarget must not be null at this point, only empty or a target key.
			if(SabotageTarget.equals("")) {
				new AlertDialog.Builder(ActivityAttack.this).setMessage(getString(R.string.AttackSabotageErrorNoTarget)).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
				}}).show();
			} else if(SaboteursChance<0.1F) {
				new AlertDialog.Builder(ActivityAttack.this).setMessage(getString(R.string.AttackSabotageErrorNoChance)).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
				}}).show();
			} else {
				// Wir fragen gar nicht erst nach, sondern schicken sofort die Saboteure los
				getDataTask = new DownloadTask(ActivityAttack.this,getString(R.string.pleaseWaitMsg),onResponseListener2);
				getDataTask.paramWorldId = WorldId;
				getDataTask.paramFunction = "SENDSABOTEURS";
				getDataTask.paramVersion = "0.761";
				getDataTask.paramID = UserID;
				getDataTask.paramToUserId = currentTargetSplit[0];
				getDataTask.paramText = SabotageTarget;
				getDataTask.showWaitDialog = true;
				// Within each group the click handlers allow at most one flag, so at most one of
				// these lines applies. With none set, the parameter keeps the task's own default.
				// In the free-attack case, 20k, 10 soldiers and 10 spies are set.
				if(Resource5kGold) getDataTask.paramKingMoney = "5000";
				if(Resource10kGold) getDataTask.paramKingMoney = "10000";
				if(Resource20kGold) getDataTask.paramKingMoney = "20000";
				if(Resource1Soldier) getDataTask.paramAttackSoldiers = "1";
				if(Resource5Soldiers) getDataTask.paramAttackSoldiers = "5";
				if(Resource10Soldiers) getDataTask.paramAttackSoldiers = "10";
				if(Resource1Spy) getDataTask.paramAttackSpies = "1";
				if(Resource5Spies) getDataTask.paramAttackSpies = "5";
				if(Resource10Spies) getDataTask.paramAttackSpies = "10";
				// Chance in Prozent übertragen
				SaboteursChance = SaboteursChance * 100;
				getDataTask.paramLimit = SaboteursChance.toString();
				SaboteursChance = SaboteursChance / 100;
				// UserTsec is unboxed here, so it must be set before the send button is pressed.
				if(UserTsec>0) getDataTask.paramDateSec = UserTsec;

				// Do the work (in a thread)
				try {
					// An exception from starting the task is only logged, and only in debug mode.
					// Otherwise the click ends with no message.
					getDataTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
				} catch(Exception e) { if (ActivityMain.DebugMode) Log.v("ERROR","Exception: " + e.getMessage()); }
			}
		}});
		// Klickaktion für Hilfetexte anzeigen/ausblenden
		final ImageView iVMainMailHelp = (ImageView) mySabotageDialog.findViewById(R.id.iVHelpText);
		iVMainMailHelp.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// The flag is a field, so the last choice carries over to the next popup opened by
			// this activity.
			if(UserShowSabotageHelp) {
				UserShowSabotageHelp = false;
				tVMainMailHelp.setVisibility(View.GONE);
				tVMainMailHelp2.setVisibility(View.GONE);
				tVMainMailHelp3.setVisibility(View.GONE);
				tVMainMailHelp4.setVisibility(View.GONE);
			} else {
				UserShowSabotageHelp = true;
				tVMainMailHelp.setVisibility(View.VISIBLE);
				tVMainMailHelp2.setVisibility(View.VISIBLE);
				tVMainMailHelp3.setVisibility(View.VISIBLE);
				tVMainMailHelp4.setVisibility(View.VISIBLE);
			}
		}});

		// Text in der Überschrift korrigieren
		tVMainMailHead.setText(getString(R.string.AttackSendSabotage, "["+UserThisYearSabotages+"]", ActivityMain.getName(currentTargetSplit[1],currentTargetSplit[2],currentTargetSplit[3],popUpSabotReport,"")));
		
		// Profilbild aus dem Cache laden, falls vorhanden
		final ImageView iVMainMailProfil = (ImageView) mySabotageDialog.findViewById(R.id.iVProfil);
		// "1" in field 21 means the target has a picture. Any other value removes the image view.
		if(currentTargetSplit[21].equals("1")) {
			final String base64picture = ActivityMain.getBase64Pic(WorldId,currentTargetSplit[0],popUpSabotReport);
			// getBase64Pic signals a cache miss with "0". On a miss the layout's default image
			// stays.
			if(!base64picture.equals("0")) {
				if (ActivityMain.DebugMode) Log.v("TMP","writeMessage / getBase64Pic: Cache Hit");
				//Bitmap (Bild) erzeugen
		    	if(base64picture.length()>20) {
		    		final byte[] decodedString = Base64.decode(base64picture, Base64.DEFAULT);
		    		profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		    		iVMainMailProfil.setImageBitmap(profileBitmap);
		    	}
			}
		} else {
			iVMainMailProfil.setVisibility(View.GONE);
		}

	    // Haken-Symbole zunächst ausblenden
		final ImageView iVRes5kGoldHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes5kGoldHook);
		// The selection flags are fields and survive from the previous popup, so every hook is
		// hidden and every flag is cleared on each build.
		iVRes5kGoldHook.setVisibility(View.GONE);
		Resource5kGold = false;
		final ImageView iVRes10kGoldHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes10kGoldHook);
		iVRes10kGoldHook.setVisibility(View.GONE);
		Resource10kGold = false;
		final ImageView iVRes20kGoldHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes20kGoldHook);
		iVRes20kGoldHook.setVisibility(View.GONE);
		Resource20kGold = false;
		//Klick-Aktion für Res-Money
		final LinearLayout lLMainMailAttackGold5k = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResMoney5k);
		// The three gold options act like a radio group that can also be emptied. A tap clears the
		// other two and toggles its own, so tapping a chosen option again leaves no gold selected.
		lLMainMailAttackGold5k.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// andere Gold-Symbole deaktivieren
			iVRes10kGoldHook.setVisibility(View.GONE);
			Resource10kGold = false;
			iVRes20kGoldHook.setVisibility(View.GONE);
			Resource20kGold = false;
			// 5k umschalten
			if(Resource5kGold) {
				iVRes5kGoldHook.setVisibility(View.GONE);
				Resource5kGold = false;
			} else {
				iVRes5kGoldHook.setVisibility(View.VISIBLE);
				Resource5kGold = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 5k deaktivieren, wenn weniger Gold vorhanden
		if(UserGoldInt<5000) {
			lLMainMailAttackGold5k.setEnabled(false);
			lLMainMailAttackGold5k.setAlpha((float) 0.3);
		}
		//10k 
		final LinearLayout lLMainMailAttackGold10k = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResMoney10k);
		lLMainMailAttackGold10k.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// andere Gold-Symbole deaktivieren
			iVRes5kGoldHook.setVisibility(View.GONE);
			Resource5kGold = false;
			iVRes20kGoldHook.setVisibility(View.GONE);
			Resource20kGold = false;
			// 10k umschalten
			if(Resource10kGold) {
				iVRes10kGoldHook.setVisibility(View.GONE);
				Resource10kGold = false;
			} else {
				iVRes10kGoldHook.setVisibility(View.VISIBLE);
				Resource10kGold = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 10k deaktivieren, wenn weniger Gold vorhanden
		if(UserGoldInt<10000) {
			lLMainMailAttackGold10k.setEnabled(false);
			lLMainMailAttackGold10k.setAlpha((float) 0.3);
		}
		//20k 
		final LinearLayout lLMainMailAttackGold20k = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResMoney20k);
		lLMainMailAttackGold20k.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// andere Gold-Symbole deaktivieren
			iVRes5kGoldHook.setVisibility(View.GONE);
			Resource5kGold = false;
			iVRes10kGoldHook.setVisibility(View.GONE);
			Resource10kGold = false;
			// 20k umschalten
			if(Resource20kGold) {
				iVRes20kGoldHook.setVisibility(View.GONE);
				Resource20kGold = false;
			} else {
				iVRes20kGoldHook.setVisibility(View.VISIBLE);
				Resource20kGold = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 20k deaktivieren, wenn weniger Gold vorhanden
		if(UserGoldInt<20000) {
			lLMainMailAttackGold20k.setEnabled(false);
			lLMainMailAttackGold20k.setAlpha((float) 0.3);
		}
		
		// Haken-Symbole zunächst ausblenden
		final ImageView iVRes1SpyHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes1SpyHook);
		iVRes1SpyHook.setVisibility(View.GONE);
		Resource1Spy = false;
		final ImageView iVRes5SpiesHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes5SpiesHook);
		iVRes5SpiesHook.setVisibility(View.GONE);
		Resource5Spies = false;
		final ImageView iVRes10SpiesHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes10SpiesHook);
		iVRes10SpiesHook.setVisibility(View.GONE);
		Resource10Spies = false;
		//Klick-Aktion für ResSpies 1
		final LinearLayout lLRes1Spies = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSpies1);
		lLRes1Spies.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole deaktivieren
			iVRes5SpiesHook.setVisibility(View.GONE);
			Resource5Spies = false;
			iVRes10SpiesHook.setVisibility(View.GONE);
			Resource10Spies = false;
			// 1 umschalten
			if(Resource1Spy) {
				iVRes1SpyHook.setVisibility(View.GONE);
				Resource1Spy = false;
			} else {
				iVRes1SpyHook.setVisibility(View.VISIBLE);
				Resource1Spy = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 1 Spion nur aktivierbar, wenn mindestens 1 Spion verfügbar ist
		if((UserSpiesInt - UserSpiesInMissionInt)<1) {
			lLRes1Spies.setEnabled(false);
			lLRes1Spies.setAlpha((float) 0.3);
		}
		//5 
		final LinearLayout lLRes5Spies = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSpies5);
		lLRes5Spies.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole für 1 deaktivieren
			iVRes1SpyHook.setVisibility(View.GONE);
			Resource1Spy = false;
			// Symbole für 10 deaktivieren
			iVRes10SpiesHook.setVisibility(View.GONE);
			Resource10Spies = false;
			// 5 umschalten
			if(Resource5Spies) {
				iVRes5SpiesHook.setVisibility(View.GONE);
				Resource5Spies = false;
			} else {
				iVRes5SpiesHook.setVisibility(View.VISIBLE);
				Resource5Spies = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 5 Spione deaktivieren, wenn weniger als 5 Spione verfügbar
		if((UserSpiesInt - UserSpiesInMissionInt)<5) {
			lLRes5Spies.setEnabled(false);
			lLRes5Spies.setAlpha((float) 0.3);
		}
		//10 
		final LinearLayout lLRes10Spies = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSpies10);
		lLRes10Spies.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole für 1 deaktivieren
			iVRes1SpyHook.setVisibility(View.GONE);
			Resource1Spy = false;
			// Symbole für 5 deaktivieren
			iVRes5SpiesHook.setVisibility(View.GONE);
			Resource5Spies = false;
			// 10 umschalten
			if(Resource10Spies) {
				iVRes10SpiesHook.setVisibility(View.GONE);
				Resource10Spies = false;
			} else {
				iVRes10SpiesHook.setVisibility(View.VISIBLE);
				Resource10Spies = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 10 Spione deaktivieren, wenn weniger als 10 Spione verfügbar
		if((UserSpiesInt - UserSpiesInMissionInt)<10) {
			lLRes10Spies.setEnabled(false);
			lLRes10Spies.setAlpha((float) 0.3);
		}

		// Haken-Symbole zunächst ausblenden
		final ImageView iVRes1SoldierHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes1SoldierHook);
		iVRes1SoldierHook.setVisibility(View.GONE);
		Resource1Soldier = false;
		final ImageView iVRes5SoldiersHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes5SoldierHook);
		iVRes5SoldiersHook.setVisibility(View.GONE);
		Resource5Soldiers = false;
		final ImageView iVRes10SoldiersHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes10SoldierHook);
		iVRes10SoldiersHook.setVisibility(View.GONE);
		Resource10Soldiers = false;
		//Klick-Aktion für ResSoldiers 1
		final LinearLayout lLRes1Soldiers = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSoldiers1);
		lLRes1Soldiers.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole deaktivieren
			iVRes5SoldiersHook.setVisibility(View.GONE);
			Resource5Soldiers = false;
			iVRes10SoldiersHook.setVisibility(View.GONE);
			Resource10Soldiers = false;
			// 1 umschalten
			if(Resource1Soldier) {
				iVRes1SoldierHook.setVisibility(View.GONE);
				Resource1Soldier = false;
			} else {
				iVRes1SoldierHook.setVisibility(View.VISIBLE);
				Resource1Soldier = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 1 Soldat nur aktivierbar, wenn mindestens 1 Soldat verfügbar ist
		if((UserSoldiersInt - UserSoldiersInMissionInt)<1) {
			lLRes1Soldiers.setEnabled(false);
			lLRes1Soldiers.setAlpha((float) 0.3);
		}
		//5 
		final LinearLayout lLRes5Soldiers = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSoldiers5);
		lLRes5Soldiers.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole für 1 deaktivieren
			iVRes1SoldierHook.setVisibility(View.GONE);
			Resource1Soldier = false;
			// Symbole für 10 deaktivieren
			iVRes10SoldiersHook.setVisibility(View.GONE);
			Resource10Soldiers = false;
			// 5 umschalten
			if(Resource5Soldiers) {
				iVRes5SoldiersHook.setVisibility(View.GONE);
				Resource5Soldiers = false;
			} else {
				iVRes5SoldiersHook.setVisibility(View.VISIBLE);
				Resource5Soldiers = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 5 Soldaten deaktivieren, wenn weniger als 5 Soldaten verfügbar
		if((UserSoldiersInt - UserSoldiersInMissionInt)<5) {
			lLRes5Soldiers.setEnabled(false);
			lLRes5Soldiers.setAlpha((float) 0.3);
		}
		//10 
		final LinearLayout lLRes10Soldiers = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSoldiers10);
		lLRes10Soldiers.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole für 1 deaktivieren
			iVRes1SoldierHook.setVisibility(View.GONE);
			Resource1Soldier = false;
			// Symbole für 5 deaktivieren
			iVRes5SoldiersHook.setVisibility(View.GONE);
			Resource5Soldiers = false;
			// 10 umschalten
			if(Resource10Soldiers) {
				iVRes10SoldiersHook.setVisibility(View.GONE);
				Resource10Soldiers = false;
			} else {
				iVRes10SoldiersHook.setVisibility(View.VISIBLE);
				Resource10Soldiers = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 10 Soldaten deaktivieren, wenn weniger als 10 Soldaten verfügbar
		if((UserSoldiersInt - UserSoldiersInMissionInt)<10) {
			lLRes10Soldiers.setEnabled(false);
			lLRes10Soldiers.setAlpha((float) 0.3);
		}

		// Wenn es in diesem Jahr noch keine Sabotage gab, die Ressourcen ausblenden (freier Angriff mit vollen Ressourcen)
		if(UserThisYearSabotagesDone.equals("0")) {
			LinearLayout lLMoney = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResMoney);
			lLMoney.setVisibility(View.GONE);
			LinearLayout lLSpies = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSpies);
			lLSpies.setVisibility(View.GONE);
			LinearLayout lLSoldiers = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSoldiers);
			lLSoldiers.setVisibility(View.GONE);
			TextView tVFreeAttack = (TextView) mySabotageDialog.findViewById(R.id.tVFreeAttack);
			tVFreeAttack.setVisibility(View.VISIBLE);
			if(UserFontEnabled) {
				tVFreeAttack.setTypeface(ActivityMain.typeNormal);
				tVFreeAttack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			} else {
				tVFreeAttack.setTypeface(ActivityMain.typeNormalAlt);
			}
			// Forced to the largest option of each group, even when those buttons were disabled
			// above for lack of gold, spies or soldiers. The hooks stay hidden because their rows
			// are gone.
			Resource20kGold = true;
			Resource10Spies = true;
			Resource10Soldiers = true;
			setResourceInfo();
		}
		
		//Klick-Aktion für Sabotageziel wählen
		LinearLayout lLTargetBarracks = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetBarracks);
		// setTarget receives fixed English keys. The same keys are matched against field 0 of the
		// history records below.
		lLTargetBarracks.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Barracks");
		}});
		LinearLayout lLTargetPopulation = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetPopulation);
		lLTargetPopulation.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Population");
		}});
		LinearLayout lLTargetMills = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetMills);
		lLTargetMills.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Mills");
		}});
		LinearLayout lLTargetResearch = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetResearch);
		lLTargetResearch.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Research");
		}});
		LinearLayout lLTargetBuilding = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetBuilding);
		lLTargetBuilding.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Building");
		}});
		LinearLayout lLTargetGrain = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetGrain);
		lLTargetGrain.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Grain");
		}});
		LinearLayout lLTargetSoldiers = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetSoldiers);
		lLTargetSoldiers.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Soldiers");
		}});
		LinearLayout lLTargetSpies = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetSpies);
		lLTargetSpies.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Spies");
		}});
		LinearLayout lLTargetGuards = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetGuards);
		// Hidden when the guard count is above 1150. If parsing stopped before the guards, jgvInt
		// stays 0 and the target is shown.
		if(jgvInt>1150) {
			lLTargetGuards.setVisibility(LinearLayout.GONE);
		} else {
			lLTargetGuards.setVisibility(LinearLayout.VISIBLE);
		}
		lLTargetGuards.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Guards");
		}});
		
		// Ergebnisse der bisherigen Sabotagen in diesem Jahr anzeigen
		final LinearLayout lLTarget1 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget1);
		final LinearLayout lLTarget2 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget2);
		final LinearLayout lLTarget3 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget3);
		final LinearLayout lLTarget4 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget4);
		final LinearLayout lLTarget5 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget5);
		final LinearLayout lLTarget6 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget6);
		// An outcome of "fail" gives red and hides the result text, "success" gives green, and any
		// other value gives blue with a grey symbol. A target key not listed here leaves the
		// layout's default image. Fewer than four parts in the record throw on index access.
		if(!sabotageYear1.equals("-")) {
			final String[] sYear1 = sabotageYear1.split("##D##");
			lLTarget1.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget1Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget1Result);
			if(sYear1[1].equals("fail")) {
				lLTarget1.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget1Result.setVisibility(LinearLayout.GONE);
			} else if(sYear1[1].equals("success")) {
				lLTarget1.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget1Result.setText(sYear1[2]);
			} else {
				lLTarget1.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget1Result.setText(sYear1[2]);
			}
			final ImageView iVTarget1Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget1);
			if(sYear1[0].equals("Barracks")) iVTarget1Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear1[0].equals("Population")) iVTarget1Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear1[0].equals("Mills")) iVTarget1Image.setImageResource(R.drawable.symbol_mill);
			if(sYear1[0].equals("Research")) iVTarget1Image.setImageResource(R.drawable.symbol_university);
			if(sYear1[0].equals("Building")) iVTarget1Image.setImageResource(R.drawable.symbol_build);
			if(sYear1[0].equals("Grain")) iVTarget1Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear1[0].equals("Soldiers")) iVTarget1Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear1[0].equals("Spies")) iVTarget1Image.setImageResource(R.drawable.symbol_spy);
			if(sYear1[0].equals("Guards")) iVTarget1Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget1Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget1Symbol);
			if(sYear1[1].equals("fail")) {
				lLTarget1Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear1[1].equals("success")) {
				lLTarget1Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget1Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget1Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget1Name);
			if(UserFontEnabled) {
				tVTarget1Name.setTypeface(ActivityMain.typeNormal);
				tVTarget1Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget1Result.setTypeface(ActivityMain.typeNormal);
				tVTarget1Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget1Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget1Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			tVTarget1Name.setText(sYear1[3]);
		} else {
			lLTarget1.setVisibility(LinearLayout.GONE);
		}
		// Same handling as slot 1, for the second record.
		if(!sabotageYear2.equals("-")) {
			final String[] sYear2 = sabotageYear2.split("##D##");
			lLTarget2.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget2Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget2Result);
			if(sYear2[1].equals("fail")) {
				lLTarget2.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget2Result.setVisibility(LinearLayout.GONE);
			} else if(sYear2[1].equals("success")) {
				lLTarget2.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget2Result.setText(sYear2[2]);
			} else {
				lLTarget2.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget2Result.setText(sYear2[2]);
			}
			final ImageView iVTarget2Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget2);
			if(sYear2[0].equals("Barracks")) iVTarget2Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear2[0].equals("Population")) iVTarget2Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear2[0].equals("Mills")) iVTarget2Image.setImageResource(R.drawable.symbol_mill);
			if(sYear2[0].equals("Research")) iVTarget2Image.setImageResource(R.drawable.symbol_university);
			if(sYear2[0].equals("Building")) iVTarget2Image.setImageResource(R.drawable.symbol_build);
			if(sYear2[0].equals("Grain")) iVTarget2Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear2[0].equals("Soldiers")) iVTarget2Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear2[0].equals("Spies")) iVTarget2Image.setImageResource(R.drawable.symbol_spy);
			if(sYear2[0].equals("Guards")) iVTarget2Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget2Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget2Symbol);
			if(sYear2[1].equals("fail")) {
				lLTarget2Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear2[1].equals("success")) {
				lLTarget2Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget2Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget2Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget2Name);
			if(UserFontEnabled) {
				tVTarget2Name.setTypeface(ActivityMain.typeNormal);
				tVTarget2Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget2Result.setTypeface(ActivityMain.typeNormal);
				tVTarget2Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget2Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget2Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			tVTarget2Name.setText(sYear2[3]);
		} else {
			lLTarget2.setVisibility(LinearLayout.GONE);
		}
		// Same handling as slot 1, for the third record.
		if(!sabotageYear3.equals("-")) {
			final String[] sYear3 = sabotageYear3.split("##D##");
			lLTarget3.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget3Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget3Result);
			if(sYear3[1].equals("fail")) {
				lLTarget3.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget3Result.setVisibility(LinearLayout.GONE);
			} else if(sYear3[1].equals("success")) {
				lLTarget3.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget3Result.setText(sYear3[2]);
			} else {
				lLTarget3.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget3Result.setText(sYear3[2]);
			}
			final ImageView iVTarget3Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget3);
			if(sYear3[0].equals("Barracks")) iVTarget3Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear3[0].equals("Population")) iVTarget3Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear3[0].equals("Mills")) iVTarget3Image.setImageResource(R.drawable.symbol_mill);
			if(sYear3[0].equals("Research")) iVTarget3Image.setImageResource(R.drawable.symbol_university);
			if(sYear3[0].equals("Building")) iVTarget3Image.setImageResource(R.drawable.symbol_build);
			if(sYear3[0].equals("Grain")) iVTarget3Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear3[0].equals("Soldiers")) iVTarget3Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear3[0].equals("Spies")) iVTarget3Image.setImageResource(R.drawable.symbol_spy);
			if(sYear3[0].equals("Guards")) iVTarget3Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget3Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget3Symbol);
			if(sYear3[1].equals("fail")) {
				lLTarget3Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear3[1].equals("success")) {
				lLTarget3Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget3Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget3Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget3Name);
			if(UserFontEnabled) {
				tVTarget3Name.setTypeface(ActivityMain.typeNormal);
				tVTarget3Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget3Result.setTypeface(ActivityMain.typeNormal);
				tVTarget3Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget3Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget3Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			tVTarget3Name.setText(sYear3[3]);
		} else {
			lLTarget3.setVisibility(LinearLayout.GONE);
		}
		// Same handling as slot 1, for the fourth record.
		if(!sabotageYear4.equals("-")) {
			final String[] sYear4 = sabotageYear4.split("##D##");
			lLTarget4.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget4Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget4Result);
			if(sYear4[1].equals("fail")) {
				lLTarget4.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget4Result.setVisibility(LinearLayout.GONE);
			} else if(sYear4[1].equals("success")) {
				lLTarget4.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget4Result.setText(sYear4[2]);
			} else {
				lLTarget4.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget4Result.setText(sYear4[2]);
			}
			final ImageView iVTarget4Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget4);
			if(sYear4[0].equals("Barracks")) iVTarget4Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear4[0].equals("Population")) iVTarget4Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear4[0].equals("Mills")) iVTarget4Image.setImageResource(R.drawable.symbol_mill);
			if(sYear4[0].equals("Research")) iVTarget4Image.setImageResource(R.drawable.symbol_university);
			if(sYear4[0].equals("Building")) iVTarget4Image.setImageResource(R.drawable.symbol_build);
			if(sYear4[0].equals("Grain")) iVTarget4Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear4[0].equals("Soldiers")) iVTarget4Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear4[0].equals("Spies")) iVTarget4Image.setImageResource(R.drawable.symbol_spy);
			if(sYear4[0].equals("Guards")) iVTarget4Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget4Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget4Symbol);
			if(sYear4[1].equals("fail")) {
				lLTarget4Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear4[1].equals("success")) {
				lLTarget4Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget4Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget4Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget4Name);
			if(UserFontEnabled) {
				tVTarget4Name.setTypeface(ActivityMain.typeNormal);
				tVTarget4Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget4Result.setTypeface(ActivityMain.typeNormal);
				tVTarget4Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget4Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget4Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			tVTarget4Name.setText(sYear4[3]);
		} else {
			lLTarget4.setVisibility(LinearLayout.GONE);
		}
		// Same handling as slot 1, for the fifth record.
		if(!sabotageYear5.equals("-")) {
			final String[] sYear5 = sabotageYear5.split("##D##");
			lLTarget5.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget5Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget5Result);
			if(sYear5[1].equals("fail")) {
				lLTarget5.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget5Result.setVisibility(LinearLayout.GONE);
			} else if(sYear5[1].equals("success")) {
				lLTarget5.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget5Result.setText(sYear5[2]);
			} else {
				lLTarget5.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget5Result.setText(sYear5[2]);
			}
			final ImageView iVTarget5Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget5);
			if(sYear5[0].equals("Barracks")) iVTarget5Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear5[0].equals("Population")) iVTarget5Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear5[0].equals("Mills")) iVTarget5Image.setImageResource(R.drawable.symbol_mill);
			if(sYear5[0].equals("Research")) iVTarget5Image.setImageResource(R.drawable.symbol_university);
			if(sYear5[0].equals("Building")) iVTarget5Image.setImageResource(R.drawable.symbol_build);
			if(sYear5[0].equals("Grain")) iVTarget5Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear5[0].equals("Soldiers")) iVTarget5Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear5[0].equals("Spies")) iVTarget5Image.setImageResource(R.drawable.symbol_spy);
			if(sYear5[0].equals("Guards")) iVTarget5Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget5Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget5Symbol);
			if(sYear5[1].equals("fail")) {
				lLTarget5Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear5[1].equals("success")) {
				lLTarget5Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget5Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget5Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget5Name);
			if(UserFontEnabled) {
				tVTarget5Name.setTypeface(ActivityMain.typeNormal);
				tVTarget5Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget5Result.setTypeface(ActivityMain.typeNormal);
				tVTarget5Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget5Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget5Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			tVTarget5Name.setText(sYear5[3]);
		} else {
			lLTarget5.setVisibility(LinearLayout.GONE);
		}
		// Same handling as slot 1, for the sixth record.
		if(!sabotageYear6.equals("-")) {
			final String[] sYear6 = sabotageYear6.split("##D##");
			lLTarget6.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget6Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget6Result);
			if(sYear6[1].equals("fail")) {
				lLTarget6.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget6Result.setVisibility(LinearLayout.GONE);
			} else if(sYear6[1].equals("success")) {
				lLTarget6.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget6Result.setText(sYear6[2]);
			} else {
				lLTarget6.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget6Result.setText(sYear6[2]);
			}
			final ImageView iVTarget6Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget6);
			if(sYear6[0].equals("Barracks")) iVTarget6Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear6[0].equals("Population")) iVTarget6Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear6[0].equals("Mills")) iVTarget6Image.setImageResource(R.drawable.symbol_mill);
			if(sYear6[0].equals("Research")) iVTarget6Image.setImageResource(R.drawable.symbol_university);
			if(sYear6[0].equals("Building")) iVTarget6Image.setImageResource(R.drawable.symbol_build);
			if(sYear6[0].equals("Grain")) iVTarget6Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear6[0].equals("Soldiers")) iVTarget6Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear6[0].equals("Spies")) iVTarget6Image.setImageResource(R.drawable.symbol_spy);
			if(sYear6[0].equals("Guards")) iVTarget6Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget6Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget6Symbol);
			if(sYear6[1].equals("fail")) {
				lLTarget6Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear6[1].equals("success")) {
				lLTarget6Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget6Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget6Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget6Name);
			if(UserFontEnabled) {
				tVTarget6Name.setTypeface(ActivityMain.typeNormal);
				tVTarget6Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget6Result.setTypeface(ActivityMain.typeNormal);
				tVTarget6Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget6Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget6Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			tVTarget6Name.setText(sYear6[3]);
		} else {
			lLTarget6.setVisibility(LinearLayout.GONE);
		}
		final TextView tVSabotageThisYear = (TextView) mySabotageDialog.findViewById(R.id.tVSabotageThisYear);
		// The heading and divider are removed only when all six slots are empty. Otherwise the
		// heading gets the chosen font.
		if(lLTarget1.getVisibility()==LinearLayout.GONE && lLTarget2.getVisibility()==LinearLayout.GONE
				&& lLTarget3.getVisibility()==LinearLayout.GONE && lLTarget4.getVisibility()==LinearLayout.GONE
				&& lLTarget5.getVisibility()==LinearLayout.GONE && lLTarget6.getVisibility()==LinearLayout.GONE) {
			LinearLayout lLTargetLine = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetLine);
			lLTargetLine.setVisibility(LinearLayout.GONE);
			tVSabotageThisYear.setVisibility(TextView.GONE);
		} else {
			if(UserFontEnabled) {
				tVSabotageThisYear.setTypeface(ActivityMain.typeNormal);
				tVSabotageThisYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			} else {
				tVSabotageThisYear.setTypeface(ActivityMain.typeNormalAlt);
			}
		}
	}
}
