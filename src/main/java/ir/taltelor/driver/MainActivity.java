/*
 * Driver map screen with a right-opening navigation drawer. It checks Play Services and, on
 * success, asks the map fragment for its map. The user then taps a fixed marker image twice. The
 * first tap pins the map centre as origin and the second pins it as destination. After the second
 * tap the image is hidden and a fare, worked out from the straight-line distance between the two
 * points, is shown. The click handler and status() communicate only through the first and second
 * flags and the four coordinate fields.
 */
package ir.taltelor.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;

import ir.taltelor.driver.travels.TravelsHistoryActivity;

public class MainActivity extends AppCompatActivity implements GoogleMap.OnMarkerClickListener, View.OnClickListener, OnMapReadyCallback {


    /**
     * Assigned twice: once to "appPref" during drawer setup, then to "loginpref" in onCreate,
     * which runs afterwards, so "loginpref" is the one kept.
     */
    SharedPreferences pref;
    /**
     * Tap state for img_marker. first becomes true on the origin tap and second on the destination
     * tap, and nothing in this class sets either back to false.
     */
    boolean first = false;
    boolean second = false;
    /**
     * Origin and destination coordinates, all 0 until the matching tap. status() reads them only
     * after both taps are done.
     */
    double glatFirst = 0;
    double glngFirst = 0;
    double glatSecond = 0;
    double glngSecond = 0;

    Context context;


    DrawerLayout drawerLayout;
    Toolbar toolbar;
    ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;

    private void forceRTLIfSupported() {

        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices keep the
        // layout's own direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

    }



    /**
     * Uses findViewById, so it must run after setContentView. It also creates drawerToggle, which
     * onPostCreate and onConfigurationChanged rely on.
     */
    private void toolbarAndNevagationDrawable() {
        forceRTLIfSupported(); // for rtl

        // for toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(MainActivity.this,drawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // The toggle's own indicator is turned off, so the toolbar's menu icon and the click
        // listener below are what open and close the drawer.
        drawerToggle.setDrawerIndicatorEnabled(false);

        toolbar.setNavigationIcon(R.drawable.menu);

        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The drawer is attached to the right edge, so Gravity.RIGHT is used both to test
                // it and to open it.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
                    drawerLayout.closeDrawers();
                else
                    drawerLayout.openDrawer(Gravity.RIGHT);

            }
        });


        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                selectDrawerItem(menuItem);
                // Returning true tells NavigationView the selection was handled, so the item is
                // shown as selected.
                return true;
            }
        });
        //pref drawer
        context = MainActivity.this;
        pref = context.getSharedPreferences("appPref", Context.MODE_PRIVATE);


        navigationView.getHeaderView(0);
    }

    private void selectDrawerItem(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Only the accept-trip item starts another screen. Every item, including this one, is then
        // checked and the drawer is closed.
        if (id == R.id.drawer_accept_trip){
            startActivity(new Intent(MainActivity.this,TravelsHistoryActivity.class));
        }
        // update selected item, then close the drawer
        menuItem.setChecked(true);
        drawerLayout.closeDrawers();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Brings the toggle in line with whether the drawer is open once restored state is
        // applied. It would throw if drawer setup had not run in onCreate.
        drawerToggle.syncState();
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /****map****************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    String cityname, citycode;
    double glat = 0;
    double glng = 0;
    String state = "...";
    /**
     * Request code given to the Play Services error dialog so its result can be told apart from
     * other activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    ImageView img_marker;
    LatLng LOCATION;
    /**
     * Overwritten to 15 in onCreate and to 16 when the launch intent carries coordinates.
     */
    int zoom = 14;
    GoogleMap googleMap;
    UiSettings mUiSettings;
    SupportMapFragment fm;
    @Override
    public void onMapReady(final GoogleMap mMap) {
        this.googleMap = mMap;
        mMap.setMyLocationEnabled(true);

        mUiSettings = mMap.getUiSettings();
        mUiSettings.setAllGesturesEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);

        // When the activity was started with extras, the "lat" and "long" strings replace the
        // static defaults in G, so later map screens start there as well. A missing or non-numeric
        // value makes parseDouble throw.
        if (getIntent().getExtras()!=null) {
            G.defaultGlat = Double.parseDouble(getIntent().getExtras().getString("lat"));
            G.defaultGlng = Double.parseDouble(getIntent().getExtras().getString("long"));
            Toast.makeText(getApplicationContext(), "مختصات جدید را انتخاب و سپس دکمه ثبت را بزنید ", Toast.LENGTH_LONG).show();
            zoom = 16;
        }
        LOCATION = new LatLng(G.defaultGlat, G.defaultGlng);
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(LOCATION, zoom);
        mMap.animateCamera(center);


        mMap.setOnMarkerClickListener(this);
        // Each new camera call stops the animation before it. The final animateCamera to center
        // therefore sets the view: LOCATION at the current zoom, which is 15 normally or 16 with
        // extras.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(LOCATION));

        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

        mMap.animateCamera(center);

        img_marker = (ImageView) findViewById(R.id.img_marker);
        // img_marker sits fixed over the map, so each tap uses the camera target, which is the
        // point under the screen centre.
        img_marker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (first == false) {
                    first = true;
                    LatLng currentlocation = googleMap.getCameraPosition().target;
                    MarkerOptions markerOptions = new MarkerOptions().position(currentlocation);
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(currentlocation));

                    MarkerOptions options = new MarkerOptions().position(currentlocation);
                    // Changing marker icon
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.first_marker));
                    // Adding marker on the Google Map
                    options.title("مبدا");
                    Marker marker = mMap.addMarker(options);
                    marker.showInfoWindow();
                    // glat and glng always hold the most recently pinned point. Each tap
                    // overwrites them.
                    glat = currentlocation.latitude;
                    glng = currentlocation.longitude;

                    // start position
                    glatFirst = currentlocation.latitude;
                    glngFirst = currentlocation.longitude;


                    // Updates the location and zoom of the MapView
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentlocation));

                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                }
                else if(second == false){
                    second = true;
                    LatLng currentlocation = googleMap.getCameraPosition().target;
                    MarkerOptions markerOptions = new MarkerOptions().position(currentlocation);
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(currentlocation));

                    MarkerOptions options = new MarkerOptions().position(currentlocation);
                    // Changing marker icon
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.first_marker));
                    // Adding marker on the Google Map
                    options.title("مقصد");
                    Marker marker = mMap.addMarker(options);
                    marker.showInfoWindow();
                    glat = currentlocation.latitude;
                    glng = currentlocation.longitude;

                    // end position
                    glatSecond = currentlocation.latitude;
                    glngSecond = currentlocation.longitude;


                    // Updates the location and zoom of the MapView
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentlocation));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                    // Hiding the image stops any third tap. status() then shows the fare for the
                    // two stored points.
                    img_marker.setVisibility(View.GONE);
                    status();
                }
            }
        });

        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Runs once the map has finished loading and logs the camera target under tag
                // "TAG" at error level.
                Log.e("TAG", googleMap.getCameraPosition().target.toString());
            }
        });
    }
    static boolean run;
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default reaction to a marker tap, which centres on the
        // marker and opens its info window.
        return false;
    }
    @Override
    public void onClick(View v) {

    }
    private void initializeMap() {
        // fm must already be set. onCreate assigns it just before calling this.
        fm.getMapAsync(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbarAndNevagationDrawable();
        // for  preferences
        context = MainActivity.this;
        // This replaces the preference file chosen during drawer setup.
        pref = context.getSharedPreferences("loginpref", Context.MODE_PRIVATE);
        SharedPreferences cityPref = getSharedPreferences("CityPref", Context.MODE_PRIVATE);
        // If nothing is stored, both values are the empty string.
        citycode = cityPref.getString("citycode", "");
        cityname = cityPref.getString("city", "");

        zoom = 15;
        fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is only requested when Play Services reports success. Otherwise a toast is shown
        // and onMapReady never runs.
        if(isPlayServicesOK()){
            initializeMap();
        }else{
            Toast.makeText(this, R.string.play_services, Toast.LENGTH_LONG).show();
        }
    }
    private boolean isPlayServicesOK() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        // Any result other than SUCCESS returns false. The fix-it dialog appears only when the
        // error is one the user can resolve.
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
    /**
     * Makes the status panel visible and writes the fare into it. Call this only after both taps,
     * because the coordinate fields stay 0 until then.
     */
    public void status(){
        LinearLayout lin_status = (LinearLayout) findViewById(R.id.lin_status);
        lin_status.setVisibility(View.VISIBLE);
        TextView txt_status = (TextView) findViewById(R.id.txt_status);
        Button btn_req_taxi = (Button) findViewById(R.id.btn_req_taxi);
        // Distance is in metres. Example: 12,345.6 m gives raw 6172, temp 61720 and fare 6172,
        // shown as 6100.
        double distance = CalculationByDistance(glatFirst,glngFirst,glatSecond,glngSecond);
        // Half the distance in metres, truncated toward zero: 8,000 m gives 4000.
        int raw = (int) (distance * 0.5);
        int temp = Math.round(raw*10);
        // temp/10 is integer division, so fare is always a whole number.
        float fare = temp / 10;
        // Fares under 5000 show the 5000 minimum, so the 4000 from 8,000 m is shown as 5000. The
        // currency word follows the number with no space.
        if(fare < 5000){
            txt_status.setText("5000"+"تومان");
        }else if(fare < 9999) {
            int rawx = (int) fare;
            int tempx = rawx/100;
            txt_status.setText((tempx*100)+"تومان");
        }else{
            int rawx = (int) fare;
            int tempx = rawx/1000;
            txt_status.setText((tempx*1000)+"تومان");
        }
    }
    /**
     * Returns the distance in metres between the two points, as computed by
     * Location.distanceBetween on the WGS84 ellipsoid.
     */
    public float CalculationByDistance(double initialLat, double initialLong,
                                       double finalLat, double finalLong){
        float distance[] = new float[1];
        // distanceBetween writes its results into the array. With length 1 only the distance is
        // filled in, and an empty array would make it throw.
        Location.distanceBetween(initialLat, initialLong, finalLat, finalLong, distance);

        int newDistance = (int) distance[0] / 1000;

        return distance[0];
    }
}
