/*
 * Builds one row of the update dialog's list in code. The row has a black label that takes the
 * leftover width and a button on its right whose text is InternationalUtil's "update" value. The
 * adapter reaches both children through the getters to set text and listeners.
 */
package com.sytadex.util.unionprotocol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListItem extends LinearLayout {

	private TextView mTextView;
	private Button mButton;
	
	public ListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent(context);
	}

	
	public ListItem(Context context) {
		super(context);
		initComponent(context);
	}

	private void initComponent(Context context) {
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		
		// With a null context no children are created, so both getters return null.
		if (context != null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1.0f;
			layoutParams.leftMargin = Util.scalePxToMachine(context, 15);
			mTextView = new TextView(context);
			mTextView.setTextColor(Color.BLACK);
			mTextView.setTextSize(18.0f);
			this.addView(mTextView, layoutParams);

			layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = Util.scalePxToMachine(context, 3);
			layoutParams.rightMargin = Util.scalePxToMachine(context, 10);
			mButton = new Button(context);
			mButton.setText(InternationalUtil.getInstance().getValue("update"));
			// Keeps the button from taking focus away from the list row.
			mButton.setFocusable(false);
			this.addView(mButton, layoutParams);
		}

	}

	public TextView getTextView() {
		return mTextView;
	}

	public Button getButton() {
		return mButton;
	}

}
