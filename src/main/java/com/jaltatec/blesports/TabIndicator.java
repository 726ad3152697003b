/*
 * Drives a three-tab bottom bar and the content it switches. The dashboard and settings tabs share
 * fragment_container: each fragment is added on first selection, then shown or hidden on later
 * switches, with the status bar restyled to match. The middle track tab changes no fragment and
 * instead starts MovementActivity for a result. Taps go through onPageSelected, which records the
 * previous tab, updates the indicator through FragmentContainerHelper and switches pages. The
 * constructor builds the bar and selects the dashboard, so the activity's layout, with
 * magic_indicator and fragment_container, must already be set.
 */
package com.jaltatec.blesports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.blesports.hband.dashboard.DashBoardFragment;
import com.jaltatec.blesports.hband.setting.SettingFragment;
import com.jaltatec.blesports.hband.track.MovementActivity;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class TabIndicator {
    /**
     * Action of the local broadcast sent whenever the dashboard tab is selected, including the
     * first time it is added.
     */
    public static final String BROADCAST_ENTER_DASHBOARD ="enter_dashboard";
    private static final int TAB_PAGES = 3;
    private FragmentContainerHelper mFragmentContainerHelper = new FragmentContainerHelper();
    private AppCompatActivity ctx;
    private DashBoardFragment boardFragment;
    private SettingFragment settingFragment;
    /**
     * The icon arrays and titles are indexed by tab position in the order dashboard, track,
     * setting, matching the INDEX constants and TAB_PAGES.
     */
    private static final int[] selectedDrawables=new int[]{R.mipmap.btn_menu_home_hl, R.mipmap.btn_menu_sport_hl, R.mipmap.btn_menu_my_hl};
    private static final int[] deselectedDrawables=new int[]{R.mipmap.btn_menu_home, R.mipmap.btn_menu_sport, R.mipmap.btn_menu_my};

    private static final int INDEX_DASHBOARD=0;
    private static final int INDEX_TRACK=1;
    private static final int INDEX_SETTING=2;

    /**
     * Both start at -1, meaning no tab; the constructor then sets selectedPage to 0 while
     * lastSelectedPage stays -1.
     */
    private int selectedPage=-1;
    private int lastSelectedPage=-1;

    public TabIndicator(AppCompatActivity ctx) {
        this.ctx=ctx;
        initMagicIndicator();
        onPageSelected(0);
    }

    public DashBoardFragment getDashBoardFragment() {
        return boardFragment;
    }

    private void onPageSelected(int position) {
        // Selecting the current tab does nothing. So while selectedPage is INDEX_TRACK, tapping
        // the track tab again launches no new activity until the selection moves elsewhere.
        if(position==selectedPage)
            return;
        lastSelectedPage=selectedPage;
        selectedPage=position;
        mFragmentContainerHelper.handlePageSelected(position);
        switchPages(position);
    }

    /**
     * Returns to the tab held before the current one. After dashboard then track (last 0, selected
     * 1), this selects 0 again and leaves last at 1. With no earlier tab, -1 is passed on,
     * switchPages matches no case, and an empty transaction is committed.
     */
    public void selectLastPage(){
        onPageSelected(lastSelectedPage);
    }

    private void moveDown(View v) {
        // Pushes the view below the status bar by setting its top margin to the status bar height.
        // The view must exist and its layout params must be margin params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.setMargins(lp.leftMargin, StatusBarUtil.getStatusBarHeight(ctx), lp.rightMargin, lp.bottomMargin);
    }

    /**
     * Each call builds one transaction that shows or adds the target fragment, hides the other
     * one, and commits at the end.
     */
    private void switchPages(int index){
        FragmentTransaction ft = ctx.getSupportFragmentManager().beginTransaction();

        if (L.isDebug) {
            L.d("index=%d, boardFragment=%s, settingFragment=%s", index, boardFragment, settingFragment);
        }
        switch(index){
            case INDEX_DASHBOARD:
                if (boardFragment == null) {
                    boardFragment = new DashBoardFragment();
                }
                if(boardFragment.isAdded()) {
                    ft.show(boardFragment);
                    StatusBarUtil.setColor(ctx, ctx.getResources().getColor(R.color.primary), 0);
                    // Runs only when the fragment is already added, because its view is needed to
                    // read and change the layout params.
                    moveDown(boardFragment.getView());
                } else {
                    ft.add(R.id.fragment_container, boardFragment);
                }
                if(settingFragment!=null && settingFragment.isAdded()) {
                    ft.hide(settingFragment);
                }
                //dash board page
                sendEnterDashboardBroadcast();
                break;
            case INDEX_TRACK:
                // No fragment changes, but selectedPage still becomes INDEX_TRACK. Result request
                // code is REQ_TRACK.
                Intent intent=new Intent(ctx, MovementActivity.class);
                ctx.startActivityForResult(intent, MainActivity.REQ_TRACK);
                break;
            case INDEX_SETTING:
                if(this.settingFragment==null){
                    settingFragment = new SettingFragment();
                }
                if(settingFragment.isAdded()) {
                    ft.show(settingFragment);
                    StatusBarUtil.setTransparentForImageViewInFragment(ctx, null);
                }
                else {
                    ft.add(R.id.fragment_container, settingFragment);
                }
                if(boardFragment!=null && boardFragment.isAdded()) {
                    if(L.isDebug)
                        L.w("boardFragment hided...");
                    ft.hide(boardFragment);
                }
                break;
        }
        if (L.isDebug) {
            L.d("after boardFragment=%s, settingFragment=%s", boardFragment, settingFragment);
        }
        // Allowing state loss keeps the commit from throwing after the activity has saved its
        // state. The change may then be missing when that state is restored.
        ft.commitAllowingStateLoss();
    }

    private void sendEnterDashboardBroadcast() {
        Intent intent=new Intent(BROADCAST_ENTER_DASHBOARD);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    private static final int[] titles=new int[]{R.string.home,R.string.sports,R.string.my};
    private void initMagicIndicator() {
        MagicIndicator magicIndicator = ctx.findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundResource(R.drawable.koomii_tab_bg);
        CommonNavigator commonNavigator = new CommonNavigator(ctx);
        // Adjust mode spreads the tabs evenly across the bar width. Reselect-on-layout reapplies
        // the current selection when the navigator lays out, so the tab styling stays in step.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setReselectWhenLayout(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return TAB_PAGES;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);

                //加载TabItem布局
                View customLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout, null);
                final ImageView imageView = customLayout.findViewById(R.id.title_img);
                final TextView titleText = customLayout.findViewById(R.id.tv_title);
                titleText.setText(titles[index]);
                // Every tab starts in the gray, deselected look. The selection callbacks below
                // switch it to the primary color and the highlighted icon.
                setDeselectedDrawable(imageView, index);

                commonPagerTitleView.setContentView(customLayout);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setTextColor(ctx.getResources().getColor(R.color.primary));
                        setSelectedDrawable(imageView, index);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(Color.parseColor("#787878"));
                        setDeselectedDrawable(imageView, index);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        if (L.isDebug) {
                            L.v("enter: index=%d, totalCount=%d, enterPercent=%f, letfToRight=%s", index, totalCount, enterPercent, leftToRight);
                        }
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps go through onPageSelected, so the indicator state, the fragments
                        // and lastSelectedPage all update together.
                        onPageSelected(index);
                    }
                });

                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is drawn; selection shows only through the title color and icon
                // changes.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        mFragmentContainerHelper.attachMagicIndicator(magicIndicator);
    }

    private void setSelectedDrawable(ImageView imageView, int index) {
        imageView.setImageResource(selectedDrawables[index]);
    }

    private void setDeselectedDrawable(ImageView imageView, int index) {
        imageView.setImageResource(deselectedDrawables[index]);
    }
}
