package com.sybevio.entertainment.story_voice_2;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start, outside the test suite: Robolectric is Android's host here. It launches ActivityMain,
 * gives the player each track's media as a device's decoder would, and writes the screen to a PNG.
 * With -Dstart.back=true it then presses back and writes the exit dialog too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        save(activity.getWindow().getDecorView(), "main");
        if (Boolean.getBoolean("start.back")) {
            activity.onBackPressed();
            for (int i = 0; i < 100 && !shown(ShadowDialog.getLatestDialog()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "exit_dialog");
        }
    }

    /** The dialog is up, with its ad image loaded where it has an ad. */
    private static boolean shown(Dialog dialog) {
        return dialog != null && (dialog.findViewById(R.id.lnrAd).getVisibility() != View.VISIBLE
                || ((ImageView) dialog.findViewById(R.id.imgAd)).getDrawable() != null);
    }

    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
