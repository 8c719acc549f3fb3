/*
 * Sends one game-server request off the UI thread and parses the reply for the caller. Callers set
 * the public param fields and call execute with the target URL. onPreExecute may show a wait
 * dialog, and doInBackground builds a plain JSON request from the fields that belong to
 * paramFunction. It encrypts that JSON, hex-encodes it inside a {"data": ...} wrapper, POSTs it
 * and reads the reply text. onPostExecute dismisses the dialog, parses the reply into
 * ResultJsonArray and the Result flags, then always calls responder.onSuccess, so the listener
 * must read those fields to tell success from failure.
 */
package de.talvorio.kaiser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Each instance carries exactly one request: every input and output is a public field on the task,
 * so a caller sets fields before execute and reads them inside its OnResponseListener callback.
 */
class DownloadTask extends AsyncTask<String, Void, String> {

        /**
         * Holds the parsed reply object after onPostExecute; it stays at its previous value when
         * the reply cannot be parsed.
         */
        public JSONObject ResultJsonArray;
        /**
         * Selects which extra keys doInBackground adds to the request and is sent as "fun"; an
         * empty value is only logged in debug mode, not rejected.
         */
        public String paramFunction = "";
        public String paramVersion = "";
        public String paramID = "";
        public String paramNewID = "";
        public String paramUsername = "";
        public String paramSex = "";
        public String paramTitle = "";
        public String paramLanguage = "";
        public String paramGrainPrice = "";
        public String paramGrainChange = "";
        public String paramCountryChange = "";
        public String paramTrainSoldiers = "";
        public String paramTrainGuards = "";
        public String paramTrainSpies = "";
        public String paramTrainCavalry = "";
        /**
         * Shared by several functions with different meanings: lastMsgId for UPD, Offset for
         * rankings, chat and targets, and a "1" flag for the bank tax calls.
         */
        public String paramOffset = "0";
        public String paramLimit = "0";
        /**
         * Reused as target user, alliance id, join user or picture owner depending on
         * paramFunction; "0" means no user for the search and GETPIC branches, so the optional key
         * is left out.
         */
        public String paramToUserId = "0";
        public String paramAttackSupport = "0";
        public String paramAttackSoldiers = "0";
        public String paramAttackSpies = "0";
        public String paramAttackCavalry = "0";
        public String paramAttackCancelId = "0";
        public String paramKingMoney = "0";
        public String paramResearchWhat = "0";
        public String paramBuildWhat = "0";
        public String paramEmbassyBlazon = "0";
        public String paramEmbassyName = "";
        public String paramWheelMoveID = "0";
        public String paramWheelLuckID = "0";
        /**
         * Free-text slot whose meaning depends on paramFunction: message text, language, notify
         * flag, price, file path, vote, token, donation target, or the "sendBack" switch for
         * RETURNTROOPS.
         */
        public String paramText = "";
        public String paramPass = "";
        public String paramSortOrder = "0";
        public String paramChatHighId = "-1";
        public String paramNewName = "";
        public String paramWorldName = "";
        /**
         * The world settings held as Integer are put into the JSON as numbers, while the String
         * ones, such as paramWorldMaxBarb, go out as strings.
         */
        public Integer paramWorldMaxPlayers = 0;
        public Integer paramWorldMinPlayers = 1;
        public Integer paramWorldBotPlayers = 0;
        public Integer paramWorldMines = 0;
        public Integer paramWorldGold = 0;
        public String paramWorldMaxBarb = "100";
        public String paramWorldSetPin = "";
        public String paramWorldEMail = "";
        public String paramWorldWarTime = "";
        public String paramWorldColor = "";
        public String paramWorldPurchaseID = "";
        public String paramWorldPurchaseItem = "";
        public String paramWorldPurchaseDeviceID = "";
        public String paramWorldPurchaseOrderID = "";
        public String paramPictureBase64 = "";
        /**
         * Must be non-zero: doInBackground returns an empty reply without any network call when it
         * is 0, and otherwise appends it to the URL as worldId.
         */
        public Integer paramWorldId = 0;
        public Integer paramDateSec = 0;
        /**
         * Set by doInBackground to "2" on a read timeout or "1" on a connect timeout; it stays
         * empty for success and for every other error.
         */
        public String sendMsg = "";
        /**
         * Set to true once the connection is open and never reset by this class.
         */
        public Boolean running = false;
        /**
         * Read both in onPreExecute and in onPostExecute, so it has to stay unchanged while the
         * task runs or the dialog may be shown and never dismissed.
         */
        public Boolean showWaitDialog = false;
        /**
         * Final value after onPostExecute is true only when the reply parsed as JSON, had an
         * appVersionCheck entry and carried no "Error" key.
         */
        public Boolean ResultIsJson = false;
        /**
         * False only when the reply's appVersionCheck equals "false"; ResultVersionNow then holds
         * the reply's TOOLD value if present.
         */
        public Boolean ResultVersionCheck = false;
        public String ResultVersionNow = "";
        /**
         * Starts true and is turned false by any userCheck key in the reply, whatever its value;
         * it is never set back to true here.
         */
        public Boolean ResultUserCheck = true;
        public Boolean ResultBotVerfiy = false;
        public String ResultBotVerfiyId = "";
        /**
         * Copy of the raw reply string, empty after an error or when paramWorldId is 0.
         */
        public String result;
        /**
         * Only the connect-timeout branch sets this to true; the first constructor resets it, the
         * second leaves its field default.
         */
        public Boolean resultTimeout = false;

        /**
         * Shown and dismissed only when showWaitDialog is true, and cleared to null after
         * onPostExecute, so a finished task cannot reuse it.
         */
        private android.app.ProgressDialog myProgressDialog;
        /**
         * Receives exactly one onSuccess call per run, whatever the outcome.
         */
        private OnResponseListener responder;
        private SharedPreferences appPrefsWorld;

        // Constructor
        public DownloadTask(android.app.ProgressDialog aProgressDialog, OnResponseListener response) {
            // Uses a dialog the caller built and owns; it is still dismissed and dropped by
            // onPostExecute.
            myProgressDialog = aProgressDialog;
            responder = response;
            resultTimeout = false;
        }

        /**
         * Builds its own non-cancelable dialog with the given message through the inner
         * ProgressDialog class.
         */
        public DownloadTask(Context thisCon, String message, OnResponseListener response) {
            myProgressDialog = new ProgressDialog(thisCon, message);
            responder = response;
        }


        /**
         * Platform progress dialog preset as non-cancelable, so the user cannot close the wait
         * screen while a request runs.
         */
        public class ProgressDialog extends android.app.ProgressDialog {

            public ProgressDialog(Context context, String cMessage) {
                super(context);
                this.setCancelable(false);
                this.setMessage(cMessage);
            }

        }

        /**
         * Runs on the UI thread before doInBackground, so showing the dialog here is allowed; a
         * missing paramFunction does not stop the request.
         */
        protected void onPreExecute() {
            if (paramFunction.equals("") && ActivityMain.DebugMode) {
                Log.v("KaiserTag", "ERROR: function nicht gesetzt in DownloadTask Objekt");
            }

            if (showWaitDialog) {
                myProgressDialog.show();
            }
        }


        /**
         * Only onSuccess is called by this class; onFailure is part of the contract but no code
         * here invokes it.
         */
        public interface OnResponseListener {
            void onSuccess();

            void onFailure(String message);
        }

        /**
         * Runs on a worker thread. It builds the plain request JSON, guards on paramWorldId, then
         * POSTs the encrypted wrapper and concatenates the reply. Any failure becomes an empty
         * string, with sendMsg marking the timeout kind.
         */
        @Override
        protected String doInBackground(String... uri) {

            HttpURLConnection urlConnection;
            String responseStr = "";

            // Cleared on every run, so a task reused after a timeout does not report the old code.
            sendMsg = "";

            // The cipher key is derived by ActivityMain.md5 from a fixed literal on every call, so
            // each request uses the same key.
            String theKey = ActivityMain.md5("CRYPT_KEY_PLACEHOLDER");

            final MCrypt mcryptKey = new MCrypt(theKey);

            JSONObject dataJson;
            // Plain request body: "fun", "version", "time" and "id" always, plus the keys added by
            // the branches below.
            JSONObject dataRealJson = new JSONObject();

            try {
                dataRealJson.put("fun", paramFunction);
                dataRealJson.put("version", paramVersion);

                // Time in milliseconds since the epoch, stored as a number.
                Long tsLong = System.currentTimeMillis();
                dataRealJson.put("time", tsLong);
                dataRealJson.put("id", paramID);

                // Each if is checked on its own against paramFunction; at most one matches, and an
                // unknown function sends only the four base keys.
                if (this.paramFunction.equals("REG")) {
                    dataRealJson.put("username", paramUsername);
                    dataRealJson.put("sex", paramSex);
                    dataRealJson.put("title", paramTitle);
                    dataRealJson.put("language", paramLanguage);
                }
                if (this.paramFunction.equals("REGRECOVER")) {
                    dataRealJson.put("username", paramUsername);
                    dataRealJson.put("password", paramPass);
                }
                if (this.paramFunction.equals("UPD"))  {
                    dataRealJson.put("lastMsgId", paramOffset);
                    dataRealJson.put("lastChatId", paramChatHighId);
                }
                if (this.paramFunction.equals("BANKTAXUP")) {
                    // The offset key is present only when paramOffset is exactly "1"; with the
                    // default "0" it is left out entirely.
                    if (paramOffset.equals("1")) {
                        dataRealJson.put("offset", "1");
                    }
                }
                if (this.paramFunction.equals("BANKTAXDOWN")) {
                    if (paramOffset.equals("1")) {
                        dataRealJson.put("offset", "1");
                    }
                }
                if (this.paramFunction.equals("COLLECTGRAIN2")) {
                    dataRealJson.put("NewId", paramNewID);
                }
                if (this.paramFunction.equals("BUYSELLGRAIN")) {
                    dataRealJson.put("GrainPriceUsed", paramGrainPrice);
                    dataRealJson.put("GrainChangeValue", paramGrainChange);
                }
                if (this.paramFunction.equals("BUYSELLCOUNTRY")) {
                    dataRealJson.put("CountryChangeValue", paramCountryChange);
                }
                if (this.paramFunction.equals("BARRACKSTRAIN")) {
                    dataRealJson.put("TrainSoldiers", paramTrainSoldiers);
                }
                if (this.paramFunction.equals("BARRACKSTRAINGUARDS")) {
                    dataRealJson.put("TrainGuards", paramTrainGuards);
                }
                if (this.paramFunction.equals("BARRACKSTRAINSPIES")) {
                    dataRealJson.put("TrainSpies", paramTrainSpies);
                }
                if (this.paramFunction.equals("STABLETRAINCAVALRY")) {
                    dataRealJson.put("TrainCavalry", paramTrainCavalry);
                }
                if (this.paramFunction.equals("ATTACKGETTARGETS2")) {
                    dataRealJson.put("Offset", paramOffset);
                    dataRealJson.put("Order", paramSortOrder);
                    if (!paramToUserId.equals("0")) { // Suchfunktion
                        dataRealJson.put("onlyUser", paramToUserId);
                    }
                    // Sort order "100" adds paramText as searchString, and a non-zero
                    // paramToUserId adds onlyUser; both can be sent together.
                    if (paramSortOrder.equals("100")) { // Suchfunktion
                        dataRealJson.put("searchString", paramText);
                    }
                }
                if (this.paramFunction.equals("SENDTROOPS")) {
                    dataRealJson.put("ToUserId", paramToUserId);
                    dataRealJson.put("AttackMode", paramAttackSupport);
                    dataRealJson.put("SoldiersCount", paramAttackSoldiers);
                    dataRealJson.put("SpiesCount", paramAttackSpies);
                    dataRealJson.put("CavalryCount", paramAttackCavalry);
                }
                if (this.paramFunction.equals("SENDTROOPSLUCK")) {
                    dataRealJson.put("MoveID", paramWheelMoveID);
                    dataRealJson.put("LuckID", paramWheelLuckID);
                }
                if (this.paramFunction.equals("SENDTROOPSLUCKSTART")) {
                    dataRealJson.put("MoveID", paramWheelMoveID);
                }
                if (this.paramFunction.equals("DAILYBONUS")) {
                    dataRealJson.put("LuckID", paramWheelLuckID);
                }
                // paramText decides the key name: "sendBack" sends paramToUserId as ToUserId, and
                // any other text, empty included, sends it as FromUserId.
                if (this.paramFunction.equals("RETURNTROOPS")) {
                    if (paramText.equals("sendBack")) {
                        dataRealJson.put("ToUserId", paramToUserId);
                    } else {
                        dataRealJson.put("FromUserId", paramToUserId);
                    }
                }
                if (this.paramFunction.equals("CANCELATTACK")) {
                    dataRealJson.put("CancelAttackId", paramAttackCancelId);
                }
                if (this.paramFunction.equals("KINGMONEY")) {
                    dataRealJson.put("KingMoney", paramKingMoney);
                }
                if (this.paramFunction.equals("STARTRESEARCH")) {
                    dataRealJson.put("StartRes", paramResearchWhat);
                }
                if (this.paramFunction.equals("STARTBUILD")) {
                    dataRealJson.put("StartBuild", paramBuildWhat);
                }
                if (this.paramFunction.equals("LAUNCHALLIANCE")) {
                    dataRealJson.put("BlazonNr", paramEmbassyBlazon);
                    dataRealJson.put("AllianceName", paramEmbassyName);
                }
                if (this.paramFunction.equals("ALLIANCEINVITE")) {
                    dataRealJson.put("ToUserId", paramToUserId);
                }
                if (this.paramFunction.equals("ALLIANCEREQUEST")) {
                    dataRealJson.put("AllianceId", paramToUserId);
                }
                if (this.paramFunction.equals("ALLIANCEJOINACCEPT")) {
                    dataRealJson.put("JoinUserId", paramToUserId);
                }
                if (this.paramFunction.equals("ALLIANCEJOINREJECT")) {
                    dataRealJson.put("JoinUserId", paramToUserId);
                }
                if (this.paramFunction.equals("ALLIANCEKICK")) {
                    dataRealJson.put("ToUserId", paramToUserId);
                }
                if (this.paramFunction.equals("SENDALLIANCEMSGOFTHEDAY")) {
                    dataRealJson.put("MsgOfTheDay", paramText);
                }
                if (this.paramFunction.equals("SENDALLIANCEMSGCHAT")) {
                    dataRealJson.put("ChatMsg", paramText);
                }
                if (this.paramFunction.equals("ALLIANCEOPTIONSPY")) {
                    dataRealJson.put("SpyOptionValue", paramText);
                }
                if (this.paramFunction.equals("SENDCONTACTREQ")) {
                    dataRealJson.put("ContactText", paramText);
                }
                if (this.paramFunction.equals("SETLANG")) {
                    dataRealJson.put("Language", paramText);
                }
                if (this.paramFunction.equals("SETNOTIFY")) {
                    dataRealJson.put("notify", paramText);
                }
                if (this.paramFunction.equals("SENDMSGTO")) {
                    dataRealJson.put("MsgText", paramText);
                    dataRealJson.put("toId", paramToUserId);
                }
                if (this.paramFunction.equals("GETRANKING")) {
                    dataRealJson.put("Offset", paramOffset);
                }
                if (this.paramFunction.equals("GETCHATMSG")) {
                    dataRealJson.put("Offset", paramOffset);
                }
                if (this.paramFunction.equals("BUYPROTECTION")) {
                    dataRealJson.put("price", paramText);
                }
                if (this.paramFunction.equals("GETRANKING2")) {
                    dataRealJson.put("Offset", paramOffset);
                    dataRealJson.put("Limit", paramLimit);
                    dataRealJson.put("kind", paramText);
                    if (!paramToUserId.equals("0")) { // Suchfunktion
                        dataRealJson.put("onlyUser", paramToUserId);
                    }
                }
                if (this.paramFunction.equals("UPDATTACK")) {
                    dataRealJson.put("lastChatId", paramChatHighId);
                }
                // Sends every world setting as is, with no range check here; MinPlayers defaults
                // to 1 and maxBarbarians to "100".
                if (this.paramFunction.equals("CREATEWORLD")) {
                    dataRealJson.put("WorldName", paramWorldName);
                    dataRealJson.put("MaxPlayers", paramWorldMaxPlayers);
                    dataRealJson.put("MinPlayers", paramWorldMinPlayers);
                    dataRealJson.put("Mines", paramWorldMines);
                    dataRealJson.put("Gold", paramWorldGold);
                    dataRealJson.put("maxBarbarians", paramWorldMaxBarb);
                    dataRealJson.put("setPIN", paramWorldSetPin);
                    dataRealJson.put("EMail", paramWorldEMail);
                    dataRealJson.put("warTime", paramWorldWarTime);
                    dataRealJson.put("Color", paramWorldColor);
                    dataRealJson.put("Bots", paramWorldBotPlayers);
                }
                if (this.paramFunction.equals("BOUGHT")) {
                    dataRealJson.put("pID", paramWorldPurchaseID);
                    dataRealJson.put("pItem", paramWorldPurchaseItem);
                    dataRealJson.put("DeviceID", paramWorldPurchaseDeviceID);
                    dataRealJson.put("OrderID", paramWorldPurchaseOrderID);
                }
                if (this.paramFunction.equals("BOUGHTHIDEOUTPLANS")) {
                    dataRealJson.put("pID", paramWorldPurchaseID);
                    dataRealJson.put("pItem", paramWorldPurchaseItem);
                    dataRealJson.put("DeviceID", paramWorldPurchaseDeviceID);
                    dataRealJson.put("OrderID", paramWorldPurchaseOrderID);
                }
                if (this.paramFunction.equals("BOUGHTPROFLAT")) {
                    dataRealJson.put("pID", paramWorldPurchaseID);
                    dataRealJson.put("pItem", paramWorldPurchaseItem);
                    dataRealJson.put("DeviceID", paramWorldPurchaseDeviceID);
                    dataRealJson.put("OrderID", paramWorldPurchaseOrderID);
                    // The donation target is sent only for texts longer than two characters: "ab"
                    // is dropped and "abc" is sent.
                    if (paramText.length() > 2) {
                        dataRealJson.put("donateTo", paramText);
                    }
                }
                if (this.paramFunction.equals("DONATECHECKTARGET")) {
                    dataRealJson.put("donateTo", paramText);
                }
                if (this.paramFunction.equals("BOUGHTROUNDPASS")) {
                    dataRealJson.put("pID", paramWorldPurchaseID);
                    dataRealJson.put("pItem", paramWorldPurchaseItem);
                    dataRealJson.put("DeviceID", paramWorldPurchaseDeviceID);
                    dataRealJson.put("OrderID", paramWorldPurchaseOrderID);
                }
                if (this.paramFunction.equals("SENDPIC")) {
                    dataRealJson.put("filePath", paramText);
                    dataRealJson.put("pictureBase64", paramPictureBase64);
                }
                if (this.paramFunction.equals("GETPIC")) {
                    if (!paramToUserId.equals("0")) {
                        dataRealJson.put("picFromId", paramToUserId);
                    }
                }
                if (this.paramFunction.equals("GETWORLDS")) {
                    dataRealJson.put("lang", paramLanguage);
                }
                if (this.paramFunction.equals("PROFILSAVEPCODE")) {
                    dataRealJson.put("postalCode", paramText);
                    dataRealJson.put("password", paramPass);
                    dataRealJson.put("newUserName", paramNewName);
                    dataRealJson.put("newUserSex", paramSex);
                }
                if (this.paramFunction.equals("SENDSABOTEURS")) {
                    dataRealJson.put("ToUserId", paramToUserId);
                    dataRealJson.put("Target", paramText);
                    dataRealJson.put("SoldiersCount", paramAttackSoldiers);
                    dataRealJson.put("SpiesCount", paramAttackSpies);
                    dataRealJson.put("Gold", paramKingMoney);
                    dataRealJson.put("CalcChance", paramLimit);
                }
                if (this.paramFunction.equals("SURVEYVOTE")) {
                    dataRealJson.put("voteFor", paramText);
                }
                if (this.paramFunction.equals("SENDFIRETOKEN")) {
                    dataRealJson.put("fireToken", paramText);
                }


                // Outer wrapper that will carry only the hex form of the encrypted plain JSON.
                dataJson = new JSONObject();

                if (ActivityMain.DebugMode) {
                    // Passwords stay out of the log
                    JSONObject logJson = new JSONObject(dataRealJson.toString());
                    // Works on a reparsed copy so removing the key leaves dataRealJson, which is
                    // still to be sent, untouched.
                    logJson.remove("password");
                    Log.v("KaiserTag", "MEIN REQ PLAIN (" + paramFunction + "): " + logJson.toString());
                }

                // The check comes after the JSON is built but before any network access, so a
                // missing world id only costs local work.
                if (this.paramWorldId == 0) {
                    if (ActivityMain.DebugMode) {
                        Log.v("KaiserTag", "DEBUG: NO paramWorldId exit...");
                    }
                    return "";
                } else {
                    // Picks the separator so the URL stays valid, for example "x" becomes
                    // "x?worldId=7" and "x?a=1" becomes "x?a=1&worldId=7"; the result is written
                    // back into uri[0].
                    if (uri[0].contains("?")) {
                        uri[0] = uri[0] + "&" + "worldId=" + paramWorldId;
                    } else {
                        uri[0] = uri[0] + "?" + "worldId=" + paramWorldId;
                    }
                    if (ActivityMain.DebugMode) {
                        Log.v("KaiserTag", "DEBUG: Using World ID: " + paramWorldId);
                    }
                }

                URL url = new URL(uri[0]);

                if (ActivityMain.DebugMode) {
                    Log.v("KaiserTag", "MEIN TARGET URL (" + paramFunction + "): " + uri[0]);
                }

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoOutput(true);
                // Only the connect timeout is limited here, to 7000 ms.
                urlConnection.setConnectTimeout(7000);
                urlConnection.setRequestMethod("POST");

                urlConnection.setRequestProperty(
                        "Content-Type", "application/json");

                urlConnection.setRequestProperty("n", "1");
                // running is set only after connect returns, so it stays false when the connection
                // fails.
                urlConnection.connect();
                // Send the POST data \\
                running = true;

                // Request bodies are written with writeBytes, which keeps only the low byte of
                // each char; the hex-wrapped JSON is plain ASCII, so nothing is lost.
                final DataOutputStream dataOS = new DataOutputStream(urlConnection.getOutputStream());

                // Starts empty so that an encryption failure, which is caught and only logged,
                // still leaves a value to hex-encode and send.
                byte[] dataEnc = new byte[0];
                try {
                    dataEnc = mcryptKey.encrypt(dataRealJson.toString());
                } catch ( Exception e ) {
                    if (ActivityMain.DebugMode) {
                        Log.v("KaiserTag", "ERROR: Decrypt Key: " + e.getMessage());
                    }
                }

                // The server receives {"data": "<hex>"}, never the plain JSON.
                dataJson.put("data", MCrypt.bytesToHex(dataEnc));

                dataOS.writeBytes(dataJson.toString());  // push the actual data.

                // Response bearbeiten \\
                dataOS.flush();
                // Closing the output before getInputStream completes the request body; the reply
                // is read only after that.
                dataOS.close();
                InputStream instream = urlConnection.getInputStream();
                // get the string representation of the input stream
                InputStreamReader inputreader = null;
                inputreader = new InputStreamReader(instream);
                StringBuilder sb = new StringBuilder();
                String line;
                BufferedReader br = new BufferedReader(inputreader);

                // readLine strips line terminators and none are appended back, so a multi-line
                // reply arrives as one joined line.
                line = br.readLine();
                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                }
                responseStr = sb.toString();

                if (ActivityMain.DebugMode) {
                    Log.v("KaiserTag", "DONE LOADING RESPONSE!");
                }

                // This value is provisional, because onPostExecute sets ResultIsJson again from
                // the actual parse.
                ResultIsJson = true;
            } catch (SocketTimeoutException e) {
                // A read timeout leaves an empty reply and sendMsg "2"; resultTimeout is not set
                // on this path.
                responseStr = "";
                 if (ActivityMain.DebugMode) {
                     Log.v("KaiserTag", "ERROR: HOST ANSWER TIMEOUT");
                 }
                sendMsg = "2"; // Timeout
            } catch (ConnectTimeoutException w) {
                responseStr = "";
                if (ActivityMain.DebugMode) {
                    Log.v("KaiserTag", "ERROR: CONNECTION TO SERVER TIMEOUT");
                }
                // A connect timeout is the only path that marks resultTimeout, with sendMsg "1".
                sendMsg = "1"; // Timeout
                resultTimeout = true;
            } catch (Exception e) {
                // Any other failure, such as a bad URL, an HTTP error stream or a JSON error,
                // yields an empty reply with sendMsg left empty.
                responseStr = "";
                if (ActivityMain.DebugMode) {
                    Log.v("KaiserTag", "ERROR: " + e.getMessage().toString());
                }
            }

            // Stored in result as well as returned, so the listener can read the raw text from the
            // task.
            result = responseStr;
            return responseStr;
        }

        /**
         * Runs on the UI thread with doInBackground's return value. It always closes the dialog
         * first, then fills the Result fields from the reply, then calls the listener once.
         * Parsing errors are caught, so the listener is reached even for an empty reply.
         */
        @Override
        protected void onPostExecute(String responseStr) {

            if (ActivityMain.DebugMode) {
                Log.v("KaiserTag", "RESULT WAS (" + paramFunction + "): " + responseStr);
            }

            try {
                 // Reset to true first so that only the parse below, or an "Error" key, can make
                 // it false.
                 ResultIsJson = true;
            }  finally {
                // Dismissal errors are swallowed so that the parsing and the listener call below
                // still run.
                try {
                    if (showWaitDialog) {
                        if (myProgressDialog != null && myProgressDialog.isShowing()) {
                            myProgressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Runs even when dismissal throws, dropping the dialog reference either way.
                    myProgressDialog = null;
                }
            }

            try {
                // An empty reply, as after a timeout or a zero paramWorldId, fails to parse here
                // and lands in the catch with ResultIsJson false.
                ResultJsonArray = new JSONObject(responseStr);

                // TOOLD is read before the version check, so ResultVersionNow is already set when
                // an outdated version is logged.
                if (ResultJsonArray.has("TOOLD")) {
                    ResultVersionNow = ResultJsonArray.getString("TOOLD");
                }

                // getString throws when appVersionCheck is missing, so a reply without it counts
                // as not JSON and the later checks are skipped.
                if (ResultJsonArray.getString("appVersionCheck").equals("false")) {
                     ResultVersionCheck = false;
                     if (ActivityMain.DebugMode) {
                         Log.v("KaiserTag", "ERROR: Version is too old, you should get: " + ResultVersionNow);
                     }
                } else {
                    ResultVersionCheck = true;
                }

                // Only the presence of the key matters, not its value.
                if (ResultJsonArray.has("userCheck")) {
                     ResultUserCheck = false;
                     if (ActivityMain.DebugMode) {
                         Log.v("KaiserTag", "ERROR: Unknown User (Bot Problem) ");
                     }
                }

                // Sets the verify flag and id from the reply; both keep their earlier values when
                // the key is absent.
                if (ResultJsonArray.has("verifyId")) {
                     ResultBotVerfiy = true;
                     ResultBotVerfiyId = ResultJsonArray.getString("verifyId");
                     if (ActivityMain.DebugMode) {
                         Log.v("KaiserTag", "ERROR: User soll Bot Verify machen!");
                     }
                }

                // A reply carrying an "Error" key keeps its parsed fields in ResultJsonArray but
                // reports ResultIsJson false.
                if (ResultJsonArray.has("Error")) {
                     ResultIsJson = false;
                     if (ActivityMain.DebugMode) {
                         Log.v("KaiserTag", "ERROR: JSON has ERROR Entry: " + ResultJsonArray.getString("Error"));
                     }
                }

            } catch (Exception e) {
                 // Flags set before the failing step keep their values, for example
                 // ResultVersionNow when only appVersionCheck is missing.
                 ResultIsJson = false;
                 if (ActivityMain.DebugMode) {
                     Log.v("KaiserTag", "ERROR: JSON-Exception (DownloadTask): " + e.getMessage());
                }
            }


            try {
                // Listener exceptions are caught and only logged in debug mode, so they never
                // reach the AsyncTask machinery.
                responder.onSuccess();

            } catch (Exception z) {
                  if (ActivityMain.DebugMode) {
                      Log.v("KaiserTag", "ERROR: Download-Exception (DownloadTask): " + z.getMessage());
                }
            }
        }


        /**
         * Turns the string into a digit code and cuts six digits out of it.
         *
         * @param part              - String which we encode
         * @param countLoop         - start of the six digits plus 3
         * @return                  - "15", the six digits and the two-digit start position
         */
        private String matchUp(String part, Integer countLoop) {
            // Works entirely on a local copy, so the caller's string is untouched.
            String snew = part;
            String sfinal = "";

            // The replacements run in this fixed order, each on the output of the previous one,
            // and every double character is replaced before its single form. Reordering any line
            // changes the output.
            snew = snew.replace("11", "ba");
            snew = snew.replace("1", "ab");
            snew = snew.replace("22", "aa");
            snew = snew.replace("2", "bb");
            snew = snew.replace("33", "ca");
            snew = snew.replace("3", "ac");
            snew = snew.replace("44", "bc");
            snew = snew.replace("4", "cb");
            snew = snew.replace("55", "cc");
            snew = snew.replace("5", "ad");
            snew = snew.replace("66", "da");
            snew = snew.replace("6", "bd");
            snew = snew.replace("77", "db");
            snew = snew.replace("7", "cd");
            snew = snew.replace("88", "dc");
            snew = snew.replace("8", "dd");
            snew = snew.replace("99", "ae");
            snew = snew.replace("9", "ea");
            snew = snew.replace("00", "be");
            snew = snew.replace("0", "eb");

            // Second stage works on the letters produced above; it applies the same rule of
            // replacing a pair before its single character.
            snew = snew.replace("aa", "..");
            snew = snew.replace("a", "--");
            snew = snew.replace("bb", ".-");
            snew = snew.replace("b", "-.");
            snew = snew.replace("cc", "-,");
            snew = snew.replace("c", ",-");
            snew = snew.replace("dd", ".,");
            snew = snew.replace("d", ",.");
            snew = snew.replace("ee", ",,");
            snew = snew.replace("e", "._");
            snew = snew.replace("ff", "_.");
            snew = snew.replace("f", "__");
            snew = snew.replace("gg", "_-");
            snew = snew.replace("g", "-_");
            snew = snew.replace("hh", "_,");
            snew = snew.replace("h", ",_");
            snew = snew.replace("ii", ".+");
            snew = snew.replace("i", "+.");
            snew = snew.replace("jj", "-+");
            snew = snew.replace("j", "+-");
            snew = snew.replace("kk", ",+");
            snew = snew.replace("k", "+,");
            snew = snew.replace("ll", "_+");
            snew = snew.replace("l", "+_");
            snew = snew.replace("mm", "++");
            // Letters n to z are dropped, which shortens the string before the final stage.
            snew = snew.replace("n", "");
            snew = snew.replace("o", "");
            snew = snew.replace("p", "");
            snew = snew.replace("q", "");
            snew = snew.replace("r", "");
            snew = snew.replace("s", "");
            snew = snew.replace("t", "");
            snew = snew.replace("u", "");
            snew = snew.replace("v", "");
            snew = snew.replace("w", "");
            snew = snew.replace("x", "");
            snew = snew.replace("y", "");
            snew = snew.replace("z", "");

            // The punctuation from the second stage is turned back into digits, again pairs first,
            // so the result here is digits only.
            snew = snew.replace("..", "0");
            snew = snew.replace(".", "9");
            snew = snew.replace(",,", "8");
            snew = snew.replace(",", "7");
            snew = snew.replace("--", "6");
            snew = snew.replace("-", "5");
            snew = snew.replace("__", "4");
            snew = snew.replace("_", "3");
            snew = snew.replace("++", "2");
            snew = snew.replace("+", "1");

            // Doubles the string until it has at least 200 characters, for example 30 becomes 60,
            // 120, then 240, so the substring below has room for any start up to 194.
            while (snew.length() < 200) {
                snew = snew + snew;
            }

            // countLoop must be at least 3, or substring throws: countLoop 5 gives start 2 and
            // takes characters 2 to 7.
            Integer start = countLoop - 3;
            snew = snew.substring(start, start + 6);

            // Pads the start to two digits: start 2 gives "15" + six digits + "02", start 12 gives
            // "15" + six digits + "12", and a start of 100 or more gives three digits.
            if (start < 9) {
                sfinal = "15" + snew + "0" + start;
            } else {
                sfinal = "15" + snew + start;
            }

            return sfinal;
        }
    }
