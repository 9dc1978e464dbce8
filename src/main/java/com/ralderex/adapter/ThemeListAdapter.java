/*
 * Shows themes with their name, date range and picture, and opens PracticeListActivity for the
 * tapped one. Context, data, type and student come from setters. setContent and setData must be
 * called before the list is shown, because getCount reads the list directly. The type and student
 * are passed on unchanged as extras together with the tapped theme.
 */
package com.ralderex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.activity.PracticeListActivity;
import com.ralderex.model.GetStudentInfoModel;
import com.ralderex.model.ThemeListModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * 活动主题列表 (type 1) or 我的收藏 (type 2): a tap opens the theme's practices, or the practices
 * collected under it.
 */
public class ThemeListAdapter extends BaseAdapter {

	private Context context;
	private int type;
	private ArrayList<ThemeListModel> themes;
	private GetStudentInfoModel student;

	public void setContent(Context context) {
		this.context = context;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setData(ArrayList<ThemeListModel> themes) {
		this.themes = themes;
	}

	public void setStudent(GetStudentInfoModel student) {
		this.student = student;
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_theme_list, null);
		}
		ThemeListModel theme = themes.get(position);
		((TextView) convertView.findViewById(R.id.theme_name)).setText(theme.getThemeName());
		((TextView) convertView.findViewById(R.id.theme_date)).setText(theme.getBeginDate() + "至" + theme.getEndDate());
		ImageLoader.getInstance().displayImage(theme.getThemeRelatePicPath(), (ImageView) convertView.findViewById(R.id.theme_pic));
		// The listener is set again on every call, so a recycled row opens the theme at its
		// current position, not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PracticeListActivity.class);
				// PracticeListActivity has to read these three extras under the same keys:
				// themeListInfo, studentInfo and type.
				intent.putExtra("themeListInfo", themes.get(position));
				intent.putExtra("studentInfo", student);
				intent.putExtra("type", type);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
