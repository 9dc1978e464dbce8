/*
 * Lists the offline map cities already downloaded and lets the user delete them one by one after a
 * confirmation dialog. onCreate loads the list once from OfflineMapManager. When the list is
 * empty, a prompt is shown in place of the ListView. After each successful delete the same list is
 * changed in place and the adapter is refreshed, and the prompt appears once the list is empty.
 * The manager is released in onDestroy.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapManager.OfflineMapDownloadListener;
import com.ralderex.dialog.MessageAlertDialog;
import com.ralderex.slidr.Slidr;
import com.ralderex.utils.ToastUtil;
import com.renletor.kidwatchparents.R;

import java.text.DecimalFormat;
import java.util.List;

public class DownloadMapListActivity extends Activity implements
		OfflineMapDownloadListener {

	private ListView mListView;
	MyAdapter mAdapter;
	private OfflineMapManager offline;
	/**
	 * Passed to deleteOfflineMap as removeFlag; it is the only flag used.
	 */
	private static final int DELETE_CITY = 1;
	/**
	 * Read once in onCreate; deletes remove entries from it, and the adapter counts it directly.
	 */
	private List<OfflineMapCity> download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity__download_map_list);
		Slidr.attach(this,0,0);
		initTitleBar();
		mListView = (ListView) findViewById(R.id.listView1);
		// This activity is the download listener, but onDownload ignores every callback.
		offline = new OfflineMapManager(getApplicationContext(), this);
		download = offline.getDownloadOfflineMapCityList();
		// When the list is empty, mAdapter is never created and the empty prompt is shown.
		if (download.size() == 0) {
			mListView.setVisibility(View.GONE);
			View rlPrompt = findViewById(R.id.rl_nolist_prompt);
			rlPrompt.setVisibility(View.VISIBLE);
		} else {
			mAdapter = new MyAdapter();
			mListView.setAdapter(mAdapter);
			Log.wtf("下载离线地图总数",download.size()+" ");
		}
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Rows are not clickable; only the delete text in each row reacts.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return download.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so convertView is never reused.
			View view = getLayoutInflater().inflate(R.layout.offlinemap_child,
					null);

			TextView cityName = (TextView) view.findViewById(R.id.city_name);
			TextView citySize = (TextView) view.findViewById(R.id.city_size);
			TextView delete = (TextView) view.findViewById(R.id.city_down);
			delete.setText("删除");
			// Position is checked against the live list before binding, in case a delete shrank
			// it.
			if (position < download.size()) {
				cityName.setText(download.get(position).getCity());
				citySize.setText(getOfflineMapSize(download.get(position)
						.getSize()));
				deleteOfflineMap(delete, position, DELETE_CITY);
			}
			return view;
		}

	}

	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("已下载离线地图");
		ImageView title_back = (ImageView) findViewById(R.id.titlebar_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setImageResource(R.drawable.icon_back);
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onDownload(int arg0, int arg1, String arg2) {
	}

	/**
	 * Treats size as bytes and shows megabytes with two decimals, e.g. 3670016 / 1048576 = 3.5,
	 * shown as "3.50 MB".
	 */
	public String getOfflineMapSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		return (df.format((float) size / (1024 * 1024))) + " MB";
	}

	// 删除离线地图代码
	public void deleteOfflineMap(View view, final int position,
			final int removeFlag) {

		// The position is captured when the row is bound. After a delete, notifyDataSetChanged
		// rebinds the rows, so each handler gets the row's new position.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final MessageAlertDialog adMsg = new MessageAlertDialog(DownloadMapListActivity.this);
				adMsg.setCanceledOnTouchOutside(false);
				adMsg.setTitle("提示");
				adMsg.setMessage("确定要删除该离线地图吗？");
				adMsg.setPositiveButton("确定", new OnClickListener(){
					@Override
					public void onClick(View v) {
						boolean remove = false;
						// The entry leaves the local list only when the manager reports that the
						// city was removed; otherwise a failure toast is shown and the list stays
						// as it was.
						if (removeFlag == DELETE_CITY) {
							remove = offline.remove(download.get(position)
									.getCity());
							if (remove) {
								download.remove(position);
								ToastUtil.show(DownloadMapListActivity.this,"删除成功");
								mAdapter.notifyDataSetChanged();
							}
						}
						
						if (!remove) {
							ToastUtil.show(DownloadMapListActivity.this,"删除失败");
						}
						// Swaps the empty list for the prompt once the last city is gone.
						if(download.size() == 0){
							mListView.setVisibility(View.GONE);
							findViewById(R.id.rl_nolist_prompt).setVisibility(View.VISIBLE);
						}
						adMsg.dismiss();
					}
				});
				adMsg.setNegativeButton("取消", new OnClickListener(){
					@Override
					public void onClick(View v) {
						adMsg.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Cancels any toast still showing and releases the offline map manager.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();	
		offline.destroy();
	}
}
