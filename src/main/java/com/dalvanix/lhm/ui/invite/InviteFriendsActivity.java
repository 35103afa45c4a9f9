/*
 * Builds an invite screen that fetches background image URLs from a config request and shows each
 * as a banner page, drawing a composite bitmap of the background, a QR code of the invite URL and
 * an optional user avatar. The share buttons take the composite of the current page from map and
 * send it to WeChat friends or Moments through the main-thread handler, or save it to a Uri for
 * the system chooser; the link button copies and sends text instead. Composites exist only after a
 * page has been bound and both its image loads report back, so until then the image buttons return
 * without acting. finishTask makes the first completed share report the task to the server, and
 * finish() then runs the static callback0.
 */
package com.dalvanix.lhm.ui.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.common.listener.OnVibrateSafeClickListener;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.net.rxjava.Subscriber;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.BaseBackActivity;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.request.ConfigRequset;
import com.dalvanix.lhm.bean.response.InviteImageResponse;
import com.dalvanix.lhm.constant.CommonConstant;
import com.dalvanix.lhm.ui.invite.banner.MyBannerView;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.BitmapUtil;
import com.dalvanix.lhm.util.SystemShareUtil;
import com.dalvanix.lhm.util.UriUtil;
import com.dalvanix.lhm.util.WechatShareManager;
import com.dalvanix.lhm.view.InviteFriendsView;
import com.dalvanix.lhm.view.RoundAngleImageView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteFriendsActivity extends BaseBackActivity {

    private WechatShareManager mShareManager;
    private MyBannerView bannerView;
    private TextView rulesTextView;
    /**
     * Last bitmap passed to a WeChat share; also recycled in onDestroy().
     */
    private Bitmap bitmap;
    private List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Page position as passed to onBind, 0..mList.size()-1, mapped to that page's composite; the
     * image share buttons read only this map.
     */
    private Map<Integer, Bitmap> map = new HashMap<>();
    /**
     * Background URL mapped to its composite, so a page that is bound again reuses its bitmap
     * instead of redrawing it.
     */
    private Map<String, Bitmap> bitmapMap = new HashMap<>();
    /**
     * Empty until the response supplies image URLs; its size is the divisor in every button's
     * position math.
     */
    private List<String> mList ;

    /**
     * Never reset to false, so shareTaskFinish runs for the first share on this screen and
     * finish() knows a share happened.
     */
    private boolean finishTask = false;

    /**
     * Static and set from outside; finish() runs it only after a share, then clears it so a later
     * screen does not inherit it.
     */
    public static Callback0 callback0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initToolBar("邀请好友");
        mShareManager = WechatShareManager.getInstance(this);
        bannerView = findViewById(R.id.mzbv_invite_friends);
        rulesTextView = findViewById(R.id.tv_rules_invite_friends);
        bannerView.setIndicatorVisible(false);
        // While this list is empty, map is also empty, so the share buttons return before they
        // divide by its size.
        mList = new ArrayList<>();
        //分享按钮点击事件
        findViewById(R.id.ll_share_wechat).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (bannerView.getViewPager() == null) return;
                // Must stay before the index math: with no image rendered there is also no page,
                // and the division by mList.size() would throw on zero.
                if (map.size() == 0) return;
                // Folds the pager index into 0..mList.size()-1 so a looping banner maps back to its
                // page, e.g. currentItem 7 with 3 pages gives 7 - 7/3*3 = 7 - 6 = 1.
                int position = bannerView.getViewPager().getCurrentItem() - bannerView.getViewPager().getCurrentItem() / mList.size() * mList.size();
                // The current page may still be waiting on its images; then there is nothing to
                // share yet.
                if (!map.containsKey(position)) return;
                Bitmap mBitmap = map.get(position);
                if (mBitmap != null) {
                    // The bitmap goes to the handler with what 0, which means WeChat friends; the
                    // handler compresses and sends it.
                    Message msg = handler.obtainMessage();
                    msg.obj = mBitmap;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
                if (!finishTask) {
                    shareTaskFinish();
                }
                // Set even when the bitmap was null, because it sits outside the null check.
                finishTask = true;
            }
        });

        //分享到朋友圈
        findViewById(R.id.ll_share_circlefriends).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (bannerView.getViewPager() == null) return;
                if (map.size() == 0) return;
                int position = bannerView.getViewPager().getCurrentItem() - bannerView.getViewPager().getCurrentItem() / mList.size() * mList.size();
                if (!map.containsKey(position)) return;
                Bitmap mBitmap = map.get(position);
                if (mBitmap != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = mBitmap;
                    // Same path as the friends button, except that what 1 selects Moments in the
                    // handler.
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                if (!finishTask) {
                    shareTaskFinish();
                }
                finishTask = true;
            }
        });

        //分享到链接
        findViewById(R.id.ll_share_link).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showToast("复制成功，赶紧分享给好友吧~");
                ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(CLIPBOARD_SERVICE);
                // The clipboard gets the share text from SystemShareUtil, and the same text is
                // sent to WeChat below.
                ClipData mClipData = ClipData.newPlainText("Label", SystemShareUtil.getShareContent(InviteFriendsActivity.this));
                cm.setPrimaryClip(mClipData);

                // A background thread waits one second after copying, then sends the text;
                // finishTask is read and written from this thread too.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(1000);
                            WechatShareManager.ShareContentText contentText = (WechatShareManager.ShareContentText) mShareManager.getShareContentText(SystemShareUtil.getShareContent(InviteFriendsActivity.this));
                            // 分享链接
                            mShareManager.shareByWebchat(contentText, CommonConstant.SHARE_WECHAT);
                            if (!finishTask) {
                                shareTaskFinish();
                            }
                            finishTask = true;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });

        //分享到更多
        findViewById(R.id.ll_share_more).setOnClickListener(new OnVibrateSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (bannerView.getViewPager() == null) return;
                if (map.size() == 0) return;
                int position = bannerView.getViewPager().getCurrentItem() - bannerView.getViewPager().getCurrentItem() / mList.size() * mList.size();
                if (!map.containsKey(position)) return;
                Bitmap mBitmap = map.get(position);
                if (mBitmap != null) {
                    // Writes the composite under the name sharePic; a null Uri means no chooser
                    // opens and no task is reported.
                    Uri uri = UriUtil.saveBitmap(mBitmap, "sharePic", InviteFriendsActivity.this);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    if (uri != null) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/jpeg");
                        startActivity(Intent.createChooser(shareIntent, "分享好友"));
                        if (!finishTask) {
                            shareTaskFinish();
                        }
                        finishTask = true;
                    }
                }
            }
        });
        // Runs after all listeners are set; pages and rules fill in when the response arrives.
        getInviteImage();
    }

    /**
     * 获取邀请图片
     */
    private void getInviteImage() {
        // The result comes back through IuleSubscriber after SchedulerApplier's default
        // schedulers, and onSuccess updates views.
        Api.getInstance().getApiService().inviteImageRequest(10004, "inviteBackPicConfig", new ConfigRequset())
                .compose(SchedulerApplier.<BaseHttpRespData<InviteImageResponse>>DefaultSchedulers())
                .subscribe(new IuleSubscriber<BaseHttpRespData<InviteImageResponse>>() {
                    @Override
                    public void onSuccess(BaseHttpRespData<InviteImageResponse> inviteImageResponseBaseHttpRespData) {
                        if (inviteImageResponseBaseHttpRespData != null
                                && inviteImageResponseBaseHttpRespData.getData() != null
                                && inviteImageResponseBaseHttpRespData.getData().getValue() != null ) {
                            InviteImageResponse.ValueBean valueBean = inviteImageResponseBaseHttpRespData.getData().getValue();
                            // Without an image list the banner stays empty and mList stays empty,
                            // but the rules text is still set below.
                            if (valueBean.getImgs() != null) {
                                mList = inviteImageResponseBaseHttpRespData.getData().getValue().getImgs();
                                // Holds each page for 300000 ms (300 s), so the banner barely
                                // moves on its own.
                                bannerView.setDelayedTime(300000);
                                bannerView.setPages(mList, new MZHolderCreator<BannerViewHolder>() {
                                    // Each page gets its own holder, so imageView and the ready
                                    // flags belong to that page alone.
                                    @Override
                                    public BannerViewHolder createViewHolder() {
                                        return new BannerViewHolder();
                                    }
                                });
                            }
                            // Built-in rules text, kept only when the response has no inviteRule
                            // list.
                            StringBuilder builder = new StringBuilder();
                            builder.append("1. 分享给好友，好友识别二维码或点击链接后进入页面\n2. 在微信中打开时点击右上角浏览器打开，在浏览器中打开后点击按钮可下载\n3. 好友绑定手机号并填写您的邀请码后邀请成功");
                            if(valueBean.getInviteRule()!=null){
                                builder = new StringBuilder();
                                // Joins the rules with newlines and none after the last, e.g.
                                // ["a","b","c"] gives "a\nb\nc"; an empty list gives empty text.
                                for(int i = 0; i < valueBean.getInviteRule().size() ; i++){
                                    builder.append(valueBean.getInviteRule().get(i));
                                    if( i < valueBean.getInviteRule().size() - 1 ){
                                        builder.append("\n");
                                    }
                                }
                            }
                            rulesTextView.setText(builder.toString());
                        }
                    }
                    @Override
                    public boolean onFailed(Throwable e) {
                        // On failure nothing is updated, so the banner stays empty and the image
                        // share buttons do nothing.
                        return false;
                    }
                });
    }

    /**
     * Draws a page's composite only after both its background and its avatar have loaded,
     * whichever finishes last.
     */
    private class BannerViewHolder implements MZViewHolder<String> {

        private RoundAngleImageView imageView;
        /**
         * Set by the background callback; with userHeadReady it decides which callback draws the
         * composite.
         */
        private boolean backReady = false;
        /**
         * Set by the avatar callback, or at once when there is no avatar URL.
         */
        private boolean userHeadReady = false;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_invite_banner, null);
            imageView = view.findViewById(R.id.iv_invite_banner);
            return view;
        }

        @Override
        public void onBind(Context context, final int position, final String s) {
            // A background URL already rendered skips all loading and shows the cached composite.
            if (bitmapMap.containsKey(s)) {
                imageView.setImageBitmap(bitmapMap.get(s));
                return;
            }
            // Built fresh for each bind and used here only to render the composite bitmap.
            final InviteFriendsView inviteFriendsView = new InviteFriendsView(InviteFriendsActivity.this);
            String url = "";
            // Uses the config's invite_url when present, else the string resource.
            if(ApiRequestUtil.getInstance().getmConfig() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getmConfig().invite_url)) {
                url = ApiRequestUtil.getInstance().getmConfig().invite_url;
            } else {
                url = getString(R.string.iule_share_url);
            }
            // Fills the ${invite_code} placeholder with the user's code; with no user or code the
            // placeholder stays in the URL.
            if (ApiRequestUtil.getInstance().getUserInfoBean() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode())){
                String inviteUrl = ApiRequestUtil.getInstance().getUserInfoBean().getInviteCode();
                url = url.replace("${invite_code}", inviteUrl);
            }
            // Makes the QR bitmap from the final URL; if it comes back null the page has no QR
            // code.
            if (BitmapUtil.createBitmap(url) != null) {
                Bitmap bm = BitmapUtil.createBitmap(url);
                // Tracked so the QR bitmap is recycled in onDestroy().
                bitmapList.add(bm);
                inviteFriendsView.setQrcode(bm);
            }
            // Loads background s; e.g. if the avatar loaded first, userHeadReady is already true
            // and this callback draws the composite.
            inviteFriendsView.setBackImageView(s, new Callback0() {
                @Override
                public void execute() {
                    backReady = true;
                    if (userHeadReady) {
                        createBitmap(inviteFriendsView, imageView, position, s);
                    }
                }
            });
            // With no avatar URL the avatar counts as ready at once, so only the background
            // decides when to draw.
            if (ApiRequestUtil.getInstance().getUserInfoBean() != null && !TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getHeadImgUrl())) {
                inviteFriendsView.setUserImageView(ApiRequestUtil.getInstance().getUserInfoBean().getHeadImgUrl(), new Callback0() {
                    @Override
                    public void execute() {
                        userHeadReady = true;
                        if (backReady) {
                            createBitmap(inviteFriendsView, imageView, position, s);
                        }
                    }
                });
            } else {
                userHeadReady = true;
                if (backReady) {
                    createBitmap(inviteFriendsView, imageView, position, s);
                }
            }
        }
    }

    /**
     * Each composite is stored three ways: by page position for the share buttons, by background
     * URL for the onBind cache, and in bitmapList so onDestroy() can recycle it.
     */
    private void createBitmap(InviteFriendsView inviteFriendsView, RoundAngleImageView imgView, int position, String backUrl) {
        // Catches OutOfMemoryError as well as exceptions, so a failed render only leaves that page
        // out of map.
        if (inviteFriendsView.createImage() != null) {
            try {
                Bitmap bm = inviteFriendsView.createImage();
                map.put(position, bm);
                bitmapList.add(bm);
                bitmapMap.put(backUrl, bm);
                imgView.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 分享完成
     */
    private void shareTaskFinish() {
        // Reports the share task to the server; success and failure are both ignored.
        Api.getInstance().getApiService().shareTaskRequest()
                .compose(SchedulerApplier.<BaseHttpRespData>DefaultSchedulers())
                .subscribe(new Subscriber<BaseHttpRespData>() {
                    @Override
                    public void onSuccess(BaseHttpRespData data) {
                    }

                    @Override
                    public boolean onFailed(Throwable e) {
                        return false;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Every bitmap this screen created is recycled here, once its views no longer draw them
        // (they still do while finish() closes the screen), which is why the share handler checks
        // isRecycled before compressing.
        super.onDestroy();
        if(bitmapList!=null&&bitmapList.size()>0){
            for(Bitmap bm :bitmapList){
                if(!bm.isRecycled()){
                    bm.recycle();
                }
            }
        }
        // The isRecycled check covers the case where this bitmap is also in bitmapList and was
        // recycled above.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() and only if a share set finishTask; callback0 is cleared
        // whether or not it ran.
        if (callback0 != null && finishTask) {
            callback0.execute();
        }
        callback0 = null;
    }

    /**
     * Created with the activity on the main thread, so bitmap compression and WeChat sharing run
     * there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 微信好友
                case 0:
                    bitmap = (Bitmap) msg.obj;
                    if (bitmap.isRecycled()) return;
                    //将位图压缩成byte[]
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // JPEG at quality 100 into bytes that setBytes hands to the share manager
                    // before the picture content is built.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    byte[] buffer = output.toByteArray();
                    mShareManager.setBytes(buffer);
                    WechatShareManager.ShareContentPicture shareContentPicture = (WechatShareManager.ShareContentPicture)mShareManager.getShareContentPicture(0,bitmap);
                    mShareManager.shareByWebchat(shareContentPicture, CommonConstant.SHARE_WECHAT);
                    break;
                // 朋友圈
                case 1:
                    bitmap = (Bitmap) msg.obj;
                    if (bitmap.isRecycled()) return;
                    //将位图压缩成byte[]
                    output = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    buffer = output.toByteArray();
                    mShareManager.setBytes(buffer);
                    shareContentPicture = (WechatShareManager.ShareContentPicture)mShareManager.getShareContentPicture(0,bitmap);
                    // Identical to case 0 apart from the Moments target constant.
                    mShareManager.shareByWebchat(shareContentPicture, CommonConstant.SHARE_WECHAT_CIRCLEFRIENDS);
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        // Layout that holds the banner, the rules text and the four share buttons found in
        // initView.
        return R.layout.activity_invite_friends;
    }
    
}
