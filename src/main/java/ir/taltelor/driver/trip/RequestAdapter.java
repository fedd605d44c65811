/*
 * Shows a scrolling list of driver trip requests and loads more pages from the web service as the
 * user nears the end. The constructor attaches a scroll listener to the given RecyclerView. When
 * the last visible row comes within two of the end and no load is in flight, it calls the
 * load-more listener and posts get_reguest. That call appends parsed trips to the shared list,
 * stores trips and destinations through DataSource and refreshes. Binding a row reads its
 * destinations back from DataSource by trip id, shows up to four of them and asks show_image for a
 * static route map. The loading flag gates paging, and setLoaded clears it.
 */
package ir.taltelor.driver.trip;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import ir.taltelor.driver.database.DataSource;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.ViewHolder> {

    /**
     * The caller's list, used in place: get_reguest appends to it, so the caller's reference sees
     * the new trips as well.
     */
    List<TripList> Catlist;
    int columnWidth;
    int columnHeight;
    /**
     * Static, so each new adapter replaces the DataSource shared by every instance of this class.
     */
    static DataSource dataSource;

    private LayoutInflater layoutInflater;

    private ImageLoader imageloader;
    private DisplayImageOptions options;

    private OnLoadMoreListener onLoadMoreListener;

    private Context mContext;

    SharedPreferences pref;

    /**
     * Paging starts once the last visible position plus this value reaches the item count; with 10
     * rows it fires when position 8 becomes visible, since 10 <= 8 + 2.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * Sent as step on the next page request. It starts at 6 and grows by 5 after each parsed page,
     * so successive pages ask for 6, 11, 16 and so on, each with limit 5.
     */
    private int STEP = 6;
    /**
     * True from the moment a page is requested until setLoaded runs; while it is true, scrolling
     * requests nothing.
     */
    private boolean loading;

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    String image_url = "";

    /**
     * Stores the list and settings and sets up the universal image loader. Paging is attached only
     * when the RecyclerView uses a LinearLayoutManager; with any other layout manager no page is
     * ever requested.
     */
    public RequestAdapter(Activity context, List<TripList> files, int colwidth, int colheight, RecyclerView recyclerView) {
        this.mContext = context;
        dataSource = new DataSource(mContext);
        Catlist = files;
        columnWidth = colwidth;
        columnHeight = colheight;
        layoutInflater = LayoutInflater.from(context);
        pref = context.getSharedPreferences("appPref", Context.MODE_PRIVATE);

        imageloader = ImageLoader.getInstance();

        // Images are cached on disk but not in memory, decoded as RGB_565, with the placeholder
        // shown for an empty uri.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(false)
                .showImageForEmptyUri(R.drawable.no_picture)
                .showImageForEmptyUri(R.drawable.no_picture)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        ImageLoader.getInstance().init(config);
        imageloader.init(config);

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager
                    ) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // These are read on every scroll event, however small, so the check below runs
                    // often; the loading flag keeps it from posting duplicate requests.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // For example, with 7 items and last visible position 5, 7 <= 7 holds and a
                    // page is requested.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                            // The listener is called first, then the page is posted with the
                            // current STEP and a fixed limit of 5.
                            get_reguest(STEP + "", "5");

                        }
                        // Set even when no listener is registered, so without one no request is
                        // sent and paging stays blocked until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Called from the request callbacks, or by the owner, so that the next scroll near the end can
     * trigger another page.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = layoutInflater.inflate(R.layout.adp_request, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        TripList trip_list = new TripList();
        trip_list = Catlist.get(i);

        viewHolder.txt_address.setText(trip_list.getAddress().trim());
        viewHolder.txt_date.setText(trip_list.getDate().trim()+"");

        try {
            // The price must be a whole number. For example, "12500" is shown as "12,500 $ ".
            // Anything else is logged and the price view is emptied.
            int trip_price = Integer.parseInt(trip_list.getPrice());
            viewHolder.txt_price.setText(NumberFormat.getNumberInstance(Locale.US).format(trip_price).trim() + " $ ");
        }catch (NumberFormatException ex){
            G.log("Could not parse " + ex);
            viewHolder.txt_price.setText("");
        }

        // Looked up on every bind, keyed by the trip id of this row.
        List<TripList> list_dest = dataSource.getDestinitionList((trip_list.getTrip_id()));

        // Only 1 to 4 destinations are drawn, in rows hidden until their case shows them, on a
        // map reset to its placeholder. With 0 or more than 4, no case matches and the placeholder
        // stays.
        viewHolder.img_map.setImageResource(R.drawable.no_picture);
        // Clearing the tag here means a map still loading for the trip this recycled row showed
        // before fails the tag check in show_image and is dropped, even when no new map is
        // requested.
        viewHolder.img_map.setTag(null);
        viewHolder.lin_address1.setVisibility(View.GONE);
        viewHolder.lin_address2.setVisibility(View.GONE);
        viewHolder.lin_address3.setVisibility(View.GONE);
        viewHolder.lin_address4.setVisibility(View.GONE);
        switch (list_dest.size()) {
            case 0:
                break;
            case 1:
                viewHolder.txt_address1.setText(list_dest.get(0).getAddress().trim());

                trip_list = Catlist.get(i);

                viewHolder.lin_address1.setVisibility(View.VISIBLE);

                // The static map request has one marker at the trip's own first point and one at
                // its destination; %7C is the URL-encoded '|' that separates marker options from
                // the location.
                image_url = "https://maps.googleapis.com/maps/api/staticmap?autoscale=false&size=400x250&maptype=roadmap&key=YOUR_GOOGLE_MAPS_API_KEY&format=png&visual_refresh=true" +
                        "&markers=icon:http://markers.example/admin/marker/0.png%7Cshadow:true%7C" + trip_list.getFirst_lat() + "," + trip_list.getFirst_lng() + "&markers=icon:http://markers.example/admin/marker/11.png%7Cshadow:true%7C" + list_dest.get(0).getFirst_lat() + "," + list_dest.get(0).getFirst_lng() + "";

                show_image(viewHolder.img_map, image_url);
                break;
            case 2:
                viewHolder.txt_address1.setText(list_dest.get(0).getAddress().trim());
                viewHolder.txt_address2.setText(list_dest.get(1).getAddress().trim());

                trip_list = Catlist.get(i);

                viewHolder.lin_address1.setVisibility(View.VISIBLE);
                viewHolder.lin_address2.setVisibility(View.VISIBLE);

                // Same request as the one-destination case, with one more marker for each further
                // destination, each using its own icon number.
                image_url = "https://maps.googleapis.com/maps/api/staticmap?autoscale=false&size=400x250&maptype=roadmap&key=YOUR_GOOGLE_MAPS_API_KEY&format=png&visual_refresh=true" +
                        "&markers=icon:http://markers.example/admin/marker/0.png%7Cshadow:true%7C" + trip_list.getFirst_lat() + "," + trip_list.getFirst_lng() + "" +
                        "&markers=icon:http://markers.example/admin/marker/11.png%7Cshadow:true%7C" + list_dest.get(0).getFirst_lat() + "," + list_dest.get(0).getFirst_lng() + "" +
                        "&markers=icon:http://markers.example/admin/marker/2.png%7Cshadow:true%7C" + list_dest.get(1).getFirst_lat() + "," + list_dest.get(1).getFirst_lng();

                show_image(viewHolder.img_map, image_url);
                break;
            case 3:
                viewHolder.txt_address1.setText(list_dest.get(0).getAddress().trim());
                viewHolder.txt_address2.setText(list_dest.get(1).getAddress().trim());
                viewHolder.txt_address3.setText(list_dest.get(2).getAddress().trim());

                trip_list = Catlist.get(i);

                viewHolder.lin_address1.setVisibility(View.VISIBLE);
                viewHolder.lin_address2.setVisibility(View.VISIBLE);
                viewHolder.lin_address3.setVisibility(View.VISIBLE);

                image_url = "https://maps.googleapis.com/maps/api/staticmap?autoscale=false&size=400x250&maptype=roadmap&key=YOUR_GOOGLE_MAPS_API_KEY&format=png&visual_refresh=true" +
                        "&markers=icon:http://markers.example/admin/marker/0.png%7Cshadow:true%7C" + trip_list.getFirst_lat() + "," + trip_list.getFirst_lng() + "" +
                        "&markers=icon:http://markers.example/admin/marker/11.png%7Cshadow:true%7C" + list_dest.get(0).getFirst_lat() + "," + list_dest.get(0).getFirst_lng() + "" +
                        "&markers=icon:http://markers.example/admin/marker/2.png%7Cshadow:true%7C" + list_dest.get(1).getFirst_lat() + "," + list_dest.get(1).getFirst_lng() + "" +
                        "&markers=icon:http://markers.example/admin/marker/3.png%7Cshadow:true%7C" + list_dest.get(2).getFirst_lat() + "," + list_dest.get(2).getFirst_lng();

                show_image(viewHolder.img_map, image_url);
                break;
            case 4:
                viewHolder.txt_address1.setText(list_dest.get(0).getAddress().trim());
                viewHolder.txt_address2.setText(list_dest.get(1).getAddress().trim());
                viewHolder.txt_address3.setText(list_dest.get(2).getAddress().trim());
                viewHolder.txt_address4.setText(list_dest.get(3).getAddress().trim());

                trip_list = Catlist.get(i);

                viewHolder.lin_address1.setVisibility(View.VISIBLE);
                viewHolder.lin_address2.setVisibility(View.VISIBLE);
                viewHolder.lin_address3.setVisibility(View.VISIBLE);
                viewHolder.lin_address4.setVisibility(View.VISIBLE);

                image_url = "https://maps.googleapis.com/maps/api/staticmap?autoscale=false&size=400x250&maptype=roadmap&key=YOUR_GOOGLE_MAPS_API_KEY&format=png&visual_refresh=true" +
                        "&markers=icon:http://markers.example/admin/marker/0.png%7Cshadow:true%7C" + trip_list.getFirst_lat() + "," + trip_list.getFirst_lng() + "" +
                        "&markers=icon:http://markers.example/admin/marker/11.png%7Cshadow:true%7C" + list_dest.get(0).getFirst_lat() + "," + list_dest.get(0).getFirst_lng() + "" +
                        "&markers=icon:http://markers.example/admin/marker/2.png%7Cshadow:true%7C" + list_dest.get(1).getFirst_lat() + "," + list_dest.get(1).getFirst_lng() + "" +
                        "&markers=icon:http://markers.example/admin/marker/3.png%7Cshadow:true%7C" + list_dest.get(2).getFirst_lat() + "," + list_dest.get(2).getFirst_lng() + "" +
                        "&markers=icon:http://markers.example/admin/marker/4.png%7Cshadow:true%7C" + list_dest.get(3).getFirst_lat() + "," + list_dest.get(3).getFirst_lng();

                show_image(viewHolder.img_map, image_url);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows Catlist, which grows as pages are appended.
        return Catlist.size();
    }

    /**
     * Posts step, limit and the stored user id. On success it appends the trips to Catlist, stores
     * trips and destinations, moves STEP forward by 5 and refreshes the whole list.
     */
    private void get_reguest(String step, String limit) {

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://app.rideapp.example/index.php/webservice/get_requests_driver", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    G.log(response);

                    JSONObject data_from_api = new JSONObject(response);

                    // A missing array throws here, before anything is added, and the catch tells
                    // the user and clears loading so that scrolling can try the same step again.
                    JSONArray jsonArray = data_from_api.getJSONArray("trip");
                    JSONArray jsonArray_destinition = data_from_api.getJSONArray("destinition");

                    List<TripList> tripLists = new ArrayList<>();
                    List<TripList> tripLists_dest = new ArrayList<>();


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
                        // Each trip goes both to the on-screen list and to the batch that is
                        // stored below.
                        Catlist.add(t);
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

                    // Destinations are stored before the refresh because binding reads them back
                    // from DataSource by trip id.
                    dataSource.InsertDestinitionList(tripLists_dest);

                    // STEP advances only here, after a page has parsed, so a failed page is
                    // requested again at the same step.
                    STEP += 5;
                    notifyDataSetChanged();

                    // Only a page of more than 3 trips clears loading. A page of 3 or fewer, such
                    // as a short last page, leaves it set and stops further paging.
                    if (tripLists.size() > 3)
                        setLoaded();
                } catch (Exception e) {
                    // Any parse or storage error lands here. Trips added to Catlist before the
                    // failure stay in it, but the list is not refreshed.
                    G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                    setLoaded();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String error_msg = "شبکه با اشکال روبرو است . کمی بعد امتحان کنید";
                G.toast(error_msg);
                // A network failure clears loading as well, so the next scroll near the end
                // retries the same step.
                setLoaded();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("step", step);
                params.put("limit", limit);
                // Sends "0" when no user id is stored.
                params.put("user", pref.getString("userid", "0") + "");

                return params;
            }
        };
        int socketTimeout = 10000;
        // Each attempt waits up to 10 seconds. Volley retries once with a backoff multiplier of 1,
        // so the retry also waits 10 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        jsonObjReq.setRetryPolicy(policy);

        // Adding request to request queue
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Uses Volley's image loader and cache, not the universal image loader set up in the
     * constructor. The view is tagged with the url, so a map that arrives after the row was bound
     * to another trip is not shown.
     */
    private void show_image(final ImageView imageward, String url) {

        imageward.setTag(url);
        com.android.volley.toolbox.ImageLoader imageLoader = G.getInstance().getImageLoader();
        imageLoader.get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed map only logs, so the row keeps the placeholder set during binding.
                Log.e("ResultTaxi show image:", "Image Load Error: " + volleyError.getMessage());
            }

            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer imageContainer, boolean b) {
                // Volley's loader can first call this with a null bitmap while the image is still
                // being fetched and call it again once the bitmap is ready; the null call is
                // skipped.
                if (imageContainer.getBitmap() != null && url.equals(imageward.getTag())) {
                    imageward.setImageBitmap(imageContainer.getBitmap());
                }
            }
        });
    }

    /**
     * Looks up every row view once when the holder is created, so binding only sets values and
     * visibility on them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_address,txt_address1, txt_address2,txt_address3,txt_address4, txt_date, txt_price;
        ImageView img_map;
        LinearLayout lin_adapter_trip,lin_address1,lin_address2,lin_address3,lin_address4;

        public ViewHolder(View itemView) {
            super(itemView);
            img_map = (ImageView) itemView.findViewById(R.id.img_map);
            txt_address = (TextView) itemView.findViewById(R.id.txt_address);
            txt_address1 = (TextView) itemView.findViewById(R.id.txt_address1);
            txt_address2 = (TextView) itemView.findViewById(R.id.txt_address2);
            txt_address3 = (TextView) itemView.findViewById(R.id.txt_address3);
            txt_address4 = (TextView) itemView.findViewById(R.id.txt_address4);
            txt_date = (TextView) itemView.findViewById(R.id.txt_date);
            txt_price = (TextView) itemView.findViewById(R.id.txt_price);

            lin_adapter_trip = (LinearLayout) itemView.findViewById(R.id.lin_adapter_trip);
            lin_address1 = (LinearLayout) itemView.findViewById(R.id.lin_address1);
            lin_address2 = (LinearLayout) itemView.findViewById(R.id.lin_address2);
            lin_address3 = (LinearLayout) itemView.findViewById(R.id.lin_address3);
            lin_address4 = (LinearLayout) itemView.findViewById(R.id.lin_address4);

        }
    }

    /**
     * Called when paging triggers, just before the adapter posts its own request; the adapter
     * loads the page itself, so an implementation only needs to react.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
