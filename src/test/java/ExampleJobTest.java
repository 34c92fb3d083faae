/*
 * Drives the UiExample MIDlet through Phone, booting until the canvas and its first sheet frame
 * exist. Key presses then turn a help page forward and back, move the list selection and step to
 * the sheet's second frame, checking ExampleCanvas fields after each.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 21: the app.ui example MIDlet; each control draws and answers UP and DOWN. */
public class ExampleJobTest {
	@Test
	public void job21DialogListAndSheetAnswerTheirKeys() {
		Phone.boot("UiExample", () -> UiExample.canvas != null && UiExample.canvas.frame != null);
		ExampleCanvas c = UiExample.canvas;
		// With a single-page help text, DOWN could never reach pageIndex 1.
		assertTrue(c.dialog.pageTotal > 1);
		Phone.pressUntil(Phone.DOWN, () -> c.dialog.pageIndex == 1, "next help page");
		Phone.pressUntil(Phone.UP, () -> c.dialog.pageIndex == 0, "previous help page");
		Phone.pressUntil(Phone.FIRE, () -> c.shown == 1, "the list");
		Phone.pressUntil(Phone.DOWN, () -> c.list.getSelectedIndex() == 1, "second entry");
		Phone.pressUntil(Phone.FIRE, () -> c.shown == 2, "the sheet frame");
		Phone.pressUntil(Phone.DOWN, () -> c.frameIndex == 1, "second frame");
		// Checks that getFrame(1) returned the 32-pixel-wide second frame.
		assertEquals(32, c.frame.getWidth());
	}
}
