/*
 * Keeps one SingleRect per configured rect ad unit id and presents them as a single rect ad: it
 * preloads them all, places the loaded ones into a caller's ViewGroup, and hands them out as
 * views. preload runs initBanner once on the UI thread, which builds the rects from the id list,
 * creates mReloadHandler on the main looper and arms a one-shot refresh timer. Each timer firing
 * posts MSG_REFRESH; the handler resets the rects that are showing, preloads every rect and arms
 * the timer again, so refreshes repeat every mRefreshInterval. interruptRequests and
 * recoveryRequests stop and restart that cycle, and destory tears it down and drops the singleton.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseRect;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.CustomActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MkMultipleRects extends BaseRect implements BaseRect.RectViewLifecycleCallback {
    //日志相关

    private static String TAG = "MkMultipleRects";
    /**
     * Lazily created by getInstance and cleared by destory, so the next getInstance after a
     * destory builds a new, uninitialised object.
     */
    private static MkMultipleRects instance;
    private Context context;
    private Handler mHandler;
    /**
     * Rects in the order of the configured id list, one per non-blank id; filled once by
     * initRectIds and emptied by destory.
     */
    private List<SingleRect> mContainer = new ArrayList<>();
    private Timer mCheckTurnTimer;
    private long mTimeCounter = 0;
    private int mTurnInterval = 15;
    private final int MSG_CHECK_VISIABLE = 0x20000;
    /**
     * Position in mContainer of the rect most recently returned by getAdView; -1 until the first
     * lookup finds a loaded rect.
     */
    private int mLastRectIndex = -1;
    private static final int MSG_REFRESH = 0x20001;
    private boolean needAutoShow = false;
    private boolean bInited = false;
    private List<View> mAdViews = new ArrayList<>();
    /**
     * Rects placed by the last showAdIn call that had anything to show, kept sorted by their
     * index; the refresh handler resets these before reloading.
     */
    private List<SingleRect> mShowingRects = new ArrayList<>();
    private List<SingleRect> mPreviousItemShowedRects = new ArrayList<>();
    /**
     * Delay in milliseconds before each refresh; the timer is re-armed with it after every
     * refresh.
     */
    protected int mRefreshInterval = 10 * 1000;  //10s
    private Timer mRefreshTimer = null;
    private Thread mCheckVisiableThread = null;
    private boolean bChecking = true;
    ViewGroup mCurrentParent = null;

    /**
     * use MkMultipleRects.getInstance()
     */
    @Deprecated
    protected MkMultipleRects(Context context) {
        super(context);
        context.getApplicationContext();
        // Registering itself as the lifecycle callback is what lets onRectViewPause and
        // onRectViewResume reach the child rects.
        setRectViewLifecycleCallback(this);
    }

    protected MkMultipleRects() {
        setRectViewLifecycleCallback(this);
    }

    @Deprecated
    public static MkMultipleRects getInstance(Context context) {
        if (instance == null) instance = new MkMultipleRects(context);
        return instance;
    }


    /**
     * The null check is repeated inside the lock so two threads racing past the first check still
     * create only one instance.
     */
    public static MkMultipleRects getInstance() {
        if (instance == null) {
            synchronized (MkMultipleRects.class) {
                if (instance == null) {
                    instance = new MkMultipleRects();
                }
            }
        }
        return instance;
    }

    private void initCheckVisiableThread() {
        if (mCheckVisiableThread == null) {
            // While bChecking stays true, the thread posts MSG_CHECK_VISIABLE to mReloadHandler
            // and then sleeps one second; it is created only while the field is null, so at most
            // one is started.
            mCheckVisiableThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (bChecking) {
                        if (null != mReloadHandler) {
                            mReloadHandler.sendEmptyMessage(MSG_CHECK_VISIABLE);
                            try {
                                Thread.sleep(1 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            mCheckVisiableThread.start();
        }
    }

    /**
     * load all rect ad unit ids
     */
    private void initRectIds() {
        String ids = null;
        Context mContext = CustomActivityManager.getInstance().getApplicationContext();
        // Test mode takes the ids from the test ads info; otherwise tablet and phone builds read
        // different metadata keys.
        if (AdsTools.isTestAds(mContext)) {
            ids = AdsTools.getTestAdsInfo(mContext, "TestAds_Rect");
        } else {
            if (AdsTools.isTablet(mContext)) {
                ids = AdsTools.getMetaData(mContext, "Pad Rect");
            } else {
                ids = AdsTools.getMetaData(mContext, "Phone Rect");
            }
        }
        if (ids != null) {
            // The value is a comma-separated list, for example "a, b" gives the two units "a" and
            // "b" after trimming.
            String[] unitIds = ids.split(",");
            if (unitIds != null) {
                for (int i = 0; i < unitIds.length; i++) {
                    String id = unitIds[i].trim();
                    TLog.d(TAG, "adunit [" + i + "] = " + id);
                    // Blank entries are skipped but still use up an index, so "a,,b" builds rects
                    // with indices 0 and 2.
                    if (!TextUtils.isEmpty(id)) {
                        AdUnitEntry entry = new AdUnitEntry(id);
                        // AdUnitEntry splits the configured entry into the vendor and unit id that
                        // the builder receives; each rect gets the current adsListener.
                        final SingleRect adRect = new SingleRect.Builder(mContext).
                                setAdListener(adsListener)
                                .setAdVendor(entry.getVendor())
                                .setAdUnitId(entry.getAdUnitId())
                                .setIndex(i).build();
                        //add
                        if (mContainer != null)
                            if (!mContainer.contains(adRect))
                                mContainer.add(adRect);
                    }
                }
            }
        }
    }

    /**
     * set same listener for all rect ads.
     *
     * @param listener
     */
    @Override
    public void setAdsListener(AdsListener listener) {
        // Rects built before this call get the listener here; rects built later get it in
        // initRectIds through adsListener.
        super.setAdsListener(listener);
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.setAdsListener(listener);
            }
        }

    }


    @Override
    protected void initBanner() {
        // bInited makes the setup run once per instance; the handler is created before the timer
        // because the timer task posts to mReloadHandler.
        if (!bInited) {
            initRectIds();
            initReloadHandler();
            resetRefreshTimer(mRefreshInterval);
            bInited = true;
        }
    }

    @Override
    public void preload() {
        // The whole preload runs on the UI thread, so the first-time setup and every child preload
        // happen there.
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initBanner();
                //preload child rect
                if (mContainer != null && !mContainer.isEmpty()) {
                    for (SingleRect rect : mContainer) {
                        rect.preload();
                    }
                }

            }
        });
    }

    @Override
    public void destory() {
        // Views are detached from their parents before each rect is destroyed; the handler is
        // released after the timer is cancelled so no refresh is posted afterwards.
        remove();
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.destory();
            }
            mContainer.clear();
        }
        cancelRefreshTimer();
        releaseHandler();
        instance = null;
    }

    @Override
    public void remove() {
        // Only detaches the views; the rects stay in mContainer and can be shown again.
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect != null) {
                    rect.removeFromParent();
                }
            }
        }

    }

    @Override
    public void recoveryRequests() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect != null) {
                    rect.recoveryRequests();
                }
            }
        }
        // A handler is created only if none exists. The refresh timer cancelled by
        // interruptRequests starts again once the rects were set up.
        initReloadHandler();
        if (bInited) {
            resetRefreshTimer(mRefreshInterval);
        }
    }

    @Override
    public void interruptRequests() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect != null) {
                    rect.interruptRequests();
                }
            }
        }
        // With the timer cancelled no MSG_REFRESH is posted until recoveryRequests arms it again.
        cancelRefreshTimer();
    }

    private boolean isContainerListAviable() {
        return mContainer != null && !mContainer.isEmpty();
    }

    private boolean isContainedInList(List<SingleRect> list, SingleRect rect) {
        return list.contains(rect);
    }

    /**
     * The list stays sorted by rect index, for example adding index 2 to [0, 3] gives [0, 2, 3].
     */
    private void addToShowingList(SingleRect rect) {
        if (mShowingRects == null) mShowingRects = new ArrayList<>();
        if (!isContainedInList(mShowingRects, rect)) mShowingRects.add(rect);
        //sort
        Collections.sort(mShowingRects, new Comparator<SingleRect>() {
            @Override
            public int compare(SingleRect o1, SingleRect o2) {
                return o1.getIndex() > o2.getIndex() ? 1 : -1;
            }
        });
    }

    private void addToPreviousItemShowedList(SingleRect rect) {
        if (mPreviousItemShowedRects == null) mPreviousItemShowedRects = new ArrayList<>();
        if (!isContainedInList(mPreviousItemShowedRects, rect)) mPreviousItemShowedRects.add(rect);
        //sort
        Collections.sort(mPreviousItemShowedRects, new Comparator<SingleRect>() {
            @Override
            public int compare(SingleRect o1, SingleRect o2) {
                return o1.getIndex() > o2.getIndex() ? 1 : -1;
            }
        });
    }


    /**
     * Counts rects that are loaded and not expired, the same test showAdIn uses to pick rects.
     */
    private int getAvailableAdsCount() {
        int count = 0;
        for (int i = 0; i < mContainer.size(); i++) {
            SingleRect subRect = mContainer.get(i);
            if (subRect.isLoad() && !subRect.isAdExpired()) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when the last shown set has as many rects as mContainer.
     */
    private boolean isAllAdsHasShowed() {
        return mShowingRects.size() == mContainer.size();
    }

    /**
     * Builds a new list of the loaded, unexpired rects in container order.
     */
    private List<SingleRect> getAvailableList() {
        List<SingleRect> list = new ArrayList<>();
        for (int i = 0; i < mContainer.size(); i++) {
            SingleRect subRect = mContainer.get(i);
            if (subRect.isLoad() && !subRect.isAdExpired()) {
                list.add(subRect);
            }
        }
        return list;
    }


    @Override
    public synchronized void showAdIn(final int maxCount, int index, ViewGroup parent) {
        long start = System.currentTimeMillis();
        TLog.d(TAG, "-----------------showAdIn start-----------------");
        // Nothing is shown and mShowingRects is left as it was when there are no rects or no
        // parent.
        if (!isContainerListAviable() || parent == null) {
            TLog.d(TAG, "----showAdIn:Container list is empty or parent is null--");
            return;
        }
        List<SingleRect> availableList = new ArrayList<>();
        List<SingleRect> tempList = new ArrayList<>();
        if (isContainerListAviable()) {

            //add all available
            for (int i = 0; i < mContainer.size(); i++) {
                SingleRect rect = mContainer.get(i);
                // Takes loaded, unexpired rects in container order until maxCount is reached, for
                // example maxCount 2 over [A loaded, B not loaded, C loaded, D loaded] takes A and
                // C, clears B's showed flag and leaves D's flag unchanged.
                if (rect.isLoad() && !rect.isAdExpired()) {
                    if (availableList.size() < maxCount) {
                        rect.setShowed(true);
                        // The loaded status is reset as the rect is taken, so a later showAdIn
                        // does not pick it again until it has loaded again.
                        rect.resetLoadedStatus();
                        availableList.add(rect);
                        tempList.add(rect);
                    }
                } else
                    rect.setShowed(false);
            }
            //check if it has added all available to list, else add show rect to list
            for (int i = 0; i < mContainer.size(); i++) {
                SingleRect rect = mContainer.get(i);
                if (rect.isShowed()) {
                    if (!isContainedInList(tempList, rect)) {
                        if (availableList.size() < maxCount) {
                            availableList.add(rect);
                            tempList.add(rect);
                        }
                    }
                }
            }

            //show
            if (!availableList.isEmpty()) {
                // The showing list is rebuilt only when there is something to show; with maxCount
                // 0 or no loaded rect, the rects placed earlier stay in place and stay listed.
                mShowingRects.clear();
                for (SingleRect rect : availableList) {
                    TLog.d(TAG, "prepared Ad_" + (rect.getIndex() + 1) + " to show,ad id = " + rect.getAdUnitId());
                    //先刪除一次，防止重複addview
                    rect.removeFromParent();
                    // Every chosen rect is placed with the same index into the same parent.
                    rect.showIn(parent, index);
                    addToShowingList(rect);
                }
            }
        }
        long end = System.currentTimeMillis();
        long diffTime = end - start;
        TLog.d(TAG, "-----------------showAdIn end!------time consumed:" + diffTime + " ms");
    }

    /**
     * 获取广告条
     */
    @Deprecated
    @Override
    public View getAdView() {
        // mLastRectIndex is a list position: a rect's own index also counts blank ids. When no
        // rect is loaded the start index is -1, and getNextRect then returns null.
        if (mLastRectIndex < 0) mLastRectIndex = getInitIndex();
        return getNextRect(mLastRectIndex);
    }

    @Deprecated
    private SingleRect getNextRect(int index) {
        // Searches the other positions after index, wrapping to the start, for a loaded rect;
        // index itself is never taken in the loop.
        SingleRect ret = null;
        if (index < 0) return null;
        if (mContainer != null && !mContainer.isEmpty()) {
            int nextIndex = index;
            // With 3 rects and index 1, the loop tries position 2 and then 0; with a single rect
            // nothing is tried and the fallback below is used.
            for (int i = 0; i < mContainer.size(); i++) {
                //loop the rect queen,avoid outoff index
                if (nextIndex == mContainer.size() - 1)
                    nextIndex = 0;
                else
                    nextIndex = (index + i) % mContainer.size();
                if (nextIndex == index) continue;
                SingleRect rect = mContainer.get(nextIndex);
                if (rect != null && rect.isLoad()) {
                    //必须先delete掉之前的addView
                    rect.removeFromParent();
                    ret = rect;
                    mLastRectIndex = nextIndex;
                    TLog.d(TAG, "Rect_" + (rect.getIndex() + 1) + " Available,id = " + rect.getAdUnitId());
                    break;
                }
            }
            //none is aviable
            if (ret == null) {
                // Falls back to the rect at index, which is returned even if it is not loaded.
                ret = mContainer.get(index);
                if (ret != null) {
                    ret.removeFromParent();
                    mLastRectIndex = index;
                    TLog.d(TAG, "Rect_" + (ret.getIndex() + 1) + " Available,id = " + ret.getAdUnitId());
                }
            }
        }
        return ret;
    }

    /**
     * 获取广告条
     */
    @Override
    public List<View> getAdViews(int adCount) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();

        // Returns the previous mAdViews when nothing is loaded; those views are then detached on
        // the UI thread, so the caller gets the old views without parents.
        List<View> views = getAviableAdViews(adCount);
        if (views != null) mAdViews = views;
        else {
            if (context != null)
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdViews != null && !mAdViews.isEmpty())
                            for (View v : mAdViews) {
                                if (v instanceof SingleRect) {
                                    ((SingleRect) v).removeFromParent();
                                }
                            }
                    }
                });
        }
        return mAdViews;
    }

    private List<View> getAviableAdViews(int adCount) {
        List<View> aviableAdViews = null;
        // Negative counts, an empty container or no loaded rect all give null; an adCount of 0
        // gives an empty list, which also becomes null.
        if (adCount < 0) return aviableAdViews;
        if (mContainer != null && !mContainer.isEmpty()) {
            aviableAdViews = new ArrayList<>();
            for (int i = 0; i < mContainer.size(); i++) {
                SingleRect rect = mContainer.get(i);
                // Only the loaded flag is checked here, unlike showAdIn, which also skips expired
                // rects.
                if (rect != null && rect.isLoad()) {
                    if (aviableAdViews.size() < adCount) {
                        //必须先delete掉之前的addView
                        rect.removeFromParent();
                        aviableAdViews.add(rect);
                        TLog.d(TAG, "Rect_" + (rect.getIndex() + 1) + " Available,add to list,id = " + rect.getAdUnitId());
                    }
                }
            }
            if (aviableAdViews.isEmpty()) aviableAdViews = null;
        }

        return aviableAdViews;
    }


    /**
     * Returns the list position of the first loaded rect, or -1 when none is loaded.
     */
    private int getInitIndex() {
        int index = -1;
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect.isLoad()) {
                    index = mContainer.indexOf(rect);
                    break;
                }
            }
        }
        return index;
    }


    @Override
    public boolean isLoad() {
        // Any loaded, unexpired child makes the whole rect count as loaded; otherwise the base
        // class decides.
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect.isLoad() && !rect.isAdExpired()) {
                    return true;
                }
            }
        }
        return super.isLoad();
    }

    /**
     * Destroying the rects is left to destory.
     */
    @Override
    public void onRectViewDestory(Activity activity) {
        //do nothing
    }

    @Override
    public void onRectViewPause(Activity activity) {
        // Pause and resume are forwarded to every child rect.
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.pause();
            }
        }
    }


    @Override
    public void onRectViewResume(Activity activity) {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.resume();
            }
        }
    }

    protected synchronized void cancelRefreshTimer() {
        if (mRefreshTimer != null) {
            // purge then cancel drops the pending task, and clearing the field lets
            // resetRefreshTimer create a new Timer.
            mRefreshTimer.purge();
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    protected synchronized void resetRefreshTimer(int time) {
        // Any pending timer is cancelled first, so at most one refresh is scheduled; the log shows
        // the delay in whole seconds, for example 10000 ms logs 10 s.
        cancelRefreshTimer();
        TLog.d(TAG, "will try to refresh all ads after " + time / 1000 + " s");
        mRefreshTimer = new Timer();
        // The task runs once on the timer thread and only posts a message, so the reload itself
        // runs on the main looper.
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mReloadHandler.sendEmptyMessage(MSG_REFRESH);
            }
        }, time);
    }

    private void releaseHandler() {
        if (mReloadHandler != null) {
            // Only pending refresh messages are removed before the handler is dropped.
            mReloadHandler.removeMessages(MSG_REFRESH);
            mReloadHandler = null;
        }
    }

    private void initReloadHandler() {
        if (mReloadHandler == null) {
            // The handler runs on the main looper, so the reloads it starts run on the main
            // thread.
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only MSG_REFRESH triggers work here.
                    if (msg.what == MSG_REFRESH) {
                        for (SingleRect rect : mContainer) {
                            // Rects on screen have their loaded status reset first, so they are
                            // loaded again even if they were counted as loaded.
                            if (isContainedInList(mShowingRects, rect)) {
                                rect.resetLoadedStatus();
                                TLog.d(TAG, "Ad_" + (rect.getIndex() + 1) + " is showing,prepare to refresh directly,ad id = " + rect.getAdUnitId());
                            }
                            // Every rect is preloaded, whether it is showing or not.
                            rect.preload();
                        }
                        // Re-arming the one-shot timer here is what makes the refresh repeat.
                        resetRefreshTimer(mRefreshInterval);
                    }
                }
            };
        }
    }

    @Override
    public void setLayout(FrameLayout.LayoutParams params) {
        //do nothing
    }

    @Override
    public void handleRecycle(final RecyclerView.ViewHolder holder) {
        // A null holder is ignored; otherwise each child rect receives the recycled holder in
        // turn.
        if (holder == null) return;
        if (isContainerListAviable()) {
            for (SingleRect rect : mContainer) {
                rect.handleRecycle(holder);

            }
        }
    }
}
