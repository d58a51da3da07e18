/*
 * Reads the bundled raw puzzle resource and builds PuzzleItem objects for one chapter. The data is
 * little-endian; after a 42-byte offset comes a four-byte puzzle count. Each record then holds an
 * 8-byte ID, 2 skipped bytes, a 2-byte chapter, a 4-byte index narrowed to short, a 4-byte image
 * length with that many image bytes, and 81 two-byte cell values.
 */
package com.DraleNor.NumberSnake;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class PuzzleManager
{
	private Context context;
	private static final Boolean LITE_ONLY = true;

	public PuzzleManager(Context context)
	{
		this.context = context;
	}

	public String[] getChapters()
	{
		String[] chapters = { "Chapter 1", "Chapter 2" };
		return chapters;
	}

	public List<PuzzleItem> getPuzzles(int chapter)
	{
		List<PuzzleItem> ret = new ArrayList<PuzzleItem>();

		try
		{
			InputStream ins = context.getResources().openRawResource(R.raw.numbersnakedata_lite);

			int length = ins.available();
			byte[] buffer = new byte[length];
			ins.read(buffer);
			ins.close();

			ByteBuffer buf = ByteBuffer.wrap(buffer);
			buf.order(ByteOrder.LITTLE_ENDIAN);

			buf.position(42);

			int numberOfPuzzles = buf.getInt();
			for (int i = 0; i < numberOfPuzzles; i++)
			{
				try
				{
					long puzzleID = buf.getLong();
					PuzzleItem item = new PuzzleItem(puzzleID);

					buf.getShort();
					item.Chapter = buf.getShort();
					item.PuzzleIndex = (short)buf.getInt();

					int imageLength = buf.getInt();
					byte[] imagedata = new byte[imageLength];
					buf.get(imagedata, 0, imageLength);
					item.PuzzleImage = BitmapFactory.decodeByteArray(imagedata, 0, imageLength);

					for(int y=0; y<81; y++)
						item.PuzzleData[y] = buf.getShort();

					// Every record is parsed even when its chapter does not match, so the buffer
					// position reaches the next record.
					if(item.Chapter == chapter)
						ret.add(item);
				}
				catch(Exception e)
				{
				}
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}

		return ret;
	}
}
