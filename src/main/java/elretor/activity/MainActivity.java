/*
 * Runs the driver's home screen: it shows the driver's credit, rating, monthly trip count, profile
 * image and current address, and lets the driver switch between in service and out of service.
 * onCreate sets the locale and schedules two repeating broadcasts. Then define() binds views and
 * starts GPS updates, start() arms the network-state alarm, Hawk is set up, and the drawer,
 * service toggle, tiles and push-token upload are wired in that order. Each resume posts a summary
 * request whose reply sets the credit, labels and service state, and each GPS fix is posted so the
 * returned address can be shown. The position strings, the service flag and the loading dialog are
 * shared by these requests, and static fields let static methods repaint the GPS and server
 * indicators.
 */
package elretor.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.orhanobut.hawk.Hawk;
import com.wang.avi.AVLoadingIndicatorView;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;

import io.fabric.sdk.android.Fabric;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.SupportActivity;
import ir.taltelor.driver.accept_trip.AcceptTripActivity;
import ir.taltelor.driver.eghtesadi.EghtesadiActivity;
import ir.taltelor.driver.dargah.DargahActivity;
import ir.taltelor.driver.firebase.NotificationUtils;
import ir.taltelor.driver.profile.ProfileActivity;
import ir.taltelor.driver.service.AlarmReceiver;
import ir.taltelor.driver.service.NetworkStateReceiver;
import ir.taltelor.driver.trancaction.TransactionActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Receives single SmartLocation fixes through onLocationUpdated and handles drawer taps through
 * onClick, which picks the action by the id of the tapped view.
 */
public class MainActivity extends AppCompatActivity
        implements OnLocationUpdatedListener, View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    TextView txt_title, txt_yess, txt_no;
    /**
     * driverlat stays null until a fix arrives, so the status and token requests, which send "" +
     * driverlat, carry the text null for it until then; driverlng carries "0" in that case.
     */
    String driverlat;
    String driverlng = "0";
    ImageView img_menu, img_not_service, img_service, img_dialog_select, img_service_new;
    LinearLayout lin_not_service, lin_service, lin_passenger, lin_submit2,
            lin_trips, lin_transaction, lin_maps, lin_rate, lin_drawer;
    /**
     * Static so the static indicator methods can reach them without an instance; each call to
     * define() points them at the views of the newest MainActivity.
     */
    static LinearLayout lin_teraffic_plan, lin_req_send, lin_gps, lin_server;
    static TextView txt_gps,  txt_server;
    private LocationGooglePlayServicesProvider provider;
    LocationManager mLocationManager;
    LocationListener ll;
    /**
     * Maps location events onto the GPS indicator: a new fix or a status change re-checks location
     * services through Gps_change, and enabling or disabling a provider sets the indicator
     * directly.
     */
    public LocationListener gpsStateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Gps_change();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Gps_change();
        }

        @Override
        public void onProviderEnabled(String provider) {
            gps_enable();
        }

        @Override
        public void onProviderDisabled(String provider) {
            gps_disable();
        }
    };
    /**
     * driver is the "userid" from the "appPref" preferences, or an empty string when none is
     * stored, and is sent as "driver" by the location and exit requests. Lat and Lng hold the last
     * fix passed to handleLatLng and stay null until one arrives.
     */
    String driver, Lat, Lng;
    LinearLayout drawerLayout;
    /**
     * Static so change_driver_status can show the spinner of the requested state and in_service or
     * out_service can hide both.
     */
    static AVLoadingIndicatorView avi_service, avi_notservice;
    Dialog dialog_false;
    Intent intent;
    Context context;
    PendingIntent pendingIntent;
    public static MaterialDialog dialog;
    Animation anim_open, anim_close;
    LinearLayout lin_trips_drawer, lin_wallet, lin_account, lin_favorite_location,
            lin_gift, lin_support, lin_logout, lin_drawer_dark;

    TextView txt_name, txt_wallet, txt_month_trip, txt_credit, txt_address, txt_rate;
    /**
     * drawer_open must match the drawer's visibility, because img_menu uses it to decide whether a
     * tap opens or closes the drawer.
     */
    boolean drawer_open = false;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Mirrors the last state confirmed by the server: in_service sets it to true and out_service
     * sets it to false. The toggle handlers read it so that a tap sends only the opposite state.
     */
    boolean service = false;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        // Sets English as the default locale and as the locale of the base context's resources
        // before setContentView, so the layout inflated next takes its strings and formats from
        // "en" whatever the device language.
        Locale myLocale = new Locale("en");
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());


        setContentView(R.layout.activity_location);
        Fabric.with(this, new Answers());
        // start() must follow define(), because it arms the alarm with the pendingIntent that
        // define() builds.
        scheduleAlarm();

        define();
        start();
        // Hawk needs the context that define() sets, and must be ready before drawer() reads the
        // driver's name and before any request reads DRIVER_ID.
        Hawk.init(context).build();

        drawer();
        service();
        main_option();
        firebase();

        lin_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }

    /**
     * Parses the credit as a double and casts it to int, which drops the fraction toward zero and
     * clamps values outside the int range. getNumberInstance is a static NumberFormat method, so
     * the text comes from the US number format with grouping, not from the pattern given to
     * formatter. For example "1234567.8" gives 1234567 and shows " $ 1,234,567" in the
     * takhfif_default color. Text that is not a number throws NumberFormatException, which
     * mainReq's catch absorbs.
     */
    private void updateCredit(String tempCredit) {
        double tCredit = Double.parseDouble(tempCredit);
        int addWallet = (int) tCredit;


        // Zero counts as a positive balance; "-0.5" also truncates to 0 and lands here.
        if (addWallet >= 0) {
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String formatted = "" + formatter.getNumberInstance(Locale.US).format(addWallet);
            txt_credit.setText(" $ " + formatted);
            txt_credit.setTextColor(ContextCompat.getColor(G.context, R.color.takhfif_default));
        } else {
            // A negative balance is shown by its absolute value with a trailing minus: -2500
            // becomes "2,500 - " plus " $ ", in the takhfif_accept color.
            int minCredit = Math.abs(addWallet);

            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String formatted = "" + formatter.getNumberInstance(Locale.US).format(minCredit);
            String minus = "" + formatted + " - ";

            txt_credit.setText(minus + " $ ");
            txt_credit.setTextColor(ContextCompat.getColor(G.context, R.color.takhfif_accept));
        }
    }

    /**
     * Loads the profile image through the shared Volley ImageLoader and sets it on img_profile
     * when a bitmap arrives. A load error is only logged, so the layout's default image stays.
     */
    private void driverImage(String tempImage) {

        final ImageView img_profile = findViewById(R.id.img_profile);

        ImageLoader mImageLoader = G.getInstance().getImageLoader();

        mImageLoader.get(tempImage,
                new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ResultTaxi show image:", "Image Load Error: " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response,
                                           boolean arg1) {
                        // Volley's ImageLoader can call onResponse once at once with a null bitmap
                        // when the image is not cached, and again when it loads; the null check
                        // skips that first call.
                        if (response.getBitmap() != null) {
                            img_profile.setImageBitmap(response.getBitmap());
                        }
                    }
                });

    }

    /**
     * Shows the loading dialog, then posts the driver id and applies the summary reply: profile
     * image, credit, monthly trip count, rating and the in-service state. onResume calls it, so
     * each return to this screen refreshes these values.
     */
    private void mainReq() {

        dialog_loading();
        String url = "https://app.driver-service.example/index.php/driverapi/apiDriver/mainReq";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // Dismissing before parsing closes the dialog on every reply; the catch below
                    // dismisses again if parsing fails first.
                    loading.dismiss();
                    G.log("" + response);

                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");

                    switch (status) {

                        case "OK":

                            // Each getString throws JSONException when its key is missing. Keys
                            // read before the failing one have already been applied, while the
                            // service state is only set once every key has been read.
                            String credit = jo.getString("credit");
                            String rate = jo.getString("rate");
                            String activityStatus = jo.getString("activityStatus");
                            String mImage = jo.getString("img_profile");

                            driverImage(mImage);
                            updateCredit(credit);
                            txt_month_trip.setText(jo.getString("tripMonth"));
                            txt_rate.setText(rate);

                            // matches() tests the whole string as a regular expression, so only
                            // exactly "0" counts as out of service; "00" or " 0" lead to
                            // in_service.
                            if (activityStatus.matches("0")) {
                                out_service();
                            } else {
                                in_service();
                            }

                            break;

                        // Any status other than "OK" and this one only closes the dialog, with no
                        // message.
                        case "TRY_AGAINE":
                            dialogInfo("Try Againe", "Sorry please try againe ...");
                            break;

                    }

                } catch (Exception e) {
                    loading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // DRIVER_ID must already be in Hawk storage when Volley builds the body, because
                // its value is converted with toString.
                params.put("driverId", Hawk.get("DRIVER_ID").toString());
                return params;
            }

        };

        // Volley's DefaultRetryPolicy grows the timeout by timeout times the multiplier on each
        // retry, so the three attempts wait 15 s, 30 s and 60 s, up to 105 s before the error
        // listener closes the dialog.
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        15000,
                        2,
                        1.0f));

        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    /**
     * Loads the open and close animations, binds every drawer item to this activity's onClick, and
     * starts with the drawer and its dark overlay hidden, which matches drawer_open being false.
     */
    private void drawer() {

        anim_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.drawer_right);
        anim_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.drawer_left);

        img_menu = findViewById(R.id.img_menu);
        txt_wallet = findViewById(R.id.txt_wallet);
        txt_name = findViewById(R.id.txt_name);
        lin_trips_drawer = findViewById(R.id.lin_trips_drawer);
        lin_wallet = findViewById(R.id.lin_wallet);
        lin_account = findViewById(R.id.lin_account);
        lin_favorite_location = findViewById(R.id.lin_favorite_location);
        lin_gift = findViewById(R.id.lin_gift);
        lin_support = findViewById(R.id.lin_support);
        lin_logout = findViewById(R.id.lin_logout);
        lin_drawer_dark = findViewById(R.id.lin_drawer_dark);
        lin_drawer = findViewById(R.id.lin_drawer);


        img_menu.setOnClickListener(this);
        txt_wallet.setOnClickListener(this);
        txt_name.setOnClickListener(this);
        lin_trips_drawer.setOnClickListener(this);
        lin_wallet.setOnClickListener(this);
        lin_account.setOnClickListener(this);
        lin_favorite_location.setOnClickListener(this);
        lin_gift.setOnClickListener(this);
        lin_support.setOnClickListener(this);
        lin_logout.setOnClickListener(this);
        lin_drawer_dark.setOnClickListener(this);

        lin_drawer_dark.setVisibility(View.GONE);
        lin_drawer.setVisibility(View.GONE);

        // Both values go through string concatenation, so a null from Hawk shows as the text null.
        txt_name.setText(Hawk.get("DRIVER_NAME") + " " + Hawk.get("DRIVER_FAMILY"));

    }

    /**
     * Picks the action by the id of the tapped view. Wallet entries open DargahActivity, name and
     * account entries open ProfileActivity, and the overlay and menu icon open or close the
     * drawer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txt_name:
                startActivity(new Intent( this , ProfileActivity.class));
                break;

            case R.id.txt_wallet:

                startActivity(new Intent( this , DargahActivity.class));

                break;

            case R.id.lin_trips_drawer:

                startActivity(new Intent( this , RequestsActivity.class));

                break;

            case R.id.lin_wallet:

                startActivity(new Intent( this , DargahActivity.class));

                break;

            case R.id.lin_account:

                startActivity(new Intent( this , ProfileActivity.class));

                break;

            case R.id.lin_favorite_location:

                // These two cases start TransactionActivity from G.currentActivity rather than
                // from this activity.
                intent = new Intent(G.currentActivity, TransactionActivity.class);
                G.currentActivity.startActivity(intent);

                break;

            case R.id.lin_gift:

                intent = new Intent(G.currentActivity, TransactionActivity.class);
                G.currentActivity.startActivity(intent);

                break;

            case R.id.lin_support:

                startActivity(new Intent( this , SupportActivity.class));

                break;

            // Posts out of service with the loading dialog, then shows the exit confirmation over
            // it. Choosing no only closes the confirmation, while the status request still runs
            // and moves the toggle to out of service when it succeeds.
            case R.id.lin_logout:

                change_driver_status("0", true);
                dialog_exit();

                break;

            case R.id.lin_drawer_dark:

                // A tap on the overlay only closes the drawer. Visibility is set to GONE before
                // the close animation starts.
                if (drawer_open) {

                    drawer_open = false;
                    lin_drawer_dark.setVisibility(View.GONE);
                    lin_drawer.setVisibility(View.GONE);
                    lin_drawer.startAnimation(anim_close);

                }

                break;

            case R.id.img_menu:

                if (drawer_open) {

                    drawer_open = false;
                    lin_drawer_dark.setVisibility(View.GONE);
                    lin_drawer.setVisibility(View.GONE);
                    lin_drawer.startAnimation(anim_close);

                } else {

                    drawer_open = true;
                    lin_drawer.setVisibility(View.VISIBLE);
                    lin_drawer_dark.setVisibility(View.VISIBLE);
                    lin_drawer.startAnimation(anim_open);

                }

                break;

        }
    }

    /**
     * Keeps the screen on while this window is showing, makes this activity the current one, and
     * reads the stored driver id. It then starts GPS updates, seeds the position from the last
     * known fix, binds the screen's views, and builds the push receiver and the network-state
     * PendingIntent. It must run before start(), Hawk setup and the view-wiring methods, which all
     * use what it sets.
     */
    private void define() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        G.currentActivity = this;
        context = this;

        SharedPreferences sharedPreferences = context.getSharedPreferences("appPref", Context.MODE_PRIVATE);
        driver = sharedPreferences.getString("userid", "");

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        ll = new Listener();
        // GPS updates arrive at most every 5000 ms or 5 m of movement, and Listener passes each
        // one to handleLatLng until onDestroy removes it.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, (float) 5.0, ll);
        // The network provider's last fix is tried first and GPS is the fallback. If both are
        // null, no position is posted and Lat and Lng stay null until the first GPS update reaches
        // Listener.
        Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (loc == null) {
            loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (loc != null) {
            handleLatLng(loc.getLatitude(), loc.getLongitude());


            driverlat = "" + loc.getLatitude();
            driverlng = "" + loc.getLongitude();
            Lat = "" + loc.getLatitude();
            Lng = "" + loc.getLongitude();
        }

        // Must follow the assignment of context, which logUser uses to open the preferences.
        logUser();


        txt_month_trip = findViewById(R.id.txt_month_trip);
        txt_credit = findViewById(R.id.txt_credit);
        txt_address = findViewById(R.id.txt_address);
        txt_rate = findViewById(R.id.txt_rate);

        img_menu = findViewById(R.id.img_menu);


        lin_not_service = findViewById(R.id.lin_not_service);
        lin_service = findViewById(R.id.lin_service);

        lin_passenger = findViewById(R.id.lin_passenger);
        lin_trips = findViewById(R.id.lin_trips);
        lin_transaction = findViewById(R.id.lin_transaction);
        lin_maps = findViewById(R.id.lin_maps);
        lin_rate = findViewById(R.id.lin_rate);
        avi_service = findViewById(R.id.avi_service);
        avi_notservice = findViewById(R.id.avi_not_service);
        txt_gps = findViewById(R.id.txt_gps);
        txt_server = findViewById(R.id.txt_server);
        lin_gps = findViewById(R.id.lin_gps);
        lin_server = findViewById(R.id.lin_server);


        lin_req_send = findViewById(R.id.lin_req_send);
        lin_teraffic_plan = findViewById(R.id.lin_teraffic_plan);


        progressbar = findViewById(R.id.progressbar);

        // The local broadcasts registered in onResume: a push shown while this screen is up shows
        // its message.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The same receiver is also registered for "registrationComplete", but only the
                // "pushNotification" action is acted on; its "message" extra is passed to G.toast.
                if (intent.getAction().equals("pushNotification")) {
                    G.toast(intent.getStringExtra("message"));
                }
            }
        };

        // Request code 0 and no flags, so an equal PendingIntent that already exists is reused
        // unchanged. start() repeats this broadcast to NetworkStateReceiver and cancell() stops
        // it.
        Intent myIntent = new Intent(G.currentActivity, NetworkStateReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(G.currentActivity, 0, myIntent, 0);


        lin_req_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The economy screen opens only while a network is connected or connecting;
                // otherwise a fixed message is passed to G.toast.
                if (network()) {
                    intent = new Intent(G.currentActivity, EghtesadiActivity.class);
                    G.currentActivity.startActivity(intent);
                } else {
                    G.toast("عدم دسترسی به اینترنت");
                }

            }
        });

    }

    Dialog loading;

    /**
     * Builds a full-width loading dialog with no title bar and a transparent background from
     * dialog_loading, and shows it at once.
     */
    public void dialog_loading() {
        G.currentActivity = this;
        if (loading != null) loading.dismiss();
        loading = new Dialog(G.currentActivity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = loading.getWindow();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_loading, new RelativeLayout(this));
        loading.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The dialog cannot be cancelled, so only a dismiss() from a response or error handler
        // closes it. Each call replaces the loading field with a new Dialog, closing the one it
        // replaces, whose request may still be pending (a resume while the summary loads).
        loading.setCancelable(false);
        loading.show();


    }

    /**
     * Wires the four home tiles to their screens. lin_maps starts ir.taltelor.driver.MainActivity,
     * a different class from this one that shares its simple name.
     */
    private void main_option() {

        lin_passenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(G.currentActivity, AcceptTripActivity.class);
                G.currentActivity.startActivity(intent);
            }
        });


        lin_trips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(G.currentActivity, RequestsActivity.class);
                startActivity(intent);
            }
        });


        lin_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(G.currentActivity, TransactionActivity.class);
                G.currentActivity.startActivity(intent);
            }
        });


        lin_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(G.currentActivity, ir.taltelor.driver.MainActivity.class);
                G.currentActivity.startActivity(intent);
            }
        });


    }

    Dialog dialog_exit;

    /**
     * Builds the logout confirmation from dialog_select. Its title text is not set here, so the
     * layout's own text shows. It is only opened from the drawer's logout item.
     */
    public void dialog_exit() {
        G.currentActivity = this;
        dialog_exit = new Dialog(G.currentActivity);
        dialog_exit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_exit.getWindow();
        dialog_exit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_select, new RelativeLayout(this));
        dialog_exit.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        txt_title = dialog_exit.findViewById(R.id.txt_title);
        txt_yess = dialog_exit.findViewById(R.id.txt_yess);
        txt_no = dialog_exit.findViewById(R.id.txt_no);


        dialog_exit.show();
        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_exit.dismiss();
            }
        });

        txt_yess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_exit.dismiss();


                // Hawk.deleteAll removes every stored value, including DRIVER_ID and NTF_ID.
                // loading is set at this point because the logout item runs change_driver_status
                // with the dialog before opening this confirmation.
                Hawk.deleteAll();
                loading.dismiss();
                Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                // With CLEAR_TOP, a SplashActivity already in the task has the activities above it
                // removed, and finish() removes this screen in any case.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }


    /**
     * Static so the static Internet_change can use it. It asks the ConnectivityManager of
     * G.context for the active network and returns false when there is none, and true while it is
     * connected or connecting.
     */
    public static boolean network() {
        ConnectivityManager connectivityManager = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Repaints the server indicator each time the screen becomes visible, then logs the battery
     * level.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (network()) {
            internet_enable();
        } else {
            internet_disable();
        }

        G.log("" + getBatteryLevel());


    }

    /**
     * Tags crash reports with the stored user id, with "username" sent as the email and "name" as
     * the user name; a missing value becomes an empty string.
     */
    private void logUser() {

        SharedPreferences prefs = context.getSharedPreferences("appPref", MODE_PRIVATE);

        Crashlytics.setUserIdentifier("" + prefs.getString("userid", ""));
        Crashlytics.setUserEmail("" + prefs.getString("username", ""));
        Crashlytics.setUserName("" + prefs.getString("name", ""));
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver, which only returns the
     * last intent. The level is a percentage of the scale: level 45 with scale 50 gives 90.0.
     */
    public float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to a middle value when the battery state is unknown
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        return ((float) level / (float) scale) * 100.0f;
    }

    /**
     * Arms an inexact RTC_WAKEUP alarm that fires the NetworkStateReceiver broadcast now and then
     * about every 10 s. Being inexact, the platform may batch it with other alarms or deliver it
     * later.
     */
    public void start() {

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);


        long repeatInterval = 10 * 1000;
        long triggerTime = System.currentTimeMillis();

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerTime, repeatInterval, pendingIntent);

    }

    /**
     * Cancels the network-state alarm by matching the same pendingIntent, so it only has an effect
     * after define() has built it.
     */
    public void cancell() {

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

    }

    /**
     * Stores the fix in all four position fields as text and posts it when a network is connected
     * or connecting; otherwise it shows the no_internet string. define() calls it with the last
     * known fix and Listener with each GPS update.
     */
    private void handleLatLng(double latitude, double longitude) {
        Log.v("TAG", "(" + latitude + "," + longitude + ")");


        driverlat = "" + latitude;
        driverlng = "" + longitude;
        Lat = "" + latitude;
        Lng = "" + longitude;


        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            send_location_to_server();
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Sets the GPS indicator from whether location services are on. When they are, it asks
     * SmartLocation for a single fix, stores it in the "latlong" preferences and posts the
     * driver's location.
     */
    public void gps() {

        G.currentActivity = this;

        if (!SmartLocation.with(G.currentActivity).location().state().locationServicesEnabled()) {
            gps_disable();
        } else {
            gps_enable();

            SmartLocation.with(G.currentActivity).location()
                    .oneFix()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {

                            driverlat = "" + location.getLatitude();
                            driverlng = "" + location.getLongitude();
                            G.toast("MainActivity bearing===>" + location.getBearing());

                            if (!network()) {

                                G.toast("عدم دسترسی به اینترنت");
                            }

                            // Saves the fix as text under "lat" and "lng"; apply() writes it in
                            // the background, without waiting.
                            SharedPreferences.Editor editor = G.currentActivity.getSharedPreferences("latlong", Context.MODE_PRIVATE).edit();
                            editor.putString("lat", "" + location.getLatitude());
                            editor.putString("lng", "" + location.getLongitude());

                            editor.apply();


                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                                send_location_to_server();
                            } else {
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }


                        }
                    });
        }
    }

    /**
     * Fetches the instance ID token asynchronously. A failure is only logged and nothing is sent,
     * while a success passes the token to getDriverToken to be posted with the driver id.
     */
    public void firebase() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        getDriverToken(token);

                    }
                });

    }
    /**
     * Bound in define() but not read anywhere in this class.
     */
    ProgressBar progressbar;
    @Override
    protected void onResume() {
        super.onResume();
        // Shows the loading dialog and posts the summary request each time the screen resumes,
        // including the first time after onCreate.
        mainReq();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // The same receiver is registered under two filters.
        // LocalBroadcastManager.unregisterReceiver in onPause removes both, so each resume
        // re-registers them without duplicates.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        NotificationUtils.clearNotifications(getApplicationContext());

    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(ll);
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are only forwarded when a SmartLocation Google Play Services provider has been
        // set.
        if (provider != null)
            provider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the Hawk key NTF_ID to hold "0" when no service notification is up and the id of the
     * posted one afterwards. A stored value of exactly "1" skips posting. The notification opens
     * this screen, plays the default sound, and stays until it is cancelled by id.
     */
    private void show_notification(String title, String body) {

        if (!Hawk.contains("NTF_ID")) {
            Hawk.put("NTF_ID", "0");
        }

        if (!Hawk.get("NTF_ID").toString().matches("1")) {


            Hawk.put("NTF_ID", "1");
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);



            Intent notificationIntent = new Intent(context, MainActivity.class);

            Random random = new Random();
            // ranId lies in [0, 5432254). It is the request code of the pending intent and the
            // notification id, so cancell_notification can later cancel the notification with the
            // value stored in NTF_ID.
            final int ranId = random.nextInt(5432254);
            // FLAG_ONE_SHOT lets the tap intent be sent only once.
            PendingIntent intent = PendingIntent.getActivity(context, ranId,
                    notificationIntent, PendingIntent.FLAG_ONE_SHOT);


            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);

            Notification notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(body).setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(intent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLargeIcon(icon)
                    .build();


            // FLAG_NO_CLEAR keeps the notification through clear-all; cancelling it by id removes
            // it.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(ranId, notification);



            // Stored as an Integer; toString gives its digits back, for example 12345 becomes
            // "12345", which cancell_notification parses.
            Hawk.put("NTF_ID", ranId);

        }
    }

    /**
     * Resets NTF_ID to "0" in either case, then cancels the notification whose id is given. Text
     * that is not an integer throws NumberFormatException before the cancel, and
     * change_driver_status catches it.
     */
    private void cancell_notification(String id) {

        if (Hawk.contains("NTF_ID")) {
            Hawk.put("NTF_ID" , "0");
        }else {
            Hawk.put("NTF_ID" , "0");
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(Integer.parseInt(id));
    }

    /**
     * status "1" asks to go in service and "0" to go out; the flag chooses whether the loading
     * dialog is shown, which only the logout item asks for. Posts the driver id, the status and
     * the current position strings. The toggle changes only after an "OK" reply.
     */
    private void change_driver_status(String status, boolean dialog) {

        if (dialog) {
            dialog_loading();
        }

        // The spinner shows on the button for the requested state. in_service or out_service hides
        // it after an "OK" reply; a refused or failed request hides it too.
        if (status.matches("0")){
            avi_notservice.show();
        }else {
            avi_service.show();
        }


        String url = "https://app.driver-service.example/index.php/driverapi/apiDriver/changeDriverTripStatus";
        StringRequest strReq = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            G.log("" + response);
                            JSONObject jo = new JSONObject(response);


                            String status_profile = jo.getString("status");

                            // On "OK", going in service posts the notification and out of service
                            // cancels it, and each then repaints the toggle. Any other status
                            // hides both spinners and shows a retry message without changing the
                            // service flag.
                            if (status_profile.matches("OK")) {


                                if (dialog) {
                                    loading.dismiss();
                                }

                                if (status.matches("1")) {

                                    show_notification("DRIVER APP", "IN SERVICE");

                                    in_service();


                                } else {

                                    // NTF_ID may be missing after Hawk.deleteAll, or may not hold
                                    // a number. The catch logs that case so out_service still
                                    // runs.
                                    try {
                                        cancell_notification(Hawk.get("NTF_ID").toString());
                                    }catch (Exception e){
                                        G.log(e.toString());
                                    }

                                    out_service();
                                }

                            } else {


                                if (dialog) {
                                    loading.dismiss();
                                }
                                avi_service.hide();
                                avi_notservice.hide();
                                dialogInfo("network problem", "pleas try againe");
                            }


                        } catch (Exception e) {
                            if (dialog) {
                                loading.dismiss();
                            }
                            G.log("MainActivity : " + e.toString());

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                G.log("MainActivity : " + error.toString());
                if (dialog) {
                    loading.dismiss();
                }
                avi_service.hide();
                avi_notservice.hide();
                Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();


                map.put("driverId", Hawk.get("DRIVER_ID").toString());
                map.put("activityStatus", status);
                map.put("lat", "" + driverlat);
                map.put("lng", "" + driverlng);


                return map;
            }

        };
        // One retry, with timeouts of 10 s and then 20 s under Volley's growth rule.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        G.getInstance().addToRequestQueue(strReq, "changeDriverTripStatus");
    }

    /**
     * Posts the push token with the driver id and the current position strings. An "OK" reply
     * needs nothing further, any other status opens a retry dialog, and a network error shows the
     * error text.
     */
    private void getDriverToken(String token) {


        String url = "https://app.driver-service.example/index.php/driverapi/apiDriver/getDriverToken";
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            G.log("MainActivity : " + response);
                            JSONObject jo = new JSONObject(response);


                            String status_profile = jo.getString("status");

                            if (status_profile.matches("OK")) {


                            } else {

                                dialogInfo("network problem", "pleas try againe");
                            }


                        } catch (Exception e) {

                            G.log("MainActivity : " + e.toString());

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                G.log("MainActivity : " + error.toString());

                Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();

                map.put("driverId", Hawk.get("DRIVER_ID").toString());
                map.put("token", token);
                map.put("lat", "" + driverlat);
                map.put("lng", "" + driverlng);


                return map;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        G.getInstance().addToRequestQueue(strReq, "getDriverToken");
    }


    /**
     * Posts the appPref driver id with active set to "0" and the position. This endpoint answers
     * "ok" in lower case, and matches() is case-sensitive. On "ok" it clears appPref and returns
     * to the splash screen; otherwise it shows the server's message. Both branches dismiss
     * dialog_exit, so it needs that dialog to have been built.
     */
    private void exit_driver_from_app() {

        String url = "https://app.driver-service.example/index.php/webservice_driver/exit_from_app_driver";
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    G.log("" + response);
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");
                    if (status.matches("ok")) {

                        dialog_exit.dismiss();
                        SharedPreferences prefs = context.getSharedPreferences("appPref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.apply();

                        Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    } else {
                        dialog_exit.dismiss();
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    G.log(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("driver", driver);
                params.put("active", "0");
                params.put("lat", "" + driverlat);
                params.put("lng", "" + driverlng);

                return params;
            }

        };

        // One retry, with timeouts of 10 s and then 20 s.
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000,
                        1,
                        1.0f));

        G.getInstance().addToRequestQueue(strReq, "change_driver_status");

    }

    /**
     * Posts the driver id with Lat and Lng and shows the address from an "ok" reply; otherwise it
     * shows the server's message. address is read before status is checked, so a reply without it
     * skips both branches and is only logged.
     */
    private void send_location_to_server() {

        String url = "https://app.driver-service.example/index.php/webservice_driver/submit_lat_lng_driver";
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    G.log("------------------------------>" + response);
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");
                    String address = jo.getString("address");
                    if (status.matches("ok")) {

                        txt_address.setText("" + address);
                    } else {

                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    G.log(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            // Network errors give no message here; each later fix posts again.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("driver", driver);
                params.put("lat", Lat);
                params.put("lng", Lng);

                return params;
            }

        };

        strReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000,
                        1,
                        1.0f));

        G.getInstance().addToRequestQueue(strReq, "json_obj_req");


    }

    /**
     * The first press arms the exit and shows the prompt; a second press within 2000 ms runs the
     * default back action. The Handler resets the flag after the delay, so presses at 0 and 1.5 s
     * leave, while presses at 0 and 2.5 s each show the prompt.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;


        G.toast("For exit prees twice back button");


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * service is still false when onCreate calls this, so the toggle first shows out of service
     * until mainReq's reply sets the real state. A tap on the inactive side sends the opposite
     * status without the loading dialog; a tap on the side already active does nothing.
     */
    private void service() {

        if (service) {
            in_service();
        } else {
            out_service();
        }

        lin_not_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (service) {
                    change_driver_status("0" , false);

                }
            }
        });

        lin_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!service) {
                    change_driver_status("1" ,false);

                }
            }
        });


    }

    /**
     * Hides both spinners, records the in-service state, and highlights the in-service box while
     * dimming the other one; out_service below does the mirror image.
     */
    private void in_service() {
        avi_service.hide();
        avi_notservice.hide();
        service = true;
        lin_service.setBackgroundColor(ContextCompat.getColor(G.context, R.color.enable_select));
        lin_not_service.setBackgroundColor(ContextCompat.getColor(G.context, R.color.disable_select));


    }

    private void out_service() {
        service = false;
        avi_service.hide();
        avi_notservice.hide();
        lin_not_service.setBackgroundColor(ContextCompat.getColor(G.context, R.color.enable_select));
        lin_service.setBackgroundColor(ContextCompat.getColor(G.context, R.color.disable_select));

    }


    /**
     * Re-reads the connection with network() and sets the server indicator from that result.
     */
    public static void Internet_change(boolean network) {
        if (network()) {
            internet_enable();
        } else {
            internet_disable();
        }
    }

    /**
     * Checks location services through SmartLocation with G.currentActivity as the context and
     * repaints the GPS indicator; being static, it can be called without this activity's instance.
     */
    public static void Gps_change() {

        if (!SmartLocation.with(G.currentActivity).location().state().locationServicesEnabled()) {
            gps_disable();
        } else {
            gps_enable();
        }

    }

    /**
     * Off is shown in takhfif_accept and on in takhfif_default, the same colors updateCredit uses
     * for negative and positive balances.
     */
    public static void gps_disable() {

        txt_gps.setText("Disable");
        txt_gps.setTextColor(ContextCompat.getColor(G.context, R.color.takhfif_accept));
        lin_gps.setBackgroundColor(ContextCompat.getColor(G.context, R.color.takhfif_accept));
    }

    public static void gps_enable() {
        txt_gps.setText(" Enable");
        txt_gps.setTextColor(ContextCompat.getColor(G.context, R.color.takhfif_default));
        lin_gps.setBackgroundColor(ContextCompat.getColor(G.context, R.color.takhfif_default));
    }

    public static void internet_disable() {

        txt_server.setText("Disable");
        txt_server.setTextColor(ContextCompat.getColor(G.context, R.color.takhfif_accept));
        lin_server.setBackgroundColor(ContextCompat.getColor(G.context, R.color.takhfif_accept));

    }

    public static void internet_enable() {

        txt_server.setText(" Enable");
        txt_server.setTextColor(ContextCompat.getColor(G.context, R.color.takhfif_default));
        lin_server.setBackgroundColor(ContextCompat.getColor(G.context, R.color.takhfif_default));

    }

    /**
     * Same handling as the single fix in gps(): it stores the fix in driverlat, driverlng and the
     * "latlong" preferences and posts it when connected, otherwise it shows the no_internet
     * string.
     */
    @Override
    public void onLocationUpdated(Location location) {
        driverlat = "" + location.getLatitude();
        driverlng = "" + location.getLongitude();

        network();


        SharedPreferences.Editor editor = G.currentActivity.getSharedPreferences("latlong", Context.MODE_PRIVATE).edit();
        editor.putString("lat", "" + location.getLatitude());
        editor.putString("lng", "" + location.getLongitude());

        editor.apply();

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            send_location_to_server();
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * The listener that define() registers for GPS updates: each fix goes to handleLatLng, and
     * provider and status changes are ignored here.
     */
    private class Listener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            double longitude = loc.getLongitude();
            double latitude = loc.getLatitude();
            handleLatLng(latitude, longitude);

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }


    /**
     * Builds a tracking configuration: fixes every 20 s or 20 m, 5 m accuracy accepted, fixes up
     * to 20 s old accepted, and 20 s wait periods for two provider types.
     */
    public void config() {
        new LocationConfiguration.Builder().keepTracking(true)
                .useDefaultProviders(
                        new DefaultProviderConfiguration.Builder()
                                .requiredTimeInterval(20000).requiredDistanceInterval(20)
                                .acceptableAccuracy(5.0f).acceptableTimePeriod(20000)
                                .setWaitPeriod(2, 20 * 1000)
                                .setWaitPeriod(3, 20 * 1000).build()).build();
    }

    /**
     * Fires AlarmReceiver now and then about every 30 minutes. Setting an alarm with a
     * PendingIntent equal to an existing one replaces it, so each onCreate re-arms one alarm
     * instead of adding another.
     */
    public void scheduleAlarm() {


        int REQUEST_CODE = 12345;
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Setup periodic alarm every 30 minutes
        long firstMillis = System.currentTimeMillis(); // alarm is set right away
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, AlarmManager.INTERVAL_HOUR / 2, pIntent);

    }

    public void cancelAlarm() {
        // Must rebuild the PendingIntent with the same request code and target as scheduleAlarm
        // for the cancel to match it.
        int REQUEST_CODE = 12345;
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    /**
     * Shows a title and a description in a dialog that cannot be cancelled, so only its submit
     * button closes it. Each call replaces dialog_false with a new dialog.
     */
    public void dialogInfo(String mTitle, String mDesc) {
        G.currentActivity = this;
        dialog_false = new Dialog(G.currentActivity);
        dialog_false.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_false.getWindow();
        dialog_false.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_false, new RelativeLayout(this));
        dialog_false.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog_false.setCancelable(false);

        lin_submit2 = dialog_false.findViewById(R.id.lin_submit);
        TextView txt_title = dialog_false.findViewById(R.id.txt_title);
        TextView txt_dess = dialog_false.findViewById(R.id.txt_dess);

        txt_title.setText(mTitle);
        txt_dess.setText(mDesc);
        dialog_false.show();

        lin_submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_false.dismiss();
            }
        });

    }
}
