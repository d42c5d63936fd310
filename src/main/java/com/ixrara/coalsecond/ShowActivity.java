/*
 * Shows a fixed four-entry category list and, on first run or while a download flag is still set,
 * fills the local app_cep.db from a SOAP web service. Each call runs in an AsyncTask through
 * Request, which tags the reply with the method name so parseJSONArray can route it to
 * CreateCenter, CreateWork or CreateCofig. Those methods upsert rows keyed by name. CreateCenter
 * also sends one GetWork request per operation it stores, so work rows arrive after operation
 * rows. Tapping a row sets a QuestionState flag in the settinginfo preferences, opens
 * CenterActivity or WorkActivity, and closes this screen.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixrara.coalsecond.view.TitleView;
import com.ixrara.coalsecond.webservice.Webs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

/**
 * 首页
 */
public class ShowActivity extends Activity {
	
	
	
	private ListView WListView;		// 综采集控信息列表
	private String CenterName;
	
	/**
	 * Row labels in display order; the click handler switches on positions 0 to 3, so reordering
	 * or adding entries changes which screen and QuestionState value each row gets.
	 */
	private String[] list = {"特种作业","班组长","负责人","管理人员"};
	private List<Map<String, Object>> WorkList;   //综采集控列表数据
	private SimpleAdapter WorkAdaper;   //综采集控自定义适配器
	
	private SharedPreferences preferences;
	/**
	 * Read once in Init from settinginfo, each defaulting to true when its key is absent, so a
	 * fresh install triggers the download in onCreate.
	 */
	private Boolean isFirstIn;
	private Boolean isDownLoadCenter;
	private Boolean isDownLoadWork;
	
	private SharedPreferences.Editor editor;
	
	private Webs webs;  //声明webservice接口
	private TitleView mTitle;
	/**
	 * Reassigned by each Create method, which opens the database and closes it again before
	 * returning, so no connection is held between calls.
	 */
	SQLiteDatabase db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first);
        
        Init();  //初始化
        BindListView(); //绑定列表
		
		// The download runs if any one of the three flags is still true.
		if(isFirstIn||isDownLoadCenter||isDownLoadWork)
		{
			Request(webs.METHOD_GET("GetOperation"));
			
			// Starts at 1, so GetLikeWork is sent for 班组长, 负责人 and 管理人员 but not for 特种作业; each
			// value is wrapped in % wildcards, e.g. %班组长%.
			for(int i=1;i<list.length;i++){
				Map<String, String> Centervalues = new HashMap<String, String>();
				Centervalues.put("WorkName", "%"+list[i]+"%");
				Request(webs.METHOD_GET("GetLikeWork"),Centervalues);
			}
		}
    }
    
 // 初始化
    public void Init(){
        webs = new Webs();
        mTitle = (TitleView)findViewById(R.id.title);
        mTitle.setTitle(R.string.Type_title);
        
        WListView = (ListView)findViewById(R.id.centerlist);
        
        preferences = getSharedPreferences("settinginfo",MODE_PRIVATE);
		editor = preferences.edit();
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		isDownLoadCenter = preferences.getBoolean("isDownLoadCenter", true);
		isDownLoadWork = preferences.getBoolean("isDownLoadWork", true);
    }
    
    //listview数据
 	 private List<Map<String, Object>> getData() { 
 		 // Replaces WorkList with a new list whose count column is empty; BindListView builds its
 		 // adapter on this new list.
 		 WorkList = new ArrayList<Map<String, Object>>();
 			for (int i = 0; i <  list.length; i++) {
 				Map<String, Object> map = new HashMap<String, Object>();
 				map.put("txtcontent", list[i]);
 				map.put("txtcount", "");
 				WorkList.add(map);
 			}
 		return WorkList;
 	} 
 	
 	//listview绑定
 	public void BindListView(){
 	    // Also called from CreateCenter after a download, so each call builds a fresh list and
 	    // adapter and blanks the count column again.
 	    getData();
 				//创建适配器
 	    WorkAdaper = new SimpleAdapter(this, WorkList, R.layout.singlelist, 
 						new String[] { "txtcontent", "txtcount"}, new int[] { R.id.txtcontent,R.id.txtcount } );   //创建table界面对应的自定义列表适配器
 	    WListView.setAdapter(WorkAdaper); 
 	    WListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Positions 0 and 1 clear QuestionState, while 2 and 3 set it; the editor
					// commits only when the stored value would actually change.
					switch(position){
					case 0:
					case 1:
						if(preferences.getBoolean("QuestionState", false))
						{
						editor.putBoolean("QuestionState", false);
						editor.commit();
						}
						break;
						
					case 2:
					case 3:
						if(preferences.getBoolean("QuestionState", false)==false)
						{
						editor.putBoolean("QuestionState", true);
						editor.commit();
						}
						break;
					}
					
					// SimpleAdapter returns the HashMap built in getData for this row, so the cast
					// holds.
					HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
					String content = (String)map.get("txtcontent");
					// Position 0 opens CenterActivity; every other row first clears
					// isDownLoadCenter and then opens WorkActivity. Both pass the row label as the
					// Type extra and call finish, so this screen is closed rather than kept behind
					// the new one.
					switch(position){
					case 0:
						
						Intent intent = new Intent(ShowActivity.this,CenterActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("Type", content);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						break;
					default:
						if(isDownLoadCenter)
						{
							editor.putBoolean("isDownLoadCenter", false);
							editor.commit();
						}
						Intent Lastintent = new Intent(ShowActivity.this,WorkActivity.class);
						Bundle LastBundle = new Bundle();
						LastBundle.putString("Type", content);
						Lastintent.putExtras(LastBundle);
						startActivity(Lastintent);
						finish();
								
						break;
					}
					
				}
				
			});
 			
 	}
 	
 	/*
 	 * Method:webservices请求回调方法
 	 * Params: MethodName,方法名称
 	 * Params: Params，传递参数
 	 * */
 	public String CallWebService(String MethodName,Map<String, String> Params) {
		// Builds a SOAP 1.2 request with each map entry as a property, turns on dotNet mode, posts
		// it to the Webs URL with a null SOAP action, and returns the primitive response as text.
		// Transport and parse exceptions are only printed, and the response is still read
		// afterwards. A SoapFault or a null response yields null. It does network work and in the
		// shown code is called only from Request's background thread.
		SoapObject request = new SoapObject(webs.Namespace(), MethodName);
		if(Params!=null){
			Iterator<Map.Entry<String, String>> iter = Params.entrySet().iterator();   //调用实现map集合接口方法
			 while (iter.hasNext()) {          //遍历循环     
			   Map.Entry<String, String> entry = iter.next();            
			   request.addProperty(entry.getKey(), entry.getValue());
			 }
			
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		
		HttpTransportSE se = new HttpTransportSE(webs.WEB_SERVICE_URL());
		try {
			se.call(null, envelope);
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		SoapPrimitive result = null;
		try {
			
			result = (SoapPrimitive) envelope.getResponse();
			if (result == null)
				return null;
			return result.toString();
		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return null;
	}
 	
 	/*
     * 方法：Request（）
     * 参数：method，如果存在两个参数，第一参数为方法名称，第二个参数为请求参数
     * 返回值：网络请求返回的jsondata
     * */
public void Request(Object...params)
{
	// doInBackground accepts either a method alone or a method plus a parameter map; any other
	// argument count returns null. onPostExecute takes the method name from Request's own params
	// and joins it to the reply with an @, e.g. GetWork@{...}. This lets the parser tell which
	// call answered. Null results are dropped.
	new AsyncTask<Object, Object, String>(){
		@Override
		protected String doInBackground(Object... params) {
			if(params!=null&&params.length==2)
				return CallWebService((String)params[0],(Map<String, String>) params[1]);
			else if(params!=null&&params.length==1)
				
				return CallWebService((String)params[0],null);
			else
				return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				parseJSONArray((String)params[0]+"@"+result);
					}
		}
	}.execute(params);
	
}

/*
 * 方法：parseJSONArray(String jsonData)
 * 参数：jsonData,待请求数据
 * 说明，先判断传送过来的数据是哪一个方法的jsondata，然后调用相应的方法生成数据库
 * */
public void parseJSONArray(String json)
	{
	JSONArray jsonArray = null;
	JSONArray jsonConfigArray = null;
		try {
			// Splits at the first "@", so index 1 holds the whole reply text.
			String UseMethod = json.split("@")[0].toString();
			String data = json.split("@", 2)[1].toString();
			// The method is the text before the first @. A reply of exactly false, or an unmatched
			// method name, does nothing. Malformed JSON throws a JSONException, which is printed,
			// and the reply is discarded.
			switch (UseMethod) {
			case "GetOperation":
				if(!data.equals("false")){
					jsonArray = (new JSONObject(data)).getJSONArray("dtOperation");
					CreateCenter(jsonArray);
				}
				break;	
			case "GetWork":
			case "GetLikeWork":
				if(!data.equals("false")){
					jsonArray = (new JSONObject(data)).getJSONArray("dtWork");
					CreateWork(jsonArray);
				}
				break;
			case "FindOnlineConfig":
				if(!data.equals("false")){
					jsonConfigArray = (new JSONObject(data)).getJSONArray("dtConfig");
					CreateCofig(jsonConfigArray);
				}
				break;
				
				
			}
			}catch (JSONException e) {
			e.printStackTrace();
		}
	}

/*
 * 方法：CreateCenter(JSONArray jsonCenter)
 * 说明：生成综采集控数据库，信息列表项由数据库中经过验证的信息得来
 * */
public void CreateCenter(JSONArray jsonCenter)
{
	// For each operation, the row with a matching OperationName is updated, or a new row is
	// inserted if none matches. A GetWork request is then sent for that name. Its reply is handled
	// later by CreateWork on the main thread, after this method has closed db.
	db=openOrCreateDatabase("app_cep.db", MODE_PRIVATE, null);  //打开数据库
	ContentValues values = new ContentValues();
	Cursor c = null;
	boolean signal = true;     
	for(int i =0;i<jsonCenter.length();i++)
	{
		// Reset for each item: true means no matching row was found, so an insert is needed.
		signal = true;
		try {
			JSONObject jsonObject=jsonCenter.getJSONObject(i);
			String OperationId = jsonObject.getString("OPERATIONID");
			String OperationName = jsonObject.getString("OPERATIONNAME");
			
			c = db.query("Operation", new String[]{"OperationName"}, "OperationName=?", new String[]{OperationName}, null, null, null);
			if(c!=null)
			{			
			    while(c.moveToNext())
				{
				    // The query already filters by name; only the first exact match is updated
				    // before the loop breaks.
				    if(OperationName.equals(c.getString(c.getColumnIndex("OperationName"))))
				    {	
				    	values.put("OperationId",OperationId);
				    	values.put("OperationName",OperationName);
						
						db.update("Operation", values, "OperationName=?",new String[]{OperationName});
						values.clear();
						signal=false;
						break;
					}
				}
			}
			c.close();
			if(signal){   										//如果数据库中没有查询到
				values.put("OperationId",OperationId);
				values.put("OperationName",OperationName);
				
				db.insert("Operation", null, values);
				values.clear();
			}
			Map<String, String> Centervalues = new HashMap<String, String>();
			Centervalues.put("OperationName", OperationName);
			Request(webs.METHOD_GET("GetWork"),Centervalues);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	db.close();
	// Rebuilds the list so the screen is redrawn after the operations are stored.
	BindListView();
}
/*
 * 方法：CreateWork(JSONArray jsonCenter)
 * 说明：生成工种数据库
 * */
public void CreateWork(JSONArray jsonCenter)
{
	// Same upsert, keyed on WorkName, storing WorkId, WorkName and the owning OperationName. A
	// single cursor is closed before each new query and once more after the loop.
	db=openOrCreateDatabase("app_cep.db", MODE_PRIVATE, null);  //打开数据库
	ContentValues values = new ContentValues();
	Cursor c = null;
	boolean signal = true;     
	for(int i =0;i<jsonCenter.length();i++)
	{
		signal = true;
		try {
			JSONObject jsonObject=jsonCenter.getJSONObject(i);
			String Type = jsonObject.getString("WORKTYPE");;
			String OperationId = jsonObject.getString("WORKID");
			String OperationName = jsonObject.getString("WORKNAME");
			String OperatorId =jsonObject.getString("OPERATIONNAME");
			// For WORKTYPE 2, an operation name of 理人员 is stored as 管理人员; all other types and
			// names pass through unchanged.
			switch(Type){
			case "2":
				if(OperatorId.equals("理人员"))
					OperatorId = "管理人员";
				break;
			}
			
			if(c!=null)
				c.close();
			c = db.query("work", null, "WorkName=?", new String[]{OperationName}, null, null, null);
			if(c!=null)
			{			
			    while(c.moveToNext())
				{
				    if(OperationName.equals(c.getString(c.getColumnIndex("WorkName"))))
				    {	
				    	values.put("WorkId",OperationId);
				    	values.put("WorkName",OperationName);
				    	values.put("OperationName",OperatorId);
				    	
						db.update("work", values, "WorkName=?",new String[]{OperationName});
						values.clear();
						signal=false;
						break;
					}
				}
			}
			if(signal){   										//如果数据库中没有查询到
				values.put("WorkId",OperationId);
				values.put("WorkName",OperationName);
				values.put("OperationName",OperatorId);
				
				db.insert("work", null, values);
				values.clear();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	if(c!=null)
		c.close();
	db.close();
	
}

/*
 * 方法：CreateCofig(JSONArray jsonConfig)
 * 说明：生成试题配置文件数据库
 * */
public void CreateCofig(JSONArray jsonConfig)
{
	db = openOrCreateDatabase("app_cep.db", MODE_PRIVATE, null);  //打开数据库
	ContentValues values = new ContentValues();
	Cursor c = null;
	boolean signal = true;     
	for(int i =0;i<jsonConfig.length();i++)
	{
		signal = true;
		try {
			JSONObject jsonObject = jsonConfig.getJSONObject(i);
			String examconfigId = jsonObject.getString("EXAMCONFIGID");
			String examconfigName = jsonObject.getString("EXAMCONFIGNAME");
			// getInt throws JSONException for a missing or non-numeric value, which skips only
			// this config and moves on to the next one.
			Integer time = jsonObject.getInt("EXAMCONFIGTIME");
			Integer passmark = jsonObject.getInt("EXAMCONFIGPASSMARK");
			String kind1_num = jsonObject.getString("EXAM_KIND_1_NUM");
			String kind1_value = jsonObject.getString("EXAM_KIND_1_VALUE");
			String kind2_num = jsonObject.getString("EXAM_KIND_2_NUM");
			String kind2_value = jsonObject.getString("EXAM_KIND_2_VALUE");
			String kind3_num = jsonObject.getString("EXAM_KIND_3_NUM");
			String kind3_value = jsonObject.getString("EXAM_KIND_3_VALUE");
			String Center = jsonObject.getString("WORKNAME");
			// One config per WorkName: any existing row with that name is updated, otherwise one
			// row is inserted.
			if(c!=null)
				c.close();
			c = db.query("examconfig", null, "WorkName=?", new String[]{Center}, null, null, null);
			// Only whether any row exists is checked; the update then rewrites every row with that
			// WorkName.
			if(c!=null&&c.moveToNext())
			{
		    	values.put("examconfigId",examconfigId);
		    	values.put("examconfigName",examconfigName);
		    	values.put("time",time);
		    	values.put("passmark",passmark);
		    	values.put("kind_1_num",kind1_num);
		    	values.put("kind_1_value",kind1_value);
		    	values.put("kind_2_num",kind2_num);
		    	values.put("kind_2_value",kind2_value);
		    	values.put("kind_3_num",kind3_num);
		    	values.put("kind_3_value",kind3_value);
		    	values.put("WorkName", Center);
				
				db.update("examconfig", values, "WorkName=?",new String[]{Center});
				values.clear();
				signal=false;
			}
			if(signal){   										//如果数据库中没有查询到
				values.put("examconfigId",examconfigId);
		    	values.put("examconfigName",examconfigName);
		    	values.put("time",time);
		    	values.put("passmark",passmark);
		    	values.put("kind_1_num",kind1_num);
		    	values.put("kind_1_value",kind1_value);
		    	values.put("kind_2_num",kind2_num);
		    	values.put("kind_2_value",kind2_value);
		    	values.put("kind_3_num",kind3_num);
		    	values.put("kind_3_value",kind3_value);
		    	values.put("WorkName", Center);
				
				db.insert("examconfig", null, values);
				values.clear();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	if(c!=null)
		c.close();
	db.close();
}
}
