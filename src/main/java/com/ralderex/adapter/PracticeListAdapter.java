/*
 * Binds posts into rows holding an author name and image, a description with highlighted student
 * names, an image grid and a comment list. Each bind builds a new ImageAdapter for the grid and a
 * new CommentsAdapter for the comments, so the nested rows reflect the current item. The type set
 * by setType decides whether the collect and more buttons show, and it is also passed on to the
 * comment adapter. Clicks on collect, more and comments reach the caller through three listeners,
 * which are read at click time.
 */
package com.ralderex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.model.PracticeListModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class PracticeListAdapter extends BaseAdapter {

	private static class ViewHolder {
		private TextView name, content;
		private ImageView images;
		private GridView gridView;
		private ListView commentary;

	}

	private ArrayList<PracticeListModel> data;
	private Context context;
	/**
	 * 1 shows the collect and more buttons and passes type 1 to the comments. 2 hides them. Any
	 * other value leaves button visibility as the recycled view had it and leaves the comment type
	 * unset.
	 */
	private int type;

	public PracticeListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setData(ArrayList<PracticeListModel> list) {
		// Stores the list without refreshing the view. getCount and getView need it set first.
		data = list;
	}

	/**
	 * 1 : 显示收藏和更多按钮 2 : 隐藏
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row view is inflated only when there is none to reuse; binding happens on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_item, null);
			holder = new ViewHolder();
			holder.gridView = (GridView) convertView.findViewById(R.id.gridView);
			// A transparent selector stops the grid from drawing a press highlight over the
			// images.
			holder.gridView.setSelector(new ColorDrawable(0));
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.commentary = (ListView) convertView.findViewById(R.id.commentary);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.images = (ImageView) convertView.findViewById(R.id.images);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			// The two buttons are not kept in the holder, so they are looked up on every bind.
			ImageButton more = (ImageButton) convertView.findViewById(R.id.imgButton2);
			final ImageButton button = (ImageButton) convertView.findViewById(R.id.imgButton);
			if (type == 1) {
				more.setVisibility(View.VISIBLE);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onCollecListener.onCollecListener(data.get(position));
					}

				});
				more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onSelectedListener.onSelectedListener(data.get(position));
					}
				});
				// The collected flag picks img_sc2, otherwise img_sc. Both branches set a
				// background, so a recycled row never keeps the previous item's icon.
				if (data.get(position).getCollected()) {
					button.setBackground(context.getResources().getDrawable(R.drawable.img_sc2));

				} else {
					button.setBackground(context.getResources().getDrawable(R.drawable.img_sc));

				}

			} else if (type == 2) {
				more.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
			}

			// 图片列表容器
			final ImageAdapter imageAdapter = new ImageAdapter(context, data.get(position).getImgList());

			holder.gridView.setAdapter(imageAdapter);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int positions, long arg3) {

				}
			});
			// 评论列表适配器
			CommentsAdapter cad = new CommentsAdapter();
			cad.setContent(context);
			if (type == 1) {
				cad.setType(1);
			} else if (type == 2) {
				cad.setType(2);
			}
			// Comment taps are relayed to the listener registered through
			// setOnSelectedCommentsListener.
			cad.setData(data.get(position).getCommentsDtos());
			cad.setOnSelectedCommentListener(new CommentsAdapter.OnSelectedCommentListener() {

				@Override
				public void onSelectedCommentListener(PracticeListModel.CommentsDto cDto) {
					onSelectedCommentListener.onSelectedCommentsListener(cDto);
				}
			});
			holder.commentary.setAdapter(cad);

			String studentNames = "";
			// Names are joined with commas and no trailing comma: [A, B] becomes "A,B", and an
			// empty list gives an empty string.
			for (int i = 0; i < data.get(position).getStudentNames().size(); i++) {
				if (i == data.get(position).getStudentNames().size() - 1) {
					studentNames = studentNames + data.get(position).getStudentNames().get(i);
				} else {
					studentNames = studentNames + data.get(position).getStudentNames().get(i) + ",";
				}
			}
			// 文字高亮显示;
			SpannableString ss2 = new SpannableString(data.get(position).getDescription() + " @" + studentNames);
			// The span starts one past the description, skipping the space, so it covers the @ and
			// the names. For example, "Hi" gives "Hi @A,B", colored from index 3 to 7.
			ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#46BEBE")), data.get(position).getDescription()
					.length() + 1, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.content.setText(ss2);
			holder.name.setText(data.get(position).getAddUserName());
			// The author image loads with the loader's default options.
			ImageLoader.getInstance().displayImage(data.get(position).getAddUserImg(), holder.images);

		return convertView;
	}

	public interface OnSelectedListener {
		void onSelectedListener(PracticeListModel zdtpDto);
	}

	public OnSelectedListener onSelectedListener;

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}

	public interface OnSelectedCommentsListener {
		void onSelectedCommentsListener(PracticeListModel.CommentsDto cDto);
	}

	public OnSelectedCommentsListener onSelectedCommentListener;

	public void setOnSelectedCommentsListener(OnSelectedCommentsListener onSelectedCommentListener) {
		this.onSelectedCommentListener = onSelectedCommentListener;
	}

	public interface OnCollecListener {
		void onCollecListener(PracticeListModel zdtpDto);
	}

	public OnCollecListener onCollecListener;

	public void setOnCollecListener(OnCollecListener onCollecListener) {
		this.onCollecListener = onCollecListener;
	}

}
