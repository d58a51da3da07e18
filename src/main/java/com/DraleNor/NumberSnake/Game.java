/*
 * Runs one 9x9 number-path puzzle: it builds a grid of PuzzleCell objects from a packed short
 * array, taken either from the bundle in the launching intent or from the saved state in the
 * shared NumberSnakeDB, and shows it through a PuzzleView. A timer task on mHandler updates the
 * title clock once per elapsed second. Each entry goes through setTileIfValid, which edits a
 * cell's digits, recomputes hint and wrong flags, and checks whether 1 to 81 form a chain of
 * orthogonal neighbours. On a solve, a background thread retraces the chain to highlight it, then
 * posts a dialog that records the best time and clears the saved state; onPause saves unsolved
 * progress.
 */
package com.DraleNor.NumberSnake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

public class Game extends Activity {

    /**
     * Passed as the value to setTileIfValid to strip the last digit; 10 lies outside the single
     * digits 0 to 9 that the default branch appends.
     */
    public static final int KEYPRESS_DELETE = 10;
    /**
     * Intent extra holding a bundle with PUZZLE_NAME, PUZZLE_ID, PUZZLE_TIME and PUZZLE_DATA;
     * without it onCreate leaves puzzleID at 0 and Initialize resumes the saved game.
     */
    public static final String KEY_PUZZLE = "com.DraleNor.NumberSnake.Puzzle";
    protected static final int DIFFICULTY_CONTINUE = 0;
    @SuppressWarnings("unused")
    private static final String PREF_PUZZLE = "puzzle";
    @SuppressWarnings("unused")
    private static final String SCORES = "NumberSnakeTimes";
    private static final String TAG = "NumberSnake";

    /**
     * Set true before moves that keep the user inside the app (settings, back key) so onPause
     * leaves the music playing; onResume resets it.
     */
    private Boolean continueMusic = false;
    private PuzzleView puzzleView;
    /**
     * Indexed [x][y], column first; Initialize replaces the whole array.
     */
    private PuzzleCell[][] puzzle = new PuzzleCell[9][9];
    /**
     * Last cell highlighted by ValidNext; mUpdateResults redraws only once this is set.
     */
    private PuzzleCell solvePosition = null;
    private RelativeLayout mainLayout;
    private AdView adView;
    private int solveX = 0;
    private int solveY = 0;
    private TextView timerView;

    private Handler mHandler = new Handler();
    /**
     * Wall-clock origin of the elapsed time, which is always now minus mStartTime; a resumed game
     * moves it back by the saved time.
     */
    private long mStartTime = 0;
    private long solveTime = 0;
    /**
     * A value of 0 means no time has been recorded yet.
     */
    private long bestTime = 0;
    private String puzzleName;
    private long puzzleID;
    private short[] puzzleData;

    /**
     * Posted from the solver thread so the highlighted cell's rectangle is invalidated on the
     * thread that owns mHandler, not on the background thread.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if (solvePosition != null) {
                Rect r = new Rect();
                puzzleView.getRect(solveX, solveY, r);
                puzzleView.invalidate(r);
            }
        }
    };
    /**
     * Keeps the lower time, e.g. best 95000 and solve 80000 saves 80000, while a best of 0 always
     * takes the solve time. Clearing the state leaves Continue nothing to load; Replay reruns
     * Initialize with puzzleID already set, so it rebuilds an empty grid.
     */
    final Runnable mShowResults = new Runnable() {
        public void run() {
            if (bestTime == 0 || bestTime > solveTime) {
                bestTime = solveTime;
                if (NumberSnake.db != null)
                    NumberSnake.db.SaveTime(puzzleID, bestTime);
            }

            if (NumberSnake.db != null)
                NumberSnake.db.ClearState();

            AlertDialog.Builder builder = new AlertDialog.Builder(Game.this);
            String message = "Time:          \t" + TimeToString(solveTime);
            message += "\n";
            message += "Best Time: \t" + TimeToString(bestTime);
            builder.setMessage(message).setTitle("Puzzle Solved!").setCancelable(false)
                    .setPositiveButton("Replay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Initialize();
                        }
                    }).setNegativeButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Game.this.finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    /**
     * Formats elapsed time as m:ss, e.g. 125000 ms gives 2 minutes and 5 seconds, shown as 2:05.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long millis = System.currentTimeMillis() - mStartTime;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            if (timerView != null)
                if (seconds < 10)
                    timerView.setText(minutes + ":0" + seconds);
                else
                    timerView.setText(minutes + ":" + seconds);

            // uptimeMillis minus millis is the uptime at the start, so adding (total seconds + 1)
            // * 1000 schedules the next run exactly at the next whole second of play, e.g. 2:05
            // reruns at 126 s elapsed; the chain only stops through removeCallbacks.
            mHandler.postAtTime(this,
                    SystemClock.uptimeMillis() - millis + (((minutes * 60) + seconds + 1) * 1000));
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No bundle means the Continue path, marked by puzzleID 0.
        Bundle puzzleBundle=getIntent().getBundleExtra(KEY_PUZZLE);
        if (puzzleBundle!=null) {
	        puzzleName=puzzleBundle.getString("PUZZLE_NAME");
	        puzzleID=puzzleBundle.getLong("PUZZLE_ID");
	        bestTime=puzzleBundle.getLong("PUZZLE_TIME");
	        puzzleData=puzzleBundle.getShortArray("PUZZLE_DATA");
        }
        else {
        	puzzleID=0;
        	puzzleData=null;
        }
        
        // requestWindowFeature must come before Initialize calls setContentView, and setFeatureInt
        // only after it.
        boolean titleSupport = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        Initialize();
        if (titleSupport)
        {
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        // Looked up from the custom title layout; the timer task checks it for null.
        timerView = (TextView) findViewById(R.id.myTitleTimer);
        setTitle(puzzleName);
        TextView puzzleNameLabel = (TextView) findViewById(R.id.myTitle);
        if (puzzleNameLabel != null)
            puzzleNameLabel.setText(puzzleName);
        
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gamemenu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // After the first Initialize, puzzleID is never 0 again, so a restart always builds an
        // empty grid, even for a game that was resumed.
        case R.id.gamerestart:
            Initialize();
            return true;
        case R.id.gamesettings:
            continueMusic = true;
            startActivity(new Intent(this, Settings.class));
            return true;
        case R.id.gamemoregames:
            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri
                            .parse("market://search?q=pub:\"Example Studio\""));
            startActivity(goToMarket);
            return false;
		case R.id.gameabout:
			Intent i = new Intent(getApplicationContext(), About.class);
			startActivity(i);
			return true;
        case R.id.gamequit:
            finish();
            return true;
        }
        return false;
    }

    /**
     * Builds the grid and view and restarts the timer. With puzzleID 0 it loads the saved state,
     * which must exist; NumberSnake enables Continue only when LoadState returns one. Setting
     * puzzleID from that state makes every later call take the fresh-grid branch.
     */
    private void Initialize() {
    	PuzzleState ps = null;
        if (puzzleID == 0) {
            if (NumberSnake.db == null)
                NumberSnake.db = new NumberSnakeDB(getApplicationContext());
            ps = NumberSnake.db.LoadState();
            puzzleID = ps.puzzleItem.PuzzleID;
            mStartTime = System.currentTimeMillis() - ps.Time;
            bestTime = ps.puzzleItem.BestTime;
            puzzleName = ps.puzzleItem.toString();
            puzzleData = ps.puzzleItem.PuzzleData;
            puzzle = getPuzzle(puzzleData, ps.userData);
        } else {
            // Starting 500 ms ahead means the first tick, 1000 ms later, sees 500 ms elapsed and
            // shows 0:00.
            mStartTime = System.currentTimeMillis() + 500;
            puzzle = getPuzzle(puzzleData,null);
        }
        puzzleView = new PuzzleView(this);
        // Selection is only restored for a resumed game.
        if (ps != null)
            puzzleView.selectByIndex(ps.SelX, ps.SelY);
        setTitle(puzzleName);
        TextView puzzleNameLabel = (TextView) findViewById(R.id.myTitle);
        if (puzzleNameLabel != null)
            puzzleNameLabel.setText(puzzleName);

        // Removing first keeps repeated Initialize calls from running two timer chains at once.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 1000);

        try {
            // Each call builds a new layout that replaces the whole content view.
            mainLayout = new RelativeLayout(this);
            mainLayout.setLayoutParams(new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            mainLayout.addView(puzzleView);
            mainLayout.setId(777);
            puzzleView.setId(778);

            setupAds();

            LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, puzzleView.getId());
            // The ad view is attached only on displays wider than 400 px; otherwise it is created
            // but hidden and never added.
            if (getWindowManager().getDefaultDisplay().getWidth() > 400) {
                adView.setId(779);
                mainLayout.addView(adView);
                adView.bringToFront();
            } else
                adView.setVisibility(View.INVISIBLE);
            setContentView(mainLayout);
            mainLayout.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        puzzleView.invalidate();

    }

    /**
     * Fills the grid in reading order: i runs 0 to 80 while x wraps from 8 to 0 and y advances, so
     * i = y * 9 + x, e.g. i = 10 lands at x = 1, y = 1. Both arrays need at least 81 entries. A
     * clue such as 0xf2a masks to 42 and is locked. Editable cells keep their raw entry in
     * originalValue for CalculateHints and take the saved user value if it is nonzero.
     */
    public PuzzleCell[][] getPuzzle(short[] puzzleData,short[] userData) {
    	PuzzleCell[][] puzzle=new PuzzleCell[9][9];
    	int x = 0;
        int y = 0;
    	for (int i = 0; i < 9 * 9; i++) {
            puzzle[x][y] = new PuzzleCell();
            short orig=puzzleData[i];
            puzzle[x][y].originalValue=orig;
            // Cells carrying the 0xf00 marker bits are fixed clues.
            if ((orig & 0xf00) == 0xf00) {
                // Mask the preamble bits which are there only to signify it's a
            	// pre-built digit.
                puzzle[x][y].Value = orig & 0xff;
                puzzle[x][y].isEnabled = false;
            } else {
            	if (userData!=null && userData[i]!=0)
            		puzzle[x][y].Value = userData[i];
            	else
            		puzzle[x][y].Value = 0;
                puzzle[x][y].isEnabled = true;
            }

            if (x == 8) {
                x = 0;
                y++;
            } else
                x++;
        }
        return puzzle;
    }

    /**
     * Widths from 1 to 399 detach and hide the ad; 0 or wider screens leave it as it is.
     */
    public void UpdateAds(int width) {
        if (width > 0 && width < 400) {
            mainLayout.removeView(adView);
            adView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Zero-pads both fields, e.g. 125000 gives 02:05; minutes are not capped, so 6000000 gives
     * 100:00.
     */
    public static String TimeToString(long time) {
        int seconds = (int) (time / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        String message = String.format("%02d", minutes);
        message += ":";
        message += String.format("%02d", seconds);
        return message;
    }

    /**
     * Anchors the ad to the bottom of the parent, refreshes it every 15 seconds and requests one
     * at once.
     */
    private void setupAds() {
        adView = new AdView(this);
        adView.setId(2);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adView.setLayoutParams(params);
        adView.setGravity(Gravity.BOTTOM);

        // Listen to ad events
        adView.setAdListener(new SimpleAdListener() {
            public void onFailedToReceiveAd(AdView adView) {
                super.onFailedToReceiveAd(adView);
            }

            public void onFailedToReceiveRefreshedAd(AdView adView) {
                super.onFailedToReceiveRefreshedAd(adView);
            }

            public void onReceiveAd(AdView adView) {
                super.onReceiveAd(adView);
            }

            public void onReceiveRefreshedAd(AdView adView) {
                super.onReceiveRefreshedAd(adView);
            }
        });
        // optionally change the background color
        adView.setBackgroundColor(Color.BLACK);
        // optionally change the color scheme
        adView.setPrimaryTextColor(Color.WHITE);
        adView.setSecondaryTextColor(Color.LTGRAY);
        adView.setRequestInterval(15); // interval in seconds
        adView.setVisibility(View.VISIBLE);

        // Initiate a generic request
        adView.requestFreshAd();
        AdManager.setPublisherId("YOUR_PUBLISHER_ID"); // PUB_ID
    }

    protected void showKeypad() {
        new Keypad(this, puzzleView).show();
    }

    /**
     * Scans for a cell holding 1, keeping the last one found with x as the outer loop, and walks
     * the chain from it; a grid with no 1 is never solved. With lightUp each cell on the walk is
     * highlighted.
     */
    protected Boolean isSolved(Boolean lightUp) {
        int startX = -1, startY = -1;
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++) {
                if (puzzle[x][y].Value == 1) {
                    startX = x;
                    startY = y;
                }
            }
        return (startX >= 0 && startY >= 0) ? ValidNext(1, startX, startY,
                lightUp) : false;
    }

    /**
     * Only editable, non-empty cells are updated: a value equal to the raw entry is marked as a
     * hint, any other value as wrong. Fixed and empty cells are left untouched.
     */
    protected void CalculateHints() {

        int x = 0;
        int y = 0;
        for (int i = 0; i < 9 * 9; i++) {
            if (puzzle[x][y].isEnabled && puzzle[x][y].Value != 0) {
                if (puzzle[x][y].originalValue == puzzle[x][y].Value) {
                    puzzle[x][y].isHint = true;
                    puzzle[x][y].isWrong = false;
                } else {
                    puzzle[x][y].isHint = false;
                    puzzle[x][y].isWrong = true;
                }
            }
            if (x < 8)
                x++;
            else {
                x = 0;
                y++;
            }
        }
    }

    /**
     * Recursively follows val, val+1 and so on: the current cell must hold val, 81 ends with
     * success, and the next cell is the first neighbour holding val+1, checked above, left, right
     * and below, e.g. from (3,4): (3,3), (2,4), (4,4), (3,5). No such neighbour returns false.
     * Recursion goes up to 81 deep, and with lightUp the 70 ms sleep per cell makes a full walk
     * take about 5.7 s, so it must run off the UI thread.
     */
    private Boolean ValidNext(int val, int x, int y, Boolean lightUp) {
        try {
            int nextX = -1;
            int nextY = -1;
            if (puzzle[x][y].Value == val) {
                if (lightUp) {
                    solvePosition = puzzle[x][y];
                    solveX = x;
                    solveY = y;
                    solvePosition.isHighlighted = true;
                    mHandler.post(mUpdateResults);
                    Thread.sleep(70);
                }
                if (val == 81)
                    return true;
                int next = val + 1;
                if (y > 0 && puzzle[x][y - 1].Value == next) {
                    nextX = x;
                    nextY = y - 1;
                } else if (x > 0 && puzzle[x - 1][y].Value == next) {
                    nextX = x - 1;
                    nextY = y;
                } else if (x < 8 && puzzle[x + 1][y].Value == next) {
                    nextX = x + 1;
                    nextY = y;
                } else if (y < 8 && puzzle[x][y + 1].Value == next) {
                    nextX = x;
                    nextY = y + 1;
                }

                if (nextX != -1 && nextY != -1)
                    return (ValidNext(next, nextX, nextY, lightUp));
            }
        } catch (Exception e) {
            // Any exception, such as an interrupted sleep, ends the walk as unsolved.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds numbers one digit at a time: a cell holding 7 with key 3 becomes 73, a cell holding 9
     * with key 5 would become 95 and is rejected as over 81, and an empty cell rejects 0. Delete
     * drops the last digit, so 73 becomes 7 and 7 becomes 0. Locked cells return false; true means
     * the cell changed.
     */
    protected boolean setTileIfValid(int x, int y, int value) {
        int tile = 0;
        PuzzleCell cell = getPuzzleCell(x, y);
        if (!cell.isEnabled)
            return false;
        tile = cell.Value;
        switch (value) {
        case Game.KEYPRESS_DELETE:
            if (tile < 10) {
                value = 0;
            } else
                value = tile / 10;
            break;
        default:
            if (tile == 0) {
                if (value == 0)
                    return false;
            } else {
                value = tile * 10 + value;
                if (value > 81)
                    return false;
            }
            break;
        }

        cell.Value = value;
        CalculateHints();
        // On a solve, the elapsed time is frozen and the timer stopped before the animation
        // starts.
        if (isSolved(false)) {
            puzzleView.isSolved = true;
            solveTime = System.currentTimeMillis() - mStartTime;
            mHandler.removeCallbacks(mUpdateTimeTask);
            DrawAnimation();
        }
        return true;
    }

    /**
     * Runs the highlighting walk on its own thread because ValidNext sleeps; the results dialog is
     * posted only after the walk returns.
     */
    private void DrawAnimation() {
        Thread solver = new Thread() {
            public void run() {
                isSolved(true);
                mHandler.post(mShowResults);
            }
        };
        solver.start();
    }

    private int getTile(int x, int y) {
        return puzzle[x][y].Value;
    }

    public PuzzleCell getPuzzleCell(int x, int y) {
        return puzzle[x][y];
    }

    private void setTile(int x, int y, int value) {
        puzzle[x][y].Value = value;
    }

    /**
     * Empty cells give an empty string, so nothing is drawn for them.
     */
    protected String getTileString(int x, int y) {
        int v = getTile(x, y);
        if (v == 0)
            return "";
        else
            return String.valueOf(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Only the first, non-repeated back press counts; leaving for the menu keeps the music
        // playing.
        if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0) {
            continueMusic = true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    // Activity states
    @Override
    protected void onResume() {
        super.onResume();
        continueMusic = false;
        if (!Music.isPlaying())
            Music.play(getApplicationContext(),
                    Settings.getMusicChoice(getApplicationContext()));
        // Recreates the shared database if the menu activity never set it.
        if (NumberSnake.db == null)
            NumberSnake.db = new NumberSnakeDB(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!continueMusic)
            Music.pause();

        // Save the current puzzle
        long currentTime = System.currentTimeMillis() - mStartTime;
        if (NumberSnake.db != null && !puzzleView.isSolved)
            NumberSnake.db.SaveState(puzzleID, bestTime,
                    puzzleName, puzzle, currentTime, puzzleView.selX,
                    puzzleView.selY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer chain so no pending task stays queued on mHandler.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }
}
