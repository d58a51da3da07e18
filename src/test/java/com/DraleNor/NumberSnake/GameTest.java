/*
 * Robolectric tests that play NumberSnake puzzles end to end. startPuzzle goes from a fresh main
 * menu through the chapter and puzzle dialogs to a Game activity, and keeps that activity, its
 * controller and its puzzle data in fields. The other helpers act on that game's board, touching
 * cells by position and typing digits as key codes, so a test must call startPuzzle first. The
 * puzzle data supplies each test's expected answers, and resetStatics clears the static database
 * handle and the music player after every test.
 */
package com.DraleNor.NumberSnake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** The last game started by startPuzzle, with its puzzle data. */
    ActivityController<Game> run;
    Game game;
    /**
     * One short per cell in row-major order, index y * 9 + x. The low byte is the cell's number,
     * and clues also have every bit of 0xf00 set. Open cells hold the plain number, which
     * fillSolution types as it stands.
     */
    short[] data;

    /**
     * NumberSnake.db and Music's player are static, so they outlive the activities each test
     * builds; clearing them keeps one test's database handle or playing track out of the next.
     */
    @After
    public void resetStatics() {
        NumberSnake.db = null;
        Music.stop();
    }

    /** Opens the puzzle list of a chapter from a fresh main menu, as a player would. */
    static ListAdapter openPuzzleList(NumberSnake menu, int chapter) {
        menu.findViewById(R.id.new_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(chapter - 1);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
    }

    /** Picks puzzle C-I on the main menu and returns the intent that starts its game. */
    static Intent pickPuzzle(NumberSnake menu, int chapter, int index) {
        openPuzzleList(menu, chapter);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index - 1);
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Starts puzzle C-I from a fresh main menu. */
    Game startPuzzle(int chapter, int index) {
        Intent intent = pickPuzzle(Robolectric.buildActivity(NumberSnake.class).setup().get(), chapter, index);
        // The input bundle is read back so the tests check against the same data the Game
        // received.
        data = intent.getBundleExtra(Game.KEY_PUZZLE).getShortArray("PUZZLE_DATA");
        run = Robolectric.buildActivity(Game.class, intent).setup();
        return game = run.get();
    }

    PuzzleView board() {
        return game.findViewById(778);
    }

    void touchCell(int x, int y) {
        // The board is taken as nine equal columns from its left edge, and the touch lands at a
        // cell's centre. With a 450-pixel board each cell is 50 wide, and cell (1, 0) is touched
        // at (75, 25).
        float cell = board().getWidth() / 9f;
        board().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (x + .5f) * cell, (y + .5f) * cell, 0));
    }

    /**
     * Each decimal digit becomes one key press, which works because KEYCODE_0 to KEYCODE_9 are
     * consecutive: 14 sends KEYCODE_1 then KEYCODE_4. The KeyEvent argument is passed as null.
     */
    void typeKeys(int number) {
        for (char digit : Integer.toString(number).toCharArray())
            board().onKeyDown(KeyEvent.KEYCODE_0 + digit - '0', null);
    }

    /**
     * All four bits of 0xf00 must be set: 0xf01 is a clue, 0x701 is not.
     */
    static boolean isClue(short value) {
        return (value & 0xf00) == 0xf00;
    }

    int value(int x, int y) {
        return game.getPuzzleCell(x, y).Value;
    }

    /** Types the solution into every open cell but the one at index skip (-1 for none). */
    void fillSolution(int skip) {
        for (int i = 0; i < 81; i++)
            if (i != skip && !isClue(data[i])) {
                touchCell(i % 9, i / 9);
                typeKeys(data[i]);
            }
    }

    /** Waits for the solve animation's thread to post the results dialog. */
    static AlertDialog awaitSolvedDialog() throws InterruptedException {
        // Polls every 100 ms for up to 150 rounds, about 15 seconds, because the dialog comes from
        // another thread. Each round idles the main looper so a posted dialog gets shown, and only
        // a showing dialog titled Puzzle Solved! ends the wait.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && "Puzzle Solved!".equals(shadowOf(d).getTitle().toString()))
                return d;
        }
        throw new AssertionError("no Puzzle Solved! dialog");
    }

    @Test
    public void newGameListsTheChapterAndStartsThePuzzle() {
        startPuzzle(2, 2);
        assertEquals("Puzzle 2-2", ((TextView) game.findViewById(R.id.myTitle)).getText().toString());
        for (int i = 0; i < 81; i++)
            assertEquals(isClue(data[i]) ? data[i] & 0xff : 0, value(i % 9, i / 9));

        NumberSnake menu = Robolectric.buildActivity(NumberSnake.class).setup().get();
        ListAdapter list = openPuzzleList(menu, 1);
        assertEquals(2, list.getCount());
        View item = list.getView(1, null, null);
        assertEquals("Puzzle 1-2", ((TextView) item.findViewById(R.id.puzzleName)).getText().toString());
        // No puzzle has been solved in this test, so the best time line is empty.
        assertEquals("", ((TextView) item.findViewById(R.id.puzzleTime)).getText().toString());
        assertNotNull(((android.widget.ImageView) item.findViewById(R.id.puzzleIcon)).getDrawable());
    }

    @Test
    public void playSelectsCellsAndEntersDigits() {
        startPuzzle(1, 1);
        TextView timer = game.findViewById(R.id.myTitleTimer);
        assertEquals("", timer.getText().toString());
        // The timer text stays empty until the first tick. After one second of looper time it
        // reads minutes and two-digit seconds, such as 0:01.
        shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(timer.getText().toString().matches("\\d+:\\d\\d"));

        touchCell(1, 0);
        // From the touched cell (1, 0), down then right selects (2, 1).
        board().onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        board().onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        assertEquals(2, board().selX);
        assertEquals(1, board().selY);
        // Digits append to the cell's number, so 1 then 4 gives 14.
        typeKeys(1);
        typeKeys(4);
        assertEquals(14, value(2, 1));

        // The on-screen keypad under the board: 5 is the fifth button, delete the sixth column.
        float size = board().getWidth() / 6f - 2, top = board().getWidth() + 2 + size / 2;
        // Each button is size wide with 2 pixels before it, so column c (counting from 0) is
        // centred at 2 + c * (size + 2) + size / 2. For a 300-pixel board size is 48, the row
        // centre is 326, delete is at x 276 and 5 is at x 226. Delete drops the last digit,
        // turning 14 into 1.
        board().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2 + 5 * (size + 2) + size / 2, top, 0));
        assertEquals(1, value(2, 1));
        board().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2 + 4 * (size + 2) + size / 2, top, 0));
        // The 5 is appended to the 1 that delete left.
        assertEquals(15, value(2, 1));
        // An accepted entry starts no animation, unlike the refused clue entry in the next test.
        assertNull(board().getAnimation());
    }

    @Test
    public void entryRulesRefuseCluesLeadingZeroAndNumbersOver81() {
        startPuzzle(1, 1);
        touchCell(0, 0);
        assertTrue(isClue(data[0]));
        // The clue keeps its 1, and the refusal shows as an animation on the board.
        typeKeys(5);
        assertEquals(1, value(0, 0));
        assertNotNull(board().getAnimation());

        touchCell(1, 0);
        // A leading zero is refused, so the cell stays 0.
        typeKeys(0);
        assertEquals(0, value(1, 0));
        // 8 is taken, but 85 would pass 81, so the 5 is dropped.
        typeKeys(85);
        assertEquals(8, value(1, 0));
        // 81 is the largest number allowed.
        typeKeys(1);
        assertEquals(81, value(1, 0));
        // Delete removes the last digit: 81 becomes 8, then 8 becomes 0.
        board().setSelectedValue(Game.KEYPRESS_DELETE);
        assertEquals(8, value(1, 0));
        board().setSelectedValue(Game.KEYPRESS_DELETE);
        assertEquals(0, value(1, 0));
    }

    @Test
    public void keypadDialogEntersIntoTheSelectedCell() {
        startPuzzle(1, 2);
        touchCell(4, 4);
        // The centre key opens the Keypad dialog for the selected cell (4, 4).
        board().onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        Dialog keypad = ShadowDialog.getLatestDialog();
        assertTrue(keypad instanceof Keypad && keypad.isShowing());
        // 4 and 2 make 42, delete leaves 4, and 0 makes 40.
        keypad.findViewById(R.id.keypad_4).performClick();
        keypad.findViewById(R.id.keypad_2).performClick();
        keypad.findViewById(R.id.keypad_del).performClick();
        keypad.findViewById(R.id.keypad_0).performClick();
        assertEquals(40, value(4, 4));
        // Enter only closes the dialog and keeps the value.
        keypad.findViewById(R.id.keypad_enter).performClick();
        assertFalse(keypad.isShowing());
    }

    /** The colours of the rectangles the board draws. */
    List<Integer> drawnTints() {
        // Draws the board on a 320 by 480 canvas and records the paint colour of every
        // drawRect(Rect, Paint) call. Rectangles drawn through other overloads are not recorded.
        final List<Integer> tints = new ArrayList<Integer>();
        board().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(Rect r, Paint p) {
                tints.add(p.getColor());
            }
        });
        return tints;
    }

    @Test
    public void hintsTintRightAndWrongEntriesWhenOn() {
        startPuzzle(2, 1);
        touchCell(1, 0);
        // Cell 1 gets its right number and cell 2 one more than its own, so one hint of each
        // colour should apply.
        typeKeys(data[1]);
        touchCell(2, 0);
        typeKeys(data[2] + 1);
        int right = game.getResources().getColor(R.color.puzzle_hint_one);
        int wrong = game.getResources().getColor(R.color.puzzle_hint_wrong);
        // Hints default to off, so neither colour is drawn.
        assertFalse(drawnTints().contains(right) || drawnTints().contains(wrong));
        // The board picks up the setting on its next draw without the game restarting.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("hints", true).commit();
        assertTrue(drawnTints().contains(right) && drawnTints().contains(wrong));
    }

    @Test
    public void solvingShowsTimesStoresTheBestAndReplays() throws Exception {
        startPuzzle(2, 1);
        fillSolution(-1);
        AlertDialog solved = awaitSolvedDialog();
        String message = shadowOf(solved).getMessage().toString();
        // Both times are under ten seconds and formatted as mm:ss, such as Time: 00:04. Whitespace
        // follows Time and a tab follows Best Time.
        assertTrue(message, message.matches("Time:\\s+00:0\\d\nBest Time: \t00:0\\d"));

        long id = 2001;
        // A new NumberSnakeDB reads the stored time for this id; a positive value means the solve
        // was saved.
        long best = new NumberSnakeDB(game).GetTime(id);
        assertTrue(best > 0);
        // A fresh menu shows the stored best time, formatted by Game.TimeToString, under the first
        // puzzle of chapter 2.
        View item = openPuzzleList(Robolectric.buildActivity(NumberSnake.class).setup().get(), 2).getView(0, null, null);
        assertEquals("Best Time: " + Game.TimeToString(best), ((TextView) item.findViewById(R.id.puzzleTime)).getText().toString());

        // The positive button replays: the board is no longer solved, entries are cleared, and the
        // timer reads 0:00 after a second of looper time.
        solved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(board().isSolved);
        assertEquals(0, value(1, 0));
        shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0:00", ((TextView) game.findViewById(R.id.myTitleTimer)).getText().toString());

        // deleteAll wipes stored times, after which GetTime gives 0 for the id.
        NumberSnake.db.deleteAll();
        assertEquals(0, new NumberSnakeDB(game).GetTime(id));
    }

    @Test
    public void chainCheckNeedsEveryNumberUpTo81() {
        startPuzzle(2, 1);
        int gap = 0;
        // Matching the whole short finds 80 only in an open cell, because a clue's short has high
        // bits set.
        while (data[gap] != 80)
            gap++;
        fillSolution(gap);
        // With 80 missing, the chain from 1 to 81 breaks, so neither the game's check nor the
        // board reports solved.
        assertFalse(game.isSolved(false));
        assertFalse(board().isSolved);
    }

    @Test
    public void puzzleDataHoldsChainsWithMarkedClues() {
        Robolectric.buildActivity(NumberSnake.class).setup();
        for (int chapter = 1; chapter <= 2; chapter++) {
            List<PuzzleItem> puzzles = NumberSnake.puzzleManager.getPuzzles(chapter);
            assertEquals(2, puzzles.size());
            for (PuzzleItem p : puzzles) {
                assertEquals(chapter, p.Chapter);
                assertNotNull(p.PuzzleImage);
                // where[n] is the index of the cell holding n. With 82 slots, numbers 1 to 81
                // index it directly, and reading the low byte ignores clue bits.
                int[] where = new int[82];
                for (int i = 0; i < 81; i++)
                    where[p.PuzzleData[i] & 0xff] = i;
                for (int n = 2; n <= 81; n++)
                    assertEquals(1, Math.abs(where[n] % 9 - where[n - 1] % 9) + Math.abs(where[n] / 9 - where[n - 1] / 9));
            }
        }
        // Only two chapters exist, so chapter 3 gives an empty list.
        assertTrue(NumberSnake.puzzleManager.getPuzzles(3).isEmpty());
    }

    @Test
    public void continueResumesTheSavedGameUntilItIsSolved() throws Exception {
        startPuzzle(1, 2);
        // Cell index 1 is (1, 0), and the chosen puzzle must leave it open.
        int entered = 1;
        touchCell(entered % 9, entered / 9);
        typeKeys(data[entered]);
        touchCell(5, 6);
        // Over a second of wall-clock time passes before the pause, which the resumed timer later
        // shows as 0:01 to 0:09.
        Thread.sleep(1600);
        run.pause().stop();

        NumberSnake menu = Robolectric.buildActivity(NumberSnake.class).setup().get();
        assertTrue(menu.findViewById(R.id.continue_button).isEnabled());
        menu.findViewById(R.id.continue_button).performClick();
        Intent resume = shadowOf(menu).getNextStartedActivity();
        // Continue starts Game with no puzzle bundle. The title, entry, selection and timer
        // checked below must therefore come from the state saved when the game stopped.
        assertNull(resume.getBundleExtra(Game.KEY_PUZZLE));
        run = Robolectric.buildActivity(Game.class, resume).setup();
        game = run.get();
        assertEquals("Puzzle 1-2", ((TextView) game.findViewById(R.id.myTitle)).getText().toString());
        assertEquals(data[entered], value(entered % 9, entered / 9));
        assertEquals(5, board().selX);
        assertEquals(6, board().selY);
        shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) game.findViewById(R.id.myTitleTimer)).getText().toString().matches("0:0[1-9]"));

        fillSolution(entered);
        // The negative button finishes the game, and once a game is solved continue is no longer
        // offered.
        awaitSolvedDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
        run.pause().stop();
        menu = Robolectric.buildActivity(NumberSnake.class).setup().get();
        assertFalse(menu.findViewById(R.id.continue_button).isEnabled());
    }

    @Test
    public void gameMenuRestartsOpensScreensAndQuits() {
        startPuzzle(1, 1);
        touchCell(1, 0);
        typeKeys(7);
        // Restart clears the entered 7.
        shadowOf(game).clickMenuItem(R.id.gamerestart);
        assertEquals(0, value(1, 0));

        shadowOf(game).clickMenuItem(R.id.gamesettings);
        assertEquals(Settings.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        shadowOf(game).clickMenuItem(R.id.gamemoregames);
        // More games sends an ACTION_VIEW intent with a market scheme.
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
        shadowOf(game).clickMenuItem(R.id.gameabout);
        About about = Robolectric.buildActivity(About.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(game.getString(R.string.about_text), ((TextView) about.findViewById(R.id.about_content)).getText().toString());
        shadowOf(game).clickMenuItem(R.id.gamequit);
        assertTrue(game.isFinishing());
        TextView timer = game.findViewById(R.id.myTitleTimer);
        // After destroy the timer stops, so three seconds of looper time leave its text unchanged.
        run.pause().stop().destroy();
        String shown = timer.getText().toString();
        shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, timer.getText().toString());
    }

    @Test
    public void adSitsUnderTheBoardOnlyOnWideDisplays() {
        startPuzzle(1, 1);
        // The default display has no view 779. A 480 dp width brings in an ad view whose top is at
        // least the board's width, which puts it below the board.
        assertNull(game.findViewById(779));
        // New qualifiers apply to activities built after this call, so the puzzle is started
        // again.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        startPuzzle(1, 1);
        View ad = game.findViewById(779);
        assertTrue(ad instanceof com.admob.android.ads.AdView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getTop() >= board().getWidth());
    }
}
