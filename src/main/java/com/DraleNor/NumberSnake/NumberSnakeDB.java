/*
 * Stores progress in a SQLite database with two tables: puzzles, holding one best time per puzzle
 * ID, and status, holding a single saved game. The constructor opens a writable connection and
 * copies every best time into an in-memory table. GetTime reads only that table, while SaveTime
 * writes both the row and the table. Each public method reopens the connection if it was closed
 * and discards any exception, so a failure leaves data unchanged. Grids are stored as 162-byte
 * blobs, two bytes per cell, written and read in the same row-by-row order.
 */
package com.DraleNor.NumberSnake;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.nio.ByteBuffer;
import java.util.Hashtable;

public class NumberSnakeDB
{
	private SQLiteDatabase db;
	private DatabaseHelper mOpenHelper;
	private Context context;
	private static final String DATABASE_NAME = "NumberSnakeDB";
    private static final int DATABASE_VERSION = 4;
    private static final String PUZZLE_STATE_TABLE = "status";
    private static final String PUZZLES_TABLE_NAME = "puzzles";

    /**
     * Cache of best times keyed by puzzle ID. FillTimes fills it once and SaveTime updates it;
     * deleteAll does not clear it.
     */
    private Hashtable<Long, Long> bestTimes = new Hashtable<Long, Long>();

    public NumberSnakeDB(Context context)
    {
    	this.context = context;
    	mOpenHelper = new DatabaseHelper(this.context);
    	db = mOpenHelper.getWritableDatabase();

    	FillTimes();
    }

    public void close()
    {
        if (db != null)
        	db.close();
    }

    public void ClearState()
    {
    	try
    	{
			if(!db.isOpen())
			{
				db = mOpenHelper.getWritableDatabase();
			}
			db.delete(PUZZLE_STATE_TABLE, null, null);
    	}
    	catch(Exception ex)
    	{
    	}
    }

    public void SaveState(long PuzzleID, long BestTime, String PuzzleName, PuzzleCell[][] Cells, long GameTime, int selX, int selY)
    {
    	//now try to save it
		try
		{
			if(!db.isOpen())
			{
				db = mOpenHelper.getWritableDatabase();
			}

	    	// Deleting first keeps at most one row in status, so the first row LoadState reads is
	    	// the latest save.
	    	db.delete(PUZZLE_STATE_TABLE, null, null);

	    	ContentValues init = new ContentValues();
		    init.put("ID", PuzzleID);
		    init.put("TIME", GameTime);
		    init.put("BESTTIME", BestTime);
		    init.put("PUZZLENAME", PuzzleName);
		    init.put("PUZZLE", getOriginalPuzzle(Cells));
		    init.put("STATE", getUserData(Cells));
		    init.put("SELX", selX);
		    init.put("SELY", selY);
		    db.insert(PUZZLE_STATE_TABLE, null, init);
    	}
    	catch(Exception ex)
    	{
    	}
    }

    /**
     * Packs originalValue of all 81 cells as big-endian shorts, rows outer and columns inner, so
     * cell (x=3, y=1) lands at index 12, bytes 24 and 25. Cells must be at least 9 by 9.
     */
    private byte[] getOriginalPuzzle(PuzzleCell[][] Cells)
    {
    	ByteBuffer buf = ByteBuffer.allocate(162);

    	for(int y=0; y<9; y++)
    		for(int x=0; x<9; x++)
    			buf.putShort(Cells[x][y].originalValue);

    	return buf.array();
    }

    private byte[] getUserData(PuzzleCell[][] Cells)
    {
    	ByteBuffer buf = ByteBuffer.allocate(162);

    	for(int y=0; y<9; y++)
    		for(int x=0; x<9; x++)
    			buf.putShort((short)Cells[x][y].Value);

    	return buf.array();
    }

    /**
     * Returns null when there is no saved row or the query fails before a row is read. An
     * exception after the row is found returns the fields filled so far.
     */
    public PuzzleState LoadState()
    {
    	PuzzleState Loaded = null;

    	try
    	{
			if(!db.isOpen())
			{
				db = mOpenHelper.getWritableDatabase();
			}

			Cursor c = db.query(PUZZLE_STATE_TABLE, new String[]{"ID", "PUZZLENAME", "PUZZLE", "BESTTIME", "TIME", "STATE", "SELX", "SELY"}, null, null, null, null, "ID ASC");
		    if(c.moveToFirst())
		    {
		    	Loaded = new PuzzleState();
		    	Loaded.puzzleItem = new PuzzleItem(c.getLong(0));

		    	String Name = c.getString(1);
		    	// Drops the seven-character prefix written by PuzzleItem.toString: "Puzzle 2-15"
		    	// becomes "2-15", which splits into chapter 2 and index 15.
		    	Name = Name.substring(7);
		    	String[] tokens = Name.split("-");

		    	Loaded.puzzleItem.PuzzleIndex = Short.valueOf(tokens[1]);
		    	Loaded.puzzleItem.Chapter = Short.valueOf(tokens[0]);

		    	byte[] puzzledata = c.getBlob(2);
		    	ByteBuffer buf = ByteBuffer.wrap(puzzledata);
		    	for(int i=0; i<81; i++)
		    		Loaded.puzzleItem.PuzzleData[i] = buf.getShort();

		    	// The stored best time replaces the cached value that the PuzzleItem constructor
		    	// looked up.
		    	Loaded.puzzleItem.BestTime = c.getLong(3);
		    	Loaded.Time = c.getLong(4);

		    	buf = ByteBuffer.wrap(c.getBlob(5));
		    	buf.rewind();
		    	// Only a blob of exactly 162 bytes is copied; otherwise userData keeps its 81
		    	// zeros.
		    	if(buf.capacity() == 81*2)
			    	for(int i=0; i<81; i++)
			    		Loaded.userData[i] = buf.getShort();

		    	Loaded.SelX = c.getInt(6);
		    	Loaded.SelY = c.getInt(7);
		    }
		    c.close();
    	}
    	catch(Exception ex)
    	{
    	}

    	return Loaded;
    }

    /**
     * Overwrites unconditionally: replace inserts or replaces the row keyed by the ID primary key,
     * so the caller must decide whether BestTime is an improvement.
     */
    public void SaveTime(long PuzzleID, long BestTime)
    {
    	try
    	{
			if(!db.isOpen())
			{
				db = mOpenHelper.getWritableDatabase();
			}

	    	ContentValues init = new ContentValues();
		    init.put("ID", PuzzleID);
		    init.put("BESTTIME", BestTime);
		    db.replace(PUZZLES_TABLE_NAME, null, init);
		    bestTimes.put(PuzzleID, BestTime);
    	}
    	catch(Exception ex)
    	{
    	}
    }

    /**
     * Reads only the cache. A result of 0 means no recorded time, which the list adapter shows as
     * blank.
     */
    public long GetTime(long PuzzleID)
    {
    	if(bestTimes.containsKey(PuzzleID))
    	{
    		return bestTimes.get(PuzzleID).longValue();
    	}
    	else
    	{
    		return 0;
    	}
    }

    private void FillTimes()
    {
    	if(!db.isOpen())
		{
			db = mOpenHelper.getWritableDatabase();
		}

    	try
    	{
    		long pID, pBestTime;
    		Cursor c = db.query(PUZZLES_TABLE_NAME, new String[]{"ID", "BESTTIME"}, null, null, null, null, "ID ASC");
    		if(c.moveToFirst())
		    {
    			 do
    			 {
    				pID = c.getLong(0);
    				pBestTime = c.getLong(1);
    				bestTimes.put(pID, pBestTime);
    			 }
    			 while(c.moveToNext());
    		}

    		if(c != null && !c.isClosed())
    			c.close();
    	}
    	catch(SQLException e)
    	{
    	}
    }

    public void deleteAll()
    {
    	try
    	{
			if(!db.isOpen())
			{
				db = mOpenHelper.getWritableDatabase();
			}
			// Removes every best-time row. The status table and the in-memory cache are left as
			// they are, so GetTime still returns the old values.
			db.delete(PUZZLES_TABLE_NAME, null, null);
    	}
    	catch(Exception ex)
    	{
    	}
    }

    private class DatabaseHelper extends SQLiteOpenHelper
    {
        private static final String PUZZLES_TABLE_CREATE =
            "CREATE TABLE puzzles (ID INTEGER PRIMARY KEY, BESTTIME INTEGER);";

        private static final String PUZZLE_STATE_CREATE =
            "CREATE TABLE status (" +
            "ID INTEGER PRIMARY KEY, " +
            " PUZZLENAME STRING, " +
            " PUZZLE BLOB, " +
            " BESTTIME INTEGER, " +
            " TIME INTEGER, " +
            " STATE BLOB, " +
            " SELX INTEGER, " +
            " SELY INTEGER" +
            ");";

        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
        	db.execSQL(PUZZLES_TABLE_CREATE);
        	db.execSQL(PUZZLE_STATE_CREATE);
        }

        /**
         * Any version change drops both tables and recreates them, discarding all saved times and
         * the saved game.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS puzzles");
            db.execSQL("DROP TABLE IF EXISTS status");
            onCreate(db);
        }
    }
}
