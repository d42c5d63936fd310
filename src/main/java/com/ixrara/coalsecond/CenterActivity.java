/*
 * Lists the OperationName rows of the Operation table in the local app_cep.db. Tapping a row opens
 * WorkActivity with that name as "Type" and closes this screen. onCreate registers with
 * SysApplication and reads three "settinginfo" flags, each defaulting to true, plus the caller's
 * "Type" extra for the title. BindListView then loads the rows through getData. An empty table
 * makes getData show "无数据" and exit the whole app, and the back key exits the app while any flag
 * is still true.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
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

public class CenterActivity extends Activity {

    /**
     * Stored flags read in Inint; onKeyDown exits the app while any of the three is true.
     */
    private Boolean isDownLoadCenter;
    private Boolean isDownLoadWork;
    private Boolean isFirstIn;

    private ListView CListView;// 显示
    private Webs webs;

    //数据库
    Object methodName;
    SQLiteDatabase db;

    /**
     * 0级标题添加到CenterList
     */
    private List<Map<String, Object>> CenterList;
    /**
     * The adapter maps each row's "txtcontent" and "txtcount" into the singlelist layout.
     */
    private SimpleAdapter CenterAdaper;

    private String Type;
    private TitleView mTitle;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first);
        // 添加Activity到堆栈
        SysApplication.getInstance().addActivity(this);
        Inint();
        BindListView();
    }

    //初始化
    private void Inint() {
        CListView = (ListView) findViewById(R.id.centerlist);
        mTitle = (TitleView) findViewById(R.id.title);
        webs = new Webs();
        preferences = getSharedPreferences("settinginfo", Context.MODE_PRIVATE);
        editor = preferences.edit();

        //第一次使用程序，认为数据库不为空，不能退出
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        isDownLoadCenter = preferences.getBoolean("isDownLoadCenter", true);
        isDownLoadWork = preferences.getBoolean("isDownLoadWork", true);
        // The launching intent must carry extras with a "Type" string, which becomes the title.
        Type = getIntent().getExtras().getString("Type");
        mTitle.setTitle(Type);
    }


    /**
     * 查询数据库
     */
    private List<Map<String, Object>> getData() {
        // The database is reopened on each call and closed only inside the non-null cursor branch.
        db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
        CenterList = new ArrayList<Map<String, Object>>();
        Cursor c = db.query("Operation", new String[]{"OperationName"}, null, null, null, null, null);
        if (c != null) {
            // Each row becomes a map with an empty "txtcount", so the count column stays blank.
            if (c.getCount() != 0) {
                while (c.moveToNext()) {
                    String center = c.getString(c.getColumnIndex("OperationName"));
                    //往向量组CenterList里增加数据
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("txtcontent", center);
                    map.put("txtcount", "");
                    CenterList.add(map);
                }
            } else {
                // The flag is committed as true and then read back, so the re-read value is true
                // and the exit below always runs when the table is empty.
                editor.putBoolean("isDownLoadCenter", true);
                editor.commit();
                isDownLoadCenter = preferences.getBoolean("isDownLoadCenter", true);
                Toast toast = Toast.makeText(this, "无数据", Toast.LENGTH_LONG);
                // 设置toast显示的位置
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();// 显示信息
                if (isDownLoadCenter)
                    SysApplication.getInstance().exit();
                finish();
            }
            c.close();
            db.close();
        }
        return CenterList;
    }

    public void BindListView() {
        // getData fills the CenterList field itself; the adapter is built from that field, not
        // from the returned value.
        getData();
        CenterAdaper = new SimpleAdapter(this, CenterList, R.layout.singlelist, new String[]{"txtcontent", "txtcount"}, new int[]{R.id.txtcontent, R.id.txtcount});
        CListView.setAdapter(CenterAdaper);
        // 为ListView添加点击事件
        CListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入系统后首次下载完数据则无论点了什么都不再下载
                if (isDownLoadCenter) {
                    editor.putBoolean("isDownLoadCenter", false);
                    editor.commit();
                }
                // The item is the HashMap built in getData, so its "txtcontent" is the operation
                // name.
                String content = (String) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get("txtcontent");
                Log.i("content", content);
                Intent intent = new Intent(CenterActivity.this, WorkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Type", content);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing here means back from WorkActivity does not return to this list.
                finish();
            }
        });
    }

    // 在onKeyDown中对点击事件按键进行处理
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The app exits only when both hold: the key is back, and any flag is still true. The
        // default back handling still runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (isFirstIn || isDownLoadCenter || isDownLoadWork)) {
            //如果是数据库为空则点击返回按键直接退出APP
            SysApplication.getInstance().exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
