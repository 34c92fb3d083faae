/*
 * Gates play behind a trial menu. loadConfig reads a resource of two-byte characters into a string
 * of brace-wrapped blocks, lookup pulls values from it, and setLines lays out the menu text. In
 * any state but the countdown, each paint call first runs update, which acts on the GameCanvas key
 * flags, then draws the menu or the PagedText info view and clears the keys. Starting the trial
 * hands timing to a Timer whose CountdownTask counts seconds. Once trialTime is passed, the task
 * sets mode to STATE_EXPIRED and swaps in endMessages, sharing state, mode, lines and countingDown
 * with paint. paint relies on title, lines and textView, which a successful loadConfig sets up.
 */
import app.ui.BaseMidlet;
import app.ui.GameCanvas;
import app.ui.GraphicsUtil;
import app.ui.PagedText;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public class TrialMenu {
	public PagedText textView;
	public static final byte STATE_INFO = 2;
	public static final byte STATE_MENU = 0;
	/**
	 * Element 0 of each array is the line scrolled across the screen and the rest are selectable
	 * options, so the option count is length - 1.
	 */
	public String[] endMessages = { "試玩結束，感謝您的試玩。", "購買完整版", "離開遊戲" };
	public String[] trialMessages = { "本遊戲為試玩版本，試玩時間五分鐘。", "開始試玩", "購買完整版" };
	public static final byte STATE_COUNTDOWN = 1;
	public static final byte STATE_EXPIRED = 3;
	public byte state;
	/**
	 * Loaded as a count from TIME, then held as that count times 60 so it can be compared with
	 * CountdownTask.elapsed, which grows once per second.
	 */
	public int trialTime;
	/**
	 * Set from DEMO by loadConfig. 1 makes the purchase option call openUrl, 2 makes it show the
	 * INFO text, and -1 means nothing has been loaded.
	 */
	public byte demoLevel;
	public String title;
	public CountdownTask countdownTask;
	public String[] lines;
	public int textX;
	public int textY;
	/**
	 * Holds STATE_MENU before the trial and STATE_EXPIRED after it. setLines and update branch on
	 * it, while state separately picks what paint draws.
	 */
	public byte mode;
	public static final String[] KEYS = { "DEMO", "TIME", "URL", "INFO" };

	public byte selected;
	public String config;
	public boolean visible;
	public boolean countingDown;
	public Timer timer;
	public int scrollX;
	public boolean needsRedraw;

	public TrialMenu() {
		countdownTask = null;
		timer = null;
		countingDown = false;
		state = STATE_MENU;
		selected = 0;
		demoLevel = -1;
		config = null;
		needsRedraw = true;
		visible = true;
	}

	/**
	 * Returns the text that starts one character after the key and runs to the next '}'. It gives
	 * the string "NULL" when the key is absent and null when no config is loaded. The scan
	 * continues after a hit, so the last occurrence wins; for config "{TIME=7}" and key "TIME",
	 * the hit is at i 1, valueStart is 6 and the result is "7".
	 */
	public String lookup(String key) {
		if (config == null)
			return null;
		String result = "NULL";
		int valueStart = 0;

		for (int i = 0; i < config.length(); i++) {
			if (config.charAt(i) == key.charAt(0)
					&& config.substring(i, i + key.length()).compareTo(key) == 0) {
				valueStart = i + key.length() + 1;

				for (int j = valueStart; j < config.length(); j++) {
					if (config.charAt(j) == '}') {
						result = config.substring(valueStart, j);
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Needs textView, which setLines creates. The box is inset 6 pixels on each side of the canvas
	 * and uses MODE_OTHER, so PagedText draws a scroll bar when the text spans pages.
	 */
	public void showInfo() {
		state = STATE_INFO;
		textView.configure(lookup("INFO"),
				6 - GameCanvas.offsetX,
				6 - GameCanvas.offsetY,
				GameCanvas.canvasWidth - 12,
				GameCanvas.canvasHeight - 12,
				GameCanvas.originX,
				false,
				PagedText.MODE_OTHER,
				false);
	}

	/**
	 * A URL value of "NULL" means the key was missing, so the INFO text is shown as in showInfo;
	 * otherwise the midlet quits right after the request. Any exception, including a null lookup
	 * result when no config is loaded, is swallowed.
	 */
	public void openUrl() {
		try {
			String url = lookup("URL");

			if (url.compareTo("NULL") == 0) {
				state = STATE_INFO;
				textView.configure(lookup("INFO"),
						6 - GameCanvas.offsetX,
						6 - GameCanvas.offsetY,
						GameCanvas.canvasWidth - 12,
						GameCanvas.canvasHeight - 12,
						GameCanvas.originX,
						false,
						PagedText.MODE_OTHER,
						false);
			} else {
				BaseMidlet.instance.platformRequest(url);
				BaseMidlet.instance.quit();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Resets the selection to the first option and builds a new textView, so any info view set up
	 * earlier is dropped.
	 */
	public void setLines(String[] _lines) {
		lines = _lines;
		selected = 0;

		// Only the opening menu parses TIME, and a missing key gives 5. The first line is
		// rewritten in the array passed in, which for loadConfig is trialMessages itself. A
		// non-numeric value makes parseInt throw, leaving trialTime and the first line unchanged.
		if (mode == STATE_MENU) {
			String timeStr = lookup("TIME");

			try {
				if (timeStr.compareTo("NULL") == 0) {
					trialTime = 5;
				} else {
					trialTime = Integer.parseInt(timeStr);
				}

				lines[0] = "本遊戲為試玩版本，試玩時間" + trialTime + "分鐘。";
				trialTime *= 60;
			} catch (Exception ignored) {
			}
		}

		// The banner starts a tenth of the screen width in from the right edge and scrolls left
		// from there.
		scrollX = GameCanvas.screenWidth - GameCanvas.screenWidth / 10;
		textX = (GameCanvas.screenWidth - lines[0].length() * GameCanvas.originX)
				/ 2;
		// Centres all lines vertically with a row pitch of 1.5 font heights. For example,
		// screenHeight 320, fontHeight 16 and 3 lines give a pitch of 24, a block of 72 and textY
		// 124.
		textY = (GameCanvas.screenHeight - lines.length
				* (GameCanvas.fontHeight + GameCanvas.fontHeight / 2)) / 2;
		textView = new PagedText();
	}

	public void update() {
		// A keyCode of -1 means no key this frame, so nothing changes.
		if (GameCanvas.keyCode == -1)
			return;

		// In the info view any handled key marks the page for repaint. Flag 2 steps back a page,
		// flag 8 steps forward (wrapping to the first page after the last), and flag 5 quits.
		if (state == STATE_INFO) {
			needsRedraw = true;

			if (GameCanvas.keyFlags[2]) {
				textView.movePrevious();
			} else if (GameCanvas.keyFlags[8]) {
				textView.nextPage();
			} else if (GameCanvas.keyFlags[5]) {
				BaseMidlet.instance.quit();
			}
		} else if (state == STATE_MENU) {
			if (GameCanvas.keyFlags[8]) {
				// Options run from 0 to lines.length - 2 because lines[0] is the banner, and
				// moving past either end wraps; with three lines the selection cycles between 0
				// and 1.
				if (++selected > lines.length - 2) {
					selected = 0;
				}
			}

			if (GameCanvas.keyFlags[2]) {
				if (--selected < 0) {
					selected = (byte) (lines.length - 2);
				}
			}

			if (GameCanvas.keyFlags[5]) {
				if (selected == 0) {
					// After expiry, option 0 is the purchase action and option 1 quits. Before
					// expiry, option 0 starts the trial and option 1 is the purchase action. A
					// demoLevel other than 1 or 2 makes the purchase action do nothing.
					if (mode == STATE_EXPIRED) {
						if (demoLevel == 1) {
							openUrl();
						} else if (demoLevel == 2) {
							showInfo();
						}
					} else {
						// The first tick comes after one second and then every second, and the
						// task only counts while countingDown is set.
						state = STATE_COUNTDOWN;
						timer = new Timer();
						countdownTask = new CountdownTask(this);
						timer.schedule(countdownTask, 1000L, 1000L);
						countingDown = true;
					}
				} else if (selected == 1) {
					if (mode == STATE_EXPIRED) {
						BaseMidlet.instance.quit();
					} else {
						if (demoLevel == 1) {
							openUrl();
						} else if (demoLevel == 2) {
							showInfo();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false when the resource is missing or empty, lacks DEMO, has a non-numeric DEMO or
	 * has DEMO 0; demoLevel keeps any parsed value even then. On success it sets title, which is
	 * the string "NULL" when absent and then skipped by paint, and builds the opening menu.
	 */
	public boolean loadConfig(String resourceId) {
		config = readResource(resourceId, 1);

		if (config == null) {
			return false;
		} else {
			String demo = lookup("DEMO");

			if (demo.compareTo("NULL") == 0) {
				return false;
			} else {
				try {
					demoLevel = (byte) Integer.parseInt(demo);
				} catch (Exception ignored) {
					return false;
				}

				if (demoLevel == 0) {
					return false;
				} else {
					title = lookup("TITLE");
					mode = STATE_MENU;
					setLines(trialMessages);
					return true;
				}
			}
		}
	}

	/**
	 * Reads the stream in one read sized by available() and decodes each byte pair as a
	 * little-endian 16-bit character, so bytes 0x41, 0x00 give 'A'. Carriage returns are always
	 * dropped. In mode 1 the first kept character is replaced by '{', each line feed becomes "}{"
	 * and a '}' is appended, turning every line into one block for lookup; other modes drop line
	 * feeds. Returns null for a missing or empty resource or an IOException.
	 */
	public String readResource(String resoucePath, int mode) {
		Object src = null;
		boolean first = true;
		int size = 0;
		String result = null;

		try {
			src = this.getClass().getResourceAsStream(resoucePath);

			if (src != null) {
				size = ((InputStream) src).available();

				if (size == 0)
					return null;

				byte[] data = new byte[size];
				((InputStream) src).read(data);
				((InputStream) src).close();
				StringBuffer sb = new StringBuffer("");
				int i = 0;

				while (true) {
					if (i >= size) {
						sb.append('}');
						result = sb.toString();
						break;
					}

					int nibble1 = data[i++];
					// Java bytes are signed, so negative values are shifted into 0 to 255 before
					// the two are combined.
					if (nibble1 < 0) {
						nibble1 += 0x100;
					}

					int nibble2 = data[i++];
					if (nibble2 < 0) {
						nibble2 += 0x100;
					}

					char ch = (char) (nibble1 + (nibble2 << 8));

					if (mode != 1 && ch == 10) {
						continue;
					}

					if (ch != 13) {
						if (first && mode == 1) {
							sb.append('{');
						} else if (ch == 10 && mode == 1) {
							sb.append('}');
							sb.append('{');
						} else {
							sb.append(ch);
						}

						first = false;
					}
				}
			}
		} catch (IOException ignored) {
		}

		return result;
	}

	public void paint(Graphics g) {
		// During the countdown only the remaining-seconds badge is drawn at the top-left, and only
		// while visible is true. update is not called, so keys are neither handled nor reset in
		// this state.
		if (state == STATE_COUNTDOWN) {
			if (!visible)
				return;

			g.setColor(0xFF5A00);
			g.fillRect(0, 0, 2 + GameCanvas.font.stringWidth("試玩剩餘時間："
					+ (trialTime - countdownTask.elapsed)), GameCanvas.fontHeight + 2);
			g.setColor(0xFFFFFF);
			g.drawString("試玩剩餘時間："
					+ (trialTime - countdownTask.elapsed), 1, 1, 0);
			g.setColor(0xFFFF00);
			g.drawRect(0, 0, 2 + GameCanvas.font.stringWidth("試玩剩餘時間："
					+ (trialTime - countdownTask.elapsed)), GameCanvas.fontHeight + 2);
		} else {
			// Input is handled before drawing so the frame shows the key's effect, and resetKeys
			// afterwards makes each press act only once.
			update();

			switch (state) {
			case STATE_MENU:
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.canvasWidth,
						GameCanvas.canvasHeight);

				if (title.compareTo("NULL") != 0) {
					GraphicsUtil.drawTextShadowed(g,
							title,
							-1000,
							textY - GameCanvas.fontHeight - 5,
							255,
							0xFFFFFF,
							(byte) 0);
				}

				// The banner moves 5 pixels per 100 ms step. It restarts at the right screen edge
				// once its estimated width (characters times originX) is fully past the left edge.
				if (GameCanvas.hasElapsed(100L)) {
					scrollX -= 5;

					if (scrollX + lines[0].length() * GameCanvas.originX <= 0) {
						scrollX = GameCanvas.screenWidth;
					}
				}

				g.setColor(0xFFFF00);
				GraphicsUtil.drawPlainText(g, lines[0], scrollX, textY);
				g.setColor(0xFF5A00);
				// The highlight bar sits on row selected + 1 because row 0 holds the banner, and
				// it extends 3 pixels above and below the text.
				GraphicsUtil.fillRectOffset(g,
						0,
						textY + (selected + 1)
								* (GameCanvas.fontHeight + GameCanvas.fontHeight
										/ 2) - 3,
						GameCanvas.canvasWidth,
						GameCanvas.fontHeight + 6);

				for (int i = 1; i < lines.length; i++) {
					g.setColor(0xFFFFFF);
					GraphicsUtil.drawPlainText(g,
							lines[i],
							(GameCanvas.canvasWidth -
							GameCanvas.font.stringWidth(lines[i])) / 2,
							textY
									+ i
									* (GameCanvas.fontHeight +
									GameCanvas.fontHeight / 2));
				}
				break;
			case STATE_INFO:
				// The info page is repainted only after a key press sets needsRedraw, not every
				// frame.
				if (needsRedraw) {
					g.setColor(0);
					g.fillRect(0, 0, GameCanvas.canvasWidth,
							GameCanvas.canvasHeight);
					textView.paint(g, true, true);
					needsRedraw = false;
				}
				break;
			}

			GameCanvas.resetKeys();
		}
	}

	/**
	 * Runs on the Timer's thread and writes the owner's fields directly. After expiry countingDown
	 * is false, so further ticks do nothing.
	 */
	static class CountdownTask extends TimerTask {
		private final TrialMenu owner;
		public int elapsed;

		public CountdownTask(TrialMenu owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			if (owner.countingDown) {
				elapsed++;

				// elapsed must exceed trialTime, so with trialTime 300 the switch happens on the
				// 301st tick. setLines is called with mode already STATE_EXPIRED, so TIME is not
				// parsed again and the end banner stays as written.
				if (elapsed > owner.trialTime) {
					owner.state = STATE_MENU;
					owner.mode = STATE_EXPIRED;
					owner.setLines(owner.endMessages);
					owner.countingDown = false;
				}
			}
		}
	}
}
