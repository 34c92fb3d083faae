/*
 * Marks, spawns and removes tokens on a shared 7-column by 11-row board, and applies row-based
 * hazards to its bottom rows. triggerEffect marks tokens for removal in a pattern around a board
 * position (same cell value, one column, or a clipped 3-by-3 block), or spawns four new tokens.
 * triggerEvent applies drop, water, crush, freeze or sink to the lowest rows and keeps the row
 * counters held here. clearMatches removes tokens outright, giving each one a trajectory slot
 * through registerSprite and adding score. Every method works on static state in Board.cells and
 * StageGame.monsters, and sinkRows bounds which rows most of them may touch.
 */
import app.ui.GraphicsUtil;

/**
 * Board.cells is read as 77 cells in rows of 7, where row is index / 7 and column is index % 7,
 * with row 10 the lowest, where water and sinking begin. A cell holds -1 when empty, -2 for water,
 * -3 for empty space in a sunk row, and otherwise an index into StageGame.monsters, which most
 * lookups here use only after ruling out those negative values.
 */
public class PuzzleBoard {
    /**
     * Set to true by the spawn effect of triggerEffect once the tokens are created; nothing in
     * this class sets it back to false.
     */
    public static boolean spawned = false; // 是否刚生成了入场怪物
    /**
     * Trajectory slots for removal animations, filled lowest-first by registerSprite; a slot stays
     * taken until something sets it back to null, which no method here does.
     */
    public static IntPairs[] sprites = new IntPairs[70]; // 消除动画的轨迹槽位
    /**
     * Number of bottom rows currently sunk, 0 when none and at most 4 as set by triggerEvent. Rows
     * numbered 11 - sinkRows or more are left out of marking and clearing; with sinkRows 2 that is
     * rows 9 and 10, indexes 63 to 76, matching the index bound 77 - 2 * 7 = 63 used by
     * clearMatches.
     */
    public static byte sinkRows; // 下沉行数
    /**
     * Rows hit by the drop event; triggerEvent reads 0 as 1, caps the value at 4 and stores the
     * adjusted value back.
     */
    public static byte dropRows; // 下落行数
    /**
     * Rows hit by the crush event; triggerEvent raises it to at least 1 and above both waterLevel
     * and sinkRows, then caps it at 4, storing the result back.
     */
    public static byte crushRows; // 压扁行数
    /**
     * Rows hit by the freeze event; triggerEvent reads 0 as 1, caps it at 4 and stores the
     * adjusted value back.
     */
    public static byte freezeRows; // 冰冻行数
    public static byte holdCount;
    public static byte[] columnHeights = new byte[10];
    /**
     * The x values are spaced evenly from positionValues[6] in steps of twice layoutValues[0]; the
     * y values are the fixed 56, 20, 30 and 10.
     */
    public static int[][] spawnPositions = new int[2][4]; // 入场怪物的坐标（[0] 为 x，[1] 为 y）
    /**
     * Filled in ascending monster index order; when fewer than four monster slots are free, the
     * later entries keep the values of an earlier spawn.
     */
    public static byte[] spawnIds = new byte[4]; // 本次生成的入场怪物编号
    /**
     * Number of bottom rows filled with water, kept between 0 and 4 by triggerEvent. The value -1
     * only serves as a request to rebuildWaterLevel to drain every water row, after which that
     * method sets it back to 0.
     */
    public static int waterLevel; // 水位行数

    // ==========================================================
    // 为值为 10 的格子生成随机元素
    // ==========================================================
    public static void randomizeCells() {
        // Indexes 76 down to 1 are visited. Cells equal to 10 get a new value from
        // GraphicsUtil.randomBelow(Token.colourCount); all other cells are left alone.
        for (int index = 76; index > 0; index--) {
            if (Board.cells[index] == 10) {
                Board.cells[index] = (byte) (GraphicsUtil.randomBelow(Token.colourCount));
            }
        }
    }

    /**
     * 为被消除的怪物分配动画轨迹槽位
     *
     * @param monsterIndex 怪物下标
     */
    public static void registerSprite(int monsterIndex) {
        // Takes the first null entry in sprites, records it in the monster's index field, and
        // fills ten interpolated x and y points between the monster's position and the point held
        // in positionValues[74] and positionValues[75]. The monster must exist in
        // StageGame.monsters; callers pass either a monster index read from Board.cells or one
        // taken from the monster array directly.
        byte slot;
        // 寻找空闲槽位
        for (slot = 0; slot < 70; slot++) {
            // Scanning from slot 0 means the lowest free slot is reused first, and the break stops
            // after one slot so a monster claims only one.
            if (sprites[slot] == null) {
                sprites[slot] = new IntPairs();
                // The interpolation below finds the slot only through this field, so it has to be
                // written before the loop runs.
                StageGame.monsters[monsterIndex].index = slot; // 给怪物设置动画槽位标记
                break;
            }
        }
        // 按 10 步在怪物位置与目标点之间插值
        for (int i = 0; i < 10; i++) {
            // Step i lies (9 - i) tenths of the way from the target to the monster, so step 0 is
            // nearest the monster and step 9 is the target itself. The difference is divided by 10
            // before multiplying, so truncation fixes the step size: with target 5 and monster x
            // 62 the step is 57 / 10 = 5, giving 50 at step 0 rather than 56, and 5 at step 9.
            sprites[StageGame.monsters[monsterIndex].index].firstValues[i] = StageGame.positionValues[74] + (StageGame.monsters[monsterIndex].x - StageGame.positionValues[74]) / 10 * (9 - i);
            // The y track uses the same formula against positionValues[75]; a negative difference
            // truncates toward zero, so a difference of -57 gives steps of -5.
            sprites[StageGame.monsters[monsterIndex].index].secondValues[i] = StageGame.positionValues[75] + (StageGame.monsters[monsterIndex].y - StageGame.positionValues[75]) / 10 * (9 - i);
        }
    }

    /**
     * This marks monsters for the effect triggered at board position index, which is row index / 7
     * and column index % 7. Effects 0–3 set state 3 and write the effect number into type. Effect 4
     * spawns four new monsters, and any other effect does nothing.
     */
    public static void triggerEffect(int index, int effect) {
        //按效果类型给相关格子的怪物设置状态
        switch (effect) {
            case 0: //同种类的怪物
                // This loop runs over all 77 monster slots instead of the board and has no
                // sinkRows test, so a matching token in a sunk row, or a non-null monster whose
                // board cell was already cleared, is marked as well; the index argument plays no
                // part in this case.
                for (int i = 0; i < 77; i++) {
                    if (StageGame.monsters[i] != null) {
                        // Every live monster whose cell equals that of monsters[activeMonster] is
                        // matched, so that entry must be non-null. The anchor itself is included
                        // unless it is activeSlots[2] or activeSlots[3].
                        if (StageGame.monsters[i].cell == StageGame.monsters[StageGame.activeMonster].cell) {
                            if (i != StageGame.activeSlots[2]) {
                                if (i != StageGame.activeSlots[3]) {
                                    StageGame.monsters[i].state = 3;
                                    StageGame.monsters[i].type = 0;
                                }
                            }
                        }
                    }
                }
                break;
            case 1: //同一列的怪物
                // Effect 1 walks column index % 7 from row 0 to row 10; for index 17 that is
                // column 3, cells 3, 10, 17 and so on up to 73.
                for (int i = 0; i < 11; i++) {
                    if (Board.cells[index % 7 + i * 7] != -1) {
                        if (Board.cells[index % 7 + i * 7] != -2) {
                            // This row test also keeps -3 cells out of the monster lookup, since
                            // triggerEvent writes -3 only inside the bottom sinkRows rows. Unlike
                            // effects 2 and 3, tokens whose cell field is 10 are marked here.
                            if (i < 11 - sinkRows) {
                                StageGame.monsters[Board.cells[index % 7 + i * 7]].state = 3;
                                StageGame.monsters[Board.cells[index % 7 + i * 7]].type = 1;
                            }
                        }
                    }
                }
                break;
            // Effect 2 marks the 3-by-3 block around index, clipped at the board edges, with state
            // 3 and type 2. The outer switch picks the column (0, 6 or in between) and the inner
            // one the row, so each edge and corner has its own set of indexes and no lookup reads
            // past the board. Tokens whose cell field is 10 are never marked.
            case 2: //周围格子的怪物
                switch (index % 7) {
                    case 0:
                        switch (index / 7) {
                            // Top-left corner: cells 0, 1, 7 and 8.
                            case 0:
                                if (Board.cells[0] != -1) {
                                    if (Board.cells[0] != -2) {
                                        if (Board.cells[0] != -3) {
                                            if (StageGame.monsters[Board.cells[0]].cell != 10) {
                                                // The water test uses the row of the triggering
                                                // cell here. The three-row walks further down test
                                                // each neighbour under the centre by its own row,
                                                // so a token sunk there is not marked.
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[0]].state = 3;
                                                    StageGame.monsters[Board.cells[0]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[1] != -1) {
                                    if (Board.cells[1] != -2) {
                                        if (Board.cells[1] != -3) {
                                            if (StageGame.monsters[Board.cells[1]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[1]].state = 3;
                                                    StageGame.monsters[Board.cells[1]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[7] != -1) {
                                    if (Board.cells[7] != -2) {
                                        if (Board.cells[7] != -3) {
                                            if (StageGame.monsters[Board.cells[7]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[7]].state = 3;
                                                    StageGame.monsters[Board.cells[7]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[8] != -1) {
                                    if (Board.cells[8] != -2) {
                                        if (Board.cells[8] != -3) {
                                            if (StageGame.monsters[Board.cells[8]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[8]].state = 3;
                                                    StageGame.monsters[Board.cells[8]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            // Bottom-left corner: cells 70, 71, 63 and 64. The row test here is 10
                            // < 11 - sinkRows, so as soon as any row is sunk none of the four is
                            // marked, not even 63 and 64 in row 9.
                            case 10:
                                if (Board.cells[70] != -1) {
                                    if (Board.cells[70] != -2) {
                                        if (Board.cells[70] != -3) {
                                            if (StageGame.monsters[Board.cells[70]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[70]].state = 3;
                                                    StageGame.monsters[Board.cells[70]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[71] != -1) {
                                    if (Board.cells[71] != -2) {
                                        if (Board.cells[71] != -3) {
                                            if (StageGame.monsters[Board.cells[71]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[71]].state = 3;
                                                    StageGame.monsters[Board.cells[71]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[63] != -1) {
                                    if (Board.cells[63] != -2) {
                                        if (Board.cells[63] != -3) {
                                            if (StageGame.monsters[Board.cells[63]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[63]].state = 3;
                                                    StageGame.monsters[Board.cells[63]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[64] != -1) {
                                    if (Board.cells[64] != -2) {
                                        if (Board.cells[64] != -3) {
                                            if (StageGame.monsters[Board.cells[64]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[64]].state = 3;
                                                    StageGame.monsters[Board.cells[64]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                // Column 0 in rows 1 to 9 takes columns 0 and 1 of the three rows;
                                // for index 14 that is 7, 8, 14, 15, 21 and 22.
                                for (int i = 0; i < 3; i++) { //依次为上一行、同一行、下一行
                                    if (Board.cells[index - 7 + i * 7] != -1) {
                                        if (Board.cells[index - 7 + i * 7] != -2) {
                                            if (Board.cells[index - 7 + i * 7] != -3) {
                                                // Unlike the corner branches, the row tested is that
                                                // of the neighbour, so for index 56 with sinkRows 2
                                                // the row-9 cells are skipped while rows 7 and 8 are
                                                // still marked.
                                                if ((index - 7 + i * 7) / 7 < 11 - sinkRows) { //水位限制
                                                    if (StageGame.monsters[Board.cells[index - 7 + i * 7]].cell != 10) {
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7]].type = 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (Board.cells[index - 7 + i * 7 + 1] != -1) {
                                        if (Board.cells[index - 7 + i * 7 + 1] != -2) {
                                            if (Board.cells[index - 7 + i * 7 + 1] != -3) {
                                                // The right-hand neighbour shares the row of the
                                                // cell at index - 7 + i * 7, so the same row value
                                                // serves both tests.
                                                if ((index - 7 + i * 7) / 7 < 11 - sinkRows) {
                                                    if (StageGame.monsters[Board.cells[index - 7 + i * 7 + 1]].cell != 10) {
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7 + 1]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7 + 1]].type = 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                    // Column 6 mirrors column 0 using the left-hand neighbour instead of the
                    // right-hand one.
                    case 6:
                        switch (index / 7) {
                            // Top-right corner: cells 6, 5, 12 and 13; the row test is against row
                            // 0 and passes whenever sinkRows is at most 4.
                            case 0:
                                if (Board.cells[6] != -1) {
                                    if (Board.cells[6] != -2) {
                                        if (Board.cells[6] != -3) {
                                            if (StageGame.monsters[Board.cells[6]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[6]].state = 3;
                                                    StageGame.monsters[Board.cells[6]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[5] != -1) {
                                    if (Board.cells[5] != -2) {
                                        if (Board.cells[5] != -3) {
                                            if (StageGame.monsters[Board.cells[5]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[5]].state = 3;
                                                    StageGame.monsters[Board.cells[5]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[12] != -1) {
                                    if (Board.cells[12] != -2) {
                                        if (Board.cells[12] != -3) {
                                            if (StageGame.monsters[Board.cells[12]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[12]].state = 3;
                                                    StageGame.monsters[Board.cells[12]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[13] != -1) {
                                    if (Board.cells[13] != -2) {
                                        if (Board.cells[13] != -3) {
                                            if (StageGame.monsters[Board.cells[13]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[13]].state = 3;
                                                    StageGame.monsters[Board.cells[13]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            // Bottom-right corner: cells 76, 75, 68 and 69. As with the
                            // bottom-left corner the trigger's row 10 is tested, so any sinking
                            // leaves all four unmarked.
                            case 10:
                                if (Board.cells[76] != -1) {
                                    if (Board.cells[76] != -2) {
                                        if (Board.cells[76] != -3) {
                                            if (StageGame.monsters[Board.cells[76]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[76]].state = 3;
                                                    StageGame.monsters[Board.cells[76]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[75] != -1) {
                                    // The -2 and -3 tests are joined with a non-short-circuit &,
                                    // which evaluates both comparisons and gives the same result
                                    // as the nested form used for the other cells.
                                    if (Board.cells[75] != -2 & Board.cells[75] != -3) {
                                        if (StageGame.monsters[Board.cells[75]].cell != 10) {
                                            if (index / 7 < 11 - sinkRows) {
                                                StageGame.monsters[Board.cells[75]].state = 3;
                                                StageGame.monsters[Board.cells[75]].type = 2;
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[68] != -1) {
                                    if (Board.cells[68] != -2) {
                                        if (Board.cells[68] != -3) {
                                            if (StageGame.monsters[Board.cells[68]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[68]].state = 3;
                                                    StageGame.monsters[Board.cells[68]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[69] != -1) {
                                    if (Board.cells[69] != -2) {
                                        if (Board.cells[69] != -3) {
                                            if (StageGame.monsters[Board.cells[69]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[69]].state = 3;
                                                    StageGame.monsters[Board.cells[69]].type = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                // Column 6 in rows 1 to 9 takes columns 6 and 5 of the three rows;
                                // for index 20 that is 13, 12, 20, 19, 27 and 26.
                                for (int i = 0; i < 3; i++) {
                                    if (Board.cells[index - 7 + i * 7] != -1) {
                                        if (Board.cells[index - 7 + i * 7] != -2) {
                                            if (Board.cells[index - 7 + i * 7] != -3) {
                                                if ((index - 7 + i * 7) / 7 < 11 - sinkRows) { //水位限制
                                                    if (StageGame.monsters[Board.cells[index - 7 + i * 7]].cell != 10) {
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7]].type = 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (Board.cells[index - 7 + i * 7 - 1] != -1) {
                                        if (Board.cells[index - 7 + i * 7 - 1] != -2) {
                                            if (Board.cells[index - 7 + i * 7 - 1] != -3) {
                                                if ((index - 7 + i * 7) / 7 < 11 - sinkRows) {
                                                    if (StageGame.monsters[Board.cells[index - 7 + i * 7 - 1]].cell != 10) {
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7 - 1]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7 - 1]].type = 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                    // Columns 1 to 5 have both same-row neighbours, so only the bottom row needs
                    // its own branch and row 0 is handled inside the general loop.
                    default:
                        switch (index / 7) {
                            case 10:
                                // Bottom row, columns 1 to 5: index - 8 + i covers three cells of
                                // row 9 and index - 1 + i three of row 10; for index 73 that is
                                // 65, 66, 67 and 72, 73, 74. Every test uses row 10, so nothing is
                                // marked once sinkRows is above 0.
                                for (int i = 0; i < 3; i++) {
                                    if (Board.cells[index - 8 + i] != -1) {
                                        if (Board.cells[index - 8 + i] != -2) {
                                            if (Board.cells[index - 8 + i] != -3) {
                                                if (index / 7 < 11 - sinkRows) { //水位限制
                                                    if (StageGame.monsters[Board.cells[index - 8 + i]].cell != 10) {
                                                        StageGame.monsters[Board.cells[index - 8 + i]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 8 + i]].type = 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (Board.cells[index - 1 + i] != -1) {
                                        if (Board.cells[index - 1 + i] != -2) {
                                            if (Board.cells[index - 1 + i] != -3) {
                                                if (index / 7 < 11 - sinkRows) { //水位限制
                                                    if (StageGame.monsters[Board.cells[index - 1 + i]].cell != 10) {
                                                        StageGame.monsters[Board.cells[index - 1 + i]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 1 + i]].type = 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                // This covers the 3-by-3 block, adding index + 6 to + 8 as the
                                // third row; row 0 has no row above. Example: index 24 covers
                                // 16–18, 23–25 and 30–32.
                                for (int i = 0; i < 3; i++) {
                                    // The index >= 7 test stops row 0 from reading index - 8 + i
                                    // below zero, because && skips the cell read when it fails;
                                    // the middle row needs no guard, as index - 1 + i stays inside
                                    // the row for columns 1 to 5.
                                    if (index >= 7 && Board.cells[index - 8 + i] != -1) {
                                        if (Board.cells[index - 8 + i] != -2) {
                                            if (Board.cells[index - 8 + i] != -3) {
                                                if (index / 7 < 11 - sinkRows) { //水位限制
                                                    if (StageGame.monsters[Board.cells[index - 8 + i]].cell != 10) {
                                                        StageGame.monsters[Board.cells[index - 8 + i]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 8 + i]].type = 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (Board.cells[index - 1 + i] != -1) {
                                        if (Board.cells[index - 1 + i] != -2) {
                                            if (Board.cells[index - 1 + i] != -3) {
                                                if (index / 7 < 11 - sinkRows) { //水位限制
                                                    if (StageGame.monsters[Board.cells[index - 1 + i]].cell != 10) {
                                                        StageGame.monsters[Board.cells[index - 1 + i]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 1 + i]].type = 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // index + 6 + i is at most 68 + 8 = 76, because row 10 has its
                                    // own branch, so the row below always exists here.
                                    if (Board.cells[index + 6 + i] != -1) {
                                        if (Board.cells[index + 6 + i] != -2) {
                                            if (Board.cells[index + 6 + i] != -3) {
                                                if (StageGame.monsters[Board.cells[index + 6 + i]].cell != 10) {
                                                    if ((index + 6 + i) / 7 < 11 - sinkRows) { //水位限制
                                                        StageGame.monsters[Board.cells[index + 6 + i]].state = 3;
                                                        StageGame.monsters[Board.cells[index + 6 + i]].type = 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                }


                break;
            // Effect 3 repeats effect 2 cell for cell, writing type 3 instead of 2; the cell-10
            // and row tests swap places, but both must pass either way, so the two blocks select
            // the same cells.
            case 3: //周围格子的怪物
                switch (index % 7) {
                    case 0:
                        switch (index / 7) {
                            case 0:
                                if (Board.cells[0] != -1) {
                                    if (Board.cells[0] != -2) {
                                        if (Board.cells[0] != -3) {
                                            if (StageGame.monsters[Board.cells[0]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[0]].state = 3;
                                                    StageGame.monsters[Board.cells[0]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[1] != -1) {
                                    if (Board.cells[1] != -2) {
                                        if (Board.cells[1] != -3) {
                                            if (StageGame.monsters[Board.cells[1]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[1]].state = 3;
                                                    StageGame.monsters[Board.cells[1]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[7] != -1) {
                                    if (Board.cells[7] != -2) {
                                        if (Board.cells[7] != -3) {
                                            if (StageGame.monsters[Board.cells[7]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[7]].state = 3;
                                                    StageGame.monsters[Board.cells[7]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[8] != -1) {
                                    if (Board.cells[8] != -2) {
                                        if (Board.cells[8] != -3) {
                                            if (StageGame.monsters[Board.cells[8]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[8]].state = 3;
                                                    StageGame.monsters[Board.cells[8]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            case 10:
                                if (Board.cells[70] != -1) {
                                    if (Board.cells[70] != -2) {
                                        if (Board.cells[70] != -3) {
                                            if (StageGame.monsters[Board.cells[70]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[70]].state = 3;
                                                    StageGame.monsters[Board.cells[70]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[71] != -1) {
                                    if (Board.cells[71] != -2) {
                                        if (Board.cells[71] != -3) {
                                            if (StageGame.monsters[Board.cells[71]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[71]].state = 3;
                                                    StageGame.monsters[Board.cells[71]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[63] != -1) {
                                    if (Board.cells[63] != -2) {
                                        if (Board.cells[63] != -3) {
                                            if (StageGame.monsters[Board.cells[63]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[63]].state = 3;
                                                    StageGame.monsters[Board.cells[63]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[64] != -1) {
                                    if (Board.cells[64] != -2) {
                                        if (Board.cells[64] != -3) {
                                            if (StageGame.monsters[Board.cells[64]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[64]].state = 3;
                                                    StageGame.monsters[Board.cells[64]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                // Column 0 again, as in effect 2: for index 14 the cells are 7, 8,
                                // 14, 15, 21 and 22, each tested with its own row.
                                for (int i = 0; i < 3; i++) { //依次为上一行、同一行、下一行
                                    if (Board.cells[index - 7 + i * 7] != -1) {
                                        if (Board.cells[index - 7 + i * 7] != -2) {
                                            if (Board.cells[index - 7 + i * 7] != -3) {
                                                if (StageGame.monsters[Board.cells[index - 7 + i * 7]].cell != 10) {
                                                    if ((index - 7 + i * 7) / 7 < 11 - sinkRows) {
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7]].type = 3;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (Board.cells[index - 7 + i * 7 + 1] != -1) {
                                        if (Board.cells[index - 7 + i * 7 + 1] != -2) {
                                            if (Board.cells[index - 7 + i * 7 + 1] != -3) {
                                                if (StageGame.monsters[Board.cells[index - 7 + i * 7 + 1]].cell != 10) {
                                                    if ((index - 7 + i * 7) / 7 < 11 - sinkRows) {
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7 + 1]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7 + 1]].type = 3;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                    case 6:
                        switch (index / 7) {
                            case 0:
                                if (Board.cells[6] != -1) {
                                    if (Board.cells[6] != -2) {
                                        if (Board.cells[6] != -3) {
                                            if (StageGame.monsters[Board.cells[6]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[6]].state = 3;
                                                    StageGame.monsters[Board.cells[6]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[5] != -1) {
                                    if (Board.cells[5] != -2) {
                                        if (Board.cells[5] != -3) {
                                            if (StageGame.monsters[Board.cells[5]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[5]].state = 3;
                                                    StageGame.monsters[Board.cells[5]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[12] != -1) {
                                    if (Board.cells[12] != -2) {
                                        if (Board.cells[12] != -3) {
                                            if (StageGame.monsters[Board.cells[12]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[12]].state = 3;
                                                    StageGame.monsters[Board.cells[12]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[13] != -1) {
                                    if (Board.cells[13] != -2) {
                                        if (Board.cells[13] != -3) {
                                            if (StageGame.monsters[Board.cells[13]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[13]].state = 3;
                                                    StageGame.monsters[Board.cells[13]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            case 10:
                                if (Board.cells[76] != -1) {
                                    if (Board.cells[76] != -2) {
                                        if (Board.cells[76] != -3) {
                                            if (StageGame.monsters[Board.cells[76]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[76]].state = 3;
                                                    StageGame.monsters[Board.cells[76]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[75] != -1) {
                                    if (Board.cells[75] != -2) {
                                        if (Board.cells[75] != -3) {
                                            if (StageGame.monsters[Board.cells[75]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[75]].state = 3;
                                                    StageGame.monsters[Board.cells[75]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[68] != -1) {
                                    if (Board.cells[68] != -2) {
                                        if (Board.cells[68] != -3) {
                                            if (StageGame.monsters[Board.cells[68]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[68]].state = 3;
                                                    StageGame.monsters[Board.cells[68]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (Board.cells[69] != -1) {
                                    if (Board.cells[69] != -2) {
                                        if (Board.cells[69] != -3) {
                                            if (StageGame.monsters[Board.cells[69]].cell != 10) {
                                                if (index / 7 < 11 - sinkRows) {
                                                    StageGame.monsters[Board.cells[69]].state = 3;
                                                    StageGame.monsters[Board.cells[69]].type = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                for (int i = 0; i < 3; i++) {
                                    if (Board.cells[index - 7 + i * 7] != -1) {
                                        if (Board.cells[index - 7 + i * 7] != -2) {
                                            if (Board.cells[index - 7 + i * 7] != -3) {
                                                if (StageGame.monsters[Board.cells[index - 7 + i * 7]].cell != 10) {
                                                    if ((index - 7 + i * 7) / 7 < 11 - sinkRows) {
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7]].type = 3;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (Board.cells[index - 7 + i * 7 - 1] != -1) {
                                        if (Board.cells[index - 7 + i * 7 - 1] != -2) {
                                            if (Board.cells[index - 7 + i * 7 - 1] != -3) {
                                                if (StageGame.monsters[Board.cells[index - 7 + i * 7 - 1]].cell != 10) {
                                                    if ((index - 7 + i * 7) / 7 < 11 - sinkRows) {
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7 - 1]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 7 + i * 7 - 1]].type = 3;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                    default:
                        switch (index / 7) {
                            case 10:
                                // Same cells as effect 2's bottom branch, for example 65 to 67 and
                                // 72 to 74 for index 73, and likewise only while sinkRows is 0.
                                for (int i = 0; i < 3; i++) { //依次为上一行、同一行
                                    if (Board.cells[index - 8 + i] != -1) {
                                        if (Board.cells[index - 8 + i] != -2) {
                                            if (Board.cells[index - 8 + i] != -3) {
                                                if (StageGame.monsters[Board.cells[index - 8 + i]].cell != 10) {
                                                    if (index / 7 < 11 - sinkRows) {
                                                        StageGame.monsters[Board.cells[index - 8 + i]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 8 + i]].type = 3;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (Board.cells[index - 1 + i] != -1) {
                                        if (Board.cells[index - 1 + i] != -2) {
                                            if (Board.cells[index - 1 + i] != -3) {
                                                if (StageGame.monsters[Board.cells[index - 1 + i]].cell != 10) {
                                                    if (index / 7 < 11 - sinkRows) {
                                                        StageGame.monsters[Board.cells[index - 1 + i]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 1 + i]].type = 3;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                // For index 24 the block is 16 to 18, 23 to 25 and 30 to 32, as in
                                // effect 2, with the same index >= 7 guard for row 0.
                                for (int i = 0; i < 3; i++) { //依次为上一行、同一行、下一行
                                    if (index >= 7 && Board.cells[index - 8 + i] != -1) {
                                        if (Board.cells[index - 8 + i] != -2) {
                                            if (Board.cells[index - 8 + i] != -3) {
                                                if (StageGame.monsters[Board.cells[index - 8 + i]].cell != 10) {
                                                    if (index / 7 < 11 - sinkRows) {
                                                        StageGame.monsters[Board.cells[index - 8 + i]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 8 + i]].type = 3;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (Board.cells[index - 1 + i] != -1) {
                                        if (Board.cells[index - 1 + i] != -2) {
                                            if (Board.cells[index - 1 + i] != -3) {
                                                if (StageGame.monsters[Board.cells[index - 1 + i]].cell != 10) {
                                                    if (index / 7 < 11 - sinkRows) {
                                                        StageGame.monsters[Board.cells[index - 1 + i]].state = 3;
                                                        StageGame.monsters[Board.cells[index - 1 + i]].type = 3;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (Board.cells[index + 6 + i] != -1) {
                                        if (Board.cells[index + 6 + i] != -2) {
                                            if (Board.cells[index + 6 + i] != -3) {
                                                if (StageGame.monsters[Board.cells[index + 6 + i]].cell != 10) {
                                                    if ((index + 6 + i) / 7 < 11 - sinkRows) {
                                                        StageGame.monsters[Board.cells[index + 6 + i]].state = 3;
                                                        StageGame.monsters[Board.cells[index + 6 + i]].type = 3;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                }
                break;
            // Effect 4 creates up to four tokens in the first free monster slots and retires the
            // token at index; the new tokens are given x and y only and are not placed in
            // Board.cells.
            case 4: //生成四个入场怪物
                int countSpawn = 0;
                for (int i = 0; i < 4; i++) {
                    // Example: with positionValues[6] at 10 and layoutValues[0] at 20, the four x
                    // values are 10, 50, 90 and 130.
                    spawnPositions[0][i] = i * 2 * StageGame.layoutValues[0] + StageGame.positionValues[6]; //四个入场位置的 x 坐标
                }
                spawnPositions[1][0] = 56;
                spawnPositions[1][1] = 20;
                spawnPositions[1][2] = 30;
                spawnPositions[1][3] = 10;
                // Free means a null monster slot; slots are taken in ascending order and the loop
                // stops after the fourth, so with only two free slots countSpawn ends at 2 and
                // spawnIds[2] and spawnIds[3] are left as they were.
                for (int i = 0; i < 77; i++) { //选择四个空闲的位点
                    if (StageGame.monsters[i] == null) {
                        StageGame.monsters[i] = new Token(i);
                        spawnIds[countSpawn] = (byte) i;
                        StageGame.monsters[i].x = spawnPositions[0][countSpawn];
                        StageGame.monsters[i].y = spawnPositions[1][countSpawn];
                        countSpawn++;
                        if (countSpawn >= 4) {
                            break;
                        }
                    }
                }
                // Board.cells[index] must hold a monster index here, since unlike the other
                // effects this lookup has no test for -1, -2 or -3. The token's mode and state are
                // set before the cell is emptied, because clearing the cell first would lose the
                // monster index.
                StageGame.monsters[Board.cells[index]].mode = -1;
                StageGame.monsters[Board.cells[index]].state = 1;
                Board.cells[index] = -1;
                // Set once the cell is emptied, whether or not four tokens were found.
                spawned = true;
                break;
        }
    }


    //执行不同种类的终局处理
    public static void triggerEvent(int modeNum) {
        // Case numbers name the hazard: 0 drop, 1 water, 2 crush, 3 freeze and 4 sink. Cases
        // 0, 2 and 3 mark the bottom rows with state 4 and a kind that identifies the effect: 0,
        // 2 or 4.
        switch (modeNum) {
            // Drop event: marks each token in the bottom dropRows rows with mode 0 and state 4,
            // skipping tokens whose cell field is 10, then clears matchFlag.
            case 0:
                StageGame.talkItem = 0; //掉落
                if (dropRows == 0) {
                    dropRows = 1;
                }
                if (dropRows > 4) {
                    dropRows = 4;
                }
                // After the clamps dropRows is between 1 and 4, so this test always passes. The
                // loop runs i from 76 down to 77 - 7 * dropRows; with dropRows 2 that is 76 to 63,
                // rows 9 and 10.
                if (dropRows != 0) {
                    for (int i = 76; i > 76 - 7 * dropRows; i--) {
                        // >= 0 rules out empty, water and sunk cells in a single test before the
                        // monster lookup.
                        if (Board.cells[i] >= 0) {
                            if (StageGame.monsters[Board.cells[i]].cell != 10) {
                                StageGame.monsters[Board.cells[i]].mode = 0;
                                StageGame.monsters[Board.cells[i]].state = 4;
                            }
                        }
                    }
                }
                StageGame.matchFlag = false;
                break;
            // Water event: with choiceFlag clear it raises the water by one row; with choiceFlag
            // set, as the sink restore in case 4 leaves it, it lowers the water by one instead.
            case 1:
                if (!StageGame.choiceFlag) {
                    StageGame.talkItem = 1; //升水
                    waterLevel++;
                    // Past level 4 nothing moves, and matchFlag keeps its previous value. The
                    // clamp below only holds waterLevel at 4.
                    if (waterLevel <= 4) {
                        // The loop stops above the old water rows: with waterLevel now 2 it covers
                        // indexes 0 to 69, so row 9 moves up into row 8 while row 10, already
                        // water, is not read. Each token moved also has its y reduced by
                        // layoutValues[0].
                        for (int i = 0; i < 77 - (waterLevel - 1) * 7; i++) { //所有格子上移一行
                            if (Board.cells[i] != -1) {
                                StageGame.monsters[Board.cells[i]].y -= StageGame.layoutValues[0]; //升高
                                if (i < 7) {
                                    StageGame.stageLost = true; //顶行被推出
                                } else {
                                    // Copying runs in ascending index order, so each row is read
                                    // before the pass over the row below writes into it. A monster
                                    // in row 0 is not copied upward; it sets stageLost instead.
                                    Board.cells[i - 7] = Board.cells[i];
                                }
                            } else if (i >= 7) {
                                // Copying an empty cell upward keeps the row above in step;
                                // without it that row would keep its old entry, which has already
                                // been copied one row higher, so the same token would appear
                                // twice.
                                Board.cells[i - 7] = -1;
                            }
                        }
                        // Fills the bottom waterLevel rows with -2, from 76 down to 77 -
                        // waterLevel * 7; at waterLevel 1 that is 70 to 76. This also overwrites
                        // the entries the shift left behind in the newly flooded row.
                        for (int i = 76; i >= 77 - waterLevel * 7; i--) { //底部水位行填为水
                            Board.cells[i] = -2;
                        }
                        StageGame.matchFlag = false;
                    }
                    if (waterLevel > 4) {
                        waterLevel = 4;
                    }
                } else {
                    // Lowering decrements waterLevel first and then lets rebuildWaterLevel empty
                    // the row that is no longer water: going from 2 to 1, its case 1 empties row
                    // 9, indexes 63 to 69. From 0 the value becomes -1, which drains all water and
                    // returns it to 0.
                    waterLevel--; //水位回退一层
                    System.out.println("waterLevel = " + waterLevel);
                    rebuildWaterLevel();
                }
                break;
            // Crush event: each token in the bottom crushRows rows gets mode 2, state 4, type 2
            // and statueRounds 5, including tokens whose cell field is 10, which the drop and
            // freeze events skip.
            case 2:
                StageGame.talkItem = 2; //压扁
                if (crushRows == 0) {
                    crushRows = 1;
                }
                // These steps push the crushed band one row above both the water and the sunk
                // rows. Example: crushRows 1, waterLevel 2, sinkRows 0 becomes 3, covering rows 8
                // to 10 (indexes 56 to 76); with waterLevel 4 it becomes 5 and the cap brings it
                // back to 4, so only water rows lie in range.
                if (waterLevel >= crushRows) {
                    crushRows = (byte) (waterLevel + 1);
                }
                if (sinkRows >= crushRows) {
                    crushRows = (byte) (sinkRows + 1);
                }
                if (crushRows > 4) {
                    crushRows = 4;
                }
                if (crushRows != 0) {
                    for (int i = 76; i > 76 - 7 * crushRows; i--) {
                        if (Board.cells[i] != -1) {
                            if (Board.cells[i] != -2) {
                                if (Board.cells[i] != -3) {
                                    StageGame.monsters[Board.cells[i]].mode = 2;
                                    StageGame.monsters[Board.cells[i]].state = 4;
                                    StageGame.monsters[Board.cells[i]].type = 2;
                                    StageGame.monsters[Board.cells[i]].statueRounds = 5;
                                }
                            }
                        }
                    }
                }
                StageGame.matchFlag = false;
                break;
            // Freeze event: like the drop event but with mode 4 and holdTime 2, again skipping
            // tokens whose cell field is 10.
            case 3:
                StageGame.talkItem = 3; //冰冻
                if (freezeRows == 0) {
                    freezeRows = 1;
                }
                if (freezeRows > 4) {
                    freezeRows = 4;
                }
                if (freezeRows != 0) {
                    for (int i = 76; i > 76 - 7 * freezeRows; i--) {
                        if (Board.cells[i] >= 0) {
                            if (StageGame.monsters[Board.cells[i]].cell != 10) {
                                StageGame.monsters[Board.cells[i]].mode = 4;
                                StageGame.monsters[Board.cells[i]].state = 4;
                                StageGame.monsters[Board.cells[i]].holdTime = 2; //冰冻计时
                            }
                        }
                    }
                }
                StageGame.matchFlag = false;
                break;
            case 4:
                // With rows already sunk, the sink event undoes them: -3 cells return to -1, their
                // tokens get mode 2, state 5 and statueRounds 5, sinkRows goes back to 0 and
                // choiceFlag is set, which makes the next water event lower the water instead of
                // raising it.
                if (sinkRows > 0) { //已下沉时恢复
                    for (int i = 76; i > 76 - sinkRows * 7; i--) {
                        // -3 is reset before the test below, so a sunk-empty cell is then treated
                        // as empty and never used as a monster index.
                        if (Board.cells[i] == -3) {
                            Board.cells[i] = -1; //消失
                        }
                        if (Board.cells[i] != -1) {
                            if (Board.cells[i] != -2 && Board.cells[i] != -3) {
                                StageGame.monsters[Board.cells[i]].mode = 2;
                                StageGame.monsters[Board.cells[i]].state = 5;
                                StageGame.monsters[Board.cells[i]].statueRounds = 5;
                            }
                        }
                    }
                    sinkRows = 0;
                    StageGame.choiceFlag = true;
                } else {
                    StageGame.talkItem = 4; //下沉
                    // Without sunk rows, the depth comes from crushed tokens (mode 2) in rows 10,
                    // 9, 8 and 7: i takes 76, 69, 62 and 55, the last index of each of those rows,
                    // and i - j walks that row from right to left.
                    for (int i = 76; i > 48; i -= 7) { //按最靠上的压扁怪物所在行决定下沉行数
                        for (int j = 0; j < 7; j++) {
                            if (Board.cells[i - j] != -1) {
                                if (Board.cells[i - j] != -2 && Board.cells[i - j] != -3) {
                                    if (StageGame.monsters[Board.cells[i - j]].mode == 2) {
                                        // The value is 12 minus the row: row 10 gives 2, row 9
                                        // gives 3, row 8 gives 4 and row 7 gives 5. Rows are
                                        // scanned upward and each hit overwrites, so the highest
                                        // crushed row decides; a crushed token only in row 10
                                        // sinks two rows, and one in row 7 gives 5, capped to 4
                                        // below.
                                        sinkRows = (byte) (-(i / 7 - 11) + 1);
                                    }
                                }
                            }
                        }
                    }
                    // No crushed token in those rows leaves sinkRows at 0, which becomes a single
                    // sunk row.
                    if (sinkRows == 0) {
                        sinkRows = 1;
                    }
                    if (sinkRows > 4) {
                        sinkRows = 4;
                    }
                    // After the cap this test always passes.
                    if (sinkRows <= 4) {
                        for (int i = 76; i > 76 - sinkRows * 7; i--) {
                            // Tokens in the sunk rows are turned into statues with mode 2, state
                            // 4, type 2 and statueRounds 5, the same values the crush event
                            // writes.
                            if (Board.cells[i] >= 0) {
                                StageGame.monsters[Board.cells[i]].mode = 2;
                                StageGame.monsters[Board.cells[i]].state = 4;
                                StageGame.monsters[Board.cells[i]].type = 2;
                                StageGame.monsters[Board.cells[i]].statueRounds = 5;
                            } else if (Board.cells[i] != -2) {
                                // Empty cells in the sunk rows are set to -3, so sunk space can be
                                // told apart from plain empty space; water stays -2. The restore
                                // branch turns them back into -1.
                                Board.cells[i] = -3;
                            }
                        }
                    }
                }
                break;
        }
    }

    //按当前水位清空对应行，并让上方的格子下落
    public static void rebuildWaterLevel() {
        // waterLevel selects the work: -1 drains each water cell in rows 7 to 10 and calls
        // settleCell over the whole board, while 0 to 3 empty row 10 - waterLevel, the row just
        // above the remaining water, and then call settleCell from index 69 down to 1. Every
        // listed case recomputes laneLimits through Board.computeLanes. A value of 4 or more
        // matches no case and changes nothing.
        switch (waterLevel) {
            case -1: //把底部四行的水恢复为空格
                // Only -2 cells become -1; tokens and -3 cells in these rows are kept. The four
                // rows cover the deepest water waterLevel can reach.
                for (int i = 76; i > 48; i--) {
                    if (Board.cells[i] == -2) {
                        Board.cells[i] = -1;
                    }
                }
                // Here settleCell also runs over row 10, starting at 76, since draining may have
                // emptied it; index 0 is never passed.
                for (int i = 76; i > 0; i--) {
                    Board.settleCell(i);
                }
                StageGame.laneLimits = Board.computeLanes(); //重新计算长度数组
                // Resetting to 0 makes -1 a one-call request rather than a stored level.
                waterLevel = 0;
                break;
            case 0:
                // Row 10, indexes 70 to 76, is emptied outright, tokens included, not only water
                // cells.
                for (int i = 70; i < 77; i++) { //清空一行
                    Board.cells[i] = -1;
                }

                // Every case from 0 to 3 starts settling at 69, whichever row was emptied.
                for (int i = 69; i > 0; i--) {
                    Board.settleCell(i);
                }
                StageGame.laneLimits = Board.computeLanes(); //重新计算长度数组
                break;
            // Row 9, indexes 63 to 69, emptied outright.
            case 1:
                for (int i = 63; i < 70; i++) { //清空一行
                    Board.cells[i] = -1;
                }

                for (int i = 69; i > 0; i--) {
                    Board.settleCell(i);
                }
                StageGame.laneLimits = Board.computeLanes(); //重新计算长度数组
                break;
            // Row 8, indexes 56 to 62, emptied outright.
            case 2:
                for (int i = 56; i < 63; i++) { //清空一行
                    Board.cells[i] = -1;
                }
                for (int i = 69; i > 0; i--) {
                    Board.settleCell(i);
                }
                StageGame.laneLimits = Board.computeLanes(); //重新计算长度数组
                break;
            // Row 7, indexes 49 to 55, emptied outright.
            case 3:
                for (int i = 49; i < 56; i++) { //清空一行
                    Board.cells[i] = -1;
                }
                for (int i = 69; i > 0; i--) {
                    Board.settleCell(i);
                }
                StageGame.laneLimits = Board.computeLanes(); //重新计算长度数组
                break;
        }
    }

    //按不同方式清除场上已有的怪物
    public static void clearMatches(int modeNum) {
        // Each scoring case removes tokens at once: every removed token gets a trajectory through
        // registerSprite, mode -1 and state 6, its cell is emptied, and 5 is added to sessionScore
        // and 2 each to bonusCount and thermoLevel. Removing three tokens therefore adds 15 score,
        // 6 bonus and 6 thermo. Case 3 scores nothing and resets the board's hazards instead.
        int i;
        switch (modeNum) {
            // Case 0 removes every token whose cell field equals the pending colour, outside the
            // sunk rows and outside the board positions named in activeSlots.
            case 0:
                byte colour;
                // The colour comes from the first pending slot when slotTaken[0] is set, otherwise
                // from the second. That entry is reset to -1 once it has been taken.
                if (StageGame.slotTaken[0]) {
                    colour = StageGame.slotIndex[0];
                    StageGame.slotIndex[0] = -1;
                } else {
                    colour = StageGame.slotIndex[1];
                    StageGame.slotIndex[1] = -1;
                }
                // The loop runs down to index 0, so the top-left cell is included.
                for (i = 76; i >= 0; i--) {
                    if (Board.cells[i] != -1) {
                        if (Board.cells[i] != -2) {
                            if (Board.cells[i] != -3) {
                                if (StageGame.monsters[Board.cells[i]].cell == colour) {
                                    // Same sink bound as elsewhere: with sinkRows 1 only indexes
                                    // below 70 qualify.
                                    if (i < 77 - sinkRows * 7) {
                                        // Here activeSlots is compared with the board index i,
                                        // while case 4 compares it with monster indexes.
                                        if (StageGame.activeSlots[0] != i) { //跳过正在使用的格子
                                            if (StageGame.activeSlots[1] != i) {
                                                if (StageGame.activeSlots[2] != i) {
                                                    if (StageGame.activeSlots[3] != i) {
                                                        // Board.cells[i] is the only link to the monster
                                                        // here, so it is read for registerSprite and the
                                                        // state changes before the cell is emptied.
                                                        PuzzleBoard.registerSprite(Board.cells[i]);
                                                        StageGame.monsters[Board.cells[i]].mode = -1;
                                                        StageGame.monsters[Board.cells[i]].state = 6;
                                                        Board.cells[i] = -1;
                                                        StageGame.sessionScore += 5;
                                                        StageGame.bonusCount += 2;
                                                        StageGame.thermoLevel += 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                // Case 1 removes each token in the bottom four rows, indexes 49 to 76, except
                // those in sunk rows; with sinkRows 1 that leaves rows 7 to 9. Only -1 and -2 are
                // tested because the row test rejects sunk rows, where every -3 cell lies, before
                // any monster lookup.
                for (i = 76; i >= 49; i--) {
                    if (Board.cells[i] != -1) {
                        if (Board.cells[i] != -2) {
                            if (i < 77 - sinkRows * 7) {
                                PuzzleBoard.registerSprite(Board.cells[i]);
                                StageGame.monsters[Board.cells[i]].mode = -1;
                                StageGame.monsters[Board.cells[i]].state = 6;
                                StageGame.sessionScore += 5;
                                StageGame.thermoLevel += 2;
                                StageGame.bonusCount += 2;
                                Board.cells[i] = -1;
                            }
                        }
                    }
                }
                break;
            case 2:
                // Case 2 removes the three leftmost columns: i steps through the start of each row
                // (0, 7, up to 70), and i, i + 1 and i + 2 are handled alike, 33 cells when
                // nothing is sunk. Each cell is tested against the sink bound with its own index.
                for (i = 0; i <= 70; i += 7) {
                    if (Board.cells[i] != -1) {
                        if (Board.cells[i] != -2) {
                            if (i < 77 - sinkRows * 7) {
                                PuzzleBoard.registerSprite(Board.cells[i]);
                                StageGame.monsters[Board.cells[i]].mode = -1;
                                StageGame.monsters[Board.cells[i]].state = 6;
                                Board.cells[i] = -1;
                                StageGame.thermoLevel += 2;
                                StageGame.sessionScore += 5;
                                StageGame.bonusCount += 2;
                            }
                        }
                    }
                    if (Board.cells[i + 1] != -1) {
                        if (Board.cells[i + 1] != -2) {
                            if (i + 1 < 77 - sinkRows * 7) {
                                PuzzleBoard.registerSprite(Board.cells[i + 1]);
                                StageGame.monsters[Board.cells[i + 1]].mode = -1;
                                StageGame.monsters[Board.cells[i + 1]].state = 6;
                                Board.cells[i + 1] = -1;
                                StageGame.thermoLevel += 2;
                                StageGame.sessionScore += 5;
                                StageGame.bonusCount += 2;
                            }
                        }
                    }
                    if (Board.cells[i + 2] != -1) {
                        if (Board.cells[i + 2] != -2) {
                            if (i + 2 < 77 - sinkRows * 7) {
                                PuzzleBoard.registerSprite(Board.cells[i + 2]);
                                StageGame.monsters[Board.cells[i + 2]].mode = -1;
                                StageGame.monsters[Board.cells[i + 2]].state = 6;
                                Board.cells[i + 2] = -1;
                                StageGame.thermoLevel += 2;
                                StageGame.sessionScore += 5;
                                StageGame.bonusCount += 2;
                            }
                        }
                    }
                }
                break;
            case 3:
                // Case 3 resets hazards: every monster gets mode -1, water is drained, sunk rows
                // are restored, and tokens left as statues in state 5 are moved to state 4.
                for (i = 0; i < 77; i++) {
                    if (StageGame.monsters[i] != null) {
                        if (StageGame.monsters[i].mode != -1) {
                            StageGame.monsters[i].mode = -1;
                        }
                    }
                }
                // Setting -1 before the call makes rebuildWaterLevel drain all water and set
                // waterLevel to 0. The order matters: the restore loop below tests only -1 and -3,
                // so it relies on the water already being gone from the bottom rows.
                if (waterLevel > 0) { //重置水位并重建格子
                    waterLevel = -1;
                    rebuildWaterLevel();
                }
                // Same restore as the sink event's first branch, except that choiceFlag is not set
                // here.
                if (sinkRows > 0) {
                    for (i = 76; i > 76 - sinkRows * 7; i--) {
                        if (Board.cells[i] == -3) {
                            Board.cells[i] = -1; //消失
                        }
                        if (Board.cells[i] != -1) {
                            if (Board.cells[i] != -3) {
                                StageGame.monsters[Board.cells[i]].mode = 2;
                                StageGame.monsters[Board.cells[i]].state = 5;
                                StageGame.monsters[Board.cells[i]].statueRounds = 5;
                            }
                        }
                    }
                    sinkRows = 0;
                }
                // This also catches the tokens restored just above, since they were given state 5
                // and statueRounds 5: they end with mode -1 and state 4.
                for (i = 0; i < 77; i++) {
                    if (StageGame.monsters[i] != null) {
                        if (StageGame.monsters[i].statueRounds != -1) {
                            if (StageGame.monsters[i].state == 5) {
                                StageGame.monsters[i].mode = -1;
                                StageGame.monsters[i].state = 4;
                            }
                        }
                    }
                }
                StageGame.matchFlag = false;
                break;
            case 4: //清除下沉区域以上的所有怪物
                // The monster loop and the board loop share i because both arrays have 77 entries.
                // Monsters are chosen by their y coordinate rather than by board position, and the
                // four monster indexes in activeSlots are skipped.
                for (i = 0; i < 77; i++) {
                    if (StageGame.monsters[i] != null) {
                        if (i != StageGame.activeSlots[0]) {
                            if (i != StageGame.activeSlots[1]) {
                                if (i != StageGame.activeSlots[2]) {
                                    if (i != StageGame.activeSlots[3]) { //跳过正在使用的怪物
                                        // The row is (y - positionValues[7]) / layoutValues[1].
                                        // Example: y 250, positionValues[7] 10 and layoutValues[1]
                                        // 24 give 240 / 24 = 10, so with sinkRows 1 the test 10 <
                                        // 10 fails and that monster stays.
                                        if ((StageGame.monsters[i].y - StageGame.positionValues[7]) / StageGame.layoutValues[1] < 11 - sinkRows) {
                                            // registerSprite is given the monster index directly
                                            // here, since no board cell is read for this monster.
                                            PuzzleBoard.registerSprite(i);
                                            StageGame.monsters[i].mode = -1;
                                            StageGame.monsters[i].state = 6;
                                            StageGame.thermoLevel += 2;
                                            StageGame.sessionScore += 5;
                                            StageGame.bonusCount += 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Each board cell above both the sunk rows and the water rows is emptied, with
                    // no activeSlots exception; with sinkRows 1 and waterLevel 2 the bounds are 70
                    // and 63, so indexes 0 to 62 become -1.
                    if (i < 77 - sinkRows * 7) {
                        if (i < 77 - waterLevel * 7) {
                            Board.cells[i] = -1;
                        }
                    }
                }
                break;
        }
    }
}
