/*
 * Displays the same bundled mipmap image in every item it binds. The bound string and the position
 * are both unused.
 */
package com.dalvanix.lhm.ui.home.adaper;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.lhm.R;

public class NewHomeSuggestContentAdapter extends BaseDelegateAdapter<String> {
    public NewHomeSuggestContentAdapter(LayoutHelper layoutHelper) {
        super(layoutHelper);
    }

    @Override
    public int inflaterLayout() {
        return R.layout.new_home_suggest_content;
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        holder.setImageResource(R.id.iv_guggest_content, R.mipmap.today_success_pic);
    }
}
