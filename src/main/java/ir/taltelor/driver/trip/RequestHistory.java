/*
 * Shows the driver's requests. On start it checks for a network and asks the web service for the
 * first page, step 0 with limit 5. It then replaces the locally stored trips and destinations with
 * the answer and hands the stored trips to a new RequestAdapter, which pages further by itself.
 * State lives in static fields that define fills; define must run before get_request because the
 * static request and its callbacks read the progress bar, DataSource, preferences and RecyclerView
 * from them.
 */
package ir.taltelor.driver.trip;

import android.content.Context;
import android.content.SharedPreferences;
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

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.database.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestHistory extends AppCompatActivity {
    static Context context;
    TextView txt_message;
    static DataSource dataSource;
    private static LinearLayout linear_progresbar;

    static int columnWidth, columnHeight;

    static SharedPreferences pref;

    private static RecyclerView recyclerView;
    private static RequestAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycleview_list);
        define();

        // Without a network no request is sent; the progress bar is hidden and the list stays
        // empty.
        if (network())
            get_request("0", "5");
        else {
            G.toast("Check Internet Connection");
            linear_progresbar.setVisibility(View.GONE);
        }

        final ImageView img_remove = (ImageView) findViewById(R.id.img_remove);
        img_remove.setVisibility(View.VISIBLE);
        // The close icon is hidden in the shared layout by default and is shown here; it finishes
        // the activity.
        img_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestHistory.this.finish();
            }
        });
    }

    /**
     * Fills the static fields that get_request reads, so a later instance of this activity
     * overwrites them.
     */
    public void define() {
        context = this;
        G.currentActivity = this;
        dataSource = new DataSource(this);
        pref = context.getSharedPreferences("appPref", Context.MODE_PRIVATE);

        linear_progresbar = (LinearLayout) findViewById(R.id.linear_progresbar);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // For example, a 1920 by 1080 screen gives a height of 457 and a width of 348; both are
        // passed on to the adapter.
        columnHeight = (int) ((dm.heightPixels) * 0.23809523809523808);
        columnWidth = (int) ((dm.widthPixels) * 0.3225806451612903);

        recyclerView = (RecyclerView) findViewById(R.id.recy);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(4));
        recyclerView.setHasFixedSize(true);
        // A LinearLayoutManager is required here, because the adapter attaches its paging only for
        // that layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(RequestHistory.context));

        txt_message = (TextView) findViewById(R.id.txt_message);

    }

    /**
     * Counts a network that is still connecting as available; with no active network it returns
     * false.
     */
    private boolean network() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activenetwork = connectivityManager.getActiveNetworkInfo();
        return activenetwork != null && activenetwork.isConnectedOrConnecting();
    }

    /**
     * Static, so it works only after define has set the shared fields. It posts one page and, on
     * success, replaces the stored data and the adapter.
     */
    public static void get_request(String step, String limit) {
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://app.rideapp.example/index.php/webservice/get_requests_driver", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // The progress bar is hidden before parsing; the catch hides it as well.
                    linear_progresbar.setVisibility(View.GONE);

                    JSONObject data_from_api = new JSONObject(response);

                    // A missing array throws here, so the stored tables are kept.
                    JSONArray jsonArray = data_from_api.getJSONArray("trip");
                    JSONArray jsonArray_destinition = data_from_api.getJSONArray("destinition");

                    List<TripList> tripLists = new ArrayList<TripList>();
                    List<TripList> tripLists_dest = new ArrayList<TripList>();

                    // Both tables are emptied only after both arrays are found, then refilled from
                    // this response, so the list shows just the fetched page.
                    dataSource.deleteTripList();
                    dataSource.deleteDestinitionList();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = jsonArray.getJSONObject(i);
                        TripList t = new TripList();
                        t.setTrip_id(temp.optString("id"));
                        t.setAddress(temp.optString("address1"));
                        t.setDate(temp.optString("date"));
                        t.setPrice(temp.optString("price"));
                        t.setFirst_lat(temp.optString("lat1"));
                        t.setFirst_lng(temp.optString("lng1"));
                        t.setStatus(temp.optString("status_trip"));


                        tripLists.add(t);

                    }

                    dataSource.InsertTripList(tripLists);

                    for (int i = 0; i < jsonArray_destinition.length(); i++) {
                        JSONObject temp = jsonArray_destinition.getJSONObject(i);
                        TripList t = new TripList();
                        t.setTrip_id(temp.optString("id"));
                        t.setAddress(temp.optString("address"));
                        t.setFirst_lat(temp.optString("lat"));
                        t.setFirst_lng(temp.optString("lng"));
                        t.setCatid(temp.optString("catid"));

                        tripLists_dest.add(t);
                    }

                    dataSource.InsertDestinitionList(tripLists_dest);


                    // The adapter gets its trips back from DataSource rather than from the parsed
                    // list, and its own later pages append to that returned list.
                    mAdapter = new RequestAdapter(G.currentActivity, dataSource.getTripList(), columnWidth, columnHeight, recyclerView);
                    // Added on every successful response, on top of the decoration added with 4 in
                    // define.
                    recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
                    recyclerView.setAdapter(mAdapter);

                    // A listener must be set, because the adapter posts a page request only when
                    // one is registered; this one does nothing else.
                    mAdapter.setOnLoadMoreListener(new RequestAdapter.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                        }
                    });

                } catch (Exception e) {
                    linear_progresbar.setVisibility(View.GONE);
                    G.toast("sorry , try againe ...");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows Volley's error text first and then the general message.
                Toast.makeText(context,error.toString(),Toast.LENGTH_LONG).show();
                String error_msg = "sorry , try againe ...";
                G.toast(error_msg);
                linear_progresbar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("step", step);
                params.put("limit", limit);
                // Unlike the adapter, this sends an empty string when no user id is stored.
                params.put("user", pref.getString("userid", ""));

                return params;
            }
        };
        int socketTimeout = 10000;
        // Ten seconds per attempt with one retry and a backoff multiplier of 1, the same as in the
        // adapter.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        jsonObjReq.setRetryPolicy(policy);

        // Adding request to request queue
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

}
