// Stand-in for Android-PickerView's WheelView (not served): a plain wheel that draws the items
// around the current one; dragging by whole rows moves the current item, and the listener hears
// the index it settles on.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    public enum DividerType { FILL, WRAP, CIRCLE }

    private static final int VISIBLE_ROWS = 5;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    private boolean cyclic;
    private float lineSpacingMultiplier = 1.6f;
    private float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(15f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.LTGRAY);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = clamp(currentItem);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    /**
     * Ignored here: the dividers are always two full-width lines, while in the library the type
     * changes how the divider is drawn.
     */
    public void setDividerType(DividerType type) {
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        int n = count();
        if (n == 0) return 0;
        if (cyclic) return ((index % n) + n) % n;
        return Math.max(0, Math.min(n - 1, index));
    }

    private float rowHeight() {
        return textPaint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (rowHeight() * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float center = getHeight() / 2f;
        canvas.drawLine(0, center - row / 2, getWidth(), center - row / 2, dividerPaint);
        canvas.drawLine(0, center + row / 2, getWidth(), center + row / 2, dividerPaint);
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = currentItem + offset;
            if (!cyclic && (index < 0 || index >= count())) continue;
            Object item = adapter.getItem(clamp(index));
            textPaint.setColor(offset == 0 ? Color.parseColor("#222222") : Color.parseColor("#AAAAAA"));
            float y = center + offset * row - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(item), getWidth() / 2f, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // The current item moves only when the finger lifts, by the drag length rounded to
                // whole rows, so an upward drag of 2.6 rows moves it forward by 3. The library's
                // wheel instead scrolls along with the finger and keeps moving after a fling.
                int rows = Math.round((downY - event.getY()) / rowHeight());
                if (count() > 0) {
                    setCurrentItem(currentItem + rows);
                    if (listener != null) listener.onItemSelected(currentItem);
                }
                return true;
            default:
                return true;
        }
    }
}
