/*
 * Plays MIDI background music through MMAPI. playBgm(0, n) passes the path /snd/Bn.mid to
 * loadTrack, which stops any current player and remembers the path. playMusic later builds a
 * looping player from that path, so loadTrack must run first. Several flags decide whether
 * playMusic may start, and loaded blocks a second start until stopPlayer clears it. applySettings
 * reads four setting bytes into those flags.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
    public Player player;
    int volume;
    int loopCount = 2;
    boolean enabled = true;
    boolean ambientEnabled = true;
    boolean effectEnabled = true;
    boolean vibrateEnabled = true;
    /**
     * Starts at -2; playMusic creates a player only for tracks above -2.
     */
    int currentTrack = -2;
    boolean muted = false;
    boolean loaded = false;
    String trackPath;
    public boolean paused = false;
    public boolean looping = false;
    public boolean sfxMuted = false;
    public boolean vibrating = false;
    public boolean locked = false;

    public SoundPlayer() {
        volume = 127;
    }

    public void playBgm(int i, int i2) {
        switch (i) {
            case 0:
                loadTrack("/snd/B" + i2 + ".mid", -1);
                return;
            default:
                return;
        }
    }

    boolean active = true;

    public void loadTrack(String string, int i) {
        try {
            if (i < 0) {
                stopPlayer();
                System.out.println(string);
                trackPath = null;
                trackPath = string;
            }
        } catch (Exception ex) {
            System.out.println(ex + "LoadSndError!");
        }
    }

    public void stopPlayer() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
            // Clearing loaded lets playMusic start a new player.
            loaded = false;
        } catch (Exception e) {
        }
        muted = false;
    }

    /**
     * Gates: active and enabled must be set, negative tracks need ambientEnabled and others
     * effectEnabled, and nothing may be loaded or locked. Returns true once every gate passes,
     * even if the player then fails to start.
     */
    public synchronized boolean playMusic(int track) {
        if (!active) {
            return false;
        }
        if (!enabled || (track < 0 && !ambientEnabled) || (track > -1 && !effectEnabled)) {
            return false;
        }
        if (loaded || locked) {
            return false;
        }
        currentTrack = track;
        try {
            if ((currentTrack > -2) && enabled && loopCount > 0) {
                player = Manager.createPlayer(getClass().getResourceAsStream(trackPath), "audio/midi");
                player.prefetch();
                // Set just before setLoopCount, so the ternary gives -1 and the track repeats
                // without end.
                muted = true;
                ((VolumeControl) player.getControl("VolumeControl")).setLevel(80);
                player.setLoopCount(muted ? -1 : 1);
                player.start();
                loaded = true;
            }
        } catch (Exception ex) {
            System.out.println("backSnd Play Error!");
        }
        return true;
    }

    public synchronized void onSoundEvent(int soundId) {

    }

    public void onSoundTick(int x) {

    }

    public void setLoopCount(int i) {
        loopCount = i;
        updateEnabled();
    }

    /**
     * A loop count of 0 stops any player and disables music; any other value enables it.
     */
    private void updateEnabled() {
        if (loopCount == 0) {
            stopPlayer();
            enabled = false;
        } else {
            enabled = true;
        }
    }

    /**
     * Expects at least four bytes: the loop count, then the ambient, effect and vibrate switches,
     * where 0 is off and any other value is on.
     */
    public void applySettings(byte[] settings) {
        setLoopCount(settings[0]);
        if (settings[1] == 0) {
            ambientEnabled = false;
        } else {
            ambientEnabled = true;
        }
        if (settings[2] == 0) {
            effectEnabled = false;
        } else {
            effectEnabled = true;
        }
        if (settings[3] == 0) {
            vibrateEnabled = false;
        } else {
            vibrateEnabled = true;
        }
    }

    public void setMuted(boolean z) {
        muted = z;
    }
}
