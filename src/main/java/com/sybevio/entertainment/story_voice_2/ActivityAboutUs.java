package com.sybevio.entertainment.story_voice_2;

import android.app.Activity;
import android.os.Bundle;

/**
 * The about screen that the exit dialog opens.
 */
public class ActivityAboutUs extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
