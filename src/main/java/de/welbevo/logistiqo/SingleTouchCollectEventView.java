/*
 * Collects finger strokes into one Path and redraws it whenever it is invalidated. A down event
 * starts a new sub-path at the touch point, and move and up events extend it with straight
 * segments. onDraw strokes the whole path with the shared paint, so every stroke since creation
 * stays visible.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawing pad for signatures and photo marks. Single-touch strokes are collected into one path,
 * which is drawn with the paint (black unless the caller changes it).
 */
public class SingleTouchCollectEventView extends View {

    private final Paint paint = new Paint();
    private final Path path = new Path();

    public SingleTouchCollectEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Returns the live Paint, so a caller's change of colour or width applies from the next draw,
     * to old strokes as well.
     */
    public Paint getPaint() {
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(eventX, eventY);
                // Returning true on down claims the gesture, so later move and up events reach
                // this view; no redraw is needed, because a moveTo draws nothing.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(eventX, eventY);
                break;
            default:
                // Other actions, such as cancel, are declined and leave the path unchanged.
                return false;
        }

        invalidate();
        return true;
    }
}
