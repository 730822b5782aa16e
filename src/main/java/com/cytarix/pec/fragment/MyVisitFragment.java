/*
 * Shows visit tasks for today, tomorrow and yesterday as three ViewPager pages, each a
 * VisitItemFragment, with a tab row, a cursor image under the tabs and a search box. Page
 * selection, search text and outside onRefresh calls all become Handler messages whose what is the
 * page index and whose obj is the search text. handleMessage maps pages 0, 1 and 2 to day offsets
 * 0, 1 and -1 and passes the result of getVisitInfo to the matching page. getVisitInfo runs the
 * ManagerDB query through VisitCallable on a pool thread, but the caller waits for it to finish.
 * mCurrentPager stays -1 until the first page selection, and several paths treat -1 as page 0.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 拜访计划类
 * 
 * @package com.cytarix.pec.fragment
 * @fileName MyVisitFragment.java
 */
public class MyVisitFragment extends AbstractBaseFragment implements View.OnClickListener {
    
    /**
     * Pages in ViewPager order: index 0 is today, 1 is tomorrow and 2 is yesterday. The adapter
     * reads its size and items straight from this list.
     */
    private List<Fragment> mFragmentList;
    
    private FragmentPagerAdapter mFragmentAdapter;
    
    /**
     * Index of the selected page, or -1 before onPageSelected first runs. It is also the what of
     * search messages, so it decides which page a search refreshes.
     */
    private int mCurrentPager;
    
    private ViewPager mViewPager;
    
    private TextView mTabToday, mTabTomorrow, mTabYesterday;
    
    // 搜索框
    private ClearableEditText mEditSearch;
    
    /**
     * Cursor under the tabs; its x comes from the image matrix set in initIndicator plus the
     * animation in markSelectTab.
     */
    private ImageView mSelectImage;
    
    private int mBitmapWidth;// 选取图片宽度
    
    /**
     * Left margin that centres the cursor within one third of the screen width.
     */
    private int mOffset = 0;// 图片偏移量
    
    // Fragment视图
    private VisitItemFragment mVisitToday, mVisitTomorrow, mVisitYesterday;
    
    // DB管理
    private ManagerDB mDB;
    
    /**
     * 是否触发输入搜索
     */
    private boolean mIsValueSearch;
    
    /**
     * 页码监听
     */
    public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            // Each case sends a message whose what is the page index and whose obj is an empty
            // string, so the newly shown page reloads unfiltered. A position outside 0 to 2 sends
            // nothing.
            switch (position) {
                case 0: {
                    Message msg = handler.obtainMessage(position, "");
                    handler.sendMessage(msg);
                    break;
                }
                case 1: {
                    Message msg = handler.obtainMessage(position, "");
                    handler.sendMessage(msg);
                    break;
                }
                case 2: {
                    Message msg = handler.obtainMessage(position, "");
                    handler.sendMessage(msg);
                    break;
                }
            }
            
            // Only a real page change clears the box; reselecting the same page keeps its text. If
            // clearing the box reaches onProvider, the false flag makes it flip back to true
            // without searching, so the page just loaded is not queried a second time.
            if (mCurrentPager != position) {
                mEditSearch.setText("");
                mIsValueSearch = false;// 切换窗口时防止触发搜索
            }
            mCurrentPager = position;
            markSelectTab();
            
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Before any page is selected, every scroll callback asks for an unfiltered reload of
            // today's page, so this can fire several times while mCurrentPager is still -1.
            if (mCurrentPager == -1) {
                Message msg = handler.obtainMessage(0, "");
                handler.sendMessage(msg);
            }
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
            
        }
    };
    
    /**
     * 键盘监听搜索
     */
    private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate() {
        
        @Override
        public void onProvider(final String value) {
            // When the flag is false, the change is dropped and the flag reset, so one text change
            // is skipped after each page switch.
            if (mIsValueSearch) {
                // The posted runnable reads mCurrentPager when it runs, not when the text changed.
                // While it is -1, the search goes to today's page.
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage(mCurrentPager, value);
                        handler.sendMessage(msg);
                    }
                });
            } else {
                mIsValueSearch = !mIsValueSearch;
            }
            
        }
    };
    
    /**
     * 消息处理者
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // obj is null for messages from onRefresh, which uses sendEmptyMessage, so search is
            // null there. Page changes pass an empty string.
            String search = (String) msg.obj;
            // what -1 (no page selected yet) and what 0 both refresh today. Page 2 queries day
            // offset -1, which matches the yesterday tab.
            switch (msg.what) {
                case -1:
                case 0:
                    mVisitToday.onRefresh(getVisitInfo(0, search));
                    break;
                case 1:
                    mVisitTomorrow.onRefresh(getVisitInfo(1, search));
                    break;
                case 2:
                    mVisitYesterday.onRefresh(getVisitInfo(-1, search));
                    break;
            }
        }
    };
    
    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_my_visit;
    }
    
    @Override
    protected void bindListener() {
        mTabToday.setOnClickListener(this);
        mTabTomorrow.setOnClickListener(this);
        mTabYesterday.setOnClickListener(this);
        mEditSearch.setOnTextChangeDelegate(onSearchListener);
    }
    
    @Override
    protected void unbindListener() {
        mTabToday.setOnClickListener(null);
        mTabTomorrow.setOnClickListener(null);
        mTabYesterday.setOnClickListener(null);
        mEditSearch.setOnTextChangeDelegate(null);
    }
    
    @Override
    public void onClick(View view) {
        
        switch (view.getId()) {
            case R.id.tab_today:
                mViewPager.setCurrentItem(0);
                break;
            
            case R.id.tab_tomorrow:
                mViewPager.setCurrentItem(1);
                break;
            
            case R.id.tab_yesterday:
                mViewPager.setCurrentItem(2);
                break;
        }
    }
    
    @Override
    protected void initialization() {
        super.initialization();
        mDB = new ManagerDB(getActivity());
        // Starts true so that the first text change after creation runs a search.
        mIsValueSearch = true;
        initView();
        initFragment();
        // initViewPager sets mCurrentPager to -1, which the scroll listener relies on to load
        // today's page before any selection.
        initViewPager();
        initIndicator();
    }
    
    private void initView() {
        mEditSearch = (ClearableEditText) mBaseView.findViewById(R.id.edit_search);
    }
    
    private void initFragment() {
        mFragmentList = new ArrayList<Fragment>();
        mVisitToday = new VisitItemFragment();
        mVisitTomorrow = new VisitItemFragment();
        Bundle data = new Bundle();
        // Only the tomorrow page is given IsJudge set to true.
        data.putBoolean("IsJudge", true);
        mVisitTomorrow.setArguments(data);
        mVisitYesterday = new VisitItemFragment();
        
        mFragmentList.add(mVisitToday);
        mFragmentList.add(mVisitTomorrow);
        mFragmentList.add(mVisitYesterday);
    }
    
    private void clearFragment() {
        mFragmentList.clear();
    }
    
    private void initViewPager() {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        mFragmentAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentList.size();
            }
            
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }
        };
        mCurrentPager = -1;
        mViewPager = (ViewPager) mBaseView.findViewById(R.id.pager);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        // With three pages, a limit of 2 keeps every page attached next to whichever one is shown.
        mViewPager.setOffscreenPageLimit(2);
    }
    
    /**
     * 指示器初始化
     */
    private void initIndicator() {
        mTabToday = (TextView) mBaseView.findViewById(R.id.tab_today);
        mTabTomorrow = (TextView) mBaseView.findViewById(R.id.tab_tomorrow);
        mTabYesterday = (TextView) mBaseView.findViewById(R.id.tab_yesterday);
        mSelectImage = (ImageView) mBaseView.findViewById(R.id.cursor);
        // Only the width of the decoded bitmap is kept.
        mBitmapWidth = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tab_select).getWidth();
        
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // For a 1080-pixel screen and a 120-pixel image: (360 - 120) / 2 = 120. An image wider
        // than a third of the screen gives a negative offset.
        mOffset = (screenW / 3 - mBitmapWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mSelectImage.setImageMatrix(matrix);
    }
    
    /**
     * 方法描述 刷新界面
     */
    public void onRefresh() {
        // Reloads the current page with a null search. While mCurrentPager is -1, this refreshes
        // today.
        handler.sendEmptyMessage(mCurrentPager);
    }
    
    private List<VisitDetailEntity> getVisitInfo(int selectDay, String search) {
        CountDownLatch countDown = new CountDownLatch(1);
        ExecutorService exe = Executors.newCachedThreadPool();
        // The query runs on a fresh pool thread, but result.get() blocks the calling thread until
        // it returns, so the handler's thread waits for the database.
        Future<List<VisitDetailEntity>> result = exe.submit(new VisitCallable(selectDay, search));
        List<VisitDetailEntity> visitList = null;
        try {
            // An interrupt or an exception from the query is printed and leaves visitList null,
            // which is then handed to onRefresh as is.
            visitList = result.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            // A new pool is created on every call and shut down here once its one task is done.
            exe.shutdown();
            countDown.countDown();
        }
        try {
            countDown.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return visitList;
    }
    
    /**
     * 方法描述 切换tab标签，页面滚动
     */
    protected void markSelectTab() {
        // Testing <= 0 makes the pre-selection state -1 highlight today, as page 0 does. Gray
        // marks the selected tab.
        if (mCurrentPager <= 0) {
            mTabToday.setTextColor(getResources().getColor(R.color.gray));
            mTabTomorrow.setTextColor(getResources().getColor(R.color.white));
            mTabYesterday.setTextColor(getResources().getColor(R.color.white));
        } else if (mCurrentPager == 1) {
            mTabToday.setTextColor(getResources().getColor(R.color.white));
            mTabTomorrow.setTextColor(getResources().getColor(R.color.gray));
            mTabYesterday.setTextColor(getResources().getColor(R.color.white));
        } else {
            mTabToday.setTextColor(getResources().getColor(R.color.white));
            mTabTomorrow.setTextColor(getResources().getColor(R.color.white));
            mTabYesterday.setTextColor(getResources().getColor(R.color.gray));
        }
        // tabWidth is about a third of the screen: 2 * 120 + 120 = 360 in the example above, so
        // page 2 places the cursor 720 pixels right of its matrix offset.
        int tabWidth = mOffset * 2 + mBitmapWidth;
        // The from and to x values are equal, so the cursor jumps to the tab instead of sliding.
        // Fill-after keeps it there once the 300 ms end.
        Animation animation = new TranslateAnimation(mCurrentPager * tabWidth, mCurrentPager * tabWidth, 0, 0);
        animation.setFillAfter(true);// true:图片停在动画结束位置
        animation.setDuration(300);
        mSelectImage.startAnimation(animation);
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the page list, so the adapter then reports zero pages.
        clearFragment();
    }
    
    /**
     * 后台查询拜访任务
     */
    public class VisitCallable implements Callable<List<VisitDetailEntity>> {
        /**
         * Day offset from today, as chosen by handleMessage: 0, 1 or -1.
         */
        int selectDay = 0;
        
        String searchValue = "";
        
        public VisitCallable(int selectDay, String searchValue) {
            this.selectDay = selectDay;
            this.searchValue = searchValue;
        }
        
        @Override
        public List<VisitDetailEntity> call() throws Exception {
            // Runs on the pool thread and uses the fragment's mDB, which initialization creates.
            return mDB.getVisitTask(selectDay, searchValue);
        }
        
    }
}
