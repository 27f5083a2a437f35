/*
 * Launch reports every track as 65 seconds long with no preparation delay; run and await advance
 * the main looper, and the rest read back drawables, the player's source and the next started
 * activity.
 */
package com.sybevio.entertainment.story_voice_2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts ActivityMain as the host does, with each track's media known to the player. */
final class App {
    static final int TRACK_MILLIS = 65000;

    static ActivityController<ActivityMain> launch() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    static void run(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until done holds, for work that other threads hand it. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 20 ms sleep, so the worker thread can finish, and 100 ms of looper
        // time to deliver its result: about 4 s of wall time and 20 s of looper time before the
        // assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static DataSource track(int rawId) {
        // Builds the android.resource URI of package and raw id, so that playing can compare it
        // with the player's data source.
        return DataSource.toDataSource(G.context, Uri.parse("android.resource://" + G.packageName + "/" + rawId));
    }

    static boolean playing(int rawId) {
        return G.mediaPlayer.isPlaying() && track(rawId).equals(shadowOf(G.mediaPlayer).getDataSource());
    }

    /**
     * Returns null when no activity was started, which the contact button test relies on.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
