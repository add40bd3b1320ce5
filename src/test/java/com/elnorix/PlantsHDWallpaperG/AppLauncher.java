/*
 * Test helpers that start the app as the launcher does and wait for its background image loads.
 * start resolves the launch intent's activity class and drives it through setup; awaitThumbnails
 * and idleUntil then alternate short sleeps with main-looper idling so AsyncTask results can be
 * posted and delivered.
 */
package com.elnorix.PlantsHDWallpaperG;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Starts the app as Android's launcher does, and waits for the photos that it loads. */
final class AppLauncher {
    private AppLauncher() {
    }

    static ActivityController<? extends Activity> start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launcher entry, so tests follow whichever activity
        // is declared there.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Runs the main looper until every child of the recycler shows its thumbnail. */
    static void awaitThumbnails(RecyclerView recycler) throws InterruptedException {
        idleUntil(() -> {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, without failing; the caller's
        // assertions then report what is missing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
