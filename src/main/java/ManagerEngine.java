/*
 * Drives the game as a canvas whose fields are all static and shared with the start, update and
 * stop threads. Settings live in a small byte array that is loaded from and saved to the
 * "settings" record store. A state change is queued by changeState and applied later. run ticks
 * every 50 ms, repaints, and starts one update thread once a queued change's wait has run out and
 * no other thread is busy. At stage 2 a key press picks the sound mode, the Exit command starts a
 * stop thread, and the loop ends when the stage becomes 7.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

class ManagerEngine extends Canvas implements Runnable, CommandListener {

    // Settings
    // {UNUSED, UNUSED, SOUND ON 1 / 0, EFFECTS ONLY (MUSIC OFF) 1 / 0}
    static byte[] settings = {0, 0, 1, 0};

    static MIDlet midlet;
    static PlayerListener soundListener;

    /**
     * busy is set before an update or stop thread is started and blocks a second one; ready turns
     * true on a paint made while no change is queued.
     */
    static boolean starting, startFlag, busy, ready;
    // true while no state change is queued
    static boolean updated = true;

    /**
     * waitCounter counts ticks before a queued change runs, so a wait of 10 passes the check on
     * the 11th tick, about 550 ms.
     */
    static int waitCounter, tickCount, currentStage, currentScene, currentParam, nextParam;
    // -1: no stage change, 200: no scene change
    static int nextStage = -1;
    static int nextScene = 200;

    ManagerEngine() {
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(this);
    }

    /**
     * If the store already has records, record 1 replaces the default settings; on any exception
     * the defaults stay.
     */
    static void initEngine() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) settings = store.getRecord(1);
            store.closeRecordStore();
        } catch (Exception e) { }
        soundListener = new SoundPlayer();
    }

    /**
     * Sounds stop before saving; the first save into an empty store adds the record that becomes
     * record 1, and later saves overwrite it.
     */
    static void shutdown() {
        SoundPlayer.stopAll();
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, settings, 0, settings.length);
            } else {
                store.addRecord(settings, 0, settings.length);
            }
            store.closeRecordStore();
        } catch (Exception e) { }
    }

    /**
     * Turning sound off also clears the effects-only flag, so no effect can play afterwards.
     */
    static void setMode(int stage, boolean sound) {
        if (sound) {
            settings[2] = 1;
        } else {
            settings[2] = 0;
            settings[3] = 0;
        }
        changeState(stage, 0, 0, 0);
    }

    /**
     * A second call before the first is applied overwrites it: only the last queued change runs.
     */
    static void changeState(int stage, int scene, int param, int wait) {
        nextStage = stage;
        nextScene = scene;
        nextParam = param;
        waitCounter = wait;
        updated = false;
    }

    public void run() {
        while (currentStage != 7) {
            tickCount++;
            // Because of the short-circuit, waitCounter only counts down while a change is pending
            // and no thread is busy.
            if (!updated && !busy && waitCounter-- <= 0) {
                busy = true;
                new UpdateEngineThread().start();
            }
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) { }
        }
    }

    static void releaseScene() {
        SoundPlayer.stopAll();
    }

    static void releaseStage() {
        SoundPlayer.stopAll();
    }

    /**
     * Only stage 7 does anything here: it ends the MIDlet.
     */
    static void loadState(int stage, int scene, int param) {
        // stage 7: exit
        if (stage == 7) midlet.notifyDestroyed();
    }

    static void prepareStage() {
        // a stage's own content is set up here; none ships with the engine
    }

    static void prepareScene() {
        // a scene's own content is set up here; none ships with the engine
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.drawString(currentStage == 2 ? "Sound? FIRE: on, other: off" : "Stage " + currentStage + " scene " + currentScene, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (updated) ready = true;
    }

    protected void keyPressed(int keyCode) {
        // Keys are ignored while busy; FIRE turns sound on and any other key turns it off.
        if (currentStage == 2 && !busy) {
            setMode(3, getGameAction(keyCode) == FIRE);
            startFlag = true;
        }
    }

    /**
     * Setting busy first keeps run from starting an update thread while the stop thread works.
     */
    public void commandAction(Command c, Displayable d) {
        busy = true;
        new StopEngineThread().start();
    }

}
