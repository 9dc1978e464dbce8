/*
 * Binds member entries to RecyclerView rows of a contact list in one of two modes chosen by
 * setItemViewType. Mode 0 shows a phone label and an edit action; mode 1 shows a delete action and
 * an invite-list header. Each bind picks a head icon from the relation text and decorates the name
 * according to the entry's flag. On the first editable entry it also shows a group header that
 * counts editable entries against a limit. Tapping the action on an editable row opens
 * ContactListActivity's edit dialog for that entry.
 */
package com.ralderex.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralderex.activity.ContactListActivity;
import com.ralderex.activity.MemberActivity;
import com.ralderex.utils.MemberBean;
import com.ralderex.view.BaseViewHolder;
import com.ralderex.view.ContactsViewHolder;
import com.zendatro.oauth.MiscUtil;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder>{

	private ArrayList<MemberBean> mList;
	private BaseViewHolder.RecyclerItemLongClickListener mClickLongListener;

	private int itemViewType = 0;
	/**
	 * Used only by the group header, whose count is the list size minus unWhiteSize, shown over
	 * limit. Setting these values does not redraw rows.
	 */
	private int unWhiteSize, limit;
	private Activity activity;

	public ContactsAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	public void setList(ArrayList<MemberBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	public void setUnWhiteSize(int unWhiteSize, int limit) {
		this.limit = limit;
		this.unWhiteSize = unWhiteSize;
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public void onBindViewHolder(final ContactsViewHolder vh, final int position) {
		MemberBean bean = mList.get(position);
		String relation = bean.getRelation();
		boolean canEdit = bean.isCanEdit();
		String account = bean.getAccount();
		int flag = bean.getFlag();

		// Relation text containing either of the first two characters gets icon_dad, either of the
		// next two gets icon_mon, and anything else gets the default icon.
		if (relation.contains("爸") || relation.contains("爹"))
			vh.ivHeadImg.setImageResource(R.drawable.icon_dad);
		else if (relation.contains("妈") || relation.contains("娘"))
			vh.ivHeadImg.setImageResource(R.drawable.icon_mon);
		else
			vh.ivHeadImg.setImageResource(R.drawable.icon_default_relation);

		Log.e("position:" + position, "relation:" + relation + " flag:" + flag);

		// In mode 1, flags 0, 2 and 1 each wrap the relation in a different label. In mode 0, only
		// flags 0 and 2 add a prefix, and other flags leave the relation as it is.
		if (itemViewType == 1) {
			if (flag == 0) {
				relation = "我(" + relation + ")";
			} else if (flag == 2) {
				relation = "我(" + relation + ")主帐号";
			} else if (flag == 1) {
				relation = "主帐号(" + relation + ")";
			}
		} else {
			if (flag == 0 || flag == 2) {// 我本机
				relation = "(我)" + relation;
			}
		}

		//显示备注名称...
		vh.tvName.setText(relation);
		
		account = MiscUtil.getNumber(account);
		
		if (itemViewType == 0) {
			account = "电话:" + account;
			vh.tvEdit.setText(R.string.edit);
		} else {
			vh.tvEdit.setText(R.string.delete);
		}
		
		// Hidden first on every bind because holders are reused; only the first editable row shows
		// it again.
		vh.tvGroup.setVisibility(View.GONE);
		vh.tvPhoneNum.setText(account);
		
		if (canEdit) {
			// 第一个可编辑项上显示分组标题
			if(position == 0 || !mList.get(position - 1).isCanEdit()) {
				vh.tvGroup.setVisibility(View.VISIBLE);
				String str = "自定义白名单";
				if(itemViewType == 1) {
					str = "邀请列表";
				}
				// For example, 8 entries with unWhiteSize 3 and limit 10 show "(5/10)" after the
				// title.
				vh.tvGroup.setText(str + "(" + (mList.size() - unWhiteSize) + "/" + limit + ")");
			}
			vh.tvEdit.setVisibility(View.VISIBLE);
			doEdite(position, vh.tvEdit);
			vh.layoutItem.setBackgroundResource(R.drawable.bg_item_1);
		} else {
			vh.tvEdit.setVisibility(View.GONE);
			vh.layoutItem.setBackgroundResource(R.drawable.bg_item_1_nomal);
		}
	}
	
	private void doEdite(final int position, TextView tvEdit) {
		tvEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Looks up the entry at tap time, using the position captured when the row was
				// bound.
				MemberBean memberBean = mList.get(position);
				
				if(activity instanceof ContactListActivity) {
					((ContactListActivity) activity).showEditMembersDialog("修改", memberBean, position);
				}
				
				if(activity instanceof MemberActivity) {
				}
				
			}
		});
	}

	@Override
	public ContactsViewHolder onCreateViewHolder(ViewGroup vg, int type) {
		Context context = vg.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.item_contact,
				vg, false);
		// The long-click listener is read here, so a listener set later reaches only holders
		// created after that point.
		ContactsViewHolder viewHolder = new ContactsViewHolder(view, null,
				mClickLongListener);
		return viewHolder;
	}

	public void setOnItemLongClickListener(
			BaseViewHolder.RecyclerItemLongClickListener listener) {
		this.mClickLongListener = listener;
	}

	public void setItemViewType(int type) {
		this.itemViewType = type;
	}
	
}
