/*
 * Runs the screen where a driver enters a verification code received by SMS and sends it to the
 * server. onCreate lays out the view through define(), then wires a text watcher that restyles the
 * submit card and click handlers for resending the code and for submitting it. Submitting checks
 * connectivity, then verify_mobile posts the code with the stored userid; an "ok" reply records
 * sms_check in the "appPref" preferences and restarts at SplashActivity. send_sms_againe asks the
 * server to resend the code. While the screen is in the foreground a broadcast receiver shows any
 * incoming "sms" extra as a toast. Every request shows the loading dialog, and its callbacks close
 * it again.
 */
package ir.taltelor.driver.profile;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import elretor.activity.SplashActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity2 extends AppCompatActivity implements View.OnClickListener{
    /**
     * The "appPref" preferences: the requests read "userid" from them, and a successful
     * verification writes "sms_check" to them.
     */
    SharedPreferences pref;
    Context context;

    /**
     * Replaced on every dialog_loading call; the response and error callbacks dismiss whichever
     * dialog this field holds when they run.
     */
    Dialog loading;
    /**
     * lin_submit2 is reassigned to the button inside the most recently built dialog_true or
     * dialog_false.
     */
    LinearLayout lin_submit,lin_submit2;
    TextView txt_mobile,txt_send_againe;
    EditText edt_code;
    CardView cardview_login_btn;
    Dialog dialog_true;
    Dialog dialog_false;
    /**
     * Built in onCreate, which the lifecycle always runs before the first onResume, so it is ready
     * when the receiver is registered.
     */
    IntentFilter intentFilter;
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(intentReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(intentReceiver);
    }
    /**
     * Expects a broadcast with an "sms" string extra and shows that text as a toast; the code
     * field is not filled from it.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            String s = data.getString("sms");
            G.toast(s);
        }
    };
    /**
     * On API 17 (JELLY_BEAN_MR1) and later, forces right-to-left layout on the whole window; older
     * versions keep the default direction.
     */
    private void forceRTLIfSupported()
    {   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);

       define();


        Drawable unwrappedDrawable = edt_code.getBackground();
        // mutate() gives this field its own drawable state, so the white SRC_ATOP tint does not
        // spread to other views that share the same background resource.
        unwrappedDrawable.mutate().setColorFilter(getResources().getColor(R.color.white),PorterDuff.Mode.SRC_ATOP);

        // Listens for the custom action string "SMS_RECEIVED_ACTION", not the system SMS
        // broadcast.
        intentFilter = new IntentFilter();
        intentFilter.addAction("SMS_RECEIVED_ACTION");
        edt_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                if(charSequence.length()>0){

                    LinearLayout lin_line =  findViewById(R.id.lin_line);
                    lin_line.setVisibility(View.GONE);
                }else {
                    LinearLayout lin_line =  findViewById(R.id.lin_line);
                    lin_line.setVisibility(View.VISIBLE);
                }

                if(charSequence.length()>3){
                        cardview_login_btn.setCardBackgroundColor(ContextCompat.getColor(G.context, R.color.color_base3));
                    }else {
                        cardview_login_btn.setCardBackgroundColor(ContextCompat.getColor(G.context, R.color.color_base4));
                    }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txt_send_againe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    send_sms_againe();
            }
        });
        // Checks connectivity before any request is made, so going offline gives an error dialog
        // instead of a Volley timeout.
        lin_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectivityManager cm =
                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active, so the null check
                // must come first; a network that is still connecting also counts as connected.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();


                if (isConnected)
                {
                    verify_mobile(edt_code.getText().toString());

                }
                else{ String title =  getResources().getString(R.string.error);
                    String Des =  getResources().getString(R.string.no_internet);

                        dialog_false(title,Des);
                }
            }
        });




    }

    /**
     * Looks up the views, locks portrait orientation, keeps the keyboard hidden on entry and sets
     * context and pref; the click listeners in onCreate depend on context being set here.
     */
    public void define(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        txt_mobile =  findViewById(R.id.txt_mobile);
        txt_send_againe =  findViewById(R.id.txt_send_againe);
        edt_code =  findViewById(R.id.edt_code);
        lin_submit =  findViewById(R.id.lin_submit);
        cardview_login_btn =  findViewById(R.id.cardview_login_btn);



        forceRTLIfSupported();

        G.currentActivity=this;
        context=LoginActivity2.this;
        pref= context.getSharedPreferences("appPref", Context.MODE_PRIVATE);

    }
    @Override
    public void onClick(View view) {

        if (view.getId()==R.id.lin_submit) {
            String code =edt_code.getText().toString();

                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();


                if (isConnected) {

                    verify_mobile(edt_code.getText().toString());

                } else {
                    String title = getResources().getString(R.string.error);
                    String Des = getResources().getString(R.string.no_internet);

                    dialog_false(title, Des);
                }
        }


    }

    /**
     * Shows the loading dialog, then queues a POST with the entered code; the reply is handled on
     * the main thread, where the dialog is closed before the JSON is parsed.
     */
    private void verify_mobile(String text) {

        dialog_loading();

        final StringRequest req = new StringRequest(Request.Method.POST,
                "https://app.taxi-service.example/index.php/webservice_driver/verify_mobile", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    loading.dismiss();
                    JSONObject dataAll = new JSONObject(response);

                    String status = dataAll.getString("status");
                    // String.matches needs the whole status to match the pattern, so only the
                    // exact lowercase "ok" counts; "OK" or "ok " go to the error branch.
                    if (status.matches("ok")) {

                        pref = context.getSharedPreferences("appPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("sms_check", true);
                        editor.apply();

                        Intent login_intent = new Intent(getApplicationContext(), SplashActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this screen and everything
                        // under it, so Back cannot return to code entry after verification.
                        login_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(login_intent);

                    } else {

                        // A reply without "message" throws here and ends in the catch, which
                        // closes the loading dialog and shows the error as a toast.
                        String message = dataAll.getString("message");
                        String Title = "خطا در ورود اطلاعات !";
                        dialog_false(Title, message);

                    }



                }catch (Exception e) {
                    loading.dismiss();
                    Toast.makeText(LoginActivity2.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();

                        Toast.makeText(LoginActivity2.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                pref=context.getSharedPreferences("appPref", Context.MODE_PRIVATE);
                params.put("userid",pref.getString("userid",""));
                params.put("text",text);
                return params;

            }


        };
        // A 5000 ms first timeout with 2 retries and multiplier 1: each retry doubles the timeout,
        // giving attempts of 5 s, 10 s and 20 s before the error listener runs.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1f));
        G.getInstance().addToRequestQueue(req, "json_obj_req");
    }
    /**
     * Uses the same loading, parse and retry pattern as verify_mobile; an "ok" reply shows the
     * localized resend confirmation in dialog_true.
     */
    private void send_sms_againe() {

        dialog_loading();

        final StringRequest req = new StringRequest(Request.Method.POST,
                "https://app.taxi-service.example/index.php/webservice_driver/send_sms_agein", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loading.dismiss();
                    JSONObject dataAll = new JSONObject(response);

                    String status = dataAll.getString("status");
                    if (status.matches("ok")) {

                        String message = getResources().getString(R.string.send_againe_code);
                        String Title = "Successfull ";
                        dialog_true(Title, message);


                    } else {

                        String message = dataAll.getString("message");
                        String Title = "ERROR";
                        dialog_false(Title, message);
                    }



                } catch (Exception e) {
                    loading.dismiss();
                    Toast.makeText(LoginActivity2.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(LoginActivity2.this, error.toString(), Toast.LENGTH_LONG).show();
                        loading.dismiss();
                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                pref=context.getSharedPreferences("appPref", Context.MODE_PRIVATE);
                // This request sends the stored userid under the key "user", while verify_mobile
                // sends it as "userid".
                params.put("user",pref.getString("userid",""));
                return params;

            }


        };
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1f));
        // Adding request to request queue
        G.getInstance().addToRequestQueue(req, "json_obj_req");
    }

    /**
     * Builds a new Dialog on each call, attached to this activity after G.currentActivity is set
     * to it; the transparent background lets the layout's own shape show, and the window spans the
     * full width with wrapped height.
     */
    public void dialog_true(String title, String des) {

        G.currentActivity = this;

        dialog_true = new Dialog(G.currentActivity);
        dialog_true.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog_true.getWindow();
        dialog_true.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        // With a non-null root, inflate attaches the layout to the new RelativeLayout and returns
        // that wrapper, so parent is the RelativeLayout holding the layout.
        View parent = inflater.inflate(R.layout.dialog_true, new RelativeLayout(LoginActivity2.this));

        dialog_true.setContentView(parent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Non-cancelable, so Back and outside taps do nothing; the layout's lin_submit button is
        // the only way to close it.
        dialog_true.setCancelable(false);

        lin_submit2 = dialog_true.findViewById(R.id.lin_submit);
        TextView txt_title = dialog_true.findViewById(R.id.txt_title);
        TextView txt_dess = dialog_true.findViewById(R.id.txt_dess);

        txt_title.setText(title);
        txt_dess.setText(des);

        dialog_true.show();


        lin_submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog_true.dismiss();

            }
        });
    }
    /**
     * Works like dialog_true but inflates the dialog_false layout; it is used for no-internet,
     * server-rejection and resend-failure messages.
     */
    public void dialog_false(String title, String des) {

        G.currentActivity = this;

        dialog_false = new Dialog(G.currentActivity);
        dialog_false.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog_false.getWindow();
        dialog_false.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        View parent = inflater.inflate(R.layout.dialog_false, new RelativeLayout(LoginActivity2.this));

        dialog_false.setContentView(parent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog_false.setCancelable(false);

        lin_submit2 = dialog_false.findViewById(R.id.lin_submit);
        TextView txt_title = dialog_false.findViewById(R.id.txt_title);
        TextView txt_dess = dialog_false.findViewById(R.id.txt_dess);

        txt_title.setText(title);
        txt_dess.setText(des);

        dialog_false.show();


        lin_submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog_false.dismiss();
            }
        });

    }
    /**
     * Has no button and cannot be cancelled, so it closes only when a request callback calls
     * loading.dismiss().
     */
    public void dialog_loading() {

        G.currentActivity = this;

        loading = new Dialog(G.currentActivity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = loading.getWindow();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        View parent = inflater.inflate(R.layout.dialog_loading, new RelativeLayout(LoginActivity2.this));

        loading.setContentView(parent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        loading.setCancelable(false);

        loading.show();

    }

}
