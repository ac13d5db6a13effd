/**
 * Shuts the engine down, switches to state 7, then clears busy.
 */
class StopEngineThread extends Thread {

    public void run() {

	   ManagerEngine.shutdown();

     ManagerEngine.changeState(7, 0, 0, 0);

     ManagerEngine.busy = false;

    }

}
