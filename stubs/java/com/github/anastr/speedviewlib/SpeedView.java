// Stand-in for the SpeedView gauge library (com.github.anastr.speedviewlib, not served by any
// registry): a plain gauge View with the member CheckBandwidth calls (setSpeedAt), inflatable from
// a layout. It reads no custom XML attributes: range 0..1000 and unit "kbps" are fixed.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * A speedometer: a 270-degree arc from min (lower left) to max (lower right), the part up to the
 * current speed drawn in colour, a needle pointing at the current speed, and the speed with its
 * unit written under the centre. A speed outside min..max keeps its value (getSpeed returns it) and
 * shows as text, while the arc and needle stop at the end of the scale.
 */
public class SpeedView extends View {

    private static final float MIN_SPEED = 0f;
    private static final float MAX_SPEED = 1000f;
    private static final String UNIT = "kbps";
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private float speed = MIN_SPEED;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(12f * density);
        trackPaint.setColor(Color.LTGRAY);

        speedPaint.setStyle(Paint.Style.STROKE);
        speedPaint.setStrokeCap(Paint.Cap.ROUND);
        speedPaint.setStrokeWidth(12f * density);
        speedPaint.setColor(Color.rgb(0x8B, 0x1A, 0x1A));

        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        needlePaint.setStrokeWidth(4f * density);
        needlePaint.setColor(Color.DKGRAY);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18f * density);
    }

    /** Moves the needle to this speed at once and redraws. */
    public void setSpeedAt(float speed) {
        // The library's setSpeedAt limits the speed to the gauge's min..max range before keeping
        // it; this stub keeps the value as given, and only onDraw clamps it.
        this.speed = speed;
        invalidate();
    }

    /** The speed last given to setSpeedAt (MIN_SPEED at first). */
    public float getSpeed() {
        return speed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.round(200f * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0f) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = size / 2f - trackPaint.getStrokeWidth();
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float fraction = (Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed)) - MIN_SPEED) / (MAX_SPEED - MIN_SPEED);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * fraction, false, speedPaint);

        double needleAngle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
        float needleLength = radius * 0.8f;
        canvas.drawLine(cx, cy,
                cx + (float) (needleLength * Math.cos(needleAngle)),
                cy + (float) (needleLength * Math.sin(needleAngle)),
                needlePaint);
        canvas.drawCircle(cx, cy, needlePaint.getStrokeWidth() * 1.5f, needlePaint);

        canvas.drawText(String.format(Locale.US, "%.1f %s", speed, UNIT), cx, cy + radius * 0.6f, textPaint);
    }
}
