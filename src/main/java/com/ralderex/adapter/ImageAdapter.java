/*
 * Shows each picture URL of a list in a grid cell, loading it through Universal Image Loader's
 * shared instance. The list is kept by reference, so changes to it show once the adapter is
 * notified.
 */
package com.ralderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * 实践图片: a grid of a practice's picture URLs.
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> imgUrls;

	public ImageAdapter(Context context, ArrayList<String> imgUrls) {
		this.mContext = context;
		this.imgUrls = imgUrls;
	}

	@Override
	public int getCount() {
		return imgUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imgUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Cells are inflated once and then reused; each getView call only points the image
			// view at the new URL.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_koufen_image, null);
		}
		ImageLoader.getInstance().displayImage(imgUrls.get(position), (ImageView) convertView.findViewById(R.id.koufen_image));
		return convertView;
	}
}
