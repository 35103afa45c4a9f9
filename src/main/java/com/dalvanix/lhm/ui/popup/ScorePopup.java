package com.dalvanix.lhm.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.Map;

public class ScorePopup extends CenterPopupView {
    private OnConfirmListener listener;
    private Context mContext;
    /**
     * Assigned in onCreate before decoding starts, so the parse callback can hand the decoded
     * animation to it.
     */
    private SVGAImageView starSvgaImageView;

    public ScorePopup(Context context, OnConfirmListener listener) {
        super(context);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_score;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(R.id.iule_tv_cancle_score).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.iule_tv_hignprice_score).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toMarket();
            }
        });

        starSvgaImageView = findViewById(R.id.iule_svga_container_score);

        SVGAParser parser = new SVGAParser(getContext());

        // Decoding is asynchronous: the view gets the animation and starts it only on onComplete.
        // onError only logs, so the view stays empty.
        parser.decodeFromAssets("hignpraise.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                starSvgaImageView.setVideoItem(videoItem);
                starSvgaImageView.startAnimation();
            }

            @Override
            public void onError() {
                Log.v("领惠猫项目", "好评svga加载失败");
            }
        });
    }

    private void toMarket() {
        // A null or empty market map skips all store lookups: the listener is confirmed and the
        // popup closes without starting anything.
        if (ApiRequestUtil.getInstance().getMarketMap() == null ||
                ApiRequestUtil.getInstance().getMarketMap().size() <= 0) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
            return;
        }

        Map<String, Object> marketMap = ApiRequestUtil.getInstance().getMarketMap();
        // The phone name is the lookup key into the market map, and its value is the package of
        // the store to target.
        String phoneName = DeviceInfoUtil.getInstance().getPhoneName();
        if (marketMap.containsKey(phoneName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because mContext may not be an Activity, and a non-Activity context can only
            // start an activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // mContext.getPackageName()为获取当前包名
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            // The map value is cast to String, so each entry reached this way must hold a package
            // name string.
            intent.setPackage((String) marketMap.get(phoneName));
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
                if (this.listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            } else {
                // The fallback store is used only when the map has a "yyb" key and isYybInstalled
                // reports it present. Otherwise the user is just confirmed and the popup closes.
                if (marketMap.containsKey("yyb") && DeviceInfoUtil.getInstance().isYybInstalled(mContext)) {
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                    intent2.setPackage("com.tencent.android.qqdownloader");
                    // No resolve check is made here, so startActivity can throw. The catch still
                    // confirms the listener and dismisses, so the popup closes either way.
                    try {
                        intent2.setData(uri);
                        mContext.startActivity(intent2);
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        dismiss();
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        dismiss();
                        e.printStackTrace();
                    }
                } else {
                    if (this.listener != null) {
                        listener.onConfirm();
                    }
                    dismiss();
                }
            }
        } else {
            // Same fallback as above, for devices whose phone name has no entry in the market map.
            if (marketMap.containsKey("yyb") && DeviceInfoUtil.getInstance().isYybInstalled(mContext)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                intent.setPackage("com.tencent.android.qqdownloader");
                try {
                    intent.setData(uri);
                    mContext.startActivity(intent);
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    dismiss();
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    dismiss();
                    e.printStackTrace();
                }
            } else {
                if (this.listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        }
    }

}
