/*
 * Word-list row holder: it looks up the row's text, image, sound and selection views once and
 * exposes them as public fields. The adapter fills these fields for each word it binds.
 */
package com.ralderex.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

/** A word row: the word, its symbol and meaning, its picture, its sound, and the push state. */
public class LearningViewHolder extends BaseViewHolder {

	public TextView tvPushed, tvWord, tvSymbol, tvMeans;
	/**
	 * The check area and the image-loading spinner are held as plain Views, since only their
	 * visibility and clicks are needed.
	 */
	public View checkView, pbImgLoading;
	public ImageView ivRecord, ivLearnImage;
	/**
	 * The CheckBox holds the row's selected state.
	 */
	public CheckBox cbChoice;

	public LearningViewHolder(View itemView, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
		super(itemView, clickListener, longClickListener);
		tvPushed = (TextView) itemView.findViewById(R.id.tv_pushed);
		tvWord = (TextView) itemView.findViewById(R.id.tv_word);
		tvSymbol = (TextView) itemView.findViewById(R.id.tv_symbol);
		tvMeans = (TextView) itemView.findViewById(R.id.tv_mean);
		checkView = itemView.findViewById(R.id.ll_check);
		ivRecord = (ImageView) itemView.findViewById(R.id.iv_record);
		ivLearnImage = (ImageView) itemView.findViewById(R.id.iv_img);
		pbImgLoading = itemView.findViewById(R.id.pb_progress);
		// Any id missing from the inflated row leaves its field null, so the adapter must check
		// before using it.
		cbChoice = (CheckBox) itemView.findViewById(R.id.cb_choice);
	}
}
