/*
 * Sound names go into a FIFO queue, and one MediaPlayer plays at a time. Its completion listener
 * releases it and starts the next name, so player is non-null only while a sound plays. playTip
 * empties the queue and stops the current sound before it queues its own. All queue and player
 * access happens under the instance lock, and the completion listener takes that lock too.
 */
package util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

/**
 * Plays sounds from the app's assets by name, one after another. A blank name, or one with no
 * file, is skipped.
 */
public class VoicePlayer {
    private static final String TAG = "VoicePlayer";
    private final Context context;
    private final Queue<String> queue = new ArrayDeque<>();
    private MediaPlayer player;

    private VoicePlayer(Context context) {
        this.context = context;
    }

    public static VoicePlayer create(Context context) {
        // Only the application context is kept, so the player does not hold on to an activity.
        return new VoicePlayer(context.getApplicationContext());
    }

    /**
     * Plays a sound after those already waiting.
     */
    public void play(String name) {
        playSequence(Collections.singletonList(name));
    }

    /**
     * Plays a tip at once, in place of what is playing or waiting.
     */
    public synchronized void playTip(String name) {
        // Clearing first means the tip is the only name waiting when play runs below.
        queue.clear();
        if (player != null) {
            player.release();
            player = null;
        }
        play(name);
    }

    public synchronized void playSequence(List<String> names) {
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                queue.add(name);
            }
        }
        // While a sound plays, new names only wait, and that sound's completion listener will
        // reach them.
        if (player == null) {
            playNext();
        }
    }

    private synchronized void playNext() {
        String name;
        // The loop means a name that fails to open or prepare is skipped and the next is tried in
        // the same call; if the queue runs out, player stays null.
        while ((name = queue.poll()) != null) {
            MediaPlayer next = new MediaPlayer();
            // Try-with-resources closes the asset descriptor once setDataSource has returned.
            try (AssetFileDescriptor fd = context.getAssets().openFd(name)) {
                next.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                next.setOnCompletionListener(done -> {
                    // Takes the instance lock, because completion can come while play or playTip
                    // runs on another thread.
                    synchronized (this) {
                        done.release();
                        player = null;
                        playNext();
                    }
                });
                next.prepare();
                next.start();
                // player is set only after start succeeds, so a failed name never leaves a stale
                // player.
                player = next;
                return;
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "skipped " + name + ": " + e);
                // The failed player is released before the next name is tried.
                next.release();
            }
        }
    }
}
