/*
 * Runs the home screen of an exam-practice app. It fetches ad records from a SOAP web service when
 * on Wi-Fi, or reuses stored rows otherwise, keeps them in the SQLite database app_cep.db, and
 * shows them in a ViewPager that a timer advances every five seconds. Buttons start a mock exam,
 * open learning, download questions and exam rules, or pick a work name saved in the "settinginfo"
 * preferences. Every network call goes through Request, which hands "method@payload" to
 * parseJSONArray, and that routes to CreateCofig, CreateQuestion or ShowAD; the WorkName and
 * center fields decide which rows are read and written.
 */
package com.ixrara.coalsecond;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixrara.coalsecond.Exam.SysApplication;
import com.ixrara.coalsecond.model.AD;
import com.ixrara.coalsecond.viewpager.AsyncBitmapLoader;
import com.ixrara.coalsecond.viewpager.AsyncBitmapLoader.ImageCallBack;
import com.ixrara.coalsecond.viewpager.getPicList;
import com.ixrara.coalsecond.webservice.WebType;
import com.ixrara.coalsecond.webservice.Webs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * onActivityCreated binds views, reads preferences and requests ads; onStart and onStop create and
 * shut down the scroll timer.
 */
public class IndexFragment extends Fragment {
	private SimpleAdapter workAdaper;
	private List<Map<String,Object>> workList;
	private ImageButton mnks,zxxx;
	private Button btn_Subject;
	private View downcontent;
	private AlertDialog DownDialog;
	private SharedPreferences preferences;
	/**
	 * Reassigned by each method that opens app_cep.db; each of them opens and closes the database
	 * within the same call.
	 */
	SQLiteDatabase db;
	private String WorkName,center,Points;
	String qumiPointsText;
	/**
	 * wifidown defaults to true, so downloads need Wi-Fi until the preference is set false, after
	 * which any working network is enough.
	 */
	private Boolean wifidown,QuestionState,isScore,isPay;
	private TextView txt_download;
	private Webs webs;
	private FragmentActivity mActivity;
	private View mParent;
	/**
	 * url, titles and UrlAdress are parallel by index: entry i of each comes from the same adImg
	 * row.
	 */
	private List<String> url = null;
	private List<String> file = null;
	private String[] UrlAdress;
	private ViewPager viewPager;// android-support-v4中的滑动组件
	private TextView tv_title;
	private int[] imageResId;// 图片ID
	private String[] titles;// 图片标题
	private List<ImageView> imageViews;// 滑动的图片集合
	private List<View> dots; // 图片标题正文的那些点
	private ScheduledExecutorService scheduledExecutorService;// 切换图片
	private ViewFlipper flipper;
	/**
	 * Shared by ScrollTask on the executor thread, the page listener and the ad click handler.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private int i = 0;
	private float startX;
	final Handler mHandler = new Handler();
	ProgressDialog p;

	/**
	 * The index goes into the arguments Bundle so it survives fragment recreation; getShownIndex
	 * reads it back with 0 as default.
	 */
	public static IndexFragment newInstance(int index) {
		IndexFragment f = new IndexFragment();
		Bundle b = new Bundle();
		b.putInt("index", index);
		f.setArguments(b);
		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view= inflater.inflate(R.layout.indexfragment, container, false);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		webs=new Webs();
		mActivity=getActivity();
		mParent=getView();
		SysApplication.getInstance().addActivity(mActivity);
		downcontent = mParent.findViewById(R.id.downcontent);
		txt_download = (TextView) mParent.findViewById(R.id.txt_download);
		btn_Subject = (Button) mParent.findViewById(R.id.btn_subject);
		preferences = mActivity.getSharedPreferences("settinginfo",Context.MODE_PRIVATE);
		WorkName = preferences.getString("WorkName", "");
		center = preferences.getString("CenterName", "");
		wifidown = preferences.getBoolean("wifidown", true);
		QuestionState = preferences.getBoolean("QuestionState", false);
		isScore = preferences.getBoolean("isScore", false);
		isPay = preferences.getBoolean("isPay", false);
		// With no saved work name the label keeps the text from the layout.
		if (!WorkName.equals("")) {
			txt_download.setText(WorkName);
		}
		GetImgae();
		mnks = (ImageButton) mParent.findViewById(R.id.mnks);
		zxxx = (ImageButton) mParent.findViewById(R.id.zxxx);
		mnks.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				db = mActivity.openOrCreateDatabase("app_cep.db",	Context.MODE_PRIVATE, null);
				Cursor c = null;
				String center_s = center;
				// For the two listed center names, questions are looked up under one fixed work
				// name instead of WorkName; the examconfig check below still uses WorkName.
				switch (center_s) {
				case "负责人":
				case "管理人员":
					c = db.query("question", new String[] { "content" },
							"WorkName=? and state=0",new String[] { "煤炭生产经营单位" }, null, null, null);
					break;
				default:
					c = db.query("question", new String[] { "content" },
							"WorkName=? and state=0",new String[] { WorkName }, null, null, null);
					break;
				}
				// Only questions with state=0 count: if 10 rows exist for the work name but all
				// have state 1, the count is 0 and the no-questions toast is shown.
				if (c.getCount() > 0) {
					Cursor c1 = db.query("examconfig", null, "WorkName=?",
							new String[] { WorkName }, null, null, null);
					if (c1.getCount() > 0) {
						Intent intent = new Intent(mActivity,AD.class);
						startActivity(intent);
					} else {
						Toast t = Toast.makeText(mActivity,"无模拟考试规则无法进行模拟考试", Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
					c1.close();
				} else {
					Toast t = Toast
							.makeText(mActivity, center + "—" + WorkName
									+ "无试题无法进行模拟考试", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
				db.close();
				c.close();
			}
		});
		zxxx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,LearnActivity.class);
				startActivity(intent);
			}
		});
		downcontent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wifidown){
					if(WebType.isWifi(mActivity)){
						DownQuestion();
					}else{
						Toast toast = Toast.makeText(mActivity, "网络不给力",Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else{
					if (WebType.networkStatusOK(mActivity)) {
						DownQuestion();
					} else {
						Toast toast = Toast.makeText(mActivity, "网络不给力",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		});
		btn_Subject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getData rebuilds workList from the work table on each click, so the dialog lists
				// the current rows.
				getData();
				workAdaper = new SimpleAdapter(mActivity, workList,
						R.layout.singlelist,new String[] { "txtcontent", "txtcount" }, new int[] {
								R.id.txtcontent, R.id.txtcount });
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(center);
				builder.setAdapter(workAdaper, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferences = mActivity.getSharedPreferences("settinginfo",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						// The cast works at runtime because getData stores HashMap instances, and
						// the "txtcontent" value is always a String.
						HashMap<String, String> item = (HashMap<String, String>) workAdaper.getItem(which);
						String choice = (String) item.get("txtcontent");
						editor.putString("WorkName", choice);
						// commit writes synchronously, so the new work name is stored before
						// MainActivity is started and this activity finishes.
						editor.commit();
						WorkName = choice;
						txt_download.setText(choice);
						Intent intent = new Intent(mActivity,MainActivity.class);
						startActivity(intent);
						mActivity.finish();
					}
					  
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	@SuppressLint("InflateParams")
	public void DownQuestion(){
		DownConfig();
		AlertDialog.Builder confirm = new AlertDialog.Builder(mActivity);
		confirm.setTitle(R.string.tips);
		confirm.setMessage(R.string.tip_down);
		confirm.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog.Builder downBuilder = new AlertDialog.Builder(mActivity);
				downBuilder.setTitle("温馨提示");
				downBuilder.setMessage("正在下载，请稍候。。。。。");
				// Kept in a field so CreateQuestion, or the "false" branch of parseJSONArray, can
				// dismiss it when the GetQuestion result arrives.
				DownDialog = downBuilder.create();
				DownDialog.setCanceledOnTouchOutside(false);
				DownDialog.show();
				// A request is sent only when both a center and a work name are stored.
				if(!center.equals("") && !WorkName.equals("")){
					Map<String,String> values = new HashMap<String,String>();
					String center_s=center;
					switch(center_s){
					case "负责人":
					case "管理人员":
						values.put("WorkName", "煤炭生产经营单位");
						break;
					default:
						values.put("WorkName", WorkName);
						break;
					}
					Request(webs.METHOD_GET("GetQuestion"),values);
				}
			}
		});
		confirm.setNegativeButton("取消", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = confirm.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * 下载模拟考试规则
	 */
	public void DownConfig(){
		// Always sends WorkName, unlike DownQuestion, which substitutes the fixed work name for
		// the two listed centers.
		Map<String,String> values = new HashMap<String,String>();
		values.put("WorkName", WorkName);
		Request(webs.METHOD_GET("FindOnlineConfig"),values);
	}
	/**
	 * 取得所有岗位
	 */
	private List<Map<String, Object>> getData() {
		// Each work row becomes a map with an empty "txtcount", so the count column of the list
		// shows blank.
		workList = new ArrayList<Map<String, Object>>();
		db = mActivity.openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
		HashMap<String, String> hm = new HashMap<String, String>();

		// Filters by OperationName, matched against the stored center name.
		Cursor c = db.query("work", new String[] { "WorkName" },
				"OperationName=?", new String[] { center}, null,
				null, null);
		if (c != null) {
			while (c.moveToNext()) {
				String work = c.getString(c.getColumnIndex("WorkName"));
				Map<String, Object> map = new HashMap<String, Object>();
					map.put("txtcontent", work);
					map.put("txtcount", "");
					workList.add(map);
			}
		}
		c.close();
		db.close();
		return workList;
	}
	
	private ImageView getImageView(int resId) {
		ImageView image = new ImageView(mActivity);
		image.setBackgroundResource(resId);
		return image;
	}
	@Override
	public void onResume() {
		preferences = mActivity.getSharedPreferences("settinginfo",Context.MODE_PRIVATE);
		WorkName = preferences.getString("WorkName", "");
		center = preferences.getString("CenterName", "");
		wifidown = preferences.getBoolean("wifidown", true);
		isScore = preferences.getBoolean("isScore", false);
		isPay = preferences.getBoolean("isPay", false);
		if (!WorkName.equals("")) {
			txt_download.setText(WorkName);
		}
		super.onResume();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Runs only on Request's background thread. "GetAD" goes to the ad service URL and every other
	 * name to the main one. Each map entry becomes a SOAP property. Transport errors are printed
	 * and the response is still read; the method returns the primitive's text, or null when there
	 * is no response or a SoapFault.
	 */
	public String CallWebService(String MethodName,Map<String,String> Params){
		String WEB_SERVICE_URL;
		switch(MethodName){
		case "GetAD":
			WEB_SERVICE_URL=webs.GetADURL();
			break;
		default:
			WEB_SERVICE_URL=webs.WEB_SERVICE_URL();
			break;
		}
		SoapObject request = new SoapObject(webs.Namespace(), MethodName);
		if(Params != null){
			Iterator<Entry<String, String>> iter = Params.entrySet().iterator();  
			while (iter.hasNext()) {  
			    Entry<String, String> entry = iter.next();   
			    request.addProperty(entry.getKey(), entry.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut = request;
		// Sets ksoap2's compatibility mode for .NET-style services.
		envelope.dotNet = true;
		HttpTransportSE se = new HttpTransportSE(WEB_SERVICE_URL);
		try {
			// The SOAP action is passed as null.
			se.call(null,envelope);
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			 e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		SoapPrimitive result=null;
		try{
			result=(SoapPrimitive)envelope.getResponse();
			if(result!=null){
				return result.toString();
			}
		}catch (SoapFault e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * params[0] is the method name and optional params[1] the property map; any other length
	 * yields null and nothing is parsed. onPostExecute runs on the UI thread, so the database
	 * writes and UI updates in parseJSONArray happen there. For example, Request(name, map) leads
	 * to CallWebService(name, map), and a result "{...}" becomes parseJSONArray(name + "@{...}").
	 */
	public void Request(final Object... params){
		new AsyncTask<Object,Object,String>(){
			@Override
			protected String doInBackground(Object... params) {
				if(params!=null && params.length==2){
					return CallWebService((String) params[0],(Map<String,String>) params[1]);
				}else if(params!=null && params.length==1){
					return CallWebService((String) params[0],null);
				}else{
					return null;
				}
			}
			@Override
			protected void onPostExecute(String result) {
				if(result != null){
					// A null result, from a failed call or a wrong argument count, is dropped
					// without any message.
					parseJSONArray(params[0]+"@"+result);
				}
			}
		}.execute(params);
	}
	/**
	 * Each case expects a JSON object holding a named array (dtConfig, dtQuestion or dtAD), and
	 * the literal payload "false" means no data. Only GetQuestion reports "false", with a toast,
	 * and dismisses DownDialog. A JSONException is printed and ends the handling of that result.
	 */
	public void parseJSONArray(String json){
		try {
			// The text before the first "@" is the method name, and all the text after it is the
			// payload. The case labels are the raw method names, so routing works only when the
			// first value passed to Request is exactly that name.
			String UseMethod=json.split("@")[0].toString();
			// The limit of 2 keeps later "@" signs in the payload: "GetAD@{\"t\":\"a@b\"}" gives
			// data {"t":"a@b"}.
			String data=json.split("@", 2)[1].toString();
			switch(UseMethod){
			case "FindOnlineConfig":
				if(!data.equals("false")){
					JSONArray jsonConfigArray=new JSONObject(data).getJSONArray("dtConfig");
					CreateCofig(jsonConfigArray);
				}
				break;
			case "GetQuestion":
				if(!data.equals("false")){
					JSONArray jsonArray=new JSONObject(data).getJSONArray("dtQuestion");
					CreateQuestion(jsonArray);
				}else{
					Toast.makeText(mActivity, "无试题", Toast.LENGTH_LONG).show();
					DownDialog.dismiss();
				}
				break;
			case "GetAD":
				if(!data.equals("false")){
					JSONArray jsonImgArray=new JSONObject(data).getJSONArray("dtAD");
					ShowAD(jsonImgArray);
				}
				break;
			default:
				break;
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 创建试题数据库
	 * @param jsonCenter
	 */
	public void CreateQuestion(JSONArray jsonCenter) {
		db = mActivity.openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE,	null);
		ContentValues values = new ContentValues();
		Cursor c=null;
		for (int i = 0; i < jsonCenter.length(); i++) {
			JSONObject jsonObject;
			try {
				boolean signal=true;
				jsonObject = jsonCenter.getJSONObject(i);
				String questionId = jsonObject.getString("QUESTIONSID");
				String content = jsonObject.getString("QUESTIONSCONTENT");
				String A = jsonObject.getString("QUESTIONSA");
				String B = jsonObject.getString("QUESTIONSB");
				String C = jsonObject.getString("QUESTIONSC");
				String D = jsonObject.getString("QUESTIONSD");
				String E = jsonObject.getString("QUESTIONSE");
				String F = jsonObject.getString("QUESTIONSF");
				String answer = jsonObject.getString("QUESTIONSANSWER");
				String Workid = jsonObject.getString("WORKNAME");
				Integer type = jsonObject.getInt("QUESTIONSTYPE");
				Integer kind = jsonObject.getInt("QUESTIONSKIND");
				Integer state = jsonObject.getInt("QUESTIONSTATE");
				
				// For the two listed centers the lookup uses the fixed work name, while the row
				// written below takes WORKNAME from the JSON.
				String center_s=center;
				switch (center_s) {
				case "负责人":
				case "管理人员":
					c = db.query("question", new String[] { "content" },
							"WorkName=? and content=? and type=? and kind=? and questionId=?",
							new String[] { "煤炭生产经营单位", content ,String.valueOf(type),String.valueOf(kind),questionId}, null, null, null);
					break;
				default:
					c = db.query("question", new String[] { "content" },
							"WorkName=? and content=? and type=? and kind=? and questionId=?",
							new String[] { Workid, content ,String.valueOf(type),String.valueOf(kind),questionId}, null, null, null);
					break;
				}
				if (c != null) {
					while (c.moveToNext()) {
						// The query already filtered on content, so the first row returned matches
						// and triggers the update.
						if(content.equals(c.getString(c.getColumnIndex("content")))){
							values.put("questionId", questionId);
							values.put("A", A);
							values.put("B", B);
							values.put("C", C);
							values.put("D", D);
							values.put("E", E);
							values.put("F", F);
							values.put("answer", answer);
							values.put("WorkName", Workid);
							values.put("type", type);
							values.put("kind", kind);
							values.put("state", state);
							// Matches only content and questionId, so it updates every row with
							// that pair whatever its WorkName.
							db.update("question", values, "content=? and questionId=?",new String[] {content, questionId});
							signal=false;
							values.clear();
						    break;
						}
					}
				}
				c.close();
				// signal is reset to true for each element and becomes false only after an update,
				// so each element is either updated or inserted, never both.
				if(signal){
					values.put("questionId", questionId);
					values.put("content", content);
					values.put("A", A);
					values.put("B", B);
					values.put("C", C);
					values.put("D", D);
					values.put("E", E);
					values.put("F", F);
					values.put("answer", answer);
					values.put("WorkName", Workid);
					values.put("type", type);
					values.put("kind", kind);
					values.put("state", state);
					db.insert("question", null, values);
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
		DownDialog.dismiss();
		Toast toast = Toast.makeText(mActivity, "下载成功", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		InsertQuestionNum();
	}
	/**
	 * 添加题库数量
 	 */
	public void InsertQuestionNum() {
		db = mActivity.openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE,	null);
		ContentValues itemvalues = new ContentValues();
		boolean signal=true;
		Cursor c = db.query("questionnum", null, "WorkName=?",
				new String[] { txt_download.getText().toString() }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				if(WorkName.equals(c.getString(c.getColumnIndex("WorkName")))){
					signal=false;
					break;
				}
			}
		}
		if (signal){
			itemvalues.put("WorkName", txt_download.getText().toString());
			itemvalues.put("CenterName", center);
			db.insert("questionnum", null, itemvalues);
			itemvalues.clear();
		}
		c.close();
		db.close();
	}
	/**
	 * 创建模拟考试配置
	 * @param jsonConfig
	 */
	public void CreateCofig(JSONArray jsonConfig) {
		Log.i("config", jsonConfig.toString());
		db = mActivity.openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE,	null);
		ContentValues values = new ContentValues();
		boolean signal=true;
		Cursor c=null;
		for (int i = 0; i < jsonConfig.length(); i++) {
			JSONObject jsonObject;
			try {
				signal=true;
				jsonObject = jsonConfig.getJSONObject(i);
				String configId = jsonObject.getString("EXAMCONFIGID");
				String configName = jsonObject.getString("EXAMCONFIGNAME");
				Integer configTime = jsonObject.getInt("EXAMCONFIGTIME");
				Integer passMark = jsonObject.getInt("EXAMCONFIGPASSMARK");
				String kind_1_num = jsonObject.getString("EXAM_KIND_1_NUM");
				String kind_1_value = jsonObject.getString("EXAM_KIND_1_VALUE");
				String kind_2_num = jsonObject.getString("EXAM_KIND_2_NUM");
				String kind_2_value = jsonObject.getString("EXAM_KIND_2_VALUE");
				String kind_3_num = jsonObject.getString("EXAM_KIND_3_NUM");
				String kind_3_value = jsonObject.getString("EXAM_KIND_3_VALUE");
				String Center = jsonObject.getString("WORKNAME");
				// Closes the previous element's cursor before the variable is reused.
				if (c != null) {
					c.close();
				}
				c = db.query("examconfig", null, "WorkName=?",new String[] { Center }, null, null, null);
				if (c != null) {
					// The break makes the body run at most once, so the loop only tests whether a
					// row exists.
					while (c.moveToNext()) {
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
						db.update("examconfig", values, "WorkName=?",new String[] {Center});
						values.clear();
						signal=false;
					    break;
					}
				}
				if(signal){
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
	/**
	 * On the first element it deletes all adImg rows with that element's province, city and kind,
	 * then inserts every element. Rows for other combinations stay. signal never changes, so no
	 * element is skipped for being a duplicate. If element 0 fails to parse, nothing is deleted.
	 * ShowImgae then rebuilds the pager from the table, even for an empty array.
	 */
	public void ShowAD(JSONArray jsonImg){
		db = mActivity.openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE,	null);
		ContentValues values = new ContentValues();
		boolean signal = true;
		Cursor c=null;
		for (int i = 0; i < jsonImg.length(); i++) {
			JSONObject jsonObject;
			try {
				jsonObject = jsonImg.getJSONObject(i);
				String ADTitle = jsonObject.getString("ADTITLE");
				String ADAdress = jsonObject.getString("ADADRESS");
				String ADImageInfo = jsonObject.getString("ADIMGINFO");
				String ADKind = jsonObject.getString("ADKIND");
				String CityName = jsonObject.getString("CITYNAME");
				String ProvinceName = jsonObject.getString("PROVINCENAME");
				if(i==0){
					 c = db.query("adImg", null, "ProvinceName=? and CityName=? and adKind=?",new String[] { ProvinceName,CityName, ADKind}, null, null, null);
						// The cursor's rows are not read; the delete runs whenever the query
						// returns a cursor.
						if(c!=null){
							db.delete("adImg","ProvinceName=? and CityName=? and adKind=?" ,new String[] { ProvinceName,CityName, ADKind});
						}
				}
				if(signal){
					values.put("adTitle", ADTitle);
					values.put("adImg", ADImageInfo);
					values.put("adAdress", ADAdress);
					values.put("adKind", ADKind);
					values.put("CityName", CityName);
					values.put("ProvinceName", ProvinceName);
					db.insert("adImg", null, values);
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
		ShowImgae();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		preferences = mActivity.getSharedPreferences("settinginfo",Context.MODE_PRIVATE);
		WorkName = preferences.getString("WorkName", "");
		center = preferences.getString("CenterName", "");
		if (!WorkName.equals("")) {
			txt_download.setText(WorkName);
		}
	}
	@SuppressWarnings("deprecation")
	public void GetImgae() {
		if (WebType.isWifi(mActivity)) {
			Map<String,String> values = new HashMap<String,String>();
 			values.put("ProvinceName",getString(R.string.province));
 			values.put("CityName", getString(R.string.city));
 			values.put("ADType", getString(R.string.adtype));
			Request(webs.METHOD_GET("GetAD"),values);
		} else {
			db = mActivity.openOrCreateDatabase("app_cep.db",Context.MODE_PRIVATE, null);
			Cursor c = db.query("adImg", null, "ProvinceName=? and CityName=? and adKind=?",
					new String[] { getString(R.string.province),getString(R.string.city),"0" }, null, null, null);
			int count = c.getCount();
			c.close();
			db.close();
			if(count>0){
				ShowImgae();
			}
		}
	}
	/**
	 * Reads the stored ads for the configured province and city with kind "0". It builds one
	 * ImageView per row, five dot views and a new adapter, so each call replaces the pages.
	 * imageResId is used here only as the five-page cap read by MyAdapter.
	 */
	public void ShowImgae() {
 		imageResId = new int[] { R.drawable.a, R.drawable.b, R.drawable.c,
				R.drawable.d, R.drawable.e };
		url = new ArrayList<String>();
		db = mActivity.openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
		Cursor c = db.query("adImg", new String[] { "adTitle", "adImg","adAdress" },"ProvinceName=? and CityName=? and adKind=?",
				new String[] { getString(R.string.province),getString(R.string.city),"0" }, null, null, null);
 		// Both arrays are sized from the row count before the loop, so index i fills the slot for
 		// row i.
 		titles = new String[c.getCount()];
 		UrlAdress= new String[c.getCount()];
		if (c != null) {
			for (int i = 0; c.moveToNext(); i++) {
				url.add(webs.GetADIMGURL() + c.getString(c.getColumnIndex("adImg")));
				titles[i] = c.getString(c.getColumnIndex("adTitle"));
				UrlAdress[i] = c.getString(c.getColumnIndex("adAdress"));
			}
		}
		c.close();
		db.close();

		getPicList gp = new getPicList();
		file = gp.getFilePathList(url);

		imageViews = new ArrayList<ImageView>();

		for (int i = 0; i < url.size(); i++) {
			ImageView image = new ImageView(mActivity);
			AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
			// A non-null return is shown at once and null shows the zwtp placeholder; the callback
			// sets whatever bitmap it is given on the same view.
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(image, url.get(i).toString(), new ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
			if(bitmap==null){
				image.setImageResource(R.drawable.zwtp);
			}else{
				image.setImageBitmap(bitmap);
			}
			image.setScaleType(ScaleType.FIT_XY);
			imageViews.add(image);
		}

		// Five fixed indicator views; onPageSelected indexes them by page position, which stays
		// below five because getCount is capped at imageResId.length.
		dots = new ArrayList<View>();
 		dots.add(mParent.findViewById(R.id.v_dot0));
		dots.add(mParent.findViewById(R.id.v_dot1));
		dots.add(mParent.findViewById(R.id.v_dot2));
		dots.add(mParent.findViewById(R.id.v_dot3));
		dots.add(mParent.findViewById(R.id.v_dot4));
		tv_title = (TextView) mParent.findViewById(R.id.tv_title);
		// With zero ads the title keeps its layout text and the pager gets no pages.
		if (titles.length > 0) {
			tv_title.setText(titles[0]);// 设置图片标题
		}

		viewPager = (ViewPager) mParent.findViewById(R.id.vp);
		viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		viewPager.setOnPageChangeListener(new MyPageChangeListener());// 设置一个监听器，当ViewPager中的页面改变时调用
	}

	/**
	 * Serves the ImageViews built in ShowImgae: instantiateItem adds the view and returns it as
	 * the page key, and isViewFromObject compares by identity.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per ad that ShowImgae loaded, at most one for each of the five drawable IDs
			// and dots. Pages index imageViews and titles by position.
			return Math.min(imageViews.size(), imageResId.length);// 返回图片的个数
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Opens UrlAdress for currentItem, the page currently shown, with ACTION_VIEW.
			imageViews.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(UrlAdress[currentItem]));
					startActivity(intent);
				}
			});
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Neither method keeps any state, so the pager's position is not restored after
		 * recreation.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * Tracks the selected page to update the title and the dots.
	 */
	private class MyPageChangeListener implements OnPageChangeListener { // 本例中此监听器只负责监听图片滑动后的状态(当前是哪个图片)，而切换图片的操作则交给定时器
		private int oldPosition = 0; // 开始图片position，position类似于图片在数组中的索引

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) { // 参数position为当前图片的索引号
			currentItem = position;// 为currentItem重新赋值
			tv_title.setText(titles[position]);// 设置图片标题
			// oldPosition starts at 0 to match the first page; the old dot is cleared before the
			// new one is set, so exactly one dot shows focus.
			dots.get(oldPosition). setBackgroundResource(R.drawable.dot_normal); // 取消圆点选中效果
			dots.get(position). setBackgroundResource(R.drawable.dot_focused); // 圆点选中效果
			oldPosition = position;
		}
	}
	/**
	 * Bound to the looper of the thread that creates the fragment; ScrollTask sends what=0 here so
	 * that setCurrentItem runs on that thread and not on the executor thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
				break;
			}
		};
	};

	/**
	 * Advances currentItem by one and wraps to the first page, then lets the handler move the
	 * pager.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Until ShowImgae has loaded ads there is nothing to scroll, and later ticks go on.
			if (imageViews == null || imageViews.isEmpty()) {
				return;
			}
			synchronized (viewPager) {
				// With 3 ads and currentItem 2 this gives (2 + 1) % 3 = 0, back to the first ad.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.sendEmptyMessage(0);
				}
		}
	}
	@Override
	public void onStart() {
		// A new executor is created on each start because onStop shuts the old one down and a
		// shut-down executor cannot be reused; the first tick comes after five seconds and then
		// every five seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5,TimeUnit.SECONDS);
		super.onStart();
	}
	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}
}
