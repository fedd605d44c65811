/*
 * Runs the driver app's startup screen. It asks for location and storage permissions, reads a last
 * known location, and then either shows login and register buttons or asks a server about the
 * stored driver. Once permissions are granted, either at once or through
 * onRequestPermissionsResult, permitionAccept picks the path: with no DRIVER_ID saved it stores
 * "0" and reveals the buttons after two seconds; otherwise it posts to the splash endpoint when a
 * network is up. The server's status string then chooses the main screen, login, a block dialog,
 * the buttons, or a repeat request with the id reset. Fields carry the location strings, the
 * version code and the current dialog views between these callbacks.
 */
package elretor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.hawk.Hawk;
import com.whygraphics.gifview.gif.GIFView;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.profile.RegisterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and again in define; network() and the SMS branch use it.
     */
    Context context;

    /**
     * Views of the splash layout and of whichever dialog was built last; each dialog method
     * rebinds the ones it uses.
     */
    TextView noto_er, txt_title, txt_dess, txt_force;
    /**
     * lin_exit is shared by the network and update dialogs, so it always points at the exit button
     * of the dialog built most recently.
     */
    LinearLayout lin_total, lin_download, lin_exit, lin_try_againe, lin_submit, lin_market;
    Dialog dialog_enternet, dialog_update, dialog_false, dialog_true;

    GIFView mGifView;
    Animation anim;

    /**
     * Stays null until a location arrives, so getParams sends the text "null" for lat when no
     * location was found, while lng falls back to "0".
     */
    String driverlat;
    String driverlng = "0";

    /**
     * Written by the update dialog's exit handler; no shown code reads these two flags.
     */
    Boolean continiue_app = false;
    Boolean run_againe = false;
    /**
     * Filled in onStart and sent as version_code with the splash request; stays empty if the
     * package lookup fails.
     */
    String version_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.splash);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        context = this;

        // Hawk must be initialised before permitionAccept reads or writes DRIVER_ID, so this has
        // to run before the permission check.
        Hawk.init(context).build();

        // Sets G.currentActivity, which the login and register click handlers use to start their
        // screens.
        define();

        // true only when all three permissions are already granted; otherwise a request is sent
        // and the outcome arrives in onRequestPermissionsResult, which calls permitionAccept
        // itself if everything is granted.
        if (checkAndRequestPermissions()) {
            permitionAccept();
        }else {
            G.toast("NO");
        }

        // Looked up after permitionAccept may have run; the code paths there that touch lin_total
        // run later, from a delayed Runnable or a network callback.
        lin_total = (LinearLayout) findViewById(R.id.lin_total);
        // The login and register buttons stay hidden until the server reports NOT_REGISTER or no
        // DRIVER_ID is stored.
        lin_total.setVisibility(View.GONE);

        noto_er = (TextView) findViewById(R.id.noto_er);
        noto_er.setText("CITY CAB\n" + "DRIVER");
        Typeface Iran_Sance = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        noto_er.setTypeface(Iran_Sance);

        mGifView = (GIFView) findViewById(R.id.img_first);
        mGifView.setGifResource("asset:loading");

        LinearLayout btn_login = (LinearLayout) findViewById(R.id.btn_login);
        LinearLayout btn_register = (LinearLayout) findViewById(R.id.btn_register);

        // Opens login on top of the splash without finishing it, so back returns here.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(G.currentActivity, LoginActivity.class);
                G.currentActivity.startActivity(i);
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(G.currentActivity, RegisterActivity.class);
                G.currentActivity.startActivity(i);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // versionCode from the installed package, for example 12 becomes "12"; it is read when
        // Volley builds the request body, after onStart has run.
        try {
            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_code = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this activity as G.currentActivity so code that starts screens or builds dialogs
     * through G uses this one.
     */
    private void define() {

        context = this;

        G.currentActivity = this;
    }

    /**
     * Forwards each location update to handleLatLng; status and provider callbacks are left empty.
     */
    private class Listener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            double lng = location.getLongitude();
            double lat = location.getLatitude();
            handleLatLng(lat, lng);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * Stores both coordinates as strings by concatenation, for example 35.7 and 51.4 become "35.7"
     * and "51.4", ready to be sent as form fields.
     */
    private void handleLatLng(double lat, double lng) {
        Log.v("TAG", "(" + lat + "," + lng + ")");
        driverlat = lat + "";
        driverlng = lng + "";
    }

    /**
     * Posts the driver id, location and version code, then acts on the "status" field of the JSON
     * reply; statuses not listed in the switch do nothing.
     */
    private void set_information() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://app.example/index.php/api/apiDriver/splash", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                G.log("" + response);

                try {
                    // A reply that is not JSON or lacks a needed key throws here or in the branch
                    // and is only logged by the catch below, so the screen stays as it is.
                    JSONObject det = new JSONObject(response);

                    String result = det.getString("status");

                    switch (result) {

                        case "OK":

                            Hawk.put("DRIVER_NAME", det.getString("firstName"));
                            Hawk.put("DRIVER_FAMILY", det.getString("lastName"));

                            // The splash is finished and MainActivity starts in a new, cleared
                            // task, so back does not return to the splash or any earlier screen.
                            finish();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                            break;

                        case "SMS":

                            // Login opens over the splash, which is not finished in this branch.
                            Intent LoginActyvity = new Intent(context, LoginActivity.class);
                            context.startActivity(LoginActyvity);

                            break;

                        case "DRIVER_BLOCK":

                            // hide is false, so pressing the dialog's button also finishes the
                            // splash.
                            dialogInfo("BLOCK", "You can't use Application ...", false);

                            break;

                        case "NOT_REGISTER":

                            // Swaps the loading animation for the login and register buttons,
                            // which slide in with the bottom_top animation.
                            mGifView.setVisibility(View.GONE);

                            lin_total.setVisibility(View.VISIBLE);
                            anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_top);
                            lin_total.startAnimation(anim);

                            break;

                        case "NOT_FOUND":

                            // unknown driver: reset the stored id and ask again
                            Hawk.put("DRIVER_ID", "0");

                            // The repeat request sends driverId "0" because getParams reads
                            // DRIVER_ID when this new request is built.
                            set_information();

                            break;
                    }

                } catch (Exception e) {
                    G.log("Splash ===>" + e.toString());
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                G.log("Splash ===>" + error.toString());
                // the dialog's Try again sends the request again
                dialog_enternet();

            }

        }) {
            // Volley calls this when it builds the POST body, so the fields reflect their values
            // at send time rather than when the request was queued.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Each call path shown here stores DRIVER_ID before reaching set_information,
                // either in permitionAccept's check or in the NOT_FOUND branch, so the key is
                // present.
                params.put("driverId", Hawk.get("DRIVER_ID").toString());
                params.put("lat", driverlat + "");
                params.put("lng", driverlng + "");
                params.put("version_code", version_code);

                return params;
            }
        };

        // With Volley's default retry count of one and backoff multiplier of one, the first try
        // waits 10000 ms and the retry waits 10000 + 10000 × 1 = 20000 ms before the error
        // listener runs.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null,
     * and true while it is connected or still connecting.
     */
    public boolean network() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Builds a non-cancelable full-width dialog with a transparent background, so the only way out
     * is its retry or exit button.
     */
    public void dialog_enternet() {
        G.currentActivity = SplashActivity.this;
        dialog_enternet = new Dialog(G.currentActivity);
        dialog_enternet.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = dialog_enternet.getWindow();
        final ColorDrawable _color = new ColorDrawable(Color.TRANSPARENT);
        dialog_enternet.getWindow().setBackgroundDrawable(_color);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into a throwaway RelativeLayout gives the root view layout params; the result
        // is that parent, which holds the inflated layout.
        final View yourCustomView = inflater.inflate(R.layout.dialog_enternet, new RelativeLayout(SplashActivity.this));
        dialog_enternet.setContentView(yourCustomView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog_enternet.setCancelable(false);

        lin_exit = (LinearLayout) dialog_enternet.findViewById(R.id.lin_exit);
        lin_try_againe = (LinearLayout) dialog_enternet.findViewById(R.id.lin_try_againe);

        // The buttons are found before show and wired after it; both click handlers read the
        // dialog_enternet field, which now holds this dialog.
        dialog_enternet.show();

        lin_try_again();
        lin_exit_();

    }

    /**
     * Retry closes the dialog, then checks the network again: if it is up the request is sent
     * again, otherwise a new copy of this dialog opens.
     */
    private void lin_try_again() {
        lin_try_againe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_enternet.dismiss();
                if (network()) {
                    set_information();
                } else {
                    dialog_enternet();
                }
            }
        });
    }

    /**
     * Exit closes the network dialog and finishes the splash; this overload takes no argument,
     * unlike the one the update dialog uses.
     */
    private void lin_exit_() {
        lin_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_enternet.dismiss();
                SplashActivity.this.finish();
            }
        });
    }

    /**
     * Shows the update prompt with a title and text; market and direct_address are URIs for the
     * two download buttons, and force controls what the exit button does.
     */
    private void dialog_update(final String vtitle, final String dess, final String direct_address, final String market, final String force) {

        run_againe = true;
        G.currentActivity = SplashActivity.this;
        dialog_update = new Dialog(G.currentActivity);
        dialog_update.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = dialog_update.getWindow();
        final ColorDrawable _color = new ColorDrawable(Color.TRANSPARENT);
        dialog_update.getWindow().setBackgroundDrawable(_color);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View yourCustomView = inflater.inflate(R.layout.dialog_update, new RelativeLayout(SplashActivity.this));
        dialog_update.setContentView(yourCustomView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog_update.setCancelable(false);

        lin_exit = (LinearLayout) dialog_update.findViewById(R.id.lin_exit);
        lin_download = (LinearLayout) dialog_update.findViewById(R.id.lin_download);
        lin_market = (LinearLayout) dialog_update.findViewById(R.id.lin_market);
        txt_title = (TextView) dialog_update.findViewById(R.id.txt_title);
        txt_dess = (TextView) dialog_update.findViewById(R.id.txt_dess);
        txt_force = (TextView) dialog_update.findViewById(R.id.txt_force);

        txt_title.setText(vtitle);
        txt_dess.setText(dess);

        dialog_update.show();

        // matches tests the whole string as a pattern, so only exactly "0" changes the exit label
        // to this text.
        if (force.matches("0")) {
            txt_force.setText("فعلا نه");
        }

        lin_market(market);
        lin_direct(direct_address);
        lin_exit_(force);
    }

    /**
     * Opens the market URI only in one fixed store app package when it is installed; if not, it
     * shows a toast and finishes the splash.
     */
    private void lin_market(final String market) {
        lin_market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_update.dismiss();
                //update from market
                final PackageManager pm = context.getPackageManager();
                boolean app_installed = false;
                if (isPackageInstalled("ir.mservices.market", pm)) {
                    app_installed = true;
                }

                if (app_installed) {
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(Uri.parse(market));
                    marketIntent.setPackage("ir.mservices.market");
                    startActivity(marketIntent);
                } else {
                    G.toast("مایکت نصب نیست");
                    finish();
                }
            }
        });
    }

    /**
     * Sends the direct download URI to any app that handles ACTION_VIEW; the splash stays open.
     */
    private void lin_direct(final String direct_address) {
        lin_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_update.dismiss();
                Intent downloadIntent = new Intent("android.intent.action.VIEW");
                downloadIntent.setData(Uri.parse(direct_address));
                startActivity(downloadIntent);
            }
        });

    }

    /**
     * With force "1" exit finishes the splash; any other value records that the user chose to
     * continue and sends the splash request again.
     */
    private void lin_exit_(final String force) {

        lin_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_update.dismiss();

                if (force.matches("1")) {
                    finish();
                } else {
                    continiue_app = true;
                    set_information();
                }


            }
        });
    }

    /**
     * Uses the NameNotFoundException from getPackageInfo as the not-installed signal.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Collects only the permissions not yet granted and requests them in one call with
     * G.REQUEST_ID_MULTIPLE_PERMISSIONS, for example just fine location if the other two are
     * already held; returns true only when the list is empty.
     */
    private boolean checkAndRequestPermissions() {
        int permissionCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionCoarseLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), G.REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Shows a message dialog that cannot be canceled; its button always closes the dialog and also
     * finishes the splash when hide is false.
     */
    public void dialogInfo(final String title, final String message, final boolean hide) {
        G.currentActivity = SplashActivity.this;
        dialog_false = new Dialog(G.currentActivity);
        dialog_false.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = dialog_false.getWindow();
        final ColorDrawable _color = new ColorDrawable(Color.TRANSPARENT);
        dialog_false.getWindow().setBackgroundDrawable(_color);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View yourCustomView = inflater.inflate(R.layout.dialog_false, new RelativeLayout(SplashActivity.this));
        dialog_false.setContentView(yourCustomView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog_false.setCancelable(false);

        lin_submit = (LinearLayout) dialog_false.findViewById(R.id.lin_submit);
        TextView txt_title = (TextView) dialog_false.findViewById(R.id.txt_title);
        TextView txt_des = (TextView) dialog_false.findViewById(R.id.txt_dess);
        txt_title.setText(title);
        txt_des.setText(message);

        dialog_false.show();

        lin_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_false.dismiss();

                if (!hide) {
                    finish();
                }
            }
        });
    }

    /**
     * Builds the same dialog as dialogInfo and stores it in the same dialog_false field, so
     * opening one replaces the other's reference.
     */
    public void dialogPermition(final String title, final String message, final boolean hide) {
        G.currentActivity = SplashActivity.this;
        dialog_false = new Dialog(G.currentActivity);
        dialog_false.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = dialog_false.getWindow();
        final ColorDrawable _color = new ColorDrawable(Color.TRANSPARENT);
        dialog_false.getWindow().setBackgroundDrawable(_color);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View yourCustomView = inflater.inflate(R.layout.dialog_false, new RelativeLayout(SplashActivity.this));
        dialog_false.setContentView(yourCustomView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog_false.setCancelable(false);

        lin_submit = (LinearLayout) dialog_false.findViewById(R.id.lin_submit);
        TextView txt_title = (TextView) dialog_false.findViewById(R.id.txt_title);
        TextView txt_des = (TextView) dialog_false.findViewById(R.id.txt_dess);
        txt_title.setText(title);
        txt_des.setText(message);

        dialog_false.show();

        lin_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_false.dismiss();

                if (!hide) {
                    finish();
                }
            }
        });
    }

    /**
     * One listener handles both buttons and tells them apart by the which value passed to it.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(SplashActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Uses a blank title and hide true, so the dialog closes without finishing the splash.
     */
    private void explain(String msg) {
        dialogInfo("", msg, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only the request sent by checkAndRequestPermissions is handled here.
        if (requestCode == G.REQUEST_ID_MULTIPLE_PERMISSIONS) {

            Map<String, Integer> perms = new HashMap<>();

            // Prefilled with PERMISSION_GRANTED, so a permission that was already
            // granted, and so was left out of this request, still passes the check below.
            perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // An empty result, which Android gives when the request is interrupted, leaves
            // everything as it is and shows nothing.
            if (grantResults.length > 0) {
                // Overwrites only the permissions that were part of this request; for example, if
                // only fine location was asked for and denied, the other two stay
                // PERMISSION_GRANTED from the prefill.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    permitionAccept();

                } else {
                    // Rationale is checked only for coarse location and storage; if neither
                    // qualifies, for example after the user chose not to be asked again, the
                    // explanation dialog is shown instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showDialogOK("Some Permissions are required",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Sends the request again, and its outcome comes
                                                // back to this method.
                                                checkAndRequestPermissions();
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        explain("You need to give some mandatory permissions to continue. Do you want to go to app settings?");
                    }
                }
            }
        }
    }

    /**
     * Reads a cached location without asking for a new fix: network provider first, then GPS; if
     * both return null the location fields keep their defaults.
     */
    public void permitionAccept() {
        LocationManager locMRecent = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = locMRecent.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (location == null) {
            location = locMRecent.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            handleLatLng(lat, lng);
        }

        // check whether a DRIVER_ID is stored
        if (!Hawk.contains("DRIVER_ID")) {

            // Stores "0" as the id and then reveals login and register after 2000 ms, without
            // contacting the server.
            Hawk.put("DRIVER_ID", "0");

            // The Handler is tied to the main looper because this runs on the UI thread, so the
            // Runnable may change views; by then onCreate has set lin_total.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGifView.setVisibility(View.GONE);
                    anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_top);
                    lin_total.setVisibility(View.VISIBLE);
                    lin_total.startAnimation(anim);
                }
            }, 2000);

        } else {

            // A stored id leads to the splash request, but only when a network is up; otherwise
            // the retry dialog opens.
            if (network()) {
                set_information();
            } else {
                dialog_enternet();
            }
        }
    }

}
