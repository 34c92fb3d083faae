/*
 * Models one board tile as a small state machine whose paint call draws the tile for its current
 * state and advances that state's counter, so one paint is one animation tick. States 0 and 5 draw
 * an idle tile and an empty cell. States 1, 3, 4 and 6 run timed sequences (shake and bomb, cube
 * and vapor, wobble and vapor, flight and smoke) and then move to state 0, 2 or 5. State 2 can
 * commit a selected tile into StageGame's slot arrays. place sets x and y from a row, a column and
 * an offset under the StageGame.cursor layout, and init rolls a colour and base position. Tokens
 * share the static colourCount and flip, so stage and call order affect every token.
 */
import javax.microedition.lcdui.Graphics;

import app.ui.GraphicsUtil;

/**
 * Every field is public and the class has no setters, so state, mode, type, selected and the other
 * inputs to paint are changed by direct assignment.
 */
public class Token {
    /**
     * Sprite sizes in pixels, read by index: 0 and 1 are the 15 by 15 tile, 2 and 3 the 8 by 11
     * small digit, 4 and 5 the 10 by 14 large digit, and 6 and 7 the 16 by 16 bomb, vapor and
     * smoke frames. Vertical centring also subtracts from dims[0], so dims[0] and dims[1] must
     * stay equal for digits to centre. A 16-pixel effect gives (15 - 16) / 2 = 0 because Java
     * division truncates toward zero, so effects start at x, y.
     */
    public int[] dims = {15,15,8,11,10,14,16,16,16,7};
    /**
     * Selects the paint branch, 0 to 6. Any other value draws nothing and changes nothing. paint
     * moves 1 and 6 to 2, 2 to 0 for modes 0 and 4, 3 to 0, 2 or 5, and 4 to 0 or 5. States 0 and
     * 5 never change on their own.
     */
    public byte state;
    public int savedX;
    /**
     * Set only by the state 2 fallback branch in paint. Nothing in this class clears it.
     */
    public boolean moved = false;
    /**
     * Top-left screen position of the tile, set by place and overwritten in state 6 phases 7 to
     * 16.
     */
    public int x;
    /**
     * Horizontal anchor taken from positionValues[4]. place puts column 3 here, with columns 15
     * pixels apart.
     */
    public int baseX;
    public int savedY;
    /**
     * Vertical anchor, either positionValues[5] or positionValues[3], depending on flip at the
     * time init ran.
     */
    public int baseY;
    /**
     * Row of the column-2 overlay drawn on a selected tile, and the key for the outcomes of states
     * 3 and 4. Those outcomes set it to -1 when the cell empties.
     */
    public byte type;
    /**
     * Colour row, rolled by GraphicsUtil.randomBelow(colourCount). The value 10 marks an empty
     * cell: state 5 forces it, and states 3 and 6 then draw the column-1 row-6 image instead of a
     * colour.
     */
    public byte cell;
    /**
     * Digit frame shown on a selected tile. Any negative value, including the -1 from init, draws
     * frame 0.
     */
    public byte overlay;
    public byte spare;
    /**
     * Tick counter for state 6 only. It runs 0 to 29 and is reset to 0 when that state ends.
     */
    public byte phase;
    /**
     * Tick counter shared by states 1 and 3. State 2 zeroes it.
     */
    public int frame;
    /**
     * Shared by all tokens. It sets how many colours a rolled cell can take.
     */
    public static byte colourCount;
    /**
     * Shared toggle that starts true, so successive init calls alternate baseY between two
     * positions.
     */
    public static boolean flip = true;
    /**
     * Set to 6 when a cell empties and to -1 by init and by each fresh-colour outcome. This class
     * never reads it.
     */
    public byte statueRounds;
    /**
     * Lane index last computed by place while StageGame.landed is set. It is not updated
     * otherwise.
     */
    public int cellIndex;
    public int y;
    public byte slot;
    /**
     * When true, the tile is drawn as a base image plus a type overlay plus a digit instead of the
     * stacked colour image, and state 2 may commit it into StageGame's slot arrays.
     */
    public boolean selected;
    /**
     * Selects which PuzzleBoard.sprites entry supplies the state 6 flight path.
     */
    public byte index;
    public boolean paused;
    /**
     * Pixel offset, +1 or -1, added to x in states 1 to 4 and to y in state 6. init and the exits
     * from states 1, 3 and 6 set it back to 1.
     */
    public byte shake;
    /**
     * -1 is a plain tile. 0 adds the column-2 row-5 overlay, and 4 adds a spiderImage frame chosen
     * by holdTime. State 2 returns mode 0 to -1 at once, and mode 4 once holdTime counts down to
     * 0.
     */
    public byte mode;
    /**
     * Countdown for mode 4: 2 shows spider frame 0 and 1 shows frame 1. Each pass through state 2
     * subtracts one. States 0, 3 and 6 draw no spider for other values, while state 1 draws frame
     * 0 for anything but 1.
     */
    public byte holdTime;
    /**
     * Tick counter for state 4. The outcome runs on the paint that brings it to 15.
     */
    public byte vaporTicks;
    /**
     * frame is zeroed here because init leaves it alone, so a token reused through init keeps its
     * old frame.
     */
    public Token(int i) {
        this.frame = 0;
        this.init(i);
    }
    
    /**
     * Each call advances frame, phase, vaporTicks or holdTime and may change state, so the number
     * of calls per tick sets the animation speed.
     */
    public void paint(Graphics g) {
        // Selected tiles draw bubblesImage at offsets 15 and 30 across and at cell * 15 and type *
        // 15 down. Unselected tiles draw the stacked image for cell. Each state repeats this
        // pattern with its own offsets and extra layers.
        switch (this.state) {
            // Idle: the tile is drawn at x, y without shake, and nothing here changes state.
            case 0:
                if (this.selected) {
                    GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x, this.y, 1 * this.dims[0], this.cell * this.dims[1], this.dims[0], this.dims[1]);
                    GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x , this.y , 2 * this.dims[0], this.type * this.dims[1], this.dims[0], this.dims[1]);
                    // In StageGame.state 5 the 10 by 14 digit is placed at x + 2, y + 0. Otherwise
                    // the 8 by 11 digit goes at x + 3, y + 2, from (15 - 8) / 2 and (15 - 11) / 2.
                    if (StageGame.state == 5) {
                        if (this.overlay < 0) {
                            GraphicsUtil.drawImageClipped(g, StageGame.numberImage, this.x + (this.dims[0] - this.dims[4]) / 2, this.y + (this.dims[0] - this.dims[5]) / 2 , 0, this.dims[4], this.dims[5]);
                        } else {
                            GraphicsUtil.drawImageClipped(g, StageGame.numberImage, this.x + (this.dims[0] - this.dims[4]) / 2, this.y + (this.dims[0] - this.dims[5]) / 2, this.overlay, this.dims[4], this.dims[5]);
                        }
                    } else if (this.overlay < 0) {
                        GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2, this.y + (this.dims[0] - this.dims[3]) / 2, 0, this.dims[2], this.dims[3]);
                    } else {
                        GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2, this.y + (this.dims[0] - this.dims[3]) / 2, this.overlay, this.dims[2], this.dims[3]);
                    }
                } else {
                    GraphicsUtil.drawImageStacked(g, StageGame.bubblesImage, this.x , this.y , this.cell, this.dims[0], this.dims[1]);
                }
                
                // Mode overlay and spider come after the tile so they are drawn on top of it.
                if (this.mode == 0) {
                    GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x , this.y , 2 * this.dims[0], 5 * this.dims[1], this.dims[0], this.dims[1]);
                }
                if (this.mode == 4 && this.holdTime == 2) {
                    GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 0, this.dims[0], this.dims[1]);
                }
                if (this.mode == 4 && this.holdTime == 1) {
                    GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 1, this.dims[0], this.dims[1]);
                }
                // Copied on every idle tick, so state 6 draws its smoke where the tile last stood
                // idle, even after the flight path has moved x and y.
                this.savedX = this.x;
                this.savedY = this.y;
                
                break;
            // Shake then bomb. Frames 0 to 5 draw the jittering tile. For mode -1, frames 6-8,
            // 9-11 and 12-14 replace the tile with bomb frames 0, 1 and 2, and frame 15 draws
            // nothing. Modes 0 and 4 keep the tile on screen through every frame.
            case 1:
                // The jitter is gated by hasElapsed(30). shake flips between +1 and -1, so the
                // tile wobbles one pixel either side. Exits from the shaking states reset it to 1
                // so the next wobble starts the same way.
                if (StageGame.hasElapsed(30L)) {
                    this.shake = (byte) (-this.shake);
                }
                // For modes 0 and 4 the later block draws the same tile on every frame, so these
                // branches only repeat it during frames 0 to 5.
                if (this.frame < 6) {
                    if (this.mode == -1) {
                        if (this.selected) {
                            GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y , 1 * this.dims[0], this.cell * this.dims[1], this.dims[0], this.dims[1]);
                            GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y , 2 * this.dims[0], this.type * this.dims[1], this.dims[0], this.dims[1]);
                            // Unlike state 0, the large digit here also needs
                            // StageGame.largeNumbers.
                            if (StageGame.state == 5 && StageGame.largeNumbers) {
                                if (this.overlay < 0) {
                                    GraphicsUtil.drawImageClipped(g, StageGame.numberImage, this.x + (this.dims[0] - this.dims[4]) / 2 + this.shake, this.y + (this.dims[0] - this.dims[5]) / 2 , 0, this.dims[4], this.dims[5]);
                                } else {
                                    GraphicsUtil.drawImageClipped(g, StageGame.numberImage, this.x + (this.dims[0] - this.dims[4]) / 2 + this.shake, this.y + (this.dims[0] - this.dims[5]) / 2, this.overlay, this.dims[4], this.dims[5]);
                                }
                            } else {
                                if (this.overlay < 0) {
                                    GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2 + this.shake, this.y + (this.dims[0] - this.dims[3]) / 2 , 0, this.dims[2], this.dims[3]);
                                } else {
                                    GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2 + this.shake, this.y + (this.dims[0] - this.dims[3]) / 2, this.overlay, this.dims[2], this.dims[3]);
                                }
                            }
                            
                        } else {
                            GraphicsUtil.drawImageStacked(g, StageGame.bubblesImage, this.x + this.shake, this.y , this.cell, this.dims[0], this.dims[1]);
                        }
                        
                    } else if (this.mode == 0) {
                        if (this.selected) {
                            GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 1 * this.dims[0], this.cell * this.dims[1], this.dims[0], this.dims[1]);
                            GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 2 * this.dims[0], this.type * this.dims[1], this.dims[0], this.dims[1]);
                        } else {
                            GraphicsUtil.drawImageStacked(g, StageGame.bubblesImage, this.x + this.shake, this.y, this.cell, this.dims[0], this.dims[1]);
                        }
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 2 * this.dims[0], 5 * this.dims[1], this.dims[0], this.dims[1]);
                    } else if (this.mode == 4) {
                        if (this.selected) {
                            GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 1 * this.dims[0], this.cell * this.dims[1], this.dims[0], this.dims[1]);
                            GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 2 * this.dims[0], this.type * this.dims[1], this.dims[0], this.dims[1]);
                        } else {
                            GraphicsUtil.drawImageStacked(g, StageGame.bubblesImage, this.x + this.shake, this.y, this.cell, this.dims[0], this.dims[1]);
                        }
                        // The spider is drawn at x without shake, so it stays still while the tile
                        // under it jitters.
                        if (this.holdTime == 1) {
                            GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 1, this.dims[0], this.dims[1]);
                        } else {
                            GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 0, this.dims[0], this.dims[1]);
                        }
                    }
                }
                
                if (this.mode == -1) {
                    if (this.frame >= 6 && this.frame < 9) {
                        GraphicsUtil.drawImageClipped(g, StageGame.bubbleBombImage, this.x + (this.dims[0] - this.dims[6]) / 2, this.y + (this.dims[0] - this.dims[7]) / 2, 0, this.dims[6], this.dims[7]);
                    }
                    if (this.frame >= 9 && this.frame < 12) {
                        GraphicsUtil.drawImageClipped(g, StageGame.bubbleBombImage, this.x + (this.dims[0] - this.dims[6]) / 2, this.y + (this.dims[0] - this.dims[7]) / 2, 1, this.dims[6], this.dims[7]);
                    }
                    if (this.frame >= 12 && this.frame < 15) {
                        GraphicsUtil.drawImageClipped(g, StageGame.bubbleBombImage, this.x + (this.dims[0] - this.dims[6]) / 2, this.y + (this.dims[0] - this.dims[7]) / 2, 2, this.dims[6], this.dims[7]);
                    }
                } else if (this.mode == 0) {
                    if (this.selected) {
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 1 * this.dims[0], this.cell * this.dims[1], this.dims[0], this.dims[1]);
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 2 * this.dims[0], this.type * this.dims[1], this.dims[0], this.dims[1]);
                    } else {
                        GraphicsUtil.drawImageStacked(g, StageGame.bubblesImage, this.x + this.shake, this.y, this.cell, this.dims[0], this.dims[1]);
                    }
                    GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 2 * this.dims[0], 5 * this.dims[1], this.dims[0], this.dims[1]);
                } else if (this.mode == 4) {
                    if (this.selected) {
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 1 * this.dims[0], this.cell * this.dims[1], this.dims[0], this.dims[1]);
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 2 * this.dims[0], this.type * this.dims[1], this.dims[0], this.dims[1]);
                    } else {
                        GraphicsUtil.drawImageStacked(g, StageGame.bubblesImage, this.x + this.shake, this.y, this.cell, this.dims[0], this.dims[1]);
                    }
                    if (this.holdTime == 1) {
                        GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 1, this.dims[0], this.dims[1]);
                    } else {
                        GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 0, this.dims[0], this.dims[1]);
                    }
                }
                // Checked before the increment, so the frame-15 tick is still painted and frame
                // ends at 16, which state 2 then zeroes.
                if (this.frame >= 15) {
                    this.shake = 1;
                    this.state = 2;
                }
                this.frame++;
                break;
            // Settle step. It zeroes frame, handles mode 0 and mode 4 in one paint and returns
            // them to idle, and may commit a selected tile into StageGame.slotStates.
            case 2:
                this.frame = 0;
                
                // Mode 0 draws the tile once more without its overlay and becomes a plain idle
                // tile.
                if (this.mode == 0) {
                    if (this.selected) {
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 1 * this.dims[0], this.cell * this.dims[1], this.dims[0], this.dims[1]);
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y , 2 * this.dims[0], this.type * this.dims[1], this.dims[0], this.dims[1]);
                    } else {
                        GraphicsUtil.drawImageStacked(g, StageGame.bubblesImage, this.x + this.shake, this.y, this.cell, this.dims[0], this.dims[1]);
                    }
                    this.mode = -1;
                    this.state = 0;
                    return;
                }
                else if(this.mode == 4)
                {
               
                    // Starting from holdTime 2, a mode 4 tile needs two passes through state 2
                    // before its mode clears, and it goes back to idle after each pass.
                    this.holdTime--;
                    if (this.holdTime <= 0) {
                        
                        this.mode = -1;
                        if (this.selected) {
                            // The commit needs a chosen selectedIndex and specialFlag. If both
                            // slot pairs are already full nothing is written, but specialFlag and
                            // linkFlag are still cleared.
                            if (StageGame.selectedIndex != -1 && StageGame.specialFlag) {
                                if (StageGame.slotStates[0] == 0 || StageGame.slotStates[2] == 0) {
                                    if (StageGame.slotStates[0] == 0) {
                                        // A selection fills the first free slot pair, [0]/[1]
                                        // before [2]/[3], with activeKind as the second value. A set
                                        // PuzzleBoard.spawned is consumed instead of filling a slot.
                                        // slotIndex records the cell only for type 0.
                                        if (!PuzzleBoard.spawned) {
                                            StageGame.slotStates[0] = 1;
                                            StageGame.slotStates[1] = StageGame.activeKind;
                                            if (this.type == 0) {
                                                StageGame.slotIndex[0] = this.cell;
                                            }
                                        } else {
                                            PuzzleBoard.spawned = false;
                                        }
                                    } else if (!PuzzleBoard.spawned) {
                                        StageGame.slotStates[2] = 1;
                                        StageGame.slotStates[3] = StageGame.activeKind;
                                        if (this.type == 0) {
                                            StageGame.slotIndex[1] = this.cell;
                                        }
                                    } else {
                                        PuzzleBoard.spawned = false;
                                    }
                                }
                            
                            StageGame.specialFlag = false;
                            StageGame.linkFlag = false;
                        }
                        // Cleared for any selected tile whose hold ran out, whether or not a
                        // commit happened.
                        this.selected = false;
                        StageGame.spawnLocked = false;    
                        }
                   
                    }
                    
                    // Mode 4 always returns to idle, even while holdTime is still positive.
                    this.state = 0;
                    return;
                } else {
                    // Other modes commit the same way, but a selected tile stays selected when the
                    // commit conditions fail. spawnLocked is cleared for any selected tile.
                    if (this.selected) {
                        if (StageGame.selectedIndex != -1 && StageGame.specialFlag) {
                            if (StageGame.slotStates[0] == 0 || StageGame.slotStates[2] == 0) {
                                // Example: starting from slotStates[0] and [2] both 0, a first
                                // commit writes slotStates[0] = 1 and slotStates[1] = activeKind.
                                // A second commit finds [0] set and fills [2] and [3], and a third
                                // finds both full and writes nothing.
                                if (StageGame.slotStates[0] == 0) {
                                    if (!PuzzleBoard.spawned) {
                                        StageGame.slotStates[0] = 1;
                                        StageGame.slotStates[1] = StageGame.activeKind;
                                        if (this.type == 0) {
                                            StageGame.slotIndex[0] = this.cell;
                                        }
                                    } else {
                                        PuzzleBoard.spawned = false;
                                    }
                                } else if (!PuzzleBoard.spawned) {
                                    StageGame.slotStates[2] = 1;
                                    StageGame.slotStates[3] = StageGame.activeKind;
                                    if (this.type == 0) {
                                        StageGame.slotIndex[1] = this.cell;
                                    }
                                } else {
                                    PuzzleBoard.spawned = false;
                                }
                            }
                            this.selected = false;
                            StageGame.specialFlag = false;
                            StageGame.linkFlag = false;
                        }
                        StageGame.spawnLocked = false;
                    }
                    // Here state stays at 2 and nothing is drawn, so moved and linkFlag are
                    // set again on every paint until other code changes state. linkFlag ends
                    // up true even when the commit above has just cleared it.
                    this.moved = true;
                    StageGame.linkFlag = true;
                }
                break;
            // Cube-and-vapor sequence over 20 ticks. Frames 0 to 9 draw the tile, with the cube
            // image shown on frames 0-1, 4-5 and 8-9. Frames 10 and 11 draw nothing. Vapor frames
            // 0, 1 and 2 run on 12-14, 15-17 and 18-19.
            case 3:
                
                if (this.frame < 10) {
                    // An empty cell draws the column-1 row-6 image with the current shake offset.
                    // This state never flips shake.
                    if (this.cell != 10) {
                        if (this.selected) {
                            GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x, this.y, 1 * this.dims[0], this.cell * this.dims[1], this.dims[0], this.dims[1]);
                            GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x, this.y, 2 * this.dims[0], this.type * this.dims[1], this.dims[0], this.dims[1]);
                            if (this.overlay < 0) {
                                GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2, this.y + (this.dims[0] - this.dims[3]) / 2, 0, this.dims[2], this.dims[3]);
                            } else {
                                GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2, this.y + (this.dims[0] - this.dims[3]) / 2, this.overlay, this.dims[2], this.dims[3]);
                            }
                        } else {
                            GraphicsUtil.drawImageStacked(g, StageGame.bubblesImage, this.x, this.y, this.cell, this.dims[0], this.dims[1]);
                        }
                        if (this.mode == 0) {
                            GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x, this.y, 2 * this.dims[0], 5 * this.dims[1], this.dims[0], this.dims[1]);
                        }
                        if (this.mode == 4 && this.holdTime == 2) {
                            GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 0, this.dims[0], this.dims[1]);
                        }
                        if (this.mode == 4 && this.holdTime == 1) {
                            GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 1, this.dims[0], this.dims[1]);
                        }
                    } else {
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x  + this.shake, this.y, 1 * this.dims[0], 6 * this.dims[1], this.dims[0], this.dims[1]);
                    }
                }
                if (this.frame >= 0 && this.frame < 2) {
                    // The cube frame is picked by cell, the same way as the stacked bubble image.
                    GraphicsUtil.drawImageStacked(g, StageGame.cubeImage, this.x , this.y , this.cell, this.dims[0], this.dims[1]);
                }
                if (this.frame >= 4 && this.frame < 6) {
                    GraphicsUtil.drawImageStacked(g, StageGame.cubeImage, this.x , this.y, this.cell, this.dims[0], this.dims[1]);
                }
                if (this.frame >= 8 && this.frame < 10) {
                    GraphicsUtil.drawImageStacked(g, StageGame.cubeImage, this.x , this.y , this.cell, this.dims[0], this.dims[1]);
                }
                if (this.frame >= 12 && this.frame < 15) {
                    GraphicsUtil.drawImageClipped(g, StageGame.vaporImage, this.x + (this.dims[0] - this.dims[6]) / 2, this.y + (this.dims[0] - this.dims[7]) / 2, 0, this.dims[6], this.dims[7]);
                }
                if (this.frame >= 15 && this.frame < 18) {
                    GraphicsUtil.drawImageClipped(g, StageGame.vaporImage, this.x + (this.dims[0] - this.dims[6]) / 2, this.y + (this.dims[0] - this.dims[7]) / 2, 1, this.dims[6], this.dims[7]);
                }
                if (this.frame >= 18 && this.frame < 20) {
                    GraphicsUtil.drawImageClipped(g, StageGame.vaporImage, this.x + (this.dims[0] - this.dims[6]) / 2, this.y + (this.dims[0] - this.dims[7]) / 2, 2, this.dims[6], this.dims[7]);
                }
                // At frame 20 the outcome depends on type. Types 0, 1 and 2 become an empty cell:
                // state 5, type and overlay -1, statueRounds 6. An empty cell or type 3 gets a fresh
                // random cell and returns to idle unselected. Any other type goes to state 2 with
                // mode -1.
                if (this.frame >= 20) {
                    if (this.type != 0 && this.type != 1 && this.type != 2) {
                        if (this.cell == 10 || this.type == 3) {
                            this.cell = (byte) GraphicsUtil.randomBelow(colourCount);
                            this.selected = false;
                            this.statueRounds = -1;
                            this.mode = -1;
                            this.state = 0;
                            this.frame = 0;
                        } else {
                            this.mode = -1;
                            this.state = 2;
                        }
                    } else {
                        this.frame = 0;
                        this.state = 5;
                        this.statueRounds = 6;
                        this.selected = false;
                        this.type = -1;
                        this.overlay = -1;
                        this.frame = 0;
                    }
                    this.shake = 1;
                }
                // Also runs after the outcome, so the outcomes that zero frame leave it at 1.
                this.frame++;
                break;
            // Wobble and vapor. The tile stays drawn for all 15 ticks, and vapor frames are
            // layered over it from tick 6. Selected tiles use the small digit whatever
            // StageGame.state is, as in states 3 and 6.
            case 4:
                // The wobble happens only during the first 6 ticks, but vaporTicks counts every
                // paint in this state.
                if (this.vaporTicks < 6 && StageGame.hasElapsed(30L)) {
                    this.shake = (byte) (-this.shake);
                }
                this.vaporTicks++;
                if (this.selected) {
                    
                    GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 1 * this.dims[0], this.cell * this.dims[1], this.dims[0], this.dims[1]);
                    GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x + this.shake, this.y, 2 * this.dims[0], this.type * this.dims[1], this.dims[0], this.dims[1]);
                    if (this.overlay < 0) {
                        GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2, this.y + (this.dims[0] - this.dims[3]) / 2, 0, this.dims[2], this.dims[3]);
                    } else {
                        GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2, this.y + (this.dims[0] - this.dims[3]) / 2, this.overlay, this.dims[2], this.dims[3]);
                    }
                } else {
                    GraphicsUtil.drawImageStacked(g, StageGame.bubblesImage, this.x + this.shake, this.y, this.cell, this.dims[0], this.dims[1]);
                }
                if (this.vaporTicks >= 6 && this.vaporTicks < 9) {
                    GraphicsUtil.drawImageClipped(g, StageGame.vaporImage, this.x + (this.dims[0] - this.dims[6]) / 2, this.y + (this.dims[0] - this.dims[7]) / 2, 0, this.dims[6], this.dims[7]);
                }
                if (this.vaporTicks >= 9 && this.vaporTicks < 12) {
                    GraphicsUtil.drawImageClipped(g, StageGame.vaporImage, this.x + (this.dims[0] - this.dims[6]) / 2, this.y + (this.dims[0] - this.dims[7]) / 2, 1, this.dims[6], this.dims[7]);
                }
                if (this.vaporTicks >= 12 && this.vaporTicks < 15) {
                    GraphicsUtil.drawImageClipped(g, StageGame.vaporImage, this.x + (this.dims[0] - this.dims[6]) / 2, this.y + (this.dims[0] - this.dims[7]) / 2, 2, this.dims[6], this.dims[7]);
                }
                // Vapor frames cover vaporTicks values 6 to 14. The outcome below waits until 15.
                if (this.vaporTicks < 15) {
                    return;
                } 
                 // Modes 0 and 4 return to idle here without clearing vaporTicks, mode or cell.
                 if(this.mode == 0)
                 {  
                     this.state = 0;
                   return;
                 }
            if (this.mode == 4) {
                this.state = 0;
                return;
            }
                // Only types 0 and 2 empty the cell here. Type 1, unlike in state 3, takes a fresh
                // colour.
                if (this.type != 0 && this.type != 2) {
                    // Both branches produce the same fresh idle tile. Only the second also sets
                    // shake back to 1.
                    if (this.cell == 10 || this.type == 3) {
                        this.vaporTicks = 0;
                        this.cell = (byte) GraphicsUtil.randomBelow(colourCount);
                        this.selected = false;
                        this.statueRounds = -1;
                        this.mode = -1;
                        this.state = 0;
                        this.frame = 0;
                        break;
                    } else {
                        this.vaporTicks = 0;
                        this.cell = (byte) GraphicsUtil.randomBelow(colourCount);
                        this.selected = false;
                        this.statueRounds = -1;
                        this.mode = -1;
                        this.state = 0;
                        this.frame = 0;
                        this.shake = 1;
                        return;
                    }
                } else {
                    // The emptied tile enters state 5 with cell unchanged. State 5 sets cell to 10
                    // on its first paint.
                    this.vaporTicks = 0;
                    this.state = 5;
                    this.statueRounds = 6;
                    this.selected = false;
                    this.type = -1;
                    this.overlay = -1;
                    this.frame = 0;
                }
                break;
            // Empty cell: only the column-1 row-6 image is drawn at x, y. Nothing in paint moves a
            // tile out of state 5.
            case 5:
                this.cell = 10;
                GraphicsUtil.drawImageOffset(g,  StageGame.bubblesImage, this.x , this.y , 1 * this.dims[0], 6 * this.dims[1], this.dims[0], this.dims[1]);
                break;
            // Overlapping stages over 30 ticks. Phases 0-6 wobble the tile vertically, 7-16 fly it
            // along a sprite path, 3-11 draw smoke at the idle position, and 17-28 draw fire smoke
            // at a fixed layout point. Phase 29 draws nothing, and the tile itself is not drawn
            // from phase 17 on.
            case 6:
                if (this.phase >= 0 && this.phase < 7) {
                    if (StageGame.hasElapsed(30L)) {
                        this.shake = (byte) (-this.shake);
                    }
                    if (this.selected) {
                        
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x, this.y + this.shake, 1 * this.dims[0], this.cell * this.dims[1], this.dims[0], this.dims[1]);
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x, this.y + this.shake, 2 * this.dims[0], this.type * this.dims[1], this.dims[0], this.dims[1]);
                        if (this.overlay < 0) {
                            GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2, this.y + (this.dims[0] - this.dims[3]) / 2 + this.shake, 0, this.dims[2], this.dims[3]);
                        } else {
                            GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2, this.y + (this.dims[0] - this.dims[3]) / 2 + this.shake, this.overlay, this.dims[2], this.dims[3]);
                        }
                    } else if (this.cell == 10) {
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x, this.y + this.shake, 1 * this.dims[0], 6 * this.dims[1], this.dims[0], this.dims[1]);
                    } else {
                        GraphicsUtil.drawImageStacked(g, StageGame.bubblesImage, this.x, this.y + this.shake, this.cell, this.dims[0], this.dims[1]);
                    }
                    
                    if (this.mode == 0) {
                        GraphicsUtil.drawImageOffset(g,StageGame.bubblesImage, this.x, this.y + this.shake, 2 * this.dims[0], 5 * this.dims[1], this.dims[0], this.dims[1]);
                    }
                    // The spider stays at y without shake, as in state 1.
                    if(this.mode == 4 && this.holdTime ==2)
                    {
                        GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 0, this.dims[0], this.dims[1]);
                    }
                    if(this.mode == 4 && this.holdTime ==1)
                    {
                        GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 1, this.dims[0], this.dims[1]);
                    }
                }
                // Phases 7 to 16 read path entries 0 to 9 of PuzzleBoard.sprites[index]. Both arrays
                // need at least 10 entries, and index must name an existing sprite.
                if (this.phase >= 7 && this.phase < 17) {
                    // follow the precomputed flight path of the chosen sprite
                    this.x = PuzzleBoard.sprites[this.index].firstValues[this.phase - 7];
                    this.y = PuzzleBoard.sprites[this.index].secondValues[this.phase -7];
                    // x and y keep the last path point, firstValues[9] and secondValues[9], after
                    // the flight. Nothing in paint moves the tile back.
                    if (this.selected) {
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x, this.y, 1 * this.dims[0], this.cell * this.dims[1], this.dims[0], this.dims[1]);
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x, this.y, 2 * this.dims[0], this.type * this.dims[1], this.dims[0], this.dims[1]);
                        if (this.overlay < 0) {
                            GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2, this.y + (this.dims[0] - this.dims[3]) / 2, 0, this.dims[2], this.dims[3]);
                        } else {
                            GraphicsUtil.drawImageClipped(g, StageGame.numberSmallImage, this.x + (this.dims[0] - this.dims[2]) / 2, this.y + (this.dims[0] - this.dims[3]) / 2, this.overlay, this.dims[2], this.dims[3]);
                        }
                    } else if (this.cell == 10) {
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x, this.y, 1 * this.dims[0], 6 * this.dims[1], this.dims[0], this.dims[1]);
                    } else {
                        GraphicsUtil.drawImageStacked(g, StageGame.bubblesImage, this.x, this.y, this.cell, this.dims[0], this.dims[1]);
                    }
                    if(this.mode == 0)
                    {
                        GraphicsUtil.drawImageOffset(g, StageGame.bubblesImage, this.x, this.y, 2 * this.dims[0], 5 * this.dims[1], this.dims[0], this.dims[1]);
                    }
                    if(this.mode == 4 && this.holdTime ==2)
                    {
                        GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 0, this.dims[0], this.dims[1]);
                    }
                    if(this.mode == 4 && this.holdTime ==1)
                    {
                        GraphicsUtil.drawImageClipped(g, StageGame.spiderImage, this.x, this.y, 1, this.dims[0], this.dims[1]);
                    }
                }
                // Smoke is anchored to savedX and savedY, so it stays at the take-off spot while x
                // and y follow the path. Its top sits at savedY + 15 - 10, which is savedY + 5.
                if (this.phase >= 3 && this.phase < 6) {
                    GraphicsUtil.drawImageClipped(g, StageGame.smokeImage, this.savedX + (this.dims[0] - this.dims[6]) / 2, this.savedY + this.dims[0] - 10, 0, this.dims[6], this.dims[7]);
                }
                if (this.phase >= 6 && this.phase < 9) {
                    GraphicsUtil.drawImageClipped(g, StageGame.smokeImage, this.savedX + (this.dims[0] - this.dims[6]) / 2, this.savedY + this.dims[0] - 10, 1, this.dims[6], this.dims[7]);
                }
                if (this.phase >= 9 && this.phase < 12) {
                    GraphicsUtil.drawImageClipped(g, StageGame.smokeImage, this.savedX + (this.dims[0] - this.dims[6]) / 2, this.savedY + this.dims[0] - 10, 2, this.dims[6], this.dims[7]);
                }
                // Fire smoke ignores this token's position. It uses positionValues[76] and
                // positionValues[77] + 16, takes its size from layoutValues[54] and [55], and
                // shows each frame for four ticks.
                if (this.phase >= 17 && this.phase < 21) {
                    GraphicsUtil.drawImageClipped(g, StageGame.fireSmokeImage, StageGame.positionValues[76], StageGame.positionValues[77] + 16, 0, StageGame.layoutValues[54], StageGame.layoutValues[55]);
                }
                if (this.phase >= 21 && this.phase < 25) {
                    GraphicsUtil.drawImageClipped(g, StageGame.fireSmokeImage, StageGame.positionValues[76], StageGame.positionValues[77] + 16, 1, StageGame.layoutValues[54], StageGame.layoutValues[55]);
                }
                if (this.phase >= 25 && this.phase < 29) {
                    GraphicsUtil.drawImageClipped(g, StageGame.fireSmokeImage, StageGame.positionValues[76], StageGame.positionValues[77] + 16, 2, StageGame.layoutValues[54], StageGame.layoutValues[55]);
                }
                this.phase++;
                
                // Tested after the increment, so phases 0 to 29 are each painted once, 30 ticks in
                // all, before the move to state 2.
                if (this.phase > 29) {
                    this.shake = 1;
                    this.state = 2;
                    this.phase = 0;
                    return;
                }
                break;
                default:
                 break;
        }
    }
    
    public void reset() {
    }

    /**
     * Sets x and y for row i, column j and a vertical rowOffset, laid out by StageGame.cursor.
     * Column 3 sits at baseX, so j = 0 gives baseX - 45 and j = 6 gives baseX + 45. Cursors 1 and
     * 3 shift alternate rows by one tile depending on a neighbouring laneLimits entry, cursor 2
     * drops odd rows, and StageGame.landed then replaces y with a lane limit. j should stay in 0
     * to 6, since laneLimits is read at j + 1 or j - 1 only after excluding column 6 or 0.
     */
    public void place(int i, int j, int rowOffset) {
        // These defaults stand for cursor 2 even rows, for cursor 3 even rows when no shift
        // applies, and for any other cursor.
        this.y = this.baseY  + rowOffset;
        this.x = (j - 3) * this.dims[0] + this.baseX ;
        switch (StageGame.cursor) {
        case 0:
            this.x = (j - 3) * this.dims[0] + this.baseX ;
            this.y = this.baseY  + rowOffset;
            break;
        case 1:
            // In cursor 1, even rows move one tile left at column 6 or when the next column's
            // lane limit is above y - 15. Odd rows move one tile right unless at column 6 or that
            // limit is above y, and they drop one tile. laneLimits[j + 1] is read only for j below
            // 6.
            switch(i % 2)
            {
            case 0:
                // Example with y = 100 and j = 2: if laneLimits[3] = 80, then 80 < 85, so x = (2 -
                // 3) * 15 + baseX - 15 = baseX - 30.
                if (j == 6) {
                    this.x = (j - 3) * this.dims[0] + this.baseX  - this.dims[0];
                } else if (StageGame.laneLimits[j + 1] < this.y - this.dims[0]) {

                    this.x = (j - 3) * this.dims[0] + this.baseX  - this.dims[0];
                } else {
                    this.x = (j - 3) * this.dims[0] + this.baseX ;
                }
                
                
            break;
            case 1:
                if(j == 6)
                {
                    this.x = (j - 3) * this.dims[0] + this.baseX ;
                }
                else if(StageGame.laneLimits[j +1] < this.y)
                {
                    this.x = (j - 3) * this.dims[0] + this.baseX; 
                }
                else
                {
                    this.x = (j - 3) * this.dims[0] + this.baseX  + this.dims[0];                    
                }
                // The lane test above compares against the undropped y. The one-tile drop is
                // applied only after it.
                this.y = this.baseY  + rowOffset + this.dims[1];
                break;
            }
            
            break;
        case 2:
            switch(i % 2)
            {
                case 1:
                    // cursor 2 drops odd rows two tiles, 30 pixels, with x unchanged.
                    this.y = this.baseY  + rowOffset + (this.dims[1]*2);
                    break;
            }
            break;
        case 3:
            switch(i % 2)
        {
            case 0:
                // cursor 3 mirrors cursor 1 toward the left. It compares against
                // laneLimits[j - 1] and guards column 0.
                if(j == 0)
                {
                    // Example with y = 100 and j = 4: if laneLimits[3] = 70, then 70 + 15 < 100,
                    // so x = (4 - 3) * 15 + baseX + 15 = baseX + 30.
                    this.x = (j -3) * this.dims[0] + this.baseX + this.dims[0];
                }
                else if(StageGame.laneLimits[j -1] + this.dims[1] < this.y)
                {
                    this.x = (j -3) * this.dims[0] + this.baseX + this.dims[0];
                }
                // Even rows that fail both tests keep the default x set before the switch.
                break;
            case 1:
                if(j == 0)
                {
                    this.x = (j - 3) * this.dims[0] + this.baseX ;
                }
                else if(StageGame.laneLimits[j -1] < this.y)
                {
                    this.x = (j - 3) * this.dims[0] + this.baseX ;
                }
                else
                {
                    this.x = (j - 3) * this.dims[0] + this.baseX - this.dims[0];
                }
                // As in cursor 1, odd rows test the undropped y and then drop one tile.
                this.y = this.baseY  + rowOffset + this.dims[1];
                break;
        }
           break;
        }
        // When landed is set, y snaps to a lane limit and overrides the offsets above.
        if (StageGame.landed) {
            // Uses the x just computed, shifts included. Example: x = 80 gives (80 - 35) / 15 = 3.
            // Any x from 21 to 49 gives 0 because division truncates toward zero, so x must exceed
            // 20 for a non-negative index.
            this.cellIndex = (this.x - 35) / 15;
            switch (i % 2) {
                case 0:
                {
                    switch (StageGame.cursor) {
                        case 0:
                            this.y = StageGame.laneLimits[this.cellIndex];
                            break;
                        case 1:
                           
                           // All three branches assign the same lane limit, so cursor 1 even rows
                           // land like cursors 0 and 3.
                           if(j == 0)
                            {
                                this.y = StageGame.laneLimits[this.cellIndex];
                            }
                            else if(j == 6)
                            {    
                                this.y = StageGame.laneLimits[this.cellIndex];
                            }
                            else
                            {
                                this.y = StageGame.laneLimits[this.cellIndex];

                            }
                            
                            break;
                        case 2:
                            // In cursor 2, even rows index by j rather than cellIndex and sit
                            // one tile above the limit.
                            this.y = StageGame.laneLimits[j]- this.dims[1];
                            break;
                        case 3:
                            this.y = StageGame.laneLimits[this.cellIndex];
                            break;
                    }
                    break;
                }
                case 1:
                {
                    switch(StageGame.cursor)
                    {
                        case 0:
                            // In cursor 0, odd rows sit one tile above the limit.
                            this.y = StageGame.laneLimits[this.cellIndex] - this.dims[1];
                            break;
                        case 1:
                            this.y = StageGame.laneLimits[this.cellIndex];
                            break;
                        case 2:
                            this.y = StageGame.laneLimits[this.cellIndex];
                            break;
                        case 3:
                            this.y = StageGame.laneLimits[this.cellIndex];
                            break;
                    }
                    
                    break;
                }
            }
        }
    }

    /**
     * Turns the token into a fresh idle tile. It sets colourCount for the current stage, rolls
     * cell, anchors baseX and an alternating baseY, and clears state, phase, vaporTicks,
     * selection, slot, overlay and statueRounds. x and y are left unchanged, so a new token sits
     * at 0, 0 until place runs. frame, type, holdTime, index and moved also keep their values.
     */
    public void init(int i) {
        this.mode =-1;
        // colourCount is static, so every init rewrites it for all tokens. Stages 0-2 give 3, stages
        // 3-4 give 4, stages 5-7 give 5, and stages 8-14 give 6. Any other stage keeps the
        // previous value. It has to be set before the cell roll below.
        switch (StageGame.currentStage) {
            case 0:
            case 1:
            case 2:
                colourCount = 3;
                break;
            case 3:
            case 4:
                colourCount = 4;
                break;
            case 5:
            case 6:
            case 7:
                colourCount = 5;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                colourCount = 6;
                break;
        }
        // Among the counters, only phase and vaporTicks are reset. frame keeps its value, and
        // states 1 and 3 count on from it.
        this.state = 0;
        this.phase = 0;
        this.vaporTicks = 0;
        this.shake = 1;
        this.cell = (byte) GraphicsUtil.randomBelow(colourCount);
        this.baseX = StageGame.positionValues[4];
        this.selected = false;
        this.slot = -1;
        this.overlay = -1;
        this.statueRounds = -1;
        
        this.paused = false;
        // flip is static, so baseY alternates per init call across all tokens, not per token:
        // tokens initialised in order get positionValues[5], [3], [5] and so on.
        if(flip)
        {
            this.baseY = StageGame.positionValues[5];
            flip = false;
        }
        else
        {
            this.baseY = StageGame.positionValues[3];
            flip = true;
        }
    }

}
