/*
 * Lists the distinct work names in the questionnum table for the center saved as "CenterName".
 * Tapping one saves it as "WorkName" and opens ChooseActivity. The database is opened in onCreate
 * before getData runs and stays open until onDestroy. Preferences link the screens:
 * DownLoadActivity writes CenterName, this screen reads it, and ChooseActivity reads the WorkName
 * written here.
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

public class DownDetailsActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private SharedPreferences preferences;
	private SharedPreferences.Editor edit;
	private String CenterName;

	private ListView downview;
	/**
	 * Opened in onCreate and closed in onDestroy, so getData must run between the two.
	 */
	SQLiteDatabase db;
	private List<Map<String, Object>> downlist;
	private SimpleAdapter adaperlist;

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
		// Written by DownLoadActivity; an empty default matches no rows, which leaves the list
		// empty.
		CenterName = preferences.getString("CenterName", "");
		mTitle = (TitleView) findViewById(R.id.title);
		downview = (ListView) findViewById(R.id.download);

		mTitle.setTitle(CenterName);
		mTitle.setLeftButton(R.string.btnback,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});

		// 从数据库中读取该中心的工种
		getData();
		adaperlist = new SimpleAdapter(this, downlist, R.layout.singlelist,
				new String[] { "txtcontent", "txtcount" }, new int[] {
						R.id.txtcontent, R.id.txtcount });
		downview.setAdapter(adaperlist);
		downview.setOnItemClickListener(this);
	}

	// 从数据库中读取该中心的工种
	private List<Map<String, Object>> getData() {
		downlist = new ArrayList<Map<String, Object>>();
		// Grouping by WorkName gives one row per name, so five questions for the same work show as
		// one entry.
		Cursor c = db.query("questionnum", new String[] { "WorkName" },
				"CenterName=?", new String[] { CenterName }, "WorkName", null,
				null);
		if (c != null) {
			while (c.moveToNext()) {
				String work = c.getString(c.getColumnIndex("WorkName"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("txtcontent", work);
				// The count column is always the literal "1", not a number read from the table.
				map.put("txtcount", "1");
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

		// commit finishes before ChooseActivity starts, so that screen reads the new name.
		edit.putString("WorkName", WorkName);
		edit.commit();// 将内容提交
		Intent intent = new Intent(this, ChooseActivity.class);
		startActivity(intent);
		// Closing here means back from ChooseActivity does not return to this screen; its back
		// button goes to DownLoadActivity instead.
		finish();
	}

	protected void onDestroy() {
		// 关闭数据库
		db.close();
		super.onDestroy();
	}

}
