/*
 * Lists stored trips in a right-to-left RecyclerView using TravelRequestAdapter. onCreate
 * registers the activity globally, inflates activity_recycleview, forces RTL and calls define.
 * define opens DataSource and the preferences, finds the header and progress views, and computes
 * column sizes from the screen. It then attaches the adapter with datasource.getTripList() and a
 * kind2 of 0.
 */
package ir.taltelor.driver.travels;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.taltelor.driver.G;
import ir.taltelor.driver.R;
import ir.taltelor.driver.database.DataSource;

public class TravelsHistoryActivity extends AppCompatActivity {

    Intent intent ;
    TextView txt_title ;
    Context context ;
    SharedPreferences pref ;
    LinearLayout linear_progresbar;
    ProgressBar progresbar;
    int columnWidth,columnHeight ;
    private RecyclerView recyclerView ;
    DataSource datasource ;

    /**
     * The layout direction call needs API 17, so earlier versions skip it and keep their default
     * direction.
     */
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before define, which uses G.currentActivity to reach the window manager.
        G.currentActivity = TravelsHistoryActivity.this;
        setContentView(R.layout.activity_recycleview);
        forceRTLIfSupported();
        // The order matters: define's view lookups only find views once setContentView has
        // inflated the layout.
        define();
    }

    public void define() {

        G.currentActivity = TravelsHistoryActivity.this;
        context = TravelsHistoryActivity.this ;
        datasource = new DataSource(TravelsHistoryActivity.this);
        pref = context.getSharedPreferences("appPref", MODE_PRIVATE);
        txt_title = (TextView) findViewById(R.id.txt_title);
        linear_progresbar = (LinearLayout) findViewById(R.id.linear_progresbar);
        progresbar = (ProgressBar) findViewById(R.id.progresbar);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        G.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Worked example for a 720 by 1280 screen: 1280 × 0.238… ≈ 304.76, truncated to 304, and
        // 720 × 0.3226 ≈ 232.26, truncated to 232.
        columnHeight = (int) (displayMetrics.heightPixels * 0.23809523809523808);
        columnWidth = (int) (displayMetrics.widthPixels * 0.3225806451612903);

        recyclerView = (RecyclerView) findViewById(R.id.recy);
        recyclerView.setHasFixedSize(true);
        // the trips the request history stored
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The trip list is read from the database once, when define runs; kind2 is passed as 0.
        recyclerView.setAdapter(new TravelRequestAdapter(TravelsHistoryActivity.this, datasource.getTripList(), columnWidth, columnHeight, 0));

    }

    /**
     * Depends on context from define. It returns false when getActiveNetworkInfo is null, and
     * counts a connection that is still forming as available.
     */
    private boolean network(){
        boolean network = false ;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        network = networkInfo != null && networkInfo.isConnectedOrConnecting();
        return network ;
    }
}
