/*
 * Plays WAV resources registered by name, each playback session running on its own thread whose
 * behaviour depends on the mode set by start, playRepeated or playDelayed. The playing flag marks
 * a running session and blocks a second one from starting, while busy marks a single clip
 * currently sounding and is what isPlaying reports. playerUpdate clears these flags from the
 * Player's events, and play and preload share one Player under this object's lock. In
 * STATE_LET_IT_RIP it cycles through the sounds until stop; in STATE_MODE_MENU it counts down on
 * the DelayScreen before playing once.
 */
package com.fenvidex.fart;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundPlayer implements Runnable, PlayerListener {

    /**
     * -1 until start or playDelayed sets a mode; run does nothing for modes it does not list.
     */
    private int playMode = -1;
    private Player player = null;
    private Random random = new Random(System.currentTimeMillis());
    private String currentSound = "";
    private String lastSound = "";
    /**
     * Both flags are written by the player's event thread or by stop and polled in spin loops on
     * the session thread, hence volatile.
     */
    private volatile boolean playing = false;
    private volatile boolean busy = false;
    /**
     * Keys are resource paths and values content types; register always stores audio/x-wav.
     */
    private Hashtable soundFiles = new Hashtable();
    private Vector soundNames = new Vector();
    private Vector soundLabels = new Vector();
    /**
     * Seconds to count down in STATE_MODE_MENU, set by playRepeated.
     */
    private int repeatCount = -1;
    private MainController owner = null;
    private int selectedIndex = 0;
    /**
     * Resource path of the sound the current player was created for; a matching realized player is
     * reused instead of rebuilt.
     */
    private String loadedPath = "";

    /** Creates a new instance of SoundPlayer */
    public SoundPlayer(int mode, MainController controller) {
        owner = controller;
    }

    public void playerUpdate(Player p, String event, Object eventData) {
        // Any of these three events ends the current clip; in STATE_LET_IT_RIP the session flag is
        // kept so run moves on to the next sound.
        if (event.equals(PlayerListener.CLOSED) || event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.STOPPED)) {
            busy = false;
            if (playMode != MainController.STATE_LET_IT_RIP) {
                playing = false;
            }
        }

        // Runs for every event, including ones that do not end the clip, unless the mode is
        // STATE_CLIENT_WAIT.
        if (playMode != MainController.STATE_CLIENT_WAIT) {
            owner.announceConnected();
        }
    }

    public void run() {
        if (playMode == MainController.STATE_LET_IT_RIP) {
            // Walks the registered sounds in Hashtable order and restarts the enumeration when it
            // runs out, so the sounds repeat until stop clears playing.
            Enumeration keys = soundFiles.keys();
            while (playing) {

                if (!keys.hasMoreElements()) {
                    // reset this list
                    keys = soundFiles.keys();
                }

                currentSound = (String) keys.nextElement();
                // play sets busy before starting, and the spin that follows waits for playerUpdate
                // to clear it.
                play(currentSound);
                // wait for this sound to finish
                while (busy) {
                        /* yield */    }
            }

        } else if (playMode == MainController.STATE_MODE_MENU) {
            // Loading starts on another thread while the countdown runs.
            preload(currentSound);
            // Counts down from repeatCount - 1 to 0 with one second before each value, so
            // playRepeated(mode, 5) shows 004 to 000 over about five seconds; stop ends it early
            // by clearing playing.
            for (int a = repeatCount - 1; a >= 0 && playing; a--) {
                try {
                    Thread.sleep(1000);
                    owner.getDelayScreen().setCountdown(a);
                    owner.getDelayScreen().canvas.onChange(owner.getDelayScreen().countdownLabel);
                } catch (Exception ex) { /* ignore */ }
            }

            // Skipped if stop was called during the countdown.
            if (playing) {
                play(currentSound);
                while (busy) { /* yield */ }
                // After the sound ends, acts as if Cancel on the delay screen was pressed, handing
                // control back through the controller.
                owner.onItemAction(owner.getDelayScreen().cancelButton);
            }
        } else if (playMode == MainController.STATE_CAMERA_MENU) {
            play(currentSound);
        } else if (playMode == MainController.STATE_WEAPONS) {
            play(currentSound);
        }
    }

    /**
     * Runs in a new thread and synchronizes on this SoundPlayer, so it cannot overlap play. It
     * only builds a player when none exists; an existing player for another path is left for play
     * to replace.
     */
    public void preload(final String path) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (SoundPlayer.this) {
                    if (!loadedPath.equals(path) || player == null || player.getState() != Player.REALIZED) {
                        InputStream stream = null;
                        try {
                            if (null == player) {
                                // path.getClass() is String, so a path starting with a slash is
                                // resolved as an absolute resource.
                                stream = path.getClass().getResourceAsStream(path);
                                player = Manager.createPlayer(stream, (String) soundFiles.get(path));
                                player.realize();
                                // loadedPath names the sound the player holds
                                loadedPath = path;
                            }
                        } catch (Exception ex) {
                            System.out.println("PRELOAD Exception " + ex);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Reuses the player only when it was built for this same path and is still REALIZED; otherwise
     * it closes the old one and creates a new WAV player. busy is set before start so waiting
     * loops block until an end event arrives.
     */
    private synchronized void play(String path) {
        InputStream stream = null;
        try {
            if (!loadedPath.equals(path) || player == null || player.getState() != Player.REALIZED) {
                stream = path.getClass().getResourceAsStream(path);
                if (stream == null) {
                    // A missing resource falls back to this path so a player is still created.
                    stream = path.getClass().getResourceAsStream("/images/1.png");
                    path = "/images/1.png";
                }
                if (player != null) {
                    // the old player's CLOSED event must not end the new sound
                    player.removePlayerListener(this);
                    player.close();
                }
                player = Manager.createPlayer(stream, "audio/x-wav");
            }
            player.addPlayerListener(this);
            busy = true;
            player.start();
        } catch (MediaException ex)  {
            // start failed, so no event will end this sound: end it here
            playerUpdate(player, PlayerListener.STOPPED, null);
        } catch (NullPointerException ex) {
            System.out.println("NullException " + ex +  " " + path);
        } catch (IOException ex) { 
            System.out.println("IOException " + ex +  " " + path);
         } catch (Exception ex) {
            System.out.println("An Exception " + ex + " " + path);
        }
        // Recorded after every attempt, including failed ones.
        loadedPath = path;
    }

    /**
     * Ends any session loop by clearing playing, and drops the player so the next play or preload
     * builds a new one.
     */
    public void stop() {
        playing = false;
        if (player != null) {
            try {
                player.deallocate();
                busy = false;
            } catch (Exception me) {
            }
            player = null;
        }
    }

    public void start(int mode) {
        playMode = mode;
        // STATE_LET_IT_RIP passes a fixed path although run picks its own sounds from the table;
        // the two menu modes play the sound chosen by select; any other mode does nothing.
        if (mode == MainController.STATE_LET_IT_RIP) {
            playInThread("/images/1.png");
        } else if (mode == MainController.STATE_MODE_MENU) {
            playInThread((String) soundNames.elementAt(selectedIndex));
        } else if (mode == MainController.STATE_CAMERA_MENU) {
            playInThread((String) soundNames.elementAt(selectedIndex));
        }
    }

    /**
     * Plays the sound at index once, with no delay, under STATE_WEAPONS mode; the index argument,
     * not the selected index, picks it.
     */
    public void playDelayed(int index) {
        playMode = MainController.STATE_WEAPONS;
        String path = (String) soundNames.elementAt(index);
        playInThread(path);
    }

    public void playRepeated(int mode, int count) {
        repeatCount = count;
        start(mode);
    }

    private void playInThread(String path) {
        // Ignored while a session is running; playing is cleared only by stop or by an end event
        // outside STATE_LET_IT_RIP.
        if (!playing) {
            playing = true;
            currentSound = path;
            Thread t = new Thread(this);
            t.start();
        }
    }

    /**
     * Parallel vectors: the Nth name and label describe the same sound, which getLabel and select
     * index into.
     */
    public void register(String name, String label) {
        soundFiles.put(name, "audio/x-wav");
        soundNames.addElement(name);
        soundLabels.addElement(label);
    }

    public String getLabel(int index) {
        return (String) soundLabels.elementAt(index);
    }

    /**
     * Also starts loading the chosen sound in the background.
     */
    public void select(int menuIndex) {
        selectedIndex = menuIndex;
        preload((String) soundNames.elementAt(menuIndex));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Reports busy, meaning a clip is sounding now, not whether a session is running.
     */
    public boolean isPlaying() {
        return busy;
    }

}
