/*
 * Shows the work saved under "WorkName" in "settinginfo" and offers two next screens,
 * ModelActivity and LearnActivity. The back title button starts DownLoadActivity rather than only
 * closing. Each of the three buttons finishes this screen after starting the next one, so it never
 * stays on the back stack.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrara.coalsecond.view.TitleView;

public class ChooseActivity extends Activity
{
    private TextView workinfo;
    private Button model, learn;
    private SharedPreferences preferences;
    private String WorkName;
    private TitleView mTitle;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.choose);
        mTitle = (TitleView) findViewById(R.id.title);
        workinfo = (TextView) findViewById(R.id.workinfo);
        model = (Button) findViewById(R.id.model);
        learn = (Button) findViewById(R.id.learn);

        preferences = getSharedPreferences("settinginfo", Context.MODE_PRIVATE);
        // Written by DownDetailsActivity when a work is tapped; an empty default gives a blank
        // label and a title of just "详细".
        WorkName = preferences.getString("WorkName", "");
        workinfo.setText(WorkName);
        mTitle.setTitle(WorkName + "详细");
        mTitle.setLeftButton(R.string.btnback, new TitleView.OnLeftButtonClickListener() {
            public void onClick(View button) {
                // Back returns to the center list itself, since the detail screen was finished on
                // the way here.
                Intent intent = new Intent(ChooseActivity.this, DownLoadActivity.class);
                startActivity(intent);
                finish();
            }
        });

        model.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseActivity.this, ModelActivity.class);
				startActivity(intent);
				finish();
			}
		});

        learn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseActivity.this, LearnActivity.class);
				startActivity(intent);
				finish();
			}
		});
    }
}
