/*
 * A horizontal, scrollable tab strip that shows a row of titles and highlights one of them. init
 * inflates the layout, finds the RecyclerView and gives it item spacing, a left-to-right linear
 * layout and the inner adapter. The adapter and the click handlers share the index field: binding
 * colours the item at index orange and shows its indicator view, and everything else is grey with
 * the indicator gone. A tap on a different item moves index, redraws every item and then tells the
 * listener. setString does not refresh the list, so callers follow it with updateView.
 */
package com.dalvanix.lhm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.utils.DPUtil;
import com.dalvanix.lhm.R;

public class NavigationView extends RelativeLayout {

    private RecyclerView mRecyclerView;
    //开始颜色为灰色
    private String defaultColor = "#888888";
    //选中颜色为橙色
    private String pitchColor = "#F75305";
    //默认选中位置
    private int index = 0;
    //标题
    private String[] mString;

    private Adapter mAdapter;

    private OnItemClickListener mOnItemClickListener;

    public NavigationView(Context context) {
        super(context);
        init();
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Stores the array as given without notifying the adapter, so the strip keeps its old items
     * until updateView runs. A null array gives zero items.
     */
    public void setString(String... s){
        this.mString = s;
    }

    /**
     * Rebinds every item, which reapplies titles, colours and indicator visibility from mString
     * and index.
     */
    public void updateView(){
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.lhm_navigation_view, this);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets a 20dp gap on its right. Only the item at position 0 also gets a
                // 16dp left inset, so the strip starts indented without doubling the gaps between
                // items.
                outRect.right = DPUtil.dip2px(parent.getContext(), 20);
                int position = parent.getChildPosition(view);
                if(position == 0){
                    outRect.left = DPUtil.dip2px(parent.getContext(), 16);
                }
            }
        });
        // Horizontal and not reversed, so position 0 is the leftmost tab.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lhm_navigation_item, parent, false));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // mString is non-null here because getItemCount reports zero items while it is null,
            // so no bind happens.
            holder.setText(R.id.tv, mString[position]);
            if(index == position){
                holder.setTextColor(R.id.tv, pitchColor);
                holder.getView(R.id.v).setVisibility(VISIBLE);
            }else {
                holder.setTextColor(R.id.tv, defaultColor);
                holder.getView(R.id.v).setVisibility(GONE);
            }

            // A new listener is set on each bind and captures that bind's position, so a recycled
            // row always reports its current position.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the item that is already selected does nothing, and the listener is
                    // not called.
                    if(index == position){
                        return;
                    }
                    index = position;
                    // The whole list is refreshed so the previously selected item loses its
                    // highlight. For example, with index 0, a tap on item 2 sets index to 2, item
                    // 0 turns grey, item 2 turns orange, and then the listener receives (2, null).
                    notifyDataSetChanged();
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onClick(position, null);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero items until setString supplies a non-null array.
            return mString == null ? 0 : mString.length;
        }
    }
}
