/*
 * Shows a screen where the driver can open the system location settings or go off duty. Going off
 * duty reads the boolean "state" from the "driver_state" preferences. If it is false, the user is
 * sent to the home screen. If it is true and a network is up, the saved "userid" is POSTed to the
 * change_driver_status web service behind a loading dialog. With no network, a retry/exit dialog
 * appears instead. An "ok" reply with "active" equal to "0" clears that state flag, cancels the
 * stored notification, resets the "send" flag in "ntfSend" and goes home.
 */
package ir.taltelor.driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShowDialogActivity extends AppCompatActivity {
    /**
     * lin_exit and lin_try_againe are bound only inside dialog_enternet, from that dialog's own
     * layout.
     */
    LinearLayout lin_location, lin_off, lin_exit, lin_try_againe;
    /**
     * Read once in onCreate from "userid" in "appPref", so it is the empty string when nothing was
     * saved; it becomes the only POST parameter.
     */
    String driver;
    Context context;
    /**
     * Assigned in send_to_server and in the negative-button handler before change_driver_status
     * runs. The response handler writes the cleared flag through it, so a request must not be
     * started without it being set.
     */
    SharedPreferences pref_driver_state;
    /**
     * Each call to dialog_loading replaces loading, and the request callbacks dismiss whichever
     * dialog the field holds at that moment.
     */
    Dialog dialog_enternet, loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        // Set before any dialog is built, because dialog_loading and dialog_enternet create their
        // dialogs from G.currentActivity.
        G.currentActivity = this;
        context = this;
        lin_off = findViewById(R.id.lin_off);
        lin_location = findViewById(R.id.lin_location);
        TextView txt_toolbar_title = findViewById(R.id.txt_toolbar_title);
        ImageView imgRemove = findViewById(R.id.img_remove);
        txt_toolbar_title.setVisibility(View.VISIBLE);
        imgRemove.setVisibility(View.VISIBLE);
        imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SharedPreferences pref;
        pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        driver = (pref.getString("userid", ""));
        lin_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        lin_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_to_server();
            }
        });
    }

    /**
     * Chooses one of three paths from the saved flag and the network. Flag false goes home. Flag
     * true with a network posts the status change. Flag true with no network opens the retry
     * dialog, whose retry button calls this method again so both checks are redone.
     */
    private void send_to_server() {
        pref_driver_state = context.getSharedPreferences("driver_state", 0);
        G.log("" + pref_driver_state.getBoolean("state", false));
        if (pref_driver_state.getBoolean("state", false)) {
            if (network()) {
                change_driver_status();
            } else {
                dialog_enternet();
            }
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            // Starts the launcher's home screen rather than finishing, so this activity stays in
            // its task behind it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * The dialog is non-cancelable and has autoDismiss off, so each button handler must dismiss it
     * itself. Its negative path repeats the state check from send_to_server but calls
     * change_driver_status without checking the network first.
     */
    private void showdialog() {
        Typeface typicon = Typeface.createFromAsset(context.getAssets(), "fonts/yekan.ttf");

        new MaterialDialog.Builder(this)
                .title(R.string.dialog_location_title)
                .content(R.string.dialog_location_content)
                .itemsGravity(GravityEnum.CENTER)
                .titleGravity(GravityEnum.END)
                .typeface(typicon, typicon)
                .positiveText(R.string.dialog_location_btn)
                .negativeText("نه (خروج از برنامه)")
                .autoDismiss(false)
                .cancelable(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        pref_driver_state = context.getSharedPreferences("driver_state", 0);
                        G.toast("" + pref_driver_state.getBoolean("state", false));
                        if (pref_driver_state.getBoolean("state", false)) {
                            change_driver_status();
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);


                        dialog.dismiss();

                    }
                })

                .build()
                .show();

    }

    /**
     * Static and built on G.context rather than this activity. It returns false when there is no
     * active network and true while one is connected or still connecting.
     */
    public static boolean network() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Builds a new title-less, full-width dialog each time without disabling cancel, so the back
     * button can close it while a request is still pending.
     */
    public void dialog_loading() {
        G.currentActivity = this;
        loading = new Dialog(G.currentActivity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = loading.getWindow();
        // The transparent window background lets only the inflated layout's own drawing show.
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_loading, new RelativeLayout(this));
        loading.setContentView(layout);
        // Width is set to fill the screen after the content is attached; height wraps the layout.
        window.setLayout(GridLayout.LayoutParams.MATCH_PARENT, GridLayout.LayoutParams.WRAP_CONTENT);
        loading.show();
    }

    /**
     * Shows the loading dialog, then queues the POST. Every outcome (ok, server error message,
     * unparsable reply, network error) ends with loading dismissed.
     */
    private void change_driver_status() {
        dialog_loading();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.driver-app.example/index.php/webservice/change_driver_status", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Dismissed before the status is checked, so every branch below starts with
                    // the spinner gone.
                    loading.dismiss();
                    // String.matches is a full regex match; "ok" and "0" contain no special
                    // characters, so these are exact comparisons. An "ok" reply with any other
                    // "active" value only closes the spinner.
                    if (jsonObject.getString("status").matches("ok")) {
                        if (jsonObject.getString("active").matches("0")) {
                            Toast.makeText(context, "شما دیگر در سیستم نیستید و درخواستی برای شما ارسال نخواهد شد", Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor prefEdit = pref_driver_state.edit();
                            prefEdit.putBoolean("state", false);
                            prefEdit.apply();
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Cancels the notification whose id was stored under "ntfId", or id 0
                            // when none was stored.
                            notificationManager.cancel(pref_driver_state.getInt("ntfId", 0));

                            SharedPreferences.Editor cliear = context.getSharedPreferences("ntfSend", MODE_PRIVATE).edit();
                            cliear.putBoolean("send", false);
                            cliear.apply();
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    } else {
                        loading.dismiss();
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    loading.dismiss();
                    G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports timeouts and HTTP failures here; the error's toString is shown
                // as-is.
                Toast.makeText(ShowDialogActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                loading.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver", driver);
                return params;
            }
        };
        // Volley adds timeout × multiplier after each try. The first attempt waits 10000 ms, and
        // the single default retry waits 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Queued under the tag "change_driver_status".
        G.getInstance().addToRequestQueue(stringRequest, "change_driver_status");
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Retry dismisses it and
     * reruns send_to_server, which may open a fresh copy if the network is still down. Exit
     * dismisses it and finishes this activity.
     */
    public void dialog_enternet() {
        G.currentActivity = this;
        dialog_enternet = new Dialog(G.currentActivity);
        dialog_enternet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_enternet.getWindow();
        dialog_enternet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_enternet, new RelativeLayout(this));
        dialog_enternet.setContentView(layout);
        window.setLayout(GridLayout.LayoutParams.MATCH_PARENT, GridLayout.LayoutParams.WRAP_CONTENT);
        dialog_enternet.setCancelable(false);

        // Looked up in the dialog's view tree, not the activity's, since these buttons exist only
        // in the dialog layout.
        lin_exit = dialog_enternet.findViewById(R.id.lin_exit);
        lin_try_againe = dialog_enternet.findViewById(R.id.lin_try_againe);
        dialog_enternet.show();
        lin_try_againe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_enternet.dismiss();
                send_to_server();
            }
        });
        lin_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_enternet.dismiss();
                finish();
            }
        });
    }
}
