/*
 * Shows the driver's accepted trips in a right-to-left list. onCreate first calls define(), which
 * fills the static context, progress bar, RecyclerView and row sizes. Only then, and only when a
 * network is active, does the static get_request post step "0" and limit 5 together with the
 * stored user id. The response handler turns the "trip" array into TripList rows, builds a new
 * AcceptTripAdapter over them and gives it a no-op load-more listener; that listener is what lets
 * the adapter fetch later pages itself as the list is scrolled. get_request reads the statics that
 * define() sets, so define() must run first.
 */
package ir.taltelor.driver.accept_trip;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import ir.taltelor.driver.trip.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcceptTripActivity extends AppCompatActivity
{
    public static boolean firstexcution=true;
    SharedPreferences pref;
    LinearLayoutManager linearLayoutManager;
    TextView txt_message;
    /**
     * The view, list and size fields are static so that the static get_request and its anonymous
     * callbacks can reach them. Each onCreate overwrites them through define().
     */
    static Context context;
    private static boolean isLoading = true;
    private static boolean load = true;
    /**
     * Page size for the first request, sent as the string "5" together with step "0".
     */
    private static final int THRAT_SHOT = 5;
    private static int step =0;
    private static RecyclerView recyclerView;
    private static AcceptTripAdapter mAdapter;
    private static List<TripList> List;
    private static LinearLayout linear_progresbar;
    /**
     * Pixel sizes computed in define() and handed to each adapter that a response creates.
     */
    static int columnWidth;
    static int columnHeight;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycleview_list);
        // Must come before network() and get_request, because both read the static context that
        // define() assigns.
        define();
        forceRTLIfSupported();
        // When offline no request is sent, and linear_progresbar is hidden here instead of by the
        // request callbacks.
        if(network())
            get_request("0",""+THRAT_SHOT);
        else
        {
            G.toast("خطا در اتصال به اینترنت");
            linear_progresbar.setVisibility(View.GONE);
        }

        toolbar = findViewById(R.id.toolbar);
        // The toolbar is set up after the request is queued. Volley delivers responses on the main
        // thread, so the callbacks cannot run before onCreate returns.
        AcceptTripActivity.this.setSupportActionBar(toolbar);
        AcceptTripActivity.this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        final TextView  txt_title    = findViewById(R.id.txt_title);
        final ImageView img_remove   = findViewById(R.id.img_remove);

        txt_title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        img_remove.setImageResource(R.drawable.right_row);

        txt_title.setText(" سفرهای پذیرفته شده ");

        txt_title.setVisibility(View.VISIBLE);
        img_remove.setVisibility(View.VISIBLE);

        img_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the activity is the only action of the back icon.
                finish();

            }
        });

    }
    /**
     * Stores this activity as the static context and the current activity, and sizes the rows
     * from the screen.
     */
    public void define()
    {
        context = this;
        // G.currentActivity is later passed to the adapter as its context, so the adapter inflates
        // rows and starts activities from this activity.
        G.currentActivity = this;
        pref=context.getSharedPreferences("appPref", Context.MODE_PRIVATE);
        linear_progresbar  = findViewById(R.id.linear_progresbar);

        DisplayMetrics metrics = new DisplayMetrics();
        G.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Casting truncates the result. For example, a 1080 x 2100 screen gives 2100 * 0.238... =
        // 500 for the height and 1080 * 0.3225... = 348.38, so 348, for the width.
        columnHeight  = (int) (metrics.heightPixels * 0.23809523809523808);
        columnWidth   = (int) (metrics.widthPixels * 0.3225806451612903);

        txt_message = findViewById(R.id.txt_message);
        recyclerView          = findViewById(R.id.recy);

        // This is the first spacing decoration on the list.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(4));
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));


    }
    /**
     * Returns true while a connection is still being set up as well, so a request sent after a
     * true result can still fail and reach the error listener.
     */
    private boolean network()
    {
        ConnectivityManager cm     = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork  = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    private void forceRTLIfSupported()
    {
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    /**
     * step and limit are sent as form fields. Each successful call builds a new adapter, replacing
     * the rows shown so far rather than appending to them.
     */
    public static void get_request(final String step, final String limit)
    {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://app.backend.example/index.php/webservice/driver_get_accept_trip",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            G.log(response);
                            // The progress bar is hidden before parsing, so it disappears whether
                            // parsing then succeeds or fails.
                            linear_progresbar.setVisibility(View.GONE);
                            JSONObject jObjt    = new JSONObject(response);
                            // optJSONArray returns null when "trip" is missing or not an array.
                            // array.length() then throws and the catch leaves the list as it was
                            // and tells the user.
                            JSONArray array  = jObjt.optJSONArray("trip");

                            // This list becomes the adapter's Catlist, and the adapter later
                            // appends further pages to it.
                            List<TripList> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject object= array.getJSONObject(i);
                                TripList item = new TripList();
                                item.setTrip_id(object.optString("id"));
                                item.setTrip_online_id(object.optString("trip_online_id"));
                                item.setDate(object.optString("date"));
                                item.setPrice(object.optString("price"));
                                item.setAddress(object.optString("address1"));
                                item.setAddress2(object.optString("address2"));
                                item.setService(object.optString("service"));
                                item.setFirst(object.optString("first"));
                                item.setSecond(object.optString("second"));
                                item.setFinished(object.optString("finished"));
                                item.setFirst_lat(object.optString("lat1"));
                                item.setFirst_lng(object.optString("lng1"));
                                item.setBack(object.optString("back"));
                                item.setCancell(object.optString("cancell"));
                                list.add(item);
                            }
                            // The adapter constructor needs recyclerView so that it can attach its
                            // own scroll listener for paging.
                            mAdapter  = new AcceptTripAdapter(G.currentActivity, list, columnWidth, columnHeight, recyclerView);
                            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(2));
                            recyclerView.setAdapter(mAdapter);
                            // The body is empty, but the listener must not be null, because the
                            // adapter requests the next page only when a listener is set.
                            mAdapter.setOnLoadMoreListener(new AcceptTripAdapter.OnLoadMoreListener()
                            {
                                @Override
                                public void onLoadMore()
                                {
                                }
                            });
                        }
                        catch (Exception e){
                            linear_progresbar.setVisibility(View.GONE);
                            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Shows Volley's error text and then the fixed message, so the user sees two
                // toasts.
                Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                linear_progresbar.setVisibility(View.GONE);

            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                // Preferences are read again here because the enclosing method is static and
                // cannot use the instance's pref field.
                SharedPreferences pref     = context.getSharedPreferences("appPref", Context.MODE_PRIVATE);

                params.put("step",step);
                params.put("limit",limit);
                // When no user id is stored, an empty driverid is sent.
                params.put("driverid",pref.getString("userid",""));
                G.log("******************************"+pref.getString("userid",""));

                return params;
            }
        };
        // With one retry and a backoff multiplier of 1.0, Volley's timeout grows by itself on the
        // retry, so the first attempt waits 10 s and the retry waits 20 s.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        postRequest.setRetryPolicy(policy);
        // The request is added to the shared queue from G with the tag "json_obj_req".
        G.getInstance().addToRequestQueue(postRequest, "json_obj_req");
    }

}
