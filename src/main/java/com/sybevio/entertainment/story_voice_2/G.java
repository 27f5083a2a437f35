/*
 * Fills the shared statics once when the application starts, so they stay null or zero until this
 * onCreate has run; screens and helpers then read them directly instead of having them passed in.
 * The animations are loaded once here and shared by every view that plays them.
 */
package com.sybevio.entertainment.story_voice_2;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * The application: holds the statics that ActivityMain reads.
 */
public class G extends Application {

    public static Context context;
    public static String packageName;
    public static Typeface typeface;
    public static int screenWidth;
    /**
     * The store the build is for. 4 and 6 are stores without ads, contact and share.
     */
    public static int storeType = 1;
    public static int adSlot;
    public static Animation imageClickAnimation, highlightAnimation, selectAnimation, tapAnimation;
    public static AppHelper appHelper;
    public static MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        packageName = getPackageName();
        typeface = Typeface.SANS_SERIF;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // String hashCode is fixed for a given string, so the slot is the same on every launch of
        // one build; the tests read the saved ad image version under this slot.
        adSlot = packageName.hashCode();
        imageClickAnimation = AnimationUtils.loadAnimation(context, R.anim.expand_img_clicked);
        highlightAnimation = AnimationUtils.loadAnimation(context, R.anim.expand_big_animation);
        selectAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        tapAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_img);
        appHelper = new AppHelper();
        // No player exists at start; playback code sets this field later, and the tests read it to
        // check what is playing.
        mediaPlayer = null;
    }
}
