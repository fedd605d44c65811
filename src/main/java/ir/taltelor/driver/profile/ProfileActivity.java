/*
 * Shows the signed-in driver's profile, read from the server with the DRIVER_ID stored in Hawk.
 * onCreate binds the views through define(), starts Hawk, and calls getDriverInfo when a network
 * is active; otherwise it shows a toast. A reply with status "OK" fills the text fields. A
 * "NOT_FOUND" reply opens dialogInfo with kind 1, which deletes DRIVER_ID and sends the user back
 * to SplashActivity. The submit button checks that the Shaba field is not empty and reports when
 * there is no network.
 */
package ir.taltelor.driver.profile;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.hawk.Hawk;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;

import java.util.HashMap;
import java.util.Map;

import elretor.activity.SplashActivity;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    TextView txt_user_name, txt_family, txt_phone,
            txt_email, txt_model, txt_car_tag, txt_sex,
            txt_mobile, txt_city, txt_eco, txt_credit_ecount, txt_device_kind,txtShaba;
    LinearLayout lin_eco, lin_submit;
    Dialog loading;

    EditText txt_credit_card;
    CardView gardesh_hesab;
    LinearLayout lin_credit_card, progresbar;

    Context context;
    SharedPreferences pref;
    Dialog dialogInformation;
    String eco = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        G.currentActivity = this;
        define();
        Hawk.init(this).build();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            getDriverInfo();
        }
        else
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        //---------------------------------------close window----------------------------------//
        ImageView img_remove = findViewById(R.id.img_remove);
        img_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void define() {
        context = this;
        G.currentActivity = this;
        pref = context.getSharedPreferences("appPref", Context.MODE_PRIVATE);
        lin_credit_card = findViewById(R.id.lin_credit_card);
        progresbar = findViewById(R.id.progresbar);
        txt_user_name = findViewById(R.id.txt_profile_name);
        txt_family = findViewById(R.id.txt_profile_family);
        txt_phone = findViewById(R.id.txt_phone);
        txt_email = findViewById(R.id.txt_email);
        txt_credit_ecount = findViewById(R.id.txt_credit_ecount);
        txt_model = findViewById(R.id.txt_model);
        txt_car_tag = findViewById(R.id.txt_car_tag);
        txt_sex = findViewById(R.id.txt_sex);
        txt_mobile = findViewById(R.id.txt_mobile);
        txt_city = findViewById(R.id.txt_city);
        txt_eco = findViewById(R.id.txt_eco);
        txt_credit_card = findViewById(R.id.txt_credit_card);
        txt_device_kind = findViewById(R.id.txt_device_kind);
        gardesh_hesab = findViewById(R.id.gardesh_hesab);
        lin_submit = findViewById(R.id.lin_submit);
        lin_eco = findViewById(R.id.lin_eco);
        txtShaba = findViewById(R.id.txtShaba);


        // mutate() gives this field its own drawable state, so the white tint does not affect
        // other views that use the same background.
        Drawable unwrappedDrawable = txt_credit_card.getBackground();
        unwrappedDrawable.mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        lin_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts with a base error title and appends a line for each failed check; for
                // example, an empty Shaba field produces the title plus "must not be empty" on a
                // new line, shown by G.toast.
                boolean check = true;
                String message = "خطا !";

                if (txt_credit_card.getText().length() < 1) {
                    message = message + "\n" + "قسمت شماره شبا نباید خالی باشد";
                    check = false;
                }

                if (check) {
                    ConnectivityManager cm =
                            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null &&
                            activeNetwork.isConnectedOrConnecting();

                    // Only the offline case shows feedback here; when a network is active, the
                    // listener does nothing further.
                    if (!isConnected) {
                        Toast.makeText(ProfileActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    G.toast(message);
                }
            }
        });
    }

    /**
     * The progresbar view, not the loading dialog, shows progress here; every branch that runs
     * (success, parse failure, network error) hides it.
     */
    private void getDriverInfo() {
        final StringRequest req = new StringRequest(Request.Method.POST,
                "https://app.taxi-service.example/index.php/notoapi/apiDriver/getDriverInfo", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The progress bar and lin_eco are hidden as soon as the reply parses as JSON,
                    // before the status is read, so they are hidden for "OK", "NOT_FOUND" and any
                    // other status.
                    progresbar.setVisibility(View.GONE);
                    lin_eco.setVisibility(View.GONE);
                    String status = object.getString("status");

                    // matches needs the whole string, so only the exact uppercase "OK" fills the
                    // fields; any status other than "OK" or "NOT_FOUND" leaves them as they were
                    // and shows nothing.
                    if (status.matches("OK")) {
                        // Every key is required. A missing one throws into the catch, which
                        // leaves the fields set before it filled and the rest unchanged.
                        txt_user_name.setText(object.getString("firstName"));
                        txt_family.setText(object.getString("lastName"));
                        txt_mobile.setText(object.getString("mobile"));
                        txt_car_tag.setText(object.getString("tag"));
                        txt_email.setText(object.getString("email"));
                        txt_model.setText(object.getString("car") + "  " + object.getString("model"));
                        txt_city.setText(object.getString("city"));
                        txt_device_kind.setText(object.getString("serviceStatus"));
                    } else if (status.matches("NOT_FOUND")) {
                        String des = "please Login againe";
                        String title = "not found your information";
                        dialogInfo(title, des, 1);
                    }
                } catch (Exception e) {
                    G.log(e.toString() + "");
                    progresbar.setVisibility(View.GONE);
                    Toast.makeText(ProfileActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progresbar.setVisibility(View.GONE);
                        Toast.makeText(ProfileActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                // DRIVER_ID must already be stored in Hawk, since its value is turned into a
                // string here for the "driverId" parameter.
                params.put("driverId", Hawk.get("DRIVER_ID").toString());
                return params;
            }
        };
        // Adding request to request queue
        G.getInstance().addToRequestQueue(req, "send_credit_card_info");
    }

    /**
     * Builds a full-width, non-cancelable loading dialog with a transparent background; it closes
     * only through loading.dismiss().
     */
    public void dialog_loading() {

        G.currentActivity = this;
        loading = new Dialog(G.currentActivity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = loading.getWindow();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        View parent = inflater.inflate(R.layout.dialog_loading, new RelativeLayout(this));

        loading.setContentView(parent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        loading.setCancelable(false);
        loading.show();
    }

    /**
     * Clears the view first when append_new is true, then appends str with a color span covering
     * its whole length. For example, "Paid" becomes characters 0 to 4 in the given color.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from taking that color.
     */
    private void append_to_textview(TextView textView, String str, int color, boolean append_new) {
        if (append_new)
            textView.setText("");
        Spannable spannable = new SpannableString(str);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, color));
        spannable.setSpan(foregroundColorSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannable);
    }
    /**
     * Builds a non-cancelable dialog from the dialog_false layout; what its button does depends on
     * kind.
     */
    public void dialogInfo(String title, String desc, final int kind) {

        G.currentActivity = this;

        dialogInformation = new Dialog(G.currentActivity);
        dialogInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialogInformation.getWindow();
        dialogInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        View parent = inflater.inflate(R.layout.dialog_false, new RelativeLayout(this));

        dialogInformation.setContentView(parent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialogInformation.setCancelable(false);

        // Reassigns the lin_submit field to the dialog's button. After this, the field no longer
        // refers to the profile's submit view, although the listener set in define stays on that
        // view.
        lin_submit = dialogInformation.findViewById(R.id.lin_submit);
        TextView txt_title = dialogInformation.findViewById(R.id.txt_title);
        TextView txt_dess = dialogInformation.findViewById(R.id.txt_dess);

        txt_title.setText(title);
        txt_dess.setText(desc);

        dialogInformation.show();


        lin_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // kind 0 only closes the dialog. kind 1 also logs out and leaves the screen. For
                // any other value the button does nothing, and because the dialog cannot be
                // cancelled it stays open.
                if (kind == 0) {

                    dialogInformation.dismiss();

                } else if (kind == 1) {

                    dialogInformation.dismiss();
                    Hawk.delete("DRIVER_ID");
                    Intent intent = new Intent(ProfileActivity.this, SplashActivity.class);
                    // CLEAR_TOP removes the activities above an existing SplashActivity in the
                    // task. finish() closes this screen as well, so Back cannot return to a
                    // profile with no driver.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            }
        });

    }

}
