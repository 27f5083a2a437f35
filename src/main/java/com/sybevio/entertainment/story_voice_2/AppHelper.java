package com.sybevio.entertainment.story_voice_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store's pages, the Instagram page and the share sheet.
 */
public class AppHelper {

    private static final String STORE_PAGE = "market://details?id=";

    public void openAppPage(String packageName, Activity activity) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName)), activity);
    }

    public void rateApp() {
        openAppPage(G.packageName, null);
    }

    public void openInstagram() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(G.context.getString(R.string.instagram_page))), null);
    }

    public void shareApp(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The shared text is the app name, a line break, then the store link of this app.
        send.putExtra(Intent.EXTRA_TEXT, G.context.getString(R.string.app_name) + "\n" + STORE_PAGE + G.packageName);
        start(Intent.createChooser(send, G.context.getString(R.string.btn_share)), activity);
    }

    /**
     * Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK on Android, so
     * the flag is added only on the null path, which rateApp and openInstagram always take.
     */
    private void start(Intent intent, Activity activity) {
        Context from = activity;
        if (from == null) {
            from = G.context;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }
}
