/*
 * Lays text out on a grid of square cells, one character per cell, split into pages of rows *
 * columns characters. configure must run first: it sets the position, resets the counters and
 * stores mode, then calls layout, which wraps the text through wrapText, counts pages and places
 * the scroll bar. After that, each paint call with force or dirty set advances the animation for
 * the mode (page flashing or a typewriter reveal) or draws a scroll bar. drawPage then renders the
 * current page. movePrevious, nextPage and reset change the page or progress and mark the view
 * dirty so the next paint redraws.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public class PagedText {
  /**
   * Scroll bar width in pixels, which layout takes from the text width when the text spans pages.
   */
  public int scrollStep = 5;

  /**
   * paint draws a scroll bar for MODE_SCROLLBAR and any higher mode such as MODE_OTHER, but only
   * MODE_SCROLLBAR places the bar on the left.
   */
  public static final byte MODE_OTHER = 3;
  public static final byte MODE_FLASH = 0;
  public static final byte MODE_TYPEWRITER = 1;
  public static final byte MODE_SCROLLBAR = 2;
  public static final byte NO_VALUE = -1;

  public int trackColor;
  public int thumbColor;

  public int columns;

  /**
   * Equal to rows * columns, set by layout; character i of a page sits at column i % columns and
   * row i / columns.
   */
  public int charsPerPage;
  public int pageCount;
  public int pageIndex;

  public int width;
  public int height;
  public int rows;

  public String text; // 排版内容文本
  public int left; // 内容框起点 x 坐标
  public int top; // 内容框起点 y 坐标
  public int scrollCounter;
  public int delay;
  public int textLength;
  public boolean finished;
  public boolean looping;
  public boolean skipFirstChar;
  /**
   * Side of one character cell in pixels: the font size passed to configure plus 1, or plus 3 when
   * highlighted.
   */
  public int cellSize;
  /**
   * Horizontal margin that centres the columns within the width; width 120 and cells of 13 give 9
   * columns and an inset of 1.
   */
  public int textInset;

  public int barX;
  public int trackY;
  public int trackLength;
  public int thumbStep;
  public int padding = 5;
  public int mode;
  /**
   * Accumulated by hasElapsed and shared by the flash and typewriter timers; setDelay and
   * configure reset it.
   */
  public int elapsedTicks;
  public boolean dirty;
  public boolean atEnd;
  public boolean highlighted;

  public int scrollOffset;
  public int frameColor;
  public int textColor;
  public int padY;

  public PagedText() {
    delay = 100;
  }

  public void configure(String content, // 排版内容
      int x, // 内容框起点的 x 坐标
      int y, // 内容框起点的 y 坐标
      int width, // 内容框宽度
      int height, // 内容框高度
      int fontSize, // 字体大小
      boolean highlighted,
      int mode, // 显示模式
      boolean skipFirstChar
  ) {
    // An x or y of -1000 centres the box on that axis of the screen.
    if (x == -1000)
      x = (GameCanvas.screenWidth - width) / 2;
    if (y == -1000)
      y = (GameCanvas.screenHeight - height) / 2;

    // Must come before layout, which reads left and top to place the scroll bar and, in
    // MODE_SCROLLBAR, shifts left.
    setPosition(x, y);
    elapsedTicks = 0;
    this.skipFirstChar = skipFirstChar;
    dirty = true;
    pageIndex = 0;
    rows = -1;
    columns = -1;
    text = content;
    delay = 0;
    scrollCounter = 0;
    finished = false;
    looping = false;
    textLength = text.length();
    this.highlighted = highlighted;
    // Stored before layout because layout uses it to choose the side of the scroll bar.
    this.mode = mode;
    if (highlighted)
      fontSize += 3;
    else
      fontSize += 1;
    layout(width, height, fontSize);
    scrollOffset = 0;
    frameColor = 0xFF5A00;
    textColor = 0xFFFFFF;
    trackColor = 0x525050;
    thumbColor = 0xFFFF00;
  }

  public void movePrevious() {
    dirty = true;
    if (--pageIndex < 0) {
      pageIndex = 0;
    }
  }

  /**
   * Each character takes one cell. A '\n' becomes full-width spaces up to the end of its row, e.g.
   * columns 10 at column 13 gives 7 spaces. At a row start it fills a whole blank row. With
   * skipFirstChar set, character 0 is dropped.
   */
  public void wrapText() {
    int step = 1;
    int column = 0;
    String str = "";

    for (int i = 0; i < textLength; i++) {
      char ch = text.charAt(i);
      if (!skipFirstChar || i != 0) {
        if (ch == '\n') {
          // pad the rest of the line with full-width spaces
          int padCount = columns - column % columns;

          for (int j = 0; j < padCount; j++) {
            str += '\u3000';
          }

          column += padCount;
        } else {
          str += ch;
          column += step;
        }
      }
    }

    // Replaces text with the padded form, so running this twice would pad it again; layout
    // restores the original text before its second pass.
    text = str;
    textLength = text.length();
  }

  public boolean hasElapsed(long ms) {
    // Counts calls times GameCanvas.frameDelayMs rather than clock time. With 50 ms frames a 1000
    // ms wait returns true on the 20th call, and the counter then restarts at 0.
    elapsedTicks += GameCanvas.frameDelayMs;

    if (elapsedTicks >= ms) {
      elapsedTicks = 0;
      return true;
    }

    return false;
  }

  public boolean paint(Graphics g, boolean drawBackground, boolean force) {
    int thumbY = 0;

    // Nothing is drawn or advanced unless force or dirty is set, and finished is returned only on
    // a frame that draws.
    if (force || dirty) {
      if (drawBackground) {
        g.setColor(frameColor);
        GraphicsUtil.fillRectOffset(g, left, top, width, height);
        GraphicsUtil.drawRectFrame(g, left, top, width - 1, height - 1);
      }

      if (mode >= MODE_SCROLLBAR) {
        // The thumb is padding pixels tall: at the top of the track on page 0, at the bottom on
        // the last page, and otherwise pageIndex * thumbStep minus padding below trackY. A step of
        // 25 on page 2 gives trackY + 45.
        if (pageCount > 1) {
          if (pageIndex == pageCount - 1) {
            thumbY = top + trackLength - padding;
          } else if (pageIndex >= 1) {
            thumbY = trackY + pageIndex * thumbStep - padding;
          } else {
            thumbY = trackY;
          }

          g.setColor(trackColor);
          GraphicsUtil.fillRectOffset(g, barX, trackY, scrollStep,
              trackLength);
          g.setColor(thumbColor);
          GraphicsUtil.fillRectOffset(g, barX, thumbY, scrollStep, padding);
        }
      } else if (mode == MODE_FLASH) {
        // A single page is held about one second and then reports finished. Longer text steps a
        // page every 500 ms, wrapping when looping or stopping on the last page with finished set.
        if (pageCount <= 1) {
          if (hasElapsed(1000L)) {
            finished = true;
          }
        } else if (hasElapsed(500L)) {
          if (++pageIndex >= pageCount) {
            if (looping) {
              pageIndex = 0;
            } else {
              pageIndex = pageCount - 1;
              finished = true;
            }
          }
        }
      } else if (mode == MODE_TYPEWRITER) {
        if (finished) {
          if (looping && hasElapsed(2000L)) {
            finished = false;
            scrollCounter = 0;
          }
        } else if (hasElapsed(100L)) {
          // One more character is revealed every 100 ms. Once the counter passes the text length,
          // it is clamped to the last character and finished is set; looping restarts it after
          // 2000 ms.
          if (scrollCounter++ >= textLength) {
            finished = true;
            scrollCounter = textLength - 1;
          }
        }
      }

      drawPage(g, pageIndex, highlighted);
      dirty = false;
      return finished;
    }

    return false;
  }

  public void drawPage(Graphics g, int pageIndex, boolean shadowed) {

    if (mode == MODE_TYPEWRITER) {
      // Shows the page holding scrollCounter, from its first character through scrollCounter; 20
      // characters per page and scrollCounter 27 give page 1 and characters 20 to 27.
      int page = scrollCounter / charsPerPage;
      int visibleCount = scrollCounter % charsPerPage + 1;
      int pageStart = page * charsPerPage;

      for (int i = 0; i < visibleCount && i + pageStart < textLength; i++) {
        GraphicsUtil.drawPlainText(g,
            String.valueOf(text.charAt(i + pageStart)),
            left + textInset + i % columns * cellSize,
            top + i / columns * cellSize);
      }

      return;
    }

    // Other modes draw up to one page and stop at the end of the text. Shadowed draws white with
    // STYLE_SHADOW; otherwise textColor is used for both colours.
    for (int i = 0; i < charsPerPage; i++) {
      if (pageIndex * charsPerPage + i >= text.length()) {
        return;
      }

      char ch = text.charAt(this.pageIndex * charsPerPage + i);

      if (shadowed) {
        GraphicsUtil.drawTextShadowed(g,
            String.valueOf(ch),
            left + textInset + i % columns * cellSize,
            top + i / columns * cellSize,
            0,
            0xFFFFFF,
            GraphicsUtil.STYLE_SHADOW
        );
      } else {
        GraphicsUtil.drawTextShadowed(g,
            String.valueOf(ch),
            left + textInset + i % columns * cellSize,
            top + i / columns * cellSize,
            textColor,
            textColor,
            (byte) -1
        );
      }
    }
  }

  /**
   * Past the last page it wraps to page 0 and sets atEnd, which the next call clears, so atEnd
   * marks only the wrapping step.
   */
  public void nextPage() {
    atEnd = false;
    dirty = true;
    if (++pageIndex >= pageCount) {
      atEnd = true;
      pageIndex = 0;
    }
  }

  public void reset() {
    dirty = true;
    scrollCounter = 0;
    finished = false;
  }

  /**
   * Lays out first at the full width. If that needs more than one page, it restores the unwrapped
   * text and lays out again with the width reduced by scrollStep. For example, width 120 and cells
   * of 13 give 9 columns, and the second pass at 115 gives 8 columns and an inset of 5; rows and
   * columns are never below 1.
   */
  public void layout(int width, // 内容框宽度
      int height, // 内容框高度
      int cellSize// 字体大小
  ) {
    this.width = width;
    rows = height / cellSize;
    if (rows == 0)
      rows = 1;
    columns = this.width / cellSize;
    if (columns == 0)
      columns = 1;
    charsPerPage = rows * columns;
    textInset = (width - columns * cellSize) / 2;
    this.cellSize = cellSize;
    String content = text;
    wrapText();
    // Rounds up, so 25 characters at 20 per page give 2 pages.
    pageCount = textLength / charsPerPage;
    if (textLength % charsPerPage > 0)
      ++pageCount;

    if (pageCount > 1) {
      // more than one page: make room for the scroll bar and lay out the given text again
      pageCount = 0;
      text = content;
      textLength = text.length();
      this.width -= scrollStep;
      rows = height / cellSize;
      if (rows == 0)
        rows = 1;
      columns = this.width / cellSize;
      if (columns == 0)
        columns = 1;
      charsPerPage = rows * columns;
      textInset = (this.width - columns * cellSize) / 2;
      this.cellSize = cellSize;
      wrapText();
      pageCount = textLength / charsPerPage;
      if (textLength % charsPerPage > 0)
        ++pageCount;
    }

    this.height = height;

    // MODE_SCROLLBAR puts the bar at the old left edge and moves the text right by scrollStep;
    // other modes put it just right of the text area.
    if (mode == MODE_SCROLLBAR) {
      barX = left;
      left += scrollStep;
    } else {
      barX = left + this.width;
    }

    trackY = top;
    trackLength = height;
    // For example, trackLength 100 and 5 pages give a 25-pixel step. One page, or none for an
    // empty text, steps the whole track.
    if (pageCount >= 2)
      thumbStep = trackLength / (pageCount - 1);
    else
      thumbStep = trackLength;
  }

  public void setColors(int frameColor, int textColor, int trackColor,
      int thumbColor) {
    this.frameColor = frameColor;
    this.textColor = textColor;
    this.trackColor = trackColor;
    this.thumbColor = thumbColor;
  }

  /**
   * Also restarts the hasElapsed counter.
   */
  public void setDelay(int ms) {
    elapsedTicks = 0;
    delay = ms;
  }

  public void setLooping(boolean flag) {
    looping = flag;
  }

  public void setPosition(int leftX, int topY) {
    left = leftX;
    top = topY;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }
}
