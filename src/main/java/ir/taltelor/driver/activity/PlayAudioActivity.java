package ir.taltelor.driver.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;

/**
 * The management alarm (push "1000"): plays one of the two raw alarm sounds and offers a button
 * that stops it and closes the screen.
 */
public class PlayAudioActivity extends AppCompatActivity {
    LinearLayout lin_stop;
    TextView txt_stop;
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // G.currentActivity is left to the screen below, which goes on starting activities and
        // dialogs through it after this short-lived screen closes.
        setContentView(R.layout.activity_play_audio);
        lin_stop = (LinearLayout) findViewById(R.id.lin_stop);
        txt_stop = (TextView) findViewById(R.id.txt_stop);
        lin_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();
                finish();
            }
        });

        // Only the service's direct launch carries "alarm"; the tap on its notification (which has
        // already sounded) opens this screen without it, and then nothing is played. "alarm" equal
        // to exactly "1" picks alarm_all, anything else alarm_one: the same rule the service
        // applies to the notification's "all" key.
        if (getIntent().hasExtra("alarm")) {
            String alarm = getIntent().getStringExtra("alarm");
            playAudio("1".equals(alarm) ? R.raw.alarm_all : R.raw.alarm_one);
        } else {
            txt_stop.setText("CLOSE");
        }
    }

    private void playAudio(int rawId) {
        stopAudio();
        try {
            // create() returns a prepared player, or null when the sound cannot be opened
            mediaPlayer = MediaPlayer.create(this, rawId);
        } catch (Exception e) {
            G.log("PlayAudioActivity: " + e.toString());
            mediaPlayer = null;
        }
        if (mediaPlayer == null) {
            txt_stop.setText("CLOSE");
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                txt_stop.setText("CLOSE");
            }
        });
        mediaPlayer.start();
        txt_stop.setText("STOP");
    }

    private void stopAudio() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                G.log("PlayAudioActivity: " + e.toString());
            }
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopAudio();
        super.onDestroy();
    }
}
