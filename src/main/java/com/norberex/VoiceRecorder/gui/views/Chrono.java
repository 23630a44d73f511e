/*
 * Builds a horizontal readout of hours, minutes and seconds, each large number followed by a small
 * H, MIN or S label, and updates the numbers through setTime. Hours and minutes use a medium
 * Roboto face and seconds a thin one; fonts are read from the app's assets except in the layout
 * editor preview, where the default face is kept.
 */
package com.norberex.VoiceRecorder.gui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberex.Common.datatypes.Timespan;

public class Chrono extends LinearLayout
{
    private TextView _txtHour;
    private TextView _txtMin;
    private TextView _txtSec;

    public Chrono(Context context)
    {
        super(context);
        init();
    }

    public Chrono(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public Chrono(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setOrientation(HORIZONTAL);
        _txtHour = createBigLetters("0", true);
        _txtMin = createBigLetters("00", true);
        _txtSec = createBigLetters("00", false);
        addView(_txtHour);
        addView(createSmallLetters("H"));
        addView(_txtMin);
        addView(createSmallLetters("MIN"));
        addView(_txtSec);
        addView(createSmallLetters("S"));
    }

    /**
     * Text size 60 is in scaled pixels, the default unit of setTextSize.
     */
    private TextView createBigLetters(String text, boolean bold)
    {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setTextSize(60);

        if (!isInEditMode())
        {
            if (bold)
            {
                v.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf"));
            }
            else
            {
                v.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Thin.ttf"));
            }
        }

        v.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    private TextView createSmallLetters(String text)
    {
        TextView v = new TextView(getContext());
        v.setText(text);
        // Unlike the big digits, labels take LinearLayout params so they can carry a top margin
        // and fill the row's height.
        LayoutParams p = new LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.FILL_PARENT);
        // 17 sp is converted to pixels for the current display, shifting the small label down
        // within the row.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        p.setMargins(0, topMargin, 0, 0);

        if (!isInEditMode())
            v.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf"));
        v.setLayoutParams(p);
        v.setTextSize(11);

        return v;
    }

    /**
     * Hours are shown unpadded, and minutes and seconds as two digits, e.g. 1 h 5 min 9 s becomes
     * 1, 05 and 09.
     */
    public void setTime(Timespan time)
    {
        _txtHour.setText(String.valueOf(time.getHours()));
        _txtMin.setText(String.format("%02d", time.getMinutes()));
        _txtSec.setText(String.format("%02d", time.getSeconds()));
    }
}
