/*
 * Turns every ninth run into one game cycle. Each cycle raises badCount, decays thermoLevel every
 * second cycle while it is below thermoMax, and drains one score point. A score of 10 or less sets
 * blinkFlag, and run five of the next cycle clears it.
 */
import java.util.TimerTask;

public class GameTimerTask extends TimerTask {

	int ticks;
	int thermoTicks;

	public GameTimerTask() {
		ticks = 0;
		thermoTicks = 0;
	}

	public void run() {
		ticks++;
		if (ticks >= 9) {
			StageGame.badCount++;
			if(StageGame.badCount > 10){
				if(StageGame.stageStarted){
					if(StageGame.gameAnim.getFrame() == StageGame.gameAnim.getFrameCount() - 1){
						StageGame.cutsceneState = 3;
					}
				}
				// Once badCount passes 10 it is held at 15, so this branch repeats on every later
				// cycle.
				StageGame.badCount = 15;
			}
			if (StageGame.thermoLevel < StageGame.thermoMax) {
				thermoTicks++;
				if (thermoTicks == 2) {
					if (--StageGame.thermoLevel < 0) {
						StageGame.thermoLevel = 0;
					}
					thermoTicks = 0;
				}
			}
			// Score drains one point per cycle except on the pause and help screens.
			if (StageGame.state != StageGame.STATE_PAUSE && StageGame.state != StageGame.STATE_HELP) {
				if (StageGame.totalScore > 0) {
					StageGame.totalScore--;
				} else {
					StageGame.totalScore = 0;
				}
			}
			if (StageGame.totalScore <= 10) {
				StageGame.blinkFlag = true;
			}
			StageGame.timerCycles++;
			ticks = 0;
		}
		if (ticks == 5) {
			StageGame.blinkFlag = false;
		}
	}
}
