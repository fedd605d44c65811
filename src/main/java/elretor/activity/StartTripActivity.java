/*
 * Runs the driver's screen for one active trip, identified by the "reqId" extra of the starting
 * intent. onCreate registers this activity for GPS fixes and, when a network is up, starts a timer
 * whose task runs tripInfo on the UI thread every 30 seconds. Each OK reply updates the labels
 * and, once onMapReady has stored the map, clears and redraws the pickup and destination markers,
 * the driver icon and the route from the last fix. The bottom button posts changeStepTrip and the
 * cancel icon posts cancellTrip; each request opens the shared loading dialog, which its handlers
 * dismiss. The GPS fix lives in locationDriver and the map in the static googleMap, which the
 * static nested DownloadTask and ParserTask also use to draw into the static line field.
 */
package elretor.activity;

import android.app.Dialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.location.DirectionsJSONParser;
import ir.taltelor.driver.map.MapStyleManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import elretor.library.DirectionPointListener;
import elretor.library.GetPathFromLocation;

import org.json.JSONObject;

public class StartTripActivity extends AppCompatActivity implements View.OnClickListener,
        OnMapReadyCallback, LocationListener {
    /**
     * Static so the static nested ParserTask can draw on it. It is null until onMapReady runs, and
     * never set if Play services are missing, so the click handlers and tripInfo check it first.
     */
    static GoogleMap googleMap;
    SupportMapFragment fm;
    /**
     * Only its center is used, as the first camera position at zoom 11 in onMapReady.
     */
    private final static LatLngBounds BOUNDS_ISTANBOL = new LatLngBounds(
            new LatLng(40.979068, 28.775930), new LatLng(41.072829, 29.131612));

    Context context;

    LatLng LOCATION;
    UiSettings mUiSettings;
    /**
     * Polyline last drawn by ParserTask, removed before it draws the next so that only one of its
     * routes shows. googleMap.clear() in zoom_to_fit also takes it off the map.
     */
    static Polyline line = null;
    LinearLayout linDirection;
    LinearLayout linCall;
    LinearLayout linSubmit;
    LinearLayout linTripinfo;
    ImageView imgHidden;
    ImageView imgCancell;
    ImageView img_gps;
    ImageView img_teraffik;
    TextView txtAddressBar;
    TextView txtPrice;
    TextView txtUserName;
    TextView txtStopTime;
    TextView txtPeymentTrip;
    TextView txtSubmit;
    TextView txtMessage;
    Dialog loading;
    Dialog dialogInformation;
    LinearLayout lin_submit;
    /**
     * Trip id from the intent extras; it is the only POST parameter of all three server requests.
     */
    String reqId;
    String driverlat;
    /**
     * Coordinate strings copied from each OK tripInfo reply (lat1/lng1 for pickup, lat2/lng2 for
     * destination) and parsed to doubles in directions().
     */
    String locationlat;
    String destinitionlat;
    String driverlng = "";
    String locationlng = "";
    String destinitionlng = "";
    /**
     * Server step code. "10" and "13" route the driver to the pickup point; other codes route to
     * the destination. The label switch in tripInfo handles 10, 11, 12, 13 and 20.
     */
    String tripstatus = "0";
    String userMobile;
    /**
     * Stays null when there was no network in onCreate, which is why every cancel call checks it.
     */
    Timer Timer;
    /**
     * True while the trip info panel is shown; flipped by the imgHidden click.
     */
    boolean show_info = true;
    boolean teraffic = false;
    /**
     * Chooses the driver icon in show_driver_on_map. A value outside "0" to "3" leaves that icon
     * null.
     */
    String serviceKind = "0";
    boolean gps_provider_status = false;
    /**
     * Latest GPS fix, null until the first onLocationChanged. While it is null, the drawing
     * methods skip the driver icon and the route but still place both trip markers.
     */
    Location locationDriver = null;
    /**
     * False means the next GPS fix centers the camera on the driver. It is set true on that fix
     * and reset by the submit button.
     */
    boolean zoomonDriver = false;

    private LocationManager locationManager;
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_trip);
        define();

         // Minimum time 0 and minimum distance 0, so every GPS fix the provider delivers reaches
         // onLocationChanged on this activity.
         locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
         locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

        // getExtras() returns null when the intent has no extras, so this line needs the caller to
        // pass "reqId" or it throws.
        reqId = getIntent().getExtras().getString("reqId");
        // network() reads context, which define() has just set, so this check must stay after
        // define().
        if (network()) {
            Timer = new Timer();
            // The first run comes after 500 ms, then one every 30000 ms. The runs happen on the
            // timer thread, so each hops to the UI thread because tripInfo touches views and
            // dialogs.
            Timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tripInfo();
                        }
                    });
                }
            }, 500, 30000);
        } else {
            // No poll is started and none is retried later, so the screen shows no trip data until
            // it is reopened.
            G.toast("Check your internet network");
        }
    }

    /**
     * Looks up the views and makes this activity the click listener for seven of them. It asks for
     * the map asynchronously only when Play services pass the check; otherwise onMapReady never
     * runs.
     */
    private void define() {
        context = StartTripActivity.this;
        txtAddressBar = (TextView) findViewById(R.id.txtAddressBar);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtStopTime = (TextView) findViewById(R.id.txtStopTime);
        txtPeymentTrip = (TextView) findViewById(R.id.txtPeymentTrip);
        txtSubmit = (TextView) findViewById(R.id.txtSubmit);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        imgCancell = (ImageView) findViewById(R.id.imgCancell);
        imgHidden = (ImageView) findViewById(R.id.imgHidden);
        img_teraffik = (ImageView) findViewById(R.id.img_teraffik);
        img_gps = (ImageView) findViewById(R.id.img_gps);
        linDirection = (LinearLayout) findViewById(R.id.linDirection);
        linCall = (LinearLayout) findViewById(R.id.linCall);
        linSubmit = (LinearLayout) findViewById(R.id.linSubmit);
        linTripinfo = (LinearLayout) findViewById(R.id.linTripinfo);
        linDirection.setOnClickListener(this);
        linCall.setOnClickListener(this);
        linSubmit.setOnClickListener(this);
        imgCancell.setOnClickListener(this);
        imgHidden.setOnClickListener(this);
        img_gps.setOnClickListener(this);
        img_teraffik.setOnClickListener(this);

        fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        if (isPlayServicesOK()) {
            fm.getMapAsync(this);
        } else {
            Toast.makeText(context, R.string.play_services, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts reqId and, on status OK, copies the step, service kind and coordinates into fields,
     * redraws the map, then sets the labels for the step. For example, step "11" shows address2
     * and "START TRIP" and hides the arrival message. An unknown step leaves the previous labels,
     * and step "20" stops the poll and shows a dialog whose button closes the screen.
     */
    private void tripInfo() {
        dialog_loading();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://app.ridehub.example/index.php/rideapi/apiDriver/tripInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject sAuth = new JSONObject(response);
                    G.log("tripinfo==>" + response);
                    // matches() needs the whole string to fit the pattern, and "OK" has no regex
                    // metacharacters, so only an exact "OK" passes.
                    if (sAuth.getString("status").matches("OK")) {
                        loading.dismiss();
                        // Each getString throws JSONException when the key is missing. The catch
                        // then only dismisses the dialog, and fields assigned before the missing
                        // key keep their new values.
                        serviceKind = sAuth.getString("serviceKind");
                        tripstatus = sAuth.getString("tripStatus");
                        String address1 = sAuth.getString("address1");
                        String address2 = sAuth.getString("address2");
                        locationlat = sAuth.getString("lat1");
                        locationlng = sAuth.getString("lng1");
                        destinitionlat = sAuth.getString("lat2");
                        destinitionlng = sAuth.getString("lng2");
                        // Runs before the labels are set. A non-numeric coordinate makes
                        // parseDouble throw into the catch below, and the labels and price from
                        // this response are then not applied. Until onMapReady has stored the map
                        // nothing is drawn; a later poll draws it.
                        if (googleMap != null) directions();
                        switch (tripstatus) {
                            case "10":
                                txtAddressBar.setText(address1);
                                txtSubmit.setText("ARRIVE TO PASSENGER");
                                txtMessage.setVisibility(View.VISIBLE);
                                imgCancell.setVisibility(View.VISIBLE);
                                break;
                            case "11":
                                txtAddressBar.setText(address2);
                                txtSubmit.setText("START TRIP");
                                txtMessage.setVisibility(View.GONE);
                                imgCancell.setVisibility(View.VISIBLE);

                                break;
                            case "12":
                                txtAddressBar.setText(address2);
                                txtSubmit.setText("ARRIVE TO DESTINITION");
                                txtMessage.setVisibility(View.GONE);
                                imgCancell.setVisibility(View.GONE);
                                break;
                            case "13":
                                txtAddressBar.setText(address1);
                                txtSubmit.setText("Back Trip");
                                txtMessage.setVisibility(View.GONE);
                                imgCancell.setVisibility(View.GONE);
                                break;
                            case "20":
                                // Stops later polls. This reply still finishes setting the labels
                                // below, under the finish dialog.
                                Timer.cancel();
                                dialogInfo("Finished Trip", "thank you", false);
                                break;
                        }


                        // The server values are wrapped in fixed text. A stopTime of "5" gives
                        // "STOP TIME : 5 MIN " and a price of "12" gives "COST :  12 $ ".
                        String stopTime = "STOP TIME : " + sAuth.getString("stopTime");
                        stopTime = stopTime + " MIN ";
                        String price = "COST :  " + sAuth.getString("price");
                        price = price + " $ ";
                        String toArrive = "YOUR DISTANCE TO PASENGER  " + sAuth.getString("toArriveTime");
                        toArrive = toArrive + " MIN ";
                        txtMessage.setText(toArrive);
                        txtStopTime.setText(stopTime);
                        txtPrice.setText(price);
                        txtUserName.setText(sAuth.getString("userName"));
                        // "0" means cash; any other value, including an empty string, is shown as
                        // credit.
                        if (sAuth.getString("tripPeyment").matches("0")) {
                            txtPeymentTrip.setText("PEYMENT : CASH");
                        } else {
                            txtPeymentTrip.setText("PEYMENT : CREDIT");
                        }
                        // Read by the call button; it stays null until the first OK reply.
                        userMobile = sAuth.getString("userMobile");

                    } else {
                        // A non-OK reply changes no fields or labels.
                        G.toast(sAuth.getString("message"));
                        loading.dismiss();
                    }
                } catch (Exception e) {
                    G.log(e.toString());
                    G.log("tripinfo==>" + e);
                    loading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                G.log("tripinfo==>" + error);
                loading.dismiss();
                G.toast("Check your internet network");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("reqId", reqId);
                return params;
            }
        };
        // 10-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    /**
     * Asks the server to move the trip to its next step. The returned status then decides the
     * follow-up: the three cancellation statuses show a dialog that closes the screen on its
     * button and also refresh, and the other listed statuses only refresh through tripInfo so the
     * labels match the new step.
     */
    private void changeStepTrip() {
        dialog_loading();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://app.ridehub.example/index.php/rideapi/apiDriver/changeStepTrip", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject sAuth = new JSONObject(response);
                    G.log("tripinfo==>" + response);
                    String status = sAuth.getString("status");
                    // Dismissed before the switch because tripInfo opens a fresh loading dialog of
                    // its own. A status not listed below ends with only this dismissal.
                    loading.dismiss();
                    switch (status) {
                        case "CANCELL_USER":
                            dialogInfo("Cancell Trip", "sorry passenger cancell trip", false);
                            // The refresh's loading dialog opens after the info dialog, so both
                            // are on screen until the reply arrives.
                            tripInfo();
                            break;
                        case "CANCELL_DRIVER":
                            dialogInfo("Cancell Trip", "sorry  cancell trip", false);
                            tripInfo();
                            break;
                        case "CANCELL_ADMIN":
                            dialogInfo("Cancell Trip", "sorry Admin cancell trip", false);
                            tripInfo();
                            break;
                        case "START_TRIP":
                            tripInfo();
                            break;
                        case "ARRIVE_DESTINITION":
                            tripInfo();
                            break;
                        case "TRIP_FINISHED":
                            tripInfo();
                            break;
                        case "BACK_TRIP":
                            tripInfo();
                            break;
                    }

                } catch (Exception e) {
                    G.log(e.toString());
                    G.log("tripinfo==>" + e);
                    loading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                G.log("tripinfo==>" + error);
                loading.dismiss();
                G.toast("Check your internet network");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("reqId", reqId);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    /**
     * Cancels the trip from the driver side. On OK, the dialog's button finishes the screen. The
     * cancel icon is visible only after steps 10 and 11 in tripInfo.
     */
    private void cancellTrip() {
        dialog_loading();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://app.ridehub.example/index.php/rideapi/apiDriver/driverCancellTrip", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject sAuth = new JSONObject(response);
                    G.log("" + response);
                    if (sAuth.getString("status").matches("OK")) {
                        loading.dismiss();
                        dialogInfo("Cancell Trip", "Trip was Cancelled", false);
                    } else {
                        G.toast(sAuth.getString("message"));
                        loading.dismiss();
                    }
                } catch (Exception e) {
                    G.log(e.toString());
                    loading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                G.toast("Check your internet network");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("reqId", reqId);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linDirection:

                break;
            case R.id.linCall:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +userMobile));
                startActivity(intent);
                break;
            case R.id.linSubmit:
                // Lets the next GPS fix re-center on the driver once the step has changed.
                zoomonDriver=false;
                changeStepTrip();
                break;
            case R.id.imgCancell:
                cancellTrip();
                break;
            case R.id.imgHidden:
                // Hides or shows the trip info panel and swaps the handle image to match its
                // state.
                if(show_info){
                    show_info = false;
                    linTripinfo.setVisibility(View.GONE);
                    imgHidden.setImageResource(R.drawable.line_hidden2);
                }else{
                    show_info = true;
                    linTripinfo.setVisibility(View.VISIBLE);
                    imgHidden.setImageResource(R.drawable.line_hidden);
                }
                break;
            case R.id.img_gps:
                // The map is null until onMapReady, so the locate and traffic buttons do nothing
                // before then.
                if (googleMap == null) break;
                find_driver_location();
                break;
            case R.id.img_teraffik:
                if (googleMap == null) break;
                // The traffic state is read back from the map; the teraffic field is not involved.
                if (googleMap.isTrafficEnabled()) {
                    googleMap.setTrafficEnabled(false);
                } else {
                    googleMap.setTrafficEnabled(true);
                }
                break;
        }
    }

    /**
     * Stores the map in the static field, turns off the built-in my-location layer and its button
     * because the driver is drawn as a separate marker, enables every gesture, registers the plain
     * style resource with MapStyleManager at level .0f, and moves the camera to the center of
     * BOUNDS_ISTANBOL.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMyLocationEnabled(false);
        mUiSettings = googleMap.getUiSettings();
        mUiSettings.setAllGesturesEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setRotateGesturesEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);

        MapStyleManager manager = MapStyleManager.attachToMap(this, googleMap);
        manager.addStyle(.0f, R.raw.map_style_plain);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BOUNDS_ISTANBOL.getCenter(), 11));
    }

    /**
     * Parses the four coordinate strings, pickup first and then destination. A null or non-numeric
     * string throws to the caller.
     */
    public void directions() {
        zoom_to_fit(Double.parseDouble(locationlat), Double.parseDouble(locationlng), Double.parseDouble(destinitionlat), Double.parseDouble(destinitionlng));
    }

    /**
     * Draws a route from the latest GPS fix to the given point. Without a fix, nothing is routed
     * until a later poll redraws the map.
     */
    private void routeDriver(LatLng customer) {

        if (locationDriver == null) {
            G.toast("" + locationDriver);
        } else {
            G.log( "routeDriver1=>" + locationDriver.getLatitude());
            G.log( "routeDriver2=>" + locationDriver.getLongitude());
            G.log( "routeDriver3=>" + customer.latitude);
            G.log( "routeDriver4=>" +customer.longitude);
            G.log( "routeDriver======================================");
            route(new LatLng(locationDriver.getLatitude(), locationDriver.getLongitude()),
                    new LatLng(customer.latitude, customer.longitude));
        }
    }

    /**
     * Makes no camera change. clear() removes every marker and polyline, including the previous
     * driver icon and route, so each poll redraws from scratch instead of stacking markers every
     * 30 seconds. For example, step "12" draws the driver, both trip markers and a route from the
     * driver to (lat2, lng2).
     */
    private void zoom_to_fit(double firstlatitude, double firstlongitude, double secondlat, double secondlong) {
        googleMap.clear();

        if (locationDriver == null) {
            G.toast("" + locationDriver);
        } else {
            LatLng latLng = new LatLng(locationDriver.getLatitude(), locationDriver.getLongitude());
            float bearing = 0;
            try {
                bearing = locationDriver.getBearing();
            } catch (Exception m) {
                G.toast("ERROR bearing");
            }
            show_driver_on_map(latLng, bearing);
        }
        MarkerOptions options = new MarkerOptions().position(new LatLng(firstlatitude, firstlongitude));
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.first_marker));
        googleMap.addMarker(options).showInfoWindow();
        MarkerOptions options2 = new MarkerOptions().position(new LatLng(secondlat, secondlong));
        options2.icon(BitmapDescriptorFactory.fromResource(R.drawable.second_marker));
        googleMap.addMarker(options2).showInfoWindow();
        // matches() with these literal patterns equals an exact string comparison, so "10" or "13"
        // routes to pickup and every other step routes to the destination.
        if (tripstatus.matches("10") || tripstatus.matches("13")) {
            routeDriver(new LatLng(firstlatitude, firstlongitude));
        } else {
            routeDriver(new LatLng(secondlat, secondlong));
        }
    }

    /**
     * The callback adds each polyline it receives without keeping a reference, so only the next
     * clear() removes it.
     */
    public void route(LatLng source, LatLng dest) {
        new GetPathFromLocation(source, dest, new DirectionPointListener() {
            @Override
            public void onPath(PolylineOptions polyLine) {
                googleMap.addPolyline(polyLine);
            }
        }).execute();
    }

    /**
     * Animates the camera to the driver at zoom 17 and adds a driver marker. Repeated presses add
     * further markers until the next poll's clear().
     */
    private void find_driver_location() {
        if (locationDriver == null) {
            G.toast("" + locationDriver);
        } else {
            LatLng latLng = new LatLng(locationDriver.getLatitude(), locationDriver.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17.0f);
            googleMap.animateCamera(cameraUpdate);
            float bearing = 0;
            try {
                bearing = locationDriver.getBearing();
            } catch (Exception m) {
                G.toast("ERROR bearing");
            }
            show_driver_on_map(latLng, bearing);
        }
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        gps_provider_status = true;
    }

    @Override
    public void onProviderDisabled(String provider) {
        gps_provider_status = false;
    }

    /**
     * Every fix is stored, but only the first one after a reset of zoomonDriver moves the camera.
     * The flag is set before the call, so if the call throws, for example while the map is still
     * null, the camera is not retried until the submit button resets it.
     */
    @Override
    public void onLocationChanged(Location location) {
        locationDriver = location;
        try {
            if (!zoomonDriver) {
                zoomonDriver = true;
                find_driver_location();
            }
        } catch (Exception e) {
            G.log("onLocationChanged:  " + e.toString());
        }
    }

    /**
     * Adds a flat marker anchored at its center and rotated by the GPS bearing, so it turns with
     * the map and points in the direction of travel. For example, a bearing of 90 points it east.
     */
    private void show_driver_on_map(LatLng latLng, float bearing) {
        BitmapDescriptor icon = null;
        switch (serviceKind) {
            case "0":
                icon = BitmapDescriptorFactory.fromResource(R.drawable.motor_map);
                break;
            case "1":
                icon = BitmapDescriptorFactory.fromResource(R.drawable.m_taxi);
                break;
            case "2":
                icon = BitmapDescriptorFactory.fromResource(R.drawable.m_eco);
                break;
            case "3":
                icon = BitmapDescriptorFactory.fromResource(R.drawable.m_vip);
                break;
        }

        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(icon)
                .anchor(0.5f, 0.5f)
                .rotation(bearing)
                .flat(true));




    }

    /**
     * The poll and the GPS updates end with the screen, however it closes.
     */
    @Override
    protected void onDestroy() {
        if (Timer != null) Timer.cancel();
        // Unregisters this activity from the location manager so fixes stop arriving after it is
        // gone.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * super is not called, so the back key never closes the screen; it closes only through the
     * button of a dialogInfo dialog shown with stay false.
     */
    @Override
    public void onBackPressed() {
        G.toast("NOT ALLOW");
    }

    /**
     * Returns true when an active network exists and is connected or connecting; a null active
     * network means none.
     */
    public boolean network() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a new full-width, non-cancelable dialog with a transparent background on each call,
     * closing the one it replaces (a poll can start while a request is pending). The response
     * handlers dismiss it.
     */
    public void dialog_loading() {
        G.currentActivity = this;
        if (loading != null) loading.dismiss();
        loading = new Dialog(G.currentActivity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = loading.getWindow();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to that root and returns the root, so
        // the throwaway RelativeLayout wrapping dialog_loading becomes the dialog's content.
        View dialogView = inflater.inflate(R.layout.dialog_loading, new RelativeLayout(this));
        loading.setContentView(dialogView);
        // Set after setContentView so the window is full width and as tall as its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        loading.setCancelable(false);
        loading.show();
    }

    /**
     * Non-cancelable, so only its button closes it. With stay false that button also stops the
     * poll (started only when the network was up) and finishes the activity; with stay true it
     * only dismisses the dialog.
     */
    public void dialogInfo(String tittle, String des, final boolean stay) {
        G.currentActivity = this;
        // A new dialog on each call. The field keeps only the latest one, and the button listener
        // reads it when clicked.
        dialogInformation = new Dialog(G.currentActivity);
        dialogInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialogInformation.getWindow();
        dialogInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_false, new RelativeLayout(this));
        dialogInformation.setContentView(dialogView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogInformation.setCancelable(false);

        lin_submit = (LinearLayout) dialogInformation.findViewById(R.id.lin_submit);
        TextView txt_title = (TextView) dialogInformation.findViewById(R.id.txt_title);
        TextView txt_dess = (TextView) dialogInformation.findViewById(R.id.txt_dess);

        txt_title.setText(tittle);
        txt_dess.setText(des);
        dialogInformation.show();
        lin_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogInformation.dismiss();
                if (stay) {
                } else {
                    if (Timer != null) Timer.cancel();
                    finish();
                }
            }
        });
    }

    /**
     * Returns true only on SUCCESS. When the error can be fixed by the user, the Google dialog is
     * shown before returning false.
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
     * Builds a JSON Directions API request from two points. For example, origin (1.5, 2.5) and
     * destination (3, 4) give the query "origin=1.5,2.5&destination=3.0,4.0&sensor=false" on the
     * JSON directions endpoint, because a double prints as "3.0".
     */
    static String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        // Sensor parameter
        String sensor = "sensor=false";
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * Downloads url[0] off the UI thread, then starts ParserTask with the body in onPostExecute,
     * which runs on the UI thread where AsyncTask.execute must be called.
     */
    static class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StartTripActivity.ParserTask parserTask = new StartTripActivity.ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Parses the Directions JSON into routes, each a list of point maps keyed "lat" and "lng",
     * then replaces the static line with a polyline drawn through the points.
     */
    static class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {
            JSONObject jObject;
            // Stays null when the JSON is empty or cannot be parsed, so onPostExecute draws
            // nothing.
            List<List<HashMap<String, String>>> routes = null;
            try {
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
            G.log( "PolylineOptions result=>" + result);
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    // The list is recreated for each route, so only the last route's points
                    // survive. With two routes of 5 and 3 points, the line has 3 points, and an
                    // empty result list leaves points null.
                    points = new ArrayList<LatLng>();
                    List<HashMap<String, String>> path = result.get(i);
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                }
            }
            G.log( "PolylineOptions points =>" + points);
            if (points != null) {
                // Removes the previous route before drawing, so these routes never stack.
                if (line != null) {
                    line.remove();
                }
                try {
                    // Width 4 in a fixed color. A null googleMap throws the NullPointerException
                    // caught below, and line then still refers to the removed polyline.
                    line = googleMap.addPolyline(new PolylineOptions().addAll(points).width(4).color(Color.parseColor("#2e2c2c")));
                } catch (NullPointerException exception) {
                    G.log( "PolylineOptions Exception=>" + exception.toString());
                }
            } else {
                G.log( "PolylineOptions points=>HAS NULL");
            }
        }
    }

    /**
     * Opens the URL that G.url builds from strUrl and returns the whole body.
     */
    static String downloadUrl(String strUrl) throws IOException {

        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            // Any failure while connecting or reading is logged and an empty string is returned,
            // so the declared IOException can come only from closing the stream in finally.
            URL url = new URL(G.url(strUrl));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine strips line breaks, so the lines are joined with none between them.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception:", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}
