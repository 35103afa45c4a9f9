/*
 * Shows a centred popup with a product's price, name, shop, image and target-platform label, then
 * closes itself. The caller must call setMessage before the popup is created, because onCreate
 * reads those fields only once. onCreate first sends a statistics event with the goods id, then
 * fills the views and starts an InputCodeTimer. The timer reports back through this class's
 * InputCodeAdapter methods, and its finish callback dismisses the popup. Meanwhile an SVGA
 * animation decoded from the assets plays in the popup.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalvanix.common.adapter.InputCodeAdapter;
import com.dalvanix.common.timer.InputCodeTimer;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.core.CenterPopupView;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public  class JumpPopup extends CenterPopupView implements InputCodeAdapter {

    private String goodsId;

    private SVGAImageView mSvgaImageView;

    private String unitPrice;

    private String picUrl;

    private String goodsName;

    private String shopsName;

    private Context mContext;

    private String platform;



    /**
     * The goodsId argument is not stored, so goodsId stays null unless setMessage supplies it
     * later.
     */
    public JumpPopup(@NonNull Context context ,String goodsId) {
        super(context);
        this.mContext = context;
    }

    public JumpPopup(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Must run before the popup is shown, since onCreate copies these values into the views once
     * and never reads them again.
     */
    public void setMessage(String unitPrice, String goodsName, String picUrl ,String goodsId,String shopsName,String platform) {
        this.unitPrice = unitPrice;
        this.goodsName = goodsName;
        this.picUrl = picUrl;
        this.goodsId = goodsId;
        this.shopsName = shopsName;
        this.platform = platform;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The event is sent before any view is filled, using whatever goodsId holds at creation
        // time.
        startDataStatics(goodsId);
        mSvgaImageView = findViewById(R.id.svga_jump);
        ImageView iv_jump_logo = findViewById(R.id.iv_jump_logo);

        //设置文案
        if(!TextUtils.isEmpty(platform)){
            ((TextView) findViewById(R.id.tv_app_popup_jump)).setText("2".equals(platform) ? "正在前往拼多多" :  "正在前往淘宝");
            // A platform of "2" picks one label and logo, and any other non-empty value picks the
            // other pair. An empty platform keeps whatever the layout declares.
            iv_jump_logo.setImageResource("2".equals(platform) ?  R.mipmap.jump_pdd_pic : R.mipmap.tb_pic);
        }
        // An empty price is overwritten with "0.00" in the field itself, so TextUtil.changTVsize
        // always receives text.
        if(TextUtils.isEmpty(unitPrice)){
            unitPrice = "0.00";
        }
        SpannableString ss = TextUtil.changTVsize(unitPrice);
        ((TextView) findViewById(R.id.tv_price)).setText(ss);
        if(!TextUtils.isEmpty(goodsName)){
            ((TextView) findViewById(R.id.tv_goods_name)).setText(goodsName);
        }
        if(!TextUtils.isEmpty(shopsName)){
            ((TextView) findViewById(R.id.tv_shops_name)).setText(shopsName);
        }
        if(!TextUtils.isEmpty(picUrl)){
            RequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // transforms applies the steps in order: centre crop first, then 20-pixel rounded
            // corners on the cropped bitmap.
            options = options.transforms(new CenterCrop(), new RoundedCorners(20));
            Glide.with(mContext)
                    .load(picUrl)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into((ImageView) findViewById(R.id.iv_goods_jump));
        }

        //设置倒计时
        InputCodeTimer timer = new InputCodeTimer(this, 2000, 1000);
        // Only onTimeFinish acts, by calling dismiss, so the popup closes without user input once
        // the timer ends.
        timer.start();
        //使用解析器加载动画
        SVGAParser parser = new SVGAParser(getContext());
        //加载存放在Assets中的动画
        parser.decodeFromAssets("loading.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                // Decoding finishes asynchronously. mSvgaImageView was assigned earlier in
                // onCreate, so it is already set when this runs.
                mSvgaImageView.setVideoItem(svgaVideoEntity);
                mSvgaImageView.startAnimation();
            }

            // A decode error is ignored, and the popup stays up without the animation until the
            // timer dismisses it.
            @Override
            public void onError() {
            }
        });

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_jump;
    }


    /**
     * Intermediate ticks are ignored; no countdown is shown.
     */
    @Override
    public void onOverTimeTick(int timeLeft) {

    }

    @Override
    public void onTimeFinish() {
        dismiss();
    }

    /**
     * Sends one fixed event id. content1 is filled only when goodsId is non-empty; otherwise it is
     * left as the request's default.
     */
    private void startDataStatics(String goodsId){
        DataStatisticsRequest request = new DataStatisticsRequest(mContext);
        request.eventId = "taobao_popup_show";
        if(!TextUtils.isEmpty(goodsId)){
            request.content1 = goodsId;
        }
        ApiRequestUtil.getInstance().dataStatisticsRequest(request);
    }
}
