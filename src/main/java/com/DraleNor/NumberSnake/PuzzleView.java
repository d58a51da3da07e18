/*
 * Draws the 9 by 9 grid with a ten-key number pad and a delete key beneath it, and turns touches
 * and key presses into cell selections and value entries. onSizeChanged derives cell size, button
 * size, paints and button bounds from the view width, and onDraw and onTouchEvent use those
 * fields. Cell contents and validity come from the owning Game activity. The view keeps only the
 * selected cell, its rectangle selRect, and isSolved, which switches drawing from hints to solved
 * highlights.
 */
package com.DraleNor.NumberSnake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

public class PuzzleView extends View
{
	private static final String TAG = "NumberSnake";
	private static final int ID = 42;
	private static final String SELX = "selX";
	private static final String SELY = "selY";
	private static final String VIEW_STATE = "viewState";
	private static final int BUTTON_DELETE = 10;

	private final Game game;

	private final Rect selRect = new Rect();

	public int selX;
	public int selY;
	private float width;
	private float height;
	private float buttonSize;

	private ShapeDrawable[] buttons = new ShapeDrawable[10];
	private ShapeDrawable buttonDelete = new ShapeDrawable();

	public Boolean isSolved = false;
	private int screenWidth = 0;
	private int screenHeight = 0;

	private int gridWidth = 0;
	private float xOffset = 0;
	private float yOffset = 0;
	Paint foreground = null;
	Paint background = null;
	Paint selected = null;
	Paint dark = null;
	Paint disabled = null;
	Paint disabledHint = null;
	Paint solvedHint = null;

	/**
	 * Corner radii of 8 px on all four corners and a 3 px inset on each side give each button a
	 * rounded outline ring.
	 */
	float[] outerR = new float[]{ 8, 8, 8, 8, 8, 8, 8, 8 };
	RectF inset = new RectF(3, 3, 3, 3);

	Bitmap wallpaper;
	Bitmap backspaceIcon;

	public PuzzleView(Context context)
	{
		super(context);
		// The hosting context must be a Game activity, or the cast fails.
		this.game = (Game)context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setId(ID);

		DisplayMetrics metrics = new DisplayMetrics();
		game.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		wallpaper = BitmapFactory.decodeResource(getResources(), R.drawable.ubuntu_wallpaper);

		backspaceIcon = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.backspace48
		);

		selected = new Paint();
		selected.setColor(getResources().getColor(R.color.puzzle_selected));

		dark = new Paint();
		dark.setColor(Color.BLACK);

		disabledHint = new Paint();
		disabledHint.setColor(getResources().getColor(R.color.puzzle_disabled));

		solvedHint = new Paint();
		solvedHint.setColor(getResources().getColor(R.color.puzzle_solved));
	}

	/**
	 * Cells are square, with both sides w/9. Buttons are w/6 minus 2 px, so five buttons plus the
	 * delete key fill a row: with w = 540, cells are 60 px and buttons 88 px, placed at x = 2, 92,
	 * 182, 272 and 362, with the delete key at 452 ending at 540.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		width = w / 9f;
		height = w / 9f;
		buttonSize = (w / 6f) - 2;
		getRect(selX, selY, selRect);
		super.onSizeChanged(w, h, oldw, oldh);

		gridWidth = getWidth();

		background = new Paint();
		background.setColor(getResources().getColor(R.color.puzzle_background));
		background.setAntiAlias(true);
		// The gradient repeats every ninth of the grid width, so each cell row shades from white
		// at its top to light grey.
		background.setShader(new LinearGradient(0, 0, 0, gridWidth / 9f, 0xffffffff, 0xffcccccc, Shader.TileMode.REPEAT));

		foreground = new Paint(Paint.ANTI_ALIAS_FLAG);
		foreground.setColor(getResources().getColor(R.color.puzzle_foreground));
		foreground.setStyle(Paint.Style.FILL);
		Typeface mTypeface = Typeface.create(foreground.getTypeface(), Typeface.BOLD);
		foreground.setTypeface(mTypeface);
		foreground.setTextSize(height * 0.6f);
		foreground.setTextScaleX(width / height);
		foreground.setTextAlign(Paint.Align.CENTER);

		disabled = new Paint(foreground);
		disabled.setColor(getResources().getColor(R.color.puzzle_foreground_disabled));

		Paint.FontMetrics fm = foreground.getFontMetrics();
		xOffset = buttonSize / 2f;
		// Label offsets put the text half a button across, with its baseline moved down by half
		// the ascent-plus-descent so the glyphs sit centred.
		yOffset = buttonSize / 2f - (fm.ascent + fm.descent) / 2f;

		int startX = 2;
		int startY = getWidth();

		// The pad starts just below the square grid, with a 30 px gap on views at least 400 px
		// wide on screens taller than 800 px and 2 px otherwise. The delete key repeats this test
		// so both line up.
		if(startY >= 400 && screenHeight > 800)
			startY += 30;
		else
			startY += 2;

		for(int i=0; i<10; i++)
		{
			buttons[i] = new ShapeDrawable(new RoundRectShape(outerR, inset, outerR));
			Paint p = buttons[i].getPaint();
			p.setColor(Color.WHITE);
			buttons[i].setBounds(startX, startY, (int)(startX + buttonSize), (int)(startY + buttonSize));

			Typeface mTypeface2 = Typeface.create(p.getTypeface(), Typeface.BOLD);
			p.setTypeface(mTypeface2);
			p.setTextSize(height * 0.8f);
			p.setTextScaleX(width / height);
			p.setTextAlign(Paint.Align.CENTER);

			startX += buttonSize + 2;
			if(i==4)
			{
				startX = 2;
				startY += buttonSize + 2;
			}
		}

		buttonDelete = new ShapeDrawable(new RoundRectShape(outerR, inset, outerR));
		buttonDelete.getPaint().setColor(Color.WHITE);

		int XPos = (int)(2 + (buttonSize + 2) * 5);
		int YPos = getWidth();

		if(YPos >= 400 && screenHeight > 800)
			YPos += 30;
		else
			YPos += 2;

		// The delete key is one button wide and two buttons plus the 2 px gap tall, spanning both
		// rows.
		buttonDelete.setBounds(XPos, YPos, (int)(XPos + buttonSize), (int)(YPos + (buttonSize * 2) + 2));

		game.UpdateAds(w);
	}

	protected void onDraw(Canvas canvas)
	{
		if(background != null)
		{
			canvas.drawRect(0, 0, getWidth(), getWidth(), background);
		}

		// The wallpaper's top edge is placed at y = screenWidth, which is below the grid when the
		// view fills the screen width.
		canvas.drawBitmap(wallpaper, 0, screenWidth, null);

		int val;
		Rect r;
		for(int i=0; i<10; i++)
		{
			buttons[i].draw(canvas);

			val = i + 1;
			if(val == 10)
				val = 0;

			r = buttons[i].getBounds();
			canvas.drawText(Integer.toString(val), r.left + xOffset, r.top + yOffset, buttons[i].getPaint());
		}

		buttonDelete.draw(canvas);

		r = buttonDelete.getBounds();
		canvas.drawBitmap(backspaceIcon, r.centerX() - backspaceIcon.getWidth()/2, r.centerY() - backspaceIcon.getHeight()/2, buttonDelete.getPaint());

		for(int i=0; i<9; i++)
		{
			canvas.drawLine(0, i * height, gridWidth, i * height, dark);
			canvas.drawLine(i * width, 0, i * width, gridWidth, dark);
		}

		Paint.FontMetrics fm = foreground.getFontMetrics();
		float x = width / 2f;
		// This baseline offset centres a digit vertically in a cell. Ascent is negative, so
		// subtracting half the sum moves the baseline down.
		float y = height / 2f - (fm.ascent + fm.descent) / 2f;

		for(int i=0; i<9; i++)
		{
			for(int j=0; j<9; j++)
			{
				PuzzleCell c = game.getPuzzleCell(i, j);
				// i is the column and j the row. A null or disabled cell is shaded and drawn with
				// the disabled paint.
				if(c != null && c.isEnabled)
				{
					if(!isSolved)
					{
						// Hint shading needs an entered value and the hints setting turned on.
						// isWrong takes precedence over isHint, and a cell with neither flag gets
						// no fill.
						if(((c.Value != 0) && Settings.getHints(getContext())))
						{
							Paint p = new Paint();
							Rect rect = new Rect();
							getRect(i, j, rect);

							if(c.isWrong)
							{
								p.setColor(getResources().getColor(R.color.puzzle_hint_wrong));
							}
							else if(c.isHint)
							{
								p.setColor(getResources().getColor(R.color.puzzle_hint_one));
							}

							if(c.isWrong || c.isHint)
								canvas.drawRect(rect, p);
						}
					}

					canvas.drawText(game.getTileString(i, j), i * width + x, j * height + y, foreground);
				}
				else
				{
					Rect rect = new Rect();
					getRect(i, j, rect);
					canvas.drawRect(rect, disabledHint);
					canvas.drawText(game.getTileString(i, j), i * width + x, j * height + y, disabled);
				}

				if(isSolved && c != null && c.isHighlighted)
				{
					Rect rect = new Rect();
					getRect(i, j, rect);
					canvas.drawRect(rect, solvedHint);
				}
			}
		}

		if(!isSolved)
		{
			canvas.drawRect(selRect, selected);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() != MotionEvent.ACTION_DOWN)
		{
			return super.onTouchEvent(event);
		}

		try
		{
			Thread.sleep(16);
		}
		catch(InterruptedException ex)
		{
			ex.printStackTrace();
		}

		// This is the lower edge of the two button rows, using the larger 30 px gap; with w = 540
		// it is 540 + 30 + 180 = 750.
		float max = getWidth() + (30 + 2 * (buttonSize + 2));

		// A press exactly at y = getWidth() matches neither branch but is still consumed. Grid
		// coordinates divide both axes by width because cells are square.
		if(event.getY() > getWidth() && event.getY() < max)
		{
			buttonPress(event.getX(), event.getY());
		}
		else if(event.getY() < getWidth())
			select((int)(event.getX() / width), (int)(event.getY() / width));

		return true;
	}

	/**
	 * Tests the delete key first, then each digit button, mapping a hit to the value the button
	 * shows, where index 9 gives 0.
	 */
	private void buttonPress(float X, float Y)
	{
		Rect r = buttonDelete.getBounds();
		if(r.contains((int)X, (int)Y))
		{
			setSelectedValue(Game.KEYPRESS_DELETE);
		}
		else
		{
			for(int i=0; i<10; i++)
			{
				r = buttons[i].getBounds();
				if(r.contains((int)X, (int)Y))
				{
					int val = i + 1;
					if(val == 10)
						val = 0;

					setSelectedValue(val);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// D-pad moves go through select, so they stop at the grid edges. Space and 0 both enter 0,
		// and unhandled keys fall through to View.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_UP:
				select(selX, selY-1);
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				select(selX, selY+1);
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				select(selX-1, selY);
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				select(selX+1, selY);
				break;

			case KeyEvent.KEYCODE_SPACE:
				setSelectedValue(0);
				break;

			case KeyEvent.KEYCODE_0:
				setSelectedValue(0);
				break;

			case KeyEvent.KEYCODE_1:
				setSelectedValue(1);
				break;

			case KeyEvent.KEYCODE_2:
				setSelectedValue(2);
				break;

			case KeyEvent.KEYCODE_3:
				setSelectedValue(3);
				break;

			case KeyEvent.KEYCODE_4:
				setSelectedValue(4);
				break;

			case KeyEvent.KEYCODE_5:
				setSelectedValue(5);
				break;

			case KeyEvent.KEYCODE_6:
				setSelectedValue(6);
				break;

			case KeyEvent.KEYCODE_7:
				setSelectedValue(7);
				break;

			case KeyEvent.KEYCODE_8:
				setSelectedValue(8);
				break;

			case KeyEvent.KEYCODE_9:
				setSelectedValue(9);
				break;

			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				game.showKeypad();
				break;

			default:
				return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * game.setTileIfValid decides whether the value is accepted; a refusal plays the shake
	 * animation instead of redrawing.
	 */
	public void setSelectedValue(int tile)
	{
		if (game.setTileIfValid(selX, selY, tile))
		{
			invalidate();
		}
		else
		{
			startAnimation(AnimationUtils.loadAnimation(game, R.anim.shake));
		}
	}

	/**
	 * Unlike select, this does not clamp, so callers must pass indices in 0..8. Invalidating
	 * before and after the move repaints both the old and new areas.
	 */
	public void selectByIndex(int x, int y)
	{
		invalidate(selRect);
		selX = x;
		selY = y;
		getRect(selX, selY, selRect);
		invalidate(selRect);
	}

	private void select(int x, int y)
	{
		invalidate(selRect);
		selX = Math.min(Math.max(x, 0), 8);
		selY = Math.min(Math.max(y, 0), 8);
		getRect(selX, selY, selRect);
		invalidate(selRect);
	}

	/**
	 * Maps cell (x, y) to pixels; with 60 px cells, (2, 3) gives left 120, top 180, right 180 and
	 * bottom 240.
	 */
	public void getRect(int x, int y, Rect rect)
	{
		rect.set((int)(x * width), (int)(y * height), (int)(x * width + width), (int)(y * height + height));
	}
}
