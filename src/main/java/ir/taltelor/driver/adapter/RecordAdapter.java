/*
 * Shows a list of message records as cards and plays each record's audio. Each card is styled by
 * who sent the record and what kind it is. All playback goes through one static MediaPlayer: a
 * play click releases whatever player came before, then streams the record's path with
 * prepareAsync. If that setup throws, or preparation reports an error, DownloadTask fetches the
 * audio (path passed through G.url) into a fixed file on external storage. On success it plays
 * that file on a new player. Pause only releases the shared player.
 */
package ir.taltelor.driver.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.list.RecordList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
    String TAG = "RECORDADAPTER";
    /**
     * Held by reference, not copied: binding and getItemCount read this list directly, so the
     * caller's list and this adapter must stay in step.
     */
    List<RecordList> Catlist;
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Static, so it is shared by every instance of this adapter; each new playback first releases
     * the player held here, so only the latest one is meant to sound.
     */
    public static MediaPlayer mediaPlayer;
    int columnWidth, columnHeight;
    ProgressDialog mProgressDialog;
    Dialog loading;
    private android.os.Handler mHandlerDownloadUpdate = new Handler();

    /**
     * The Activity is kept as the Context for inflating rows, building dialogs and opening the
     * downloaded file as a Uri data source.
     */
    public RecordAdapter(Activity context, List<RecordList> Catlist, int columnWidth, int columnHeight, RecyclerView view) {
        this.mContext = context;
        this.Catlist = Catlist;
        this.columnWidth = columnWidth;
        this.columnHeight = columnHeight;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = layoutInflater.inflate(R.layout.adp_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecordAdapter.ViewHolder viewHolder, final int position) {
        final RecordList record = Catlist.get(position);
        final String id = record.getId();
        final String kind = record.getKind();//0 means from admin, otherwise from the driver
        final String alarm = record.getAlarm();//1 request for a new trip
        // The checks run in a fixed order: a broadcast (driver id "0") wins over an alarm, and an
        // alarm wins over kind. For example driverid "0" with alarm "1" still gets the broadcast
        // style. matches() is a full regex match, so only the exact string "0" or "1" qualifies,
        // and a null field throws here.
        if (record.getDriverid().matches("0")) {
            viewHolder.txt_date.setText(record.getDate().trim() + " مدیریت پیام کلی");
            viewHolder.lin_adpter.setBackgroundResource(R.drawable.lin_corner_all);
            // Margins are raw pixels. Equal 50/50 side margins centre broadcast and alarm cards,
            // while 100 on the left (admin) or on the right (driver) pushes the card to the
            // opposite side.
            setMargins(viewHolder.cd_adp, 50, 10, 50, 10);

        } else if (alarm.matches("1")) {
            viewHolder.txt_date.setText(record.getDate().trim() + " مدیریت درخواست سفر");
            setMargins(viewHolder.cd_adp, 50, 10, 50, 10);
            viewHolder.lin_adpter.setBackgroundResource(R.drawable.lin_corner_alarm);
        } else if (kind.matches("0")) {
            viewHolder.txt_date.setText(record.getDate().trim() + " مدیریت ");
            viewHolder.lin_adpter.setBackgroundResource(R.drawable.linear_corner_admin);
            setMargins(viewHolder.cd_adp, 100, 10, 10, 10);

        } else {
            viewHolder.txt_date.setText(record.getDate().trim() + " پیام شما ");
            viewHolder.lin_adpter.setBackgroundResource(R.drawable.linear_corner_driver);
            setMargins(viewHolder.cd_adp, 10, 10, 100, 10);

        }
        // Pausing releases the shared player outright, so a later play always starts from the
        // beginning on a fresh player.
        viewHolder.pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordList recordList = Catlist.get(position);
                killMediaPlayer();
            }
        });
        // position is captured at bind time, so the click plays the record that was at that index
        // when the row was last bound.
        viewHolder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordList recordList = Catlist.get(position);
                try {
                    // killMediaPlayer releases but leaves the field set, so after any earlier
                    // playback the else branch runs and calls release again before making a fresh
                    // player.
                    killMediaPlayer();
                    if (mediaPlayer == null)
                        mediaPlayer = new MediaPlayer();
                    else {

                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                    }
                    try {
                        // The trimmed path goes in as a string, which MediaPlayer accepts as a
                        // local path or a network URL.
                        mediaPlayer.setDataSource(recordList.getPath().trim());
                        Log.e(TAG, "SET RESOURC");
                        Log.e(TAG, recordList.getPath());


                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "You might not set the URI correctly!" + e.toString());
                    } catch (SecurityException e) {
                        Log.e(TAG, "You might not set the URI correctly!" + e.toString());
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "You might not set the URI correctly!" + e.toString());
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                    // If setDataSource failed above, its exception is only logged, so
                    // prepareAsync() throws here and control goes to the outer catch, which is the
                    // download fallback. A preparation that fails later reaches the error listener,
                    // which starts the same download.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // prepareAsync returns at once; its prepared and error callbacks reach this
                    // main-thread click handler's looper only after the handler returns, so the
                    // listeners set just below are in place in time.
                    mediaPlayer.prepareAsync();

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer player) {
                            Log.e(TAG, "START");
                            player.start();

                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer player, int what, int extra) {
                            Log.e(TAG, "ERROR");
                            Log.e(TAG, "ERROR" + what);
                            Log.e(TAG, "ERROR" + extra);
                            // A failed stream falls back to downloading the same trimmed path and
                            // playing the local copy.
                            new DownloadTask(mContext).execute(recordList.getPath().trim());

                            // Returning false tells MediaPlayer the error was not handled, which
                            // would also trigger an OnCompletionListener; none is set here.
                            return false;
                        }
                    });
                } catch (Exception e) {


                    Log.e(TAG, "NOT PLAY! ==>" + e.toString());
                    // Reached when setup throws synchronously, for example prepareAsync after a
                    // rejected data source.
                    mProgressDialog = new ProgressDialog(mContext);
                    mProgressDialog.setMessage("صبر کنید");
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setCancelable(true);

                    // execute this when the downloader must be fired
                    final DownloadTask downloadTask = new DownloadTask(mContext);
                    downloadTask.execute(recordList.getPath().trim());

                    // Cancelling the dialog cancels the task, and the download loop checks
                    // isCancelled on each buffer, stopping within one read.
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            downloadTask.cancel(true);
                        }
                    });
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return Catlist.size();
    }

    private void playAudio(String url) throws Exception {
        killMediaPlayer();

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "You might not set the URI correctly!" + e.toString());
        } catch (SecurityException e) {
            Log.e(TAG, "You might not set the URI correctly!" + e.toString());
        } catch (IllegalStateException e) {
            Log.e(TAG, "You might not set the URI correctly!" + e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        try {

            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            Log.e(TAG, "You might not set the URI correctly!" + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "You might not set the URI correctly!" + e.toString());
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.start();
        mediaPlayer.isLooping();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer player) {


                mediaPlayer.start();
                G.toast("PLAY");
                Log.e(TAG, "DURATION_PLAY2:" + mediaPlayer.getDuration());


            }
        });

    }

    /**
     * Releasing frees the native player; any exception is only printed, and the field keeps the
     * released object.
     */
    private void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only views whose layout params carry margins are changed; other views are left untouched.
     * requestLayout makes the new margins take effect on the next layout pass.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Each call builds a new untitled dialog with a transparent background, stores it in loading
     * and shows it at full width and content height.
     */
    public void dialog_loading() {
        loading = new Dialog(mContext);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = loading.getWindow();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, this inflate attaches the loading layout to the new RelativeLayout
        // and returns that RelativeLayout, so the dialog's content is the wrapper.
        View view = inflater.inflate(R.layout.dialog_loading, new RelativeLayout(
                mContext));
        loading.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        loading.show();
    }

    /**
     * Returns null on success, or a message describing the failure; onPostExecute plays the file
     * only for null.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private PowerManager.WakeLock mWakeLock;
        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // sUrl[0] is the record path; only the first argument is used.
                URL url = new URL(G.url(sUrl[0]));
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 reply returns early with status text, so nothing is written to the
                    // file.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Always the same file name, so each download overwrites the one before.
                output = new FileOutputStream("/sdcard/audio.wav");

                // Reads 4096 bytes at a time. Progress is total*100/fileLength in long arithmetic,
                // e.g. 50000 of 200000 bytes gives 25.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        // The file stream is still closed in the finally block, and a cancelled
                        // task does not run onPostExecute.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure (bad URL, connection, I/O) turns into non-null text, which
                // onPostExecute reports as a network problem.
                return e.toString();
            } finally {
                try {
                    // Output is closed before input; an IOException from either close is ignored,
                    // and the connection is then disconnected either way.
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        /**
         * Runs on the main thread once the download ends (not after a cancel). Playback reads the
         * audio.wav file under external storage on a new player, since the click's one failed.
         */
        @Override
        protected void onPostExecute(String result) {
            // Any non-null result shows the same network toast and skips playback.
            if (result != null) {
                G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                return;
            }
            try {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/audio.wav";

                killMediaPlayer();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(mContext, Uri.parse(path));

                // prepare is synchronous on the main thread, which fits a local file; any failure
                // here is only logged through G.log.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception ex) {
                G.log("ERR===>" + ex.toString());
            }
        }
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding reuses them instead of
     * searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_date, total_time;
        ImageView play, pause;
        SeekBar media_seekbar;
        LinearLayout lin_adpter;
        CardView cd_adp;


        public ViewHolder(View view) {
            super(view);
            total_time = (TextView) view.findViewById(R.id.total_time);
            txt_date = (TextView) view.findViewById(R.id.txt_date);
            play = (ImageView) view.findViewById(R.id.play);
            pause = (ImageView) view.findViewById(R.id.pause);
            lin_adpter = (LinearLayout) view.findViewById(R.id.lin_adapter);
            media_seekbar = (SeekBar) view.findViewById(R.id.media_seekbar);
            cd_adp = (CardView) view.findViewById(R.id.cd_adp);


        }


    }

}
