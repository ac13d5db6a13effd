/*
 * Plays the sounds in the sounds table through MIDP Player objects held in players, one slot per
 * table row. playTrack turns an ID into a row and checks the engine's stage and sound settings. It
 * then stops lower-priority rows and either creates and starts the player itself or leaves that to
 * SoundPlayThread. The constructor sets up the instance used to load resources and the players
 * array, and every other method depends on both.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener
{
    // Sounds
    // {ID, FILE NUMBER, PRELOAD 1 / 0, KEEP LOADED AFTER PLAY 1 / 0, TYPE, REPEAT COUNT (< 0 = ENDLESS), UNUSED, PLAY IN THREAD 1 / 0, PRIORITY}
		// TYPE: MIDI = 6, IMELODY = 7, AMR = 10
    public static final byte[][] sounds = {{0, 0, 0, 1, 6, 1, 0, 1, 1}, {1, 1, 0, 1, 6, 1, 0, 1, 1}, {2, 2, 0, 1, 6, 1, 0, 1, 1},
		 {3, 3, 0, 1, 6, 1, 0, 1, 1}, {4, 12, 0, 1, 10, 0, 0, 1, 0}, {5, 13, 0, 1, 10, 0, 0, 1, 0}, {6, 14, 0, 1, 10, 0, 0, 1, 0}, {7, 15, 0, 1, 10, 0, 0, 1, 0},
		 {8, 20, 0, 1, 10, 0, 0, 1, 0}, {9, 21, 0, 1, 10, 0, 0, 1, 0}, {10, 22, 0, 1, 10, 0, 0, 1, 0}, {11, 23, 0, 1, 10, 0, 0, 1, 0},
		 {12, 30, 0, 1, 10, 0, 0, 1, 0}, {13, 31, 0, 1, 10, 0, 0, 1, 0}, {14, 32, 0, 1, 10, 0, 0, 1, 0}, {15, 33, 0, 1, 10, 0, 0, 1, 0}};
		
		/**
		 * Reset to false, together with activeIndex, by stopAll and by playerUpdate.
		 */
		public static boolean playing = false;
		public static int activeIndex = -1;
		
    public static SoundPlayer instance;
    /**
     * Holds one Player per sounds row, at the same index; null means not created yet, failed to
     * load, or released after playing.
     */
    static Object[] players;

    /**
     * Row index, not ID, of the sound last requested through playTrack; SoundPlayThread reads it
     * via getCurrentTrack when it runs.
     */
    private static int currentIndex;
    /**
     * Row of the last player that started successfully; startPlayer will not start another while
     * this one is STARTED.
     */
    private static int playingIndex;
    
    public static final void preloadAll()
    {
        // Reallocating the array drops any players created earlier.
        players = new Object[sounds.length];
        for (int i = 0; i < sounds.length; i++)
        {
            if (sounds[i][2] == 1)
            {
                createPlayer( i );
            }
        }
    }

    public static final void playTrack( int id )
    {
        // Each row's ID equals its index, so ID 5, for example, maps to row 5.
        currentIndex = indexOfSound( id );
        if ( currentIndex < 0)
            return;
				
				// Nothing plays before stage 3.
				if(ManagerEngine.currentStage < 3) return;
				
				// IDs 1 to 3 need settings[2] equal to 1 and settings[3] not 1; every other ID,
				// including 0, needs either setting equal to 1.
				if(id >= 1 && id < 4) {
				   
					 if(ManagerEngine.settings[2] != 1 || ManagerEngine.settings[3] == 1)  return;
				
				} else {

			
			         if(ManagerEngine.settings[3] != 1 && ManagerEngine.settings[2] != 1) return;
				
					}
					
					 // stop sounds with a lower priority
					 for (int i = 0; i < players.length; i++) {
					 
					 // Passes a row to stopTrack, which expects an ID; this relies on IDs matching
					 // rows. With priority 1 on rows 0 to 3 and 0 on the rest, requesting a MIDI
					 // row stops every AMR row.
					 if(sounds[i][8] < sounds[currentIndex][8])
					 stopTrack(i);
					
					}

        // With the thread flag set, creating and starting the player happens in SoundPlayThread,
        // which reads currentIndex only when it runs.
        if (sounds[currentIndex][7] == 1 )
        {
        	new SoundPlayThread().start();
        } else  {
					
					 if(sounds[currentIndex][2] == 1 ) {
					 startPlayer( currentIndex );
					 } else {
					 createPlayer( currentIndex );
           startPlayer( currentIndex );
					 }

        }
    }

    public static final void stopTrack( int id )
    {
        int index = indexOfSound( id );
        if ( index < 0)
            return;
        stopPlayer( index );
    }

    public static final void stopAll()
    {
        // Counts down from the last row to row 0.
        for (int i = sounds.length; --i >= 0 ;)
        {
            stopPlayer( i );
        }
				playing = false;
				activeIndex = -1;
    }

    private static final void stopPlayer( int i )
    {
        // Only types 6, 7 and 10 have players; stop failures are ignored so the other rows still
        // get stopped.
        switch( sounds[i][4] )
        {
            case 6:
            case 7:
						 case 10:
                if (players[i] != null)
                {
								 Player player = (Player) (players[i]);
								 try {
                 player.stop();
								 } catch (Exception e) { }
                }
                break;
        }
    }

    // TYPE: MIDI = 6, IMELODY = 7 , AMR = 10
    private static final void createPlayer( int i )
    {
			
		   // An existing player is reused, so repeated requests don't load the resource again.
		   if(players[i] != null) return;
			
        String extension = null;
        String mime = null;

        switch( sounds[i][4] )
        {
            case 6: // midi
                extension = ".mid";
                mime = "audio/midi";
                break;

						case 7: // imelody
                extension = ".iml";
                mime = "audio/imelody";
                break;
										
						case 10:// amr
								extension = ".amr";
								mime = "audio/amr";
								break;
        }

        if (players[i] == null && extension != null && mime != null)
        {
            int id = sounds[i][1];
						String prefix = "";
						// File numbers below 10 get a leading zero: row 3 (file 3, MIDI) loads
						// "/03.mid", and row 4 (file 12, AMR) loads "/12.amr".
						if ( id < 10 ) {
						prefix = "0";
						} 
					
            InputStream is = instance.getClass().getResourceAsStream( "/" + prefix +  id + extension );
            try
            {
                players[i] = Manager.createPlayer( is, mime );
								// Prefetching moves the player to PREFETCHED, which startPlayer
								// requires before it will start.
								if(players[i] != null) {
                ((Player) players[i]).prefetch();
				 // Only rows 0 to 3, the MIDI tracks, report their events to the engine's
				 // soundListener.
				 if((i >= 1 && i < 4) || i == 0) {
                ((Player) players[i]).addPlayerListener( ManagerEngine.soundListener );
				}
				}
								
            } catch ( Exception e )
            {
                // A failed load or prefetch leaves the slot null, so the sound is silently
                // skipped.
                players[i] = null;
            }
        }
    }

    private static final void startPlayer( int i )
    {
        switch( sounds[i][4] )
        {
						case 10:// amr
            case 6: // midi
						case 7: // imelody
               
                if (players[i] != null)
                {
                    Player player = (Player) (players[i]);
					
				
                    // Starts only a prefetched player, and only while the last started player is
                    // missing or not STARTED; otherwise the request is dropped, not queued.
                    if (player.getState() == Player.PREFETCHED && 
									(players[playingIndex] == null || 
									((Player) players[playingIndex]).getState() != Player.STARTED))
                    {
	
                        // A repeat count r gives r + 1 plays: MIDI rows (r = 1) play twice, AMR
                        // rows (r = 0) once; a negative count loops forever.
                        if (sounds[i][5] < 0) // loop infinito
                        {
                            player.setLoopCount( -1 );
                        } else
                        {
                            player.setLoopCount( sounds[i][5] + 1);
                        }

                        try
                        {
                            player.start();
														// Updated only when start succeeds.
														playingIndex = i;
                        } catch (Exception e)
                        {
                        }
                        // Releasing the slot forces the next request to recreate the player.
                        if ( sounds[i][3] == 0 ) // not kept loaded after playing
                        {
                            players[i] = null;
                        }
                    }
                }
                break;
        }
    }

    private static final int indexOfSound( int id )
    {
        // Linear search of the ID column; returns -1 when the ID is absent.
        for (int i = 0; i < sounds.length; i++)
        {
            if (sounds[i][0] == id)
            {
                return i;
            }
        }
        return -1;
    }

   

		public void playerUpdate( Player player, String event, Object eventData )
    {
			// Events are handled only while settings[2] is 1.
			if(ManagerEngine.settings[2] == 1) {
        if ( event.equals( PlayerListener.END_OF_MEDIA ) )
        {
            try {
						player.stop();
						playing = false;
				    activeIndex = -1;
						

						} catch ( Exception e ) {
						
						}
        } else {
        // STOPPED and ERROR get the same reset as end of media; any exception is swallowed.
        if ( event.equals( PlayerListener.STOPPED ) || (event.equals( PlayerListener.ERROR ))) {
						try {
						
						player.getMediaTime();
						player.stop();
						playing = false;
				    activeIndex = -1;

						} catch ( Exception e ) {
						
						}
         
        }
				
				}
			}
    }

    public SoundPlayer()
    {
        instance = this;
        preloadAll();
    }
		
		/**
		 * Returns the row index stored by playTrack.
		 */
		static int getCurrentTrack() {
		            return currentIndex;
		}
		
		/**
		 * Takes a row position, not an ID.
		 */
		static void startTrack( int pos ) {
		      startPlayer(pos);
		}
		
		/**
		 * Takes a row position, not an ID.
		 */
		static void loadTrack( int pos ) {
		      createPlayer(pos);
		}

}
