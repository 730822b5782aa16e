/*
 * Shows one sale point customer's code, name and address above a two-page pager, with two tab
 * labels that switch pages. The customer arrives as a serializable extra through actionStart.
 * onCreate sets up the views, then the customer, then the pager, and each page change, whether
 * from a swipe or a tab tap, recolours the tabs through changePageUi. The activity stays
 * registered with ActivityCollector while it is alive, so a global exit can finish it.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cytarix.pec.fragment.ShowAssetsInfoListFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.ActivityCollector;

import java.util.ArrayList;
import java.util.List;

public class ShowInfoActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Entry point: the entity travels under the key SALEPOINT, which initData reads back with
     * getSerializableExtra, so both sides must use the same key.
     */
    public static void actionStart(Context context,SalePointEntity SalePoint) {
        Intent intent = new Intent(context, ShowInfoActivity.class);
        intent.putExtra("SALEPOINT", SalePoint);
        context.startActivity(intent);
    }


    private TextView textv_cust_content;
    private TextView textv_assets_info;
    private TextView textv_approval_info;
    private ViewPager viewpager_show_info;


    private SalePointDB mDB;
    private SalePointEntity myCust;
    private FragmentPagerAdapter mFragmentAdapter;
    private ShowInfoListFragment showInfoListFragment;
    private List<Fragment> mFragmentList;
    private ShowAssetsInfoListFragment showAssetsInfoListFragment;
    /**
     * Order matters: initView must run before initData, which writes into the customer label, and
     * before initViewPager, which needs the pager view.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_show_info);
        ActivityCollector.addActivity(this);
        initView();
        initData();
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }


    private void initView(){
        textv_cust_content = (TextView) findViewById(R.id.textv_cust_content);
        textv_assets_info = (TextView) findViewById(R.id.textv_assets_info);
        textv_approval_info = (TextView) findViewById(R.id.textv_approval_info);
        viewpager_show_info = (ViewPager) findViewById(R.id.viewpager_show_info);

        textv_assets_info.setOnClickListener(this);
        textv_approval_info.setOnClickListener(this);

    }
    private void initData(){
        mDB = new SalePointDB(ShowInfoActivity.this);
        // A start without the SALEPOINT extra leaves myCust null, and the format call below then
        // throws a NullPointerException.
        myCust = (SalePointEntity) this.getIntent().getSerializableExtra("SALEPOINT");
        String custInfo = String.format("客户代号：%s\n客户名称：%s\n客户地址：%s", myCust.getCUST_CODE(),
                myCust.getCUST_NAME(), myCust.getADDRESS());
        textv_cust_content.setText(custInfo);
    }

    /**
     * Page 0 is the assets list and page 1 the info list; the indexes in onClick and the position
     * check in changePageUi rely on this order.
     */
    private void initViewPager(){//viewpager里需要显示的页
        showInfoListFragment = new ShowInfoListFragment();
        showAssetsInfoListFragment = new ShowAssetsInfoListFragment();

        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(showAssetsInfoListFragment);
        mFragmentList.add(showInfoListFragment);
        // The adapter hands out the prebuilt fragments from mFragmentList instead of creating a
        // new one for each position.
        mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return mFragmentList.get(arg0);
            }
        };
        viewpager_show_info.setAdapter(mFragmentAdapter);
        viewpager_show_info.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
               changePageUi(position);
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Swaps the two colours so the current page's tab gets a red background with light text and
     * the other tab the reverse. Position 0 highlights the assets tab, and any other position the
     * approval tab. Only page changes call it, so the starting look comes from the layout.
     */
    private void changePageUi(int position) {
        if (position == 0) {
            textv_assets_info.setTextColor(Color.parseColor("#EBEBEB"));
            textv_assets_info.setBackgroundColor(Color.parseColor("#FF0000"));
            textv_approval_info.setTextColor(Color.parseColor("#FF0000"));
            textv_approval_info.setBackgroundColor(Color.parseColor("#EBEBEB"));
        } else {
            textv_assets_info.setTextColor(Color.parseColor("#FF0000"));
            textv_assets_info.setBackgroundColor(Color.parseColor("#EBEBEB"));
            textv_approval_info.setTextColor(Color.parseColor("#EBEBEB"));
            textv_approval_info.setBackgroundColor(Color.parseColor("#FF0000"));
        }
    }


    /**
     * Tab taps only move the pager; the colour change follows through onPageSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textv_assets_info:
                viewpager_show_info.setCurrentItem(0);
                break;
            case R.id.textv_approval_info:
                viewpager_show_info.setCurrentItem(1);
                break;
        }

    }

    /**
     * Gives access to the customer loaded in initData; returns null before initData has run.
     */
    public SalePointEntity getCust(){
        return myCust;
    }

}
