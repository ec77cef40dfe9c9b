/*
 * Subclasses GridView with only the constructor used for XML inflation and adds no behavior of its
 * own.
 */
package com.welrizo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
