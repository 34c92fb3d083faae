/*
 * Tests for PuzzleBoard.triggerEffect, which takes a board cell and an effect type; the tests
 * expect marked tokens to get state 3 and the effect as their type, or new tokens to be spawned.
 * Each test clears the board, monsters, activeSlots and sink rows. It also restarts
 * BoardRulesTest.put's indexes at 0, so spawned indexes can be predicted.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** PuzzleBoard.triggerEffect: what a special does when its countdown runs out. */
public class EffectRulesTest {
    @Before
    public void clear() {
        Arrays.fill(Board.cells, (byte) -1);
        StageGame.monsters = new Token[77];
        Arrays.fill(StageGame.activeSlots, (byte) -1);
        PuzzleBoard.sinkRows = 0;
        PuzzleBoard.spawned = false;
        BoardRulesTest.next = 0;
    }

    /** Issue 7: neighbour effects fired from row 0 of an inner column have no row above. */
    @Test
    public void neighbourEffectsOnTheTopRowOfInnerColumns() {
        // Effect types 2 and 3 are fired from each inner column of row 0. clear() is called by
        // hand because @Before runs only once per test method.
        for (int layer = 2; layer <= 3; layer++) {
            for (int c = 1; c <= 5; c++) {
                clear();
                for (int i = 0; i < 21; i++) {
                    BoardRulesTest.put(i, 1); // rows 0..2 full
                }
                PuzzleBoard.triggerEffect(c, layer);
                for (int i = 0; i < 21; i++) {
                    Token t = StageGame.monsters[Board.cells[i]];
                    // The expected area is rows 0 and 1 within one column of c, for example cells
                    // 0, 1, 2, 7, 8 and 9 when c is 1; row 2 stays untouched.
                    boolean near = i / 7 < 2 && Math.abs(i % 7 - c) <= 1;
                    String where = "type " + layer + " from " + c + ", cell " + i;
                    assertEquals(where, near ? 3 : 0, t.state);
                    if (near) {
                        assertEquals(where, layer, t.type);
                    }
                }
            }
        }
    }

    @Test
    public void colourEffectMarksEveryTokenOfTheSpecialsColourButThePreview() {
        int special = BoardRulesTest.put(70, 2), same = BoardRulesTest.put(10, 2), other = BoardRulesTest.put(71, 1);
        // The preview token takes the next free index, 3, but has no board cell; it lives only in
        // activeSlots[2].
        int preview = BoardRulesTest.next++;
        StageGame.monsters[preview] = new Token(preview);
        StageGame.monsters[preview].cell = 2;
        StageGame.activeSlots[2] = (byte) preview;
        StageGame.activeMonster = (byte) special;
        PuzzleBoard.triggerEffect(70, 0);
        for (int m : new int[] {special, same}) {
            assertEquals(3, StageGame.monsters[m].state);
            assertEquals(0, StageGame.monsters[m].type);
        }
        assertEquals(0, StageGame.monsters[other].state);
        assertEquals(0, StageGame.monsters[preview].state);
    }

    @Test
    public void columnEffectMarksTheWholeColumnAboveTheSunkRows() {
        PuzzleBoard.sinkRows = 1;
        int top = BoardRulesTest.put(16, 1), mid = BoardRulesTest.put(58, 2), sunk = BoardRulesTest.put(72, 1), beside = BoardRulesTest.put(59, 1);
        // Cell 65 is in column 2, so 16 and 58 in that column are marked. 72 in the sunk row and
        // 59 in column 3 are not.
        PuzzleBoard.triggerEffect(65, 1);
        for (int m : new int[] {top, mid}) {
            assertEquals(3, StageGame.monsters[m].state);
            assertEquals(1, StageGame.monsters[m].type);
        }
        assertEquals(0, StageGame.monsters[sunk].state);
        assertEquals(0, StageGame.monsters[beside].state);
    }

    @Test
    public void spawnEffectAddsFourTokensInTheFirstFreeEntries() {
        int special = BoardRulesTest.put(30, 1);
        BoardRulesTest.put(31, 1);
        // Entries 0, 1 and 3 are taken, so the four spawned tokens take 2, 4, 5 and 6.
        StageGame.monsters[3] = new Token(3);
        PuzzleBoard.triggerEffect(30, 4);
        assertArrayEquals(new byte[] {2, 4, 5, 6}, PuzzleBoard.spawnIds);
        int[] ys = {56, 20, 30, 10};
        for (int k = 0; k < 4; k++) {
            Token t = StageGame.monsters[PuzzleBoard.spawnIds[k]];
            // Spawns are spaced two columns apart: k × 2 × layoutValues[0] from positionValues[6].
            assertEquals(StageGame.positionValues[6] + 2 * k * StageGame.layoutValues[0], t.x);
            assertEquals(ys[k], t.y);
        }
        // The special itself is removed like a plain token: its cell is freed, with burst state 1
        // and mode -1.
        assertEquals(-1, Board.cells[30]);
        assertEquals(1, StageGame.monsters[special].state);
        assertEquals(-1, StageGame.monsters[special].mode);
        assertTrue(PuzzleBoard.spawned);
    }
}
