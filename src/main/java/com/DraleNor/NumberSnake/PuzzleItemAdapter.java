/*
 * Binds a list of PuzzleItem objects to rows of the puzzleitem layout. Each row shows the puzzle's
 * name, its best time if one is recorded, and its preview image or a default board picture.
 */
package com.DraleNor.NumberSnake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PuzzleItemAdapter extends ArrayAdapter<PuzzleItem>
{
	List<PuzzleItem> puzzleItems;

	public PuzzleItemAdapter(Context context, int textViewResourceId, List<PuzzleItem> puzzleItems)
	{
		super(context, textViewResourceId, puzzleItems);
		this.puzzleItems = puzzleItems;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		// Rows are reused when Android passes a convertView, so every branch below sets the text
		// and image, clearing what a previous puzzle left.
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.puzzleitem, null);
		}

		PuzzleItem puzzle = puzzleItems.get(position);
		if (puzzle != null)
		{
			TextView puzzleName = (TextView)v.findViewById(R.id.puzzleName);
			TextView puzzleTime = (TextView)v.findViewById(R.id.puzzleTime);
			ImageView puzzleImg = (ImageView)v.findViewById(R.id.puzzleIcon);

			if (puzzleName != null)
			{
				puzzleName.setText(puzzle.toString());
			}
			// A BestTime of 0 means no recorded time, so the label is emptied.
			if (puzzleTime != null && puzzle.BestTime != 0)
			{
				puzzleTime.setText("Best Time: " + Game.TimeToString(puzzle.BestTime));
			}
			else if (puzzleTime != null)
			{
				puzzleTime.setText("");
			}
			if (puzzleImg != null && puzzle.PuzzleImage != null)
			{
				puzzleImg.setImageBitmap(puzzle.PuzzleImage);
			}
			else if (puzzleImg != null)
			{
				puzzleImg.setImageResource(R.drawable.board);
			}
		}

		return v;
	}
}
