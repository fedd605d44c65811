/*
 * Runs the driver's screen for a trip in progress: a map with the driver's marker and a route
 * line, a bottom panel with the passenger's address, payment and times, and one submit button that
 * moves the trip forward. tripInfo loads the trip once and sets the stage flags. Each press of the
 * submit button opens a confirmation in dialog_question, which sends the request for the current
 * stage. A successful reply raises the next stage flag and redraws the route through zoom_to_fit,
 * DownloadTask and ParserTask. A timer started in onMapReady polls get_trip_info every 15 s to
 * refresh the price and time, notice a cancellation and redraw the route through gps, and when the
 * server reports the trip finished, rate opens the rating dialog, whose ok reply stops the timer
 * and closes the screen.
 */
package ir.taltelor.driver.trip_online;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.wang.avi.AVLoadingIndicatorView;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.activity.TripCancell;
import ir.taltelor.driver.location.DirectionsJSONParser;
import ir.taltelor.driver.map.MapStyleManager;
import ir.taltelor.driver.service.AlarmReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements onLocationUpdated for SmartLocation, a marker click listener, and OnMapReadyCallback
 * so that getMapAsync in onCreate can hand back the map. Most screen state lives in instance
 * fields. The map, the route line, the spinner, the panel and several text views are static, so
 * the static helpers startAnim, stopAnim and animation_slide and the static nested tasks reach
 * whatever the most recent define and onMapReady assigned.
 */
public class StartTripActivity extends AppCompatActivity implements OnLocationUpdatedListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Only the center of these bounds is used: onMapReady first jumps the camera there at zoom 11
     * and then moves on to LOCATION.
     */
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(new LatLng(40.979068, 28.775930), new LatLng(41.072829, 29.131612));
    /**
     * Request code passed to the Play services error dialog that isPlayServicesOK shows when the
     * problem can be resolved by the user.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Bound to the main looper, so animation_slide can post its view changes from any thread,
     * including Volley and timer callbacks.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * Static so the static ParserTask can add the route polyline; assigned in onMapReady, so it is
     * null until the map has been handed back.
     */
    static GoogleMap googleMap;
    /**
     * Spinner that startAnim shows and stopAnim hides while a stage request is in flight, taking
     * the place of the submit text.
     */
    static AVLoadingIndicatorView avi;
    /**
     * Target position of the most recent zoom_to_fit call.
     */
    static LatLng destinition_final;
    /**
     * The route polyline; ParserTask removes the previous one before adding a new one, so this
     * field refers to one route at a time.
     */
    static Polyline line;
    SupportMapFragment fm;
    LinearLayout lin_call, lin_info, lin_dess1;
    ImageView img_line_hidden, img_teraffik, img_gps, img_cancell_trip;
    TextView txt_address, txt_back, txt_info, txt_dess, txt_name;
    TextView txt_destinition_count, txt_fifth_address, txt_first_address, txt_first_number, txt_firstname, txt_forth_address, txt_mobile, txt_peyment, txt_price, txt_second_address, txt_second_name, txt_second_number, txt_third_address;
    Context context;
    /**
     * Static so the static startAnim, stopAnim and animation_slide can toggle them; they point at
     * the views found by the latest define call.
     */
    static TextView txt_submit, txt_message, txt_stop_time, txt_trip_almos_price;
    Marker mPositionMarker;
    /**
     * Bottom panel that animation_slide makes visible and slides in again after every stage
     * request finishes.
     */
    static RelativeLayout rel_main;
    Marker marker_device;
    Dialog dialog_cancell_trip, loading, dialog_question, info_dialog;
    /**
     * Polling timer created in onMapReady; it stays null when Play services are unavailable,
     * because the map is then never requested.
     */
    Timer t;
    static StartTripActivity main;
    public static StartTripActivity getInstance() {
        return main;
    }

    /**
     * Stage flags, each "0" or "1" and only ever raised to "1" here. zero is raised by Step0,
     * first by get_start_trip or a tripStatus of 11, and second to fifth by the
     * arrive_to_destination replies. The submit handler, zoom_to_fit and gps test them from the
     * latest stage down, so the highest flag raised decides what happens next. String.matches
     * compares the whole string, so only the exact text "1" counts as raised.
     */
    String first = "0", second = "0", third = "0", forth = "0", fifth = "0", zero = "0";
    String reqId;
    /**
     * Holds tripPeyment from tripInfo. Until that reply has arrived it is empty, and Step1 then
     * sends nothing.
     */
    String peyment = "";
    /**
     * In this multi-declaration only the names followed by = "0" get that value: beggininglat,
     * each destinitionNlat and driverlat start as null. Coordinates are kept as the strings
     * received from the server or built from a Location, and are parsed with Double.parseDouble
     * wherever a route is drawn, so a null or non-numeric value throws at that point.
     */
    String beggininglat, beggininglng = "0", destinition1lat, destinition1lng = "0", destinition2lat, destinition2lng = "0", destinition3lat, destinition3lng = "0", destinition4lat, destinition4lng = "0", driverlat, driverlng = "0";
    /**
     * run_back is "1" on the return leg; every stage check tests it first, so it outranks all
     * other flags once raised.
     */
    String userid = "0", run_back = "0";
    LatLng LOCATION;
    /**
     * Only destinition4 receives the empty string here; the other three start as null, and
     * destinition1 is later filled from address2 by tripInfo.
     */
    String destinition1, destinition2, destinition3, destinition4 = "";
    String username, usermobile, beginning;
    String did1, did2, did3, did4 = "0";
    String trip_price;
    /**
     * Lets locationListener create marker_device on the first GPS update and only rotate and
     * animate that marker on later updates.
     */
    boolean first_time = true;
    String back = "0";
    String back2 = "0";
    String peyment_kind;
    /**
     * Gates the call button: lin_call opens the dialer only while this is true. tripInfo sets it
     * true for tripStatus 10 and false for 11 and 12.
     */
    boolean call = true;
    /**
     * Whether the detail panel lin_dess1 is currently shown; img_line_hidden flips it together
     * with the panel and its icon.
     */
    boolean show_info = true;
    /**
     * True while traffic is off, so the next tap on img_teraffik turns the traffic layer on and
     * sets this false.
     */
    boolean teraffic = true;
    /**
     * Selection state of the six chips in the rating dialog; true means the chip is drawn as
     * selected. bl1 to bl5 get Java's default false.
     */
    boolean bl1, bl2, bl3, bl4, bl5;
    boolean bl6 = false;
    /**
     * Last value from the rating bar as text, for example "3.5". It stays "0" when the driver
     * never touches the bar, and that value is then sent.
     */
    String rate_dialog = "0";
    ScaleRatingBar ratingBar;


    UiSettings mUiSettings;
    LinearLayout lin_status, lin_submit, lin_google, lin_rate, txt_1, txt_2, txt_3, txt_4, txt_5, txt_6;
    /**
     * Kept in a field so onDestroy can remove the listener that onCreate registers with the same
     * manager.
     */
    LocationManager mLocationManager;
    /**
     * Receives GPS updates requested in onCreate, at most one every 10 s and only after 10 m of
     * movement, and keeps the camera on the driver at zoom 18.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The position also goes into the static current_location before the camera moves to
            // it.
            current_location = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(current_location));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));

            // The first update creates the flat motor marker centred on the position and turned to
            // the bearing; later updates rotate it to the new bearing and then glide it there over
            // 5 s with animateMarker.
            if (first_time) {
                first_time = false;
                marker_device = googleMap.addMarker(new MarkerOptions().flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.motor_map)).anchor(0.5f, 0.5f).position(new LatLng(current_location.latitude, current_location.longitude)));
                marker_device.setRotation(location.getBearing());

            } else {

                marker_device.setRotation(location.getBearing());

                animateMarker(marker_device, location);
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            G.toast("1");
        }

        @Override
        public void onProviderEnabled(String provider) {


        }

        @Override
        public void onProviderDisabled(String provider) {
            // Shows a non-cancelable single-button dialog through dialog_false with a fixed
            // localized title and text whenever the GPS provider is switched off.
            dialog_false("مکان یاب", "لطفا مکان یاب خود را خاموش نکنید");

        }
    };

    /**
     * Binds the views of the main layout and wires the cancel and submit controls. onCreate calls
     * it right after setContentView, since every findViewById here needs that layout in place. It
     * also shows the panel with its slide animation and resets the repeating alarm.
     */
    private void define() {
        context = this;
        txt_message = findViewById(R.id.txt_message);
        txt_trip_almos_price = findViewById(R.id.txt_trip_almos_price);
        txt_stop_time = findViewById(R.id.txt_stop_time);
        txt_name = findViewById(R.id.txt_name);
        txt_address = findViewById(R.id.txt_address);
        txt_dess = findViewById(R.id.txt_dess);
        txt_info = findViewById(R.id.txt_info);
        txt_submit = findViewById(R.id.txt_submit);
        img_teraffik = findViewById(R.id.img_teraffik);
        img_line_hidden = findViewById(R.id.img_line_hidden);
        img_gps = findViewById(R.id.img_gps);
        img_cancell_trip = findViewById(R.id.img_cancell_trip);
        lin_call = findViewById(R.id.lin_call);
        lin_google = findViewById(R.id.lin_google);
        lin_info = findViewById(R.id.lin_info);
        lin_dess1 = findViewById(R.id.lin_dess1);
        lin_submit = findViewById(R.id.lin_submit);
        lin_status = findViewById(R.id.lin_status);
        rel_main = findViewById(R.id.rel_main);
        avi = findViewById(R.id.avi);


        // Brings the panel in and hides the spinner, which also makes the submit text visible.
        animation_slide();
        // cancelAlarm before scheduleAlarm removes any repeating alarm left from an earlier start
        // of this screen, so a single one stays scheduled.
        cancelAlarm();
        scheduleAlarm();
        // The cancel icon only opens a confirmation; the trip is cancelled after the driver
        // confirms in that dialog.
        img_cancell_trip.setOnClickListener(view -> dialog_cancell_trip());
        // Chooses the confirmation for the current stage, checking run_back first and zero last.
        // For example, with zero and first both "1" the dialog gets kind 2, and with no flag
        // raised it gets kind 0. The kind number picks the request that dialog_question sends when
        // the driver confirms.
        lin_submit.setOnClickListener(view -> {
            G.log("lin_submit");
            G.log("fifth== >" + fifth);
            G.log("forth== >" + forth);
            G.log("third== >" + third);
            G.log("second== >" + second);
            G.log("first== >" + first);
            G.log("zero== >" + zero);
            G.log("run_back== >" + run_back);
            if (run_back.matches("1")) {
                dialog_question("انجام بازگشت سفر", "SUBMIT", 6);
            } else if (fifth.matches("1")) {
                dialog_question("انجام بازگشت سفر", "SUBMIT", 6);
            } else if (forth.matches("1")) {
                dialog_question("رسیدن به مقصد چهارم", "SUBMIT", 5);
            } else if (third.matches("1")) {
                dialog_question("رسیدن به مقصد سوم", "SUBMIT", 4);
            } else if (second.matches("1")) {
                dialog_question("رسیدن به مقصد دوم", "SUBMIT", 3);

            } else if (first.matches("1")) {
                dialog_question("ARRIVE TO DESTINITION", "SUBMIT", 2);

            } else if (zero.matches("1")) {
                dialog_question("START TRIP", "SUBMIT", 1);
            } else {
                dialog_question("ARRIVE TO PASSENGER", "SUBMIT", 0);
            }
        });

    }

    /**
     * Lays out the screen, loads the trip, requests the map and starts GPS updates. define must
     * run after setContentView, because it looks up views of activity_start_request, and reqId
     * must be read before any request builds its parameters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.currentActivity = this;
        setContentView(R.layout.activity_start_request);
        context = this;
        define();
        // The trip id arrives as the "req_id" extra. Every request on this screen posts it, under
        // parameter names that vary by endpoint.
        reqId = getIntent().getStringExtra("req_id");
        // Without a connection tripInfo is skipped, the stage flags keep their defaults, and the
        // submit button starts from kind 0.
        if (network()) {
            tripInfo();
        } else {
            G.toast("Check your internet network");
        }
        fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        // The map, and with it the polling timer created in onMapReady, only starts when Play
        // services are usable; otherwise a toast explains this.
        if (isPlayServicesOK()) {
            fm.getMapAsync(this);
        } else {
            Toast.makeText(context, R.string.play_services, Toast.LENGTH_LONG).show();
        }

        // Toggles the detail panel and swaps the handle icon to match, using show_info as the
        // current state.
        img_line_hidden.setOnClickListener(v -> {
            if (show_info) {
                show_info = false;
                lin_dess1.setVisibility(View.GONE);
                img_line_hidden.setImageResource(R.drawable.line_hidden2);
            } else {
                show_info = true;
                lin_dess1.setVisibility(View.VISIBLE);
                img_line_hidden.setImageResource(R.drawable.line_hidden);

            }
        });
        lin_info.setOnClickListener(v -> {
        });
        // Picks a target by stage and passes it with the driver's position to intent_google_map.
        // Before the first destination is reached it also enables calling and shows the
        // arrival-time message; in the later stages it disables both.
        lin_google.setOnClickListener(v -> {
            G.log("5==>" + fifth);
            G.log("4==>" + forth);
            G.log("3==>" + third);
            G.log("2==>" + second);
            G.log("1==>" + first);
            G.log("0==>" + zero);
            if (fifth.matches("1")) {
                call = false;
                txt_message.setVisibility(View.GONE);
                intent_google_map(driverlat, driverlng, destinition1lat, destinition1lng);
            } else if (forth.matches("1")) {
                call = false;
                txt_message.setVisibility(View.GONE);
                intent_google_map(driverlat, driverlng, destinition2lat, destinition2lng);
            } else if (third.matches("1")) {
                call = false;
                txt_message.setVisibility(View.GONE);
                intent_google_map(driverlat, driverlng, destinition3lat, destinition3lng);
            } else if (second.matches("1")) {
                call = false;
                txt_message.setVisibility(View.GONE);
                intent_google_map(driverlat, driverlng, destinition4lat, destinition4lng);
            } else if (first.matches("1")) {
                call = true;
                txt_message.setVisibility(View.VISIBLE);
                G.log("driverlat==>" + driverlat);
                G.log("driverlng==>" + driverlng);
                G.log("driverlng==>" + destinition1lat);
                G.log("driverlng==>" + destinition1lng);
                intent_google_map(driverlat, driverlng, destinition1lat, destinition1lng);
            } else {
                call = true;
                txt_message.setVisibility(View.VISIBLE);

                intent_google_map(driverlat, driverlng, beggininglat, beggininglng);
            }
        });

        txt_name.setText(username);
        txt_address.setText(beginning);
        // Opens the dialer with the passenger's number filled in, without placing the call, and
        // only while call is true.
        lin_call.setOnClickListener(view -> {
            if (call) {
                Intent intentCall = new Intent(Intent.ACTION_DIAL);
                intentCall.setData(Uri.parse("tel:" + usermobile));
                startActivity(intentCall);
            }

        });
        // Recentres the camera on the driver without redrawing the route.
        img_gps.setOnClickListener(v -> gps2());

        // Because the request is made from onCreate on the main thread, updates arrive on the main
        // looper. onDestroy removes this listener again.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //noinspection MissingPermission
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000L, 10.0f, locationListener);
    }

    static LatLng current_location;

    @Override
    public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;
        // The built-in my-location layer stays off; the driver is drawn with the custom motor
        // marker instead.
        googleMap.setMyLocationEnabled(false);

        // All gestures and the compass stay enabled while the built-in location button is hidden;
        // img_gps recentres through gps2 instead.
        mUiSettings = googleMap.getUiSettings();
        mUiSettings.setAllGesturesEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setRotateGesturesEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);


        // Registers the plain style from raw resources as style 0 with MapStyleManager for this
        // map.
        MapStyleManager mapStyleManager = MapStyleManager.attachToMap(this, googleMap);
        mapStyleManager.addStyle(0, R.raw.map_style_plain);


        // The camera first jumps to the centre of BOUNDS_INDIA and then to LOCATION, built from
        // G.defaultGlat and G.defaultGlng, which onLocationUpdated overwrites with each position
        // it receives. The zoom is 11 both times. Later GPS updates and routes move the camera
        // again.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BOUNDS_INDIA.getCenter(), 11));
        LOCATION = new LatLng(G.defaultGlat, G.defaultGlng);
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(LOCATION, 11);
        googleMap.animateCamera(center);
        googleMap.setOnMarkerClickListener(this);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(LOCATION));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));
        googleMap.animateCamera(center);
        // Polls trip state every 15 s, the first time after 3 s. Timer runs on its own background
        // thread, but get_trip_info only enqueues a Volley request, and Volley delivers responses
        // on the main thread, so the views are updated there. The timer is cancelled when the trip
        // is cancelled or rated, or the screen is destroyed.
        t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                get_trip_info();
            }
        }, 3000, 15000);
    }

    /**
     * Glides the marker from its current position and rotation to the new location over 5000 ms by
     * linear interpolation, one frame about every 16 ms. At 2500 ms, t is 0.5, so a latitude
     * moving from 35.70 to 35.72 is drawn at 35.71. The Handler is created on the calling thread's
     * looper, so this must be called from a thread that has one, such as the main thread.
     */
    public void animateMarker(final Marker marker, final Location location) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final LatLng startLatLng = marker.getPosition();
        final double startRotation = marker.getRotation();
        final long duration = 5000;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both times come from uptimeMillis, so the progress does not jump when the wall
                // clock is changed.
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * location.getLongitude() + (1 - t)
                        * startLatLng.longitude;
                double lat = t * location.getLatitude() + (1 - t)
                        * startLatLng.latitude;
                float rotation = (float) (t * location.getBearing() + (1 - t)
                        * startRotation);
                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(rotation);
                // New frames are posted only while t is below 1, so each call ends after about 5
                // s, on the frame placed at the elapsed share of the duration.
                if (t < 1.0) {

                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Marks the target of the current stage and the driver, requests a road route between them and
     * fits the camera around both. The target is also kept in the static destinition_final.
     * Markers are added on top of earlier ones, and each call starts a new DownloadTask whose
     * ParserTask replaces line.
     */
    private void zoom_to_fit(final double destinition_lat, final double destinition_lng, final double origin_lat, final double origin_lng) {
        destinition_final = new LatLng(destinition_lat, destinition_lng);

        // The target icon follows the stage: first_marker for the return leg, for fifth and when
        // no flag is raised; a per-destination marker for forth, third and second; and
        // second_marker for first and zero.
        if (run_back.matches("1")) {
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(destinition_lat, destinition_lng));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.first_marker));
            googleMap.addMarker(markerOptions).showInfoWindow();
        } else if (fifth.matches("1")) {
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(destinition_lat, destinition_lng));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.first_marker));
            googleMap.addMarker(markerOptions).showInfoWindow();
        } else if (forth.matches("1")) {
            MarkerOptions destinition_marker = new MarkerOptions().position(new LatLng(destinition_lat, destinition_lng));
            destinition_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.destinition_forth_marker));
            googleMap.addMarker(destinition_marker).showInfoWindow();
        } else if (third.matches("1")) {
            MarkerOptions destinition_marker = new MarkerOptions().position(new LatLng(destinition_lat, destinition_lng));
            destinition_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.destinition_third_marker));
            googleMap.addMarker(destinition_marker).showInfoWindow();

        } else if (second.matches("1")) {
            MarkerOptions destinition_marker = new MarkerOptions().position(new LatLng(destinition_lat, destinition_lng));
            destinition_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.destinition_second_marker));
            googleMap.addMarker(destinition_marker).showInfoWindow();
        } else if (first.matches("1")) {
            MarkerOptions destinition_marker = new MarkerOptions().position(new LatLng(destinition_lat, destinition_lng));
            destinition_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.second_marker));
            googleMap.addMarker(destinition_marker).showInfoWindow();
        } else if (zero.matches("1")) {
            MarkerOptions destinition_marker = new MarkerOptions().position(new LatLng(destinition_lat, destinition_lng));
            destinition_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.second_marker));
            googleMap.addMarker(destinition_marker).showInfoWindow();
        } else {
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(destinition_lat, destinition_lng));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.first_marker));
            googleMap.addMarker(markerOptions).showInfoWindow();
        }


        // The driver's position uses the same motor icon as the live GPS marker.
        MarkerOptions origin_maker = new MarkerOptions().position(new LatLng(origin_lat, origin_lng));
        origin_maker.icon(BitmapDescriptorFactory.fromResource(R.drawable.motor_map));
        googleMap.addMarker(origin_maker).showInfoWindow();


        // The route is downloaded and parsed off the main thread. A failure there only logs, and
        // the previous route line stays on the map.
        try {
            String url = getDirectionsUrl(new LatLng(origin_lat, origin_lng), new LatLng(destinition_lat, destinition_lng));
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(url);
        } catch (Exception e) {
            G.log(e.toString());
        }

        // The camera fit runs only when all four coordinates are above zero, so an unset "0"
        // coordinate never pulls the view to 0,0. For example, (35.8, 51.5) and (35.7, 51.4) give
        // a box around both with 100 px padding. Any zero or negative value instead passes a
        // localized message to G.toast.
        if (destinition_lat > 0 && destinition_lng > 0 && origin_lat > 0 && origin_lng > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(destinition_lat, destinition_lng))
                    .include(new LatLng(origin_lat, origin_lng));
            LatLngBounds bounds = builder.build();

            int padding = 100;

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.animateCamera(cu);
        } else {
            G.toast("خطا در دریافت اطلاعات");
        }

        // The traffic toggle is reassigned on each call, so it only works once a route has been
        // drawn; the teraffic flag remembers the current state between taps.
        img_teraffik.setOnClickListener(view -> {
            if (teraffic) {
                googleMap.setTrafficEnabled(true);
                teraffic = false;
            } else {
                googleMap.setTrafficEnabled(false);
                teraffic = true;
            }
        });

    }


    /**
     * Returns true only when Play services report SUCCESS. For any other result it returns false,
     * first showing the resolution dialog with request code 9000 when the user can resolve the
     * problem.
     */
    private boolean isPlayServicesOK() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }

            return false;
        }

        return true;
    }

    /**
     * Handles positions from SmartLocation while this activity is the listener. It clears the map,
     * stores the position into G.defaultGlat and G.defaultGlng, creates mPositionMarker once, then
     * animates that marker and pans the camera to the position.
     */
    @Override
    public void onLocationUpdated(Location location) {

        googleMap.clear();
        G.defaultGlat = location.getLatitude();
        G.defaultGlng = location.getLongitude();
        if (location == null) {
            return;
        }
        // The marker is created only once, so later updates move the same marker through
        // animateMarker rather than adding new ones.
        if (mPositionMarker == null) {
            mPositionMarker = googleMap.addMarker(new MarkerOptions().flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.motor_map)).anchor(0.5f, 0.5f).position(new LatLng(location.getLatitude(), location.getLongitude())));
        }
        animateMarker(mPositionMarker, location);
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));

    }

    /**
     * Refreshes the driver's position and redraws the route to the current stage's target. A last
     * known position, from the network provider or else from GPS, fills driverlat and driverlng at
     * once, so requests sent before the new reading already carry a value. A single SmartLocation
     * update then overwrites them and calls zoom_to_fit. Nothing happens while location services
     * are off.
     */
    public void gps() {
        if (SmartLocation.with(G.context).location().state().locationServicesEnabled()) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // The network provider is tried first; GPS is only the fallback when it has no stored
            // position, and if neither has one the previous strings are kept.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (location != null) {
                driverlat = (location.getLatitude() + "");
                driverlng = (location.getLongitude() + "");
            }

            SmartLocation.with(G.context).location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    driverlat = (location.getLatitude() + "");
                    driverlng = (location.getLongitude() + "");
                    // Any parse failure, including a null coordinate string, is caught and
                    // logged, so the map keeps whatever was drawn before.
                    try {
                        // Targets follow the stage flags from run_back down: the beginning point
                        // on the return leg, then destinition4 down to destinition1 by the highest
                        // destination flag, and the beginning point again before the trip starts.
                        // fifth is not tested here, but it is raised only together with run_back.
                        if (run_back.matches("1")) {
                            zoom_to_fit(Double.parseDouble(beggininglat), Double.parseDouble(beggininglng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                        } else if (forth.matches("1")) {
                            zoom_to_fit(Double.parseDouble(destinition4lat), Double.parseDouble(destinition4lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                        } else if (third.matches("1")) {
                            zoom_to_fit(Double.parseDouble(destinition3lat), Double.parseDouble(destinition3lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                        } else if (second.matches("1")) {
                            zoom_to_fit(Double.parseDouble(destinition2lat), Double.parseDouble(destinition2lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                        } else if (first.matches("1")) {
                            zoom_to_fit(Double.parseDouble(destinition1lat), Double.parseDouble(destinition1lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                        } else {
                            zoom_to_fit(Double.parseDouble(beggininglat), Double.parseDouble(beggininglng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                        }
                    } catch (Exception e) {
                        G.log(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Same position refresh as gps, but the new reading only recentres the camera on the driver at
     * zoom 15 and draws no route or markers.
     */
    public void gps2() {
        if (SmartLocation.with(G.context).location().state().locationServicesEnabled()) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (location != null) {
                driverlat = (location.getLatitude() + "");
                driverlng = (location.getLongitude() + "");
            }

            SmartLocation.with(G.context).location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    driverlat = (location.getLatitude() + "");
                    driverlng = (location.getLongitude() + "");
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
                    googleMap.animateCamera(center);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        G.toast("NOT ALLOW");
    }

    /**
     * Stops the 15 s poll and the GPS updates, so a closed screen neither polls nor holds on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (t != null) {
            t.cancel();
        }
        mLocationManager.removeUpdates(locationListener);
    }

    /**
     * Loads the trip once at start: its start and next destination, its payment, and the button
     * text, address and stage flag for the server stage. Status 10 means heading to the passenger,
     * with cancel and call allowed. 11 means heading to the destination. 12 means the return leg.
     * Any other tripStatus leaves the layout defaults. The method ends by taking a position to
     * draw the route.
     */
    private void tripInfo() {
        // The loading dialog is non-cancelable, so the driver cannot act until this reply has been
        // handled; every branch below dismisses it.
        dialog_loading();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/appapi/apiDriver/tripInfo", webservice -> {
            try {
                JSONObject obj = new JSONObject(webservice);
                G.log("" + webservice);
                String status = obj.getString("status");
                // String.matches requires the whole text, so only exactly "OK" is accepted; the
                // other handlers on this screen test for lowercase "ok".
                if (status.matches("OK")) {
                    loading.dismiss();
                    String tripStatus = obj.getString("tripStatus");
                    String address1 = obj.getString("address1");
                    String address2 = obj.getString("address2");
                    // Start point and first destination are kept as strings for zoom_to_fit. A
                    // missing key makes getString throw, and the catch dismisses the dialog,
                    // leaving the layout defaults in place.
                    beggininglat = obj.getString("lat1");
                    beggininglng = obj.getString("lng1");
                    destinition1lat = obj.getString("lat2");
                    destinition1lng = obj.getString("lng2");
                    destinition1 = address2;
                    // Besides the texts, the switch sets the flag the submit button reads: 10
                    // leaves every flag at "0", so the next press sends kind 0; 11 raises first
                    // for kind 2; 12 raises run_back for kind 6.
                    switch (tripStatus) {
                        case "10":
                            txt_address.setText(address1);
                            txt_submit.setText("ARRIVE TO PASSENGER");
                            txt_message.setVisibility(View.VISIBLE);
                            img_cancell_trip.setVisibility(View.VISIBLE);
                            call = true;
                            break;
                        case "11":
                            txt_address.setText(address2);
                            txt_submit.setText("ARRIVE TO DESTINITION");
                            txt_message.setVisibility(View.GONE);

                            img_cancell_trip.setVisibility(View.GONE);
                            call = false;
                            first = "1";
                            break;
                        case "12":
                            txt_address.setText(address1);
                            txt_submit.setText("Back Trip");
                            txt_message.setVisibility(View.GONE);

                            img_cancell_trip.setVisibility(View.GONE);
                            call = false;
                            run_back = "1";
                            break;
                    }
                    // Server values are wrapped in fixed labels, for example a stopTime of 5
                    // becomes "STOP TIME : 5 MIN " and a price of 12 becomes "COST :  12 $ ".
                    String stop_time = "STOP TIME : " + obj.getString("stopTime");
                    stop_time = stop_time + " MIN ";
                    String trip_almos_price = "COST :  " + obj.getString("price");
                    trip_almos_price = trip_almos_price + " $ ";
                    String toArriveTime = "YOUR DISTANCE TO PASENGER  " + obj.getString("toArriveTime");
                    toArriveTime = toArriveTime + " MIN ";

                    txt_message.setText(toArriveTime);
                    txt_stop_time.setText(stop_time);
                    txt_trip_almos_price.setText(trip_almos_price);
                    txt_name.setText(obj.getString("userName"));
                    // The raw tripPeyment is kept for Step1; "0" is shown as cash and any other
                    // value as credit.
                    peyment = obj.getString("tripPeyment");
                    if (obj.getString("tripPeyment").matches("0")) {
                        txt_info.setText("PEYMENT : CASH");
                    } else {
                        txt_info.setText("PEYMENT : CREDIT");
                    }
                    usermobile = obj.getString("userMobile");

                    // Takes a fresh position and draws the route for the stage just set; until
                    // then the map shows only the default camera.
                    gps();
                } else {
                    G.toast(obj.getString("message"));
                    loading.dismiss();
                }
            } catch (Exception e) {
                G.log(e.toString());
                loading.dismiss();
            }
        }, error -> {
            // A network failure dismisses the dialog and shows a localized message; nothing
            // retries the load afterwards.
            loading.dismiss();
            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("reqId", reqId);

                return params;
            }

        };

        // Ten-second timeout with one retry. Volley grows the timeout by the backoff multiplier,
        // so the retry waits 20 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }


    /**
     * Posts the return to the start point for reqId. Any reply or failure restores the panel
     * through animation_slide; a parse failure or network error also shows an error dialog with
     * the exception or Volley error text. No stage flag changes here.
     */
    private void back_packet_to_beggining() {
        startAnim();
        String tag_json_obj = "json_obj_req";
        G.log("trip_online_id==>" + reqId);
        G.log("request_id==>" + reqId);
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice/back_passenger", response -> {
            try {
                G.log("back==========================>" + response);
                JSONObject obj = new JSONObject(response);

                String status = obj.getString("status");
                if (status.matches("ok")) {
                    animation_slide();
                } else {
                    G.toast(obj.getString("message"));
                    animation_slide();
                }
            } catch (Exception e) {
                String message = e.toString();
                Error_message("خطا", message);
                animation_slide();
            }
        }, error -> {
            String message = error.toString();
            Error_message("خطا", message);
            animation_slide();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("reqId", reqId);
                params.put("request_id", reqId);
                params.put("userid", userid);

                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Starts the ride, sending the payment code chosen in Step1. On ok it raises first, so the
     * next submit sends the first-destination arrival, routes from the driver to destinition1 and
     * shows its address. If a coordinate is null or not numeric, parseDouble throws inside the
     * try; the panel is restored, but first stays raised.
     */
    private void get_start_trip(final String peyment) {
        startAnim();
        String tag_json_obj = "json_obj_req";

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice/get_start_trip", response -> {
            try {
                JSONObject obj = new JSONObject(response);

                String status = obj.getString("status");
                if (status.matches("ok")) {
                    animation_slide();
                    first = "1";
                    txt_submit.setText("ARRIVE TO DESTINITION");
                    zoom_to_fit(Double.parseDouble(destinition1lat), Double.parseDouble(destinition1lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                    txt_address.setText(destinition1);
                } else {
                    G.toast(obj.getString("message"));
                    animation_slide();
                }
            } catch (Exception e) {
                G.log(e.toString());
                animation_slide();
            }
        }, error -> {
            animation_slide();
            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("reqId", reqId);
                params.put("request_id", reqId);
                params.put("userid", userid);
                // This is the payment code passed in by Step1, which shadows the peyment field
                // inside this method.
                params.put("peyment", peyment);
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }


    /**
     * Reports arrival at the first destination, kind 1, to the shared arrival endpoint. On ok,
     * status_trip decides what follows: finished opens the rating dialog; back raises second and
     * run_back and routes to the returned point; continiue raises second, stores the returned
     * point as destinition2 and routes there. Any other status_trip leaves the state unchanged.
     */
    private void arrive_to_destination_first(String request_ID, String trip_online_id) {
        startAnim();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice_trip_peyments/arrive_to_destination_total", response -> {
            try {
                // The panel is restored before parsing, so it reappears even when the reply is not
                // JSON.
                animation_slide();
                G.log("" + response);
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                if (status.matches("ok")) {
                    animation_slide();

                    String status_trip = obj.getString("status_trip");
                    if (status_trip.matches("finished")) {
                        rate();

                    } else {

                        if (status_trip.matches("back")) {
                            second = "1";
                            // With run_back raised, the next submit sends kind 6 and gps routes to
                            // the beginning point on every poll.
                            run_back = "1";
                            txt_submit.setText("بازگشت انجام شد");
                            img_cancell_trip.setVisibility(View.GONE);
                            txt_message.setVisibility(View.GONE);

                            String lat = obj.getString("lat");
                            String lng = obj.getString("lng");
                            String header = obj.getString("address");
                            zoom_to_fit(Double.parseDouble(lat), Double.parseDouble(lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                            txt_address.setText(header);
                        } else if (status_trip.matches("continiue")) {
                            second = "1";
                            txt_submit.setText("به مقصد دوم رسیدم");
                            img_cancell_trip.setVisibility(View.GONE);
                            txt_message.setVisibility(View.GONE);
                            // Stored in the fields so that the polling gps call keeps routing to
                            // this destination while second is the highest flag.
                            destinition2lat = obj.getString("lat");
                            destinition2lng = obj.getString("lng");
                            String header = obj.getString("address");
                            zoom_to_fit(Double.parseDouble(destinition2lat), Double.parseDouble(destinition2lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                            txt_address.setText(header);
                        }
                    }
                } else {
                    // A non-ok status shows the server message in an error dialog; the panel was
                    // already restored at the top of the try.
                    String message = obj.getString("message");
                    Error_message("خطا", message);
                }
            } catch (Exception e) {
                G.log(e.toString());
                animation_slide();
            }
        }, error -> {
            animation_slide();
            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("request_id", request_ID);
                params.put("reqId", trip_online_id);
                // kind tells the shared endpoint which arrival this is: 1 to 4 for the
                // destinations in order, 5 for the return leg. The callers pass reqId as both ids.
                params.put("kind", "1");
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    /**
     * Same exchange as arrive_to_destination_first for the second destination, sent with kind 2.
     * back raises third and run_back; continiue raises third and stores destinition3; finished
     * opens the rating dialog.
     */
    private void arrive_to_destination_second(String request_ID, String trip_online_id) {
        startAnim();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice_trip_peyments/arrive_to_destination_total", response -> {
            try {
                animation_slide();
                G.log("" + response);
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                if (status.matches("ok")) {
                    animation_slide();

                    String status_trip = obj.getString("status_trip");
                    if (status_trip.matches("finished")) {
                        rate();

                    } else {
                        if (status_trip.matches("back")) {
                            third = "1";
                            run_back = "1";
                            txt_submit.setText("بازگشت انجام شد");
                            img_cancell_trip.setVisibility(View.GONE);
                            txt_message.setVisibility(View.GONE);

                            String lat = obj.getString("lat");
                            String lng = obj.getString("lng");
                            String header = obj.getString("address");
                            zoom_to_fit(Double.parseDouble(lat), Double.parseDouble(lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                            txt_address.setText(header);
                        } else if (status_trip.matches("continiue")) {
                            third = "1";
                            txt_submit.setText("به مقصد سوم رسیدم");
                            img_cancell_trip.setVisibility(View.GONE);
                            txt_message.setVisibility(View.GONE);
                            destinition3lat = obj.getString("lat");
                            destinition3lng = obj.getString("lng");

                            String header = obj.getString("address");
                            zoom_to_fit(Double.parseDouble(destinition3lat), Double.parseDouble(destinition3lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                            txt_address.setText(header);
                        }
                    }
                } else {
                    String message = obj.getString("message");
                    Error_message("خطا", message);
                }
            } catch (Exception e) {
                G.log(e.toString());
                animation_slide();
            }
        }, error -> {
            animation_slide();
            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("request_id", request_ID);
                params.put("reqId", trip_online_id);
                params.put("kind", "2");
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    /**
     * Same exchange for the third destination, sent with kind 3. back raises forth and run_back;
     * continiue raises forth and stores destinition4; finished opens the rating dialog.
     */
    private void arrive_to_destination_third(String request_ID, String trip_online_id) {
        startAnim();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice_trip_peyments/arrive_to_destination_total", response -> {
            try {
                animation_slide();
                G.log("" + response);
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                if (status.matches("ok")) {
                    animation_slide();

                    String status_trip = obj.getString("status_trip");
                    if (status_trip.matches("finished")) {
                        rate();

                    } else {
                        if (status_trip.matches("back")) {
                            forth = "1";
                            run_back = "1";
                            txt_submit.setText("بازگشت انجام شد");
                            txt_message.setVisibility(View.GONE);
                            img_cancell_trip.setVisibility(View.GONE);
                            String lat = obj.getString("lat");
                            String lng = obj.getString("lng");
                            String header = obj.getString("address");
                            zoom_to_fit(Double.parseDouble(lat), Double.parseDouble(lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                            txt_address.setText(header);
                        } else if (status_trip.matches("continiue")) {
                            forth = "1";
                            txt_submit.setText("به مقصد چهارم رسیدم");
                            txt_message.setVisibility(View.GONE);
                            img_cancell_trip.setVisibility(View.GONE);
                            destinition4lat = obj.getString("lat");
                            destinition4lng = obj.getString("lng");
                            String header = obj.getString("address");
                            zoom_to_fit(Double.parseDouble(destinition4lat), Double.parseDouble(destinition4lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                            txt_address.setText(header);
                        }
                    }
                } else {
                    String message = obj.getString("message");
                    Error_message("خطا", message);
                }
            } catch (Exception e) {
                G.log(e.toString());
                animation_slide();
            }
        }, error -> {
            animation_slide();
            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("request_id", request_ID);
                params.put("reqId", trip_online_id);
                params.put("kind", "3");
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    /**
     * Arrival at the fourth destination, sent with kind 4. finished opens the rating dialog, and
     * back raises fifth and run_back and routes to the returned point.
     */
    private void arrive_to_destination_forth(String request_ID, String trip_online_id) {
        startAnim();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice_trip_peyments/arrive_to_destination_total", response -> {
            try {
                animation_slide();
                G.log("" + response);
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                if (status.matches("ok")) {
                    animation_slide();

                    String status_trip = obj.getString("status_trip");
                    if (status_trip.matches("finished")) {
                        rate();

                    } else {
                        // After the fourth destination only finished and back are handled; any
                        // other status_trip leaves the flags and panel text unchanged.
                        if (status_trip.matches("back")) {
                            fifth = "1";
                            run_back = "1";
                            txt_submit.setText("بازگشت انجام شد");
                            txt_message.setVisibility(View.GONE);
                            img_cancell_trip.setVisibility(View.GONE);
                            String lat = obj.getString("lat");
                            String lng = obj.getString("lng");
                            String header = obj.getString("address");
                            zoom_to_fit(Double.parseDouble(lat), Double.parseDouble(lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                            txt_address.setText(header);
                        }
                    }
                } else {
                    String message = obj.getString("message");
                    Error_message("خطا", message);
                }
            } catch (Exception e) {
                G.log(e.toString());
                animation_slide();
            }
        }, error -> {
            animation_slide();
            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("request_id", request_ID);
                params.put("reqId", trip_online_id);
                params.put("kind", "4");
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }


    /**
     * Reports the end of the return leg, kind 5. Only a finished status_trip has an effect,
     * opening the rating dialog; other ok replies just restore the panel.
     */
    private void arrive_to_destination_back(String request_ID, String trip_online_id) {
        startAnim();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice_trip_peyments/arrive_to_destination_total", response -> {
            try {
                animation_slide();
                G.log("" + response);
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                if (status.matches("ok")) {
                    animation_slide();

                    String status_trip = obj.getString("status_trip");
                    if (status_trip.matches("finished")) {
                        rate();
                    }
                } else {
                    String message = obj.getString("message");
                    Error_message("خطا", message);
                }

            } catch (Exception e) {
                G.log(e.toString());
                animation_slide();
            }
        }, error -> {
            animation_slide();
            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("request_id", request_ID);
                params.put("reqId", trip_online_id);
                params.put("kind", "5");
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    /**
     * Shows an error-type SweetAlertDialog with the given title and text; the driver closes it
     * with its own button.
     */
    private void Error_message(String message_tittle, String message_loading) {
        SweetAlertDialog pDialog = new SweetAlertDialog(StartTripActivity.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(message_tittle)
                .setContentText(message_loading)
                .show();
    }

    /**
     * Builds the Directions request from two positions with sensor=false. For example, origin
     * (35.7, 51.4) and destination (35.8, 51.5) give the query
     * origin=35.7,51.4&destination=35.8,51.5&sensor=false on the json output path. Coordinates use
     * Java's default double formatting.
     */
    static String getDirectionsUrl(LatLng origin, LatLng dest) {

        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
    }

    /**
     * First stage of the route pipeline started by zoom_to_fit: it downloads the Directions reply
     * off the main thread and starts ParserTask from onPostExecute, which runs on the main thread.
     * Being static, it holds no reference to the activity.
     */
    static class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try {
                // On any failure the empty string is returned. ParserTask then cannot parse it, so
                // no new line is drawn.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            new ParserTask().execute(result);
        }
    }

    /**
     * Reads the whole response body as one string, dropping line breaks, which JSON does not need.
     * Any failure while connecting or reading is logged and yields the empty string; only closing
     * the stream can still throw the declared IOException.
     */
    static String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            // The address is passed through G.url before the connection is opened.
            URL url = new URL(G.url(strUrl));
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();

        } catch (Exception e) {
            Log.d("Exception:", e.toString());
        } finally {

            // Stream and connection are released in finally, so they are closed after a failed
            // read as well.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * True when an active network exists and is connected or connecting; with no active network it
     * returns false.
     */
    public boolean network() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Maps the trip's tripPeyment to the code sent to get_start_trip: "0" sends "1" and "1" sends
     * "0". Any other value, including the empty default before tripInfo has answered, sends
     * nothing and shows no message.
     */
    private void Step1() {
        G.log("Step1==>  run");
        G.log("peyment==>" + peyment);
        if (peyment.matches("0")) {
            if (network()) {
                get_start_trip("1");
            } else {
                G.toast("تنظیمات شبکه خود را چک کنید");
            }
        } else if (peyment.matches("1")) {
            if (network()) {
                get_start_trip("0");
            } else {
                G.toast("تنظیمات شبکه خود را چک کنید");
            }
        }
    }

    /**
     * maghsad1 and Step3 to Step6 each pass reqId as both the request id and the trip id to the
     * arrival request for their stage.
     */
    private void maghsad1() {
        arrive_to_destination_first(reqId, reqId);
    }

    private void Step3() {
        arrive_to_destination_second(reqId, reqId);
    }

    private void Step4() {
        arrive_to_destination_third(reqId, reqId);
    }

    private void Step5() {
        arrive_to_destination_forth(reqId, reqId);
    }

    private void Step6() {
        arrive_to_destination_back(reqId, reqId);
    }

    /**
     * Reports arrival at the passenger. On ok it raises zero, so the next submit sends kind 1 to
     * start the ride. It relabels the button, hides the arrival message and cancel icon, and
     * routes to destinition1 with its address.
     */
    private void Step0() {
        G.log("parametr=>" + reqId);
        G.log("parametr=>" + reqId);
        G.log("parametr=>" + userid);

        startAnim();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice/get_arrive_to_passenger", response -> {
            try {
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                if (status.matches("ok")) {
                    animation_slide();
                    zero = "1";
                    txt_submit.setText("Start Trip");
                    txt_message.setVisibility(View.GONE);
                    img_cancell_trip.setVisibility(View.GONE);
                    // The flag and texts are set before parsing, so a missing coordinate still
                    // moves the stage on; only the route and address are lost to the catch.
                    zoom_to_fit(Double.parseDouble(destinition1lat), Double.parseDouble(destinition1lng), Double.parseDouble(driverlat), Double.parseDouble(driverlng));
                    txt_address.setText(destinition1);
                } else {
                    G.toast(obj.getString("message"));
                    animation_slide();
                }
            } catch (Exception e) {
                G.log(e.toString());
                animation_slide();
            }
        }, error -> {
            animation_slide();
            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("reqId", reqId);
                params.put("request_id", reqId);
                params.put("userid", userid);

                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    /**
     * Shows the full-width, non-cancelable loading dialog. Each call replaces the loading field,
     * so a later dismiss reaches only the newest dialog.
     */
    public void dialog_loading() {
        G.currentActivity = this;
        loading = new Dialog(G.currentActivity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = loading.getWindow();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_loading, new RelativeLayout(this));
        loading.setContentView(customView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        loading.setCancelable(false);
        loading.show();

    }

    /**
     * Ends a request visually: hides the spinner at once, then on the main thread shows the panel
     * and replays the bottom_left slide animation. clearAnimation first stops a slide still
     * running from an earlier call.
     */
    public static void animation_slide() {
        stopAnim();
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                rel_main.setVisibility(View.VISIBLE);
                rel_main.clearAnimation();
                Animation animation1 = AnimationUtils.loadAnimation(G.context, R.anim.bottom_left);
                rel_main.startAnimation(animation1);
            }
        });
    }

    /**
     * Starts a request visually by hiding the submit text behind the spinner; it touches views
     * directly, so it must run on the main thread.
     */
    public static void startAnim() {
        txt_submit.setVisibility(View.GONE);
        G.log("startAnim");
        avi.show();
    }

    /**
     * Undoes startAnim; it is called through animation_slide on each reply path of the stage
     * requests.
     */
    public static void stopAnim() {
        txt_submit.setVisibility(View.VISIBLE);
        G.log("stopAnim");
        avi.hide();
    }

    public void intent_google_map(String driverlat, String driverlng, String destinition_lat, String destinition_lng) {
    }

    /**
     * Polled every 15 s by the timer from onMapReady. It posts reqId with the driver's position
     * and, on ok, refreshes the stop time, price and arrival minutes, keeps the amounts, code,
     * date and payment kind for the rating dialog, switches to TripCancell when the server flags a
     * cancellation, and redraws the route through gps. A non-ok status passes the server message
     * to G.toast; network errors are ignored, and the next poll tries again.
     */
    private void get_trip_info() {
        G.log(reqId + "*********************");
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice_driver/get_trip_info", response -> {
            try {
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                if (status.matches("ok")) {
                    String stop_time = "STOP TIME : " + obj.getString("stop_time");
                    stop_time = stop_time + " MIN ";

                    String trip_almos_price = "COST :  " + obj.getString("price_driver");
                    trip_almos_price = trip_almos_price + " $ ";

                    // distance_time is read as whole seconds and turned into minutes by integer
                    // division, with 0 raised to 1: "150" gives 2, and "45" gives 0 and then 1. A
                    // value that is not an integer, such as "150.5", keeps the default of 1.
                    int mint = 1;
                    try {
                        mint = Integer.parseInt(obj.getString("distance_time"));
                        mint = mint / 60;
                        if (mint == 0) mint = mint + 1;

                    } catch (NumberFormatException nfe) {
                        G.log("ERROR");
                    }

                    String toArriveTime = "YOUR DISTANCE TO PASENGER  " + mint;
                    toArriveTime = toArriveTime + " MIN ";
                    try {
                        // If the second amount fails to parse, the first keeps its new value and
                        // the second its old one; the discount is recomputed either way, so price
                        // 12 and price_driver 10 give a discount of 2.
                        TripPrice = Double.parseDouble(obj.getString("price"));
                        PassengerPrice = Double.parseDouble(obj.getString("price_driver"));
                    } catch (NumberFormatException nfe) {
                    }
                    TripDiscount = TripPrice - PassengerPrice;

                    peyment_kind = obj.getString("peyment_kind");
                    TripCode = obj.getString("code");
                    TripDate = obj.getString("date");
                    // A cancellation opens TripCancell in a new task and stops the timer, so no
                    // further poll runs; the rest of this reply is still applied to the views.
                    if (obj.getString("cancell").matches("1")) {
                        Intent intent = new Intent(G.context, TripCancell.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        t.cancel();
                    }


                    txt_message.setText(toArriveTime);
                    txt_stop_time.setText(stop_time);
                    txt_trip_almos_price.setText(trip_almos_price);


                    // Each poll takes a new position and redraws the route for the current stage.
                    gps();

                } else {

                    G.toast(obj.getString("message"));

                }
            } catch (Exception e) {
                G.log(e.toString());
            }
        }, error -> {
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("request_id", reqId);
                // driverlat starts as null and driverlng as "0", so until gps or gps2 has a
                // position these parameters carry the text null and 0.
                params.put("lat", driverlat + "");
                params.put("lng", driverlng + "");
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    /**
     * Trip code, date and amounts shown by rate; they are filled by get_trip_info or
     * set_destinitions before the dialog opens.
     */
    String TripCode = "";
    String TripDate = "";
    CardView cv1, cv2, cv3, cv4, cv5, cv6;
    TextView txt_11, txt_22, txt_33, txt_44, txt_55, txt_66, txt_rate_name, txt_rate_price, txt_rate_peyment, txt_rate_date, txt_rate_first, txt_rate_second, txt_rate_discount, txt_rate_price_total;
    double TripDiscount = 0;
    double TripPrice = 0;
    double PassengerPrice = 0;

    /**
     * Builds and shows the full-screen, non-cancelable rating dialog with the trip code, date,
     * amounts and payment kind kept by get_trip_info or set_destinitions, so one of them must have
     * set peyment_kind first. Six selectable chips and a rating bar feed the submit button, which
     * sends the rating through send_rate_to_servr.
     */
    private void rate() {
        info_dialog = new Dialog(this);
        info_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        info_dialog.setContentView(R.layout.activity_rate);
        info_dialog.setCancelable(false);

        Window window = info_dialog.getWindow();
        info_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.activity_rate, new RelativeLayout(this));
        info_dialog.setContentView(customView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        cv1 = info_dialog.findViewById(R.id.cv1);
        cv2 = info_dialog.findViewById(R.id.cv2);
        cv3 = info_dialog.findViewById(R.id.cv3);
        cv4 = info_dialog.findViewById(R.id.cv4);
        cv5 = info_dialog.findViewById(R.id.cv5);
        cv6 = info_dialog.findViewById(R.id.cv6);
        txt_11 = info_dialog.findViewById(R.id.txt_11);
        txt_22 = info_dialog.findViewById(R.id.txt_22);
        txt_33 = info_dialog.findViewById(R.id.txt_33);
        txt_44 = info_dialog.findViewById(R.id.txt_44);
        txt_55 = info_dialog.findViewById(R.id.txt_55);
        txt_66 = info_dialog.findViewById(R.id.txt_66);

        txt_1 = info_dialog.findViewById(R.id.txt_1);
        txt_2 = info_dialog.findViewById(R.id.txt_2);
        txt_3 = info_dialog.findViewById(R.id.txt_3);
        txt_4 = info_dialog.findViewById(R.id.txt_4);
        txt_5 = info_dialog.findViewById(R.id.txt_5);
        txt_6 = info_dialog.findViewById(R.id.txt_6);
        lin_rate = info_dialog.findViewById(R.id.lin_rate);
        // Each chip toggles its own flag: selected paints the card cv_dargah2 with white text, and
        // unselected paints it white with black text. The flags are not part of the rating that is
        // sent.
        txt_1.setOnClickListener(view -> {
            if (bl1) {
                cv1.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                txt_11.setTextColor(ContextCompat.getColor(context, R.color.black));
                bl1 = false;
            } else {
                cv1.setCardBackgroundColor(ContextCompat.getColor(context, R.color.cv_dargah2));
                txt_11.setTextColor(ContextCompat.getColor(context, R.color.white));
                bl1 = true;

            }
        });

        txt_2.setOnClickListener(view -> {
            if (bl2) {
                cv2.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                txt_22.setTextColor(ContextCompat.getColor(context, R.color.black));
                bl2 = false;
            } else {
                cv2.setCardBackgroundColor(ContextCompat.getColor(context, R.color.cv_dargah2));
                txt_22.setTextColor(ContextCompat.getColor(context, R.color.white));
                bl2 = true;
            }
        });

        txt_3.setOnClickListener(view -> {
            if (bl3) {
                cv3.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                txt_33.setTextColor(ContextCompat.getColor(context, R.color.black));
                bl3 = false;
            } else {
                cv3.setCardBackgroundColor(ContextCompat.getColor(context, R.color.cv_dargah2));
                txt_33.setTextColor(ContextCompat.getColor(context, R.color.white));
                bl3 = true;
            }
        });

        txt_4.setOnClickListener(view -> {
            if (bl4) {
                cv4.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                txt_44.setTextColor(ContextCompat.getColor(context, R.color.black));
                bl4 = false;
            } else {
                cv4.setCardBackgroundColor(ContextCompat.getColor(context, R.color.cv_dargah2));
                txt_44.setTextColor(ContextCompat.getColor(context, R.color.white));
                bl4 = true;
            }
        });

        txt_5.setOnClickListener(view -> {
            if (bl5) {
                cv5.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                txt_55.setTextColor(ContextCompat.getColor(context, R.color.black));
                bl5 = false;
            } else {
                cv5.setCardBackgroundColor(ContextCompat.getColor(context, R.color.cv_dargah2));
                txt_55.setTextColor(ContextCompat.getColor(context, R.color.white));
                bl5 = true;
            }
        });

        txt_6.setOnClickListener(view -> {
            if (bl6) {
                cv6.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                txt_66.setTextColor(ContextCompat.getColor(context, R.color.black));
                bl6 = false;
            } else {
                cv6.setCardBackgroundColor(ContextCompat.getColor(context, R.color.cv_dargah2));
                txt_66.setTextColor(ContextCompat.getColor(context, R.color.white));
                bl6 = true;
            }
        });

        txt_rate_name = info_dialog.findViewById(R.id.txt_rate_name);
        txt_rate_price = info_dialog.findViewById(R.id.txt_rate_price);
        txt_rate_peyment = info_dialog.findViewById(R.id.txt_rate_peyment);
        txt_rate_date = info_dialog.findViewById(R.id.txt_rate_date);
        txt_rate_first = info_dialog.findViewById(R.id.txt_rate_first);
        txt_rate_second = info_dialog.findViewById(R.id.txt_rate_second);
        txt_rate_discount = info_dialog.findViewById(R.id.txt_rate_discount);
        txt_rate_price_total = info_dialog.findViewById(R.id.txt_rate_price_total);
        LinearLayout lin_submit = info_dialog.findViewById(R.id.lin_submit);

        // The code is shown in the field named txt_rate_first.
        txt_rate_date.setText(TripDate);
        txt_rate_first.setText(TripCode);

        // Amounts use US grouping and a decimal point, so 1234.5 is shown as " 1,234.5  $ "; the
        // default number format keeps at most three fraction digits.
        String PassengerPriceString = "" + DecimalFormat.getNumberInstance(Locale.US).format(PassengerPrice);
        PassengerPriceString = " " + PassengerPriceString + " ";
        PassengerPriceString = PassengerPriceString + " $ ";

        txt_rate_price.setText(PassengerPriceString);

        String TripPriceString = "" + DecimalFormat.getNumberInstance(Locale.US).format(TripPrice);
        TripPriceString = " " + TripPriceString + " ";
        TripPriceString = TripPriceString + " $ ";
        txt_rate_price_total.setText(TripPriceString);

        String TripDiscountString = "" + DecimalFormat.getNumberInstance(Locale.US).format(TripDiscount);
        TripDiscountString = " " + TripDiscountString + " ";
        TripDiscountString = TripDiscountString + " $ ";
        txt_rate_discount.setText(TripDiscountString);

        // peyment_kind "1" marks a credit trip, for which the passenger amount is shown as 0; any
        // other value is shown as cash.
        if (peyment_kind.matches("1")) {
            txt_rate_peyment.setText("Credit");
            txt_rate_price.setText(" 0  $  ");
        } else {
            txt_rate_peyment.setText("Cash");
        }
        ratingBar = info_dialog.findViewById(R.id.ratingbar);
        ratingBar.setTouchable(true);
        ratingBar.setClearRatingEnabled(true);

        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating) {
                // Labels follow strict thresholds: 4.5 or 5 is EXCELLENT, 4 is GOOD, 1 is VERY
                // WEAK, and a cleared bar at 0 keeps the previous label. lin_rate is hidden as
                // soon as any positive rating is chosen.
                if (rating > 4) {
                    txt_rate_name.setText("EXCELLENT");
                    lin_rate.setVisibility(View.GONE);
                } else if (rating > 3) {
                    txt_rate_name.setText("GOOD");
                    lin_rate.setVisibility(View.GONE);


                } else if (rating > 2) {
                    txt_rate_name.setText("NORMAL");
                    lin_rate.setVisibility(View.GONE);


                } else if (rating > 1) {
                    txt_rate_name.setText("WEAK");
                    lin_rate.setVisibility(View.GONE);


                } else if (rating > 0) {
                    txt_rate_name.setText("VERY WEAK");
                    lin_rate.setVisibility(View.GONE);

                }
                // The rating is stored as text even when it is 0, for example 3.5f becomes "3.5".
                rate_dialog = "" + rating;
            }
        });

        info_dialog.show();
        // Submit sends the latest rating, or "0" if the bar was never touched, with the fixed
        // description "no".
        lin_submit.setOnClickListener(view -> send_rate_to_servr(rate_dialog, "no"));

    }

    /**
     * Posts the rating for reqId. Only an ok reply closes both dialogs, stops the polling timer
     * and finishes the screen; otherwise the rating dialog stays open, so the driver can submit
     * again.
     */
    private void send_rate_to_servr(final String rate, final String dess) {
        dialog_loading();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice_driver/set_rate_passenger", response -> {
            try {
                G.log("response====>" + response);
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                if (status.matches("ok")) {
                    loading.dismiss();
                    info_dialog.dismiss();
                    t.cancel();
                    finish();
                } else {
                    String message = obj.getString("message");
                    loading.dismiss();
                    G.toast(message);
                }
            } catch (Exception e) {
                G.log(e.toString());
                loading.dismiss();
            }
        }, error -> {
            loading.dismiss();
            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("id", reqId);
                params.put("rate", rate);
                params.put("dess", dess);

                return params;

            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    /**
     * Posts a destination position with the payment, user and trip ids. On ok it stores the code,
     * date and payment kind and opens the rating dialog. Here TripPrice comes from price_driver
     * and PassengerPrice from price, while TripDiscount is left as last computed by get_trip_info.
     */
    private void set_destinitions(String lat, String lng, String peyment, String userid, String request_ID, String trip_online_id) {
        startAnim();
        String tag_json_obj = "json_obj_req";
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice_driver/set_destinitions", response -> {
            try {
                animation_slide();
                G.log("" + response);
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                if (status.matches("ok")) {
                    animation_slide();
                    TripCode = obj.getString("code");
                    TripDate = obj.getString("date");
                    peyment_kind = obj.getString("peyment_kind");
                    try {
                        TripPrice = Double.parseDouble(obj.getString("price_driver"));
                        PassengerPrice = Double.parseDouble(obj.getString("price"));
                    } catch (NumberFormatException nfe) {
                    }
                    rate();

                } else {
                    String message = obj.getString("message");
                    Error_message("خطا", message);
                }
            } catch (Exception e) {
                G.log(e.toString());
                animation_slide();
            }
        }, error -> {
            animation_slide();
            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("lat", lat);
                params.put("lng", lng);
                params.put("request_id", request_ID);
                params.put("peyment", peyment);
                params.put("userid", userid);
                params.put("reqId", trip_online_id);
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Builds a PendingIntent equal to the one scheduleAlarm registers: same request code 12345 and
     * an intent for the same AlarmReceiver. That equality is what lets AlarmManager find the alarm
     * and cancel it.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Schedules the repeating AlarmReceiver broadcast. FLAG_UPDATE_CURRENT reuses a matching
     * PendingIntent, so calling this again replaces the alarm instead of adding a second one.
     */
    public void scheduleAlarm() {
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        long when = System.currentTimeMillis();         // alarm is set right away
        // RTC_WAKEUP uses wall-clock time and can wake the device; the first broadcast is due now,
        // and later ones come about every half hour, batched inexactly by the system.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, when, AlarmManager.INTERVAL_HALF_HOUR, pIntent);
    }

    /**
     * Asks the driver to confirm cancelling the trip. Confirm dismisses the dialog and calls
     * cancell_trip, and deny only dismisses it.
     */
    public void dialog_cancell_trip() {
        G.currentActivity = this;
        dialog_cancell_trip = new Dialog(G.currentActivity);
        dialog_cancell_trip.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_cancell_trip.getWindow();
        dialog_cancell_trip.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_cancell_trip, new RelativeLayout(this));
        dialog_cancell_trip.setContentView(customView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        LinearLayout lin_submit = dialog_cancell_trip.findViewById(R.id.lin_submit);
        LinearLayout lin_deny = dialog_cancell_trip.findViewById(R.id.lin_deny);
        dialog_cancell_trip.show();
        lin_submit.setOnClickListener(v -> {
            dialog_cancell_trip.dismiss();
            cancell_trip();
        });

        lin_deny.setOnClickListener(v -> dialog_cancell_trip.dismiss());
    }

    /**
     * Cancels the trip for reqId. On ok the polling timer stops and the screen closes. Any other
     * status or a parse failure just closes the loading dialog.
     */
    private void cancell_trip() {
        dialog_loading();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice/cancell_trip_second_driver", webservice -> {
            try {
                loading.dismiss();
                JSONObject obj = new JSONObject(webservice);
                String status = obj.getString("status");
                if (status.matches("ok")) {
                    t.cancel();
                    finish();
                }
            } catch (Exception e) {
                G.log(e.toString());
                loading.dismiss();
            }
        }, error -> loading.dismiss()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("trip_online_id", reqId + "");
                G.log(params + "");
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Shows a confirmation with the given title and text. Confirming sends the request chosen by
     * kind, 0 for Step0 up to 6 for Step6, with 2 going to maghsad1, and then dismisses. A kind
     * outside 0 to 6 only dismisses. Each call replaces the dialog_question field.
     */
    public void dialog_question(final String tittle, final String dess, int kind) {
        G.currentActivity = this;
        dialog_question = new Dialog(G.currentActivity);
        dialog_question.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_question.getWindow();
        dialog_question.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_question, new RelativeLayout(this));
        dialog_question.setContentView(customView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        LinearLayout lin_submit = dialog_question.findViewById(R.id.lin_submit);
        LinearLayout lin_deny = dialog_question.findViewById(R.id.lin_deny);
        TextView txt_tittle = dialog_question.findViewById(R.id.txt_title);
        TextView txt_dess = dialog_question.findViewById(R.id.txt_dess);
        txt_tittle.setText(tittle);
        txt_dess.setText(dess);

        dialog_question.show();



        // The request is only queued here, so the dialog closes at once and the spinner from
        // startAnim shows progress.
        lin_submit.setOnClickListener(v -> {
            if (kind == 1) {
                Step1();
            } else if (kind == 2) {
                maghsad1();
            } else if (kind == 3) {
                Step3();
            } else if (kind == 4) {
                Step4();
            } else if (kind == 5) {
                Step5();
            } else if (kind == 6) {
                Step6();
            } else if (kind == 0) {
                Step0();
            }
            dialog_question.dismiss();

        });

        lin_deny.setOnClickListener(v -> {
            dialog_question.dismiss();

        });


    }

    /**
     * Shows a non-cancelable dialog with a title, text and a single dismiss button. The inflater
     * and window are checked first; if either is missing, only a toast appears.
     */
    private void dialog_false(String title, String dess) {
        final Dialog dialog_false_activation;
        dialog_false_activation = new Dialog(context);
        dialog_false_activation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_false_activation.getWindow();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout root = new RelativeLayout(context);
        if (inflater != null && window != null && dialog_false_activation.getWindow() != null) {
            dialog_false_activation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View customView = inflater.inflate(R.layout.dialog_false, root);
            dialog_false_activation.setContentView(customView);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog_false_activation.setCancelable(false);
            // A failure to show is caught and logged, and the texts and button are wired
            // afterwards in either case.
            try {
                dialog_false_activation.show();
            } catch (Exception e) {
                G.log("dialogInfo MainActivity line 1017");
            }
            LinearLayout lin_submit = dialog_false_activation.findViewById(R.id.lin_submit);
            TextView txt_tittle = dialog_false_activation.findViewById(R.id.txt_title);
            TextView txt_dess = dialog_false_activation.findViewById(R.id.txt_dess);
            txt_tittle.setText(title);
            txt_dess.setText(dess);


            lin_submit.setOnClickListener(v -> dialog_false_activation.dismiss());
        } else {
            G.toast("dialogInfo cant start");

        }
    }

    /**
     * Second stage of the route pipeline: DirectionsJSONParser turns the Directions JSON into
     * routes off the main thread, each route a list of points stored as maps with "lat" and "lng"
     * strings, and onPostExecute draws the result on the main thread into the static line.
     */
    static class ParserTask extends AsyncTask<String,
            Integer, List<List<HashMap<String, String>>>> {


        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                // An empty or malformed body throws here; the stack trace is printed and null is
                // returned, which onPostExecute treats as no route.
                jObject = new JSONObject(jsonData[0]);

                DirectionsJSONParser parser = new DirectionsJSONParser();

                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }


        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;

            G.log("PolylineOptions result=>" + result);

            // A failed download or parse leaves no routes
            for (int i = 0; result != null && i < result.size(); i++) {
                // points is recreated for each route, so after the loop it holds only the last
                // route's points.
                points = new ArrayList<LatLng>();

                List<HashMap<String, String>> path = result.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Each point arrives as strings and is parsed here, so a point without "lat"
                    // or "lng" makes parseDouble throw on the main thread.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

            }
            G.log("PolylineOptions points =>" + points);

            // Null points means no route came back, and the previous line then stays on the map.
            if (points != null) {
                if (line != null) {
                    line.remove();
                }
                try {
                    // A null googleMap, before onMapReady, is caught here; the old line was
                    // already removed, so no route is shown until the next redraw.
                    line = googleMap.addPolyline(new PolylineOptions().addAll(points).width(4).color(Color.parseColor("#2e2c2c")));
                } catch (NullPointerException e) {
                    G.log("PolylineOptions Exception=>" + e.toString());
                }
            } else {
                G.log("PolylineOptions points=>HAS NULL");
            }
        }
    }

}
