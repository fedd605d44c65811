/*
 * Runs the driver's home dashboard. It shows credit, rating, monthly trip count and current
 * address, lights GPS and internet indicators, and lets the driver switch between on and off duty
 * through the server. Positions from two GPS listeners and a SmartLocation callback land in the
 * string fields driverlat, driverlng, Lat and Lng, which Volley POST requests send to the backend;
 * replies repaint the views, rewrite the launching intent's extras and raise or cancel an ongoing
 * notification. onCreate depends on its call order, because define sets context, binds views and
 * builds the alarm PendingIntent that drawer, service, main_option and start use. The launching
 * intent must carry a numeric credit plus driver_status and teraffic_plan strings, and is also
 * read for rate, month_trip and address. Static view fields let the static indicator methods
 * repaint the latest instance without holding a reference to it.
 */
package ir.taltelor.driver.location;

import android.app.Activity;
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
import android.content.res.Resources;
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
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.messaging.FirebaseMessaging;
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
import elretor.activity.SplashActivity;
import ir.taltelor.driver.dargah.DargahActivity;
import ir.taltelor.driver.firebase.NotificationUtils;
import ir.taltelor.driver.MainActivity;
import ir.taltelor.driver.profile.ProfileActivity;
import ir.taltelor.driver.service.AlarmReceiver;
import ir.taltelor.driver.service.NetworkStateReceiver;
import ir.taltelor.driver.trancaction.TransactionActivity;
import ir.taltelor.driver.trip.RequestHistory;
import ir.taltelor.driver.trip_online.StartTripActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own SmartLocation fix listener and as the click handler for the drawer items,
 * which all route through the single onClick switch on view id.
 */
public class LocationActivity extends AppCompatActivity implements io.nlopez.smartlocation.OnLocationUpdatedListener, View.OnClickListener {

    private static final String TAG = LocationActivity.class.getSimpleName();
    /**
     * Static so the static helpers internet_enable, internet_disable, gps_enable and gps_disable
     * can reach them; they point at the views of whichever instance ran define last.
     */
    static TextView txt_gps, txt_server;
    /**
     * Also static for the same helpers; lin_gps and lin_server are the coloured indicator rows
     * behind txt_gps and txt_server.
     */
    static LinearLayout lin_gps, lin_server, lin_teraffic_plan, lin_req_send;
    Intent intent;
    LinearLayout lin_not_service, lin_service, lin_passenger, lin_trips, lin_transaction, lin_maps, lin_rate;
    public static MaterialDialog dialog;
    ImageView img_dialog_select, img_menu, img_service, img_not_service,img_service_new;

    Dialog dialog_exit;
    TextView txt_title, txt_yess, txt_no, txt_month_trip, txt_credit, txt_address, txt_rate;
    TextView txt_wallet, txt_name;
    LinearLayout lin_drawer, lin_trips_drawer, lin_wallet, lin_account, lin_favorite_location,
            lin_gift, lin_support, lin_logout, lin_drawer_dark;
    LinearLayout drawerLayout;
    SharedPreferences pref;
    Dialog loading;
    // Animation
    Animation anim_open;
    Animation anim_close;
    /**
     * Tracks whether the side drawer is showing; only the menu icon and the dark backdrop flip it,
     * and it starts false to match the hidden drawer set up in drawer().
     */
    boolean drawer_open = false;
    /**
     * driver holds the "userid" read from "appPref" in define and is sent as the "driver" form
     * field; driverlat stays null until a last-known location or a fix arrives.
     */
    String driver, driverlat, regId;
    /**
     * Starts at "0" rather than null, so a status request sent before any fix carries lng "0"
     * while lat is still "null" in the form body.
     */
    String driverlng = "0";
    /**
     * Lng and Lat are written by define and handleLatLng and are what send_location_to_server
     * posts; onLocationUpdated and gps() update only driverlat and driverlng.
     */
    String Lng;
    String Lat;
    /**
     * Set to this in define; drawer, logUser, the request callbacks and the AsyncTask read it, so
     * define must have run before any of them.
     */
    Context context;
    /**
     * Registered in onCreate for GPS updates at most every 10 s or 10 m; it only repaints the GPS
     * indicator, and on a fix or status change it re-queries SmartLocation's service state rather
     * than using the Location it is handed.
     */
    public LocationListener gpsStateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Gps_change();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Gps_change();
        }

        @Override
        public void onProviderEnabled(String s) {
            gps_enable();
        }

        @Override
        public void onProviderDisabled(String s) {
            gps_disable();
        }
    };
    /**
     * Broadcast to NetworkStateReceiver, built in define with request code 0 and no flags; start
     * schedules it and cancell removes it, so both need define to have run first.
     */
    PendingIntent pendingIntent;
    /**
     * Created in define, registered for two local actions in onResume and removed in onPause, so
     * pushes reach this screen only while it is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Busy spinners for the two duty buttons; change_driver_status shows one, and in_service,
     * out_service or a request error hides both.
     */
    static AVLoadingIndicatorView avi_service,avi_notservice;
    /**
     * Set by the first back press and cleared 2 s later by a posted Runnable; see onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;
    ProgressBar progressbar;

    private LocationGooglePlayServicesProvider provider;

    /**
     * Assigned at the end of onCreate and used by onDestroy to drop both GPS listeners; define
     * registers its listener through a local reference to the same system service.
     */
    LocationManager mLocationManager;
    // The GPS subscription that posts each fix; onDestroy removes it with the indicator's one.
    LocationListener listener = new Listener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enabling Crashlytics
        Fabric.with(this, new Crashlytics());
        // Forcing the English locale before setContentView makes the layout inflate with English
        // resources and makes default number formatting use Western digits.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(
                config,
                getBaseContext().getResources().getDisplayMetrics()
        );

        setContentView(R.layout.activity_location);

        Fabric.with(this, new Answers());

        // Order matters: define sets context, binds every view and builds pendingIntent, which
        // start schedules, drawer reads through context, and service and main_option wire up.
        scheduleAlarm();
        define();
        start();
        drawer();

        service();
        main_option();

        lin_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // getExtras() and these keys come from the launching intent; credit, driver_status and
        // teraffic_plan are parsed or matched directly, so they must be present.
        String credit = getIntent().getExtras().getString("credit");
        String driver_status = getIntent().getExtras().getString("driver_status");
        String rate = getIntent().getExtras().getString("rate");
        String month_trip = getIntent().getExtras().getString("month_trip");
        String address = getIntent().getExtras().getString("address");
        txt_address.setText(address);

        // The credit is parsed as a double and truncated toward zero, e.g. "2500.75" becomes 2500
        // and "-0.5" becomes 0, which then takes the non-negative branch.
        int Credit = (int) Double.parseDouble(credit);
        if (Credit >= 0) {
            DecimalFormat myFormatter = new DecimalFormat("#,###,###");
            // getNumberInstance is a static NumberFormat factory, so the grouping comes from the
            // US default format, not the "#,###,###" pattern; 2500 is shown as " $ 2,500".
            credit = "" + myFormatter.getNumberInstance(Locale.US).format(Credit);
            txt_credit.setText(" $ " + credit);
            txt_credit.setTextColor(ContextCompat.getColor(G.context,R.color.takhfif_default));
        } else {
            // Negative credit is shown as its magnitude with a trailing minus, e.g. -1500 becomes
            // "1,500 -  $ " in the takhfif_accept colour instead of takhfif_default.
            Credit = Math.abs(Credit);
            DecimalFormat myFormatter = new DecimalFormat("#,###,###");
            credit = "" + myFormatter.getNumberInstance(Locale.US).format(Credit) + " - ";
            credit = credit + " $ ";
            txt_credit.setText(credit);
            txt_credit.setTextColor(ContextCompat.getColor(G.context,R.color.takhfif_accept));
        }

        txt_rate.setText(rate);
        txt_month_trip.setText("" + month_trip);

        // matches is a full-string regex match, so only exactly "0" means off duty; any other
        // value, including "", paints the on-duty state.
        if (driver_status.matches("0")) {
            out_service();
        } else {
            in_service();
        }

        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // This second GPS subscription uses the 10 s / 10 m thresholds and feeds only the
        // indicator; the 5 s / 5 m one from define feeds the position uploads.
        mLocationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 10000, 10, gpsStateListener);
    }

    /**
     * Loads the slide-in and slide-out animations, binds the drawer views and routes their clicks
     * to onClick, then hides the drawer and fills the driver's name from "appPref". It reads
     * context, so define must run first.
     */
    private void drawer() {
        anim_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.drawer_right);
        anim_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.drawer_left);

        img_menu = (ImageView) findViewById(R.id.img_menu);
        txt_wallet = (TextView) findViewById(R.id.txt_wallet);
        txt_name = (TextView) findViewById(R.id.txt_name);

        lin_trips_drawer = (LinearLayout) findViewById(R.id.lin_trips_drawer);
        lin_wallet = (LinearLayout) findViewById(R.id.lin_wallet);
        lin_account = (LinearLayout) findViewById(R.id.lin_account);
        lin_favorite_location = (LinearLayout) findViewById(R.id.lin_favorite_location);
        lin_gift = (LinearLayout) findViewById(R.id.lin_gift);
        lin_support = (LinearLayout) findViewById(R.id.lin_support);
        lin_logout = (LinearLayout) findViewById(R.id.lin_logout);
        lin_drawer_dark = (LinearLayout) findViewById(R.id.lin_drawer_dark);
        lin_drawer = (LinearLayout) findViewById(R.id.lin_drawer);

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
        // Both the backdrop and the drawer start GONE so the screen agrees with drawer_open being
        // false.
        lin_drawer_dark.setVisibility(View.GONE);
        lin_drawer.setVisibility(View.GONE);

        // An absent "name" key shows an empty string rather than null.
        SharedPreferences user_pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        txt_name.setText(user_pref.getString("name", ""));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_menu:
                // Closing hides the backdrop and panel and plays the slide-out animation; opening
                // makes both visible before the slide-in animation starts.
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
            // The favourite-location and gift items both open TransactionActivity, launched
            // through G.currentActivity, which define and onResume point at this screen.
            case R.id.lin_favorite_location:
                intent = new Intent(G.currentActivity, TransactionActivity.class);
                G.currentActivity.startActivity(intent);
                break;
            case R.id.lin_gift:
                intent = new Intent(G.currentActivity, TransactionActivity.class);
                G.currentActivity.startActivity(intent);
                break;
            case R.id.lin_account:
                startActivity(new Intent(this, ProfileActivity.class));


                break;
            // Takes the driver off duty ("0") and then asks for confirmation.
            case R.id.lin_logout:
                change_driver_status("0");
                dialog_exit();
                break;
            // The wallet item and the wallet text both open DargahActivity, just as the name text
            // and the account item both open ProfileActivity.
            case R.id.lin_wallet:
                startActivity(new Intent(this, DargahActivity.class));
                break;
            case R.id.lin_trips_drawer:
                startActivity(new Intent(this, RequestHistory.class));
                break;
            case R.id.lin_support:
                startActivity(new Intent(this, SupportActivity.class));
                break;
            case R.id.lin_drawer_dark:
                // Tapping the backdrop closes only when open, so a stray tap while closed does
                // nothing.
                if (drawer_open) {
                    drawer_open = false;
                    lin_drawer_dark.setVisibility(View.GONE);
                    lin_drawer.setVisibility(View.GONE);
                    lin_drawer.startAnimation(anim_close);
                }
                break;
            case R.id.txt_name:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.txt_wallet:
                startActivity(new Intent(this, DargahActivity.class));
                break;
        }
    }

    /**
     * Keeps the screen on, records this screen as G.currentActivity, reads the driver id, starts
     * the upload location subscription and seeds the position. It then binds the dashboard views,
     * builds the alarm PendingIntent and the push receiver, sends a stored push token and wires
     * the traffic-plan and request tiles.
     */
    private void define() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        G.currentActivity = this;
        context = this;
        SharedPreferences shared = context.getSharedPreferences("appPref", MODE_PRIVATE);
        driver = shared.getString("userid", "");
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each GPS fix, at most every 5 s or 5 m, goes to Listener and then handleLatLng, which
        // posts it when online.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, listener);
        // The network provider's last-known fix is tried first and GPS second; if both are null,
        // the fields keep their defaults until the first live fix.
        Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location != null) {
            // handleLatLng already fills all four position strings and may post the position right
            // away, before the views below are bound.
            handleLatLng(location.getLatitude(), location.getLongitude());
            driverlat = "" + location.getLatitude();
            driverlng = "" + location.getLongitude();
            Lat = "" + location.getLatitude();
            Lng = "" + location.getLongitude();
        }

        // Runs after context is set, because logUser reads "appPref" through it.
        logUser();

        txt_month_trip = (TextView) findViewById(R.id.txt_month_trip);
        txt_credit = (TextView) findViewById(R.id.txt_credit);
        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_rate = (TextView) findViewById(R.id.txt_rate);
        img_menu = (ImageView) findViewById(R.id.img_menu);
        lin_not_service = (LinearLayout) findViewById(R.id.lin_not_service);
        lin_service = (LinearLayout) findViewById(R.id.lin_service);
        lin_passenger = (LinearLayout) findViewById(R.id.lin_passenger);
        lin_trips = (LinearLayout) findViewById(R.id.lin_trips);
        lin_transaction = (LinearLayout) findViewById(R.id.lin_transaction);
        lin_maps = (LinearLayout) findViewById(R.id.lin_maps);
        lin_rate = (LinearLayout) findViewById(R.id.lin_rate);
        avi_service = (AVLoadingIndicatorView) findViewById(R.id.avi_service);
        avi_notservice = (AVLoadingIndicatorView) findViewById(R.id.avi_not_service);
        txt_gps = (TextView) findViewById(R.id.txt_gps);
        txt_server = (TextView) findViewById(R.id.txt_server);
        lin_gps = (LinearLayout) findViewById(R.id.lin_gps);
        lin_server = (LinearLayout) findViewById(R.id.lin_server);
        lin_req_send = (LinearLayout) findViewById(R.id.lin_req_send);
        lin_teraffic_plan = (LinearLayout) findViewById(R.id.lin_teraffic_plan);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;



        // An explicit intent to NetworkStateReceiver with request code 0 and flags 0; start later
        // fires it repeatedly through AlarmManager.
        Intent DoAlert = new Intent(G.currentActivity, NetworkStateReceiver.class);
        // SENDS A BROADCAST WITH THE GIVEN INTENT.
        pendingIntent = PendingIntent.getBroadcast(G.currentActivity, 0, DoAlert, 0);


        // Firebase
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    String body = intent.getStringExtra("body");
                    Toast.makeText(getApplicationContext(), "Push notification: " + body, Toast.LENGTH_LONG).show();

                    G.log(message);


                }
            }
        };

        // Sends any token already stored so the backend links it to this driver on every launch,
        // not only after a new registration.
        displayFirebaseRegId();
        String teraffic_plan = getIntent().getExtras().getString("teraffic_plan");

        // "1" paints the traffic-plan tile as enabled; any other value paints it as disabled until
        // get_teraffic_mode refreshes it.
        if (teraffic_plan.matches("1")) {
            lin_teraffic_plan.setBackgroundColor(ContextCompat.getColor(G.context, R.color.enable_teraffic_plan));
        } else {
            lin_teraffic_plan.setBackgroundColor(ContextCompat.getColor(G.context, R.color.disable_teraffic_plan));
        }


        lin_teraffic_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server for the current traffic mode only when a network is available;
                // otherwise a toast explains that there is no connection.
                if (network()) {
                    get_teraffic_mode();
                } else {
                    G.toast("عدم دسترسی به اینترنت");
                }
            }
        });


        lin_req_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request tile opens EghtesadiActivity only when online, with the same offline
                // toast.
                if (network()) {
                    intent = new Intent(G.currentActivity, EghtesadiActivity.class);
                    G.currentActivity.startActivity(intent);
                } else {
                    G.toast("عدم دسترسی به اینترنت");
                }
            }
        });
    }

    /**
     * Shows a full-width, untitled, transparent-backed spinner dialog that back presses cannot
     * dismiss. Each call builds a new Dialog and stores it in loading, so whoever calls this must
     * dismiss loading on every outcome.
     */
    public void dialog_loading() {

        G.currentActivity = this;

        loading = new Dialog(G.currentActivity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = loading.getWindow();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater layoutInflater = (LayoutInflater) LocationActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflater.inflate(R.layout.dialog_loading, new RelativeLayout(LocationActivity.this));
        loading.setContentView(mView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        loading.setCancelable(false);
        loading.show();
    }

    /**
     * Fetches the driver's traffic mode under the loading dialog and recolours the tile from the
     * "teraffic" field; the dialog is dismissed on success, on a parse failure and on a network
     * error.
     */
    private void get_teraffic_mode() {
        // pref is assigned before the request is queued, because Volley calls getParams later to
        // build the body from it.
        pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        dialog_loading();
        String REGISTER_URL = "https://api.rideapp.example/index.php/webservice_driver/get_teraffic_mode";
        StringRequest strReq = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loading.dismiss();
                    JSONObject jObj = new JSONObject(response);
                    G.log("" + jObj);
                    String status = jObj.getString("status");
                    // Only an "ok" status touches the tile; otherwise the "error" field is read
                    // and nothing else changes on screen.
                    if (status.matches("ok")) {
                        String teraffic = jObj.getString("teraffic");
                        if (teraffic.matches("1")) {
                            lin_teraffic_plan.setBackgroundColor(ContextCompat.getColor(G.context, R.color.enable_teraffic_plan));
                        } else {
                            lin_teraffic_plan.setBackgroundColor(ContextCompat.getColor(G.context, R.color.disable_teraffic_plan));
                        }
                    } else {
                        String message = jObj.getString("error");

                    }
                } catch (Exception e) {
                    loading.dismiss();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();

                Toast.makeText(LocationActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverid", pref.getString("userid", ""));
                return params;
            }
        };
        // The queue tag lets G cancel this request by name; it is the only request here under this
        // tag.
        G.getInstance().addToRequestQueue(strReq, "send_credit_card_info");
    }

    /////// منوی اصلی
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
                intent = new Intent(G.currentActivity, RequestHistory.class);
                G.currentActivity.startActivity(intent);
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
                intent = new Intent(G.currentActivity, MainActivity.class);
                G.currentActivity.startActivity(intent);
            }
        });
    }

    /**
     * Builds the logout confirmation from dialog_select. "No" only closes it; "yes" calls
     * exit_driver_from_app when online and otherwise toasts, leaving the dialog open until the
     * server replies.
     */
    public void dialog_exit() {

        G.currentActivity = this;

        dialog_exit = new Dialog(G.currentActivity);
        dialog_exit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_exit.getWindow();
        dialog_exit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater layoutInflater = (LayoutInflater) LocationActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflater.inflate(R.layout.dialog_select, new RelativeLayout(this));
        dialog_exit.setContentView(mView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // These fields are rebound on every call, so they always refer to the most recently built
        // dialog.
        txt_title = (TextView) dialog_exit.findViewById(R.id.txt_title);
        txt_yess = (TextView) dialog_exit.findViewById(R.id.txt_yess);
        txt_no = (TextView) dialog_exit.findViewById(R.id.txt_no);

        dialog_exit.show();


        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_exit.dismiss();
            }
        });

        txt_yess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (network()) {
                    exit_driver_from_app();

                } else {
                    G.toast("عدم اتصال به اینترنت");
                }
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Static so the static indicator helpers and click handlers can use it; it checks through
     * G.context and returns false when there is no active network, true while connected or
     * connecting.
     */
    public static boolean network() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (network()) {
            internet_enable();
        } else {
            internet_disable();
        }

        // The battery percentage is only logged.
        G.log("" + getBatteryLevel());

    }
    /**
     * Tags crash reports with the stored user id, username and name; missing keys become empty
     * strings.
     */
    private void logUser() {
        SharedPreferences user_pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        Crashlytics.setUserIdentifier(""+user_pref.getString("userid", ""));
        Crashlytics.setUserEmail(""+user_pref.getString("username", ""));
        Crashlytics.setUserName(""+user_pref.getString("name", ""));
    }

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the sticky battery intent
     * without subscribing. The result is level/scale as a percentage, e.g. level 45 of scale 100
     * gives 45.0 and 3 of 4 gives 75.0.
     */
    public float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50% when the level is unknown.
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        return ((float) level / (float) scale) * 100.0f;
    }

    /**
     * Schedules the NetworkStateReceiver broadcast starting now and repeating about every 10 s
     * with RTC_WAKEUP; being inexact, the system may shift or batch the firings. It needs
     * pendingIntent from define.
     */
    public void start() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10000, pendingIntent);
    }

    /**
     * AlarmManager cancels by an equal PendingIntent, so passing the same stored instance stops
     * the alarm that start set.
     */
    public void cancell() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onLocationUpdated(Location location) {

        driverlat = "" + location.getLatitude();
        driverlng = "" + location.getLongitude();
        if (network()) {
            set_information();
        }

        // Stored as strings under "lat" and "lng" in the "latlong" file, which outlives this
        // screen.
        SharedPreferences.Editor editor = G.currentActivity.getSharedPreferences("latlong", MODE_PRIVATE).edit();
        editor.putString("lat", "" + location.getLatitude());
        editor.putString("lng", "" + location.getLongitude());
        editor.apply();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo  activeNetwork = cm.getActiveNetworkInfo();
        // A second connectivity check decides the upload separately from the refresh above;
        // offline, only a short toast is shown.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if(isConnected) {
            send_location_to_server();
        } else{
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called for each fix from Listener and once from define. It sets all four position strings,
     * so later uploads and status requests use this fix, then posts it when online or shows a
     * no-internet toast, which repeats with every fix while offline.
     */
    private void handleLatLng(double latitude, double longitude) {
        Log.v("TAG", "(" + latitude + "," + longitude + ")");

        driverlat = "" + latitude;
        driverlng = "" + longitude;

        Lat = "" + latitude;
        Lng = "" + longitude;

        final ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

        if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
           send_location_to_server();
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    public void config() {
        LocationConfiguration awesomeConfiguration = new LocationConfiguration.Builder()
                .keepTracking(true)
                .useDefaultProviders(new DefaultProviderConfiguration.Builder()
                        .requiredTimeInterval(20000)
                        .requiredDistanceInterval(20)
                        .acceptableAccuracy(5.0f)
                        .acceptableTimePeriod(20000)
                        .setWaitPeriod(2, 20000)
                        .setWaitPeriod(3, 20000)
                        .build())
                .build();
    }

    /**
     * Paints the GPS indicator from SmartLocation's service state; when services are on, it also
     * takes a single fix and handles it like onLocationUpdated, plus a bearing toast and an
     * offline toast for the refresh.
     */
    public void gps() {
        G.currentActivity = this;
        if (!SmartLocation.with(G.currentActivity).location().state().locationServicesEnabled()) {
            gps_disable();
        } else {

            gps_enable();
            SmartLocation.with(G.currentActivity).location().oneFix()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {

                            driverlat = "" + location.getLatitude();
                            driverlng = "" + location.getLongitude();


                            G.toast("bearing===>" + location.getBearing());

                            if (network()) {
                                set_information();
                            } else {
                                G.toast("عدم دسترسی به اینترنت");
                            }

                            SharedPreferences.Editor editor = G.currentActivity.getSharedPreferences("latlong", MODE_PRIVATE).edit();
                            editor.putString("lat", "" + location.getLatitude());
                            editor.putString("lng", "" + location.getLongitude());
                            editor.apply();

                            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo  activeNetwork = cm.getActiveNetworkInfo();
                            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                            if (isConnected) {
                                send_location_to_server();
                            } else {
                                Toast.makeText(LocationActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Static entry point that repaints the internet indicator from network() at call time, through
     * the static views of the latest bound instance.
     */
    public static void Internet_change(boolean isConnected) {
        if (network()) {
            internet_enable();
        } else {
            internet_disable();
        }
    }

    /**
     * The "Disable" state uses takhfif_accept for both text and row; the enable variant below uses
     * takhfif_default. Both need define to have bound the static views first.
     */
    public static void internet_disable() {
        txt_server.setText("Disable");
        txt_server.setTextColor(ContextCompat.getColor(G.context,R.color.takhfif_accept));
        lin_server.setBackgroundColor(ContextCompat.getColor(G.context, R.color.takhfif_accept));
    }

    public static void internet_enable() {
        txt_server.setText(" Enable");
        txt_server.setTextColor(ContextCompat.getColor(G.context,R.color.takhfif_default));
        lin_server.setBackgroundColor(ContextCompat.getColor(G.context, R.color.takhfif_default));
    }

    /**
     * Reads location-services state through G.currentActivity, so it reflects whichever screen
     * last set that reference.
     */
    public static void Gps_change() {
        if (!SmartLocation.with(G.currentActivity).location().state().locationServicesEnabled()) {
            gps_disable();
        } else {
            gps_enable();
        }
    }

    /**
     * The GPS indicator pair mirrors the internet pair: the same texts and colours on txt_gps and
     * lin_gps.
     */
    public static void gps_disable() {
        txt_gps.setText("Disable");
        txt_gps.setTextColor(ContextCompat.getColor(G.context,R.color.takhfif_accept));
        lin_gps.setBackgroundColor(ContextCompat.getColor(G.context, R.color.takhfif_accept));
    }

    public static void gps_enable() {
        txt_gps.setText(" Enable");
        txt_gps.setTextColor(ContextCompat.getColor(G.context,R.color.takhfif_default));
        lin_gps.setBackgroundColor(ContextCompat.getColor(G.context, R.color.takhfif_default));
    }

    /**
     * Fetching the firebase id from shared preferences
     */
    private void displayFirebaseRegId() {
        // The token is kept in regId for LongOperation_Firebase, which reads it in onPreExecute.
        // It is sent only when the token and userid are both non-empty and a network is up; a
        // missing token shows a not-ready toast.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("firebaseToken", MODE_PRIVATE);
        regId = pref.getString("regId", null);

        if (!TextUtils.isEmpty(regId)) {
            SharedPreferences user_pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
            String userid = user_pref.getString("userid", "");
            if (userid.length() > 0) {

                final ConnectivityManager connMgr = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

                if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
                    // AsyncTask runs the POST off the UI thread; the address passes through G.url
                    // inside doInBackground.
                    new LongOperation_Firebase().execute("https://api.rideapp.example/index.php/webservice/regid_driver");
                } else {
                    Toast.makeText(G.context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            G.toast("نرم افزار شما آماده دریافت اطلاعات نیست");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reclaims G.currentActivity so the static helpers and G-launched intents act on this
        // screen after returning from another.
        G.currentActivity = this;

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause keeps pushes from arriving while the screen is
        // leaving the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A dashboard that is gone no longer posts fixes nor touches its indicator.
        mLocationManager.removeUpdates(listener);
        mLocationManager.removeUpdates(gpsStateListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (provider != null)
            provider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request code 12345 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, and
     * setting an alarm for an existing PendingIntent replaces it, so repeated launches keep one
     * half-hour AlarmReceiver alarm.
     */
    public void scheduleAlarm() {
        // Construct an intent that will execute the AlarmReceiver
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, 12345,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Setup periodic alarm every half hour
        long firstMillis = System.currentTimeMillis(); // first run of alarm is immediate
        // 30 min × 60 s × 1000 ms = 1,800,000 ms.
        long intervalMillis = 1800000L;
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, intervalMillis, pIntent);
    }

    /**
     * Rebuilds an equal PendingIntent (same component and request code 12345) because AlarmManager
     * cancels by equality, not by instance.
     */
    public void cancelAlarm() {
        // Construct an intent that will execute the AlarmReceiver
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, 12345,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Remove if it already exists
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    /**
     * Raises the ongoing on-duty notification at most once: the "send" flag in "ntfSend" blocks
     * repeats until cancell_notification clears it. Its id is stored as "ntfId" in "driver_state",
     * with "state" true, so the off-duty path can cancel that exact notification.
     */
    private void show_notification(String title, String body) {

        SharedPreferences ntf = context.getSharedPreferences("ntfSend", MODE_PRIVATE);
        SharedPreferences driver_apep = context.getSharedPreferences("driver_state", 0);
        SharedPreferences.Editor editor_state_driver = driver_apep.edit();
        // This edit is applied only inside the branch below, so when a notification was already
        // sent, "state" is not rewritten.
        editor_state_driver.putBoolean("state", true);
        if (ntf.getBoolean("send", false) == false) {
            SharedPreferences.Editor editor = ntf.edit();
            editor.putBoolean("send", true);
            editor.apply();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intentt = new Intent(context, LocationActivity.class);
            // Copying this screen's extras, which change_driver_status keeps current, lets a tap
            // relaunch the dashboard with the latest credit, status and address.
            intentt.putExtras(getIntent());
            Random r = new Random();
            // nextInt(5432254) gives an id from 0 to 5,432,253; it doubles as the PendingIntent
            // request code so each notification gets its own one-shot intent.
            int notificationId = r.nextInt(5432254 - 0);

            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intentt, PendingIntent.FLAG_ONE_SHOT);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            Notification notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(contentIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLargeIcon(bitmap)
                    .build();

            // FLAG_NO_CLEAR keeps the notification from being removed by the clear-all action
            // while the driver is on duty.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(notificationId, notification);
            editor_state_driver.putInt("ntfId", notificationId);
            editor_state_driver.apply();
        }
    }

    /**
     * Undoes show_notification: it marks "state" false, cancels the given id and resets the "send"
     * flag so the next on-duty switch can post again. Cancelling an id that is not showing has no
     * effect.
     */
    private void cancell_notification(final int ntfId) {
        SharedPreferences driver_apep = context.getSharedPreferences("driver_state", 0);
        SharedPreferences.Editor editor_state_driver = driver_apep.edit();
        editor_state_driver.putBoolean("state", false);
        editor_state_driver.apply();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ntfId);
        SharedPreferences ntf = context.getSharedPreferences("ntfSend", MODE_PRIVATE);
        SharedPreferences.Editor editor = ntf.edit();
        editor.putBoolean("send", false);
        editor.apply();
    }

    /**
     * Sends the requested duty state ("0" off, anything else on) with the current position,
     * showing the matching spinner meanwhile. The reply updates the address, credit and the
     * launching intent's extras, then either cancels the notification and paints off duty or posts
     * it and paints on duty.
     */
    private void change_driver_status(final String driver_status) {

        if (driver_status.matches("0")) {
            avi_notservice.show();

        } else {
            avi_service.show();
        }
        String REGISTER_URL = "https://api.rideapp.example/index.php/webservice_driver/change_driver_status";
        StringRequest strReq = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    G.log("" + response);

                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String credit = jObj.getString("credit");
                    String active = jObj.getString("active");
                    String address = jObj.getString("address");
                    txt_address.setText("" + address);
                    // Writing back into getIntent keeps the extras current for show_notification,
                    // which copies them into the notification's relaunch intent.
                    getIntent().putExtra("credit", credit).putExtra("driver_status", active).putExtra("address", address);

                    // The credit string goes through a double and an int, e.g. "2500.75" becomes
                    // "2500", so Integer.parseInt below never sees a decimal point.
                    String credit_text = "" + (int) Double.parseDouble(credit);

                    if (status.matches("ok")) {
                        if (active.matches("0")) {
                            int Credit = Integer.parseInt(credit_text);
                            if (Credit >= 0) {
                                DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                                credit_text = "" + myFormatter.getNumberInstance(Locale.US).format(Credit);
                                txt_credit.setText(" $ " + credit_text);
                                txt_credit.setTextColor(ContextCompat.getColor(G.context,R.color.takhfif_default));
                            } else {
                                Credit = Math.abs(Credit);
                                DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                                credit_text = "" + myFormatter.getNumberInstance(Locale.US).format(Credit) + " - ";
                                credit_text = credit_text + " $ ";
                                txt_credit.setText(credit_text);
                                txt_credit.setTextColor(ContextCompat.getColor(G.context,R.color.takhfif_accept));
                            }
                            SharedPreferences driver_apep = context.getSharedPreferences("driver_state", 0);
                            // The id saved by show_notification is read back here; 0 is the
                            // default when none was saved.
                            int ntfId = driver_apep.getInt("ntfId", 0);
                            cancell_notification(ntfId);
                            out_service();
                        } else {
                            int Credit = Integer.parseInt(credit_text);
                            if (Credit >= 0) {
                                DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                                credit_text = "" + myFormatter.getNumberInstance(Locale.US).format(Credit);
                                txt_credit.setText(" $ " + credit_text);
                                txt_credit.setTextColor(ContextCompat.getColor(G.context,R.color.takhfif_default));
                            } else {
                                Credit = Math.abs(Credit);
                                DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                                credit_text = "" + myFormatter.getNumberInstance(Locale.US).format(Credit) + " - ";
                                credit_text = credit_text + " $ ";
                                txt_credit.setText(credit_text);
                                txt_credit.setTextColor(ContextCompat.getColor(G.context,R.color.takhfif_accept));
                            }
                            show_notification("RIDE APP", "IN SERVICE");
                            in_service();
                        }
                    } else {

                        // A non-ok reply toasts the server's "message" and leaves the spinner and
                        // duty colours as they were.
                        Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    G.log(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only toasts and hides both spinners; the service flag and
                // colours keep the previous state.
                Toast.makeText(LocationActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                avi_service.hide();
                avi_notservice.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver", driver);
                params.put("active", driver_status);
                params.put("lat", "" + driverlat);
                params.put("lng", "" + driverlng);
                return params;
            }
        };
        // DefaultRetryPolicy(10000, 1, 1.0f) allows one retry: the first attempt waits 10 s, and
        // the retry waits 10000 + 10000 × 1.0 = 20 s.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        strReq.setRetryPolicy(policy);
        G.getInstance().addToRequestQueue(strReq, "change_driver_status");
    }

    /**
     * Always reports active "0" with the current driverlat/driverlng. On "ok", every key in
     * "appPref" is cleared, so userid and name are gone for the next screen, and so is Hawk's
     * DRIVER_ID, so the splash asks for a login. It shares the
     * "change_driver_status" queue tag, so cancelling that tag affects both requests.
     */
    private void exit_driver_from_app() {
        String REGISTER_URL = "https://api.rideapp.example/index.php/webservice_driver/exit_from_app_driver";
        StringRequest strReq = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    G.log("" + response);

                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");

                    if (status.matches("ok")) {
                        // Closing the dialog before finishing keeps it from outliving the
                        // activity.
                        dialog_exit.dismiss();
                        SharedPreferences settings = LocationActivity.this.context.getSharedPreferences("appPref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.clear();
                        editor.apply();
                        // the splash reads the driver from Hawk: drop it as the newer home's logout does
                        Hawk.init(context).build();
                        Hawk.deleteAll();
                        Intent i = new Intent(LocationActivity.this, SplashActivity.class);
                        // CLEAR_TOP removes any activities above an existing splash instance;
                        // finish then removes this dashboard.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } else {
                        // A refusal closes the dialog and shows the server's message, leaving the
                        // session intact.
                        dialog_exit.dismiss();
                        Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    G.log(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog stays open so the driver can press yes again.
                Toast.makeText(LocationActivity.this, error.toString(), Toast.LENGTH_LONG).show();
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
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        strReq.setRetryPolicy(policy);
        G.getInstance().addToRequestQueue(strReq, "change_driver_status");
    }

    /**
     * Posts the push token and user id as a form body over a plain URLConnection off the UI
     * thread. The body is built in onPreExecute and only read in doInBackground, e.g.
     * "&regid=<token>&userid=42".
     */
    private class LongOperation_Firebase extends AsyncTask<String, Void, Void> {

        /**
         * Error is set only when the request throws and Content only when the reply was fully
         * read; onPostExecute checks Error first to choose between them.
         */
        private String Error = null;
        private String Content;
        /**
         * Built up in onPreExecute on the UI thread and only read in doInBackground, so there is
         * no concurrent access.
         */
        String data = "";

        @Override
        protected void onPreExecute() {
            try {
                SharedPreferences user_pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
                data += "&" + URLEncoder.encode("regid", "UTF-8") + "=" + regId;
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + user_pref.getString("userid", "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... url) {
            BufferedReader reader = null;
            try {
                URL url_ = new URL(G.url(url[0]));
                // Send data
                URLConnection conn = url_.openConnection();
                // Enabling output makes an HTTP URLConnection send a POST with the written string
                // as its body.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Lines are joined without separators, which does not matter for the single JSON
                // object that is parsed later.
                while ((line = reader.readLine()) != null) {
                    sb.append("" + line);
                }
                Content = sb.toString();
            } catch (Exception ex) {
                Error = ex.getMessage();
            } finally {
                try {
                    // reader is still null when the request failed before the response stream
                    // opened; the empty catch absorbs that and any close failure.
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // A transport error is shown as a long toast; otherwise an "ok" status is silent and
            // any other status toasts the server's "message".
            if (Error != null) {
                Toast.makeText(context, Error, Toast.LENGTH_LONG).show();
            } else {
                try {
                    G.log("" + Content);
                    JSONObject jObj = null;

                    jObj = new JSONObject(Content);
                    String status = jObj.getString("status");
                    if (status.matches("ok")) {
                    } else {
                        String message = jObj.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the 5 s / 5 m GPS subscription from define. Only fixes are acted on, by handing
     * them to handleLatLng; provider changes are left to gpsStateListener, which repaints the
     * indicator.
     */
    private class Listener implements LocationListener {
        public void onLocationChanged(Location location) {
            handleLatLng(location.getLatitude(), location.getLongitude());
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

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
     * Mirrors the duty state last painted by in_service or out_service; it starts false, so
     * service() first paints off duty until onCreate applies driver_status.
     */
    boolean service = false;

    /**
     * Paints the current state and wires the two duty buttons. Each button only sends a request
     * when it would change the state, so tapping the side already selected does nothing.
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
                    change_driver_status("0");

                }
            }
        });
        lin_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!service) {
                    change_driver_status("1");
                }
            }
        });
    }

    /**
     * Marks on duty: it hides both spinners, sets service, and highlights the on-duty button while
     * dimming the off-duty one.
     */
    private void in_service() {
        avi_service.hide();
        avi_notservice.hide();
        service = true;

        Resources r = getResources();

        lin_service.setBackgroundColor(ContextCompat.getColor(G.context, R.color.enable_select));
        lin_not_service.setBackgroundColor(ContextCompat.getColor(G.context, R.color.disable_select));
    }

    /**
     * The off-duty counterpart, with the highlight colours swapped.
     */
    private void out_service() {
        service = false;
        avi_service.hide();
        avi_notservice.hide();

        Resources r = getResources();

        lin_not_service.setBackgroundColor(ContextCompat.getColor(G.context, R.color.enable_select));
        lin_service.setBackgroundColor(ContextCompat.getColor(G.context, R.color.disable_select));
    }

    /**
     * Asks the server for the driver's dashboard data with the current position. Status "ok" plus
     * status2 "ok" refreshes credit, rating, address and duty state; status "ok" with any other
     * status2 jumps to the running trip; any other status closes this screen and returns to the
     * splash.
     */
    private void set_information() {
        pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        if (network()) {
            String REGISTER_URL = "https://api.rideapp.example/index.php/webservice_driver/get_driver_information";
            StringRequest strReq = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    G.log("" + response);
                    try {

                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status");
                        String status2 = jObj.getString("status2");
                        if (status.matches("ok")) {
                            if (status2.matches("ok")) {

                                String credit = jObj.getString("credit");
                                // Unlike onCreate and change_driver_status, the credit is shown as
                                // returned with a trailing " $ ", e.g. "2500.75 $ ".
                                txt_credit.setText(credit + " $ ");
                                String average = jObj.getString("average");
                                txt_rate.setText(average);
                                String address = jObj.getString("address");
                                txt_address.setText(address);
                                String driver_status = jObj.getString("driver_status");
                                if (driver_status.matches("0")) {
                                    out_service();
                                } else {
                                    in_service();
                                }
                            } else {
                                // The trip id comes from the "triponleneid" key and is passed on
                                // as "trip_online_id", together with "req_id".
                                Intent intent = new Intent(G.context, StartTripActivity.class);
                                intent.putExtra("req_id", jObj.getString("req_id"));
                                intent.putExtra("trip_online_id", jObj.getString("triponleneid"));
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            LocationActivity.this.finish();
                            LocationActivity.this.startActivity(new Intent(LocationActivity.this.context, SplashActivity.class));
                        }
                    } catch (Exception e) {
                        G.log(e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // pref is reloaded because getParams runs when Volley builds the body, after
                    // set_information has returned.
                    pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
                    params.put("userid", pref.getString("userid", ""));
                    params.put("lat", driverlat);
                    params.put("lng", driverlng);
                    return params;
                }
            };
            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1,
                    1.0f);
            strReq.setRetryPolicy(policy);
            G.getInstance().addToRequestQueue(strReq, "json_obj_req");
        }
    }

    /**
     * Posts the driver id with the Lat and Lng strings and shows the address the server resolves
     * for them; a non-ok reply toasts its "message" and network errors are ignored.
     */
    private void send_location_to_server() {
        String REGISTER_URL = "https://api.rideapp.example/index.php/webservice_driver/submit_lat_lng_driver";
        StringRequest strReq = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    G.log("------------------------------>" + response);
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    // "address" is read before status is checked, so a reply without it goes to
                    // the catch and is only logged.
                    String address = jObj.getString("address");
                    if (status.matches("ok")) {
                        txt_address.setText("" + address);
                    } else {
                        Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    G.log(e.toString());
                }
            }
        }, new Response.ErrorListener() {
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
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        strReq.setRetryPolicy(policy);
        // This shares the "json_obj_req" tag with set_information, so cancelling that tag cancels
        // both kinds of request.
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

}
