/*
 * Shows a driver's account turnover by posting a single paged request for step "0" and limit "5",
 * sending the user id from app preferences along with it. onCreate runs define() to bind views and
 * build context, preferences and list layout, then checks connectivity, starts the request and
 * sets up the toolbar. The asynchronous response fills the day, week and month totals as grouped
 * numbers and, when the status is "ok", turns the transaction array into TransactionList items
 * shown through a TransactionAdapter. Every outcome hides the progress layout; failures show a
 * toast instead of a list.
 */
package ir.taltelor.driver.trancaction;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.database.DataSource;
import ir.taltelor.driver.trip.VerticalSpaceItemDecoration;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionActivity extends AppCompatActivity {
    SharedPreferences pref;
    Context context;
    DataSource datasource;
    private RecyclerView recyclerView;
    TransactionAdapter mAdapter;
    /**
     * Item size in pixels, derived from the screen size in define() and passed to the adapter when
     * the list is built.
     */
    int columnWidth, columnHeight  ;
    Intent intent ;
    TextView txt_title,txt_day,txt_week,txt_month ;
    LinearLayout linear_progresbar;
    ProgressBar progresbar ;
    Toolbar toolbar;

    private void forceRTLIfSupported() {
        // setLayoutDirection exists only from API 17, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.currentActivity = TransactionActivity.this ;
        setContentView(R.layout.activity_recycleview);
        forceRTLIfSupported();
        // Has to run before network(), which reads the context field set here; calling network()
        // first would dereference null.
        define();
        if (network()) {
            // The request is asynchronous, so the toolbar setup below finishes before any response
            // arrives.
            get_request("0", "5");
        } else

        {
            G.toast("خطا در اتصال به اینترنت");
        }

         toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A local lookup of the same view define() stored in the field; this shadows that field
        // within onCreate.
        final TextView txt_title = (TextView) findViewById(R.id.txt_title);
        ImageView img_remove = (ImageView) findViewById(R.id.img_remove);


         txt_title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);;
        img_remove.setImageResource(R.drawable.right_row);

        txt_title.setText(" گردش حساب ");
        txt_title.setVisibility(View.VISIBLE);
        img_remove.setVisibility(View.VISIBLE);

        img_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns to the previous screen; the arrow icon set above
                // acts as a back button.
                TransactionActivity.this.finish();
            }
        });
    }

    public void define( ) {
        G.currentActivity = TransactionActivity.this ;
        context = TransactionActivity.this;
        datasource = new DataSource(this);
        // The request's getParams reads "userid" from these preferences and sends an empty string
        // when the key is absent.
        pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_day = (TextView) findViewById(R.id.txt_day);
        txt_week = (TextView) findViewById(R.id.txt_week);
        txt_month = (TextView) findViewById(R.id.txt_month);
        linear_progresbar = (LinearLayout) findViewById(R.id.linear_progresbar);
        progresbar = (ProgressBar) findViewById(R.id.progresbar);

        DisplayMetrics metrics = new DisplayMetrics();
        G.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Truncating cast, e.g. a 1680-pixel-high screen gives 1680 × 0.238095… = 400.
        columnHeight = (int) (metrics.heightPixels * 0.23809523809523809523);
        // For example, a width of 1080 gives 348.387…, truncated to 348.
        columnWidth = (int) (metrics.widthPixels * 0.32258064516129032258);
        recyclerView = (RecyclerView) findViewById(R.id.recy);

        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

    }


    private boolean network() {
        // Returns true only when an active network exists and is connected or connecting; no
        // active network makes netInfo null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void get_request(final String step, final String limit) {
        String tag_json_obj = "json_obj_req";

        // Volley delivers both listeners on the main thread, so they can update views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/index.php/webservice/get_transaction",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            G.log("" + response);
                            // Hidden first, so success and server-side failure both remove the
                            // spinner; the catch hides it again for parse errors.
                            linear_progresbar.setVisibility(View.GONE);

                            JSONObject json = new JSONObject(response);
                            // getString throws JSONException when a key is missing, so a reply
                            // without any of these four keys ends in the catch block.
                            String status = json.getString("status");
                            String day = json.getString("day");
                            String week = json.getString("week");
                            String month = json.getString("month");

                            // parseInt accepts only plain integers, so a value like "1500.5" or ""
                            // throws. The catch below then hides the progress bar, tells the user,
                            // and the list is not built.
                            int day_i = Integer.parseInt(day);
                            int week_i = Integer.parseInt(week);
                            int month_i = Integer.parseInt(month);

                            DecimalFormat formatter = new DecimalFormat("#,###,###");
                            // The US locale groups by thousands with commas, e.g. 1500000 becomes
                            // "1,500,000" before the currency word is appended.
                            day = "" + NumberFormat.getNumberInstance(Locale.US).format(day_i);
                            month = "" + NumberFormat.getNumberInstance(Locale.US).format(month_i);
                            week = "" + NumberFormat.getNumberInstance(Locale.US).format(week_i);

                            txt_day.setText(day + " تومان ");
                            txt_month.setText(month + " تومان ");
                            txt_week.setText(week + " تومان ");

                            // matches treats "ok" as a whole-string regex, so this is true only
                            // for exactly "ok".
                            if (status.matches("ok")) {

                                // optJSONArray returns null when the key is missing or not an
                                // array; ja.length() then throws and the catch shows the generic
                                // network message.
                                JSONArray ja = json.optJSONArray("transaction");

                                List<TransactionList> newList = new ArrayList<>();
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    TransactionList data = new TransactionList();

                                    // optString yields an empty string for missing keys, so every
                                    // field of the item is set to a non-null string.
                                    data.setId(obj.optString("id"));
                                    data.setDate(obj.optString("date"));
                                    data.setKind(obj.optString("kind"));
                                    data.setPrice(obj.optString("price"));
                                    data.setAjans_price(obj.optString("ajans_price"));
                                    data.setDriver_price(obj.optString("driver_price"));
                                    data.setTak30net_price(obj.optString("tak30net_price"));
                                    data.setCode(obj.optString("code"));
                                    data.setPeymentcode(obj.optString("peymentcode"));
                                    data.setNew_credit(obj.optString("new_credit"));
                                    data.setDate_en(obj.optString("date_en"));
                                    data.setTaxi_tel_name(obj.optString("taxi_tel_name"));

                                    newList.add(data);
                                }

                                // Each successful response builds a fresh adapter over the new
                                // list, replacing whatever the list showed before.
                                mAdapter = new TransactionAdapter(G.currentActivity, newList, columnWidth, columnHeight, recyclerView);
                                recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
                                recyclerView.setAdapter(mAdapter);
                                mAdapter.setOnLoadMoreListener(new TransactionAdapter.OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                    }
                                });

                            } else {
                                linear_progresbar.setVisibility(View.GONE);
                                // The server's own message is shown; if "message" is missing,
                                // getString throws and the generic toast from the catch appears.
                                G.toast(json.getString("message"));
                            }
                        } catch (final Exception e) {
                            G.log(e.toString());

                            linear_progresbar.setVisibility(View.GONE);
                            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");

                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for timeouts, connection failures and error HTTP statuses once Volley has
                // used up its retries.
                linear_progresbar.setVisibility(View.GONE);
                G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body; step and limit are final so
                // this anonymous subclass can capture them.
                params.put("step", step);
                params.put("limit", limit);
                params.put("userid", pref.getString("userid",""));
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request has a 10000 ms timeout with Volley's default retry count and backoff
        // multiplier, and is queued under this tag so the queue can find it by tag.
        G.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

}
