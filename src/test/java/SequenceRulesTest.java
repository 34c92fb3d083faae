import static org.junit.Assert.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** SpriteSequence as StageGame plays it: start/win/lose once (states 18, 25, 26 wait for the stop), game/good/bad in a loop. */
public class SequenceRulesTest {
    static SpriteSequence shipped(String name) throws Exception {
        return new SpriteSequence(new Sprite[8], "/images/" + name + ".j2frame");
    }

    @Test
    public void playOnceStopsAfterItsLastFrame() throws Exception {
        SpriteSequence s = shipped("00_start");
        s.start((byte) 0, (byte) 1);
        for (int k = 0; k < 6; k++) {
            s.advance(3L); // 18 ms of the 20 ms frame
        }
        assertEquals(1, s.getState());
        s.advance(3L);
        assertEquals(0, s.getState());
    }

    @Test
    public void loopKeepsRunning() throws Exception {
        SpriteSequence s = shipped("00");
        s.start((byte) 0, (byte) -1);
        for (int k = 0; k < 1000; k++) {
            s.advance(3L);
        }
        assertEquals(1, s.getState());
    }
}
