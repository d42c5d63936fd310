/*
 * Shows a title bar with a back button that calls finish, above a fixed list of three job names
 * built in getData. The activity is its own item-click listener, and tapping a row only shows a
 * short toast.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixrara.coalsecond.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchActivity extends Activity implements AdapterView.OnItemClickListener  {
	private ListView switchview;
	private List<Map<String, Object>> switchlist;
	private SimpleAdapter adaperlist;
	private TitleView mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchtest);
		
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.switch_title);
		mTitle.setLeftButton(R.string.btnback, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		
		// getData must fill switchlist before the adapter below is built on it.
		getData();
		switchview = (ListView)findViewById(R.id.switchtest);
		adaperlist = new SimpleAdapter(this, switchlist, R.layout.singlelist, 
				new String[] {"txtcontent", "txtcount" }, 
				new int[] { R.id.txtcontent, R.id.txtcount });
		switchview.setAdapter(adaperlist);
		switchview.setOnItemClickListener(this);
	}
	
	
	private List<Map<String, Object>> getData() {
		switchlist = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("txtcontent", "信号把钩工");
		map.put("txtcount", "");
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("txtcontent", "安全检查工");
		map1.put("txtcount", "");
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("txtcontent", "绞车司机");
		map2.put("txtcount", "");
		
		switchlist.add(map);
		switchlist.add(map1);
		switchlist.add(map2);
		return switchlist;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// getItemAtPosition returns the whole row map, so the toast shows the map's text form with
		// both keys, not just the job name.
		Toast.makeText(this, parent.getItemAtPosition(position).toString(), Toast.LENGTH_SHORT).show();
	}

	
}
