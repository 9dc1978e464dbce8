/*
 * Shows SchoolNoticeModel entries as rows of R.layout.adapter_schoolnotice with creation date,
 * title, getFrom value, expandable content and a grid of image URLs. Tapping a title hands the row
 * position to the registered OnSelectedListener. Tapping a grid image opens ImagePagerZoomActivity
 * at that image. setContent and setData must be called before the list draws, and
 * setOnSelectedListener before any title is tapped.
 */
package com.ralderex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.activity.ImagePagerZoomActivity;
import com.ralderex.model.SchoolNoticeModel;
import com.ralderex.view.ExpandableTextView;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * 学校通知列表
 */
public class SchoolnoticeAdapter2 extends BaseAdapter {
	private ArrayList<SchoolNoticeModel> schoolNoticeModels;
	private Activity context;
	/**
	 * Replaced on every getView call, so it only holds the adapter of the last bound row.
	 */
	private KoufenImageAdatper koufenImageAdatper;

	public void setData(ArrayList<SchoolNoticeModel> schoolNoticeModel) {
		this.schoolNoticeModels = schoolNoticeModel;
	}

	public void setContent(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return schoolNoticeModels.size();
	}

	@Override
	public Object getItem(int position) {
		return schoolNoticeModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = context.getLayoutInflater().inflate(
					R.layout.adapter_schoolnotice, null);

			viewHolder.txt_noticedata = (TextView) view
					.findViewById(R.id.txt_noticedata);
			viewHolder.img_updatenotice = (ImageView) view
					.findViewById(R.id.img_updatenotice);
			viewHolder.txt_noticetitle = (TextView) view
					.findViewById(R.id.txt_noticetitle);
			viewHolder.txt_release_people = (TextView) view
					.findViewById(R.id.txt_release_people);
			viewHolder.expandableTextView = (ExpandableTextView) view
					.findViewById(R.id.txt_noticecontent);
			viewHolder.gridviewsss = (GridView) view
					.findViewById(R.id.gridviewsss);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The marker shows when the item's getNoticeLogDtoList has entries and is hidden when that
		// list is empty.
		if (schoolNoticeModels.get(position).getNoticeLogDtoList().size() > 0) {
			viewHolder.img_updatenotice.setVisibility(View.VISIBLE);

		} else if (schoolNoticeModels.get(position).getNoticeLogDtoList()
				.size() == 0) {
			viewHolder.img_updatenotice.setVisibility(View.GONE);
		}
		// Listeners are rebound on each call with this call's position, so a recycled row reports
		// its current item.
		viewHolder.txt_noticetitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				onSelectedListener.onSelectedListener(position);
			}
		});
		viewHolder.txt_noticedata.setText("发布时间:"
				+ schoolNoticeModels.get(position).getCreatedate());
		viewHolder.txt_noticetitle.setText(schoolNoticeModels.get(position)
				.getTitle());
		viewHolder.txt_release_people.setText("发布人:"
				+ schoolNoticeModels.get(position).getFrom());
		viewHolder.expandableTextView.setText(schoolNoticeModels.get(position)
				.getContent());

		// Each binding builds a fresh image adapter for the grid from the item's URL list.
		koufenImageAdatper = new KoufenImageAdatper(context,
				schoolNoticeModels.get(position).getUrls());
		viewHolder.gridviewsss.setAdapter(koufenImageAdatper);
		viewHolder.gridviewsss.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int positions, long id) {
				// The URL list is copied into an array of the same size, and the tapped grid index
				// becomes the starting image. For 3 URLs and a tap on the second, index 1 is sent.
				enterPhotoDetailed(schoolNoticeModels.get(position).getUrls().toArray(new String[schoolNoticeModels.get(position).getUrls().size()]), positions);
			}
		});
		return view;
	}

	class ViewHolder {
		private TextView txt_noticedata;
		private ImageView img_updatenotice;
		private TextView txt_noticetitle;
		private TextView txt_release_people;
		private ExpandableTextView expandableTextView;
		private GridView gridviewsss;
		private CheckBox radio0;
		private CheckBox radio1;
		private CheckBox radio2;
	}

	/**
	 * Callback for title taps; it receives the adapter position of the tapped row.
	 */
	public interface OnSelectedListener {

		public void onSelectedListener(int position);
	}

	public OnSelectedListener onSelectedListener;

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;

	}
	
	/**
	 * Passes the URLs under "image_urls" and the start index under "image_index". The launching
	 * context is the activity given to setContent.
	 */
	protected void enterPhotoDetailed(String[] paths, int currentItem) {
        Intent intent = new Intent(context, ImagePagerZoomActivity.class);
		intent.putExtra("image_urls", paths);
		intent.putExtra("image_index", currentItem);
        context.startActivity(intent);
    }

}
