/*
 * Holds one grid cell: the entered Value, the given originalValue, and flags that PuzzleView reads
 * to choose shading.
 */
package com.DraleNor.NumberSnake;

public class PuzzleCell
{
	public int Value = 0;
	public short originalValue;
	public Boolean isEnabled = true;
	public Boolean isHighlighted = false;
	public Boolean isCorrect = false;
	public Boolean isWrong = false;
	public Boolean isHint = false;
}
