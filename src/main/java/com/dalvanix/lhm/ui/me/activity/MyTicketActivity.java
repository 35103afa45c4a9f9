package com.dalvanix.lhm.ui.me.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.me.fragment.MyTicketFragment;
import com.dalvanix.lhm.ui.ticket.TicketShopActivity;
import com.dalvanix.lhm.view.MyFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的卡券: one MyTicketFragment page per coupon status, in the order MyTicketAdapter renders them
 * (1 unused, 2 used, 3 expired). The toolbar's right text opens the coupon shop.
 */
public class MyTicketActivity extends BaseBackActivity {

    private static final String[] TYPES = {"1", "2", "3"};

    private ViewPager mViewPager;
    private TextView[] tabs;
    /**
     * Taken from the "ticketShop" extra: opened from the coupon shop, so the shop button goes back
     * to it instead of stacking another one.
     */
    private boolean ticketShop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        ticketShop = getIntent().getBooleanExtra("ticketShop", false);
        initToolBar("我的卡券", "卡券商城");
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticketShop) {
                    finish();
                } else {
                    Intent intent = new Intent(MyTicketActivity.this, TicketShopActivity.class);
                    intent.putExtra("myTicket", true);
                    startActivity(intent);
                }
            }
        });

        List<Fragment> fragmentList = new ArrayList<>();
        for (String type : TYPES) {
            MyTicketFragment fragment = new MyTicketFragment();
            Bundle bundle = new Bundle();
            bundle.putString(IuleConstant.TYPE, type);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        mViewPager = findViewById(R.id.vp_my_ticket);
        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragmentList));
        mViewPager.setOffscreenPageLimit(TYPES.length);

        tabs = new TextView[]{findViewById(R.id.tv_unused_my_ticket), findViewById(R.id.tv_used_my_ticket),
                findViewById(R.id.tv_expired_my_ticket)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(Color.parseColor(i == position ? "#F75305" : "#888888"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_ticket;
    }
}
