// Stand-in for android.support.v4.app.FragmentPagerAdapter: only the members this project calls.
// Keeps each page's fragment once made (detached when off screen), as the support adapter does,
// through the framework's FragmentManager (a framework Fragment's getChildFragmentManager()).
package android.support.v4.app;

import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private Fragment current;

    public FragmentPagerAdapter(android.app.FragmentManager fm) {
        this.fragmentManager = new FragmentManager(fm);
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    // shows the page's fragment in the container (the ViewPager), detaching the one shown before
    public void showItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        String tag = "android:switcher:" + container.getId() + ":" + position;
        if (fragment == null) {
            fragment = fragmentManager.findFragmentByTag(tag);
        }
        if (fragment != null && fragment == current) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (current != null) {
            ft.detach(current);
        }
        if (fragment == null) {
            fragment = getItem(position);
            ft.add(container.getId(), fragment, tag);
        } else {
            ft.attach(fragment);
        }
        fragments.put(position, fragment);
        current = fragment;
        // Runs later; the support adapter's finishUpdate commits at once.
        ft.commitAllowingStateLoss();
    }
}
