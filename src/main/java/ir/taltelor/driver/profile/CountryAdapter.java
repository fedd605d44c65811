/*
 * Binds each CountryList item into the caller's row layout by filling whichever of txt_id,
 * txt_name and txt_code that layout contains, reusing a recycled row when the spinner passes one.
 * getView and getDropDownView both go through bind, so the closed spinner and its open list always
 * show the same fields for a position.
 */
package ir.taltelor.driver.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.taltelor.driver.R;

import java.util.List;

/** Spinner adapter of CountryList rows: binds txt_id, txt_name and txt_code of the given row layout, closed and dropped down. */
public class CountryAdapter extends ArrayAdapter<CountryList> {

    /**
     * The layout bind inflates when no recycled row is given; the same id is also handed to
     * ArrayAdapter.
     */
    private final int layoutRes;

    public CountryAdapter(Context context, int layoutRes, List<CountryList> list) {
        super(context, layoutRes, list);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    // Callers read txt_id / txt_code back from the selected row view, so both views are always set.
    private View bind(int position, View row, ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the row to the spinner; a recycled row
        // is rebound rather than inflated again.
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        CountryList item = getItem(position);
        setText(row, R.id.txt_id, item.getId());
        setText(row, R.id.txt_name, item.getName());
        setText(row, R.id.txt_code, item.getCode());
        return row;
    }

    /**
     * A layout without the given id is skipped silently, and a null value is shown as empty text,
     * so a recycled row never keeps the previous item's value.
     */
    private static void setText(View row, int id, String text) {
        TextView view = row.findViewById(id);
        if (view != null)
            view.setText(text == null ? "" : text);
    }
}
