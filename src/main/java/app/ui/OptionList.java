/*
 * Lays out and draws a framed list of strings shown a page at a time. setItems stores the items,
 * marks every item enabled, then sizes the box in order: computeWidths from the longest text, then
 * computeSizes from the row count. It then calls setPosition, which can shrink the row count to
 * fit the screen and so needs both results. firstRow acts as a page number and selectedInRow as
 * the row within it, so the current item is firstRow * visibleRows + selectedInRow. moveUp and
 * moveDown change those two values, and paint and getItemY read them.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionList {
  /**
   * Set by moveUp and moveDown to the row selected before the move.
   */
  public int previousIndex;
  public short itemCount;
  public String[] items = null;
  public boolean[] enabled;

  public static final byte ALIGN_CENTER = 4;
  public static final byte ALIGN_NONE = -1;
  public static final byte ALIGN_LEFT = 0;
  public static final byte ALIGN_RIGHT = 1;
  public static final byte ALIGN_TOP = 2;
  public static final byte ALIGN_BOTTOM = 3;
  public static final byte ALIGN_FILL = 5;

  public int left;
  public int top;
  private short boxWidth;
  private short listHeight;
  private String title;
  private short titleLines;
  protected byte style;
  /**
   * A page number rather than a row index: the first item on screen is firstRow * visibleRows.
   */
  protected short firstRow;
  private int visibleRows;
  public int selectedInRow;

  public byte alignment;
  private short rowHeight;
  protected short padding = 2;
  private short textWidth;

  /**
   * Going above row 0 steps back a page, staying on page 0 if already there, and selects the
   * page's last row. For example, with 4 rows, page 1 row 0 goes to page 0 row 3.
   */
  public void moveUp() {
    previousIndex = selectedInRow;

    if (--selectedInRow < 0) {
      if (--firstRow < 0)
        firstRow = 0;

      selectedInRow = visibleRows - 1;
    }
  }

  public void paint(Graphics g, Image bg, boolean drawBackground) {
    // The colour set on g at the call is saved and used for the selected row, so callers set the
    // highlight colour before painting.
    int color = g.getColor();

    if (drawBackground) {
      g.setColor(8098723);
      GraphicsUtil.fillRectOffset(g, left, top, boxWidth, listHeight);
      g.setColor(7582430);
      GraphicsUtil.drawRectFrame(g, left, top, boxWidth, listHeight);
    }

    if (bg != null) {
      GraphicsUtil.drawImageAt(g, bg, left, top);
    }

    if (title != null) {
      g.setColor(255, 255, 255);
      GraphicsUtil.fillRectOffset(g, left + 2, top + 2,
          boxWidth - 3, GameCanvas.originX + 4);
      g.setColor(5212494);
      GraphicsUtil.drawTextWithBackground(g,
        title,
        left + padding * 2 + (textWidth - GameCanvas.font.stringWidth(title)) / 2,
        top + 2,
        (byte) -1,
        null);
      // titleLines is only set here, so getItemY counts the title row only after paint has run
      // with a title.
      titleLines = 1;
    }

    for (int row = 0; row < visibleRows; row++) {
      g.setColor(255, 255, 255);
      // Maps a screen row to an item on the current page; rows at or past itemCount get no normal
      // text.
      int index = firstRow * visibleRows + row;

      if (index < itemCount) {
        GraphicsUtil.drawTextOutlined(
          g, 
          items[index], 
          left + padding * 2 + (textWidth - GameCanvas.font.stringWidth(items[index])) / 2, 
          top + (row + titleLines) * rowHeight + padding * 2);
      }

      // The selected row is drawn again over the normal text, centred by character count times
      // originX rather than by font width.
      if (selectedInRow == row) {
        g.setColor(color);
        GraphicsUtil.drawTextWithBackground(
          g, 
          items[index],
          left + padding * 2 + (textWidth - items[index].length() * GameCanvas.originX) / 2,
          top + (row + titleLines) * rowHeight + padding * 2,
          (byte) -1,
          null);
      }
    }
  }

  /**
   * setItems sets every flag true and nothing here clears one, so this stays true unless a caller
   * changes enabled.
   */
  public boolean isEnabled() {
    return enabled[getSelectedIndex()];
  }

  public int getItemX(int i) {
    if (i >= itemCount) {
      return -1;
    }

    return left + padding * 2 + (textWidth - GameCanvas.font.stringWidth(items[i])) / 2;
  }

  /**
   * Gives the y of item i relative to the current page, counting the title row, so items on other
   * pages fall outside the box. Returns -1 only for indexes at or past itemCount.
   */
  public int getItemY(int i) {
    if (i >= itemCount) {
      return -1;
    }

    return top + (i - firstRow * visibleRows + titleLines) * rowHeight + padding * 2;
  }

  public int getSelectedIndex() {
    return firstRow * visibleRows + selectedInRow;
  }

  /**
   * Below the last row, or past the last item, it moves to the next page if that page has a first
   * item, otherwise back to page 0. previousIndex keeps the row from before the move.
   */
  public void moveDown() {
    previousIndex = selectedInRow;

    if (++selectedInRow >= visibleRows || getSelectedIndex() >= itemCount) {
      // Here selectedInRow + firstRow * visibleRows is the first item of the next page. With 4
      // rows and 6 items, row 3 on page 0 moves to page 1. Row 1 on page 1 moves to row 2, index
      // 6, which fails both checks and returns to page 0.
      if (selectedInRow + firstRow * visibleRows < itemCount) {
        ++firstRow;
      } else {
        firstRow = 0;
      }

      selectedInRow = 0;
    }
  }

  public void setItems(String title, String[] items, int leftX, int topY, int maxRows, byte alignment) {
    this.title = title;
    this.items = items;
    itemCount = (short) items.length;
    enabled = new boolean[itemCount];

    for (int i = 0; i < enabled.length; i++) {
      enabled[i] = true;
    }

    // A maxRows of -1, or one above the item count, shows every item on one page.
    if (maxRows != -1 && maxRows <= itemCount) {
      visibleRows = maxRows;
    } else {
      visibleRows = itemCount;
    }

    selectedInRow = 0;
    computeWidths();
    computeSizes();
    setPosition(leftX, topY, alignment);
  }

  /**
   * Row height is one originX plus padding above and below. With padding 2 and originX 12, rows
   * are 16, 5 rows give a height of 84, and a title adds 20 for 104.
   */
  public void computeSizes() {
    rowHeight = (short) (GameCanvas.originX + padding * 2);
    listHeight = (short) (rowHeight * visibleRows + padding * 2);

    if (title != null) {
      listHeight = (short) (listHeight + (rowHeight + padding * 2));
    }
  }

  public void setPosition(int leftX, int topY, int alignment) {
    left = leftX;
    top = topY;

    // ALIGN_RIGHT docks the box to the top-right corner with a 1-pixel margin.
    if (alignment == ALIGN_RIGHT) {
      left = GameCanvas.screenWidth - boxWidth - 1;
      top = 1;
    } else if (alignment == ALIGN_CENTER) {
      left = (GameCanvas.screenWidth - boxWidth) / 2;
      top = (GameCanvas.screenHeight - listHeight) / 2;
    }

    // When the box runs past the screen bottom, the row count shrinks to what fits below top and
    // the height is recomputed; screenHeight 100, top 10 and rows of 16 give 5 rows. A centred box
    // is then centred again with its new height.
    if (top + listHeight > GameCanvas.screenHeight) {
      visibleRows = (short) ((GameCanvas.screenHeight - top) / rowHeight);
      computeSizes();

      if (alignment == ALIGN_CENTER) {
        top = (GameCanvas.screenHeight - listHeight) / 2;
      }
    }
  }

  /**
   * Only stores the value; setItems and setPosition take alignment as a parameter and do not read
   * this field.
   */
  public void setAlignment(byte alignment) {
    this.alignment = alignment;
  }

  public void setSelectedInRow(int index) {
    selectedInRow = index;
  }

  /**
   * Width is measured in characters times originX. After sortIndices, lengths[0] is taken as the
   * widest item, and a longer title replaces it. textWidth adds padding on both sides and boxWidth
   * twice that, so 6 characters, originX 12 and padding 2 give 76 and 80.
   */
  public void computeWidths() {
    int[] lengths = new int[itemCount];

    for (int i = 0; i < itemCount; i++) {
      lengths[i] = items[i].length();
    }

    GraphicsUtil.sortIndices(lengths, -1, (byte) 0);

    if (title != null && title.length() > lengths[0]) {
      lengths[0] = title.length();
    }

    textWidth = (short) (GameCanvas.originX * lengths[0] + padding * 2);
    boxWidth = (short) (GameCanvas.originX * lengths[0] + padding * 4);
  }
}
