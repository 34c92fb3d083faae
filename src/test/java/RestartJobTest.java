import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import app.ui.GameCanvas;

/** Job 18: a won stage is still open after the MIDlet is ended and started again. */
public class RestartJobTest {
	@Test
	public void job18ProgressSurvivesARestart() throws Exception {
		// The emulator keeps file record stores under user.home; a fresh one for this run.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Phone.bootGame("file");
		Phone.toMap();
		Phone.startStage();
		Phone.pair();
		StageGame.sessionScore = 100;
		Phone.pressUntil(Phone.WIN, () -> GameCanvas.state == 26, "win");
		Phone.waitFor(() -> StageGame.phase == 2, 5000, "result board");
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state != 26, "back");
		Phone.map();
		Phone.pressUntil(Phone.SOFT2, () -> GameCanvas.state != 9, "back to the title");
		Phone.entry(4);
		Phone.pressUntil(Phone.FIRE, () -> SuperBubble3.game == null, "exit");

		Arrays.fill(StageGame.stageBest, 0); // what a new process starts with
		Arrays.fill(StageGame.clearFlags, (byte) 0);
		Arrays.fill(StageGame.stageRanks, (byte) 0);
		StageGame.overlay = null;
		Phone.bootGame("file");
		assertEquals(1, StageGame.stageUnlocked[1]);
		assertEquals(0, StageGame.stageUnlocked[2]);
		assertEquals(1500, StageGame.stageBest[0]);
		assertEquals(1, StageGame.clearFlags[0]);
		assertEquals(4, StageGame.stageRanks[0]);
		Phone.toMap();
		Phone.down();
		assertEquals("stage 2 open on the map", 1, StageGame.cursor);
	}
}
