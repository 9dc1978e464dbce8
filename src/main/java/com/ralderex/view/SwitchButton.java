/*
 * A checkbox under another name: it adds only the two constructors, so all behaviour comes from
 * CheckBox.
 */
package com.ralderex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** An on/off switch. */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
