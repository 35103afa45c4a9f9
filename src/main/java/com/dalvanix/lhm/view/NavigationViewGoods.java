/*
 * A tab bar that spreads every title evenly across one row, with the same highlight-and-click
 * rules as the scrolling strip. init inflates the shared layout and attaches the adapter but no
 * layout manager. setString stores the titles and installs a GridLayoutManager whose span count
 * equals the number of titles. The adapter and the click handler share index: the item at index is
 * orange with its indicator shown, and the others are grey. A tap on another item moves index,
 * redraws all items and notifies the listener.
 */
package com.dalvanix.lhm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

public class NavigationViewGoods extends RelativeLayout {

    private RecyclerView mRecyclerView;
    //默认选中位置
    private int index = 0;
    //标题
    private String[] mString;

    private Adapter mAdapter;

    private OnItemClickListener mOnItemClickListener;

    public NavigationViewGoods(Context context) {
        super(context);
        init();
    }

    public NavigationViewGoods(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Must run before the bar can show anything, since only this call gives the RecyclerView a
     * layout manager. The adapter is not notified here, so call updateView afterwards.
     */
    public void setString(String... s){
        this.mString = s;
        // One column per title, so every title sits in a single row of equal-width cells. For
        // example, 4 titles give 4 columns, each a quarter of the width. GridLayoutManager needs a
        // span count of at least 1, so at least one title is required, and a null array fails on
        // s.length.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), s.length);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    public void updateView(){
        // Rebinds all items from mString and index.
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.lhm_navigation_view, this);
        mRecyclerView = findViewById(R.id.recyclerView);
        // The layout manager is left to setString, which knows how many columns to use.
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lhm_navigation_item_goods, parent, false));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // Bind only happens while mString is non-null, because getItemCount reports zero
            // before that.
            holder.setText(R.id.tv, mString[position]);
            if(index == position){
                holder.setTextColor(R.id.tv, "#F75305");
                holder.getView(R.id.v).setVisibility(VISIBLE);
            }else {
                holder.setTextColor(R.id.tv, "#888888");
                holder.getView(R.id.v).setVisibility(GONE);
            }

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A repeat tap on the selected item is ignored, and the listener is not
                    // called.
                    if(index == position){
                        return;
                    }
                    index = position;
                    // A full refresh clears the old highlight. For example, with index 1, a tap on
                    // 3 makes item 1 grey and item 3 orange, then the listener gets (3, null).
                    notifyDataSetChanged();
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onClick(position, null);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mString == null ? 0 : mString.length;
        }
    }
}
