/*
 * Shows a four-row menu of wrong-answer counts for the work name saved in the "settinginfo"
 * preferences: all rows of the local "errors" table, then types 0, 1 and 2. getData builds the row
 * maps by calling GetCount once per row. The list and a fresh SimpleAdapter are rebuilt in
 * onActivityCreated, onResume and onActivityResult, so counts follow changes made while
 * ErrorsActivity was open. Tapping a row with a nonzero count opens ErrorsActivity with that row's
 * title; a zero row only shows a toast. GetCount needs mActivity and WorkName, which
 * onActivityCreated sets before its first getData call.
 */
package com.ixrara.coalsecond;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixrara.coalsecond.Exam.SysApplication;
import com.ixrara.coalsecond.fragment.FragmentIndicator;
import com.ixrara.coalsecond.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorsFragment extends Fragment{
	private SharedPreferences preferences;
	SQLiteDatabase db;
	private ListView listView;
	private List<Map<String, Object>> list;
	private SimpleAdapter simple_adapter;
	private String CenterName;
	private String WorkName;
	private View mParent;
	private TitleView mTitle;
	private FragmentActivity mActivity;
	/**
	 * Stores the index in the arguments bundle, which the framework keeps when it recreates the
	 * fragment; getShownIndex reads it back with 0 as the default.
	 */
	public static ErrorsFragment newInstance(int index) {
		ErrorsFragment f = new ErrorsFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}
	
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.errorsfragment, container, false);
			return view;
		}
	 @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // getView is non-null here because onCreateView has already returned the inflated
	        // layout.
	        mParent = this.getView();
	        mActivity = getActivity();
			SysApplication.getInstance().addActivity(mActivity);
	        preferences = mActivity.getSharedPreferences("settinginfo",
	    			Context.MODE_PRIVATE);
	    	// With the empty default, GetCount's "WorkName=?" filter matches only rows whose
	    	// WorkName is the empty string.
	    	WorkName = preferences.getString("WorkName", "");
	    	CenterName = preferences.getString("CenterName", "");
	    	mTitle = (TitleView) mParent.findViewById(R.id.title);
	    	mTitle.setTitle(R.string.errors);

	    	listView = (ListView) mParent.findViewById(R.id.listView1);
	    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@SuppressWarnings("unchecked")
				@Override
	    		public void onItemClick(AdapterView<?> parent, View view, int position,
	    				long id) {
	    			// The item is one of the maps built by getData, and the two keys read here
	    			// hold String values.
	    			HashMap<String,String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
	    			String content = map.get("txtTitle");
	    			// txtDetails is built as count + "道", so "0道" is exactly the zero-count case.
	    			// For example, a judge count of 0 gives "0道" and only the toast is shown.
	    			if(!map.get("txtDetails").equals("0道")){
	    				Intent intent = new Intent(mActivity,
	    						ErrorsActivity.class);
	    				Bundle bundle = new Bundle();
	    				bundle.putString("examtype", "错题集");
	    				bundle.putString("txtTitle", content);
	    				intent.putExtras(bundle);
	    				// The request code is 0, but onActivityResult ignores both codes and the
	    				// result, and simply recounts.
	    				startActivityForResult(intent, 0);
	    			}else{
	    				Toast.makeText(mActivity, content + "无试题", Toast.LENGTH_SHORT).show();
	    			}
	    		}
	    	});

	    	// getData must run before the adapter is built, because it assigns the list field that
	    	// the adapter wraps.
	    	getData();
	    	simple_adapter = new SimpleAdapter(mActivity, list,
	    			R.layout.listviewcss, new String[] { "imageView1", "txtTitle",
	    					"txtDetails" }, new int[] { R.id.imageView1, R.id.txtTitle,
	    					R.id.txtDetails });
	    	listView.setAdapter(simple_adapter);
	    	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	    		@Override
	    		public void onScrollStateChanged(AbsListView view, int scrollState) {
	    		}

	    		@Override
	    		public void onScroll(AbsListView view, int firstVisibleItem,
	    				int visibleItemCount, int totalItemCount) {
	    		}
	    	});
	    }
	 /**
	  * Row order is fixed: all, then types 0, 1 and 2. The map keys match the "from" array given
	  * to each SimpleAdapter. Type 3 tells GetCount to drop the type filter.
	  */
	 private List<Map<String, Object>> getData() {
			list = new ArrayList<Map<String, Object>>();
			
			int total =  GetCount(3);
			int signalCount = GetCount(0);
			int mutiCount = GetCount(1);
			int judgeCount = GetCount(2);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("imageView1", R.drawable.all);
			map.put("txtTitle", "所有错题");
			map.put("txtDetails", total + "道");
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("imageView1", R.drawable.aone);
			map1.put("txtTitle", "单选题");
			map1.put("txtDetails", signalCount + "道");
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("imageView1", R.drawable.atwo);
			map2.put("txtTitle", "多选题");
			map2.put("txtDetails", mutiCount + "道");
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("imageView1", R.drawable.athree);
			map3.put("txtTitle", "判断题");
			map3.put("txtDetails", judgeCount + "道");
			list.add(map);
			list.add(map1);
			list.add(map2);
			list.add(map3);
			return list;
		}
	 /**
	  * Returns the number of matching rows, not a column value. For example, 5 rows with this
	  * WorkName and type 1 give 5. The database is opened and closed on each call, so one getData
	  * opens it four times.
	  */
	 public int GetCount(int type) {
			db = mActivity.openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
			Cursor c = null;
			if(type!=3){
				c = db.query("errors", null,
						"WorkName=? and type=?", new String[]{WorkName,String.valueOf(type)}, null,
						null, null);
			}else{
				c = db.query("errors", null,
						"WorkName=?", new String[]{WorkName}, null,
						null, null);
			}
			int Count = 0;
			if(c!=null){
				Count = c.getCount();
			}
			c.close();
			db.close();
			return Count;
		}
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// getData assigns a new ArrayList anyway, so the adapter is rebuilt around that new
			// list rather than the cleared one.
			list.clear();
			getData();
			simple_adapter = new SimpleAdapter(mActivity, list,
					R.layout.listviewcss, new String[] { "imageView1", "txtTitle",
							"txtDetails" }, new int[] { R.id.imageView1, R.id.txtTitle,
							R.id.txtDetails });
			listView.setAdapter(simple_adapter);
		}
	  /**
	   * Hides entry 1 of MainActivity.mFragments, shows entry 0 and moves the indicator to 0 to
	   * match.
	   */
	  private void backHomeFragment(){
			getFragmentManager().beginTransaction().hide(MainActivity.mFragments[1]).show(MainActivity.mFragments[0]).commit();
			FragmentIndicator.setIndicator(0);//设置当前被选中的Fragment
		}
		@Override
		public void onResume() {
			// Preferences are read again because WorkName may have changed while the fragment was
			// paused; the counts below then use the new value.
			preferences = mActivity.getSharedPreferences("settinginfo",
					Context.MODE_PRIVATE);
			WorkName = preferences.getString("WorkName", "");
			CenterName = preferences.getString("CenterName", "");
			list.clear();
			getData();
			simple_adapter = new SimpleAdapter(mActivity, list,
					R.layout.listviewcss, new String[] { "imageView1", "txtTitle",
							"txtDetails" }, new int[] { R.id.imageView1, R.id.txtTitle,
							R.id.txtDetails });
			listView.setAdapter(simple_adapter);
			super.onResume();
		}
		@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
		}
}
