package com.ralderex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** A text that shows its first lines, and all of it once tapped; a second tap folds it again. */
public class ExpandableTextView extends TextView implements View.OnClickListener {

	private static final int FOLDED_LINES = 3;
	private boolean expanded;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(FOLDED_LINES);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
	}
}
