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
        setLeftButton(getContext().getString(resId), listener);
    }

    public void setLeftButton(String text, final OnLeftButtonClickListener listener) {
        mLeftButton.setText(text);
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setRightButton(int resId, final OnRightButtonClickListener listener) {
        mRightButton.setText(resId);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public interface OnLeftButtonClickListener {
        void onClick(View button);
    }

    public interface OnRightButtonClickListener {
        void onClick(View button);
    }
}
