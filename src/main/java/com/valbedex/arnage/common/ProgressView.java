/*
 * A RelativeLayout holding one indeterminate ProgressBar at its wrapped size, centred by a
 * CENTER_IN_PARENT rule, so the spinner stays in the middle however the layout is sized.
 */
package com.valbedex.arnage.common;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressView extends RelativeLayout
{
	ProgressBar mProgressBar;

	public ProgressView(Context context)
	{
		super(context);

		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);

		RelativeLayout.LayoutParams mProgressBarlayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mProgressBarlayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mProgressBar, mProgressBarlayout);
	}

}
