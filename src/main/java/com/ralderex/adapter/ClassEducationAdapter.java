/*
 * Binds a class score ranking to rows. Each row has an avatar, name, two score lines, rank and a
 * progress bar, plus category chips built from that student's point list. Every row is inflated
 * new, so nothing carries over between positions. Up to two chips sit in the first chip row and
 * the rest go into a second row. getView makes that second row visible, and hides the expander,
 * when the shared position map holds true. Tapping a chip or the detail view opens
 * EducationInfoActivity with the student's id and a category id. The activity, list, image loader,
 * options, map and delegate must all be set before the list binds.
 */
package com.ralderex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.activity.ClassEducationActivity;
import com.ralderex.activity.EducationInfoActivity;
import com.ralderex.model.ClassEducationModel;
import com.ralderex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassEducationAdapter extends BaseAdapter {

	private Activity activity;
	ArrayList<ClassEducationModel> list;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Holds expansion flags keyed by row position; getView reads them and this class never writes
	 * to the map.
	 */
	HashMap<Integer, Boolean> chWhatMap;
	/**
	 * Holds the chip count for the one-or-two case and is set just before the loop that uses it,
	 * so a value from an earlier row never reaches the loop.
	 */
	int size;
	UserSearchAdapterDelegate delegate;

	/**
	 * Returns this so setup calls can be chained with setParent.
	 */
	public ClassEducationAdapter setDelegate(UserSearchAdapterDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * No row is selectable as a whole; taps reach only the chips, the expander and the detail
	 * view, each through its own listener.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so chip containers and
		// text colours always start from the layout.
		View layout = activity.getLayoutInflater().inflate(
				R.layout.adapter_classeducation, null);
		final CircleImageView img_head = (CircleImageView) layout
				.findViewById(R.id.iv_babyrunimg);
		final TextView txt_babynames = (TextView) layout
				.findViewById(R.id.txt_babynames);
		final ProgressBar pb_progressbar = (ProgressBar) layout
				.findViewById(R.id.pb_progressbar);
		final TextView txt_babyrankings = (TextView) layout
				.findViewById(R.id.txt_babyrankings);
		final TextView txt_babyrunnum = (TextView) layout
				.findViewById(R.id.txt_babyrunnum);
		final TextView txt_educationnum = (TextView) layout
				.findViewById(R.id.txt_educationnum);

		final LinearLayout linear_search_prod = (LinearLayout) layout
				.findViewById(R.id.linear_search_prod);
		final LinearLayout linear_search_prod_two = (LinearLayout) layout
				.findViewById(R.id.linear_search_prod_two);
		RelativeLayout rl_search_all = (RelativeLayout) layout
				.findViewById(R.id.rl_search_all);
		RelativeLayout rl_search_to_shop = (RelativeLayout) layout
				.findViewById(R.id.rl_search_to_shop);
		// isShow is the map's flag for this position and decides later whether the second chip row
		// is revealed.
		ClassEducationModel classEducationModel = list.get(position);
		final Boolean isShow = chWhatMap.get(position);
		imageLoader
				.displayImage(classEducationModel.getAvatar(), img_head, options);
		txt_babynames.setText(classEducationModel.getName());
		txt_babyrunnum.setText("德育分数:" + classEducationModel.getScore() + "分");
		txt_educationnum.setText("德育积分:" + classEducationModel.getRestScore()
				+ "分");
		txt_babyrankings.setText(classEducationModel.getRank() + "");
		// The bar's range comes from each model's own maximum, so progress is the score out of
		// that value, for example 60 out of 100.
		pb_progressbar.setMax(classEducationModel.getMax());
		pb_progressbar.setProgress(classEducationModel.getScore());
		// Highlights the entry marked as the current user; other rows keep the layout colours
		// because each row is new.
		if (classEducationModel.isMe()) {
			txt_babynames.setTextColor(activity.getResources().getColor(
					R.color.class_one));
			txt_babyrunnum.setTextColor(activity.getResources().getColor(
					R.color.class_one));
			txt_educationnum.setTextColor(activity.getResources().getColor(
					R.color.class_one));
			txt_babyrankings.setTextColor(activity.getResources().getColor(
					R.color.class_one));
		}
		final ArrayList<ClassEducationModel.UserPoints> userPoints = classEducationModel
				.getUserPoints();
		// With no points, no chips are added and the expander is hidden.
		if (userPoints.size() == 0) {
			rl_search_all.setVisibility(View.GONE);
		} else {
			// One or two points all fit in the first chip row.
			if (userPoints.size() <= 2 && userPoints.size() != 0) {
				linear_search_prod.removeAllViews();
				if (userPoints.size() == 1) {
					size = 1;
				} else if (userPoints.size() == 2) {
					size = 2;
				}
				for (int i = 0; i < size; i++) {
					final ClassEducationModel.UserPoints model = userPoints
							.get(i);
					final View inflate = activity.getLayoutInflater().inflate(
							R.layout.item_classeducation, null);
					// The chip's view id stores its index into userPoints so the click listener
					// can look the entry up again; the second chip gets id 1 and opens
					// userPoints.get(1).
					inflate.setId(i);
					TextView tv_education_cade = (TextView) inflate
							.findViewById(R.id.tv_education_cade);
					TextView tv_education_potint = (TextView) inflate
							.findViewById(R.id.tv_education_potint);
					ImageView iv_education_cade = (ImageView) inflate
							.findViewById(R.id.iv_education_cade);
					tv_education_cade.setText(model.getDegreeName());
					tv_education_potint.setText(model.getScore() + "分");
					if (i % 2 == 0) {
						iv_education_cade.setBackground(activity
								.getResources().getDrawable(
										R.drawable.img_greenss));
						tv_education_cade.setTextColor(activity.getResources()
								.getColor(R.color.gray_color));
						tv_education_potint.setTextColor(activity
								.getResources()
								.getColor(R.color.gray_color));
					} else if (i % 2 == 1) {
						iv_education_cade.setBackground(activity
								.getResources().getDrawable(
										R.drawable.img_greenss));
						tv_education_cade.setTextColor(activity.getResources()
								.getColor(R.color.gray_color));
						tv_education_potint.setTextColor(activity
								.getResources().getColor(R.color.gray_color));
					}
					linear_search_prod.addView(inflate);
					// Opens the detail screen for this category with the student id, category id
					// and category name as extras.
					inflate.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = inflate.getId();
							ClassEducationModel.UserPoints model = userPoints
									.get(id);
							Intent intent = new Intent(ClassEducationAdapter.this.activity, EducationInfoActivity.class);
							intent.putExtra("studentId",model.getStudentId());
							intent.putExtra("largeDegreeId",model.getLargeDegreeId());
							intent.putExtra("name",model.getDegreeName());
							activity.startActivity(intent);
						}
					});
				}
				// Nothing overflows into the second row, so the expander is hidden.
				rl_search_all.setVisibility(View.GONE);
			} else if (userPoints.size() > 2) {
				linear_search_prod.removeAllViews();
				linear_search_prod_two.removeAllViews();
				// Fills the first row with exactly two chips, using ids 0 and 1.
				for (int i = 0; i < 2; i++) {
					final ClassEducationModel.UserPoints model = userPoints
							.get(i);
					final View inflate = activity.getLayoutInflater().inflate(
							R.layout.item_classeducation, null);
					inflate.setId(i);
					TextView tv_education_cade = (TextView) inflate
							.findViewById(R.id.tv_education_cade);
					TextView tv_education_potint = (TextView) inflate
							.findViewById(R.id.tv_education_potint);
					ImageView iv_education_cade = (ImageView) inflate
							.findViewById(R.id.iv_education_cade);
					tv_education_cade.setText(model.getDegreeName());
					tv_education_potint.setText(model.getScore() + "分");
					if (i % 2 == 0) {
						iv_education_cade.setBackground(activity
								.getResources().getDrawable(
										R.drawable.img_greenss));
						tv_education_cade.setTextColor(activity.getResources()
								.getColor(R.color.gray_color));
						tv_education_potint.setTextColor(activity
								.getResources()
								.getColor(R.color.gray_color));
					} else if (i % 2 == 1) {
						iv_education_cade.setBackground(activity
								.getResources().getDrawable(
										R.drawable.img_greenss));
						tv_education_cade.setTextColor(activity.getResources()
								.getColor(R.color.gray_color));
						tv_education_potint.setTextColor(activity
								.getResources().getColor(R.color.gray_color));
					}
					linear_search_prod.addView(inflate);
					inflate.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = inflate.getId();
							ClassEducationModel.UserPoints model = userPoints
									.get(id);
							Intent intent = new Intent(ClassEducationAdapter.this.activity, EducationInfoActivity.class);
							intent.putExtra("studentId",model.getStudentId());
							intent.putExtra("largeDegreeId",model.getLargeDegreeId());
							intent.putExtra("name",model.getDegreeName());
							activity.startActivity(intent);
						}
					});

				}
				// Ids continue from 2, so each chip's id still matches its index in userPoints
				// when it is clicked.
				for (int i = 2; i < userPoints.size(); i++) {
					final ClassEducationModel.UserPoints model = userPoints
							.get(i);
					final View inflate = activity.getLayoutInflater().inflate(
							R.layout.item_classeducation, null);
					inflate.setId(i);
					TextView tv_education_cade = (TextView) inflate
							.findViewById(R.id.tv_education_cade);
					TextView tv_education_potint = (TextView) inflate
							.findViewById(R.id.tv_education_potint);
					ImageView iv_education_cade = (ImageView) inflate
							.findViewById(R.id.iv_education_cade);
					tv_education_cade.setText(model.getDegreeName());
					tv_education_potint.setText(model.getScore() + "分");
					if (i % 2 == 0) {
						iv_education_cade.setBackground(activity
								.getResources().getDrawable(
										R.drawable.img_greenss));
						tv_education_cade.setTextColor(activity.getResources()
								.getColor(R.color.gray_color));
						tv_education_potint.setTextColor(activity
								.getResources()
								.getColor(R.color.gray_color));
					} else if (i % 2 == 1) {
						iv_education_cade.setBackground(activity
								.getResources().getDrawable(
										R.drawable.img_greenss));
						tv_education_cade.setTextColor(activity.getResources()
								.getColor(R.color.gray_color));
						tv_education_potint.setTextColor(activity
								.getResources().getColor(R.color.gray_color));
					}
					// Overflow chips go into the second row, which stays hidden unless the map's
					// flag is true.
					linear_search_prod_two.addView(inflate);
					inflate.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = inflate.getId();
							ClassEducationModel.UserPoints model = userPoints
									.get(id);
							Intent intent = new Intent(ClassEducationAdapter.this.activity, EducationInfoActivity.class);
							intent.putExtra("studentId",model.getStudentId());
							intent.putExtra("largeDegreeId",model.getLargeDegreeId());
							intent.putExtra("name",model.getDegreeName());
							activity.startActivity(intent);
						}
					});
				}

			}

		}
		// Runs after the chips are placed; an expanded row shows the second chip row and hides the
		// expander.
		if (isShow == true) {
			linear_search_prod_two.setVisibility(View.VISIBLE);
			rl_search_all.setVisibility(View.GONE);
		}

		// The expander only passes the row position to the delegate, so the delegate must be set
		// before a tap.
		rl_search_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delegate.getMapShow(position);
			}
		});
		// Opens the detail screen for the whole student, with category id 0 and no name extra,
		// unlike the chip taps.
		rl_search_to_shop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, EducationInfoActivity.class);
				intent.putExtra("studentId",list.get(position).getStudentId());
				intent.putExtra("largeDegreeId",0);
				activity.startActivity(intent);
			}
		});
		return layout;
	}

	/**
	 * Takes the concrete ClassEducationActivity but stores it as a plain Activity, used for
	 * inflating, reading resources and starting screens.
	 */
	public ClassEducationAdapter setParent(ClassEducationActivity activity) {
		this.activity = activity;
		return this;
	}

	public void setData(ArrayList<ClassEducationModel> list) {
		this.list = list;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	/**
	 * Stores the caller's map itself rather than a copy, so the caller's later changes are read on
	 * the next bind.
	 */
	public void setMap(HashMap<Integer, Boolean> chWhatMap) {
		this.chWhatMap = chWhatMap;
	}

	public class ViewHolder {
		TextView tv_search_sname;
		TextView tv_search_address;
		TextView tv_search_dis;
		ImageView img_search_pic;
		RatingBar rb_search;
		RelativeLayout rl_search_all;
		LinearLayout linear_search_prod;
		LinearLayout linear_search_prod_two;
	}

	/**
	 * Callback for the expander; getMapShow receives the position of the tapped row.
	 */
	public interface UserSearchAdapterDelegate {
		void getMapShow(int position);
	}
}
