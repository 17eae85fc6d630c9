// Stand-in for the Tencent map SDK's MapView. No map tiles can be had here: it draws a plain
// ground with the circles, lines and markers it is given, placed in the web Mercator projection
// around its centre, and lets the user drag and pinch it and tap its markers.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final TencentMap map;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new TencentMap(this);
        projection = new Projection(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (uiSettings.zoomGesturesEnabled) {
                    float change = (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                    map.moveTo(map.getMapCenter(), map.getZoomLevel() + change);
                }
                return true;
            }
        });
    }

    public TencentMap getMap() {
        return map;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#EDE8DC"));
        double pixelsPerMetre = map.pixelsPerMetre();
        for (Circle circle : new ArrayList<>(map.circles)) {
            float[] c = map.toScreen(circle.getCenter());
            float r = (float) (circle.getRadius() * pixelsPerMetre);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c[0], c[1], r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(c[0], c[1], r, paint);
        }
        for (Polyline line : new ArrayList<>(map.polylines)) {
            List<LatLng> points = line.getPoints();
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] p = map.toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            paint.setPathEffect(line.isDottedLine() ? new DashPathEffect(new float[]{line.getWidth() * 2, line.getWidth() * 2}, 0) : null);
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);
        for (Marker marker : new ArrayList<>(map.markers)) {
            float[] p = map.toScreen(marker.getPosition());
            Bitmap icon = icon(marker);
            canvas.save();
            canvas.rotate(marker.getRotation(), p[0], p[1]);
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() * marker.getAnchorU(), p[1] - icon.getHeight() * marker.getAnchorV(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#D32F2F"));
                canvas.drawCircle(p[0], p[1] - markerRadius(), markerRadius(), paint);
            }
            canvas.restore();
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                paint.setTextSize(14 * getResources().getDisplayMetrics().density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(marker.getTitle(), p[0], p[1] - 3 * markerRadius(), paint);
            }
        }
    }

    private float markerRadius() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    private Bitmap icon(Marker marker) {
        BitmapDescriptor descriptor = marker.getIcon();
        if (descriptor == null) {
            return null;
        }
        if (descriptor.getBitmap() != null) {
            return descriptor.getBitmap();
        }
        return descriptor.getResourceId() != 0 ? BitmapFactory.decodeResource(getResources(), descriptor.getResourceId()) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && uiSettings.scrollGesturesEnabled && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float[] c = map.toScreen(map.getMapCenter());
                    map.moveTo(map.fromScreen(c[0] - (event.getX() - lastX), c[1] - (event.getY() - lastY)), map.getZoomLevel());
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    Marker tapped = markerAt(event.getX(), event.getY());
                    if (tapped != null && map.markerClickListener != null) {
                        map.markerClickListener.onMarkerClick(tapped);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private Marker markerAt(float x, float y) {
        float reach = 2 * markerRadius();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            float[] p = map.toScreen(marker.getPosition());
            if (Math.abs(p[0] - x) <= reach && y <= p[1] + reach / 2 && y >= p[1] - 2 * reach) {
                return marker;
            }
        }
        return null;
    }
}
