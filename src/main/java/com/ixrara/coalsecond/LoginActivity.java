/*
 * Logs the user in by checking the typed phone number and password against a SOAP web service. The
 * login button checks the network, then the fields. Request then runs CallWebService on an
 * AsyncTask, calling JudgeUserMobile with only UserMobile. The string reply is handled on the main
 * thread by parseJSONArray, which expects "password@name" and compares the password locally. On a
 * match, Register2Login saves or removes the credentials in the "userinfo" preferences, depending
 * on the checkbox, and finishes. The header photo is decoded from a stored "Bitmap" string when
 * one exists.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrara.coalsecond.image.CircularImage;
import com.ixrara.coalsecond.type.Conversion;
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

public class LoginActivity extends Activity {
	private TitleView mTitle;
	// 控件
	private EditText username;
	private EditText userpsw;
	private CheckBox autologin;
	private Button btnLogin;
	private String edtUsermobile;
	private String edtUserPsw;
	private String edtUserName;
	private Bitmap bitmap;
	private Webs webs;
	private SharedPreferences preferences;
	private SharedPreferences Getpreferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage);
		webs = new Webs();
		mTitle = (TitleView) findViewById(R.id.title);
		username = (EditText) findViewById(R.id.username);
		userpsw = (EditText) findViewById(R.id.userpsw);
		autologin = (CheckBox) findViewById(R.id.autologin);
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		editor = preferences.edit();
		mTitle.setTitle(R.string.userlogin);
		mTitle.setLeftButton(R.string.btnback,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});

		CircularImage cover_user_photo = (CircularImage) findViewById(R.id.userphoto);
		// With an empty or absent "Bitmap", the launcher icon is shown. Otherwise the stored
		// string is decoded by Conversion.convertStringToIcon.
		if (preferences.getString("Bitmap", "").equals("")) {
			cover_user_photo.setImageResource(R.drawable.ic_launcher);
		} else {
			bitmap = Conversion.convertStringToIcon(preferences.getString(
					"Bitmap", ""));
			cover_user_photo.setImageBitmap(bitmap);
		}
		btnLogin = (Button) findViewById(R.id.btnlogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network, no request is made and only a long toast appears.
				if (WebType.networkStatusOK(LoginActivity.this)) {
					btnClickEvent();
				} else {
					Toast.makeText(LoginActivity.this, "网络不给力",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Only the trimmed mobile number is sent; the password is checked against the reply in
	 * parseJSONArray.
	 */
	private void btnClickEvent() {
		if (checkedEdt()) {
			Map<String, String> values = new HashMap<String, String>();
			values.put("UserMobile", username.getText().toString().trim());
			Request(webs.METHOD_GET("JudgeUserMobile"), values);
		}
	}

	/**
	 * Mobile is checked first, then password. Only the toast for the first empty field appears,
	 * and true needs both fields non-empty after trimming.
	 */
	private boolean checkedEdt() {
		boolean flag = false;
		if (username.getText().toString().trim().equals("")) {
			Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (userpsw.getText().toString().trim().equals("")) {
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns true only when both trimmed fields equal the given values, toasting on the first
	 * mismatch.
	 */
	private boolean checkedLogin(String edt_username, String edt_userpwd) {
		boolean flag = false;
		if (!username.getText().toString().trim().equals(edt_username)) {
			Toast.makeText(LoginActivity.this, "手机号不正确", Toast.LENGTH_SHORT)
					.show();
		} else if (!userpsw.getText().toString().trim().equals(edt_userpwd)) {
			Toast.makeText(LoginActivity.this, "密码不正确", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Builds a SOAP 1.2 request with one property per map entry and posts it to
	 * webs.WEB_SERVICE_URL(). Returns the reply primitive as text, or null when the response is
	 * empty or a SoapFault is thrown. Transport errors are only printed before the response is
	 * read.
	 */
	public String CallWebService(String MethodName,
			Map<String, String> Params) {
		SoapObject request = new SoapObject(webs.Namespace(), MethodName);
		if (Params != null) {
			Iterator<Map.Entry<String, String>> iter = Params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
						.next();
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = request;
		// Makes ksoap2 encode the request in the form .NET services expect.
		envelope.dotNet = true;
		HttpTransportSE se = new HttpTransportSE(webs.WEB_SERVICE_URL());
		try {
			// A null SOAP action is passed; the method is identified by the request object.
			se.call(null, envelope);
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		SoapPrimitive soapResult = null;
		try {
			soapResult = (SoapPrimitive) envelope.getResponse();
			if (soapResult != null) {
				return soapResult.toString();
			}
		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Expects the method name, optionally followed by a parameter map. Any other argument count
	 * gives a null result, and a null result is ignored in onPostExecute without a message.
	 */
	public void Request(Object... params) {
		new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				if (params != null && params.length == 2) {
					result = CallWebService((String) params[0],
							(Map<String, String>) params[1]);
				} else if (params != null && params.length == 1) {
					result = CallWebService((String) params[0], null);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					parseJSONArray(result);
				}
			}
		}.execute(params);
	}

	public void parseJSONArray(String arr) {
		// A reply of "true", or any reply without '@', is treated as an unknown number: both
		// fields are cleared and a toast is shown.
		if (arr.equals("true") || !arr.contains("@")) {
			username.setText("");
			userpsw.setText("");
			Toast.makeText(LoginActivity.this, "手机号不正确", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Limit 2 splits at the first '@' only, so "abc@Li@x" gives password "abc" and name
			// "Li@x".
			edtUserPsw = arr.split("@", 2)[0].toString();
			edtUserName = arr.split("@", 2)[1].toString();
			// Compared with the trimmed typed password; a mismatch clears both fields.
			if (!edtUserPsw.equals(userpsw.getText().toString().trim())) {
				username.setText("");
				userpsw.setText("");
				Toast.makeText(LoginActivity.this, "密码不正确", Toast.LENGTH_SHORT)
						.show();
			} else {
				Register2Login();
			}
		}
	}

	// 登陆成功
	public void Register2Login() {
		// Checked: stores mobile, password and name. Unchecked: removes all three keys. commit
		// finishes writing before the screen closes.
		if (autologin.isChecked()) {
			editor.putString("usermobile", username.getText().toString().trim());
			editor.putString("userpwd", userpsw.getText().toString().trim());
			editor.putString("username", edtUserName);
			editor.commit();
		} else {
			editor.remove("usermobile");
			editor.remove("userpwd");
			editor.remove("username");
			editor.commit();
		}
		finish();
	}

}
