/**
 * Runs the shared game jobs with this part's canvas field names and 30 as the last level.
 */
public class GameTest extends GameJobs {

    public GameTest() {
        super("grid", "shooter", "colorType", "launcher", "particles", "rowOffset", "dropCounter", "levelComplete", "gameWon", 30);
    }
}
