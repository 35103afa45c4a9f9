/*
 * Runs a rating prompt flow made of up to three popups. Popup A asks first. Cancelling A opens
 * popup B, while confirming A either shows a rating popup when an app market is available or calls
 * the market listener straight away. Each popup is held in a field on the singleton, so a second
 * request made while that popup is still shown returns without stacking another.
 */
package com.dalvanix.lhm.util;

import android.content.Context;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.lhm.ui.popup.ScoreGuidePopup;
import com.dalvanix.lhm.ui.popup.ScorePopup;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.Map;

public class ScoreUtil {

    private static ScoreUtil scoreUtil;


    private ScoreGuidePopup scoreGuidePopup;

    private ScoreGuidePopup scoreGuideBPopup;

    private ScorePopup scorePopup;


    /**
     * Lazy singleton; the popup fields live on this one instance so the isShown checks can see
     * popups opened by earlier calls.
     */
    public static ScoreUtil getInstance(){
        if (scoreUtil == null) {
            scoreUtil = new ScoreUtil();
        }
        return scoreUtil;
    }

    /**
     * 评分引导弹窗A
     * @param context
     */
    public void showScoreGuidePopup(Context context, OnConfirmListener askScoreListener, OnConfirmListener askMarketListener) {
        // A new popup replaces the field only when the previous one is absent or no longer shown.
        if (scoreGuidePopup != null) {
            if (scoreGuidePopup.isShown()) {
                return;
            }
        }
        // Mode 0 marks popup A. Popup B is built from the same class with the mode passed in,
        // which is 1 on the cancel path.
        scoreGuidePopup = new ScoreGuidePopup(context, 0);
        scoreGuidePopup.setCancleListener(new OnCancelListener() {
            @Override
            public void onCancel() {
                scoreGuidePopup.dismiss();
                // Cancelling A leads on to B, which carries the ask-score listener rather than the
                // market one.
                showScoreGuideBPopup(context, 1, askScoreListener);
            }
        });
        scoreGuidePopup.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                scoreGuidePopup.dismiss();
                // Without a usable market, the rating popup is skipped and the market listener
                // fires directly, if one was given.
                if (canToScoreMarket(context)) {
                    showScorePopup(context, askMarketListener);
                } else {
                    if (askMarketListener != null) {
                        askMarketListener.onConfirm();
                    }
                }
            }
        });
        // Back press and outside taps are disabled, so only the popup's own buttons move the flow
        // on.
        new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(scoreGuidePopup)
                .show();
    }


    /**
     * 评分引导弹窗B
     * @param context
     */
    private void showScoreGuideBPopup(Context context, int isFistShow, OnConfirmListener askScoreListener) {
        if (scoreGuideBPopup != null) {
            if (scoreGuideBPopup.isShown()) {
                return;
            }
        }
        scoreGuideBPopup = new ScoreGuidePopup(context, isFistShow);
        scoreGuideBPopup.setCancleListener(new OnCancelListener() {
            @Override
            public void onCancel() {
                scoreGuideBPopup.dismiss();
            }
        });
        scoreGuideBPopup.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // B stays open when no listener was passed, because dismiss sits inside the null
                // check.
                if (askScoreListener != null) {
                    askScoreListener.onConfirm();
                    scoreGuideBPopup.dismiss();
                }
            }
        });
        new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(scoreGuideBPopup)
                .show();
    }


    private void showScorePopup(Context context, OnConfirmListener confirmListener) {
        if (scorePopup != null) {
            if (scorePopup.isShown()) {
                return;
            }
        }
        scorePopup = new ScorePopup(context,confirmListener);
        new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(scorePopup)
                .show();
    }

    /**
     * Returns true when the server-provided market map has a key equal to this phone's name, or
     * has yyb and isYybInstalled reports true. A null or empty map gives false.
     */
    private boolean canToScoreMarket(Context context) {
        //判断是否支持跳应用商店评分
        boolean canGoMarket = false;
        if (ApiRequestUtil.getInstance().getMarketMap() != null
                && ApiRequestUtil.getInstance().getMarketMap().size() > 0) {
            Map<String,Object> marketMap = ApiRequestUtil.getInstance().getMarketMap();
            if (marketMap.containsKey(DeviceInfoUtil.getInstance().getPhoneName())) {
                canGoMarket = true;
            } else {
                if (marketMap.containsKey("yyb") && DeviceInfoUtil.getInstance().isYybInstalled(context)) {
                    canGoMarket = true;
                }
            }
        }
        return canGoMarket;
    }


}
