/*
 * JUnit tests start ManagerMIDlet in a headless MicroEmulator host and step its shared static
 * state through start, the sound question, queued changes, sound playback rules and exit. Method
 * names fix the order, and each test relies on the state the previous one left. settle polls until
 * the start and any queued change have finished, and started polls until a given player reaches
 * STARTED.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

// The engine's state is static and shared: the steps run in order, on one MIDlet started in the host.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EngineTest {

    /**
     * The display access of the running MIDlet, used to fetch the canvas and its commands.
     */
    static DisplayAccess display;

    @BeforeClass
    public static void startHost() throws Exception {
        // The system class loader makes the MIDlet use the same classes whose static fields the
        // tests read.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "ManagerMIDlet"});
        settle();
        display = MIDletBridge.getMIDletAccess(ManagerEngine.midlet).getDisplayAccess();
    }

    // waits until the start and any queued change are done
    static void settle() throws InterruptedException {
        // Polls at most 200 times 50 ms, about 10 s, and on timeout returns silently, so the
        // assertions that follow fail instead.
        for (int i = 0; i < 200 && (ManagerEngine.midlet == null || ManagerEngine.starting || !ManagerEngine.updated || ManagerEngine.busy); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Polls at most 100 times 50 ms, about 5 s, and returns null if the slot at index never
     * reaches STARTED.
     */
    static Player started(int index) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Player player = (Player) SoundPlayer.players[index];
            if (player != null && player.getState() == Player.STARTED) return player;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void test1Start() {
        // Once start has finished, the engine waits at stage 2, the sound question.
        assertEquals(2, ManagerEngine.currentStage);
        assertFalse(ManagerEngine.starting);
        assertSame(SoundPlayer.instance, ManagerEngine.soundListener);
    }

    @Test
    public void test2SoundQuestion() throws Exception {
        ManagerEngine canvas = (ManagerEngine) display.getCurrent();
        // getKeyCode maps FIRE to a key code, so getGameAction inside keyPressed yields FIRE
        // again.
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        settle();
        assertEquals(3, ManagerEngine.currentStage);
        assertEquals(1, ManagerEngine.settings[2]);
        assertTrue(ManagerEngine.startFlag);
    }

    @Test
    public void test3ChangeState() throws Exception {
        // With a wait of 10 the change runs on about the 11th tick, roughly 550 ms, so at 150 ms
        // the stage is still 3.
        ManagerEngine.changeState(4, 5, 6, 10);
        Thread.sleep(150);
        assertEquals(3, ManagerEngine.currentStage);
        settle();
        assertEquals(4, ManagerEngine.currentStage);
        assertEquals(5, ManagerEngine.currentScene);
        assertEquals(6, ManagerEngine.currentParam);
        assertTrue(ManagerEngine.updated);
        assertFalse(ManagerEngine.busy);
        // param 0 keeps the current one
        ManagerEngine.changeState(4, 1, 0, 0);
        settle();
        assertEquals(1, ManagerEngine.currentScene);
        assertEquals(6, ManagerEngine.currentParam);
    }

    @Test
    public void test4PlaySounds() throws Exception {
        SoundPlayer.playTrack(1);
        assertNotNull(started(1));
        // AMR: no player on this host; an effect does not stop the music
        SoundPlayer.playTrack(4);
        Thread.sleep(300);
        assertNull(SoundPlayer.players[4]);
        assertNotNull(started(1));
    }

    @Test
    public void test5StopSounds() throws Exception {
        Player music = (Player) SoundPlayer.players[1];
        // Stopping leaves the player PREFETCHED, and playing the track again is expected to reuse
        // the same player.
        SoundPlayer.stopTrack(1);
        assertEquals(Player.PREFETCHED, music.getState());
        SoundPlayer.playTrack(1);
        assertSame(music, started(1));
        SoundPlayer.stopAll();
        assertEquals(Player.PREFETCHED, music.getState());
        // the host's end of the track
        SoundPlayer.playing = true;
        SoundPlayer.activeIndex = 1;
        // The listener call stands in for the host reporting the end of the track.
        ManagerEngine.soundListener.playerUpdate(music, PlayerListener.END_OF_MEDIA, null);
        assertFalse(SoundPlayer.playing);
        assertEquals(-1, SoundPlayer.activeIndex);
    }

    @Test
    public void test5SoundRules() throws Exception {
        // nothing below stage 3
        ManagerEngine.changeState(2, 1, 0, 0);
        settle();
        SoundPlayer.playTrack(0);
        // at the sound question any key but FIRE turns sound off
        ((ManagerEngine) display.getCurrent()).keyPressed(Canvas.KEY_NUM1);
        settle();
        assertEquals(3, ManagerEngine.currentStage);
        assertEquals(0, ManagerEngine.settings[2]);
        // sound off: neither music nor effects
        SoundPlayer.playTrack(3);
        SoundPlayer.playTrack(0);
        // effects only: no music
        ManagerEngine.settings[3] = 1;
        SoundPlayer.playTrack(2);
        // an unknown id is ignored
        SoundPlayer.playTrack(99);
        // The pause gives any asynchronous start time to happen before the null checks.
        Thread.sleep(300);
        assertNull(SoundPlayer.players[0]);
        assertNull(SoundPlayer.players[2]);
        assertNull(SoundPlayer.players[3]);
        // effects only: effects play
        SoundPlayer.playTrack(0);
        assertNotNull(started(0));
        SoundPlayer.stopAll();
        // Sound goes back on and effects-only off, so test6 finds the stored record equal to {0,
        // 0, 1, 0}.
        ManagerEngine.settings[2] = 1;
        ManagerEngine.settings[3] = 0;
    }

    @Test
    public void test6Exit() throws Exception {
        CommandUI exit = (CommandUI) display.getCurrentUI().getCommandsUI().firstElement();
        // The host dispatches Exit to the canvas's commandAction, as a user press would.
        display.commandAction(exit.getCommand(), display.getCurrent());
        settle();
        assertEquals(7, ManagerEngine.currentStage);
        // the MIDlet has ended
        assertNull(MIDletBridge.getMIDletContext(ManagerEngine.midlet));
        RecordStore store = RecordStore.openRecordStore("settings", false);
        assertArrayEquals(new byte[] {0, 0, 1, 0}, store.getRecord(1));
        // the next start reads them
        ManagerEngine.settings = new byte[4];
        // run is called directly on the test thread and is expected to reload setting 2 from the
        // store and queue stage 2.
        new ManagerStartThread().run();
        assertEquals(1, ManagerEngine.settings[2]);
        assertEquals(2, ManagerEngine.nextStage);
    }

}
