/*
 * Runs the "mine" tab: a four-row action list, a logout button, and helpers that pick, shoot and
 * crop a profile photo. getData builds the rows from the row count of a local SQLite table and the
 * "settinginfo" preferences. onActivityCreated, onResume and the fall-through branch of
 * onActivityResult each wrap that list in a new SimpleAdapter with the same key-to-view mapping.
 * The photo path runs through request codes: gallery or camera start an activity, onActivityResult
 * hands the image URI to crop, and the crop result is stored as a string in the "userinfo"
 * preferences through the shared editor.
 */
package com.ixrara.coalsecond;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrara.coalsecond.Exam.SysApplication;
import com.ixrara.coalsecond.fragment.FragmentIndicator;
import com.ixrara.coalsecond.image.CircularImage;
import com.ixrara.coalsecond.type.Conversion;
import com.ixrara.coalsecond.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineFragment extends Fragment {

	private FragmentActivity mActivity;
	private View mParent;
	private TitleView mTitle;
	private ListView content;// 功能项内容
	private SimpleAdapter contentadapter;
	private List<Map<String, Object>> contentlist;
	private TextView txtemail;
	private TextView txtusername;
	private SharedPreferences preferences;
	private SharedPreferences settingpreferences;
	private SimpleAdapter loginadapter;
	private List<Map<String, Object>> loginlist;
	private SharedPreferences.Editor editor;
	private String username, usermobile, userpwd;
	private String WorkName, CenterName;
	private View login, nologin, information;// 未登录界面，登录界面,基本资料
	private Button btnlogin, register, btnexit;// 登录，注册,退出登录
	SQLiteDatabase db;
	CircularImage cover_user_photo;

	/**
	 * The index goes into the arguments bundle, which Android keeps when it recreates the
	 * fragment; getShownIndex reads it back.
	 */
	public static MineFragment newInstance(int index) {
		MineFragment f = new MineFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;

	}

	public int getShownIndex() {
		// Needs arguments set by newInstance; a fragment built another way has no arguments
		// bundle, and getArguments() returns null.
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.minefragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is non-null here because onCreateView returned the inflated layout, and every
		// findViewById below depends on it.
		mParent = getView();
		mActivity = getActivity();
		// The logout button later calls exit() on this same SysApplication instance.
		SysApplication.getInstance().addActivity(mActivity);
		mTitle = (TitleView) mParent.findViewById(R.id.title);
		mTitle.setTitle(R.string.mine);
		settingpreferences = mActivity.getSharedPreferences("settinginfo", Context.MODE_PRIVATE);
		// WorkName must be read before getData runs, because the "switch exam" row shows it; it is
		// an empty string when unset.
		WorkName = settingpreferences.getString("WorkName", "");
		CenterName = settingpreferences.getString("CenterName", "");

		content = (ListView) mParent.findViewById(R.id.content);
		login = mParent.findViewById(R.id.login);
		txtusername = (TextView) mParent.findViewById(R.id.username);
		txtemail = (TextView) mParent.findViewById(R.id.email);
		preferences = mActivity.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// This one editor is shared by the logout handler and the crop-result branch of
		// onActivityResult.
		editor = preferences.edit();
		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions follow the order getData adds rows: 0 download, 1 switch exam, 2 sync.
				// Position 3, version update, has no case, so tapping it does nothing.
				switch (position) {
				/* 下载必备考试 */
				case 0:
					// Worked example: the title "我的下载  12" has a six-character prefix.
					// substring(5) leaves " 12", and trim gives "12". A count of 0 yields "0",
					// which shows the toast instead.
					String down = ((HashMap<String, String>) parent
							.getItemAtPosition(position)).get("txtTitle")
							.substring(5).toString().trim();
					if (!down.equals("0")) {
						Intent intent = new Intent(mActivity,
								DownLoadActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(mActivity, "无下载试题", Toast.LENGTH_LONG)
								.show();
					}
					break;
				case 1:
					Intent switchintent = new Intent(mActivity,
							ShowActivity.class);
					startActivity(switchintent);
					break;
				case 2:
					Intent syscintent = new Intent(mActivity, SyscActivity.class);
					startActivity(syscintent);
					break;
				
				
				}

			}

		});

		// getData assigns contentlist, so it must run before the adapter is built on it.
		getData();
		contentadapter = new SimpleAdapter(mActivity, contentlist,
				R.layout.learncss, new String[] { "learnimg", "txtTitle",
						"txtDetails" }, new int[] { R.id.learnimg,
						R.id.txtTitle, R.id.txtDetails });
		content.setAdapter(contentadapter);

		buttonEvent();

	}

	/**
	 * 从相册获取
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The chosen image comes back to onActivityResult under request code 2.
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * Request codes 1 to 3 are kept apart from 0, which onActivityResult treats as the login
	 * result.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CAMERA = 1;// 从相机中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private Bitmap bitmap;

	/**
	 * 从相机获取
	 */
	public void camera() {
		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// When a card is mounted, the camera writes to this fixed file, and onActivityResult
			// rebuilds the same path. Without a card, no output file is set, and onActivityResult
			// shows a toast instead of cropping.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}

		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 检查设备是否存在SDCard的工具方法
	 */
	private boolean hasSdcard() {
		// MEDIA_MOUNTED means the storage is mounted for both reading and writing.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}

	private File tempFile;
	private String[] item = { "从相册选择", "相机", "取消" };

	private void buttonEvent() {
		btnexit = (Button) mParent.findViewById(R.id.btnexit);
		btnexit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the three stored credential keys. commit() writes them synchronously, so
				// the removal is on disk before the exit call.
				editor.remove("usermobile");
				editor.remove("userpwd");
				editor.remove("username");
				editor.commit();
				SysApplication.getInstance().exit();
			}
		});
	}

	/**
	 * Each call replaces contentlist with a new list, so the clear() that callers run beforehand
	 * empties only the old list. The download row shows the number of rows in the questionnum
	 * table.
	 */
	private List<Map<String, Object>> getData() {

		contentlist = new ArrayList<Map<String, Object>>();

		// 获取下载行测题数
		int Count = 0;
		// The database is opened and closed on every call, so the count is fresh each time the
		// list is rebuilt.
		db = mActivity.openOrCreateDatabase("app_cep.db",
				Context.MODE_PRIVATE, null);
		Cursor c = db.query("questionnum", null, null, null, null, null, null);
		if (c != null) {
			Count = c.getCount();
		}
		c.close();
		db.close();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("learnimg", R.drawable.download);
		// The two spaces fix the prefix length that the click handler's substring(5) relies on.
		map.put("txtTitle", "我的下载" + "  " + Count);
		map.put("txtDetails", "     ");

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("learnimg", R.drawable.attach);
		map1.put("txtTitle", "切换考试");
		map1.put("txtDetails", WorkName);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("learnimg", R.drawable.undo);
		map2.put("txtTitle", "同步");
		map2.put("txtDetails", "     ");

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("learnimg", R.drawable.settings);
		map3.put("txtTitle", "版本更新");
		map3.put("txtDetails", "     ");

		// The order of these adds sets the positions the click switch uses.
		contentlist.add(map);
		contentlist.add(map1);
		contentlist.add(map2);
		contentlist.add(map3);

		return contentlist;
	}

	/**
	 * Hides MainActivity.mFragments[1], shows mFragments[0] in one transaction, and moves the tab
	 * indicator to 0 to match.
	 */
	private void backHomeFragment() {
		getFragmentManager().beginTransaction()
				.hide(MainActivity.mFragments[1])
				.show(MainActivity.mFragments[0]).commit();
		FragmentIndicator.setIndicator(0);
	}

	@Override
	public void onResume() {
		// Rereads settings and rebuilds the list on every resume, so the work name and download
		// count changed while another activity was in front appear here.
		settingpreferences = mActivity.getSharedPreferences("settinginfo",
				Context.MODE_PRIVATE);
		WorkName = settingpreferences.getString("WorkName", "");
		CenterName = settingpreferences.getString("CenterName", "");
		contentlist.clear();
		getData();
		contentadapter = new SimpleAdapter(mActivity, contentlist,
				R.layout.learncss, new String[] { "learnimg", "txtTitle",
						"txtDetails" }, new int[] { R.id.learnimg,
						R.id.txtTitle, R.id.txtDetails });
		content.setAdapter(contentadapter);
		super.onResume();
	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@SuppressLint("ShowToast")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode 1 is a custom value, not Activity.RESULT_OK, which is -1.
		if (requestCode == 0 && resultCode == 1) {
			preferences = mActivity.getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			username = preferences.getString("username", "");
			usermobile = preferences.getString("usermobile", "");
			txtusername.setText(username);
			txtemail.setText(usermobile);
		}

		/* 从相册中获取数据 */
		else if (requestCode == PHOTO_REQUEST_GALLERY) {
			// resultCode is not checked here; a cancelled pick usually returns null data, so crop
			// is skipped.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}

			/* 从相机中获取数据 */
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			// Rebuilds the same file path that camera() passed as EXTRA_OUTPUT.
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(mActivity, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

			/* 取得剪切后的数据 */
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// crop asks for return-data, so the bitmap arrives as the "data" extra. The
				// preferences are committed before the delete, so the image stays saved even if
				// tempFile is still null after a gallery pick and the delete throws into the
				// catch.
				bitmap = (Bitmap) data.getParcelableExtra("data");
				// 转换为String
				editor.putString("Bitmap", Conversion.convertIconToString(bitmap));
				editor.commit();
				boolean b = tempFile.delete();
				System.out.println("delete = " + b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Any other request code just rebuilds the list and its adapter.
			contentlist.clear();
			getData();
			contentadapter = new SimpleAdapter(mActivity, contentlist,
					R.layout.learncss, new String[] { "learnimg", "txtTitle",
							"txtDetails" }, new int[] { R.id.learnimg,
							R.id.txtTitle, R.id.txtDetails });
			content.setAdapter(contentadapter);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio with 250 by 250 output gives a square image of fixed size.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪框的大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		// 图片格式
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		// return-data makes the crop activity put the bitmap in the result intent rather than
		// write it to a file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	public void onDestroy() {
		super.onDestroy();
	}

}
