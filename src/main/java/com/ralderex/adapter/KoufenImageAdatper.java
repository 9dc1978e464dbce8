/*
 * Feeds a grid or list with image URLs. Each row inflates item_koufen_image, keeps its ImageView
 * in a holder stored as the view's tag, and hands the URL at that position to the shared
 * ImageLoader. The list given to the constructor is held by reference, so getCount and getItem
 * follow later changes to it.
 */
package com.ralderex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.List;

/**
 * 扣分个性图片
 * 
 */
public class KoufenImageAdatper extends BaseAdapter {

	private Context mContext;
	private DisplayImageOptions options;
    private List<String> imageKoufen;
	public KoufenImageAdatper(Context pmContext,List<String> imageKoufen) {
		// One option set is built per adapter and reused for every row. img_head is shown while
		// loading, for an empty URI and on failure, and bitmaps are cached in memory and on disk
		// as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_head)
				.showImageForEmptyUri(R.drawable.img_head).showImageOnFail(R.drawable.img_head).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.mContext = pmContext;
		this.imageKoufen=imageKoufen;

	}

	@Override
	public int getCount() {
		return imageKoufen.size();
	}

	@Override
	public Object getItem(int position) {
		return imageKoufen.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder viewHolder;
		// Recycled views already carry their holder as tag, so only a fresh view is inflated and
		// looked up.
		if (convertView == null) {
			viewHolder = new MyGridViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_koufen_image, null);
			viewHolder.koufen_image = (ImageView) convertView.findViewById(R.id.koufen_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(imageKoufen.get(position).toString(), viewHolder.koufen_image,
				options);
		return convertView;
	}

	private static class MyGridViewHolder {
		ImageView koufen_image;

	}
}
