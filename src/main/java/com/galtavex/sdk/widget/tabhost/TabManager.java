/*
 * Builds the tab list for a fragment tab host: the constructor fills the static name and class
 * arrays, with the home tab always at index 0. It then appends the gift, invite, open-server and
 * forum tabs in that fixed order, each only when its switch is on, advancing tabCount. The
 * overridden getters hand these arrays, the count and the content container id to TabHostBuilder.
 * createTabView inflates one tab item from a string resource name and a drawable resource name.
 */
package com.galtavex.sdk.widget.tabhost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.VisibilityUtils;
import com.galtavex.sdk.view.ForumFragment;
import com.galtavex.sdk.view.GiftCenterFragment;
import com.galtavex.sdk.view.InviteCenterFragment;
import com.galtavex.sdk.view.OpenServerFragment;
import com.galtavex.sdk.view.UserCenterFragment;

public final class TabManager extends TabHostBuilder {
    /**
     * Static, so every TabManager shares these arrays; each constructor rewrites them from index
     * 0, and slots past its own tabCount may still hold entries from an earlier instance, so only
     * the first getTabCount entries belong to this one.
     */
    private static final String[][] tabNames = new String[5][2];
    private static Class[] tabClasses = new Class[5];
    private boolean matchParent;
    /**
     * Starts at 1 because the home tab always takes index 0; with all four switches on it reaches
     * 5, which is exactly the array length.
     */
    private int tabCount = 1;

    public TabManager(StableFragmentTabHost tabHost, FragmentManager fragmentManager, Context context) {
        super(tabHost, fragmentManager, context);
        tabNames[0] = new String[]{"kw_tab_home", "kw_tab_home"};
        tabClasses[0] = UserCenterFragment.class;

        // Indexes are packed, not fixed per feature: if only the invite and forum switches are on,
        // invite lands at index 1, forum at 2, and tabCount ends at 3.
        if (VisibilityUtils.isSwitchEnabled("GIFTPACKAGE_ACTIVITY_MODULAR")) {
            tabNames[tabCount] = new String[]{"kw_tab_gift", "kw_tab_gift"};
            tabClasses[tabCount] = GiftCenterFragment.class;
            tabCount++;
        }

        if (VisibilityUtils.isSwitchEnabled("INVITATION_MODULAR")) {
            tabNames[tabCount] = new String[]{"kw_tab_invite", "kw_tab_invite"};
            tabClasses[tabCount] = InviteCenterFragment.class;
            tabCount++;
        }

        if (VisibilityUtils.isSwitchEnabled("OPEN_SERVER_MODULAR")) {
            tabNames[tabCount] = new String[]{"kw_tab_open_server", "kw_tab_open_server"};
            tabClasses[tabCount] = OpenServerFragment.class;
            tabCount++;
        }

        if (VisibilityUtils.isSwitchEnabled("DISCUSSION_MODULAR")) {
            tabClasses[tabCount] = ForumFragment.class;
            tabNames[tabCount] = new String[]{"kw_tab_forum", "kw_tab_forum"};
            tabCount++;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    protected final View createTabView(String tabId, String resPrefix) {
        View tabView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "kw_layout_tab_item"), null);
        // The flag is read when each view is created, so setMatchParent has to be called before
        // the tabs are built to affect them.
        if (matchParent) {
            tabView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView tvText = tabView.findViewById(ResourceUtils.getViewId(context, "tvTabText"));
        SimpleTabItem ivIcon = tabView.findViewById(ResourceUtils.getViewId(context, "ivTabIcon"));

        // tabId is looked up as a string resource name and resPrefix as a drawable resource name,
        // both resolved at runtime through ResourceUtils.
        tvText.setText(ResourceUtils.getString(context, tabId));
        ivIcon.setIcon(ResourceUtils.getDrawableId(context, resPrefix));

        // Installed again on the shared tabHost for every tab view created; each new empty
        // listener replaces the previous one.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public final void onTabChanged(String tabId) {
            }
        });
        return tabView;
    }

    public final void setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
    }

    @Override
    protected final Class[] getFragmentClasses() {
        return tabClasses;
    }

    @Override
    protected final String[][] getTabIds() {
        return tabNames;
    }

    @Override
    protected final int getContainerId() {
        // The fragment container is found by the view id name lay_content in the inflated layout.
        return ResourceUtils.getViewId(context, "lay_content");
    }

    @Override
    protected final int getTabCount() {
        return tabCount;
    }
}
