/*
 * Sets up push notifications through the Umeng push SDK, keeping all state in static fields.
 * register stores the context and calls registerUMengPushService. That method registers a vendor
 * channel chosen by phone name, initializes the SDK and requests a device token. It also installs
 * a handler that builds notifications and another that runs custom click actions. The token
 * callback saves the token and reports it to the server only when a login token exists. onAppStart
 * relies on the context saved by register, so register must run first. A separate list queues
 * callbacks until executeAllNotificationEvents runs and clears them.
 */
package com.dalvanix.lhm.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.util.CheckUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.util.action.ActionUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送
 */
public class PushService {

    /**
     * 初始化时赋值
     */
    private static Context smRootContext = null;
    /**
     * 推送设备 token
     */
    private static String smPushDeviceToken = null;//注册的umengToken

    /**
     * 缓存的通知事件
     */
    private static List<Callback0> smNotificationEvents = null;


    /**
     * 保存上下文并注册友盟推送
     */

    public static void register(Context context) {
        // The context stays in a static field until unregister clears it, so onAppStart, which
        // takes no context, can still reach the push agent.
        smRootContext = context;
        registerUMengPushService(context);
    }

    /**
     * 清除持有的上下文
     */
    public static void unregister(Context context) {
        // Only the stored context is cleared; the argument is not used and no push registration is
        // undone.
        smRootContext = null;
    }

    /**
     * 注册各厂商通道及友盟推送，并设置消息与通知点击处理
     *
     * @param context
     */

    public static void registerUMengPushService(Context context) {
        Application application = (Application) context.getApplicationContext();
        // This one string is the channel passed to UMConfigure.init and also the Android
        // notification channel id and name used in getNotification.
        String pushChannelId = DeviceInfoUtil.getInstance().getChannel(context);
        String phoneName = DeviceInfoUtil.getInstance().getPhoneName();
        // A vendor channel is registered only when the phone name matches exactly. The three names
        // differ, so at most one vendor registration runs per call.
        if (phoneName.equals("xiaomi")) {
            MiPushRegistar.register(context, Consts.PUSH_APPID_XIAOMI, Consts.PUSH_APPKEY_XIAOMI);//小米
        }
        if (phoneName.equals("vivo")) {
            VivoRegister.register(context);//vivo
        }
        if (phoneName.equals("oppo")) {
            OppoRegister.register(context, Consts.PUSH_APPKEY_OPPO, Consts.PUSH_APPSECERT_OPPO);//oppo
        }

        UMConfigure.init(context, Consts.PUSH_APPKEY_UMENG, pushChannelId, UMConfigure.DEVICE_TYPE_PHONE,
                Consts.PUSH_SECRET_UMENG);

        PushAgent pushAgent = PushAgent.getInstance(context);

        //注册推送服务
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The token is cached in memory for getPushDeviceToken and saved to preferences
                // before the login check, so it is kept even when nothing is reported.
                smPushDeviceToken = deviceToken;
                SPUtil.get().setDeviceToken(smPushDeviceToken);//保存
                //未登录时不上报
                if (TextUtils.isEmpty(SPUtil.get().getToken())) {
                    return;
                }
                if (!TextUtils.isEmpty(smPushDeviceToken)) {
                    //之前没有调用过umengToken接口
                    if (TextUtils.isEmpty(SPUtil.get().getUmengToken())) {
                        Map<String, Object> paramsWxCallBack = new HashMap<>();
                        paramsWxCallBack.put("umengToken", smPushDeviceToken);
                        Api.getInstance().getApiService().saveUmengTokenRequest(paramsWxCallBack)
                                .compose(SchedulerApplier.DefaultSchedulers())
                                .subscribe(new Subscriber<BaseHttpRespData>() {
                                    @Override
                                    public boolean onFailed(Throwable e) {
                                        // Both outcomes are ignored, and this method does not
                                        // update the recorded umeng token after a successful save.
                                        return false;
                                    }

                                    @Override
                                    public void onSuccess(BaseHttpRespData data) {

                                    }
                                });
                    } else {//umengtoken不一样，调用接口
                        if (!smPushDeviceToken.equals(SPUtil.get().getUmengToken())) {
                            Map<String, Object> paramsWxCallBack = new HashMap<>();
                            paramsWxCallBack.put("umengToken", smPushDeviceToken);
                            Api.getInstance().getApiService().saveUmengTokenRequest(paramsWxCallBack)
                                    .compose(SchedulerApplier.DefaultSchedulers())
                                    .subscribe(new Subscriber<BaseHttpRespData>() {
                                        @Override
                                        public boolean onFailed(Throwable e) {
                                            return false;
                                        }

                                        @Override
                                        public void onSuccess(BaseHttpRespData data) {

                                        }
                                    });
                        }
                    }
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                // A failure only logs the two strings supplied by the SDK; smPushDeviceToken keeps
                // its previous value.
                Log.e("领惠猫项目", "领惠猫项目umengToken:" + s + "    " + s1);
            }
        });

        //创建处理通知的handler,可获得消息内容
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                // On Android 8.0 (API 26) and later the notification is built here so it can use
                // the app's channel and custom icons. Older versions use the SDK default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager mNotificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // The channel is created with high importance on every message. Creating it
                    // again with the same id does not add a second channel.
                    NotificationChannel androidChannel = new NotificationChannel(pushChannelId, pushChannelId,
                            NotificationManager.IMPORTANCE_HIGH);
                    if (mNotificationManager != null) {
                        mNotificationManager.createNotificationChannel(androidChannel);
                    }

                    try {
                        // Icon names come from the raw payload's "body" object. "img" is read
                        // after "large_icon", so when both are non-empty "img" becomes the large
                        // icon. A missing "body" throws JSONException, which is caught, and the
                        // icons the SDK already parsed are kept.
                        JSONObject rawJsonObject = uMessage.getRaw().getJSONObject("body");
                        if (rawJsonObject != null) {
                            if (rawJsonObject.has("icon")) {  //小图标
                                String icon = rawJsonObject.getString("icon");
                                if (!TextUtils.isEmpty(icon)) {
                                    uMessage.icon = icon;
                                }
                            }
                            if (rawJsonObject.has("large_icon")) {  //大图标
                                String largeIcon = rawJsonObject.getString("large_icon");
                                if (!TextUtils.isEmpty(largeIcon)) {
                                    uMessage.largeIcon = largeIcon;
                                }
                            }
                            if (rawJsonObject.has("img")) {
                                String largePic = rawJsonObject.getString("img");
                                if (!TextUtils.isEmpty(largePic)) {
                                    uMessage.largeIcon = largePic;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Both icons fall back to the bundled app logo. The large icon may be a URL
                    // downloaded by getBitmap or a drawable name. The small icon is only looked up
                    // as a drawable name, so a URL there yields the logo.
                    Bitmap ico_large = getBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.app_logo), context, uMessage.largeIcon);

                    Bitmap ico_small = getDrawableBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.app_logo), context, uMessage.icon);

                    Notification.Builder builder = new Notification.Builder(context, pushChannelId);

                    // The timestamp is the build time, and the notification is removed once it is
                    // tapped.
                    builder.setSmallIcon(Icon.createWithBitmap(ico_small))
                            .setWhen(System.currentTimeMillis())
                            .setLargeIcon(ico_large)
                            .setContentTitle(uMessage.title)
                            .setContentText(uMessage.text)
                            .setAutoCancel(true);

                    return builder.build();
                }

                return super.getNotification(context, uMessage);
            }
        };

        //创建自定义行为处理的handler
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, final UMessage uMessage) {
                // When the app is in the background it is launched first, then any non-empty
                // custom payload is handed to ActionUtil. In the foreground only the action runs.
                if (!CheckUtil.isOnForground(context)) {
                    launchApp(context, uMessage);
                }
                if (!TextUtils.isEmpty(uMessage.custom)) {
                    new ActionUtil().doAction(uMessage.custom);
                }
            }
        };

        //设置消息监听
        pushAgent.setMessageHandler(messageHandler);
        //设置通知栏监听
        pushAgent.setNotificationClickHandler(notificationClickHandler);

    }


    /**
     * The queue is created on first use. Duplicates are kept, so an event added twice runs twice.
     */
    public static void cacheNotificationEvent(Callback0 event) {

        if (smNotificationEvents == null) {

            smNotificationEvents = new ArrayList<>();
        }

        smNotificationEvents.add(event);
    }

    /**
     * 执行并清空缓存的通知事件
     *
     * @return 执行数量
     */
    public static int executeAllNotificationEvents() {

        // Returns 0 when nothing is queued. For example, three cached events run in insertion
        // order and return 3. The list is then dropped, so a second call returns 0 until more
        // events are cached.
        int count = 0;

        if (smNotificationEvents != null) {

            count = smNotificationEvents.size();

            for (Callback0 event : smNotificationEvents) {
                event.execute();
            }

            smNotificationEvents = null;
        }

        return count;
    }

    private static Bitmap getBitmap(Bitmap bitmap, Context context, String icon) {
        if (TextUtils.isEmpty(icon)) {
            return bitmap;
        }
        Bitmap bitmapResource = bitmap;
        try {
            if (icon.contains("http://") || icon.contains("https://")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    URL url = new URL(icon);
                    InputStream inputStream = url.openStream();
                    bitmapResource = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                }
            } else {
                bitmapResource = getDrawableBitmap(bitmap, context, icon);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapResource;

    }

    /**
     * The name is resolved among the app's drawable resources. If decoding yields null or throws,
     * the fallback bitmap is returned. For example, a name with no matching drawable returns the
     * app logo passed in.
     */
    private static Bitmap getDrawableBitmap(Bitmap bitmap, Context context, String icon) {
        if (TextUtils.isEmpty(icon)) {
            return bitmap;
        }
        Bitmap bitmapResource = bitmap;
        try {
            int drawableRes = context.getResources().getIdentifier(icon, "drawable",
                    context.getPackageName());
            bitmapResource = BitmapFactory.decodeResource(context.getResources(), drawableRes);
            if (bitmapResource == null) {
                bitmapResource = bitmap;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapResource;
    }

    /**
     * Reports whether the user allows this app's notifications, using the compat layer that also
     * covers older API levels.
     */
    public static boolean isNotificationsEnable(Context context) {

        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Null until the SDK's register callback succeeds in this process.
     */
    public static String getPushDeviceToken() {
        return smPushDeviceToken;
    }

    /**
     * Uses the context saved by register, so register must have run before an activity calls this.
     */
    public static void onAppStart() {
        PushAgent.getInstance(smRootContext).onAppStart();
    }
}
