/*
 * Plays stage-1 scenes on one headless boot, run in method-name order so each test starts on the
 * screen the one before left. For example, job12 leaves an item in slot 0 that job13 uses, and
 * job15 quits to the title that job16 starts from. Each test sets up its scene by writing game
 * statics (pair colours, special flags, board cells, scores). It then plays by keys through Phone
 * and checks statics or the recorded state trace. The falling and at helpers turn a slot or a
 * board cell into its Token.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.GameCanvas;
import app.ui.MusicPlayer;

/**
 * Jobs 8 to 17 and 19 on stage 1, played in order on one boot. A test arranges its scene (a
 * pair's colour, a special, a full column) through the game's statics and then plays it by keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {
	@BeforeClass
	public static void boot() {
		// Boots without arguments, so the RMS is the in-memory store, and ends on the stage map
		// where job08 starts a stage.
		Phone.bootGame();
		Phone.toMap();
	}

	/**
	 * k is 0 or 1, one half of the falling pair; activeSlots holds monster indexes, not Tokens.
	 */
	static Token falling(int k) {
		return StageGame.monsters[StageGame.activeSlots[k]];
	}

	/**
	 * Only valid where Board.cells[i] is not negative; job13 checks cells[i] < 0 before it calls
	 * this.
	 */
	static Token at(int i) {
		return StageGame.monsters[Board.cells[i]];
	}

	/** Moves the falling pair to column 0 and drops it fast. */
	static void dropLeft() {
		// The pair starts in lane 3 (job09 asserts it), so three LEFT steps go 3 to 2 to 1 to 0,
		// each confirmed before the next so a lost press is retried.
		for (int lane = 2; lane >= 0; lane--) {
			int want = lane;
			Phone.pressUntil(Phone.LEFT, () -> StageGame.laneIndex == want, "lane " + want);
		}
		Phone.down();
		// Either flag ends the wait, so a landing that starts a burst and leaves state 5 before
		// landed is seen does not time out.
		Phone.waitFor(() -> StageGame.landed || GameCanvas.state != 5, 10000, "landing");
	}

	static void colour(int c) {
		// Both halves get the same colour, so one drop can complete a group with what is already
		// on the board.
		falling(0).cell = falling(1).cell = (byte) c;
	}

	@Test
	public void job08StageStartSetsTheTimeCounter() {
		Phone.startStage();
		Phone.waitState(5, 10000);
		assertEquals(99, StageGame.startScore);
		// totalScore may already have drained one step below the start value of 99, hence >= 98.
		assertTrue(StageGame.totalScore >= 98);
		assertTrue(StageGame.stageStarted);
	}

	@Test
	public void job09PairMovesRotatesAndLands() {
		Phone.pair();
		byte a = StageGame.activeSlots[0], b = StageGame.activeSlots[1];
		assertEquals(3, StageGame.laneIndex);
		// FIRE and UP both step the cursor; four turns bring it back to 0, which lands the pair
		// upright.
		Phone.pressUntil(Phone.FIRE, () -> StageGame.cursor == 1, "rotate");
		Phone.pressUntil(Phone.UP, () -> StageGame.cursor == 2, "rotate");
		Phone.pressUntil(Phone.FIRE, () -> StageGame.cursor == 3, "rotate");
		Phone.pressUntil(Phone.FIRE, () -> StageGame.cursor == 0, "rotate");
		dropLeft();
		// Cells are indexed row * 7 + column across 77 cells, so 70 and 63 are the two lowest
		// cells of column 0: half a at the bottom, b on top.
		Phone.waitFor(() -> Board.cells[70] == a && Board.cells[63] == b, 5000, "the pair on column 0");
	}

	@Test
	public void job10GroupBurstsAndScores() {
		Phone.pair();
		// Cell 63 is the top of the pair from job09; the new pair in that colour lands in 56 and
		// 49 and makes a run of three.
		int c = at(63).cell;
		colour(c);
		// Searching only after this mark keeps states recorded in earlier tests from matching " 10
		// 8".
		int mark = Phone.trace.length();
		dropLeft();
		Phone.waitFor(() -> Phone.trace.indexOf(" 10 8", mark) >= 0, 10000, "burst");
		Phone.pair();
		for (int i : new int[] {49, 56, 63}) {
			assertEquals("cell " + i, -1, Board.cells[i]);
		}
		assertTrue(StageGame.sessionScore >= 15);
		assertTrue(StageGame.thermoLevel > 0);
		assertEquals(1, StageGame.comboCount);
	}

	@Test
	public void job11TimeDrainsBlinksAndRunsOut() {
		// Setting 11 lets the next drain reach 10, where the blink starts (see TimerRulesTest).
		// Zeroing the counter and bonusCount then ends the stage at state 25.
		int t = StageGame.totalScore;
		Phone.waitFor(() -> StageGame.totalScore < t, 3000, "the counter draining");
		StageGame.totalScore = 11;
		Phone.waitFor(() -> StageGame.blinkFlag, 3000, "blink");
		StageGame.totalScore = 0;
		StageGame.bonusCount = 0;
		Phone.waitState(25, 15000);
		Phone.waitFor(() -> StageGame.phase == 2, 5000, "result board");
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state != 25, "back");
		Phone.map();
	}

	@Test
	public void job12SpecialBecomesAnItemOrFires() {
		Phone.startStage();
		StageGame.slotStates[0] = StageGame.slotStates[2] = 0; // items won earlier stay held
		Phone.pair();
		// Turns the first half of the next pair into a special of type 0. Two colour-2 drops onto
		// column 0 then clear it, and it should land in item slot 0 with colour 2 kept in
		// slotIndex[0].
		Token special = falling(0);
		special.selected = true;
		special.type = 0;
		special.overlay = 4;
		StageGame.activeMonster = StageGame.activeSlots[0];
		StageGame.spawnLocked = true;
		colour(2);
		dropLeft();
		Phone.pair();
		colour(2);
		dropLeft();
		// special is assigned again below, so the lambda needs this effectively final copy.
		Token item = special;
		Phone.waitFor(() -> !item.selected, 10000, "item in slot 1");
		assertEquals(1, StageGame.slotStates[0]);
		assertEquals(0, StageGame.slotStates[1]);
		assertEquals(2, StageGame.slotIndex[0]);
		assertEquals(-1, StageGame.activeMonster);

		Phone.pair();
		special = falling(0);
		special.selected = true;
		// A second special, of type 1, is dropped alone; its effect is seen as state 12 in the
		// trace and as cell 10 at the bottom of column 0.
		special.type = 1; // the column turns to stone
		StageGame.activeMonster = StageGame.activeSlots[0];
		StageGame.spawnLocked = true;
		special.overlay = 0;
		int mark = Phone.trace.length();
		dropLeft();
		Phone.waitFor(() -> Phone.trace.indexOf(" 12", mark) >= 0, 10000, "the effect");
		Phone.pair();
		assertEquals("statue", 10, at(70).cell);
	}

	@Test
	public void job13ItemClearsItsColour() {
		colour(2);
		dropLeft();
		Phone.pair();
		int score = StageGame.sessionScore;
		// The item is used only once both halves are lower than positionValues[17].
		Phone.waitFor(() -> falling(0).y > StageGame.positionValues[17] && falling(1).y > StageGame.positionValues[17], 5000, "pair low enough");
		Phone.pressUntil(Phone.ITEM1, () -> GameCanvas.state == 14, "use item 1");
		Phone.waitState(5, 10000);
		assertEquals(0, StageGame.slotStates[0]);
		assertEquals(score + 10, StageGame.sessionScore);
		// Each occupied cell must be either another colour or not in state 0; empty cells are
		// skipped before at(i) is read.
		for (int i = 0; i < 77; i++) {
			assertTrue(Board.cells[i] < 0 || at(i).cell != 2 || at(i).state != 0);
		}
	}

	@Test
	public void job15PauseResumeMusicHelpAndQuit() {
		Phone.pair();
		byte a = StageGame.activeSlots[0];
		Phone.pressUntil(Phone.SOFT1, () -> GameCanvas.state == 22, "pause");
		Phone.waitFor(() -> StageGame.phase == 1, 5000, "pause menu");
		// FIRE on entry 0 resumes, and the same slot index proves the pair was kept, not replaced.
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state == 5, "resume");
		assertEquals("the same pair", a, StageGame.activeSlots[0]);
		Phone.pressUntil(Phone.SOFT1, () -> GameCanvas.state == 22, "pause");
		Phone.waitFor(() -> StageGame.phase == 1, 5000, "pause menu");
		boolean music = MusicPlayer.enabled;
		Phone.down();
		assertEquals(1, StageGame.menuIndex);
		Phone.pressUntil(Phone.FIRE, () -> MusicPlayer.enabled != music, "music");
		Phone.down();
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state == 7, "help");
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state == 22, "back from help");
		Phone.waitFor(() -> StageGame.phase == 1, 5000, "pause menu");
		while (StageGame.menuIndex != 3) {
			// UP moves up one entry in the four-entry menu and wraps: from 2 it goes to 1, 0 and
			// then 3, the quit entry.
			int want = (StageGame.menuIndex + 3) % 4;
			Phone.pressUntil(Phone.UP, () -> StageGame.menuIndex == want, "entry " + want);
		}
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state == 23, "quit");
		Phone.title();
		// Quitting must clear all 77 board cells and every monster.
		for (int i = 0; i < 77; i++) {
			assertEquals(-1, Board.cells[i]);
			assertNull(StageGame.monsters[i]);
		}
	}

	@Test
	public void job16WinUnlocksTheNextStageAndSaves() throws Exception {
		Phone.entry(0);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state != 3, "start");
		Phone.startStage();
		Phone.pair();
		Phone.pressUntil(Phone.WIN, () -> GameCanvas.state == 26, "win");
		Phone.waitFor(() -> StageGame.phase == 2, 5000, "result board");
		assertEquals(1, StageGame.stageUnlocked[1]);
		assertEquals(1, StageGame.clearFlags[0]);
		// record() holds four ints per stage, so index 4 is stage 2's unlocked flag, now written
		// to the store.
		assertEquals(1, SaveRulesTest.record()[4]);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state != 26, "back");
		Phone.map();
		// DOWN can only reach cursor 1 because stage 2 is now open; UP puts the cursor back on
		// stage 1 for job17.
		Phone.down();
		assertEquals(1, StageGame.cursor);
		Phone.pressUntil(Phone.UP, () -> StageGame.cursor == 0, "stage 1");
	}

	@Test
	public void job17StackAtTheTopLosesAndKeepsTheBest() throws Exception {
		Phone.startStage();
		StageGame.sessionScore = 100;
		// Fills column 3 (cells 3 + 7 * r) in rows 1 to 10 with monsters 41 to 50. Colours
		// alternate between 0 and 1 so no group bursts, and each x and y is the board origin plus
		// 15 pixels per cell.
		for (int r = 1; r <= 10; r++) {
			Token t = new Token(40 + r);
			t.cell = (byte) (r % 2);
			t.x = StageGame.positionValues[6] + 3 * 15;
			t.y = StageGame.positionValues[7] + r * 15;
			StageGame.monsters[40 + r] = t;
			Board.place(3 + 7 * r, 40 + r);
		}
		Phone.waitState(25, 15000);
		Phone.waitFor(() -> StageGame.phase == 2, 5000, "result board");
		assertEquals(1500, StageGame.stageBest[0]);
		assertEquals(4, StageGame.stageRanks[0]);
		int[] rec = SaveRulesTest.record();
		// Index 1 is stage 1's best score and index 3 its rank in the saved record.
		assertEquals(1500, rec[1]);
		assertEquals(4, rec[3]);
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state != 25, "back");
	}

	@Test
	public void job19EndingAfterTheLastStage() {
		Phone.map();
		for (int i = 0; i < 15; i++) {
			// Opens all 15 stages so the cursor can be put on the last one, index 14.
			StageGame.stageUnlocked[i] = 1;
		}
		StageGame.cursor = 14;
		Phone.startStage();
		Phone.pair();
		Phone.pressUntil(Phone.WIN, () -> GameCanvas.state == 26, "win");
		Phone.waitFor(() -> StageGame.phase == 2, 5000, "result board");
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state != 26, "back");
		Phone.waitState(19, 15000);
		// getState() is 1 while a sequence plays (see SequenceRulesTest), so this waits for the
		// second ending sequence to be running.
		Phone.waitFor(() -> StageGame.endingAnims[1] != null && StageGame.endingAnims[1].getState() == 1, 15000, "the second sequence");
		Phone.pressUntil(Phone.FIRE, () -> GameCanvas.state == 3, "any key to the title");
	}
}
