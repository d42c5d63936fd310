/*
 * Shows one cached advertisement image for the configured province and city. Tapping it opens the
 * ad's link, if there is one, and then moves on to ModelActivity. The ad rows live in the adImg
 * table of the shared app_cep.db database. ShowImgae reads those rows, and ShowAD replaces them
 * from a server reply before calling ShowImgae again. Server calls go through Request, which runs
 * CallWebService off the UI thread. The reply, prefixed with the method name and '@', goes to
 * parseJSONArray, whose switch sends "GetAD" replies to ShowAD.
 */
package com.ixrara.coalsecond.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixrara.coalsecond.Exam.SysApplication;
import com.ixrara.coalsecond.ModelActivity;
import com.ixrara.coalsecond.R;
import com.ixrara.coalsecond.asyncimageloader.ImageDownLoader;
import com.ixrara.coalsecond.viewpager.getPicList;
import com.ixrara.coalsecond.webservice.Webs;

import java.io.IOException;
import java.util.ArrayList;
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

public class AD extends Activity {
    private ImageDownLoader mImageDownLoader;
    /**
     * Supplies the SOAP namespace, the service URL and the image URL prefix, so it must exist
     * before ShowImgae or CallWebService runs.
     */
    private Webs webs;

    private ImageView imgBack;
    private SQLiteDatabase db;
    private String[] titles;
    /**
     * Ad links, one per cached row in query order. The click handler opens only index 1.
     */
    private String[] UrlAdress;
    private int[] imageResId;

    private List<String> url=null;
    private List<String> file=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mnad);
        SysApplication.getInstance().addActivity(this);

        // Init looks up imgBack, so it must run before the click listener is attached below;
        // otherwise the view would still be null.
        Init();

        //推送至详情页
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After ShowImgae, UrlAdress always has ten slots, so index 1 exists. It is null
                // unless at least two ad rows were read. Both branches end on ModelActivity; the
                // only difference is whether the ad link is opened first.
                if(UrlAdress[1]!=null){
                    // ACTION_VIEW lets the system choose an app for the ad link. ModelActivity is
                    // started next and this screen finishes, so back does not return to the ad.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlAdress[1]));
                    startActivity(intent);
                    Intent it = new Intent(AD.this, ModelActivity.class);
                    startActivity(it);
                    AD.this.finish();
                }
                else{
                    Intent it = new Intent(AD.this, ModelActivity.class);
                    startActivity(it);
                    AD.this.finish();
                }

            }
        });

    }
    public void Init(){//初始化
        imgBack= (ImageView) findViewById(R.id.Ad_BackImg);
        mImageDownLoader=new ImageDownLoader(AD.this);
        webs = new Webs();

        ShowImgae();
    }

    public void ShowImgae(){//显示广告图片
        imageResId = new int[]{R.drawable.a};
        titles = new String[10];
        UrlAdress= new String[10];
        url=new ArrayList<String>();
        //查询广告图片
        db=openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
        // Rows are filtered by the province and city string resources and by adKind "0". The
        // values are bound as selection arguments, so they need no quoting.
        Cursor c=db.query("adImg",new String[]{"adTitle","adImg","adAdress"},"ProvinceName=? and CityName=? and adKind=?",new String[]{getString(R.string.province),getString(R.string.city),"0"},null,null,null);
        if (c!=null){
            // The image shown comes from the second row (index 1), so this branch needs at least
            // two matching rows. With exactly one row, the else branch runs.
            if(c.getCount()>1){
                int count=0;
                while (c.moveToNext()){
                    // Each full image URL is the service image prefix followed by the file name
                    // stored in the adImg column.
                    url.add(webs.GetADIMGURL()+c.getString(c.getColumnIndex("adImg")));
                    titles[count]=(c.getString(c.getColumnIndex("adTitle")));
                    UrlAdress[count]=(c.getString(c.getColumnIndex("adAdress")));
                    count++;
                }
                getPicList gp=new getPicList();
                file=gp.getFilePathList(url);
                imgBack.setTag(url.get(1).toString());
                mImageDownLoader.showImageByAsyncTask(imgBack,url.get(1).toString(),AD.this);
                imgBack.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            else{
                // With no second cached ad row, the bundled placeholder drawable is shown instead.
                imgBack.setImageResource(R.drawable.zwtp);
            }
            // The cursor and database are closed only inside the non-null branch. ShowAD reopens
            // the database each time it writes.
            c.close();
            db.close();
        }

    }
    /*-----------------------------------------------调用webservice方法
                                                                  --------------------------------------------------------------------------*/
    public String CallWebService(String MethodName, Map<String, String> Params ){//异步调用
        // Builds a request named MethodName in the service namespace and adds each map entry as a
        // property. A null map sends a call with no parameters.
        SoapObject request=new SoapObject(webs.Namespace(),MethodName);//第二个参数为METHOD
        if(Params != null){
            for(Iterator<Map.Entry<String, String>> iter = Params.entrySet().iterator(); iter.hasNext();){
                Map.Entry<String, String> entry = iter.next();
                request.addProperty(entry.getKey(), entry.getValue());
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = request;
        // With dotNet set, ksoap2 encodes the SOAP 1.2 body in the form .NET web services expect.
        envelope.dotNet = true;
        HttpTransportSE se = new HttpTransportSE(webs.GetADURL());
        //开始访问。。。
        try {
            // Transport and parse errors are only printed. The method then goes on to read
            // whatever response the envelope holds.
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
            // The reply is expected to be one primitive whose text is either JSON or the literal
            // "false" checked in parseJSONArray. A SOAP fault is printed and null is returned.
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
     * Runs CallWebService on an AsyncTask worker thread. It takes one argument (the method name)
     * or two (the name and a parameter map); any other count yields null, and then nothing
     * happens.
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
                    // Runs on the UI thread. The outer params[0] is the method name, so a reply
                    // {...} to "GetAD" becomes "GetAD@{...}" for routing. A null reply is dropped.
                    parseJSONArray((String)params[0]+"@"+s);
                }
            }
        }.execute(params);
    }

    /**
     * Splits "method@response" at the first '@', so the response may itself contain '@'. A JSON
     * error is logged and nothing is shown.
     */
    public void parseJSONArray(String str) {/*---------------解析JSON文件
                                        -----------------------------------------------*/
        JSONArray jsonImg;
        String UseMethod;
        //拆分字符串，获取是由其他页面调用的方法，用switch实现
        try {
            // Only the first segment of this split is used, and it is the routing key, so a method
            // name must not itself contain '@'.
            UseMethod=str.split("@")[0].toString();
            str=str.split("@", 2)[1].toString();
            switch (UseMethod){
                //获取广告成功返回
                case "GetAD":
                    // The service sends the text "false" when it has no ads. Any other reply must
                    // be an object holding a "dtAD" array, or the JSONException is logged and
                    // nothing changes.
                    if(!str.equals("false")) {
                        jsonImg = new JSONObject(str).getJSONArray("dtAD");
                        ShowAD(jsonImg);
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

    public void ShowAD(JSONArray jsonImg){/*---------------------保存并显示广告图片
                                                                            ------------------------------------------------*/
        db=openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();//广告图片
        boolean signal=true;
        Cursor c=null;
        // Only index 0 is read, so at most one ad row is stored per reply. An empty array makes
        // getJSONObject throw; that exception is logged, the cached rows stay untouched, and
        // ShowImgae still runs.
        for (int i=0;i<1;i++){
            try {
                JSONObject jsonObject = jsonImg.getJSONObject(i);
                String ADTitle = jsonObject.getString("ADTITLE");//标题
                String ADAdress = jsonObject.getString("ADADRESS");//详情页链接
                String ADImageInfo = jsonObject.getString("ADIMGINFO");//图片
                String ADKind = jsonObject.getString("ADKIND");//展现页面
                String CityName = jsonObject.getString("CITYNAME");
                String ProvinceName = jsonObject.getString("PROVINCENAME");
                if(i==0){
                    // Old rows are matched on the province, city and kind taken from the reply
                    // itself, not from the string resources. They are deleted before the insert,
                    // so the cache holds only this reply's ad for that key.
                    c=db.query("adImg",null,"ProvinceName=? and CityName=? and adKind=?",new String[]{ProvinceName,CityName,ADKind},null,null,null);
                    if(c!=null){
                        db.delete("adImg","ProvinceName=? and CityName=? and adKind=?",new String[]{ProvinceName,CityName,ADKind});
                    }
                }

                    // signal is only ever assigned true, so the insert runs after every successful
                    // parse of element 0.
                    if(signal){
                        values.put("adTitle",ADTitle);
                        values.put("adImg",ADImageInfo);
                        values.put("adAdress",ADAdress);
                        values.put("adKind",ADKind);
                        values.put("CityName",CityName);
                        values.put("ProvinceName",ProvinceName);
                        db.insert("adImg", null, values);
                        values.clear();
                    }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if(c!=null){
            c.close();
        }
        db.close();
        // Redraws from the updated cache rather than from the JSON directly.
        ShowImgae();
    }
    /*----------------------------------------------方法内部实现 over----------------------------------------------*/

    public boolean onKeyDown(int keyCode, KeyEvent event) {/*-----------------------------------
                                                                                监听物理按键
                                                                                -------------------------------*/
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back finishes this screen without starting ModelActivity. The key event is still
            // passed to the default handler afterwards.
            finish();
        }
        return super.onKeyDown(keyCode, event);
        /*-----------------监听物理按键over------------------------*/

    }
}
