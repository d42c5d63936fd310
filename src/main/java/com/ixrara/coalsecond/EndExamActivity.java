/*
 * Shows an exam result from the values the caller puts in the intent: the score "sum",
 * "PassScore", "ExamType" and, for online exams, "identity". Init reads those extras and the
 * views, opens app_cep.db and fills or hides the name and identity rows by exam type. onCreate
 * then shows the work name from preferences and picks the pass or fail image. The database stays
 * open until onDestroy.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrara.coalsecond.view.TitleView;

public class EndExamActivity extends Activity {

	private TextView txt_name, txt_work, txt_identity, txt_pass, txt_score;
	private ImageView judgePass;

	private String CenterName, WorkName;
	private View nameInfo, identityInfo;

	/**
	 * Boxed, so toString can be called; getInt gives 0 for a missing key.
	 */
	private Integer ExamScore, PassScore;
	private String ExamType, PersonName, identity;

	private SharedPreferences preferences;
	private TitleView mTitle;

	// 数据库
	SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endexam);
		Init();
		preferences = getSharedPreferences("settinginfo", Context.MODE_PRIVATE);
		WorkName = preferences.getString("WorkName", "");
		CenterName = preferences.getString("CenterName", "");

		txt_work.setText(WorkName);
		txt_pass.setText(PassScore.toString());
		txt_score.setText(ExamScore.toString());
		// Reaching the pass mark counts as a pass: a score of 60 against 60 shows the pass image.
		if (ExamScore >= PassScore)
			judgePass.setBackgroundResource(R.drawable.pass);
		else
			judgePass.setBackgroundResource(R.drawable.nopass);
	}

	public void Init() {
		// 获取Bundle
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras, or this first read fails.
		identity = bundle.getString("identity");
		ExamScore = bundle.getInt("sum");
		PassScore = bundle.getInt("PassScore");
		ExamType = bundle.getString("ExamType");

		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_work = (TextView) findViewById(R.id.txt_work);
		txt_identity = (TextView) findViewById(R.id.txt_identity);
		txt_pass = (TextView) findViewById(R.id.txt_pass);
		txt_score = (TextView) findViewById(R.id.txt_score);
		judgePass = (ImageView) findViewById(R.id.judgepass);
		nameInfo = findViewById(R.id.txt_nameinfo);
		identityInfo = findViewById(R.id.txt_identityinfo);

		// 打开或创建数据库
		db = openOrCreateDatabase("app_cep.db",
				Context.MODE_PRIVATE, null);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.score_title);
		mTitle.setLeftButton("关闭", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});

		// ExamType must be non-null for the String switch; any type other than the two cases
		// leaves both rows as the layout sets them.
		switch (ExamType) {
		case "在线考试":
			nameInfo.setVisibility(View.VISIBLE);
			identityInfo.setVisibility(View.VISIBLE);
			// DISTINCT limits the result to unique names for this identity, and only the first is
			// used; with no match PersonName stays null and the name row is blank.
			Cursor c = db.rawQuery(
					"select DISTINCT personName from exam where identity=?",
					new String[] { identity });
			if (c != null) {
				if (c.moveToFirst()) {
					PersonName = c.getString(c.getColumnIndex("personName"));
				}
			}
			c.close();
			txt_name.setText(PersonName);
			txt_identity.setText(identity);
			break;

		case "模拟考试":
			// INVISIBLE hides the rows but keeps their space in the layout.
			nameInfo.setVisibility(View.INVISIBLE);
			identityInfo.setVisibility(View.INVISIBLE);
			break;
		}
	}

	protected void onDestroy() {
		// 关闭数据库
		db.close();
		super.onDestroy();
	}
}
