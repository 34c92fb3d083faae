/*
 * Unit tests for Board's matching, lanes and gravity, run on the static board and StageGame fields
 * outside the emulator. The @Before step puts those shared statics back to a known state. put
 * builds a resting token at a cell and registers it in both StageGame.monsters and Board.cells.
 * Each test then calls one Board method and checks cells, token fields and counters. Tokens that
 * need several animation steps are advanced by painting them into NO_DRAW.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Board: matching (resolve), landing lanes and gravity. */
public class BoardRulesTest {
    /** A Graphics that draws nothing, so Token.paint can run its state machine outside the emulator. */
    static final Graphics NO_DRAW = new Graphics() {
        // Only clip and image drawing are overridden; any other Graphics call reached from
        // Token.paint runs the base class's code.
        public void setClip(int x, int y, int w, int h) {}
        public void drawImage(Image img, int x, int y, int anchor) {}
    };
    static int next;

    @Before
    public void clear() {
        // Board and StageGame state is static and outlives each test, so every field the tests
        // read or change is reset here.
        Arrays.fill(Board.cells, (byte) -1);
        StageGame.monsters = new Token[77];
        Arrays.fill(StageGame.clearedCells, 0);
        // With no sunk rows, every one of the 77 cells can match.
        PuzzleBoard.sinkRows = 0;
        StageGame.freshFlag = StageGame.matchFlag = StageGame.linkFlag = StageGame.specialFlag = false;
        StageGame.chainCount = StageGame.comboCount = 0;
        StageGame.sessionScore = StageGame.bonusCount = StageGame.thermoLevel = 0;
        StageGame.activeMonster = StageGame.selectedIndex = -1;
        next = 5; // monster indexes differ from board indexes
    }

    /** A resting token of the given colour at board cell i; returns its monster index. */
    static int put(int i, int colour) {
        int m = next++;
        Token t = new Token(m);
        t.cell = (byte) colour;
        // Places the token on a 15-pixel grid from the board origin: cell 63 is column 0, row 9,
        // so y = positionValues[7] + 9 × 15. Later tests compare y changes against 15 per row.
        t.x = StageGame.positionValues[6] + i % 7 * 15;
        t.y = StageGame.positionValues[7] + i / 7 * 15;
        StageGame.monsters[m] = t;
        // place stores the index as a byte, so monster indexes must stay below 128.
        Board.place(i, m);
        return m;
    }

    static Token at(int i) {
        // Only valid for an occupied cell; a negative cell value would index out of bounds.
        return StageGame.monsters[Board.cells[i]];
    }

    /** Paints a marked token through its burst (16 paints) and the state-2 pass after it. */
    static void linkDone(Token t) {
        for (int k = 0; k < 17; k++) {
            t.paint(NO_DRAW);
        }
    }

    @Test
    public void groupOfThreeBurstsPairDoesNotAndRowsDoNotWrap() {
        int a = put(70, 1), b = put(63, 1), c = put(64, 1); // an L of three
        put(56, 2);
        put(57, 2);
        put(55, 2); // row 7 column 6: next to 56 by index only
        // Cells 70, 63 and 64 form one group of three. 56 and 57 are only a pair, and 55 would
        // make it three only if the flood fill stepped from column 6 into column 0.
        Board.resolve();
        for (int m : new int[] {a, b, c}) {
            assertEquals(1, StageGame.monsters[m].state);
        }
        // The freed cells show that put's tokens are handled as plain ones, which leave the board.
        assertEquals(-1, Board.cells[70]);
        assertEquals(-1, Board.cells[63]);
        assertEquals(-1, Board.cells[64]);
        for (int i : new int[] {55, 56, 57}) {
            assertTrue(Board.cells[i] >= 0);
            assertEquals(0, at(i).state);
        }
    }

    @Test
    public void vineNeedsOneLinkAndSpiderWebTwo() {
        int vine = put(70, 1), web = put(71, 1);
        StageGame.monsters[vine].mode = 0;
        StageGame.monsters[web].mode = 4;
        StageGame.monsters[web].holdTime = 2;
        put(72, 1);
        // All three share colour 1, so the vine and the web are marked along with the plain token
        // at 72, but only 72's cell is freed.
        Board.resolve();
        assertEquals(vine, Board.cells[70]);
        assertEquals(web, Board.cells[71]);
        assertEquals(1, StageGame.monsters[vine].state);
        assertEquals(1, StageGame.monsters[web].state);
        assertTrue(StageGame.linkFlag);
        linkDone(StageGame.monsters[vine]);
        linkDone(StageGame.monsters[web]);
        assertEquals("vine gone after one link", -1, StageGame.monsters[vine].mode);
        assertEquals(0, StageGame.monsters[vine].state);
        assertEquals("web still on after one link", 4, StageGame.monsters[web].mode);
        assertEquals(0, StageGame.monsters[web].state);

        put(72, 1); // second link: old vine, web and a new token
        // Cell 72 was emptied by the first resolve; the new token there joins the now plain former
        // vine and the web.
        Board.resolve();
        assertEquals(web, Board.cells[71]);
        linkDone(StageGame.monsters[web]);
        assertEquals("web gone after two links", -1, StageGame.monsters[web].mode);
        assertEquals(0, StageGame.monsters[web].state);
    }

    @Test
    public void statuesAndSunkRowsDoNotMatch() {
        put(56, 10);
        put(57, 10);
        put(58, 10); // three statues
        // One sunk row excludes cells 70 to 76, so 70 cannot join 63 and 64, and the three statues
        // are excluded by their colour 10.
        PuzzleBoard.sinkRows = 1;
        put(63, 1);
        put(64, 1);
        put(70, 1); // below 63, in the sunk row
        Board.resolve();
        assertFalse(StageGame.freshFlag);
        for (int i : new int[] {56, 57, 58, 63, 64, 70}) {
            assertTrue(Board.cells[i] >= 0);
            assertEquals(0, at(i).state);
        }
    }

    @Test
    public void lanesOfEmptyPartlyFilledAndFullColumns() {
        for (int row = 8; row <= 10; row++) {
            // computeLanes only tests for -1, so any other value, here 0 or water, counts as
            // filled even without a token.
            Board.cells[row * 7 + 1] = 0; // column 1: three tokens
        }
        for (int row = 0; row <= 10; row++) {
            Board.cells[row * 7 + 2] = 0; // column 2: full
        }
        Board.cells[73] = -2; // column 3: water in row 10
        int[] lanes = Board.computeLanes();
        // The four lanes fix positionValues[7] = 40 and a row height of 15. Empty column 0 gives
        // 40 + 10 × 15 = 190, and column 1 with its top in row 8 gives 40 + 7 × 15 = 145. The full
        // column gives 40 − 15 = 25, and water in row 10 gives 40 + 9 × 15 = 175.
        assertEquals(190, lanes[0]);
        assertEquals(145, lanes[1]);
        assertEquals(25, lanes[2]);
        assertEquals(175, lanes[3]);
    }

    @Test
    public void settleDropsTheWholeWayOntoATokenOrWater() {
        int t = put(14, 1), u = put(15, 1);
        put(70, 2);
        Board.cells[71] = -2;
        int y = StageGame.monsters[t].y;
        // Cell 14 falls seven rows to 63, onto the token at 70. Cell 15 falls to 64, onto the
        // water at 71, which stops it like a token.
        Board.settleCell(14);
        Board.settleCell(15);
        assertEquals(-1, Board.cells[14]);
        assertEquals(t, Board.cells[63]);
        assertEquals(y + 7 * 15, StageGame.monsters[t].y);
        assertEquals(u, Board.cells[64]);
        assertEquals(y + 7 * 15, StageGame.monsters[u].y);
        assertEquals(-2, Board.cells[71]);
    }

    @Test
    public void clearCellRecordsTheFirstLandingOfEachColumn() {
        int low = put(35, 1), high = put(14, 1);
        put(71, 1); // column 1: resting, does not move
        // Bottom-up order matters: 35 lands on 70 first and records column 0, then 14 falls to 63
        // on top of it. In top-down order, 14 would stop at 28 above 35.
        for (int i = 69; i >= 0; i--) {
            Board.clearCell(i);
        }
        assertEquals(low, Board.cells[70]);
        assertEquals(high, Board.cells[63]);
        assertEquals(-1, Board.cells[35]);
        assertEquals(70, StageGame.clearedCells[0]);
        // Column 1's token at 71 never moves (the loop starts at 69), so its entry keeps 0,
        // meaning no landing.
        assertEquals(0, StageGame.clearedCells[1]);
    }

    @Test
    public void freshFlagIsSetIfAndOnlyIfAGroupIsMarked() {
        StageGame.freshFlag = true; // stale: resolve must decide it
        put(70, 1);
        put(71, 1);
        Board.resolve();
        assertFalse("no group, yet freshFlag stays true", StageGame.freshFlag);
        put(72, 1);
        Board.resolve();
        assertTrue(StageGame.freshFlag);
    }

    @Test
    public void markingScoresAndCountsChainAndCombo() {
        StageGame.comboCount = 98;
        // On any match, timerCycles is copied into popCount and badCount is reset.
        StageGame.timerCycles = 42;
        StageGame.badCount = 7;
        put(70, 1);
        put(71, 1);
        put(72, 1);
        // Colours 1 and 2 meet between 72 and 73, so these are two groups, of three and four.
        // Together they clear seven plain tokens: 35 points, 14 bonus and 14 thermo.
        for (int i = 73; i <= 76; i++) {
            put(i, 2);
        }
        Board.resolve();
        assertEquals(7 * 5, StageGame.sessionScore);
        assertEquals(7 * 2, StageGame.bonusCount);
        assertEquals(7 * 2, StageGame.thermoLevel);
        assertEquals("largest group", 4, StageGame.chainCount);
        assertEquals(99, StageGame.comboCount);
        assertEquals(42, StageGame.popCount);
        assertEquals(0, StageGame.badCount);
        assertTrue(StageGame.matchFlag);
        // Without the cap, a second match would take comboCount past 99.
        put(0, 3);
        put(1, 3);
        put(2, 3);
        Board.resolve();
        assertEquals("combo capped", 99, StageGame.comboCount);
    }

    @Test
    public void clearedSpecialEndsItsCountdownAndIsHandedOn() {
        int s = put(70, 1);
        StageGame.monsters[s].selected = true;
        // The special is both the selected token and the one counting down.
        StageGame.activeMonster = (byte) s;
        put(71, 1);
        put(72, 1);
        Board.resolve();
        assertEquals(-1, StageGame.activeMonster);
        assertEquals(s, StageGame.selectedIndex);
        assertTrue(StageGame.specialFlag);
    }
}
