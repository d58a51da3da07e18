package com.DraleNor.NumberSnake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NumberSnakeTest {

    @Test
    public void startsWithMainMenu() {
        NumberSnake menu = Robolectric.buildActivity(NumberSnake.class).setup().get();
        Typeface font = ((Button) menu.findViewById(R.id.continue_button)).getTypeface();
        assertNotNull(font);
        assertNotEquals(Typeface.DEFAULT, font);
        for (int id : new int[] { R.id.new_button, R.id.about_button, R.id.exit_button })
            assertSame(font, ((Button) menu.findViewById(id)).getTypeface());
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
}
