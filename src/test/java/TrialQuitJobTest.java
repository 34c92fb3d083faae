import org.junit.Test;

/** Job 2, the end menu's quit entry: it ends the MIDlet, so it has its own JVM. */
public class TrialQuitJobTest {
	@Test
	public void job02EndMenuQuitEndsTheMidlet() {
		Phone.bootGame();
		TrialMenu m = StageGame.overlay;
		Phone.pressUntil(Phone.FIRE, () -> m.state == TrialMenu.STATE_COUNTDOWN, "start trial");
		m.trialTime = 0;
		Phone.waitFor(() -> m.mode == TrialMenu.STATE_EXPIRED, 5000, "end of the trial");
		Phone.pressUntil(Phone.DOWN, () -> m.selected == 1, "quit entry");
		Phone.pressUntil(Phone.FIRE, () -> SuperBubble3.game == null, "quit");
	}
}
