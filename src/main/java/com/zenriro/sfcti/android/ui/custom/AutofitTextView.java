package com.zenriro.sfcti.android.ui.custom;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line TextView that shrinks its text, down from the size set in XML, until the text fits
 * its width.
 */
public class AutofitTextView extends TextView {

    /** The size set in XML, the upper bound. It is 0 while the super constructor runs. */
    private float maxTextSize;
    /** The lower bound, 8sp. */
    private float minTextSize;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                getResources().getDisplayMetrics());
        maxTextSize = getTextSize();
        setMaxLines(1);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refit(w);
        }
    }

    private void refit(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (maxTextSize == 0 || available <= 0) {
            return;
        }
        CharSequence text = getText();
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text, 0, text.length()) > available) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
