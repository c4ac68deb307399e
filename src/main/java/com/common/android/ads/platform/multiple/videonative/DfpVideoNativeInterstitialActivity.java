/*
 * Shows a full-screen video ad for the unit id passed in the launching intent, using ad data
 * fetched from DfpVideoNativeBridge in a layout inflated into the activity's content view. The
 * video plays from a local file named after the MD5 of the ad's video link and loops when it
 * completes. The close button appears after a delay read from the common config, and that delay is
 * delivered through a weakly held handler. Tapping the ad opens the store link found in the ad's
 * target text, reports a click and finishes the screen; the close button and the back key report a
 * close instead. Pause and resume save and restore the playback position, and the viewing time
 * sent with click and close events is valid only until the screen is resumed a second time.
 */
package com.common.android.ads.platform.multiple.videonative;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.iap_googleplay.MD5Util;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.lang.ref.WeakReference;

public class DfpVideoNativeInterstitialActivity extends AppCompatActivity {

    private ViewGroup adViewContainer;
    /**
     * Intent extra key for the ad unit id, which is used for the bridge lookup and is placed in
     * every event bundle.
     */
    public static final String UNITID_KEY = "UNIT_ID";
    private static final String TAG = "HouseLog";
    /**
     * Message code that MyHandler turns into showing the close button.
     */
    private static final int MSG_VIDEO_ADS_SHOW_CLOSE = 80001;
    private String mUnitID = null;
    private DfpVideoNativeBean bean = null;

    private VideoView videoview;
    /**
     * Set only once playback has started, so onDestroy reports a close to the listener only for an
     * ad that was actually shown.
     */
    private boolean mAdsShowed = false;

    /**
     * Last saved playback position in milliseconds. It stays -1 until the first pause or click,
     * and onResume seeks only when it is above zero.
     */
    private int currentViewTime = -1;
    /**
     * Running sum in milliseconds of the positions reached at each loop and at a click.
     */
    private int totalViewTime = 0;
    /**
     * Wall-clock milliseconds when playback began; while it is 0, getValidVideoViewTime returns
     * -1.
     */
    private long startTime = 0;
    /**
     * Counts onResume calls. The first call comes with creation, so a value of 2 or more means the
     * screen came back after a pause and the view time is reported as invalid.
     */
    private int resumeCounter = 0;

    private String videoName = "";
    private ImageView closeBtn = null;

    private MyHandler handler = null;
    /**
     * Set when a tap on the ad closes the screen; onPause then clears the CustomActivityManager
     * record.
     */
    private boolean bDirectlyClose = false;
    /**
     * Set on pause so that the seek-complete listener restarts playback after onResume seeks back.
     */
    private boolean isVideoPaused = false;

    /**
     * Drops share intents and any intent whose data URI has a non-empty path or a scheme
     * containing "market". Only intents with no data, or with an empty path and a scheme without
     * "market", get through. For example, a URI with scheme "market" is dropped, and so is one
     * with path "/page". This affects only launches made through this activity; the tap handler
     * opens its store link with the application context.
     */
    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            String actionType = intent.getAction();
            if (actionType != null && actionType.equals(Intent.ACTION_SEND)) {
                return;
            }
            if (uri != null && !(TextUtils.isEmpty(uri.getPath()) && (TextUtils.isEmpty(uri.getScheme()) || !uri.getScheme().contains("market")))) {
                return;
            }

            Log.e("WWW", "intent:" + intent);
            super.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the unit id, asks the bridge for the stored ad data and builds the screen from its
        // template ad. Without ad data the screen is finished and nothing is attached.
        super.onCreate(savedInstanceState);
        mUnitID = getIntent().getStringExtra(UNITID_KEY);
        if (TextUtils.isEmpty(mUnitID)) {
            finish();
        }
        bean = DfpVideoNativeBridge.getInstance().getNativeBean(mUnitID);
        if (bean == null) {
            finish();
        } else {
            attachAdsToCurrentActivity(bean.getNativeCustomTemplateAd());
        }
    }

    /**
     * Marks the close as caused by a click so that onPause clears the activity record, then
     * finishes.
     */
    private void clickAdsCausedClose() {
        bDirectlyClose = true;
        finish();
    }

    /**
     * Removes an earlier ad layout from the content view by its container id, so attaching again
     * does not stack two layouts.
     */
    private void removeAdview() {
        adViewContainer = (ViewGroup) findViewById(android.R.id.content);
        if (adViewContainer != null) {
            final View oldAdsView = adViewContainer.findViewById(R.id.tmpAdsContainer);
            if (oldAdsView != null) {
                adViewContainer.removeView(oldAdsView);
            }
        }
    }

    // the close button delay (in seconds) comes from the common config, 5s by default
    private void delayShowCloseBtn() {
        // The config is a JSON string. For example, a delay of "3" gives 3 * 1000 = 3000 ms before
        // the close button appears.
        String commonValue = InternalInterfaceManager.getInstance().getCommonKeyValue();
        // The handler is created once and reused; onDestroy clears its pending work.
        if (handler == null) {
            handler = new MyHandler(this);
        }
        long showCloseBtnTime = 5 * 1000;
        if (!TextUtils.isEmpty(commonValue)) {
            CommonBean commonBean = AppUtils.fromJson(commonValue, CommonBean.class);
            if (commonBean != null) {
                try {
                    showCloseBtnTime = Integer.parseInt(commonBean.delayTime) * 1000;
                } catch (NumberFormatException e) {
                    // A delay that is not a whole number keeps the 5 s default.
                }
            }
        }

        // The runnable does not show the button itself. It sends a message, so the showing goes
        // through MyHandler, which skips it once the activity is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TLog.d("House", "sned MSG_VIDEO_ADS_SHOW_CLOSE");
                handler.sendEmptyMessage(MSG_VIDEO_ADS_SHOW_CLOSE);
            }
        }, showCloseBtnTime);
    }

    /**
     * Does nothing if the layout was never attached, since closeBtn is set only there.
     */
    private void showCloseBtn() {
        if (closeBtn != null) {
            TLog.d("House", "closeBtn is not null");
            closeBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the activity weakly so a delayed message does not keep a finished screen reachable.
     * When the reference has been cleared, the message is ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DfpVideoNativeInterstitialActivity> mActivty;

        public MyHandler(DfpVideoNativeInterstitialActivity activity) {
            mActivty = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            DfpVideoNativeInterstitialActivity activity = mActivty.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_VIDEO_ADS_SHOW_CLOSE:
                        TLog.d("House", "received MSG_VIDEO_ADS_SHOW_CLOSE");
                        activity.showCloseBtn();
                        break;
                }
            }
        }
    }

    /**
     * Replaces any old layout, reads the ad's video link, wires the close and tap handlers, starts
     * playback and schedules the close button. With an empty link it returns before inflating, so
     * there is no layout, no playback and no close button.
     */
    private void attachAdsToCurrentActivity(final NativeCustomTemplateAd nativeAd) {
        if (nativeAd == null) {
            finish();
            return;
        }

        adViewContainer = (ViewGroup) findViewById(android.R.id.content);
        if (adViewContainer != null) {
            removeAdview();

            final String videoUrl = nativeAd.getText("video_url").toString();
            if (TextUtils.isEmpty(videoUrl)) {
                return;
            }

            // use the last path segment of the video link as the video name
            videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);

            // Inflated without a parent and added to the content view further down. For a link
            // ending in "/clip.mp4", videoName is "clip.mp4".
            FrameLayout tmpContainer = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_video_native_interstitial, null);
            closeBtn = (ImageView) tmpContainer.findViewById(R.id.close);
            // The close button sends the close event, with view time, before finishing.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    directlyCloseEvent();
                    finish();
                }
            });

            tmpContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String marketText = nativeAd.getText("target_txt").toString();
                    if (!TextUtils.isEmpty(marketText)) {
                        int marketKeyPos = marketText.indexOf("market://");
                        if (marketKeyPos != -1) {
                            String marketPath = marketText.substring(marketKeyPos);
                            AdsTools.openAppStore(getApplicationContext(), marketPath);

                            if (bean != null && bean.getListener() != null) {
                                bean.getListener().onVideoNativeAdsClick(mUnitID);
                            }

                            Bundle extra = new Bundle();
                            extra.putString("ads_id", mUnitID);
                            extra.putString("video_name", videoName);
                            // The position is read before the view time is computed, and the
                            // screen is then closed through clickAdsCausedClose.
                            currentViewTime = videoview.getCurrentPosition();
                            totalViewTime = totalViewTime + currentViewTime;
                            // view_time holds the whole seconds since playback began, or an empty
                            // string when the screen has been resumed more than once.
                            long viewTime = getValidVideoViewTime();
                            String vtStr = "";
                            if (viewTime != -1) {
                                vtStr += getValidVideoViewTime() + "";
                            }
                            if (!TextUtils.isEmpty(vtStr)) {
                                TLog.d(TAG, "Valid View time = " + vtStr + "s");
                            } else {
                                TLog.d(TAG, "InValid View time , Video resumed more times");
                            }
                            extra.putString("view_time", vtStr);
                            AdsMsg.sendAdsEventWithExtra("video_clicked", extra);
                            clickAdsCausedClose();
                        }
                    }
                }
            });

            adViewContainer.addView(tmpContainer);
            // The video view is looked up only after the layout has been added, because it lives
            // inside that layout.
            videoview = (VideoView) findViewById(R.id.videoVideo);
            final String path = getFilesDir().getAbsolutePath();
            if (!TextUtils.isEmpty(videoUrl)) {
                mAdsShowed = true;
                // Playback reads a file in the app's files directory named by the MD5 of the link
                // plus ".mp4", not the link itself.
                final String name = MD5Util.encodeByMD5(videoUrl) + ".mp4";
                final String target_path = path + File.separator + name;
                videoview.setVideoPath(target_path);
                videoview.start();

                startTime = System.currentTimeMillis();

                if (bean != null && bean.getListener() != null) {
                    bean.getListener().onVideoNativeAdsImpression(mUnitID);
                }

                // This listener is what resumes playback after onResume seeks to the saved
                // position. It restarts the video only when onPause has set the paused flag.
                videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                if (isVideoPaused) {
                                    videoview.start();
                                    isVideoPaused = false;
                                }
                            }
                        });
                    }
                });

                // Each completion loops the video from the start.
                videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        replay();
                    }
                });

                Bundle extra = new Bundle();
                extra.putString("ads_id", mUnitID);
                extra.putString("video_name", videoName);
                AdsMsg.sendAdsEventWithExtra("video_showed", extra);
            }

            // Reached only after playback has started, so the close button delay counts from then.
            delayShowCloseBtn();
        }

    }

    /**
     * Sends video_closed with the unit id, video name and view time. The view time is empty once
     * the screen has been resumed a second time.
     */
    private void directlyCloseEvent() {
        //direct close interstitial video
        Bundle extra = new Bundle();
        extra.putString("ads_id", mUnitID);
        extra.putString("video_name", videoName);
        long viewTime = getValidVideoViewTime();
        String vtStr = "";
        if (viewTime != -1) {
            vtStr += getValidVideoViewTime() + "";
        }
        if (!TextUtils.isEmpty(vtStr)) {
            TLog.d(TAG, "Valid View time = " + vtStr + "s");
        } else {
            TLog.d(TAG, "InValid View time , Video resumed more times");
        }
        extra.putString("view_time", vtStr);
        AdsMsg.sendAdsEventWithExtra("video_closed", extra);
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first; the close event then carries the view time measured at
        // this moment.
        super.onBackPressed();
        //if back button is pressed this video native activity is closed directly
        directlyCloseEvent();
    }

    @Override
    protected void onResume() {
        // The first call follows creation and leaves resumeCounter at 1. A later call after a
        // pause seeks to the saved position, and the seek-complete listener restarts playback.
        super.onResume();
        resumeCounter++;
        if (currentViewTime > 0) {
            TLog.d(TAG, "Seek to " + currentViewTime / 1000 + "s");
            videoview.seekTo(currentViewTime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoview != null) {
            // Saving the position before pausing is what lets onResume restore it.
            currentViewTime = videoview.getCurrentPosition();
            videoview.pause();
            isVideoPaused = true;
        }
        if (bDirectlyClose) {
            CustomActivityManager.getInstance().clearRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A close button still waiting to show must not hold the closed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The listener hears of a close only if playback had started, whichever way the screen was
        // closed.
        if (bean != null && bean.getListener() != null && mAdsShowed) {
            bean.getListener().onVideoNatvieAdsClose(mUnitID);
        }
    }

    /**
     * Returns whole seconds since playback began: a start at 10000 ms with now at 25500 ms gives
     * 15. Returns -1 when playback never started or the screen has been resumed two or more times.
     */
    private long getValidVideoViewTime() {
        if (resumeCounter < 2 && startTime != 0) {
            long currentTime = System.currentTimeMillis();
            long total = (currentTime - startTime) / 1000;
            TLog.d(TAG, "video view total time = " + total + "s");
            return total;
        }
        return -1;
    }

    /**
     * Maps the show_close_button_delay config key; its value is a string of whole seconds parsed
     * in delayShowCloseBtn.
     */
    private static class CommonBean {
        @SerializedName("show_close_button_delay")
        public String delayTime = "0";
    }

    /**
     * Adds the position reached to totalViewTime before seeking back to zero and starting again.
     */
    private void replay() {
        if (videoview != null) {
            TLog.d(TAG, "Video replayed!");
            int currentPos = videoview.getCurrentPosition();
            totalViewTime = totalViewTime + currentPos;
            videoview.seekTo(0);
            videoview.start();
        }
    }
}
