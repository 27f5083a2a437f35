/*
 * Plays bundled audio stories from a grid of 48 image cells with titles, through one MediaPlayer
 * shared in G.mediaPlayer, in single-story, repeat-one and play-all modes. Tapping a cell records
 * its view id and swaps G.mediaPlayer for a new player on the matching raw resource; preparePlayer
 * then wires the seek bar and the completion handler, and a Runnable refreshes the position every
 * second while audio plays. A lock dialog with a digit keypad and a brightness slider sets a flag
 * that keeps the back key from opening the exit dialog. The exit dialog can carry an ad fetched
 * from a web service, and SharedPreferences keep its image version to decide when the image caches
 * are skipped. onCreate must call bindViews before any method that touches the view fields, and a
 * call-state listener closes the screen when a call rings or is active.
 */
package com.sybevio.entertainment.story_voice_2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pushpole.sdk.PushPole;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import webservice.AdFetcher;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every grid cell has its own image field and title field, so each per-story method repeats one
 * statement 48 times. A new story has to be added in bindViews, applyTypeface, loadStoryImages,
 * setStoryCornerRadius, clearTextAnimations, both id switches and trackRawIds, and the imgNN,
 * txtNN and sNN names must stay aligned.
 */
public class ActivityMain extends Activity {

	/**
	 * Static reference set in onCreate. The ad fetch callbacks and the dialog click handlers use
	 * it to reach this activity for runOnUiThread, openAppPage and shareApp. It points at the most
	 * recently created instance.
	 */
	private static ActivityMain instance;
    /**
     * Filled by the success path of fetchAd and then passed to showAdDialog. Being static, the
     * values outlive a single activity instance. adTitle starts as an empty string and the others
     * start as null until a fetch succeeds.
     */
    public static String adTitle = "", adText, adImageUrl, adLink, adBackgroundColor, adTextColor;
    /**
     * Version number from the last parsed ad. showAdDialog compares it with the version stored for
     * G.adSlot to decide whether the image caches are skipped.
     */
    public static int adImageVersion;
    public LinearLayout progressLayout, mainAppLayout, repeatAllProgressLayout;
    public ImageView playIcon, lockIcon, repeatIcon, repeatAllIcon;
    /**
     * R.id of the last tapped story image, 0 until a cell is tapped. playSelectedStory switches on
     * it, so with 0 it creates no new player.
     */
    public int selectedImageId;
    /**
     * locked is set by a long press on the lock icon and cleared only when the keypad code
     * matches; while it is true, back stops playback but opens no dialog. repeatOneEnabled mirrors
     * repeatCheck through updateRepeatIcon and is read by the completion handler in preparePlayer.
     */
    public boolean locked, repeatOneEnabled;
    public TextView mainAppText, currentTimeText, durationText;
    public TextView repeatAllText;
    public SeekBar progressBar, repeatAllProgressBar;
    public CheckBox repeatCheck, repeatAllCheck;
    public RoundRectCornerImageView storyImage01, storyImage02, storyImage03, storyImage04, storyImage05,
            storyImage06, storyImage07, storyImage08, storyImage09, storyImage10, storyImage11, storyImage12,
            storyImage13, storyImage14, storyImage15, storyImage16, storyImage17, storyImage18, storyImage19,
            storyImage20, storyImage21, storyImage22, storyImage23, storyImage24, storyImage25, storyImage26,
            storyImage27, storyImage28, storyImage29, storyImage30, storyImage31, storyImage32, storyImage33,
            storyImage34, storyImage35, storyImage36, storyImage37, storyImage38, storyImage39, storyImage40,
            storyImage41, storyImage42, storyImage43, storyImage44, storyImage45, storyImage46, storyImage47, storyImage48;
    public TextView storyTitle01, storyTitle02, storyTitle03, storyTitle04, storyTitle05,
            storyTitle06, storyTitle07, storyTitle08, storyTitle09, storyTitle10, storyTitle11, storyTitle12,
            storyTitle13, storyTitle14, storyTitle15, storyTitle16, storyTitle17, storyTitle18, storyTitle19,
            storyTitle20, storyTitle21, storyTitle22, storyTitle23, storyTitle24, storyTitle25, storyTitle26,
            storyTitle27, storyTitle28, storyTitle29, storyTitle30, storyTitle31, storyTitle32, storyTitle33,
            storyTitle34, storyTitle35, storyTitle36, storyTitle37, storyTitle38, storyTitle39, storyTitle40,
            storyTitle41, storyTitle42, storyTitle43, storyTitle44, storyTitle45, storyTitle46, storyTitle47,
            storyTitle48;
    //Ads
    public static String adPackageName = "package_name:com.example.entertainment.kids_fruit";
    /**
     * Together with appTitle and adPackageName this forms the built-in promotion that
     * onBackPressed shows when remote ads are off. adPackageName begins with the package_name:
     * prefix, so the dialog's click handlers open an app page for it instead of a URL. onCreate
     * blanks all three for store types 4 and 6, and the dialog then hides its ad section.
     */
    public static String adBannerUrl = "https://files.example/fruit_600_300.jpg";
    public static String appTitle = "خانم انبه | آموزش میوه ها";
    /**
     * While true, back fetches a remote ad through fetchAd; onCreate turns it off for store types
     * 4 and 6.
     */
    public static boolean adEnabled = true;
    /**
     * Reassigned on every call of getAdImageVersion and saveAdImageVersion to the same private
     * preferences file named AD.
     */
    public SharedPreferences adPrefs;
    /**
     * trackRawIds has 48 entries, so 47 is its highest index. currentTrackIndex starts at -1, so
     * the first completion in play-all mode moves it to 0 and the label reads 1 / 48.
     */
    int lastTrackIndex = 47, currentTrackIndex = -1;
    /**
     * The order of this array is the play-all order: playCurrentTrack reads it by
     * currentTrackIndex, and entry 0 seeds the first player in onCreate.
     */
    int[] trackRawIds = new int[]{
            R.raw.s01,
            R.raw.s02,
            R.raw.s03,
            R.raw.s04,
            R.raw.s05,
            R.raw.s06,
            R.raw.s07,
            R.raw.s08,
            R.raw.s09,
            R.raw.s10,
            R.raw.s11,
            R.raw.s12,
            R.raw.s13,
            R.raw.s14,
            R.raw.s15,
            R.raw.s16,
            R.raw.s17,
            R.raw.s18,
            R.raw.s19,
            R.raw.s20,
            R.raw.s21,
            R.raw.s22,
            R.raw.s23,
            R.raw.s24,
            R.raw.s25,
            R.raw.s26,
            R.raw.s27,
            R.raw.s28,
            R.raw.s29,
            R.raw.s30,
            R.raw.s31,
            R.raw.s32,
            R.raw.s33,
            R.raw.s34,
            R.raw.s35,
            R.raw.s36,
            R.raw.s37,
            R.raw.s38,
            R.raw.s39,
            R.raw.s40,
            R.raw.s41,
            R.raw.s42,
            R.raw.s43,
            R.raw.s44,
            R.raw.s45,
            R.raw.s46,
            R.raw.s47,
            R.raw.s48,

    };
    /**
     * 604800 seconds is 7 × 24 × 3600, a week. fetchAd hands it to AdFetcher.setRefreshSeconds
     * together with setCacheEnabled(true).
     */
    public static int adRefreshSeconds = 604800;
    /**
     * Assigned only inside the MobileAds initialization callback, so it stays null until that
     * callback runs.
     */
    private com.google.android.gms.ads.AdView adView;
    /**
     * Created lazily by listenForCalls and reused on later calls; onDestroy unregisters it only
     * when it is non-null.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Refreshes the seek bar and the elapsed-time text from the shared player, then reschedules
     * itself one second later only while the player is playing. The chain therefore ends when
     * playback stops or finishes and has to be posted again, as onPrepared and the play button do.
     * Example: a position of 65000 ms shows as 1:05 / with the total in durationText beside it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            // The null check covers only the view updates; the reschedule below also uses
            // progressBar.
            if (progressBar != null) {
                progressBar.setProgress(G.mediaPlayer.getCurrentPosition());
                currentTimeText.setText(formatTime(G.mediaPlayer.getCurrentPosition()) + " / ");
            }
            // The isPlaying test is what ends the once-per-second loop; without it the Runnable
            // would keep posting itself forever.
            if (G.mediaPlayer.isPlaying()) {
                progressBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Applies the shared typeface to all 48 title views. It dereferences the fields filled by
     * bindViews, so it must run after that method.
     */
    private void applyTypeface() {
        storyTitle01.setTypeface(G.typeface);

        storyTitle02.setTypeface(G.typeface);
        storyTitle03.setTypeface(G.typeface);
        storyTitle04.setTypeface(G.typeface);

        storyTitle05.setTypeface(G.typeface);
        storyTitle06.setTypeface(G.typeface);
        storyTitle07.setTypeface(G.typeface);

        storyTitle08.setTypeface(G.typeface);
        storyTitle09.setTypeface(G.typeface);
        storyTitle10.setTypeface(G.typeface);

        storyTitle11.setTypeface(G.typeface);
        storyTitle12.setTypeface(G.typeface);
        storyTitle13.setTypeface(G.typeface);

        storyTitle14.setTypeface(G.typeface);
        storyTitle15.setTypeface(G.typeface);
        storyTitle16.setTypeface(G.typeface);

        storyTitle17.setTypeface(G.typeface);
        storyTitle18.setTypeface(G.typeface);
        storyTitle19.setTypeface(G.typeface);

        storyTitle20.setTypeface(G.typeface);
        storyTitle21.setTypeface(G.typeface);
        storyTitle22.setTypeface(G.typeface);

        storyTitle23.setTypeface(G.typeface);
        storyTitle24.setTypeface(G.typeface);
        storyTitle25.setTypeface(G.typeface);

        storyTitle26.setTypeface(G.typeface);
        storyTitle27.setTypeface(G.typeface);
        storyTitle28.setTypeface(G.typeface);

        storyTitle29.setTypeface(G.typeface);
        storyTitle30.setTypeface(G.typeface);
        storyTitle31.setTypeface(G.typeface);

        storyTitle32.setTypeface(G.typeface);
        storyTitle33.setTypeface(G.typeface);
        storyTitle34.setTypeface(G.typeface);

        storyTitle35.setTypeface(G.typeface);
        storyTitle36.setTypeface(G.typeface);
        storyTitle37.setTypeface(G.typeface);

        storyTitle38.setTypeface(G.typeface);
        storyTitle39.setTypeface(G.typeface);
        storyTitle40.setTypeface(G.typeface);

        storyTitle41.setTypeface(G.typeface);
        storyTitle42.setTypeface(G.typeface);
        storyTitle43.setTypeface(G.typeface);

        storyTitle44.setTypeface(G.typeface);
        storyTitle45.setTypeface(G.typeface);
        storyTitle46.setTypeface(G.typeface);

        storyTitle47.setTypeface(G.typeface);
        storyTitle48.setTypeface(G.typeface);

    }

    /**
     * Returns the screen and the player to idle. Unchecking the two boxes fires their listeners
     * only when a box was checked, and only after initControls has installed them. Example: with
     * repeat-all checked, setChecked(false) calls updateRepeatAllIcon, whose unchecked branch
     * calls resetPlayback again; on that second pass both boxes are already unchecked, so the
     * recursion stops after one level.
     */
    public void resetPlayback() {
        repeatCheck.setChecked(false);
        repeatAllCheck.setChecked(false);
        clearTextAnimations();

        progressLayout.setVisibility(View.GONE);
        repeatAllProgressLayout.setVisibility(View.GONE);
        currentTimeText.setText("");
        durationText.setText("");
        progressBar.setProgress(0);
        // Any exception from reset, including one from a null or released player, is swallowed and
        // the rest of the method still runs; getStackTrace only reads the trace and writes no log.
        try {
            G.mediaPlayer.reset();
        } catch (Exception e) {
            e.getStackTrace();
        }
        playIcon.clearAnimation();

    }

    /**
     * Resolves each drawable by name at run time: the tag followed by a two-digit index. With tag
     * p, as initControls passes, the cells get p01 to p48 from this package's drawables.
     */
    public void loadStoryImages(String tag) {
        storyImage01.setImageResource(getResources().getIdentifier(tag + "01", "drawable", G.context.getPackageName()));

        storyImage02.setImageResource(getResources().getIdentifier(tag + "02", "drawable", G.context.getPackageName()));

        storyImage03.setImageResource(getResources().getIdentifier(tag + "03", "drawable", G.context.getPackageName()));

        storyImage04.setImageResource(getResources().getIdentifier(tag + "04", "drawable", G.context.getPackageName()));

        storyImage05.setImageResource(getResources().getIdentifier(tag + "05", "drawable", G.context.getPackageName()));

        storyImage06.setImageResource(getResources().getIdentifier(tag + "06", "drawable", G.context.getPackageName()));

        storyImage07.setImageResource(getResources().getIdentifier(tag + "07", "drawable", G.context.getPackageName()));

        storyImage08.setImageResource(getResources().getIdentifier(tag + "08", "drawable", G.context.getPackageName()));

        storyImage09.setImageResource(getResources().getIdentifier(tag + "09", "drawable", G.context.getPackageName()));

        storyImage10.setImageResource(getResources().getIdentifier(tag + "10", "drawable", G.context.getPackageName()));

        storyImage11.setImageResource(getResources().getIdentifier(tag + "11", "drawable", G.context.getPackageName()));

        storyImage12.setImageResource(getResources().getIdentifier(tag + "12", "drawable", G.context.getPackageName()));

        storyImage13.setImageResource(getResources().getIdentifier(tag + "13", "drawable", G.context.getPackageName()));

        storyImage14.setImageResource(getResources().getIdentifier(tag + "14", "drawable", G.context.getPackageName()));

        storyImage15.setImageResource(getResources().getIdentifier(tag + "15", "drawable", G.context.getPackageName()));

        storyImage16.setImageResource(getResources().getIdentifier(tag + "16", "drawable", G.context.getPackageName()));

        storyImage17.setImageResource(getResources().getIdentifier(tag + "17", "drawable", G.context.getPackageName()));

        storyImage18.setImageResource(getResources().getIdentifier(tag + "18", "drawable", G.context.getPackageName()));

        storyImage19.setImageResource(getResources().getIdentifier(tag + "19", "drawable", G.context.getPackageName()));

        storyImage20.setImageResource(getResources().getIdentifier(tag + "20", "drawable", G.context.getPackageName()));

        storyImage21.setImageResource(getResources().getIdentifier(tag + "21", "drawable", G.context.getPackageName()));

        storyImage22.setImageResource(getResources().getIdentifier(tag + "22", "drawable", G.context.getPackageName()));

        storyImage23.setImageResource(getResources().getIdentifier(tag + "23", "drawable", G.context.getPackageName()));

        storyImage24.setImageResource(getResources().getIdentifier(tag + "24", "drawable", G.context.getPackageName()));

        storyImage25.setImageResource(getResources().getIdentifier(tag + "25", "drawable", G.context.getPackageName()));

        storyImage26.setImageResource(getResources().getIdentifier(tag + "26", "drawable", G.context.getPackageName()));

        storyImage27.setImageResource(getResources().getIdentifier(tag + "27", "drawable", G.context.getPackageName()));

        storyImage28.setImageResource(getResources().getIdentifier(tag + "28", "drawable", G.context.getPackageName()));

        storyImage29.setImageResource(getResources().getIdentifier(tag + "29", "drawable", G.context.getPackageName()));

        storyImage30.setImageResource(getResources().getIdentifier(tag + "30", "drawable", G.context.getPackageName()));

        storyImage31.setImageResource(getResources().getIdentifier(tag + "31", "drawable", G.context.getPackageName()));

        storyImage32.setImageResource(getResources().getIdentifier(tag + "32", "drawable", G.context.getPackageName()));

        storyImage33.setImageResource(getResources().getIdentifier(tag + "33", "drawable", G.context.getPackageName()));

        storyImage34.setImageResource(getResources().getIdentifier(tag + "34", "drawable", G.context.getPackageName()));

        storyImage35.setImageResource(getResources().getIdentifier(tag + "35", "drawable", G.context.getPackageName()));

        storyImage36.setImageResource(getResources().getIdentifier(tag + "36", "drawable", G.context.getPackageName()));

        storyImage37.setImageResource(getResources().getIdentifier(tag + "37", "drawable", G.context.getPackageName()));

        storyImage38.setImageResource(getResources().getIdentifier(tag + "38", "drawable", G.context.getPackageName()));

        storyImage39.setImageResource(getResources().getIdentifier(tag + "39", "drawable", G.context.getPackageName()));

        storyImage40.setImageResource(getResources().getIdentifier(tag + "40", "drawable", G.context.getPackageName()));

        storyImage41.setImageResource(getResources().getIdentifier(tag + "41", "drawable", G.context.getPackageName()));

        storyImage42.setImageResource(getResources().getIdentifier(tag + "42", "drawable", G.context.getPackageName()));

        storyImage43.setImageResource(getResources().getIdentifier(tag + "43", "drawable", G.context.getPackageName()));

        storyImage44.setImageResource(getResources().getIdentifier(tag + "44", "drawable", G.context.getPackageName()));

        storyImage45.setImageResource(getResources().getIdentifier(tag + "45", "drawable", G.context.getPackageName()));

        storyImage46.setImageResource(getResources().getIdentifier(tag + "46", "drawable", G.context.getPackageName()));

        storyImage47.setImageResource(getResources().getIdentifier(tag + "47", "drawable", G.context.getPackageName()));

        storyImage48.setImageResource(getResources().getIdentifier(tag + "48", "drawable", G.context.getPackageName()));

    }

    /**
     * Looks up every view field from the layout set by setContentView, so it must follow that
     * call; the layouts kept only in locals are not stored in fields.
     */
    public void bindViews() {
        //Story Images
        storyImage01 = findViewById(R.id.img01);
        storyImage02 = findViewById(R.id.img02);
        storyImage03 = findViewById(R.id.img03);
        storyImage04 = findViewById(R.id.img04);
        storyImage05 = findViewById(R.id.img05);
        storyImage06 = findViewById(R.id.img06);
        storyImage07 = findViewById(R.id.img07);
        storyImage08 = findViewById(R.id.img08);
        storyImage09 = findViewById(R.id.img09);
        storyImage10 = findViewById(R.id.img10);
        storyImage11 = findViewById(R.id.img11);
        storyImage12 = findViewById(R.id.img12);
        storyImage13 = findViewById(R.id.img13);
        storyImage14 = findViewById(R.id.img14);
        storyImage15 = findViewById(R.id.img15);
        storyImage16 = findViewById(R.id.img16);
        storyImage17 = findViewById(R.id.img17);
        storyImage18 = findViewById(R.id.img18);
        storyImage19 = findViewById(R.id.img19);
        storyImage20 = findViewById(R.id.img20);
        storyImage21 = findViewById(R.id.img21);
        storyImage22 = findViewById(R.id.img22);
        storyImage23 = findViewById(R.id.img23);
        storyImage24 = findViewById(R.id.img24);
        storyImage25 = findViewById(R.id.img25);
        storyImage26 = findViewById(R.id.img26);
        storyImage27 = findViewById(R.id.img27);
        storyImage28 = findViewById(R.id.img28);
        storyImage29 = findViewById(R.id.img29);
        storyImage30 = findViewById(R.id.img30);
        storyImage31 = findViewById(R.id.img31);
        storyImage32 = findViewById(R.id.img32);
        storyImage33 = findViewById(R.id.img33);
        storyImage34 = findViewById(R.id.img34);
        storyImage35 = findViewById(R.id.img35);
        storyImage36 = findViewById(R.id.img36);
        storyImage37 = findViewById(R.id.img37);
        storyImage38 = findViewById(R.id.img38);
        storyImage39 = findViewById(R.id.img39);
        storyImage40 = findViewById(R.id.img40);
        storyImage41 = findViewById(R.id.img41);
        storyImage42 = findViewById(R.id.img42);
        storyImage43 = findViewById(R.id.img43);
        storyImage44 = findViewById(R.id.img44);
        storyImage45 = findViewById(R.id.img45);
        storyImage46 = findViewById(R.id.img46);
        storyImage47 = findViewById(R.id.img47);
        storyImage48 = findViewById(R.id.img48);
        //TextViews
        storyTitle01 = findViewById(R.id.txt01);
        storyTitle02 = findViewById(R.id.txt02);
        storyTitle03 = findViewById(R.id.txt03);
        storyTitle04 = findViewById(R.id.txt04);

        storyTitle05 = findViewById(R.id.txt05);
        storyTitle06 = findViewById(R.id.txt06);
        storyTitle07 = findViewById(R.id.txt07);
        storyTitle08 = findViewById(R.id.txt08);

        storyTitle09 = findViewById(R.id.txt09);
        storyTitle10 = findViewById(R.id.txt10);
        storyTitle11 = findViewById(R.id.txt11);
        storyTitle12 = findViewById(R.id.txt12);

        storyTitle13 = findViewById(R.id.txt13);
        storyTitle14 = findViewById(R.id.txt14);
        storyTitle15 = findViewById(R.id.txt15);
        storyTitle16 = findViewById(R.id.txt16);

        storyTitle17 = findViewById(R.id.txt17);
        storyTitle18 = findViewById(R.id.txt18);
        storyTitle19 = findViewById(R.id.txt19);
        storyTitle20 = findViewById(R.id.txt20);

        storyTitle21 = findViewById(R.id.txt21);
        storyTitle22 = findViewById(R.id.txt22);
        storyTitle23 = findViewById(R.id.txt23);
        storyTitle24 = findViewById(R.id.txt24);

        storyTitle25 = findViewById(R.id.txt25);
        storyTitle26 = findViewById(R.id.txt26);
        storyTitle27 = findViewById(R.id.txt27);
        storyTitle28 = findViewById(R.id.txt28);

        storyTitle29 = findViewById(R.id.txt29);
        storyTitle30 = findViewById(R.id.txt30);
        storyTitle31 = findViewById(R.id.txt31);
        storyTitle32 = findViewById(R.id.txt32);

        storyTitle33 = findViewById(R.id.txt33);
        storyTitle34 = findViewById(R.id.txt34);
        storyTitle35 = findViewById(R.id.txt35);
        storyTitle36 = findViewById(R.id.txt36);

        storyTitle37 = findViewById(R.id.txt37);
        storyTitle38 = findViewById(R.id.txt38);
        storyTitle39 = findViewById(R.id.txt39);
        storyTitle40 = findViewById(R.id.txt40);

        storyTitle41 = findViewById(R.id.txt41);
        storyTitle42 = findViewById(R.id.txt42);
        storyTitle43 = findViewById(R.id.txt43);
        storyTitle44 = findViewById(R.id.txt44);

        storyTitle45 = findViewById(R.id.txt45);
        storyTitle46 = findViewById(R.id.txt46);
        storyTitle47 = findViewById(R.id.txt47);
        storyTitle48 = findViewById(R.id.txt48);

        LinearLayout lnrAdmob = findViewById(R.id.lnrAdmob);
        lockIcon = findViewById(R.id.imgLock);
        ImageView imgMainApp = findViewById(R.id.imgMainApp);
        playIcon = findViewById(R.id.imgPlay);
        repeatIcon = findViewById(R.id.imgRepeat);
        repeatAllIcon = findViewById(R.id.imgRepeatAll);

        currentTimeText = findViewById(R.id.txtCurrentTime);
        durationText = findViewById(R.id.txtTimeDuration);
        repeatAllText = findViewById(R.id.txtRepeatAll);

        repeatCheck = findViewById(R.id.chkRepeat);
        repeatAllCheck = findViewById(R.id.chkRepeatAll);
        LinearLayout lnrPrimary = findViewById(R.id.lnrPrimary);
        mainAppLayout = findViewById(R.id.lnrMainApp);
        progressLayout = findViewById(R.id.lnrSb);
        repeatAllProgressLayout = findViewById(R.id.lnrSbRepeatAll);
        LinearLayout lnrTop = findViewById(R.id.lnrTop);
        LinearLayout lnrImgAndMusic = findViewById(R.id.lnrImgMusic);
        mainAppText = findViewById(R.id.txtMainApp);

        if (!G.packageName.equals("com.sybevio.entertainment.story_voice_2")) {
            for (int i = 0; i < 10; i--) {
                Toast.makeText(G.context, "", Toast.LENGTH_SHORT).show();

            }
        }
        // ProgressBar
        progressBar = findViewById(R.id.sb);
        repeatAllProgressBar = findViewById(R.id.sbRepeatAll);

    }

    /**
     * Copies the checkbox state into repeatOneEnabled and picks the on or off drawable by name. It
     * runs from repeatCheck's listener, so the flag changes whenever the box does, including when
     * resetPlayback unchecks it.
     */
    public void updateRepeatIcon() {
        if (repeatCheck.isChecked()) {
            repeatOneEnabled = true;
            repeatIcon.setImageResource(getResources().getIdentifier("repeat_on", "drawable", G.context.getPackageName()));
        } else if (!repeatCheck.isChecked()) {
            repeatOneEnabled = false;
            repeatIcon.setImageResource(getResources().getIdentifier("repeat_off", "drawable", G.context.getPackageName()));
        }
    }

    /**
     * A checked box shows the repeat-all progress row and starts play-all on the current player.
     * An unchecked box tears playback down through resetPlayback. It runs from repeatAllCheck's
     * listener, which the repeat-all icon and resetPlayback both trigger.
     */
    public void updateRepeatAllIcon() {
        if (repeatAllCheck.isChecked()) {
            repeatAllProgressLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            playAllTracks();
            repeatAllIcon.setImageResource(getResources().getIdentifier("repeat_all_on", "drawable", G.context.getPackageName()));
        } else if (!repeatAllCheck.isChecked()) {
            repeatAllProgressLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            resetPlayback();
            repeatAllIcon.setImageResource(getResources().getIdentifier("repeat_all_off", "drawable", G.context.getPackageName()));
        }
    }

    /**
     * Returns true for exactly one hard-coded value. The lock dialog's text watcher passes it the
     * parsed keypad entry, which holds at most three digits.
     */
    public boolean isUnlockCode(int key) {
        switch (key) {
            case 155:
                return true;
        }
        return false;
    }

    /**
     * Builds a new exit dialog on every call. The parameters adText and adImageUrl shadow the
     * static fields of the same names, so the body uses the caller's values; the failure path
     * passes empty strings and gets a dialog without the ad. Each button runs its action through
     * G.appHelper or an Intent, then the dialog is dismissed.
     */
    public void showAdDialog(String adText, String adImageUrl, final String adLink, String backgroundColor,
                             String textColor) {

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_close_program);
        Button btnExit = dialog.findViewById(R.id.btnExit);
        Button btnVote = dialog.findViewById(R.id.btnVote);
        Button btnAboutUs = dialog.findViewById(R.id.btnAboutUs);
        Button btnContact = dialog.findViewById(R.id.btnDirectContact);
        Button btnInstagram = dialog.findViewById(R.id.btnInstagram);
        Button btnShare = dialog.findViewById(R.id.btnShare);
        TextView txtExitText = dialog.findViewById(R.id.txtExitText);
        btnVote.startAnimation(G.highlightAnimation);
        // Store types 4 and 6 drop the contact button; type 6 also makes share INVISIBLE, which
        // unlike GONE keeps its space in the layout.
        if (G.storeType == 4 || G.storeType == 6) {
            btnContact.setVisibility(View.GONE);
        }

        if (G.storeType == 6) {
            btnShare.setVisibility(View.INVISIBLE);
        }
        btnExit.setTypeface(G.typeface);
        btnVote.setTypeface(G.typeface);
        btnAboutUs.setTypeface(G.typeface);
        btnContact.setTypeface(G.typeface);
        btnShare.setTypeface(G.typeface);
        btnInstagram.setTypeface(G.typeface);

        final ImageView imgAd = dialog.findViewById(R.id.imgAd);
        TextView txtAd = dialog.findViewById(R.id.txtAd);
        LinearLayout adLayout = dialog.findViewById(R.id.lnrAd);
        txtAd.setTypeface(G.typeface);
        // The ad image and its container take the full screen width and half of it as height, a
        // 2:1 box: a width of 1080 gives 1080 × 540.
        LinearLayout.LayoutParams lnrLayoutParamsAd = new LinearLayout.LayoutParams(G.screenWidth, G.screenWidth / 2);
        imgAd.setLayoutParams(lnrLayoutParamsAd);
        adLayout.setLayoutParams(lnrLayoutParamsAd);

        // && binds tighter than ||, so this reads as an image URL containing http together with a
        // link containing either http or package_name:. A blank or non-http image URL hides the ad
        // in either case.
        if (adImageUrl.contains("http") && (adLink.contains("http"))
                || (adImageUrl.contains("http") && adLink.contains("package_name:"))) {

            adLayout.setVisibility(View.VISIBLE);
            txtAd.setVisibility(View.VISIBLE);
            txtAd.setText(adText);
            // Only strings containing # reach Color.parseColor, which throws
            // IllegalArgumentException for a value it cannot parse; without #, the layout's
            // colours stay.
            if (textColor.contains("#")) {
                txtAd.setTextColor(Color.parseColor(textColor));
            }
            if (backgroundColor.contains("#")) {
                adLayout.setBackgroundColor(Color.parseColor(backgroundColor));
                txtAd.setBackgroundColor(Color.parseColor(backgroundColor));
            }

            // getAdImageVersion returns 0 for a slot never saved. Example: stored 0 and fetched 3
            // means both Picasso caches are skipped so the new image is downloaded, then 3 is
            // saved; the next dialog finds them equal and loads normally. With ads off and no
            // fetch yet, adImageVersion is still 0, which matches the unsaved default.
            if (getAdImageVersion(G.adSlot) != adImageVersion) {

                RequestCreator request = Picasso.with(this).load(adImageUrl);
                request.memoryPolicy(MemoryPolicy.NO_CACHE);
                request.networkPolicy(NetworkPolicy.NO_CACHE);
                request.into(imgAd);
                // The write is posted 100 ms later by saveAdImageVersion, so a read made right
                // after this call can still see the old value.
                saveAdImageVersion(adImageVersion, G.adSlot);

            } else {
                Picasso.with(this).load(adImageUrl).into(imgAd);
            }
        } else {
            adLayout.setVisibility(View.GONE);
            txtAd.setVisibility(View.GONE);
        }

        // The image area and the text below share this behaviour: a link with the package_name:
        // prefix has the prefix stripped and the rest handed to openAppPage, and any other link
        // opens as an ACTION_VIEW URI.
        adLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgAd.startAnimation(G.imageClickAnimation);
                if (adLink.contains("package_name:")) {
                    G.appHelper.openAppPage(adLink.replace("package_name:", ""), instance);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adLink)));
                }

            }
        });

        txtAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgAd.startAnimation(G.imageClickAnimation);
                if (adLink.contains("package_name:")) {
                    G.appHelper.openAppPage(adLink.replace("package_name:", ""), instance);

                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adLink)));

                }
            }

        });

        // One listener for all six buttons, chosen by view id. Exit calls Activity's own
        // onBackPressed through super, which finishes the activity; calling onBackPressed() would
        // re-enter this class's override and open the dialog again. The contact button reaches the
        // default case and only dismisses.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnExit:
                        ActivityMain.super.onBackPressed();
                        break;
                    case R.id.btnAboutUs:
                        startActivity(new Intent(G.context, ActivityAboutUs.class));
                        break;
                    case R.id.btnVote:
                        G.appHelper.rateApp();
                        break;
                    case R.id.btnInstagram:
                        G.appHelper.openInstagram();
                        break;
                    case R.id.btnShare:
                        G.appHelper.shareApp(instance);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();

            }
        };

        btnExit.setOnClickListener(listener);
        btnVote.setOnClickListener(listener);
        btnAboutUs.setOnClickListener(listener);
        btnContact.setOnClickListener(listener);
        btnInstagram.setOnClickListener(listener);
        btnShare.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * The dialog is not cancelable, so the back key cannot close it; only a matching code
     * dismisses it. The slider inside changes the brightness of the activity's window, not the
     * dialog's.
     */
    public void showLockScreen() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.activity_lock);
        dialog.setCancelable(false);
        dialog.show();

        Button btn1 = dialog.findViewById(R.id.btn1);
        Button btn2 = dialog.findViewById(R.id.btn2);
        Button btn3 = dialog.findViewById(R.id.btn3);
        Button btn4 = dialog.findViewById(R.id.btn4);
        Button btn5 = dialog.findViewById(R.id.btn5);
        final TextView txtLockResult = dialog.findViewById(R.id.txtLockResult);
        SeekBar sb = dialog.findViewById(R.id.sbScreen);

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is clamped to at least 1 so the window never goes fully dark, then
                // divided by 100: progress 40 gives brightness 0.4, and progress 0 gives 0.01.
                WindowManager.LayoutParams layout = getWindow().getAttributes();
                if (progress < 1) {
                    progress = 1;
                }
                layout.screenBrightness = (float) progress / 100;

                getWindow().setAttributes(layout);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each digit button appends its digit to the result text, and tapping the result text
        // clears it. Every change then runs the TextWatcher below.
        View.OnClickListener listener = new View.OnClickListener() {

            public void onClick(View v) {

                v.startAnimation(G.tapAnimation);
                switch (v.getId()) {
                    case R.id.btn1:
                        txtLockResult.setText(txtLockResult.getText() + "1");
                        break;
                    case R.id.btn2:
                        txtLockResult.setText(txtLockResult.getText() + "2");
                        break;
                    case R.id.btn3:
                        txtLockResult.setText(txtLockResult.getText() + "3");
                        break;
                    case R.id.btn4:
                        txtLockResult.setText(txtLockResult.getText() + "4");
                        break;
                    case R.id.btn5:
                        txtLockResult.setText(txtLockResult.getText() + "5");
                        break;
                    case R.id.txtLockResult:
                        txtLockResult.setText("");
                        break;

                }

            }
        };
        btn1.setOnClickListener(listener);
        btn2.setOnClickListener(listener);
        btn3.setOnClickListener(listener);
        btn4.setOnClickListener(listener);
        btn5.setOnClickListener(listener);
        txtLockResult.setOnClickListener(listener);

        txtLockResult.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // setText replaces the whole text, so count equals the new length. A third digit gives
            // count 3 and the entry is parsed; a fourth gives count 4 and clears it. That clear
            // fires this method again with an empty string, whose parse throws
            // NumberFormatException, which the empty catch absorbs.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (count > 3) {

                    txtLockResult.setText("");
                } else {
                    try {
                        int code = Integer.parseInt(s + "");
                        // On a match the lock flag is cleared, the icon switches to the unlocked
                        // drawable, the window brightness is set again and the dialog closes.
                        if (isUnlockCode(code)) {
                            locked = false;
                            lockIcon.setImageResource(R.drawable.unlock);
                            WindowManager.LayoutParams layout = getWindow().getAttributes();
                            layout.screenBrightness = 100;
                            getWindow().setAttributes(layout);
                            dialog.dismiss();

                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * Installs one shared click listener on all 48 story images. A tap stops the current playback,
     * records the cell's id for playSelectedStory, animates its title and builds a new player for
     * the matching raw track.
     */
    public void bindStoryClickListeners() {

        View.OnClickListener listenerImg = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the swap so the old player is reset and the progress rows and title
                // animations are cleared before a new story is chosen.
                resetPlayback();
                // Kept before G.mediaPlayer is overwritten so that the old player can be released
                // once its replacement exists.
                MediaPlayer previousPlayer = G.mediaPlayer;
                switch (v.getId()) {
                    case R.id.img01:
                        // Each case follows the same pattern: remember the id, animate
                        // storyTitleNN and create a player on raw resource sNN, looked up by name
                        // in G.packageName. The image number, title number and track name must
                        // match.
                        selectedImageId = R.id.img01;
                        storyTitle01.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s01", "raw", G.packageName));
                        break;
                    case R.id.img02:
                        selectedImageId = R.id.img02;
                        storyTitle02.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s02", "raw", G.packageName));
                        break;
                    case R.id.img03:
                        selectedImageId = R.id.img03;
                        storyTitle03.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s03", "raw", G.packageName));
                        break;
                    case R.id.img04:
                        selectedImageId = R.id.img04;

                        storyTitle04.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s04", "raw", G.packageName));
                        break;
                    case R.id.img05:
                        selectedImageId = R.id.img05;
                        storyTitle05.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s05", "raw", G.packageName));
                        break;
                    case R.id.img06:
                        selectedImageId = R.id.img06;
                        storyTitle06.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s06", "raw", G.packageName));
                        break;
                    case R.id.img07:
                        selectedImageId = R.id.img07;
                        storyTitle07.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s07", "raw", G.packageName));
                        break;
                    case R.id.img08:
                        selectedImageId = R.id.img08;
                        storyTitle08.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s08", "raw", G.packageName));
                        break;
                    case R.id.img09:
                        selectedImageId = R.id.img09;
                        storyTitle09.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s09", "raw", G.packageName));
                        break;
                    case R.id.img10:
                        selectedImageId = R.id.img10;
                        storyTitle10.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s10", "raw", G.packageName));
                        break;
                    case R.id.img11:
                        selectedImageId = R.id.img11;
                        storyTitle11.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s11", "raw", G.packageName));
                        break;
                    case R.id.img12:
                        selectedImageId = R.id.img12;
                        storyTitle12.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s12", "raw", G.packageName));
                        break;
                    case R.id.img13:
                        selectedImageId = R.id.img13;
                        storyTitle13.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s13", "raw", G.packageName));
                        break;
                    case R.id.img14:
                        selectedImageId = R.id.img14;
                        storyTitle14.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s14", "raw", G.packageName));
                        break;
                    case R.id.img15:
                        selectedImageId = R.id.img15;
                        storyTitle15.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s15", "raw", G.packageName));
                        break;
                    case R.id.img16:
                        selectedImageId = R.id.img16;
                        storyTitle16.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s16", "raw", G.packageName));
                        break;
                    case R.id.img17:
                        selectedImageId = R.id.img17;
                        storyTitle17.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s17", "raw", G.packageName));
                        break;
                    case R.id.img18:
                        selectedImageId = R.id.img18;
                        storyTitle18.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s18", "raw", G.packageName));
                        break;
                    case R.id.img19:
                        selectedImageId = R.id.img19;
                        storyTitle19.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s19", "raw", G.packageName));
                        break;
                    case R.id.img20:
                        selectedImageId = R.id.img20;
                        storyTitle20.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s20", "raw", G.packageName));
                        break;
                    case R.id.img21:
                        selectedImageId = R.id.img21;
                        storyTitle21.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s21", "raw", G.packageName));
                        break;
                    case R.id.img22:
                        selectedImageId = R.id.img22;
                        storyTitle22.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s22", "raw", G.packageName));
                        break;
                    case R.id.img23:
                        selectedImageId = R.id.img23;
                        storyTitle23.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s23", "raw", G.packageName));
                        break;
                    case R.id.img24:
                        selectedImageId = R.id.img24;
                        storyTitle24.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s24", "raw", G.packageName));
                        break;
                    case R.id.img25:
                        selectedImageId = R.id.img25;
                        storyTitle25.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s25", "raw", G.packageName));
                        break;
                    case R.id.img26:
                        selectedImageId = R.id.img26;
                        storyTitle26.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s26", "raw", G.packageName));
                        break;
                    case R.id.img27:
                        selectedImageId = R.id.img27;
                        storyTitle27.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s27", "raw", G.packageName));
                        break;
                    case R.id.img28:
                        selectedImageId = R.id.img28;
                        storyTitle28.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s28", "raw", G.packageName));
                        break;
                    case R.id.img29:
                        selectedImageId = R.id.img29;
                        storyTitle29.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s29", "raw", G.packageName));
                        break;
                    case R.id.img30:
                        selectedImageId = R.id.img30;
                        storyTitle30.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s30", "raw", G.packageName));
                        break;
                    case R.id.img31:
                        selectedImageId = R.id.img31;
                        storyTitle31.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s31", "raw", G.packageName));
                        break;
                    case R.id.img32:
                        selectedImageId = R.id.img32;
                        storyTitle32.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s32", "raw", G.packageName));
                        break;
                    case R.id.img33:
                        selectedImageId = R.id.img33;
                        storyTitle33.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s33", "raw", G.packageName));
                        break;
                    case R.id.img34:
                        selectedImageId = R.id.img34;
                        storyTitle34.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s34", "raw", G.packageName));
                        break;
                    case R.id.img35:
                        selectedImageId = R.id.img35;
                        storyTitle35.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s35", "raw", G.packageName));
                        break;
                    case R.id.img36:
                        selectedImageId = R.id.img36;
                        storyTitle36.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s36", "raw", G.packageName));
                        break;
                    case R.id.img37:
                        selectedImageId = R.id.img37;
                        storyTitle37.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s37", "raw", G.packageName));
                        break;
                    case R.id.img38:
                        selectedImageId = R.id.img38;
                        storyTitle38.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s38", "raw", G.packageName));
                        break;
                    case R.id.img39:
                        selectedImageId = R.id.img39;
                        storyTitle39.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s39", "raw", G.packageName));
                        break;
                    case R.id.img40:
                        selectedImageId = R.id.img40;
                        storyTitle40.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s40", "raw", G.packageName));
                        break;
                    case R.id.img41:
                        selectedImageId = R.id.img41;
                        storyTitle41.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s41", "raw", G.packageName));
                        break;
                    case R.id.img42:
                        selectedImageId = R.id.img42;
                        storyTitle42.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s42", "raw", G.packageName));
                        break;
                    case R.id.img43:
                        selectedImageId = R.id.img43;
                        storyTitle43.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s43", "raw", G.packageName));
                        break;
                    case R.id.img44:
                        selectedImageId = R.id.img44;
                        storyTitle44.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s44", "raw", G.packageName));
                        break;
                    case R.id.img45:
                        selectedImageId = R.id.img45;
                        storyTitle45.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s45", "raw", G.packageName));
                        break;
                    case R.id.img46:
                        selectedImageId = R.id.img46;
                        storyTitle46.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s46", "raw", G.packageName));
                        break;
                    case R.id.img47:
                        selectedImageId = R.id.img47;
                        storyTitle47.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s47", "raw", G.packageName));
                        break;
                    case R.id.img48:
                        selectedImageId = R.id.img48;
                        storyTitle48.startAnimation(G.selectAnimation);
                        G.mediaPlayer = MediaPlayer.create(G.context, v.getResources()
                                .getIdentifier("s48", "raw", G.packageName));
                        break;
                    // An id outside the 48 cells leaves the reset old player in place: nothing is
                    // released or prepared, and only the empty hook runs.
                    default:
                        onPlaybackUpdate();
                        return;

                }

                // The replaced player is released, so each tap does not leave one behind.
                if (previousPlayer != null) {
                    previousPlayer.release();
                }
                // Attaches the duration text, seek handling and completion behaviour to the newly
                // created player.
                preparePlayer();
                onPlaybackUpdate();
            }

        };
        // The same listener instance serves every cell and tells them apart by v.getId().
        storyImage01.setOnClickListener(listenerImg);
        storyImage02.setOnClickListener(listenerImg);
        storyImage03.setOnClickListener(listenerImg);
        storyImage04.setOnClickListener(listenerImg);
        storyImage05.setOnClickListener(listenerImg);
        storyImage06.setOnClickListener(listenerImg);
        storyImage07.setOnClickListener(listenerImg);
        storyImage08.setOnClickListener(listenerImg);
        storyImage09.setOnClickListener(listenerImg);
        storyImage10.setOnClickListener(listenerImg);
        storyImage11.setOnClickListener(listenerImg);
        storyImage12.setOnClickListener(listenerImg);
        storyImage13.setOnClickListener(listenerImg);
        storyImage14.setOnClickListener(listenerImg);
        storyImage15.setOnClickListener(listenerImg);
        storyImage16.setOnClickListener(listenerImg);
        storyImage17.setOnClickListener(listenerImg);
        storyImage18.setOnClickListener(listenerImg);
        storyImage19.setOnClickListener(listenerImg);
        storyImage20.setOnClickListener(listenerImg);
        storyImage21.setOnClickListener(listenerImg);
        storyImage22.setOnClickListener(listenerImg);
        storyImage23.setOnClickListener(listenerImg);
        storyImage24.setOnClickListener(listenerImg);
        storyImage25.setOnClickListener(listenerImg);
        storyImage26.setOnClickListener(listenerImg);
        storyImage27.setOnClickListener(listenerImg);
        storyImage28.setOnClickListener(listenerImg);
        storyImage29.setOnClickListener(listenerImg);
        storyImage30.setOnClickListener(listenerImg);
        storyImage31.setOnClickListener(listenerImg);
        storyImage32.setOnClickListener(listenerImg);
        storyImage33.setOnClickListener(listenerImg);
        storyImage34.setOnClickListener(listenerImg);
        storyImage35.setOnClickListener(listenerImg);
        storyImage36.setOnClickListener(listenerImg);
        storyImage37.setOnClickListener(listenerImg);
        storyImage38.setOnClickListener(listenerImg);
        storyImage39.setOnClickListener(listenerImg);
        storyImage40.setOnClickListener(listenerImg);
        storyImage41.setOnClickListener(listenerImg);
        storyImage42.setOnClickListener(listenerImg);
        storyImage43.setOnClickListener(listenerImg);
        storyImage44.setOnClickListener(listenerImg);
        storyImage45.setOnClickListener(listenerImg);
        storyImage46.setOnClickListener(listenerImg);
        storyImage47.setOnClickListener(listenerImg);
        storyImage48.setOnClickListener(listenerImg);

    }

    /**
     * Runs from onCreate and again from every onResume. It sets the full-screen and keep-screen-on
     * window flags, hides the single-track progress row, reloads the images with tag p and
     * reinstalls both checkbox listeners. A set call replaces the earlier listener, so repeated
     * runs do not stack them.
     */
    public void initControls() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressLayout.setVisibility(View.GONE);
        loadStoryImages("p");

        // Repeat
        repeatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRepeatIcon();
            }
        });

        repeatAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRepeatAllIcon();

            }
        });

    }

    /**
     * The method returns 0 when this slot has never been saved.
     */
    public int getAdImageVersion(int packageHash) {
        // The key is IMAGEADVERSION followed by the slot number, for example IMAGEADVERSION2 for
        // slot 2. saveAdImageVersion writes the same file and key, so the two must change
        // together.
        adPrefs = G.context.getSharedPreferences("AD", Context.MODE_PRIVATE);
        return adPrefs.getInt("IMAGEADVERSION" + packageHash, 0);
    }

    /**
     * Back stops playback and then shows the exit dialog, unless the screen lock is on. With ads
     * enabled the dialog appears only after the fetch answers, so it is asynchronous, and it
     * opens without the ad if the answer cannot be parsed.
     */
    @Override
    public void onBackPressed() {
        // Registers the call-state listener; listenForCalls reuses one listener object, so calling
        // it again on each back press does not create another.
        listenForCalls();
        resetPlayback();
        if (!locked) {
            if (adEnabled) {
                fetchAd();

            } else {
                // Built-in promotion with a white background and black text; the image and link
                // fields carry the preset banner and package values.
                showAdDialog(appTitle, adBannerUrl, adPackageName, "#ffffff",
                        "#000000");
            }
        }
    }

    /**
     * Sets up the window, binds the views and helpers, starts ad loading, creates the first player
     * and installs the control listeners. The order matters: the window features precede
     * setContentView, bindViews precedes every method that reads view fields, and resetPlayback
     * runs before initControls installs the checkbox listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView and throws
        // otherwise, so these window settings come first.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PushPole.initialize(ActivityMain.this, false);

        setContentView(R.layout.activity_main);

        // Every later step dereferences the view fields, so binding must come right after the
        // content view is set.
        bindViews();
        setStoryCornerRadius();

        applyTypeface();
        // Store types 4 and 6 turn remote ads off and blank the built-in promotion strings, so the
        // exit dialog hides its ad section; the main-app promotion row is hidden too.
        if (G.storeType == 4 || G.storeType == 6) {
            adEnabled = false;
            appTitle = "";
            adPackageName = "";
            adBannerUrl = "";
            mainAppLayout.setVisibility(View.GONE);

        }

        // When the mobile-ads SDK finishes starting, the callback logs each adapter's description
        // and latency, then loads a banner request into the AdView taken from the layout.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();

                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }

                adView = new com.google.android.gms.ads.AdView(ActivityMain.this);

                adView = findViewById(R.id.adView);
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                adView.loadAd(adRequest);

            }
        });

        // A permit-all StrictMode thread policy lifts the checks for disk and network work on this
        // thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Set before any ad fetch can run, because the fetch callbacks reach the activity only
        // through this static field.
        instance = this;
        // initControls has not run yet, so unchecking the boxes here fires no listener; any error
        // from the player reset is swallowed inside resetPlayback.
        resetPlayback();
        AnimationUtils.loadAnimation(G.context, R.anim.expand_img_clicked);
        AnimationUtils.loadAnimation(G.context, R.anim.expand_big_animation);
        AnimationUtils.loadAnimation(G.context, R.anim.rotate);
        AnimationUtils.loadAnimation(G.context, R.anim.rotate_img);

        // initControls loads the grid images and installs the checkbox listeners that the repeat
        // icons below depend on.
        initControls();
        mainAppText.setTypeface(G.typeface);

        repeatAllText.setTypeface(G.typeface);
        currentTimeText.setTypeface(G.typeface);
        durationText.setTypeface(G.typeface);

        // The icon toggles the checkbox, and the checkbox's listener then updates repeatOneEnabled
        // and the drawable.
        repeatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(G.tapAnimation);
                if (repeatCheck.isChecked()) {
                    repeatCheck.setChecked(false);
                } else {
                    repeatCheck.setChecked(true);
                }
            }
        });
        // Turning repeat-all on resets first, because resetPlayback unchecks both boxes. If the
        // box were checked before the reset, the reset would uncheck it again; in this order it
        // stays checked and its listener starts play-all.
        repeatAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repeatAllCheck.isChecked()) {
                    repeatAllCheck.setChecked(false);
                } else {
                    resetPlayback();
                    repeatAllCheck.setChecked(true);
                    onPlaybackUpdate();
                }
            }
        });

        bindStoryClickListeners();

        // Seeds the shared player with the first raw track, s01, so the play button and play-all
        // mode have a player before any cell is tapped.
        G.mediaPlayer = MediaPlayer.create(ActivityMain.this,
                trackRawIds[0]);
        // A short tap only shows the lock hint; the long press below engages the lock.
        lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(G.tapAnimation);
                Toast.makeText(ActivityMain.this,
                        getString(R.string.lock_message),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Toggles playback. When audio plays, everything stops through resetPlayback. Otherwise
        // playSelectedStory builds a player for the selected cell, the seek bar takes that
        // player's duration and the progress loop is posted again. With no cell selected,
        // playSelectedStory creates no new player.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(G.tapAnimation);
                if (G.mediaPlayer.isPlaying()) {
                    playIcon.setImageResource(R.drawable.play_pause_on);

                    playIcon.clearAnimation();
                    clearTextAnimations();
                    resetPlayback();
                } else {
                    playIcon.setImageResource(R.drawable.play_pause_off);
                    playSelectedStory();
                    progressBar.setMax(G.mediaPlayer.getDuration());
                    progressBar.postDelayed(progressUpdater, 1000);
                }
            }
        });

        // Returning false leaves the long press unconsumed, so the view also delivers its click
        // when the finger lifts and the hint toast appears after the lock dialog opens.
        lockIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                lockIcon.setImageResource(R.drawable.lock);
                locked = true;
                showLockScreen();

                return false;
            }
        });
        // Opens the store page of a fixed package through G.appHelper. For store types 4 and 6 a
        // tap only hides the row, although onCreate already hides it for those types.
        mainAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.storeType == 4 || G.storeType == 6) {
                    mainAppLayout.setVisibility(View.INVISIBLE);
                    return;
                }

                mainAppLayout.startAnimation(G.tapAnimation);
                G.appHelper.openAppPage("com.example.entertainment.kids_animal", ActivityMain.this);

            }
        });

    }

    /**
     * Stops playback, then unregisters the call listener with LISTEN_NONE so it no longer calls
     * finish on this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetPlayback();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && phoneStateListener != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * initControls runs on every resume, including the first one right after onCreate, so the
     * window flags, the grid images and the hidden single-track progress row are reapplied each
     * time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initControls();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Splits milliseconds into hours, minutes and seconds; hours appear only when non-zero, and
     * only seconds get a leading zero. Example: 3725000 ms gives 1 hour, 2 minutes and 5 seconds
     * and prints as 1:2:05, while 185000 ms prints as 3:05.
     */
    public String formatTime(long millis) {

        int hours = (int) (millis / 3600000);
        int minutes = (int) (millis % 3600000) / 60000;
        int seconds = (int) (millis % 60000) / 1000;
        return (hours > 0 ? hours + ":" : "") + minutes + ":"
                + (seconds < 10 ? "0" + seconds : "" + seconds);

    }

    /**
     * Plays trackRawIds[currentTrackIndex] on the existing G.mediaPlayer instead of creating a new
     * one; play-all resets the player before each call. Exceptions are printed and swallowed, so a
     * track that fails to load simply stays silent.
     */
    public void playCurrentTrack() {

        progressLayout.setVisibility(View.GONE);
        // The play-all completion handler keeps the index between 0 and lastTrackIndex, so calls
        // from it take this branch.
        if (currentTrackIndex <= trackRawIds.length) {
            try {

                // A raw resource is read through a descriptor with a start offset and a length.
                // MediaPlayer allows the caller to close the descriptor once setDataSource
                // returns, and the synchronous prepare lets start follow at once.
                AssetFileDescriptor afd = getResources().openRawResourceFd(
                        trackRawIds[currentTrackIndex]);
                if (afd != null) {
                    G.mediaPlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                    G.mediaPlayer.prepare();
                    G.mediaPlayer.start();
                    listenForCalls();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An index beyond the array length restarts at track 0: for example index 49 becomes
            // 0, and track s01 plays.
            int previousIndex = currentTrackIndex;
            currentTrackIndex = 0;
            if (previousIndex <= trackRawIds.length) {
                G.mediaPlayer.release();
                G.mediaPlayer = null;
                return;
            }
            try {
                AssetFileDescriptor afd = getResources()
                        .openRawResourceFd(trackRawIds[currentTrackIndex]);
                if (afd != null) {
                    G.mediaPlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                    G.mediaPlayer.prepare();
                    G.mediaPlayer.start();
                    listenForCalls();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the shared player with a fresh one for the cell held in selectedImageId, then
     * attaches listeners through preparePlayer. It is used by the play button and by the
     * repeat-one branch of the completion handler.
     */
    public void playSelectedStory() {
        progressLayout.setVisibility(View.VISIBLE);
        try {
            // The old player is reset before it is replaced, so its audio stops even when the
            // switch below finds no story and returns early.
            G.mediaPlayer.reset();
        } catch (Exception e) {
            e.getStackTrace();
        }
        onPlaybackUpdate();
        // Captured after the reset so that the same object can be released once the new player
        // exists.
        MediaPlayer previousPlayer = G.mediaPlayer;
        switch (selectedImageId) {
            case R.id.img01:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s01", "raw", G.packageName));
                break;
            case R.id.img02:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s02", "raw", G.packageName));
                break;
            case R.id.img03:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s03", "raw", G.packageName));
                break;
            case R.id.img04:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s04", "raw", G.packageName));
                break;
            case R.id.img05:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s05", "raw", G.packageName));
                break;
            case R.id.img06:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s06", "raw", G.packageName));
                break;
            case R.id.img07:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s07", "raw", G.packageName));
                break;
            case R.id.img08:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s08", "raw", G.packageName));
                break;
            case R.id.img09:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s09", "raw", G.packageName));
                break;
            case R.id.img10:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s10", "raw", G.packageName));
                break;
            case R.id.img11:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s11", "raw", G.packageName));
                break;
            case R.id.img12:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s12", "raw", G.packageName));
                break;
            case R.id.img13:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s13", "raw", G.packageName));
                break;
            case R.id.img14:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s14", "raw", G.packageName));
                break;
            case R.id.img15:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s15", "raw", G.packageName));
                break;
            case R.id.img16:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s16", "raw", G.packageName));
                break;
            case R.id.img17:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s17", "raw", G.packageName));
                break;
            case R.id.img18:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s18", "raw", G.packageName));
                break;
            case R.id.img19:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s19", "raw", G.packageName));
                break;
            case R.id.img20:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s20", "raw", G.packageName));
                break;
            case R.id.img21:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s21", "raw", G.packageName));
                break;
            case R.id.img22:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s22", "raw", G.packageName));
                break;
            case R.id.img23:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s23", "raw", G.packageName));
                break;
            case R.id.img24:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s24", "raw", G.packageName));
                break;
            case R.id.img25:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s25", "raw", G.packageName));
                break;
            case R.id.img26:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s26", "raw", G.packageName));
                break;
            case R.id.img27:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s27", "raw", G.packageName));
                break;
            case R.id.img28:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s28", "raw", G.packageName));
                break;
            case R.id.img29:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s29", "raw", G.packageName));
                break;
            case R.id.img30:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s30", "raw", G.packageName));
                break;
            case R.id.img31:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s31", "raw", G.packageName));
                break;
            case R.id.img32:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s32", "raw", G.packageName));
                break;
            case R.id.img33:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s33", "raw", G.packageName));
                break;
            case R.id.img34:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s34", "raw", G.packageName));
                break;
            case R.id.img35:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s35", "raw", G.packageName));
                break;
            case R.id.img36:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s36", "raw", G.packageName));
                break;
            case R.id.img37:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s37", "raw", G.packageName));
                break;
            case R.id.img38:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s38", "raw", G.packageName));
                break;
            case R.id.img39:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s39", "raw", G.packageName));
                break;
            case R.id.img40:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s40", "raw", G.packageName));
                break;
            case R.id.img41:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s41", "raw", G.packageName));
                break;
            case R.id.img42:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s42", "raw", G.packageName));
                break;
            case R.id.img43:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s43", "raw", G.packageName));
                break;
            case R.id.img44:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s44", "raw", G.packageName));
                break;
            case R.id.img45:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s45", "raw", G.packageName));
                break;
            case R.id.img46:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s46", "raw", G.packageName));
                break;
            case R.id.img47:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s47", "raw", G.packageName));
                break;
            case R.id.img48:
                G.mediaPlayer = MediaPlayer.create(G.context, getResources()
                        .getIdentifier("s48", "raw", G.packageName));
                break;
            // selectedImageId is 0 until a cell is tapped, so without a selection the method
            // returns here with the reset player still in G.mediaPlayer and the progress row left
            // visible.
            default:
                return;

        }

        // Released only after the new player is in G.mediaPlayer, so the field never refers to a
        // released player.
        if (previousPlayer != null) {
            previousPlayer.release();
        }
        preparePlayer();
    }

    /**
     * Attaches the per-story behaviour to the current G.mediaPlayer: the duration text, an
     * onPrepared handler that starts audio and the progress loop, user seeking and the completion
     * rule. It must run after G.mediaPlayer has been replaced, since the listeners bind to that
     * object.
     */
    public void preparePlayer() {
        progressLayout.setVisibility(View.VISIBLE);
        // Example: a duration of 185000 ms shows as 3:05.
        durationText.setText(formatTime(G.mediaPlayer.getDuration()));
        G.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setMax(G.mediaPlayer.getDuration());
                progressBar.postDelayed(progressUpdater, 1000);
                G.mediaPlayer.start();
                listenForCalls();
            }
        });
        // Seeks only when fromUser is true, so the once-per-second setProgress from
        // progressUpdater does not make the player jump back to its own position.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    G.mediaPlayer.seekTo(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // With repeat-one on, the story is rebuilt through playSelectedStory and the new player is
        // set to loop; otherwise the progress row hides and the title animations stop.
        G.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (repeatOneEnabled) {
                    playSelectedStory();
                    // setLooping applies to the player created inside playSelectedStory, because
                    // that call has already reassigned G.mediaPlayer.
                    G.mediaPlayer.setLooping(true);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    clearTextAnimations();

                }
            }
        });

    }

    /**
     * The response must be a JSON array whose first object has text, imageAddress, link,
     * imageAdVersion, bgColor and textColor. An empty array or a missing key throws inside the
     * try, and then the dialog opens without the ad, as on a failure.
     */
    public void fetchAd() {
        // Sends one ad request and, in every outcome, ends with showAdDialog on the UI thread:
        // with the parsed ad on success, or with empty values on failure.
        final AdFetcher adFetcher = new AdFetcher();

        final AdFetcher.AdResponseListener listener = new AdFetcher.AdResponseListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    // Only the first object of the array is read; any further entries are ignored.
                    JSONArray json = new JSONArray(response);
                    JSONObject obj = json.getJSONObject(0);
                    // The same text value goes into both adTitle and adText.
                    adTitle = adText = obj.getString("text");
                    adImageUrl = obj.getString("imageAddress");
                    adLink = obj.getString("link");
                    adImageVersion = obj.getInt("imageAdVersion");
                    adBackgroundColor = obj.getString("bgColor");
                    adTextColor = obj.getString("textColor");
                    // The dialog has to be built on the UI thread, and the listener is called on
                    // whatever thread AdFetcher uses, so the call is posted through instance.
                    instance.runOnUiThread(new Runnable() {
                        public void run() {

                            showAdDialog(adText, adImageUrl, adLink,
                                    adBackgroundColor, adTextColor);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("ADS", "fail1");
                    Log.i("destroy1 ", e.getMessage());
                    // An answer that cannot be read still gives the dialog, as a failure does.
                    onFailure(-1);
                }
            }

            // Passing empty strings makes both http checks in showAdDialog fail, so the exit
            // dialog opens with the ad section hidden.
            @Override
            public void onFailure(int errorCode) {
                Log.i("ADS", "fail2");
                instance.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showAdDialog("", "", "", "", "");

                    }
                });
            }
        };

        // The server base comes from the ads.server system property when it is set, with a
        // built-in default otherwise; the read-ad path and action are appended to it.
        adFetcher
                .setUrl(System.getProperty("ads.server", "https://ads.example") + "/adService.php?action=_readAd");

        adFetcher.setParams("params_ID");
        adFetcher.setListener(listener);
        // Caching is enabled with a refresh period of adRefreshSeconds, a week, and the request is
        // sent as POST.
        adFetcher.setCacheEnabled(true);
        adFetcher.setRefreshSeconds(adRefreshSeconds);
        adFetcher.setRequestMode(AdFetcher.POST);
        adFetcher.setResultMode(2);
        adFetcher.execute();
    }

    /**
     * Starts play-all on the current player and installs a completion handler that moves to the
     * next track, wraps after the last one, updates the counter and the track seek bar, then
     * resets and reuses the same player through playCurrentTrack.
     */
    public void playAllTracks() {
        progressLayout.setVisibility(View.GONE);
        G.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Example: when index 47 finishes it becomes 48, which is above lastTrackIndex, so
                // it wraps to 0 and the label shows 1 / 48; from the starting value -1 the first
                // completion gives index 0 as well.
                currentTrackIndex++;
                repeatAllProgressBar.setMax(lastTrackIndex);
                if (currentTrackIndex > lastTrackIndex) {
                    currentTrackIndex = 0;
                }
                repeatAllText.setText((currentTrackIndex + 1) + " / "
                        + (lastTrackIndex + 1));

                repeatAllProgressBar.setProgress(currentTrackIndex);
                // Re-installed on every completion. A change on the track bar sets the index to
                // the reported value, wrapping anything above lastTrackIndex to 0, then resets the
                // player and plays that track.
                repeatAllProgressBar
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress, boolean fromUser) {
                                currentTrackIndex = progress;
                                if (progress > lastTrackIndex) {
                                    currentTrackIndex = 0;
                                }
                                repeatAllText.setText((currentTrackIndex + 1)
                                        + " / " + (lastTrackIndex + 1));
                                G.mediaPlayer.reset();
                                playCurrentTrack();

                            }
                        });

                // The same player object is reset and given the next data source, so no new player
                // is created between tracks.
                G.mediaPlayer.reset();
                playCurrentTrack();

            }
        });
        // Starts whatever the current player holds and registers the call listener so a call stops
        // play-all too.
        G.mediaPlayer.start();
        listenForCalls();

    }

    /**
     * Stores the ad image version for a slot in the AD preferences under the same key that
     * getAdImageVersion reads.
     */
    public void saveAdImageVersion(final int version, final int packageHash) {

        // new Handler() binds to the calling thread's Looper, which is the UI thread when
        // showAdDialog calls this; the write runs 100 ms later, and commit writes synchronously,
        // its boolean result unused.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adPrefs = G.context.getSharedPreferences("AD", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = adPrefs.edit();
                prefsEditor.putInt("IMAGEADVERSION" + packageHash,
                        version);
                prefsEditor.commit();

            }
        }, 100);

    }

    /**
     * Sets the corner radius of all 48 image views to 55 through
     * RoundRectCornerImageView.setRadius; it needs the fields from bindViews, so onCreate calls it
     * right after.
     */
    public void setStoryCornerRadius() {
        storyImage01.setRadius(55);
        storyImage02.setRadius(55);
        storyImage03.setRadius(55);
        storyImage04.setRadius(55);
        storyImage05.setRadius(55);
        storyImage06.setRadius(55);
        storyImage07.setRadius(55);
        storyImage08.setRadius(55);
        storyImage09.setRadius(55);
        storyImage10.setRadius(55);
        storyImage11.setRadius(55);
        storyImage12.setRadius(55);
        storyImage13.setRadius(55);
        storyImage14.setRadius(55);
        storyImage15.setRadius(55);
        storyImage16.setRadius(55);
        storyImage17.setRadius(55);
        storyImage18.setRadius(55);
        storyImage19.setRadius(55);
        storyImage20.setRadius(55);
        storyImage21.setRadius(55);
        storyImage22.setRadius(55);
        storyImage23.setRadius(55);
        storyImage24.setRadius(55);
        storyImage25.setRadius(55);
        storyImage26.setRadius(55);
        storyImage27.setRadius(55);
        storyImage28.setRadius(55);
        storyImage29.setRadius(55);
        storyImage30.setRadius(55);
        storyImage31.setRadius(55);
        storyImage32.setRadius(55);
        storyImage33.setRadius(55);
        storyImage34.setRadius(55);
        storyImage35.setRadius(55);
        storyImage36.setRadius(55);
        storyImage37.setRadius(55);
        storyImage38.setRadius(55);
        storyImage39.setRadius(55);
        storyImage40.setRadius(55);
        storyImage41.setRadius(55);
        storyImage42.setRadius(55);
        storyImage43.setRadius(55);
        storyImage44.setRadius(55);
        storyImage45.setRadius(55);
        storyImage46.setRadius(55);
        storyImage47.setRadius(55);
        storyImage48.setRadius(55);

    }

    /**
     * Its body is empty, so the calls from the tap handlers and playSelectedStory currently change
     * nothing.
     */
    public void onPlaybackUpdate() {

    }

    /**
     * Stops the selection animation that a story tap starts on its title; resetPlayback, the play
     * button's stop path and the non-repeat completion path all call it.
     */
    public void clearTextAnimations() {
        storyTitle01.clearAnimation();
        storyTitle02.clearAnimation();
        storyTitle03.clearAnimation();
        storyTitle04.clearAnimation();
        storyTitle05.clearAnimation();
        storyTitle06.clearAnimation();
        storyTitle07.clearAnimation();
        storyTitle08.clearAnimation();
        storyTitle09.clearAnimation();
        storyTitle10.clearAnimation();
        storyTitle11.clearAnimation();
        storyTitle12.clearAnimation();
        storyTitle13.clearAnimation();
        storyTitle14.clearAnimation();
        storyTitle15.clearAnimation();
        storyTitle16.clearAnimation();
        storyTitle17.clearAnimation();
        storyTitle18.clearAnimation();
        storyTitle19.clearAnimation();
        storyTitle20.clearAnimation();
        storyTitle21.clearAnimation();
        storyTitle22.clearAnimation();
        storyTitle23.clearAnimation();
        storyTitle24.clearAnimation();
        storyTitle25.clearAnimation();
        storyTitle26.clearAnimation();
        storyTitle27.clearAnimation();
        storyTitle28.clearAnimation();
        storyTitle29.clearAnimation();
        storyTitle30.clearAnimation();
        storyTitle31.clearAnimation();
        storyTitle32.clearAnimation();
        storyTitle33.clearAnimation();
        storyTitle34.clearAnimation();
        storyTitle35.clearAnimation();
        storyTitle36.clearAnimation();
        storyTitle37.clearAnimation();
        storyTitle38.clearAnimation();
        storyTitle39.clearAnimation();
        storyTitle40.clearAnimation();
        storyTitle41.clearAnimation();
        storyTitle42.clearAnimation();
        storyTitle43.clearAnimation();
        storyTitle44.clearAnimation();
        storyTitle45.clearAnimation();
        storyTitle46.clearAnimation();
        storyTitle47.clearAnimation();
        storyTitle48.clearAnimation();
    }

    /**
     * Registers for call-state changes. A ringing or active call finishes the activity, which
     * stops audio through onDestroy. getSystemService can return null, so nothing is registered in
     * that case. The listener is made once, so repeated calls register the same one, and
     * onDestroy unregisters it.
     */
    public void listenForCalls() {

        if (phoneStateListener == null) phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook both call finish, and onDestroy then resets the player and
                // unregisters this listener; the idle state does nothing.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    // Incoming call: close the screen
                    finish();
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // Not in call
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // A call is dialing, active or on hold
                    finish();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

}
