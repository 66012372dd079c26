package trinity.football.trinitylovevideomaker;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer the editor and the music screen share, one per process.
 */
public class PlayerHolder {
    private static PlayerHolder instance;
    public MediaPlayer mediaPlayer;

    private PlayerHolder() {
    }

    public static synchronized PlayerHolder getInstance() {
        if (instance == null) {
            instance = new PlayerHolder();
        }
        return instance;
    }
}
