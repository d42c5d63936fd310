/*
 * Lets the user flip two saved on/off preferences and, after a confirmation, pulls units, work
 * posts, exam questions and exam configuration from a SOAP web service into the local SQLite
 * database app_cep.db. DownLoadData fires several Request calls. Each call runs CallWebService on
 * a background thread and hands the reply, tagged with its method name, to parseJSONArray on the
 * main thread. parseJSONArray routes it to a Create method that updates or inserts rows by a name
 * key, and CreateCenter sends a further GetWork request per unit. The shared DownDialog opens
 * first and closes once the question reply is stored or a call fails.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.ixrara.coalsecond.view.TitleView;
import com.ixrara.coalsecond.webservice.WebType;
import com.ixrara.coalsecond.webservice.Webs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

public class SyscActivity extends Activity {
	private TitleView mTitle;
	/**
	 * Saved work name and unit label from settinginfo, read once in onCreate; DownLoadData sends
	 * no request when either is empty.
	 */
	private String WorkName, center;
	private Switch download, wifisysc;
	private Button update;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private boolean booldown, boolsysc;
	/**
	 * Labels sent as GetLikeWork filters in DownLoadData; the second and third also serve as case
	 * labels in DownLoadData and CreateQuestion.
	 */
	private String[] list = { "班组长", "负责人", "管理人员" };
	/**
	 * Created in DownLoadData and dereferenced by Request's onPostExecute, parseJSONArray and
	 * CreateQuestion, so a request may only start after DownLoadData has assigned it. Both callers
	 * of Request here, DownLoadData and CreateCenter, meet this.
	 */
	private AlertDialog DownDialog;
	Object methodName;
	/**
	 * Opened in onCreate and written by every Create method, all of which run on the main thread
	 * from onPostExecute.
	 */
	SQLiteDatabase db;
	private Webs webs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syncstyle);
		webs = new Webs();
		db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
		mTitle = (TitleView) findViewById(R.id.title);
		update = (Button) findViewById(R.id.btnupdate);
		download = (Switch) findViewById(R.id.download);
		wifisysc = (Switch) findViewById(R.id.wifisysc);
		mTitle.setTitle(R.string.sysc_title);
		mTitle.setLeftButton(R.string.btnback, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		preferences = getSharedPreferences("settinginfo", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Both switches default to on when the keys have never been written.
		booldown = preferences.getBoolean("wifidown", true);
		boolsysc = preferences.getBoolean("wifisysc", true);
		// WorkActivity in this document writes both keys when a list item is tapped.
		WorkName = preferences.getString("WorkName", "");
		center = preferences.getString("CenterName", "");
		download.setChecked(booldown);
		wifisysc.setChecked(boolsysc);
		download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// commit writes synchronously, so the choice is stored before the listener
				// returns.
				editor.putBoolean("wifidown", isChecked);
				editor.commit();
			}
		});
		wifisysc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				editor.putBoolean("wifisysc", isChecked);
				editor.commit();
			}
		});
		update.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked only at tap time; the confirmation's positive button
				// starts DownLoadData without checking again.
				if (WebType.networkStatusOK(SyscActivity.this)) {
					AlertDialog.Builder confirm = new AlertDialog.Builder(
							SyscActivity.this);
					confirm.setTitle(R.string.tips);
					confirm.setMessage("数据量较大，请耐心等候");
					confirm.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									DownLoadData();
								}
							});
					confirm.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = confirm.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else {
					Toast toast = Toast.makeText(SyscActivity.this, "网络不给力",Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	private void DownLoadData() {// 下载
		AlertDialog.Builder downBuilder = new AlertDialog.Builder(this);
		downBuilder.setTitle("温馨提示");
		downBuilder.setMessage("正在下载，请稍候。。。。。");
		DownDialog = downBuilder.create();
		DownDialog.setCanceledOnTouchOutside(false);
		DownDialog.show();
		// Both saved names are needed to build the request parameters below.
		if (center.equals("") || WorkName.equals(""))
			return;
		// GetOperation takes no parameters; its reply goes through CreateCenter, which sends one
		// GetWork request per unit.
		this.Request(webs.METHOD_GET("GetOperation"));// 单位
		Map<String, String> values = new HashMap<String, String>();
		// For the second and third labels of list, the question filter uses a fixed unit name
		// instead of the saved work name. CreateQuestion picks its lookup key the same way, so the
		// two switches must stay in step.
		switch (center) {
		case "负责人":
			values.put("WorkName", "煤炭生产经营单位");
			break;
		case "管理人员":
			values.put("WorkName", "煤炭生产经营单位");
			break;
		default:
			values.put("WorkName", WorkName);
			break;
		}
		this.Request(webs.METHOD_GET("GetQuestion"), values);// 问题
		// A fresh map is needed because the previous one is still held by the pending GetQuestion
		// task, which reads it later on its background thread.
		values = new HashMap<String, String>();
		values.put("WorkName", WorkName);
		this.Request(webs.METHOD_GET("FindOnlineConfig"), values);// 配置
		for (int i = 0; i < list.length; i++) {
			Map<String, String> Centervalues = new HashMap<String, String>();
			// Each label is wrapped as %label%, e.g. "%负责人%"; the replies are stored by
			// CreateWork, the same as GetWork replies.
			Centervalues.put("WorkName", "%" + list[i] + "%");
			Log.i("GetLikeWork---WorkName", Centervalues.toString());
			this.Request(webs.METHOD_GET("GetLikeWork"), Centervalues);// 岗位
		}
	}

	/**
	 * Sends one SOAP 1.2 call and returns the primitive response as text, or null when there is
	 * none. A transport error is logged and gives null.
	 */
	public String CallWebService(String MethodName, Map<String, String> Params) {
		// Map entries become SOAP properties in HashMap iteration order, which need not match
		// insertion order.
		SoapObject request = new SoapObject(webs.Namespace(), MethodName);// 创建请求对象
		if (Params != null) {
			Iterator<Map.Entry<String, String>> iter = Params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				request.addProperty(entry.getKey(), entry.getValue());// 添加请求参数
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);// 设置SOAP版本
		envelope.bodyOut = request;// 把请求参数添加到envelope中
		envelope.dotNet = true;// 兼容.NET服务
		HttpTransportSE se = new HttpTransportSE(webs.WEB_SERVICE_URL());// 服务地址
		try {
			// No SOAP action string is passed; the method name travels in the request body.
			se.call(null, envelope);
		} catch (HttpResponseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}// 调用WebService
		try {
			// getResponse throws SoapFault when the server answered with a fault; that is logged
			// and null is returned.
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();// 接收返回来的值
			if (result != null) {
				return result.toString();
			}
		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs CallWebService off the main thread. params is either (method) or (method, map); any
	 * other length gives null. A null result is not parsed; the first one closes the download
	 * dialog and says the network failed.
	 */
	public void Request(Object... params) {// 异步任务
		// Kept so onPostExecute can tag the reply with the method name in slot 0.
		final Object[] arrayOfParams = params;
		AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				// Two arguments mean a name plus a parameter map; one means a call without
				// parameters, such as GetOperation.
				if (params != null && params.length == 2) {
					String MethodName = (String) params[0];
					@SuppressWarnings("unchecked")
					Map<String, String> Params = (Map<String, String>) params[1];
					return CallWebService(MethodName, Params);
				} else if (params != null && params.length == 1) {
					String MethodName = (String) params[0];
					return CallWebService(MethodName, null);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {// 返回请求的结果
				// The reply is tagged like "GetQuestion@{...}". parseJSONArray splits at the first
				// "@", so the whole reply text reaches the parser.
				if (result != null)
					parseJSONArray((String) arrayOfParams[0] + "@" + result);
				else if (DownDialog.isShowing()) {
					DownDialog.dismiss();
					Toast.makeText(SyscActivity.this, "网络不给力", Toast.LENGTH_LONG).show();
				}
			}
		};
		task.execute(params);
	}

	public void parseJSONArray(String json) {// 解析JSON数据
		JSONObject mJsonObject;
		try {
			// A string with no "@" would make index 1 below throw an uncaught
			// ArrayIndexOutOfBoundsException. Request always adds the tag.
			String UseMethod = json.split("@")[0].toString();
			String data = json.split("@", 2)[1].toString();
			// Unknown names are ignored. A reply is handled only if the name returned by
			// webs.METHOD_GET equals one of these literals.
			switch (UseMethod) {
			case "GetOperation":
				// A bare "false" reply means no data and leaves the database untouched.
				if (!data.equals("false")) {
					mJsonObject = new JSONObject(data);
					JSONArray jsonArray = mJsonObject.getJSONArray("dtOperation");
					CreateCenter(jsonArray);
				}
				break;
			case "GetWork":
			// Both post queries return a dtWork array and share the same storage routine.
			case "GetLikeWork":
				if (!data.equals("false")) {
					mJsonObject = new JSONObject(data);
					JSONArray jsonWorkArray = mJsonObject.getJSONArray("dtWork");
					CreateWork(jsonWorkArray);
				}
				break;
			case "GetQuestion":
				if (!data.equals("false")) {
					mJsonObject = new JSONObject(data);
					JSONArray jsonQuestionArray = mJsonObject
							.getJSONArray("dtQuestion");
					CreateQuestion(jsonQuestionArray);
				} else {
					// For GetQuestion, "false" still ends the download. This branch, the end of
					// CreateQuestion and a failed call are the only places that dismiss DownDialog.
					Toast.makeText(this, "同步成功", Toast.LENGTH_LONG).show();
					DownDialog.dismiss();
				}
				break;
			case "FindOnlineConfig":
				if (!data.equals("false")) {
					mJsonObject = new JSONObject(data);
					JSONArray jsonConfigArray = mJsonObject.getJSONArray("dtConfig");
					CreateCofig(jsonConfigArray);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void CreateCenter(JSONArray jsonCenter) {// 添加单位
		// One ContentValues is reused for every row and cleared after each write so no column
		// carries over to the next item.
		ContentValues values = new ContentValues();
		boolean signal;
		for (int i = 0; i < jsonCenter.length(); i++) {
			try {
				// signal stays true until an existing row with the same name is found; true means
				// insert.
				signal = true;
				JSONObject jsonObject = jsonCenter.getJSONObject(i);
				String OperationId = jsonObject.getString("OPERATIONID");
				String OperationName = jsonObject.getString("OPERATIONNAME");
				// Units are keyed by OperationName; the server's id only overwrites the stored
				// one.
				Cursor c = db.query("Operation",new String[] { "OperationName" }, "OperationName=?",new String[] { OperationName }, null, null, null);
				if (c != null) {
					while (c.moveToNext()) {
						// The equals check repeats the query's filter, so the first returned row
						// triggers the update. The update then covers every row with that name.
						if (OperationName.equals(c.getString(c.getColumnIndex("OperationName")))) {
							values.put("OperationId", OperationId);
							values.put("OperationName", OperationName);
							db.update("Operation", values, "OperationName=?",
									new String[] { OperationName });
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
				Map<String, String> Centervalues = new HashMap<String, String>();
				Centervalues.put("OperationName", OperationName);
				// Each unit sends its own GetWork request, whose reply CreateWork stores; these
				// replies may arrive after the question reply has already closed the dialog.
				this.Request(webs.METHOD_GET("GetWork"), Centervalues);// 岗位
			} catch (JSONException e) {
				// A bad item is skipped and the loop goes on with the next one.
				e.printStackTrace();
			}
		}
	}

	public void CreateWork(JSONArray jsonCenter) {// 添加岗位
		ContentValues values = new ContentValues();
		boolean signal;
		// A single cursor is reused: closed before each new query and once more after the loop.
		Cursor c = null;
		for (int i = 0; i < jsonCenter.length(); i++) {
			try {
				signal = true;
				JSONObject jsonObject = jsonCenter.getJSONObject(i);
				String workType = jsonObject.getString("WORKTYPE");
				String workId = jsonObject.getString("WORKID");
				String work = jsonObject.getString("WORKNAME");
				String OperationName = jsonObject.getString("OPERATIONNAME");
				switch (workType) {
				case "2":
					// For WORKTYPE "2", a unit name of "理人员" is stored as "管理人员"; other types keep
					// the name as given.
					if(OperationName.equals("理人员"))OperationName = "管理人员";
					break;
				default:
					break;
				}
				if (c != null) {
					c.close();
				}
				// Posts are keyed by WorkName alone, so a post reported under two units keeps only
				// the unit written last. Example: post P under U1 and then under U2 ends as one
				// row with OperationName U2.
				c = db.query("work", null, "WorkName=?", new String[] { work },
						null, null, null);
				if (c != null) {
					while (c.moveToNext()) {
						if (work.equals(c.getString(c.getColumnIndex("WorkName")))) {
							values.put("WorkId", workId);
							values.put("WorkName", work);
							values.put("OperationName", OperationName);
							db.update("work", values, "WorkName=?", new String[] { work });
							values.clear();
							signal = false;
							break;
						}
					}
				}
				if (signal) {
					values.put("WorkId", workId);
					values.put("WorkName", work);
					values.put("OperationName", OperationName);
					db.insert("work", null, values);
					values.clear();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (c != null) c.close();
	}

	public void CreateCofig(JSONArray jsonConfig) {// 添加配置
		ContentValues values = new ContentValues();
		boolean signal;
		Cursor c = null;
		for (int i = 0; i < jsonConfig.length(); i++) {
			try {
				signal = true;
				JSONObject jsonObject = jsonConfig.getJSONObject(i);
				String configId = jsonObject.getString("EXAMCONFIGID");
				String configName = jsonObject.getString("EXAMCONFIGNAME");
				// getInt throws JSONException on a non-numeric value, which skips only this item.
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
				// Configs are keyed by WorkName. Any existing row with that name, whatever its
				// other columns hold, leads to an update of all rows with that name.
				c = db.query("examconfig", null, "WorkName=?",
						new String[] { Center }, null, null, null);
				if (c != null) {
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
						db.update("examconfig", values, "WorkName=?",
								new String[] { Center });
						values.clear();
						signal = false;
						break;
					}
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
		if (c != null) c.close();
	}

	public void CreateQuestion(JSONArray jsonCenter) {// 添加问题
		ContentValues values = new ContentValues();
		boolean signal;
		Cursor c;
		for (int i = 0; i < jsonCenter.length(); i++) {
			try {
				signal = true;
				JSONObject jsonObject = jsonCenter.getJSONObject(i);
				String questionId = jsonObject.getString("QUESTIONSID");
				String content = jsonObject.getString("QUESTIONSCONTENT");
				String A = jsonObject.getString("QUESTIONSA");
				String B = jsonObject.getString("QUESTIONSB");
				String C = jsonObject.getString("QUESTIONSC");
				String D = jsonObject.getString("QUESTIONSD");
				String E = jsonObject.getString("QUESTIONSE");
				String F = jsonObject.getString("QUESTIONSF");
				String answer = jsonObject.getString("QUESTIONSANSWER");
				// Despite its name this holds the reply's WORKNAME, which both the update and the
				// insert store as the row's WorkName.
				String Workid = jsonObject.getString("WORKNAME");
				Integer type = jsonObject.getInt("QUESTIONSTYPE");
				Integer kind = jsonObject.getInt("QUESTIONSKIND");
				Integer state = jsonObject.getInt("QUESTIONSTATE");
				// The lookup key mirrors the GetQuestion parameter chosen in DownLoadData.
				// Example: center "管理人员" looks up rows under "煤炭生产经营单位", while any other center
				// uses the saved WorkName.
				switch (center) {
				case  "负责人":
				case  "管理人员":
					c = db.query("question", new String[] { "content" },"WorkName=? and content=? and type=? and kind=? and questionId=?", new String[] {
					"煤炭生产经营单位", content, String.valueOf(type), String.valueOf(kind), questionId }, null, null, null);
					break;
				default:
					c = db.query("question", new String[] { "content" },"WorkName=? and content=? and type=? and kind=? and questionId=?", new String[] {
							WorkName, content, String.valueOf(type), String.valueOf(kind), questionId }, null, null, null);
					break;
				}
				if (c != null) {
					while (c.moveToNext()) {
						if (content.equals(c.getString(c.getColumnIndex("content")))) {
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
							// The update matches content and questionId, so rows with the same
							// text under other WorkNames keep theirs.
							db.update("question", values, "content=? and questionId=?", new String[] { content, questionId });
							signal = false;
							values.clear();
							break;
						}
					}
				}
				c.close();
				if (signal) {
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
		// Runs after the loop even if some items failed to parse, and whatever other requests are
		// still pending.
		Toast.makeText(this, "同步成功", Toast.LENGTH_LONG).show();
		DownDialog.dismiss();
	}
}
