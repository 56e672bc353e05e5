public class GameTest extends GameJobs {

    public GameTest() {
        super("grid", "flyingBall", "colorType", "launcher", "effects", "rowOffset", "shotCount", "levelComplete", "gameWon", 30);
    }

    /** The full-screen game gets the left soft key itself. */
    @Override
    protected void back(GameCanvas screen) {
        screen.keyPressed(-6);
    }
}
