/*
 * Drives the start-up screen: it reads flags from the "settinginfo" preferences and either builds
 * the local SQLite tables and opens ShowActivity, or downloads reference data from a SOAP web
 * service. Each request runs in an AsyncTask; its string result is prefixed with the method name
 * and '@', and parseJSONArray routes it to an upsert routine for the Operation, work or examconfig
 * table. CreateCenter chains further work, issuing one GetWork request for each operation it
 * stores. Every database routine opens app_cep.db, writes and closes it again, so they don't
 * depend on one another's connections. The activity also shows one of three fragments, chosen by a
 * bottom indicator, and exits only on two back presses within two seconds.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ixrara.coalsecond.Exam.SysApplication;
import com.ixrara.coalsecond.fragment.FragmentIndicator;
import com.ixrara.coalsecond.webservice.WebType;
import com.ixrara.coalsecond.webservice.Webs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 主页面，管理3个fragment
 */
public class MainActivity extends FragmentActivity {
    /**
     * Loaded from the "WorkName" preference in Inint, with an empty string as the default.
     */
    private String WorkName;
    /**
     * Loaded from the "CenterName" preference in Inint, with an empty string as the default.
     */
    private String center;

    /**
     * Fragment
     */
    public static Fragment[] mFragments;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always counts as "more than 2 seconds ago".
     */
    private long mExitTime;

    /**
     * These three flags default to true when the preference is absent, so a fresh install takes
     * the CreateDataBase branch in onCreate.
     */
    private Boolean isFirstIn;
    private Boolean isDownLoadCenter;
    private Boolean isDownLoadWork;
    /**
     * When true, DownLoadData only sends requests while the device is on Wi-Fi.
     */
    private Boolean wifisysc;

    private Webs webs;
    Object methodName;
    /**
     * Reassigned by every database method below and closed before that method returns.
     */
    SQLiteDatabase db;

    private SharedPreferences preferences;
    private Editor editor;

    /**
     * Role names sent to GetLikeWork, one request per entry, each wrapped in '%' on both sides.
     */
    private String list[] = {"班组长", "负责人", "管理人员"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_main);
        SysApplication.getInstance().addActivity(this);
        //初始化
        Inint();
        //判断第一次进入页面标记，判断中心数据是否下载标记，判断班组长、负责人、管理人员是否下载标记，如果有一个标记为真，则初始化数据库并打开ShowActivity。
        if (isFirstIn == true || isDownLoadCenter == true || isDownLoadWork == true) {
            CreateDataBase();
            editor.putBoolean("isFirstIn", false);
            editor.commit();
            // Both keys default to true, so on a first run this writes the defaults explicitly
            // into the preferences.
            if (preferences.getBoolean("wifidown", true) == true && preferences.getBoolean("wifisysc", true) == true) {
                editor.putBoolean("wifidown", true);
                editor.putBoolean("wifisysc", true);
                editor.commit();
            }
            Intent intent = new Intent(this, ShowActivity.class);
            startActivity(intent);
        } else {
            // Runs only when all three flags are false. The requests it starts are asynchronous,
            // so onCreate goes on to set up the fragments before any data arrives.
            DownLoadData();
        }
        // Starts on index 0, the home fragment.
        setFragmentIndicator(0);
    }

    private void Inint() {
        webs = new Webs();

        preferences = this.getSharedPreferences("settinginfo", Activity.MODE_PRIVATE);
        editor = preferences.edit();
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        isDownLoadCenter = preferences.getBoolean("isDownLoadCenter", true);
        isDownLoadWork = preferences.getBoolean("isDownLoadWork", true);
        WorkName = preferences.getString("WorkName", "");
        center = preferences.getString("CenterName", "");
        wifisysc = preferences.getBoolean("wifisysc", true);
    }

    private void DownLoadData() {
        // With wifisysc true, requests go out only on Wi-Fi. With it false, any working connection
        // is enough. Either way it sends one GetOperation request and three GetLikeWork requests,
        // one per role in list.
        if (WebType.networkStatusOK(this) == true) {
            if (wifisysc == true) {
                if (WebType.isWifi(this)) {
                    Request(webs.METHOD_GET("GetOperation"));
                    for (int i = 0; i < list.length; i++) {
                        Map<String, String> Centervalues = new HashMap<String, String>();
                        Centervalues.put("WorkName", "%" + list[i] + "%");
                        Request(webs.METHOD_GET("GetLikeWork"), Centervalues);
                    }
                }
            } else {
                if (WebType.networkStatusOK(this) == true) {
                    Request(webs.METHOD_GET("GetOperation"));
                    for (int i = 0; i < list.length; i++) {
                        Map<String, String> Centervalues = new HashMap<String, String>();
                        Centervalues.put("WorkName", "%" + list[i] + "%");
                        Request(webs.METHOD_GET("GetLikeWork"), Centervalues);
                    }
                }
            }
        }
    }

    /**
     * 创建数据表
     */
    public void CreateDataBase() {
        // Every table uses "if not exists", so repeated calls keep existing rows and only add
        // tables that are missing.
        db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);

        db.execSQL("create table if not exists Operation (_id integer primary key autoincrement,OperationId text not null,OperationName text not null)");

        db.execSQL("create table if not exists work (_id integer primary key autoincrement,WorkId text not null,WorkName text not null,OperationName text)");

        db.execSQL("create table if not exists examconfig (_id integer primary key autoincrement,examconfigId text not null,examconfigName text not null,time integer not null,passmark integer not null,kind_1_num text not null,kind_1_value text not null,kind_2_num text not null,kind_2_value text not null,kind_3_num text not null,kind_3_value text not null,WorkName text not null)");

        db.execSQL("create table if not exists errors (_id integer primary key autoincrement,questionId text not null,WorkName text not null,type integer not null)");

        db.execSQL("create table if not exists questionnum (_id integer primary key autoincrement,WorkName text not null,CenterName text)");

        db.execSQL("create table if not exists question (_id integer primary key autoincrement,questionId text not null,content text(10485760) not null,A text,B text,C text,D text,E text,F text,answer text,WorkName text,type integer not null,kind integer not null,state integer not null)");

        db.execSQL("create table if not exists exam (_id integer primary key autoincrement,questionId text not null,useranswer text not null,className text not null,ClassState integer not null,personName text not null,identity text not null,WorkName text not null,CenterName text not null)");

        db.execSQL("create table if not exists onlineconfig (_id integer primary key autoincrement,examconfigId text not null,examconfigName text not null,time integer not null,passmark integer not null,kind_1_num text not null,kind_1_value text not null,kind_2_num text not null,kind_2_value text not null,kind_3_num text not null,kind_3_value text not null,CenterName text not null,WorkName text not null)");

        db.close();
    }

    /**
     * 根据点击的按钮index，设置显示的fragment为index对应的fragment，并设置选中的button为index对应的button
     *
     * @param whichIsDefault 按钮对应的位置标号
     */
    private void setFragmentIndicator(int whichIsDefault) {
        // whichIsDefault and the listener's which must be 0, 1 or 2, or indexing mFragments fails.
        mFragments = new Fragment[3];
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_home);//fragment初始化
        mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_search);
        mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_settings);

        // All three fragments are hidden before the chosen one is shown, so exactly one is visible
        // after the commit.
        getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2])
                .show(mFragments[whichIsDefault]).commit();//根据点击的button，添加响应的fragment页面
        FragmentIndicator mIndicator = (FragmentIndicator) findViewById(R.id.indicator);
        // setIndicator is called on the class rather than on mIndicator.
        FragmentIndicator.setIndicator(whichIsDefault);

        mIndicator.setOnIndicateListener(new FragmentIndicator.OnIndicateListener() {
            @Override
            public void onIndicate(View v, int which) {
                getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1])
                        .hide(mFragments[2]).show(mFragments[which]).commit();//根据点击的button，添加相应的fragment页面
            }
        });
    }

    /**
     * 调用WebService方法
     *
     * @param Params     此参数为业务参数
     * @return 返回业务数据
     */
    public String CallWebService(String MethodName, Map<String, String> Params) {
        // Each entry of Params becomes a named SOAP property on the request. A null map sends the
        // method with no arguments, which is how the one-argument form of Request calls it.
        SoapObject request = new SoapObject(webs.Namespace(), MethodName);
        if (Params != null) {
            Iterator iter = Params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> e = (Entry<String, String>) iter.next();
                request.addProperty(e.getKey(), e.getValue());
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);
        envelope.bodyOut = request;
        // 设置与.NET提供的WebService保持较好的兼容性
        envelope.dotNet = true;
        HttpTransportSE transport = new HttpTransportSE(webs.WEB_SERVICE_URL());
        // Transport failures are only printed. Execution then falls through to reading the
        // response, and the method returns null when there is no result or a SoapFault is thrown.
        try {
            transport.call(null, envelope);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        SoapPrimitive result;
        try {
            result = (SoapPrimitive) envelope.getResponse();
            if (result != null)
                return result.toString();
        } catch (SoapFault e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建异步请求
     */
    public void Request(final Object... params) {
        // doInBackground runs off the UI thread and does the network call. onPostExecute runs on
        // the UI thread, so parsing and all SQLite writes in parseJSONArray happen on the main
        // thread.
        AsyncTask<Object, Object, String> async = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // A two-element array means a method name plus a parameter map; a one-element
                // array means the method name alone. Any other length yields null, and nothing is
                // parsed.
                if (params != null && params.length == 2) {
                    return CallWebService((String) params[0], (Map<String, String>) params[1]);
                } else if (params != null && params.length == 1) {
                    return CallWebService((String) params[0], null);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    // Reads the method name from the outer params array, which is the same array
                    // passed to execute. It tags the result, for example "GetWork@{...}", so
                    // parseJSONArray knows which table the data is for.
                    parseJSONArray((String) params[0] + "@" + result);
                }
            }
        };
        async.execute(params);
    }

    /**
     * 解析json，插入数据库中
     */
    public void parseJSONArray(String json) {
        try {
            // The name is everything before the first '@'. The data uses a split limit of 2, so
            // any '@' inside the JSON stays in the data: "GetWork@{\"a\":\"x@y\"}" gives name
            // "GetWork" and data "{\"a\":\"x@y\"}".
            String UseMethod = json.split("@")[0].toString();
            String data = json.split("@", 2)[1].toString();
            // Only these case labels are handled; a result tagged with any other name is dropped
            // silently. A literal "false" response is also skipped.
            switch (UseMethod) {
                case "GetOperation":
                    if (data.equals("false") == false) {
                        JSONObject jsons = new JSONObject(data);
                        JSONArray jsonArray = jsons.getJSONArray("dtOperation");
                        CreateCenter(jsonArray);
                    }
                    break;
                // GetWork and GetLikeWork both carry a "dtWork" array and share the same upsert.
                case "GetWork":
                case "GetLikeWork":
                    if (data.equals("false") == false) {
                        JSONObject jsonsconfig = new JSONObject(data);
                        JSONArray jsonWorkArray = jsonsconfig
                                .getJSONArray("dtWork");
                        CreateWork(jsonWorkArray);
                    }
                    break;
                case "FindOnlineConfig":
                    if (data.equals("false") == false) {
                        JSONObject jsonsonline = new JSONObject(data);
                        JSONArray jsonConfigArray = jsonsonline.getJSONArray("dtConfig");
                        // Online config data is written into the examconfig table through
                        // CreateCofig.
                        CreateCofig(jsonConfigArray);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入部门数据到数据库中
     */
    public void CreateCenter(JSONArray jsonCenter) {
        db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        // Stays true unless an existing row with the same OperationName is found. It decides
        // between an update and an insert, and is reset for every element.
        Boolean signal = true;
        for (int i = 0; i < jsonCenter.length(); i++) {
            signal = true;
            try {
                JSONObject jsonObject = jsonCenter.getJSONObject(i);
                String OperationId = jsonObject.getString("OPERATIONID");
                String OperationName = jsonObject.getString("OPERATIONNAME");

                // Upsert keyed by OperationName. A matching row gets its OperationId overwritten;
                // otherwise a new row is inserted. For example, a second download of the same name
                // with a new id replaces the id instead of adding a duplicate row.
                Cursor c = db.query("Operation", new String[]{"OperationName"},
                        "OperationName=?", new String[]{OperationName}, null,
                        null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        if (OperationName.equals(c.getString(c
                                .getColumnIndex("OperationName")))) {
                            values.put("OperationId", OperationId);
                            values.put("OperationName", OperationName);
                            db.update("Operation", values,
                                    "OperationName=?",
                                    new String[]{OperationName});
                            values.clear();
                            signal = false;
                            break;
                        }
                    }
                }
                c.close();
                if (signal) {
                    values.put("OperationId", OperationId);
                    values.put("OperationName", OperationName);
                    db.insert("Operation", null, values);
                    values.clear();
                }

                // For each operation stored, a GetWork request is sent for it. One GetOperation
                // response with N entries therefore starts N more asynchronous requests, whose
                // results later reach CreateWork.
                Map<String, String> Centervalues = new HashMap<String, String>();
                Centervalues.put("OperationName", OperationName);
                Request(webs.METHOD_GET("GetWork"), Centervalues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        db.close();
    }

    /**
     * 插入工种数据到数据库中
     */
    public void CreateWork(JSONArray jsonCenter) {
        db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        Boolean signal = true;
        Cursor c = null;
        for (int i = 0; i < jsonCenter.length(); i++) {
            signal = true;
            try {
                JSONObject jsonObject = jsonCenter.getJSONObject(i);
                String WORKTYPE = jsonObject.getString("WORKTYPE");
                String WorkId = jsonObject.getString("WORKID");
                String WorkName = jsonObject.getString("WORKNAME");
                String OperationName = jsonObject.getString("OPERATIONNAME");

                // Only WORKTYPE "2" rows get this rewrite: an OperationName of exactly "理人员" is
                // stored as "管理人员". Other values pass through unchanged.
                switch (WORKTYPE) {
                    case "2":
                        if (OperationName.equals("理人员")) {
                            OperationName = "管理人员";
                        }
                        break;
                }
                // The single cursor is reused across loop passes, so the previous one is closed
                // before each new query. The final one is closed after the loop.
                if (c != null) {
                    c.close();
                }
                // Upsert keyed by WorkName. The update's where clause matches every row with that
                // name, so all such rows get the new WorkId and OperationName.
                c = db.query("work", null, "WorkName=?",
                        new String[]{WorkName}, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        if (WorkName.equals(c.getString(c
                                .getColumnIndex("WorkName")))) {
                            values.put("WorkId", WorkId);
                            values.put("WorkName", WorkName);
                            values.put("OperationName", OperationName);
                            db.update("work", values, "WorkName=?",
                                    new String[]{WorkName});
                            values.clear();
                            signal = false;
                            break;
                        }
                    }
                }
                if (signal) {
                    values.put("WorkId", WorkId);
                    values.put("WorkName", WorkName);
                    values.put("OperationName", OperationName);
                    db.insert("work", null, values);
                    values.clear();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (c != null) {
            c.close();
        }
        db.close();
    }

    /**
     * 插入考试配置数据到数据库中
     */
    public void CreateCofig(JSONArray jsonConfig) {
        db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        Boolean signal = true;
        Cursor c = null;
        for (int i = 0; i < jsonConfig.length(); i++) {
            signal = true;
            try {
                JSONObject jsonObject = jsonConfig.getJSONObject(i);
                String configId = jsonObject.getString("EXAMCONFIGID");
                String configName = jsonObject.getString("EXAMCONFIGNAME");
                // getInt throws JSONException when the value can't be read as a number. That
                // element is then skipped, and the following ones are still processed.
                Integer configTime = jsonObject.getInt("EXAMCONFIGTIME");
                Integer passMark = jsonObject.getInt("EXAMCONFIGPASSMARK");
                String kind_1_num = jsonObject.getString("EXAM_KIND_1_NUM");
                String kind_1_value = jsonObject.getString("EXAM_KIND_1_VALUE");
                String kind_2_num = jsonObject.getString("EXAM_KIND_2_NUM");
                String kind_2_value = jsonObject.getString("EXAM_KIND_2_VALUE");
                String kind_3_num = jsonObject.getString("EXAM_KIND_3_NUM");
                String kind_3_value = jsonObject.getString("EXAM_KIND_3_VALUE");
                String Center = jsonObject.getString("WORKNAME");

                if (c != null) {
                    c.close();
                }
                // The WORKNAME field is the key. If at least one examconfig row has it, moveToNext
                // returns true and every row with that WorkName is overwritten; otherwise one new
                // row is inserted.
                c = db.query("examconfig", null, "WorkName=?",
                        new String[]{Center}, null, null, null);
                if (c != null && c.moveToNext()) {
                    values.put("examconfigId", configId);
                    values.put("examconfigName", configName);
                    values.put("time", configTime);
                    values.put("passmark", passMark);
                    values.put("kind_1_num", kind_1_num);
                    values.put("kind_1_value", kind_1_value);
                    values.put("kind_2_num", kind_2_num);
                    values.put("kind_2_value", kind_2_value);
                    values.put("kind_3_num", kind_3_num);
                    values.put("kind_3_value", kind_3_value);
                    values.put("WorkName", Center);
                    db.update("examconfig", values, "WorkName=?",
                            new String[]{Center});
                    values.clear();
                    signal = false;
                }
                if (signal) {
                    values.put("examconfigId", configId);
                    values.put("examconfigName", configName);
                    values.put("time", configTime);
                    values.put("passmark", passMark);
                    values.put("kind_1_num", kind_1_num);
                    values.put("kind_1_value", kind_1_value);
                    values.put("kind_2_num", kind_2_num);
                    values.put("kind_2_value", kind_2_value);
                    values.put("kind_3_num", kind_3_num);
                    values.put("kind_3_value", kind_3_value);
                    values.put("WorkName", Center);
                    db.insert("examconfig", null, values);
                    values.clear();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (c != null) {
            c.close();
        }
        db.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press: shows the toast and records the time. A second press within 2000 ms
            // asks SysApplication to exit. For example, presses at t=10000 and t=11500 exit, but a
            // second press at t=12500 only shows the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                SysApplication.getInstance().exit();
            }
            // Returns true for the back key so the default handling doesn't finish just this
            // activity. Other keys go to the superclass.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
