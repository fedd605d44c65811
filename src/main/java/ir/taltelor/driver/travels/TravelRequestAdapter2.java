/*
 * Supplies the trip rows for the request history screen. onCreateViewHolder inflates adapter_trip,
 * ViewHolder looks up the five text views and the row container once per holder, and
 * onBindViewHolder fills them from the TripList at the given position. Each bind also queries
 * DataSource for that trip's destinations.
 */
package ir.taltelor.driver.travels;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.taltelor.driver.R;
import ir.taltelor.driver.database.DataSource;
import ir.taltelor.driver.trip.TripList;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * Same row binding as TravelRequestAdapter, without its kind2 argument. The list is held by
 * reference, so callers that change it must notify the adapter.
 */
public class TravelRequestAdapter2 extends RecyclerView.Adapter<TravelRequestAdapter2.ViewHolder> {

    private Context mContext;
    private LayoutInflater layoutInflater ;
    List<TripList> Catlist;
    int columnWidth,columnHeight;
    Activity context ;
    SharedPreferences pref;
    DataSource dataSource;
    String pruduct_id,kind ;

    /**
     * The activity serves as the context for the inflater, the appPref preferences and a
     * DataSource. The list and both column sizes are kept exactly as passed.
     */
    public TravelRequestAdapter2(Activity mContext, List<TripList> catlist, int columnWidth,int columnHeight) {

        this.mContext = mContext;
        Catlist = catlist;
        this.columnWidth = columnWidth ;
        this.columnHeight = columnHeight ;
        context = mContext ;
        layoutInflater = LayoutInflater.from(mContext) ;
        pref = mContext.getSharedPreferences("appPref", Context.MODE_PRIVATE);
        dataSource = new DataSource(mContext);
    }

    @Override
    public TravelRequestAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself. The parent is
        // passed so the row's layout params resolve against it.
        View view = layoutInflater.inflate(R.layout.adapter_trip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TravelRequestAdapter2.ViewHolder holder, int position) {

        TripList item = new TripList() ;
        item = Catlist.get(position);

        holder.txt_date.setText(item.getDate());
        holder.txt_tripid.setText(item.getTrip_id());
        holder.txt_beggining.setText(item.getAddress());
        // The destinations come from a fresh database lookup keyed by trip id each time a row
        // binds, and the last entry's address is shown. With no destinations the text is left as
        // it was before this bind.
        List<TripList> destinations = dataSource.getDestinitionList(item.getTrip_id());
        if (destinations.size() > 0)
            holder.txt_destination.setText(destinations.get(destinations.size() - 1).getAddress());
        // The price must parse as an int; null or non-numeric text throws NumberFormatException.
        // For "48000" the US format yields "48,000", and the label is appended after a space.
        int price = Integer.parseInt(item.getPrice()) ;
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formatted = "" + DecimalFormat.getNumberInstance(Locale.US).format(price);
        formatted+=" تومان ";
        holder.txt_price.setText(formatted);

        // A new listener is set on each bind, replacing the one from the holder's previous row.
        // Its body does nothing, so a tap on the row has no effect.
        holder.lin_adapter_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // The count tracks the held list directly.
        return Catlist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lin_adapter_trip ;
        TextView txt_beggining,txt_destination,txt_date,txt_tripid,txt_price ;

        /**
         * The ids must exist in adapter_trip, or the fields stay null and binding throws.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            txt_beggining = itemView.findViewById(R.id.txt_beggining);
            txt_destination = itemView.findViewById(R.id.txt_destination);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_tripid = itemView.findViewById(R.id.txt_tripid) ;
            txt_price = itemView.findViewById(R.id.txt_price);

            lin_adapter_trip = itemView.findViewById(R.id.lin_adapter_trip) ;
        }

    }

    /**
     * Returns false when there is no active network, and true when one is connected or still
     * connecting.
     */
    private boolean network(){
        boolean network = false ;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        network = networkInfo != null && networkInfo.isConnectedOrConnecting();
        return network ;
    }
}
