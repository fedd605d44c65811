/*
 * Shows a driver's account credit and lets them choose or type a top-up amount. onCreate sets the
 * static context, initialises Hawk storage and calls define, which binds the views, sizes the
 * amount cards from the screen width and wires six preset cards that fill the amount field and
 * highlight themselves through change_color. Each onStart checks connectivity and, if online, runs
 * LongOperation. That task posts the stored driver id to the driver-info endpoint on a background
 * thread, then back on the UI thread shows the returned credit or a toast with the error. Static
 * fields hold the context, preferences and list views these methods share.
 */
package ir.taltelor.driver.dargah;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orhanobut.hawk.Hawk;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.trip.VerticalSpaceItemDecoration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DargahActivity extends AppCompatActivity {
    EditText edt_etebar;
    LinearLayout drawer_layout;
    LinearLayout lin_main_etebar;
    LinearLayout lin_dargah_etebar;

    /**
     * Six clickable preset rows; each click writes its amount into edt_etebar and highlights the
     * matching card and label.
     */
    LinearLayout txt_5, txt_10, txt_15,
            txt_20, txt_30, txt_40;
    TextView txt_etebar, btn_etebar;
    /**
     * Rows inside the preset cards; define sets each height to one sixth of the screen width.
     */
    LinearLayout lin5, lin10, lin15,
            lin20, lin30, lin40;
    /**
     * Amount labels inside the preset cards: white while their card is selected, reset to black by
     * change_color.
     */
    TextView txt_51, txt_101, txt_151,
            txt_201, txt_301, txt_401;

    /**
     * Cards behind the presets: btn_enable colour when selected, white otherwise.
     */
    CardView cv5, cv10, cv15,
            cv20, cv30, cv40;

    CardView btn_enable_price;
    boolean etebar = true;


    String price;
    FloatingActionButton fab;
    @Override
    protected void onStart() {
        super.onStart();
        // context is assigned in onCreate, which always runs before onStart, so it is set here.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            // A new task is built on every start because an AsyncTask instance can execute only
            // once; running from onStart means returning to this screen refreshes the credit.
            LongOperation task = new LongOperation();
            String page = "https://driver-api.example/index.php/api/apiDriver/getDriverInfo";
            task.execute(page);
        } else {
            Toast toast = Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dargah);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // context must be set before Hawk.init and define, since both read it.
        context = this;
        G.currentActivity = this;
        // Hawk must be initialised before LongOperation.onPreExecute reads DRIVER_ID; onStart
        // follows onCreate, so that order holds.
        Hawk.init(context).build();
        define();
        fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens a fresh instance of this same activity on top of the current one.
                Intent intent = new Intent(DargahActivity.this, DargahActivity.class);
                startActivity(intent);
            }
        });
        // A caller can prefill the amount; Bundle.getInt returns 0 when count_money is absent, so
        // extras without that key show "0".
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            getIntent().getExtras();
            int count_money = bundle.getInt("count_money");
            edt_etebar.setText(count_money+"");
        }
        btn_etebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageView imgRemove = (ImageView) findViewById(R.id.img_remove);
        imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes this screen and returns to the previous activity.
                finish();
            }
        });
    }
    private void define(){
        pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        drawer_layout = (LinearLayout)findViewById(R.id.drawer_layout);
        lin_main_etebar = (LinearLayout)findViewById(R.id.lin_main_etebar);
        lin_dargah_etebar = (LinearLayout)findViewById(R.id.lin_dargah_etebar);
        drawer_layout.setVisibility(View.GONE);
        txt_5 = (LinearLayout)findViewById(R.id.txt_5);
        txt_10 = (LinearLayout)findViewById(R.id.txt_10);
        txt_15 = (LinearLayout)findViewById(R.id.txt_15);
        txt_20 = (LinearLayout)findViewById(R.id.txt_20);
        txt_30 = (LinearLayout)findViewById(R.id.txt_30);
        txt_40 = (LinearLayout)findViewById(R.id.txt_40);
        lin5 = (LinearLayout)findViewById(R.id.lin5);
        lin10 = (LinearLayout)findViewById(R.id.lin10);
        lin15 = (LinearLayout)findViewById(R.id.lin15);
        lin20 = (LinearLayout)findViewById(R.id.lin20);
        lin30 = (LinearLayout)findViewById(R.id.lin30);
        lin40 = (LinearLayout)findViewById(R.id.lin40);
        txt_etebar = (TextView)findViewById(R.id.txt_etebar);
        edt_etebar = (EditText)findViewById(R.id.edt_etebar);
        btn_etebar = (TextView)findViewById(R.id.btn_etebar);
        // mutate() gives this field its own drawable state, so the white tint does not spread to
        // other views sharing the same background drawable.
        edt_etebar.getBackground().mutate().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        Typeface custom_font = Typeface.createFromAsset(G.context.getAssets(), "fonts/yekan.ttf");
        edt_etebar.setTypeface(custom_font);
        // Places the cursor after any text already present when the field is set up.
        edt_etebar.setSelection(edt_etebar.getText().length());
        // keep the cursor at the end of the amount field
        edt_etebar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three callbacks move the cursor to the end; in beforeTextChanged the length
                // is still the old text's, while afterTextChanged sees the edited text, so the
                // final position is after the last character.
                edt_etebar.setSelection(edt_etebar.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edt_etebar.setSelection(edt_etebar.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                edt_etebar.setSelection(edt_etebar.getText().length());
            }
        });

        txt_51 = (TextView)findViewById(R.id.txt_51);
        txt_101 = (TextView)findViewById(R.id.txt_101);
        txt_151 = (TextView)findViewById(R.id.txt_151);
        txt_201 = (TextView)findViewById(R.id.txt_201);
        txt_301 = (TextView)findViewById(R.id.txt_301);
        txt_401 = (TextView)findViewById(R.id.txt_401);

        cv5 = (CardView)findViewById(R.id.cv5);
        cv10 = (CardView)findViewById(R.id.cv10);
        cv15 = (CardView)findViewById(R.id.cv15);
        cv20 = (CardView)findViewById(R.id.cv20);
        cv30 = (CardView)findViewById(R.id.cv30);
        cv40 = (CardView)findViewById(R.id.cv40);
        btn_enable_price = (CardView)findViewById(R.id.cv_dargah_price);

        Display display = this.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Three quarters of the screen width plus 20dp; e.g. 1080px wide at density 2.0 gives
        // (1080/4)*3 = 810 plus 40 = 850px. The integer division truncates first, so 1081px also
        // gives 810.
        btn_enable_price.getLayoutParams().width = (metrics.widthPixels/4) * 3 + (int) TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // One sixth of the width, e.g. 1080px gives 180px per row.
        lin5.getLayoutParams().height = metrics.widthPixels / 6;
        lin10.getLayoutParams().height = metrics.widthPixels / 6;
        lin15.getLayoutParams().height = metrics.widthPixels / 6;
        lin20.getLayoutParams().height = metrics.widthPixels / 6;
        lin30.getLayoutParams().height = metrics.widthPixels / 6;
        lin40.getLayoutParams().height = metrics.widthPixels / 6;

        txt_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text also fires the TextWatcher, which puts the cursor after "$".
                // change_color clears every card, so it must run before this card is highlighted
                // or the highlight would be undone.
                edt_etebar.setText("5 $");
                change_color();
                cv5.setCardBackgroundColor(ContextCompat.getColor(context, R.color.btn_enable));
                txt_51.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        });
        txt_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the 5 preset: clear all highlights, mark this card and label,
                // then write the amount.
                change_color();
                cv10.setCardBackgroundColor(ContextCompat.getColor(context, R.color.btn_enable));
                txt_101.setTextColor(ContextCompat.getColor(context, R.color.white));
                edt_etebar.setText("10 $");
            }
        });
        txt_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_color();
                cv15.setCardBackgroundColor(ContextCompat.getColor(context, R.color.btn_enable));
                txt_151.setTextColor(ContextCompat.getColor(context, R.color.white));
                edt_etebar.setText("15 $");
            }
        });
        txt_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_color();
                cv20.setCardBackgroundColor(ContextCompat.getColor(context, R.color.btn_enable));
                txt_201.setTextColor(ContextCompat.getColor(context, R.color.white));
                edt_etebar.setText("20 $");
            }
        });
        txt_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_color();
                cv30.setCardBackgroundColor(ContextCompat.getColor(context, R.color.btn_enable));
                txt_301.setTextColor(ContextCompat.getColor(context, R.color.white));
                edt_etebar.setText("30 $");
            }
        });
        txt_40.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_color();
                cv40.setCardBackgroundColor(ContextCompat.getColor(context, R.color.btn_enable));
                txt_401.setTextColor(ContextCompat.getColor(context, R.color.white));
                edt_etebar.setText("40 $");
            }
        });



        context = this;
        pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        // Stored in a static field, so it refers to the view of the most recently created
        // instance.
        linear_progresbar = (LinearLayout)findViewById(R.id.linear_progresbar);
        // G.currentActivity was assigned this in onCreate just before define, so these are the
        // same window metrics as above.
        G.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Fixed fractions of the screen; e.g. 2100px high gives 500 and 1080px wide gives 348
        // (348.39 truncated by the int cast).
        columnHeight = (int)(metrics.heightPixels * 0.23809523809523808);
        columnWidth = (int)(metrics.widthPixels * 0.3225806451612903);

        txt_message = (TextView)findViewById(R.id.txt_message);
        recyclerView = (RecyclerView) findViewById(R.id.recy);
        // Each addItemDecoration call adds another decoration, so both this one and the one added
        // below apply to the list.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
    }
    /**
     * Resets all six preset cards to white with black labels, so that at most one card looks
     * selected after a preset click.
     */
    private void change_color(){
        cv5.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        cv10.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        cv15.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        cv20.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        cv30.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        cv40.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        txt_51.setTextColor(ContextCompat.getColor(context, R.color.black));
        txt_101.setTextColor(ContextCompat.getColor(context, R.color.black));
        txt_151.setTextColor(ContextCompat.getColor(context, R.color.black));
        txt_201.setTextColor(ContextCompat.getColor(context, R.color.black));
        txt_301.setTextColor(ContextCompat.getColor(context, R.color.black));
        txt_401.setTextColor(ContextCompat.getColor(context, R.color.black));
    }
    /**
     * Fetches the driver's info without a return value: doInBackground leaves its outcome in Error
     * and Content, and onPostExecute reads them on the UI thread.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {
        /**
         * Stays null on success; onPostExecute uses a non-null value to choose the toast path.
         */
        private String Error = null;
        String data = "";
        String Content;

        @Override
        protected void onPreExecute() {
            try {
                // data starts empty, so the body becomes "&driverId=" followed by the stored id;
                // only the key goes through URLEncoder.
                data +=  "&" + URLEncoder.encode("driverId", "UTF-8") + "=" + Hawk.get("DRIVER_ID");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        protected Void doInBackground(String... urls) {
            BufferedReader reader = null;
            try {
                // The URL passed to execute goes through G.url before it is opened.
                URL url = new URL(G.url(urls[0]));
                // Send data
                URLConnection conn = url.openConnection();
                // With output enabled, an HTTP connection sends the request as a POST carrying the
                // body written below.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data);
                wr.flush();
                // getInputStream sends the request and waits for the reply; for an HTTP URL an
                // error status throws an IOException, which the catch below turns into Error.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Get the server response
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                Content = sb.toString();
            } catch (Exception ex) {
                // The message may be null; Error is set anyway, so a null Content is never parsed.
                Error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            } finally {
                try {
                    // If the failure came before reader was created, reader is null, and the
                    // resulting NullPointerException is absorbed by the empty catch.
                    reader.close();
                } catch (Exception ex) {
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the UI thread, so it may show toasts and change views directly.
            if (Error != null) {
                Toast toast = Toast.makeText(context, Error, Toast.LENGTH_LONG);
                toast.show();
            }else{
                try {
                    G.log("" + Content);
                    // The second progress bar is hidden only after the reply parses as JSON, so it
                    // stays visible when parsing fails.
                    JSONObject jsonObject = new JSONObject(Content);
                    ((LinearLayout) findViewById(R.id.linear_progresbar2)).setVisibility(View.GONE);


                    // The server sends credit as a string. Locale.US gives comma grouping and
                    // ASCII digits whatever the device locale, e.g. "1234567" is shown as
                    // "1,234,567  $".
                    int credit = Integer.parseInt(jsonObject.getString("credit"));
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String creditFormatted = NumberFormat.getNumberInstance(Locale.US).format(credit);
                    txt_etebar.setText(creditFormatted + "  $");
                }catch (JSONException ex){
                    ex.printStackTrace();
                }

            }

        }

    }
    /**
     * Returns true only when there is an active network that is connected or connecting; this is
     * the same test onStart applies inline.
     */
    private boolean network(){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            return true;
        }else{
            return false;
        }
    }
    /**
     * Static fields are shared by every instance of this activity, and define overwrites them with
     * the views of the newest instance.
     */
    static LinearLayout linear_progresbar;
    static boolean isLoading = true;
    TextView txt_message;
    private static RecyclerView recyclerView;
    static SharedPreferences pref;
    static Context context;
    /**
     * Set in define from the screen metrics.
     */
    static int columnHeight;
    static int columnWidth;
    static final int THRAT_SHOT = 5;



}
