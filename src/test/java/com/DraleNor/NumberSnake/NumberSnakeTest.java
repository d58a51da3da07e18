/*
 * Robolectric tests of the main menu, the settings screen and the player that Music shares across
 * screens. playableTracks makes every MediaPlayer load a 60-second track and stores the shadow of
 * the newest one in track, so playing can tell which raw resource is on. resetStatics stops that
 * player and clears the database handle after each test. The tests move activities through pause
 * and resume themselves, and each check follows the screen that was resumed last.
 */
package com.DraleNor.NumberSnake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.Preference;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class NumberSnakeTest {

    /** The shadow of the last MediaPlayer made, that is the track Music plays now. */
    ShadowMediaPlayer track;

    @Before
    public void playableTracks() {
        // Without media info, Robolectric's MediaPlayer cannot load a source; each track gets a
        // 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each new player replaces track, so after a switch of track it points at the new player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> track = shadow);
    }

    @After
    public void resetStatics() {
        NumberSnake.db = null;
        Music.stop();
    }

    boolean playing(int resource) {
        // Checks both that something is playing and that the newest player was made from this
        // resource.
        return Music.isPlaying() && track.getSourceResId() == resource;
    }

    @Test
    public void startsWithMainMenu() {
        NumberSnake menu = Robolectric.buildActivity(NumberSnake.class).setup().get();
        // A custom font is set on continue, and the same Typeface object is used on the other
        // three buttons.
        Typeface font = ((Button) menu.findViewById(R.id.continue_button)).getTypeface();
        assertNotNull(font);
        assertNotEquals(Typeface.DEFAULT, font);
        for (int id : new int[] { R.id.new_button, R.id.about_button, R.id.exit_button })
            assertSame(font, ((Button) menu.findViewById(id)).getTypeface());
        // With no saved game, continue is disabled.
        assertFalse(menu.findViewById(R.id.continue_button).isEnabled());

        menu.findViewById(R.id.new_button).performClick();
        AlertDialog chapters = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chapters.getListView().getAdapter().getCount());
        assertEquals("Chapter 1", chapters.getListView().getAdapter().getItem(0));
        chapters.dismiss();

        menu.findViewById(R.id.about_button).performClick();
        assertEquals(About.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.exit_button).performClick();
        assertTrue(menu.isFinishing());
    }

    /** Clicks a row of the settings screen as a player would. */
    static void clickSetting(Settings settings, String key) {
        // Finds the preference row with this key and clicks it as a tap would. Idling the looper
        // lets the resulting dialog or change take effect.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsSwitchMusicTracksAndHints() {
        ActivityController<NumberSnake> menu = Robolectric.buildActivity(NumberSnake.class).setup();
        assertTrue(playing(R.raw.main));
        shadowOf(menu.get()).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(menu.get()).getNextStartedActivity();
        // The menu is paused as when Settings covers it, and the music keeps playing across the
        // switch.
        menu.pause();
        ActivityController<Settings> run = Robolectric.buildActivity(Settings.class, intent).setup();
        Settings settings = run.get();
        assertTrue(playing(R.raw.main));

        clickSetting(settings, "musicTrack");
        // Item 1 of the track list picks the game track, which starts at once.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(playing(R.raw.game));
        assertEquals(R.raw.game, Settings.getMusicChoice(settings));

        // The music row toggles: the first click turns music off and stops the track, the second
        // turns it on again.
        clickSetting(settings, "music");
        assertFalse(Settings.getMusic(settings));
        assertFalse(Music.isPlaying());
        clickSetting(settings, "music");
        assertTrue(Settings.getMusic(settings));
        run.pause();
        // Resuming the menu plays the chosen track, not the menu's main track.
        menu.resume();
        assertTrue(playing(R.raw.game));

        // Hints start off and flip on each click.
        assertFalse(Settings.getHints(settings));
        clickSetting(settings, "hints");
        assertTrue(Settings.getHints(settings));
        clickSetting(settings, "hints");
        assertFalse(Settings.getHints(settings));
    }

    @Test
    public void musicGoesOnAcrossScreensAndPausesWhenLeft() {
        ActivityController<NumberSnake> menu = Robolectric.buildActivity(NumberSnake.class).setup();
        ShadowMediaPlayer menuTrack = track;
        assertTrue(playing(R.raw.main));

        Intent start = GameTest.pickPuzzle(menu.get(), 1, 1);
        menu.pause();
        ActivityController<Game> game = Robolectric.buildActivity(Game.class, start).setup();
        // The same shadow means no new player was made, so the menu's track goes on playing in the
        // game.
        assertSame(menuTrack, track);
        assertTrue(Music.isPlaying());

        // Leaving the game pauses the player rather than releasing it.
        game.pause();
        assertFalse(Music.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, track.getState());

        menu.resume();
        assertTrue(playing(R.raw.main));
        // Destroying the menu leaves nothing playing.
        menu.pause().stop().destroy();
        assertFalse(Music.isPlaying());
    }
}
