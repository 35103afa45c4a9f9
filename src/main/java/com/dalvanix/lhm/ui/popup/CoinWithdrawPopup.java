/*
 * Shows a centred withdrawal result dialog at 80% of the screen width. arriveType 0 shows a
 * pending message, with either a computed arrival time or a fixed 24-hour note, and locks the
 * button for about three seconds. arriveType 1 shows an immediate success message. Any other value
 * switches the image and title to a failure state showing the given message or a default text. The
 * class implements InputCodeAdapter, so the timer can call onOverTimeTick and onTimeFinish to
 * relabel the button and then unlock it.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvanix.common.adapter.InputCodeAdapter;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.timer.InputCodeTimer;
import com.dalvanix.lhm.R;
import com.lxj.xpopup.core.PositionPopupView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoinWithdrawPopup extends PositionPopupView implements InputCodeAdapter {

    private Context mContext;
    private int arriveType;
    private String message;
    private String money;
    /**
     * A count of hours. A value above 0 selects an estimated arrival time of now plus that many
     * hours; 0 or less selects the fixed 24-hour text.
     */
    private int delayTime;

    private TextView btn_item_withdrawalsuccess;


    /**
     * Created at most once, because setTimer returns early when a timer already exists.
     */
    private InputCodeTimer mTimer;

    public CoinWithdrawPopup(@NonNull Context context,String money, int arriveType, String message,int delayTime) {
        super(context);
        mContext = context;
        this.money = money;
        this.arriveType = arriveType;
        this.message = message;
        this.delayTime = delayTime;

    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // 设置Popup布局参数
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The cast relies on the content view's parent giving FrameLayout params. For example, a
        // 1080 px wide screen gives a width of 864 px.
        FrameLayout.LayoutParams pcv = (FrameLayout.LayoutParams) getPopupContentView().getLayoutParams();
        pcv.gravity = Gravity.CENTER;
        pcv.width = (int) (0.8 * dm.widthPixels);
        getPopupContentView().setLayoutParams(pcv);

        btn_item_withdrawalsuccess = findViewById(R.id.btn_item_withdrawalsuccess);
        TextView text_item_withdrawalsuccess_arrivetime = findViewById(R.id.text_item_withdrawalsuccess_arrivetime);
        TextView tv_delay = findViewById(R.id.text_item_withdrawSuccess_delay);
        ImageView topImageView = findViewById(R.id.iv_withdrawalsuccess);
        TextView tv_title = findViewById(R.id.tv_title_withdrawalsuccess);
        if (arriveType == 0) {
            // 到账提示
            String html;
            if(delayTime>0){
                // Converts hours to milliseconds. For example, 2 becomes 7,200,000 ms, so a
                // request at 10:15 shows 12:15 in the month-day-hour-minute pattern.
                long time = System.currentTimeMillis()+delayTime*60*60*1000;
                Date date = new Date(time);
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日HH:mm");

                html = "<font color = \"#FF2121\">"+money+"元</font>提现申请成功，已进入审核队列中，预计<font color = \"#FF2121\">"+format.format(date)+"</font>到账，请留意微信查收";
            }else{
                html = "已成功提现" + "<font color = \"#FF2121\">" + money + "元" + "</font>，提现申请将在<font color = \"#FF2121\">24小时后</font>审核到账，请留意微信查收";
            }

            // If the HTML conversion throws, the exception is printed and the text view keeps its
            // layout text.
            try {
                text_item_withdrawalsuccess_arrivetime.setText(Html.fromHtml(html));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The button is disabled and dimmed only in the pending case, and stays so until
            // onTimeFinish re-enables it.
            btn_item_withdrawalsuccess.setEnabled(false);
            tv_delay.setVisibility(GONE);
            setTimer();

        }else if(arriveType == 1){
            String title = "已成功提现"+"<font color = \"#FF2121\">" + money + "</font> 元"+"，请留意微信查收";
            text_item_withdrawalsuccess_arrivetime.setText(Html.fromHtml(title));
            tv_delay.setVisibility(GONE);
        } else {
            topImageView.setImageResource(R.mipmap.withdraw_fail_top_pic);
            tv_title.setText("提现失败");
            if (!TextUtils.isEmpty(message)) {
                text_item_withdrawalsuccess_arrivetime.setText(message);
            } else {
                text_item_withdrawalsuccess_arrivetime.setText("提现失败，请检查微信号是否已实名并绑定银行卡");
            }
        }

        btn_item_withdrawalsuccess.setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    private void setTimer(){
        btn_item_withdrawalsuccess.setAlpha(0.5f);
        if (mTimer != null){
            return;
        }
        // Runs for 3100 ms with a 1000 ms interval and reports to this popup through the
        // InputCodeAdapter methods.
        mTimer = new InputCodeTimer(this,3*1000 + 100,1000);
        mTimer.start();
    }

    @Override
    public void onOverTimeTick(int lefeSecond) {
        // Labels the button with the seconds remaining, as passed in by the timer.
        btn_item_withdrawalsuccess.setText(String.format( "确定%s秒",lefeSecond));
    }

    @Override
    public void onTimeFinish() {
        btn_item_withdrawalsuccess.setAlpha(1.f);
        btn_item_withdrawalsuccess.setText("确定");
        btn_item_withdrawalsuccess.setEnabled(true);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_coin_withdraw;
    }
}
