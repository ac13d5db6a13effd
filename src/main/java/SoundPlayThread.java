/**
 * Plays the current row in the background, first creating its player unless that row's preload
 * flag is 1.
 */
class SoundPlayThread extends Thread {

  public void run() {
		 
	 if(SoundPlayer.sounds[SoundPlayer.getCurrentTrack()][2] == 1) {
	 
   SoundPlayer.startTrack(SoundPlayer.getCurrentTrack());
	 
	 } else {
	 
	 SoundPlayer.loadTrack(SoundPlayer.getCurrentTrack());
   SoundPlayer.startTrack(SoundPlayer.getCurrentTrack());
	 
	 }
	 
  }

}
