/**
 * The board's cells and rules: landing lanes, gravity and matching. Index = row × 7 + column, row
 * 10 (70–76) at the bottom. cells holds -1 for empty, -2 for water, -3 for a sunk placeholder and
 * otherwise an index into StageGame.monsters.
 */
public class Board {
    public static byte[] cells = new byte[77];

    static {
        for (int i = 0; i < 77; i++) {
            cells[i] = -1;
        }
    }

    public static void place(int boardIndex, int monsterIndex) {
        cells[boardIndex] = (byte) monsterIndex;
    }

    /**
     * The landing y of each column: the top of its stack, one cell above the first non-empty cell
     * from row 0 down. An empty column gives positionValues[7] + 10 cells, a full one one cell above
     * the board.
     */
    public static int[] computeLanes() {
        int[] lanes = new int[7];
        for (int col = 0; col < 7; col++) {
            int rows = 0;
            while (rows < 11 && cells[rows * 7 + col] == -1) {
                rows++;
            }
            lanes[col] = StageGame.positionValues[7] + (rows - 1) * StageGame.layoutValues[1];
        }
        return lanes;
    }

    /**
     * Drops the token at i through the empty cells below it, the whole way down. Returns the cell it
     * landed in, or -1 when it did not move.
     */
    public static int settleCell(int i) {
        if (cells[i] < 0) {
            return -1;
        }
        int d = i;
        while (d + 7 < 77 && cells[d + 7] == -1) {
            d += 7;
        }
        if (d == i) {
            return -1;
        }
        cells[d] = cells[i];
        cells[i] = -1;
        StageGame.monsters[cells[d]].y += (d - i) / 7 * StageGame.layoutValues[1];
        return d;
    }

    /** Gravity after a burst: also records the lowest landing cell of each column for the smoke. */
    public static void clearCell(int i) {
        int d = settleCell(i);
        if (d != -1 && StageGame.clearedCells[i % 7] == 0) {
            StageGame.clearedCells[i % 7] = d;
        }
    }

    /** A cell takes part in matching when it holds a resting token that is no statue, above the sunk rows. */
    private static boolean matchable(int i) {
        if (cells[i] < 0 || i >= 77 - 7 * PuzzleBoard.sinkRows) {
            return false;
        }
        Token t = StageGame.monsters[cells[i]];
        return t != null && t.state == 0 && t.cell != 10;
    }

    /**
     * Marks every group of 3 or more orthogonally connected tokens of one colour to burst. Plain
     * tokens leave the board and score; vines and spider webs stay and lose one link. freshFlag tells
     * whether anything was marked.
     */
    public static void resolve() {
        byte[] group = new byte[77];
        int[] stack = new int[77];
        int[] members = new int[77];
        boolean[] marked = new boolean[77];
        boolean found = false;
        for (int start = 0; start < 77; start++) {
            if (group[start] != 0 || !matchable(start)) {
                continue;
            }
            // Flood fill over neighbours of the same colour, without wrapping across columns.
            byte colour = StageGame.monsters[cells[start]].cell;
            int size = 0;
            int top = 0;
            stack[top++] = start;
            group[start] = 1;
            while (top > 0) {
                int i = stack[--top];
                members[size++] = i;
                for (int n = 0; n < 4; n++) {
                    int j = n == 0 ? i - 7 : n == 1 ? i + 7 : n == 2 ? (i % 7 == 0 ? -1 : i - 1) : (i % 7 == 6 ? -1 : i + 1);
                    if (j >= 0 && j < 77 && group[j] == 0 && matchable(j) && StageGame.monsters[cells[j]].cell == colour) {
                        group[j] = 1;
                        stack[top++] = j;
                    }
                }
            }
            if (size >= 3) {
                found = true;
                for (int k = 0; k < size; k++) {
                    marked[members[k]] = true;
                }
                if (size > StageGame.chainCount) {
                    StageGame.chainCount = (byte) size;
                }
            }
        }
        StageGame.freshFlag = found;
        if (!found) {
            return;
        }
        for (int i = 0; i < 77; i++) {
            if (!marked[i]) {
                continue;
            }
            byte m = cells[i];
            Token t = StageGame.monsters[m];
            t.state = 1;
            t.frame = 0;
            if (t.selected) {
                StageGame.selectedIndex = m;
                StageGame.specialFlag = true;
            }
            if (t.mode == -1) {
                cells[i] = -1;
                StageGame.sessionScore += 5;
                StageGame.bonusCount += 2;
                StageGame.thermoLevel += 2;
                // A special cleared in time can no longer fire its countdown.
                if (m == StageGame.activeMonster) {
                    StageGame.activeMonster = -1;
                }
            } else {
                StageGame.linkFlag = true;
            }
        }
        StageGame.matchFlag = true;
        if (StageGame.comboCount < 99) {
            StageGame.comboCount++;
        }
        StageGame.popCount = StageGame.timerCycles;
        StageGame.badCount = 0;
    }
}
