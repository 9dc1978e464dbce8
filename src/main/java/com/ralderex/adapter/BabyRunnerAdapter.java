/*
 * Binds a step-count ranking to rows showing each student's avatar, name, step total, two-digit
 * rank and a progress bar. Each bar's maximum is the step total of the entry ranked 1, so every
 * bar reads as a fraction of the leader's steps. Rows whose flag is "1" form their own view type
 * and are drawn in red. setData and setContent must run before the list binds.
 */
package com.ralderex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralderex.model.GetstudentStepsModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class BabyRunnerAdapter extends BaseAdapter {
	/**
	 * Two view types keep red rows from being recycled into plain rows, because getView sets the
	 * red colour but never resets it.
	 */
	private static final int TYPE_COUNT = 2;
	private ArrayList<GetstudentStepsModel> getstudentStepsModels;
	private Activity context;
	 private DisplayImageOptions options;

	public void setData(ArrayList<GetstudentStepsModel> getstudentStepsModel) {
		this.getstudentStepsModels = getstudentStepsModel;
	}

	/**
	 * Also builds the avatar display options: a placeholder image while loading and on failure,
	 * memory and disk caching, and RGB_565 bitmaps, which use two bytes per pixel.
	 */
	public void setContent(Activity context) {
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_head)
				.showImageOnFail(R.drawable.img_head).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getItemViewType(int position) {
		// Returns type 0 when the flag equals "1" and type 1 otherwise; getFlag must not return
		// null.
		return getstudentStepsModels.get(position).getFlag().equals("1") ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return getstudentStepsModels.size();
	}

	@Override
	public Object getItem(int position) {
		return getstudentStepsModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View layout = convertView;
		if (layout == null) {
			viewHolder = new ViewHolder();
			layout = context.getLayoutInflater().inflate(
					R.layout.adapter_babyruns, null);
			viewHolder.iv_babyrunimg = (ImageView) layout
					.findViewById(R.id.iv_babyrunimg);
			viewHolder.txt_babynames = (TextView) layout
					.findViewById(R.id.txt_babynames);
			viewHolder.txt_babyrunnum = (TextView) layout
					.findViewById(R.id.txt_babyrunnum);
			viewHolder.txt_babyrankings = (TextView) layout
					.findViewById(R.id.txt_babyrankings);
			viewHolder.pb_progressbar = (ProgressBar) layout
					.findViewById(R.id.pb_progressbar);
			layout.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) layout.getTag();
		}
		// Scans the whole list on every bind for the entry ranked 1. If that entry has 8000 steps
		// and this row has 2000, the bar shows a quarter. If no entry has rank 1, the bar keeps
		// its default or previously set maximum.
		for (int i = 0; i < getstudentStepsModels.size(); i++) {
			if (getstudentStepsModels.get(i).getSort()==1) {
				viewHolder.pb_progressbar.setMax(getstudentStepsModels.get(i).getStudentStep());
			}
		}
		viewHolder.txt_babynames.setText(getstudentStepsModels.get(position)
				.getStudentName());
		viewHolder.txt_babyrunnum.setText(""
				+ getstudentStepsModels.get(position).getStudentStep());
		// Ranks below 10 get a leading zero, so 3 shows as "03" and 12 shows as "12".
		if (getstudentStepsModels.get(position).getSort() < 10) {
			viewHolder.txt_babyrankings.setText("0"
					+ getstudentStepsModels.get(position).getSort());
		} else {
			viewHolder.txt_babyrankings.setText(""
					+ getstudentStepsModels.get(position).getSort());
		}
		viewHolder.pb_progressbar.setProgress(getstudentStepsModels.get(position)
				.getStudentStep());
		// Loads the avatar into the recycled image view using the options built in setContent.
		ImageLoader.getInstance().displayImage(
				getstudentStepsModels.get(position).getStudentImageUrl(),
				viewHolder.iv_babyrunimg, options);
		// Only type 0 is tinted; type 1 rows keep their layout colours, since they never share a
		// recycled view with type 0.
		int currentType=getItemViewType(position); 
		if (currentType==0) {
			viewHolder.txt_babyrankings.setTextColor(context.getResources().getColor(R.color.red));
			viewHolder.txt_babynames.setTextColor(context.getResources().getColor(R.color.red));
			viewHolder.txt_babyrunnum.setTextColor(context.getResources().getColor(R.color.red));
		}
		return layout;
	}

	class ViewHolder {
		private TextView txt_babyrankings, txt_babynames, txt_babyrunnum;
		private ImageView iv_babyrunimg;
		private ProgressBar pb_progressbar;
	}
}
