/*
 * Draws a radar: evenly spaced concentric rings that can fade outward, a translucent sweep that
 * rotates over the largest circle fitting the view, and an optional image in the centre.
 * startSearch starts a loop on the view's handler that moves mDegrees on by mSpeed every 30 ms and
 * calls invalidate. onDraw reads mDegrees to turn the sweep. stopSearch clears mIsStart and drops
 * the pending post, which ends the loop. The XML attributes are read once, in the constructor.
 */
package com.lanmedex.ce.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lanmedex.ce.R;

/**
 * 雷达扫描：同心圆加一道旋转的扫描扇面，中心可放一张图（styleable radar_view）。
 */
public class RadarView extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.parseColor("#69DB7C");
    private boolean mIsAlpha = true; // 圆环由内向外变淡
    private float mSpace;            // 相邻圆环的间距
    private int mSpeed = 3;          // 每帧转过的角度
    private Drawable mCenterImage;
    private float mDegrees;
    private boolean mIsStart;
    private static final int DELAY_MILLIS = 30;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default gap between rings is 30 dp in pixels, so density 2 gives 60 px; the
        // attribute read below can replace it.
        mSpace = getResources().getDisplayMetrics().density * 30;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.radar_view);
        mColor = a.getColor(R.styleable.radar_view_radar_view_color, mColor);
        mIsAlpha = a.getBoolean(R.styleable.radar_view_radar_view_is_alpha, mIsAlpha);
        mSpace = a.getDimension(R.styleable.radar_view_radar_view_space, mSpace);
        mSpeed = a.getInt(R.styleable.radar_view_radar_view_speed, mSpeed);
        mCenterImage = a.getDrawable(R.styleable.radar_view_radar_view_center_image);
        // The TypedArray must not be touched after recycle, so every value is read before this
        // line.
        a.recycle();
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // Each ring is drawn one dp wide.
        mCirclePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void startSearch() {
        // Any queued frame is removed first, so calling startSearch twice still keeps a single
        // loop and does not double the speed.
        removeCallbacks(mRunnable);
        mIsStart = true;
        postDelayed(mRunnable, DELAY_MILLIS);
    }

    public void stopSearch() {
        mIsStart = false;
        removeCallbacks(mRunnable);
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsStart) {
                // The angle wraps within 0..359. With mSpeed 3, 358 becomes 361 % 360 = 1.
                mDegrees = (mDegrees + mSpeed) % 360;
                invalidate();
                // The runnable posts itself again only while mIsStart is set, so a frame that runs
                // after stopSearch ends the loop.
                postDelayed(mRunnable, DELAY_MILLIS);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Before layout the width or height is 0, and nothing is drawn.
        if (radius <= 0) return;
        // Ring i has radius i * mSpace, so the outermost ring stays inside radius. For radius 300
        // and gap 60 there are 5 rings. The gap is clamped to at least 1 px, which avoids dividing
        // by zero.
        int rings = Math.max(1, (int) (radius / Math.max(1f, mSpace)));
        for (int i = 1; i <= rings; i++) {
            // Alpha drops linearly with integer maths. With 5 rings, ring 1 gets 255 and ring 5
            // gets 255 - 200*4/5 = 95.
            int alpha = mIsAlpha ? 255 - 200 * (i - 1) / rings : 255;
            // The RGB of mColor is kept and its alpha byte is replaced.
            mCirclePaint.setColor((mColor & 0x00FFFFFF) | (alpha << 24));
            canvas.drawCircle(cx, cy, i * mSpace, mCirclePaint);
        }
        // A new shader is built on each draw because it is centred on the current size. Across one
        // turn it fades from transparent to the colour at alpha 0x88.
        mSweepPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, (mColor & 0x00FFFFFF) | 0x88000000));
        canvas.save();
        // The rotation is wrapped in save/restore, so only the sweep turns and the centre image is
        // drawn upright.
        canvas.rotate(mDegrees, cx, cy);
        canvas.drawCircle(cx, cy, radius, mSweepPaint);
        canvas.restore();
        if (mCenterImage != null) {
            // The image is a square of side mSpace, capped by the radius; a 60 px gap gives a 60 x
            // 60 image.
            int half = (int) Math.min(mSpace / 2, radius);
            mCenterImage.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            mCenterImage.draw(canvas);
        }
    }
}
