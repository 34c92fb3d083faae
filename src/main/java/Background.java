/*
 * Draws the scenery behind the play area for the current stage, using static images and counters
 * that persist between frames. loadImages must run for a stage before paint, because paint reads
 * the images it sets. Stage 0 gets a drifting cloud and a tree or grass image that slides
 * diagonally. Stage 5 gets an image from stone_L.png, shown until the win state. The helpers are
 * driven by per-call counters, so each call advances one step.
 */
import app.ui.GraphicsUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Background {
	public static final byte STAGE_ZERO = 0;
	public static final byte STAGE_ONE = 1;
	public static final byte STAGE_TWO = 2;
	public static final byte STAGE_THREE = 3;
	public static final byte STAGE_FOUR = 4;
	public static final byte STAGE_FIVE = 5;

	public static Image currentImage;
	public static Image cloudImage = null;
	public static Image treeImage = null;
	public static Image spareImage = null;
	public static Image grassImage = null;
	public static Image tileImage = null;
	public static Image bgImage = null;
	public static Image backdropImage = null;
	public static Image stoneImage = null;
	public static Image extraImage = null;
	public static short cloudStep = 1;
	public static short cloudX;
	public static final short tileSizes[] = { 225, 68, 91, 86, 75, 67, 33, 37, 47, 16 };
	public static byte scroll;
	public static short posX;
	public static boolean active = true;
	public static short tick;
	public static byte direction = 3;
	public static byte sliderState;
	public static short scrollTick;

	public static final short cloudPos[] = { 140, 4 };

	public static boolean paused = false;
	public static byte sceneState;

	public static short posY;
	public static short buffer[][] = new short[2][2];

	// 按当前关卡载入背景图片
	public static void loadImages() {
		// Only stages 0 and 5 load anything. For any other stage the image fields keep whatever
		// they already held, which is null before the first load.
		switch (StageGame.currentStage) {
		case STAGE_ZERO:
			cloudImage =GraphicsUtil.loadImage("cloud.png");
			grassImage = GraphicsUtil.loadImage("grass.png");
			treeImage = GraphicsUtil.loadImage("tree_s.png");
			// Resets the slider and cloud state, so a restarted stage 0 begins with no slide in
			// progress and the cloud at x 50.
			scroll = 0;
			sliderState = 0;
			direction = 3;
			cloudX = 50;
			break;		
		case STAGE_FIVE:
			stoneImage =GraphicsUtil.loadImage("stone_L.png");
			break;

		}

	}
	
	public static void paint(Graphics g) {
		switch (StageGame.currentStage) {
		case STAGE_ZERO:
			drawCloud(g, cloudImage, 7);
			switch (sceneState) {
			// The slider is drawn only in scene state 2, starting at x 30 with its ground line at
			// y 92.
			case 2:
				drawSlider(g, 1 * 30, 6 * 15 + 2);
				break;

			}
			break;

		case STAGE_FIVE:
			// Frame 0 of the stone image, 43 by 43, is drawn at x 72 with its top 39 pixels above
			// the screen. It is skipped once the stage is won.
			if (StageGame.state != StageGame.STATE_WIN) {
				GraphicsUtil.drawImageClipped(g, stoneImage, 6 * 12,
						-39, 0, 43, 43);
			}
			
			break;

		}

	}

	/**
	 * 按 tick 轮流绘制图片的三帧，每帧持续 13 次调用
	 */
	public static void drawFrames(Graphics pg, Image image, int x, int y,
			int imageWidth, int imageHeight) {
		// tick counts from 0 to 38. Each wrap back to 0 also negates direction, so direction flips
		// once per full three-frame cycle, for example from 3 to -3.
		if (tick >= 13 * 3) {
			tick = 0;
			direction = (byte) (-direction);
		}
		if (tick >= 0 && tick < (13 * 1)) {
			GraphicsUtil.drawImageClipped(pg, image, x, y, 0, imageWidth, imageHeight);
		}
		if (tick >= 13 && tick < (13 * 2)) {
			GraphicsUtil.drawImageClipped(pg, image, x, y, 1, imageWidth, imageHeight);
		}
		if (tick >= 26 && tick < (13 * 3)) {
			GraphicsUtil.drawImageClipped(pg, image, x, y, 2, imageWidth, imageHeight);
		}
		tick += 1;
	}

	/**
	 * 云朵在 50 到 150 之间左右飘动，到特定位置随机换向
	 */
	public static void drawCloud(Graphics pg, Image cloud, int y) {
		// At x 75, 100, 125 or 150 the cloud picks a random step of +1 or -1. The bounds checks
		// run after this, so a cloud pushed to 151 turns back on the next call. Likewise, one that
		// drifts to 49 turns right again.
		if ((cloudX == 75 || cloudX == 75 * 2 || cloudX == 50 * 2 || cloudX == 75 * 2 - 25)) {
			switch (GraphicsUtil.randomBelow(2)) {
			case 0:
				cloudStep = 1;
				break;
			case 1:
				cloudStep = -1;
				break;

			}

		}
		if (cloudX > 75 * 2) {
			cloudStep = -1;
		}
		if (cloudX < 75 - 25) {
			cloudStep = 1;
		}
		cloudX += cloudStep;
		GraphicsUtil.drawImageAt(pg, cloud, cloudX, y);

	}

	public static void drawTiles(Graphics pg, int x, int y, int wait) {
		// With wait 5, scrollTick 0 to 4 draws the first strip of width tileSizes[8] and height
		// tileSizes[9], 5 to 9 the second strip, and 10 to 14 the third. At 15 the counter resets
		// to 0.
		if (scrollTick >= wait * 3) {
			scrollTick = 0;
		}
		if (scrollTick >= 0 && scrollTick < wait) {
			GraphicsUtil.drawImageOffset(pg, tileImage, x, y, 0, 0, tileSizes[8],
					tileSizes[9]);
		}
		if (scrollTick >= wait && scrollTick < wait * 2) {
			GraphicsUtil.drawImageOffset(pg, tileImage, x, y, 1 * tileSizes[8], 0,
					tileSizes[8], tileSizes[9]);
		}
		if (scrollTick >= wait * 2 && scrollTick < wait * 3) {
			GraphicsUtil.drawImageOffset(pg, tileImage, x, y, 2 * tileSizes[8], 0,
					tileSizes[8], tileSizes[9]);
		}
		scrollTick += 1;
	}

	// 随机出现一棵树或草，沿斜线移过屏幕
	public static void drawSlider(Graphics g, int startX, int groundY) {
		// startX is the starting posX and groundY the ground line for posY.
		switch (sliderState) {
		case 0:
			// Each idle call has a 1 in 5 chance of starting a slide. Grass is picked in two of
			// the three cases and the tree in one.
			if (GraphicsUtil.randomBelow(5) == 0) {
				switch (GraphicsUtil.randomBelow(3)) {
				case 0:
					currentImage = treeImage;
					break;
				case 1:
					currentImage = grassImage;
					break;
				case 2:
					currentImage = grassImage;
					break;

				}
				// Each new slide restarts at startX, so posX from the previous slide is discarded.
				posX = (short) startX;
				sliderState = 1;
			}
			break;
		case 1:
			posX += 3;
			// Rises 68 pixels per 225 moved. With groundY 92, image height 20 and posX 120, this
			// gives 37.73, truncated to 37.
			posY = (short) (groundY
					- currentImage.getHeight()
					+ 2
					- ((float) posX / tileSizes[0]) * tileSizes[1]);
			GraphicsUtil.drawImageAt(g, currentImage, posX,posY);
			// Leaves once fully past the right edge. sliderState 2 then spends one call clearing
			// the image.
			if (posX > StageGame.screenWidth + currentImage.getWidth()) {
				sliderState = 2;
			}
			break;
		case 2:
			// Drops the finished image before returning to state 0, where a new one is assigned
			// only when a spawn succeeds.
			currentImage = null;
			sliderState = 0;
			break;
		}
	}
}
