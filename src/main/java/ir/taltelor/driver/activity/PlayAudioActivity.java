/*
 * Shows a stop screen and plays one of two raw alarm sounds, but only when launched with an
 * "alarm" extra. The player is released when the activity is destroyed.
 */
package ir.taltelor.driver.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import ir.taltelor.driver.R;

/**
 * The management alarm (push "1000"): the service's own launch carries "alarm" and plays a raw
 * alarm sound ("1" alarm_all, otherwise alarm_one, as the service picks the notification's sound
 * by "all"); the tap on the notification, which has already sounded, opens it silent. lin_stop
 * stops the sound and closes the screen.
 */
public class PlayAudioActivity extends AppCompatActivity {
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_audio);
        LinearLayout lin_stop = (LinearLayout) findViewById(R.id.lin_stop);
        lin_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing is enough to stop the sound, since onDestroy releases the player.
                finish();
            }
        });

        if (getIntent().hasExtra("alarm")) {
            // Only the exact text "1" picks alarm_all; any other value, null included, picks
            // alarm_one.
            mediaPlayer = MediaPlayer.create(this, "1".equals(getIntent().getStringExtra("alarm")) ? R.raw.alarm_all : R.raw.alarm_one);
            // MediaPlayer.create returns null when the sound cannot be prepared; the screen then
            // stays silent.
            if (mediaPlayer != null)
                mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        // mediaPlayer is null when no alarm was requested; release stops playback and frees the
        // player's native resources.
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }
}
