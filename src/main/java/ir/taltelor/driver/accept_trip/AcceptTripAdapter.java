/*
 * Binds accepted trips to rows and fetches further pages as the list is scrolled near its end.
 * Each row's status text and header background come from the cancell, finished, second and first
 * flags, checked in that order. Tapping a trip that is neither cancelled nor finished opens
 * StartTripActivity with the trip's addresses, price, coordinates, ids and a kind of 0, 1 or 2.
 * The scroll listener set up in the constructor calls get_reguest with STEP and limit 5 when a
 * load-more listener is set and loading is false. The response appends to Catlist and advances
 * STEP; it clears loading only when the page held more than three items or could not be parsed.
 */
package ir.taltelor.driver.accept_trip;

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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.trip_online.StartTripActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcceptTripAdapter extends RecyclerView.Adapter<AcceptTripAdapter.ViewHolder>
{
    private Context mContext;
    /**
     * This is the list object passed to the constructor, not a copy. get_reguest appends to it, so
     * the caller's list grows as well.
     */
    List<TripList> Catlist;
    private LayoutInflater layoutInflater;
    int columnWidth;
    int columnHeight;
    SharedPreferences pref;

    private DisplayImageOptions options;
    private ImageLoader imageloader;

    // load more
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set to true as soon as a page is triggered and cleared only by setLoaded(). Without it,
     * every scroll event near the end would send another request.
     */
    private boolean loading;
    /**
     * Loading starts once the last visible row is within this many rows of the end.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * Offset sent as "step" for the next page. It starts at 6 and grows by 5 after each parsed
     * response.
     */
    private int STEP = 6;

    /**
     * recyclerView must already have its layout manager. With any manager other than a
     * LinearLayoutManager no scroll listener is added, and no further pages are loaded.
     */
    public AcceptTripAdapter(Activity context, List<TripList> Catlist, int columnWidth, int columnHeight,RecyclerView recyclerView)
    {
        this.mContext     = context;
        this.Catlist      = Catlist;
        this.columnWidth  = columnWidth;
        this.columnHeight = columnHeight;

        layoutInflater = LayoutInflater.from(context);
        pref           = context.getSharedPreferences("appPref", Context.MODE_PRIVATE);
        imageloader    = ImageLoader.getInstance();

        // Images are cached on disk only, not in memory, and decoded as RGB_565, which uses two
        // bytes per pixel instead of four.
        options =   new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(false)
                .showImageForEmptyUri(R.drawable.no_picture)
                .showImageForEmptyUri(R.drawable.no_picture)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The shared ImageLoader is set up with the default configuration for this context.
        ImageLoaderConfiguration configuration  =  new ImageLoaderConfiguration.Builder(context).build();
        ImageLoader.getInstance().init(configuration);
        imageloader.init(configuration);

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
        {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount  = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // For example, with 5 items and row 3 as the last one visible, 5 <= 3 + 2
                    // holds and a page is requested; with row 2 as the last one visible, 5 <= 4
                    // fails and nothing is requested.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold))
                    {
                        // When no listener is set, no request is sent, but loading is still set to
                        // true below, so nothing more loads until setLoaded() is called.
                        if (onLoadMoreListener != null)
                        {
                            onLoadMoreListener.onLoadMore();
                            // STEP is read at trigger time, so it uses the value left by the
                            // previous successful page.
                            get_reguest(STEP+"","5");
                        }
                        loading = true;
                    }
                }
            });
        }

    }

    /**
     * Reopens paging. Within this class it is called only from get_reguest's response and error
     * handlers.
     */
    public void setLoaded()
    {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so that the row's layout parameters are applied.
        View mView = layoutInflater.inflate(R.layout.adapter_accept_trip, parent, false);
        return new ViewHolder(mView);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        TripList item = new TripList();
        item          = Catlist.get(position);

        holder.txt_date.setText(item.getDate());
        holder.txt_first_address.setText(item.getAddress());
        holder.txt_second_address.setText(item.getAddress2());

        // matches() needs the pattern to cover the whole string, so only exactly "1" counts. An
        // empty string from a missing key falls to the other label.
        if(item.getService().matches("1"))
            holder.txt_service.setText("سرویس اقتصادی");
        else
            holder.txt_service.setText("سرویس سرعتی");

        // Cancellation is checked first, so a cancelled trip shows as cancelled even if its other
        // flags are "1".
        if(item.getCancell().matches("1"))
        {
            holder.txt_status.setText("لغو شده");
            holder.lin_title.setBackground(mContext.getResources().getDrawable(R.drawable.linear_corner));
        }
        else
        {
            // For trips that are not cancelled, finished wins, then second, then first. Every
            // unfinished state uses the red header.
            if(item.getFinished().matches("1"))
            {
                holder.txt_status.setText("اتمام درخواست");
                holder.lin_title.setBackground(mContext.getResources().getDrawable(R.drawable.linear_corner_green));
            }
            else if(item.getSecond().matches("1"))
            {
                holder.txt_status.setText("بازگشت هنوز انجام نشده است");
                holder.lin_title.setBackground(mContext.getResources().getDrawable(R.drawable.linear_corner_red));
            }
            else
                {
                if (item.getFirst().matches("1"))
                {
                    holder.txt_status.setText("بسته را به گیرنده تحویل دهید");
                    holder.lin_title.setBackground(mContext.getResources().getDrawable(R.drawable.linear_corner_red));
                }
                else
                {
                    holder.txt_status.setText("بسته را از فرستنده تحویل بگیرید");
                    holder.lin_title.setBackground(mContext.getResources().getDrawable(R.drawable.linear_corner_red));
                }
            }
        }
        try
        {
            // For example, "150000" is shown as "150,000". A non-integer, an empty string or a
            // value above Integer.MAX_VALUE throws, and txt_price is emptied.
            String formattedNumber =   NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(item.getPrice()));
            holder.txt_price.setText(formattedNumber + " تومان ");
        }
        catch (NumberFormatException ex)
        {
            G.log("Could not parse " + ex);
            holder.txt_price.setText("");
        }

        // A new listener is made on each bind and captures the position at bind time. The item is
        // read from Catlist again when the row is clicked.
        holder.lin_adapter_trip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TripList item = new TripList();
                item          = Catlist.get(position);

                if(item.getCancell().matches("1"))
                    G.toast("درخواست  لغو  شده است");
                else
                {
                    if(item.getFinished().matches("1"))
                       G.toast("درخواست  انجام شده است");
                    else
                        {
                    // Worked cases: second "1" gives 2 whatever first holds; first "1" with second
                    // not "1" gives 1; neither flag gives 0. The value is sent as a string extra.
                    int kind = 0;
                    if (item.getSecond().matches("1"))
                        kind=2;
                    else
                        {
                        if (item.getFirst().matches("1"))
                            kind=1;
                        }

                    Intent intent = new Intent(mContext, StartTripActivity.class);
                    intent.putExtra("first_address", item.getAddress());
                    intent.putExtra("second_address",item.getAddress2());
                    intent.putExtra("price",item.getPrice());
                    intent.putExtra("back",item.getBack());
                    intent.putExtra("firstlat",item.getFirst_lat());
                    intent.putExtra("firstlng",item.getFirst_lng());
                    intent.putExtra("req_id",item.getTrip_id());
                    intent.putExtra("trip_online_id",item.getTrip_online_id());
                    intent.putExtra("kind",""+kind);

                    // mContext is the Activity passed to the constructor, so the new activity
                    // starts in the current task without extra intent flags.
                    mContext.startActivity(intent);
                }
            }
        }
        });
    }

    @Override
    public int getItemCount()
    {
        // Counts every page appended so far, not just the first response.
        return Catlist.size();
    }
    /**
     * Looks up the row's views once, when a row is inflated, so that binding reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView txt_service,txt_status,txt_date,txt_first_address,txt_second_address,txt_price;
        LinearLayout lin_adapter_trip,lin_title;
        public ViewHolder(View itemView)
        {
            super(itemView);

            txt_service        = itemView.findViewById(R.id.txt_service);
            txt_status         = itemView.findViewById(R.id.txt_status);
            txt_date           = itemView.findViewById(R.id.txt_date);
            txt_first_address  = itemView.findViewById(R.id.txt_first_address);
            txt_second_address = itemView.findViewById(R.id.txt_second_address);
            txt_price          = itemView.findViewById(R.id.txt_price);
            lin_adapter_trip   = itemView.findViewById(R.id.lin_adapter_trip);
            lin_title          = itemView.findViewById(R.id.lin_title);

        }
    }
    /**
     * Called just before the adapter sends its own page request, so an implementation does not
     * have to fetch anything itself.
     */
    public interface OnLoadMoreListener
    {
        void onLoadMore();
    }
    /**
     * Posts to the same endpoint, with the same parameters, as the activity's request, but appends
     * the results to Catlist instead of replacing the adapter.
     */
    private void get_reguest(final String step, final String limit)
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
                            JSONObject jObjt    = new JSONObject(response);
                            JSONArray array  = jObjt.optJSONArray("trip");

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

                                // The local list counts only this page, while Catlist receives
                                // each item for display.
                                Catlist.add(item);
                            }

                            // Advanced by 5 whatever the page size. If "trip" was missing, the
                            // exception skips this, leaving STEP unchanged, and the catch tells the
                            // user and clears loading so that scrolling can try it again.
                            STEP = STEP + 5;
                            // Rebinds every row, including those already shown, after the append.
                            AcceptTripAdapter.this.notifyDataSetChanged();
                            // With limit 5, a page of 4 or 5 items reopens paging. A page of 0 to
                            // 3 items leaves loading set, so scrolling requests no further pages.
                            if(list.size()>3)
                                setLoaded();

                        } catch (Exception e){
                            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                            setLoaded();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                // Clearing loading lets the next scroll retry with the same STEP, because STEP
                // advances only after a parsed response.
                setLoaded();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                // The driver id comes from the same "appPref" preferences that the activity reads.
                SharedPreferences pref     = mContext.getSharedPreferences("appPref", Context.MODE_PRIVATE);

                params.put("step",step);
                params.put("limit",limit);
                params.put("driverid",pref.getString("userid",""));

                return params;
            }
        };
        // This is the same policy as the activity's request: a 10 s first attempt and one 20 s
        // retry.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        postRequest.setRetryPolicy(policy);
        G.getInstance().addToRequestQueue(postRequest, "json_obj_req");
    }
}
