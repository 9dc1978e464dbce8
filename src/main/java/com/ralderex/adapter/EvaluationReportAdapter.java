/*
 * Feeds a two-level ExpandableListView from a list of FirstBean groups, where each group row shows
 * a name, a colour parsed from a string and an image loaded with Universal Image Loader. Each
 * child row is a new nested ExpandableListView holding a single SecondBean through
 * EvaluationReportCdAdapter. It is sized from size60dp rows once expanded, and is expanded in code
 * and kept open because tapping its header is consumed. Taps on inner children are passed to the
 * OnExpandClickListener set through setOnChildListener.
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

public class EvaluationReportAdapter extends BaseExpandableListAdapter{

	/**
	 * Shared by all getGroupView calls and overwritten on each one; it holds only the holder of
	 * the row being bound.
	 */
	ViewHolder holder = null;
	private Context mContext ;
	/**
	 * May be null: getGroupCount reports 0 then, while the other lookups index it directly.
	 */
	private ArrayList<FirstBean> mData;

	public EvaluationReportAdapter(Context context,ArrayList<FirstBean> data)
	{
		this.mContext = context;
		this.mData = data;
	}
	//返回父分组的数量
	@Override
	public int getGroupCount() {
		
		return mData != null ? mData.size() : 0 ;
	}


	  /**
     * 返回孩子数量
     * @param groupPosition ： 当前获取孩子数量的父分组的位置
     * @return
     */
	@Override
	public int getChildrenCount(int groupPosition) {
		
		// No null check on the group list or on getFirstData(); either being null throws here.
		return mData.get(groupPosition).getFirstData().size();
	}

  /**
     * 返回该分组位置的分组
     * @param groupPosition ： 该分组位置
     * @return
     */
	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	
  /**
     * 返回孩子对象
     * @param groupPosition : 当前结点的父分组位置
     * @param childPosition : 当前根据父分组位置而获取的该孩子的位置
     * @return
     */
	@Override
	public SecondBean getChild(int groupPosition, int childPosition) {
		// This SecondBean becomes the only group of the nested list built in getChildView.
		return mData.get(groupPosition).getFirstData().get(childPosition);
		
	}

	
	 /**
     * 返回父元素ID
     * @param groupPosition : 该分组位置
     * @return
     */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	
	  /**
     * 返回孩子ID
     * @param groupPosition ： 当前结点父分组位置
     * @param childPosition ： 当前结点的孩子的位置
     * @return
     */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions, so they repeat across groups; hasStableIds is false
		// accordingly.
		return childPosition;
	}

	//是否稳定
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Inflated with a null parent, so the row root's layout_* attributes are ignored.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.parent_group_item,  null);
			holder = new ViewHolder();
		
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.d_back = (RelativeLayout)convertView.findViewById(R.id.d_back);
			holder.d_pic = (ImageView)convertView.findViewById(R.id.d_pic);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mData.get(groupPosition).getDegreeName());
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
		holder.d_back.setBackgroundColor(Color.parseColor(mData.get(groupPosition).getDegreeColor()));
		// ImageLoader must be initialised with a configuration before this runs, or displayImage
		// fails.
		ImageLoader.getInstance().displayImage(mData.get(groupPosition).getDegreePicUrl(), holder.d_pic);
		
		return convertView;
	}

	
	
	//ExpandableListView嵌套 ExpandableListView 无法滑动的处理
		public ExpandableListView getExpandableListView()
		{
			// Starts one size50dp row tall; getChildView's expandGroup call replaces that height
			// with a size60dp-based one before the view is shown.
			ExpandableListView mExpandableListView = new ExpandableListView(mContext);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
	                AbsListView.LayoutParams.MATCH_PARENT,
	                (int) mContext.getResources().getDimension(R.dimen.size50dp));
			mExpandableListView.setLayoutParams(lp);
			mExpandableListView.setDividerHeight(2);
			mExpandableListView.setChildDivider(mContext.getResources().getDrawable(R.color.gray_colorsline));
			//去掉ExpanbleListView自带的分组指示箭头
			mExpandableListView.setGroupIndicator(null);
			return mExpandableListView;
		}
	

	//获取二级结点
	@Override
	public View getChildView(final int parentPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored; each bind builds a new nested list and adapter.
		final   ExpandableListView mExpandableListView = getExpandableListView();
		final   ArrayList<SecondBean> bean = new ArrayList<SecondBean>();
		final SecondBean bean1 = getChild(parentPosition, childPosition);
		bean.add(bean1);
		// The single-element list gives the nested list exactly one group; parentPosition is
		// handed to the nested adapter.
		EvaluationReportCdAdapter adapter = new EvaluationReportCdAdapter(mContext, bean, parentPosition);
		mExpandableListView.setAdapter(adapter);
		//二级结点点击后
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupIndex, int childIndex, long id) {
				if(mListener != null)
				{
					// Example: tapping inner child 1 inside outer group 0, child 3 reports
					// onclick(0, 3, 1).
					mListener.onclick(parentPosition, childPosition, childIndex);
				}
				return false;
			}
		});
		
        //二级结点展开监听
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			Log.e("xxx", ""+groupPosition+"onGroupExpand>>");
		    // Height is (inner items + 1 header row) × size60dp. Example: 2 items and size60dp at
		    // 180px give 3 × 180 = 540px.
		    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
	                AbsListView.LayoutParams.MATCH_PARENT,
	                (bean1.getSecondBean().size()+1) * (int) mContext.getResources().getDimension(R.dimen.size60dp));
			mExpandableListView.setLayoutParams(lp);
			}
		}); 
		//二级结点 关闭监听器
		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				Log.e("xxx", ""+groupPosition+">>onGroupCollapse");
				// Reverts to the one-row size60dp header height. It is only reached if the group
				// is collapsed in code, because header taps are consumed below.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		                AbsListView.LayoutParams.MATCH_PARENT,
		                (int) mContext.getResources().getDimension(R.dimen.size60dp));
				mExpandableListView.setLayoutParams(lp);
			}
		});
		//设置二级结点条目点击事件监听器
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
                Log.e("Xxx", "恭喜你,点击了"+parentPosition+"childpos>>>"+childPosition);
				// Returning true consumes the header tap, so the inner group can't be collapsed or
				// re-expanded by touch and stays as expanded below.
				return true;
			}
		});
		
		// Runs once for the single group. The listeners are already set, so onGroupExpand resizes
		// the nested list before it is returned.
		for(int i=0;i<bean.size();i++)
		{
			mExpandableListView.expandGroup(i);
		}
		
		return mExpandableListView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Outer child rows are not selectable; touches go to the nested list.
		return false;
	}
	
	
	class ViewHolder
	{
		private TextView title;
		private RelativeLayout d_back;
		private ImageView d_pic;
	}
	
	//接口回调
	OnExpandClickListener mListener;
	/**
	 * Without a listener, inner child clicks do nothing.
	 */
	public void setOnChildListener(OnExpandClickListener listener)
	{
		mListener = listener;
	}
	
	public interface OnExpandClickListener
	{
		/**
		 * Receives the outer group position, the outer child position and the tapped child index
		 * inside the nested list.
		 */
		public void onclick(int parPosition,int preposition,int cPosition);
	}

}
