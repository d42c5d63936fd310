/*
 * Inflates the title layout into itself and exposes the title text and two buttons. Each button
 * setter goes through show, which sets the label, makes the button visible and replaces its click
 * listener; a resource id is first resolved to a string through the context. The right button can
 * only be set from a resource id.
 */
package com.ixrara.coalsecond.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrara.coalsecond.R;

/**
 * 标题栏：标题、左按钮、右按钮；按钮设置后才显示
 */
public class TitleView extends RelativeLayout {
    private TextView mTitle;
    private Button mLeftButton;
    private Button mRightButton;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.titleview, this);
        mTitle = (TextView) findViewById(R.id.title_text);
        mLeftButton = (Button) findViewById(R.id.title_left);
        mRightButton = (Button) findViewById(R.id.title_right);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(String text) {
        mTitle.setText(text);
    }

    public void setLeftButton(int resId, OnLeftButtonClickListener listener) {
        show(mLeftButton, getContext().getString(resId), listener);
    }

    public void setLeftButton(String text, OnLeftButtonClickListener listener) {
        show(mLeftButton, text, listener);
    }

    public void setRightButton(int resId, OnRightButtonClickListener listener) {
        show(mRightButton, getContext().getString(resId), listener);
    }

    /**
     * Calling a setter again overwrites the earlier text and listener; nothing here hides the
     * button again.
     */
    private void show(Button button, String text, OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    /**
     * Both listener interfaces add nothing to OnClickListener; they only mark which button a
     * listener is meant for.
     */
    public interface OnLeftButtonClickListener extends OnClickListener {
    }

    public interface OnRightButtonClickListener extends OnClickListener {
    }
}
