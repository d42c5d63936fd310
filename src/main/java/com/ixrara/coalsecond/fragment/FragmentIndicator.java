/*
 * Builds a row of three equal-width text tabs and keeps exactly one highlighted. A tap highlights
 * the tapped tab through setIndicator and then passes its index to the registered listener.
 * setIndicator can also be called directly to move the highlight without notifying anyone. The tab
 * array is static, so setIndicator acts on the tabs of the indicator constructed last, and calling
 * it before any indicator exists throws.
 */
package com.ixrara.coalsecond.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrara.coalsecond.R;

/**
 * 底部导航：首页、错题集、我的，顺序与MainActivity的三个fragment一致
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {
    private static TextView[] mIndicators;
    private OnIndicateListener mOnIndicateListener;

    public FragmentIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] texts = {R.string.home, R.string.errors, R.string.mine};
        mIndicators = new TextView[texts.length];
        for (int i = 0; i < texts.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(texts[i]);
            tab.setGravity(Gravity.CENTER);
            // The tab's position is stored as its tag and unboxed again in onClick.
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Zero width with weight 1 gives each tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mIndicators[i] = tab;
        }
        setIndicator(0);
    }

    /**
     * 设置选中的导航项
     */
    public static void setIndicator(int which) {
        for (int i = 0; i < mIndicators.length; i++) {
            TextView tab = mIndicators[i];
            tab.setSelected(i == which);
            tab.setBackgroundResource(i == which ? R.color.tab_selected : R.color.tab);
            tab.setTextColor(i == which ? Color.WHITE : 0xFF333333);
        }
    }

    public void setOnIndicateListener(OnIndicateListener listener) {
        mOnIndicateListener = listener;
    }

    @Override
    public void onClick(View v) {
        int which = (Integer) v.getTag();
        setIndicator(which);
        if (mOnIndicateListener != null) {
            mOnIndicateListener.onIndicate(v, which);
        }
    }

    public interface OnIndicateListener {
        void onIndicate(View v, int which);
    }
}
