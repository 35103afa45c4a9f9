// Stand-in for the GDT (Tencent Youlianghui) ad SDK (com.qq.e), not served by any registry.
package com.qq.e.ads.nativ;

public class ADSize {
    final int mWidth;
    final int mHeight;

    public ADSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
