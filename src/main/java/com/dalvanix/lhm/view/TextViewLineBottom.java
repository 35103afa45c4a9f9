/*
 * A text view that draws a line along its bottom edge, across its full width, in the text's
 * default colour, which gives an underline. onMeasure caches the measured size, and onDraw paints
 * the text first and then the line.
 */
package com.dalvanix.lhm.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewLineBottom extends AppCompatTextView {

    private Paint paint;
    private Path path;
    /**
     * Set in onMeasure and read in onDraw. They are zero before the first measure, which puts the
     * line at the top and gives it zero length.
     */
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    public TextViewLineBottom(Context context) {
        super(context);
        init();
    }

    public TextViewLineBottom(Context context, AttributeSet attrs) {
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
        // Only the default colour is used, so state colours such as pressed or disabled do not
        // reach the line.
        ColorStateList colorStateList = getTextColors();

        if(paint != null){
            // A 2px stroke, restyled on every draw so a new text colour is used on the next frame.
            paint.setStrokeWidth(2);
            paint.setColor(colorStateList.getDefaultColor());
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
        }

        // 在底部画一条横线
        if(path != null){
            path.reset();
            // The y value is the full measured height, and the stroke is centred on that edge. One
            // pixel of it lies inside the height and one lies beyond it.
            path.moveTo(0, mMeasuredHeight);
            path.lineTo(mMeasuredWidth, mMeasuredHeight);
        }

        if(paint != null && path != null){
            canvas.drawPath(path, paint);
        }
    }
}
