/*
 * Renders the ordered steps of a free-goods task in a vlayout delegate list and runs the checks
 * behind those steps. Every FreeTaskResponse row picks its layout and its binder from its type,
 * and platform "2" on the shared OrdersResponse swaps in alternate layouts and link checks. In
 * link rows the user taps to paste from the clipboard; links already in the shared linkList are
 * rejected, an indicator spins, and the text goes through a CheckShibboleth parse and then a
 * server request whose Boolean result restyles the row. The upload row caches its views in fields
 * so showImage can reach them later. The video row asks the server first, then loads and renders a
 * reward ad and reports completion when the ad closes.
 */
package com.dalvanix.lhm.ui.free.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.reward.AdRewardVideoCall;
import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.common.base.adapter.CommonDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.TextUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.common.view.LoadingPopupView;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.bean.response.ConfigResponse;
import com.dalvanix.lhm.bean.response.FreeTaskResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.ui.popup.AskSimplePopup;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.ui.web.LollipopFixedWebView;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.CheckShibboleth;
import com.dalvanix.lhm.util.Clipboard;
import com.dalvanix.lhm.util.TbJumpUtil;
import com.dalvanix.lhm.view.ToastView;
import com.lxj.xpopup.XPopup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row adapter whose item type comes from FreeTaskResponse.type. The same value drives
 * inflaterLayout, which picks the layout, and convert, which picks the binder, so the two must
 * stay in step whenever a type is added or moved.
 */
public class NewFreeTaskCommonAdapter extends CommonDelegateAdapter<FreeTaskResponse> {

    /**
     * Order shared by all rows. Its platform "2" switches layouts and verification paths, and its
     * picture, store name, price and spec fill the goods card. checkTaobaoLink,
     * checkTaobaoDeepLink and checkGoodsLink read platformLink from it directly, so it must be set
     * before any link row can be tapped.
     */
    private OrdersResponse ordersResponse;
    /**
     * Row type values as they arrive in FreeTaskResponse.type. Type 5 has no branch in
     * inflaterLayout and falls through to the video layout there. convert binds it with
     * initVideoView.
     */
    private int TASK_TYPE1 = 1;
    private int TASK_TYPE2 = 2;
    private int TASK_TYPE3 = 3;
    private int TASK_TYPE4 = 4;
    private int TASK_TYPE5 = 5;
    private int TASK_TYPE6 = 6;
    private int TASK_TYPE11 = 11;
    private int TASK_TYPE12 = 12;
    private int TASK_TYPE13 = 13;
    /**
     * Fired with true when the add-picture card of the upload row is tapped. The host then reaches
     * the row again through showImage.
     */
    private Callback1<Boolean> callback1;
    /**
     * Fired with true each time a type-6 row is bound, on either platform.
     */
    private Callback1<Boolean> booleanCallback1;
    /**
     * Index of the keyword shown in a goods row, shared by all goods rows. A weighted pick writes
     * it on bind, the refresh button steps it, and it is clamped back to 0 whenever it is past the
     * current row's keyword list.
     */
    int choosePosition = 0;

    /**
     * These three views are cached from the most recently bound upload row and read only by
     * showImage. A later bind of another upload row replaces them.
     */
    private ImageView iv_add_image;
    private TextView tv_change_pic;
    private View view_alpha;
    /**
     * Used to post link-check results back onto the UI thread in the two goods rows.
     */
    private FragmentActivity activity;

    /**
     * Loading popup opened by the video row after the server accepts the order. loadTtadVideo
     * opens and dismisses its own local popup, so this one is closed by touch outside or back
     * press.
     */
    private LoadingPopupView loadingPopupView;

    /**
     * Links already accepted across all link rows. Its contains() check turns away a repeated
     * paste. Binds add restored links to it and nothing here removes entries, so the same link can
     * sit in it more than once.
     */
    List<String> linkList = new ArrayList<>();
    /**
     * Kept so that a second tap while the sample popup is showing does not stack another one.
     */
    private AskSimplePopup askSimplePopup;
    /**
     * Keys read from the deep-link row's metadata "depthViewKey" array and handed to
     * CheckShibboleth.startCheckShop. Each bind appends to it.
     */
    private List<String> shopLinkList = new ArrayList<>();

    /**
     * The activity is kept for runOnUiThread in the goods-row callbacks. The LayoutHelper goes to
     * the vlayout base adapter.
     */
    public NewFreeTaskCommonAdapter(LayoutHelper helper, FragmentActivity activity) {
        super(helper);
        this.activity = activity;
    }

    /**
     * Only stores the order. Nothing here re-renders rows, so rows already bound keep the layout
     * and values they got from the previous order until they are bound again.
     */
    public void setOrdersResponse(OrdersResponse ordersResponse) {
        this.ordersResponse = ordersResponse;
    }

    /**
     * Setter for the upload row's add-picture hook.
     */
    public void setCallback1(Callback1<Boolean> callback1) {
        this.callback1 = callback1;
    }

    /**
     * Setter for the hook that type-6 binds fire.
     */
    public void setBooleanCallback1(Callback1<Boolean> booleanCallback1) {
        this.booleanCallback1 = booleanCallback1;
    }

    @Override
    public int inflaterLayout(int viewType) {
        if (viewType == TASK_TYPE1)
            if (ordersResponse != null && "2".equals(ordersResponse.platform)) {
                return R.layout.item_free_task_pdd_goods;
            } else {
                return R.layout.item_free_task_new_goods;
            }
        else if (viewType == TASK_TYPE2)
            return R.layout.item_free_task_search_link;
        else if (viewType == TASK_TYPE3)
            return R.layout.item_free_task_add_shop;
        else if (viewType == TASK_TYPE4)
            return R.layout.item_free_task_collection;
        else if (viewType == TASK_TYPE6) {
            if (ordersResponse != null && "2".equals(ordersResponse.platform)) {
                return R.layout.item_free_task_pdd_sure_goods;
            } else {
                return R.layout.item_free_task_link;
            }
        } else if (viewType == TASK_TYPE11)
            return R.layout.item_free_task_search_link;
        else if (viewType == TASK_TYPE12)
            return R.layout.item_free_task_upload_pic;
        else if (viewType == TASK_TYPE13)
            return R.layout.item_free_task_pdd_collection;
        // Default for type 5 and for unlisted types. convert collapses unlisted types to zero
        // height.
        return R.layout.item_free_task_video;
    }

    @Override
    public void convert(ViewHolder holder, FreeTaskResponse data, int position) {
        // Position 0 shows "1".
        holder.setText(R.id.tv_steps_num, String.valueOf(position + 1));
        holder.setText(R.id.tv_steps_one_content, data.title);
        if (getItemViewType(position) == TASK_TYPE1) {
            initNewGoodsView(holder, data, position);
        } else if (getItemViewType(position) == TASK_TYPE2) {
            initSearchLinkView(holder, data, position);
        } else if (getItemViewType(position) == TASK_TYPE3) {
            initAddShopView(holder, data, position);
        } else if (getItemViewType(position) == TASK_TYPE4) {
            initCollectionView(holder, data, position);
        } else if (getItemViewType(position) == TASK_TYPE6) {
            if (ordersResponse != null && "2".equals(ordersResponse.platform)) {
                initPddToGoodsPageView(holder, data, position);
            } else {
                initLinkView(holder, data, position);
            }
        } else if (getItemViewType(position) == TASK_TYPE11) {
            initDeepLinkView(holder, data, position);
        } else if (getItemViewType(position) == TASK_TYPE12) {
            initUploadImageView(holder, data, position);
        } else if (getItemViewType(position) == TASK_TYPE13) {
            initPddCollectionView(holder, data, position);
        } else if (getItemViewType(position) == TASK_TYPE5) {
            initVideoView(holder, data, position);
        } else {
            // Rows of an unknown type are squashed to zero height and zero vertical margins so
            // they take no space in the list. Nothing in this adapter restores the height if the
            // holder is later reused for a known type.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.height = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
    }


    /**
     * Shared by types 2's layout and its click handlers. Links that were verified before are
     * restored from the content JSON's "links" array into up to three slots, and each slot's tap
     * sends its own three views, the shared linkList and the order id to doLinkClick.
     */
    private void initSearchLinkView(ViewHolder holder, FreeTaskResponse data, int position) {
        holder.setText(R.id.tv_subtitle_content, "粘贴你查看的商品链接");
        // An empty content string skips the restore. A content string without a "links" array
        // throws JSONException, which is caught, so no slot is marked.
        if (!TextUtils.isEmpty(data.content)) {
            try {
                JSONObject jsonObject = new JSONObject(data.content);
                List<String> strings = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("links");
                for (int i = 0; i < jsonArray.length(); i++) {
                    strings.add(jsonArray.getString(i));
                }
                // Slots are filled from the third down to the first, so linkList gets them in that
                // order. For example, links ["a","b"] mark slot two with "b" and slot one with "a"
                // and leave slot three waiting. A fourth or later link is ignored.
                if (strings.size() > 0) {
                    if (strings.size() >= 3) {
                        doLinkSuccess(strings.get(2), (TextView) holder.getView(R.id.tv_copy_link_three), holder.getView(R.id.view_copy_link_three), (TextView) holder.getView(R.id.tv_copy_link_content_three));
                    }
                    if (strings.size() >= 2) {
                        doLinkSuccess(strings.get(1), (TextView) holder.getView(R.id.tv_copy_link_two), holder.getView(R.id.view_copy_link_two), (TextView) holder.getView(R.id.tv_copy_link_content_two));
                    }
                    doLinkSuccess(strings.get(0), (TextView) holder.getView(R.id.tv_copy_link_one), holder.getView(R.id.view_copy_link_one), (TextView) holder.getView(R.id.tv_copy_link_content_one));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Views are looked up from the holder at click time, so the handler works on whichever row
        // the holder shows when tapped.
        holder.getView(R.id.tv_copy_link_one).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                doLinkClick((TextView) holder.getView(R.id.tv_copy_link_one), holder.getView(R.id.view_copy_link_one), (TextView) holder.getView(R.id.tv_copy_link_content_one), linkList, data.orderId, view.getContext());
            }
        });
        holder.getView(R.id.tv_copy_link_two).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                doLinkClick((TextView) holder.getView(R.id.tv_copy_link_two), holder.getView(R.id.view_copy_link_two), (TextView) holder.getView(R.id.tv_copy_link_content_two), linkList, data.orderId, view.getContext());
            }
        });
        holder.getView(R.id.tv_copy_link_three).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                doLinkClick((TextView) holder.getView(R.id.tv_copy_link_three), holder.getView(R.id.view_copy_link_three), (TextView) holder.getView(R.id.tv_copy_link_content_three), linkList, data.orderId, view.getContext());
            }
        });
    }

    /**
     * Binder for type 11. It shows the second and third slots only when data.number is at least 2
     * and 3, collects the metadata "depthViewKey" values into shopLinkList for the shop check, and
     * routes every slot's tap to doDeepLinkClick. Nothing restores earlier verified links here.
     */
    private void initDeepLinkView(ViewHolder holder, FreeTaskResponse data, int position) {
        // For example, number 1 hides both extra slots, number 2 shows slot two only, and number 3
        // or more shows both.
        holder.getView(R.id.ll_link_two).setVisibility(data.number >= 2 ? View.VISIBLE : View.GONE);
        holder.getView(R.id.ll_link_three).setVisibility(data.number >= 3 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_subtitle_content, "粘贴你查看的商品链接");
        if (!TextUtils.isEmpty(data.metadata)) {
            try {
                JSONObject jsonObject = new JSONObject(data.metadata);
                // A missing "depthViewKey" array throws and is caught. Keys parsed before the
                // throw stay in shopLinkList.
                JSONArray jsonArray = jsonObject.getJSONArray("depthViewKey");
                for (int i = 0; i < jsonArray.length(); i++) {
                    shopLinkList.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        holder.getView(R.id.tv_copy_link_one).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                doDeepLinkClick((TextView) holder.getView(R.id.tv_copy_link_one), holder.getView(R.id.view_copy_link_one), (TextView) holder.getView(R.id.tv_copy_link_content_one), linkList, data.orderId, view.getContext());
            }
        });
        holder.getView(R.id.tv_copy_link_two).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                doDeepLinkClick((TextView) holder.getView(R.id.tv_copy_link_two), holder.getView(R.id.view_copy_link_two), (TextView) holder.getView(R.id.tv_copy_link_content_two), linkList, data.orderId, view.getContext());
            }
        });
        holder.getView(R.id.tv_copy_link_three).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                doDeepLinkClick((TextView) holder.getView(R.id.tv_copy_link_three), holder.getView(R.id.view_copy_link_three), (TextView) holder.getView(R.id.tv_copy_link_content_three), linkList, data.orderId, view.getContext());
            }
        });
    }

    /**
     * Marks one slot as verified with the given link: the link text in the verified colour and
     * background, the passed indicator icon, the passed label, and a disabled tap so it cannot be
     * re-pasted. The link also goes into linkList. An empty or null link leaves the slot
     * untouched.
     */
    private void doLinkSuccess(String s, TextView tv_copy_link_two, View view_copy_link_two, TextView tv_copy_link_content_two) {
        if (!TextUtils.isEmpty(s)) {
            tv_copy_link_two.setText(s);
            tv_copy_link_two.setTextColor(Color.parseColor("#39B378"));
            tv_copy_link_two.setBackgroundResource(R.drawable.shape_blue4);
            view_copy_link_two.setBackgroundResource(R.mipmap.free_task_through_circle_pic);
            tv_copy_link_content_two.setText("验证通过");
            tv_copy_link_two.setEnabled(false);
            if (linkList == null) {
                linkList = new ArrayList<>();
            }
            linkList.add(s);
        }
    }

    /**
     * Verifies the clipboard text for one slot. Empty text or text already in linkList only shows
     * a toast. Otherwise the slot shows the text, disables itself and spins its indicator while
     * the check runs. On true the link is added to linkList and the slot stays locked in the
     * verified style. On false the text is cleared, the label returns to waiting, and the slot is
     * enabled again so another paste can be tried.
     */
    private void doLinkClick(TextView tv_copy_link, View view_copy_link, TextView tv_copy_link_content, List<String> linkList, String orderId, Context context) {
        // Clipboard.getInstance() supplies the current clipboard text for this context.
        String clipboardContent = Clipboard.getInstance().getClipboardContent(view_copy_link.getContext());
        if (TextUtils.isEmpty(clipboardContent)) {
            ToastUtil.makeText(view_copy_link.getContext(), "剪切板内容为空").show();
        } else if (linkList.contains(clipboardContent)) {
            ToastUtil.makeText(view_copy_link.getContext(), "请复制其他商品链接").show();
        } else {
            // Disabling before the async check keeps a second tap from starting a parallel check
            // on the same slot.
            tv_copy_link.setEnabled(false);
            tv_copy_link.setText(clipboardContent);
            view_copy_link.setBackgroundResource(R.mipmap.search_refresh_pic);
            tv_copy_link_content.setText("正在验证");
            // One full turn around the view's centre every 1000 ms, repeating without end, until
            // the callback cancels it.
            RotateAnimation rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, .5F);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000);
            view_copy_link.startAnimation(rotateAnimation);
            // Platform "2" goes through checkPddLink. Any other platform, or no order, goes
            // through checkTaobaoLink. Both end in deepLinkRequest mode 1.
            if (ordersResponse != null && "2".equals(ordersResponse.platform)) {
                checkPddLink(view_copy_link.getContext(), orderId, clipboardContent, new Callback1<Boolean>() {
                    @Override
                    public void execute(Boolean value) {
                        if (rotateAnimation != null)
                            rotateAnimation.cancel();
                        // The list is updated before the restyle, so a tap on another slot right
                        // after success already sees this link as used.
                        if (value)
                            linkList.add(clipboardContent);
                        view_copy_link.setBackgroundResource(value ? R.mipmap.free_task_through_circle_pic : R.mipmap.free_task_copy_circle_pic);
                        tv_copy_link_content.setText(value ? "验证通过" : "等待粘贴");
                        tv_copy_link.setText(value ? clipboardContent : "");
                        tv_copy_link.setTextColor(Color.parseColor(value ? "#39B378" : "#FF8660"));
                        tv_copy_link.setBackgroundResource(value ? R.drawable.shape_blue4 : R.drawable.shape_gray4);
                        tv_copy_link.setEnabled(!value);
                    }
                });
            } else {
                checkTaobaoLink(view_copy_link.getContext(), orderId, clipboardContent, new Callback1<Boolean>() {
                    @Override
                    public void execute(Boolean value) {
                        if (rotateAnimation != null)
                            rotateAnimation.cancel();
                        if (value)
                            linkList.add(clipboardContent);
                        view_copy_link.setBackgroundResource(value ? R.mipmap.free_task_through_circle_pic : R.mipmap.free_task_copy_circle_pic);
                        tv_copy_link_content.setText(value ? "验证通过" : "等待粘贴");
                        tv_copy_link.setText(value ? clipboardContent : "");
                        tv_copy_link.setTextColor(Color.parseColor(value ? "#39B378" : "#FF8660"));
                        tv_copy_link.setBackgroundResource(value ? R.drawable.shape_blue4 : R.drawable.shape_gray4);
                        tv_copy_link.setEnabled(!value);
                    }
                });
            }

        }
    }

    /**
     * Same slot flow as doLinkClick, but without the duplicate test and without adding to
     * linkList. It always goes through checkTaobaoDeepLink whatever the platform, so one clipboard
     * text can be verified in several deep-link slots.
     */
    private void doDeepLinkClick(TextView tv_copy_link, View view_copy_link, TextView tv_copy_link_content, List<String> linkList, String orderId, Context context) {
        String clipboardContent = Clipboard.getInstance().getClipboardContent(view_copy_link.getContext());
        if (TextUtils.isEmpty(clipboardContent)) {
            ToastUtil.makeText(view_copy_link.getContext(), "剪切板内容为空").show();
        } else {
            tv_copy_link.setEnabled(false);
            tv_copy_link.setText(clipboardContent);
            view_copy_link.setBackgroundResource(R.mipmap.search_refresh_pic);
            tv_copy_link_content.setText("正在验证");
            RotateAnimation rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, .5F);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000);
            view_copy_link.startAnimation(rotateAnimation);
            // On true the slot is locked in the verified style. On false it is cleared and
            // re-enabled for another paste.
            checkTaobaoDeepLink(view_copy_link.getContext(), orderId, clipboardContent, new Callback1<Boolean>() {
                @Override
                public void execute(Boolean value) {
                    if (rotateAnimation != null)
                        rotateAnimation.cancel();
                    view_copy_link.setBackgroundResource(value ? R.mipmap.free_task_through_circle_pic : R.mipmap.free_task_copy_circle_pic);
                    tv_copy_link_content.setText(value ? "验证通过" : "等待粘贴");
                    tv_copy_link.setText(value ? clipboardContent : "");
                    tv_copy_link.setTextColor(Color.parseColor(value ? "#39B378" : "#FF8660"));
                    tv_copy_link.setBackgroundResource(value ? R.drawable.shape_blue4 : R.drawable.shape_gray4);
                    tv_copy_link.setEnabled(!value);
                }
            });
        }
    }

    /**
     * Binder for type 1 on non-"2" platforms. It restores a verified link from the content JSON,
     * then parses the search hints (dispatch place, price range, keywords) from a JSON string
     * nested in metadata "value", and finally fills the goods card from ordersResponse and wires
     * the help link and the paste-to-verify button.
     */
    private void initNewGoodsView(ViewHolder holder, FreeTaskResponse data, int position) {
        // Platform "2" has its own layout and binder. Returning here keeps the non-"2" views from
        // being looked up on it.
        if (ordersResponse != null && "2".equals(ordersResponse.platform)) {
            initPddGoodsView(holder, data, position);
            return;
        }
        // Cities that are shown on their own as the dispatch place. For any other city the
        // province is shown instead.
        String cities[] = new String[]{"北京", "上海", "广州", "深圳", "杭州", "温州", "宁波", "南京", "苏州", "济南", "青岛", "大连", "无锡", "合肥", "天津", "长沙", "武汉", "郑州", "石家庄", "成都", "重庆", "西安", "昆明", "南宁", "福州", "厦门", "南昌", "东莞", "沈阳", "长春", "哈尔滨"};
        if (!TextUtils.isEmpty(data.content)) {
            try {
                JSONObject jsonObject = new JSONObject(data.content);
                // getString throws when "link" is missing. That throw is caught, so the row simply
                // stays in the waiting state.
                String link = jsonObject.getString("link");
                if (!TextUtils.isEmpty(link)) {
                    linkList.add(link);
                    holder.setText(R.id.tv_copy_link, link);
                    holder.getView(R.id.view_copy_link).setBackgroundResource(R.mipmap.free_task_through_circle_pic);
                    holder.setText(R.id.tv_copy_link_content, "验证通过");
                    holder.getView(R.id.tv_copy_link).setEnabled(false);
                    ((TextView) holder.getView(R.id.tv_copy_link)).setTextColor(Color.parseColor("#39B378"));
                    holder.getView(R.id.tv_copy_link).setBackgroundResource(R.drawable.shape_blue4);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both start empty so that rows without metadata or without a place leave tv_city unset
        // further down.
        String provinceAfter = "";
        String cityAfter = "";
        if (!TextUtils.isEmpty(data.metadata)) {
            try {
                JSONObject jsonObject = new JSONObject(data.metadata);
                String value = "";
                try {
                    // metadata "value" holds JSON text, not an object, so it is parsed a second
                    // time below. A missing key leaves value empty and skips the whole hint block.
                    value = jsonObject.getString("value");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(value)) {
                    JSONObject jsonObject1 = new JSONObject(value);
                    String deliveryPlace = "";
                    String priceRange = "";
                    String keywords = "";
                    try {
                        deliveryPlace = jsonObject1.getString("deliveryPlace");
                        if (!TextUtils.isEmpty(deliveryPlace)) {
                            // A place without a dash fills both province and city unchanged. With
                            // a dash the text is split at the first dash and a trailing 省 or 市 is
                            // dropped. For example, "浙江省-杭州市" gives province "浙江" and city "杭州".
                            if (!deliveryPlace.contains("-")) {
                                cityAfter = deliveryPlace;
                                provinceAfter = deliveryPlace;
                            } else {
                                // "省-市" form: part before the dash is the province, after it the city
                                provinceAfter = deliveryPlace.substring(0, deliveryPlace.indexOf("-"));
                                cityAfter = deliveryPlace.substring(deliveryPlace.indexOf("-") + 1);
                                if (provinceAfter.contains("省") && provinceAfter.endsWith("省")) {
                                    provinceAfter = provinceAfter.substring(0, provinceAfter.length() - 1);
                                }
                                if (cityAfter.contains("市") && cityAfter.endsWith("市")) {
                                    cityAfter = cityAfter.substring(0, cityAfter.length() - 1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        priceRange = jsonObject1.getString("priceRange");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With neither a place nor a price there is nothing to search by, so the whole
                    // hint block is hidden.
                    if (TextUtils.isEmpty(deliveryPlace) && TextUtils.isEmpty(priceRange)) {
                        holder.getView(R.id.ll_search_msg).setVisibility(View.GONE);
                        holder.getView(R.id.ll_search_price).setVisibility(View.GONE);
                        holder.getView(R.id.ll_search_place).setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(priceRange)) {
                        // When the list has one entry the result is "¥" plus that value to two
                        // decimals. With more entries only the first and the last are used, joined
                        // by "-". For example, ["10","25.5","30"] gives "¥10.00-¥30.00", and an
                        // entry that does not parse as a float is shown as 0.00.
                        List<String> stringList = TextUtil.stringToListByComma(priceRange);
                        StringBuilder stringBuilder = new StringBuilder();
                        DecimalFormat priceFormat = new DecimalFormat("0.00");
                        if (stringList != null && stringList.size() > 0) {
                            if (stringList.size() == 1) {
                                stringBuilder.append("¥");
                                try {
                                    stringBuilder.append(priceFormat.format(Float.parseFloat(stringList.get(0))));
                                } catch (Exception e) {
                                    stringBuilder.append("0.00");
                                }
                            } else {
                                for (int i = 0; i < stringList.size(); i++) {
                                    if (i == 0) {
                                        stringBuilder.append("¥");
                                        try {
                                            stringBuilder.append(priceFormat.format(Float.parseFloat(stringList.get(i))));
                                        } catch (Exception e) {
                                            stringBuilder.append("0.00");
                                        }
                                        stringBuilder.append("-");
                                    }
                                    if (i == stringList.size() - 1) {
                                        stringBuilder.append("¥");
                                        try {
                                            stringBuilder.append(priceFormat.format(Float.parseFloat(stringList.get(i))));
                                        } catch (Exception e) {
                                            stringBuilder.append("0.00");
                                        }
                                    }
                                }
                            }
                            holder.setText(R.id.tv_price_range, stringBuilder.toString());
                        } else {
                            holder.getView(R.id.tv_price_range).setVisibility(View.GONE);
                            holder.getView(R.id.ll_search_price).setVisibility(View.GONE);
                        }
                    } else {
                        holder.getView(R.id.tv_price_range).setVisibility(View.GONE);
                        holder.getView(R.id.ll_search_price).setVisibility(View.GONE);
                    }
                    // The city is shown when it is in the cities list, otherwise the province.
                    // With "浙江省-杭州市" this shows "杭州". With "浙江省-湖州市" the city "湖州" is not listed,
                    // so "浙江" is shown.
                    holder.setText(R.id.tv_place_dispatch, Arrays.asList(cities).contains(cityAfter) ? cityAfter : provinceAfter);
                    holder.getView(R.id.tv_place_dispatch).setVisibility(TextUtils.isEmpty(deliveryPlace) ? View.GONE : View.VISIBLE);
                    holder.getView(R.id.ll_search_place).setVisibility(TextUtils.isEmpty(deliveryPlace) ? View.GONE : View.VISIBLE);
                    try {
                        // The keyword hint is independent of place and price. A missing "keyword"
                        // key leaves the keyword views as the layout defines them.
                        keywords = jsonObject1.getString("keyword");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(keywords)) {
                        List<String> stringList = TextUtil.stringToListByComma(keywords);
                        if (stringList != null && stringList.size() > 0) {
                            // A weighted random pick is made only when there are two or more
                            // keywords. The proportion entries become running totals, and a random
                            // number below the total selects the first bucket it falls under.
                            if (stringList.size() > 1) {
                                String proportion = "";
                                try {
                                    proportion = jsonObject1.getString("proportion");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                List<String> proportionList = TextUtil.stringToListByComma(proportion);
                                if (proportionList != null && proportionList.size() > 0) {
                                    List<Integer> totals = new ArrayList<>();
                                    int sum = 0;
                                    boolean isSuccess = true;
                                    for (int i = 0; i < proportionList.size(); i++) {
                                        try {
                                            // For example, proportion "1,3" gives totals [1,4] and
                                            // a sum of 4. A random 0 picks keyword 0, and 1 to 3
                                            // pick keyword 1, so the odds are one in four against
                                            // three in four.
                                            sum += Integer.parseInt(proportionList.get(i));
                                            totals.add(sum);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            isSuccess = false;
                                            break;
                                        }
                                    }
                                    // A weight that does not parse, or a sum of 0, skips the pick
                                    // and leaves choosePosition at whatever an earlier bind or tap
                                    // set. A fresh Random on every bind means rebinding the row
                                    // can show a different keyword.
                                    if (isSuccess && sum > 0) {
                                        int random = new Random().nextInt(sum);
                                        for (int i = 0; i < totals.size(); i++) {
                                            if (random < totals.get(i)) {
                                                choosePosition = i;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Shows the keyword at choosePosition. When there is only one keyword,
                            // no pick is made and the refresh button keeps its layout visibility.
                            // An index past this row's keywords (left by another row, or picked by
                            // a weight with no keyword) starts again from the first.
                            if (choosePosition >= stringList.size())
                                choosePosition = 0;
                            holder.setText(R.id.tv_key_words, stringList.get(choosePosition));
                            if (stringList.size() > 1) {
                                holder.getView(R.id.ll_refresh).setVisibility(View.VISIBLE);
                                // Each tap moves to the next keyword and wraps to the first after
                                // the last. For example, with three keywords the index runs 1, 2,
                                // 0. The index is the shared field, so taps in one goods row move
                                // the start point of the next goods row bound.
                                holder.getView(R.id.ll_refresh).setOnClickListener(new OnVibrateSafeClickListener() {
                                    @Override
                                    protected void onSafeClick(View view) {
                                        choosePosition++;
                                        if (choosePosition >= stringList.size())
                                            choosePosition = 0;
                                        holder.setText(R.id.tv_key_words, stringList.get(choosePosition));
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            holder.getView(R.id.ll_search_msg).setVisibility(View.GONE);
            holder.getView(R.id.ll_search_price).setVisibility(View.GONE);
            holder.getView(R.id.ll_search_place).setVisibility(View.GONE);
        }
        // Without an order the goods card, the help link and the paste handler are all left unset,
        // so tapping the paste field does nothing.
        if (ordersResponse == null)
            return;
        // The label shows the city part even when the dispatch hint chose the province. The text
        // goes through Html.fromHtml so the value gets its own font colour.
        if (!TextUtils.isEmpty(provinceAfter)) {
            holder.setText(R.id.tv_city, Html.fromHtml("发货地：" + "<font color='#666666'>" + cityAfter + "</font>"));
        }
        holder.setImage(R.id.iv_goods, ordersResponse.picUrl, R.mipmap.img_shopload);
        holder.setText(R.id.tv_shops_name, ordersResponse.fuzzyStoreName);
        holder.setText(R.id.tv_price, String.format("¥%s", ordersResponse.unitPrice));
        holder.setText(R.id.tv_spec_goods, Html.fromHtml("商品规格：" + "<font color='#666666'>" + ordersResponse.specification + "</font>"));
        holder.getView(R.id.tv_how_copy_link).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The help page comes from the config's copyLink when the config is loaded and the
                // value is non-empty. Otherwise a fixed fallback page is used.
                String link = ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().copyLink) ? ApiRequestUtil.getInstance().getmConfig().copyLink : "http://h5.app.example/h5/detail/list05.html";
                Intent intent = new Intent(view.getContext(), CommonWebActivity.class);
                intent.putExtra("url", link);
                view.getContext().startActivity(intent);
            }
        });
        holder.getView(R.id.tv_copy_link).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Same flow as doLinkClick, but it verifies through checkGoodsLink and the
                // server's link request, and the result is posted to the UI thread through the
                // stored activity before the row is restyled.
                String clipboardContent = Clipboard.getInstance().getClipboardContent(view.getContext());
                if (TextUtils.isEmpty(clipboardContent)) {
                    ToastUtil.makeText(view.getContext(), "剪切板内容为空").show();
                } else {
                    // A link accepted in any link row is refused here too. The early return keeps
                    // the row untouched.
                    if (linkList.contains(clipboardContent)) {
                        ToastUtil.makeText(view.getContext(), "请复制其他商品链接").show();
                        return;
                    }
                    holder.getView(R.id.tv_copy_link).setEnabled(false);
                    holder.setText(R.id.tv_copy_link, clipboardContent);
                    holder.getView(R.id.view_copy_link).setBackgroundResource(R.mipmap.search_refresh_pic);
                    holder.setText(R.id.tv_copy_link_content, "正在验证");
                    RotateAnimation rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, .5F);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setDuration(1000);
                    holder.getView(R.id.view_copy_link).startAnimation(rotateAnimation);
                    // Uses the order's id rather than the row's, and the check's mode is "1"
                    // instead of the "2" used by the search-link rows.
                    checkGoodsLink(view.getContext(), ordersResponse.orderId, clipboardContent, new Callback1<Boolean>() {
                        @Override
                        public void execute(Boolean value) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rotateAnimation != null)
                                        rotateAnimation.cancel();
                                    holder.getView(R.id.view_copy_link).setBackgroundResource(value ? R.mipmap.free_task_through_circle_pic : R.mipmap.free_task_copy_circle_pic);
                                    holder.setText(R.id.tv_copy_link_content, value ? "验证通过" : "等待粘贴");
                                    holder.setText(R.id.tv_copy_link, value ? clipboardContent : "");
                                    holder.getView(R.id.tv_copy_link).setEnabled(!value);
                                    ((TextView) holder.getView(R.id.tv_copy_link)).setTextColor(Color.parseColor(value ? "#39B378" : "#FF8660"));
                                    holder.getView(R.id.tv_copy_link).setBackgroundResource(value ? R.drawable.shape_blue4 : R.drawable.shape_gray4);
                                    // The link is recorded only after the row shows it as
                                    // verified. On false the list is unchanged, so the same text
                                    // may be pasted again.
                                    if (value)
                                        linkList.add(clipboardContent);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Binder for type 1 on platform "2". It follows initNewGoodsView with three differences: the
     * dispatch place is shown exactly as sent, with no province or city split and no tv_city
     * label; the help page comes from pddCopyLink; and pastes are verified through
     * checkPddGoodsLink.
     */
    private void initPddGoodsView(ViewHolder holder, FreeTaskResponse data, int position) {
        if (!TextUtils.isEmpty(data.content)) {
            try {
                JSONObject jsonObject = new JSONObject(data.content);
                String link = jsonObject.getString("link");
                if (!TextUtils.isEmpty(link)) {
                    linkList.add(link);
                    holder.setText(R.id.tv_copy_link, link);
                    holder.getView(R.id.view_copy_link).setBackgroundResource(R.mipmap.free_task_through_circle_pic);
                    holder.setText(R.id.tv_copy_link_content, "验证通过");
                    holder.getView(R.id.tv_copy_link).setEnabled(false);
                    ((TextView) holder.getView(R.id.tv_copy_link)).setTextColor(Color.parseColor("#39B378"));
                    holder.getView(R.id.tv_copy_link).setBackgroundResource(R.drawable.shape_blue4);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(data.metadata)) {
            try {
                JSONObject jsonObject = new JSONObject(data.metadata);
                String value = "";
                try {
                    value = jsonObject.getString("value");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(value)) {
                    JSONObject jsonObject1 = new JSONObject(value);
                    String deliveryPlace = "";
                    String priceRange = "";
                    String keywords = "";
                    try {
                        deliveryPlace = jsonObject1.getString("deliveryPlace");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        priceRange = jsonObject1.getString("priceRange");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With neither a place nor a price the whole hint block is hidden.
                    if (TextUtils.isEmpty(deliveryPlace) && TextUtils.isEmpty(priceRange)) {
                        holder.getView(R.id.ll_search_msg).setVisibility(View.GONE);
                        holder.getView(R.id.ll_search_price).setVisibility(View.GONE);
                        holder.getView(R.id.ll_search_place).setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(priceRange)) {
                        // Same price text rules as the non-"2" binder: one value gives "¥x.xx",
                        // several give first and last joined by "-", and unparseable values give
                        // 0.00.
                        List<String> stringList = TextUtil.stringToListByComma(priceRange);
                        StringBuilder stringBuilder = new StringBuilder();
                        DecimalFormat priceFormat = new DecimalFormat("0.00");
                        if (stringList != null && stringList.size() > 0) {
                            if (stringList.size() == 1) {
                                stringBuilder.append("¥");
                                try {
                                    stringBuilder.append(priceFormat.format(Float.parseFloat(stringList.get(0))));
                                } catch (Exception e) {
                                    stringBuilder.append("0.00");
                                }
                            } else {
                                for (int i = 0; i < stringList.size(); i++) {
                                    if (i == 0) {
                                        stringBuilder.append("¥");
                                        try {
                                            stringBuilder.append(priceFormat.format(Float.parseFloat(stringList.get(i))));
                                        } catch (Exception e) {
                                            stringBuilder.append("0.00");
                                        }
                                        stringBuilder.append("-");
                                    }
                                    if (i == stringList.size() - 1) {
                                        stringBuilder.append("¥");
                                        try {
                                            stringBuilder.append(priceFormat.format(Float.parseFloat(stringList.get(i))));
                                        } catch (Exception e) {
                                            stringBuilder.append("0.00");
                                        }
                                    }
                                }
                            }
                            holder.setText(R.id.tv_price_range, stringBuilder.toString());
                        } else {
                            holder.getView(R.id.tv_price_range).setVisibility(View.GONE);
                            holder.getView(R.id.ll_search_price).setVisibility(View.GONE);
                        }
                    } else {
                        holder.getView(R.id.tv_price_range).setVisibility(View.GONE);
                        holder.getView(R.id.ll_search_price).setVisibility(View.GONE);
                    }
                    // The raw place string is used as is. For example, "浙江省-杭州市" is shown whole.
                    holder.setText(R.id.tv_place_dispatch, deliveryPlace);
                    holder.getView(R.id.tv_place_dispatch).setVisibility(TextUtils.isEmpty(deliveryPlace) ? View.GONE : View.VISIBLE);
                    holder.getView(R.id.ll_search_place).setVisibility(TextUtils.isEmpty(deliveryPlace) ? View.GONE : View.VISIBLE);
                    try {
                        keywords = jsonObject1.getString("keyword");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(keywords)) {
                        List<String> stringList = TextUtil.stringToListByComma(keywords);
                        if (stringList != null && stringList.size() > 0) {
                            // Same weighted keyword pick as the non-"2" binder. It writes the
                            // shared choosePosition field, which is then clamped to this row's
                            // list before use.
                            if (stringList.size() > 1) {
                                String proportion = "";
                                try {
                                    proportion = jsonObject1.getString("proportion");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                List<String> proportionList = TextUtil.stringToListByComma(proportion);
                                if (proportionList != null && proportionList.size() > 0) {
                                    List<Integer> totals = new ArrayList<>();
                                    int sum = 0;
                                    boolean isSuccess = true;
                                    for (int i = 0; i < proportionList.size(); i++) {
                                        try {
                                            sum += Integer.parseInt(proportionList.get(i));
                                            totals.add(sum);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            isSuccess = false;
                                            break;
                                        }
                                    }
                                    if (isSuccess && sum > 0) {
                                        int random = new Random().nextInt(sum);
                                        for (int i = 0; i < totals.size(); i++) {
                                            if (random < totals.get(i)) {
                                                choosePosition = i;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // An index left by another row or picked past this row's keywords
                            // wraps to the first keyword.
                            if (choosePosition >= stringList.size())
                                choosePosition = 0;
                            holder.setText(R.id.tv_key_words, stringList.get(choosePosition));
                            if (stringList.size() > 1) {
                                holder.getView(R.id.ll_refresh).setVisibility(View.VISIBLE);
                                // Cycles round the keywords with wrap-around, through the same
                                // shared index.
                                holder.getView(R.id.ll_refresh).setOnClickListener(new OnVibrateSafeClickListener() {
                                    @Override
                                    protected void onSafeClick(View view) {
                                        choosePosition++;
                                        if (choosePosition >= stringList.size())
                                            choosePosition = 0;
                                        holder.setText(R.id.tv_key_words, stringList.get(choosePosition));
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            holder.getView(R.id.ll_search_msg).setVisibility(View.GONE);
            holder.getView(R.id.ll_search_price).setVisibility(View.GONE);
            holder.getView(R.id.ll_search_place).setVisibility(View.GONE);
        }
        // Without an order the card, help link and paste handler are not wired.
        if (ordersResponse == null)
            return;
        holder.setImage(R.id.iv_goods, ordersResponse.picUrl, R.mipmap.img_shopload);
        holder.setText(R.id.tv_shops_name, ordersResponse.fuzzyStoreName);
        holder.setText(R.id.tv_price, String.format("¥%s", ordersResponse.unitPrice));
        holder.setText(R.id.tv_spec_goods, Html.fromHtml("商品规格：" + "<font color='#666666'>" + ordersResponse.specification + "</font>"));
        holder.getView(R.id.tv_how_copy_link).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The config value pddCopyLink is used when present, otherwise a fixed fallback
                // page.
                String link = ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().pddCopyLink) ? ApiRequestUtil.getInstance().getmConfig().pddCopyLink : "http://h5.app.example/h5/detail/list10.html";
                Intent intent = new Intent(view.getContext(), CommonWebActivity.class);
                intent.putExtra("url", link);
                view.getContext().startActivity(intent);
            }
        });
        holder.getView(R.id.tv_copy_link).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Clipboard text that is empty, or already accepted in any row, is rejected with a
                // toast. Otherwise the text is parsed by checkPddGoodsLink and confirmed by the
                // server.
                String clipboardContent = Clipboard.getInstance().getClipboardContent(view.getContext());
                if (TextUtils.isEmpty(clipboardContent)) {
                    ToastUtil.makeText(view.getContext(), "剪切板内容为空").show();
                } else {
                    if (linkList.contains(clipboardContent)) {
                        ToastUtil.makeText(view.getContext(), "请复制其他商品链接").show();
                        return;
                    }
                    holder.getView(R.id.tv_copy_link).setEnabled(false);
                    holder.setText(R.id.tv_copy_link, clipboardContent);
                    holder.getView(R.id.view_copy_link).setBackgroundResource(R.mipmap.search_refresh_pic);
                    holder.setText(R.id.tv_copy_link_content, "正在验证");
                    RotateAnimation rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, .5F);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setDuration(1000);
                    holder.getView(R.id.view_copy_link).startAnimation(rotateAnimation);
                    checkPddGoodsLink(view.getContext(), ordersResponse.orderId, clipboardContent, new Callback1<Boolean>() {
                        @Override
                        public void execute(Boolean value) {
                            // The result is posted to the UI thread before any view is touched.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rotateAnimation != null)
                                        rotateAnimation.cancel();
                                    holder.getView(R.id.view_copy_link).setBackgroundResource(value ? R.mipmap.free_task_through_circle_pic : R.mipmap.free_task_copy_circle_pic);
                                    holder.setText(R.id.tv_copy_link_content, value ? "验证通过" : "等待粘贴");
                                    holder.setText(R.id.tv_copy_link, value ? clipboardContent : "");
                                    holder.getView(R.id.tv_copy_link).setEnabled(!value);
                                    ((TextView) holder.getView(R.id.tv_copy_link)).setTextColor(Color.parseColor(value ? "#39B378" : "#FF8660"));
                                    holder.getView(R.id.tv_copy_link).setBackgroundResource(value ? R.drawable.shape_blue4 : R.drawable.shape_gray4);
                                    if (value)
                                        linkList.add(clipboardContent);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the order's spec text. With no order, or an empty spec, tv_spec keeps whatever the
     * layout or an earlier bind put there.
     */
    private void initAddShopView(ViewHolder holder, FreeTaskResponse data, int position) {
        holder.setText(R.id.tv_subtitle_content, "商品规格");
        if (ordersResponse == null)
            return;
        if (!TextUtils.isEmpty(ordersResponse.specification))
            holder.setText(R.id.tv_spec, ordersResponse.specification);
    }

    /**
     * The tap opens the configured collect_url in the in-app web page. With no config loaded, or
     * an empty URL, the tap does nothing.
     */
    private void initCollectionView(ViewHolder holder, FreeTaskResponse data, int position) {
        holder.getView(R.id.tv_collection).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (ApiRequestUtil.getInstance().getmConfig() != null) {
                    ConfigResponse.ConfigValue configValue = ApiRequestUtil.getInstance().getmConfig();
                    if (!TextUtils.isEmpty(configValue.collect_url)) {
                        Intent intent = new Intent(view.getContext(), CommonWebActivity.class);
                        intent.putExtra("url", configValue.collect_url);
                        view.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Binder for type 6 on non-"2" platforms. It fires booleanCallback1 with true on every bind,
     * and its button opens the TbJumpUtil jump popup for the whole order.
     */
    private void initLinkView(ViewHolder holder, FreeTaskResponse data, int position) {
        if (booleanCallback1 != null)
            booleanCallback1.execute(true);
        holder.setText(R.id.tv_to_goods_page, ">>>前往商品页面<<<");
        holder.getView(R.id.tv_to_goods_page).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                new TbJumpUtil().showJumpPopup(view.getContext(), ordersResponse, true);
            }
        });
    }

    /**
     * Binder for type 12. It caches the image, change-label and overlay views in fields for
     * showImage, restores an uploaded picture from the content JSON "pic", and shows the question
     * text from metadata "value". It then wires copy, add-picture, sample and help taps.
     */
    private void initUploadImageView(ViewHolder holder, FreeTaskResponse data, int position) {
        iv_add_image = holder.getView(R.id.iv_add_image);
        tv_change_pic = holder.getView(R.id.tv_change_pic);
        view_alpha = holder.getView(R.id.view_alpha);
        TextView tv_question_content = holder.getView(R.id.tv_question_content);
        if (!TextUtils.isEmpty(data.content)) {
            try {
                JSONObject jsonObject = new JSONObject(data.content);
                String pic = jsonObject.getString("pic");
                // A restored picture also shows the change label and the overlay, so the card
                // looks the same as after showImage.
                if (!TextUtils.isEmpty(pic)) {
                    holder.setImage(R.id.iv_add_image, pic, R.mipmap.upload_image_add_pic);
                    tv_change_pic.setVisibility(View.VISIBLE);
                    view_alpha.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(data.metadata)) {
            try {
                JSONObject jsonObject = new JSONObject(data.metadata);
                String value = "";
                try {
                    // A missing "value" key leaves the question empty, which also makes the copy
                    // tap do nothing.
                    value = jsonObject.getString("value");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_question_content.setText(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        holder.getView(R.id.tv_copy).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The text is read from the view at tap time, so copy reflects what the bind put
                // there.
                if (TextUtils.isEmpty(tv_question_content.getText().toString()))
                    return;
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", tv_question_content.getText().toString());
                // 将ClipData内容放到系统剪贴板里。
                clipboard.setPrimaryClip(clip);
                new ToastView().showToast(holder.getContext(), "复制成功，请前往淘宝进行提问");
            }
        });
        // The picture itself is not chosen here. The tap only tells the host through callback1.
        holder.getView(R.id.cv_add_pic).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (callback1 != null)
                    callback1.execute(true);
            }
        });
        holder.getView(R.id.cv_simple).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // A second tap while the sample popup is showing is ignored. Touch outside and
                // back press are both turned off, so the popup has to close itself.
                if (askSimplePopup != null && askSimplePopup.isShow())
                    return;
                askSimplePopup = new AskSimplePopup(view.getContext());
                new XPopup.Builder(view.getContext())
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .asCustom(askSimplePopup).show();
            }
        });
        holder.getView(R.id.tv_how_finish_task).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The config value askUrl is used when present, otherwise a fixed fallback page.
                String link = ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().askUrl) ? ApiRequestUtil.getInstance().getmConfig().askUrl : "http://h5.app.example/h5/detail/list09.html";
                Intent intent = new Intent(view.getContext(), CommonWebActivity.class);
                intent.putExtra("url", link);
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Binder for type 5 and the default layout. Status 1 swaps the watch button for the finished
     * label at bind time. A tap first asks the server to open a video order, and only on success
     * shows a loading popup and starts the ad load.
     */
    private void initVideoView(ViewHolder holder, FreeTaskResponse data, int position) {
        if (data.status == 1) {
            holder.getView(R.id.ll_video).setVisibility(View.GONE);
            holder.getView(R.id.tv_video_finish).setVisibility(View.VISIBLE);
        }
        holder.getView(R.id.ll_video).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                //加载广告
                Api.getInstance().getApiService().videoOrderRequest().compose(SchedulerApplier.DefaultSchedulers())
                        .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                            @Override
                            public void onSuccess(BaseHttpRespData result) {
                                // This popup can be dismissed by touch outside or back press.
                                // loadTtadVideo then opens a second, local one that its ad
                                // callbacks close.
                                loadingPopupView = new LoadingPopupView(view.getContext());
                                new XPopup.Builder(view.getContext())
                                        .dismissOnTouchOutside(true)
                                        .dismissOnBackPressed(true)
                                        .asCustom(loadingPopupView).show();
                                // holder.getContext() is cast to Activity inside loadTtadVideo, so
                                // the holder's views must come from an activity context.
                                loadTtadVideo(holder.getContext(), holder, data.orderId);
                            }

                            @Override
                            public boolean onFailed(Throwable e) {
                                // A failed order request starts no ad and leaves the row as it
                                // was.
                                return false;
                            }
                        });
            }
        });
    }

    private void initPddCollectionView(ViewHolder holder, FreeTaskResponse data, int position) {
        holder.setText(R.id.tv_subtitle_content, "点亮商品页左下角爱心完成收藏");
    }

    private void initPddToGoodsPageView(ViewHolder holder, FreeTaskResponse data, int position) {
        if (booleanCallback1 != null)
            booleanCallback1.execute(true);
        holder.setText(R.id.tv_sure_goods, ">>>前往商品页面<<<");
        holder.getView(R.id.tv_sure_goods).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                new TbJumpUtil().showJumpPopup(view.getContext(), ordersResponse, true);
            }
        });
    }

    /**
     * The row type is the item's own type field. Both inflaterLayout and convert depend on it.
     */
    @Override
    public int getItemViewType(int position) {
        return getData(position).type;
    }

    /**
     * Parses the pasted text with CheckShibboleth against the order's platformLink in mode "2",
     * running the check in a new web view. A parsed URL goes on to deepLinkRequest mode 1, and a
     * failed parse or network failure reports false.
     */
    private void checkTaobaoLink(Context context, String orderId, String content, Callback1<Boolean> callback1) {
        CheckShibboleth checkShibboleth = new CheckShibboleth();
        checkShibboleth.setShibboleth(content, context);
        checkShibboleth.setGoodsLink(ordersResponse.platformLink, "2");
        checkShibboleth.setOnCheckListener(new CheckShibboleth.OnCheckListener() {
            @Override
            public void onSucceed(String url) {
                deepLinkRequest(context, orderId, url, content, callback1, 1);
            }

            @Override
            public void onFall() {
                if (callback1 != null)
                    callback1.execute(false);
            }

            @Override
            public void onNetFail() {
                if (callback1 != null)
                    callback1.execute(false);
            }
        });
        checkShibboleth.startCheck(new LollipopFixedWebView(context));
    }

    /**
     * Same parse as checkTaobaoLink, but it runs startCheckShop with the collected shopLinkList.
     * Success goes to deepLinkRequest mode 0, which sends only the order id and the pasted text.
     */
    private void checkTaobaoDeepLink(Context context, String orderId, String content, Callback1<Boolean> callback1) {
        CheckShibboleth checkShibboleth = new CheckShibboleth();
        checkShibboleth.setShibboleth(content, context);
        checkShibboleth.setGoodsLink(ordersResponse.platformLink, "2");
        checkShibboleth.setOnCheckListener(new CheckShibboleth.OnCheckListener() {
            @Override
            public void onSucceed(String url) {
                deepLinkRequest(context, orderId, url, content, callback1, 0);
            }

            @Override
            public void onFall() {
                if (callback1 != null)
                    callback1.execute(false);
            }

            @Override
            public void onNetFail() {
                if (callback1 != null)
                    callback1.execute(false);
            }
        });
        checkShibboleth.startCheckShop(new LollipopFixedWebView(context), shopLinkList);
    }

    /**
     * Extracts a code from a platform "2" link with parserCodeByPddUrl. An empty result shows a
     * link-error toast and reports false. Otherwise the code goes to deepLinkRequest mode 1.
     */
    private void checkPddLink(Context context, String orderId, String content, Callback1<Boolean> callback1) {
        CheckShibboleth checkShibboleth = new CheckShibboleth();
        checkShibboleth.parserCodeByPddUrl(content, new Callback1<String>() {
            @Override
            public void execute(String value) {
                if (!TextUtils.isEmpty(value)) {
                    deepLinkRequest(context, orderId, value, content, callback1, 1);
                } else {
                    ToastUtil.makeText(context, "商品链接校验错误").show();
                    if (callback1 != null)
                        callback1.execute(false);
                }
            }
        });
    }

    /**
     * CheckShibboleth check in mode "1" for the goods row. A parsed URL is confirmed by
     * checkLinkRequest, and a failed parse or network failure reports false.
     */
    private void checkGoodsLink(Context context, String orderId, String content, Callback1<Boolean> callback1) {
        CheckShibboleth checkShibboleth = new CheckShibboleth();
        checkShibboleth.setShibboleth(content, context);
        checkShibboleth.setGoodsLink(ordersResponse.platformLink, "1");
        checkShibboleth.setOnCheckListener(new CheckShibboleth.OnCheckListener() {
            @Override
            public void onSucceed(String url) {
                checkLinkRequest(context, orderId, url, content, callback1);
            }

            @Override
            public void onFall() {
                if (callback1 != null)
                    callback1.execute(false);
            }

            @Override
            public void onNetFail() {
                if (callback1 != null)
                    callback1.execute(false);
            }
        });
        checkShibboleth.startCheck(new LollipopFixedWebView(context));
    }

    /**
     * Code extraction for the platform "2" goods row. An empty code gives a toast and false.
     * Otherwise the code and the pasted text go to checkLinkRequest.
     */
    private void checkPddGoodsLink(Context context, String orderId, String content, Callback1<Boolean> callback1) {
        CheckShibboleth checkShibboleth = new CheckShibboleth();
        checkShibboleth.parserCodeByPddUrl(content, new Callback1<String>() {
            @Override
            public void execute(String value) {
                if (!TextUtils.isEmpty(value)) {
                    checkLinkRequest(context, orderId, value, content, callback1);
                } else {
                    ToastUtil.makeText(context, "商品链接校验错误").show();
                    if (callback1 != null)
                        callback1.execute(false);
                }
            }
        });
    }

    /**
     * Sends the order id, the parsed URL and the raw pasted text to the server. The callback gets
     * true only when the response data is true. A false result, request failure, error response or
     * exception all give false, with a toast in the false and exception cases.
     */
    private void checkLinkRequest(Context context, String orderId, String url, String content, Callback1<Boolean> callback1) {
        Api.getInstance().getApiService().linkRequest(orderId, url, content).compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        if (callback1 != null)
                            callback1.execute(false);
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> baseHttpRespData) {
                        if (callback1 != null)
                            callback1.execute(false);
                        // The callback is told first. The base handling then runs for the error
                        // response.
                        super.onError(baseHttpRespData);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<Boolean> result) {
                        try {
                            // A null data value throws on unboxing here. That throw is caught
                            // below, so it gives a toast and false.
                            if (result.getData()) {
                                if (callback1 != null)
                                    callback1.execute(true);
                            } else {
                                ToastUtil.makeText(context, "商品链接校验错误").show();
                                if (callback1 != null)
                                    callback1.execute(false);
                            }
                        } catch (Exception e) {
                            ToastUtil.makeText(context, "商品链接校验错误").show();
                            if (callback1 != null)
                                callback1.execute(false);
                        }
                    }
                });
    }

    /**
     * Mode 1 calls the shop-around endpoint with the order id, the parsed URL and the pasted text.
     * Any other mode calls the deep-link endpoint with only the order id and the text, leaving url
     * unused. The result handling is the same as in checkLinkRequest.
     */
    private void deepLinkRequest(Context context, String orderId, String url, String content, Callback1<Boolean> callback1, int mode) {
        (mode == 1 ? Api.getInstance().getApiService().shopAroundRequest(orderId, url, content)
                : Api.getInstance().getApiService().deepLinkRequest(orderId, content))
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>() {
                    @Override
                    public boolean onFailed(Throwable e) {
                        if (callback1 != null)
                            callback1.execute(false);
                        return false;
                    }

                    @Override
                    public void onError(BaseHttpRespData<BaseHttpRespData<Boolean>> baseHttpRespData) {
                        if (callback1 != null)
                            callback1.execute(false);
                        super.onError(baseHttpRespData);
                    }

                    @Override
                    public void onSuccess(BaseHttpRespData<Boolean> result) {
                        try {
                            // Null data throws on unboxing and ends in the catch, giving a toast
                            // and false.
                            if (result.getData()) {
                                if (callback1 != null)
                                    callback1.execute(true);
                            } else {
                                ToastUtil.makeText(context, "商品链接校验错误").show();
                                if (callback1 != null)
                                    callback1.execute(false);
                            }
                        } catch (Exception e) {
                            ToastUtil.makeText(context, "商品链接校验错误").show();
                            if (callback1 != null)
                                callback1.execute(false);
                        }
                    }
                });
    }

    /**
     * Shows its own loading popup, then asks IuleAdService for a reward video under the
     * "goods_task" key from the AdConst.TTAD source. The Function1 passed in handles failure to
     * set up, onAdError handles failure to load, and onAdLoad renders the video and, on close,
     * reports the finished task through videoFinish. mContext has to be an Activity because of the
     * casts.
     */
    private void loadTtadVideo(Context mContext, ViewHolder holder, String orderId) {
        LoadingPopupView loadingPopupView = new LoadingPopupView(mContext);
        new XPopup.Builder(mContext).asCustom(loadingPopupView).show();
        // The Function1 passed here handles failure to set up the ad. It closes the popup, shows a
        // load-failed toast and logs the cause.
        AdRewardVideoCall adRewardVideoCall = IuleAdService.getInstance().loadRewardVideo((Activity) mContext, "goods_task", AdConst.TTAD, new Function1() {
            @Override
            public void invoke(Object o) {
                if (loadingPopupView != null) {
                    if (loadingPopupView.isShow()) {
                        loadingPopupView.dismiss();
                    }
                }
                Toast.makeText(mContext, "视频加载失败", Toast.LENGTH_SHORT).show();
                if (o != null) {
                    Log.e("领惠猫项目", "领惠猫激励视频初始化失败" +o.toString());
                    // When the failure text says no ad data was found for the given id, the ad
                    // config is fetched again, so a later attempt can use fresh ad data.
                    if ("没找到指定id的广告数据".equals(o.toString())){
                        ApiRequestUtil.getInstance().getAdConfigRequest();
                    }
                } else {
                    Log.e("领惠猫项目", "领惠猫激励视频初始化失败未知原因");
                }
            }
        });
        // With a null call nothing further runs, and nothing in this method closes the local
        // popup.
        if (adRewardVideoCall != null) {
            adRewardVideoCall.onAdLoad(new Function1<AdRewardVideoSource>() {
                @Override
                public void invoke(AdRewardVideoSource adRewardVideoSource) {
                    if (adRewardVideoSource != null) {
                        adRewardVideoSource.setAdRewardVideoInteractionListener(new AdRewardVideoInteractionListener() {

                            @Override
                            public void onAdClose() {
                                if (loadingPopupView != null) {
                                    if (loadingPopupView.isShow()) {
                                        loadingPopupView.dismiss();
                                    }
                                }
                                // The row switches to the finished label only after the server
                                // confirms the video task.
                                videoFinish(orderId, new Callback0() {
                                    @Override
                                    public void execute() {
                                        holder.getView(R.id.ll_video).setVisibility(View.GONE);
                                        holder.getView(R.id.tv_video_finish).setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                            @Override
                            public void onVideoError() {
                                if (loadingPopupView != null) {
                                    if (loadingPopupView.isShow()) {
                                        loadingPopupView.dismiss();
                                    }
                                }
                                Toast.makeText(mContext, "视频加载失败", Toast.LENGTH_SHORT).show();
                                Log.e("领惠猫项目", "领惠猫激励视频播放失败");
                            }

                            @Override
                            public void onAdShow(Map<String, String> extraInfo) {

                                super.onAdShow(extraInfo);
                            }

                            @Override
                            public void onAdVideoClick(Map<String, String> extraInfo) {

                                super.onAdVideoClick(extraInfo);
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                            }
                        }).render((Activity) mContext);
                    }
                }
            }).onAdError(new Function1<Error>() {
                @Override
                public void invoke(Error error) {
                    if (loadingPopupView != null) {
                        if (loadingPopupView.isShow()) {
                            loadingPopupView.dismiss();
                        }
                    }
                    Toast.makeText(mContext, "视频加载失败", Toast.LENGTH_SHORT).show();
                    if (error != null) {
                        Log.e("领惠猫项目", "领惠猫激励视频加载失败" + error.toString());
                    } else {
                        Log.e("领惠猫项目", "领惠猫激励视频加载失败未知原因");
                    }
                }
            }).load();
        }
    }

    /**
     * Reports the watched video for the order and runs callback0 only when the response data is
     * non-null and true. Failures are swallowed, so the row keeps its watch button.
     */
    private void videoFinish(String orderId, Callback0 callback0) {
        Api.getInstance().getApiService().videoTaskRequest(orderId)
                .compose(SchedulerApplier.DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<Boolean>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<Boolean> result) {
                        if (result != null && result.getData() != null && result.getData())
                            if (callback0 != null)
                                callback0.execute();
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Shows a picked image in the most recently bound upload row and reveals its change label and
     * overlay. The null checks cover the case where no upload row has been bound yet. A row bound
     * later does not keep this image unless the content JSON holds a "pic".
     */
    public void showImage(Uri imageUri) {
        if (iv_add_image != null)
            iv_add_image.setImageURI(imageUri);
        if (view_alpha != null)
            view_alpha.setVisibility(View.VISIBLE);
        if (tv_change_pic != null)
            tv_change_pic.setVisibility(View.VISIBLE);
    }
}
