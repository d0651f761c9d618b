/*
 * A GridView that measures to the full height of all its rows, so inside a scrolling parent every
 * item is laid out rather than the grid scrolling by itself.
 */
package net.cylalix.app.country.ui.archives;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 在滚动布局里展开全部行的 GridView */
public class MGridView extends GridView {

    public MGridView(Context context) {
        super(context);
    }

    public MGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the grid report its whole content height. The shift
        // by 2 keeps the size clear of the top two bits, which a MeasureSpec uses for the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
