/*
 * Base holder for RecyclerView rows. It takes optional click and long-click listeners, wires only
 * those that are given to the item view, and forwards each event with the row's adapter position.
 * Subclasses add their own view lookups on top of this.
 */
package com.ralderex.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A row that reports its clicks and long clicks with its position. */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

	public interface RecyclerItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface RecyclerItemLongClickListener {
		void onItemLongClick(View view, int position);
	}

	private final RecyclerItemClickListener clickListener;
	private final RecyclerItemLongClickListener longClickListener;

	public BaseViewHolder(View itemView, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
		super(itemView);
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		// Listeners are attached only when they are non-null, so onClick and onLongClick are only
		// reached when their listener exists.
		if (clickListener != null) {
			itemView.setOnClickListener(this);
		}
		if (longClickListener != null) {
			itemView.setOnLongClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// getAdapterPosition gives the row's current place in the adapter, which can differ from
		// the position it was bound at.
		clickListener.onItemClick(v, getAdapterPosition());
	}

	@Override
	public boolean onLongClick(View v) {
		longClickListener.onItemLongClick(v, getAdapterPosition());
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
