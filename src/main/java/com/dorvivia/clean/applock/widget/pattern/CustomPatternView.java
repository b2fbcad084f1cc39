/*
 * Draws a 3x3 grid of dots and turns a drag across it into an ordered list of cells. Touch points
 * go through hitCell, which maps a point to the cell whose hit circle contains it, and then
 * through link, which appends the cell to pattern and marks it in linked. onDraw reads those two,
 * plus the last touch point, to paint the path and the dots. The listener hears onPatternStart
 * when the first cell of a gesture links, onPatternDetected with a copy of the list on release,
 * and onPatternCleared on cancel. Display mode, colours and scale change only the drawing, and
 * setInputEnabled turns touch handling off.
 */
package com.dorvivia.clean.applock.widget.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cleanapps.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 unlock pattern: the finger links cells, lifting it reports the linked cells in order.
 * A cell skipped over on a straight line between two linked cells is linked too.
 */
public class CustomPatternView extends View {

    /**
     * All nine instances live in CELLS and are reused, so cells from different patterns can be
     * compared by identity.
     */
    public static final class CustomPatternCell {
        public final int row;
        public final int column;

        CustomPatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public final String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum PatternDisplayMode {
        Correct, Wrong
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<CustomPatternCell> pattern);
    }

    /**
     * Filled once by the static block below; hitCell and link hand out only these objects.
     */
    private static final CustomPatternCell[][] CELLS = new CustomPatternCell[3][3];

    static {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                CELLS[r][c] = new CustomPatternCell(r, c);
            }
        }
    }

    /**
     * Cells in the order they were linked, sized 9 because each cell can be linked once. linked
     * holds the same set as a grid, for constant-time membership checks and for drawing.
     */
    private final ArrayList<CustomPatternCell> pattern = new ArrayList<>(9);
    private final boolean[][] linked = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private PatternListener listener;
    private PatternDisplayMode displayMode = PatternDisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inProgress;
    /**
     * A value of -1 means no finger position is drawn, because onDraw extends the path to the
     * finger only when touchX is non-negative.
     */
    private float touchX = -1;
    private float touchY = -1;
    private float scale = 1f;
    private int centerColor;
    private int borderColor;
    private int fillColor;
    private final int correctColor;
    private final int wrongColor;

    public CustomPatternView(Context context) {
        this(context, null);
    }

    public CustomPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerColor = getResources().getColor(R.color.cell_regular_center_color);
        borderColor = getResources().getColor(R.color.cell_regular_border_color);
        fillColor = getResources().getColor(R.color.cell_regular_fill_color);
        correctColor = getResources().getColor(R.color.logo_blue);
        wrongColor = getResources().getColor(R.color.warning_red);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(PatternDisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    /**
     * Also resets the mode to Correct, so a Wrong display lasts only until the next touch begins.
     * The listener is not told about this reset.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : linked) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = PatternDisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    /** Scales the dots and lines; the caller scales the view's own size. */
    public void scale(float scale) {
        this.scale = scale;
        invalidate();
    }

    /** Colours of the idle cells: {center, border, fill}. */
    public void updateRegularColors(int[] colors) {
        centerColor = colors[0];
        borderColor = colors[1];
        fillColor = colors[2];
        invalidate();
    }

    private float cellWidth() {
        // Each cell is a third of the padded content box. A view 300px wide with 30px padding on
        // each side gives 80px cells.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // Padding plus half a cell past the column's left edge. For column 2 with 80px cells and
        // 30px padding, that is 30 + 80 * 2.5 = 230.
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private CustomPatternCell hitCell(float x, float y) {
        // The hit circle is 35% of the smaller cell side and ignores scale. Touches between dots
        // therefore return null.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return CELLS[r][c];
                }
            }
        }
        return null;
    }

    private boolean link(CustomPatternCell cell) {
        if (cell == null || linked[cell.row][cell.column]) {
            return false;
        }
        if (!pattern.isEmpty()) {
            CustomPatternCell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // A jump of two on one or both axes, with neither axis off by one, is a straight line
            // over a middle cell. (0,0) to (2,2) gives dr=dc=2 and middle (1,1), and (0,0) to
            // (0,2) gives (0,1). (0,0) to (2,1) has |dc|=1, so no middle cell is added.
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
                CustomPatternCell middle = CELLS[last.row + dr / 2][last.column + dc / 2];
                // A middle cell that is already linked is passed over without being added again.
                if (!linked[middle.row][middle.column]) {
                    linked[middle.row][middle.column] = true;
                    pattern.add(middle);
                }
            }
        }
        linked[cell.row][cell.column] = true;
        pattern.add(cell);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed and skips the redraw.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch drops the previous pattern first. If the touch lands between
                // dots, nothing links and inProgress stays false until moveTo links a cell.
                clearPattern();
                if (link(hitCell(x, y))) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are replayed in order, so a fast swipe still links the
                // dots it crossed and not just the last sampled point.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                // Reports only if a cell was linked during this gesture. The list is copied so the
                // listener's copy survives the next clearPattern, and the drawn pattern stays
                // until the next touch.
                if (inProgress && !pattern.isEmpty()) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchX = -1;
                // A cancelled gesture clears the pattern and tells the listener; a gesture that
                // linked nothing is ignored.
                if (inProgress) {
                    clearPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                break;
            default:
                // Other actions, such as an extra pointer going down, are not consumed and don't
                // trigger a redraw.
                return false;
        }
        invalidate();
        return true;
    }

    private void moveTo(float x, float y) {
        touchX = x;
        touchY = y;
        // link runs first so the cell is always recorded. onPatternStart fires only for the first
        // cell of a gesture that began between dots.
        if (link(hitCell(x, y)) && !inProgress) {
            inProgress = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawn dot radius is 30% of the smaller cell side times scale, and the line width is
        // a fifth of that radius.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.3f * scale;
        int activeColor = displayMode == PatternDisplayMode.Wrong ? wrongColor : correctColor;
        if (!pattern.isEmpty()) {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                CustomPatternCell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            // The trailing segment to the finger shows only mid-gesture, and ACTION_UP hides it by
            // setting touchX to -1.
            if (inProgress && touchX >= 0) {
                path.lineTo(touchX, touchY);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.2f);
            paint.setColor(activeColor);
            canvas.drawPath(path, paint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float cx = centerX(c);
                float cy = centerY(r);
                // Each dot is a filled circle, a ring and a centre dot. On a linked dot, the ring
                // and centre take the Correct or Wrong colour.
                boolean on = linked[r][c];
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * scale);
                paint.setColor(on ? activeColor : borderColor);
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(on ? activeColor : centerColor);
                canvas.drawCircle(cx, cy, radius * 0.3f, paint);
            }
        }
    }
}
