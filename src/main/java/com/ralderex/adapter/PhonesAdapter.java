/*
 * Lists contacts as rows with a name, a phone number, a round head image and a tappable icon. The
 * data and the Activity come in through setData and setContent. A tap on a row's icon is
 * forwarded, with its position, to the listener set by setOnSelectedListeners. Rows are recycled
 * through a holder kept as the view's tag, but each bind sets a fresh click listener, so the
 * position it reports matches the row's current data.
 */
package com.ralderex.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.model.PhonesModel;
import com.ralderex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class PhonesAdapter extends BaseAdapter {

	private ArrayList<PhonesModel.list> phonesModels;
	private Activity context;
	private DisplayImageOptions options;
	/**
	 * Receives the row position of icon taps. It is read at click time, so it can be set after
	 * binding.
	 */
	public OnSelectedListeners onSelectedListeners;

	/**
	 * 将数据传递进来
	 * 
	 * @param phonesModels
	 */
	public void setData(ArrayList<PhonesModel.list> phonesModels) {
		this.phonesModels = phonesModels;
	}

	/**
	 * 将上下文等传递进来
	 * 
	 * @param context
	 */
	public void setContent(Activity context) {
		this.context = context;
		// Shared by all rows: img_head is the placeholder for loading, an empty URI and failure,
		// with memory and disk caching.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_head)
				.showImageForEmptyUri(R.drawable.img_head).showImageOnFail(R.drawable.img_head).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// Valid only after setData has been called.
		return phonesModels.size();
	}

	@Override
	public Object getItem(int position) {
		return phonesModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = (View) context.getLayoutInflater().inflate(R.layout.adapter_phones, null);
			viewHolder.txt_parents_name = (TextView) convertView.findViewById(R.id.txt_parents_name);
			viewHolder.txt_parents_phone = (TextView) convertView.findViewById(R.id.txt_parents_phone);
			viewHolder.iv_parents = (ImageView) convertView.findViewById(R.id.iv_parents);
			viewHolder.iv_parents_icon = (CircleImageView) convertView.findViewById(R.id.iv_parents_icon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txt_parents_name.setText(phonesModels.get(position).getName());
		String phone = phonesModels.get(position).getPhone();
		// Numbers longer than 11 characters are cut to their first 11. For example, a 13-character
		// string keeps characters 0 to 10.
		viewHolder.txt_parents_phone.setText(phone.length() > 11 ? phone.substring(0, 11) : phone);
		ImageLoader.getInstance().displayImage(phonesModels.get(position).getHeadimgurl(), viewHolder.iv_parents_icon,
				options);

		viewHolder.iv_parents.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSelectedListeners.onSelectedListeners(position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private CircleImageView iv_parents_icon;
		private TextView txt_parents_name, txt_parents_phone;
		private ImageView iv_parents;
	}

	public void setOnSelectedListeners(OnSelectedListeners onSelectedListeners) {
		this.onSelectedListeners = onSelectedListeners;
	}

	// 定义回调 传递参数从点击容器 --点击控件item调用
	public interface OnSelectedListeners {
		/**
		 * position is the index into the list given to setData.
		 */
		void onSelectedListeners(int position);
	}
}
