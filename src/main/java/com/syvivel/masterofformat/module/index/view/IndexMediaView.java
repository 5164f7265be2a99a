/*
 * The media home page: a four-page ViewPager with local video, local music, my video and my music
 * lists, plus a row of tab buttons and a search entry. Tab taps go through doSwitch, which moves
 * the pager and refreshes that page's list. Page changes, by tap or swipe, reach the listener,
 * which stores currentIndex and lets doUpdateView highlight the one matching tab. The page views
 * are built once in initView, collected in pageViewList by initViewPager, and served by an adapter
 * that only attaches and detaches them. A static helper toggles a storage-permission prompt
 * layout.
 */
package com.syvivel.masterofformat.module.index.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.utils.storage.StoragePermissionUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppView;
import com.syvivel.masterofformat.module.index.popup.SearchTypePopupWindow;
import com.syvivel.masterofformat.module.index.view.media.IndexLocalMusicView;
import com.syvivel.masterofformat.module.index.view.media.IndexLocalVideoView;
import com.syvivel.masterofformat.module.index.view.media.IndexMyMusicView;
import com.syvivel.masterofformat.module.index.view.media.IndexMyVideoView;

import java.util.ArrayList;
import java.util.List;

public class IndexMediaView extends BaseAppView {
    /**
     * These constants are also positions in pageViewList, so they must match the order in which
     * initViewPager() adds the pages.
     */
    public static final int PAGE_LOCAL_VIDEO = 0;
    public static final int PAGE_LOCAL_MUSIC = 1;
    public static final int PAGE_MY_VIDEO = 2;
    public static final int PAGE_MY_MUSIC = 3;

    /**
     * Position of the selected page, written only by onPageSelected; its initial 0 matches
     * setCurrentItem(0), so the first doUpdateView highlights the local video tab.
     */
    private int currentIndex;


    // 本地视频
    private LinearLayout llyLocalVideo;
    // 本地音频
    private LinearLayout llyLocalMusic;
    // 我的视频
    private LinearLayout llyMyVideo;
    // 我的音频
    private LinearLayout llyMyMusic;
    // 分页容器
    private ViewPager viewPager;
    // 各页面视图
    private final List<View> pageViewList = new ArrayList<>();
    // 本地视频
    private IndexLocalVideoView localVideoView;
    // 本地音频
    private IndexLocalMusicView localMusicView;
    // 我的视频
    private IndexMyVideoView myVideoView;
    // 我的音频
    private IndexMyMusicView myMusicView;
    // 搜索
    private SearchTypePopupWindow searchPopupWindow;

    public IndexMediaView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_media;
    }

    @Override
    protected void initView() {
        llyLocalVideo = findView(R.id.lly_local_video, this);
        llyLocalMusic = findView(R.id.lly_local_music, this);
        llyMyVideo = findView(R.id.lly_my_video, this);
        llyMyMusic = findView(R.id.lly_my_music, this);

        viewPager = findView(R.id.viewPager);

        // All four page views are created here, before initViewPager reads their views, and kept
        // in fields so doSwitch and updateAllData can refresh them.
        localVideoView = new IndexLocalVideoView(getActivity());
        localMusicView = new IndexLocalMusicView(getActivity());
        myVideoView = new IndexMyVideoView(getActivity());
        myMusicView = new IndexMyMusicView(getActivity());

        // 搜索
        findView(R.id.lly_so, v -> {
            // The search popup is created on the first tap and reused after that.
            if(searchPopupWindow == null) {
                searchPopupWindow = new SearchTypePopupWindow(getActivity());
            }
            searchPopupWindow.showForAlpha();
        });
    }

    @Override
    protected void onCreateView() {
        // The pager is filled before doUpdateView highlights the tab for currentIndex.
        initViewPager();
        doUpdateView();
        initMusicView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_local_video:
                doSwitch(PAGE_LOCAL_VIDEO);
                break;
            case R.id.lly_local_music:
                doSwitch(PAGE_LOCAL_MUSIC);
                break;
            case R.id.lly_my_video:
                doSwitch(PAGE_MY_VIDEO);
                break;
            case R.id.lly_my_music:
                doSwitch(PAGE_MY_MUSIC);
                break;
        }
    }

    /**
     * 初始化ViewPager
     */
    public void initViewPager() {
        // The add order fixes each page's position and must stay in step with the PAGE_ constants;
        // each call appends the four views again.
        pageViewList.add(localVideoView.getView());
        pageViewList.add(localMusicView.getView());
        pageViewList.add(myVideoView.getView());
        pageViewList.add(myMusicView.getView());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for page changes made by doSwitch's setCurrentItem, so the
                // tab highlight follows the page either way.
                currentIndex = position;
                doUpdateView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Every page view is built once and kept in pageViewList. Pages are only attached to and
     * detached from the container, never recreated.
     */
    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default reports POSITION_UNCHANGED, so pages keep their positions
            // when notifyDataSetChanged is called.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            container.addView(pageViewList.get(position));
            return pageViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * 页面切换
     * @param index 索引
     */
    public void doSwitch(int index) {
        // Index should be one of the PAGE_ constants; any other value refreshes no page. For
        // example doSwitch(PAGE_MY_MUSIC) moves to page 3 and reloads only myMusicView.
        viewPager.setCurrentItem(index);

        switch (index) {
            case PAGE_LOCAL_VIDEO:
                localVideoView.doRefresh();
                break;
            case PAGE_LOCAL_MUSIC:
                localMusicView.doRefresh();
                break;
            case PAGE_MY_VIDEO:
                myVideoView.doRefresh();
                break;
            case PAGE_MY_MUSIC:
                myMusicView.doRefresh();
                break;
        }
    }

    /**
     * 更新全部数据
     */
    public void updateAllData() {
        // Refreshes every page, including ones not on screen, unlike doSwitch, which refreshes
        // only the page it moves to.
        localVideoView.doRefresh();
        localMusicView.doRefresh();
        myVideoView.doRefresh();
        myMusicView.doRefresh();
    }

    public void doUpdateView() {
        // All four tabs are cleared first so at most one stays selected; for example currentIndex
        // 1 leaves only llyLocalMusic selected, and a value outside 0 to 3 leaves none selected.
        llyLocalVideo.setSelected(false);
        llyLocalMusic.setSelected(false);
        llyMyVideo.setSelected(false);
        llyMyMusic.setSelected(false);
        switch (currentIndex) {
            case PAGE_LOCAL_VIDEO:
                llyLocalVideo.setSelected(true);
                break;
            case PAGE_LOCAL_MUSIC:
                llyLocalMusic.setSelected(true);
                break;
            case PAGE_MY_VIDEO:
                llyMyVideo.setSelected(true);
                break;
            case PAGE_MY_MUSIC:
                llyMyMusic.setSelected(true);
                break;
        }
    }

    private void initMusicView() {
    }

    public static void permissionHandler(Activity activity, LinearLayout llyPermission, TextView tvPermission) {
        // The activity must be a BaseActivity or the cast throws. When storage access is granted
        // the prompt layout is hidden; otherwise it is shown and a tap on it calls
        // StoragePermissionUtils.open.
        StoragePermissionUtils.isOutPer((BaseActivity) activity, granted -> {
            if (granted) {
                llyPermission.setVisibility(View.GONE);
            } else {
                llyPermission.setVisibility(View.VISIBLE);
                llyPermission.setOnClickListener(v -> StoragePermissionUtils.open((BaseActivity) activity));
            }
        });
    }
}
