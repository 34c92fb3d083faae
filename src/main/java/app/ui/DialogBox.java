/*
 * Lays a string out on a grid of square cells, splits it into pages and draws it inside a framed
 * box. show resets state, loads four images and calls layout, which sizes the grid, pads newlines
 * through expandNewlines and counts pages. drawAndAdvance is then called once per frame: it
 * redraws only when dirty or forced, advances timed pages in mode 0 or a character reveal in mode
 * 1, draws a position arrow in modes 2 and above, and hands the page to drawPage. nextPage,
 * previousPage and reset mark the box dirty for the next frame.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogBox
{
    public static final byte ALIGN_NONE = -1;
    public static final byte ALIGN_LEFT = 1;
    public static final byte ALIGN_TOP = 0;
    public static final byte ALIGN_BOTTOM = 2;
    public static final byte ALIGN_MIDDLE = 3;
    /**
     * Width reserved for the page arrow column in every mode except 0 and 1; the strip drawn there
     * is indent + 3 pixels wide.
     */
    public int indent = 5;
    public int arrowGap = 5, pad = 0;
    public String text;
    public boolean wideLayout;
    public int areaWidth, areaHeight, height, lastFrame;
    public int originX, originY;
    public int textLength, rows, columns, charsPerPage;
    public int timeout, elapsedTime, mode, charIndex, startY;
    public int arrowX, spare, textInsetX, pageStep, pageIndex, pageTotal;
    public boolean skipFirstChar, finished, autoLoop;
    public boolean dirty;
    /**
     * One flag per marker character, paired with charY; a flag set while drawing a page stays set
     * until show, nextPage or previousPage clears all fifteen.
     */
    public boolean[] revealed = new boolean[15];
    public Image arrowImage = null;
    public Image bubblesImage = null;
    public Image magmaImage = null;
    public Image floodImage = null;
    public int[] charY = new int[15];
    public byte style;
    public int[] cellDims = new int[] { 15, 15 };
    public int cellSize;
    
	public DialogBox()
	{
		timeout = 100;
	}

	public void show(String text, int x, int y, int width, int height, int cellSize, boolean wideLayout, int mode, boolean skipFirstChar) 
	{
		// -1000 centres the box on that axis
		if (x == -1000) {
			x = (GameCanvas.screenWidth  - width) / 2;
		}
		if (y == -1000) {
			y = (GameCanvas.screenHeight - height) / 2;
		}
		// The origin must be set before layout, which derives arrowX from originX and, in mode 2,
		// shifts originX right by indent.
		this.setOrigin(x, y);
		this.elapsedTime = 0;
		for (int i = 0; i < 15; i++) {
			this.revealed[i] = false;
		}
		this.skipFirstChar = skipFirstChar;
		this.dirty = true;
		this.pageIndex = 0;
		this.rows = -1;
		this.columns = -1;
		this.text = text;
		this.timeout = 0;
		this.charIndex = 0;
		this.finished = false;
		this.autoLoop = false;
		this.textLength = this.text.length();
		this.wideLayout = wideLayout;
		this.mode = mode;
		this.arrowImage = GraphicsUtil.loadImage("helparrow.png");
		this.bubblesImage = GraphicsUtil.loadImage("bubbles.png");
		this.magmaImage = GraphicsUtil.loadImage("magma_1.png");
		this.floodImage = GraphicsUtil.loadImage("flood_1.png");
		// The cell pitch passed to layout is the argument plus 22 in either branch; an argument of
		// 16 gives 38-pixel cells.
		if (wideLayout) {
			cellSize += 22;
	    } else {
	    	cellSize += 22;
	    }
	    this.layout(width, height, cellSize);
		this.lastFrame = 0;
	}

    public void previousPage() {
        dirty = true;
        for (int i = 0; i < 15; i++) {
            revealed[i] = false;
        }
        // Stays on the first page rather than wrapping, unlike nextPage.
        if (--pageIndex < 0) {
        	pageIndex = 0;
        }
    }

    // Replaces each newline with ideographic spaces up to the end of the row
    public void expandNewlines() {
        String buffer = "";
        int pad = 1;
        int count = 0;
        for (int i = 0; i < textLength; i++) {
            char t = text.charAt(i);
            // With skipFirstChar set, the character at index 0 is dropped entirely and does not
            // count toward the row position.
            if ((!skipFirstChar) || (i != 0)) {
                if (t == '\n') {
                    // Pads to the next row boundary: with 8 columns and 11 characters placed, 11 %
                    // 8 = 3 gives 5 spaces and count becomes 16; a newline at the start of a row
                    // adds a whole blank row.
                    pad = columns - count % columns;
                    for (int j = 0; j < pad; j++) {
                        buffer = buffer + '\u3000';
                    }
                    count += pad;
                } else {
                    buffer = buffer + t;
                    count++;
                }
            }
        }
        text = buffer;
        textLength = text.length();
    }

    /**
     * Time is counted in calls, not clock time: each call adds one frame delay, so with a delay of
     * 100 a threshold of 500 returns true on every fifth call and the counter restarts at zero.
     */
    public boolean waitElapsed(long threshold) {
        elapsedTime += GameCanvas.frameDelayMs;
        if (elapsedTime >= threshold) {
            elapsedTime = 0;
            return true;
        }
        return false;
    }

    public boolean drawAndAdvance(Graphics graphics, boolean drawBackground, boolean forceRedraw) {
        int arrowY = 0;
        // Without a forced redraw a clean box returns false at once, and because the end of this
        // method clears dirty, the timers of modes 0 and 1 only advance on forced or dirty frames.
        if (!forceRedraw) {
            if (!dirty) {
                return false;
            }
        }
        if (drawBackground) {
            graphics.setColor(255, 255, 255);
            GraphicsUtil.fillRectOffset(graphics, originX, originY, areaWidth + 1, height + 1);
            graphics.setColor(0);
            GraphicsUtil.drawRectFrame(graphics, originX, originY, areaWidth, height);
        }
        // Modes 2 and above are paged by the caller; here only a position arrow is drawn, and only
        // when there is more than one page.
        if (mode >= 2) {
            if (pageTotal > 1) {
                // Example: areaHeight 100 with 3 pages gives pageStep 50, so page 0 sits at
                // startY, page 1 at startY + 45 with arrowGap 5, and the last page at originY + 95
                // before the clamp below.
                if (pageIndex == pageTotal - 1) {
                    arrowY = originY + areaHeight - arrowGap;
                } else if (pageIndex >= 1) {
                    arrowY = startY + pageIndex * pageStep - arrowGap;
                } else {
                    arrowY = startY;
                }
                graphics.setColor(0);
                GraphicsUtil.fillRectOffset(graphics, arrowX, startY, indent + 3, areaHeight);
                graphics.setColor(25, 252, 95);
                // Keeps the whole arrow image above the bottom of the box.
                if (arrowY > originY + height - arrowImage.getHeight()) {
                	arrowY = originY + height - arrowImage.getHeight();
                }
                GraphicsUtil.drawImageAt(graphics, arrowImage, arrowX + (indent + 3 - arrowImage.getWidth()) / 2, arrowY);
            }
        } else if (mode == 0) {
            // Mode 0 pages by itself: a single page finishes once waitElapsed totals 1000,
            // otherwise the page advances every 500 and, past the end, wraps when autoLoop is set
            // or stays on the last page and finishes.
            if (pageTotal <= 1) {
                if (waitElapsed(1000)) {
                	finished = true;
                }
            } else if (waitElapsed(500)) {
                pageIndex++;
                if (pageIndex >= pageTotal) {
                    if (autoLoop) {
                    	pageIndex = 0;
                    } else {
                    	pageIndex = pageTotal - 1;
                    	finished = true;
                    }
                }
            }
        } else if (mode == 1) {
            // Mode 1 reveals one more character every 500; once finished with autoLoop it waits
            // 2000 and restarts from the first character, and without autoLoop it stays finished.
            if (finished) {
                if (autoLoop) {
                    if (waitElapsed(2000)) {
                    	finished = false;
                    	charIndex = 0;
                    }
                }
            } else if (waitElapsed(500)) {
                // The post-increment compares the old value, so charIndex reaches textLength for
                // one drawn frame before the next tick sets finished and clamps it to the last
                // character.
                if (charIndex++ >= textLength) {
                	finished = true;
                	charIndex = textLength - 1;
                }
            }
        }
        drawPage(graphics, pageIndex, true);
        dirty = false;
        return finished;
    }

    public void drawPage(Graphics graphics, int pageNo, boolean shadowed) {
		char t = ' ';
    	// Mode 1 draws only the page holding charIndex, up to and including it: with 20 characters
    	// per page and charIndex 27 it draws characters 20 to 27, with no shadow and no marker
    	// sprites.
    	if (mode == 1) {
        	graphics.setColor(0);
        	int pageNum = charIndex / charsPerPage;
            int offset = pageNum * charsPerPage;
            int charsOnPage = charIndex % charsPerPage + 1;
            for (int i = 0; i < charsOnPage; i++) {
                if (i + offset < textLength) {
                    GraphicsUtil.drawPlainText(graphics, String.valueOf(text.charAt(i + offset)), originX + textInsetX + i % columns * cellSize, originY + i / columns * cellSize);
                }
            }
        } else {
	        for (int i = 0; i < charsPerPage; i++) {
	            // Stops at the end of the text, so the last page may be only partly filled.
	            if (pageNo * charsPerPage + i >= text.length()) {
	                return;
	            }
	            t = text.charAt(pageIndex * charsPerPage + i);
	            // Marker characters enable sprites drawn at the left edge of their row
	            if (t == '\u6a23') {
	                // Markers 0 and 14 anchor their sprite two rows above the marker's row,
	                // markers 9, 10 and 13 one row above, and the rest on the marker's own row.
	                charY[0] = originY + (i / columns - 2) * cellSize;
	                revealed[0] = true;
	            }
	            if (t == '\u4e8c') {
	                charY[1] = originY + i / columns * cellSize;
	                revealed[1] = true;
	            }
	            if (t == '\u4e09') {
	                charY[2] = originY + i / columns * cellSize;
	                revealed[2] = true;
	            }
	            if (t == '\u56db') {
	                charY[3] = originY + i / columns * cellSize;
	                revealed[3] = true;
	            }
	            if (t == '\u4e94') {
	                charY[4] = originY + i / columns * cellSize;
	                revealed[4] = true;
	            }
	            if (t == '\u516d') {
	                charY[5] = originY + i / columns * cellSize;
	                revealed[5] = true;
	            }
	            if (t == '\u4e03') {
	                charY[6] = originY + i / columns * cellSize;
	                revealed[6] = true;
	            }
	            if (t == '\u516b') {
	                charY[7] = originY + i / columns * cellSize;
	                revealed[7] = true;
	            }
	            if (t == '\u4e5d') {
	                charY[8] = originY + i / columns * cellSize;
	                revealed[8] = true;
	            }
	            if (t == '\u5168') {
	                charY[9] = originY + (i / columns - 1) * cellSize;
	                revealed[9] = true;
	            }
	            if (t == '\u5fc5') {
	                charY[10] = originY + (i / columns - 1) * cellSize;
	                revealed[10] = true;
	            }
	            if (t == '\u6df9') {
	                charY[11] = originY + i / columns * cellSize;
	                revealed[11] = true;
	            }
	            if (t == '\u9631') {
	                charY[12] = originY + i / columns * cellSize;
	                revealed[12] = true;
	            }
	            if (t == '\u81f3') {
	                charY[13] = originY + (i / columns - 1) * cellSize;
	                revealed[13] = true;
	            }
	            if (t == '\u88ab') {
	                charY[14] = originY + (i / columns - 2) * cellSize;
	                revealed[14] = true;
	            }
	            // Checked on every iteration after its marker, so each enabled sprite is repainted
	            // once per following character; x is 3 or 5 and the source cell is column *
	            // cellDims[0], row * cellDims[1], e.g. (30, 45) for the second sprite of marker 3.
	            if (revealed[0]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[0], 1 * cellDims[0], 4 * cellDims[1], cellDims[0], cellDims[1]);
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[0], 2 * cellDims[0], 0 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[1]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[1], 1 * cellDims[0], 4 * cellDims[1], cellDims[0], cellDims[1]);
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[1], 2 * cellDims[0], 1 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[2]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[2], 1 * cellDims[0], 4 * cellDims[1], cellDims[0], cellDims[1]);
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[2], 2 * cellDims[0], 2 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[3]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[3], 1 * cellDims[0], 4 * cellDims[1], cellDims[0], cellDims[1]);
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 5, charY[3], 2 * cellDims[0], 3 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[4]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[4], 1 * cellDims[0], 4 * cellDims[1], cellDims[0], cellDims[1]);
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[4], 2 * cellDims[0], 4 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[5]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[5], 2 * cellDims[0], 0 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[6]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[6], 2 * cellDims[0], 1 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[7]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[7], 2 * cellDims[0], 2 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[8]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[8], 2 * cellDims[0], 3 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[9]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 5, charY[9], 2 * cellDims[0], 4 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[10]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[10], 0 * cellDims[0], 2 * cellDims[1], cellDims[0], cellDims[1]);
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[10], 2 * cellDims[0], 5 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[11]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[11], 0 * cellDims[0], 2 * cellDims[1], cellDims[0], cellDims[1]);
	                // Only the top half of the flood cell is drawn, into the lower half of the
	                // marker's cell, at charY[11] + 7 with 15-pixel cells; the magma sprite below
	                // uses the same placement.
	                GraphicsUtil.drawImageOffset(graphics, floodImage, 3, charY[11] + cellDims[1] / 2, 0, 0, cellDims[0], cellDims[1] / 2);
	            }
	            if (revealed[12]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[12], 1 * cellDims[0], 6 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[13]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[13], 0 * cellDims[0], 2 * cellDims[1], cellDims[0], cellDims[1]);
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[13], 2 * cellDims[0], 6 * cellDims[1], cellDims[0], cellDims[1]);
	            }
	            if (revealed[14]) {
	                GraphicsUtil.drawImageOffset(graphics, bubblesImage, 3, charY[14], 0 * cellDims[0], 2 * cellDims[1], cellDims[0], cellDims[1]);
	                GraphicsUtil.drawImageOffset(graphics, magmaImage, 3, charY[14] + cellDims[1] / 2, 0, 0, cellDims[0], cellDims[1] / 2);
	            }
	            graphics.setColor(0);
	            // Only the style differs: STYLE_SHADOW draws a white shadow, ALIGN_NONE (-1) none.
	            if (shadowed) {
	                GraphicsUtil.drawTextWithBackground(graphics, String.valueOf(t), originX + textInsetX + i % columns * cellSize,originY + i / columns * cellSize, GraphicsUtil.STYLE_SHADOW, null);
	            } else {
	                GraphicsUtil.drawTextWithBackground(graphics, String.valueOf(t), originX + textInsetX + i % columns * cellSize, originY + i / columns * cellSize, ALIGN_NONE, null);
	            }
	        }
        }
    }

    public void nextPage() {
        dirty = true;
        for (int i = 0; i < 15; i++) {
            revealed[i] = false;
        }
        // Wraps past the last page back to the first.
        if (++pageIndex >= pageTotal) {
        	pageIndex = 0;
        }
    }

    public void reset() {
        // Restarts the mode 1 reveal; pageIndex and the marker flags are left as they are.
        dirty = true;
        charIndex = 0;
        finished = false;
    }

    public void layout(int areaWidth, int areaHeight, int cellSize) {
    	// Rows and columns are floored at 1 so charsPerPage is never zero for the divisions below.
    	if ((rows = areaHeight / cellSize) == 0) {
        	rows = 1;
        }
    	if ((columns = areaWidth / cellSize) == 0) {
        	columns = 1;
        }
        charsPerPage = rows * columns;
        // Centres the grid: a 200-wide area with 37-pixel cells gives 5 columns and an inset of
        // (200 - 185) / 2 = 7.
        textInsetX = (areaWidth - columns * cellSize) / 2;
        this.cellSize = cellSize;
        // Must follow the column count, which the padding uses, and precede the page count, since
        // padding lengthens the text.
        expandNewlines();
        // Ceiling division: 45 characters at 20 per page give 2, plus 1 for the remainder, so 3
        // pages.
        pageTotal = textLength / charsPerPage;
        if (textLength % charsPerPage > 0) {
        	pageTotal++;
        }
        this.areaWidth = areaWidth;
        // Modes other than 0 and 1 take indent pixels of width for the arrow column.
        if (mode != 0 && mode != 1) {
        	this.areaWidth -= indent;
        }
        this.height = areaHeight;
        // Mode 2 puts the arrow column on the left and moves the text right by indent; other modes
        // place it just past the text's right edge.
        if (mode == 2) {
            arrowX = originX;
            originX += indent;
        } else {
        	arrowX = originX + this.areaWidth;
        }
        startY = originY;
        this.areaHeight = areaHeight;
        if (pageTotal >= 2) {
        	// The arrow moves one step per page between its first and last positions, e.g. 100 /
        	// (3 - 1) = 50.
        	pageStep = this.areaHeight / (pageTotal - 1);
        } else {
        	// One page, or none for an empty text: the step is the whole height.
        	pageStep = this.areaHeight;
        }
    }
    
    public void setTimeout(int value) {
        // Also restarts the waitElapsed counter.
        elapsedTime = 0;
        timeout = value;
    }
    
    public void setAutoLoop(boolean value) {
        autoLoop = value;
	 }
	    
	public void setOrigin(int x, int y) {
	    originX = x;
	    originY = y;
	}
    
	public void setDirty(boolean value) {
	    dirty = value;
	}
}
