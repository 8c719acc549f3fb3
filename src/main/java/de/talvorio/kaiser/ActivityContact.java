/*
 * Builds a settings and contact screen for the player of the active world: it reads a global
 * preferences file plus a per-world one, sends to registration when no user name or ID is stored,
 * and fills the views with the player name, device facts and the current toggle states. Click
 * listeners flip the font, music, sound and notification settings, switch the language, share an
 * invitation, open the FAQ or send a support message. Each listener writes its choice to
 * preferences at once. Server calls go through the single shared getDataTask field, and
 * onResponseListener decides what to do by reading that field's function name.
 */
package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityContact extends Activity {

	/**
	 * appPrefsWorld holds settings shared by all worlds (language, world id, color, music,
	 * sounds); appPrefs is the per-world file chosen in onCreate from WorldId and holds the player
	 * data plus font and notification flags.
	 */
	private SharedPreferences	appPrefs, appPrefsWorld;
	private String				UserName;
	private String				UserSex;
	private String				UserTitle;
	private String				UserTitular;
	private String				UserID;
	private TextView			tVName, tVResort, tVContactHead, tVSendContactBtn;
	private TextView			tVConfigFontHead, tVConfigMusicHead, tVConfigSoundsHead, tVConfigNotifyHead;
	private TextView			tVLanguage, tVLangDe, tVLangEn;
	private LinearLayout		lLSendContactBtn, lLInviteFriend, lLtoFaq;
	/**
	 * One slot reused by every request. The response listener reads paramFunction from whatever
	 * task was stored here last, so starting a second request before the first answers changes
	 * which branch handles the first answer.
	 */
	private DownloadTask		getDataTask;
	private EditText			eTenterText;
	private Boolean				UserFontEnabled			= true;
	private Boolean				UserNotification		= true;
	private ImageView			iVConfigFontBtn, iVMusic, iVSounds, iVNotifcation;
	/**
	 * Stays 0 until onCreate reads AppPrefsWorldId; 0 is also the default when the key was never
	 * stored.
	 */
	private Integer				WorldId					= 0;
	/**
	 * "no" means no world color, and the head keeps its layout background.
	 */
	private String				WorldColor				= "no";
	private Boolean				WorldMusic				= true;
	private Boolean				WorldSounds				= true;
	/**
	 * "0" is the value when nothing is stored; only "de" highlights the German button, so "0",
	 * "en" or anything else highlights English.
	 */
	private String				WorldLanguage			= "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		appPrefsWorld = getSharedPreferences("ArtTraderGlobal", 0); // 0: Private
		WorldLanguage = appPrefsWorld.getString("AppPrefsWorldLanguage", "0"); // Default N/A
		WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0); // Default N/A
		WorldColor = appPrefsWorld.getString("AppPrefsWorldColor", "no"); // Default
																			// no
		WorldMusic = appPrefsWorld.getBoolean("AppPrefsWorldMusic", true); // Default
																			// ON
		WorldSounds = appPrefsWorld.getBoolean("AppPrefsWorldSounds", true); // Default
																				// ON

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Get shared Prefs for active world
		if ( WorldId == 1 ) {
			// World 1 uses the bare file name and every other id gets its number appended, e.g.
			// WorldId 3 reads "ArtTraderPrefs3" and the default 0 reads "ArtTraderPrefs0".
			appPrefs = getSharedPreferences("ArtTraderPrefs", 0); // 0:
																		// Private
		} else {
			appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, 0); // 0:
																			// Private
		}
		// get entries, or set defaults
		UserName = appPrefs.getString("AppPrefsUser", "");
		UserSex = appPrefs.getString("AppPrefsSex", "");
		UserTitle = appPrefs.getString("AppPrefsTitle", "");
		UserID = appPrefs.getString("AppPrefsID", "");
		// Unlike the other strings this defaults to "Prince", so getName always receives a titular
		// even before one was stored.
		UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
		UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
		UserNotification = appPrefs.getBoolean("AppPrefsNotification", true);
		// Check if there is already a name, else show registration process
		if ( UserName.equals("") || UserID.equals("") ) {
			// Either value empty sends the player to registration. CLEAR_TOP with SINGLE_TOP
			// reuses an existing registration instance if one is on the stack, and finish() drops
			// this screen from the back stack.
			Intent startIntentRegister = new Intent(this, ActivityRegister.class);
			startIntentRegister.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(startIntentRegister);
			this.finish();
		}

		// Built-in serif faces for the plain-font mode; the handwriting mode uses the shared
		// ActivityMain faces instead.
		Typeface typeFaceName = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
		Typeface typeFaceTitles = Typeface.create(Typeface.SERIF, Typeface.BOLD);

		// find views
		tVName = (TextView) findViewById(R.id.tVName);
		tVName.setTypeface(ActivityMain.typeBold);
		tVResort = (TextView) findViewById(R.id.tVResort);
		tVResort.setTypeface(ActivityMain.typeNormal);
		tVContactHead = (TextView) findViewById(R.id.tVContactHead);
		tVContactHead.setTypeface(ActivityMain.typeNormal);
		tVSendContactBtn = (TextView) findViewById(R.id.tVSendContactBtn);
		tVSendContactBtn.setTypeface(ActivityMain.typeNormal);
		tVConfigFontHead = (TextView) findViewById(R.id.tVConfigFontHead);
		tVConfigMusicHead = (TextView) findViewById(R.id.tVConfigMusicHead);
		tVConfigSoundsHead = (TextView) findViewById(R.id.tVConfigSoundsHead);
		tVConfigNotifyHead = (TextView) findViewById(R.id.tVConfigNotifyHead);
		tVLanguage = (TextView) findViewById(R.id.tVLanguage);
		tVLangDe = (TextView) findViewById(R.id.tVLangDe);
		tVLangEn = (TextView) findViewById(R.id.tVLangEn);
		eTenterText = (EditText) findViewById(R.id.eTenterText);
		lLSendContactBtn = (LinearLayout) findViewById(R.id.lLSendContactBtn);
		lLInviteFriend = (LinearLayout) findViewById(R.id.lLInviteFriend);
		lLtoFaq = (LinearLayout) findViewById(R.id.lLtoFaq);
		iVConfigFontBtn = (ImageView) findViewById(R.id.iVConfigFontBtn);
		iVMusic = (ImageView) findViewById(R.id.iVMusic);
		iVSounds = (ImageView) findViewById(R.id.iVSounds);
		iVNotifcation = (ImageView) findViewById(R.id.iVNotifcation);

		// Content
		tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular));

		TextView tVConfigDesc = (TextView) findViewById(R.id.tVConfigDesc);
		tVConfigDesc.setTypeface(ActivityMain.typeNormal);

		TextView tVInviteFriend = (TextView) findViewById(R.id.tVInviteFriend);
		tVInviteFriend.setTypeface(ActivityMain.typeNormal);
		TextView tVInviteFriendBtn = (TextView) findViewById(R.id.tVInviteFriendBtn);
		tVInviteFriendBtn.setTypeface(ActivityMain.typeNormal);
		TextView tVFaq = (TextView) findViewById(R.id.tVFaq);
		tVFaq.setTypeface(ActivityMain.typeNormal);
		TextView tVFaqBtn = (TextView) findViewById(R.id.tVFaqBtn);
		tVFaqBtn.setTypeface(ActivityMain.typeNormal);

		// Set head background by world color, i.e. "main_head_background_red"
		if ( !WorldColor.equals("no") ) {
			LinearLayout LinLayHead = (LinearLayout) findViewById(R.id.LinLayHead);
			// The drawable is looked up by name at runtime, e.g. WorldColor "red" resolves
			// "main_head_background_red". getIdentifier returns 0 when no such drawable exists,
			// and a background resource of 0 clears the background.
			LinLayHead.setBackgroundResource(getResources().getIdentifier("main_head_background_" + WorldColor, "drawable", getPackageName()));
		}

		// Device information
		TextView tVInternals = (TextView) findViewById(R.id.tVInternals);
		// The mask keeps only the size bits of screenLayout, so other layout flags don't affect
		// the match. XLARGE and UNDEFINED fall through to "other".
		if ( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ) {
			tVInternals.setText("Screen Layout: Large");
		}

		else if ( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL ) {
			tVInternals.setText("Screen Layout: Normal");
		}

		else if ( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ) {
			tVInternals.setText("Screen Layout: Small");
		}

		else {
			tVInternals.setText("Screen Layout: other");
		}

		if ( WorldMusic == true ) {
			// Icons are found by name at runtime instead of through R.drawable, so a renamed
			// drawable fails only when this line runs.
			iVMusic.setImageResource(getApplicationContext().getResources().getIdentifier("music_on", "drawable", getApplicationContext().getPackageName()));
		} else {
			iVMusic.setImageResource(getApplicationContext().getResources().getIdentifier("music_off", "drawable", getApplicationContext().getPackageName()));
		}

		if ( WorldSounds == true ) {
			iVSounds.setImageResource(getApplicationContext().getResources().getIdentifier("music_on", "drawable", getApplicationContext().getPackageName()));
		} else {
			iVSounds.setImageResource(getApplicationContext().getResources().getIdentifier("music_off", "drawable", getApplicationContext().getPackageName()));
		}

		if ( UserNotification == true ) {
			// The notification icon shows the per-world flag, while music and sounds above show
			// the global flags.
			iVNotifcation.setImageResource(getApplicationContext().getResources().getIdentifier("notify_alarm_on", "drawable", getApplicationContext().getPackageName()));
		} else {
			iVNotifcation.setImageResource(getApplicationContext().getResources().getIdentifier("notify_alarm_off", "drawable", getApplicationContext().getPackageName()));
		}

		// Device information
		DisplayMetrics metrics = new DisplayMetrics();
		// Each case appends to the layout text set just above, so this switch must run after that
		// branch or the layout part would be lost. Example: a 480 dpi screen hits DENSITY_XXHIGH
		// and adds " / Density: xxhigh (480 dpi)".
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		switch ( metrics.densityDpi ) {
			case DisplayMetrics.DENSITY_LOW:
				tVInternals.setText(tVInternals.getText() + " / Density: low (" + metrics.densityDpi + " dpi)");
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				tVInternals.setText(tVInternals.getText() + " / Density: medium (default) (" + metrics.densityDpi + " dpi)");
				break;
			case DisplayMetrics.DENSITY_HIGH:
				tVInternals.setText(tVInternals.getText() + " / Density: high (" + metrics.densityDpi + " dpi)");
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				tVInternals.setText(tVInternals.getText() + " / Density: xhigh (" + metrics.densityDpi + " dpi)");
				break;
			case DisplayMetrics.DENSITY_400:
				tVInternals.setText(tVInternals.getText() + " / Density: 400 (" + metrics.densityDpi + " dpi)");
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				tVInternals.setText(tVInternals.getText() + " / Density: xxhigh (" + metrics.densityDpi + " dpi)");
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				tVInternals.setText(tVInternals.getText() + " / Density: xxxhigh (" + metrics.densityDpi + " dpi)");
				break;
			default:
				tVInternals.setText(tVInternals.getText() + " / Density: other (" + metrics.densityDpi + " dpi)");
				break;
		}

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		// Pixels divided by the density scale give dp, e.g. 1920 px high at density 3.0 gives
		// 640.0 dp and 1080 px wide gives 360.0 dp.
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth = outMetrics.widthPixels / density;
		tVInternals.setText(tVInternals.getText() + " / Height (DP): " + String.valueOf(dpHeight) + " / Width (DP): " + String.valueOf(dpWidth));

		// check for user font choice
		if ( UserFontEnabled ) {
			// Handwriting mode: headers get a leading "." and 26 sp in the shared normal face, and
			// the language label gets 30 sp.
			iVConfigFontBtn.setImageResource(R.drawable.symbol_font_writing);
			tVConfigFontHead.setText(getString(R.string.ConfigFontWriting));
			tVConfigFontHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tVConfigFontHead.setTypeface(ActivityMain.typeNormal);
			tVConfigMusicHead.setText("." + getString(R.string.MusicBackground));
			tVConfigMusicHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tVConfigMusicHead.setTypeface(ActivityMain.typeNormal);
			tVConfigSoundsHead.setText("." + getString(R.string.Sounds));
			tVConfigSoundsHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tVConfigSoundsHead.setTypeface(ActivityMain.typeNormal);
			tVConfigNotifyHead.setText("." + getString(R.string.Notifications));
			tVConfigNotifyHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tVConfigNotifyHead.setTypeface(ActivityMain.typeNormal);
			tVLanguage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			tVLanguage.setTypeface(ActivityMain.typeNormal);
		} else {
			// Plain mode: all headers drop the "." prefix and use 16 sp serif, and the language
			// label is also given its text here.
			iVConfigFontBtn.setImageResource(R.drawable.symbol_font_normal);
			tVConfigFontHead.setText(getString(R.string.ConfigFontNormal));
			tVConfigFontHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tVConfigFontHead.setTypeface(typeFaceName);
			tVConfigMusicHead.setText(getString(R.string.MusicBackground));
			tVConfigMusicHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tVConfigMusicHead.setTypeface(typeFaceName);
			tVConfigSoundsHead.setText(getString(R.string.Sounds));
			tVConfigSoundsHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tVConfigSoundsHead.setTypeface(typeFaceName);
			tVConfigNotifyHead.setText(getString(R.string.Notifications));
			tVConfigNotifyHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tVConfigNotifyHead.setTypeface(typeFaceName);
			tVLanguage.setText(getString(R.string.language));
			tVLanguage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tVLanguage.setTypeface(typeFaceName);
		}

		// Button language switch
		if ( WorldLanguage.equals("de") ) {
			// Background 0 removes the highlight from the button that is not active, so at most
			// one language shows as selected.
			tVLangDe.setBackgroundResource(R.drawable.window_background_brown);
			tVLangEn.setBackgroundResource(0);
		} else {
			tVLangEn.setBackgroundResource(R.drawable.window_background_brown);
			tVLangDe.setBackgroundResource(0);
		}

		// Does nothing when German is already stored in WorldLanguage at screen creation.
		// Otherwise it highlights German, saves it and then tells the server.
		tVLangDe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check if flag is not already set to de
				if ( !WorldLanguage.equals("de") ) {
					tVLangDe.setBackgroundResource(R.drawable.window_background_brown);
					tVLangEn.setBackgroundResource(0);
					// commit() writes synchronously, so the new language is stored on the device
					// before the network check and even if the server call never happens.
					SharedPreferences.Editor editor = appPrefsWorld.edit();
					editor.putString("AppPrefsWorldLanguage", "de");
					editor.commit();
					Toast.makeText(getApplicationContext(), getString(R.string.LanguageInfoDe), Toast.LENGTH_LONG).show();
					// Check for connection, quit if none is available
					if ( !ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)) ) {
						// With no connection the dialog can't be dismissed by back or an outside
						// tap; its OK button closes this screen, and the locally saved language
						// stays.
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityContact.this);
						builder.setMessage(R.string.ErrorNoInternet).setCancelable(false).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								ActivityContact.this.finish();
							}
						}).show();
					} else {
						// get API data
						getDataTask = new DownloadTask(ActivityContact.this, getString(R.string.pleaseWaitMsg), onResponseListener);
						getDataTask.paramWorldId = WorldId;
						getDataTask.paramFunction = "SETLANG";
						getDataTask.paramVersion = "0.761";
						getDataTask.paramText = "de";
						getDataTask.paramID = UserID;
						getDataTask.showWaitDialog = false;
						try {
							getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
						} catch ( Exception e ) {
							if ( ActivityMain.DebugMode ) Log.v("ERROR", "Exception: " + e.getMessage());
						}
					}
				}
			}
		});

		// Mirrors the German listener with "en": highlight, store, toast, then either the offline
		// dialog or a SETLANG request with text "en".
		tVLangEn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check if flag is not already set to en
				if ( !WorldLanguage.equals("en") ) {
					tVLangEn.setBackgroundResource(R.drawable.window_background_brown);
					tVLangDe.setBackgroundResource(0);
					SharedPreferences.Editor editor = appPrefsWorld.edit();
					editor.putString("AppPrefsWorldLanguage", "en");
					editor.commit();
					Toast.makeText(getApplicationContext(), getString(R.string.LanguageInfoEn), Toast.LENGTH_LONG).show();
					// Check for connection, quit if none is available
					if ( !ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)) ) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityContact.this);
						builder.setMessage(R.string.ErrorNoInternet).setCancelable(false).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								ActivityContact.this.finish();
							}
						}).show();
					} else {
						// get API data
						getDataTask = new DownloadTask(ActivityContact.this, getString(R.string.pleaseWaitMsg), onResponseListener);
						getDataTask.paramWorldId = WorldId;
						getDataTask.paramFunction = "SETLANG";
						getDataTask.paramVersion = "0.761";
						getDataTask.paramText = "en";
						getDataTask.paramID = UserID;
						getDataTask.showWaitDialog = false;
						try {
							getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
						} catch ( Exception e ) {
							if ( ActivityMain.DebugMode ) Log.v("ERROR", "Exception: " + e.getMessage());
						}
					}
				}
			}
		});

		// Button listener Send message
		lLSendContactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check for existing internet, else dismiss
				if ( !ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)) ) {
					// Without a connection the screen closes right away, and any typed text is
					// lost.
					Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
					finish();
					return;
				}

				// Check for minimum text size
				if ( eTenterText.getText().length() < 10 ) {
					// Messages shorter than 10 characters stay on screen with an error toast, e.g.
					// "Help me" (7) is refused and "Help me now" (11) is sent.
					Toast.makeText(getApplicationContext(), getString(R.string.ContactSendErrorShort), Toast.LENGTH_LONG).show();
					return;
				} else {
					// Send message
					SendQuestionStart(eTenterText.getText().toString());
				}

			}
		});

		// Button listener Invite friend
		lLInviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plain-text share through the system chooser. The body is the localized
				// invitation with the player's name, followed by a store link built from this
				// package name.
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				String shareBody = getString(R.string.SendInvitationText, ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular)) + " http://market.android.com/details?id=" + getApplicationContext().getPackageName();
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Spiele Kaiser mit mir");
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sendIntent, "Teilen mit"));
				// report button use
				getDataTask = new DownloadTask(ActivityContact.this, "", onResponseListener);
				getDataTask.paramWorldId = WorldId;
				getDataTask.paramFunction = "INVITATIONBTNUSED";
				getDataTask.paramVersion = "0.761";
				getDataTask.paramID = UserID;
				getDataTask.showWaitDialog = false;
				try {
					getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
				} catch ( Exception e ) {
					if ( ActivityMain.DebugMode ) Log.v("ERROR", "Exception: " + e.getMessage());
				}
			}
		});
		
		// Button listener Faq
		lLtoFaq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent startIntentFaq = new Intent(ActivityContact.this, ActivityFaq.class);
				startActivity(startIntentFaq);
				// Slide-in animation for the FAQ; returning from it is handled by that screen.
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});

		// Button font listener
		iVConfigFontBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips UserFontEnabled and restyles only the font header. The other headers keep
				// their style until the screen is created again. Enabling loads the handwriting
				// face from assets on each click.
				Typeface tfFont = null;
				if ( UserFontEnabled == true ) {
					tfFont = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
					UserFontEnabled = false;
					iVConfigFontBtn.setImageResource(R.drawable.symbol_font_normal);
					tVConfigFontHead.setText(getString(R.string.ConfigFontNormal));
					tVConfigFontHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				} else {
					UserFontEnabled = true;
					tfFont = Typeface.createFromAsset(getAssets(), "fonts/ballantines-big.ttf");
					iVConfigFontBtn.setImageResource(R.drawable.symbol_font_writing);
					tVConfigFontHead.setText(getString(R.string.ConfigFontWriting));
					tVConfigFontHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				}

				tVConfigFontHead.setTypeface(tfFont);

				// put value to prefs
				SharedPreferences.Editor editor = appPrefs.edit();
				// Stored in the per-world file, so each world keeps its own font choice.
				editor.putBoolean("AppPrefsFontEnabled", UserFontEnabled);
				editor.commit();
			}
		});

		// Button music listener
		iVMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Besides flipping the flag, this stops or starts the background music service at
				// once, so the sound follows the setting without a restart.
				if ( WorldMusic == true ) {
					WorldMusic = false;
					iVMusic.setImageResource(getApplicationContext().getResources().getIdentifier("music_off", "drawable", getApplicationContext().getPackageName()));
					Toast.makeText(getApplicationContext(), getString(R.string.MusicOff), Toast.LENGTH_LONG).show();
					// Stop the music playback
					Intent musicServiceIntent = new Intent(ActivityContact.this, KaiserMusicService.class);
					stopService(musicServiceIntent);
				} else {
					WorldMusic = true;
					iVMusic.setImageResource(getApplicationContext().getResources().getIdentifier("music_on", "drawable", getApplicationContext().getPackageName()));
					Toast.makeText(getApplicationContext(), getString(R.string.MusicOn), Toast.LENGTH_LONG).show();
					// Start the background music
					Intent musicServiceIntent = new Intent(ActivityContact.this, KaiserMusicService.class);
					startService(musicServiceIntent);
				}
				// put value to prefs
				SharedPreferences.Editor editor = appPrefsWorld.edit();
				// Stored globally, so the music choice applies to every world.
				editor.putBoolean("AppPrefsWorldMusic", WorldMusic);
				editor.commit();
			}
		});

		// Button sounds listener
		iVSounds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the flag, icon and toast change here; no service is touched, and code
				// elsewhere must read AppPrefsWorldSounds to honor it.
				if ( WorldSounds == true ) {
					WorldSounds = false;
					iVSounds.setImageResource(getApplicationContext().getResources().getIdentifier("music_off", "drawable", getApplicationContext().getPackageName()));
					Toast.makeText(getApplicationContext(), getString(R.string.SoundsOff), Toast.LENGTH_LONG).show();
				} else {
					WorldSounds = true;
					iVSounds.setImageResource(getApplicationContext().getResources().getIdentifier("music_on", "drawable", getApplicationContext().getPackageName()));
					Toast.makeText(getApplicationContext(), getString(R.string.SoundsOn), Toast.LENGTH_LONG).show();
				}
				// put value to prefs
				SharedPreferences.Editor editor = appPrefsWorld.edit();
				editor.putBoolean("AppPrefsWorldSounds", WorldSounds);
				editor.commit();
			}
		});

		// Button notification listener
		iVNotifcation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the per-world notification flag, saves it, then reports it to the server.
				if ( UserNotification == true ) {
					UserNotification = false;
					iVNotifcation.setImageResource(getApplicationContext().getResources().getIdentifier("notify_alarm_off", "drawable", getApplicationContext().getPackageName()));
					Toast.makeText(getApplicationContext(), getString(R.string.NotifcationsOff), Toast.LENGTH_LONG).show();
				} else {
					UserNotification = true;
					iVNotifcation.setImageResource(getApplicationContext().getResources().getIdentifier("notify_alarm_on", "drawable", getApplicationContext().getPackageName()));
					Toast.makeText(getApplicationContext(), getString(R.string.NotifcationsOn), Toast.LENGTH_LONG).show();
				}
				
				// put value to prefs
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putBoolean("AppPrefsNotification", UserNotification);
				editor.commit();
				
				// update server
				// Check for connection, quit if none is available
				if ( !ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)) ) {
					// The local choice is already committed at this point; when offline, the
					// server is not updated and the OK button closes the screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityContact.this);
					builder.setMessage(R.string.ErrorNoInternet).setCancelable(false).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							ActivityContact.this.finish();
						}
					}).show();
				} else {
					// get API data
					getDataTask = new DownloadTask(ActivityContact.this, getString(R.string.pleaseWaitMsg), onResponseListener);
					getDataTask.paramWorldId = WorldId;
					getDataTask.paramFunction = "SETNOTIFY";
					getDataTask.paramVersion = "0.761";
					// The server gets "y" when notifications are now on and "n" when off. A
					// SETNOTIFY answer has no branch in the listener.
					if (UserNotification) getDataTask.paramText = "y"; else getDataTask.paramText = "n"; // Set y / n for active
					getDataTask.paramID = UserID;
					getDataTask.showWaitDialog = false;
					try {
						getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
					} catch ( Exception e ) {
						if ( ActivityMain.DebugMode ) Log.v("ERROR", "Exception: " + e.getMessage());
					}
					
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the ID from the per-world file each time the screen returns to the foreground,
		// so requests made afterwards carry the stored value rather than the one read in onCreate.
		UserID = appPrefs.getString("AppPrefsID", "");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes the activity, and the transition set after it makes the
		// screen slide out downward. The response listener also calls this to close the screen.
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_top, R.anim.push_out_bottom);
	}

	// Handles the server responses
	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {

		@Override
		public void onSuccess() {
			// A successful contact request shows a confirmation and closes the screen. The branch
			// is picked by the function of the task stored last in getDataTask.
			if ( getDataTask.paramFunction.equals("SENDCONTACTREQ") ) {
				Toast.makeText(getApplicationContext(), getString(R.string.ContactSendDone), Toast.LENGTH_LONG).show();
				onBackPressed();
			}
			
			// A language change closes the screen once the server accepts it. Other functions
			// (SETNOTIFY, INVITATIONBTNUSED) fall through with no action.
			if ( getDataTask.paramFunction.equals("SETLANG") ) {
				onBackPressed();
			}
		}

		@Override
		public void onFailure(String error) {
			// Only a failed contact request is shown to the player, with the no-internet message,
			// and it closes the screen. Failed language, notification or invite calls are only
			// logged in debug mode.
			if ( ActivityMain.DebugMode ) Log.v("TMP","Error: "+ error);
			if ( getDataTask.paramFunction.equals("SENDCONTACTREQ")  ) {
				Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
				onBackPressed();
			}
			
		}
	};
	
	// Send questions via contact formular
	private void SendQuestionStart(String userText) {

		// Texts
		String textEnh = userText;
		
		// Add device infos to support
		DisplayMetrics metrics = new DisplayMetrics();
		// Builds the support text: the user's words, then a density line, then dp and pixel sizes,
		// then the sender name. The "\n<br>" pairs give a line break in both plain text and HTML.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Same density mapping as the info line in onCreate, e.g. 320 dpi hits DENSITY_XHIGH and
		// appends "Density: xhigh (320 dpi)".
		switch ( metrics.densityDpi ) {
			case DisplayMetrics.DENSITY_LOW:
				textEnh = textEnh + "\n<br>Density: low (" + metrics.densityDpi + " dpi)";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				textEnh = textEnh + "\n<br>Density: medium (default) (" + metrics.densityDpi + " dpi)";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				textEnh = textEnh + "\n<br>Density: high (" + metrics.densityDpi + " dpi)";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				textEnh = textEnh + "\n<br>Density: xhigh (" + metrics.densityDpi + " dpi)";
				break;
			case DisplayMetrics.DENSITY_400:
				textEnh = textEnh + "\n<br>Density: 400 (" + metrics.densityDpi + " dpi)";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				textEnh = textEnh + "\n<br>Density: xxhigh (" + metrics.densityDpi + " dpi)";
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				textEnh = textEnh + "\n<br>Density: xxxhigh (" + metrics.densityDpi + " dpi)";
				break;
			default:
				textEnh = textEnh + "\n<br>Density: other (" + metrics.densityDpi + " dpi)";
				break;
		}

		// Both sizes stay 0 when they can't be read, so a report showing "Real: 0" means unknown,
		// not a zero-size screen.
		int mWidthPixelsReal = 0;
		int mHeightPixelsReal = 0;

		DisplayMetrics realMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();

		try {
			// From API 17 getRealMetrics gives the full display size including system bars, which
			// can be larger than the usable size from getMetrics.
			if ( Build.VERSION.SDK_INT >= 17 ) {
				// new pleasant way to get real metrics
				display.getRealMetrics(realMetrics);
				mWidthPixelsReal = realMetrics.widthPixels;
				mHeightPixelsReal = realMetrics.heightPixels;
			} else {
				// reflection for older versions
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				try {
					// invoke returns Object; the Integer casts unbox the int results. A failed
					// call here leaves any value already read in place.
					mWidthPixelsReal = (Integer) mGetRawW.invoke(display);
					mHeightPixelsReal = (Integer) mGetRawH.invoke(display);
				} catch ( IllegalArgumentException e ) {
					// real height unknown
					mHeightPixelsReal = 0;
				} catch ( IllegalAccessException e ) {
					// real height unknown
					mHeightPixelsReal = 0;
				} catch ( InvocationTargetException e ) {
					// real height unknown
					mHeightPixelsReal = 0;
				}
			}
		} catch ( NoSuchMethodException e ) {
			// real height unknown
			mHeightPixelsReal = 0;
		}

		Display display1 = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		// getMetrics gives the usable area without system bars, so it is shown next to the real
		// size for comparison.
		display1.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth = outMetrics.widthPixels / density;
		
		// Example on a 1080×1920 screen at density 3.0 with a 126 px navigation bar: height reads
		// "598.0 (1794 Pixel / Real: 1920 Pixel)".
		textEnh = textEnh + "\nScreen height in DP: " + dpHeight + " (" + outMetrics.heightPixels + " Pixel / Real: " + String.valueOf(mHeightPixelsReal) + " Pixel)";
		textEnh = textEnh + "\nScreen width in DP: " + dpWidth + " (" + outMetrics.widthPixels + " Pixel / Real: " + String.valueOf(mWidthPixelsReal) + " Pixel)";
		textEnh = textEnh + "\n";

		// get API data
		getDataTask = new DownloadTask(ActivityContact.this, getString(R.string.pleaseWaitMsg), onResponseListener);
		getDataTask.paramWorldId = WorldId;
		// This function name is what onSuccess and onFailure match to show the result and close
		// the screen.
		getDataTask.paramFunction = "SENDCONTACTREQ";
		getDataTask.paramVersion = "0.761";
		getDataTask.paramID = UserID;
		// The sender's display name is added after a blank HTML line, so support sees who wrote
		// without a separate field.
		getDataTask.paramText = textEnh + "\n<br><br>\nVon: " + ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular);
		// The only request in this screen that shows the wait dialog while it runs.
		getDataTask.showWaitDialog = true;
		try {
			getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
		} catch ( Exception e ) {
			if ( ActivityMain.DebugMode ) Log.v("ERROR", "Exception: " + e.getMessage());
		}
	}
}
