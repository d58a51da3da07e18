/*
 * Describes one puzzle for listing and starting a game: its ID, chapter and index, best time, 81
 * cell values and a preview image. getBundle packs these into a Bundle under fixed keys.
 */
package com.DraleNor.NumberSnake;

import android.graphics.Bitmap;
import android.os.Bundle;

public class PuzzleItem
{
	public long PuzzleID;
	public long BestTime;
	public short Chapter;
	public short PuzzleIndex;
	public short Difficulty;
	short[] PuzzleData = new short[81];
	public Bitmap PuzzleImage;

	/**
	 * NumberSnake.db must already exist, since the best time comes from its cache.
	 */
	public PuzzleItem(long PuzzleID)
	{
		this.PuzzleID = PuzzleID;
		BestTime = NumberSnake.db.GetTime(PuzzleID);
	}

	public String toString()
	{
		return "Puzzle " + Integer.toString(Chapter) + "-" + Integer.toString(PuzzleIndex);
	}

	public Bundle getBundle()
	{
		Bundle puzzleBundle = new Bundle();
		puzzleBundle.putString("PUZZLE_NAME", toString());
		puzzleBundle.putLong("PUZZLE_ID", PuzzleID);
		puzzleBundle.putLong("PUZZLE_TIME", BestTime);
		puzzleBundle.putShortArray("PUZZLE_DATA", PuzzleData);
		return puzzleBundle;
	}
}
