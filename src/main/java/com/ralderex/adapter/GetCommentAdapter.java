/*
 * Shows a list of named scores as star ratings. Context, data, mode and listener come from setters
 * rather than a constructor, so setContent and setData must be called before the list is shown,
 * and until setData the list counts as empty. The user can move the stars only when isme is "1",
 * and each user change reaches the listener with the row's position.
 */
package com.ralderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralderex.model.GetCommentModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * The rated points of a feedback: each row is a name and its score in stars. In mode "1" (my own
 * feedback, main account) the stars can be changed and each change is reported; in mode "2" they
 * are read-only.
 */
public class GetCommentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GetCommentModel.CommentList> commentLists;
	/**
	 * Only "1" makes the stars editable; any other value, null included, makes them read-only.
	 */
	private String isme;
	private OnSelectedListeners onSelectedListeners;

	public interface OnSelectedListeners {
		void onSelectedListeners(int position, float rating);
	}

	public void setContent(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<GetCommentModel.CommentList> commentLists) {
		this.commentLists = commentLists;
	}

	public void setIsme(String isme) {
		this.isme = isme;
	}

	public void setOnSelectedListeners(OnSelectedListeners onSelectedListeners) {
		this.onSelectedListeners = onSelectedListeners;
	}

	@Override
	public int getCount() {
		return commentLists == null ? 0 : commentLists.size();
	}

	@Override
	public Object getItem(int position) {
		return commentLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_getcomment, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_comment_name)).setText(commentLists.get(position).getName());
		RatingBar rating = (RatingBar) convertView.findViewById(R.id.rb_comment_score);
		// Drops a recycled row's old listener first, so setting this position's rating is not
		// reported as a change to the position the row showed before.
		rating.setOnRatingBarChangeListener(null);
		rating.setRating(commentLists.get(position).getScore());
		rating.setIsIndicator(!"1".equals(isme));
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
				// The fromUser check filters out the setRating call above, so only touches reach
				// the listener.
				if (fromUser && onSelectedListeners != null) {
					onSelectedListeners.onSelectedListeners(position, value);
				}
			}
		});
		return convertView;
	}
}
