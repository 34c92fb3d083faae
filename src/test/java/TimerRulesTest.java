/*
 * Checks the cycle rules of GameTimerTask by calling run directly with no timer thread, from
 * statics reset before each test. Each check counts runs: nine runs make one cycle, and effects
 * fall on whole cycles or partway through one.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** GameTimerTask: the 100 ms tick behind the time counter, its blink, the thermometer and the idle count. */
public class TimerRulesTest {
    GameTimerTask task;

    @Before
    public void fresh() {
        task = new GameTimerTask();
        // State 5 is the one where time drains; states 22 and 7 hold it (see
        // timeHoldsWhilePausedOrInHelp).
        StageGame.state = 5;
        StageGame.totalScore = 50;
        StageGame.thermoLevel = 0;
        StageGame.thermoMax = 100;
        StageGame.badCount = 0;
        StageGame.blinkFlag = false;
        StageGame.stageStarted = false;
    }

    void run(int times) {
        for (int k = 0; k < times; k++) {
            task.run();
        }
    }

    @Test
    public void timeDrainsOncePerNineRuns() {
        StageGame.timerCycles = 0;
        run(8);
        assertEquals(50, StageGame.totalScore);
        run(1);
        assertEquals(49, StageGame.totalScore);
        assertEquals(1, StageGame.badCount);
        assertEquals(1, StageGame.timerCycles);
        run(9);
        assertEquals(48, StageGame.totalScore);
    }

    @Test
    public void timeHoldsWhilePausedOrInHelp() {
        // Eighteen runs are two full cycles, and the counter must not move in either state.
        for (byte s : new byte[] {22, 7}) {
            StageGame.state = s;
            run(18);
            assertEquals("state " + s, 50, StageGame.totalScore);
        }
    }

    @Test
    public void counterBlinksAtTenOrLess() {
        // 12 drains to 11 after one cycle, which does not blink; the second cycle reaches 10 and
        // blinks; five more runs turn the blink off.
        StageGame.totalScore = 12;
        run(9);
        assertFalse(StageGame.blinkFlag);
        run(9);
        assertEquals(10, StageGame.totalScore);
        assertTrue(StageGame.blinkFlag);
        run(5);
        assertFalse("blink goes off mid-cycle", StageGame.blinkFlag);
    }

    @Test
    public void thermometerCoolsEverySecondCycleUnlessFull() {
        StageGame.thermoLevel = 30;
        run(9);
        // The first cycle leaves 30 and the second cools it to 29; at thermoMax, 36 runs (four
        // cycles) change nothing.
        assertEquals(30, StageGame.thermoLevel);
        run(9);
        assertEquals(29, StageGame.thermoLevel);
        StageGame.thermoLevel = 100;
        run(36);
        assertEquals(100, StageGame.thermoLevel);
        StageGame.thermoLevel = 0;
        run(18);
        assertEquals("an empty thermometer stays at 0", 0, StageGame.thermoLevel);
    }

    @Test
    public void idleCountIsPinnedAtFifteenPastTen() {
        StageGame.badCount = 10;
        run(9);
        // One cycle takes 10 to 15, not to 11.
        assertEquals(15, StageGame.badCount);
    }
}
