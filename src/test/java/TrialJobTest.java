/*
 * Walks the trial gate on a full headless boot. The game must stay at state 1 behind the menu, and
 * the countdown must draw its badge. It then forces the trial to expire, buys, and checks that the
 * game state stays frozen behind the end menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.ui.GameCanvas;

/** Job 2, the trial gate, as the MIDlet starts it. Buying ends the MIDlet, so it has its own JVM. */
public class TrialJobTest {
	@Test
	public void job02TrialMenuBadgeEndMenuAndBuy() {
		Phone.bootGame();
		TrialMenu m = StageGame.overlay;
		assertEquals(TrialMenu.STATE_MENU, m.state);
		assertSame(m.trialMessages, m.lines);
		// Sleeping first shows the game has not moved on during 1.5 seconds behind the menu.
		Phone.sleep(1500);
		assertEquals("the game waits behind the trial menu", 1, GameCanvas.state);

		Phone.pressUntil(Phone.FIRE, () -> m.state == TrialMenu.STATE_COUNTDOWN, "start trial");
		Phone.waitState(21, 15000);
		// The image matches the 176 by 208 device that Phone.boot sets up. Only pixel (1, 1) is
		// read, and its alpha byte is masked off before the compare.
		Image shot = Image.createImage(176, 208);
		m.paint(shot.getGraphics());
		int[] px = new int[1];
		shot.getRGB(px, 0, 1, 1, 1, 1, 1);
		assertEquals("badge drawn", 0xFF5A00, px[0] & 0xFFFFFF);

		m.trialTime = m.countdownTask.elapsed + 1; // time is up in two seconds
		Phone.waitFor(() -> m.mode == TrialMenu.STATE_EXPIRED, 5000, "end of the trial");
		assertEquals(TrialMenu.STATE_MENU, m.state);
		assertSame(m.endMessages, m.lines);
		int frozen = GameCanvas.state;
		Phone.pressUntil(Phone.FIRE, () -> m.state == TrialMenu.STATE_INFO, "buy");
		assertEquals(m.lookup("INFO"), m.textView.text);
		assertEquals("the game stays behind the end menu", frozen, GameCanvas.state);
		Phone.press(Phone.DOWN);
		// DOWN then UP must bring the info text back to its first page.
		Phone.press(Phone.UP);
		assertEquals(0, m.textView.pageIndex);
		Phone.pressUntil(Phone.FIRE, () -> SuperBubble3.game == null, "leave");
	}
}
