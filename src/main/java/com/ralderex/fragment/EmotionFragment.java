/*
 * Shows a grid of ten emoticon images and broadcasts the one the user taps. onCreateView rebuilds
 * two parallel lists from the symbol and drawable arrays, so index i in the grid, in emoj and in
 * data refers to the same pair. A tap sends a "getImage" broadcast carrying that pair's drawable
 * resource id and text symbol.
 */
package com.ralderex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class EmotionFragment extends Fragment {
	ArrayList<Integer> emoj = new ArrayList<Integer>();
	private GridView mGridView;
	private MyGridViewAdapter mMyAdapter;
	ArrayList<Bean_Emotion> data = new ArrayList<Bean_Emotion>();
	private View emotionLayout;
	private LayoutInflater layoutInflater;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater=inflater;
		init_data1();
		// Inflated again on every call; the view is not cached.
		emotionLayout=inflater.inflate(R.layout.fragment_emotion, null);
		mGridView = (GridView) emotionLayout.findViewById(R.id.gridView1);

		mMyAdapter = new MyGridViewAdapter();
		mGridView.setAdapter(mMyAdapter);
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 广播选中的表情图片和字符
						Intent intent=new Intent();
						intent.setAction("getImage");
						intent.putExtra("from", "Emotion");
						// image is the drawable resource id and code is the text symbol at the
						// same position; "from" marks the emoticon panel as the sender.
						intent.putExtra("image", emoj.get(position));
						intent.putExtra("code", data.get(position).code);
						getActivity().sendBroadcast(intent);
					}
				});
		return emotionLayout;
	}

	class MyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed placeholders; the adapter and the click listener
			// read the lists by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is ignored, so every call inflates a new item view.
			View view = layoutInflater.inflate(
					R.layout.item_emotion, null);
			ImageView icon = (ImageView) view
					.findViewById(R.id.imageView1);
			icon.setImageResource(emoj.get(position));

			return view;
		}
	}

	String[] charList = new String[] { "☕", "✿", "♥", "♫", "✈", "☻", "★",
			"☀", "☔", "✌" };
	int[] drawableList = new int[] { R.drawable.emoj_coffee2615,
			R.drawable.emoj_flower273f, R.drawable.emoj_heart2665,
			R.drawable.emoj_music_266b, R.drawable.emoj_plane2708,
			R.drawable.emoj_smile263b, R.drawable.emoj_start2605,
			R.drawable.emoj_sun2600, R.drawable.emoj_umbra2614,
			R.drawable.emoj_ye270c };

	private void init_data1() {
		// Cleared first so that a repeated onCreateView does not add the entries twice.
		emoj.clear();
		data.clear();
		// The loop runs over charList's length, so drawableList must be at least as long or
		// indexing throws; any extra drawables are ignored.
		for (int i = 0; i < charList.length; i++) {
			emoj.add(drawableList[i]);
			data.add(new Bean_Emotion(drawableList[i], charList[i]));
		}
	}

	class Bean_Emotion {
		int drawable;

		String code;

		public Bean_Emotion(int drawable, String code)

		{
			this.drawable = drawable;
			this.code = code;
		}

	}
}
