/*
 * Builds a study menu of five rows, each counting questions in the local SQLite database
 * "app_cep.db" for the user's work category. onCreate opens the database and reads WorkName and
 * CenterName from the "settinginfo" preferences before calling getData, because GetCount filters
 * by them. getData fills the list field that the SimpleAdapter displays. Tapping a row with a
 * non-zero count opens LearnOptions with the exam type and the row title. The database is closed
 * in onDestroy.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixrara.coalsecond.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearnActivity extends Activity implements AdapterView.OnItemClickListener {

	private TitleView mTitle;
	private ListView learnlist;
	private SharedPreferences preferences;
	private String WorkName, CenterName;
	private List<Map<String, Object>> list;
	private SimpleAdapter simple_adapter;
	/**
	 * Opened in onCreate and closed in onDestroy; every GetCount query runs through it.
	 */
	SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn);
		db = openOrCreateDatabase("app_cep.db", MODE_PRIVATE,
				null);
		preferences = getSharedPreferences("settinginfo", MODE_PRIVATE);
		// Read before getData, since each count filters on these values.
		WorkName = preferences.getString("WorkName", "");
		CenterName = preferences.getString("CenterName", "");
		mTitle = (TitleView) findViewById(R.id.title);
		learnlist = (ListView) findViewById(R.id.learnlist);
		mTitle.setTitle(R.string.learn_title);
		mTitle.setLeftButton(R.string.btnback,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
		learnlist.setOnItemClickListener(this);
		// getData assigns the list field, so it must run before the adapter is built from that
		// list.
		getData();
		// Each row map key is bound to the view with the matching id in the learncss layout.
		simple_adapter = new SimpleAdapter(LearnActivity.this, list,
				R.layout.learncss, new String[] { "learnimg", "txtTitle",
						"txtDetails" }, new int[] { R.id.learnimg,
						R.id.txtTitle, R.id.txtDetails });
		learnlist.setAdapter(simple_adapter);
	}

	/**
	 * Rows come in a fixed order: type 0 (single choice), type 1 (multiple choice), type 2
	 * (true/false), then type 2 split by answer A and answer B. Each count is shown as "N道".
	 */
	private List<Map<String, Object>> getData() {
		list = new ArrayList<Map<String, Object>>();
		int signalCount = GetCount(0, "");
		int mutiCount = GetCount(1, "");
		int judgeCount = GetCount(2, "");
		int rightCount = GetCount(2, "A");
		int errorCount = GetCount(2, "B");
		Map<String, Object> signalMap = new HashMap<String, Object>();
		signalMap.put("learnimg", R.drawable.rone);
		signalMap.put("txtTitle", "单选题");
		signalMap.put("txtDetails", signalCount + "道");
		Map<String, Object> mutiMap = new HashMap<String, Object>();
		mutiMap.put("learnimg", R.drawable.rtwo);
		mutiMap.put("txtTitle", "多选题");
		mutiMap.put("txtDetails", mutiCount + "道");
		Map<String, Object> judgeMap = new HashMap<String, Object>();
		judgeMap.put("learnimg", R.drawable.rthree);
		judgeMap.put("txtTitle", "判断题");
		judgeMap.put("txtDetails", judgeCount + "道");
		Map<String, Object> rightMap = new HashMap<String, Object>();
		rightMap.put("learnimg", R.drawable.rfour);
		rightMap.put("txtTitle", "正确题");
		rightMap.put("txtDetails", rightCount + "道");
		Map<String, Object> errorMap = new HashMap<String, Object>();
		errorMap.put("learnimg", R.drawable.rfive);
		errorMap.put("txtTitle", "错误题");
		errorMap.put("txtDetails", errorCount + "道");
		list.add(signalMap);
		list.add(mutiMap);
		list.add(judgeMap);
		list.add(rightMap);
		list.add(errorMap);
		return list;
	}

	/**
	 * Counts rows with state 0 of the given type in the resolved work category. An empty answer
	 * ignores the answer column; otherwise the answer must match exactly. Two CenterName values
	 * share one fixed category, so GetCount(2, "A") with CenterName "负责人" counts type-2 rows
	 * answered A under "煤炭生产经营单位". Any other CenterName uses WorkName.
	 */
	public int GetCount(int type, String answer) {
		String worktype;
		Cursor myCounts;
		switch (CenterName) {
		case "管理人员":
			worktype = "煤炭生产经营单位";
			break;
		case "负责人":
			worktype = "煤炭生产经营单位";
			break;
		default:
			worktype = WorkName;
			break;
		}
		if (answer.equals("")) {
			myCounts = db.query("question", new String[] { "content" },
					"WorkName=?  and type=? and state=0", new String[] {
							worktype, String.valueOf(type) }, null, null, null);
		} else {
			// Only the content column is fetched, because the rows are only counted.
			myCounts = db.query("question", new String[] { "content" },
					"WorkName=?  and type=? and answer=? and state=0",
					new String[] { worktype, String.valueOf(type), answer },
					null, null, null);
		}
		int objCount = myCounts != null ? myCounts.getCount() : 0;
		myCounts.close();
		return objCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is a HashMap built in getData. The two keys read here hold Strings; learnimg
		// holds an Integer and is not read.
		HashMap<String, String> clickitem = (HashMap<String, String>) parent
				.getItemAtPosition(position);
		String title = clickitem.get("txtTitle");
		// Tests the rendered text rather than the number, so only exactly "0道" blocks opening;
		// "12道" opens LearnOptions.
		if (!clickitem.get("txtDetails").equals("0道")) {
			Intent intent = new Intent(LearnActivity.this, LearnOptions.class);
			Bundle bundle = new Bundle();
			bundle.putString("examtype", "在线学习");
			bundle.putString("txtTitle", title);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(LearnActivity.this, title + "无试题",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, then the default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
