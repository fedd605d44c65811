/*
 * Shows the driver's requests in a RecyclerView, one row per RequestsList item, turning the item's
 * coded text fields into readable labels. Each row shows the date, the cost, both addresses, the
 * service name (with " + BACK" for a return trip) and the payment kind. A tap starts
 * StartTripActivity with the row's id as the "reqId" extra. Rows are inflated from
 * adapter_requests and given the caller's minimum height.
 */
package elretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import elretor.activity.StartTripActivity;
import elretor.list.RequestsList;
import ir.taltelor.driver.R;

import java.util.List;

/** RecyclerView adapter of RequestsActivity: one row per driver request; a tap opens StartTripActivity with "reqId". */
public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.ViewHolder> {

    /**
     * The index is the service kind code: "0" is MOTOR, "1" TAXI, "2" ECO and "3" VIP.
     */
    private static final String[] SERVICES = {"MOTOR", "TAXI", "ECO", "VIP"};

    Activity mContext;
    /**
     * The caller's list is kept, not copied, so changes to it reach the screen only after a notify
     * call on this adapter.
     */
    List<RequestsList> Catlist;
    int columnWidth, columnHeight;
    private LayoutInflater layoutInflater;

    public RequestsAdapter(Activity context, List<RequestsList> list, int colWidth, int colHeight, RecyclerView recyclerView) {
        this.mContext = context;
        this.Catlist = list;
        this.columnWidth = colWidth;
        this.columnHeight = colHeight;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_requests, parent, false);
        // At least the row height the caller worked out from the screen.
        view.setMinimumHeight(columnHeight);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // item is final so the click listener below captures this row's item; the listener is set
        // again on every bind, so a recycled view never opens an older request.
        final RequestsList item = Catlist.get(position);

        holder.txt_date.setText(item.getDate());
        // The price is shown as the text the server sent, e.g. "12" gives "COST :  12 $ ".
        holder.txt_price.setText("COST :  " + item.getPrice() + " $ ");
        holder.txt_address1.setText(item.getAddress1());
        holder.txt_address2.setText(item.getAddress2());

        String service = "SERVICE : " + service(item.getServiceKind());
        // Only the exact text "1" marks a return trip; null or any other value adds no suffix.
        if ("1".equals(item.getTripBack()))
            service += " + BACK";
        holder.txt_service.setText(service);
        // Same rule as StartTripActivity: only "0" is cash.
        holder.txt_peyment.setText("0".equals(item.getTripPeyment()) ? "PEYMENT : CASH" : "PEYMENT : CREDIT");

        holder.lin_adapter_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StartTripActivity.class);
                intent.putExtra("reqId", item.getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Maps a kind code to its name and falls back to the code itself. "1" gives TAXI, while "7" or
     * "-1" (outside the table) and "x" (not a number) give themselves, and null gives empty text.
     * NumberFormatException and ArrayIndexOutOfBoundsException are both RuntimeExceptions, so one
     * catch handles every case.
     */
    private static String service(String kind) {
        try {
            return SERVICES[Integer.parseInt(kind)];
        } catch (RuntimeException e) {
            return kind == null ? "" : kind;
        }
    }

    @Override
    public int getItemCount() {
        return Catlist.size();
    }

    /**
     * Looks up the row's views once per inflated view, so binding makes no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lin_adapter_request;
        TextView txt_date, txt_price, txt_address1, txt_address2, txt_service, txt_peyment;

        public ViewHolder(View itemView) {
            super(itemView);
            lin_adapter_request = itemView.findViewById(R.id.lin_adapter_request);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_price = itemView.findViewById(R.id.txt_price);
            txt_address1 = itemView.findViewById(R.id.txt_address1);
            txt_address2 = itemView.findViewById(R.id.txt_address2);
            txt_service = itemView.findViewById(R.id.txt_service);
            txt_peyment = itemView.findViewById(R.id.txt_peyment);
        }
    }
}
