/*
 * Shows students as rows with a head image, a name, and the school plus class. setData supplies
 * the list, and setContent supplies the Activity and the image options. Both must be called before
 * the list asks for rows, since getCount and getView read them. Neither setter refreshes the view.
 */
package com.ralderex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.model.GetStudentListModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class ManageBabysAdapter extends BaseAdapter {

	private ArrayList<GetStudentListModel> managebabysModels;
	private Activity context;
	private DisplayImageOptions options;

	/**
	 * 将数据传递进来
	 * 
	 * @param managebabysModel
	 */
	public void setData(ArrayList<GetStudentListModel> managebabysModel) {
		this.managebabysModels = managebabysModel;
	}

	/**
	 * 将上下文等传递进来
	 * 
	 * @param context
	 */
	public void setContent(Activity context) {
		this.context = context;
		// Rows show img_head while loading, for a missing URI and on failure. Images are cached in
		// memory and on disk as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_head)
				.showImageForEmptyUri(R.drawable.img_head).showImageOnFail(R.drawable.img_head).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// Needs setData to have been called first. The count tracks the list's current size.
		return managebabysModels.size();
	}

	@Override
	public Object getItem(int position) {
		return managebabysModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			// Inflated with the Activity's inflater and no parent. Recycled views reuse the holder
			// kept as their tag.
			convertView = (View) context.getLayoutInflater().inflate(R.layout.adapter_managebabys, null);
			viewHolder.txt_circle_name = (TextView) convertView.findViewById(R.id.txt_circle_name);
			viewHolder.txt_circle_school = (TextView) convertView.findViewById(R.id.txt_circle_school);
			viewHolder.iv_circle_icon = (ImageView) convertView.findViewById(R.id.iv_circle_icon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(managebabysModels.get(position).getStudentHeadimg(),
				viewHolder.iv_circle_icon, options);
		viewHolder.txt_circle_name.setText(managebabysModels.get(position).getStudentName());
		// The school and class names are joined by three backspace characters.
		viewHolder.txt_circle_school.setText(managebabysModels.get(position).getStudentSchoolName()+"\b\b\b"+managebabysModels.get(position).getStudentClassName());

		return convertView;
	}

	class ViewHolder {
		private ImageView iv_circle_icon;
		private TextView txt_circle_name, txt_circle_school;
	}
}
