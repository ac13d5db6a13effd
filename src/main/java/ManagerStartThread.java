/**
 * Initializes the engine in the background, picks mode 2 if settings[2] or settings[3] is 1,
 * otherwise mode 3 with startFlag set, then clears starting.
 */
class ManagerStartThread extends Thread {

    public void run() {

        ManagerEngine.initEngine();

        if (ManagerEngine.settings[3] == 1 || ManagerEngine.settings[2] == 1) {

            ManagerEngine.setMode(2, true);

        } else {

            ManagerEngine.setMode(3, false);
            ManagerEngine.startFlag = true;

        }


        ManagerEngine.starting = false;

    }

}
