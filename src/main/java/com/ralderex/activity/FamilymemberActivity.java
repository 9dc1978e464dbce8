/*
 * Shows the family-member screen: a title bar with an invite button and a grid whose adapter draws
 * one cell per member name plus a trailing add-member cell. The grid size comes from MenbersName,
 * which this class never fills, so the grid starts with only the add cell.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.slidr.Slidr;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class FamilymemberActivity extends Activity {

	private GridView gridView;
	/**
	 * Member names that size the grid; it starts empty and nothing in this class adds to it.
	 */
	private ArrayList<String> MenbersName=new ArrayList<String>();
	private ArrayList<String> familyList;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familymember);
		Slidr.attach(this, 0, 0);
		familyList = new ArrayList<String>();
		familyList.add("父亲");
		initTitleBar();
		gridView = (GridView) findViewById(R.id.gridView_family);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A position equal to the member count is the add cell, the last one.
				if (position == MenbersName.size()) {

				} else {
				}
			}
		});
	}

	private void initTitleBar() {
		TextView titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) findViewById(R.id.titlebar_back);

		TextView edit = (TextView) findViewById(R.id.titlebar_edit);
		// INVISIBLE hides the back arrow but, unlike GONE, keeps its space in the layout.
		back.setVisibility(View.INVISIBLE);
		edit.setVisibility(View.VISIBLE);
		titlebar_title.setText("家庭成员");
		edit.setText("邀请");
		edit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			}
		});
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// For example, with 2 names the grid has 3 cells: positions 0 and 1 for members and 2
			// for adding.
			return MenbersName.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new item view is inflated for each position, and member cells get no text set
			// here.
			View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.familymember_gridview_item, null);
			TextView tv_familymemberdetail = (TextView) view.findViewById(R.id.tv_familymemberdetail);
			// the extra last cell is the "add member" entry
			if (position >= MenbersName.size()) {
				tv_familymemberdetail.setText("添加成员");
			}
			return view;
		}
	}
}
