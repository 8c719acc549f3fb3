// The app's start here, as its users start it (Robolectric is the device): the stand-in game
// server comes up, the launcher activity that the manifest names is launched, the app's own flow
// runs until it is idle, and the screen's texts are printed and a screenshot written.
// Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package de.talvorio.kaiser.host;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        Activity screen = AppHost.startApp();
        File shot = new File(System.getProperty("kaiser.screenshot", "target/screen.png"));
        AppHost.screenshot(screen, shot);
        System.out.println("Server: http://" + AppHost.server().address());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println(AppHost.screenText(screen));
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }
}
