/*
 * Lists the work posts stored locally for the unit named in the launching intent's "Type" extra.
 * Tapping one saves that unit and post as the current ones in settinginfo. onCreate runs Init,
 * getData and BindListView in that order: Init opens app_cep.db and reads Type and three flags,
 * getData fills WorkList from the work table, and BindListView shows it. The flags decide whether
 * an empty list or the back key calls SysApplication's exit.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixrara.coalsecond.Exam.SysApplication;
import com.ixrara.coalsecond.view.TitleView;
import com.ixrara.coalsecond.webservice.Webs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkActivity extends Activity {
	private TitleView mTitle;
	private ListView WListView;
	private String Type;
	private SimpleAdapter WorkAdaper;
	private List<Map<String, Object>> WorkList;
	SQLiteDatabase db;
	private Webs webs;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Read once in Init, so onKeyDown sees the values from creation, not the change a tap makes.
	 */
	private Boolean isFirstIn,isDownLoadCenter,isDownLoadWork;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first);
		Init();
		getData();
		mTitle.setTitle(Type);
		BindListView();
	}
	public void Init(){
		webs = new Webs();
		// getExtras must not be null; the intent has to carry a String "Type", which serves as
		// both the unit filter and the title.
		Type = getIntent().getExtras().getString("Type");
		mTitle = (TitleView) findViewById(R.id.title);
		WListView = (ListView) findViewById(R.id.centerlist);
		db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
		preferences = getSharedPreferences("settinginfo", Context.MODE_PRIVATE);
		editor = preferences.edit();
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		isDownLoadCenter = preferences.getBoolean("isDownLoadCenter", true);
		isDownLoadWork = preferences.getBoolean("isDownLoadWork",true);
	}
	private List<Map<String, Object>> getData() {
		WorkList = new ArrayList<Map<String, Object>>();
		// Matches rows whose OperationName equals Type exactly, as SyscActivity.CreateWork writes
		// them.
		Cursor c = db.query("work", new String[] { "WorkName"},"OperationName=?",
				new String[] {Type},null, null, null);	
		if (c != null) {
			if (c.getCount() != 0) {
				while (c.moveToNext()) {
					String work=c.getString(c.getColumnIndex("WorkName"));
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("txtcontent",work);
					// txtcount is always empty, so the second text view in each row shows nothing.
					map.put("txtcount","");
					WorkList.add(map);
				}
			}else{
				Toast toast = Toast.makeText(this, "无数据", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);	
				toast.show();
				if(isDownLoadWork)SysApplication.getInstance().exit();
				// onCreate still calls BindListView after this, binding the empty list.
				finish();
			}
			c.close();
		}
		return WorkList;
	}
	public void BindListView() {
		WorkAdaper = new SimpleAdapter(this, WorkList, R.layout.singlelist,
				new String[] { "txtcontent","txtcount" }, new int[] {
						R.id.txtcontent,R.id.txtcount });
		WListView.setAdapter(WorkAdaper);
		WListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are the HashMaps built in getData; the cast works because all their values
				// are Strings.
				HashMap<String, String> hm = (HashMap<String, String>) parent.getItemAtPosition(position);  
				String content=hm.get("txtcontent");
				boolean downfirst=preferences.getBoolean("isDownLoadWork",true);
				if(downfirst){
					editor.putBoolean("isDownLoadWork", false);
					editor.commit();
				}
				// These are the keys SyscActivity reads as its unit label and work name.
				editor.putString("CenterName", Type);
				editor.putString("WorkName", content);
				editor.commit();
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If any flag is still true, exit is called before the normal back handling below.
			if ((isFirstIn || isDownLoadCenter ||isDownLoadWork)) {
				SysApplication.getInstance().exit();
			}
		}
	  return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
