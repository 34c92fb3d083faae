/*
 * Static drawing helpers for a MIDP canvas. The screen drawing methods add the shared
 * offsetX/offsetY translation set by setViewport, and most clipped methods narrow the clip to one
 * frame, draw, then reset it to the screenWidth by screenHeight rectangle, so setViewport should
 * run first. Several methods accept -1000 as a coordinate to center along that axis using
 * GameCanvas's canvas size, and many record the position used in lastX/lastY, plus text metrics in
 * lastTextWidth/lastTextHeight, for callers laying out the next item. The rest are small helpers
 * for loading and scaling images, random numbers, shuffling, index sorting and byte decoding.
 */
package app.ui;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil
{
    /**
     * Size of the clip restored after each clipped draw; it stays 0 until setViewport runs, which
     * clips all later drawing away.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static final byte STYLE_PLAIN = 0;
    public static final byte STYLE_SHADOW = 0;
    public static final byte STYLE_OUTLINE = 0;
    public static final byte STYLE_BOX = 1;
    /**
     * drawTextAligned tests ALIGN_CENTER and ALIGN_RIGHT, drawImageInBox only ALIGN_CENTER; any
     * other value leaves the position as given.
     */
    public static final byte ALIGN_NONE = -1;
    public static final byte ALIGN_LEFT = 0;
    public static final byte ALIGN_CENTER = 1;
    public static final byte ALIGN_RIGHT = 2;
    public static final byte ALIGN_ENABLED = 1;
    /**
     * Translation added to every coordinate drawn on screen, so callers work in viewport-local
     * coordinates.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    /**
     * Position last used by the text and image helpers; most store it without the offset, but
     * drawTextOutlined stores it with offsetX/offsetY already added.
     */
    public static int lastX = 0;
    public static int lastY = 0;
    public static int lastTextHeight = 0;
    public static int lastTextWidth = 0;
    public static final int WHITE = 16777215;
    public static final int BLACK = 0;
    public static final int RED = 16711680;
    public static final int DARK_GRAY = 5394512;
    public static final int MAGENTA = 16711935;
    public static final int YELLOW = 16776960;
    public static final int BLUE = 255;
    public static final int ORANGE = 16734720;
    private static Random random = new Random();

    /**
     * Loads from the /images/ resource folder; on failure it prints a message and returns null, so
     * callers must check the result.
     */
    public static Image loadImage(final String filename) {
        Image image = null;
        try {
            image = Image.createImage("/images/" + filename);
        }
        catch (Exception e) {
            System.out.print("image file " + filename + " not found!");
        }
        return image;
    }

    public static void drawDefaultText(final Graphics g, final String text, final int x, final int y) {
        // The large bold system font stays set on g for any later text drawn with it.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString(text, x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY, 0);
    }

    public static void drawSpriteAligned(final Graphics g, final Image image, final int x, final int y, final int index, final int frameWidth, final int frameHeight, final int boxWidth, final int boxHeight, final byte align) {
        // The chosen frame of a horizontal strip is cut out and placed in the box.
        // The clip reset undoes the clip drawImageInBox leaves behind.
        drawImageInBox(g, Image.createImage(image, index * frameWidth, 0, frameWidth, frameHeight, 0), x, y, frameWidth, frameHeight, boxWidth, boxHeight, align);
        g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
    }

    /**
     * Shows frame index of a horizontal strip: the clip is one frame wide at (x, y), and the image
     * is shifted left by index*frameWidth, so with index 2 and 16-pixel frames the strip starts 32
     * pixels left of x.
     */
    public static void drawImageClipped(final Graphics g, final Image image, final int x, final int y, final int index, final int frameWidth, final int frameHeight) {
        g.setClip(x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY, frameWidth, frameHeight);
        g.drawImage(image, x + GraphicsUtil.offsetX - index * frameWidth, y + GraphicsUtil.offsetY, 0);
        g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
    }

    /**
     * Grid version of drawImageClipped: with 10 by 12 frames, cell (col, row) is shifted left
     * 10*col and up 12*row under a one-cell clip.
     */
    public static void drawImageCell(final Graphics g, final Image image, final int x, final int y, final int col, final int row, final int pad, final int frameWidth, final int frameHeight) {
        final int cellY = row * frameHeight;
        final int cellX = col * frameWidth;
        g.setClip(x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY, frameWidth, frameHeight);
        g.drawImage(image, x + GraphicsUtil.offsetX - cellX, y + GraphicsUtil.offsetY - cellY, 0);
        g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
    }

    /**
     * Shows the clipWidth by clipHeight region starting at source pixel (srcX, srcY), placed at
     * (x, y).
     */
    public static void drawImageOffset(final Graphics g, final Image image, final int x, final int y, final int srcX, final int srcY, final int clipWidth, final int clipHeight) {
        g.setClip(x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY, clipWidth, clipHeight);
        g.drawImage(image, x + GraphicsUtil.offsetX - srcX, y + GraphicsUtil.offsetY - srcY, 0);
        g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
    }

    /**
     * Vertical-strip version of drawImageClipped: the image is shifted up frame*frameHeight so
     * that row falls inside the clip.
     */
    public static void drawImageStacked(final Graphics g, final Image image, final int x, final int y, final int frame, final int frameWidth, final int frameHeight) {
        g.setClip(x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY, frameWidth, frameHeight);
        g.drawImage(image, x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY - frame * frameHeight, 0);
        g.setClip(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
    }

    // A coordinate of -1000 centers the image on the canvas along that axis.
    public static void drawImageAt(final Graphics g, final Image image, int x, int y) {
        if (x == -1000) {
            // With a 240-pixel canvas and a 100-pixel image, x becomes 70.
            x = (GameCanvas.canvasWidth - image.getWidth()) / 2;
        }
        if (y == -1000) {
            y = (GameCanvas.canvasHeight - image.getHeight()) / 2;
        }
        g.drawImage(image, x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY, 0);
        // Stores the centered position without the offset.
        GraphicsUtil.lastX = x;
        GraphicsUtil.lastY = y;
    }

    public static void drawImageInBox(final Graphics g, final Image image, final int boxX, final int boxY, final int imgWidth, final int imgHeight, final int boxWidth, final int boxHeight, final byte alignment) {
        int x = boxX;
        int y = boxY;
        // Box 100 wide at x 20 with a 40-wide image gives x = 20 + 30 = 50; an image larger than
        // the box can push x or y below 0, which is raised to 0.
        if (alignment == ALIGN_CENTER) {
            x = boxX + (boxWidth - imgWidth) / 2;
            if (x < 0) {
                x = 0;
            }
            y = boxY + (boxHeight - imgHeight) / 2;
            if (y < 0) {
                y = 0;
            }
        }
        // The clip is left narrowed to the image, so callers such as drawSpriteAligned reset it
        // afterwards.
        g.setClip(x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY, imgWidth, imgHeight);
        g.drawImage(image, x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY, 0);
        // Records the box corner, not the aligned image position.
        GraphicsUtil.lastX = boxX;
        GraphicsUtil.lastY = boxY;
    }

    // Draws a zero-padded number using one frame of the sheet per digit.
    public static void drawNumber(final Graphics g, final Image sheet, final int number, int startX, final int startY, final int colWidth, final int digitCount, final int baseFrame, final short frameWidth, final short frameHeight) {
        // A negative number or digit count draws nothing.
        if (digitCount >= 0 && number >= 0) {
            final String numStr = "" + number;
            String zeroPad = "";
            // Adds zeros until digitCount is reached, so 42 with 4 digits becomes 0042; a longer
            // number is drawn in full.
            for (int i = numStr.length(); i < digitCount; ++i) {
                zeroPad += '0';
            }
            final String padded = zeroPad + number;
            if (startX == -1000) {
                // Centers the whole padded string: 4 digits of width 10 on a 240-pixel canvas
                // start at 100.
                startX = (GameCanvas.canvasWidth - padded.length() * colWidth) / 2;
            }
            for (int j = 0; j < padded.length(); ++j) {
                // Digit d uses frame baseFrame + d, so the ten digit frames must lie side by side
                // in the sheet starting at baseFrame.
                final int digitFrame = baseFrame + Integer.parseInt("" + padded.charAt(j));
                drawImageClipped(g, sheet, startX + j * colWidth, startY, digitFrame, frameWidth, frameHeight);
            }
        }
    }

    public static void drawTextOutlined(final Graphics g, final String text, int x, int y) {
        // Measured with GameCanvas.font, so centering only lines up when g draws in that font.
        final int w = GameCanvas.font.stringWidth(text);
        final int h = GameCanvas.font.getHeight();
        if (x == -1000) {
            x = (GameCanvas.canvasWidth - w) / 2;
        }
        if (y == -1000) {
            y = (GameCanvas.canvasHeight - h) / 2;
        }
        y += GraphicsUtil.offsetY;
        x += GraphicsUtil.offsetX;
        // Saved because the black outline copies overwrite g's color.
        final int outColor = g.getColor();
        g.setColor(0);
        g.drawString(text, x - 1, y - 1, 0);
        g.drawString(text, x + 1, y - 1, 0);
        g.drawString(text, x - 1, y + 1, 0);
        g.drawString(text, x + 1, y + 1, 0);
        g.setColor(outColor);
        g.drawString(text, x, y, 0);
        GraphicsUtil.lastX = x;
        GraphicsUtil.lastY = y;
    }

    public static void drawRectFrame(final Graphics g, final int x, final int y, final int width, final int height) {
        g.drawRect(x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY, width, height);
    }

    /**
     * Places a label beside a box at (x, y): ALIGN_CENTER centers it horizontally 2 pixels below
     * the box, ALIGN_RIGHT centers it vertically 2 pixels to the right, and other values draw at
     * (x, y).
     */
    public static void drawTextAligned(final Graphics g, int x, int y, final int boxWidth, final int boxHeight, final String text, final byte alignment) {
        final int w = GameCanvas.font.stringWidth(text);
        final int h = GameCanvas.font.getHeight();
        if (alignment == ALIGN_CENTER) {
            // Both branches yield the centered x; a 30-wide box with 50-wide text moves x left by
            // 10.
            if (boxWidth - w < 0) {
                x -= (w - boxWidth) / 2;
            }
            else {
                x += (boxWidth - w) / 2;
            }
            y = y + boxHeight + 2;
        }
        else if (alignment == ALIGN_RIGHT) {
            if (boxHeight - h < 0) {
                y -= (h - boxHeight) / 2;
            }
            else {
                y += (boxHeight - h) / 2;
            }
            x = x + boxWidth + 2;
        }
        // Style -1 skips the shadow and box, and the null background skips the frame, so plain
        // text is drawn.
        drawTextWithBackground(g, text, x, y, (byte)(-1), null);
        GraphicsUtil.lastX = x;
        GraphicsUtil.lastY = y;
        // Text size is saved for callers placing items around the label.
        GraphicsUtil.lastTextHeight = h;
        GraphicsUtil.lastTextWidth = w;
    }

    /**
     * A non-null background only adds a white frame 3 pixels around the text; the image itself is
     * never drawn.
     */
    public static void drawTextWithBackground(final Graphics g, final String text, int x, int y, final byte style, final Image background) {
        int w = 0;
        int h = 0;
        // Width and height are measured only for an axis being centered.
        if (x == -1000) {
            w = GameCanvas.font.stringWidth(text);
            x = (GameCanvas.canvasWidth - w) / 2;
        }
        if (y == -1000) {
            h = GameCanvas.font.getHeight();
            y = (GameCanvas.canvasHeight - h) / 2;
        }
        if (background != null) {
            g.setColor(255, 255, 255);
            drawRectFrame(g, x - 3, y - 3, GameCanvas.font.stringWidth(text) + 6, GameCanvas.font.getHeight() + 6);
        }
        // Negative styles draw plain text; 0 first draws a white copy one pixel down and right,
        // and STYLE_BOX draws a black filled box with a white frame and 3 pixels of margin.
        if (style >= 0) {
            final int prevColor = g.getColor();
            if (style == STYLE_SHADOW) {
                g.setColor(255, 255, 255);
                drawPlainText(g, text, x + 1, y + 1);
            }
            else if (style == STYLE_BOX) {
                final int sw = GameCanvas.font.stringWidth(text);
                final int sh = GameCanvas.font.getHeight();
                g.setColor(0);
                fillRectOffset(g, x - 3, y - 3, sw + 6, sh + 6);
                g.setColor(255, 255, 255);
                drawRectFrame(g, x - 3, y - 3, sw + 6, sh + 6);
            }
            // Restores the caller's color so the main text keeps it.
            g.setColor(prevColor);
        }
        drawPlainText(g, text, x, y);
        GraphicsUtil.lastX = x;
        GraphicsUtil.lastY = y;
    }

    public static void drawPlainText(final Graphics g, final String text, final int x, final int y) {
        g.drawString(text, x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY, 0);
    }

    /**
     * STYLE_SHADOW draws six shadowColor copies in the rows one pixel above and below the text
     * before drawing it in textColor; g is left set to textColor.
     */
    public static void drawTextShadowed(final Graphics g, final String text, int x, int y, final int textColor, final int shadowColor, final byte style) {
        final int w = GameCanvas.font.stringWidth(text);
        final int h = GameCanvas.font.getHeight();
        if (x == -1000) {
            x = (GameCanvas.canvasWidth - w) / 2;
        }
        if (y == -1000) {
            y = (GameCanvas.canvasHeight - h) / 2;
        }
        // Recorded before the offset is added, unlike drawTextOutlined.
        GraphicsUtil.lastX = x;
        GraphicsUtil.lastY = y;
        y += GraphicsUtil.offsetY;
        x += GraphicsUtil.offsetX;
        if (style == STYLE_SHADOW) {
            g.setColor(shadowColor);
            g.drawString(text, x - 1, y - 1, 0);
            g.drawString(text, x, y - 1, 0);
            g.drawString(text, x + 1, y - 1, 0);
            g.drawString(text, x - 1, y + 1, 0);
            g.drawString(text, x + 1, y + 1, 0);
            g.drawString(text, x, y + 1, 0);
        }
        g.setColor(textColor);
        g.drawString(text, x, y, 0);
    }

    public static void fillRectOffset(final Graphics g, final int x, final int y, final int width, final int height) {
        g.fillRect(x + GraphicsUtil.offsetX, y + GraphicsUtil.offsetY, width, height);
    }

    // Returns the text between openDelim and closeDelim after skipping fieldIndex closing delimiters.
    public static String getDelimitedField(final String source, final char openDelim, final char closeDelim, final int fieldIndex) {
        int searchPos = 0;
        int openPos = 0;
        // For "[a][b][c]" with '[' and ']', index 1 stops at the ']' at 2, the next '[' is at 3,
        // and the result is "b".
        for (int i = 0; i < fieldIndex; ++i) {
            searchPos = source.indexOf(closeDelim, searchPos + 1);
        }
        // Index 0 searches from position 0 so a delimiter at the very start is found.
        searchPos = (fieldIndex == 0) ? -1 : searchPos;
        openPos = source.indexOf(openDelim, searchPos + 1);
        // If no closing delimiter follows, closePos is -1 and substring throws
        // StringIndexOutOfBoundsException.
        final int closePos = source.indexOf(closeDelim, openPos + 1);
        return source.substring(openPos + 1, closePos);
    }

    /**
     * Rejection sampling: each draw falls in 0..max-1 and is retried until it is at least min. For
     * (3, 7), draws of 0 to 2 are thrown away. Equal bounds give min without a draw.
     */
    public static int randomInRange(int min, int max) {
        int result = min;
        boolean validResult = min == max;
        // Reversed bounds are swapped, so (7, 3) behaves like (3, 7).
        if (min >= max) {
            final int swap = max;
            max = min;
            min = swap;
        }
        while (!validResult) {
            // The remainder keeps the sign of nextInt, and Math.abs folds it into 0..max-1.
            result = Math.abs(GraphicsUtil.random.nextInt() % max);
            if (result >= min && result < max) {
                validResult = true;
            }
        }
        return result;
    }

    /**
     * Returns 0 for max 0 instead of dividing by zero; a positive max gives 0..max-1.
     */
    public static int randomBelow(final int max) {
        if (max == 0) {
            return 0;
        }
        return Math.abs(GraphicsUtil.random.nextInt() % max);
    }

    /**
     * Sums charWidth of each character; an empty string gives 0.
     */
    public static int measureText(final String text, final Font font) {
        int totalWidth = 0;
        for (int k = 0; k < text.length(); ++k) {
            final char ch = text.charAt(k);
            totalWidth += font.charWidth(ch);
        }
        return totalWidth;
    }

    /**
     * Draws random indices until each one below dest.length has been picked once, so dest receives
     * the first dest.length elements of src in random order; src must be at least that long.
     */
    public static void shuffle(final short[] dest, final short[] src) {
        int picked = 0;
        final int length = dest.length;
        final boolean[] seen = new boolean[length];
        do {
            final int idx = randomBelow(length);
            if (!seen[idx]) {
                seen[idx] = true;
                dest[picked++] = src[idx];
            }
        } while (picked < length);
    }

    // Nearest-neighbour scaling in 16.16 fixed point: first horizontally, then vertically.
    public static Image scaleImage(final Image src, final int newWidth, final int newHeight) {
        final int oldW = src.getWidth();
        final int oldH = src.getHeight();
        final Image hScaled = Image.createImage(newWidth, oldH);
        Graphics g = hScaled.getGraphics();
        // The step is the source distance per destination pixel in 16.16 form; shrinking 100 to 50
        // gives 131072 (2.0), and starting at half a step makes destination x 0 read source 1 and
        // x 1 read source 3.
        int fixedX = (oldW << 16) / newWidth;
        int acc = fixedX / 2;
        for (int px = 0; px < newWidth; ++px) {
            // The one-pixel clip lets only source column acc>>16 land at px.
            g.setClip(px, 0, 1, oldH);
            g.drawImage(src, px - (acc >> 16), 0, 0);
            acc += fixedX;
        }
        final Image dst = Image.createImage(newWidth, newHeight);
        g = dst.getGraphics();
        // The second pass repeats the sampling per row on the horizontally scaled image.
        fixedX = (oldH << 16) / newHeight;
        acc = fixedX / 2;
        for (int py = 0; py < newHeight; ++py) {
            g.setClip(0, py, newWidth, 1);
            g.drawImage(hScaled, 0, py - (acc >> 16), 0);
            acc += fixedX;
        }
        return dst;
    }

    /**
     * Sets the translation and full-clip size that every drawing method reads.
     */
    public static void setViewport(final int totalOffsetX, final int totalOffsetY, final int width, final int height) {
        GraphicsUtil.offsetX = totalOffsetX;
        GraphicsUtil.offsetY = totalOffsetY;
        GraphicsUtil.screenWidth = width;
        GraphicsUtil.screenHeight = height;
    }

    // Bubble-sorts values in place (1 = ascending, 0 = descending) and returns the original indices in sorted order.
    public static int[] sortIndices(final int[] values, int size, final byte direction) {
        // -1 sorts the whole array; otherwise only the first size values take part.
        if (size == -1) {
            size = values.length;
        }
        final int[] indices = new int[size];
        for (int i = 0; i < size; ++i) {
            indices[i] = i;
        }
        boolean sorted = false;
        // Passes repeat until one makes no swap; ascending {30, 10, 20} ends as {10, 20, 30} with
        // indices {1, 2, 0}. A direction other than 0 or 1 returns the indices unchanged.
        while (!sorted) {
            sorted = true;
            if (direction == 1) {
                for (int j = 0; j < size - 1; ++j) {
                    if (values[j] > values[j + 1]) {
                        final int tempValue = values[j + 1];
                        final int tempIndex = indices[j + 1];
                        values[j + 1] = values[j];
                        indices[j + 1] = indices[j];
                        values[j] = tempValue;
                        indices[j] = tempIndex;
                        sorted = false;
                    }
                }
            }
            else if (direction == 0) {
                for (int j = 0; j < size - 1; ++j) {
                    if (values[j + 1] > values[j]) {
                        final int tempValue = values[j + 1];
                        final int tempIndex = indices[j + 1];
                        values[j + 1] = values[j];
                        indices[j + 1] = indices[j];
                        values[j] = tempValue;
                        indices[j] = tempIndex;
                        sorted = false;
                    }
                }
            }
        }
        return indices;
    }

    /**
     * data[0] is the low byte and data[1] the high byte, so 0x34, 0x12 gives 0x1234.
     */
    public static short readShortLittleEndian(final byte[] data) {
        int low = data[0];
        int high = data[1];
        // Java bytes are signed, so negative values are mapped back to 128..255 before combining.
        if (low < 0) {
            low = 256 + low;
        }
        if (high < 0) {
            high = 256 + high;
        }
        // The cast keeps the sign, so a high byte of 0xFF gives a negative short.
        return (short)(low + (high << 8));
    }

    /**
     * Reads data[0..3] with the first byte most significant; masking each byte with 255 stops sign
     * extension, so 0x00 0x00 0x01 0x02 gives 258.
     */
    public static int readIntBigEndian(final byte[] data) {
        final int mask = 255;
        int result = 0;
        for (int i = 0; i < 4; ++i) {
            result = (result << 8 | (data[i] & mask));
        }
        return result;
    }
}
