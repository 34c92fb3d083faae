/*
 * Checks the save record through the emulator's RMS, which is why the game is booted headless
 * first. record() reads the first record of the store named by saveKeys[0] as big-endian ints;
 * PlayJobsTest uses it too. The test writes a distinct pattern into the four per-stage arrays,
 * saves, and checks the layout of four ints per stage. It then zeroes the arrays and loads them
 * back.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The save record (RMS "SCORE2"); it needs the emulator's RMS, so the MIDlet is booted headless. */
public class SaveRulesTest {
    @BeforeClass
    public static void boot() {
        Phone.bootGame();
    }

    static int[] record() throws Exception {
        // With false the store is not created, so openRecordStore throws if nothing was saved yet.
        RecordStore rs = RecordStore.openRecordStore(StageGame.saveKeys[0], false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // Any trailing bytes short of a full int are not read.
        int[] ints = new int[data.length / 4];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = in.readInt();
        }
        return ints;
    }

    @Test
    public void recordHoldsFourIntsPerStageAndReadsBackTheSame() throws Exception {
        for (int i = 0; i < 15; i++) {
            // Each array gets its own pattern so a swapped field shows up. Stage 4, for example,
            // becomes unlocked 0, best 4015, clear 0 and rank 4.
            StageGame.stageUnlocked[i] = (byte) (i % 2);
            StageGame.stageBest[i] = 1000 * i + 15;
            StageGame.clearFlags[i] = (byte) (i % 3 == 0 ? 1 : 0);
            StageGame.stageRanks[i] = (byte) (i % 6);
        }
        byte[] unlocked = StageGame.stageUnlocked.clone(), clear = StageGame.clearFlags.clone(), ranks = StageGame.stageRanks.clone();
        int[] best = StageGame.stageBest.clone();
        StageGame.saveData(StageGame.saveKeys[0]);

        int[] rec = record();
        // 60 ints are 15 stages times four.
        assertEquals(60, rec.length);
        for (int i = 0; i < 15; i++) {
            assertEquals(unlocked[i], rec[4 * i]);
            assertEquals(best[i], rec[4 * i + 1]);
            assertEquals(clear[i], rec[4 * i + 2]);
            assertEquals(ranks[i], rec[4 * i + 3]);
        }

        Arrays.fill(StageGame.stageUnlocked, (byte) 0);
        Arrays.fill(StageGame.stageBest, 0);
        Arrays.fill(StageGame.clearFlags, (byte) 0);
        Arrays.fill(StageGame.stageRanks, (byte) 0);
        assertTrue(StageGame.loadData(StageGame.saveKeys[0]));
        assertArrayEquals(unlocked, StageGame.stageUnlocked);
        assertArrayEquals(best, StageGame.stageBest);
        assertArrayEquals(clear, StageGame.clearFlags);
        assertArrayEquals(ranks, StageGame.stageRanks);
    }

}
