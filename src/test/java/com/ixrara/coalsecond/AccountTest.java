/*
 * Exercises registration, login, nickname change and the profile screen through their views,
 * checking the toasts, the fields, the userinfo preferences and the server's USERINFO table. The
 * seed user 13800000001 is 老王 with password 123456; loggedIn writes those preferences directly to
 * skip the login screen. Field checks run when a field loses focus, so type fires the focus
 * listener itself and then settles the background tasks.
 */
package com.ixrara.coalsecond;

import static com.ixrara.coalsecond.MockExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends Flow {

	/** Types into a field and moves on, as the user does. */
	private void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		field.requestFocus();
		field.setText(text);
		// Setting text does not move focus in the test, so the focus-lost listener is called
		// directly; the checks against the server run from there.
		field.getOnFocusChangeListener().onFocusChange(field, false);
		settle();
	}

	private static SharedPreferences user() {
		return app().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * A password other than 123456 leaves the stored login out of step with the server, as the
	 * failing nickname test needs.
	 */
	private static void loggedIn(String password) {
		user().edit().putString("usermobile", "13800000001").putString("userpwd", password).putString("username", "老王").commit();
	}

	@Test
	public void registerChecksMobileAndNicknameThenStoresTheUser() throws Exception {
		RegisterActivity register = launch(RegisterActivity.class);
		type(register, R.id.edt_usermobile, "13900000002");
		type(register, R.id.edt_nickname, "小李");
		type(register, R.id.edt_psw, "abc123");
		type(register, R.id.edt_confirmpsw, "abc123");
		// The nickname is changed to 小周 without leaving the field, so its check never runs and the
		// register click below must store nothing.
		EditText nickname = (EditText) register.findViewById(R.id.edt_nickname);
		nickname.requestFocus();
		nickname.setText("小周");
		register.findViewById(R.id.btn_register).performClick();
		settle();
		assertNull(server("select NICKNAME from USERINFO where USERMOBILE='13900000002'"));
		// Leaving the field now checks 小周. After that, registering stores the user with the typed
		// password and hands over to LoginActivity.
		type(register, R.id.edt_nickname, "小周");
		register.findViewById(R.id.edt_usermobile).requestFocus();
		register.findViewById(R.id.btn_register).performClick();
		settle();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小周", server("select NICKNAME from USERINFO where USERMOBILE='13900000002' and USERPASSWD='abc123'"));
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(register.isFinishing());
	}

	@Test
	public void registerRejectsTakenMobileAndNicknameAndBadPasswords() throws Exception {
		// Each bad value shows its own toast at the moment the field is left; a taken mobile or
		// nickname also empties the field.
		RegisterActivity register = launch(RegisterActivity.class);
		type(register, R.id.edt_usermobile, "13800000001");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(register, R.id.edt_usermobile));
		type(register, R.id.edt_nickname, "老王");
		assertEquals("该昵称已经被使用", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(register, R.id.edt_nickname));
		type(register, R.id.edt_psw, "abc");
		assertEquals("密码不能小于6个字符", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edt_confirmpsw, "abd");
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edt_usermobile, "13900000003");
		type(register, R.id.edt_nickname, "小张");
		// With a valid mobile and nickname, an empty password is only caught by the register
		// button.
		type(register, R.id.edt_psw, "");
		register.findViewById(R.id.btn_register).performClick();
		settle();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(server("select NICKNAME from USERINFO where USERMOBILE='13900000003'"));
	}

	/** Logs in as 13800000001 with auto login ticked. */
	private LoginActivity logIn(String password) throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("13800000001");
		((EditText) login.findViewById(R.id.userpsw)).setText(password);
		((CheckBox) login.findViewById(R.id.autologin)).setChecked(true);
		login.findViewById(R.id.btnlogin).performClick();
		settle();
		return login;
	}

	@Test
	public void loginChecksThePasswordAndKeepsTheLogin() throws Exception {
		// Auto login was ticked, so the mobile, password and nickname from the server land in
		// userinfo.
		LoginActivity login = logIn("123456");
		assertEquals("老王", user().getString("username", ""));
		assertEquals("13800000001", user().getString("usermobile", ""));
		assertEquals("123456", user().getString("userpwd", ""));
		assertTrue(login.isFinishing());
		// With an empty nickname on the server, login still succeeds and stores an empty string,
		// not a missing key.
		server("update USERINFO set NICKNAME='' where USERMOBILE='13800000001'");
		assertTrue(logIn("123456").isFinishing());
		assertEquals("", user().getString("username", null));
	}

	@Test
	public void loginRejectsEmptyAndWrongPasswordsAndUnknownMobiles() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		EditText mobile = (EditText) login.findViewById(R.id.username);
		EditText password = (EditText) login.findViewById(R.id.userpsw);
		mobile.setText("13800000001");
		// No settle before the assert: the empty password is rejected on the main thread before
		// any request.
		login.findViewById(R.id.btnlogin).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		password.setText("654321");
		login.findViewById(R.id.btnlogin).performClick();
		settle();
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		// A wrong password empties the mobile field.
		assertEquals("", mobile.getText().toString());
		mobile.setText("13900000009");
		password.setText("123456");
		login.findViewById(R.id.btnlogin).performClick();
		settle();
		assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
		// No failure writes userinfo, and the screen stays open.
		assertTrue(user().getAll().isEmpty());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void nicknameIsCheckedThenChangedOnServerAndHere() throws Exception {
		loggedIn("123456");
		AlertNameActivity alert = launch(AlertNameActivity.class);
		// The screen starts from the nickname stored in userinfo.
		assertEquals("老王", text(alert, R.id.username));
		((EditText) alert.findViewById(R.id.username)).setText("王师傅");
		// title_right is the TitleView's right button, which submits the change.
		alert.findViewById(R.id.title_right).performClick();
		settle();
		assertEquals("王师傅", user().getString("username", ""));
		assertEquals("王师傅", server("select NICKNAME from USERINFO where USERMOBILE='13800000001'"));
		// Success updates both userinfo and the server and returns result code 1 to the caller.
		assertEquals(1, shadowOf(alert).getResultCode());
		assertTrue(alert.isFinishing());
	}

	@Test
	public void nicknameChangeFailsForATakenNameOrAWrongPassword() throws Exception {
		server("insert into USERINFO values ('13900000005', '小赵', '000000')");
		// The stored password is wrong, so the server refuses the change even for a free name.
		loggedIn("wrong");
		AlertNameActivity alert = launch(AlertNameActivity.class);
		((EditText) alert.findViewById(R.id.username)).setText("小赵");
		alert.findViewById(R.id.title_right).performClick();
		settle();
		assertEquals("该昵称已经被使用", ShadowToast.getTextOfLatestToast());
		// A taken name is rejected, and the field goes back to the current nickname.
		assertEquals("老王", text(alert, R.id.username));
		((EditText) alert.findViewById(R.id.username)).setText("王师傅");
		alert.findViewById(R.id.title_right).performClick();
		settle();
		assertEquals("修改昵称失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("老王", server("select NICKNAME from USERINFO where USERMOBILE='13800000001'"));
		assertTrue(!alert.isFinishing());
	}

	@Test
	public void profileShowsRegisterAndLoginOrTheUser() throws Exception {
		MineActivity mine = launch(MineActivity.class);
		// Without userinfo, the register/login panel shows and the user panel is invisible.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.nologin).getVisibility());
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.login).getVisibility());
		mine.findViewById(R.id.register).performClick();
		assertEquals(RegisterActivity.class.getName(), started().getComponent().getClassName());
		mine.findViewById(R.id.btnlogin).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		loggedIn("123456");
		mine = launch(MineActivity.class);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.login).getVisibility());
		ListView user = (ListView) mine.findViewById(R.id.loginview);
		// The profile list row keeps the mobile under the key email.
		assertEquals("老王", ((Map<?, ?>) user.getAdapter().getItem(0)).get("username"));
		assertEquals("13800000001", ((Map<?, ?>) user.getAdapter().getItem(0)).get("email"));
	}
}
