/*
 * Lists the driver's requests in a vertical RecyclerView. onCreate sets up the views in define,
 * checks connectivity and, only when online, posts the stored driver id to driverRequests. The
 * reply is turned into RequestsList rows, which RequestsAdapter renders with the column sizes
 * computed in define. linear_progresbar is hidden once any reply or error arrives, and the close
 * icon finishes the screen.
 */
package elretor.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.hawk.Hawk;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.trip.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elretor.adapter.RequestsAdapter;
import elretor.list.RequestsList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestsActivity extends AppCompatActivity {

    private static RecyclerView recyclerView;
    private RequestsAdapter mAdapter;
    static int columnWidth, columnHeight;
    Context context;
    TextView txt_message;
    private LinearLayout linear_progresbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.requests);

        define();
        // When offline, no request is made, so nothing hides linear_progresbar and nothing retries
        // later.
        if (network()) {
            driverRequests();
        } else {
            G.toast("Check Internet Connection");
        }

        ImageView img = (ImageView) findViewById(R.id.img_remove);
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void define() {
        context = this;
        G.currentActivity = this;
        // Hawk is initialised here so that driverRequests can read DRIVER_ID when Volley builds
        // its form body.
        Hawk.init(context).build();
        linear_progresbar = (LinearLayout) findViewById(R.id.linear_progresbar);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Item sizes scale with the screen. On a 1080 x 1920 pixel display, columnHeight is
        // (int)(1920 × 0.238…) = 457 and columnWidth is (int)(1080 × 0.3226) = 348, both
        // truncated.
        columnHeight = (int) (displayMetrics.heightPixels * 0.23809523809523808);
        columnWidth = (int) (displayMetrics.widthPixels * 0.3225806451612903);

        recyclerView = findViewById(R.id.recy);
        // Adds a VerticalSpaceItemDecoration of 4; each OK reply later adds another one of 10 on
        // top of it.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(4));

        // Tells RecyclerView that changes to its content do not change its own size, so it can
        // skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);


        txt_message = (TextView) findViewById(R.id.txt_message);

    }

    private boolean network() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Posts driverId and, on an OK status, installs a new adapter built from the requests array.
     */
    public void driverRequests() {

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://app.driverapp.example/index.php/driverapi/apiDriver/driverRequests", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // Hidden before parsing, so any reply that arrives clears the panel, whatever
                    // it contains.
                    linear_progresbar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    List<RequestsList> mainList = new ArrayList<RequestsList>();
                    switch (status) {
                        case "OK":
                            // A missing "requests" array makes the loop throw into the catch.
                            JSONArray data = jsonObject.optJSONArray("requests");

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.getJSONObject(i);

                                RequestsList list = new RequestsList();
                                // Each value is read with optString, so a missing key gives an
                                // empty string instead of an exception; coordinates and price stay
                                // strings too.
                                list.setId(obj.optString("id"));
                                list.setDate(obj.optString("dateCreate"));
                                list.setPrice(obj.optString("price"));
                                list.setTripPeyment(obj.optString("tripPeyment"));
                                list.setStopTime(obj.optString("stopTime"));
                                list.setTripBack(obj.optString("tripBack"));
                                list.setServiceKind(obj.optString("serviceKind"));
                                list.setLat1(obj.optString("lat1"));
                                list.setLng1(obj.optString("lng1"));
                                list.setLat2(obj.optString("lat2"));
                                list.setLng2(obj.optString("lng2"));
                                list.setAddress1(obj.optString("address1"));
                                list.setAddress2(obj.optString("address2"));
                                mainList.add(list);
                            }
                            // The adapter receives G.currentActivity, which define set to this
                            // screen, along with the computed sizes; each OK reply replaces any
                            // earlier adapter.
                            mAdapter = new RequestsAdapter(G.currentActivity, mainList, columnWidth, columnHeight, recyclerView);
                            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
                            recyclerView.setAdapter(mAdapter);
                            break;

                        // EMPTY_LIST only shows a toast. Any other status leaves the list empty
                        // with no message; a reply that cannot be read gets the retry toast.
                        case "EMPTY_LIST":
                            G.toast("EMPTY LIST");
                            break;
                    }

                } catch (Exception e) {
                    linear_progresbar.setVisibility(View.GONE);
                    G.toast("sorry , try againe ...");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure shows two toasts: Volley's error text, then the retry
                // message.
                Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                G.toast("sorry , try againe ...");
                linear_progresbar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverId", Hawk.get("DRIVER_ID").toString());
                return params;
            }
        };

        int socketTimeout = 10000;
        // The first attempt waits 10 seconds, and with one retry and the default backoff the retry
        // waits 20, so the error can take about 30 seconds to show.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(retryPolicy);
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");

    }
}
