/*
 * Shows messages as a paged RecyclerView list, where each row shows a title and content and opens
 * NotificationRecieveActivity with that message's fields when tapped. The constructor attaches a
 * scroll listener. When the last visible row comes within visibleThreshold rows of the end and no
 * load is pending, it calls the registered load-more listener and posts a request for the page at
 * STEP. The response appends the parsed rows to Catlist, moves STEP forward by 5 and rebinds the
 * list. The loading flag, set on each trigger, stays set until setLoaded clears it on a failure or
 * after a page of more than three rows.
 */
package ir.taltelor.driver.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.firebase.NotificationRecieveActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    /**
     * True from the moment a page load is triggered until setLoaded clears it; while it is true,
     * scrolling requests nothing.
     */
    private boolean loading;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * How close, in rows, the last visible position may come to the item count before the next
     * page is requested.
     */
    private int visibleThreshold = 2;
    /**
     * Offset sent as "step" with the next scroll-triggered request; it starts at 6 and grows by 5
     * after each fully parsed response.
     */
    private int STEP=6;
    private OnLoadMoreListener onLoadMoreListener;
    private ImageLoader imageloader;
    /**
     * Holds every row the adapter shows: binding and getItemCount read it, and get_reguest appends
     * to it. It is the list object the caller passed in, so appends also show up in the caller's
     * reference.
     */
    List<MessageList> Catlist;
    SharedPreferences pref;
    int columnWidth, columnHeight;
    private DisplayImageOptions options;
    private LayoutInflater layoutInflater;
    private Context mContext;


    /**
     * Only a LinearLayoutManager gets the scroll listener; with any other layout manager no
     * further pages are ever requested.
     */
    public MessageAdapter(final Activity mContext, List<MessageList> Catlist, int columnWidth,
                          int columnHeight, RecyclerView recyclerView) {
        this.mContext = mContext;
        this.Catlist = Catlist;
        this.columnWidth = columnWidth;
        this.columnHeight = columnHeight;
        layoutInflater = LayoutInflater.from(mContext);
        pref = mContext.getSharedPreferences("appPref", Context.MODE_PRIVATE);
        imageloader = ImageLoader.getInstance();
        // Images are cached on disk but not in memory, decoded as RGB_565, and replaced by the
        // no_picture drawable when the URI is empty.
        options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(false)
                .showImageForEmptyUri(R.drawable.no_picture).showImageForEmptyUri(R.drawable.no_picture)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        ImageLoader.getInstance().init(config);
        imageloader.init(config);
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            // Request the next page once the list is scrolled near its end
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // For example, with 10 items and last visible position 8, 10 <= 8 + 2
                            // holds and a load fires; at position 7, 10 <= 9 fails.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                    // The request goes out only when a listener is set, but
                                    // loading is set either way, so the next trigger waits for
                                    // setLoaded.
                                    get_reguest(STEP+"","5");
                                }
                                loading = true;
                            }
                        }
                    });
        }
    }

    /**
     * Lets the next scroll near the end request another page; the response and error handlers
     * below call it.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = layoutInflater.inflate(R.layout.adapter_message,viewGroup,false);
        return new ViewHolder(itemView);
    }

    /**
     * Fills the row from position i, and the click listener reads Catlist again at that same i
     * when tapped.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        MessageList list = new MessageList();
        list = Catlist.get(i);
        viewHolder.txt_title.setText(list.getTitle());
        viewHolder.txt_content.setText(list.getContent());
        viewHolder.lin_adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageList list = new MessageList();
                list=Catlist.get(i);

                // Each tap sends the title, content and image URL of that message, with status
                // "150" and empty link and icon extras.
                Intent intent = new Intent(G.context, NotificationRecieveActivity.class);
                intent.putExtra("title", list.getTitle());
                intent.putExtra("content", list.getContent());
                intent.putExtra("url", list.getImage());
                intent.putExtra("status","150");
                intent.putExtra("link","");
                intent.putExtra("icon","");
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return Catlist.size();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Looks up the row's two text views and its clickable container once per inflated row, so
     * binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txt_title,txt_content;
        LinearLayout lin_adapter;
        public  ViewHolder(View itemView){
            super(itemView);
            txt_title=(TextView) itemView.findViewById(R.id.txt_title);
            txt_content=(TextView) itemView.findViewById(R.id.txt_content);
            lin_adapter=(LinearLayout) itemView.findViewById(R.id.lin_adapter);

        }
    }


    /**
     * Posts step, limit and a fixed kind of "250" to the message endpoint, then turns each entry
     * of the reply's "message" array into a MessageList row.
     */
    private void get_reguest(String step, String limit) {


        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://backend.example/index.php/webservice/get_message", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    G.log(response);
                    JSONObject obj = new JSONObject(response);
                    // If "message" is absent this is null, and length() throws. The catch below
                    // then does what a network error does: tells the user and clears loading.
                    JSONArray message = obj.optJSONArray("message");
                    List<MessageList> list=new ArrayList<>();
                    // optString yields an empty string for a missing key, so absent fields leave
                    // blank rows instead of throwing.
                    for (int i = 0; i < message.length(); i++) {
                        JSONObject object = message.getJSONObject(i);
                        MessageList RowItem = new MessageList();
                        RowItem.setId(object.optString("id"));
                        RowItem.setDate(object.optString("date"));
                        RowItem.setTitle(object.optString("title"));
                        RowItem.setContent(object.optString("content"));
                        RowItem.setImage(object.optString("image"));
                        list.add(RowItem);
                        // The local list only counts this page for the check below; Catlist is
                        // what the adapter shows.
                        Catlist.add(RowItem);
                    }
                    STEP=STEP+5;
                    // Rebinds every row, since new rows were appended at the end.
                    MessageAdapter.this.notifyDataSetChanged();
                    // Only allow further loading while pages still come back nearly full
                    if (list.size() > 3) {
                        MessageAdapter.this.setLoaded();
                    }
                } catch (Exception e) {
                    G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                    setLoaded();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached after Volley's retry is used up; it shows the same toast as a parse
                // failure and re-enables loading.
                G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                setLoaded();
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
        // Sets a 10 s timeout with one retry; Volley grows the timeout by its current value times
        // the multiplier of 1, so the retry waits 20 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        // Queues the request on the shared queue from G under the tag "json_obj_req".
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

}
