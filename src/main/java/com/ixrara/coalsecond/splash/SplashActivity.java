/*
 * Splash screen that branches on the isFirstIn flag kept in the first_pref preferences. On first
 * launch it creates the adImg and appImg tables in app_cep.db, requests the app background images
 * and sends a download-statistics call. Three seconds later it clears the flag and opens
 * GuideActivity. On later launches it shows the first cached ad with a ten-second countdown that
 * ends in MainActivity; the skip control gets there early. Server replies pass through Request,
 * CallWebService and parseJSONArray, and a GetAppImg reply is stored by CreateCenter and then
 * shown by ShowImage.
 */
package com.ixrara.coalsecond.splash;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrara.coalsecond.MainActivity;
import com.ixrara.coalsecond.R;
import com.ixrara.coalsecond.asyncimageloader.ImageDownLoader;
import com.ixrara.coalsecond.viewpager.getPicList;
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

public class SplashActivity extends Activity {/*
                ---闪屏页，广告入口
                --------------------------------------------*/
    private static final long SPLASH_DELAY_MILLIS = 3000;

    /**
     * Preference file holding the isFirstIn flag, which init reads and goGuide clears.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    /**
     * Message codes for mHandler. init only ever posts GO_GUIDE; goHome is reached directly from
     * the timer and the skip button.
     */
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;

    private ImageDownLoader mImageDownLoader;
    private Webs webs;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    boolean isFirstIn = false;

    private List<String> url=null;
    private List<String> file=null;

    String WelcomImg;
    String FirstImg;
    String SecondImg;
    String ThirdImg;

    TextView PassAd;

    TextView CountDown;

    ImageView imgBack;
    private SQLiteDatabase db;
    private List<ImageView> imageViews;
    private List<View> dots;

    private String[] titles;
    /**
     * Ad links filled by ShowADImage and sized to the number of cached rows. On first launch
     * ShowADImage is not called, so this stays null.
     */
    private String[] UrlAdress;
    private int[] imageResId;
    /**
     * Ten-second ad countdown, created only on launches after the first.
     */
    private TimeCount time;

    /**
     * The handler is created while the activity is constructed on the main thread, so its delayed
     * messages are handled there and can start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // preferences and webs must be set before init, because init reads the flag and sends
        // requests that use webs.
        preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);//赋予权限，同时传入名字
        editor = preferences.edit();//获取到preferences里边的Editor对象
        webs = new Webs();
        init();//初始化

        //推送至详情页
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On first launch UrlAdress is null, and with no cached rows it has length zero,
                // so both are checked before the first link is opened. The splash stays open and
                // its countdown keeps running.
                if(UrlAdress!=null&&UrlAdress.length>0&&UrlAdress[0]!=null){
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlAdress[0]));
                    startActivity(intent1);
                }
            }
        });

        //跳过广告
        PassAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PassAd is invisible on first launch, when time is never created. Cancelling the
                // timer stops onFinish from calling goHome a second time.
                time.cancel();
                goHome();
            }
        });
    }

    public void createImgDataBase() {//创建本地缓存表
        db=openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
        // "if not exists" makes repeated calls harmless, so cached rows survive. The four not-null
        // columns of adImg must be present in every insert.
        db.execSQL("create table if not exists adImg (_id integer primary key autoincrement,adTitle text not null,adImg text not null,adAdress text not null,adKind text not null,CityName text,ProvinceName text)");//广告图片存储
        db.execSQL("create table if not exists appImg (_id integer primary key autoincrement,WelcomImg text not null,FirstImg text not null,SecondImg text not null,ThirdImg text not null,FourthImg text)");//APP背景存储
        db.close();
    }

    private void init() {//初始化
        // A missing key reads as true, so a fresh install takes the first-launch branch.
        isFirstIn=preferences.getBoolean("isFirstIn", true);
        imgBack=(ImageView) this.findViewById(R.id.BackImg);
        PassAd=(TextView) this.findViewById(R.id.PassAD);
        CountDown=(TextView) this.findViewById(R.id.CountDown);
        mImageDownLoader=new ImageDownLoader(SplashActivity.this);

        if (!isFirstIn) {
            ShowADImage();

            PassAd.setVisibility(View.VISIBLE);
            CountDown.setVisibility(View.VISIBLE);
            // Ticks every second for ten seconds: onTick updates CountDown and onFinish goes home.
            time=new TimeCount(10000,1000);//构造CountDownTimer对象
            time.start();
        } else {
            //首次登录
            createImgDataBase();//创建数据库

            PassAd.setVisibility(View.INVISIBLE);
            CountDown.setVisibility(View.INVISIBLE);
            Map<String,String> Avalues=new HashMap<String,String>();//Avalues-服务器存放参数：方法名-键值对
            Avalues.put("ImgType",getString(R.string.imgtype));
            // The table was created synchronously just above, so it exists before this background
            // reply reaches CreateCenter.
            Request(webs.METHOD_GET("GetAppImg"),Avalues);

            //APP下载统计
            Map<String, String> values = new HashMap<String, String>();
            values.put("ProvinceName", getString(R.string.province));
            values.put("CityName", getString(R.string.city));
            values.put("AppType", getString(R.string.apptype));
            // The reply is routed by the name METHOD_GET returns, and parseJSONArray acts only on
            // "GetAppImg".
            Request(webs.METHOD_GET("StatisticDownLoad"), values);

            // The guide opens after three seconds whether or not either reply has arrived.
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }

    }

    public void ShowADImage(){//显示广告图片
        imageResId = new int[]{R.drawable.a};
        url=new ArrayList<String>();
        //查询广告图片
        db=openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
        Cursor c=db.query("adImg",new String[]{"adTitle","adImg","adAdress"},"ProvinceName=? and CityName=? and adKind=?",new String[]{getString(R.string.province),getString(R.string.city),"0"},null,null,null);
        // The arrays are sized to the row count, so two cached ads give two slots and the loop
        // below fits them exactly.
        titles = new String[c.getCount()];
        UrlAdress= new String[c.getCount()];
        if (c!=null){
            // One cached row is enough here, and the image from the first row is shown.
            if(c.getCount()>0){
                int count=0;
                while (c.moveToNext()){
                    url.add(webs.GetADIMGURL()+c.getString(c.getColumnIndex("adImg")));
                    UrlAdress[count]=(c.getString(c.getColumnIndex("adAdress")));
                    count++;
                }
                getPicList gp=new getPicList();
                file=gp.getFilePathList(url);
                imgBack.setTag(url.get(0).toString());
                mImageDownLoader.showImageByAsyncTask(imgBack,url.get(0).toString(),SplashActivity.this);
                imgBack.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            else{
                // Placeholder used when no ad is cached for this province, city and kind "0".
                imgBack.setImageResource(R.drawable.zwtp);
            }
            c.close();
            db.close();
        }

    }

    public void ShowImage(){//显示欢迎页图片
        db=openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
        // Every appImg row is read and the loop keeps the last WelcomImg. CreateCenter updates an
        // existing row instead of adding another, so normally there is only one.
        Cursor c=db.query("appImg",new String[]{"WelcomImg"},null,null,null,null,null);
        if (c!=null){
            if(c.getCount()>0){
                while (c.moveToNext()){
                    WelcomImg=c.getString(c.getColumnIndex("WelcomImg"));
                }
                url=new ArrayList<String>();
                // The stored value is a file name, joined to the same image URL prefix the ads
                // use.
                url.add(webs.GetADIMGURL()+WelcomImg);
                getPicList gp=new getPicList();
                file=gp.getFilePathList(url);

                imageResId = new int[]{R.drawable.a};
                imageViews = new ArrayList<ImageView>();
                imgBack.setTag(url.get(0).toString());
                mImageDownLoader.showImageByAsyncTask(imgBack,url.get(0).toString(),SplashActivity.this);
                imgBack.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            else{
                // Bundled welcome image, used when no background has been stored.
                imgBack.setImageResource(R.drawable.welcome_android);
            }
            c.close();
            db.close();
        }

    }

    public class TimeCount extends CountDownTimer{//继承CountDownTimer
        public TimeCount(long millisInFuture,long countDownInterval){
            super(millisInFuture,countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {
            goHome();
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished/1000 is already integer division, so 9400 ms left shows 9 and
            // Math.floor changes nothing.
            CountDown.setText(String.valueOf((int)Math.floor(millisUntilFinished/1000)));
        }
    }

    private void goHome() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);//进入首页界面
        // Finishing the splash means back from MainActivity does not return here.
        finish();//调用finish后当前Activity结束，调用startActivity方法后才开启下一个Activity
    }

    private void goGuide() {
        // commit writes the flag synchronously before the screen changes, so the next launch takes
        // the ad branch.
        editor.putBoolean("isFirstIn", false);
        editor.commit();
        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(intent);//进入引导页
        finish();//结束当前Activity
    }

    /*----------------------------------------------调用webservice方法
------------------------- ---------------------------------------*/

    public String CallWebService(String MethodName, Map<String, String> Params ){//异步调用
        // Sends MethodName with each map entry as a property in a SOAP 1.2, dotNet-style envelope
        // to webs.GetADURL(). The reply text is returned, or null after a fault.
        SoapObject request=new SoapObject(webs.Namespace(),MethodName);//第二个参数为METHOD
        if(Params != null){
            for(Iterator<Map.Entry<String, String>> iter = Params.entrySet().iterator(); iter.hasNext();){
                Map.Entry<String, String> entry = iter.next();
                request.addProperty(entry.getKey(), entry.getValue());
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        HttpTransportSE se = new HttpTransportSE(webs.GetADURL());
        //开始访问。。。
        try {
            // Transport and parse errors are only printed before the response is read anyway.
            se.call(null, envelope);
        } catch (HttpResponseException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        SoapPrimitive Noti= null;
        try {
            Noti = (SoapPrimitive)envelope.getResponse();
            if(Noti!=null){
                return Noti.toString();
            }
        } catch (SoapFault soapFault) {
            soapFault.printStackTrace();
        }
        return null;
    }

    /**
     * Worker-thread wrapper around CallWebService that takes either a method name alone or a name
     * plus a parameter map.
     */
    public void Request(Object... params){/*----------------异步请求
                                        ------------------------------------------------------*/
        new AsyncTask<Object, Object, String>(){
            @Override
            protected String doInBackground(Object... params) {
                if(params!=null&&params.length==2){
                    return CallWebService((String)params[0],(Map<String,String>)params[1]);
                }
                else if(params!=null&&params.length==1){
                    return CallWebService((String)params[0],null);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                if(s!=null){
                    // The method name passed to Request is joined to the reply with '@' so that
                    // parseJSONArray can route it. A null reply is dropped.
                    parseJSONArray((String)params[0]+"@"+s);
                }
            }
        }.execute(params);
    }

    public void parseJSONArray(String str) {/*---------------解析JSON文件
                                        -----------------------------------------------*/
        JSONArray jsonCenter;
        String UseMethod;
        //拆分字符串，获取是由其他页面调用的方法，用switch实现
        try {
            // The part before the first '@' is the routing key. The two-way split below keeps any
            // '@' inside the JSON.
            UseMethod=str.split("@")[0].toString();
            str=str.split("@", 2)[1].toString();
            switch (UseMethod){
                case "GetAppImg":
                    // The text "false" means no data. Otherwise the reply must be an object
                    // carrying a "dtApp" array.
                    if(!str.equals("false")) {
                        jsonCenter = new JSONObject(str).getJSONArray("dtApp");
                        CreateCenter(jsonCenter);
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*-----------------------------------------------调用webservice方法struction--方法定位符UseMethod--变量名str  --------------*/
    /*-----------------------------------------------异步调用--参数【方法名String,参数Map<String, String> 】------------------*/
    /*-----------------------------------------------解析--参数【方法定位符:前-后】-------------------*/
    /*-----------------------------------------------解析**调用webservice方法over------------------------------------------*/

    public void CreateCenter(JSONArray jsonCenter){/*---------------------创建APP背景
                                                                            ------------------------------------------------*/
        db=openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();//APP背景图片
        boolean signal=true;
        Cursor c=null;
        // getString throws when a key is missing, so an element lacking any of the six keys,
        // APPNAME included, is logged and skipped.
        for (int i=0;i<jsonCenter.length();i++){
            try {
                JSONObject jsonObject = jsonCenter.getJSONObject(i);
                jsonObject.getString("APPNAME");
                String Welcom = jsonObject.getString("WELCOMIMG");
                String First = jsonObject.getString("FIRSTIMG");
                String Second = jsonObject.getString("SECONDIMG");
                String Third = jsonObject.getString("THIRDIMG");
                String Fourth = jsonObject.getString("FOURTHIMG");
                //查看之前是否已存在，存在则更新
                if(c!=null){
                    c.close();
                }
                // The table is queried again on each pass, after the previous cursor is closed. If
                // any row exists, the update below has no where clause and changes every row.
                c=db.query("appImg",null,null,null,null,null,null);
                if(c!=null&&c.moveToNext()){
                    values.put("WelcomImg",Welcom);
                    values.put("FirstImg",First);
                    values.put("SecondImg",Second);
                    values.put("ThirdImg",Third);
                    values.put("FourthImg",Fourth);
                    db.update("appImg",values,null,null);
                    values.clear();

                    // Once a row has been updated, signal stays false and later elements only
                    // update. For example, on an empty table the first element is inserted and a
                    // second element updates that row, so one row remains.
                    signal=false;
                }
                if(signal){
                    values.put("WelcomImg",Welcom);
                    values.put("FirstImg",First);
                    values.put("SecondImg",Second);
                    values.put("ThirdImg",Third);
                    values.put("FourthImg",Fourth);
                    db.insert("appImg", null, values);
                    values.clear();
                    /*---------------------插入新的
                                                            ------------------------------------------------*/

            } }catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if(c!=null){
            c.close();
        }
        db.close();
        // Shows the welcome image from the refreshed table.
        ShowImage();
    }
    /*----------------------------------------------创建APP背景 over----------------------------------------------*/
}
