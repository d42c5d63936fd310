/*
 * Shows each center in the questionnum table with its row count. Tapping a center stores it as
 * "CenterName" in "settinginfo" and opens DownDetailsActivity. The database is opened in onCreate,
 * queried by getData through a GROUP BY on CenterName, and closed in onDestroy.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixrara.coalsecond.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadActivity extends Activity implements AdapterView.OnItemClickListener {

	private SharedPreferences preferences;
	private SharedPreferences.Editor edit;

	private ListView downview;
	SQLiteDatabase db;
	private List<Map<String, Object>> downlist;
	private SimpleAdapter adaperlist;

	/**
	 * Holds the tapped center's name, which is saved under the "CenterName" key.
	 */
	private String WorkName;
	private TitleView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);

		// 打开或创建数据库
        db = openOrCreateDatabase("app_cep.db",
                Context.MODE_PRIVATE, null);

		preferences = getSharedPreferences("settinginfo", Context.MODE_PRIVATE);
		edit = preferences.edit();

		mTitle = (TitleView) findViewById(R.id.title);
		downview = (ListView) findViewById(R.id.download);

		mTitle.setTitle(R.string.download_title);
		mTitle.setLeftButton(R.string.btnback,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});

		// 从数据库中读取各中心及其数量
		getData();
		adaperlist = new SimpleAdapter(this, downlist, R.layout.singlelist,
				new String[] { "txtcontent", "txtcount" }, new int[] {
						R.id.txtcontent, R.id.txtcount });
		downview.setAdapter(adaperlist);
		downview.setOnItemClickListener(this);
	}

	// 从数据库中读取各中心及其数量
	private List<Map<String, Object>> getData() {
		downlist = new ArrayList<Map<String, Object>>();
		// Grouping by CenterName with count gives one row per center; rows for A, A and B become
		// "A" 2 and "B" 1.
		Cursor c = db.query("questionnum", new String[] { "CenterName",
				"count(CenterName) as num" }, null, null, "CenterName", null,
				null);
		if (c != null) {
			while (c.moveToNext()) {
				String work = c.getString(c.getColumnIndex("CenterName"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("txtcontent", work);
				// The count is read as a string under the alias "num" and shown in the count
				// column.
				map.put("txtcount", c.getString(c.getColumnIndex("num")));
				downlist.add(map);
			}
		}
		c.close();
		return downlist;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		WorkName = (String) ((HashMap<String, Object>) parent
				.getItemAtPosition(position)).get("txtcontent");

		// commit is synchronous, so DownDetailsActivity reads this center when it starts.
		edit.putString("CenterName", WorkName);
		edit.commit();// 将内容提交
		Intent intent = new Intent(this, DownDetailsActivity.class);
		startActivity(intent);
		finish();
	}

	protected void onDestroy() {
		// 关闭数据库
		db.close();
		super.onDestroy();
	}

}
