package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class ActivityMain extends Activity {

    //activity-mode to show helpful logging-data
    static final Boolean DebugMode = false;

    private Integer WorldId;
    private String UserID;
    private SharedPreferences appPrefs;

    WebView ProjectWebView;

    public class myWebClient extends WebViewClient
    {
       @Override
       public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
       }

     @Override
     public boolean shouldOverrideUrlLoading (WebView view, String url)
     {
      view.loadUrl(url);
      return true;
     }

      @Override
     public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
     }
    }

    private Boolean verifyDialogVisible;
    private Dialog verifyIdDialog;

    /**
     * getActiveNetworkInfo() returns null when no network is active, which counts as unavailable.
     */
    static boolean isNetworkAvailable(ConnectivityManager connectivityManager) {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected(); }

    /**
     * Returns false when a dialog will close the activity: timeout, failed user check or failed
     * version check. The captcha dialog and the optional update notice do not stop processing. A
     * non-JSON response skips the version checks and still returns true. The timeout check runs
     * first, so a failed download shows only that dialog.
     */
    private boolean CheckForErrors(DownloadTask downloadResult) {
        // no network / timeout error
        if (downloadResult.resultTimeout) {
            new AlertDialog.Builder(ActivityMain.this)
                    .setMessage(getString(R.string.ErrorTimeout))
                    .setCancelable(false)
                    .setPositiveButton((getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        } })
                    .show();
                if (DebugMode) Log.v("KaiserTag", "DEBUG: RETURN TIMEOUT");
                return false; }

        if (downloadResult.ResultUserCheck == false) {
            new AlertDialog.Builder(ActivityMain.this)
                    .setMessage(getString(R.string.ErrorUserCheck) + " " + UserID + "\n\n" + getString(R.string.ErrorUserCheckQuest))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // reset Preferences
                            if (WorldId == 1) {
                                ActivityMain.this.appPrefs = getSharedPreferences("ArtTraderPrefs", Context.MODE_PRIVATE); }
                            else ActivityMain.this.appPrefs = getSharedPreferences("ArtTraderPrefs" + String.valueOf(WorldId), Context.MODE_PRIVATE);
                            // commit() writes synchronously, so the cleared values are stored
                            // before finish().
                            appPrefs.edit().clear().commit();
                            finish();
                        } })
                    .setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener()  {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }})
                    .show();
                return false;
            }

        // verifyDialogVisible must be non-null here, since it is unboxed. Once it is true, later
        // results do not open a second captcha dialog.
        if (downloadResult.ResultBotVerfiy == true && !verifyDialogVisible) { // System asks if it really is a Human
            verifyIdDialog = new Dialog(ActivityMain.this);
            verifyIdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            verifyIdDialog.setContentView(R.layout.popup_verifyid_webview);
            verifyIdDialog.setCancelable(false);

            ProjectWebView = (WebView) verifyIdDialog.findViewById(R.id.WvVerifyId);
            ProjectWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The dialog closes only when a loaded URL contains "done=1".
                    if (url.contains("done=1")) verifyIdDialog.dismiss();
                }});

            ProjectWebView.getSettings().setJavaScriptEnabled(true);
            ProjectWebView.setBackgroundColor(0x00000000); // transparent

            // Two-letter language code of the device, e.g. "de", passed to the captcha page.
            String lang = Locale.getDefault().getLanguage();
            ProjectWebView.loadUrl("https://www.captcha-host.example/captcha.php?verifyId=" + downloadResult.ResultBotVerfiyId + "&worldId=" + String.valueOf(WorldId) + "&lang=" + lang);
            verifyIdDialog.show(); // fire Captcha-Dialog
            verifyDialogVisible = true;
            }

        if (downloadResult.ResultIsJson == false) { // Wrong API-response
            if (DebugMode) Log.v("KaiserTag", "ERROR Result is not a JSON-Object (RegisterResult)");
            } else {
                if (downloadResult.ResultVersionCheck == false) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.ErrorVersionCheck)
                            .setCancelable(false)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    try { startActivity(goToMarket); } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show(); }
                                    finish(); }})
                            .show();
                        return false;
                    } else if (!downloadResult.ResultVersionNow.equals("")) {
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.InfoNewVersion)
                                .setCancelable(false)
                                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        try { startActivity(goToMarket); } catch (ActivityNotFoundException ex) {
                                            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show(); }
                                        finish(); }})
                                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // proceed
                                    } })
                                .show();
                        }
                    return true;
                }

        return true;
    }

    /**
     * "#0" rounds half-even, so "2500" gives 2.5 and "2k" while "3500" gives "4k".
     * Integer.parseInt throws NumberFormatException on empty, null or non-integer input.
     */
    static String formatCapacity(String Capacity) {
        DecimalFormat Rounder = new DecimalFormat("#0");
        double resultNumber = Integer.parseInt(Capacity) / 1000.0;
        String output = Rounder.format(resultNumber) + "k";
        return output; }

    /**
     * Examples: "1234" gives "1.23k", "15000" gives "15.0k", "250000" gives "0.25M", "12345678"
     * gives "12.3M", "-1500" gives "-1.5k" and "0" gives "0". The decimal separator follows the
     * default locale, so a German device shows "1,23k".
     */
    static String formatValue(String Value) {
        DecimalFormat noPoint = new DecimalFormat("#0");
        DecimalFormat oneCiphers = new DecimalFormat("#0.0");
        DecimalFormat twoCiphers = new DecimalFormat("#0.00");
        double resultNumber = Integer.parseInt(Value);
        if      (resultNumber > 10000000.0)     { return oneCiphers.format(resultNumber / 1000000.0) + "M"; }
        else if (resultNumber > 100000.0)   { return twoCiphers.format(resultNumber / 1000000.0) + "M"; }
        else if (resultNumber > 9999.0)     { return oneCiphers.format(resultNumber / 1000.0) + "k"; }
        else if (resultNumber > 999.0)    { return twoCiphers.format(resultNumber / 1000.0) + "k"; }
        else if (resultNumber > 0.0)        { return String.valueOf(noPoint.format(resultNumber));  }
        else if (resultNumber < -10000000.0)     { return oneCiphers.format(resultNumber / 1000000.0) + "M"; }
        else if (resultNumber < -100000.0)   { return oneCiphers.format(resultNumber / 1000000.0) + "M"; }
        else if (resultNumber < -9999.0)     { return oneCiphers.format(resultNumber / 1000.0) + "k"; }
        else if (resultNumber < -999.0)    { return oneCiphers.format(resultNumber / 1000.0) + "k"; }
        else if (resultNumber < 0.0)        { return String.valueOf(noPoint.format(resultNumber));  }
        else return "0"; }

    /**
     * The sum is taken as a double, so two large ints do not overflow. For example "900" and "200"
     * give 1100 and "1.10k".
     */
    static String formatValue(String Value, String AdditionalValue) { // Sum of Value + AdditionalValue
        DecimalFormat noPoint = new DecimalFormat("#0");
        DecimalFormat oneCiphers = new DecimalFormat("#0.0");
        DecimalFormat twoCiphers = new DecimalFormat("#0.00");
        double ValueInt = Integer.parseInt(Value);
        double AdditionalValueInt = Integer.parseInt(AdditionalValue);
        double Result = ValueInt + AdditionalValueInt;
        return (Result > 10000000.0)     ? oneCiphers.format(Result / 1000000.0) + "M" :
               (Result > 100000.0)       ? twoCiphers.format(Result / 1000000.0) + "M" :
               (Result > 9999.0)         ? oneCiphers.format(Result / 1000.0) + "k" :
               (Result > 999.0)          ? twoCiphers.format(Result / 1000.0) + "k" :
               (Result > 0.0)            ? String.valueOf(noPoint.format(Result)) :
               (Result < -10000000.0)    ? oneCiphers.format(Result / 1000000.0) + "M" :
               (Result < -100000.0)      ? oneCiphers.format(Result / 1000000.0) + "M" :
               (Result < -9999.0)        ? oneCiphers.format(Result / 1000.0) + "k" :
               (Result < -999.0)         ? oneCiphers.format(Result / 1000.0) + "k" :
               (Result < 0.0)            ? String.valueOf(noPoint.format(Result))  :
               "0"; }

    /**
     * Keeps more digits than formatValue. "9999" gives "9.999" (German grouping), "50000" gives
     * "50.00k", "200000" gives "200.0k" and "700000" gives "0.70M". Negatives from -10000 to
     * -600000 get two decimals in k, e.g. "-50000" gives "-50.00k".
     */
    static String formatValueLong(String Value) { // With ciphers after point
        new DecimalFormat("#0");
        DecimalFormat oneCiphers = new DecimalFormat("#0.0");
        DecimalFormat twoCiphers = new DecimalFormat("#0.00");
        double resultNumber = Integer.parseInt(Value);

        return (resultNumber > 10000000.0)  ? oneCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber > 600000.0)     ? twoCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber > 100000.0)     ? oneCiphers.format(resultNumber / 1000.0) + "k" :
                (resultNumber > 9999.0)     ? twoCiphers.format(resultNumber / 1000.0) + "k" :
                (resultNumber > 0.0)          ? String.valueOf(NumberFormat.getNumberInstance(Locale.GERMAN).format(resultNumber)) :
                (resultNumber < -10000000.0) ? oneCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber < -600000.0)    ? twoCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber < -9999.0)     ? twoCiphers.format(resultNumber / 1000.0) + "k" :
                (resultNumber < 0.0)          ? String.valueOf(NumberFormat.getNumberInstance(Locale.GERMAN).format(resultNumber)) :
                "0"; }

    /**
     * Up to 10000000 the full number is shown with German grouping, e.g. "1234567" gives
     * "1.234.567". Above that, "12345678" gives "12.35M".
     */
    static String formatValueVeryLong(String Value) { // With ciphers after point
        new DecimalFormat("#0");
        new DecimalFormat("#0.0");
        DecimalFormat twoCiphers = new DecimalFormat("#0.00");
        double resultNumber = Integer.parseInt(Value);

        return (resultNumber > 10000000.0)  ? twoCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber > 0.0)          ? String.valueOf(NumberFormat.getNumberInstance(Locale.GERMAN).format(resultNumber)) :
                (resultNumber < -10000000.0) ? twoCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber < 0.0)          ? String.valueOf(NumberFormat.getNumberInstance(Locale.GERMAN).format(resultNumber)) :
                "0"; }

    /**
     * Returns "0" when the picture has to be downloaded: no cache, no entry, or an entry that
     * expired and was removed. Returns "1" for a hit when CheckOnly is set, and "no" when the user
     * is cached as having no picture. Otherwise it returns the stored Base64 text, or "0" if that
     * store has no picture.
     */
    public static String getBase64Pic(int WorldId, String Uid, Boolean CheckOnly) {
        // structure in SharedPreferences Picture Cache
        // KaiserPictureCache [AllPictures] = <WorldID>#PD#<Uid>#PD#<Timestamp>#PD#<PIC0/1>#PIC#<WorldID>#PD#<Uid>#PD#<Timestamp>#PD#<PIC0/1>#PIC#...
        // WORLD<WorldID>PICTUREID<Uid> [Picture] = <Picture as Base64>

        String ReturnValue = "";
        SharedPreferences PictureStorage = getContext().getSharedPreferences("KaiserPictureCache", Context.MODE_PRIVATE);
        String AllPictures = PictureStorage.getString("AllPictures", ""); // Format: WorldId0, UserID0, Timestamp0, Pic0?, WorldId1, UserId1, ...

        // A cache string of six characters or fewer is treated as empty.
        if (AllPictures.length() > 6) {
            String[] PicturesArray;
            // "#PIC#" holds no regex metacharacters, so it splits literally. split drops trailing
            // empty strings, so the closing "#PIC#" adds no empty last entry.
            PicturesArray = AllPictures.split("#PIC#"); // Separate Entries
            if (DebugMode) Log.v("KaiserTag", "getBase64Pic: Pictures in Cache: " + String.valueOf(PicturesArray.length));
            if (DebugMode) Log.v("KaiserTag", "getBase64Pic: Full Picture Cache Data: " + AllPictures);

            Boolean usrFound = false;
            Boolean HasPicture = false;
            long ChatTimestamp = 0;

            // Every entry needs at least four #PD# fields, or the index access below throws. If
            // the same world and Uid appear twice, the later entry's flag and timestamp win.
            for (int i=0; i<PicturesArray.length; i++) {
                String[] PictureArray;
                PictureArray = PicturesArray[i].split("#PD#");
                if (PictureArray[0].equals(String.valueOf(WorldId)) && PictureArray[1].equals(Uid)) { // Found User
                    usrFound = true;
                    if (PictureArray[3].equals("0")) HasPicture = false; else HasPicture = true; // Inserted picture is no-Image

                    try {
                        // On a malformed timestamp ChatTimestamp keeps 0 (or an earlier match's
                        // value). The entry then counts as expired and is removed below.
                        ChatTimestamp = Long.parseLong(PictureArray[2]);
                    } catch(NumberFormatException ex){
                        Log.v("KaiserTag", "ERROR NumberFormatException: " + ex);
                        }
                    } // if (Found User)
                } // for (each Entry)

            if (usrFound) { // Entry in Picture Cache

                if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image should be in Cache!");

                // 172800000 ms is 48 h (48 * 3600 * 1000). An entry whose timestamp stayed 0
                // always falls into this branch.
                if ((System.currentTimeMillis() - ChatTimestamp > 172800000) ) { // after 48 hrs remove cache entry and re-download + re-save

                    // Delete Picture
                    if (HasPicture) {
                        getContext().getSharedPreferences("WORLD" + String.valueOf(WorldId) + "PICTUREID" + Uid, Context.MODE_PRIVATE).edit().clear().commit();
                        if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image in cache outdated, cache img deleted");
                    } else if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image in cache outdated, cache entry deleted but no image");

                    // Delete Cache-Entry
                    String NewAllPictures = "";
                    // Rebuilds the list without any entry for this world and Uid. Each kept entry
                    // keeps its "#PIC#" terminator.
                    for (int i=0; i<PicturesArray.length; i++) {
                        String[] PictureArray;
                        PictureArray = PicturesArray[i].split("#PD#");
                        if (!(PictureArray[0].equals(String.valueOf(WorldId)) && PictureArray[1].equals(Uid)))
                            NewAllPictures = NewAllPictures + PicturesArray[i] + "#PIC#"; }
                    SharedPreferences.Editor editor = PictureStorage.edit();
                    editor.putString("AllPictures", NewAllPictures);
                    editor.commit();
                    if (DebugMode) Log.v("KaiserTag", "getBase64Pic: updated local pic data saved");

                    ReturnValue = "0"; // Download Image

                } else { // < 48 hrs

                    if (HasPicture) { // User in Cache, age ok, has Picture
                        if (CheckOnly) {
                            ReturnValue = "1";
                            if (DebugMode) Log.v("KaiserTag", "getBase64Pic: Cache hit, return 1 (check only)");
                            } else {
                                ReturnValue = getContext().getSharedPreferences("WORLD" + String.valueOf(WorldId) + "PICTUREID" + Uid, Context.MODE_PRIVATE).getString("Picture", "0");
                            }
                        } else {
                            ReturnValue = "no"; // User has no Picture
                            }

                    }

            } else { // Entry not in Picture Cache

                ReturnValue = "0";
                if (DebugMode) Log.v("KaiserTag", "getBase64Pic: not in Cache...");
                }

            } else { // No PIC Cache Data at all

                ReturnValue = "0";
                if (DebugMode) Log.v("KaiserTag", "getBase64Pic: not picture cache data at all");
                }

        return ReturnValue; }

    /**
     * The new entry goes first in the list, and older entries for the same world and uid are
     * dropped, so each user keeps one entry.
     */
    public static void saveBase64Pic(int WorldId, String uid, String Picture) {
        long msTimestamp = System.currentTimeMillis(); // Timestamp
        // Entry layout is <WorldId>#PD#<uid>#PD#<ms timestamp>#PD#<1 or 0>#PIC#. The flag is 1
        // only when a picture store is written.
        String NewEntry = String.valueOf(WorldId) + "#PD#" + uid + "#PD#" + String.valueOf(msTimestamp);
        if (!Picture.equals("no")) NewEntry = NewEntry + "#PD#1"; else NewEntry = NewEntry + "#PD#0";
        NewEntry = NewEntry + "#PIC#";

        if (!Picture.equals("no")) { // Insert Picture

            // Save Picture
            SharedPreferences.Editor PictureStorage = getContext().getSharedPreferences("WORLD" + String.valueOf(WorldId) + "PICTUREID" + uid, Context.MODE_PRIVATE).edit();
            PictureStorage.putString("Picture", Picture);
            PictureStorage.commit();
            if (DebugMode) Log.v("KaiserTag", "saveBase64Pic: Picture saved");

        } else {
            if (DebugMode) Log.v("KaiserTag", "saveBase64Pic: Picture inserted but not saved (is no)"); }

        // save into Picture Cache
        SharedPreferences KaiserPictureCache = getContext().getSharedPreferences("KaiserPictureCache", Context.MODE_PRIVATE);
        String AllPictures = KaiserPictureCache.getString("AllPictures", "");

        if (AllPictures.length() > 6) {
            String[] PicturesArray;
            PicturesArray = AllPictures.split("#PIC#"); // Separate Entries
            if (DebugMode) Log.v("KaiserTag", "saveBase64Pic: Pictures in Cache: " + String.valueOf(PicturesArray.length));

            for (int i=0; i<PicturesArray.length; i++) {
                String[] PictureArray;
                PictureArray = PicturesArray[i].split("#PD#");
                if (!(PictureArray[0].equals(String.valueOf(WorldId)) && PictureArray[1].equals(uid))) { // Not actual User
                    // Entries whose timestamp field has five characters or fewer are discarded
                    // while rewriting.
                    if (PictureArray[2].length() > 5) { // keep only entries with a plausible timestamp
                        NewEntry = NewEntry + PicturesArray[i] + "#PIC#";
                        }
                    }
                }

        } else {

            if (DebugMode) Log.v("KaiserTag", "saveBase64Pic: not picture cache data at all, start caching...");

            }

        SharedPreferences.Editor KaiserCacheData = KaiserPictureCache.edit();
        // This overwrites the whole list. With no usable old data it holds only the new entry.
        KaiserCacheData.putString("AllPictures",  NewEntry); // Write new Entry into Picture Cache
        KaiserCacheData.commit(); }

    /**
     * OnlyTooOld true sets a 1 ms limit, so nearly every entry is removed. False removes only
     * entries older than 86400000 ms (24 h). In both cases the picture store of a removed entry
     * flagged "1" is cleared too.
     */
    public static void clearBase64PicCache(Boolean OnlyTooOld) {
        long PictureCacheTimeOut; // time in ms
        if (OnlyTooOld) PictureCacheTimeOut = 1; // all older as now
            else PictureCacheTimeOut = 86400000; // in ms (24h)

        long timestamp = System.currentTimeMillis();

        // read Picture Cache
        SharedPreferences KaiserPictureCache = getContext().getSharedPreferences("KaiserPictureCache", Context.MODE_PRIVATE);
        String AllPictures = KaiserPictureCache.getString("AllPictures", "");

        // With six characters or fewer, nothing is rewritten.
        if (AllPictures.length() > 6) {
            String[] PicturesArray;
            PicturesArray = AllPictures.split("#PIC#"); // Separate Entries
            if (DebugMode) Log.v("KaiserTag", "clearBase64PicCache: Pictures in Cache: " + String.valueOf(PicturesArray.length));
            if (DebugMode) Log.v("KaiserTag", "clearBase64PicCache: Full Picture Cache Data: " + AllPictures);
            long ChatTimestamp = 0;
            String NewEntry = "";

            for (int i=0; i<PicturesArray.length; i++) {

                String[] PictureArray;
                PictureArray = PicturesArray[i].split("#PD#");

                // ChatTimestamp is not reset per entry. A malformed timestamp is judged with the
                // previous entry's value, or with 0 for the first entry, which removes it.
                try { ChatTimestamp = Long.parseLong(PictureArray[2]); }
                    catch(NumberFormatException ex){ Log.v("KaiserTag", "ERROR NumberFormatException: " + ex); }

                if (timestamp - ChatTimestamp > PictureCacheTimeOut) { // Older than minimum --> remove

                    // Only flag "1" clears a picture store here, while getBase64Pic treats any
                    // flag other than "0" as having a picture.
                    if (PictureArray[3].equals("1")) {
                        getContext().getSharedPreferences("WORLD" + PictureArray[0] + "PICTUREID" + PictureArray[1], Context.MODE_PRIVATE).edit().clear().commit();
                        if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image in cache outdated, cache img deleted / World: " + PictureArray[0] + " / Uid: " + PictureArray[1]);
                        } else
                            if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image in cache outdated, cache entry deleted but no image / World: " + PictureArray[0] + " / Uid: " + PictureArray[1]);
                } else {
                    NewEntry = NewEntry + PicturesArray[i] + "#PIC#"; // Younger as ...: Add to Newentry for SharedPreferences
                    if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image uptodate / World: " + PictureArray[0] + " / Uid: " + PictureArray[1]);
                    } // if younger than ...
                } // For Each existing Pic-Cache-Entry

            // clear old/unneded Pic cache
            SharedPreferences.Editor KaiserCacheData = KaiserPictureCache.edit();
            KaiserCacheData.putString("AllPictures",  NewEntry); // Write new Entry into Picture Cache
            KaiserCacheData.commit();
            Log.v("KaiserTag", "clearBase64PicCache: New full Picture Cache Data saved: " + NewEntry);
            } }

    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII text depends
            // on it.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // 0xFF & turns the signed byte into 0..255 before hex conversion, e.g. byte -1
                // gives "ff". The loop pads single digits, so 10 gives "0a", and the result is 32
                // lowercase hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h); }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
        // Reached only when MD5 is unavailable, in which case the result is an empty string.
        return ""; }

}
