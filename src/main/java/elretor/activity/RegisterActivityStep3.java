/*
 * Runs the third step of driver registration. It loads a car list into one spinner and the chosen
 * car's models into a second spinner, takes two photos (car card and insurance) from the camera or
 * gallery, and posts them with the plate text as a multipart upload. onCreate sets up the views
 * through define, initialises Hawk and starts the car list request; each car selection then starts
 * a model request. The fields car, model, imgCarCart and imgInsurance are the shared state that
 * the submit button checks before register() reads them. Each network call shows the loading
 * dialog first and dismisses it in its callbacks, and most outcomes are reported through
 * dialog_false.
 */
package elretor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.hawk.Hawk;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.profile.CityAdapter;
import ir.taltelor.driver.profile.CountryList;
import ir.taltelor.driver.profile.CrasAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivityStep3 extends AppCompatActivity implements View.OnClickListener {

    Context context;
    SharedPreferences pref;
    private ImageView imageView, imageView2;
    LinearLayout btn_login, lin_insurance, lin_carCard;
    Intent intent;
    EditText edt_carTag;
    /**
     * car holds the id read from the selected car row and is null until the car spinner reports a
     * selection. model starts at "0", the same id the placeholder rows carry, so the submit check
     * fails until a real model is picked.
     */
    String car, model = "0";
    Spinner spinner, spinner_city;
    /**
     * Each dialog method stores a new Dialog in its field and replaces the earlier reference, so
     * callbacks dismiss whichever loading dialog was created last.
     */
    Dialog loading, dialog_false, dialog_true;
    /**
     * Filled by onActivityResult and read by register(); the submit button requires both to be
     * non-null.
     */
    Bitmap imgCarCart, imgInsurance;
    LinearLayout lin_submit2;
    /**
     * Tells onActivityResult which photo the next camera or gallery result belongs to: 1 for the
     * car card, 2 for the insurance. The two tap handlers set it just before opening the chooser.
     */
    int image_kind = 1;

    /**
     * Must run after setContentView, because the lookups here search the inflated register3
     * layout. It also points G.currentActivity at this screen and attaches the two photo tap
     * handlers.
     */
    public void define() {
        context = this;
        G.currentActivity = this;
        pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner_city = (Spinner) findViewById(R.id.spinner_city);
        btn_login = (LinearLayout) findViewById(R.id.btn_login);
        // The car card photo is shown in img2 and the insurance photo in img1; onActivityResult
        // relies on this pairing through imageView and imageView2.
        imageView = (ImageView) findViewById(R.id.img2);
        imageView2 = (ImageView) findViewById(R.id.img1);
        btn_login = (LinearLayout) findViewById(R.id.btn_login);
        lin_insurance = (LinearLayout) findViewById(R.id.lin_insurance);
        lin_carCard = (LinearLayout) findViewById(R.id.lin_carCard);
        edt_carTag = (EditText) findViewById(R.id.edt_carTag);



        lin_carCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_kind = 1;
                selectImage(context);
            }
        });

        lin_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_kind = 2;
                selectImage(context);
            }
        });
    }

    /**
     * Offers camera, gallery or cancel and starts the chosen activity with request code 0 for the
     * camera or 1 for the gallery, which onActivityResult uses to tell the results apart. Which
     * photo is meant is not passed along; it is read from image_kind when the result returns.
     */
    private void selectImage(Context context) {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose your profile picture");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text, so a label changed in the options array
                // without the matching string here would make that choice do nothing.
                if (options[item].equals("Take Photo")) {
                    Intent takePicture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePicture, 0);
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 1);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Backing out of the camera or picker keeps whatever photo was
        // chosen before.
        if (resultCode == RESULT_CANCELED) {
        } else {
            // Code 0 is the camera and 1 the gallery, as set in selectImage; any other request
            // code is ignored.
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK && imageReturnedIntent != null) {
                        if (image_kind == 1) {
                            // Without an output location, the camera app returns only a small
                            // preview bitmap in the "data" extra, so the stored photo is that
                            // thumbnail and not a full-size image.
                            imgCarCart = (Bitmap) imageReturnedIntent.getExtras().get("data");
                            imageView.setImageBitmap(imgCarCart);
                        } else {
                            imgInsurance = (Bitmap) imageReturnedIntent.getExtras().get("data");
                            imageView2.setImageBitmap(imgInsurance);
                        }


                    }

                    break;
                case 1:
                    if (resultCode == RESULT_OK && imageReturnedIntent != null) {
                        Uri selectedImage = imageReturnedIntent.getData();
                        // The image is read through the ContentResolver, with the read grant the
                        // gallery gives, so it decodes at full size whether or not it has a readable
                        // file path.
                        if (selectedImage != null) {
                            try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                                if (image_kind == 1) {
                                    // decodeStream returns null when the stream is not a decodable
                                    // image; that replaces any earlier photo with null and keeps
                                    // the submit check failing.
                                    imgCarCart = BitmapFactory.decodeStream(in);
                                    imageView.setImageBitmap(imgCarCart);
                                } else {
                                    imgInsurance = BitmapFactory.decodeStream(in);
                                    imageView2.setImageBitmap(imgInsurance);
                                }
                            } catch (IOException e) {
                                // If the stream cannot be opened, nothing is assigned, so the
                                // photo chosen earlier, if any, is kept and the error is only
                                // logged.
                                G.log(e.toString());
                            }
                        }

                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register3);
        // With portrait locked, turning the device does not recreate the activity, which would
        // otherwise lose the photos and selections held only in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        define();
        // Hawk must be initialised before register() reads DRIVER_ID from it.
        Hawk.init(context).build();
        // Volley delivers the reply later on the main thread, so the listeners attached below are
        // already in place when the car adapter arrives.
        getCars();


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The id comes from the txt_id view of the selected row, not from the position.
                // Setting a new adapter normally makes the spinner report its first row, so the
                // placeholder id "0" is usually stored here once, and sent to getModelsCar, before
                // the user picks a car.
                car = ((TextView) selectedItemView.findViewById(R.id.txt_id)).getText().toString();
                // Each selection reloads the model spinner. For example, picking a car with id 12
                // requests getCarsModelList?id=12, and the new adapter's placeholder row sets
                // model back to "0".
                getModelsCar(car);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The placeholder row gives "0", which the submit check rejects.
                model = ((TextView) selectedItemView.findViewById(R.id.txt_id)).getText().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        // Submitting needs a live network, a real car id and model id, and both photos, which
        // are uploaded. The plate text is not checked here.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on each tap before any other validation, so a tap while
                // offline shows only the network dialog.
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if (isConnected) {
                    // car stays null when the car list could not be loaded
                    if (car != null && !car.matches("0") && !model.matches("0")) {
                        if (imgCarCart == null || imgInsurance == null) {
                            dialog_false("Select photo", "Please First Select car card And insurance photos ...", true);
                        } else {
                            register();
                        }
                    } else {
                        dialog_false("Select car", "Please First Select car And model ...", true);
                    }
                } else {
                    // All three validation dialogs pass stay = true, so closing them leaves the
                    // user on this screen to correct the input.
                    dialog_false("Internet Connection", "Please check your Network ...", true);
                }

            }
        });
    }


    /**
     * Sends the plate text, car, model and driver id as form fields and both photos as file parts
     * in one multipart POST to register3. The loading dialog is shown first and dismissed in the
     * success, parse-failure and error paths, and the reply's status field decides which dialog
     * follows.
     */
    private void register() {
        dialog_loading();

        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, "https://app.driverapp.example/index.php/driverapi/apiDriver/register3",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        try {

                            loading.dismiss();

                            // The body is decoded with the platform default charset and must be a
                            // JSON object with a status field; if status is missing, getString
                            // throws into the catch below.
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            G.log("register3:  *" + jsonObject.toString());
                            // A status matching none of the cases leaves the user with no dialog,
                            // since the loading dialog is already gone.
                            switch (jsonObject.getString("status")) {
                                case "OK":

                                    // stay = false here, so closing this dialog finishes the
                                    // activity.
                                    dialog_false("Successfull", "please wait to verify your document...", false);

                                    break;
                                case "TRY_AGAINE":

                                    dialog_false("Try Againe", "Sorry please try againe ...", true);
                                    break;

                                case "FALSE":
                                    // FALSE carries its own message text as the dialog body; if
                                    // message is missing, getString throws and nothing is shown.
                                    String message = jsonObject.getString("message");
                                    dialog_false("Error", message, true);

                                    break;

                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged; the user sees the
                            // loading dialog close with no message.
                            loading.dismiss();
                            G.log("register3:  **" + e.toString());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // Transport errors, including a timeout, appear only as a short toast with
                        // Volley's error message.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        G.log("register3:  ***" + error.toString());
                    }
                }) {

            /*
             * Text parameters sent along with the images
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("carTag", edt_carTag.getText().toString());
                params.put("car", car);
                params.put("model", model);
                // the driver id the app holds (the splash stores "0" when there is none)
                params.put("driverId", Hawk.get("DRIVER_ID").toString());
                return params;
            }

            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // Both parts share this timestamp file name and are told apart by their field
                // names, imgCarCart and imgInsurance.
                long imagename = System.currentTimeMillis();
                // Both bitmaps are non-null here (the submit button checks them), because
                // getFileDataFromDrawable compresses them directly.
                params.put("imgCarCart", new DataPart(imagename + ".png", getFileDataFromDrawable(imgCarCart)));
                params.put("imgInsurance", new DataPart(imagename + ".png", getFileDataFromDrawable(imgInsurance)));

                return params;
            }
        };

        // A 15 second timeout with zero retries, so a slow upload fails once and is not sent
        // again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //adding the request to volley
        G.getInstance().addToRequestQueue(stringRequest, "json_obj_req");
    }


    /**
     * Encodes the bitmap as PNG. PNG is lossless, so Android ignores the quality value 80, and the
     * byte count depends only on the image.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Builds an untitled, non-cancelable dialog from the dialog_true layout with a transparent
     * background and full width; only its lin_submit button closes it. It reassigns the
     * lin_submit2 field that dialog_false also uses.
     */
    public void dialog_true(String title, String content) {
        G.currentActivity = RegisterActivityStep3.this;

        dialog_true = new Dialog(G.currentActivity);
        dialog_true.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_true.getWindow();
        dialog_true.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(R.layout.dialog_true, new RelativeLayout(this));
        dialog_true.setContentView(parent);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_true.setCancelable(false);

        lin_submit2 = (LinearLayout) dialog_true.findViewById(R.id.lin_submit);
        TextView txt_title = (TextView) dialog_true.findViewById(R.id.txt_title);
        TextView txt_dess = (TextView) dialog_true.findViewById(R.id.txt_dess);

        txt_title.setText(title);
        txt_dess.setText(content);

        dialog_true.show();

        lin_submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_true.dismiss();
            }
        });

    }

    /**
     * Built the same way as dialog_true but from the dialog_false layout, with a stay flag: when
     * stay is false, the button also calls finish() and closes this screen.
     */
    public void dialog_false(String title, String content, final boolean stay) {
        G.currentActivity = RegisterActivityStep3.this;

        dialog_false = new Dialog(G.currentActivity);
        dialog_false.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_false.getWindow();
        dialog_false.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(R.layout.dialog_false, new RelativeLayout(this));
        dialog_false.setContentView(parent);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Back presses and outside taps do nothing, so the button's handler, and with it the
        // finish() choice, is the only way out.
        dialog_false.setCancelable(false);

        lin_submit2 = (LinearLayout) dialog_false.findViewById(R.id.lin_submit);
        TextView txt_title = (TextView) dialog_false.findViewById(R.id.txt_title);
        TextView txt_dess = (TextView) dialog_false.findViewById(R.id.txt_dess);

        txt_title.setText(title);
        txt_dess.setText(content);

        dialog_false.show();

        lin_submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_false.dismiss();
                if (!stay) {
                    finish();
                }
            }
        });
    }

    /**
     * Shows a new loading dialog and keeps it in loading; callers dismiss it through that field in
     * each of their callbacks.
     */
    public void dialog_loading() {

        G.currentActivity = RegisterActivityStep3.this;

        loading = new Dialog(G.currentActivity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = loading.getWindow();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(R.layout.dialog_loading, new RelativeLayout(this));
        loading.setContentView(parent);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        loading.show();

    }

    /*-------------- getCars spinner --------------------------*/
    private void getCars() {
        // Posts a fixed driverid of "0" and fills spinner with a placeholder row (id "0", "Select
        // Car") followed by one row per entry of the cars array, each taking id, name and image.
        dialog_loading();

        String url = "https://app.driverapp.example/index.php/driverapi/api/getCarsList";

        G.log(url);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loading.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONArray returns null when cars is missing or not an array; the loop
                    // then throws, the catch logs it, spinner gets no adapter and car stays null.
                    JSONArray notification = jsonObject.optJSONArray("cars");

                    List<CountryList> countryLists = new ArrayList<CountryList>();
                    CountryList countrylist = new CountryList();

                    // Id "0" is the value the submit check treats as no selection.
                    countrylist.setId("0");
                    countrylist.setName("Select Car");
                    countrylist.setImage("");
                    countrylist.setCode("");

                    countryLists.add(countrylist);

                    for (int i = 0; i < notification.length(); i++) {

                        JSONObject notifination = notification.getJSONObject(i);
                        CountryList country = new CountryList();
                        country.setId(notifination.optString("id"));
                        country.setName(notifination.optString("name"));
                        country.setImage(notifination.optString("image"));
                        countryLists.add(country);

                    }


                    CrasAdapter dataAdapter = new CrasAdapter(context, R.layout.adapter_spinner, countryLists);
                    spinner.setAdapter(dataAdapter);


                } catch (Exception e) {
                    G.log(e.toString());
                    loading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // stay = true keeps the screen open. Nothing in this class requests the car list
                // again, so the spinner stays empty.
                dialog_false("Internet Connection", "Please check your Network ...", true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverid", "0");
                return params;
            }
        };
        int socketTimeout = 10000;
        // The first attempt waits 10 seconds. With one retry and the default backoff multiplier of
        // 1, the retry waits 20 seconds, so about 30 seconds can pass before the error dialog
        // appears.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(retryPolicy);
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }

    /*-------------- getCars Models spinner --------------------------*/
    private void getModelsCar(String carId) {
        // Loads the models of carId into spinner_city. The id travels in the URL query, while the
        // form body carries only driverid "0". Rows are the placeholder "Select model" followed by
        // one row per models entry, with its model field used as the name.
        dialog_loading();

        String url = "https://app.driverapp.example/index.php/driverapi/api/getCarsModelList?id=" + carId;

        G.log(url);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loading.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing models array throws in the loop, so spinner_city keeps whatever
                    // list it had before.
                    JSONArray notification = jsonObject.optJSONArray("models");

                    List<CountryList> countryLists = new ArrayList<CountryList>();
                    CountryList countrylist = new CountryList();

                    countrylist.setId("0");
                    countrylist.setName("Select model");
                    countrylist.setImage("");
                    countrylist.setCode("");

                    countryLists.add(countrylist);

                    for (int i = 0; i < notification.length(); i++) {

                        JSONObject notifination = notification.getJSONObject(i);
                        CountryList country = new CountryList();
                        country.setId(notifination.optString("id"));
                        country.setName(notifination.optString("model"));
                        countryLists.add(country);

                    }


                    CityAdapter dataAdapter = new CityAdapter(context, R.layout.adapter_spinner, countryLists);
                    spinner_city.setAdapter(dataAdapter);


                } catch (Exception e) {
                    G.log(e.toString());
                    loading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                dialog_false("Internet Connection", "Please check your Network ...", true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driverid", "0");
                return params;
            }
        };
        int socketTimeout = 10000;
        // Same 10 second, one-retry policy as getCars.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(retryPolicy);
        G.getInstance().addToRequestQueue(jsonObjReq, "json_obj_req");
    }
}
