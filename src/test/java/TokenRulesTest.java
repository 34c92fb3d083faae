/*
 * Checks Token's state machine by calling paint repeatedly on a Graphics that draws nothing,
 * counting the paints between state changes. fresh() resets the statics that paint reads: the
 * stage, the selection, the special flag, PuzzleBoard.spawned and the four item slots. Tests set a
 * token's state, type and mode by hand and check where it ends up.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Token's state machine, advanced one step per paint. */
public class TokenRulesTest {
    Token t;

    @Before
    public void fresh() {
        StageGame.currentStage = 0;
        t = new Token(0);
        StageGame.selectedIndex = -1;
        StageGame.specialFlag = false;
        PuzzleBoard.spawned = false;
        for (int i = 0; i < 4; i++) {
            StageGame.slotStates[i] = 0;
        }
    }

    void paint(int times) {
        for (int k = 0; k < times; k++) {
            t.paint(BoardRulesTest.NO_DRAW);
        }
    }

    @Test
    public void burstLastsSixteenPaints() {
        t.state = 1;
        // The 16th paint moves state 1 to 2; the first 15 keep it.
        paint(15);
        assertEquals(1, t.state);
        paint(1);
        assertEquals(2, t.state);
    }

    @Test
    public void burstingSpecialWithoutCountDrawsOnlyGlyphZero() {
        t.state = 1;
        t.selected = true;
        t.overlay = -1;
        final int[] clipX = new int[1];
        // Records each clip x and checks every image is drawn at or left of it; an image right of
        // the clip would be a sheet frame below 0.
        t.paint(new Graphics() {
            public void setClip(int x, int y, int w, int h) {
                clipX[0] = x;
            }

            public void drawImage(Image img, int x, int y, int anchor) {
                assertTrue("no sheet frame below 0", x <= clipX[0]);
            }
        });
    }

    @Test
    public void effectTurnsTypesZeroToTwoIntoStatuesAndRecoloursTypeThree() {
        for (byte type = 0; type <= 3; type++) {
            // fresh() runs again for each type so one type's result does not carry into the next.
            fresh();
            t.state = 3;
            t.type = type;
            // Twenty paints stay in state 3; the 21st decides. Types 0 to 2 go to state 5 with six
            // statue rounds and become cell 10 one paint later. Type 3 goes back to state 0 with a
            // colour in [0, colourCount).
            paint(20);
            assertEquals(3, t.state);
            paint(1);
            if (type < 3) {
                assertEquals("type " + type, 5, t.state);
                assertEquals(6, t.statueRounds);
                paint(1);
                assertEquals("a statue is cell 10", 10, t.cell);
            } else {
                assertEquals(0, t.state);
                assertEquals(-1, t.statueRounds);
                assertTrue(t.cell >= 0 && t.cell < Token.colourCount);
            }
        }
    }

    @Test
    public void hazardShakeTurnsTrapIntoStatueAndLeavesWebOn() {
        t.state = 4;
        t.mode = 2;
        t.type = 2;
        // Mode 2 with type 2 leaves state 4 for state 5 on the 15th paint. Mode 4 returns to state
        // 0 after 15 paints, keeping its mode and holdTime.
        paint(14);
        assertEquals(4, t.state);
        paint(1);
        assertEquals(5, t.state);
        assertEquals(6, t.statueRounds);

        fresh();
        t.state = 4;
        t.mode = 4;
        t.holdTime = 2;
        paint(15);
        assertEquals(0, t.state);
        assertEquals(4, t.mode);
        assertEquals(2, t.holdTime);
    }

    @Test
    public void clearedSpecialFillsTheFirstFreeItemSlot() {
        StageGame.slotStates[0] = 1; // slot 0 already holds an item
        StageGame.slotStates[3] = 7;
        StageGame.activeKind = 0; // the special's type, set in state 10
        t.selected = true;
        t.type = 0;
        t.cell = 2;
        t.state = 2;
        StageGame.selectedIndex = 0;
        StageGame.specialFlag = true;
        // A single paint of the cleared special (state 2, selected, matching selectedIndex) sets
        // slot 2 to 1, clears slot 3, stores colour 2 in slotIndex[1], and drops both the flag and
        // the selection.
        paint(1);
        assertEquals(1, StageGame.slotStates[2]);
        assertEquals(0, StageGame.slotStates[3]);
        assertEquals("colour kept for the one-colour item", 2, StageGame.slotIndex[1]);
        assertFalse(StageGame.specialFlag);
        assertFalse(t.selected);
    }
}
