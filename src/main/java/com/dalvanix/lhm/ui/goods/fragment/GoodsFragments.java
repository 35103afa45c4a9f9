/*
 * Hosts a ViewPager of GoodsFragment pages under a MagicIndicator tab strip. mTitles and mType are
 * parallel arrays: index i gives page i's tab label and the type that page's GoodsFragment
 * requests. initView may shrink both arrays to a single free-tryout page, then creates one
 * fragment per type, attaches the inner pager adapter and builds the indicator from mTitles. The
 * inner adapter's getItem attaches the TYPE argument from mType, which GoodsFragment reads when
 * its view is created.
 */
package com.dalvanix.lhm.ui.goods.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.BaseFragment;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.util.SPUtil;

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

public class GoodsFragments extends BaseFragment {
    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;

    private List<Fragment> mFragmentList;
    /**
     * Tab labels: recommended for you, free tryout, super rebate.
     */
    private String[] mTitles = {"为你推荐", "免费试用", "超级返利"};
    /**
     * Must keep the same length and order as mTitles, since both are read by the same index.
     */
    private String[] mType = {"0", "1", "2"};

    @Override
    protected void initView() {
        mMagicIndicator = findViewById(R.id.goods_magic_ndicator);
        mViewPager = findViewById(R.id.goods_view_pager);
        mFragmentList = new ArrayList<>();
        // When the app mode is 0 and the device name is not one particular value, only the type
        // "1" page remains. INVISIBLE keeps the tab strip's space in the layout while a plain
        // title is shown in its place.
        if (SPUtil.get().getAppMode() == 0 && !"huawei".equals(DeviceInfoUtil.getInstance().getPhoneName())) {
            mTitles = new String[]{"免费试用"};
            mType = new String[]{"1"};
            mMagicIndicator.setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_goods_title).setVisibility(View.VISIBLE);
        }
        // The number of pages equals the number of entries in mType.
        for (String i : mType) {
            mFragmentList.add(new GoodsFragment());
        }
        // The child fragment manager nests the pages inside this fragment.
        mViewPager.setAdapter(new GoodsAdapter(getChildFragmentManager(), mFragmentList));
        initMagicIndicator();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goodss;
    }

    private void initMagicIndicator() {
        mMagicIndicator.setBackgroundColor(Color.parseColor("#00000000"));
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.25f);
        // Adjust mode spreads the tabs across the strip's width instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns a count of 0 if mTitles is null.
                return mTitles == null ? 0 : mTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context) {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        // The selected tab turns bold and a deselected one turns normal; because
                        // each title starts bold, all tabs look bold until the first deselect
                        // reaches them.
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
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a tab moves the pager to that tab's index; swipes are reflected
                        // back through the binding below.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // The line takes the width of its title text and sits 8 dp up from the bottom.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setYOffset(UIUtil.dip2px(context, 8));
                linePagerIndicator.setRoundRadius(UIUtil.dip2px(context, 2));
                linePagerIndicator.setColors(Color.parseColor("#F75305"));
                return linePagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // ViewPagerHelper.bind forwards the pager's page changes to the indicator so the strip
        // follows swipes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);

    }

    /**
     * Does nothing before initView has set the pager; false switches pages without animation, and
     * the index refers to the current arrays, so in single-page mode only 0 names a page.
     */
    public void setCurrentItem(int index) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Pages are the fragments created in initView; FragmentPagerAdapter calls getItem only for a
     * position that has no fragment yet.
     */
    private class GoodsAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;

        public GoodsAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment goodsFragment = mFragments.get(position);
            Bundle bundle = new Bundle();
            // The type is set as an argument here because GoodsFragment reads TYPE in
            // onViewCreated to build its request.
            bundle.putString(IuleConstant.TYPE, mType[position]);
            goodsFragment.setArguments(bundle);
            return goodsFragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
