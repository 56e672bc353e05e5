import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Inicializuje aplikaci (vytvari canvasy), obstarava
 * zobrazeni okna splash screen a nahrani modulu pro kresleni
 * herniho pole a zpracovani logiky.
 * Vytahuje data z RS, rizeni zvuku.
 */
public class GameMIDlet extends MIDlet implements CommandListener {

    // singleton instance
    private static GameMIDlet instance;

    // odkaz na canvas s vlastni logikou hry
    private GameCanvas gameScreen;

    // odkaz na menu
    private MenuCanvas menuScreen;

    // odkaz na panel s napovedou
    private Displayable helpScreen;

    // herni vlakno
    private Thread gameThread;

    // indikuje, ze inicializace aplikace v startApp probehla
    public volatile boolean started = false;
    // ukladane udaje v zaznamu BAMdata
    private int highScore;
    private boolean soundEnabled;

    // prikaz navratu do menu
    public Command backCommand;

    public GameMIDlet() {
        instance = this;
        this.backCommand = new Command("back", Command.BACK, 1);
    }


    /**
     * Metoda propojena s MIDlet, vola se pri spusteni nebo navraceni z pozadi (po pause)
     * zajistuje, ze herni logika zacne fungovat jen jednou.
     */
    public final void startApp() throws MIDletStateChangeException {
        // startApp runs again after every resume from pause; this null check makes the splash,
        // record-store load and help form happen only once, so the first call alone does setup.
        if (this.gameScreen == null) {
            // Setup the loading screen and start its thread
            SplashCanvas splashCanv = new SplashCanvas();
            Display.getDisplay(this).setCurrent(splashCanv);
            Thread splashThread = new Thread(splashCanv);
            splashThread.start();

            // Setup the game screen
            this.gameScreen = new GameCanvas(this);

            // načtení dat z RS
            ByteArrayInputStream strByteArrayInputStream;
            DataInputStream datInputStream;
            ByteArrayOutputStream strByteArrayOutputStream;
            DataOutputStream datOutputStream;
            // Any RecordStoreException is swallowed, so on failure highScore stays 0 and
            // soundEnabled stays false (the field default), and the sound manager is then
            // disabled.
            try {
                //creates the record store
                RecordStore rs = RecordStore.openRecordStore("BAMdata", true);

                // pokud neexistuje
                if (rs.getNumRecords() == 0) {
                    // inicializace bazovych hodnot
                    this.highScore = 0;
                    this.soundEnabled = true;

                    // naplneni a ulozeni zaznamu zvuk (zap/vyp)
                    strByteArrayOutputStream = new ByteArrayOutputStream();
                    datOutputStream = new DataOutputStream(strByteArrayOutputStream);
                    try {
                        datOutputStream.writeBoolean(this.soundEnabled);
                    }catch(IOException ioe) {}
                    byte soundvals[] = strByteArrayOutputStream.toByteArray();
                    rs.addRecord(soundvals, 0, soundvals.length);


                    // naplneni a ulozeni zaznamu nejvetsi dosazene skore
                    strByteArrayOutputStream = new ByteArrayOutputStream();
                    datOutputStream = new DataOutputStream(strByteArrayOutputStream);
                    try {
                        datOutputStream.writeInt(this.highScore);
                    }catch(IOException ioe) {}

                    byte mResult[] = strByteArrayOutputStream.toByteArray();
                    rs.addRecord(mResult, 0, mResult.length);
                } // pokud zaznamy jiz existuji
                else {
                    // cteme zaznam zvuk (ten je prvni)
                    byte[] soundrec = rs.getRecord(1);
                    // If a record is shorter than expected, readBoolean or readInt throws and the
                    // field keeps its previous value.
                    strByteArrayInputStream = new ByteArrayInputStream( soundrec );
                    datInputStream = new DataInputStream( strByteArrayInputStream );
                    try {
                        this.soundEnabled = datInputStream.readBoolean();
                    }catch (IOException ioe){}
                    // cteme zaznam nejvetsi dosazene skore (ten je druhy)
                    byte[] data = rs.getRecord(2);
                    strByteArrayInputStream = new ByteArrayInputStream( data );
                    datInputStream = new DataInputStream( strByteArrayInputStream );
                    try {
                        this.highScore = datInputStream.readInt();
                    }catch(IOException ioe){}
                }

                // Close the record store
                rs.closeRecordStore();

            } catch (RecordStoreException e) {
            }

            // nastaveni počátečních hodnot soundmanageru
            SoundManager.getInstance().enabled = this.soundEnabled;

            // The help form is built only here, so showHelp before startApp would display null.
            buildHelpScreen();

            // started is set even when loading the record store failed.
            this.started = true;
        }
    }

    /**
     * Metoda propojena s MIDlet, vola se pri pozastaveni (presunuti aplikace do pozadi )
     */
    public final void pauseApp() {
        // nic nedelame
    }

    /**
     * Metoda propojena s MIDlet, vola se pri ukonceni applikace
     */
    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Spusti herni canvas a jeho vlakno, po konci hry nejdrive resetuje level
     */
    public final void startGame() {
        // After a finished game the level is reset before a fresh thread is started; a paused game
        // keeps its state and just gets a new thread on the same canvas.
        if(this.gameScreen.gameOver)
            this.gameScreen.resetLevel();
        // staci ponechat puvodni canvas a spustit jeho vlakno a nastavit jej na aktivni display
        this.gameThread = new Thread(this.gameScreen);

        Display.getDisplay(this).setCurrent(this.gameScreen);
        this.gameThread.start();
    }

    /**
     * Zobrazi menu a preda mu data z RS
     */
    public final void showMenu() {
        // The menu is created lazily and reused; it is given the current score and sound flag each
        // time it is shown, so changes made elsewhere appear without rebuilding it.
        if(this.menuScreen == null)
            this.menuScreen = new MenuCanvas();
        // predani dat z RS do menu
        this.menuScreen.setScoreAndSound(this.highScore, this.soundEnabled);
        Display.getDisplay(this).setCurrent(this.menuScreen);
    }

    /**
     * Zobrazi panel napovedy
     */
    public final void showHelp() {
        Display.getDisplay(this).setCurrent(this.helpScreen);
    }


    /**
     * Metoda inicializuje panel napovedy
     */
    private void buildHelpScreen() {
        Form f = new Form("Help");

        f.append("Pomoci joysticku vlevo/vpravo " +
                "(klavesy 4/6) ovladate smer sipky v dolni casti obrazovky, ktera vystreluje barevnou kulicku (joysticku nahoru nebo klavesa 2). " +
                "Vasim cilem je odstranit vsechny kulicky z hraciho pole. Toho dosahnete pokud trefite minimalne dve stejne barevne kulicky jako je aktualne " +
                "vystrelena. Tyto kulicky pak nasledne odpadnou. Pokud by na hraci plose zustali nejake neprichycene kulicky (nejsou napojeny na kulicky " +
                "spojene s horni deskou hraciho pole), odpadnou take. Aby vase hra byla snadnejsi, vzdy vidite na pate sipky nasledujici kulickou, " +
                "kterou budete priste vystrelovat. Jakmile kompletne vycistite herni pole, uspesne jste tak splnili dany level a postupujete do dalsiho. " +
                "Cilem hry je dokoncit vsech 30 levelu a to s co nejvyssim score. Za kazdou trojci stejnobarevnych kulicek mate 1 bod. Za kazdou dalsi " +
                "stejnobarevnou kulicku 2 body. A za kazdou neprichycenou kulicku dostanete rovne 3 body. " +
                "\n\n" +
                "Prejeme vam hodne uspechu a zabavy pri hre.");

        f.addCommand(backCommand);
        f.setCommandListener(this);

        this.helpScreen = f;
    }

    /**
     * metoda je volana pri stisknuti back
     */
    public final void commandAction(Command cmd, Displayable displayable) {
        // The same backCommand object is attached to both the help form and the game canvas, so
        // the source displayable decides whether back returns to the menu or ends the game.
        if(displayable == this.helpScreen) {
            if(cmd == this.backCommand) {
                this.showMenu();
            }
        }
        else if(displayable == this.gameScreen) {
            if(cmd == this.backCommand) {
                gameScreen.endGame();
            }
        }
    }

    /**
     * Nastavi promennou ve tride midlet ktera indikuje zda je zvuk zapnuty nebo vypnuty.
     * Tato metoda zajistuje i zapis hodnoty do RS.
     */
    public final void setSoundEnabled(boolean soundEnabled) {
        // The field and the sound manager are updated before writing, so the in-memory setting
        // takes effect even if saving fails.
        this.soundEnabled = soundEnabled;
        // obousmerne nastaveni - i sound manager je informovan
        SoundManager.getInstance().enabled = this.soundEnabled;

        ByteArrayOutputStream strByteArrayOutputStream;
        DataOutputStream datOutputStream;
        try {
            //opens the record store
            RecordStore rs = RecordStore.openRecordStore("BAMdata", false);

            // zapise do zaznamu zvuk (je prvni)
            strByteArrayOutputStream = new ByteArrayOutputStream();
            datOutputStream = new DataOutputStream(strByteArrayOutputStream);
            try {
                datOutputStream.writeBoolean(this.soundEnabled);
            }catch(IOException ioe) {}
            byte soundvals[] = strByteArrayOutputStream.toByteArray();
            rs.setRecord(1, soundvals, 0, soundvals.length);

            // Close the record store
            rs.closeRecordStore();

        } catch (RecordStoreException e) {
        }
    }

    /**
     * Nastavi nejvetsi dosazene score pokud predany parametr je vetsi nez to co je v classe ulozeno.
     * Tato metoda zajistuje i zapis hodnoty do RS.
     */
    public final void setHighScore(int score) {
        // Only a strictly greater score is stored, so equal or lower scores cause no record-store
        // write.
        if(score > this.highScore) {
            this.highScore = score;
            ByteArrayOutputStream strByteArrayOutputStream;
            DataOutputStream datOutputStream;
            try {
                //opens the record store
                RecordStore rs = RecordStore.openRecordStore("BAMdata", false);

                // zapise do zaznamu nejvetsi dosazene skore (je druhy)
                strByteArrayOutputStream = new ByteArrayOutputStream();
                datOutputStream = new DataOutputStream(strByteArrayOutputStream);
                try {
                    datOutputStream.writeInt(score);
                }catch(IOException ioe) {}
                byte mResult[] = strByteArrayOutputStream.toByteArray();
                // Record 2 is the high score slot created second in startApp.
                rs.setRecord(2, mResult, 0, mResult.length);

                // Close the record store
                rs.closeRecordStore();

            } catch (RecordStoreException e) {
            }
        }
    }


    /**
     * Returns the GameMIDlet instance
     */
    public static GameMIDlet getInstance() {
        // Null until the constructor has run; the constructor sets it on every construction.
        return instance;
    }
}
