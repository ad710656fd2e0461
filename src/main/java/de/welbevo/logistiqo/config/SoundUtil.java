/*
 * Plays one of a few bundled sounds, chosen by type name, on a new background thread so the caller
 * returns at once. Unknown types play nothing, and the thread releases its player once playback
 * stops.
 */
package de.welbevo.logistiqo.config;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import de.welbevo.logistiqo.R;

public class SoundUtil {

    public static void playSound(Context context, final String type) {

        // Each call starts its own thread, so sounds triggered in quick succession overlap rather
        // than queue.
        Thread playThread = new Thread(new Runnable() {

            @Override
            public void run() {
                {
                    // The value -1 means no sound. It is boxed, but the != against an int literal
                    // unboxes it, so the check compares values.
                    Integer soundID = -1;
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    switch (type) {
                        case "SCAN_OK":
                            soundID = R.raw.scanok;
                            break;
                        case "SCAN_FAULTY":
                            soundID = R.raw.scanfaulty_de;
                            break;
                        case "SHIPMENT":
                        case "MANIFEST":
                            soundID = R.raw.zxing_beep;
                            break;
                        default:
                            // unknown types play no sound
                            soundID = -1;
                            break;
                    }
                    if (soundID != -1) {
                        // The player made above is released before MediaPlayer.create builds a new
                        // one, already prepared with the resource.
                        mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(context, soundID);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setLooping(false);
                        mediaPlayer.start();
                        // wait until playback has finished before releasing
                        while (true) {
                            if (! mediaPlayer.isPlaying()) {
                                break;
                            }
                        }
                    }
                    // This runs on both paths and releases either the unused first player or the
                    // one that has finished.
                    mediaPlayer.release();
                }
            }
        });
        playThread.start();
    }
}
