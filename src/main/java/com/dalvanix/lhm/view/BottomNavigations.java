/*
 * Bottom tab bar that shows three fixed tabs in a single-row grid, each with a title and an icon
 * that swaps between a selected and a default image. The highlighted position lives in index. A
 * tab click updates it, and so does a page change once bindViewPage has been called; either one
 * then redraws every item. A click is first offered to the external OnItemClickListener, which can
 * stop the switch; otherwise the bound pager jumps to that tab.
 */
package com.dalvanix.lhm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigations extends RelativeLayout {

    /**
     * Parallel lists: entry i of the titles, selected icons and default icons all describe tab i,
     * so they must keep the same length and order.
     */
    private List<String> mTitles = new ArrayList<>();
    private List<Integer> mOptImageRes = new ArrayList<>();
    private List<Integer> mNotImageRes = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Starts at 0, so the first tab is highlighted before any click or page change.
     */
    private int index;
    private OnItemClickListener mOnItemClickListener;
    private ViewPager mViewPager;

    public BottomNavigations(Context context) {
        super(context);
        init();
    }

    public BottomNavigations(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Titles must be filled before the layout manager is built, because the grid's span count
        // is the number of titles: three titles give three columns in one row.
        initData();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_navigation,this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),mTitles.size()));
        recyclerView.setAdapter(mAdapter = new Adapter());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void bindViewPage(ViewPager viewPager){
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mViewPager != null){
            // Clears every page-change listener on the bound pager, not only the one added here.
            mViewPager.clearOnPageChangeListeners();
        }
    }

    private void initData(){

        mTitles.add("首页");
        mTitles.add("申请中心");
        mTitles.add("我的");

        mOptImageRes.add(R.mipmap.home_selected);
        mNotImageRes.add(R.mipmap.home_default);

        mOptImageRes.add(R.mipmap.list_selected);
        mNotImageRes.add(R.mipmap.list_default);

        mOptImageRes.add(R.mipmap.mine_selected);
        mNotImageRes.add(R.mipmap.mine_default);
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder>{

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_navigations_item,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            holder.setText(R.id.tv,mTitles.get(position));
            // With index 1, item 1 gets its selected icon and items 0 and 2 get their default
            // ones.
            holder.setImageResource(R.id.iv,(index == position ? mOptImageRes : mNotImageRes).get(position));
            holder.setTextColor(R.id.tv,index == position ? "#F75305":"#999999");
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                        // A listener that returns true consumes the click, so index, the pager and
                        // the items stay as they were.
                        if (mOnItemClickListener != null){
                            if (mOnItemClickListener.onClick(position,null)){
                                return;
                            }
                        }

                    index = position;
                    if (mViewPager != null){
                        // False switches pages without the smooth-scroll animation.
                        mViewPager.setCurrentItem(index,false);
                    }
                    // Every item is rebound, because both the old and the new selection change
                    // their icon and text color.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTitles.size();
        }
    }
}
