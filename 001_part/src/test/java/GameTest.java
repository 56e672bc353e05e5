/**
 * Runs the shared game jobs with this part's canvas field names and 20 as the last level.
 */
public class GameTest extends GameJobs {

    public GameTest() {
        super("mtx", "ball", "type", "cannon", "debri", "offset", "shotCount", "level_complete", "win", 20);
    }
}
