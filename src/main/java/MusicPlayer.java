/*
 * Plays one MIDI track from a background thread. loadAll realizes the player for 0.mid, and
 * requestPlay marks a request. run, started by the constructor, polls every 100 ms and restarts
 * the player from time zero when sound is on.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer implements Runnable {

    private static int pending = -1;
    /**
     * 1 marks a track for preloading; loadAll reads only entry 0.
     */
    private static final short[] trackModes = {1, 1, 2};
    private static Player[] players = new Player[1];

    /**
     * Each instance starts its own polling thread.
     */
    public MusicPlayer() {
        (new Thread(this)).start();
    }

    public static final void loadAll(){
        for(int i = 0; i <= 0; ++i) {
            if(trackModes[i] == 1) {
                loadPlayer(i);
            }
        }

    }

    private static final void loadPlayer(int index) {
        try {
            // An already loaded player is kept; a missing resource leaves the slot null, and any
            // error is swallowed.
            if(players[index] != null) {
                return;
            }

            InputStream is = Mid.instance.getClass().getResourceAsStream(index + ".mid");
            if(is != null) {
                players[index] = Manager.createPlayer(is, "audio/midi");
                players[index].realize();
            }
        } catch (Exception ignored) {
        }
    }

    public static final synchronized void requestPlay(int index) {
        // The index argument is ignored: any request queues track 0.
        pending = 0;
    }

    public static final void stopPlayer() {
        try {
            players[0].stop();
        } catch (Exception ignored) {
        }

    }

    /**
     * Locks on the class, the same lock that requestPlay and run use.
     */
    private static synchronized boolean isSoundOn() {
        return GameTuning.soundOn;
    }

    public final void run() {
        while(true) {
            int index;
            // Taken and cleared in one step, so a request made meanwhile is kept for the next
            // pass; requests made while muted are dropped.
            synchronized(MusicPlayer.class) {
                index = pending;
                pending = -1;
            }
            if(index != -1) {
                if(index == 0) {
                    try {
                        if(isSoundOn() && players[index] != null) {
                            Thread.yield();

                            try {
                                // Rewinds so that each request plays from the start.
                                players[index].setMediaTime(0L);
                            } catch (Exception ignored) {
                            }

                            try {
                                players[index].start();
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // So a request is answered within about 100 ms.
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        }
    }
}
