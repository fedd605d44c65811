/*
 * A portrait, right-to-left support screen whose buttons hand off elsewhere: the website in a
 * browser, the dialer pre-filled with the support number, an SMS composer to the same number, and
 * the in-app message list. define() binds the views and sizes grid cells from the display. It must
 * run after setContentView and after G.currentActivity is set, because it reads the display
 * metrics through that activity.
 */
package ir.taltelor.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import ir.taltelor.driver.message.MessageListActivity;

public class SupportActivity extends AppCompatActivity {
    SharedPreferences pref;
    private RecyclerView recyclerView;
    /**
     * Cell sizes taken as fixed fractions of the screen. For a 1080×1920 display: height 1920 ×
     * 0.238095… = 457.14, truncated to 457; width 1080 × 0.322580… = 348.38, truncated to 348.
     */
    int columnWidth, columnHeight;
    Context context;
    LinearLayout lin_call, lin_message, lin_telegram;
    ImageView img_web;

    /**
     * The layout direction can only be set from API 17 on; older devices keep the default
     * direction.
     */
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.currentActivity = this;
        setContentView(R.layout.activity_support);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before the click listeners below, since it binds lin_call, lin_message and
        // lin_telegram.
        define();
        forceRTLIfSupported();
        img_web = findViewById(R.id.img_web);
        img_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://driver-app.example"));
                startActivity(intent);
            }
        });
        ImageView img_remove = findViewById(R.id.img_remove);
        img_remove.setVisibility(View.VISIBLE);
        img_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lin_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call("+905550000000");
            }
        });
        // This button builds an "sms" URI for the support number, so the system messaging app
        // handles it.
        lin_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.fromParts("sms", "+905550000000", null));
                startActivity(intent);
            }
        });
        lin_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SupportActivity.this, MessageListActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void define() {
        context = this;
        pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        G.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The int cast drops the fraction rather than rounding.
        columnHeight = (int) (displaymetrics.heightPixels * 0.23809523809523808);
        columnWidth = (int) (displaymetrics.widthPixels * 0.3225806451612903);
        recyclerView = (RecyclerView) findViewById(R.id.recy);
        lin_call = findViewById(R.id.lin_call);

        lin_message = findViewById(R.id.lin_message);
        lin_telegram = findViewById(R.id.lin_telegram);
        recyclerView.setHasFixedSize(true);

    }

    private void call(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * The package manager throws NameNotFoundException for a package that is not installed, which
     * is turned into false.
     */
    private static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The id passes two length checks. Its untrimmed length must exceed 3, and after trimming it
     * must be at least 5. For example, "  ab " passes the first check but trims to "ab" and gets
     * the first toast, while "abc" gets the last toast.
     */
    private void link_to_telegram(String telegram_id) {
        if (telegram_id.length() > 3) {
            telegram_id = telegram_id.trim();
            if (telegram_id.length() < 5) {
                G.toast("آدرس کانال تلگرام وارد نشده است");
            } else {
                boolean app_installed = isAppAvailable(context, "org.telegram.messenger");
                if (app_installed) {
                    // Opens the id as a t.me link, only after the Telegram package is found
                    // installed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/"+telegram_id));
                    context.startActivity(intent);
                } else {
                    G.toast("تلگرام نصب نیست");
                }
            }
        } else {
            G.toast("کانال تلگرامی وارد نشده است");
        }
    }
}
