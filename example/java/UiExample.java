import app.ui.BaseMidlet;
import app.ui.DialogBox;
import app.ui.GameCanvas;
import app.ui.GraphicsUtil;
import app.ui.ImageSheet;
import app.ui.OptionList;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Example of the app.ui controls the game does not use yet: a DialogBox with GameData.helpText,
 * an OptionList and a frame of an ImageSheet. FIRE shows the next control; UP and DOWN drive the
 * one on screen. Needs the game's images (helparrow.png, bubbles.png...) and frames.sheet on the
 * classpath.
 */
public class UiExample extends BaseMidlet {

	public static ExampleCanvas canvas;

	public UiExample() {
		canvas = new ExampleCanvas();
	}

	public void init() {
		display.setCurrent(canvas);
	}

	public void release() {
		canvas = null;
	}
}

class ExampleCanvas extends GameCanvas {

	// Frames in example/resources/frames.sheet: 2-byte count, 4-byte sizes, then the PNGs, all
	// little-endian, as ImageSheet.loadIndex reads them.
	static final int SHEET_FRAMES = 3;

	DialogBox dialog;
	OptionList list;
	Image frame;
	int frameIndex;
	int shown; // 0 dialog, 1 list, 2 sheet frame

	ExampleCanvas() {
		super(true, true, GameData.canvasWidth, GameData.canvasHeight, GameData.screenWidth, GameData.screenHeight);
		dialog = new DialogBox();
		// Mode 2: pages turn only by key, with the page arrow in a strip on the left. The help
		// text starts with '\n', which skipFirstChar drops.
		dialog.show(GameData.helpText, 0, 0, screenWidth - 1, screenHeight - 1, fontHeight, false, 2, true);
		list = new OptionList();
		list.setItems("選單", new String[] { "開始遊戲", "遊戲說明", "音效設定", "離開遊戲" }, 0, 0, -1, OptionList.ALIGN_CENTER);
		// sheet is GameCanvas's own ImageSheet field.
		sheet = new ImageSheet("/frames.sheet");
		frame = sheet.getFrame(0);
		// Skips the logo and loading states, which need logo.png and onLoad.
		setState(STATE_PLAY);
	}

	public void onInit() {
	}

	public void onLoad() {
	}

	public void onUpdate() {
		boolean up = keyFlags[KEY_UP];
		boolean down = keyFlags[8];
		if (keyFlags[KEY_FIRE]) {
			shown = (shown + 1) % 3;
		} else if (shown == 0 && up) {
			dialog.previousPage();
		} else if (shown == 0 && down) {
			dialog.nextPage();
		} else if (shown == 1 && up) {
			list.moveUp();
		} else if (shown == 1 && down) {
			list.moveDown();
		} else if (shown == 2 && (up || down)) {
			frameIndex = (frameIndex + (up ? SHEET_FRAMES - 1 : 1)) % SHEET_FRAMES;
			frame = sheet.getFrame(frameIndex);
		}
		resetKeys();
	}

	// GameCanvas.keyReleased raises keyFlags[8] again when DOWN is let go, which would move a
	// second time; this example only acts on presses.
	public void keyReleased(int keyCode) {
	}

	public void paint(Graphics g) {
		renderFrame(g);
		g.setColor(0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		if (shown == 0) {
			dialog.drawAndAdvance(g, true, true);
		} else if (shown == 1) {
			// The colour set before paint is the selected item's colour.
			g.setColor(255, 255, 0);
			list.paint(g, null, true);
		} else if (frame != null) {
			GraphicsUtil.drawImageAt(g, frame, -1000, -1000);
			g.setColor(255, 255, 255);
			GraphicsUtil.drawPlainText(g, "frame " + (frameIndex + 1) + "/" + SHEET_FRAMES, 4, 4);
		}
	}
}
