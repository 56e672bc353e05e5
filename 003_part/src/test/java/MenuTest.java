/**
 * Runs only the shared menu jobs, under this part's names for the selection, score-shown and sound
 * fields.
 */
public class MenuTest extends MenuJobs {

    public MenuTest() {
        super("selectedItem", "showingScore", "soundEnabled");
    }
}
