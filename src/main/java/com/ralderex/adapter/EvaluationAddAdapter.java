/*
 * Drives a three-level expandable list. The outer groups are the FirstBean entries, and each child
 * row is a new ExpandableListView that holds that child's SecondBean as its single group, filled
 * by EvaluationAddCdAdapter. Because the nested list sits inside another list, its height is set
 * by hand from the number of inner items each time it expands or collapses. Clicks on the
 * innermost rows go to the listener set through setOnChildListener as the outer group, outer child
 * and inner child indexes.
 */
package com.ralderex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.model.FirstBean;
import com.ralderex.model.SecondBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * 添加评价的外adapter
 */
public class EvaluationAddAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private ArrayList<FirstBean> mData;
	/**
	 * Shared field that each getGroupView call overwrites, so it refers only to the last bound
	 * header.
	 */
	ViewHolder holder = null;

	public EvaluationAddAdapter(Context context, ArrayList<FirstBean> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups; getChildrenCount and the item getters do not make
		// this check.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public int getChildrenCount(int parentPosition) {
		return mData.get(parentPosition).getFirstData().size();
	}

	@Override
	public Object getGroup(int parentPosition) {
		return mData.get(parentPosition);
	}

	@Override
	public SecondBean getChild(int parentPosition, int childPosition) {
		return mData.get(parentPosition).getFirstData().get(childPosition);
	}

	@Override
	public long getGroupId(int parentPosition) {
		return parentPosition;
	}

	@Override
	public long getChildId(int parentPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int parentPosition, boolean isExpanded,
			View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.parent_group_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.d_back = (RelativeLayout) convertView
					.findViewById(R.id.d_back);
			holder.d_pic = (ImageView) convertView.findViewById(R.id.d_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(mData.get(parentPosition).getDegreeName());
		// parseColor throws IllegalArgumentException when the degree color string is not a color
		// it recognizes.
		holder.d_back.setBackgroundColor(Color.parseColor(mData.get(
				parentPosition).getDegreeColor()));
		
		ImageLoader.getInstance().displayImage(mData.get(parentPosition).getDegreePicUrl(), holder.d_pic);
		
		
		return convertView;
	}

	public ExpandableListView getExpandableListView() {
		ExpandableListView mExpandableListView = new ExpandableListView(
				mContext);
		
		// Starts the nested list at the collapsed height of one size50dp row.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)mContext.getResources().getDimension(R.dimen.size50dp));
		mExpandableListView.setLayoutParams(lp);
		
		mExpandableListView.setDividerHeight(2);
		mExpandableListView.setChildDivider(mContext.getResources().getDrawable(R.color.gray_colorsline));
		mExpandableListView.setGroupIndicator(null);
		return mExpandableListView;
	}

	@Override
	public View getChildView(final int parentPosition, final int childPosition,
			boolean isExpanded, View view, ViewGroup viewGroup) {

		// A new nested list is built on each call; the passed-in view is ignored, so nothing is
		// recycled here.
		final ExpandableListView childListView = getExpandableListView();
		final ArrayList<SecondBean> childData = new ArrayList<SecondBean>();
		final SecondBean bean = getChild(parentPosition, childPosition);
		childData.add(bean);
		
		

		EvaluationAddCdAdapter adapter = new EvaluationAddCdAdapter(mContext,
				childData, parentPosition);
		childListView.setAdapter(adapter);

		// 子项点击交给外部监听处理
		childListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					final int groupIndex, final int childIndex, long id) {
				if (mListener != null) {
					// Passes the outer group and child positions captured when the row was built,
					// plus the inner child index; returning false leaves the click unconsumed.
					mListener.onclick(parentPosition, childPosition, childIndex);
				}
				return false;
			}
			
		});

		// 展开时按子项数量调整高度
		childListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				Log.e("xxx", groupPosition + "onGroupExpand>>");
				// Height is one header plus one row per inner item, each size50dp tall; with 3
				// items and 50dp that gives (3+1)*50 = 200dp.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
						(bean.getSecondBean().size()+1)*(int)mContext.getResources().getDimension(R.dimen.size50dp));
				
				childListView.setLayoutParams(lp);
			}
		});

		// 折叠时恢复为单行高度
		childListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				Log.e("xxx", groupPosition + ">>onGroupCollapse");
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
						(int)mContext.getResources().getDimension(R.dimen.size50dp));
				childListView.setLayoutParams(lp);
			}
		});

		childListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int Position, long id) {
				Log.e("Xxx", "恭喜你,点击了" + parentPosition + "childpos>>>"
						+ childPosition);
				return false;
			}
		});

		// childData always holds one bean, so only group 0 is expanded; the listeners are set
		// first so that this expansion already applies the taller height.
		for (int i = 0; i < childData.size(); i++) {
			childListView.expandGroup(i);
		}

		return childListView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Outer child rows are not selectable; clicks inside them are handled by the nested list's
		// own listener.
		return false;
	}

	class ViewHolder {
		private TextView title;
		private RelativeLayout d_back;
		private ImageView d_pic;
	}
	
	/**
	 * Receives the three indexes of a clicked innermost row.
	 */
	public interface OnExpandClickListener{
		public void onclick(int firstposition, int secondPosition, int thirdPosition);
	}

	/**
	 * Null until setOnChildListener is called; clicks are dropped while it stays null.
	 */
	OnExpandClickListener mListener;
	
	public void setOnChildListener(OnExpandClickListener mListener){
		this.mListener = mListener;
	}

}
