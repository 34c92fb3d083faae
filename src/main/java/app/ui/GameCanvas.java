package app.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas implements Runnable
{
	// Keys codes
	public static final byte KEY_0 = 0,

	KEY_LEFT = 4,

	KEY_UP = 2,

	KEY_RIGHT = 6,

	KEY_FIRE = 5,

	NO_KEY = -1;

	public static Font font;

	public static short fontHeight;

	// Variáveis globais de estado do jogo
	public static final byte STATE_LOGO = 1,

	STATE_MENU = 1,

	STATE_PLAY = 3;

	// basic dimensions
	/**
	 * original screen width
	 */
	public static int screenWidth = 0;
	/**
	 * original screen height
	 */
	public static int screenHeight = 0;
	/**
	 * device canvas width
	 */
	public static int canvasWidth = 0;
	/**
	 * device canvas height
	 */
	public static int canvasHeight = 0;

	public static int frameDelayMs; // ms

	public static int elapsed = 0;

	private byte frameRate;

	public static int tickCount;

	public static byte state;

	public static short offsetX, offsetY;

	public static short originX, originY;

	public ImageSheet sheet = null;

	public static byte previousState;

	public static byte paused;

	public static boolean running;

	public static boolean active;

	public static boolean loaded;

	public static MusicPlayer music = null;

	public static boolean keyDown;

	public static byte keyCode;

	private int lastKeyCode;

	private int lastReleasedKey;

	/** key states storage */
	public static boolean keyFlags[] = new boolean[14];

	/**
	 * default distance between elements on the screen
	 */
	public final byte padding = 10;
	/**
	 * general gauge width
	 */
	public final byte gaugeWidth = 80;
	/**
	 * general gauge height
	 */
	public final byte gaugeHeight = 3;
	/**
	 * general tile width
	 */
	public final short tileWidth = 128;
	/**
	 * general tile height
	 */
	public final short tileHeight = 128;

	private Thread renderThread;

	protected short progress;

	protected Image logoImage = null;
	protected Image loadImage = null;

	/**
	 * class constructor
	 * 
	 * @param fullScreen
	 *            flag that indicates whether to force fullscreen mode
	 * @param fixSize
	 *            not used
	 * @param originalWidth
	 *            canvas width, or -1 to use the device canvas size
	 * @param originalHeight
	 *            canvas height, or -1 to use the device canvas size
	 * @param canvasNewWidth
	 *            screen width
	 * @param canvasNewHeight
	 *            screen height
	 */
	public GameCanvas(boolean fullScreen, boolean fixSize, int originalWidth,
			int originalHeight, int canvasNewWidth, int canvasNewHeight)
	{
		if (fullScreen)
			setFullScreenMode(true);

		setCanvasSize(originalWidth, originalHeight, canvasNewWidth,
				canvasNewHeight);

		// 25 fps gives frameDelayMs = 40, the period that tick and hasElapsed accumulate.
		setFrameRate((byte) 25);

		font = Font.getDefaultFont();
		fontHeight = (short) font.getHeight();
		setOriginX(fontHeight);

		sheet = null;
		logoImage = GraphicsUtil.loadImage("logo.png");
		loadImage = GraphicsUtil.loadImage("load.png");

		// The state is set before begin so the first frame rendered by the new thread is the logo
		// state.
		setState(STATE_LOGO);
		onInit();

		// Starts the render thread from inside this constructor, so it may run before a subclass
		// constructor has finished initialising its own fields.
		begin();
	}

	/**
	 * resets key flags
	 */
	public static void resetKeys()
	{
		keyCode = NO_KEY; // reset last pressed key

		for (int i = 0; i < keyFlags.length; i++)
		{
			keyFlags[i] = false; // reset all the key flags
		}
	}

	/**
	 * this method is used for timed based events
	 * 
	 * @param interval
	 * @return true once the accumulated time reaches the interval
	 */
	public static boolean hasElapsed(long interval)
	{

		// One static accumulator is shared by every caller and advanced by one frame period per
		// call. At 40 ms, an interval of 1000 returns true on the 25th call, then starts over from
		// 0.
		elapsed += frameDelayMs;
		if (elapsed >= interval)
		{
			elapsed = 0;
			return true;
		}
		return false;
	}

	/**
	 * Método de inicialização - deve ser sobrescrito - referencia métodos
	 * abstratos definidos na classe filha
	 */
	public abstract void onInit();

	/**
	 * Método de inicialização de recursos
	 */
	public void begin()
	{
		progress = 0;
		keyCode = NO_KEY;
		active = true;
		running = true;

		startThread();
	}

	/**
	 * starts separate thread which will be running rendering
	 */
	public void startThread()
	{
		renderThread = new Thread(this); // define thread for game loop

		renderThread.start(); // start game loop thread
	}

	public void drawLoadImage(Graphics g, int x, int y, int index)
	{
		GraphicsUtil.drawImageClipped(g, loadImage, x, y, index, 20, 20);
	}

	/**
	 * gets game state
	 * 
	 * @return current state
	 */
	public static int getState()
	{
		return state;
	}

	/**
	 * método de atualização do jogo
	 */
	public abstract void onUpdate();

	/**
	 * Método de carregamento de recursos
	 */
	public abstract void onLoad();

	/**
	 * Método chamado quando uma tecla é pressionada
	 */
	public void keyPressed(int keyCode)
	{
		try
		{
			int i = 0;
			lastKeyCode = keyCode;
			// Key codes listed in Codes.leftSoftKeys map to 12 and those in Codes.rightSoftKeys to
			// 13; the checks below override these.
			int length = Codes.leftSoftKeys.length;

			for (i = 0; i < length; i++)
			{
				if (lastKeyCode == Codes.leftSoftKeys[i])
				{
					GameCanvas.keyCode = 12;
				}
			}

			for (i = 0; i < length; i++)
			{
				if (lastKeyCode == Codes.rightSoftKeys[i])
				{
					GameCanvas.keyCode = 13;
				}
			}

			// Digit keys '0' to '9' (codes 48 to 57) map to 0 to 9, '*' (42) to 10 and '#' (35) to
			// 11, so indices stay within the 14 slots of keyFlags.
			if ((lastKeyCode >= Canvas.KEY_NUM0) && (lastKeyCode <= Canvas.KEY_NUM9))
			{
				GameCanvas.keyCode = (byte) (lastKeyCode - Canvas.KEY_NUM0);
			}
			else if (lastKeyCode == Canvas.KEY_STAR)
			{
				GameCanvas.keyCode = 10;
			}
			else if (lastKeyCode == Canvas.KEY_POUND)
			{
				GameCanvas.keyCode = 11;
			}

			// Game actions are checked last and take precedence. Their values match the keypad
			// digits (2 up, 8 down, 4 left, 6 right, 5 fire), so an action and its digit set the
			// same flag.
			int iGameAction = getGameAction(keyCode);
			if (iGameAction == Canvas.UP)
			{
				GameCanvas.keyCode = KEY_UP;
			}
			else if (iGameAction == Canvas.DOWN)
			{
				GameCanvas.keyCode = 8;
			}
			else if (iGameAction == Canvas.LEFT)
			{
				GameCanvas.keyCode = KEY_LEFT;
			}
			else if (iGameAction == Canvas.RIGHT)
			{
				GameCanvas.keyCode = KEY_RIGHT;
			}
			else if (iGameAction == Canvas.FIRE)
			{
				GameCanvas.keyCode = KEY_FIRE;
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			// put pressed key flag, which will be reset by code logic
			if (GameCanvas.keyCode != GameCanvas.NO_KEY)
			{
				// Flags stay set until game logic clears them or resetKeys runs on a state change.
				GameCanvas.keyFlags[GameCanvas.keyCode] = true;
				keyDown = false;
			}
		}
	}

	public void keyReleased(int keycode)
	{
		try
		{
			lastReleasedKey = keycode;
			// On release only the '8' key (56) and the DOWN action change keyCode.
			if (lastReleasedKey == Canvas.KEY_NUM8)
			{
				GameCanvas.keyCode = 8;
			}
			int iGameAction = getGameAction(keycode);
			if (iGameAction == Canvas.DOWN)
			{
				GameCanvas.keyCode = 8;
			}

		}
		catch (Exception e)
		{

		}
		finally
		{
			// put key flag, which will be reset by code logic
			if (GameCanvas.keyCode != GameCanvas.NO_KEY)
			{
				GameCanvas.keyFlags[GameCanvas.keyCode] = true;
				keyDown = true;
			}
		}
	}

	/**
	 * Coloca o jogo em modo pausado
	 */
	public static void pause()
	{
		paused = 1;
	}

	/**
	 * plays specified sound
	 * 
	 * @param soundIndex
	 *            sound index
	 * @param loopCount
	 *            number of times sound will be played
	 */
	public static void playMelody(int soundIndex, int loopCount)
	{
		if (music != null)
		{
			music.playTrack(soundIndex, loopCount);
		}
	}

	/**
	 * carrega texto de arquivo de texto
	 * 
	 * @param resourceName
	 *            nome do arquivo de texto a ser carregado
	 * @param textFormat
	 *            1 para colocar cada linha entre chaves
	 * @return texto carregado, ou null se o arquivo estiver vazio
	 */
	public String loadText(String resourceName, int textFormat)
	{
		String resourceText = "";
		boolean firstLine = true;
		InputStream is = null;

		try
		{
			is = getClass().getResourceAsStream(resourceName);
			// The whole resource is read as UTF-16 little-endian: two bytes per character, low
			// byte first, so an even byte length is expected.
			int len = is.available();

			if (len != 0)
			{

				byte ar[] = new byte[len];
				is.read(ar);
				is.close();

				StringBuffer text = new StringBuffer("");

				for (int pos = 0; pos < len;)
				{
					// Bytes are signed; adding 256 maps, for example, -1 to 255 before combining.
					int low = ar[pos++];
					if (low < 0)
					{
						low += 256;
					}

					int high = ar[pos++];
					if (high < 0)
					{
						high += 256;
					}

					// Example: bytes 0x41, 0x00 give 0x0041, 'A'.
					char c = (char) (low + (high << 8));

					// Without format 1, '\n' is dropped here; '\r' is dropped in both formats.
					if (c != '\n' || textFormat == 1)
					{
						if (c == '\r')
						{
							continue;
						}
						else if (firstLine && textFormat == 1)
						{
							text.append('{');
						}
						else if (c == '\n' && textFormat == 1)
						{
							// In format 1 each line break becomes "}{".
							text.append('}');
							text.append('{');
						}
						else
						{
							text.append(c);
						}

						firstLine = false;
					}
				}

				resourceText = text.toString();

			}
			else
			{
				// An empty resource yields null, while an IOException leaves the initial empty
				// string.
				resourceText = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch (IOException e)
			{
			}
			is = null;
		}

		return resourceText;
	}

	/**
	 * Retoma a execução do jogo
	 */
	public static void resume()
	{
		paused = 0;
	}

	public void run()
	{
		while (true)
		{
			if (paused == 0)
			{
				long startTime = System.currentTimeMillis();

				// repaint only queues a paint request; the timing below measures the time to queue
				// it.
				repaint(0, 0, canvasWidth, canvasHeight);

				long timeElapsed = System.currentTimeMillis() - startTime;

				// Sleeps the rest of the frame period: with 40 ms and 15 ms spent, it sleeps 25
				// ms. If the work overran, the next frame starts at once.
				if (timeElapsed < frameDelayMs)
				{
					try
					{
						Thread.sleep(frameDelayMs - timeElapsed);
					}
					catch (Exception e)
					{
					}
				}
			}

		}
	}// fim do método run

	/**
	 * sets origin point x-coordinate
	 * 
	 * @param value
	 *            origin x-coordinate
	 */
	public void setOriginX(short value)
	{
		originX = value;
	}

	/**
	 * sets frame rate
	 * 
	 * @param fps
	 *            number of frames per second
	 */
	public void setFrameRate(byte fps)
	{

		if (frameRate <= 0)
		{
			frameRate = 1; // set to minimum
		}

		frameRate = fps;

		// fps must be positive; 0 makes this division throw ArithmeticException.
		frameDelayMs = 1000 / frameRate;
	}

	/**
	 * sets game state
	 * 
	 * @param newState
	 */
	public static void setState(byte newState)
	{
		// Every transition re-enables running and clears all key flags, so a key held across the
		// change must be pressed again.
		previousState = state;
		state = newState;
		setRunning(true);
		resetKeys();
	}

	/**
	 * sets coordinate offset -
	 * 
	 * @param x
	 *            x-coordinate
	 * @param y
	 *            y-coordinate
	 */
	public void setOffset(short x, short y)
	{
		offsetX = x;
		offsetY = y;
	}

	/**
	 * sets canvas size
	 */
	public void setCanvasSize(int width, int height, int newWidth, int newHeight)
	{

		// -1 in either dimension uses the device canvas size for both canvas and screen, giving a
		// zero offset.
		if (width == -1 || height == -1)
		{
			canvasWidth = getWidth();
			canvasHeight = getHeight();
			screenHeight = canvasHeight;
			screenWidth = canvasWidth;
		}
		else
		{
			canvasWidth = width;
			canvasHeight = height;
			screenWidth = newWidth;
			screenHeight = newHeight;
		}

		// Centres the screen in the canvas: a canvas 240 wide and a screen 176 wide give offsetX =
		// (240 - 176) / 2 = 32.
		setOffset((short) ((canvasWidth - screenWidth) / 2), (short) ((canvasHeight - screenHeight) / 2)); // sets
																											// viewport
																											// offset

		GraphicsUtil.setViewport(offsetX, offsetY, canvasWidth + 100, canvasHeight + 100); // sets
																							// viewport
																							// too
	}

	/**
	 * sets running flag
	 */
	public static void setRunning(boolean isRunning)
	{
		running = isRunning;
	}

	/**
	 * stops music player
	 */
	public static void stopMusic()
	{
		if (music != null)
		{
			music.stop();
		}
	}

	/**
	 * renders all graphics
	 * 
	 * @param graphics
	 */
	public void renderFrame(Graphics graphics)
	{
		// Game state is updated before drawing, so a state change in onUpdate takes effect in this
		// frame.
		onUpdate(); // update current game state

		switch (state)
		{

			case STATE_LOGO:

				// painting black background on the entire canvas to avoid
				// smudges
				graphics.setColor(0);
				graphics.fillRect(0, 0, canvasWidth, canvasHeight);

				// painting white background on the screen
				graphics.setColor(255, 255, 255);
				GraphicsUtil.fillRectOffset(graphics, 0, 0, screenWidth, screenHeight);

				if (logoImage != null)
				{
					GraphicsUtil.drawImageAt(graphics, logoImage, -1000, -1000);
				}

				System.gc();

				// The logo state draws one frame and then switches to loading state 2.
				setState((byte) 2); // changing state

				break;

			case 2:
				graphics.setColor(255, 255, 255);
				GraphicsUtil.fillRectOffset(graphics, 0, 0, screenWidth, screenHeight);
				GraphicsUtil.drawImageAt(graphics, logoImage, -1000, -1000);

				graphics.setColor(0xFF0000);

				// The gauge grows in tenths of the screen width: a screen 176 wide gives 17 px per
				// step, reaching 170 at progress 10.
				GraphicsUtil.fillRectOffset(graphics, 0, screenHeight - gaugeHeight,
						progress * (screenWidth / 10), gaugeHeight);
				onLoad();

				// Loading ends at progress 12. The images are released, and the 1 s sleep blocks
				// this frame before the play state starts.
				if (progress > 11)
				{
					logoImage = null;
					loadImage = null;
					try
					{
						Thread.sleep(1000);
					}
					catch (Exception e)
					{

					}
					System.gc();
					loaded = true;
					setState(STATE_PLAY);
				}

				break;

		}
	}

}
