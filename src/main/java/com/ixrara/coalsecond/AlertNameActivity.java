/*
 * Lets the user change the nickname kept in the "userinfo" preferences through two chained SOAP
 * calls. Tapping the right title button sends the trimmed text to a nickname check, but only when
 * WebType reports a network. Request runs CallWebService on an AsyncTask and passes "method@reply"
 * to parseJSONArray on the UI thread. A "true" check reply starts the update call with the stored
 * mobile and password, and a "true" update reply saves the name, sets result 1 and closes. A
 * "false" reply at either step puts the old name back and shows a toast.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrara.coalsecond.view.TitleView;
import com.ixrara.coalsecond.webservice.WebType;
import com.ixrara.coalsecond.webservice.Webs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AlertNameActivity extends Activity {

    private TitleView mTitle;//标题
    private SharedPreferences preferences;
    /**
     * Editor kept from onCreate; it is used only to store the new name after the server accepts
     * the update.
     */
    private SharedPreferences.Editor edit;

    private EditText edtuserName;//显示用户名称

    /**
     * Account fields are read once in onCreate; the mobile and password go out with UpdateNickName
     * and are never changed here.
     */
    private String usermobile;// 账号
    private String username;// 用户名称
    private String userpwd;// 用户密码

    private Webs webs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertname);

        webs = new Webs();
        edtuserName = (EditText) findViewById(R.id.username);
        mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle(R.string.alert_title);
        mTitle.setLeftButton(R.string.btnback, new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        mTitle.setRightButton(R.string.btnfinish, new TitleView.OnRightButtonClickListener() {
            @Override
            public void onClick(View button) {
                // Without a network no request is made and only the toast is shown.
                if (WebType.networkStatusOK(AlertNameActivity.this)) {
                    Map<String, String> values = new HashMap<String, String>();
                    values.put("NickName", edtuserName.getText().toString().trim());
                    // Webs.METHOD_GET supplies the method name, and Request later prefixes the
                    // reply with it, so parseJSONArray can tell which call answered.
                    Request(webs.METHOD_GET("JudgeNickName"), values);
                } else
                    Toast.makeText(AlertNameActivity.this, "网络不给力", Toast.LENGTH_LONG).show();
            }
        });

        // 读取用户信息
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        edit = preferences.edit();
        usermobile = preferences.getString("usermobile", "");
        username = preferences.getString("username", "");
        userpwd = preferences.getString("userpwd", "");
        // Shows the saved nickname; the same saved value is written back into the field when the
        // server rejects a new one.
        if (username != "") {
            edtuserName.setText(username);
        }
    }

    /* 调用WebService */
    public String CallWebService(String MethodName, Map<String, String> Params) {
        // 指定WebService的命名空间和调用的方法名
        SoapObject request = new SoapObject(webs.Namespace(), MethodName);
        // 设置需调用WebService接口需要传入的参数
        if (Params != null) {
            // Each map entry becomes one SOAP property, in whatever order the HashMap iterates.
            Iterator<Map.Entry<String, String>> iter = Params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                request.addProperty(entry.getKey(), entry.getValue());
            }
        }
        // 生成调用WebService方法的SOAP请求信息
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // The request object is the SOAP body, and dotNet is set so ksoap2 encodes it the way a
        // .NET service expects.
        envelope.bodyOut = request;
        // 设置是否调用的是.NET开发的WebService
        envelope.dotNet = true;
        // 生成调用WebService方法的HTTP请求
        HttpTransportSE se = new HttpTransportSE(webs.WEB_SERVICE_URL());
        // Transport errors are only printed, and the envelope is still read below; callers get
        // null when no primitive result comes back.
        try {
            // 调用该WebService方法
            se.call(null, envelope);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // 获取所返回的数据
        SoapPrimitive result;
        try {
            // The cast assumes the reply is a single primitive; a SoapFault also ends in the null
            // return.
            result = (SoapPrimitive) envelope.getResponse();
            if (result != null) {
                return result.toString();
            }
        } catch (SoapFault e) {
            e.printStackTrace();
        }
        return null;
    }

    /* 调用WebService */
    public void Request(final Object... params) {
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // Two arguments mean a method name and a parameter map, and one argument means a
                // method name alone; any other count yields null.
                if (params != null && params.length == 2) {
                    return CallWebService((String) params[0], (Map<String, String>) params[1]);
                } else if (params != null && params.length == 1) {
                    return CallWebService((String) params[0], null);
                } else
                    return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    // A null result is dropped, so a failed call shows nothing. Otherwise the
                    // method name is joined to the reply, for example "UpdateNickName@true".
                    parseJSONArray(params[0] + "@" + result);
                }
            }
        }.execute(params);
    }

    public void parseJSONArray(String result) {
        // Splitting on "@" gives the method as part 0 and the reply as part 1;
        // "JudgeNickName@false" yields "JudgeNickName" and "false".
        String UseMethod = result.split("@")[0].toString();// 用于区别服务器返回
        String data = result.split("@")[1].toString();

        switch (UseMethod) {
            case "JudgeNickName":
                // Replies other than "true" or "false" fall through with no effect.
                if (data.equals("false")) {
                    edtuserName.setText(username);
                    Toast.makeText(this, "该昵称已经被使用", Toast.LENGTH_SHORT).show();
                } else if (data.equals("true")) {
                    // The update re-reads the field, so it sends whatever text is there when the
                    // check reply arrives.
                    Map<String, String> values = new HashMap<String, String>();
                    values.put("NickName", edtuserName.getText().toString().trim());
                    values.put("UserMobile", usermobile);
                    values.put("UserPasswd", userpwd);
                    Request(webs.METHOD_GET("UpdateNickName"), values);
                }
                break;
            case "UpdateNickName":
                if (data.equals("false")) {
                    edtuserName.setText(username);
                    Toast.makeText(this, "修改昵称失败！", Toast.LENGTH_SHORT).show();
                } else if (data.equals("true")) {
                    // commit writes the name synchronously, before the result is set and the
                    // screen closes.
                    edit.putString("username", edtuserName.getText().toString().trim());
                    edit.commit();
                    // Result code 1 tells the calling activity that the nickname changed.
                    setResult(1);
                    finish();
                }
                break;
        }

    }

}
