/*
 * The builder holds colour, size and margins (zero when not set), and build() copies them into a
 * new Divider, so later builder calls leave earlier dividers unchanged. Divider reserves the gap
 * in getItemOffsets and paints it in onDraw; both skip rows that isLast reports, so gap and line
 * stay in step.
 */
package uz.asdgroup.spot.views.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Fluent builder of a list divider: a line of the given colour and size (in pixels) under every
 * row but the last, inset by the left and right margins.
 */
public class DividerBuilder {

    private final Context context;
    private int color;
    private int size;
    private int marginLeft;
    private int marginRight;

    public DividerBuilder(Context context) {
        this.context = context;
    }

    public DividerBuilder color(int color) {
        this.color = color;
        return this;
    }

    public DividerBuilder size(int size) {
        this.size = size;
        return this;
    }

    public DividerBuilder margin(int left, int right) {
        this.marginLeft = left;
        this.marginRight = right;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        return new Divider(color, size, marginLeft, marginRight);
    }

    /**
     * Leaves room under each row but the last and draws the line there.
     */
    public static class Divider extends RecyclerView.ItemDecoration {

        private final Paint paint = new Paint();
        private final int size;
        private final int marginLeft;
        private final int marginRight;

        Divider(int color, int size, int marginLeft, int marginRight) {
            this.paint.setColor(color);
            this.paint.setStyle(Paint.Style.FILL);
            this.size = size;
            this.marginLeft = marginLeft;
            this.marginRight = marginRight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The gap goes below the row as a bottom offset; without this check the list would end
            // with a trailing divider.
            if (!isLast(view, parent, state)) {
                outRect.set(0, 0, 0, size);
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Line spans the inside of the list's padding, inset by the margins: width 1080, no
            // padding, margins 16 and 16 give 16 to 1064.
            int left = parent.getPaddingLeft() + marginLeft;
            int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (isLast(child, parent, state)) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts just under the child and its bottom margin, and follows translationY so
                // the line moves with a row while it animates.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                canvas.drawRect(left, top, right, top + size, paint);
            }
        }

        private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
            // A view whose adapter position is unknown counts as last and gets neither gap nor
            // line; the count comes from the layout state, not the adapter.
            int position = parent.getChildAdapterPosition(view);
            return position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1;
        }
    }
}
