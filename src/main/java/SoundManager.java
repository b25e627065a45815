/*
 * Loads looping MIDI players from /0.mid onward and starts track 0 after stopping whatever is
 * playing. It also vibrates the device, switching vibration off for good when the device refuses
 * or throws.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
    private static Player[] players = null;
    private static Player currentPlayer = null;
    private static int currentIndex = -1;

    /**
     * Per track, 0 skips loading and 1 loads; only the first trackCount entries are read.
     */
    private static short[] trackFlags = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static short[] volumes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static boolean[] loops = {true, true, true, true, true, true, true, true, true, true, true};
    private static boolean[] paused = {false, false, false, false, false, false, false, false, false, false, false};
    private static int trackCount = 1;

    public static void loadTracks() {
        for (int i = 0; i < trackCount; i++) {
            if (trackFlags[i] == 0) continue;

            if (trackFlags[i] == 1) {
                int index = i;
                try {
                    // The array is made on the first loaded track and sized by trackCount.
                    if (players == null) {
                        players = new Player[trackCount];
                    }

                    String path = "/" + index + ".mid";
                    String mime = "audio/midi";

                    InputStream is = GameMidlet.instance.getClass().getResourceAsStream(path);
                    if (is != null) {
                        Player player = Manager.createPlayer(is, mime);
                        // A loop count of -1 makes the track repeat until it is stopped.
                        player.setLoopCount(-1);
                        players[index] = player;
                        // Realizing and prefetching here moves resource setup out of the later
                        // start call.
                        player.realize();
                        player.prefetch();
                    }
                } catch (Exception ignored) {
                }
            }
        }

    }

    public static boolean isVibrationOn() {
        return Options.vibrationEnabled;
    }

    public static void stopPlayback() {
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
            }
            if (players != null && players[currentIndex] != null) {
                players[currentIndex].stop();
            }
            currentIndex = -1;
        } catch (Exception ignored) {
        }
    }

    public static void playTrack(int index) {
        // The index argument is ignored; only track 0 plays, and only when it is flagged 1 and
        // loaded.
        if (trackFlags[0] != 1) return;

        if (players[0] != null) {
            try {
                // Stopping first keeps two players from sounding at once.
                stopPlayback();
                currentPlayer = players[0];
                currentPlayer.start();


                // Blocks the calling thread for half a second after starting.
                Thread.sleep(500);
            } catch (Exception ignored) {
            }
        }
    }


    public static void vibrate() {
        // Once switched off, no further vibration is tried.
        if (!Options.vibrationEnabled) return;


        try {
            // A device that cannot vibrate answers false.
            if (!Display.getDisplay(GameMidlet.instance).vibrate(500)) {
                Options.vibrationEnabled = false;
            }
        } catch (Exception e) {
            Options.vibrationEnabled = false;
        }
    }
}
