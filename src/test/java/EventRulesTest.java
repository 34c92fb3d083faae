/*
 * Tests for PuzzleBoard's hazards, driven by triggerEvent(0 to 4), and its items, driven by
 * clearMatches(0 to 4). Each test starts from an empty board with no water, sunk, drop, crush or
 * freeze rows. matchFlag is set so a test can see an event clear it, and talkItem is -1 so a test
 * can see which value an event sets. Token layouts use BoardRulesTest.put, and fill covers the
 * bottom rows with water or sunk cells. Expected lane values follow Board's formula, 40 + (empty
 * rows above the stack − 1) × 15.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** PuzzleBoard hazards (triggerEvent), draining water (rebuildWaterLevel) and items (clearMatches). */
public class EventRulesTest {
    @Before
    public void clear() {
        Arrays.fill(Board.cells, (byte) -1);
        StageGame.monsters = new Token[77];
        PuzzleBoard.sprites = new IntPairs[70];
        Arrays.fill(StageGame.activeSlots, (byte) -1);
        PuzzleBoard.sinkRows = PuzzleBoard.dropRows = PuzzleBoard.crushRows = PuzzleBoard.freezeRows = 0;
        PuzzleBoard.waterLevel = 0;
        StageGame.choiceFlag = StageGame.stageLost = false;
        StageGame.matchFlag = true;
        StageGame.talkItem = -1;
        StageGame.sessionScore = 0;
        BoardRulesTest.next = 0;
    }

    Token m(int monster) {
        return StageGame.monsters[monster];
    }

    /** Sets cells from..76, the bottom rows, to water (-2) or sunk (-3). */
    static void fill(int from, int value) {
        // The upper bound 77 is exclusive, so fill(70, -2) covers exactly row 10.
        Arrays.fill(Board.cells, from, 77, (byte) value);
    }

    @Test
    public void vinesGrowOnTheBottomRowButNotOnStatues() {
        int vine = BoardRulesTest.put(70, 1), statue = BoardRulesTest.put(71, 10), above = BoardRulesTest.put(63, 1);
        // The test expects event 0 to reach only the bottom row's tokens and to skip colour 10.
        PuzzleBoard.triggerEvent(0);
        assertEquals(0, m(vine).mode);
        assertEquals(4, m(vine).state);
        assertEquals(-1, m(statue).mode);
        assertEquals(0, m(statue).state);
        assertEquals(0, m(above).state);
        assertEquals(0, StageGame.talkItem);
        assertFalse(StageGame.matchFlag);
    }

    @Test
    public void floodLiftsEveryRowAndLosesWhenTheTopRowIsPushedOut() {
        int low = BoardRulesTest.put(70, 1);
        // Cell 63, between 56 and 70, is left empty so the test can check that a gap rises along
        // with the tokens.
        int overGap = BoardRulesTest.put(56, 3); // 63 stays empty
        BoardRulesTest.put(0, 2);
        int y = m(low).y;
        // Every row moves up one (70 to 63, 56 to 49), and each token's y drops by 15. Row 10
        // fills with water, and the token in row 0 has no row left above it.
        PuzzleBoard.triggerEvent(1);
        assertEquals(1, PuzzleBoard.waterLevel);
        assertEquals(low, Board.cells[63]);
        assertEquals(overGap, Board.cells[49]);
        assertEquals("the gap rises too", -1, Board.cells[56]);
        assertEquals(y - 15, m(low).y);
        for (int i = 70; i < 77; i++) {
            assertEquals(-2, Board.cells[i]);
        }
        assertTrue(StageGame.stageLost);
    }

    @Test
    public void floodRecedesOneRowAndTheStackFalls() {
        PuzzleBoard.waterLevel = 2;
        fill(63, -2);
        int t = BoardRulesTest.put(49, 1);
        int y = m(t).y;
        // choiceFlag makes this flood event recede instead of rise.
        StageGame.choiceFlag = true;
        PuzzleBoard.triggerEvent(1);
        assertEquals(1, PuzzleBoard.waterLevel);
        // The token at 49 falls two rows, past the drained row 9, onto the water still in row 10:
        // y + 30.
        assertEquals(t, Board.cells[63]);
        assertEquals(-1, Board.cells[49]);
        assertEquals(y + 30, m(t).y);
        assertEquals(-2, Board.cells[70]);
        // The top of column 0 is now in row 9: 40 + 8 × 15 = 160.
        assertEquals(160, StageGame.laneLimits[0]);
    }

    @Test
    public void trapReachesOneRowAboveTheWater() {
        PuzzleBoard.waterLevel = 1;
        fill(70, -2);
        int t = BoardRulesTest.put(63, 1), above = BoardRulesTest.put(56, 1);
        // With one water row, the trap covers row 9 just above it, so crushRows is 2 and 56 in row
        // 8 is left alone.
        PuzzleBoard.triggerEvent(2);
        assertEquals(2, PuzzleBoard.crushRows);
        assertEquals(2, m(t).mode);
        assertEquals(4, m(t).state);
        assertEquals(5, m(t).statueRounds);
        assertEquals(0, m(above).state);
    }

    @Test
    public void spiderWebsCoverTheBottomRowWithTwoHolds() {
        int web = BoardRulesTest.put(70, 1), statue = BoardRulesTest.put(71, 10);
        PuzzleBoard.triggerEvent(3);
        assertEquals(4, m(web).mode);
        assertEquals(4, m(web).state);
        assertEquals(2, m(web).holdTime);
        assertEquals(0, m(statue).state);
    }

    @Test
    public void magmaSinksUpToTheHighestTrappedRow() {
        // Only 63 is set as trapped (mode 2); the test expects 70 below it to become trapped
        // through the event.
        int trapped = BoardRulesTest.put(63, 1), bottom = BoardRulesTest.put(70, 1);
        m(trapped).mode = 2;
        PuzzleBoard.triggerEvent(4);
        // Three sunk rows cover 56 to 76, one row above the trapped row 9. Empty cells in them
        // become -3, while 55 in row 7 stays -1.
        assertEquals(3, PuzzleBoard.sinkRows);
        assertEquals(4, StageGame.talkItem);
        for (int m : new int[] {trapped, bottom}) {
            assertEquals(2, m(m).mode);
            assertEquals(4, m(m).state);
            assertEquals(5, m(m).statueRounds);
        }
        assertEquals(-3, Board.cells[56]);
        assertEquals(-3, Board.cells[76]);
        assertEquals(-1, Board.cells[55]);
    }

    @Test
    public void magmaRecedesIntoStatues() {
        PuzzleBoard.sinkRows = 1;
        int t = BoardRulesTest.put(70, 1);
        // A sunk placeholder beside the token, so the test can check that it is emptied when the
        // magma recedes.
        Board.cells[71] = -3;
        PuzzleBoard.triggerEvent(4);
        assertEquals(0, PuzzleBoard.sinkRows);
        assertEquals(-1, Board.cells[71]);
        assertEquals(5, m(t).state);
        assertEquals(5, m(t).statueRounds);
        assertTrue("the next flood event drains", StageGame.choiceFlag);
    }

    @Test
    public void vinesAndWebsPassOverWaterAndSunkCells() {
        fill(70, -2);
        int t = BoardRulesTest.put(63, 1);
        // With row 10 all water, the vine still lands on the token in row 9; the same holds below
        // for the web over sunk cells.
        PuzzleBoard.dropRows = 2;
        PuzzleBoard.triggerEvent(0);
        assertEquals(0, m(t).mode);
        fill(70, -3);
        PuzzleBoard.freezeRows = 2;
        PuzzleBoard.triggerEvent(3);
        assertEquals(4, m(t).mode);
    }

    @Test
    public void magmaSinksAndRecedesAroundTheWater() {
        PuzzleBoard.waterLevel = 1;
        fill(70, -2);
        int trapped = BoardRulesTest.put(63, 1);
        m(trapped).mode = 2;
        PuzzleBoard.triggerEvent(4);
        assertEquals(3, PuzzleBoard.sinkRows);
        assertEquals(4, m(trapped).state);
        // Sinking stops at the water: row 9's empty cell 64 becomes -3, but the water in row 10
        // stays -2.
        assertEquals(-3, Board.cells[64]);
        assertEquals(-2, Board.cells[70]);
        // The second magma event recedes, so sinkRows returns to 0 and 64 empties again.
        PuzzleBoard.triggerEvent(4);
        assertEquals(0, PuzzleBoard.sinkRows);
        assertEquals(5, m(trapped).state);
        assertEquals(-1, Board.cells[64]);
        assertEquals(-2, Board.cells[70]);
    }

    @Test
    public void itemOneColourClearsThatColourOnly() {
        StageGame.slotTaken[0] = true;
        // Slot 0 is taken and holds 2, the colour of the two tokens expected to clear.
        StageGame.slotIndex[0] = 2;
        int a = BoardRulesTest.put(70, 2), b = BoardRulesTest.put(10, 2), other = BoardRulesTest.put(71, 1);
        PuzzleBoard.clearMatches(0);
        for (int m : new int[] {a, b}) {
            assertEquals(6, m(m).state);
        }
        assertEquals(-1, Board.cells[70]);
        assertEquals(-1, Board.cells[10]);
        assertEquals(other, Board.cells[71]);
        // Two cleared tokens at 5 points each; the used slot is emptied to -1.
        assertEquals(10, StageGame.sessionScore);
        assertEquals(-1, StageGame.slotIndex[0]);
    }

    @Test
    public void itemBottomRowsClearsRowsSevenToTen() {
        int low = BoardRulesTest.put(49, 1);
        int kept = BoardRulesTest.put(42, 1);
        Board.cells[70] = -2;
        // Rows 7 to 10 start at cell 49, so 49 clears and 42 in row 6 stays; the water cell is not
        // treated as a token.
        PuzzleBoard.clearMatches(1);
        assertEquals(6, m(low).state);
        assertEquals(-1, Board.cells[49]);
        assertEquals(kept, Board.cells[42]);
        assertEquals(-2, Board.cells[70]);
    }

    @Test
    public void itemLeftColumnsClearsColumnsZeroToTwo() {
        int left = BoardRulesTest.put(2, 1), bottom = BoardRulesTest.put(70, 1), kept = BoardRulesTest.put(3, 1);
        // Columns 0 to 2 in every row are cleared: 2 and 70 go, 3 stays.
        PuzzleBoard.clearMatches(2);
        assertEquals(6, m(left).state);
        assertEquals(6, m(bottom).state);
        assertEquals(-1, Board.cells[2]);
        assertEquals(-1, Board.cells[70]);
        assertEquals(kept, Board.cells[3]);
    }

    @Test
    public void itemRemoveEffectsDrainsWaterLiftsWebsAndWakesStatues() {
        PuzzleBoard.waterLevel = 2;
        fill(63, -2);
        int web = BoardRulesTest.put(56, 1), statue = BoardRulesTest.put(57, 10);
        m(web).mode = 4;
        m(statue).state = 5;
        m(statue).statueRounds = 3;
        // Draining both water rows lets the former web drop from 56 to 70 and the statue from 57
        // to 71. The statue's state goes from 5 back to 4.
        PuzzleBoard.clearMatches(3);
        assertEquals(0, PuzzleBoard.waterLevel);
        assertEquals(-1, m(web).mode);
        assertEquals(web, Board.cells[70]);
        assertEquals(statue, Board.cells[71]);
        assertEquals(4, m(statue).state);
        // The top of column 0 is now in row 10: 40 + 9 × 15 = 175.
        assertEquals(175, StageGame.laneLimits[0]);
        assertFalse(StageGame.matchFlag);
    }

    @Test
    public void itemEverythingClearsAllButTheFallingPairAndTheWater() {
        PuzzleBoard.waterLevel = 1;
        fill(70, -2);
        int a = BoardRulesTest.put(63, 1), b = BoardRulesTest.put(0, 2);
        int falling = BoardRulesTest.next++;
        StageGame.monsters[falling] = new Token(falling);
        // The falling token is held only in activeSlots, not on the board, and item 4 is expected
        // to leave it untouched.
        StageGame.activeSlots[0] = (byte) falling;
        PuzzleBoard.clearMatches(4);
        assertEquals(6, m(a).state);
        assertEquals(6, m(b).state);
        assertEquals(0, m(falling).state);
        assertEquals(-1, Board.cells[63]);
        assertEquals(-1, Board.cells[0]);
        assertEquals(-2, Board.cells[70]);
    }
}
