/*
 * Main menu that creates the PuzzleManager and NumberSnakeDB as static fields, which Game also
 * reads, and routes the buttons. Continue starts Game without an extra so it loads the saved
 * state. New opens a chapter list, then that chapter's puzzle list, and hands the chosen item's
 * bundle to Game. onResume enables Continue only when a saved state exists, and continueMusic
 * marks moves to the app's own screens so the music keeps playing.
 */
package com.DraleNor.NumberSnake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.List;

public class NumberSnake extends Activity implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "NumberSnake";
    private Boolean continueMusic = false;
    /**
     * Static so Game can reach the same instances; Game recreates db itself if it is null.
     */
    public static PuzzleManager puzzleManager;
    public static NumberSnakeDB db;
    /**
     * Refreshed on every onResume and used only to decide whether Continue is enabled.
     */
    public PuzzleState saveState;
    /**
     * 0 means no chapter has been picked; chapters are numbered from 1.
     */
    private int chapterID=0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Every onCreate replaces the shared instances.
        puzzleManager=new PuzzleManager(getApplicationContext());
        db=new NumberSnakeDB(getApplicationContext());
        
        // One font from the assets is applied to all four buttons.
        Typeface font = Typeface.createFromAsset(getAssets(), "coprgtl.ttf");

        // Set up click listeners for all the buttons
        Button continueButton = (Button) findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this);
        continueButton.setTypeface(font);
        
        Button newButton = (Button) findViewById(R.id.new_button);
        newButton.setOnClickListener(this);
        newButton.setTypeface(font);
        
        Button aboutButton = (Button) findViewById(R.id.about_button);
        aboutButton.setOnClickListener(this);
        aboutButton.setTypeface(font);
        
        Button exitButton = (Button) findViewById(R.id.exit_button);
        exitButton.setOnClickListener(this);
        exitButton.setTypeface(font);
    }

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			continueMusic = true;
			startActivity(new Intent(this, Settings.class));
			return true;
		}
		return false;
	}


    /**
     * startGame sets continueMusic itself, so only the About case sets it here.
     */
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
        case R.id.continue_button:
            startGame(null);
            break;
        case R.id.new_button:
            openNewGameDialog();
            break;
        case R.id.about_button:
            continueMusic=true;
            i = new Intent(this, About.class);
            startActivity(i);
            break;
        case R.id.exit_button:
            finish();
            break;
        }
    }

    /**
     * Resets the chapter, then maps the dialog's 0-based row to a 1-based chapter, e.g. the first
     * row opens chapter 1.
     */
    private void openNewGameDialog() {
    	chapterID=0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.new_chapter_title)
                .setItems(puzzleManager.getChapters(), 
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                dialoginterface.dismiss();
                                chapterID=i+1;
                            	pickPuzzle(chapterID);
                            }
                        }).show();
    }

    /**
     * A chapter of 0 shows nothing. The list opens with no row checked (-1); a tap dismisses it
     * and starts the puzzle only if the index is within the list.
     */
    private void pickPuzzle(int chapterID) {
    	if (chapterID==0)
    		return;
    	final List<PuzzleItem> puzzleItems=puzzleManager.getPuzzles(chapterID);
    	PuzzleItemAdapter puzzleList=new PuzzleItemAdapter(this.getApplicationContext(), R.string.new_game_title, puzzleItems);
        new AlertDialog.Builder(this)
        .setTitle(R.string.new_game_title)
        .setSingleChoiceItems(puzzleList,
                -1, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                        if (i<puzzleItems.size()) {
                        	PuzzleItem p=puzzleItems.get(i);
                        	startGame(p);
                        }
                    }
                }).show(); 
    }
    
    /**
     * A null item adds no extra, which sends Game down its saved-state path.
     */
    private void startGame(PuzzleItem puzzleItem) {
        continueMusic = true;
        Intent intent = new Intent(this, Game.class);
        if (puzzleItem!=null)
        	intent.putExtra(Game.KEY_PUZZLE, puzzleItem.getBundle());
        startActivity(intent);
    }
    
    protected void onResume() {
        super.onResume();
        continueMusic = false;
        if (!Music.isPlaying())
            Music.play(getApplicationContext(), Settings.getMusicChoice(getApplicationContext()));
        
        // Greys out and disables Continue when there is no saved state, which keeps Game from
        // loading a state that does not exist.
        Button continueButton = (Button) findViewById(R.id.continue_button);
        saveState=db.LoadState();
        
        if (saveState!=null) {
        	continueButton.setTextColor(getResources().getColor(R.color.titletextcolor));
        	continueButton.setEnabled(true);
        }
        else {
        	continueButton.setTextColor(getResources().getColor(R.color.puzzle_disabled));
        	continueButton.setEnabled(false);
        }
        
    }

    protected void onPause() {
        super.onPause();
        // Music pauses only when leaving for something outside the app's own screens.
        if (!continueMusic)
            Music.pause();
    }
    
    /**
     * Closes the shared database and stops the music when the menu itself is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (db!=null) {
        	db.close();
        }
        Music.stop();
    }
}
