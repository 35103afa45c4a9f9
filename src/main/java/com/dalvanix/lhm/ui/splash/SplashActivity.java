/*
 * Runs the launch screen: it starts a countdown built with 5000 and 1000 and this activity as its
 * InputCodeAdapter, and asks IuleAdService for a splash ad rendered into container. Skipping the
 * ad, the ad timing out, a load error, a load timeout, the countdown finishing and a resume after
 * an ad click all call startNewActivity. When the ad shows, the countdown is cancelled and
 * dropped, leaving only the ad callbacks or a later resume to move on. The toHomePage flag makes
 * the home screen start once even when several of these paths fire.
 */
package com.dalvanix.lhm.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalvanix.ad_core.IuleAdService;
import com.dalvanix.ad_core.base.AdConst;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.splash.AdSplashCall;
import com.dalvanix.ad_core.splash.AdSplashInteractionListener;
import com.dalvanix.ad_core.splash.AdSplashSource;
import com.dalvanix.common.adapter.InputCodeAdapter;
import com.dalvanix.common.timer.InputCodeTimer;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.base.BaseActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;

import java.util.Map;

public class SplashActivity extends BaseActivity implements InputCodeAdapter {

    private ImageView iv_advertising_back;

    private int status = 0;
    private ViewGroup container;
    /**
     * Set by an ad click, and by onStop when status is 1; onResume then goes straight to the home
     * screen.
     */
    public boolean canJump = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private InputCodeTimer mTimer;
    /**
     * Guards startNewActivity so HomeActivity is started and this screen finished at most once.
     */
    private boolean toHomePage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        container = findViewById(R.id.iv_advertising_backpic);
        iv_advertising_back = findViewById(R.id.iv_advertising_back);

        initData();
    }

    private void initData() {
        mTimer = new InputCodeTimer(SplashActivity.this, 5000, 1000);
        mTimer.start();

        startLoadTtad();
    }

    private void startLoadTtad() {
        AdSplashCall call = IuleAdService.getInstance().loadSplashAd(this, "splash", AdConst.TTAD);

        // With no ad call there are no ad callbacks, so the running countdown's onTimeFinish is
        // the only way forward.
        if (call == null) {
            return;
        }

        call.onAdLoad(new Function1<AdSplashSource>() {
            @Override
            public void invoke(AdSplashSource adSplashSource) {
                // A null source renders nothing and leaves the countdown running as the fallback.
                if (adSplashSource != null) {
                    adSplashSource.setAdInteractionListener(new AdSplashInteractionListener() {
                                @Override
                                public void onAdShow(View view, int type, Map<String, Object> extra) {
                                    // The ad now controls how long the screen stays, so the
                                    // countdown is stopped; mTimer is nulled so onDestroy skips
                                    // cancelling it again.
                                    mTimer.cancel();
                                    mTimer = null;
                                }

                                @Override
                                public void onAdClicked(View view, int type, Map<String, Object> extra) {
                                    canJump = true;
                                }

                                @Override
                                public void onAdSkip() {
                                    startNewActivity();
                                }

                                @Override
                                public void onAdTimeOver() {
                                    startNewActivity();
                                }
                            })
                            .render(container);
                }
            }
        }).onAdError(new Function1<Error>() {
            @Override
            public void invoke(Error error) {
                startNewActivity();
            }
        }).onTimeout(new Function1<Integer>() {
            @Override
            public void invoke(Integer integer) {
                startNewActivity();
            }
        }).load();
    }

    /**
     * Expects a non-null bundle; each key that is absent keeps its default, and the title falls
     * back to the app name.
     */
    private void startLoadSelfAd(Bundle bundle) {
        String url = "";

        if (bundle.containsKey("url")) {
            url = bundle.getString("url");
        }

        String downUrl = "";
        if (bundle.containsKey("downurl")) {
            downUrl = bundle.getString("downurl");
        }

        String title;
        if (bundle.containsKey("title")) {
            title = bundle.getString("title");
        } else {
            title = getString(R.string.app_name);
        }

        int type = 0;
        if (bundle.containsKey("type")) {
            type = bundle.getInt("type");
        }

        String packageName = "";
        if (bundle.containsKey("packageName")) {
            packageName = bundle.getString("packageName");
        }

        // Only a non-empty url makes the image view visible and loads it through Glide.
        if (!TextUtils.isEmpty(url)) {
            iv_advertising_back.setVisibility(View.VISIBLE);
            Glide.with(this).load(url).into(iv_advertising_back);

            iv_advertising_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    private void startNewActivity() {
        if (!toHomePage) {
            toHomePage = true;

            // Starts HomeActivity, then finishes this activity so back navigation does not return
            // to the splash.
            Activity currActivity = SplashActivity.this;
            startActivity(new Intent(currActivity, HomeActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears anything still queued on the main-thread handler, then stops the countdown if the
        // ad never showed.
        handler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Releases Glide's in-memory cache, and removeAllViews below detaches the ad views
        // rendered into container.
        Glide.get(this).clearMemory();

        if(container != null) {
            container.removeAllViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(status == 1){
            canJump = true;
        }
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume, so coming back after an ad click leaves at once instead
        // of showing the splash again.
        if(canJump) {
            startNewActivity();
        }

        super.onResume();
    }

    @Override
    public void onTimeFinish() {
        startNewActivity();
    }

    @Override
    public void onOverTimeTick(int second) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }
}
