/*
 * Drives the first registration screen. On creation it fetches a country list from the server into
 * one spinner. Picking a country puts that country's dial code into the mobile field and fetches
 * its cities into a second spinner. Both fetches are Volley requests handed to
 * G.getInstance().addToRequestQueue, and each shows the shared loading dialog, which its response
 * or error handler dismisses. Tapping the image opens a camera/gallery picker whose result
 * onActivityResult shows in that view. The continue button shows the loading dialog for four
 * seconds and then opens RegisterStep2Activity from G.currentActivity.
 */
package ir.taltelor.driver.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    Intent intent;
    Context context;
    SharedPreferences pref;
    /**
     * Each dialog_loading call replaces loading with a new dialog, so a later dismiss closes only
     * the dialog shown most recently.
     */
    Dialog loading,dialog_true,dialog_false;
    LinearLayout lin_submit2,btn_login;
    private ImageView imageView;
    /**
     * Set to 1 by the image click before the picker opens and read in onActivityResult; here both
     * values show the result in imageView.
     */
    int image_kind=1;
    TextView edt_mobile;

    Spinner spinner,spinner_city;


    /**
     * Must run after setContentView because it looks views up in the inflated layout; it also
     * stores this activity in G.currentActivity, which the continue button's delayed task uses as
     * its context.
     */
    public void define()
    {
        context=RegisterActivity.this;
        G.currentActivity=RegisterActivity.this;
        pref = context.getSharedPreferences("appPref", Context.MODE_PRIVATE);
        imageView=findViewById(R.id.img1);
        edt_mobile=findViewById(R.id.edt_mobile);
        spinner=findViewById(R.id.spinner);
        spinner_city=findViewById(R.id.spinner_city);

        btn_login=findViewById(R.id.btn_login);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_kind=1;
                RegisterActivity.this.selectImage(context);
            }
        });
    }

    private void selectImage(Context context) {
        // The option strings double as the keys the click handler compares with equals, so
        // renaming a label means changing its check too.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose your profile picture");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Request code 0 marks a camera capture, read back in onActivityResult from
                    // the "data" extra.
                    startActivityForResult(intent, 0);

                } else if (options[item].equals("Choose from Gallery")) {

                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 1 marks a gallery pick, returned as a content Uri in getData.
                    startActivityForResult(intent, 1);

                } else if (options[item].equals("Cancel")) {

                    dialog.dismiss();

                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker leaves the current image unchanged; other result codes reach the
        // switch, which acts only on RESULT_OK with non-null data.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK && data != null) {
                        // ACTION_IMAGE_CAPTURE with no output Uri returns a reduced-size Bitmap in
                        // the extras under "data".
                        Bitmap bmp = (Bitmap) data.getExtras().get("data");

                        if(image_kind==1)
                            imageView.setImageBitmap(bmp);
                        else
                            imageView.setImageBitmap(bmp);
                    }

                    break;
                case 1:
                    if (resultCode == RESULT_OK && data != null) {
                        Uri selectedImage = data.getData();

                        // Gallery picks come back as a content Uri. It is read through the
                        // ContentResolver, with the read grant the gallery gives, so BitmapFactory
                        // decodes it whether or not the image has a readable file path.
                        if (selectedImage != null) {
                            try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                                // decodeStream returns null for data it cannot decode, which
                                // clears the view instead of throwing.
                                if(image_kind==1)
                                    imageView.setImageBitmap(BitmapFactory.decodeStream(in));
                                else
                                    imageView.setImageBitmap(BitmapFactory.decodeStream(in));
                            } catch (IOException e) {
                                // A failed open or close of the stream is logged, and the image
                                // stays as it was.
                                G.log(e.toString());
                            }
                        }
                    }

                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // define runs before get_country and the listeners below, since they use context, spinner,
        // edt_mobile and btn_login, which it assigns.
        define();
        // Asynchronous: the spinner gets its adapter only when the response arrives, so
        // onItemSelected cannot fire before then.
        get_country();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Id and dial code are read back from the row view the adapter built, so
                // CountryAdapter must fill txt_id and txt_code in each row.
                TextView txt_id = view.findViewById(R.id.txt_id);
                String id_string = txt_id.getText().toString();

                TextView txt_id_dial = view.findViewById(R.id.txt_code);
                String  code = txt_id_dial.getText().toString();

                // Overwrites whatever the user typed with the dial code; the placeholder row's
                // code is empty, so selecting it clears the field.
                edt_mobile.setText(code);

                // Every selection, including the placeholder row with id "0", starts a new city
                // request and shows a new loading dialog.
                getCity(id_string);

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected city id is read into a local only; nothing here stores or sends it.
                TextView txt_id = view.findViewById(R.id.txt_id);
                String id_string = txt_id.getText().toString();



            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {


                // The loading dialog stays up for a fixed 4000 ms; no request is sent before the
                // next screen opens.
                dialog_loading();
                Handler handler = new Handler();
                Runnable runnable;
                runnable = new Runnable() {
                    public void run() {
                        loading.dismiss();
                        Intent intent = new Intent(G.currentActivity,RegisterStep2Activity.class);
                        G.currentActivity.startActivity(intent);
                    }
                };
                handler.postDelayed(runnable, 4000);


            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Builds a full-width, title-less, non-cancelable dialog from R.layout.dialog_true showing the
     * given title and description; since back presses and outside touches are blocked, only its
     * lin_submit view closes it.
     */
    public void dialog_true(String title,String des) {
        G.currentActivity=RegisterActivity.this;
        dialog_true=new Dialog(G.currentActivity);
        dialog_true.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_true.getWindow();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog_true.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) RegisterActivity.this.getSystemService(RegisterActivity.LAYOUT_INFLATER_SERVICE);
        View layout;
        layout = inflater.inflate(R.layout.dialog_true, new RelativeLayout(RegisterActivity.this));
        dialog_true.setContentView(layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog_true.setCancelable(false);
        // lin_submit2 is shared with dialog_false; each call rebinds it to the newest dialog's
        // button.
        lin_submit2=dialog_true.findViewById(R.id.lin_submit);

        TextView txt_title=dialog_true.findViewById(R.id.txt_title);
        TextView txt_dess=dialog_true.findViewById(R.id.txt_dess);

        txt_title.setText(title);
        txt_dess.setText(des);


        dialog_true.show();


        lin_submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_true.dismiss();


            }
        });

    }

    /**
     * Built the same way as dialog_true, but inflates R.layout.dialog_false and keeps the dialog
     * in dialog_false.
     */
    public void dialog_false(String title,String des) {
        G.currentActivity=RegisterActivity.this;
        dialog_false=new Dialog(G.currentActivity);
        dialog_false.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_false.getWindow();
        dialog_false.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) RegisterActivity.this.getSystemService(RegisterActivity.LAYOUT_INFLATER_SERVICE);
        View layout;
        layout = inflater.inflate(R.layout.dialog_false, new RelativeLayout(RegisterActivity.this));
        dialog_false.setContentView(layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog_false.setCancelable(false);
        lin_submit2=dialog_false.findViewById(R.id.lin_submit);

        TextView txt_title=dialog_false.findViewById(R.id.txt_title);
        TextView txt_dess=dialog_false.findViewById(R.id.txt_dess);

        txt_title.setText(title);
        txt_dess.setText(des);

        dialog_false.show();


        lin_submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_false.dismiss();


            }
        });

    }


    /**
     * Creates and shows a new loading dialog on each call; a Dialog is cancelable by default, so
     * back can close it before the request finishes.
     */
    public void dialog_loading() {
        G.currentActivity=RegisterActivity.this;

        loading=new Dialog(G.currentActivity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = loading.getWindow();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) RegisterActivity.this.getSystemService(RegisterActivity.LAYOUT_INFLATER_SERVICE);
        View layout;
        layout = inflater.inflate(R.layout.dialog_loading, new RelativeLayout(RegisterActivity.this));
        loading.setContentView(layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loading.show();
    }

    /**
     * Posts driverid "0" to the country-list endpoint and fills spinner with a placeholder row
     * followed by one CountryList per entry in the response's "country" array.
     */
    private void get_country() {

        dialog_loading();
        G.log("https://api.server.example/index.php/driverapi/api/getCountryList");
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://api.server.example/index.php/driverapi/api/getCountryList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing so the dialog closes even when parsing
                            // fails; the catch dismisses again, which has no further effect.
                            loading.dismiss();
                            JSONObject obj = new JSONObject(response);
                            // optJSONArray returns null when "country" is missing, so the loop's
                            // length call throws; the catch then logs, and spinner keeps its
                            // previous adapter.
                            JSONArray jsonArray = obj.optJSONArray("country");

                            List<CountryList> changedlist = new ArrayList<>();
                            // The placeholder sits at position 0 with id "0" and an empty code;
                            // for a response with 3 countries the adapter holds 4 rows.
                            CountryList placeholder = new CountryList();
                            placeholder.setId("0");
                            placeholder.setName("Select country");
                            placeholder.setImage("");
                            placeholder.setCode("");
                            changedlist.add(placeholder);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject country = jsonArray.getJSONObject(i);
                                CountryList item = new CountryList();

                                // optString yields an empty string for a missing key instead of
                                // throwing, so an incomplete entry still adds a row.
                                item.setId(country.optString("id"));
                                item.setName(country.optString("country"));
                                item.setImage(country.optString("image"));
                                item.setCode(country.optString("code"));
                                changedlist.add(item);
                            }

                            CountryAdapter adapter;
                            adapter = new CountryAdapter(context,R.layout.adapter_spinner,changedlist);
                            spinner.setAdapter(adapter);

                        } catch (Exception ex) {
                            G.log(ex.toString());
                            loading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // On a network or HTTP error the loading dialog closes and a toast is
                        // shown; the spinner keeps whatever adapter it had.
                        G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverid", "0");
                return params;
            }

        };

        // Each attempt times out after 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(
                new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");


    }

    /**
     * Sends the country id in the URL's query string and driverid "0" in the POST body, then fills
     * spinner_city with a "Select City" placeholder followed by the entries of the "city" array.
     */
    private void getCity(String id) {

        dialog_loading();
       String url = "https://api.server.example/index.php/driverapi/api/getCity?id="+id;
        G.log(url);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            loading.dismiss();
                            JSONObject obj = new JSONObject(response);
                            // A missing "city" key gives null here, and the loop's length call
                            // then throws into the catch, leaving the previous city list in place.
                            JSONArray jsonArray = obj.optJSONArray("city");

                            List<CountryList> changedlist = new ArrayList<>();
                            CountryList placeholder = new CountryList();
                            placeholder.setId("0");
                            placeholder.setName("Select City");
                            placeholder.setImage("");
                            placeholder.setCode("");
                            changedlist.add(placeholder);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject city = jsonArray.getJSONObject(i);
                                CountryList item = new CountryList();

                                // City rows set only id and name; the placeholder is the only row
                                // given an explicit empty image and code.
                                item.setId(city.optString("id"));
                                item.setName(city.optString("city"));

                                changedlist.add(item);
                            }

                            CityAdapter adapter;
                            adapter = new CityAdapter(context,R.layout.adapter_spinner,changedlist);
                            // Each call replaces the city adapter, so changing country discards
                            // the previous city list.
                            spinner_city.setAdapter(adapter);

                        } catch (Exception ex) {
                            G.log(ex.toString());
                            loading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        G.toast("شبکه با اشکال روبرو است . کمی بعد امتحان کنید");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverid", "0");
                return params;
            }

        };

        jsonObjReq.setRetryPolicy(
                new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");


    }
}
