/*
 * Draws a list of items as a vertical wheel and lets a drag scroll it. The scroll field ties the
 * parts together: setData and setSelectedItemPosition set it to a whole multiple of itemHeight,
 * and onTouchEvent moves it freely while the finger moves. On release, onTouchEvent rounds scroll
 * back to the nearest item and calls the listener. onDraw places every item from scroll alone and
 * highlights the one within half a row of the centre. onMeasure sizes the view to the widest item
 * text plus five rows.
 */
package haitao.picker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items drawn by their toString(), five rows high, the selected item at the centre.
 * A vertical drag moves the items with the finger; on release the wheel settles on the item
 * nearest the centre and tells the listener.
 */
public class WheelView extends View {

    /**
     * Only onMeasure uses this, to set the height; onDraw draws every item that falls inside the
     * view or within one row of its edges.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<?> data = new ArrayList<>();
    /**
     * Index passed to the listener. setSelectedItemPosition keeps it between 0 and size - 1, and
     * it becomes 0 on an empty list.
     */
    private int selectedPosition;
    /**
     * How far the items are scrolled, in pixels: item i is at the centre when this is
     * i * itemHeight.
     */
    private float scroll;
    /**
     * Y of the previous touch event; each move shifts scroll by the difference from it and then
     * replaces it.
     */
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    /**
     * Twice the 16sp text size, cut to whole pixels; if 16sp is 32 px, a row is 64 px.
     */
    private final int itemHeight;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        itemHeight = (int) (textSize * 2);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<?> data) {
        // The list object is kept as given. Re-selecting the old position clamps it into the new
        // range, e.g. position 7 with 3 items becomes 2. Layout is requested because the width
        // depends on the item texts.
        this.data = data;
        setSelectedItemPosition(selectedPosition);
        requestLayout();
    }

    /**
     * Brings the item at this position, held between the first and the last, to the centre
     * without calling the listener.
     */
    public void setSelectedItemPosition(int position) {
        // With an empty list, min gives -1 and max lifts it to 0, so scroll also becomes 0.
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        // Snaps scroll to the item exactly, dropping any offset left by a drag.
        scroll = selectedPosition * itemHeight;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures at the enlarged size that onDraw uses for the selected item, so the widest item
        // still fits when it is centred.
        paint.setTextSize(textSize * 1.2f);
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        // Half a row is added as horizontal margin around the widest text.
        int width = (int) textWidth + itemHeight / 2 + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most spec from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // Item i sits i rows below the centre, shifted up by scroll; e.g. with scroll 64 and
            // 64 px rows, item 1 is centred and item 0 is one row above it.
            float y = centreY + i * itemHeight - scroll;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // Exactly halfway through a drag, no item is within half a row, so none is drawn as
            // selected.
            boolean selected = Math.abs(y - centreY) < itemHeight / 2f;
            paint.setColor(selected ? Color.BLACK : Color.GRAY);
            paint.setTextSize(selected ? textSize * 1.2f : textSize);
            // ascent is negative, so subtracting half of descent + ascent puts the middle of the
            // glyphs at y rather than the baseline.
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f,
                    y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            // Returning false on ACTION_DOWN means the view gets no further events from that
            // gesture.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a negative difference and so increases scroll. The
                // result is clamped to 0..(n - 1) rows; e.g. 3 items of 64 px allow up to 128.
                scroll = Math.max(0, Math.min(scroll - (event.getY() - lastY), (data.size() - 1) * itemHeight));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds to the nearest row, e.g. scroll 100 / 64 = 1.56 gives item 2. A cancel
                // settles the wheel the same way as a lift.
                setSelectedItemPosition(Math.round(scroll / itemHeight));
                if (onItemSelectedListener != null) {
                    // The listener is called on every release, even for a tap that leaves the same
                    // item selected.
                    int position = selectedPosition;
                    onItemSelectedListener.onItemSelected(this, data.get(position), position);
                }
                break;
        }
        // Returning true keeps the MOVE and UP events of this gesture coming to this view.
        return true;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelView wheelView, Object data, int position);
    }
}
