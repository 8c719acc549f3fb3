package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import org.json.JSONObject;

/**
 * Main game screen; holds the user and world state and drives the task, survey, daily bonus and
 * round pass popups from server replies.
 */
public class ActivityMain extends Activity {

	static final Boolean DebugMode = false;

	// ############## Basic Values ############## //
	public static String WWWurl = "kaiser-master.php";
	private String UserGold;
	private String UserID;
	private Dialog shopDialog;
	private DownloadTask taskTask;
	private Boolean UserMustPay;
	private Boolean UserFontEnabled;
	private String UserNewTask;
	private Integer WorldId;
	private Boolean WorldSounds;
	private Boolean ShopPopUpVisible;
	protected DownloadTask.OnResponseListener onResponseListener2;

	// Play a punch sound when clicked:
	public void playPunch(View target) {
		// Play fast punch while you're clicking button
		Animation punch = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.punch);
		target.startAnimation(punch);
		// WorldSounds is a Boolean and must be set before the first click, since unboxing null
		// throws.
		if (WorldSounds) {
			MediaPlayer ma;
			ma = MediaPlayer.create(
					ActivityMain.getContext(), R.raw.push);
			ma.setVolume(0.3f, 0.3f);
			ma.start();
		}

	}

	private Dialog taskDialog;

	/**
	 * Builds the task dialog but does not show it; receiveTask fills in the content and buttons
	 * and calls show.
	 */
	private void showTaskPopUp() {
		taskDialog = new Dialog(this);
		taskDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		taskDialog.setContentView(R.layout.popup_task);
		taskDialog.setCancelable(true);
		TextView tVDialogTask = (TextView) taskDialog
				.findViewById(R.id.tVpopTaskTop);
		// Only the serif fallback sets size and line spacing; the asset font keeps the layout's
		// values.
		if ((UserFontEnabled)){
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			tVDialogTask.setTypeface(font);
									} else {
			Typeface font = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
			tVDialogTask.setTypeface(font);
			tVDialogTask.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			tVDialogTask.setLineSpacing(0,1.2f);
		}
		// UserNewTask must be non-null; values other than these two leave the heading text from
		// the layout.
		if (UserNewTask.equals("achievement")) {
			tVDialogTask.setText(getString(R.string.NewAchievement));
		} else if (UserNewTask.equals("future")) {
			tVDialogTask.setText(getString(R.string.NewFutureTrading));
		}
		taskDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				taskDialog.dismiss();
			}
		});
	}

	private Boolean hasSurvey;


	/**
	 * Parses the survey reply and shows it. Any parse failure, or a RequestResult other than
	 * "getSurvey", leaves question empty and falls through to the "no survey" alert below.
	 */
	private void showSurveyPopUp(String Result) {
		String question = "";
		String answer1 = "";
		String answer2 = "";
		String answer3 = "";
		String answer4 = "";
		String answer5 = "";
		String answer6 = "";
		String answer7 = "";
		String answer8 = "";
		String answer9 = "";
		String answer10 = "";

		try {
			JSONObject json = new JSONObject(Result);
			if (json.has("RequestResult")) {
				if (json.getString("RequestResult").equals("getSurvey")) {

					if (json.has("question")) {
						question = json.getString("question");
					}
					if (json.has("answer1")) {
						answer1 = json.getString("answer1");
					}
					if (json.has("answer2")) {
						answer2 = json.getString("answer2");
					}
					if (json.has("answer3")) {
						answer3 = json.getString("answer3");
					}
					if (json.has("answer4")) {
						answer4 = json.getString("answer4");
					}
					if (json.has("answer5")) {
						answer5 = json.getString("answer5");
					}
					if (json.has("answer6")) {
						answer6 = json.getString("answer6");
					}
					if (json.has("answer7")) {
						answer7 = json.getString("answer7");
					}
					if (json.has("answer8")) {
						answer8 = json.getString("answer8");
					}
					if (json.has("answer9")) {
						answer9 = json.getString("answer9");
					}
					if (json.has("answer10")) {
						answer10 = json.getString("answer10");
					}
				}
			} else {
				// This log is not gated by DebugMode, unlike the exception logs.
				Log.v("KaiserTag", "ERROR No jsonArray.has(RequestResult)");
			}
		} catch (Exception e) {
			if (DebugMode) {
				Log.v("KaiserTag", "ERROR Exception JSON (1)..."
                        + e.getMessage());
			}
		}

		if (question.equals("")) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.noSurvey))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.DialogOkBtn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// do nothing
								}
							}).show();
		} else {

			// Final so the listeners below can dismiss this dialog.
			final Dialog mySurvey = new Dialog(this);
			mySurvey.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mySurvey.setContentView(R.layout.popup_survey);
			mySurvey.setCancelable(true);

			TextView tVSurveyContent = (TextView) mySurvey
					.findViewById(R.id.tVSurveyContent);
			RadioButton rb01 = (RadioButton) mySurvey.findViewById(R.id.rB1);
			RadioButton rb02 = (RadioButton) mySurvey.findViewById(R.id.rB2);
			RadioButton rb03 = (RadioButton) mySurvey.findViewById(R.id.rB3);
			RadioButton rb04 = (RadioButton) mySurvey.findViewById(R.id.rB4);
			RadioButton rb05 = (RadioButton) mySurvey.findViewById(R.id.rB5);
			RadioButton rb06 = (RadioButton) mySurvey.findViewById(R.id.rB6);
			RadioButton rb07 = (RadioButton) mySurvey.findViewById(R.id.rB7);
			RadioButton rb08 = (RadioButton) mySurvey.findViewById(R.id.rB8);
			RadioButton rb09 = (RadioButton) mySurvey.findViewById(R.id.rB9);
			RadioButton rb10 = (RadioButton) mySurvey.findViewById(R.id.rB10);

			if ((UserFontEnabled)){
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
				tVSurveyContent.setTypeface(font);
				rb01.setTypeface(font);
				rb02.setTypeface(font);
				rb03.setTypeface(font);
				rb04.setTypeface(font);
				rb05.setTypeface(font);
				rb06.setTypeface(font);
				rb07.setTypeface(font);
				rb08.setTypeface(font);
				rb09.setTypeface(font);
				rb10.setTypeface(font);

			} else {
				Typeface font = Typeface.create(Typeface.SERIF,
						Typeface.NORMAL);
				tVSurveyContent.setTypeface(font);
				tVSurveyContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				rb01.setTypeface(font);
				rb01.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb02.setTypeface(font);
				rb02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb03.setTypeface(font);
				rb03.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb04.setTypeface(font);
				rb04.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb05.setTypeface(font);
				rb05.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb06.setTypeface(font);
				rb06.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb07.setTypeface(font);
				rb07.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb08.setTypeface(font);
				rb08.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb09.setTypeface(font);
				rb09.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb10.setTypeface(font);
				rb10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}

			tVSurveyContent.setText(question);

			// An answer missing from the reply stays empty, and its button is set to GONE so the
			// list closes up without a gap.
			if (!answer1.equals("")) {
				rb01.setText(answer1);
			} else {
				rb01.setVisibility(View.GONE);
			}
			if (!answer2.equals("")) {
				rb02.setText(answer2);
			} else {
				rb02.setVisibility(View.GONE);
			}
			if (!answer3.equals("")) {
				rb03.setText(answer3);
			} else {
				rb03.setVisibility(View.GONE);
			}
			if (!answer4.equals("")) {
				rb04.setText(answer4);
			} else {
				rb04.setVisibility(View.GONE);
			}
			if (!answer5.equals("")) {
				rb05.setText(answer5);
			} else {
				rb05.setVisibility(View.GONE);
			}
			if (!answer6.equals("")) {
				rb06.setText(answer6);
			} else {
				rb06.setVisibility(View.GONE);
			}
			if (!answer7.equals("")) {
				rb07.setText(answer7);
			} else {
				rb07.setVisibility(View.GONE);
			}
			if (!answer8.equals("")) {
				rb08.setText(answer8);
			} else {
				rb08.setVisibility(View.GONE);
			}
			if (!answer9.equals("")) {
				rb09.setText(answer9);
			} else {
				rb09.setVisibility(View.GONE);
			}
			if (!answer10.equals("")) {
				rb10.setText(answer10);
			} else {
				rb10.setVisibility(View.GONE);
			}
			mySurvey.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mySurvey.dismiss();
				}
			});

			LinearLayout lLSendSurvey = (LinearLayout) mySurvey
					.findViewById(R.id.lLSendSurvey);
			lLSendSurvey.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

				RadioGroup rG = (RadioGroup) mySurvey.findViewById(R.id.rGSurvey);
							int SelectedAnswer = rG.getCheckedRadioButtonId();

					LinearLayout lLSendSurvey = (LinearLayout) mySurvey
							.findViewById(R.id.lLSendSurvey);
					// Hides the send button right away so a second tap cannot queue another
					// SURVEYVOTE request.
					lLSendSurvey.setVisibility(View.GONE);

					// A new task object is built for every request and stored in taskTask,
					// replacing the previous one.
					taskTask = new DownloadTask(ActivityMain.this,
							getString(R.string.pleaseWaitMsg), onResponseListener2);

						taskTask.paramWorldId = WorldId;
						taskTask.paramFunction = "SURVEYVOTE";
						// The same version string is sent with SURVEYVOTE, TASKACCEPT and
						// TASKDECLINE; keep the three in step.
						taskTask.paramVersion = "0.761";
						taskTask.paramID = UserID;

						// the survey is answered, so hide it
						hasSurvey = false;
						refreshScreen(false);



						// With nothing checked, getCheckedRadioButtonId returns -1, none of these
						// match and paramText keeps whatever the new task starts with; the vote is
						// still sent.
						if (SelectedAnswer == R.id.rB1) {
							taskTask.paramText = "1";
						}
						if (SelectedAnswer == R.id.rB2) {
							taskTask.paramText = "2";
						}
						if (SelectedAnswer == R.id.rB3) {
							taskTask.paramText = "3";
						}
						if (SelectedAnswer == R.id.rB4) {
							taskTask.paramText = "4";
						}
						if (SelectedAnswer == R.id.rB5) {
							taskTask.paramText = "5";
						}
						if (SelectedAnswer == R.id.rB6) {
							taskTask.paramText = "6";
						}
						if (SelectedAnswer == R.id.rB7) {
							taskTask.paramText = "7";
						}
						if (SelectedAnswer == R.id.rB8) {
							taskTask.paramText = "8";
						}
						if (SelectedAnswer == R.id.rB9) {
							taskTask.paramText = "9";
						}
						if (SelectedAnswer == R.id.rB10) {
							taskTask.paramText = "10";
						}

						taskTask.showWaitDialog = true;
						try {
							// The request URL is this base plus WWWurl, which is public and
							// static, so a change there affects every request.
							taskTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
						} catch (Exception e) {
							if (DebugMode) {
								Log.v("KaiserTag", "ERROR Exception: "
										+ e.getMessage());
							}
						}

					// The dialog closes and the thanks alert appears right after execute, before
					// any reply comes back.
					mySurvey.dismiss();

					new AlertDialog.Builder(ActivityMain.this)
							.setMessage(getString(R.string.thanxSurvey))
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											// do nothing
										}
									}).show();
				}

			});

			mySurvey.show();

		}

	}

	/**
	 * Checks no RequestResult: any reply carrying "gold" replaces UserGold, kept as the string the
	 * server sent.
	 */
	private void receiveSurveyAnswer(String Result) {
		try {
			JSONObject json = new JSONObject(Result);
				if (json.has("gold")) {
					UserGold = json.getString("gold");

					refreshScreen(false);


				}

		} catch (Exception e) {
			if (DebugMode) {
				Log.v("KaiserTag", "ERROR Exception JSON (1)..."
                        + e.getMessage());
			}
		}
	}

	/**
	 * Must be set before StartDailyBonus runs; a null here fails on unboxing.
	 */
	private Boolean DailyBonusDone;

	// triggers wheel for daily bonus
	private void StartDailyBonus(String aDays) {
		// block possibility to open more than one daily bonus:
		if (DailyBonusDone) {
			return;
		}

		// Set before the wheel starts, so calls arriving while it opens return early.
		DailyBonusDone = true;

		Intent intent = new Intent(ActivityMain.this,
				ActivityAttackWheel.class);

		intent.putExtra("Mode", "DailyBonus");
		// important - how many days the player has
		// in a row played:
		intent.putExtra("NrOfDays", aDays);
		// start the wheel
		startActivity(intent);

		// activate fading in activity transitions
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Only a "boughtRoundPass" reply with Result "ok" clears UserMustPay; any other Result changes
	 * nothing and shows no message.
	 */
	private void receiveBoughtRoundPass(String Result) {
		try {
			JSONObject json = new JSONObject(Result);
			if (json.has("RequestResult")) {
				if (json.getString("RequestResult").equals("boughtRoundPass")) {

					if (json.has("Result")) {
						if (json.getString("Result").equals("ok")) {
							UserMustPay = false;
							// The flag guards shopDialog; clearing it keeps a repeated reply from
							// dismissing the dialog twice.
							if (ShopPopUpVisible) {
								shopDialog.dismiss();
								ShopPopUpVisible = false;
							}

							new AlertDialog.Builder(this)
									.setMessage(
											getString(R.string.BuyPassBought))
									.setCancelable(true)
									.setPositiveButton(
											getString(R.string.DialogOkBtn),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													// do nothing
												}
											}).show();
						}
					}
				}
			} else {
				Log.v("ERROR",
						"No jsonArray.has(RequestResult)");

			}
		} catch (Exception e) {
			if (DebugMode) {
				Log.v("KaiserTag", "ERROR Exception JSON (1)..."
                        + e.getMessage());
			}
		}
	}

	/**
	 * Fills and shows the dialog built by showTaskPopUp, so that method must run first or
	 * taskDialog is null. Any exception, including a missing "taskContent", lands in the catch
	 * below and the dialog is never shown.
	 */
	private void receiveTask(String Result) {
		try {
			JSONObject json = new JSONObject(Result);
			if (json.has("RequestResult")) {
				if (json.getString("RequestResult").equals("getTask")) {

					TextView txtTaskContent = (TextView) taskDialog
							.findViewById(R.id.tVTaskContent);
					TextView txtTaskAcceptBtn = (TextView) taskDialog
							.findViewById(R.id.tVTaskAcceptBtn);
					TextView txtTaskDeclineBtn = (TextView) taskDialog
							.findViewById(R.id.tVTaskDeclineBtn);

					if ((UserFontEnabled)){
						Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
						txtTaskAcceptBtn.setTypeface(font);
						txtTaskDeclineBtn.setTypeface(font);
						txtTaskContent.setTypeface(font);
					} else {
						Typeface font = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
						Typeface font2 = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
						txtTaskContent.setTypeface(font);
						txtTaskAcceptBtn.setTypeface(font2);
						txtTaskAcceptBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						txtTaskDeclineBtn.setTypeface(font2);
						txtTaskDeclineBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						txtTaskContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						txtTaskContent.setLineSpacing(0,1.2f);
					}


					String newTaskContent = "";
					// A TaskError other than "NoTask" leaves the content empty; without TaskError,
					// "taskContent" must be present or getString throws.
					if (json.has("TaskError")) {
						if (json.getString("TaskError").equals("NoTask")) {
							newTaskContent = getString(R.string.ErrorNoTask);
						}
					} else {
						newTaskContent = json.getString("taskContent");
					}

					txtTaskContent.setText(newTaskContent);

					LinearLayout button1 = (LinearLayout) taskDialog
							.findViewById(R.id.lLAcceptTask);

					button1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// LinLayTask is looked up in the activity layout, not in the dialog;
							// the task dialog itself is not dismissed here.
							LinearLayout lLTaskScreen = (LinearLayout) findViewById(R.id.LinLayTask);
							lLTaskScreen.setVisibility(View.GONE);

							taskTask = new DownloadTask(
									ActivityMain.this,
									getString(R.string.pleaseWaitMsg), onResponseListener2);

								taskTask.paramWorldId = WorldId;
								taskTask.paramFunction = "TASKACCEPT";
								taskTask.paramVersion = "0.761";
								taskTask.paramID = UserID;

								taskTask.showWaitDialog = true;
								try {
									taskTask.execute("https://www.game-server.example/"
                                            + ActivityMain.WWWurl);
								} catch (Exception e) {
									if (DebugMode) {
										Log.v("KaiserTag",
                                                "ERROR Exception: "
														+ e.getMessage());
									}
								}

						}
					});

					LinearLayout button2 = (LinearLayout) taskDialog
							.findViewById(R.id.lLDeclineTask);

					button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							LinearLayout lLTaskScreen = (LinearLayout) findViewById(R.id.LinLayTask);
							lLTaskScreen.setVisibility(View.GONE);

							taskTask = new DownloadTask(
									ActivityMain.this,
									getString(R.string.pleaseWaitMsg), onResponseListener2);

								taskTask.paramWorldId = WorldId;
								taskTask.paramFunction = "TASKDECLINE";
								taskTask.paramVersion = "0.761";
								taskTask.paramID = UserID;

								taskTask.showWaitDialog = true;
								try {
									taskTask.execute("https://www.game-server.example/"
                                            + ActivityMain.WWWurl);
								} catch (Exception e) {
									if (DebugMode) {
										Log.v("KaiserTag",
                                                "ERROR Exception: "
														+ e.getMessage());
									}
								}

						}
					});

					taskDialog.show();
				}

			} else {
				Log.v("KaiserTag", "ERROR No jsonArray.has(RequestResult)");

			}
		} catch (Exception e) {
			if (DebugMode) {
				Log.v("KaiserTag", "ERROR Exception JSON (1)..."
                        + e.getMessage());
			}
		}
	}

}
