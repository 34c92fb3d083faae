/*
 * Checks app.ui widgets and helpers against the fonts and images of the booted UiExample device.
 * Rec stands in for Graphics and logs each draw. Tests then look up an exact "text y colour" or
 * "image y" entry, so both placement and colour are checked.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.DialogBox;
import app.ui.GameCanvas;
import app.ui.GraphicsUtil;
import app.ui.OptionList;
import app.ui.PagedText;

/** Rules of the app.ui library; images and fonts come from the booted example's device (176x208). */
public class UiRulesTest {
	/** Logs each string drawn as "text y colour" and each image as "image y". */
	static class Rec extends Graphics {
		/**
		 * Kept so getColor returns the last colour set, and so each logged string carries the
		 * colour in effect when it was drawn.
		 */
		int color;
		final List<String> log = new ArrayList<>();

		public void setColor(int rgb) {
			color = rgb;
		}

		public void setColor(int r, int g, int b) {
			// Packs the three channels as 0xRRGGBB; (255, 0, 0) gives 0xFF0000.
			color = r << 16 | g << 8 | b;
		}

		public int getColor() {
			return color;
		}

		/**
		 * Ignored, so fills never reach the log.
		 */
		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawString(String s, int x, int y, int anchor) {
			log.add(s + " " + y + " " + color);
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			log.add("image " + y);
		}
	}

	@BeforeClass
	public static void device() {
		// Boots UiExample only for its device; no key input is used.
		Phone.boot("UiExample", () -> UiExample.canvas != null);
	}

	static OptionList fiveItemsThreeRows() {
		OptionList l = new OptionList();
		// Five items with three rows make pages of three and two items.
		l.setItems(null, new String[] { "A", "B", "C", "D", "E" }, 0, 0, 3, OptionList.ALIGN_LEFT);
		return l;
	}

	@Test
	public void scrollArrowStaysInABoxThatStartsLowerDown() {
		DialogBox d = new DialogBox();
		// 32-pixel cells: 3 characters a page, 3 pages, the box from y 100 to 160
		d.show("ABCDEFG", 0, 100, 100, 60, 10, false, 2, false);
		Rec g = new Rec();
		d.drawAndAdvance(g, false, true);
		// The box's top is y 100, so an arrow image logged at 100 is inside it.
		assertTrue(g.log.toString(), g.log.contains("image 100"));
	}

	@Test
	public void spriteFrameOneFillsItsBox() {
		Image strip = Image.createImage(20, 10); // frame 0 red, frame 1 green
		Graphics s = strip.getGraphics();
		s.setColor(0xFF0000);
		s.fillRect(0, 0, 10, 10);
		s.setColor(0x00FF00);
		s.fillRect(10, 0, 10, 10);
		Image shot = Image.createImage(10, 10);
		// Asks for frame 1 of 10 by 10 frames; green at (5, 5) shows frame 1 filled the box, not
		// frame 0.
		GraphicsUtil.drawSpriteAligned(shot.getGraphics(), strip, 0, 0, 1, 10, 10, 10, 10, (byte) 0);
		int[] px = new int[1];
		shot.getRGB(px, 0, 1, 5, 5, 1, 1);
		assertEquals(0x00FF00, px[0] & 0xFFFFFF);
	}

	@Test
	public void movingDownPastTheLastItemOfAShortPageWrapsToTheFirst() {
		OptionList l = fiveItemsThreeRows();
		// Five moves from item 0 go 1, 2, 3, 4 and then wrap back to 0 from the last item of the
		// two-item page.
		for (int i = 0; i < 5; i++) {
			l.moveDown();
		}
		assertTrue(l.isEnabled());
		assertEquals(0, l.getSelectedIndex());
	}

	@Test
	public void selectedItemIsHighlightedOnTheSecondPage() {
		OptionList l = fiveItemsThreeRows();
		for (int i = 0; i < 3; i++) {
			// Three moves select D, the first item of the second page. It must be drawn at its
			// item y in the colour that was set before paint.
			l.moveDown();
		}
		Rec g = new Rec();
		g.setColor(0xFFFF00);
		l.paint(g, null, false);
		assertTrue(g.log.toString(), g.log.contains("D " + l.getItemY(3) + " " + 0xFFFF00));
	}

	@Test
	public void outlinedAndShadowedTextCentreOnTheCanvasHeight() {
		// Given y -1000, both text helpers are expected to draw at this centred y.
		int y = (GameCanvas.canvasHeight - GameCanvas.font.getHeight()) / 2 + GraphicsUtil.offsetY;
		Rec g = new Rec();
		GraphicsUtil.drawTextOutlined(g, "A", 0, -1000);
		GraphicsUtil.drawTextShadowed(g, "B", 0, -1000, 0xFF0000, 0, (byte) -1);
		assertTrue(g.log.toString(), g.log.contains("A " + y + " 0"));
		assertTrue(g.log.toString(), g.log.contains("B " + y + " " + 0xFF0000));
	}

	@Test
	public void pagedTextIsWrappedOnceWhenTheBarTakesItsWidth() {
		PagedText p = new PagedText();
		// 10-pixel cells, 4 columns by 2 rows: two pages, so layout makes room for the bar
		p.configure("xABCDEFGHIJ", 0, 0, 40, 20, 9, false, PagedText.MODE_SCROLLBAR, true);
		assertEquals("ABCDEFGHIJ", p.text);
	}

	@Test
	public void emptyTextLaysOut() {
		// Empty text must lay out in both widgets without throwing.
		new PagedText().configure("", 0, 0, 40, 20, 9, false, PagedText.MODE_SCROLLBAR, false);
		new DialogBox().show("", 0, 0, 40, 20, 9, false, 2, false);
	}

	/**
	 * The timeout fails the test if a one-value range loops forever.
	 */
	@Test(timeout = 2000)
	public void randomInRangeOfOneValueGivesIt() {
		assertEquals(4, GraphicsUtil.randomInRange(4, 4));
	}
}
