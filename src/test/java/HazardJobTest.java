import static org.junit.Assert.*;

import org.junit.Test;

import app.ui.GameCanvas;

/** Job 14: the bonus net on stage 2 brings a hazard, shown by the helper in a talk box. */
public class HazardJobTest {
	@Test
	public void job14BonusNetGrowsVines() {
		Phone.bootGame();
		Phone.toMap();
		StageGame.stageUnlocked[0] = StageGame.stageUnlocked[1] = 1; // stage 1 won
		Phone.down();
		assertEquals(1, StageGame.cursor);
		Phone.startStage();
		Phone.pair();
		StageGame.bonusOdds = 1; // the net's roll always comes up
		StageGame.bonusCountdown = 0;
		int mark = Phone.trace.length();
		Phone.waitFor(() -> StageGame.talkVisible && StageGame.talkItem == 0, 15000, "the helper telling of vines");
		assertTrue(Phone.trace.indexOf(" 32", mark) >= 0);
		Phone.pair();
		assertEquals("vine on the landed pair", 0, StageGame.monsters[Board.cells[73]].mode);
	}
}
