package it.drasadex.datatrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import portal.PortalServer;

/**
 * Starts the app in its host, as Android would: the launcher activity from the manifest, then each
 * activity that the showing one starts, until a screen waits for the user. Not a test: run it with
 * mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Started before any screen is built.
        PortalServer.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            // Each intent followed must name its component, because it is resolved here by class
            // name.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println(screen.getSimpleName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Polls up to 50 times. Each poll advances the main looper 100 ms and sleeps 10 ms so
            // background threads can post their results. If no activity starts within that, the
            // loop ends. getNextStartedActivity consumes the intent it returns.
            for (int i = 0; i < 50 && (intent = shadowOf(activity).getNextStartedActivity()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        }
    }
}
