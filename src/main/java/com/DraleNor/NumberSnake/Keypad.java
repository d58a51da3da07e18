/*
 * Dialog of ten digit keys plus delete and enter for the board's selected cell. onCreate registers
 * the dialog as the click listener of all twelve buttons. onClick turns the pressed id into a call
 * on the PuzzleView given to the constructor.
 */
package com.DraleNor.NumberSnake;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A larger keypad for the selected cell. Its keys go through PuzzleView.setSelectedValue, so the
 * board's own rules apply.
 */
public class Keypad extends Dialog implements View.OnClickListener {

    /**
     * A key's position in this array is the digit it sends, so the order must stay 0 to 9.
     */
    private static final int[] DIGIT_KEYS = { R.id.keypad_0, R.id.keypad_1, R.id.keypad_2,
            R.id.keypad_3, R.id.keypad_4, R.id.keypad_5, R.id.keypad_6, R.id.keypad_7,
            R.id.keypad_8, R.id.keypad_9 };

    private final PuzzleView puzzleView;

    public Keypad(Context context, PuzzleView puzzleView) {
        super(context);
        this.puzzleView = puzzleView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.keypad_title);
        setContentView(R.layout.keypad);
        for (int key : DIGIT_KEYS)
            findViewById(key).setOnClickListener(this);
        findViewById(R.id.keypad_del).setOnClickListener(this);
        findViewById(R.id.keypad_enter).setOnClickListener(this);
    }

    public void onClick(View v) {
        int id = v.getId();
        // Enter only closes the dialog, because each digit was already sent when its key was
        // pressed.
        if (id == R.id.keypad_enter) {
            dismiss();
        } else if (id == R.id.keypad_del) {
            puzzleView.setSelectedValue(Game.KEYPRESS_DELETE);
        } else {
            for (int digit = 0; digit < DIGIT_KEYS.length; digit++)
                if (DIGIT_KEYS[digit] == id)
                    puzzleView.setSelectedValue(digit);
        }
    }
}
