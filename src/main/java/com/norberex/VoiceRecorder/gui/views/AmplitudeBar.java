/*
 * Draws a microphone bitmap centred in the view with a grey ring around it that grows from just
 * inside the image edge to the view edge while fading out, in a 1500 ms loop. Each onDraw derives
 * the loop phase from the time since the view was attached and calls invalidate again while
 * attached, so frames keep coming until detach. In the layout editor preview the ring is drawn
 * fully opaque at its largest size.
 */
package com.norberex.VoiceRecorder.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norberex.VoiceRecorder.R;

import java.util.Calendar;

public class AmplitudeBar extends View
{
    private Bitmap _image;

    private Paint _paintBar;
    private Paint _paintBackground;

    /**
     * Set on attach and cleared on detach; onDraw only requests the next frame while it is true.
     */
    private boolean _drawAnimation;
    private long _animationStart;

    public AmplitudeBar(Context context)
    {
        super(context);
        init();
    }

    public AmplitudeBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public AmplitudeBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        _paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paintBackground.setStyle(Paint.Style.STROKE);
        _paintBackground.setColor(0xFF0C0C0B);

        _paintBar = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paintBar.setStyle(Paint.Style.FILL);
        _paintBar.setColor(Color.WHITE);

        _image = BitmapFactory.decodeResource(getResources(), R.drawable.big_mic);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        _drawAnimation = true;
        _animationStart = Calendar.getInstance().getTimeInMillis();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        _drawAnimation = false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float imgScale = 0.4f;
        float circleImplosion = 20f;
        float stepTime = 1500f;

        long animationTimeAbsolut = Calendar.getInstance().getTimeInMillis() - _animationStart;
        // Phase in [0, 1) within the current loop, e.g. 2250 ms elapsed gives 750 / 1500 = 0.5.
        float curFrameTime = (animationTimeAbsolut % stepTime) / stepTime;

        Rect srcRect = new Rect(0, 0, _image.getWidth(), _image.getHeight());
        RectF trgRect = getImageTargetRect(_image, imgScale);

        float rMin, rMax;
        // The radius range follows the image's shorter side: from half of it minus 20 px up to
        // half of the view in that same direction, e.g. rMin 100 - 20 = 80 and rMax 300 give r =
        // 190 at phase 0.5.
        if (trgRect.width() < trgRect.height())
        {
            rMin = trgRect.width()/2;
            rMax = getWidth()/2f;
        }
        else
        {
            rMin = trgRect.height()/2;
            rMax = getHeight()/2f;
        }
        rMin -= circleImplosion;
        float r = (rMax - rMin) * curFrameTime + rMin;

        int alpha = 255;
        // Opacity stays full for the first half of the loop and falls linearly afterwards, e.g.
        // phase 0.75 gives 255 - 127 = 128.
        if (curFrameTime >= 0.5 && !isInEditMode())
            alpha = 255 - (int)((curFrameTime - 0.5)/0.5*255);

        int color = Color.argb(alpha, 192, 192, 192);
        _paintBackground.setColor(color);

        // Circle
        if (isInEditMode())
            r = rMax;
        canvas.drawCircle(getWidth()/2f, getHeight()/2f, r, _paintBackground);

        // Image
        canvas.drawBitmap(_image, srcRect, trgRect, null);

        if (_drawAnimation)
            invalidate();
    }

    /**
     * Picks the larger image-to-view ratio so the image fits both sides, then divides by scale;
     * e.g. a 200x100 image in a 500x500 view gives ratios 0.4 and 0.2, and 0.4 / 0.4 = 1, so it is
     * drawn 200x100 and centred.
     */
    private RectF getImageTargetRect(Bitmap img, float scale)
    {
        // Calculate target Rect (the dimension of the image)
        float scaleX = (float)img.getWidth() / getWidth();
        float scaleY = (float)img.getHeight() / getHeight();
        float bestScale = scaleX > scaleY ? scaleX : scaleY;
        bestScale /= scale;
        float trgWidth = img.getWidth() / bestScale;
        float trgHeight = img.getHeight() / bestScale;
        float x = getWidth()/2f;
        float y = getHeight()/2f;
        return new RectF(x - trgWidth / 2f, y - trgHeight / 2f, trgWidth / 2f + x, trgHeight / 2f + y);
    }

}
