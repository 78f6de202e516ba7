// Stand-in for the map SDK's lasso canvas: a view laid over the map that records a finger trace and hands its screen points to its listener when the finger lifts; written from the app's callers.
package com.zoho.maps.zmaps_bean.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class DrawingTool extends View {

    public interface DrawingToolBarTouchListener {
        void onDrawingToolBarTouchEnded(ArrayList<PointF> screenCoordinatesArrayList);
    }

    private final DrawingToolBarTouchListener listener;
    private final ArrayList<PointF> points = new ArrayList<>();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawingTool(Context context, DrawingToolBarTouchListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.BLUE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                path.reset();
                path.moveTo(x, y);
                points.add(new PointF(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                for (int h = 0; h < event.getHistorySize(); h++) {
                    path.lineTo(event.getHistoricalX(h), event.getHistoricalY(h));
                    points.add(new PointF(event.getHistoricalX(h), event.getHistoricalY(h)));
                }
                path.lineTo(x, y);
                points.add(new PointF(x, y));
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                points.add(new PointF(x, y));
                ArrayList<PointF> trace = new ArrayList<>(points);
                points.clear();
                path.reset();
                invalidate();
                if (listener != null && trace.size() >= 3) {
                    listener.onDrawingToolBarTouchEnded(trace);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                points.clear();
                path.reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
