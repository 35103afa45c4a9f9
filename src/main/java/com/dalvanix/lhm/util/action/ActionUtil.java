/*
 * Turns an action URL into a screen change: doAction parses the URL with ModuleUri, takes its host
 * as the name of a private method of this class and calls that method by reflection with the
 * parsed query Session. Each handler reads the activity currently on top from ActivityCollector
 * and starts a screen from it, doing nothing when there is no such activity. Handlers that need
 * parameters return early when the Session is null or a required key is absent. Several handlers
 * send users without a stored token to GuideActivity, and two of them call the user-info API
 * before choosing a screen.
 */
package com.dalvanix.lhm.util.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.ui.free.FreeResultActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsDetailsActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsFreeTryoutsTaskActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateDetailsActivity;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateTaskActivity;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.invite.InviteFriendsActivity;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.me.activity.UserMessageActivity;
import com.dalvanix.lhm.ui.message.MessageActivity;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsDetailsActivity;
import com.dalvanix.lhm.ui.nperson.activity.NewPersonActivity;
import com.dalvanix.lhm.ui.order.activity.OrderDetailActivity;
import com.dalvanix.lhm.ui.reward.SignActivity;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Adding an action means adding a private method whose name matches the URL host and whose only
 * parameter is a Session; doAction finds no other kind of method.
 */
public class ActionUtil {

    /**
     * Empty URLs are ignored, and URLs without a host are ignored with a log entry. Example: a URL
     * whose host is toOrderDetail and whose query is orderId=7 calls toOrderDetail with a Session
     * holding orderId mapped to "7".
     */
    public void doAction(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The Builder reads the host at once, so verify can reject the URL before the query is
        // parsed.
        ModuleUri.Builder builder = ModuleUri.build(Uri.parse(url));
        if (!builder.verify()) {
            Log.e("领惠猫项目", String.format("perform a ModuleService by url : %s failed! ", url));
            return;
        }
        ModuleUri moduleUri = builder.build();
        String methodName = moduleUri.getMethodName();
        try {
            // getDeclaredMethod also finds private methods, but only those declared on the runtime
            // class itself whose single parameter is a Session, so the no-argument
            // toUserDetailActivity overload is never matched.
            Method method = this.getClass().getDeclaredMethod(methodName, Session.class);
            if (null != method) {
                // The Session passed here is null when the URL has no query string, so every
                // handler must cope with a null argument.
                method.invoke(this, moduleUri.getSession());
            }
        } catch (NoSuchMethodException e) {
            // A host that names no handler ends here, as does any exception thrown inside a
            // handler (wrapped as InvocationTargetException); only a stack trace is printed and
            // the caller gets no signal.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores its Session. It first switches an existing HomeActivity to its order tab and then
     * asks ActivityCollector to bring HomeActivity to the top. When no HomeActivity is tracked,
     * only the bring-to-top call runs.
     */
    private void openApplyTryoutSuccess(Session session) {
        HomeActivity homeActivity = (HomeActivity) ActivityCollector.findActivity(HomeActivity.class);
        if (homeActivity != null) {
            homeActivity.toOrderFragment();
        }
        ActivityCollector.toTopActivity(HomeActivity.class);
    }

    /**
     * Needs no Session. With a stored token it sends a user-info request and opens MessageActivity
     * only on success; a failed call, an error response or a missing token opens GuideActivity
     * instead.
     */
    private void toMessageActivity(Session session) {
        Activity activity = ActivityCollector.getTopActivity();
        if (activity != null) {
            if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
                // The callbacks use the activity captured before the request, so the new screen
                // starts from whichever activity was on top when the action ran.
                Api.getInstance().getApiService().userInfoRequest()
                        .compose(SchedulerApplier.<BaseHttpRespData<UserInfoBean>>DefaultSchedulers())
                        .subscribe(new Subscriber<BaseHttpRespData<UserInfoBean>>() {
                            @Override
                            public boolean onFailed(Throwable e) {
                                activity.startActivity(new Intent(activity, GuideActivity.class));
                                return false;
                            }

                            @Override
                            public void onError(BaseHttpRespData<BaseHttpRespData<UserInfoBean>> data) {
                                activity.startActivity(new Intent(activity, GuideActivity.class));
                            }

                            @Override
                            public void onSuccess(BaseHttpRespData<UserInfoBean> data) {
                                activity.startActivity(new Intent(activity, MessageActivity.class));
                            }
                        });

            } else {
                activity.startActivity(new Intent(activity, GuideActivity.class));
            }
        }
    }

    /**
     * Requires orderId. Users with a token get OrderDetailActivity with that id, others get
     * GuideActivity, and a missing orderId does nothing.
     */
    private void toOrderDetail(Session session) {
        if (session == null)
            return;
        if (session.hasString("orderId")) {
            Activity activity = ActivityCollector.getTopActivity();
            if (activity != null) {
                if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
                    Intent intent = new Intent(activity, OrderDetailActivity.class);
                    intent.putExtra(IuleConstant.ORDER_ID, session.getString("orderId"));
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(new Intent(activity, GuideActivity.class));
                }
            }
        }
    }

    /**
     * Requires both goodsId and orderId and opens FreeResultActivity with them plus a fixed order
     * type of "2"; without a token GuideActivity opens instead.
     */
    private void toWriteOrder(Session session) {
        if (session == null)
            return;
        if (session.hasString("goodsId") && session.hasString("orderId")) {
            Activity activity = ActivityCollector.getTopActivity();
            if (activity != null) {
                if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
                    Intent intent = new Intent(activity, FreeResultActivity.class);
                    intent.putExtra(IuleConstant.GOODS_ID, session.getString("goodsId"));
                    intent.putExtra(IuleConstant.ORDER_ID, session.getString("orderId"));
                    intent.putExtra(IuleConstant.ORDER_TYPE, "2");
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(new Intent(activity, GuideActivity.class));
                }
            }
        }
    }

    /**
     * Requires goodsId and type. A type of "rebate" opens the rebate task screen and "free" opens
     * the free tryout task screen. Any other value, including one that is not a String, returns
     * without navigating, and no login check is made.
     */
    private void toOrderTask(Session session) {
        if (session == null)
            return;
        if (session.hasString("goodsId") && session.hasString("type")) {
            Activity activity = ActivityCollector.getTopActivity();
            if (activity != null) {
                Intent intent;
                if ("rebate".equals(session.getString("type"))) {
                    intent = new Intent(activity, GoodsRebateTaskActivity.class);
                } else if ("free".equals(session.getString("type"))) {
                    intent = new Intent(activity, GoodsFreeTryoutsTaskActivity.class);
                } else {
                    return;
                }
                intent.putExtra(IuleConstant.GOODS_ID, session.getString("goodsId"));
                activity.startActivity(intent);
            }
        }

    }

    /**
     * Requires url. The title, packageName and appName values are copied into the web screen's
     * extras only when present, under the same key names used in the query.
     */
    private void toWeb(Session session) {
        if (session == null)
            return;
        if (session.hasString("url")) {
            Activity activity = ActivityCollector.getTopActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, CommonWebActivity.class);
                intent.putExtra("url", session.getString("url"));
                if (session.hasString("title")) {
                    intent.putExtra("title", session.getString("title"));
                }
                if (session.hasString("packageName")) {
                    intent.putExtra("packageName", session.getString("packageName"));
                }
                if (session.hasString("appName")) {
                    intent.putExtra("appName", session.getString("appName"));
                }
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Checks login in two steps: a missing token goes to GuideActivity, otherwise the user-info
     * request decides, and a failed call or an error response also goes to GuideActivity.
     */
    private void toSignActivity(Session session) {
        final Activity activity = ActivityCollector.getTopActivity();
        if (activity != null) {
            if (!TextUtils.isEmpty(SPUtil.get().getToken())) {
                Api.getInstance().getApiService().userInfoRequest()
                        .compose(SchedulerApplier.<BaseHttpRespData<UserInfoBean>>DefaultSchedulers())
                        .subscribe(new Subscriber<BaseHttpRespData<UserInfoBean>>() {
                            @Override
                            public boolean onFailed(Throwable e) {
                                activity.startActivity(new Intent(activity, GuideActivity.class));
                                return false;
                            }

                            @Override
                            public void onError(BaseHttpRespData<BaseHttpRespData<UserInfoBean>> data) {
                                activity.startActivity(new Intent(activity, GuideActivity.class));
                            }

                            @Override
                            public void onSuccess(BaseHttpRespData<UserInfoBean> data) {
                                // A success with an empty body starts no screen at all.
                                if (data == null || data.getData() == null) {
                                    return;
                                }
                                UserInfoBean userInfoBean = data.getData();
                                // The fetched user is cached in ApiRequestUtil before any screen
                                // opens.
                                ApiRequestUtil.getInstance().setUserInfoBean(userInfoBean);
                                if (!TextUtils.isEmpty(userInfoBean.getPhone())) {
                                    // 已经绑定，直接进入签到页
                                    activity.startActivity(new Intent(activity, SignActivity.class));
                                } else {
                                    // 没有绑定，跳转到绑定界面
                                    activity.startActivity(new Intent(activity, BindPhoneActivity.class));
                                    // The callback is stored in a static field on
                                    // BindPhoneActivity, assigned after the bind screen has been
                                    // started. A non-empty string passed to it leads on to
                                    // SignActivity, while an empty or null one starts nothing.
                                    BindPhoneActivity.callback1 = new Callback1<String>() {
                                        @Override
                                        public void execute(String s) {
                                            if (!TextUtils.isEmpty(s)) {
                                                activity.startActivity(new Intent(activity, SignActivity.class));
                                            }
                                        }
                                    };
                                }
                            }
                        });

            } else {
                activity.startActivity(new Intent(activity, GuideActivity.class));
            }
        }
    }

    /**
     * Opens NewPersonActivity with no parameters and no login check.
     */
    private void toNewActivity(Session session) {
        Activity activity = ActivityCollector.getTopActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, NewPersonActivity.class));
        }
    }

    /**
     * Requires goodsId. It matches toFreeDetailActivity except that addressPersonGoods is true;
     * both pass type 1.
     */
    private void toFreeGiftDetailActivity(Session session) {
        if (session == null)
            return;
        if (session.hasString("goodsId")) {
            Activity activity = ActivityCollector.getTopActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, FreeGoodsDetailsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra(IuleConstant.GOODS_ID, session.getString("goodsId"));
                intent.putExtra("addressPersonGoods", true);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Requires goodsId and sends addressPersonGoods as false.
     */
    private void toFreeDetailActivity(Session session) {
        if (session == null)
            return;
        if (session.hasString("goodsId")) {
            Activity activity = ActivityCollector.getTopActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, FreeGoodsDetailsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra(IuleConstant.GOODS_ID, session.getString("goodsId"));
                intent.putExtra("addressPersonGoods", false);
                activity.startActivity(intent);
            }
        }
    }

    private void toRebateDetailActivity(Session session) {//返利详情页
        if (session == null)
            return;
        // Only goodsId is forwarded, and no login check is made.
        if (session.hasString("goodsId")) {
            Activity activity = ActivityCollector.getTopActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, GoodsRebateDetailsActivity.class);
                intent.putExtra(IuleConstant.GOODS_ID, session.getString("goodsId"));
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Requires goodsId and opens the free tryout details screen without a login check.
     */
    private void toGoodsFreeActivity(Session session) {
        if (session == null)
            return;
        if (session.hasString("goodsId")) {
            Activity activity = ActivityCollector.getTopActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, GoodsFreeTryoutsDetailsActivity.class);
                intent.putExtra(IuleConstant.GOODS_ID, session.getString("goodsId"));
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Needs no Session and no login.
     */
    private void toInviteActivity(Session session) {
        Activity activity = ActivityCollector.getTopActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, InviteFriendsActivity.class));
        }
    }

    /**
     * Reflective entry point: the Session is ignored and the work is done by the overload that
     * takes no arguments.
     */
    private void toUserDetailActivity(Session session) {
        toUserDetailActivity();
    }

    private void toUserDetailActivity() {
        Activity activity = ActivityCollector.getTopActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, UserMessageActivity.class));
        }
    }

}
