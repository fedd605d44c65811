/*
 * Shows a list of trip requests fetched from a web service. onCreate forces a right-to-left
 * layout. It then calls define(), which finds the views, stores the activity in the static context
 * and sizes the list columns from the screen. Only after that can the static get_request run,
 * because it reads those static fields. get_request posts step and limit through the shared Volley
 * queue, turns each element of the reply's "trip" array into a TripList, and hands the rows to a
 * new EghtesadiAdapter, which fetches further pages itself as the user scrolls. Every outcome of
 * the first fetch hides the progress bar, including having no network.
 */
package ir.taltelor.driver.eghtesadi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.trip.VerticalSpaceItemDecoration;
import ir.taltelor.driver.database.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EghtesadiActivity extends AppCompatActivity {


    /**
     * Static so that the static get_request and its callbacks can reach the context and views;
     * they hold the objects of the most recently created instance.
     */
    static Context context;
    SharedPreferences pref;
    Intent intent;
    DataSource datasource;
    TextView txt_title;
    static LinearLayout linear_progresbar;

    static RecyclerView recyclerView;
    /**
     * Pixel sizes computed once in define() and passed to each adapter the first fetch builds.
     */
    static int columnWidth, columnHeight;
    static EghtesadiAdapter mAdapter;
    static ProgressBar progresbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.currentActivity = this;

        setContentView(R.layout.activity_recycleview);
        forceRTLIfSupported();
        define();
        // With no connection no request is made and the list stays empty; the spinner is hidden so
        // the screen does not keep waiting.
        if (network()) {
            get_request("0", "5");
        } else {
            G.toast("خطا در اتصال به اینترنت");
            linear_progresbar.setVisibility(View.GONE);
        }

    }

    /**
     * The direction is only applied on API 17 and above, where setLayoutDirection exists; older
     * devices keep their default direction.
     */
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Must run after setContentView, so the views can be found, and before get_request, which
     * reads the static views and sizes set here.
     */
    public void define() {
        G.currentActivity = this;
        EghtesadiActivity.context = this;
        datasource = new DataSource(this);
        pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        txt_title = (TextView) findViewById(R.id.txt_title);
        linear_progresbar = (LinearLayout) findViewById(R.id.linear_progresbar);
        progresbar = (ProgressBar) findViewById(R.id.progresbar);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        G.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The cast truncates: on a 1920 by 1080 pixel screen, 1920 × 0.2381 gives a height of 457
        // and 1080 × 0.3226 gives a width of 348.
        columnHeight = (int) (displayMetrics.heightPixels * 0.23809523809523809523809523809524);
        columnWidth = (int) (displayMetrics.widthPixels * 0.3225806451612903225806451612903);

        recyclerView = (RecyclerView) findViewById(R.id.recy);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(4));
        recyclerView.setHasFixedSize(true);
        // A LinearLayoutManager is required here, because the adapter attaches its paging scroll
        // listener only to that kind of layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * True while a network is connected or still connecting; false when there is no active
     * network.
     */
    private boolean network() {
        ConnectivityManager connManager = (ConnectivityManager) EghtesadiActivity.context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * step and limit are sent as POST form fields; the first page asks for step 0 with limit 5,
     * and later pages are requested by the adapter. Volley delivers both callbacks on the main
     * thread.
     */
    public static void get_request(final String step, final String limit) {
        G.toast("driverRequests");
        final String url = "https://api.driver.example/index.php/webservice/get_eghtesadi_requests";
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    G.log(response);
                    // Hidden before parsing, so the spinner goes away whether or not the body
                    // parses.
                    linear_progresbar.setVisibility(View.GONE);
                    JSONObject obj = new JSONObject(response);
                    // Without a "trip" array jArr is null. The resulting exception reaches the
                    // catch, which hides the progress bar, leaves the list empty and tells the
                    // user.
                    JSONArray jArr = obj.optJSONArray("trip");
                    List<TripList> tripLists = new ArrayList<TripList>();
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject json_data = jArr.getJSONObject(i);
                        TripList row = new TripList();
                        row.setTrip_id(json_data.optString("id"));
                        row.setDate(json_data.optString("date"));
                        row.setPrice(json_data.optString("price"));
                        row.setAddress(json_data.optString("address1"));
                        row.setAddress2(json_data.optString("address2"));
                        row.setService(json_data.optString("service"));
                        row.setTripid(json_data.optString("tripid"));
                        row.setBack(json_data.optString("back"));
                        tripLists.add(row);
                    }

                    // A new adapter replaces any earlier one and takes this page's list by
                    // reference, appending later pages to it.
                    mAdapter = new EghtesadiAdapter(G.currentActivity, tripLists, columnWidth,
                            columnHeight, recyclerView);
                    // This decoration adds to the one from define(), so the offsets of both apply
                    // to each row.
                    recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
                    recyclerView.setAdapter(mAdapter);

                    // The listener does nothing itself, but setting it lets paging work, since the
                    // adapter's scroll handler only requests a page when a listener is present.
                    mAdapter.setOnLoadMoreListener(new EghtesadiAdapter.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                        }
                    });


                } catch (Exception e) {
                    linear_progresbar.setVisibility(View.GONE);
                    G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The raw Volley error text is shown first, followed by a general network
                        // message.
                        Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                        G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                        linear_progresbar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the POST body, so step and limit are sent
                // form-encoded.
                Map<String, String> params = new HashMap<String, String>();
                params.put("step", step);
                params.put("limit", limit);
                return params;
            }
        };

        // 10 s initial timeout and one retry; with backoff multiplier 1 Volley doubles the
        // timeout, so the retry waits up to 20 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }


}
