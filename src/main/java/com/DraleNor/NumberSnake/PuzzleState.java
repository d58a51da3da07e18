/*
 * Holds a saved game restored by LoadState: the puzzle, elapsed time, selected cell and 81 entered
 * values.
 */
package com.DraleNor.NumberSnake;

public class PuzzleState
{
	public PuzzleItem puzzleItem;
	public long Time;

	public int SelX;
	public int SelY;

	public short[] userData = new short[81];
}
