// Stand-in for android.support.v4.view.ViewPager: only the members this project calls.
// Shows the adapter's current page (its fragment) in a FrameLayout; page changes come from
// setCurrentItem and are told to the OnPageChangeListeners.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private int currentItem;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null && adapter.getCount() > 0) {
            // Only one page exists; the support pager keeps neighbours too.
            adapter.showItem(this, 0);
        }
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        adapter.showItem(this, item);
        // The support pager calls onPageSelected before scrolling.
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            // the page left of the new one has scrolled fully away (none when the first page is shown)
            listener.onPageScrolled(item > 0 ? item - 1 : 0, item > 0 ? 1f : 0f, item > 0 ? getWidth() : 0);
            listener.onPageSelected(item);
            listener.onPageScrollStateChanged(0);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
