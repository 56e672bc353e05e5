/**
 * Runs the shared game jobs with this part's canvas field names and 30 as the last level.
 */
public class GameTest extends GameJobs {

    public GameTest() {
        super("grid", "flyingBall", "colorType", "launcher", "effects", "rowOffset", "shotCount", "levelComplete", "gameWon", 30);
    }
}
