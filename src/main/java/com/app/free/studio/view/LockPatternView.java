/*
 * A 3×3 dot grid view that turns a finger drag into an ordered list of cells and draws it. Touch
 * events feed detectAndAddHit, which appends each newly hit cell to pattern and marks it in drawn;
 * resetPattern keeps these two in step and clears them together. The listener hears onPatternStart
 * at the first hit cell and onPatternDetected with a copy of the list when the finger lifts. It
 * hears onPatternCleared only through clearPattern. onDraw reads the same state plus displayMode
 * and the last touch point to draw the path and dots, and setDisplayMode lets the owner show a
 * finished pattern as wrong until the next touch down.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.styleables.StyleableIds;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {
    /**
     * Nine cells in row-major order: index i holds row i / 3 and column i % 3, so index 5 is row
     * 1, column 2; drawn uses the same index.
     */
    private static final Cell[] CELLS = new Cell[9];

    static {
        for (int i = 0; i < 9; i++) {
            CELLS[i] = new Cell(i / 3, i % 3);
        }
    }

    /**
     * onMeasure compares this with "square"; any other value, null included, keeps the default
     * measured size.
     */
    private String aspect;
    private int regularColor;
    private int errorColor;
    private int successColor;
    private int pathColor;
    private float dotSize;
    private float dotSelectedSize;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    /**
     * True from the first hit cell until the finger lifts or the pattern is reset; while true, the
     * path runs on to the finger and selected dots use pathColor.
     */
    private boolean patternInProgress;
    private float touchX;
    private float touchY;
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    /**
     * Cells in hit order; a cell appears at most once because drawn[i] is checked before adding
     * and set in the same step.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * drawn[i] is true exactly when CELLS[i] is in pattern, so onDraw picks selected dots without
     * scanning the list.
     */
    private final boolean[] drawn = new boolean[9];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are dp scaled by density: at density 2 the dot is 24 px, the selected dot 56 px
        // and the stroke 12 px.
        float density = context.getResources().getDisplayMetrics().density;
        // Values are read by index 0 to 8 in the styleable's order, and every read must come
        // before recycle.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.AndroidLockPatternView);
        aspect = a.getString(0);
        regularColor = a.getColor(1, 0xFFFFFFFF);
        errorColor = a.getColor(2, 0xFFFF3B30);
        successColor = a.getColor(3, 0xFFFFFFFF);
        pathColor = a.getColor(4, 0xB3FFFFFF);
        dotSize = a.getDimension(5, 12 * density);
        dotSelectedSize = a.getDimension(6, 28 * density);
        pathPaint.setStrokeWidth(a.getDimension(7, 6 * density));
        inStealthMode = a.getBoolean(8, false);
        a.recycle();
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Wrong lasts until resetPattern sets Correct again, which the next touch down does.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * Unlike resetPattern this also notifies the listener; a cancelled gesture ends here.
     */
    public void clearPattern() {
        resetPattern();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /**
     * Silent reset: a touch down uses it so a new drag does not fire onPatternCleared, and it also
     * drops a Wrong display.
     */
    private void resetPattern() {
        pattern.clear();
        for (int i = 0; i < 9; i++) {
            drawn[i] = false;
        }
        patternInProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * The padded area is split into three equal columns: 300 px width with 30 px padding on each
     * side gives 80 px columns.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3.0F;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3.0F;
    }

    /**
     * Padding plus whole cells plus half a cell: with 80 px columns and 30 px left padding, column
     * 2 centres at 30 + 160 + 40 = 230.
     */
    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2.0F;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2.0F;
    }

    // Adds the cell under (x, y), if any and not used yet; reports the start on the first cell.
    private void detectAndAddHit(float x, float y) {
        // With 80 by 100 px cells the radius is 28 px; since 0.35 is under half a cell, circles
        // never overlap and a point hits at most one cell.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35F;
        // Only sampled points are tested, so a dot between two samples is added only if a sample
        // lands in its circle; used dots are skipped.
        for (int i = 0; i < 9; i++) {
            if (drawn[i]) {
                continue;
            }
            Cell cell = CELLS[i];
            float dx = x - centerX(cell.column);
            float dy = y - centerY(cell.row);
            if (dx * dx + dy * dy <= radius * radius) {
                drawn[i] = true;
                pattern.add(cell);
                if (tactileFeedbackEnabled) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                            HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                                    | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
                // The start is reported at the first hit, so a down outside every circle followed
                // by a move onto a dot starts the pattern then.
                if (pattern.size() == 1) {
                    patternInProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                }
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every drag begins from an empty grid in Correct mode, dropping whatever was
                // shown before.
                resetPattern();
                touchX = event.getX();
                touchY = event.getY();
                detectAndAddHit(touchX, touchY);
                invalidate();
                // Consuming the down event keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are replayed in order before the current one, keeping
                // cells in the order the finger crossed them.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                touchX = event.getX();
                touchY = event.getY();
                detectAndAddHit(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no hit cell reports nothing; the listener gets a copy, so the next
                // down's reset cannot empty the list it holds.
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // With "square" the smaller side is used for both: a 600 by 900 result becomes 600 by 600.
        if ("square".equals(aspect)) {
            width = height = Math.min(width, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stealth hides path and selection, but a Wrong result is always shown.
        boolean showPattern = !inStealthMode || displayMode == DisplayMode.Wrong;
        // Selected dots: errorColor when Wrong, pathColor while dragging, successColor once a
        // Correct pattern is done.
        int selectedColor = displayMode == DisplayMode.Wrong ? errorColor
                : patternInProgress ? pathColor : successColor;
        if (showPattern && !pattern.isEmpty()) {
            // The one Path is reused each frame, so it is rewound before rebuilding lines through
            // the cell centres.
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (patternInProgress) {
                path.lineTo(touchX, touchY);
            }
            // The path has no success colour: errorColor when Wrong, pathColor otherwise.
            pathPaint.setColor(displayMode == DisplayMode.Wrong ? errorColor : pathColor);
            canvas.drawPath(path, pathPaint);
        }
        for (int i = 0; i < 9; i++) {
            Cell cell = CELLS[i];
            // Dots are drawn after the path so they sit on top; when the pattern is hidden every
            // dot is drawn plain.
            boolean selected = showPattern && drawn[i];
            dotPaint.setColor(selected ? selectedColor : regularColor);
            // Sizes are diameters, halved here for the radius.
            canvas.drawCircle(centerX(cell.column), centerY(cell.row),
                    (selected ? dotSelectedSize : dotSize) / 2.0F, dotPaint);
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * The constructor is private, so outside code gets cells only from the lists this view hands
     * its listener.
     */
    public static class Cell {
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Correct is the default and what every reset returns to; Wrong switches path and dots to
     * errorColor and overrides stealth.
     */
    public enum DisplayMode {
        Correct, Wrong
    }
}
