/*
 * Binds trip request rows to list items, loads more pages while scrolling, and accepts a request
 * the driver taps. The constructor attaches a scroll listener. Once the last visible row is within
 * two of the end, that listener posts the next step offset and appends the returned rows to the
 * shared list. The loading flag stops further page requests until an error, a parse failure or a
 * page of more than three rows clears it. Tapping a row copies its fields into adapter fields and
 * asks for confirmation; on yes, an AsyncTask posts the request id and the stored driver id, and
 * an "ok" status opens StartTripActivity.
 */
package ir.taltelor.driver.eghtesadi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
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
import ir.taltelor.driver.trip_online.StartTripActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list it was given by reference, so rows appended by later pages also appear in the
 * caller's list; item views are inflated from adapter_eghtesadi.
 */
public class EghtesadiAdapter  extends RecyclerView.Adapter<EghtesadiAdapter.ViewHolder> {
    private Context mContext;
    List<TripList> Catlist;
    int columnWidth, columnHeight;
    private LayoutInflater layoutInflater;
    private DisplayImageOptions options;
    private ImageLoader imageloader;
    SweetAlertDialog pDialog;
    SharedPreferences pref;
    /**
     * Hold the values of the last tapped row; onClick sets them and LongOperation_trip reads them
     * later when it builds the body and the intent.
     */
    String address1,address2,price,back;
    String tripid;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * How near the end the next page is requested: with 10 items and the last visible at position
     * 8, 10 <= 8 + 2 starts a fetch.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a page is requested until setLoaded runs; while it is set, scrolling
     * requests nothing.
     */
    private boolean loading;
    /**
     * Offset sent as step for the next page; starts at 6 and grows by 5 after each response that
     * parses.
     */
    private int STEP = 6;

    /**
     * recyclerView must already have its layout manager when this runs, because paging is wired up
     * only if that manager is a LinearLayoutManager.
     */
    public EghtesadiAdapter(Activity mContext, List<TripList> Catlist, int column_width,
                            int column_height,RecyclerView recyclerView) {
        this.mContext = mContext;
        this.Catlist = Catlist;
        this.columnWidth = column_width;
        this.columnHeight = column_height;
        layoutInflater = LayoutInflater.from(mContext);
        pref = mContext.getSharedPreferences("appPref", Context.MODE_PRIVATE);

        imageloader = ImageLoader.getInstance();
        this.options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(false)
                .showImageForEmptyUri(R.drawable.no_picture)
                .showImageForEmptyUri(R.drawable.no_picture)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        ImageLoader.getInstance().init(config);
        imageloader.init(config);

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager
                                    .getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Checked on every scroll event, small ones included; the loading flag
                            // keeps it from firing again while a page is pending.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    // The listener is told first, then the adapter itself issues
                                    // the request with the current STEP and a limit of 5.
                                    onLoadMoreListener.onLoadMore();
                                    get_reguest(STEP + "", "5");
                                }
                                // Set even when no listener is present, so without one paging
                                // stays off until setLoaded is called.
                                loading = true;
                            }
                        }
                    });
        }

    }

    /**
     * Turns paging back on; the page callbacks call it, and a caller may call it too.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(
            OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_eghtesadi, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        TripList _category = new TripList();
        _category = Catlist.get(position);

        holder.txt_date.setText(_category.getDate());
        holder.txt_first_address.setText(_category.getAddress());
        holder.txt_second_address.setText(_category.getAddress2());
        // String.matches needs the whole value to match, so only exactly "1" selects the first
        // label; any other value gets the second, including an empty one from a missing field.
        if (_category.getService().matches("1")) {
            holder.txt_service.setText("سرویس اقتصادی");
        } else {
            holder.txt_service.setText("سرویس سرعتی");
        }
        if (_category.getBack().matches("1")) {
            holder.txt_back.setText("دارد");
        } else {
            holder.txt_back.setText("ندارد");
        }
        holder.txt_status.setText("change from server");

        try {
            // Locale.US gives ASCII digits with comma grouping on any device, e.g. "150000"
            // becomes "150,000". An empty or non-integer price, or one above Integer.MAX_VALUE,
            // throws, and the text is emptied.
            holder.txt_price.setText(NumberFormat.getNumberInstance(Locale.US)
                    .format(Integer.parseInt(_category.getPrice())) + " تومان ");
        } catch (NumberFormatException nfe) {
            G.log("Could not parse " + nfe);
            holder.txt_price.setText("");
        }
        holder.lin_adapter_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TripList _category1 = new TripList();
                // position is the index captured at bind time; the row is read again from Catlist
                // on click, so the dialog uses that index's current data.
                _category1 = Catlist.get(position);
                tripid=_category1.getTripid();
                address1=_category1.getAddress();
                address2=_category1.getAddress2();
                price=_category1.getPrice();
                back=_category1.getBack();
                G.toast(tripid);
                // Loaded from assets on every tap and applied to the dialog's text.
                Typeface yekan = Typeface.createFromAsset(G.currentActivity.getAssets(),
                        "fonts/yekan.ttf");

                new MaterialDialog.Builder(G.currentActivity)
                        .title("قبول سفر")
                        .content("آیا مطمئن هستید که میخواهید این درخواست را انجام دهید ؟")
                        .itemsGravity(GravityEnum.CENTER)
                        .titleGravity(GravityEnum.START)
                        .typeface(yekan,yekan)
                        .positiveText("بله")
                        .negativeText("خیر")
                        .autoDismiss(false)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The dialog closes either way; with no network nothing is sent.
                                if (network()){
                                    new LongOperation_trip().execute("https://api.driver.example/index.php/webservice/get_accept_eghtesadi_request");
                                }else{
                                    G.toast("خطا در اتصال به اینترنت");
                                }
                                dialog.dismiss();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return Catlist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_back;
        TextView txt_service;
        TextView txt_status;
        TextView txt_date;
        TextView txt_first_address;
        TextView txt_second_address;
        TextView txt_price;
        LinearLayout lin_adapter_trip;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_back = (TextView) itemView.findViewById(R.id.txt_back);
            txt_service = (TextView) itemView.findViewById(R.id.txt_service);
            txt_status = (TextView) itemView.findViewById(R.id.txt_status);
            txt_date = (TextView) itemView.findViewById(R.id.txt_date);
            txt_first_address = (TextView) itemView.findViewById(R.id.txt_first_address);
            txt_second_address = (TextView) itemView.findViewById(R.id.txt_second_address);
            txt_price = (TextView) itemView.findViewById(R.id.txt_price);
            lin_adapter_trip = (LinearLayout) itemView.findViewById(R.id.lin_adapter_trip);

        }

    }

    /**
     * Same test as the activity's, using this adapter's context: connected or connecting counts as
     * available.
     */
    private boolean network() {
        ConnectivityManager connManager = (ConnectivityManager) mContext.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    // Loads the next page of requests when the list is scrolled to its end
    private void get_reguest(final String step, final String limit) {
        final String url = "https://api.driver.example/index.php/webservice/get_eghtesadi_requests";
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    G.log(response);
                    JSONObject obj = new JSONObject(response);
                    // A reply without a "trip" array gives null here; the loop then throws, and
                    // the catch below handles it.
                    JSONArray jArr = obj.optJSONArray("trip");
                    List<TripList> list = new ArrayList<TripList>();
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
                        list.add(row);
                        // Rows go straight into Catlist; list only counts this page for the size
                        // check below.
                        Catlist.add(row);
                    }
                    STEP = STEP + 5;
                    // Rebinds every row, not just the appended range.
                    notifyDataSetChanged();


                    // A page of 3 rows or fewer leaves loading set, so further scrolling requests
                    // no more pages. An exception while parsing is told to the user and clears
                    // loading, so that scrolling can try the same offset again.
                    if (list.size() > 3) {
                        setLoaded();
                    }


                } catch (Exception e) {
                    G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                    setLoaded();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                // Clearing loading lets the next scroll retry with the same STEP, because STEP
                // only advances after a parsed response.
                setLoaded();


            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("step", step);
                params.put("limit", limit);
                return params;
            }
        };

        // Same policy as the first fetch: 10 s timeout and one retry that waits up to 20 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /**
     * Runs the accept call. onPreExecute shows a blocking progress dialog and builds the form body
     * on the main thread, doInBackground posts it, and onPostExecute closes the dialog and acts on
     * the reply.
     */
    private class LongOperation_trip extends AsyncTask<String, Void, Void> {
        private String Content;
        /**
         * Stays null on success; a message here makes onPostExecute show it instead of parsing
         * Content.
         */
        private String Error = null;
        String data = "";

        @Override
        protected void onPreExecute() {

            pDialog = new SweetAlertDialog(G.currentActivity, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText("کمی صبر کنید");
            pDialog.setCancelable(false);
            pDialog.show();
            try {
                // Only the key names pass through URLEncoder and the values are appended
                // unchanged, so tripid "42" and userid "7" give "&request_id=42&driverid=7".
                data +=
                        "&" + URLEncoder.encode("request_id", "UTF-8") + "=" +
                                tripid;
                data +=
                        "&" + URLEncoder.encode("driverid", "UTF-8") + "=" +
                                pref.getString("userid", "");

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... uri) {
            BufferedReader reader = null;

            // Send data
            try {

                // Defined URL  where to send data
                URL url = new URL(G.url(uri[0]));

                // Send POST data request

                URLConnection conn = url.openConnection();
                // Enabling output makes the connection send the body; for an HTTP URL this also
                // turns the request into a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                // Get the server response

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append("" + line);

                }

                // Append Server Response To Content String
                Content = sb.toString();
                Log.i("content_image", Content);
            } catch (Exception ex) {
                // Any failure is reported through Error, and Content stays null in that case. An
                // exception without a message is reported by its name.
                Error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            } finally {
                try {
                    // reader is still null when the failure came before the reply was opened; the
                    // exception that follows is ignored here, as is any exception from closing.
                    reader.close();

                } catch (Exception ex) {
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void unused) {

            // onPostExecute runs on the main thread after doInBackground, and the progress dialog
            // is closed before any result is shown.
            pDialog.dismiss();

            if (Error != null) {

                Log.i("Error", Error);

                Toast.makeText(mContext, Error,
                        Toast.LENGTH_LONG).show();


            } else {
                try {

                    JSONObject jObj = new JSONObject(Content);
                    // The status must be exactly "ok"; any other status shows the server's
                    // message.
                    if (jObj.getString("status").matches("ok")){
                        // The address, price and back values come from the fields set at tap time,
                        // the coordinates and req_id from this reply. A missing key throws
                        // JSONException, and then nothing opens.
                        Intent intent = new Intent(G.context,StartTripActivity.class);
                        intent.putExtra("first_address",address1);
                        intent.putExtra("second_address",address2);
                        intent.putExtra("price",price);
                        intent.putExtra("back",back);
                        intent.putExtra("firstlat",jObj.getString("lat1"));
                        intent.putExtra("firstlng",jObj.getString("lng1"));
                        intent.putExtra("req_id",jObj.getString("req_id"));
                        intent.putExtra("trip_online_id",tripid);
                        G.currentActivity.startActivity(intent);

                    }else{
                        Toast.makeText(mContext, jObj.getString("message"),
                                Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        }
    }


    /**
     * Called by the scroll handler before each page request; the adapter only requests further
     * pages while one is set.
     */
    public interface OnLoadMoreListener {
         void onLoadMore();
    }
}
