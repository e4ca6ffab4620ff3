/*
 * Registers the app's raw sound resources under integer keys and plays them by key. The
 * constructor creates a SoundPlayer, stores it in a static field shared by all instances, and
 * loads every resource on a new background thread. A key played before its load finishes therefore
 * has no entry yet. AppContext creates one instance lazily, and VoltageAlarmNotifier plays key 23
 * through it.
 */
package com.rendania.api;

import android.content.Context;

import com.rendania.ui.R;

public class SoundManager {
    /**
     * Static, so each new SoundManager replaces the player that every existing instance plays
     * through.
     */
    public static SoundPlayer soundPlayer;

    public SoundManager(Context context) {
        soundPlayer = new SoundPlayer(context);
        // Loading runs off the caller's thread, and the constructor returns before any sound is
        // ready.
        new Thread() {
            @Override
            public void run() {
                super.run();
                soundPlayer.loadSound(R.raw.call_back1, 1);
                soundPlayer.loadSound(R.raw.call_back3, 3);
                // Keys follow the resource numbering: call_back8_3 gets 83 and call_back12_4 gets
                // 124, while unsuffixed files keep their own number.
                soundPlayer.loadSound(R.raw.call_back8_0, 80);
                soundPlayer.loadSound(R.raw.call_back8_1, 81);
                soundPlayer.loadSound(R.raw.call_back8_2, 82);
                soundPlayer.loadSound(R.raw.call_back8_3, 83);
                soundPlayer.loadSound(R.raw.call_back8_4, 84);
                soundPlayer.loadSound(R.raw.call_back9, 9);
                soundPlayer.loadSound(R.raw.call_back10, 10);
                soundPlayer.loadSound(R.raw.call_back11, 11);
                soundPlayer.loadSound(R.raw.call_back12_0, 120);
                soundPlayer.loadSound(R.raw.call_back12_1, 121);
                soundPlayer.loadSound(R.raw.call_back12_2, 122);
                soundPlayer.loadSound(R.raw.call_back12_3, 123);
                soundPlayer.loadSound(R.raw.call_back12_4, 124);

                soundPlayer.loadSound(R.raw.call_back13_0, 130);
                soundPlayer.loadSound(R.raw.call_back13_1, 131);
                soundPlayer.loadSound(R.raw.call_back13_2, 132);
                soundPlayer.loadSound(R.raw.call_back13_3, 133);
                soundPlayer.loadSound(R.raw.call_back13_4, 134);
                soundPlayer.loadSound(R.raw.call_back17, 17);
                soundPlayer.loadSound(R.raw.call_back18, 18);
                soundPlayer.loadSound(R.raw.call_back22, 22);
                soundPlayer.loadSound(R.raw.call_back23, 23);
                soundPlayer.loadSound(R.raw.call_back27, 27);
                soundPlayer.loadSound(R.raw.call_back42, 42);
                soundPlayer.loadSound(R.raw.call_back43, 43);
                soundPlayer.loadSound(R.raw.call_back44, 44);
                soundPlayer.loadSound(R.raw.call_back45, 45);
                soundPlayer.loadSound(R.raw.send_out61, 61);
                soundPlayer.loadSound(R.raw.send_out62, 62);
                soundPlayer.loadSound(R.raw.send_out63, 63);
                soundPlayer.loadSound(R.raw.send_out64, 64);
                soundPlayer.loadSound(R.raw.send_out65, 65);
                soundPlayer.loadSound(R.raw.send_out66, 66);
                soundPlayer.loadSound(R.raw.send_out67, 67);
                soundPlayer.loadSound(R.raw.send_out68, 68);
                soundPlayer.loadSound(R.raw.send_out69, 69);
                soundPlayer.loadSound(R.raw.send_out70, 70);
                soundPlayer.loadSound(R.raw.send_out71, 71);
                // The ring resource gets 201, outside the numbering of the other files.
                soundPlayer.loadSound(R.raw.ring, 201);
            }
        }.start();

    }

    /**
     * An unknown or not-yet-loaded key is caught and logged inside SoundPlayer, so nothing plays.
     */
    public void playSound(int soundId) {
        soundPlayer.playSound(soundId);
    }
}
