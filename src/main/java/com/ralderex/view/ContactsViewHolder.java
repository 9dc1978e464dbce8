/*
 * Phonebook row holder: it looks up the row's views once and exposes them as public fields for the
 * adapter to fill.
 */
package com.ralderex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

/** A phonebook row: the member's picture, relation, number, group heading and edit action. */
public class ContactsViewHolder extends BaseViewHolder {

	/**
	 * Public so the adapter can set the picture directly when it binds the row.
	 */
	public ImageView ivHeadImg;
	public TextView tvName, tvEdit, tvGroup, tvPhoneNum;
	public View layoutItem;

	public ContactsViewHolder(View itemView, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
		super(itemView, clickListener, longClickListener);
		// The lookups run once per holder, not on each bind; an id missing from the inflated
		// layout leaves its field null.
		ivHeadImg = (ImageView) itemView.findViewById(R.id.iv_head);
		tvName = (TextView) itemView.findViewById(R.id.tv_name);
		tvEdit = (TextView) itemView.findViewById(R.id.tv_edit);
		tvGroup = (TextView) itemView.findViewById(R.id.tv_group);
		tvPhoneNum = (TextView) itemView.findViewById(R.id.tv_phone_num);
		// Kept as a plain View, since only its generic view behaviour is needed here.
		layoutItem = itemView.findViewById(R.id.layout_item);
	}
}
