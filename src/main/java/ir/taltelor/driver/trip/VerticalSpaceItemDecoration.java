/*
 * Sets only outRect.bottom and ignores the item's position, so every row gets the same gap, the
 * last one included.
 */
package ir.taltelor.driver.trip;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView decoration that leaves the given number of pixels below every row. */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The value is used as pixels, so a caller holding a dp size converts it before
        // constructing.
        outRect.bottom = verticalSpaceHeight;
    }
}
