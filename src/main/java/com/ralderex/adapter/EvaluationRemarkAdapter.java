/*
 * Feeds a two-level ExpandableListView from a list of FirstBean groups, where each group row shows
 * a name, a background colour parsed from a colour string and an image loaded through Universal
 * Image Loader. Each child row is a freshly built nested ExpandableListView holding one
 * SecondBean, bound to an EvaluationRemarkCdAdapter. Its height is set by hand on expand and
 * collapse so the outer list gives the row enough room. Clicks on the nested list's children are
 * passed to the OnExpandClickListener registered through setOnChildListener, with the outer group,
 * outer child and inner child positions.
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

public class EvaluationRemarkAdapter extends BaseExpandableListAdapter{

	/**
	 * Instance field rather than a local, so every getGroupView call overwrites it; it only holds
	 * the holder of the row currently being bound.
	 */
	ViewHolder holder = null;
	private Context mContext ;
	/**
	 * May be null: getGroupCount then reports 0, but every other lookup indexes this list without
	 * a check.
	 */
	private ArrayList<FirstBean> mData;

	public EvaluationRemarkAdapter(Context context,ArrayList<FirstBean> data)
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
		
		// No null guard, so a null group list or a null getFirstData() list throws here. The list
		// only asks for children of groups counted by getGroupCount, so a null mData is not
		// reached through normal binding.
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
		// The same SecondBean is later wrapped on its own as the only group of the nested list in
		// getChildView.
		return mData.get(groupPosition).getFirstData().get(childPosition);
		
	}

	
	 /**
     * 返回父元素ID
     * @param groupPosition : 该分组位置
     * @return
     */
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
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
		// Child ids repeat across groups: child 0 of every group has id 0.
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
			// Inflating with a null parent means the row root's own layout_* attributes are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.parent_group_item,  null);
			holder = new ViewHolder();
		
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.txt_zp = (TextView)convertView.findViewById(R.id.txt_zp);
			// Made visible once, at inflation; recycled rows keep it, so every group row of this
			// adapter shows it.
			holder.txt_zp.setVisibility(View.VISIBLE);
			holder.d_back = (RelativeLayout)convertView.findViewById(R.id.d_back);
			holder.d_pic = (ImageView)convertView.findViewById(R.id.d_pic);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mData.get(groupPosition).getDegreeName());
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
		// group needs a valid colour such as "#RRGGBB".
		holder.d_back.setBackgroundColor(Color.parseColor(mData.get(groupPosition).getDegreeColor()));
		// ImageLoader must have been initialised with a configuration before this first use, or
		// getInstance().displayImage fails.
		ImageLoader.getInstance().displayImage(mData.get(groupPosition).getDegreePicUrl(), holder.d_pic);
		
		return convertView;
	}

	
	
	//ExpandableListView嵌套 ExpandableListView 无法滑动的处理
		public ExpandableListView getExpandableListView()
		{
			// A new nested list is created on every call and starts one size50dp row tall, which
			// fits only its group header.
			ExpandableListView mExpandableListView = new ExpandableListView(mContext);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
	                AbsListView.LayoutParams.MATCH_PARENT,
	                (int) mContext.getResources().getDimension(R.dimen.size50dp));
			mExpandableListView.setLayoutParams(lp);
			mExpandableListView.setDividerHeight(2);
			// Passing a colour resource to getDrawable yields a plain ColorDrawable used as the
			// divider between inner children.
			mExpandableListView.setChildDivider(mContext.getResources().getDrawable(R.color.gray_colorsline));
			mExpandableListView.setGroupIndicator(null);//去掉ExpanbleListView自带的分组指示箭头
			return mExpandableListView;
		}
	

	//获取二级结点
	@Override
	public View getChildView(final int parentPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored: a new nested list, data list and adapter are built each time a
		// child row is bound.
		final  ExpandableListView childListView = getExpandableListView();
		// Holds exactly one element, so the nested list always has a single group.
		final   ArrayList<SecondBean> childData = new ArrayList<SecondBean>();
		final SecondBean bean = getChild(parentPosition, childPosition);
		childData.add(bean);
		EvaluationRemarkCdAdapter adapter = new EvaluationRemarkCdAdapter(mContext, childData, parentPosition);
		childListView.setAdapter(adapter);
		//二级结点点击后 调转
		childListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupIndex, int childIndex, long id) {
				if(mListener != null)
				{
					// Example: tapping inner child 2 inside outer group 1, child 0 reports
					// onclick(1, 0, 2).
					mListener.onclick(parentPosition, childPosition, childIndex);
				}
				// Returning false leaves the click unconsumed, so the nested list's default
				// child-click handling still runs.
				return false;
			}
		});
		
        //二级结点展开监听
		childListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			    Log.e("xxx", ""+groupPosition+"onGroupExpand>>");
			    // Height counts the inner children plus one header row. Example: 3 items in
			    // getSecondBean() and size50dp at 150px give (3 + 1) × 150 = 600px.
			    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		                AbsListView.LayoutParams.MATCH_PARENT,
		                //子视图的个数也要加上
		                (int) ((bean.getSecondBean().size()+1) 
		                * (int)mContext.getResources().getDimension(R.dimen.size50dp)));
				// Replacing the layout params asks for a new layout, so the outer list grows this
				// row to the new height.
				childListView.setLayoutParams(lp);
			}
		}); 
		//二级结点 关闭监听器
		childListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				Log.e("xxx", ""+groupPosition+">>onGroupCollapse");
				// Collapsing shrinks the nested list back to the one-row header height.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		                AbsListView.LayoutParams.MATCH_PARENT,
		                (int) mContext.getResources().getDimension(R.dimen.size50dp));
				childListView.setLayoutParams(lp);
			}
		});
	//设置二级结点条目点击事件监听器
		childListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The log shows the outer positions, not the inner groupPosition. Returning false
				// lets the tap expand or collapse the inner group, which fires the two listeners
				// above.
				Log.e("Xxx", "恭喜你,点击了"+parentPosition+"childpos>>>"+childPosition);
				//return true  itemClick
				//return false  onExpandGroup and onCollapseGroup
				return false;
			}
		});
		
		// The listeners are registered first, so expandGroup here runs onGroupExpand and the row
		// already has its expanded height when it is returned.
		for(int i=0;i<childData.size();i++)
		{
			childListView.expandGroup(i);
		}
		return childListView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Outer child rows are not selectable; taps are handled inside the nested list instead.
		return false;
	}
	
	
	class ViewHolder
	{
		private TextView title;
		private TextView txt_zp;
		private RelativeLayout d_back;
		private ImageView d_pic;
	}
	
	//接口回调
	OnExpandClickListener mListener;
	/**
	 * Optional: until a listener is set, inner child clicks are dropped.
	 */
	public void setOnChildListener(OnExpandClickListener listener)
	{
		mListener = listener;
	}
	
	public interface OnExpandClickListener
	{
		/**
		 * Receives the outer group position, the outer child position and the index of the tapped
		 * child inside the nested list.
		 */
		public void onclick(int parPosition,int preposition,int cPosition);
	}

}
