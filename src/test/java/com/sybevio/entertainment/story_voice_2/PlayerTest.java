/*
 * Drives playback through ActivityMain's views with every track reported as 65 seconds long,
 * advancing the main looper to let time pass. It covers tapping a story, the play toggle,
 * repeat-one, the end of a track, repeat-all with its track bar and wrap-around, and formatTime.
 */
package com.sybevio.entertainment.story_voice_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static void drag(SeekBar bar, int progress) {
        // Calls the listener directly with fromUser true, as a drag would; setProgress alone
        // reports the change as not from the user.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void tappedStoryPlaysWithItsBarMovingEachSecondAndSeeks() {
        ActivityMain a = App.launch().get();
        a.storyImage03.performClick();
        App.run(0);
        assertTrue(App.playing(R.raw.s03));
        assertEquals(View.VISIBLE, a.progressLayout.getVisibility());
        // The reported 65000 ms gives the duration 1:05 and the bar's maximum in milliseconds.
        assertEquals("1:05", a.durationText.getText().toString());
        assertEquals(App.TRACK_MILLIS, a.progressBar.getMax());
        // Each looper second is expected to update the elapsed text, which ends in a separator
        // placed before the duration text.
        App.run(1000);
        assertEquals("0:01 / ", a.currentTimeText.getText().toString());
        assertTrue(a.progressBar.getProgress() >= 1000);
        App.run(1000);
        assertEquals("0:02 / ", a.currentTimeText.getText().toString());
        // Dragging to 30000 ms seeks there, so the next tick shows 0:30.
        drag(a.progressBar, 30000);
        App.run(1000);
        assertEquals("0:30 / ", a.currentTimeText.getText().toString());
    }

    @Test
    public void playIconStopsAndThenReplaysTheLastTappedStory() {
        ActivityMain a = App.launch().get();
        a.storyImage05.performClick();
        App.run(0);
        // The first press stops playback and hides the bar; the second replays the story tapped
        // last, here story 5.
        a.playIcon.performClick();
        assertFalse(G.mediaPlayer.isPlaying());
        assertEquals(View.GONE, a.progressLayout.getVisibility());
        assertEquals(R.drawable.play_pause_on, App.drawable(a.playIcon));
        a.playIcon.performClick();
        App.run(0);
        assertTrue(App.playing(R.raw.s05));
        assertEquals(View.VISIBLE, a.progressLayout.getVisibility());
        assertEquals(R.drawable.play_pause_off, App.drawable(a.playIcon));
    }

    @Test
    public void repeatOnePlaysTheStoryAgainWhenItEnds() {
        ActivityMain a = App.launch().get();
        a.storyImage07.performClick();
        App.run(0);
        a.repeatIcon.performClick();
        assertEquals(R.drawable.repeat_on, App.drawable(a.repeatIcon));
        // Half a second past the track's end lets completion run; with repeat-one on, the same
        // track must be playing again.
        App.run(App.TRACK_MILLIS + 500);
        assertTrue(App.playing(R.raw.s07));
        assertEquals(View.VISIBLE, a.progressLayout.getVisibility());
        a.repeatIcon.performClick();
        assertEquals(R.drawable.repeat_off, App.drawable(a.repeatIcon));
        assertFalse(a.repeatOneEnabled);
    }

    @Test
    public void storyThatEndsWithoutRepeatHidesItsBar() {
        ActivityMain a = App.launch().get();
        a.storyImage07.performClick();
        App.run(App.TRACK_MILLIS + 500);
        assertFalse(G.mediaPlayer.isPlaying());
        assertEquals(View.GONE, a.progressLayout.getVisibility());
    }

    @Test
    public void repeatAllPlaysTheTracksInOrderJumpsByItsBarAndStopsWhenToggledOff() {
        ActivityMain a = App.launch().get();
        a.repeatAllIcon.performClick();
        assertEquals(R.drawable.repeat_all_on, App.drawable(a.repeatAllIcon));
        assertEquals(View.VISIBLE, a.repeatAllProgressLayout.getVisibility());
        // The counter is the track index plus one, e.g. index 1 shows 2 / 48 with bar progress 1.
        App.run(App.TRACK_MILLIS + 500);
        assertEquals("1 / 48", a.repeatAllText.getText().toString());
        assertTrue(G.mediaPlayer.isPlaying());
        App.run(App.TRACK_MILLIS);
        assertEquals("2 / 48", a.repeatAllText.getText().toString());
        assertEquals(1, a.repeatAllProgressBar.getProgress());
        // Dragging the bar to 10 jumps to index 10, shown as 11 / 48, and playback goes on.
        drag(a.repeatAllProgressBar, 10);
        assertEquals("11 / 48", a.repeatAllText.getText().toString());
        assertEquals(10, a.currentTrackIndex);
        assertTrue(G.mediaPlayer.isPlaying());
        // Toggling off stops the player and resets the icon, check box and bar.
        a.repeatAllIcon.performClick();
        assertFalse(G.mediaPlayer.isPlaying());
        assertFalse(a.repeatAllCheck.isChecked());
        assertEquals(R.drawable.repeat_all_off, App.drawable(a.repeatAllIcon));
        assertEquals(View.GONE, a.repeatAllProgressLayout.getVisibility());
    }

    @Test
    public void repeatAllWrapsFromTheLastTrackToTheFirst() {
        ActivityMain a = App.launch().get();
        a.repeatAllIcon.performClick();
        App.run(App.TRACK_MILLIS + 500);
        // Jumping to the last index, 47, and letting it end wraps to index 0, shown as 1 / 48.
        drag(a.repeatAllProgressBar, 47);
        assertEquals("48 / 48", a.repeatAllText.getText().toString());
        App.run(App.TRACK_MILLIS);
        assertEquals("1 / 48", a.repeatAllText.getText().toString());
        assertEquals(0, a.currentTrackIndex);
        assertTrue(G.mediaPlayer.isPlaying());
    }

    @Test
    public void formatTimeGivesMinutesSecondsHoursAndZeroForAnUnknownDuration() {
        ActivityMain a = App.launch().get();
        // Seconds are two digits: 65000 ms is 1:05 and 750000 is 12:30; 3725000 ms is 1 h 2 min 5
        // s, shown as 1:2:05 with unpadded minutes; a negative duration gives 0:00.
        assertEquals("1:05", a.formatTime(65000));
        assertEquals("12:30", a.formatTime(750000));
        assertEquals("1:2:05", a.formatTime(3725000));
        assertEquals("0:00", a.formatTime(-1));
    }
}
