/*
 * Hosts up to two tabbed pages, a gift list and an activity list, each shown only when its module
 * switch is on. The switches are stored as 0 or 1, so their sum is the page count and giftEnabled
 * is the activity page's index. The indicator strip, tab recolouring and page-change listener
 * apply only when both pages exist. With a single page, the other tab is hidden and the strip is
 * gone.
 */
package com.galtavex.sdk.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.VisibilityUtils;

public class GiftCenterFragment extends BaseFragment {

    /**
     * 标签页
     */
    private ViewPager viewPager;

    /**
     * 礼包标签
     */
    private TextView giftTab;
    /**
     * 活动标签
     */
    private TextView activityTab;

    /**
     * 标签下标线
     */
    private View viewPagerStrip;

    /**
     * 是否启用了礼包
     */
    private int giftEnabled;
    /**
     * 是否启用了活动开关
     */
    private int activityEnabled;

    @Override
    protected final void initView(View rootView) {

        // Stored as ints rather than booleans so they can be added together and used as indices
        // below.
        giftEnabled = VisibilityUtils.isSwitchEnabled("GIFTPACKAGE_MODULAR") ? 1 : 0;
        activityEnabled = VisibilityUtils.isSwitchEnabled("ACTIVITY_MODULAR") ? 1 : 0;

        viewPager = findViewByName(rootView, "viewPager");
        viewPagerStrip = findViewByName(rootView, "viewPagerStrip");

        // The strip only slides between two tabs, so it is hidden whenever fewer than two pages
        // are enabled.
        if (giftEnabled + activityEnabled != 2) {
            viewPagerStrip.setVisibility(View.GONE);
        }

        giftTab = findViewByName(rootView, "tabGift");
        giftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        // The gift tab is hidden when gifts are off. When gifts are the only page, it is drawn in
        // kw_color_666666 instead.
        if (giftEnabled == 0) {
            giftTab.setVisibility(View.GONE);
        } else if (activityEnabled == 0) {
            giftTab.setTextColor(ResourceUtils.getColorStateList(ResourceUtils.getColor(getContext(), "kw_color_666666")));
        }

        activityTab = findViewByName(rootView, "tabActivity");
        activityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The activity page index equals giftEnabled: 1 when the gift page comes before
                // it, 0 when it is the only page.
                viewPager.setCurrentItem(giftEnabled);
            }
        });

        if (activityEnabled == 0) {
            activityTab.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public final int getCount() {
                // The sum of the two flags gives 2, 1 or 0 pages.
                return giftEnabled + activityEnabled;
            }

            @Override
            public final Fragment getItem(int position) {
                // Position 0 is the gift list only when gifts are enabled. Every other case,
                // including position 0 with gifts off, is the activity list.
                if (position == 0) {
                    if (giftEnabled == 1) {
                        return new GiftListFragment();
                    }
                }
                return new ActivityListFragment();
            }
        });

        // The listener is attached only when there are two pages, where tab recolouring and strip
        // movement apply.
        if (giftEnabled + activityEnabled == 2) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    Logger.log("GiftCenterFragment", "onPageScrolled() called with: " +
                            "position = [" + position + "], positionOffset = [" + positionOffset + "], positionOffsetPixels = [" + positionOffsetPixels + "]");
                    if (position == 0) {
                        // The strip moves only while leaving page 0, by half the pixel offset. For
                        // example, a 1080-pixel page scrolled fully shifts the strip 540 pixels.
                        viewPagerStrip.setTranslationX(positionOffsetPixels / 2f);
                    }
                }

                @Override
                public final void onPageSelected(int position) {
                    // The selected tab gets kw_primary_color and the other tab gets
                    // kw_color_666666.
                    if (position == 0) {
                        giftTab.setTextColor(ResourceUtils.getColorStateList(ResourceUtils.getColor(getContext(), "kw_primary_color")));
                        activityTab.setTextColor(ResourceUtils.getColorStateList(ResourceUtils.getColor(getContext(), "kw_color_666666")));
                    } else {
                        activityTab.setTextColor(ResourceUtils.getColorStateList(ResourceUtils.getColor(getContext(), "kw_primary_color")));
                        giftTab.setTextColor(ResourceUtils.getColorStateList(ResourceUtils.getColor(getContext(), "kw_color_666666")));
                    }
                }

                @Override
                public final void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_fragment_gift_center");
    }

    @Override
    protected final String getPageName() {
        return "GiftCenterFragment";
    }
}
