/*
 * Runs the registration screen. Each field is checked when it loses focus; the phone and nickname
 * checks go to the server through Request, which runs CallWebService on an AsyncTask and passes
 * "method@reply" to parseJSONArray. parseJSONArray stores each check's reply in Mobile or
 * NiceName, and the text watchers reset them to null on any edit. The register button sends
 * InsertUser only when checkEdit passes and both replies are "true". A success reply opens
 * LoginActivity.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrara.coalsecond.view.TitleView;
import com.ixrara.coalsecond.webservice.WebType;
import com.ixrara.coalsecond.webservice.Webs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RegisterActivity extends Activity {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private EditText usermobile, userpsw, userpsw1, username;
	private Button btnregister;// 注册
	private TitleView mTitle;
	// 请求网络访问对象
	private Webs webs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// webs supplies the remote method names, the SOAP namespace and the service URL used by
		// CallWebService.
		webs = new Webs();
		usermobile = (EditText) findViewById(R.id.edt_usermobile);
		userpsw = (EditText) findViewById(R.id.edt_psw);
		userpsw1 = (EditText) findViewById(R.id.edt_confirmpsw);
		username = (EditText) findViewById(R.id.edt_nickname);
		btnregister = (Button) findViewById(R.id.btn_register);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.userregister);
		mTitle.setLeftButton(R.string.btnback, new TitleView.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});
		usermobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 判断是否为空
				if (!hasFocus) {
					if (usermobile.getText().toString().trim().equals(""))
						Toast.makeText(RegisterActivity.this, "帐号不能为空", Toast.LENGTH_SHORT)
								.show();
					else {
						if (WebType.networkStatusOK(RegisterActivity.this)) {
							Map<String, String> values = new HashMap<String, String>();
							values.put("UserMobile", usermobile.getText()
									.toString().trim());
							// The returned name becomes params[0]; the reply is handled only if it
							// equals a case in parseJSONArray's switch, here "JudgeUserMobile".
							Request(webs.METHOD_GET("JudgeUserMobile"), values);
						} else
							Toast.makeText(RegisterActivity.this, "网络不给力", Toast.LENGTH_LONG)
									.show();
					}
				}
			}
		});
		// 手机号改动后需重新验证
		usermobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field in parseJSONArray after a rejected number also fires this, so
				// Mobile returns to null.
				Mobile = null;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 判断密码长度是否足够
		userpsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// The length is measured after trim. checkEdit tests only for an empty
					// password, so this toast does not block registration.
					if (userpsw.getText().toString().trim().length() < 6)
						Toast.makeText(RegisterActivity.this, "密码不能小于6个字符",
								Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 判断两次输入的密码是否一致
		userpsw1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Both fields are trimmed before comparing, so surrounding spaces do not count
					// as a mismatch.
					if (!userpsw1.getText().toString().trim()
							.equals(userpsw.getText().toString().trim()))
						Toast.makeText(RegisterActivity.this, "两次密码输入不一致",
								Toast.LENGTH_SHORT).show();
				}
			}
		});

		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 判断昵称是否为空
				if (!hasFocus) {
					if (username.getText().toString().trim().equals(""))
						Toast.makeText(RegisterActivity.this, "昵称不能为空", Toast.LENGTH_LONG)
								.show();
					else {
						if (WebType.networkStatusOK(RegisterActivity.this)) {
							Map<String, String> values = new HashMap<String, String>();
							values.put("NickName", username.getText()
									.toString().trim());
							Request(webs.METHOD_GET("JudgeNickName"), values);
						} else
							Toast.makeText(RegisterActivity.this, "网络不给力", Toast.LENGTH_LONG)
									.show();
					}
				}
			}
		});
		// 昵称改动后需重新验证
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Works like the phone watcher: clearing a rejected nickname also resets NiceName.
				NiceName = null;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 注册事件
		btnregister.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 判断是否连接网络，判断昵称和手机号是否可用
						if (WebType.networkStatusOK(RegisterActivity.this)) {
							// Registration proceeds only after both focus-loss server checks have
							// answered "true". NiceName and Mobile stay null until then, and are
							// null again once their field's text changes, so a click before that
							// does nothing and shows no message.
							if (checkEdit() && "true".equals(NiceName)
									&& "true".equals(Mobile)) {
								// All three values are sent trimmed, matching what checkEdit
								// validated.
								Map<String, String> values = new HashMap<String, String>();
								values.put("UserMobile", usermobile.getText()
										.toString().trim());
								values.put("NickName", username.getText()
										.toString().trim());
								values.put("UserPasswd", userpsw.getText()
										.toString().trim());
								Request(webs.METHOD_GET("InsertUser"), values);
							}
						} else
							Toast.makeText(RegisterActivity.this, "网络不给力", Toast.LENGTH_LONG)
									.show();
					}
				});
	}

	/**
	 * Tests run in order, and only the first failure is shown; it returns true only when all four
	 * pass. It does not check the six-character length or the phone format.
	 */
	private boolean checkEdit() {
		if (usermobile.getText().toString().trim().equals("")) {
			Toast.makeText(RegisterActivity.this, "帐号不能为空", Toast.LENGTH_SHORT).show();
		} else if (userpsw.getText().toString().trim().equals("")) {
			Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!userpsw.getText().toString().trim()
				.equals(userpsw1.getText().toString().trim())) {
			Toast.makeText(RegisterActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		} else if (username.getText().toString().trim().equals("")) {
			Toast.makeText(RegisterActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
		} else
			return true;
		return false;
	}

	/**
	 * matches() needs the whole string to be "1" plus ten digits. For example, "13800000000"
	 * passes, while "+8613800000000" or a 10-digit number fails.
	 */
	public static boolean isMobile(String str) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		p = Pattern.compile("1[0-9]{10}"); // 验证手机号
		m = p.matcher(str);
		b = m.matches();
		return b;
	}

	// 请求网络操作,MethodName为网络方法，Params为传递的参数
	public String CallWebService(String MethodName,Map<String, String> Params) {
		// Each map entry becomes one SOAP property; a HashMap gives no fixed order for them.
		SoapObject request = new SoapObject(webs.Namespace(), MethodName);

		if (Params != null) {
			Set<Map.Entry<String, String>> set = Params.entrySet();
			Iterator<Map.Entry<String, String>> iter = set.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				// 传递参数的名称和参数
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}
		HttpTransportSE trans = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = request;
		// dotNet tells ksoap2 to encode the request in the style .NET web services expect.
		envelope.dotNet = true;
		// 链接网络相应操作
		trans = new HttpTransportSE(webs.WEB_SERVICE_URL());
		try {
			// Transport errors are only printed. The method then reads the response and returns
			// null when it is null or a SoapFault is thrown.
			trans.call(null, envelope);
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		try {
			SoapPrimitive object = (SoapPrimitive) envelope.getResponse();
			if (object != null)
				return object.toString();
		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return null;
	}

	// 异步连接网络,Params为传递的参数
	public void Request(final Object... params) {
		AsyncTask<Object, Object, String> mTask = new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				// Runs on a worker thread. Two arguments mean method plus parameter map, and one
				// means a call with no parameters.
				if (params != null && params.length == 2)
					return CallWebService((String) params[0],(Map<String, String>) params[1]);
				else if (params != null && params.length == 1)
					return CallWebService((String) params[0], null);
				else
					return null;
			}

			// 返回值在这里
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// This uses the outer params, so the method name is known here. A null result
					// changes nothing, so Mobile or NiceName stays null and registration stays
					// blocked.
					parseJSONArray((String) params[0] + "@" + result);
				}
			}
		}.execute(params);

	}

	// 判断结果,参数中前一个为要使用的方法，后面为返回值
	public void parseJSONArray(String msg) {
		// Example: "JudgeNickName@true" splits into "JudgeNickName" and "true". If the reply holds
		// "@", data keeps only the text before it.
		String UseMethod = msg.split("@")[0].toString();
		String data = msg.split("@")[1].toString();
		// Method names with no case are ignored.
		switch (UseMethod) {
		case "JudgeUserMobile":
			Mobile = data;
			Log.i("data", data);
			// For the phone, any reply other than "true" counts as taken. For the nickname below,
			// only "false" clears the field.
			if (!data.equals("true")) {
				usermobile.setText("");
				Toast.makeText(RegisterActivity.this, "该手机号已注册", Toast.LENGTH_SHORT).show();
			}
			break;
		case "JudgeNickName":
			NiceName = data;
			if (data.equals("false")) {
				username.setText("");
				Toast.makeText(RegisterActivity.this, "该昵称已经被使用", Toast.LENGTH_SHORT).show();
			}
			break;
		case "InsertUser":
			// Any InsertUser reply other than "false" is treated as success.
			if (data.equals("false")) {
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				Register2Login();
			}
			break;
		}
	}

	/**
	 * These hold the last server replies to the phone and nickname checks; null means the current
	 * text has not been confirmed.
	 */
	private String NiceName, Mobile;

	// 注册成功后转入登录界面
	public void Register2Login() {
		Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
		startActivity(intent);
		// finish() removes this screen, so going back from login does not return to the filled-in
		// form.
		finish();
	}

}
