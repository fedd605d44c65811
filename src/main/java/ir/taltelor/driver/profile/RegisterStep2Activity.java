/*
 * Drives the second registration screen: two image views the user fills by camera or gallery, and
 * a continue button. Each image view sets image_kind before opening the shared picker dialog.
 * onActivityResult uses that value to route the returned bitmap, sending 1 to imageView and any
 * other value to imageView2. The continue button shows the loading dialog for four seconds and
 * then starts elretor.activity.RegisterActivityStep3 from G.currentActivity, which define and the
 * dialog helpers set to this activity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;

import java.io.IOException;
import java.io.InputStream;

public class RegisterStep2Activity extends AppCompatActivity implements View.OnClickListener {

    Intent intent;
    Context context;
    SharedPreferences pref;
    Dialog loading,dialog_true,dialog_false;
    LinearLayout lin_submit2,btn_login;
    /**
     * imageView is bound to R.id.img2 and imageView2 to R.id.img1, so field names and layout ids
     * are numbered crosswise.
     */
    private ImageView imageView,imageView2;
    /**
     * Records which view the pending picker result belongs to; the click handlers set it before
     * the picker opens, and only onActivityResult reads it.
     */
    int image_kind=1;
    /**
     * Must run after setContentView because it looks up views in the inflated layout; it also
     * stores this activity in G.currentActivity for the continue button's delayed task.
     */
    public void define()
    {
        context=RegisterStep2Activity.this;
        G.currentActivity=RegisterStep2Activity.this;
        pref = context.getSharedPreferences("appPref", Context.MODE_PRIVATE);
        imageView=findViewById(R.id.img2);
        imageView2=findViewById(R.id.img1);

        btn_login=findViewById(R.id.btn_login);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_kind=1;
                RegisterStep2Activity.this.selectImage(context);
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value 2 routes the next result to imageView2; any value other than 1 would do
                // the same.
                image_kind=2;
                RegisterStep2Activity.this.selectImage(context);
            }
        });
    }
    private void selectImage(Context context) {
        // The labels double as the keys compared with equals in the handler below, so a renamed
        // label needs its check renamed as well.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose your profile picture");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 0);

                } else if (options[item].equals("Choose from Gallery")) {

                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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

        // Only RESULT_OK with non-null data changes an image; a cancelled picker leaves both views
        // as they were.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK && data != null) {
                        // A camera capture with no output Uri returns a reduced-size Bitmap under
                        // the "data" extra.
                        Bitmap bmp = (Bitmap) data.getExtras().get("data");

                        // If the user taps one view, cancels, then taps the other, image_kind
                        // holds the later value, so the result lands in the view tapped last.
                        if(image_kind==1)
                            imageView.setImageBitmap(bmp);
                        else
                            imageView2.setImageBitmap(bmp);
                    }

                    break;
                case 1:
                    if (resultCode == RESULT_OK && data != null) {
                        Uri selectedImage = data.getData();

                        // The content Uri is read through the ContentResolver, with the read grant
                        // the gallery gives, so BitmapFactory decodes it whether or not the image
                        // has a readable file path.
                        if (selectedImage != null) {
                            try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                                // decodeStream returns null for undecodable data, which clears the
                                // chosen view instead of throwing.
                                if(image_kind==1)
                                    imageView.setImageBitmap(BitmapFactory.decodeStream(in));
                                else
                                    imageView2.setImageBitmap(BitmapFactory.decodeStream(in));
                            } catch (IOException e) {
                                // A failed open or close is logged, and both images stay as they
                                // were.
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
        setContentView(R.layout.activity_register3);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must come before the listener below, since define assigns btn_login.
        define();
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {


                // The loading dialog stays up for a fixed 4000 ms; nothing is submitted before the
                // next screen opens.
                dialog_loading();
                Handler handler = new Handler();
                Runnable runnable;
                runnable = new Runnable() {
                    public void run() {
                        loading.dismiss();
                        Intent intent = new Intent(G.currentActivity,elretor.activity.RegisterActivityStep3.class);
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
     * Builds a full-width, title-less, non-cancelable dialog from R.layout.dialog_true; only its
     * lin_submit view closes it, and lin_submit2 is rebound to this newest dialog's button.
     */
    public void dialog_true(String title,String des) {
        G.currentActivity=RegisterStep2Activity.this;
        dialog_true=new Dialog(G.currentActivity);
        dialog_true.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_true.getWindow();
        dialog_true.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) RegisterStep2Activity.this.getSystemService(RegisterStep2Activity.LAYOUT_INFLATER_SERVICE);
        View layout;
        layout = inflater.inflate(R.layout.dialog_true, new RelativeLayout(RegisterStep2Activity.this));
        dialog_true.setContentView(layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog_true.setCancelable(false);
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
     * in dialog_false, sharing lin_submit2 with it.
     */
    public void dialog_false(String title,String des) {
        G.currentActivity=RegisterStep2Activity.this;
        dialog_false=new Dialog(G.currentActivity);
        dialog_false.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_false.getWindow();
        dialog_false.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) RegisterStep2Activity.this.getSystemService(RegisterStep2Activity.LAYOUT_INFLATER_SERVICE);
        View layout;
        layout = inflater.inflate(R.layout.dialog_false, new RelativeLayout(RegisterStep2Activity.this));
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
     * Each call creates and shows a new dialog and replaces loading, so the continue button's
     * delayed dismiss closes only the dialog shown most recently.
     */
    public void dialog_loading() {
        G.currentActivity=RegisterStep2Activity.this;

        loading=new Dialog(G.currentActivity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = loading.getWindow();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) RegisterStep2Activity.this.getSystemService(RegisterStep2Activity.LAYOUT_INFLATER_SERVICE);
        View layout;
        layout = inflater.inflate(R.layout.dialog_loading, new RelativeLayout(RegisterStep2Activity.this));
        loading.setContentView(layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loading.show();
    }
}
