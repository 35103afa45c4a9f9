/*
 * Keeps small pieces of app state in one SharedPStore that every caller reaches through a single
 * SPUtil instance: the login token, one-time agreement and guide flags, the app mode, device
 * tokens, and several lists of order ids stored as JSON. init must run with a Context before
 * anything is stored. Until then the getters below return a fallback (empty string, false, 1 or
 * null) and the setters do nothing. The token is also mirrored into ApiRequestUtil so the two
 * copies stay aligned. Order lists are read, extended without duplicates and written back whole,
 * some under a key that changes each calendar day.
 */
package com.dalvanix.lhm.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvanix.common.utils.SharedPStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SPUtil {
    /**
     * Static, so one store backs the single instance. It is created by the first init call, and
     * Contexts passed to later calls are ignored.
     */
    private static SharedPStore sharedPStore;
    private static final SPUtil ourInstance = new SPUtil();

    /**
     * Repeated calls keep the first store and return the same instance, so calling this from
     * several entry points creates nothing new.
     */
    public static SPUtil init(Context mContext) {
        if (sharedPStore == null) {
            sharedPStore = new SharedPStore(mContext, null);
        }
        return ourInstance;
    }

    public static SPUtil get() {
        return ourInstance;
    }

    public void saveToken(String token) {
        // ApiRequestUtil gets the token first, even when no store exists, so in-memory requests
        // use it although it is not persisted in that case.
        ApiRequestUtil.getInstance().setToken(token);
        if (sharedPStore != null) {
            sharedPStore.putString("token",token);
        }
    }

    public String getToken() {
        if (sharedPStore == null) {
            return "";
        }
        String token = sharedPStore.getString("token", "");
        // Two sources are reconciled here. A stored token wins and is pushed into ApiRequestUtil.
        // If none is stored but ApiRequestUtil holds one, that value is written to the store and
        // returned. With neither, the result is the empty string.
        if (TextUtils.isEmpty(token)) {
            if (!TextUtils.isEmpty(ApiRequestUtil.getInstance().getToken())) {
                token = ApiRequestUtil.getInstance().getToken();
                sharedPStore.putString("token",token);
            }
        } else {
            ApiRequestUtil.getInstance().setToken(token);
        }
        return token;
    }


    /**
     * One-way flag: the set methods only ever write true and the getters default to false, so each
     * flag records that something happened at least once.
     */
    public void setRebateAgreement() {
        if (sharedPStore == null) {
            return;
        }
        sharedPStore.putBoolean("rebateAgreement",true);
    }

    public Boolean getRebateAgreement() {
        if (sharedPStore == null) {
            return false;
        }
        return sharedPStore.getBoolean("rebateAgreement",false);
    }

    public void setTrialProtocol() {
        if (sharedPStore == null) {
            return;
        }
        sharedPStore.putBoolean("trialProtocol",true);
    }

    public Boolean getTrialProtocol() {
        if (sharedPStore == null) {
            return false;
        }
        return sharedPStore.getBoolean("trialProtocol",false);
    }


    public Boolean getFistInvitation() {
        if (sharedPStore == null) {
            return false;
        }
        return sharedPStore.getBoolean("fistInvitation", false);
    }

    public void setFistInvitation() {
        if (sharedPStore == null) {
            return;
        }
        sharedPStore.putBoolean("fistInvitation",true);
    }

    public void clearUserInfo() {
        sharedPStore.clear();
    }


    public void setAppMode(int appMode) {
        if (sharedPStore == null) {
            return;
        }
        sharedPStore.putInt("appMode",appMode);
    }

    /**
     * Without a store this returns 1, while a store with no saved mode returns 0, so the default a
     * caller sees depends on whether init has run.
     */
    public Integer getAppMode() {
        if (sharedPStore == null) {
            return 1;
        }
        return sharedPStore.getInt("appMode",0);
    }

    public void setDeviceToken(String deviceToken) {
        if (sharedPStore == null) {
            return;
        }
        sharedPStore.putString("deviceToken",deviceToken);
    }

    public String getDeviceToken() {
        if (sharedPStore == null) {
            return "";
        }
        return sharedPStore.getString("deviceToken", "");
    }

    public void setUmengToken(String umengToken) {
        if (sharedPStore == null) {
            return;
        }
        sharedPStore.putString("umengToken",umengToken);
    }

    public String getUmengToken() {
        if (sharedPStore == null) {
            return "";
        }
        return sharedPStore.getString("umengToken", "");
    }

    /**
     * Empty ids are dropped. The list is kept per day: the key is the current date in the
     * year-month-day pattern plus _order, so ids saved on an earlier day are not read today and
     * their old key stays in the store.
     */
    public void saveShowOrder(String orderId) {
        if (sharedPStore == null) {
            return;
        }
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String date = sdf.format(new Date(System.currentTimeMillis()))+"_order";
        // getShowOrder builds the same key, so this extends today's list. A missing key yields
        // null, and a new one-element list is started.
        List<String> data = getShowOrder();
        if (data != null ) {
            // contains keeps each id at most once; for example, saving A, then B, then A leaves
            // [A, B].
            if (!data.contains(orderId)) {
                data.add(orderId);
            }
        } else {
            data = new ArrayList<>();
            data.add(orderId);
        }
        String json = new Gson().toJson(data);
        sharedPStore.putString(date, json);
    }

    public List<String> getShowOrder() {
        if (sharedPStore == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String date = sdf.format(new Date(System.currentTimeMillis()))+"_order";
        String json = sharedPStore.getString(date, "");
        // Gson returns null for the empty default string, so callers get null both before init and
        // before the first save of the day.
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Uses the same per-day scheme as saveShowOrder but with the _evalua suffix, so the two lists
     * never share a key.
     */
    public void saveEvaluaOrder(String orderId) {
        if (sharedPStore == null) {
            return;
        }
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String date = sdf.format(new Date(System.currentTimeMillis()))+"_evalua";
        List<String> data = getEvaluaOrder();
        if (data != null ) {
            if (!data.contains(orderId)) {
                data.add(orderId);
            }
        } else {
            data = new ArrayList<>();
            data.add(orderId);
        }
        String json = new Gson().toJson(data);
        sharedPStore.putString(date, json);
    }

    public List<String> getEvaluaOrder() {
        if (sharedPStore == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String date = sdf.format(new Date(System.currentTimeMillis())) + "_evalua";
        String json = sharedPStore.getString(date, "");
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Unlike the dated lists, newOrderList has a fixed key and carries over across days. An empty
     * or null id is not filtered out here.
     */
    public void saveNewOrder(String orderId) {
        if (sharedPStore == null) {
            return;
        }
        List<String> data = getNewOrderList();
        if (data != null ) {
            if (!data.contains(orderId)) {
                data.add(orderId);
            }
        } else {
            data = new ArrayList<>();
            data.add(orderId);
        }
        String json = new Gson().toJson(data);
        sharedPStore.putString("newOrderList", json);
    }

    public List<String> getNewOrderList() {
        if (sharedPStore == null) {
            return null;
        }
        String json = sharedPStore.getString("newOrderList", "");
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    //保存已经在通知栏展示过的订单
    public void saveNoticeOrder(String orderId) {
        if (sharedPStore == null) {
            return;
        }
        // Follows the same read, dedupe and rewrite cycle as saveNewOrder, under the fixed
        // noticeOrderList key.
        List<String> data = getNoticeOrderList();
        if (data != null ) {
            if (!data.contains(orderId)) {
                data.add(orderId);
            }
        } else {
            data = new ArrayList<>();
            data.add(orderId);
        }
        String json = new Gson().toJson(data);
        sharedPStore.putString("noticeOrderList", json);
    }

    //获取已经在通知栏展示过的订单id
    public List<String> getNoticeOrderList() {
        if (sharedPStore == null) {
            return null;
        }
        String json = sharedPStore.getString("noticeOrderList", "");
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }


    /**
     * Written under the fistTbGuide key; no method here sets it back to false.
     */
    public void setShowTbGuide() {
        if (sharedPStore == null) {
            return;
        }
        sharedPStore.putBoolean("fistTbGuide",true);
    }

    public Boolean getShowTbGuide() {
        if (sharedPStore == null) {
            return false;
        }
        return sharedPStore.getBoolean("fistTbGuide", false);
    }

    /**
     * The value is stored under guideSteps, and no getter for it appears in this class.
     */
    public void setGuideSteps(int guideSteps) {
        if (sharedPStore == null) {
            return;
        }
        sharedPStore.putInt("guideSteps", guideSteps);
    }
}
