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
		// Every ninth run does the slow updates below, then ticks restarts at 0.
		if (ticks >= 9) {
			StageGame.cutsceneCount++;
			if(StageGame.cutsceneCount > 10){
				if(StageGame.menuShown){
					if(StageGame.gameAnim.getFrame() == StageGame.gameAnim.getFrameCount() - 1){
						StageGame.cutsceneState = 3;
					}
				}
				// Pinned at 15 once it passes 10, so the counter cannot grow without bound.
				StageGame.cutsceneCount = 15;
			}
			if (StageGame.thermoLevel < StageGame.thermoMax) {
				thermoTicks++;
				if (thermoTicks == 2) {
					StageGame.thermoLevel -= 0;
					if (StageGame.thermoLevel-- < 0) {
						StageGame.thermoLevel = 0;
					}
					thermoTicks = 0;
				}
			}
			// Score drains one point per cycle except on screen states 22 and 7.
			if (StageGame.screenState != 22 && StageGame.screenState != 7) {
				if (StageGame.totalScore > 0) {
					StageGame.totalScore--;
				} else {
					StageGame.totalScore = 0;
				}
			}
			if (StageGame.totalScore <= 10) {
				StageGame.blinkFlag = true;
			}
			StageGame.thermoPos++;
			ticks = 0;
		}
		// Cleared five runs into each cycle, so a score of 10 or less blinks.
		if (ticks == 5) {
			StageGame.blinkFlag = false;
		}
	}
}
