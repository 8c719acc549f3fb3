/*
 * Runs the sign-up screen for one game world: it lets the player register a new ruler, recover an
 * account by name and password, or reuse the account already tied to the device. onCreate picks
 * the world and its preference file, wires the form listeners, and starts a silent REGCHECK
 * request. Replies arrive through one of two DownloadTask listeners. Each reply passes
 * CheckForErrors and then one of the register* handlers, which copy the server's account data into
 * the world's preferences and move on to ActivityMain. The shared task field always has to point
 * at the task whose reply is being read.
 */
package de.talvorio.kaiser;

import static de.talvorio.kaiser.ActivityMain.DebugMode;
import static de.talvorio.kaiser.ActivityMain.WWWurl;
import static de.talvorio.kaiser.ActivityMain.isNetworkAvailable;
import static de.talvorio.kaiser.ActivityMain.typeBold;
import static de.talvorio.kaiser.ActivityMain.typeNormal;
import static de.talvorio.kaiser.ActivityMain.typeNormalAlt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Views and request state are kept in fields because the anonymous listeners created in onCreate,
 * the response listeners and the result handlers all read the same form widgets and the same task
 * objects.
 */
public class ActivityRegister extends Activity
{
	private TextView tVregisterHead;
	private TextView tVRecoverAccount;
	private TextView tVGender;
	private TextView tVregisterInfo;
	private TextView tVFontSelect;
	private RadioGroup rGsex;
		private RadioButton rBsexW;
		private RadioButton rBsexM;
	private EditText eTName;
	private EditText eTPassword;
	private RadioGroup rGfont;
		private RadioButton rBfontWriting;
		private RadioButton rBfontNormal;
	private TextView tVregisterName;
	private TextView tVregisterPassword;
	private TextView tVregisterTitle;
	private RadioGroup rGtitle;
		private RadioButton rBtitleFair;
		private RadioButton rBtitleGenerous;
		private RadioButton rBtitleBeauty;
		private RadioButton rBtitleGreat;
		private RadioButton rBtitleConquer;
		private RadioButton rBtitleMighty;
	
	private LinearLayout lLButtonStart;
		private TextView tVButtonStart;
	
	
    /**
     * Holds the preferences shared by all worlds; onCreate reads the selected world's id and name
     * from it.
     */
    private SharedPreferences appPrefsWorld;
    /**
     * Holds the per-world preferences. World 1 uses the base preference name, and any other world
     * adds its id to that name, so world 3 reads the base name with "3" appended. Every account
     * value and the font choice are written here.
     */
    private SharedPreferences appPrefs;
    
    /**
     * Stores the declared layout width and height of the start button. The touch listener shrinks
     * the button relative to these values and later puts them back.
     */
    private int ButtonHeightOrg = 0;
    private int ButtonWidthOrg = 0;
    
    /**
     * Holds 0 when no world has been chosen yet, otherwise the world id. It is sent as
     * paramWorldId with every request.
     */
    private Integer WorldId = 0;
    private String WorldName = "0";
    
    /**
     * Points to the request currently in flight. Each new request replaces it, and
     * onResponseListener and CheckForErrors read the latest value.
     */
    private DownloadTask task;
    /**
     * Keeps its own reference to the REGCHECK request, so its reply can still be found after task
     * has been replaced by a later request.
     */
    private DownloadTask checkTask;
    
    /**
     * Starts at 0 and takes the "ts" value from the REGCHECK reply. It goes out as paramDateSec
     * with a REG request, so a registration sent before the check returns carries 0.
     */
    private Integer UserTsec = 0;
    
    /**
     * Is false while the full registration form is shown and true while only the name and password
     * fields are shown; the start button branches on it.
     */
    private Boolean RecoverMode = false;

	// wird bei Aktivitätsstart aufgerufen
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
		// The title feature has to be requested before setContentView, which is why the window
		// setup comes before any view lookup.
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
    
	    
    	// Falls es noch keine Weltenauswahl gab diese Aktivität schliessen
	    appPrefsWorld = getSharedPreferences("ArtTraderGlobal", 0);
	    // The world id defaults to 0 when the key is missing, and that value means no world has
	    // been chosen. WorldName defaults to the empty string.
	    WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0); // 0=not set 1+ = World ID
	    WorldName = appPrefsWorld.getString("AppPrefsWorldName", "");
	    // With no world chosen, control goes to the world list, and the CLEAR_TOP and SINGLE_TOP
	    // flags reuse an existing instance of it instead of stacking a new one.
	    if (WorldId==0)
	    {
	        Intent intent6 = new Intent(this, ActivityWorlds.class);
	        intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        startActivity(intent6);
	        finish();
	    }
		
		// damit das Spiel sich merkt welche Welt aktiv war
	    if (WorldId==1)
	    { appPrefs = getSharedPreferences("ArtTraderPrefs", 0); }
	    else
	    { appPrefs = getSharedPreferences("ArtTraderPrefs"+WorldId, 0); }
    
    
        // TypeFace Initialisierung
        tVregisterHead = (TextView) findViewById(R.id.tVregisterHead);
        // Each view is looked up once and given a font from ActivityMain's shared typefaces. The
        // plain-font radio button alone uses the alternate face, so it previews the font it stands
        // for.
        tVregisterHead.setTypeface(typeBold);
        tVRecoverAccount = (TextView) findViewById(R.id.tVRecoverAccount);
        tVRecoverAccount.setTypeface(typeBold);
        tVGender = (TextView) findViewById(R.id.tVGender);
        tVGender.setTypeface(typeNormal);
        tVregisterPassword = (TextView) findViewById(R.id.tVregisterPassword);
        tVregisterPassword.setTypeface(typeNormal);
        tVregisterInfo = (TextView) findViewById(R.id.tVregisterInfo);
        tVregisterInfo.setTypeface(typeBold);
        rGsex = (RadioGroup) findViewById(R.id.rGsex);
        rBsexW = (RadioButton) findViewById(R.id.rBsexW);
        	rBsexW.setTypeface(typeNormal);
        rBsexM = (RadioButton) findViewById(R.id.rBsexM);
	        rBsexM.setTypeface(typeNormal);
        eTName = (EditText) findViewById(R.id.eTName);
        eTName.setTypeface(typeNormal);
        eTPassword = (EditText) findViewById(R.id.eTPassword);
        eTPassword.setTypeface(typeNormal);
        tVregisterTitle = (TextView) findViewById(R.id.tVregisterTitle);
        tVregisterTitle.setTypeface(typeNormal);
        rGtitle = (RadioGroup) findViewById(R.id.rGtitle);
        rBtitleFair = (RadioButton) findViewById(R.id.rBtitleFair);
        	rBtitleFair.setTypeface(typeNormal);
        rBtitleGenerous = (RadioButton) findViewById(R.id.rBtitleGenerous);
	        rBtitleGenerous.setTypeface(typeNormal);
        rBtitleBeauty = (RadioButton) findViewById(R.id.rBtitleBeauty);
        	rBtitleBeauty.setTypeface(typeNormal);
        rBtitleGreat = (RadioButton) findViewById(R.id.rBtitleGreat);
	        rBtitleGreat.setTypeface(typeNormal);
        rBtitleConquer = (RadioButton) findViewById(R.id.rBtitleConquer);
        	rBtitleConquer.setTypeface(typeNormal);
        rBtitleMighty = (RadioButton) findViewById(R.id.rBtitleMighty);
	        rBtitleMighty.setTypeface(typeNormal);
        tVregisterName = (TextView) findViewById(R.id.tVregisterName);
        tVregisterName.setTypeface(typeNormal);
        
        // register behaviour set font
        tVFontSelect = (TextView) findViewById(R.id.tVFontSelect);
        tVFontSelect.setTypeface(typeNormal);
        rGfont = (RadioGroup) findViewById(R.id.rGfont);
        rBfontWriting = (RadioButton) findViewById(R.id.rBfontWriting);
        	rBfontWriting.setTypeface(typeNormal);
        rBfontNormal = (RadioButton) findViewById(R.id.rBfontNormal);
	        rBfontNormal.setTypeface(typeNormalAlt);

        lLButtonStart = (LinearLayout) findViewById(R.id.lLButtonStart);
	        // These are the values declared in the layout parameters, read before any layout pass,
	        // not measured pixel sizes.
	        ButtonHeightOrg = lLButtonStart.getLayoutParams().height;
	        ButtonWidthOrg = lLButtonStart.getLayoutParams().width;
        tVButtonStart = (TextView) findViewById(R.id.tVButtonStart);
	        tVButtonStart.setTypeface(typeNormal);
	        
	    // Behaviour
	    tVregisterInfo.setText(getString(R.string.registerInfo, WorldName));
	    // Tapping the info header does the same as the back key and returns to the world list.
	    tVregisterInfo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                onBackPressed();
            }
        });
        
        // Toggles between registration and recovery. Recovery hides the first line, the gender row
        // and the title row, and shows the password row; registration does the reverse and also
        // switches the link text.
        tVRecoverAccount.setOnClickListener(new OnClickListener()
        {
        	@Override
            public void onClick(View v)
        	{
        		// These two rows are looked up on every tap rather than kept in fields, because
        		// only this listener uses them.
        		LinearLayout llLine1 = (LinearLayout) findViewById(R.id.llLine1);
        		LinearLayout llTitular = (LinearLayout) findViewById(R.id.llTitular);
        		if (RecoverMode==true)
        		{
        			RecoverMode = false;
        			tVRecoverAccount.setText(getString(R.string.recoverAccountInfo));
        			llLine1.setVisibility(View.VISIBLE);
							tVGender.setVisibility(View.VISIBLE);
        					rGsex.setVisibility(View.VISIBLE);
        			llTitular.setVisibility(View.VISIBLE);
		        	tVregisterPassword.setVisibility(View.GONE);
		        	eTPassword.setVisibility(View.GONE);
        		}
        		else
        		{
        			RecoverMode = true;
        			tVRecoverAccount.setText(getString(R.string.recoverAccountInfo2));
        			llLine1.setVisibility(View.GONE);
						tVGender.setVisibility(View.GONE);
		        		rGsex.setVisibility(View.GONE);
		        	llTitular.setVisibility(View.GONE);
		        	tVregisterPassword.setVisibility(View.VISIBLE);
		        	eTPassword.setVisibility(View.VISIBLE);
        		}
        	}
        });
        
	    // changing the title text when entering the name
	    eTName.addTextChangedListener(new TextWatcher()
	    {
	    	// Each title radio button shows the entered name followed by a gendered title text. A
	    	// name change has to rebuild all six labels, and the rGsex listener is the only code
	    	// that builds them.
	    	public void afterTextChanged(Editable s)
	    	{
	    		// re-check the gender so the title texts are rebuilt with the new name
	    		if (rBsexM.isChecked())
	    		{
	    			// Checking the other button first and then the wanted one makes the group
	    			// report a change, so the rGsex listener runs, rebuilds the labels, and the
	    			// original choice is kept.
	    			rBsexW.setChecked(true);
	    			rBsexM.setChecked(true);
	    		}
	    		else
	    		{
	    			// When neither gender is checked yet, this branch ends with the female button
	    			// checked. Typing the first character of a name therefore selects a gender.
	    			rBsexM.setChecked(true);
	    			rBsexW.setChecked(true);
	    		}
	    	}
	    	// TextWatcher requires these two callbacks; only afterTextChanged is used.
	    	public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	    	public void onTextChanged(CharSequence s, int start, int before, int count){}
	    });
        
	    // change font
	    rGfont.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId)
	        {
	            // Switches every form label between the alternate plain face and the handwriting
	            // face and rescales the text to match. Each size in the handwriting branch is
	            // larger than its plain counterpart, for example 30 sp against 20 sp for headings.
	            switch (checkedId)
	            {
	                case R.id.rBfontNormal:
	                {
	                	// The plain face uses smaller sizes: 20 sp for headings, 16 sp for titles,
	                	// 18 sp for gender buttons and 12 sp for the recovery link.
	                	tVregisterInfo.setTypeface(typeNormalAlt);
	                	tVregisterInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	                	tVRecoverAccount.setTypeface(typeNormalAlt);
	                	tVRecoverAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	                	tVFontSelect.setTypeface(typeNormalAlt);
	                	tVFontSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	                	tVregisterTitle.setTypeface(typeNormalAlt);
	                	tVregisterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	                	rBtitleFair.setTypeface(typeNormalAlt);
	                	rBtitleFair.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	                	rBtitleGenerous.setTypeface(typeNormalAlt);
	                	rBtitleGenerous.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	                	rBtitleBeauty.setTypeface(typeNormalAlt);
	                	rBtitleBeauty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	                	rBtitleGreat.setTypeface(typeNormalAlt);
	                	rBtitleGreat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	                	rBtitleConquer.setTypeface(typeNormalAlt);
	                	rBtitleConquer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	                	rBtitleMighty.setTypeface(typeNormalAlt);
	                	rBtitleMighty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	                	tVregisterName.setTypeface(typeNormalAlt);
	                	tVregisterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	                	tVregisterPassword.setTypeface(typeNormalAlt);
	                	tVregisterPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	                	tVGender.setTypeface(typeNormalAlt);
	                	tVGender.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	                	rBsexW.setTypeface(typeNormalAlt);
	                	rBsexW.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);	                	
	                	rBsexM.setTypeface(typeNormalAlt);
	                	rBsexM.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);	                	
	                    break;
	                }
	                case R.id.rBfontWriting:
		            {
	                	// The handwriting face uses larger sizes: 30 sp for headings, 24 sp for
	                	// titles, 26 sp for gender buttons and 20 sp for the recovery link.
	                	tVregisterInfo.setTypeface(typeNormal);
		            	tVregisterInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
	                	tVRecoverAccount.setTypeface(typeNormal);
	                	tVRecoverAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	                	tVFontSelect.setTypeface(typeNormal);
	                	tVFontSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		            	tVregisterTitle.setTypeface(typeNormal);
		            	tVregisterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		            	rBtitleFair.setTypeface(typeNormal);
		            	rBtitleFair.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		            	rBtitleGenerous.setTypeface(typeNormal);
		            	rBtitleGenerous.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		            	rBtitleBeauty.setTypeface(typeNormal);
		            	rBtitleBeauty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		            	rBtitleGreat.setTypeface(typeNormal);
		            	rBtitleGreat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		            	rBtitleConquer.setTypeface(typeNormal);
		            	rBtitleConquer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		            	rBtitleMighty.setTypeface(typeNormal);
		            	rBtitleMighty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
	                	tVregisterName.setTypeface(typeNormal);
	                	tVregisterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
	                	tVregisterPassword.setTypeface(typeNormal);
	                	tVregisterPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
	                	tVGender.setTypeface(typeNormal);
	                	tVGender.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
	                	rBsexW.setTypeface(typeNormal);
	                	rBsexW.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);	                	
	                	rBsexM.setTypeface(typeNormal);
	                	rBsexM.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);	                	
	                    break;
		            }
	            }
	        }
		});
	    
	    // change the name of the title when selecting another gender
	    rGsex.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId)
	        {
	            // Fills the six title buttons with the current name, a space and the male or
	            // female title string. For the name "Karl", the fair button reads "Karl " followed
	            // by the male fair title.
	            switch (checkedId)
	            {
	                case R.id.rBsexM:
	                {
	                	// eTName.getText() is concatenated directly, so an empty name leaves the
	                	// label as a leading space followed by the title.
	                	rBtitleFair.setText(eTName.getText()+" "+getString(R.string.registerTitleMFair));
	                	rBtitleGenerous.setText(eTName.getText()+" "+getString(R.string.registerTitleMGenerous));
	                	rBtitleBeauty.setText(eTName.getText()+" "+getString(R.string.registerTitleMbeauty));
	                	rBtitleGreat.setText(eTName.getText()+" "+getString(R.string.registerTitleMgreat));
	                	rBtitleConquer.setText(eTName.getText()+" "+getString(R.string.registerTitleMconquer));
	                	rBtitleMighty.setText(eTName.getText()+" "+getString(R.string.registerTitleMmighty));
	                    break;
	                }
	                case R.id.rBsexW:
		            {
	                	rBtitleFair.setText(eTName.getText()+" "+getString(R.string.registerTitleWFair));
	                	rBtitleGenerous.setText(eTName.getText()+" "+getString(R.string.registerTitleWGenerous));
	                	rBtitleBeauty.setText(eTName.getText()+" "+getString(R.string.registerTitleWbeauty));
	                	rBtitleGreat.setText(eTName.getText()+" "+getString(R.string.registerTitleWgreat));
	                	rBtitleConquer.setText(eTName.getText()+" "+getString(R.string.registerTitleWconquer));
	                	rBtitleMighty.setText(eTName.getText()+" "+getString(R.string.registerTitleWmighty));
	                    break;
		            }
	            }
	        }
		});
	    
	    // check for errors and send data
        lLButtonStart.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
            	// set font for app as selected in the form
            	int selectedFontIdC = rGfont.getCheckedRadioButtonId();
    	    	// The font choice is saved before any validation, so it persists even when the
    	    	// form is rejected afterwards. When neither font button is checked, nothing is
    	    	// written.
    	    	if (selectedFontIdC==R.id.rBfontWriting)
    	    	{
    	    		SharedPreferences.Editor fontEdit = appPrefs.edit();
    	    		fontEdit.putBoolean("AppPrefsFontEnabled", true);
    	    		fontEdit.commit();
    	    	}
    	    	else if (selectedFontIdC==R.id.rBfontNormal)
    	    	{
    	    		SharedPreferences.Editor fontEdit = appPrefs.edit();
    	    		fontEdit.putBoolean("AppPrefsFontEnabled", false);
    	    		fontEdit.commit();
    	    	}
            	
    	    	
            	// Registration checks run in a fixed order: gender, empty name, name shorter than
            	// three characters, title, and then network. The first failure shows a toast and
            	// ends the click.
            	if (RecoverMode==false) // register form
            	{
	            	String RSex = "";
	            	String RTitle = "";
	            	
	            	// getCheckedRadioButtonId returns -1 when nothing is checked, which reaches
	            	// the error branches below.
	            	int selectedIdSex = rGsex.getCheckedRadioButtonId();
	            	int selectedIdTitle = rGtitle.getCheckedRadioButtonId();
	            	
					// Secure.ANDROID_ID is sent as paramID so the server can tie the account to
					// this device.
					String android_id = Secure.getString(getContentResolver(),Secure.ANDROID_ID); // read android device id
	            	
	            	// Sex
	            	if (selectedIdSex==R.id.rBsexM)
	            	{ RSex="M"; }
	            	else if (selectedIdSex==R.id.rBsexW)
	            	{ RSex="F"; }
	            	else
	            	{
	            		Toast.makeText(getApplicationContext(), getString(R.string.registerToastNewUserErrorSex), Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	
	            	// Username
	            	if (eTName.getText().equals("") || eTName.getText().toString().trim().length()==0)
	            	{
	            		Toast.makeText(getApplicationContext(), getString(R.string.registerToastNewUserErrorName1), Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	// Length is measured after trimming. The input "  ab " trims to "ab", which
	            	// has length 2, so it is rejected, while the untrimmed text is what gets sent.
	            	if (eTName.getText().toString().trim().length()<3)
	            	{
	            		Toast.makeText(getApplicationContext(), getString(R.string.registerToastNewUserErrorName2), Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	
	            	// Title
	            	if (selectedIdTitle==R.id.rBtitleFair)
	            	{ RTitle="Fair"; }
	            	else if (selectedIdTitle==R.id.rBtitleGenerous)
	            	{ RTitle="Generous"; }
	            	else if (selectedIdTitle==R.id.rBtitleBeauty)
	            	{ RTitle="Beauty"; }
	            	else if (selectedIdTitle==R.id.rBtitleGreat)
	            	{ RTitle="Great"; }
	            	else if (selectedIdTitle==R.id.rBtitleConquer)
	            	{ RTitle="Conquer"; }
	            	else if (selectedIdTitle==R.id.rBtitleMighty)
	            	{ RTitle="Mighty"; }
	            	else
	            	{
	            		Toast.makeText(getApplicationContext(), getString(R.string.registerToastNewUserErrorTitle), Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	
	            	// No request is created when the connectivity check fails, so task keeps its
	            	// earlier value.
	            	if (isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))==false)
	        		{
	            		Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show(); // "no internet" error message
	            		return;
	        		}
	            	else
	            	{
		                    // Replacing task here sends the reply to onResponseListener, which
		                    // dispatches on paramFunction "REG" to registerUser.
		                    task = new DownloadTask(ActivityRegister.this, getString(R.string.pleaseWaitMsg), onResponseListener);
		                    task.paramWorldId = WorldId;
		                    task.paramFunction = "REG";
		                    // The client version is sent with every request. CheckForErrors then
		                    // acts on the version verdict that DownloadTask reports for it.
		                    task.paramVersion = "0.761";
		                    task.paramID = android_id;
		                    task.paramUsername = eTName.getText().toString();
		                    task.paramSex = RSex;
		                    task.paramTitle = RTitle;
		                    // Sends only the language code of the default locale, for example
		                    // "de", not the country.
		                    task.paramLanguage = Locale.getDefault().getLanguage();
		                    // Carries the timestamp taken from the REGCHECK reply, or 0 when that
		                    // reply has not arrived.
		                    task.paramDateSec = UserTsec;
		                    if (DebugMode) Log.v("KaiserTag", "DateSec: "+task.paramDateSec);
		                    // Registration and recovery show a wait dialog; the startup check in
		                    // onCreate turns it off.
		                    task.showWaitDialog = true;
		                    try
		                    { task.execute(new String[] { ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+WWWurl }); }
		                    catch (Exception e)
		                    { if (DebugMode) Log.v("ERROR", "Exception: "+e.getMessage()); }
	            	}
            	}
            	else // recover form (only name and pass)
            	{
            		// Username
	            	if (eTName.getText().equals("") || eTName.getText().toString().trim().length()==0)
	            	{
	            		Toast.makeText(getApplicationContext(), getString(R.string.registerToastNewUserErrorName1), Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	if (eTName.getText().toString().trim().length()<3)
	            	{
	            		Toast.makeText(getApplicationContext(), getString(R.string.registerToastNewUserErrorName2), Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	// Recovery adds a password check, also measured after trimming and also
	            	// requiring at least three characters. The gender and title checks are skipped
	            	// because those rows are hidden in this mode.
	            	if (eTPassword.getText().toString().trim().length()<3)
	            	{
	            		Toast.makeText(getApplicationContext(), getString(R.string.registerToastNewUserErrorPass), Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	
	            	String android_id = Secure.getString(getContentResolver(),Secure.ANDROID_ID); // read android device id
	            	
	                    task = new DownloadTask(ActivityRegister.this, getString(R.string.pleaseWaitMsg), onResponseListener);
	                    task.paramWorldId = WorldId;
	                    task.paramFunction = "REGRECOVER";
	                    task.paramVersion = "0.761";
	                    task.paramID = android_id;
	                    task.paramUsername = eTName.getText().toString();
	                    // paramPass is set only for REGRECOVER. paramSex and paramTitle stay
	                    // unset, so registerRetrieveAccount takes gender and title from the reply
	                    // instead.
	                    task.paramPass = eTPassword.getText().toString();
	                    task.showWaitDialog = true;
	                    try
	                    { task.execute(new String[] { ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+WWWurl }); }
	                    catch (Exception e)
	                    { if (DebugMode) Log.v("ERROR", "Exception: "+e.getMessage()); } 
            	}
            }
        });
	    
        // Gives press feedback by shrinking the button by 10 in height and 15 in width and dimming
        // it to 0.85 alpha. UP or CANCEL restores the stored size and full alpha.
        lLButtonStart.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
            	if (event.getAction()==MotionEvent.ACTION_DOWN)
            	{
	                // requestLayout is needed because editing the LayoutParams fields in place
	                // does not trigger a relayout.
	                lLButtonStart.getLayoutParams().height = ButtonHeightOrg-10;
	                lLButtonStart.getLayoutParams().width = ButtonWidthOrg-15;
	                lLButtonStart.requestLayout();
	                lLButtonStart.setAlpha(0.85f);
            	}
            	else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
            	{
	            	lLButtonStart.getLayoutParams().height = ButtonHeightOrg;
	                lLButtonStart.getLayoutParams().width = ButtonWidthOrg;
	                lLButtonStart.requestLayout();
	                lLButtonStart.setAlpha(1.0f);
            	}
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires on release.
                return false; 
            }
        });
	    
	    
	    // The device id is read again here because the earlier android_id variables are local to
	    // the click handlers.
	    String android_id = Secure.getString(getContentResolver(),Secure.ANDROID_ID); // read android device id
	    
            	// The task field is replaced by every request, and the response listener and
            	// CheckForErrors read this field. The check task keeps its own reference and
            	// listener, so its reply is looked up on the check task itself.
            	task = new DownloadTask(ActivityRegister.this, getString(R.string.pleaseWaitMsg), checkResponseListener);
            	// The same object is stored in task and in checkTask. If the user starts a REG or
            	// REGRECOVER request before this reply arrives, checkTask is what still finds it.
            	checkTask = task;
                task.paramWorldId = WorldId;
                task.paramFunction = "REGCHECK";
                task.paramVersion = "0.761";
                task.paramID = android_id;
                // The check runs silently when the screen opens; its reply only shows a dialog if
                // the device already has an account.
                task.showWaitDialog = false;
                try
                { task.execute(new String[] { ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+WWWurl }); }
                catch (Exception e)
                { if (DebugMode) Log.v("ERROR", "Exception: "+e.getMessage()); }
	}
    
    // wird aufgerufen, wenn Zurück-Button gedrückt wird
	@Override
	public void onBackPressed()
	{
	    // Activity's default back handling finishes this activity. The world list is then started
	    // explicitly with the same flags that onCreate uses.
	    super.onBackPressed();
	    Intent intent6 = new Intent(this, ActivityWorlds.class);
	    intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(intent6);
		finish();
	}
    
    /**
     * Handles the REG reply. It first passes the CheckForErrors gate, then branches on an "Error"
     * key, on RequestResult "known" or on RequestResult "new".
     */
    private void registerUser(String result) // called by onResponseListener
    {
        // CheckForErrors has already shown its own dialog when it returns false, so nothing
        // further is shown here.
        if (CheckForErrors(result)==false)
        { return; }
        
        try
        {
			// Any parse error or missing key throws into the catch at the end, which only logs
			// when DebugMode is on.
			final JSONObject RJson = new JSONObject(result); // create JSON-Object
			if (RJson.has("Error"))
			{
				final String Error = RJson.getString("Error");
				String dialog_text = "";
				// Only "SystemRequestError[ts]" has a message text. Any other error value gives a
				// dialog with an empty message, and its OK button does nothing.
				if (Error.equals("SystemRequestError[ts]"))
				{ dialog_text = getString(R.string.SystemRequestErrorTs); }
					
				new AlertDialog.Builder(this)
					.setMessage(dialog_text)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
					    	// A timestamp error closes the screen once the dialog is confirmed.
					    	if (Error.equals("SystemRequestError[ts]"))
							{ finish(); }
						}
					})
					.show();
			}
			else if (RJson.has("RequestResult"))
			{
				// A "known" result means the name is already registered. The user stays on the
				// form and can change the name.
				if (RJson.getString("RequestResult").equals("known")) // user already registered
				{ Toast.makeText(getApplicationContext(), R.string.ErrorUserAlreadyReg, Toast.LENGTH_LONG).show(); }
				else if (RJson.getString("RequestResult").equals("new")) // registration was successful
				{
					// overtake all info from server to preferences
					String id		 	= RJson.getString("id");
					// All eight values are read before the editor is opened. If any key is
					// missing, the exception comes before anything is written, so the preferences
					// stay unchanged.
					String titular 		= RJson.getString("titular");
					String gold    		= RJson.getString("gold");
					String acreage 		= RJson.getString("acreage");
					String grain    	= RJson.getString("grain");
					String population 	= RJson.getString("population");
					String year    		= RJson.getString("year");
					String weather 		= RJson.getString("weather");
					
					// commit writes synchronously, so the stored account is on disk before the
					// success dialog can start ActivityMain.
					SharedPreferences.Editor numberEdit = appPrefs.edit();
					numberEdit.putString("AppPrefsID", id);
					numberEdit.putString("AppPrefsTitular", titular);
					// Name, gender and title come from the parameters of the request that was
					// sent, not from the reply. This is why task must still be the REG task at
					// this point.
					numberEdit.putString("AppPrefsUser", task.paramUsername);
					numberEdit.putString("AppPrefsSex", task.paramSex);
					numberEdit.putString("AppPrefsTitle", task.paramTitle);
					numberEdit.putString("AppPrefsGold", gold);
					numberEdit.putString("AppPrefsAcreage", acreage);
					// Mills are not part of the reply and are set to "0" for every new account.
					numberEdit.putString("AppPrefsMills", "0"); // new user has no mills
					numberEdit.putString("AppPrefsGrain", grain);
					numberEdit.putString("AppPrefsPopulation", population);
					numberEdit.putString("AppPrefsYear", year);
					numberEdit.putString("AppPrefsWeather", weather);
					numberEdit.commit();
					
					// The dialog cannot be cancelled, so the player leaves only through OK, which
					// opens ActivityMain and closes this screen.
					new AlertDialog.Builder(this)
						.setMessage(R.string.RegisterSuccess)
						.setCancelable(false)
						.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
						        // ActivityRegister.this is needed because this inside the
						        // anonymous listener refers to the listener.
						        Intent intent6 = new Intent(ActivityRegister.this, ActivityMain.class);
						        intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						        startActivity(intent6);
						        finish();
							}
						})
						.show();
				}
			}
        }
        catch (Exception ex)
        { if (DebugMode) Log.v("ERROR", "Exception JSON..."+ex.getMessage()); }
    }
    
    /**
     * Handles both REGUSEEXISTING and REGRECOVER replies. The account is rebuilt entirely from the
     * server's data, including name, gender and title.
     */
    private void registerRetrieveAccount(String result)
    {
        if (CheckForErrors(result)==false)
        { return; }
        
        try
        {
			final JSONObject RJson = new JSONObject(result); // create JSON-Object
        	// This reply uses a lowercase "error" key, unlike the "Error" key that registerUser
        	// checks. Only the value "4" produces a message.
        	if (RJson.has("error"))
        	{
        		if (RJson.getString("error").equals("4")) // too late
				{ Toast.makeText(getApplicationContext(), R.string.recover48hFails, Toast.LENGTH_LONG).show(); }
        	}
        	
			// RequestResult is checked independently of the error key, so one reply can produce
			// both toasts.
			if (RJson.has("RequestResult"))
			{
				if (RJson.getString("RequestResult").equals("Error"))
				{ Toast.makeText(getApplicationContext(), R.string.registerRetrieveError, Toast.LENGTH_LONG).show(); }
				else if (RJson.getString("RequestResult").equals("NOTFOUND"))
				{ Toast.makeText(getApplicationContext(), R.string.recoverNotFound, Toast.LENGTH_LONG).show(); }
				else if (RJson.getString("RequestResult").equals("Ok"))
				{
					// overtake all info from server to preferences
					String id		 	= RJson.getString("id");
					String titular 		= RJson.getString("titular");
					String gold    		= RJson.getString("gold");
					String acreage 		= RJson.getString("acreage");
					String grain    	= RJson.getString("grain");
					String population 	= RJson.getString("population");
					String year    		= RJson.getString("year");
					String weather 		= RJson.getString("weather");
					// Unlike registerUser, name, gender and title are read from the reply, because
					// REGUSEEXISTING sends no user fields at all.
					String username 	= RJson.getString("username");
					String sex 			= RJson.getString("sex");
					String title 		= RJson.getString("title");
					
					SharedPreferences.Editor numberEdit = appPrefs.edit();
					numberEdit.putString("AppPrefsID", id);
					numberEdit.putString("AppPrefsTitular", titular);
					// The same preference keys as in registerUser are written, so ActivityMain
					// reads a recovered account exactly like a new one.
					numberEdit.putString("AppPrefsUser", username);
					numberEdit.putString("AppPrefsSex", sex);
					numberEdit.putString("AppPrefsTitle", title);
					numberEdit.putString("AppPrefsGold", gold);
					numberEdit.putString("AppPrefsAcreage", acreage);
					numberEdit.putString("AppPrefsMills", "0");
					numberEdit.putString("AppPrefsGrain", grain);
					numberEdit.putString("AppPrefsPopulation", population);
					numberEdit.putString("AppPrefsYear", year);
					numberEdit.putString("AppPrefsWeather", weather);
					numberEdit.commit();
					
					new AlertDialog.Builder(this)
						.setMessage(R.string.registerRetrieveSuccess)
						.setCancelable(false)
						.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
						        Intent intent6 = new Intent(ActivityRegister.this, ActivityMain.class);
						        intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						        startActivity(intent6);
						        finish();
							}
						})
						.show();
				}
			}
        }
        catch (Exception ex)
        { if (DebugMode) Log.v("ERROR", "Exception JSON..."+ex.getMessage()); }	
    }
    
    /**
     * Handles the REGCHECK reply. It can offer to reuse an existing device account, and it stores
     * the server timestamp for a later REG request.
     */
    private void registerUserCheck(String result)
    {
        if (CheckForErrors(result)==false)
        { return; }
        
        try
        {
			final JSONObject RJson = new JSONObject(result); // create JSON-Object
			if (RJson.has("RequestResult"))
			{
				// "known" means the device already has an account in this world. Yes starts
				// REGUSEEXISTING; No leaves the registration form as it is.
				if (RJson.getString("RequestResult").equals("known"))
				{
			    	new AlertDialog.Builder(this)
						.setMessage(R.string.registerUserFound)
						.setCancelable(false)
						.setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// nothing to do
							}
						})
						.setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								String android_id = Secure.getString(getContentResolver(),Secure.ANDROID_ID); // read android device id
								
                        			// This request goes through onResponseListener, and its
                        			// paramFunction routes the reply to registerRetrieveAccount.
                        			task = new DownloadTask(ActivityRegister.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                        			task.paramWorldId = WorldId;
                        			task.paramFunction = "REGUSEEXISTING";
                        			task.paramVersion = "0.761";
                        			task.paramID = android_id;
                        			task.showWaitDialog = true;
                        			try
                                    { task.execute(new String[] { ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+WWWurl }); }
                                    catch (Exception e)
                                    { if (DebugMode) Log.v("ERROR", "Exception: "+e.getMessage()); }
							}
						})
						.show();
				}
			}
			// The timestamp is handled after the RequestResult branch and independently of it, so
			// it is stored whether or not an account was found.
			if (RJson.has("ts")) // server timestamp, sent along with the registration request
			{
				SharedPreferences.Editor numberEdit = appPrefs.edit();
				numberEdit.putInt("AppPrefsTsec", RJson.getInt("ts"));
				// The value is kept in memory for the next REG request as well as persisted under
				// AppPrefsTsec.
				UserTsec = RJson.getInt("ts");
				numberEdit.commit();
			}
        }
        catch (Exception ex)
        { if (DebugMode) Log.v("ERROR", "Exception JSON..."+ex.getMessage()); }
    }
    
    /**
     * Checks the reply before any handler parses it, reading the verdict fields of the current
     * task. It returns false after a fatal server or version problem and true otherwise, including
     * when only an optional update notice is shown.
     */
    private boolean CheckForErrors(String result) // wird vor dem Auslesen der Daten aufgerufen
    {
        // A reply that is not JSON ends in a dialog whose only button closes the screen.
        if (task.ResultIsJson==false) // Server or URL is not available
        {
            if (DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
			new AlertDialog.Builder(this).setMessage(R.string.ErrorServerError)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.DialogCloseBtn),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
            return false;
        }
    	
    	// checks if the version is outdated or too new (showing correct error message)
    	if (task.ResultVersionCheck==false)
		{
    		// A failed version check is fatal. OK opens the app's store page through a market URI,
    		// shows a toast if no store app can handle it, and closes the screen in either case.
    		new AlertDialog.Builder(this)
	    		.setMessage(R.string.ErrorVersionCheck)
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
				    	Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				        try
				        { startActivity(myAppLinkToMarket); }
				        catch (ActivityNotFoundException e)
				        { Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show(); }
						// finish runs after the store attempt whether or not it succeeded.
						finish();
					}
				})
				.show();
    		return false;
		}
		else if (task.ResultVersionNow.equals("")==false) // only if there is a new version notify
		{
			// A non-empty ResultVersionNow offers an optional update. The No button only dismisses
			// the dialog, and the method still returns true so the reply is processed.
			new AlertDialog.Builder(this)
				.setMessage(R.string.InfoNewVersion)
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
				    	Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				        try
				        { startActivity(myAppLinkToMarket); }
				        catch (ActivityNotFoundException e)
				        { Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show(); }
						finish();
					}
				})
				.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.show();
		}
		
		// Reached when the reply is JSON and the version is accepted, whether or not the update
		// notice was shown.
		return true;
    }
    
    // Listener for DownloadTask
	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener()
	{
        @Override
        public void onSuccess()
        {
        	// Dispatches on the function name of whatever task the field points to now. The four
        	// names differ, so at most one handler runs per reply.
        	if (task.paramFunction.equals("REG")) // registering user name
        	{ registerUser(task.result); }
        	if (task.paramFunction.equals("REGCHECK")) // checking if this device is already registered
        	{ registerUserCheck(task.result); }
        	if (task.paramFunction.equals("REGUSEEXISTING")) // instead of register user get user data to continue playing
        	{ registerRetrieveAccount(task.result); }
        	if (task.paramFunction.equals("REGRECOVER")) // user recovers account
        	{ registerRetrieveAccount(task.result); }
        }
		
        // Failures are only logged when DebugMode is on, and the user gets no message.
        @Override
        public void onFailure(String message)
        {
            // this will be called if there is an error
            if (DebugMode) Log.v("TMP", "Error: "+message);
        }
	};
	
	// Listener for the "REGCHECK" task started in onCreate
	private DownloadTask.OnResponseListener checkResponseListener = new DownloadTask.OnResponseListener()
	{
        @Override
        public void onSuccess()
        {
        	// registerUserCheck and CheckForErrors read the task field, so it is pointed at the
        	// check task while its reply is handled.
        	DownloadTask current = task;
        	task = checkTask;
        	registerUserCheck(checkTask.result);
        	// The previous request is restored only if task still points at the check task, so a
        	// task assigned in the meantime is not replaced.
        	if (task == checkTask)
        	{ task = current; }
        }
		
        @Override
        public void onFailure(String message)
        {
            // As with onResponseListener, a failed check is only logged in debug mode, and the
            // form stays usable.
            if (DebugMode) Log.v("TMP", "Error: "+message);
        }
	};
}
