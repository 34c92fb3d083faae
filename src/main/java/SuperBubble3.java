/*
 * Builds the StageGame canvas from the GameData sizes, shows it on init, and on release disposes
 * the game and requests garbage collection.
 */
import app.ui.BaseMidlet;

public class SuperBubble3 extends BaseMidlet {

	public static StageGame game;

	public SuperBubble3() {
		game = new StageGame(true, true,
				GameData.canvasWidth, GameData.canvasHeight, GameData.screenWidth,
				GameData.screenHeight); // 建立游戏
	}

	public void release() {
		StageGame.dispose();
		game = null;
		System.gc(); // 呼叫资源回收器
	}

	public void init() {
		display.setCurrent(game);
	}
}
