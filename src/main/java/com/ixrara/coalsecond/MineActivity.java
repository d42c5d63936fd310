/*
 * Shows the "mine" screen from the user details stored in the "userinfo" preferences. If both the
 * name and the password are empty, it shows the not-logged-in panel with register and login
 * buttons. Otherwise it shows the logged-in panel: a one-row list with the person image, name and
 * mobile number. Both states get a fixed three-row menu list below. Item clicks and scroll events
 * are received but do nothing. Back opens MainActivity.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的界面
 */
public class MineActivity extends FragmentActivity implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ListView loginview, content;

    private List<Map<String, Object>> loginlist;

    private List<Map<String, Object>> contentlist;

    private View login, nologin;

    private Button register, btnlogin;

    private SimpleAdapter loginadapter, contentadapter;

    /**
     * Read once in onCreate, with empty strings as defaults, and not refreshed afterwards.
     */
    private String usermobile, username, userpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine);

        content = (ListView) findViewById(R.id.content);
        login = findViewById(R.id.login);
        nologin = findViewById(R.id.nologin);
        loginview = (ListView) findViewById(R.id.loginview);

        SharedPreferences preferences = MineActivity.this
                .getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        usermobile = preferences.getString("usermobile", "");
        username = preferences.getString("username", "");
        userpwd = preferences.getString("userpwd", "");

        // Only both values being empty counts as logged out. A stored name with an empty password,
        // for example, still shows the logged-in panel.
        if (username.equals("") && userpwd.equals("")) {
            login.setVisibility(View.INVISIBLE);
            nologin.setVisibility(View.VISIBLE);
        } else {
            login.setVisibility(View.VISIBLE);
            nologin.setVisibility(View.INVISIBLE);
            loginview.setOnItemClickListener(this);
            // Must run before the adapter is built, because it assigns loginlist, which the
            // adapter reads.
            getinfoData();
            // The keys and view ids are paired by position. The mobile number, stored under the
            // "email" key, is shown in R.id.email.
            loginadapter = new SimpleAdapter(this, loginlist, R.layout.login,
                    new String[]{"personimg", "username", "email"},
                    new int[]{R.id.personimg, R.id.username, R.id.email});
            loginview.setAdapter(loginadapter);
            loginview.setOnScrollListener(this);
        }

        content.setOnItemClickListener(this);

        // Fills contentlist before the adapter below captures it.
        getData();

        contentadapter = new SimpleAdapter(this, contentlist,
                R.layout.learncss,
                new String[]{"learnimg", "txtTitle", "txtDetails"},
                new int[]{R.id.learnimg, R.id.txtTitle, R.id.txtDetails});
        content.setAdapter(contentadapter);
        content.setOnScrollListener(this);

        buttonEvent();
    }

    private List<Map<String, Object>> getinfoData() {
        loginlist = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("personimg", R.drawable.people);
        map.put("username", username);
        map.put("email", usermobile);

        loginlist.add(map);

        return loginlist;
    }

    private List<Map<String, Object>> getData() {
        // The three rows are download, switch exam and sync. Their titles and details are fixed
        // strings, not loaded data.
        contentlist = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("learnimg", R.drawable.download);
        map.put("txtTitle", "我的下载  0");
        map.put("txtDetails", "     ");

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("learnimg", R.drawable.attach);
        map1.put("txtTitle", "切换考试");
        map1.put("txtDetails", "信号把钩工");

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("learnimg", R.drawable.undo);
        map2.put("txtTitle", "同步");
        map2.put("txtDetails", "     ");

        contentlist.add(map);
        contentlist.add(map1);
        contentlist.add(map2);

        return contentlist;
    }

    private void buttonEvent() {
        // Both buttons are looked up even when the not-logged-in panel is hidden.
        register = (Button) findViewById(R.id.register);
        btnlogin = (Button) findViewById(R.id.btnlogin);

        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this,
                        RegisterActivity.class);
                startActivity(intent);
            }
        });

        btnlogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts MainActivity and finishes this screen. The event is still passed to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
