/*
 * Exercises the first-launch and account paths by starting the app through AppHost and checking
 * which screen appears and what the fake server in the base class received. An unknown device
 * lands on the register screen after a REGCHECK keyed on its Android ID. A valid registration
 * sends REG and, once its dialog is confirmed, opens the main screen with the new id stored. An
 * invalid name is refused before any request goes out. A stored ruler reaches the main screen with
 * the server up or down.
 */
package de.talvorio.kaiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;

import de.talvorio.kaiser.host.AppHost;
import de.talvorio.kaiser.host.Player;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartAndAccountTest extends JobTestBase {

    @Test
    public void firstStartLeadsToTheRegisterScreen() throws Exception {
        Activity screen = AppHost.startApp();
        assertTrue(screen instanceof ActivityRegister);
        // The device is identified by the secure ANDROID_ID, so the REGCHECK id must match it
        // exactly.
        assertEquals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                sent("REGCHECK").getString("id"));
    }

    @Test
    public void registeringARulerOpensTheMainScreenWithTheKingdom() throws Exception {
        Activity register = AppHost.startApp();
        ((EditText) register.findViewById(R.id.eTName)).setText("Barbarossa");
        tap(register, R.id.rBsexM);
        tap(register, R.id.rBtitleGreat);
        tap(register, R.id.lLButtonStart);
        assertEquals("Barbarossa", sent("REG").getString("username"));
        // The registration result waits in a dialog, and the main screen follows only after its
        // positive button is pressed.
        press(register, DialogInterface.BUTTON_POSITIVE);
        Activity main = next();
        assertTrue(main instanceof ActivityMain);
        Player p = server.worlds.get(1).byName("Barbarossa");
        // The id stored under AppPrefsID must be the one the server assigned to this ruler in
        // world 1.
        assertEquals(p.id, userPrefs().getString("AppPrefsID", ""));
        assertTrue(screen(main), screen(main).contains("Barbarossa"));
    }

    @Test
    public void aTooShortNameIsRefused() throws Exception {
        Activity register = AppHost.startApp();
        ((EditText) register.findViewById(R.id.eTName)).setText(" ab ");
        tap(register, R.id.rBsexW);
        tap(register, R.id.rBtitleFair);
        tap(register, R.id.lLButtonStart);
        assertEquals(null, sent("REG"));
        assertEquals(context.getString(R.string.registerToastNewUserErrorName2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredRulerSeesTheMainScreenAfterTheSplash() throws Exception {
        Player p = signedIn();
        Activity screen = AppHost.startApp();
        assertTrue(screen instanceof ActivityMain);
        assertEquals(p.id, sent("UPD").getString("id"));
    }

    @Test
    public void theSplashGoesOnToTheMainScreenWhenTheServerIsDown() throws Exception {
        signedIn();
        // The finally block resets the flag so the fake server is up again even if the assertion
        // throws.
        server.down = true;
        try {
            assertTrue(AppHost.startApp() instanceof ActivityMain);
        } finally {
            server.down = false;
        }
    }
}
