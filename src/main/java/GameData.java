/**
 * Holds fixed tables and settings read by the rest of the game: music file names, coordinate
 * pairs, level numbers, the 176 by 208 canvas and screen size, a sound switch, and the help screen
 * text. The help text covers the keys, the timed effects and uses of the five items, and the
 * environment effects.
 */
public class GameData {

	/**
	 * Thirteen names from 0.mid to 12.mid, so index i names file i.mid.
	 */
	public static final String titleMusic[] = { "0.mid", "1.mid", "2.mid", "3.mid",
			"4.mid", "5.mid", "6.mid", "7.mid", "8.mid", "9.mid", "10.mid",
			"11.mid", "12.mid", };

	/**
	 * Twelve names starting at 1.mid, so stageMusic[i] equals titleMusic[i + 1].
	 */
	public static final String stageMusic[] = { "1.mid", "2.mid", "3.mid", "4.mid",
			"5.mid", "6.mid", "7.mid", "8.mid", "9.mid", "10.mid", "11.mid",
			"12.mid", };

	public static boolean soundEnabled = false;

	/**
	 * Fifteen x, y pairs.
	 */
	public static final int stagePositions[][] = { { 12, 13 }, { 55, 19 },
			{ 94, 13 }, { 139, 18 }, { 124, 38 }, { 85, 41 }, { 51, 49 },
			{ 27, 70 }, { 30, 98 }, { 49, 121 }, { 83, 130 }, { 119, 142 },
			{ 92, 156 }, { 68, 174 }, { 39, 171 } };

	/**
	 * Canvas and screen sizes all default to 176 by 208 and are passed to the StageGame
	 * constructor when the midlet is built.
	 */
	public static short canvasWidth = 176;

	public static short canvasHeight = 208;

	public static short screenWidth = 176;

	public static short screenHeight = 208;

	/**
	 * Sixteen entries whose values are not distinct, since 12 appears three times in a row.
	 */
	public static short levelIds[] = { 0, 1, 2, 6, 7, 8, 12, 12, 12, 22, 23,
			24, 33, 14, 15, 16 };

	// 说明画面文字
	public static final String helpText = "\n"
			+ "控制：\n\n"
			+ "方向鍵：\n上下左右控制方塊移動。\n\n"
			+ "FIRE鍵：\n翻轉方塊。\n\n"
			+ "左鍵：\n確定。\n\n"
			+ "右鍵：\n取消，遊戲中開啟系統選單。\n\n"
			+ "1鍵:\n使用第1個物品欄物品\n\n"
			+ "3鍵:\n使用第2個物品欄物品\n\n\n"
			+ "物品影響：\n倒數計時到0之前沒有消去物品方塊便會自動產生影響。\n\n\n"
			+ "一.炸藥：\n計時歸零前沒有消除方塊則同樣花色方塊變成石像。石像5回合後恢復成正常方塊。\n\n\n"
			+ "二.沖天炮：\n計時歸零前沒有消除方塊則整列方塊變成石像。石像5回合後恢復為正常方塊。\n\n\n"
			+ "三.石像：\n計時歸零前沒有消除方塊則周圍8格方塊變成石像。石像5回合後恢復為正常方塊。\n\n\n"
			+ "四.土著：\n計時歸零前沒有消除方塊則隨機改變周圍8格方塊花色。\n\n\n"
			+ "五.藥水：\n計時歸零前沒有消除方塊則隨機增加4個方塊。\n\n\n"
			+ "使用物品：\n消去物品方塊後能得到物品道具，最多能存放2個道具。\n\n\n"
			+ "六.炸藥：\n消除所有同花色方塊。\n\n\n"
			+ "七.沖天炮：\n消除下方4排方塊。\n\n\n"
			+ "八.石像：\n消除左側3排方塊。\n\n\n"
			+ "九.土著：\n消除所有影響。\n\n\n"
			+ "十.藥水：\n消除全部方塊。\n\n"
			+ "環境影響：\n\n"
			+ "藤蔓：\n必須連線1次才能消除藤蔓。\n\n"
			+ "淹水：\n所有方塊向上抬升，時間過後才會消退。\n\n"
			+ "陷阱：\n整排方塊變成石像。石像5回合後恢復為正常方塊。\n\n"
			+ "蜘蛛網：\n至少連線2次才能消除蜘蛛網。\n\n"
			+ "岩漿：\n\n被岩漿覆蓋的方塊無法消去，岩漿退去後覆蓋的方塊變成石像。石像5回合後恢復為正常方塊。\n";

}
