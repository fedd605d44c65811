/*
 * Runs the message list screen. On create, it finds its views, sizes columns from the screen,
 * forces right-to-left layout and, if a network is connected or connecting, fetches the first page
 * with step 0 and limit 5. The static get_request parses that reply into MessageList rows, builds
 * a new MessageAdapter around them and installs it on the recycler view, after which the adapter
 * fetches later pages itself as the user scrolls. Views, context and sizes sit in static fields,
 * so get_request relies on define having run for the current instance. Every outcome of the
 * request hides the progress bar.
 */
package ir.taltelor.driver.message;

import android.content.Context;
import android.net.ConnectivityManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListActivity extends AppCompatActivity {
    LinearLayoutManager linearLayoutManager;
    /**
     * Static so the static get_request can reach them; each onCreate overwrites them through
     * define.
     */
    private static RecyclerView recyclerView;
    private static MessageAdapter mAdapter;
    /**
     * Computed from the display in define and passed to each new adapter.
     */
    static int columnWidth, columnHeight;
    private static LinearLayout linear_progresbar;
    static Context context;
    TextView txt_message;

    /**
     * setLayoutDirection exists only from API 17, so older devices keep their default direction.
     */
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peyment_history);
        // Must follow setContentView, because define looks up views in that layout.
        define();
        forceRTLIfSupported();
        // Without a network no request is sent, so the list stays without an adapter and only the
        // toast appears.
        if (network()) {
            get_request("0", "5");
        } else {
            G.toast("خطا در اتصال به اینترنت");
        }
        TextView txt_toolbar_title=(TextView)findViewById(R.id.txt_toolbar_title);
        ImageView image=(ImageView)findViewById(R.id.img_remove);
        txt_toolbar_title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        txt_toolbar_title.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Besides caching views, this sets G.currentActivity, which get_request later hands to the
     * adapter as its activity.
     */
    public void define() {
        G.currentActivity = this;
        context = this;
        linear_progresbar=(LinearLayout)findViewById(R.id.linear_progresbar);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        G.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // For example, height 1920 * 0.238095... gives 457, and width 1080 * 0.322580... gives
        // 348.
        columnHeight = (int) (displaymetrics.heightPixels * 0.23809523809523808);
        columnWidth = (int) (displaymetrics.widthPixels * 0.3225806451612903);
        txt_message=(TextView)findViewById(R.id.txt_message);
        recyclerView = (RecyclerView) findViewById(R.id.recy);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(4));
        recyclerView.setHasFixedSize(true);
        // A LinearLayoutManager is needed for the adapter's scroll listener to be attached and
        // load more pages.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }
    /**
     * Returns true only when an active network exists and reports connected or connecting; with no
     * active network it returns false.
     */
    private boolean network() {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Runs on Volley's response callbacks and touches only the static fields, so it uses whichever
     * instance last ran define.
     */
    public static void get_request(final String step, final String limit) {
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://backend.example/index.php/webservice/get_message", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    G.log(response);
                    // Hidden before parsing, so the bar goes away even if parsing then throws.
                    linear_progresbar.setVisibility(View.GONE);

                    JSONObject obj = new JSONObject(response);
                    JSONArray message = obj.optJSONArray("message");
                    List<MessageList> Catlist = new ArrayList<>();
                    for (int i = 0; i < message.length(); i++) {
                            JSONObject object = message.getJSONObject(i);
                            MessageList RowItem = new MessageList();
                            RowItem.setId(object.optString("id"));
                            RowItem.setDate(object.optString("date"));
                            RowItem.setTitle(object.optString("title"));
                            RowItem.setContent(object.optString("content"));
                            RowItem.setImage(object.optString("image"));
                            Catlist.add(RowItem);
                    }
                    // Each successful reply replaces the adapter, and the new adapter's
                    // constructor registers its own scroll listener on this recycler view.
                    mAdapter = new MessageAdapter(G.currentActivity, Catlist, columnWidth, columnHeight, recyclerView);
                    // Adds a decoration on top of the one added in define, and adds another one on
                    // each successful reply.
                    recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
                    recyclerView.setAdapter(mAdapter);
                    // The adapter requests pages only when a listener is set; this one does
                    // nothing itself, since the adapter sends the request.
                    mAdapter.setOnLoadMoreListener(new MessageAdapter.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {

                        }
                    });
                } catch (Exception e) {
                    // A parse failure gets only the fixed toast; the raw error text appears only
                    // for network errors.
                    linear_progresbar.setVisibility(View.GONE);
                    G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows Volley's error text in addition to the fixed toast from G.
                Toast.makeText(context,error.toString(),Toast.LENGTH_LONG).show();
                G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                linear_progresbar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("step", step);
                params.put("limit", limit);
                params.put("kind", "250");
                return params;
            }
        };
        // Sets a 10 s timeout with one retry; a multiplier of 1 gives the retry a 20 s timeout in
        // Volley.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }
}
