/*
 * Checks the first screen after launch: all 48 story tiles with their images and titles, the
 * player icons in their off states, the promo row shown, both progress bars hidden, and tile
 * corners clipped by the rounded view.
 */
package com.sybevio.entertainment.story_voice_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenAppTest {

    @Test
    public void opensWithTheTilesTitlesAndIconsAndNoPlayerBar() {
        ActivityMain a = App.launch().get();
        Resources res = a.getResources();
        for (int i = 1; i <= 48; i++) {
            // Two-digit numbering, e.g. i = 7 gives 07, so tile img07, title txt07 and drawable
            // p07 are looked up by name, with the title Story 7.
            String n = String.format("%02d", i);
            RoundRectCornerImageView tile = a.findViewById(res.getIdentifier("img" + n, "id", G.packageName));
            TextView title = a.findViewById(res.getIdentifier("txt" + n, "id", G.packageName));
            assertEquals(res.getIdentifier("p" + n, "drawable", G.packageName), App.drawable(tile));
            assertEquals("Story " + i, title.getText().toString());
            assertEquals(G.typeface, title.getTypeface());
        }
        assertEquals(R.drawable.play_pause_on, App.drawable(a.playIcon));
        assertEquals(R.drawable.repeat_off, App.drawable(a.repeatIcon));
        assertEquals(R.drawable.repeat_all_off, App.drawable(a.repeatAllIcon));
        assertEquals(R.drawable.unlock, App.drawable(a.lockIcon));
        assertEquals(View.VISIBLE, a.mainAppLayout.getVisibility());
        assertEquals(View.GONE, a.progressLayout.getVisibility());
        assertEquals(View.GONE, a.repeatAllProgressLayout.getVisibility());

        // Native graphics mode draws real pixels, so the corner pixel must be transparent where
        // the rounded clip removed it, while the middle shows the image.
        Bitmap drawn = Bitmap.createBitmap(a.storyImage01.getWidth(), a.storyImage01.getHeight(), Bitmap.Config.ARGB_8888);
        a.storyImage01.draw(new Canvas(drawn));
        assertEquals(0, drawn.getPixel(0, 0));
        assertNotEquals(0, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }
}
