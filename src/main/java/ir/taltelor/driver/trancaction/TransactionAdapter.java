/*
 * Shows a driver's credit transactions in a RecyclerView and fetches more pages from a web service
 * as the user scrolls near the end. The constructor attaches a scroll listener when the layout
 * manager is a LinearLayoutManager. Once the last visible item is within visibleThreshold of the
 * end and loading is false, the listener notifies the OnLoadMoreListener, posts a request through
 * get_reguest and sets loading. The response handler parses the JSON into TransactionList rows,
 * appends them to Catlist, advances STEP and refreshes the view, and setLoaded reopens paging.
 * onBindViewHolder builds each row's colored text from its kind with append_to_textview and price.
 */
package ir.taltelor.driver.trancaction;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.database.DataSource;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {


    /**
     * Holds the same Activity as context; colors and the request-time preferences are read through
     * it.
     */
    private Context mContext;

    /**
     * Held by reference, so rows appended by each response also land in the list the caller passed
     * in.
     */
    List<TransactionList> Catlist;

    int columnWidth, columnHeight;

    Activity context;

    private LayoutInflater layoutInflater;

    SharedPreferences pref;

    DataSource dataSource;
    private ImageLoader imageloader;

    private DisplayImageOptions options;

    String pruduct_id;

    String kind;

    /**
     * True while a page request is outstanding; it blocks further load triggers until setLoaded
     * clears it.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    private int lastVisibleItem, totalItemCount;
    /**
     * A load starts when the last visible position plus 2 reaches the item count: with 10 items,
     * position 8 becoming visible triggers it (10 <= 8 + 2).
     */
    private int visibleThreshold = 2;
    /**
     * Sent as the step parameter; it starts at 6 and grows by 5 after each response whose array
     * parsed, so requests go out with 6, 11, 16.
     */
    private int STEP = 6;


    /**
     * The scroll listener is attached only for a LinearLayoutManager; with any other layout
     * manager no further pages are ever requested.
     */
    public TransactionAdapter(Activity mContext, List<TransactionList> list, int columnWidth, int columnHeight, RecyclerView recyclerView) {

        this.mContext = mContext;
        this.Catlist = list;
        this.columnWidth = columnWidth;
        this.columnHeight = columnHeight;
        this.context = mContext;


        this.layoutInflater = LayoutInflater.from(mContext);

        pref = mContext.getSharedPreferences("appPref", Context.MODE_PRIVATE);

        dataSource = new DataSource(mContext);

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // Both counts are read again on every scroll event, so rows appended
                            // by earlier pages are included.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Without the loading check, every scroll event near the end would
                            // send another request while one is still pending.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                    // Sends the current STEP as the step and "5" as the limit; the
                                    // request is sent only when a listener is set.
                                    get_reguest(STEP + "", "5");
                                }
                                // This is outside the listener check, so with no listener loading
                                // still becomes true and stays so until setLoaded is called.
                                loading = true;
                            }
                        }
                    });
        }

    }



    /**
     * Holds the date and title views and the row layout found in adp_transaction.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_title, txt_date;
        LinearLayout lin_adapter_transaction;

        public ViewHolder(View itemView) {
            super(itemView);

            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_date = (TextView) itemView.findViewById(R.id.txt_date);
            lin_adapter_transaction = (LinearLayout) itemView.findViewById(R.id.lin_adapter_transaction);

        }
    }

    /**
     * attachToRoot is false so that the RecyclerView itself adds the row to its parent.
     */
    @Override
    public TransactionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adp_transaction, parent, false);
        return new TransactionAdapter.ViewHolder(view);
    }

    /**
     * Replaces the date line with date_en in white, then rebuilds the title from the row's kind:
     * an amount line (red for decreases), a new-credit line and the payment code.
     */
    @Override
    public void onBindViewHolder(TransactionAdapter.ViewHolder holder, int position) {

        TransactionList Catlistr = new TransactionList();
        Catlistr = Catlist.get(position);

        append_to_textview(holder.txt_date, Catlistr.getDate_en(), R.color.white, true);

        // String.matches needs the whole kind to equal the pattern, so "10" matches neither "1"
        // nor "0". Kinds 0 and 1 show driver_price and the rest show price. Any other kind leaves
        // txt_title empty, not with the text of the row this recycled view showed before.
        holder.txt_title.setText("");
        // Kinds 0 and 1 format driver_price; getKind must not be null here or matches throws.
        if(Catlistr.getKind().matches("0")){

            // Passing clear as true on the first append makes each branch start from an empty
            // title on its own.
            append_to_textview(holder.txt_title, price(Catlistr.getDriver_price()) + "Decrease Credit ", R.color.text_red, true);
            append_to_textview(holder.txt_title, "  for  ", R.color.black, false);
            append_to_textview(holder.txt_title, " Travel commissions  ", R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, "New credit ", R.color.black, false);
            append_to_textview(holder.txt_title, price(Catlistr.getNew_credit()), R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, Catlistr.getPeymentcode(), R.color.text_blue, false);



        }else if(Catlistr.getKind().matches("1")){
            // Same layout as kind 0 but in the enable color for an increase.
            append_to_textview(holder.txt_title, price(Catlistr.getDriver_price()) + "Increase Credit ", R.color.cardview_enable, true);
            append_to_textview(holder.txt_title, "  for   ", R.color.black, false);
            append_to_textview(holder.txt_title, " Credit travel  ", R.color.black, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, "New credit ", R.color.black, false);
            append_to_textview(holder.txt_title, price(Catlistr.getNew_credit()), R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, Catlistr.getPeymentcode(), R.color.text_blue, false);

        }else if(Catlistr.getKind().matches("10")){
            // This and the following kinds format price instead of driver_price.
            append_to_textview(holder.txt_title, price(Catlistr.getPrice())+ "Increase Credit ", R.color.cardview_enable, true);
            append_to_textview(holder.txt_title, " / ", R.color.black, false);
            append_to_textview(holder.txt_title, " درگاه بانکی ", R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, "New credit  : ", R.color.black, false);
            append_to_textview(holder.txt_title, price(Catlistr.getNew_credit()), R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title,Catlistr.getPeymentcode(), R.color.text_blue, false);

        }else if(Catlistr.getKind().matches("20")){
            // Kind 20 is shown as a decrease in red with several fixed text pieces before the new
            // credit.
            append_to_textview(holder.txt_title, price(Catlistr.getPrice())+ "Decrease Credit ", R.color.text_red, true);
            append_to_textview(holder.txt_title, "  به جهت امور مالی   ", R.color.black, false);
            append_to_textview(holder.txt_title, " که به صورت  ", R.color.black, false);
            append_to_textview(holder.txt_title, " پایا به پایا   ", R.color.text_blue, false);
            append_to_textview(holder.txt_title, "به حساب شبا شما پرداخت شد .  ", R.color.black, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, "New credit  : ", R.color.black, false);
            append_to_textview(holder.txt_title, price(Catlistr.getNew_credit()), R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, Catlistr.getPeymentcode(), R.color.text_blue, false);


        }else if(Catlistr.getKind().matches("3")){
            // Kind 3 is an increase in the enable color.
            append_to_textview(holder.txt_title, price(Catlistr.getPrice())+ "Increase Credit ", R.color.cardview_enable, true);
            append_to_textview(holder.txt_title, " for ", R.color.black, false);
            append_to_textview(holder.txt_title, " Support   ", R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, "New credit  : ", R.color.black, false);
            append_to_textview(holder.txt_title, price(Catlistr.getNew_credit()), R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, Catlistr.getPeymentcode(), R.color.text_blue, false);

        }else if(Catlistr.getKind().matches("4")){
            // Kinds 4 and 5 add two line breaks before the new-credit line; the other kinds add
            // one.
            append_to_textview(holder.txt_title, price(Catlistr.getPrice())+ "Increase Credit ", R.color.cardview_enable, true);
            append_to_textview(holder.txt_title, " from  ", R.color.black, false);
            append_to_textview(holder.txt_title, " Managment   ", R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, "New credit  : ", R.color.black, false);
            append_to_textview(holder.txt_title, price(Catlistr.getNew_credit()), R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, Catlistr.getPeymentcode(), R.color.text_blue, false);

        }else if(Catlistr.getKind().matches("5")){
            // Kind 5 is a decrease in red.
            append_to_textview(holder.txt_title, price(Catlistr.getPrice())+ "Decrease Credit ", R.color.text_red, true);
            append_to_textview(holder.txt_title, " / ", R.color.black, false);
            append_to_textview(holder.txt_title, " Managment ", R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, "New credit  : ", R.color.black, false);
            append_to_textview(holder.txt_title, price(Catlistr.getNew_credit()), R.color.text_blue, false);
            append_to_textview(holder.txt_title, "\n", R.color.black, false);
            append_to_textview(holder.txt_title, Catlistr.getPeymentcode(), R.color.text_blue, false);

        }
    }

    /**
     * Parses the amount as a double, formats it with US grouping and appends " $ ": "1234567"
     * gives "1,234,567 $ " and "12.5" gives "12.5 $ ". A null argument throws NullPointerException
     * and an empty or non-numeric one throws NumberFormatException; neither is caught, so binding
     * such a row fails.
     */
    private String price(String pricess){

        Double doubleee = Double.parseDouble(pricess);
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        String yourFormattedString = "" + DecimalFormat.getNumberInstance(Locale.US).format(doubleee);
        return   yourFormattedString + " $ ";
    }

    @Override
    public int getItemCount() {
        // Includes rows appended by earlier responses, since they are added to this same list.
        return Catlist.size();
    }



    /**
     * Returns true only when an active network exists and is connected or connecting; it returns
     * false when there is no active network.
     */
    private boolean network() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        return activeNetworkInfo != null
                && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Posts step, limit and the stored userid to the transaction endpoint through the request
     * queue from G. A parsed response appends rows; a failure shows a toast and clears loading.
     */
    private void get_reguest(final String step, final String limit) {
        // Tag used to cancel the request
        String cancel_req_tag = "json_obj_req";
        String url = "https://app.example/index.php/webservice/get_transaction";

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        try {

                            G.log(STEP + "==>" + response);

                            // A body that is not a JSON object throws here and goes to the catch
                            // path.
                            JSONObject obj = new JSONObject(response);
                            // optJSONArray returns null when "transaction" is missing or is not an
                            // array. The loop then throws, and the catch below logs the exception
                            // and, as after a network error, tells the user and clears loading.
                            JSONArray obj_newlist = obj.optJSONArray("transaction");
                            List<TransactionList> tagsList = new ArrayList<TransactionList>();
                            for (int i = 0; i < obj_newlist.length(); i++) {
                                JSONObject in_obj = obj_newlist.getJSONObject(i);

                                TransactionList catItem = new TransactionList();

                                // Every field is read with optString, so a missing key becomes an
                                // empty string rather than null.
                                catItem.setId(in_obj.optString("id"));
                                catItem.setDate(in_obj.optString("date"));
                                catItem.setKind(in_obj.optString("kind"));
                                catItem.setPrice(in_obj.optString("price"));
                                catItem.setAjans_price(in_obj.optString("ajans_price"));
                                catItem.setDriver_price(in_obj.optString("driver_price"));
                                catItem.setTak30net_price(in_obj.optString("tak30net_price"));
                                catItem.setCode(in_obj.optString("code"));
                                catItem.setPeymentcode(in_obj.optString("peymentcode"));
                                catItem.setNew_credit(in_obj.optString("new_credit"));
                                catItem.setDate_en(in_obj.optString("date_en"));
                                catItem.setTaxi_tel_name(in_obj.optString("taxi_tel_name"));

                                tagsList.add(catItem);
                                // Rows go straight into the adapter's list; tagsList only counts
                                // how many this page returned.
                                Catlist.add(catItem);
                            }
                            STEP = STEP + 5;
                            // This refreshes the whole list, and only now do the appended rows
                            // appear.
                            notifyDataSetChanged();

                            // Loading is cleared only when more than 3 rows came back; a page of 0
                            // to 3 rows leaves loading true, so later scrolling sends no more
                            // requests.
                            if (tagsList.size() > 3)
                                setLoaded();


                        } catch (Exception e) {
                            G.log(e.toString());
                            G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                            setLoaded();
                        }
                    }
                }, new Response.ErrorListener() {

            // Any Volley failure, including a timeout after the last retry, clears loading, so the
            // next scroll near the end tries again.
            @Override
            public void onErrorResponse(VolleyError error) {

                G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                setLoaded();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Preferences are read again at send time, so a userid stored after construction
                // is used.
                SharedPreferences pref = mContext
                        .getSharedPreferences("appPref", Context.MODE_PRIVATE);

                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // step and limit are the strings passed to get_reguest; userid falls back to an
                // empty string when none is stored.
                params.put("step", step);
                params.put("limit", limit);
                params.put("userid", pref.getString("userid", ""));


                return params;
            }
        };

        // Each attempt waits 10 seconds, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        G.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    }

    /**
     * Public, so code outside the adapter can also reopen paging after loading was left set.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Without a listener, the scroll trigger sends no request.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called from onScrolled on the UI thread, just before the adapter sends its own page request.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Builds a display string from two inputs. The weekday comes from date_far parsed as
     * yyyy-MM-dd, while year, month, day, hour and minute are split out of date_that, which is
     * read as "Y/M/D h:m".
     */
    private String beautiful_date(String date_far,String date_that) {
        String year = "";
        String month = "";
        String day = "";
        String hour = "";
        String min = "";



        // With fewer than three slash-separated parts, all five fields stay empty.
        if (date_that.split("/").length > 2) {


            year +=date_that.split("/")[0];
            month +=date_that.split("/")[1];
            day +=date_that.split("/")[2].split(" ")[0];

        }
        if (date_that.split("/").length > 2) {
            // The hour is the text after the first space and before the first colon; min is the
            // text after the first colon. A date_that with slashes but no space or colon throws
            // ArrayIndexOutOfBoundsException here.
            hour +=date_that.split(":")[0].split(" ")[1];
            min +=date_that.split(":")[1];

        }



        Date dateSpe = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // If parsing fails, dateSpe keeps the current time, so the weekday shown is today's.
            dateSpe = formatter.parse(date_far);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        Calendar cal = new GregorianCalendar();
        cal.setTime(dateSpe);

        String weekdayName = "";

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        G.log(dayOfWeek + "*****************------------");

        // Each weekday maps to a fixed English name; any other value gives blanks.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                weekdayName = "Sunday ";
                break;
            case Calendar.MONDAY:
                weekdayName = "Monday ";
                break;
            case Calendar.TUESDAY:
                weekdayName = "Tuesday  ";
                break;
            case Calendar.WEDNESDAY:
                weekdayName = "Wednesday ";
                break;
            case Calendar.THURSDAY:
                weekdayName = "Thursday ";
                break;
            case Calendar.FRIDAY:
                weekdayName = "Friday ";
                break;
            case Calendar.SATURDAY:
                weekdayName = "Saturday ";
                break;
            default:
                weekdayName = "  ";
        }

        int dayDu = 0;

        try {
            // An empty or non-numeric year leaves dayDu at 0, so the year shown becomes -1300.
            dayDu = Integer.parseInt(year);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }

        // For example, a year of 1400 is shown as 100.
        dayDu = dayDu - 1300;


        String mont = month_name(month);

        // The order is weekday, day, month name, shortened year, a fixed label, then minute before
        // hour.
        String day_go = "   " + weekdayName;
        day_go = day_go + " ";
        day_go = day_go + day;
        day_go = day_go + " ";
        day_go = day_go + mont;
        day_go = day_go + " ";
        day_go = day_go + dayDu;
        day_go = day_go + " - ";
        day_go = day_go + "ساعت ";
        day_go = day_go + min;
        day_go = day_go + " : ";
        day_go = day_go + hour;

        return day_go;

    }


    /**
     * Parses the month with parseInt, so "05" and "5" both give 5, and returns a fixed name for 1
     * to 12.
     */
    private String month_name(String month) {

        int month_int = 0;

        try {
            month_int = Integer.parseInt(month);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }


        switch (month_int) {

            case 1:
                return "فروردین";

            case 2:
                return "اردیبهشت";

            case 3:
                return "خرداد";

            case 4:
                return "تیر";

            case 5:
                return "مرداد";

            case 6:
                return "شهریور";

            case 7:
                return "مهر";

            case 8:
                return "آبان";

            case 9:
                return "آذر";

            case 10:
                return "دی";

            case 11:
                return "بهمن";

            case 12:
                return "اسفند";


        }

        // Out-of-range or unparsable months give an empty name.
        return "";

    }

    /**
     * Colors the whole of full_text with the given color resource and appends it, so repeated
     * calls build one multi-colored text. When clear is true the view is emptied first.
     */
    private void append_to_textview(TextView tv,String full_text, int text_color_id,boolean clear) {
    if(clear)
        tv.setText("");
        // The span covers index 0 to the text length, so an empty string adds nothing.
        Spannable span = new SpannableString(full_text);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, text_color_id)),0,span.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(span);
    }


}
