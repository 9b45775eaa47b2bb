/*
 * Shows the home screen as a vertical pager of the fragments held by LaunchConfig's home items,
 * with a tab strip built from those items' views. onViewCreated moves the item views and any extra
 * main-layout views into this layout, builds the pager from the items that have a fragment, then
 * links tabs and pages both ways: tab changes and tab-id or tab-index events from LaunchEventModel
 * move the pager, and page selections update LaunchConfig's current index and the selected tab.
 * The model comes from LaunchStoreOwner.INSTANCE rather than this fragment, so the state values
 * set here (5 on view creation, 7 on resume, 6 on destroy) reach observers outside this fragment.
 * Page indexes differ from home-item indexes whenever an item has no fragment, so the code
 * converts between them by fragment identity.
 */
package cn.dalroro.university.lib.launch.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.dalroro.tv.view.VerticalViewPager;
import cn.dalroro.tv.widget.TabLayout;
import cn.dalroro.university.lib.launch.HomeItem;
import cn.dalroro.university.lib.launch.ItemShowComplete;
import cn.dalroro.university.lib.launch.LaunchConfig;
import cn.dalroro.university.lib.launch.LaunchEventModel;
import cn.dalroro.university.lib.launch.LaunchStoreOwner;
import cn.dalroro.university.lib.launch.dot.LaunchDot;
import cn.dalroro.university.sdk.launch.R;

import com.evmeto.module.base.SoraFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends SoraFragment {

    public ConstraintLayout mainLayout;

    public VerticalViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Pages in home-item order, holding only items whose fragment is non-null; null until
     * setupViewPager runs, and rebuilt on every onViewCreated.
     */
    public List<Fragment> fragments;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    @Override
    public String getPageName() {
        return HomeFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new ViewModelProvider(LaunchStoreOwner.INSTANCE).get(LaunchEventModel.class).getHomeFragmentState().setValue(6);
    }

    @Override
    public void onResume() {
        super.onResume();
        new ViewModelProvider(LaunchStoreOwner.INSTANCE).get(LaunchEventModel.class).getHomeFragmentState().setValue(7);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.home_viewpager);
        viewPager.setOffscreenPageLimit(5);
        this.mainLayout = view.findViewById(R.id.home_main_layout);
        this.tabLayout = view.findViewById(R.id.tab_layout);

        // Order matters: tabs are added in home-item order before the pager is built, and both run
        // before the listeners below, which read fragments and the tab children.
        addTabViews();
        setupViewPager();
        // A new adapter starts on page 0, so the current index is reset to match.
        LaunchConfig.INSTANCE.setCurrentIndex(0);
        LaunchEventModel launchEventModel = new ViewModelProvider(LaunchStoreOwner.INSTANCE).get(LaunchEventModel.class);
        launchEventModel.getHomeFragmentState().setValue(5);
        // Observing with the view's lifecycle stops delivery once the view is destroyed; a new
        // observer is registered each time the view is recreated.
        launchEventModel.getOnSelectTabId().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            public void selectMatchingTab(Integer id) {
                for (HomeItem homeItem : LaunchConfig.INSTANCE.getHomeItems()) {
                    // Every item is checked, so each item whose view has this id moves the pager
                    // and reports a click. Example: items A (no fragment), B, C give pages [B, C];
                    // C's tab id selects page 1.
                    if (homeItem.getView().getId() == id && homeItem.getFragment() != null && fragments != null && viewPager != null) {
                        viewPager.setCurrentItem(fragments.indexOf(homeItem.getFragment()), false);
                        LaunchDot.reportTabClick(homeItem.getText());
                    }
                }

            }

            @Override
            public void onChanged(Integer id) {
                selectMatchingTab(id);
            }
        });
        // The value is used as a page index directly, not converted from a home-item index.
        launchEventModel.getOnSelectTabIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            public void selectPage(Integer index) {
                viewPager.setCurrentItem(index, false);
            }

            @Override
            public void onChanged(Integer index) {
                selectPage(index);
            }
        });
        launchEventModel.getItemOnShowChange().setValue(new ItemShowComplete(getActivity()));
        tabLayout.setOnTabChangeListener(new TabLayout.OnTabChangeListener() {
            @Override
            public void onTabChanged(int position, View view) {
                // The tab position is a home-item index. It is mapped to the page of that item's
                // fragment, because setupViewPager leaves out items whose fragment is null.
                Fragment fragment = LaunchConfig.INSTANCE.getHomeItems().get(position).getFragment();
                if (fragment != null) {
                    viewPager.setCurrentItem(fragments.indexOf(fragment), false);
                }
            }
        });
        viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: items A (no fragment), B, C give pages [B, C]; page 1 holds C, so the
                // index is 2.
                int index = homeItemIndexOf(position);
                LaunchConfig.INSTANCE.setCurrentIndex(index);
                // The home-item index is used as the tab's child index, which relies on tabs having
                // been added in home-item order.
                tabLayout.selectTab(tabLayout.getChildAt(index));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * With zero or one home item, neither tabs nor main-layout views are added. Each view is
     * detached from its previous parent first, because Android refuses to add a view that already
     * has a parent.
     */
    private void addTabViews() {
        ArrayList<HomeItem> list = LaunchConfig.INSTANCE.getHomeItems();
        if (list.size() <= 1) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            View view = list.get(i).getView();
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            this.tabLayout.addView(view);
        }
        for (View view : LaunchConfig.INSTANCE.getMainLayoutViews()) {
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mainLayout.addView(view);
        }
    }

    /**
     * Matches by reference, not equals; if no item holds the page's fragment, the page number is
     * returned unchanged.
     */
    private int homeItemIndexOf(int page) {
        Fragment fragment = fragments.get(page);
        ArrayList<HomeItem> list = LaunchConfig.INSTANCE.getHomeItems();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFragment() == fragment) {
                return i;
            }
        }
        return page;
    }

    private void setupViewPager() {
        fragments = new ArrayList<>();
        for (HomeItem item : LaunchConfig.INSTANCE.getHomeItems()) {
            if (item.getFragment() != null) {
                fragments.add(item.getFragment());
            }
        }
        // The child fragment manager ties the pages' lifecycle to this fragment.
        HomePagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

}
