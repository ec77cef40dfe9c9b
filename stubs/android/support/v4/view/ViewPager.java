/*
 * Stand-in for the Android support library v4 (com.android.support:support-v4), which no registry here serves:
 * only the members the project calls, doing the work through the framework.
 * It shows the adapter's current page; paging is by setCurrentItem.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
	private PagerAdapter adapter;
	private Object page;
	private int current;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null && page != null) {
			this.adapter.destroyItem(this, current, page);
		}
		this.adapter = adapter;
		page = null;
		current = 0;
		if (adapter.getCount() > 0) {
			page = adapter.instantiateItem(this, 0);
		}
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	public void setCurrentItem(int item) {
		if (adapter == null || item == current || item < 0 || item >= adapter.getCount()) {
			return;
		}
		adapter.destroyItem(this, current, page);
		current = item;
		page = adapter.instantiateItem(this, item);
		for (OnPageChangeListener listener : listeners) {
			listener.onPageSelected(item);
		}
	}
}
