/*
 * Hosts four order-list tabs in a ViewPager under a MagicIndicator title strip. initView builds
 * one OrderFragment per tab, and the local pager adapter gives each one its type through arguments
 * when the pager asks for it. initMagicIndicator builds the titles and the underline and binds the
 * strip to the pager. mTitles, mType and mFragmentList are index-aligned, so tab i shows title i
 * and loads type i.
 */
package com.dalvanix.lhm.ui.order.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.BaseFragment;
import com.dalvanix.lhm.config.IuleConstant;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class OrderFragments extends BaseFragment {

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;

    private List<Fragment> mFragmentList;
    /**
     * The order here must match mType and the fragment list, because the navigator counts titles
     * while the pager counts fragments.
     */
    private String [] mTitles={"进行中","已完成","已失效","全部"};
    //进行中 已完成 已失效 全部(不限类型)
    private String [] mType={"1","2","3",null};

    /**
     * Does nothing before initView creates the pager. Passing false switches tabs without the
     * smooth scroll.
     */
    public void setCurrentItem(int currentItem){
        if (mViewPager!=null) {
            mViewPager.setCurrentItem(currentItem, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_orders;
    }

    @Override
    protected void initView() {
        mFragmentList=new ArrayList<>();
        // There are exactly four instances, one per title and type. Adding a tab means extending
        // all three arrays and lists together.
        mFragmentList.add(new OrderFragment());
        mFragmentList.add(new OrderFragment());
        mFragmentList.add(new OrderFragment());
        mFragmentList.add(new OrderFragment());

        mMagicIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new OrderAdapter(getChildFragmentManager(),mFragmentList));
        initMagicIndicator();

    }

    private void initMagicIndicator() {

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the titles across the strip's width instead of letting them scroll.
        // The pivot sets where the selected title settles when scrolling is used.
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitles == null ? 0 : mTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The selected title is bold and deselected titles are normal. Each title starts
                // bold, and onDeselected sets the unselected ones back.
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context) {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }

                };
                simplePagerTitleView.setText(mTitles[index]);
                simplePagerTitleView.setNormalColor(Color.parseColor("#888888"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#F75305"));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tapped title moves the pager to the same index with the default smooth
                        // scroll. The strip follows through the binding below.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // In wrap-content mode the underline is as wide as the title text, drawn 8 dp from
                // the bottom with 2 dp rounded corners in the selected title color.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setYOffset(UIUtil.dip2px(context, 8));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setColors(Color.parseColor("#F75305"));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // The binding keeps the strip's selection and underline in step with pager swipes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }


    /**
     * Pager adapter local to this class; it is not com.dalvanix.lhm.ui.order.adapter.OrderAdapter.
     */
    private  class OrderAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;

        public OrderAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mFragments=fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the position and attaches a fresh Bundle holding
            // that position's type. For example, position 3 stores null, so the "全部" tab requests
            // orders with no type.
            Fragment fragment = mFragments.get(position);
            Bundle mBundle=new Bundle();
            mBundle.putString(IuleConstant.TYPE,mType[position]);
            fragment.setArguments(mBundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
