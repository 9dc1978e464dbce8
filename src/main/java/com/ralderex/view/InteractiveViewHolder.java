/*
 * Chat row holder: it looks up every view a message row may use and exposes them as public fields
 * for the adapter. One class serves the rows of both sides, so a view that a given row layout
 * lacks comes back from findViewById as null. The adapter must check for that before using such a
 * field.
 */
package com.ralderex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

/** A chat row: the watch's (viewType -1) on the left, the parent's (1) on the right. */
public class InteractiveViewHolder extends BaseViewHolder {

	/**
	 * Text views for the date, sender, read state, message body, recording length, reload prompt
	 * and SOS mark.
	 */
	public TextView tvDate, tvNickName, tvIsRead, tvMsg, tvLen, tvReload, tvSos;
	public ImageView ivHead, ivRecord;
	/**
	 * Kept as plain Views because only their visibility and clicks are needed.
	 */
	public View progress, ibResend;
	public LinearLayout llMsg, llLayoutReord;

	public InteractiveViewHolder(View itemView, int viewType, RecyclerItemClickListener clickListener,
			RecyclerItemLongClickListener longClickListener) {
		// The click and long-click wiring is handled by BaseViewHolder before the views are looked
		// up.
		super(itemView, clickListener, longClickListener);
		tvDate = (TextView) itemView.findViewById(R.id.tv_date);
		tvNickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
		tvIsRead = (TextView) itemView.findViewById(R.id.tv_is_read);
		tvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
		tvLen = (TextView) itemView.findViewById(R.id.tv_len);
		tvReload = (TextView) itemView.findViewById(R.id.tv_reload);
		tvSos = (TextView) itemView.findViewById(R.id.tv_sos);
		ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
		ivRecord = (ImageView) itemView.findViewById(R.id.iv_record);
		// The progress view and resend button are the send-state controls of the row.
		progress = itemView.findViewById(R.id.pb_progress);
		ibResend = itemView.findViewById(R.id.ib_resend);
		llMsg = (LinearLayout) itemView.findViewById(R.id.ll_msg);
		// The container for a voice message's controls, separate from llMsg, which holds the text.
		llLayoutReord = (LinearLayout) itemView.findViewById(R.id.ll_layout_record);
	}
}
