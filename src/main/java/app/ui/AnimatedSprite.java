package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * AnimatedSprite class implements frame-animated sprite.
 * 
 */
public class AnimatedSprite
{

	/** sprite animation state */
	protected byte animState;
	/** frame number in animation sequence */
	protected int frame;
	/**
	 * Upper bound for setFrame; setup raises 0 to 1 so the last valid index is never negative.
	 */
	protected int frameCount;
	/**
	 * Milliseconds of accumulated game time between frame advances; tick compares against it.
	 */
	private int frameDelay;
	public static final byte NONE = -1;
	/** coordinates */
	protected int x, y;
	/** sprite dimensions */
	protected int cellWidth, cellHeight;
	/**
	 * Direction codes used by move: 0 up, 1 down, 2 left, 3 right; NONE or any other value leaves
	 * the position unchanged.
	 */
	protected byte moveMode;
	protected byte prevMoveMode;
	/** sprite movement delta - n pixels per frame */
	public short stepSize;
	/** tick counter */
	private int tickCounter;
	/**
	 * Set by setPosition to the coordinates before the last move; the -1 defaults only last until
	 * setup, which records a fresh instance's 0,0.
	 */
	public int prevX = -1;
	public int prevY = -1;
	public byte prevAnimState;
	protected boolean visible = false;
	/** used for animation looping */
	protected int loopStart;
	protected int loopEnd;
	/**
	 * Completed passes through the loop range; advanceLoop resets it to 0 once maxLoops is
	 * reached.
	 */
	protected short loopCounter;
	private static int instanceCount = 0;
	public String text = null;

	/**
	 * class constructor
	 */
	public AnimatedSprite()
	{
		visible = false;
		instanceCount++;
	}

	/**
	 * advances frame number within sequence
	 * 
	 * @param maxLoops
	 *            number of how many times the animation loop can played
	 *            through. -1 means unlimited number.
	 * @return flag indicating that loop has played maximum number of times.
	 */
	public boolean advanceLoop(int maxLoops)
	{
		// Frames run from loopStart up to loopEnd - 1. With the setup defaults 0..2 and maxLoops
		// 3, the sequence is 0,1,0,1,0,1, and the call that would reach frame 2 for the third time
		// returns true and leaves frame at 1.
		boolean finishedLooping = false;

		if (tick()) // tick timer
		{
			frame++;

			if (frame >= loopEnd) // if end of loop
			{

				if (maxLoops == -1) // loop infinitely
				{
					frame = loopStart;
				}
				else
				{
					loopCounter++; // increase loop count

					if (loopCounter >= maxLoops) // loop more than its limit
					{
						// Holds on the last frame of the range; the counter reset lets the same
						// range be played again from the start.
						frame = loopEnd - 1;
						loopCounter = 0;
						finishedLooping = true; // thats it, we have looped
												// enough
					}
					else
					// still need more loops
					{
						frame = loopStart; // restart animation
					}
				}
			}

			// setFrame clamps to frameCount - 1, so a loop range wider than the sheet sticks on
			// the last frame.
			setFrame(frame); // set this frame
		}

		return finishedLooping; // return whether we have looped enough
	}

	/**
	 * draws sprite at given coordinates
	 * 
	 * @param graphics
	 * @param frameImg
	 *            source image to draw
	 * @param x
	 *            x-coordinate
	 * @param y
	 *            y-coordinate
	 */
	public void drawAt(Graphics graphics, Image frameImg, int x, int y)
	{
		if (visible)
		{

			GraphicsUtil.drawImageClipped(graphics, frameImg, x, y, frame,
					cellWidth, cellHeight);

		}
	}

	/**
	 * draws sprite at defined coordinates
	 * 
	 * @param graphics
	 * @param frameImg
	 *            source image to draw
	 */
	public void draw(Graphics graphics, Image frameImg)
	{

		if (visible)
		{
			GraphicsUtil.drawImageClipped(graphics, frameImg, this.x, this.y,
					frame, cellWidth, cellHeight);

		}
	}

	/**
	 * draws associated text
	 * 
	 * @param graphics
	 */
	public void drawText(Graphics graphics)
	{
		// The colour is set on the shared Graphics even when nothing is drawn, so callers see
		// white afterwards.
		graphics.setColor(255, 255, 255);
		if (visible && text != null)
		{
			GraphicsUtil.drawTextWithBackground(graphics, text, x, y, GraphicsUtil.STYLE_SHADOW,
					null);
		}
	}

	/**
	 * @return flag indicating that sprite is visible
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * @return the cellHeight
	 */
	public int getCellHeight()
	{
		return cellHeight;
	}

	/**
	 * @return the x
	 */
	public int getX()
	{
		return x;
	}

	/**
	 * @return the y
	 */
	public int getY()
	{
		return y;
	}

	/**
	 * @return animation state
	 */
	public byte getAnimState()
	{
		return animState;
	}

	/**
	 * @return width of associated text
	 */
	public int getTextWidth()
	{
		if (text != null)
		{
			return GameCanvas.font.stringWidth(text);
		}
		else
		{
			return 0;
		}
	}

	/**
	 * @return the cellWidth
	 */
	public int getCellWidth()
	{
		return cellWidth;
	}

	/**
	 * moves a sprite according to movement mode
	 * 
	 * @param direction
	 *            direction to move sprite in
	 */
	public void move(byte direction)
	{
		setMoveMode(direction);

		switch (moveMode)
		{
			case 0:
				y -= stepSize;
				break;
			case 1:
				y += stepSize;
				break;
			case 2:
				x -= stepSize;
				break;
			case 3:
				x += stepSize;
				break;
		}
	}

	/**
	 * increments tick counter. If number of ticks is enough then animation
	 * frame will be advanced.
	 * 
	 * @return flag indicating that frame can be advanced.
	 */
	public boolean tick()
	{
		// Counts game time, not wall time: each call adds one frame period. At 25 fps (40 ms) the
		// default 300 ms delay needs 8 calls, since 7 × 40 = 280.
		tickCounter += GameCanvas.frameDelayMs;
		if (tickCounter >= frameDelay)
		{
			// Overshoot is dropped rather than carried, so the effective delay rounds up to a
			// whole number of frame periods.
			tickCounter = 0;
			return true;
		}
		return false;
	}

	/**
	 * sets up initial parameter values
	 * 
	 * @param x
	 *            x-coordinate
	 * @param y
	 *            y-coordinate
	 * @param cellWidth
	 *            width of one frame
	 * @param cellHeight
	 *            sprite height
	 * @param startFrame
	 *            initial frame
	 * @param frameCount
	 *            number of frames the sprite consists of
	 */
	public void setup(int x, int y, int cellWidth, int cellHeight,
			int startFrame, int frameCount)
	{
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		tickCounter = 0;
		this.frameCount = frameCount;

		// A zero frame count is raised to 1 so setFrame's clamp (frameCount - 1) stays at 0.
		if (frameCount == 0)
			this.frameCount = 1;

		// Assigned directly, so the clamp in setFrame does not apply to the start frame.
		frame = startFrame;

		setFrameDelay(300); // default value
		setLoopRange(0, 2);
		setAnimState(NONE);
		setMoveMode(NONE);
		setVisible(true);
		setPosition(x, y);

		loopCounter = 0;
	}

	/**
	 * sets visibility flag
	 */
	public void setVisible(boolean visibility)
	{
		visible = visibility;
	}

	/**
	 * sets movement mode
	 */
	public void setMoveMode(byte mode)
	{
		// The previous mode is recorded on every call, including repeated calls with the same mode
		// from move.
		prevMoveMode = moveMode;
		moveMode = mode;
	}

	/**
	 * sets specified frame
	 * 
	 * @param newFrame
	 *            frame number within sprite sequence
	 */
	public void setFrame(int newFrame)
	{
		if (newFrame < frameCount)
			frame = newFrame;
		else
			frame = frameCount - 1;
	}

	/**
	 * sets sequence range
	 * 
	 * @param start
	 *            start number within sprite sequence
	 * @param end
	 *            end number within sprite sequence
	 */
	public void setLoopRange(int start, int end)
	{
		loopStart = start;
		loopEnd = end;
	}

	/**
	 * sets frame delay value
	 * 
	 * @param delay
	 *            delay in milliseconds
	 */
	public void setFrameDelay(int delay)
	{
		frameDelay = delay;
	}

	/**
	 * sets animation step size
	 * 
	 * @param stepSize
	 *            step length in pixels
	 */
	public void setStepSize(short stepSize)
	{
		this.stepSize = stepSize;
	}

	/**
	 * sets sprite coordinates
	 * 
	 * @param x
	 *            sprite x coordinate
	 * @param y
	 *            sprite y coordinate
	 */
	public void setPosition(int x, int y)
	{
		// Previous coordinates are captured before overwriting, so prevX and prevY lag by one
		// setPosition call.
		prevX = this.x;
		prevY = this.y;
		this.x = x;
		this.y = y;
	}

	/**
	 * sets animation state
	 */
	public void setAnimState(byte state)
	{
		prevAnimState = animState;
		animState = state;
	}

	/**
	 * sets text to be drawn near sprite
	 */
	public void setText(String text)
	{
		this.text = text;
	}

}
