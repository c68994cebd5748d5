/*
 * Keeps a static, ordered list of live activities, from bottom to top, and acts on them in bulk:
 * finishing, refreshing, switching the main tab and shutting the app down. Activities enter
 * through push, which also caps how many book-info screens stay open. They leave only through
 * removeActivity, finishTop or finishAll, since finishing an activity here does not drop it from
 * the list. exitAppDelayed saves state, finishes everything, then ends the process.
 */
package com.tallatix.android.common.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;

import com.tallatix.android.component.ad.sdk.behavior.TDAdvertBehaviorManager;
import com.tallatix.android.component.log.behavior.BookBehaviorSync;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.base.CloseableView;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;
import com.tallatix.android.ui.view.browser.BrowserHost;
import com.umeng.analytics.MobclickAgent;

import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 * activity 的堆栈管理
 * 
 */
public class ActivityStack {

    private static ActivityStack instance = null;

    /**
     * Static, so every caller shares it, and only push creates it; methods other than push and
     * peek need at least one earlier push or they throw NullPointerException.
     */
    private static Stack<Activity> activities;

    /**
     * A newly pushed book-info activity that raises the count above this value, that is to 3,
     * causes the oldest one to be finished.
     */
    private static int maxBookInfoActivities = 2;

    private ActivityStack()
    {
    };

    public static ActivityStack getInstance()
    {
        if (instance == null)
        {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * push the activity into stack.
     * 
     * @param activity
     *            the activity will be push into stack.
     */
    public void push(Activity activity)
    {
        if (activities == null)
        {
            activities = new Stack<Activity>();
        }
        activities.add(activity);
        trimBookInfoActivities(activity);
    }

    /**
     * peek a activty at the top of the stack.
     * 
     * @return the activty at the top of the stack,null is the stack has no
     *         object
     */
    public Activity peek()
    {
        if (activities != null && activities.size() != 0)
        {
            return activities.lastElement();
        }
        return null;
    }

    /**
     * remove the activity at the top of the stack.
     */
    public void finishTop()
    {
        // Drops the top entry from the list without calling finish on it; on an empty list
        // lastElement throws NoSuchElementException.
        removeActivity(activities.lastElement());
    }

    /**
     * remove the activity.
     * 
     * @param activity
     *            the activity will be remove.
     */
    public void removeActivity(Activity activity)
    {
        if (null != activity)
        {
            activities.remove(activity);
        }
    }

    /**
     * finish activity in stack .
     * 
     * @param cls
     *            the activty class type.
     */
    public void finishActivityOf(Class<?> cls)
    {
        // Finishes only the first match from the bottom, using exact class equality so subclasses
        // do not match; the entry stays in the list.
        for (Activity activity : activities)
        {
            if (activity.getClass().equals(cls))
            {
                activity.finish();
                break;
            }
        }
    }

    /**
     * finish all activity.
     */
    public void finishAll()
    {
        // Finishes each non-null entry, then empties the list at once instead of waiting for each
        // activity to remove itself.
        for (int i = 0, size = activities.size(); i < size; ++i)
        {
            if (null != activities.get(i))
            {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }

    /**
     * 根据activity的类名 结束 激活中activity.
     * 
     * @param clsName
     *            the activty class name type.
     */
    public int finishAboveByName(String clsName)
    {
        // Example: with [TDMainActivity, A, B] and the main class name, the index is 0, A and B
        // are finished and 0 is returned. A missing name (-1) or a match on top finishes nothing.
        int activityIndex = indexOfByName(clsName);
        // 如果没找到，不finish任何activity
        if (activityIndex == -1 || activityIndex == activities.size() - 1)
        {
            return activityIndex;
        }
        for (int index = activityIndex + 1; index < activities.size(); ++index)
        {
            activities.get(index).finish();
        }
        return activityIndex;
    }

    /**
     * <p>
     * 选择书城的某一栏，clsName必定是TDMainActivity，且TDMainActivity不论是否存在activities中，都不会被finish掉。
     * 
     * @param type
     *            传-1不作任何事情（但是还是会finish clsName activity之上的所有activity）
     */
    public void selectMainTab(int type)
    {
        try
        {
            // If TDMainActivity is absent, the index is -1, get(-1) throws, and the catch swallows
            // it, so nothing more happens.
            int activityIndex = finishAboveByName(TDMainActivity.class.getSimpleName());
            Activity act = activities.get(activityIndex);
            if (act instanceof TDMainActivity && type != -1)
            {
                ((TDMainActivity) act).selectTab(type);
            }
        }
        catch (Exception e)
        {
        }
    }

    public void resetMainTab()
    {
        selectMainTab(-1);
    }

    public void updateDayNightViews()
    {

        for (Activity act : activities)
        {
            if (act instanceof BaseActivity && ((BaseActivity) act).isHasDayNightView())
            {
                ((BaseActivity) act).updateDayNight();
            }
        }

    }

    public int getSize()
    {
        return activities.size();
    }

    /**
     * Matches by simple class name, so same-named classes in different packages count as equal;
     * returns the lowest matching index.
     */
    public int indexOfByName(String clsName)
    {
        for (int index = 0; index < activities.size(); ++index)
        {
            if (activities.get(index).getClass().getSimpleName().equals(clsName))
            {
                return index;
            }
        }
        return -1;
    }
    /**
     * 通知所有activity刷新
     */
    public void refreshAll()
    {
        // Casts every entry, so each activity in the list must implement CloseableView or a
        // ClassCastException is thrown.
        for (Activity act : activities)
        {
            ((CloseableView) act).refresh();
        }
    }

    /**
     * 对所有BrowserHost activity 通知刷新
     */
    public void refreshBrowsers()
    {
        for (Activity act : activities)
        {
            // Browser hosts are refreshed through CloseableView, so each BrowserHost activity must
            // also implement it.
            if (act instanceof BrowserHost)
            {
                ((CloseableView) act).refresh();
            }
        }
    }

    public void refreshBrowserById(int actId)
    {
        if (actId == 0) return;
        for (Activity act : activities)
        {
            if (act instanceof BrowserHost && ((BrowserHost) act).getActionModel().getId() == actId)
            {
                ((CloseableView) act).refresh();
            }
        }
    }

    public void refreshBrowserByType(int type)
    {
        // A type of 0 is ignored, like an id of 0 above; otherwise it is matched against the
        // action model's group id.
        if (type == 0) return;
        for (Activity act : activities)
        {
            if (act instanceof BrowserHost && ((BrowserHost) act).getActionModel().getGroupId() == type)
            {
                ((CloseableView) act).refresh();
            }
        }

    }

    public void closeBrowsers()
    {
        for (Activity act : activities)
        {
            if (act instanceof BrowserHost && ((BrowserHost) act).isCloseable())
            {
                ((CloseableView) act).close();
            }
        }

    }

    private void trimBookInfoActivities(Activity activity)
    {
        if (activity instanceof BookInfoActivity)
        {
            // The count includes the activity just added; e.g. pushing a third book-info screen
            // gives 3 > 2 and finishes the bottom one. Counting compares simple names, while
            // finishActivityOf compares exact classes.
            if (countActivities(BookInfoActivity.class) > maxBookInfoActivities)
            {
                finishActivityOf(BookInfoActivity.class);
            }
        }
    }

    private int countActivities(Class<?> activityClass)
    {
        int count = 0;
        for (Activity activity : activities)
        {
            if (TextUtils.equals(activity.getClass().getSimpleName(), activityClass.getSimpleName()))
            {
                count++;
            }
        }
        return count;
    }

    public void exitAppDelayed(final Context context, long delay)
    {
        try
        {
            // Behavior and analytics data are saved and flushed before finishAll and the kill; an
            // exception at any step skips the rest, including the kill.
            TDAdvertBehaviorManager.INSTANCE.saveBehaviorBeforeExit();
            EventTracker.logEvent("exit");
            MobclickAgent.onKillProcess(context.getApplicationContext());
            BookBehaviorSync.INSTANCE.flush();
            finishAll();
            // A delay of 0 kills the process at once; otherwise an RxJava timer on the io
            // scheduler calls killIfEmpty after delay milliseconds.
            if(delay==0){
            	killProcess(context);
            	return;
            }

            // 延迟后若所有activity都已关闭则结束进程
            Observable.timer(delay, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnNext((io.reactivex.functions.Consumer<Long>) aLong -> killIfEmpty(context, aLong)).subscribe();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void killIfEmpty(Context context, Long aLong) throws Exception
    {
        // finishAll already cleared the list, so it is non-empty only if an activity was pushed
        // during the delay, and then the process keeps running.
        if (activities.isEmpty())
        {
            killProcess(context);
        }
    }

    public void exitApp(Context context)
    {
        // Uses a 200 ms delay, so the process is killed only if no activity was pushed in that
        // time.
        exitAppDelayed(context, 200);
    }

    private void killProcess(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null)
        {
            // Requests a kill of this package's background processes; System.exit(0) then ends the
            // current process whatever that returned.
            am.killBackgroundProcesses(context.getPackageName());
        }
        System.exit(0);
    }
}
