/*
 * Checks TrialMenu without a device: it loads configs from the classpath and runs CountdownTask by
 * hand, one run per counted second.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** TrialMenu: the shipped trial config and the end of the countdown. */
public class TrialRulesTest {
    @Test
    public void shippedConfigStartsAFiveMinuteTrial() {
        TrialMenu m = new TrialMenu();
        assertTrue(m.loadConfig("/trial.txt"));
        assertEquals(2, m.demoLevel);
        assertEquals(300, m.trialTime);
        assertSame(m.trialMessages, m.lines);
        assertEquals(TrialMenu.STATE_MENU, m.state);
    }

    @Test
    public void countdownPastTheTrialTimeSwitchesToTheEndMenu() {
        TrialMenu m = new TrialMenu();
        m.loadConfig("/trial.txt");
        m.state = TrialMenu.STATE_COUNTDOWN;
        m.countingDown = true;
        TrialMenu.CountdownTask task = new TrialMenu.CountdownTask(m);
        // 300 runs match trialTime 300 and still count down; the 301st ends the trial.
        for (int s = 0; s < 300; s++) {
            task.run();
        }
        assertEquals(TrialMenu.STATE_COUNTDOWN, m.state);
        task.run();
        assertEquals(TrialMenu.STATE_MENU, m.state);
        assertEquals(TrialMenu.STATE_EXPIRED, m.mode);
        assertSame(m.endMessages, m.lines);
        // A fresh TrialMenu's first end line is the reference, so any minutes written into the
        // text would differ.
        assertEquals("no minutes written into the end message", new TrialMenu().endMessages[0], m.lines[0]);
        assertFalse(m.countingDown);
    }

    @Test
    public void noTrialWithoutDemoOrWithDemoZero() {
        // Both configs must refuse a trial: one has no demo entry, the other sets demo to 0.
        assertFalse(new TrialMenu().loadConfig("/rules/trial_nodemo.txt"));
        assertFalse(new TrialMenu().loadConfig("/rules/trial_demo0.txt"));
    }
}
