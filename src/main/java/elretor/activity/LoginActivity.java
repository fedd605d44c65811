/*
 * Drives a driver sign-in screen. On creation it fetches the country list in the background and
 * fills the spinner with a placeholder row plus the server's entries. Picking a country writes
 * that row's code into the mobile field. The login button checks connectivity, posts the mobile
 * number with Volley and branches on the returned status: it either shows a message in the shared
 * info dialog or, on OK, stores the driver id and name in Hawk and in appPref and hands over to
 * LoginActivity2. Every network path opens a non-cancelable loading dialog held in the loading
 * field, and its callback is what dismisses it.
 */
package elretor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.hawk.Hawk;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.profile.LoginActivity2;
import ir.taltelor.driver.profile.RegisterActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ir.taltelor.driver.profile.CountryAdapter;
import ir.taltelor.driver.profile.CountryList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    /**
     * Each field holds only the most recently built dialog, because dialogInfo and dialog_loading
     * replace it on every call; callbacks dismiss whatever loading points to when they run.
     */
    Dialog dialogInformation, loading;
    EditText edtMobile;
    LinearLayout btn_login, lin_submit;
    Spinner spinner;
    TextView txt_forget;
    CardView cardview_login_btn;
    /**
     * Id of the selected spinner row; it starts at "0", the same id the placeholder row carries.
     */
    String CountryID="0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Must run first: it sets context and the view fields, and Hawk.init, append_to_textview
        // and the spinner listener below all read them.
        define();

        //------------------------get country and flag-----------------------------
        new LongOperation().execute("https://app.example/index.php/mobileapi/api/getCountryList");
        // Hawk is initialised before any login can finish, because the OK branch of login writes
        // to it.
        Hawk.init(context).build();

        //------------------------------------------



        //country spinner item selected ...
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                CountryID = ((TextView) view.findViewById(R.id.txt_id) ).getText().toString();
                String txt_code = ((TextView) view.findViewById(R.id.txt_code) ).getText().toString();


                // Overwrites anything already typed; the placeholder row has an empty code, so
                // choosing it clears the field, while a row whose code is 98 leaves the field
                // reading 98 for the user to continue.
                edtMobile.setText(txt_code);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //logo width height=............
        ImageView image_logo = findViewById(R.id.img_login);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        image_logo.getLayoutParams().width = displayMetrics.widthPixels;
        // The logo spans the full screen width and takes 40 percent of the height; on a 1920 pixel
        // tall screen, 1920 / 2.5 gives 768 pixels.
        image_logo.getLayoutParams().height = (int) (displayMetrics.heightPixels / 2.5);

        //--------------------------------------------

        txt_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(G.currentActivity, RegisterActivity.class);
                G.currentActivity.startActivity(mainIntent);
            }
        });
        // The first call clears the label and the second appends to it, so the label ends as the
        // gray prompt followed by a differently coloured "SIGN UP"; reversing the flags would drop
        // the prompt.
        append_to_textview(txt_forget, "Haven't account?", R.color.text_gray, true);
        append_to_textview(txt_forget, "  SIGN UP", R.color.btn_enable, false);

    }

    /**
     * Fetches the country list over a raw URLConnection off the UI thread; doInBackground fills
     * Content or Error, and onPostExecute reads them on the UI thread.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {
        private String Error = null;
        private String Content;
        /**
         * The POST body; onPreExecute sets it to "&driverId=", a key with an empty value.
         */
        String data = "";

        @Override
        protected void onPreExecute() {

            dialog_loading();
            try {
                data += "&" + URLEncoder.encode("driverId", "UTF-8") + "=";

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected Void doInBackground(String... urls) {/************ Make Post Call To Web Server ***********/


            BufferedReader reader = null;

            // Send data
            try {
                // Defined URL  where to send data
                URL url = new URL(G.url(urls[0]));
                // Send POST data request
                URLConnection conn = url.openConnection();
                // With doOutput set, an HTTP connection sends the request as a POST carrying the
                // body written below.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                // Get the server response

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Lines are concatenated with no separator, so any line breaks in the response are
                // dropped before JSON parsing.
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
                // When this branch runs, Content keeps its null value and onPostExecute takes the
                // Error branch instead.
                Error = ex.getMessage();
            } finally {
                try {
                    // If the connection failed before reader was assigned, close throws on null,
                    // and the empty catch swallows that.
                    reader.close();
                } catch (Exception ex) {
                }
            }

            /*****************************************************/
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            try {
                // Wrapped so that a failing dismiss cannot stop the result handling below.
                loading.dismiss();

            } catch (Exception e) {
            }
            if (Error != null) {
                Log.i("Error", Error);
                Toast.makeText(context,  Error, Toast.LENGTH_LONG).show();

            } else {

                try {


                    JSONObject jsonObj = new JSONObject(Content);
                    // getJSONArray throws JSONException when the "country" key is missing; the
                    // catch below then leaves the spinner without an adapter.
                    JSONArray result = jsonObj.getJSONArray("country");
                    List<CountryList> list = new ArrayList<CountryList>();
                    // The placeholder is always at position 0 with id "0" and an empty code, so
                    // the spinner's initial selection matches the starting CountryID.
                    CountryList country = new CountryList();
                    country.setId("0");
                    country.setName("Select country");
                    country.setImage("");
                    country.setCode("");
                    list.add(country);

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject json = result.getJSONObject(i);
                        country = new CountryList();



                        // optString yields an empty string for a missing key, so an incomplete
                        // entry still becomes a row instead of aborting the loop.
                        country.setId(json.optString("id"));
                        country.setName(json.optString("country"));
                        country.setImage(json.optString("image"));
                        country.setCode(json.optString("code"));


                        list.add(country);
                    }

                    CountryAdapter dataAdapter = new CountryAdapter(context, R.layout.adapter_spinner, list);

                    spinner.setAdapter(dataAdapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
    public void define() {
        // Locks the screen to portrait and keeps the keyboard hidden when the screen opens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The click handlers and dialog builders read G.currentActivity, so it is pointed at this
        // screen before any of them can run.
        G.currentActivity = this;
        context = this;

        spinner = findViewById(R.id.spinner);

        edtMobile = findViewById(R.id.edtMobile);
        spinner = findViewById(R.id.spinner);
        btn_login = findViewById(R.id.btn_login);
        txt_forget = findViewById(R.id.txt_forget);
        cardview_login_btn = findViewById(R.id.cardview_login_btn);

        btn_login.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only btn_login registers this listener, so its case is the only one handled.
        switch (view.getId()) {
            case R.id.btn_login:
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // getActiveNetworkInfo returns null when no network is active, which is why the
                // null check comes before isConnectedOrConnecting.
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    login();
                } else {
                    dialogInfo("Internet Connection", "Please check your Network ...");

                }
                break;
        }


    }

    private void login() {
        dialog_loading();
        // Posts the entered number. Each path below, whether success, parse failure or network
        // error, dismisses the loading dialog opened just above.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/index.php/mobileapi/apiDriver/driverLogin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loading.dismiss();
                    G.log(response + "");

                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if "status" is absent, which routes to the catch and shows
                    // the retry dialog.
                    String status = jsonObject.getString("status");
                    // A status not listed here only dismisses the loading dialog and shows
                    // nothing.
                    switch (status) {
                        case "USER_BLOCK":
                            dialogInfo("BLOCK", "You can't use Application ...");
                            break;

                        case "NOT_FOUND":
                            dialogInfo("Not Found", "I cant find your number please check it if dont register now please first register !");

                            break;

                        case "TRY_AGAINE":
                            dialogInfo("Try Againe", "Sorry please try againe ...");

                            break;

                        case "NOT_VERIFY":
                            dialogInfo("Verify", "please wait verify your documention");

                            break;


                        case "OK":

                            // Writes happen one key at a time, so if a later key such as "smsCode"
                            // is missing, the values already stored stay in place and the catch
                            // shows the retry dialog.
                            Hawk.put("DRIVER_ID",jsonObject.getString("driverId"));
                            // the code screen and the older screens read the driver id as appPref "userid", their drawer the name as "name"
                            getSharedPreferences("appPref", MODE_PRIVATE).edit().putString("userid", jsonObject.getString("driverId"))
                                    .putString("name", jsonObject.getString("firstName") + " " + jsonObject.getString("lastName")).apply();
                            Hawk.put("DRIVER_NAME",jsonObject.getString("firstName"));
                            Hawk.put("DRIVER_FAMILY",jsonObject.getString("lastName"));

                            Intent intent = new Intent(context, LoginActivity2.class);
                            // The number sent on is the field's current text, including whatever
                            // code the spinner inserted before it.
                            intent.putExtra("mobile", edtMobile.getText().toString());
                            intent.putExtra("code", jsonObject.getString("smsCode"));

                            context.startActivity(intent);

                            // finish removes this screen from the back stack, so going back from
                            // LoginActivity2 does not return here.
                            finish();

                            break;
                    }

                } catch (Exception e) {
                    loading.dismiss();
                    dialogInfo("Try Againe", "Sorry please try againe ...");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the Volley error's string form, then closes the loading dialog.
                Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                loading.dismiss();
            }
        }) {


            /**
             * Passing request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the field is read at
                // send time, not when login was called.
                params.put("mobile", edtMobile.getText().toString());

                return params;
            }


        };
        // 15 second initial timeout, with up to two retries after the first attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1f));
        G.getInstance().addToRequestQueue(request, "json_obj_req");
    }

    /**
     * Builds a new non-cancelable message dialog on each call; back and outside taps do not close
     * it, so lin_submit is the only way out.
     */
    public void dialogInfo(String title, String des) {
        G.currentActivity = this;

        dialogInformation = new Dialog(G.currentActivity);
        dialogInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialogInformation.getWindow();
        dialogInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_false, new RelativeLayout(this));
        dialogInformation.setContentView(dialogView);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Because of this, the dialog can only be closed through lin_submit.
        dialogInformation.setCancelable(false);
        lin_submit = dialogInformation.findViewById(R.id.lin_submit);
        TextView txt_title = dialogInformation.findViewById(R.id.txt_title);
        TextView txt_dess = dialogInformation.findViewById(R.id.txt_dess);

        txt_title.setText(title);
        txt_dess.setText(des);

        dialogInformation.show();
        // The listener is attached after show; it dismisses the dialog referenced by the field,
        // which is this dialog unless another dialogInfo call has replaced it.
        lin_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInformation.dismiss();
            }
        });
    }

    /**
     * Opens a full-width, non-cancelable loading dialog and keeps it in loading; the user cannot
     * close it, so every caller's callbacks must dismiss it.
     */
    public void dialog_loading() {
        G.currentActivity = this;

        loading = new Dialog(G.currentActivity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = loading.getWindow();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_loading, new RelativeLayout(this));
        loading.setContentView(dialogView);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loading.setCancelable(false);
        loading.show();
    }

    /**
     * Appends content to the TextView as one coloured span; with isClear true the existing text is
     * cleared first, so a sequence of calls builds a multi-colour label.
     */
    private void append_to_textview(TextView view, String content, int color, boolean isClear) {

        if (isClear) {
            view.setText("");

        }
        Spannable spn_content = new SpannableString(content);


        // color is a resource id resolved through context, so context must already be set; the
        // span covers the whole piece just added and none of the neighbouring text.
        spn_content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), 0, spn_content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(spn_content);
    }
    /**
     * Volley version of the country-list request, building the same placeholder-plus-entries list
     * for the spinner and sending driverid "0" as its only parameter.
     */
    private void get_country() {
        dialog_loading();
        G.log("https://app.example/index.php/mobileapi/api/getCountryList" );

        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/index.php/mobileapi/api/getCountryList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loading.dismiss();
                    G.toast(response + "");

                    JSONObject jsonObj = new JSONObject(response);
                    // optJSONArray returns null when "country" is missing; result.length() then
                    // throws, and the general catch below shows the exception and closes the
                    // loading dialog.
                    JSONArray result = jsonObj.optJSONArray("country");
                    List<CountryList> list = new ArrayList<CountryList>();
                    CountryList country = new CountryList();
                    country.setId("0");
                    country.setName("Select country");
                    country.setImage("");
                    country.setCode("");
                    list.add(country);

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject json = result.getJSONObject(i);
                       // Each entry gets its own CountryList object, so the rows in the list never
                       // share an instance.
                       country = new CountryList();



                        country.setId(json.optString("id"));
                        country.setName(json.optString("country"));
                        country.setImage(json.optString("image"));
                        country.setCode(json.optString("code"));


                        list.add(country);
                    }

                    CountryAdapter dataAdapter = new CountryAdapter(context, R.layout.adapter_spinner, list);

                    spinner.setAdapter(dataAdapter);


                } catch (Exception e) {
                    G.log(e.toString());
                    G.toast("" + e);

                    loading.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                G.toast("" + error);
            }
        }) {


            /**
             * Passing request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverid", "0");
                return params;
            }


        };
        // 10 second initial timeout with at most one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        G.getInstance().addToRequestQueue(request, "json_obj_req");
    }

}
