/*
 * Plays the start-up and the title's entries as one session. The game boots once in @BeforeClass,
 * and NAME_ASCENDING runs the tests in their zero-padded job order, each starting from the screen
 * the previous one left. The tests press keys through Phone and wait on GameCanvas.state and
 * StageGame fields. The last test checks that exit stops the frame timer. Because the session is
 * shared, a failing test can leave the later ones on the wrong screen.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.GameCanvas;
import app.ui.MusicPlayer;

/** Jobs 1, 3 to 7, 19 and 20: the start and the title's entries, played in order on one boot. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
	@BeforeClass
	public static void boot() {
		Phone.bootGame();
	}

	@Test
	public void job01StartShowsLogoThenLoading() {
		Phone.pressUntil(Phone.FIRE, () -> StageGame.overlay.state == TrialMenu.STATE_COUNTDOWN, "start trial");
		// The test's name and labels tie trace entries 1 and 2 to the logo and loading screens,
		// and 21 to the sound question.
		Phone.waitFor(() -> Phone.trace.indexOf(" 21") >= 0, 15000, "sound question, as traced");
		assertTrue(Phone.trace.toString(), Phone.trace.toString().startsWith(" 1 2 "));
		assertNotNull("loaded by onLoad", StageGame.bubblesImage);
	}

	@Test
	public void job03SoundQuestionTurnsMusicOff() {
		assertEquals(0, StageGame.menuIndex);
		// The question has two choices, so LEFT from 0 and RIGHT from 1 both wrap.
		Phone.pressUntil(Phone.LEFT, () -> StageGame.menuIndex == 1, "off");
		Phone.pressUntil(Phone.RIGHT, () -> StageGame.menuIndex == 0, "on, wrapping");
		Phone.pressUntil(Phone.RIGHT, () -> StageGame.menuIndex == 1, "off");
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state != 21, "confirm");
		// Choosing off leaves music disabled for the later jobs.
		assertFalse(MusicPlayer.enabled);
	}

	@Test
	public void job04TitleEntriesWrap() {
		Phone.title();
		// The title has five entries, 0 to 4, and LEFT from 0 wraps to the last.
		Phone.pressUntil(Phone.LEFT, () -> StageGame.menuIndex == 4, "wrap to exit");
		Phone.pressUntil(Phone.RIGHT, () -> StageGame.menuIndex == 0, "wrap to start");
	}

	@Test
	public void job05MusicEntryToggles() {
		Phone.entry(1);
		// Music is off after job 3, so the first FIRE turns it on.
		Phone.pressUntil(Phone.FIRE, () -> MusicPlayer.enabled, "music on");
		Phone.pressUntil(Phone.FIRE, () -> !MusicPlayer.enabled, "music off");
	}

	@Test
	public void job06HelpPagesAndBack() {
		Phone.entry(2);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state == 7, "help");
		assertEquals(1, StageGame.helpPage);
		for (int page = 2; page <= 4; page++) {
			Phone.down();
			assertEquals(page, StageGame.helpPage);
		}
		// DOWN on the last page stays on page 4 instead of wrapping.
		Phone.down();
		assertEquals(4, StageGame.helpPage);
		Phone.pressUntil(Phone.UP, () -> StageGame.helpPage == 3, "page 3");
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state == 3, "back to the title");
	}

	@Test
	public void job07MapMovesOverUnlockedStagesOnly() {
		Phone.entry(0);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state != 3, "start");
		Phone.waitFor(() -> GameCanvas.state == 9 && StageGame.phase == 1, 15000, "map");
		assertEquals(0, StageGame.cursor);
		// Stages 1 and 2 are unlocked directly, so the cursor can reach stage 2 while stage 3
		// stays locked.
		StageGame.stageUnlocked[0] = StageGame.stageUnlocked[1] = 1; // stage 1 played
		for (int k = 0; k < 2; k++) {
			Phone.down();
		}
		assertEquals("stage 3 is locked", 1, StageGame.cursor);
		Phone.pressUntil(Phone.UP, () -> StageGame.cursor == 0, "stage 1");
		Phone.pressUntil(Phone.SOFT2, () -> GameCanvas.state != 9, "back");
		// Returns to the title so the next job starts from there.
		Phone.title();
	}

	@Test
	public void job19EndingFromTheTitleAndBack() {
		Phone.entry(3);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state == 19, "ending");
		// Gives the ending time to load its animations.
		Phone.sleep(2000);
		assertNotNull(StageGame.endingAnims[0]);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state == 3, "any key to the title");
	}

	@Test
	public void job20ExitEndsTheMidlet() {
		Phone.entry(4);
		Phone.pressUntil(Phone.FIRE, () -> SuperBubble3.game == null, "exit");
		try {
			// A cancelled java.util.Timer rejects new tasks with IllegalStateException, so
			// reaching fail means the timer still accepts work.
			StageGame.timer.schedule(new java.util.TimerTask() {
				public void run() {
				}
			}, 10);
			fail("the frame timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}
}
