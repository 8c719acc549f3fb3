/*
 * Exercises account recovery, world choice and world creation by driving the register and
 * world-list screens against the fake server from the base class. The helpers chain together:
 * registerScreen launches Main on a device without a ruler and follows it to Register.
 * worldsScreen opens the world list from there and closes its intro. chooseWorld and enterPin then
 * act on the list and its PIN dialog. Each test checks three things: the requests the server
 * received, the latest toast, and what ended up in the user and world preference files.
 */
package de.talvorio.kaiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.talvorio.kaiser.host.AppHost;
import de.talvorio.kaiser.host.Player;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WorldsAndAccountTest extends JobTestBase {

    /** A device without a ruler: Main stores world 1 and sends the player to the register screen. */
    private Activity registerScreen() throws Exception {
        launch(ActivityMain.class);
        Activity register = next();
        assertTrue(register instanceof ActivityRegister);
        return register;
    }

    /**
     * Expects the success dialog on the register screen and confirms it. It then requires the main
     * screen to follow with the world-1 player's id and name stored in user preferences. Recovery
     * by password and reuse of a device-bound account both end this way.
     */
    private Activity accountRecovered(Activity register, String name) throws Exception {
        assertTrue(screen(register), screen(register).contains(context.getString(R.string.registerRetrieveSuccess)));
        press(register, DialogInterface.BUTTON_POSITIVE);
        Activity main = next();
        assertTrue(main instanceof ActivityMain);
        assertEquals(server.worlds.get(1).byName(name).id, userPrefs().getString("AppPrefsID", ""));
        assertEquals(name, userPrefs().getString("AppPrefsUser", ""));
        return main;
    }

    /** The world list, opened from the register screen's world line, with its intro closed. */
    private Activity worldsScreen() throws Exception {
        tap(registerScreen(), R.id.tVregisterInfo);
        Activity worlds = next();
        assertTrue(worlds instanceof ActivityWorlds);
        // The world list opens with an intro dialog, which must be closed by tapping its
        // lLProtectInfo view before the list can be used.
        tap(inDialog(worlds, R.id.lLProtectInfo));
        return worlds;
    }

    /**
     * Each row is built through the adapter without a recycled view, and its world name is
     * compared for an exact match. Only the first match is clicked. If no row carries the name, an
     * AssertionError is raised.
     */
    private void chooseWorld(Activity worlds, String name) throws Exception {
        ListView list = worlds.findViewById(R.id.listVWorlds);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tVWorldName)).getText().toString().equals(name)) {
                list.performItemClick(row, i, i);
                // Callers look for a dialog or the next activity straight after the click, so the
                // host is settled first.
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no world " + name + " in the list");
    }

    private void enterPin(Activity worlds, String pin) throws Exception {
        ((EditText) inDialog(worlds, R.id.eTenterText)).setText(pin);
        tap(inDialog(worlds, R.id.lLSendMsgBtn));
    }

    private SharedPreferences worldPrefs() {
        return context.getSharedPreferences(ActivityMain.AppPrefNameWorld, 0);
    }

    @Test
    public void recoveringAnAccountWithNameAndPasswordStoresItAndOpensMain() throws Exception {
        Activity register = registerScreen();
        // Recovery mode shows the password field and hides the sex choice.
        tap(register, R.id.tVRecoverAccount);
        assertEquals(View.VISIBLE, register.findViewById(R.id.eTPassword).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.rGsex).getVisibility());
        ((EditText) register.findViewById(R.id.eTName)).setText("Otto");
        ((EditText) register.findViewById(R.id.eTPassword)).setText("wrong");
        tap(register, R.id.lLButtonStart);
        // A wrong password only shows recoverNotFound, and no id is stored.
        assertEquals(context.getString(R.string.recoverNotFound), ShadowToast.getTextOfLatestToast());
        assertTrue(userPrefs().getString("AppPrefsID", "").isEmpty());

        ((EditText) register.findViewById(R.id.eTPassword)).setText("otto1234");
        tap(register, R.id.lLButtonStart);
        assertEquals("otto1234", sent("REGRECOVER").getString("password"));
        Activity main = accountRecovered(register, "Otto");
        assertTrue(screen(main), screen(main).contains("Otto"));
    }

    @Test
    public void theAccountKnownForThisDeviceIsKept() throws Exception {
        // Binding a server player to this device's ANDROID_ID makes the register check find him.
        // The screen then offers registerUserFound instead of a new registration.
        Player known = server.newPlayer(server.worlds.get(1), "Adelheid");
        known.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Activity register = registerScreen();
        assertTrue(screen(register), screen(register).contains(context.getString(R.string.registerUserFound)));
        press(register, DialogInterface.BUTTON_POSITIVE);
        assertEquals(known.deviceId, sent("REGUSEEXISTING").getString("id"));
        accountRecovered(register, "Adelheid");
    }

    @Test
    public void anErrorReplyOnRegisterShowsTheServerErrorAndClosesTheScreen() throws Exception {
        // World preferences are preset to a world id the fake server does not know. Register
        // answers with the server-error dialog, and confirming it finishes the screen.
        worldPrefs().edit().putInt("AppPrefsWorldId", 99).putString("AppPrefsWorldName", "Gone").commit();
        Activity register = registerScreen();
        assertTrue(screen(register), screen(register).contains(context.getString(R.string.ErrorServerError)));
        press(register, DialogInterface.BUTTON_POSITIVE);
        assertTrue(register.isFinishing());
    }

    @Test
    public void choosingAWorldFromTheListSwitchesTheStoredWorld() throws Exception {
        Activity worlds = worldsScreen();
        String shown = screen(worlds);
        assertTrue(shown, shown.contains("Empire") && shown.contains("North March") && shown.contains("Southland"));
        // The year label is followed by a space and the number 2.
        assertTrue(shown, shown.contains(context.getString(R.string.year) + " 2"));
        chooseWorld(worlds, "Southland");
        // Southland maps to id 3 with colour green; all three values must be stored before Main
        // opens.
        assertEquals(3, worldPrefs().getInt("AppPrefsWorldId", 0));
        assertEquals("Southland", worldPrefs().getString("AppPrefsWorldName", ""));
        assertEquals("green", worldPrefs().getString("AppPrefsWorldColor", ""));
        assertTrue(next() instanceof ActivityMain);
    }

    @Test
    public void aPinWorldAsksItsPinAndRefusesAWrongOne() throws Exception {
        Activity worlds = worldsScreen();
        chooseWorld(worlds, "North March");
        // A two-digit PIN is refused locally, so no CHECKPIN request is sent, though the toast is
        // the same enterPinError.
        enterPin(worlds, "12");
        assertNull(sent("CHECKPIN"));
        assertEquals(context.getString(R.string.enterPinError), ShadowToast.getTextOfLatestToast());

        chooseWorld(worlds, "North March");
        // This PIN is long enough to be sent, but the server rejects it, so the stored world stays
        // at id 1.
        enterPin(worlds, "1234");
        assertEquals("1234", sent("CHECKPIN").getJSONObject("query").getString("PIN"));
        assertEquals(context.getString(R.string.enterPinError), ShadowToast.getTextOfLatestToast());
        assertEquals(1, worldPrefs().getInt("AppPrefsWorldId", 0));

        chooseWorld(worlds, "North March");
        // Only this PIN is accepted, switching the stored world to id 2, blue.
        enterPin(worlds, "4711");
        assertEquals(2, worldPrefs().getInt("AppPrefsWorldId", 0));
        assertEquals("North March", worldPrefs().getString("AppPrefsWorldName", ""));
        assertEquals("blue", worldPrefs().getString("AppPrefsWorldColor", ""));
        assertTrue(next() instanceof ActivityMain);
    }

    @Test
    public void theFreePrivateWorldIsCreatedWithItsOptions() throws Exception {
        Activity worlds = worldsScreen();
        tap(worlds, R.id.tVBtnNewWorld);
        // The free private world is recorded as a BOUGHT request for world_priv. Its pID then
        // serves as the PINNW in the following CHECKPINNW check.
        tap(inDialog(worlds, R.id.tVStartBtnPurchase));
        tap(inDialog(worlds, R.id.tVStartBtnPurchasePriv));
        assertEquals("world_priv", sent("BOUGHT").getString("pItem"));
        String token = sent("BOUGHT").getString("pID");
        assertEquals(token, sent("CHECKPINNW").getJSONObject("query").getString("PINNW"));

        ((EditText) inDialog(worlds, R.id.eTName)).setText("Burgund");
        ((EditText) inDialog(worlds, R.id.eTPIN2)).setText("2468");
        tap(inDialog(worlds, R.id.rBred));
        tap(inDialog(worlds, R.id.lLSendMsgBtn));
        assertEquals(context.getString(R.string.worldCreateSuccess), ShadowToast.getTextOfLatestToast());
        // The default "?" tells a missing key apart from the empty string the app writes once the
        // world is created.
        assertEquals("", worldPrefs().getString("AppPrefLastPurchaseID", "?"));
        assertTrue(screen(worlds), screen(worlds).contains("Burgund"));
        // One free private world per device
        tap(worlds, R.id.tVBtnNewWorld);
        tap(inDialog(worlds, R.id.tVStartBtnPurchase));
        tap(inDialog(worlds, R.id.tVStartBtnPurchasePriv));
        // A second free private world is refused on the same device.
        assertEquals(context.getString(R.string.worldCreateErrorPrivateWorld), ShadowToast.getTextOfLatestToast());
        chooseWorld(worlds, "Burgund");
        // The new world is joined with the PIN given when it was created.
        enterPin(worlds, "2468");
        assertEquals("Burgund", worldPrefs().getString("AppPrefsWorldName", ""));
    }

    @Test
    public void aPinForANewWorldOpensItsOptionsAndATakenNameIsRefused() throws Exception {
        // The server knows only NWPIN17 as a new-world PIN, so NWPIN99 is refused.
        server.purchases.put("web-order-17", "NWPIN17");
        Activity worlds = worldsScreen();
        tap(worlds, R.id.tVBtnNewWorld);
        tap(inDialog(worlds, R.id.tVPinNewWorldBtn));
        enterPin(worlds, "NWPIN99");
        assertEquals(context.getString(R.string.enterPinError), ShadowToast.getTextOfLatestToast());

        tap(worlds, R.id.tVBtnNewWorld);
        tap(inDialog(worlds, R.id.tVPinNewWorldBtn));
        enterPin(worlds, "NWPIN17");
        ((EditText) inDialog(worlds, R.id.eTName)).setText("Empire");
        tap(inDialog(worlds, R.id.lLSendMsgBtn));
        // The PIN is sent as PINNWDO with the creation request. Empire is already taken, so the
        // server answers worldCreateNameInUse.
        assertEquals("NWPIN17", sent("CREATEWORLD").getJSONObject("query").getString("PINNWDO"));
        assertEquals(context.getString(R.string.worldCreateNameInUse), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidWorldPackageGoesToBillingWhichAnswersUnpaid() throws Exception {
        Activity worlds = worldsScreen();
        tap(worlds, R.id.tVBtnNewWorld);
        tap(inDialog(worlds, R.id.tVStartBtnPurchase));
        // Paid packages list their price in the purchase dialog.
        assertTrue(screen(worlds), screen(worlds).contains("0.99 EUR"));
        tap(inDialog(worlds, R.id.tVStartBtnPurchaseXXS));
        // Billing fails for the XXS package, the toast reports the code, no BOUGHT request is
        // sent, and the world list stays open.
        assertEquals("Buying world failed: 3", ShadowToast.getTextOfLatestToast());
        assertNull(sent("BOUGHT"));
        assertFalse(worlds.isFinishing());
    }
}
