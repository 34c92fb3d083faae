import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import app.ui.BaseMidlet;
import app.ui.GameCanvas;
import org.microemu.MIDletBridge;

/**
 * Drives a MIDlet booted in MicroEmulator's headless mode in this JVM: keys go through the
 * emulator's display (its event queue, beside its own paint calls), the test reads the game's
 * statics and polls them. Not a test itself.
 */
public final class Phone {
	public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, WIN = 48,
			ITEM1 = 49, SOFT1 = -6, SOFT2 = -7;
	/** The states the game went through, as sampled every few ms (see watch). */
	public static final StringBuffer trace = new StringBuffer();

	private Phone() {
	}

	/** Boots the MIDlet class headless, in this JVM and with its classes, and waits for ready. */
	public static void boot(String midlet, BooleanSupplier ready, String... rms) {
		String[] args = { "--rms", rms.length > 0 ? rms[0] : "memory", "--appclassloader", "system",
				"--resizableDevice", "176", "208", midlet };
		Thread t = new Thread(() -> org.microemu.app.Headless.main(args), "headless");
		t.setDaemon(true);
		t.start();
		waitFor(ready, 20000, midlet + " booted");
	}

	/** Boots SuperBubble3 and records its state changes in trace. */
	public static void bootGame(String... rms) {
		boot("SuperBubble3", () -> SuperBubble3.game != null && StageGame.overlay != null, rms);
		Thread w = new Thread(() -> {
			int last = -1;
			while (true) {
				int s = GameCanvas.state;
				if (s != last) {
					trace.append(' ').append(s);
					last = s;
				}
				sleep(3);
			}
		}, "state-watch");
		w.setDaemon(true);
		w.start();
	}

	/** From the trial menu of a fresh boot to the stage map. */
	public static void toMap() {
		pressUntil(FIRE, () -> StageGame.overlay.state == TrialMenu.STATE_COUNTDOWN, "start trial");
		waitFor(() -> GameCanvas.state == 21 || GameCanvas.state == 3 && StageGame.phase == 3, 15000, "sound question or title");
		if (GameCanvas.state == 21) { // asked once per process: firstRun is static
			pressUntil(FIRE, () -> GameCanvas.state != 21, "sound on");
		}
		entry(0);
		pressUntil(FIRE, () -> GameCanvas.state != 3, "start");
		map();
	}

	public static void title() {
		waitFor(() -> GameCanvas.state == 3 && StageGame.phase == 3 && !GameCanvas.loaded, 15000, "title menu");
	}

	/** Moves the title menu to the entry. */
	public static void entry(int index) {
		title();
		while (StageGame.menuIndex != index) {
			int want = (StageGame.menuIndex + 1) % 5;
			pressUntil(RIGHT, () -> StageGame.menuIndex == want, "title entry " + want);
		}
	}

	public static void map() {
		waitFor(() -> GameCanvas.state == 9 && StageGame.phase == 1, 15000, "map");
	}

	/** Starts the stage under the map cursor and waits for its start screen. */
	public static void startStage() {
		map();
		pressUntil(FIRE, () -> GameCanvas.state != 9, "start the stage");
		waitState(18, 10000);
	}

	/** Waits for a new pair at the top of the board. */
	public static void pair() {
		for (int k = 0; k < 2; k++) { // twice: a state switch may show the last pair's flags for a frame
			waitFor(() -> GameCanvas.state == 5 && !GameCanvas.loaded && !StageGame.landed
					&& StageGame.fallOffset < 20, 15000, "a new pair");
			sleep(80);
		}
	}

	/** A press and release of DOWN: the screens that step down take it on the release. */
	public static void down() {
		press(DOWN);
		release(DOWN);
	}

	public static void press(int code) {
		MIDletBridge.getMIDletAccess(BaseMidlet.instance).getDisplayAccess().keyPressed(code);
		sleep(160);
	}

	public static void release(int code) {
		MIDletBridge.getMIDletAccess(BaseMidlet.instance).getDisplayAccess().keyReleased(code);
		sleep(160);
	}

	/** Presses the key until cond holds (a press can land between a frame's read and its reset). */
	public static void pressUntil(int code, BooleanSupplier cond, String what) {
		for (int i = 0; i < 4 && !cond.getAsBoolean(); i++) {
			press(code);
			if (poll(cond, 400)) {
				return;
			}
		}
		waitFor(cond, 1, what);
	}

	public static boolean poll(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(5);
		}
		return true;
	}

	public static void waitFor(BooleanSupplier cond, long ms, String what) {
		if (!poll(cond, ms)) {
			fail("timed out waiting for " + what + "; state " + GameCanvas.state + ", states seen:"
					+ tail());
		}
	}

	public static void waitState(int state, long ms) {
		waitFor(() -> GameCanvas.state == state, ms, "state " + state);
	}

	public static String tail() {
		int n = trace.length();
		return trace.substring(Math.max(0, n - 300));
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
