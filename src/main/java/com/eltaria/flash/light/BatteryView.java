/*
 * Custom view that draws a battery icon: an outlined body, a filled bar whose width follows a
 * 0–100 charge level, a small terminal tip on the right, and either the level as text or a
 * lightning bolt when charging. The starting state comes from XML attributes in init. setLevel and
 * setCharging change that state and ask for a redraw. onDraw recomputes every rectangle from the
 * current size and padding on each pass. When automatic colouring is on, the bar turns red at or
 * below the low threshold.
 */
package com.eltaria.flash.light;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View
{

    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint levelPaint;
    private Paint tipPaint;
    private Paint boltPaint;
    private Paint textPaint;
    /**
     * Level at or below which automatic colouring paints the bar red; the comparison with level is
     * inclusive.
     */
    private int   lowThreshold;
    private boolean showText;
    private boolean charging;
    /**
     * Charge level; setLevel clamps it to 0–100, while the value read from attributes in init is
     * used as given.
     */
    private int level;
    /**
     * Bar colour used by onDraw; rewritten on every draw while autoColor is on, otherwise it stays
     * the green set in init.
     */
    private int levelColor;

    private boolean autoColor;

    public BatteryView(Context context)
    {
        super(context);
        init(null, 0);
    }


    public BatteryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Attributes are read by index into ResourceIds.customViewAttrs. The defaults are not charging, text
     * shown, level 100 and low threshold 35.
     */
    private void init(AttributeSet attrs, int defStyle)
    {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, com.eltaria.flash.light.ResourceIds.customViewAttrs, defStyle, 0);
        charging = a.getBoolean(0, false);
        showText = a.getBoolean(3, true);
        autoColor = a.getBoolean(2, true);
        level = a.getInteger(1, 100);
        lowThreshold = a.getInteger(4, 35);
        // recycle() hands the TypedArray back to the system, so every attribute read has to happen
        // before this call.
        a.recycle();

        // Set up the paints
        setBackgroundColor(Color.TRANSPARENT);
        levelColor = Color.GREEN;

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.TRANSPARENT);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the body outline, so half of its 5 px width lies outside the
        // body rectangle.
        borderPaint.setStrokeWidth(5);
        borderPaint.setColor(Color.WHITE);

        levelPaint = new Paint();
        levelPaint.setStyle(Paint.Style.FILL);
        levelPaint.setColor(levelColor);

        tipPaint = new Paint();
        tipPaint.setStyle(Paint.Style.FILL);
        tipPaint.setColor(Color.WHITE);

        boltPaint = new Paint();
        boltPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        boltPaint.setColor(Color.WHITE);
        boltPaint.setStrokeWidth(5);

        // Anti-aliased text, centred horizontally on the x passed to drawText; its size is set
        // from the view width on every draw.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }


    public final void setLevel(int newLevel)
    {
        // Out-of-range values are clamped, not rejected: 150 becomes 100 and -5 becomes 0.
        // invalidate() only schedules a redraw, and onDraw reads the new level later.
        if(newLevel > 100) newLevel = 100;
        if(newLevel < 0)   newLevel = 0;
        level = newLevel;
        invalidate();
    }

    public final void setCharging(boolean isCharging)
    {
        // Charging replaces the level text with the bolt in onDraw.
        charging = isCharging;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Get view bounds
        int maxWidth  = getWidth();
        int maxHeight = getHeight();
        int paddingLeft   = getPaddingLeft();
        int paddingTop    = getPaddingTop();
        int paddingRight  = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        // The usable area is the view minus its padding, and every shape below is laid out inside
        // it.
        int usableWidth   = maxWidth - paddingLeft - paddingRight;
        int usableHeight  = maxHeight - paddingTop - paddingBottom;

        // Adjust text size
        textPaint.setTextSize(0.20f * usableWidth);

        // The tip is 10% of the usable width and twice as tall as it is wide, and the body gets
        // the remaining width. For example, a usable 200×100 area gives a 20×40 tip and a 180×100
        // body, with the tip centred vertically from (100−40)/2 = 30 to 70.
        int tipWidth = (int) (0.10f * usableWidth);
        int tipHeight = tipWidth * 2;
        int height  = usableHeight;
        int width   = usableWidth - tipWidth;

        // Battery rectangle
        Rect bounds = new Rect(paddingLeft, paddingTop, paddingLeft + width , paddingTop + height);

        // Level rectangle
        int offset = 10;
        // The bar is inset 10 px inside the border, and its width is the inset width scaled by
        // level. Multiplying before dividing keeps integer precision, e.g. a 180-wide body at
        // level 50 gives a bar (180-20)*50/100 = 80 wide.
        Rect levelBounds = new Rect(bounds.left + offset,
                                    bounds.top + offset,
                                    bounds.left + offset + (bounds.width() - 2 * offset) * level / 100,
                                    bounds.bottom - offset);

        // Positive tip rectangle
        Rect tipBounds = new Rect(paddingLeft + usableWidth - tipWidth,
                                  paddingTop  + (usableHeight - tipHeight) / 2,
                                  paddingLeft + usableWidth,
                                  paddingTop  + (usableHeight + tipHeight) / 2);

        // Draw

        canvas.drawRect(bounds, borderPaint);
        // The background paint is transparent, as set in init, so only the outline drawn before it
        // shows.
        canvas.drawRect(bounds, backgroundPaint);
        canvas.drawRect(tipBounds, tipPaint);

        // Pick the level color from the low threshold
        if(autoColor)
        {
            // The test is inclusive: with the default threshold of 35, level 35 is red and level
            // 36 is green.
            if(level <= lowThreshold) levelColor = Color.RED;
            else                      levelColor = Color.GREEN;
        }

        // The colour is applied on every draw so the paint always matches levelColor.
        levelPaint.setColor(levelColor);
        canvas.drawRect(levelBounds, levelPaint);

        // Draw text
        if(showText && !charging)
        {
            // The text baseline sits at 3/7 of the usable width and 2/3 of the usable height. For
            // example, 200×100 gives 40 px text centred at (85, 66), using integer division.
            String s = "" + level;
            canvas.drawText(s, 3*usableWidth/7, 2*usableHeight/3, textPaint);
        }

        // Draw bolt
        if(charging)
        {
            // The bolt height equals the level bar height, which does not depend on level. The
            // points zigzag around the body centre: a 180×100 body with an 80-high bar and centre
            // (90,50) gives (110,10), (70,50), (110,50) and (70,90).
            int length = levelBounds.height();
            Point point1 =  new Point(bounds.centerX() + length/4, bounds.centerY() - length/2);
            Point point2 =  new Point(bounds.centerX() - length/4, bounds.centerY());
            Point point3 =  new Point(bounds.centerX() + length/4, bounds.centerY() );
            Point point4 =  new Point(bounds.centerX() - length/4, bounds.centerY() + length/2);

            // close() joins the last point back to the first, so FILL_AND_STROKE fills the zigzag
            // as one shape.
            Path boltPath = new Path();
            boltPath.moveTo(point1.x, point1.y);
            boltPath.lineTo(point2.x, point2.y);
            boltPath.lineTo(point3.x, point3.y);
            boltPath.lineTo(point4.x, point4.y);
            boltPath.close();

            canvas.drawPath(boltPath, boltPaint);
        }
    }

}
