/*
 * Builds WeChat share requests for text or a picture and sends them through one IWXAPI that is
 * created and registered with the app id when the singleton is first made. Callers get a content
 * object from getShareContentText or getShareContentPicture and pass it with a scene to
 * shareByWebchat. That method picks the text or picture path from the content's share way, builds
 * a WXMediaMessage, and sendReq maps the scene to the timeline or the chat session. Bytes given to
 * setBytes are shared state that only the next completed picture share uses.
 */
package com.dalvanix.lhm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvanix.lhm.constant.CommonConstant;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares text or a picture to WeChat through the open SDK. The scene passed to shareByWebchat is
 * CommonConstant.SHARE_WECHAT (0, a chat) or SHARE_WECHAT_CIRCLEFRIENDS (1, moments), which are
 * the SDK's WXSceneSession and WXSceneTimeline.
 */
public class WechatShareManager {

    /**
     * Share-way codes that shareByWebchat dispatches on.
     */
    private static final int WECHAT_SHARE_WAY_TEXT = 1;
    private static final int WECHAT_SHARE_WAY_PICTURE = 2;
    /**
     * Thumbnail width in pixels.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Created on the first getInstance call; later calls ignore their context.
     */
    private static WechatShareManager mInstance;
    private Context mContext;
    private IWXAPI mWXApi;
    /**
     * Image bytes for the next picture share; when unset the bitmap itself is sent.
     */
    private byte[] bytes;

    private WechatShareManager(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold the caller's
        // Activity.
        mContext = context.getApplicationContext();
        mWXApi = WXAPIFactory.createWXAPI(mContext, CommonConstant.WX_APP_ID, true);
        mWXApi.registerApp(CommonConstant.WX_APP_ID);
    }

    public static WechatShareManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WechatShareManager(context);
        }
        return mInstance;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public ShareContent getShareContentText(String content) {
        return new ShareContentText(content);
    }

    /**
     * pictureResource is a drawable id used when bitmap is null; 0 means none.
     */
    public ShareContent getShareContentPicture(int pictureResource, Bitmap bitmap) {
        return new ShareContentPicture(pictureResource, bitmap);
    }

    public void shareByWebchat(ShareContent shareContent, int shareType) {
        // Any content whose way is not text is cast to ShareContentPicture, so only the two nested
        // content types fit here.
        if (shareContent.getShareWay() == WECHAT_SHARE_WAY_TEXT) {
            shareText((ShareContentText) shareContent, shareType);
        } else {
            sharePicture((ShareContentPicture) shareContent, shareType);
        }
    }

    private void shareText(ShareContentText shareContent, int shareType) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = shareContent.getContent();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = shareContent.getContent();
        sendReq(buildTransaction("text"), msg, shareType);
    }

    private void sharePicture(ShareContentPicture shareContent, int shareType) {
        Bitmap bitmap = shareContent.getBitmap();
        // The resource is decoded only when no bitmap was given and the id is nonzero.
        if (bitmap == null && shareContent.getPictureResource() != 0) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), shareContent.getPictureResource());
        }
        // Nothing is sent without a usable bitmap, and any bytes already set stay for the next
        // picture share.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Set bytes replace the bitmap as the shared image, but the thumbnail below is still made
        // from the bitmap.
        WXImageObject imgObj = bytes != null ? new WXImageObject(bytes) : new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail keeps the picture's aspect ratio, THUMB_SIZE pixels wide.
        int height = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
        // For example, a 600x400 bitmap gives 150*400/600 = 100, so the thumbnail is 150x100. The
        // max calls keep a zero width from dividing by zero and keep the height at least 1.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, height, true);
        // The second argument tells whether createScaledBitmap returned a separate bitmap rather
        // than the source itself.
        msg.thumbData = Util.bmpToByteArray(thumbBitmap, thumbBitmap != bitmap);
        sendReq(buildTransaction("img"), msg, shareType);
        // Cleared after sending, so set bytes apply to a single picture share.
        bytes = null;
    }

    private void sendReq(String transaction, WXMediaMessage msg, int shareType) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // Any scene other than circle friends goes to a chat session.
        req.scene = shareType == CommonConstant.SHARE_WECHAT_CIRCLEFRIENDS
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(req);
    }

    private String buildTransaction(String type) {
        // The type prefix plus the current time in milliseconds, so requests sent in the same
        // millisecond get equal transactions.
        return type + System.currentTimeMillis();
    }

    public abstract static class ShareContent {
        protected abstract int getShareWay();
    }

    public static class ShareContentText extends ShareContent {
        private String content;

        public ShareContentText(String content) {
            this.content = content;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_TEXT;
        }

        public String getContent() {
            return content;
        }
    }

    public static class ShareContentPicture extends ShareContent {
        private int pictureResource;
        private Bitmap bitmap;

        public ShareContentPicture(int pictureResource, Bitmap bitmap) {
            this.pictureResource = pictureResource;
            this.bitmap = bitmap;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_PICTURE;
        }

        public int getPictureResource() {
            return pictureResource;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
