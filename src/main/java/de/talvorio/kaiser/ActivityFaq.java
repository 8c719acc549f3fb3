/*
 * FAQ screen: it reads the player's profile from the same per-world preferences as the other
 * screens, redirects to registration when name or id is missing, shows the player's name in the
 * header and loads a bundled HTML page into a WebView.
 */
package de.talvorio.kaiser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.TextView;

public class ActivityFaq extends Activity {

    private SharedPreferences appPrefs;
    private SharedPreferences appPrefsWorld;
    private TextView tVName;
    private TextView tVResort;
    private WebView wVFaq;
    private String UserName;
    private String UserSex;
    private String UserTitle;
    private String UserID;
    private String UserTitular;
    private Boolean UserFontEnabled = true;
    private Integer WorldId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_faq);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        appPrefsWorld = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
        WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);

        // World 1 uses the unsuffixed preference file; any other world appends its id, e.g.
        // "ArtTraderPrefs2".
        if (WorldId == 1) {
            appPrefs = getSharedPreferences("ArtTraderPrefs", Context.MODE_PRIVATE);
        } else {
            appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, Context.MODE_PRIVATE);
        }

        UserName = appPrefs.getString("AppPrefsUser", "");
        UserSex = appPrefs.getString("AppPrefsSex", "");
        UserTitle = appPrefs.getString("AppPrefsTitle", "");
        UserID = appPrefs.getString("AppPrefsID", "");
        UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
        UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);

        // Without a stored name or id the register screen opens; finish() only schedules the
        // close, so the view setup below still runs.
        if (UserName.equals("") || UserID.equals("")) {
            Intent intent = new Intent(this, ActivityRegister.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }

        // Header fonts are loaded from the app's assets on each creation of this screen.
        Typeface tfBb = Typeface.createFromAsset(getAssets(), "fonts/ballantines-big.ttf");
        Typeface tfBd = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");

        Typeface tNormal = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        Typeface tBold = Typeface.create(Typeface.SERIF, Typeface.BOLD);

        tVName = (TextView) findViewById(R.id.tVName);
        tVName.setTypeface(tfBb);
        tVResort = (TextView) findViewById(R.id.tVResort);
        tVResort.setTypeface(tfBd);
        tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular));

        wVFaq = (WebView) findViewById(R.id.wVFaq);
        // Transparent background lets the layout behind the WebView show through the page.
        wVFaq.setBackgroundColor(0);
        wVFaq.getSettings().setJavaScriptEnabled(true);
        // The page is always the German FAQ from the assets folder, whatever the device language.
        wVFaq.loadUrl("file:///android_asset/faq-de.html");
    } // onCreate

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set right after leaving, so going back slides the screen out to
        // the right.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

} // CLASS
