/*
 * Starts the game once: a later startApp call returns early because midlet is already set, and
 * otherwise the canvas is shown and the start thread and the engine loop are launched.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ManagerMIDlet extends MIDlet {

    public void startApp() {
        if (ManagerEngine.midlet != null) return;
        ManagerEngine.starting = true;
        ManagerEngine.midlet = this;
        ManagerEngine engine = new ManagerEngine();
        Display.getDisplay(this).setCurrent(engine);
        new ManagerStartThread().start();
        new Thread(engine).start();
    }

    public void pauseApp() { }

    public void destroyApp(boolean unconditional) { }

}
