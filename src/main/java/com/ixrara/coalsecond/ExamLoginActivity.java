/*
 * Checks an identity card number against a SOAP web service. On success it stores the returned
 * exam rows in the local "exam" table and opens OnlineActivity. Work and center names come from
 * the "settinginfo" preferences; when both are set, onCreate also fetches the center's exam
 * configuration and writes it into "onlineconfig". Every call goes through Request, which runs
 * CallWebService off the main thread. Back on the main thread it joins the method name, "@" and
 * the reply, and parseJSONArray dispatches on that name. A null reply shows a network toast.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrara.coalsecond.view.TitleView;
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

public class ExamLoginActivity extends Activity {
	private TitleView mTitle;
	/**
	 * Supplies the namespace, the service URL and the method names used by every call.
	 */
	private Webs webs;
	private Button login;
	/**
	 * Set just before the JudgeIdentity call. CreateWork and Register2Login read it later, once
	 * the reply arrives, so this field is what links the click to the stored rows.
	 */
	private String identity;
	private EditText edt_identity;
	SQLiteDatabase db;
	private SharedPreferences preferences;
	private String CenterName;
	private String WorkName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examlogin);
		webs = new Webs();
		mTitle = (TitleView) findViewById(R.id.title);
		edt_identity = (EditText) findViewById(R.id.edt_identity);
		login = (Button) findViewById(R.id.btnlogin);
		preferences = getSharedPreferences("settinginfo", MODE_PRIVATE);
		WorkName = preferences.getString("WorkName", "");
		CenterName = preferences.getString("CenterName", "");
		mTitle.setTitle(R.string.exam_title);
		mTitle.setLeftButton(R.string.btnback,new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is first checked for being empty and then for format, and each failure
				// gets its own toast.
				if(!edt_identity.getText().toString().trim().equals("")){
					if(personIdValidation(edt_identity.getText().toString().trim())){
						identity = edt_identity.getText().toString().trim();
						Map<String,String> Infovalues = new HashMap<String,String>();
						Infovalues.put("Identity", identity);
						Infovalues.put("WorkName", WorkName);
						Infovalues.put("CenterName", CenterName);
						// parseJSONArray matches the returned method name against literal case
						// labels, so a reply is handled only when that name equals
						// "JudgeIdentity".
						Request(webs.METHOD_GET("JudgeIdentity"), Infovalues);
					}else{
						Toast.makeText(ExamLoginActivity.this, "身份证号不符合规则！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ExamLoginActivity.this, "身份证号不能为空！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		// The config is requested only when both names are non-empty; otherwise nothing is fetched
		// on start.
		if(!WorkName.equals("")&&!CenterName.equals("")){
			Map<String, String> values = new HashMap<String, String>();
			values.put("WorkName", WorkName);
			values.put("CenterName", CenterName);
			Request(webs.METHOD_GET("FindOnlineConfig"),values);
		}
	}
	/**
	 * Only the shape is checked: 18 digits, or 17 digits then a lowercase x. matches needs the
	 * whole string to fit, so an uppercase X at the end fails.
	 */
	public boolean personIdValidation(String text) {
		String regx = "[0-9]{17}x";
		String regex = "[0-9]{18}";
		return text.matches(regx) || text.matches(regex);
	}
	/**
	 * Runs on the AsyncTask worker thread. Parameters are added in HashMap iteration order, so
	 * their order in the request is unspecified. Returns null for a failed call, an empty
	 * response or a SOAP fault.
	 */
	public String CallWebService(String MethodName,Map<String,String> Params) {
		SoapObject request = new SoapObject(webs.Namespace(),MethodName);
		// 设置并传递参数,根据传入的参数个数，来决定循环添加到request
		if (Params!=null) {
			Iterator<Map.Entry<String,String>> iter = Params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String,String> entry = iter.next();
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}
		//webservice传递过来的对象数据最后被封装成了SoapSerializationEnvelope对象
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut = request;
		// 设置与.NET提供的WebService保持较好的兼容性
		envelope.dotNet = true;
		// The action argument passed to call is null; the method is named only by the SoapObject
		// in the body.
		HttpTransportSE se = new HttpTransportSE(webs.WEB_SERVICE_URL());
		try {
			se.call(null, envelope);// 调用
		} catch (HttpResponseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}
		SoapPrimitive result;
		try {
			// The response is cast to SoapPrimitive, and its text form is returned as the raw
			// reply.
			result = (SoapPrimitive)envelope.getResponse();
			if(result!=null){
				return result.toString();
			}
		} catch (SoapFault e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	/**
	 * params[0] must be the method name String and params[1], if present, the parameter Map.
	 * onPostExecute reads the outer params array to rebuild the method prefix.
	 */
	public void Request(Object... params) {
		// 使用AsyncTask异步加载
		new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				// The array passed to execute arrives here unchanged; its length tells a call with
				// parameters from one without.
				if(params!=null&&params.length==2){
					//表示为有参请求
					return CallWebService((String) params[0], (Map<String, String>) params[1]);
				}else if(params!=null&&params.length==1){
					//表示为无参请求
					return CallWebService((String) params[0], null);
				}else{
					return null;
				}
			}
			@Override
			protected void onPostExecute(String result) {
				if (result!=null) {
					// Every call shares this one handler, so the prefix is how parseJSONArray
					// knows which call answered.
					parseJSONArray((String) params[0]+"@"+result);
				}else{
					Toast.makeText(ExamLoginActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(params);
	}
	//解析服务端返回的JSONObject数据
	public void parseJSONArray(String json) {
		try {
			// Only the first "@" separates, so the whole reply is kept as data.
			String UseMethod = json.split("@")[0].toString();
			String data = json.split("@", 2)[1].toString();
			
			switch (UseMethod) {
			case "JudgeIdentity":
				// The replies "true", "false" and "Score" each show a toast and stop. Any other
				// reply is parsed as a JSON object that holds a "dtExam" array.
				if(data.equals("true")){
					Toast.makeText(ExamLoginActivity.this, "没有学员信息", Toast.LENGTH_SHORT).show();
				}else if(data.equals("false")){
					Toast.makeText(ExamLoginActivity.this, "该学员没有安排考试", Toast.LENGTH_SHORT).show();
				}else if(data.equals("Score")){
					Toast.makeText(ExamLoginActivity.this, "已经参加过考试", Toast.LENGTH_SHORT).show();
				}else{
					JSONArray jsonArray = new JSONObject(data).getJSONArray("dtExam");
					  CreateWork(jsonArray);
				}
				break;
			case "FindOnlineConfig"://解析得到当前中心考试配置信息
				// A reply of "false" is ignored; anything else must be a JSON object holding
				// "dtConfig".
				if(!data.equals("false")){
					JSONArray jsonConfigArray = new JSONObject(data).getJSONArray("dtConfig");
					CreateCofig(jsonConfigArray);
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	

	}
	
	/**
	 * Existing rows for this center, work name and identity are deleted first, so a repeat login
	 * replaces rows rather than adding copies. An element missing any of the five keys throws and
	 * is skipped, and the others are still inserted. Register2Login runs even when nothing was
	 * inserted.
	 */
	public void CreateWork(JSONArray jsonCenter) //向数据库更新中心考试信息
	{
		db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
		ContentValues values = new ContentValues();
		boolean signal = true;
		int length = jsonCenter.length();
		db.delete("exam", "CenterName=? and WorkName=? and identity=?", new String[]{CenterName,WorkName,identity});
		
			for (int i = 0; i < length; i++) {
				try {
					JSONObject jsonObject = jsonCenter.getJSONObject(i);
					String questionId = jsonObject.getString("QUESTIONSID");
					String useranswer = jsonObject.getString("USERANSWER");
					String className = jsonObject.getString("CLASSNAME");
					String ClassState = jsonObject.getString("CLASSSTATE");
					String personName = jsonObject.getString("PERSONNAME");
					if (signal == true) {
						values.put("questionId", questionId);
						values.put("useranswer", useranswer);
						values.put("className", className);
						values.put("ClassState", ClassState);
						values.put("personName", personName);
						values.put("identity", identity);
						values.put("WorkName", WorkName);
						values.put("CenterName", CenterName);
						db.insert("exam", null, values);
						// Cleared so that no value from one element carries into the next insert.
						values.clear();
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		db.close();
		Register2Login();
	}
	/**
	 * For each element the method queries "onlineconfig" for this center and work name and updates
	 * any match. The insert runs only while signal is true, and the first update sets it false for
	 * the rest of the loop. Example with an empty table and two elements: the first is inserted,
	 * and the second finds that row and overwrites it.
	 */
	public void CreateCofig(JSONArray jsonConfig) //向数据库插入和更新中心考试配置信息
	{
		db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
		ContentValues values = new ContentValues();
		boolean signal = true;
		int length = jsonConfig.length();
		Cursor c = null;
		for (int i = 0; i < length; i++) {
			try {
				JSONObject jsonObject = jsonConfig.getJSONObject(i);
				String configId = jsonObject.getString("EXAMCONFIGID");
				String configName = jsonObject.getString("EXAMCONFIGNAME");
				// getInt throws when the value is not numeric, so that element is skipped.
				Integer configTime = jsonObject.getInt("EXAMCONFIGTIME");
				Integer passMark = jsonObject.getInt("EXAMCONFIGPASSMARK");
				String kind_1_num = jsonObject.getString("EXAM_KIND_1_NUM");
				String kind_1_value = jsonObject.getString("EXAM_KIND_1_VALUE");
				String kind_2_num = jsonObject.getString("EXAM_KIND_2_NUM");
				String kind_2_value = jsonObject.getString("EXAM_KIND_2_VALUE");
				String kind_3_num = jsonObject.getString("EXAM_KIND_3_NUM");
				String kind_3_value = jsonObject.getString("EXAM_KIND_3_VALUE");
				//先查询数据库是否已有该中心和工种的配置，如果有则更新本地配置
				if (c != null) {
					c.close();
				}
				c = db.query("onlineconfig", null, "CenterName=? and WorkName=?",
						new String[] { CenterName,WorkName }, null, null, null);
				if(c!=null && c.moveToNext()){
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
					values.put("CenterName", CenterName);
					values.put("WorkName", WorkName);
					db.update("onlineconfig", values, "CenterName=? and WorkName=?",
							new String[] { CenterName,WorkName });
					values.clear();
					signal = false;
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
					values.put("CenterName", CenterName);
					values.put("WorkName", WorkName);
					db.insert("onlineconfig", null, values);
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
	 * Passes the identity to OnlineActivity and finishes this screen, so Back does not return to
	 * the login form.
	 */
	public void Register2Login(){
		Intent intent = new Intent(this,OnlineActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("identity", identity);
		intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}
}
