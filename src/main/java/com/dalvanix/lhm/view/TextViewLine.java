/*
 * A text view that draws a horizontal line across its full width at three fifths of its height, in
 * the text's default colour, which gives a strike-through look. onMeasure caches the measured
 * size, and onDraw draws the normal text, then sets up the paint and path and draws the line.
 */
package com.dalvanix.lhm.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewLine extends AppCompatTextView {

    private Paint paint;
    private Path path;
    /**
     * Cached in onMeasure for onDraw. They stay zero until the first measure pass.
     */
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    public TextViewLine(Context context) {
        super(context);
        init();
    }

    public TextViewLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the default colour, not the colour for the current state, so the line does not
        // follow pressed or disabled colours.
        ColorStateList colorStateList = getTextColors();

        if(paint != null){
            // A 2px stroke, reapplied on every draw so that colour changes since the last frame
            // are picked up.
            paint.setStrokeWidth(2);
            paint.setColor(colorStateList.getDefaultColor());
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
        }

        // 在文字高度3/5处画一条横线
        if(path != null){
            path.reset();
            // Integer division happens before the multiply. For example, a height of 50 gives
            // 50/5·3 = 30, but a height of 7 gives 7/5·3 = 3 rather than 4.2.
            path.moveTo(0, mMeasuredHeight /5 * 3);
            path.lineTo(mMeasuredWidth, mMeasuredHeight /5 * 3);
        }

        if(paint != null && path != null){
            canvas.drawPath(path, paint);
        }
    }
}
