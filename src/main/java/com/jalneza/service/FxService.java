/*
 * Keeps a draggable button floating in a system overlay window above other apps, and tracks the
 * running service through one static instance. onCreate builds the window, docks it half-way down
 * the left edge, wires touch and click handling and starts a one-second Timer. Its tasks post
 * messages to mTimerHandler, so their view changes happen on the main thread. Ticks show or hide
 * the window by foreground state and, after idle ticks, pull the button partly off screen. Touch
 * cancels the countdown, dragging moves the window, and release snaps it to the nearer side and
 * restarts the countdown.
 */
package com.jalneza.service;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrizo.adapter.MyGridAdapter;
import com.welrizo.base.RenvoTroMSG;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.tool.JSONUtils;
import com.welrizo.tool.LogURL;
import com.welrizo.view.LoadingDialog;
import com.welrizo.view.WelrizoGetView;
import com.welrizo.view.MyGridView;
import com.welrizo.view.ShowUI;
import com.welrizo.view.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * NewApi lint is suppressed for the whole class because ObjectAnimator needs API 11, the Honeycomb
 * level named in TargetApi.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FxService extends Service implements View.OnClickListener,
        View.OnTouchListener {
    /**
     * 定时器消息类型：应用处于后台
     */
    private static final int HANDLER_TYPE_BACKGROUND = 0;
    /**
     * 定时器消息类型：应用处于前台
     */
    private static final int HANDLER_TYPE_FOREGROUND = 1;
    /**
     * 定时器消息类型：轻微隐藏主按钮
     */
    private static final int HANDLER_TYPE_HALF_HIDE = 2;
    static final String TAG = "FxService";
    /**
     * 悬浮窗实例引用
     */
    private static FxService instance = null;
    /**
     * 悬浮窗
     */
    WindowManager mWindowManager;
    /**
     * 悬浮窗相关参数
     */
    WindowManager.LayoutParams mWmParams;
    /**
     * 屏幕尺寸
     */
    DisplayMetrics mDisplayMetrics;
    /**
     * 功能按钮容器（添加展开和收缩动画）
     */
    View lay_funcbtns;
    /**
     * Prepared in createView to slide lay_funcbtns along X from 0 to 20 and back to 8 pixels over
     * 600 ms with an overshoot.
     */
    ObjectAnimator mExpandAnimator;
    /**
     * 全部内容容器
     */
    LinearLayout mLayFloatContainer;
    /**
     * 主按钮
     */
    ImageView iv_main;
    /**
     * Grid inside the container that setDate fills through a MyGridAdapter built from the channel
     * map.
     */
    private MyGridView gridview;
    /**
     * Last map parsed on getChannelPay's success path; raw type, so its contents are whatever
     * JSONUtils.getChanelName returns.
     */
    private Map map_chanel;
    /**
     * 主按钮初始宽度（用于自适应其他分辨率）
     */
    int mMainBtnWidth;
    /**
     * 当前的主按钮是否是在左边
     */
    boolean isLeftSide = true;
    /**
     * 功能按钮是否已经展开
     */
    boolean isExpand = false;
    /**
     * 应用游戏是否选择隐藏悬浮UI
     */
    boolean isAccessHideFloatUI = false;
    /**
     * 主按钮Touch时初始XY
     */
    int mTouchStartX, mTouchStartY;
    /**
     * 拖动控件事件
     */
    boolean isDraging;
    /**
     * 半隐藏间隔
     */
    int mHalfHideInterval = 0;
    /**
     * A cancelled java.util.Timer accepts no further tasks, so each restart after a touch
     * schedules a fresh TimerTask on this same Timer instead of building a new Timer.
     */
    Timer mTimer = new Timer();
    /**
     * The task currently scheduled on mTimer, or null after removeTimerTask; a TimerTask can be
     * scheduled only once, hence createTimerTask builds a new one for every restart.
     */
    TimerTask mTimerTask = null;
    /**
     * Built in a field initializer, so it binds to the looper of the thread creating the service,
     * the main thread; timer ticks arrive here from the Timer thread and their view changes are
     * made in this callback.
     */
    Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Background tick: the whole container leaves the layout, while the Timer keeps
            // running so a later foreground tick can bring it back.
            if (msg.what == HANDLER_TYPE_BACKGROUND) {
                if (null != mLayFloatContainer) {
                    mLayFloatContainer.setVisibility(View.GONE);
                }
                Log.v(TAG, "隱藏");
            } else if (msg.what == HANDLER_TYPE_FOREGROUND) {
                // Foreground ticks re-show the container every second unless accessHideFloatUI has
                // set isAccessHideFloatUI, which is how an explicit hide survives the timer.
                if (null != mLayFloatContainer
                        && isAccessHideFloatUI == false) {
                    mLayFloatContainer.setVisibility(View.VISIBLE);
                }
                Log.v(TAG, "顯示");
            } else if (msg.what == HANDLER_TYPE_HALF_HIDE) {
                // Half-hide tick: collapse the item panel first, then shrink and dim the main
                // button against its docked edge.
                shrinkItemViews();
                halfHideMainBtnSize();
            }
            super.handleMessage(msg);
        }
    };
    private LoadingDialog loadingDialog;
    private RequestQueue mQueue;

    /**
     * With no running instance it launches the FxServiceHelper activity with
     * TYPE_SHOW_FLOAT_BUTTON, flagged as a new task as Android requires when the context is not an
     * activity; with one already running it only re-shows that instance. A null context does
     * nothing.
     */
    public static void startFloatButton(Context cur) {
        if (null != cur) {
            if (FxService.instance == null) {
                Intent intent = new Intent(cur, FxServiceHelper.class);
                intent.putExtra(FxServiceHelper.PARM_TYPE, FxServiceHelper.TYPE_SHOW_FLOAT_BUTTON);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cur.startActivity(intent);
                Log.v(TAG, "instance==null, context.startActivity(intent)");
            } else {
                FxService.showIfExistInstance();
                Log.v(TAG, "showIfExistInstance");
            }
        }
    }

    /**
     * Timer task and Timer are cancelled before stopSelf, and instance is cleared so the next
     * startFloatButton goes through FxServiceHelper again instead of re-showing a stopped service.
     * Does nothing when none is running.
     */
    public static void closeIfExistInstance() {
        if (FxService.instance != null) {
            FxService.instance.removeTimer();
            FxService.instance.removeTimerTask();
            FxService.instance.stopSelf();
            FxService.instance = null;
            Log.v(TAG, "closeIfExistInstance");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay attached in createView is detached from the window manager here; the Timer
        // is cancelled inside the same check.
        if (mWindowManager != null && mLayFloatContainer != null) {
            mWindowManager.removeView(mLayFloatContainer);
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // createView runs before instance is set, so the static show, hide and close helpers only
        // see an instance whose views already exist.
        createView();
        FxService.instance = this;
    }

    /**
     * 创建浮动窗体
     */
    @SuppressLint("NewApi")
    private void createView() {
        // new出对象
        mQueue = Volley.newRequestQueue(this);
        // Steps run in order: request queue and loading dialog for getChannelPay, window
        // parameters, inflation and attachment, listeners, then the first Timer task; later steps
        // rely on mWmParams, mLayFloatContainer and iv_main set by earlier ones.
        loadingDialog = new LoadingDialog(this);
        mDisplayMetrics = getResources().getDisplayMetrics();
        mWmParams = new WindowManager.LayoutParams();

        // TYPE_PHONE places the window above ordinary app windows; FLAG_NOT_FOCUSABLE keeps key
        // input and focus with the app underneath while touches on the button still arrive.
        mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWmParams.format = PixelFormat.RGBA_8888;
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, the same
        // origin as getRawX and getRawY in onTouch, so drag positions can be assigned directly.
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWmParams.x = 0;
        // Start half-way down the left edge, for example y 960 on a 1920-pixel-high display.
        mWmParams.y = mDisplayMetrics.heightPixels / 2;
        // 设置悬浮窗口长宽数据
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(this);
        mLayFloatContainer = (LinearLayout) inflater.inflate(
                WelrizoGetView.getLayoutId(this, "fxservice_float_container"), null);

        mWindowManager = (WindowManager) getApplication().getSystemService(
                Context.WINDOW_SERVICE);
        mWindowManager.addView(mLayFloatContainer, mWmParams);
        // Measuring with unspecified size right away makes getMeasuredWidth valid for snapping and
        // half-hiding before any layout pass has run.
        mLayFloatContainer.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        iv_main = (ImageView) mLayFloatContainer.findViewById(WelrizoGetView.getViewId(this, "iv_main"));
        iv_main.setOnTouchListener(this);
        iv_main.setOnClickListener(this);
        // Baseline width restored by resetMainBtnSize and the base for the two-thirds offset in
        // halfHideMainBtnSize.
        mMainBtnWidth = ((LinearLayout.LayoutParams) iv_main.getLayoutParams()).width;
        lay_funcbtns = mLayFloatContainer.findViewById(WelrizoGetView.getViewId(this, "lay_funcbtns"));
        createItemViews();
        mExpandAnimator = ObjectAnimator.ofFloat(lay_funcbtns,
                "translationX", 0.f, 20.0f, 8.0f).setDuration(600);
        mExpandAnimator.setInterpolator(new OvershootInterpolator());

        // 当前没有隐藏FloatUI
        isAccessHideFloatUI = false;

        // 默认没有展开悬浮项目
        shrinkItemViews();


        // First tick after one second, then every second; see createTimerTask for the count that
        // triggers half-hiding.
        mTimerTask = createTimerTask();
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void createItemViews() {
        // Each of the six entries gets this service as click listener and is shown or hidden by a
        // boolean resource looked up by name, so entries can be switched off without layout
        // changes.
        View lay_info = mLayFloatContainer.findViewById(WelrizoGetView.getViewId(this, "lay_info"));
        lay_info.setOnClickListener(this);
        lay_info.setVisibility(WelrizoGetView.findBooleanByName(this, "visible_float_btn_info") ? View.VISIBLE : View.GONE);
        gridview = (MyGridView) mLayFloatContainer.findViewById(WelrizoGetView.getViewId(this, "gridview"));

        View lay_gift = mLayFloatContainer.findViewById(WelrizoGetView.getViewId(this, "lay_gift"));
        lay_gift.setOnClickListener(this);
        lay_gift.setVisibility(WelrizoGetView.findBooleanByName(this, "visible_float_btn_gift") ? View.VISIBLE : View.GONE);
        View lay_strategy = mLayFloatContainer.findViewById(WelrizoGetView.getViewId(this, "lay_strategy"));
        lay_strategy.setOnClickListener(this);
        lay_strategy.setVisibility(WelrizoGetView.findBooleanByName(this, "visible_float_btn_strategy") ? View.VISIBLE : View.GONE);
        View lay_forum = mLayFloatContainer.findViewById(WelrizoGetView.getViewId(this, "lay_forum"));
        lay_forum.setOnClickListener(this);
        lay_forum.setVisibility(WelrizoGetView.findBooleanByName(this, "visible_float_btn_forum") ? View.VISIBLE : View.GONE);
        View lay_customer_service = mLayFloatContainer.findViewById(WelrizoGetView.getViewId(this, "lay_customer_service"));
        lay_customer_service.setOnClickListener(this);
        lay_customer_service.setVisibility(WelrizoGetView.findBooleanByName(this, "visible_float_btn_customer_service") ? View.VISIBLE : View.GONE);
        View lay_close = mLayFloatContainer.findViewById(WelrizoGetView.getViewId(this, "lay_close"));
        lay_close.setOnClickListener(this);
        lay_close.setVisibility(WelrizoGetView.findBooleanByName(this, "visible_float_btn_close") ? View.VISIBLE : View.GONE);

    }

    /**
     * 展开功能项目
     */
    private void expandItemViews() {

        // It does not reveal lay_funcbtns; it opens JalneZaActivity in a new task, as starting an
        // activity from a service requires, and leaves isExpand false.
        Intent intent = new Intent(this, JalneZaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 收缩功能项目
     */
    private void shrinkItemViews() {
        // The flag is reset along with the visibility, so an iv_main click after any collapse
        // takes the expand branch.
        isExpand = false;
        lay_funcbtns.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by name on every click and compared in turn; the first match
        // handles the click.
        if (v.getId() == WelrizoGetView.getViewId(this, "iv_main")) {
            if (isExpand) {
                shrinkItemViews();
            } else {
                expandItemViews();
            }
        } else if (v.getId() == WelrizoGetView.getViewId(this, "lay_info")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(WebViewActivity.PARM_TYPE, WebViewActivity.TYPE_INFO);
            startActivity(intent);
        } else if (v.getId() == WelrizoGetView.getViewId(this, "lay_gift")) {
            Intent intent = new Intent(this, GiftActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (v.getId() == WelrizoGetView.getViewId(this, "lay_strategy")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(WebViewActivity.PARM_TYPE, WebViewActivity.TYPE_STRATEGY);
            startActivity(intent);

        } else if (v.getId() == WelrizoGetView.getViewId(this, "lay_forum")) {
            ToastEx.show(this, "论坛功能待开发");

        } else if (v.getId() == WelrizoGetView.getViewId(this, "lay_customer_service")) {
            // Customer service is opened through WelrizoSdk and the panel collapsed afterwards.
            WelrizoSdk.showCustomerService(this);
            shrinkItemViews();

        } else if (v.getId() == WelrizoGetView.getViewId(this, "lay_close")) {
            // Closing goes through the FxServiceHelper activity with TYPE_CLOSE_FLOAT_BUTTON
            // rather than stopping the service here.
            Intent intent = new Intent(this, FxServiceHelper.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(FxServiceHelper.PARM_TYPE, FxServiceHelper.TYPE_CLOSE_FLOAT_BUTTON);
            startActivity(intent);
        }
    }

    /**
     * 触点移动运动，X数据叠加过大没有做处理(必须加上)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 触摸时取消延时
        removeTimerTask();

        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        // Raw coordinates are screen-relative, matching the window's top-left gravity, so they can
        // become window positions without conversion.
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 获取相对View的坐标，即以此View左上角为原点
                mTouchStartX = (int) event.getX();
                // Finger offset inside the button, kept so the button does not jump under the
                // finger: while dragging, window x becomes raw x minus this offset.
                mTouchStartY = (int) event.getY();
                // 恢复按钮大小
                resetMainBtnSize();
                isDraging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float mMoveStartX = event.getX();
                float mMoveStartY = event.getY();
                // 如果移动量>3才移动
                if (Math.abs(mTouchStartX - mMoveStartX) > 3
                        || Math.abs(mTouchStartY - mMoveStartY) > 3) {
                    // Movement within 3 pixels of the press point counts as a tap; beyond it the
                    // gesture is a drag for the rest of this touch.
                    isDraging = true;
                    // 拖动前先收缩项目
                    shrinkItemViews();
                    // 恢复按钮大小
                    resetMainBtnSize();
                    // For example, a finger pressed 40 pixels into the button and now at raw x 500
                    // places the window at x 460.
                    mWmParams.x = x - mTouchStartX;
                    mWmParams.y = y - mTouchStartY;
                    mWindowManager.updateViewLayout(mLayFloatContainer,
                            mWmParams);
                }
                break;
            }
            // Snapping: a window whose left edge is at or left of mid-screen goes to x 0, any
            // other docks flush right, e.g. x 600 on a 1080-wide screen becomes 1080 minus a
            // 120-pixel measured width, 960.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // 放开时需要固定到左右两边的判断
                if (mWmParams.x <= mDisplayMetrics.widthPixels / 2) {
                    mWmParams.x = 0;
                    isLeftSide = true;
                } else {
                    mWmParams.x = mDisplayMetrics.widthPixels
                            - iv_main.getMeasuredWidth();
                    isLeftSide = false;
                }
                mWindowManager.updateViewLayout(mLayFloatContainer, mWmParams);

                // Clearing the counter gives a full idle countdown from release; a fresh task is
                // needed because the old one was cancelled at the start of this event.
                mTouchStartX = mTouchStartY = 0;
                mHalfHideInterval = 0;
                // 恢复
                mTimerTask = createTimerTask();
                mTimer.schedule(mTimerTask, 1000, 1000);
                break;
            }
        }
        // Returning true after a drag consumes the events, so the release is not also handled as a
        // click on iv_main; a plain tap returns false and reaches onClick.
        return isDraging;
    }

    /**
     * 配置更改(强制转屏)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A left-docked button keeps x 0 after rotation; a right-docked one has its x set to the
        // new display width read from the window manager.
        if (isLeftSide != true) {
            // 确保悬浮窗在右边时不变
            DisplayMetrics dm = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(dm);
            int vScreenWidth = dm.widthPixels;
            mWmParams.x = vScreenWidth;
            mWindowManager.updateViewLayout(mLayFloatContainer, mWmParams);
        }

    }

    /**
     * 创建TimerTask
     *
     * @return TimerTask
     */
    private TimerTask createTimerTask() {
        // Each task runs on the Timer thread and only posts a message. Trace: ticks 1 to 5 raise
        // the counter from 0 to 5 and report foreground or background; tick 6 sees 5 > 4, resets
        // it and sends HALF_HIDE, so the button half-hides about six seconds after release and the
        // cycle repeats.
        TimerTask vTimerTask = new TimerTask() {
            @Override
            public void run() {
                // 创建消息
                Message msg = new Message();
                // 如果由轻微隐藏状态
                if (mHalfHideInterval > 4) {
                    mHalfHideInterval = 0;
                    msg.what = HANDLER_TYPE_HALF_HIDE;
                } else {
                    // 累加时间
                    mHalfHideInterval++;
                    // 获得当前是否处于前台
                    msg.what = SystemTool.isForeground(FxService.this) ? HANDLER_TYPE_FOREGROUND
                            : HANDLER_TYPE_BACKGROUND;
                }
                // 将消息发送到句柄
                mTimerHandler.sendMessage(msg);
            }
        };
        return vTimerTask;
    }

    /**
     * 轻微隐藏悬浮窗
     */
    private void halfHideMainBtnSize() {
        // The guard skips the update when the window was never set up.
        if (mWmParams != null && mWindowManager != null && iv_main != null) {
            LinearLayout.LayoutParams vLayoutParams = (LinearLayout.LayoutParams) iv_main
                    .getLayoutParams();
            // Integer division comes first: a 90-pixel button gives 30 * 2 = 60, a 100-pixel one
            // 33 * 2 = 66 pixels pushed past the edge.
            int m = (mMainBtnWidth / 3 * 2);
            if (isLeftSide) {
                // On the left a negative left margin slides the image out past x 0; the check
                // skips re-applying it on later half-hide ticks.
                if (vLayoutParams.leftMargin >= 0) {
                    vLayoutParams.setMargins(-m, 0, 0, 0);
                    iv_main.setLayoutParams(vLayoutParams);
                }
            } else {
                // On the right the window moves m pixels further right and a negative right margin
                // lets the image extend beyond the screen edge.
                mWmParams.x = mDisplayMetrics.widthPixels
                        - iv_main.getMeasuredWidth() + m;
                vLayoutParams.setMargins(0, 0, -m, 0);
                iv_main.setLayoutParams(vLayoutParams);
            }
            // updateViewLayout throws when the container is no longer attached, so the exception
            // is caught and logged here instead of escaping the handler.
            try {
                mWmParams.alpha = 0.7f;
                // 更新UI
                mWindowManager.updateViewLayout(mLayFloatContainer, mWmParams);
            } catch (Exception e) {
                Log.e(TAG, "WindowManager对已脱离的View操作产生异常，已捕获");
                e.printStackTrace();
            }
        }
    }

    /**
     * 恢复主按钮预设大小
     */
    private void resetMainBtnSize() {
        // Undoes halfHideMainBtnSize: original width, zero margins and full opacity; the window's
        // x is left as is until the next release recomputes it when snapping.
        if (mWmParams != null && mWindowManager != null && iv_main != null) {
            LinearLayout.LayoutParams vLayoutParams = (LinearLayout.LayoutParams) iv_main
                    .getLayoutParams();
            vLayoutParams.width = mMainBtnWidth;
            vLayoutParams.setMargins(0, 0, 0, 0);
            iv_main.setLayoutParams(vLayoutParams);
            mWmParams.alpha = 1;
            mWindowManager.updateViewLayout(mLayFloatContainer, mWmParams);
        }
    }

    /**
     * Cancels only the pending task; the Timer stays usable for the next schedule.
     */
    public void removeTimerTask() {
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Cancels the Timer thread itself and leaves mTimer null.
     */
    public void removeTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 恢复显示悬浮UI
     */
    public void backHideFloatUI() {
        // Clearing isAccessHideFloatUI lets foreground ticks keep the container visible again.
        if (mLayFloatContainer != null) {
            mLayFloatContainer.setVisibility(View.VISIBLE);
            isAccessHideFloatUI = false;
        }
    }

    /**
     * 设置隐藏悬浮UI
     */
    public void accessHideFloatUI() {
        // Setting the flag stops foreground ticks from re-showing the container; background ticks
        // still hide it.
        if (mLayFloatContainer != null) {
            mLayFloatContainer.setVisibility(View.GONE);
            isAccessHideFloatUI = true;
        }
    }

    /**
     * 如果存在实例，则显示悬浮窗
     */
    public static void showIfExistInstance() {
        // Re-shows the container collapsed; does nothing when no service is running.
        if (instance != null) {
            instance.backHideFloatUI();
            instance.shrinkItemViews();
        }
    }

    /**
     * 如果存在实例，则隐藏悬浮窗
     */
    public static void hideIfExistInstance() {
        // Hides the container in a way that foreground ticks do not undo, until
        // showIfExistInstance is called.
        if (instance != null) {
            instance.accessHideFloatUI();
            instance.shrinkItemViews();
        }
    }

    /**
     * 开始旋转动画
     *
     * @param toDegrees
     */
    public void startRotateAnim(float toDegrees) {
        // Spins iv_main once around its own center from 0 to toDegrees over one second; with
        // fillAfter not set, the view returns to its unrotated state when the animation ends.
        if (iv_main != null) {

            // 参数1：开始角度。
            // 參數2：结束角度。
            // 參數3：圆心x的坐标类型,建议使用RELATIVE_TO_SELF 。
            // 參數4：圆心x的坐标,0.5f表明是以自身这个控件的一半长度为x轴，1.0f表明以自身这个控件的长度为x轴。
            // 參數5：圆心y的坐标类型,建议使用RELATIVE_TO_SELF 。
            // 參數6：圆心y的坐标.0.5f表明是以自身这个控件的一半长度为y轴。
            RotateAnimation rotaAnimation = new RotateAnimation(0, toDegrees,
                    Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            // 插值器 AccelerateDecelerateInterpolator
            // :在动画开始与介绍的地方速率改变比较慢，在中间的时候加速，中间用这样的速度变化创建动画效果。
            rotaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            rotaAnimation.setRepeatCount(0);
            // 旋转一次的执行时长
            rotaAnimation.setDuration(1000);
            rotaAnimation.setRepeatMode(0);
            // 开始动画
            iv_main.startAnimation(rotaAnimation);
        }
    }


    /**
     * The request is sent only when both sessionid and passport are non-empty, with the loading
     * dialog shown while it is pending; otherwise the dialog is dismissed and nothing is sent.
     */
    private void getChannelPay() {
        if (!JSONUtils.isEmpty(WelrizoUserMSG.sessionid)
                && !JSONUtils.isEmpty(WelrizoUserMSG.passport)) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
            return;
        }
        final String url = "https://appsmobile.store.example/store/mobile/dict/mobile_store_cashFlow.jsp?";
        // Volley delivers both listeners on the main thread, and every path through them dismisses
        // the loading dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String code = null;
                        String msg = null;
                        // A parse failure leaves code and msg null, which then falls into the
                        // toast branch below.
                        try {
                            code = JSONUtils.getString(response, "code");
                            msg = JSONUtils.getString(response, "msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A literal "null" string is handled the same as a missing code.
                        if (null != code && !code.equals("null")) {
                            // Only code 003 counts as success, and its response is turned into the
                            // channel map for the grid; any other code shows msg as a toast.
                            if (code.equals("003")) {
                                Map map = JSONUtils.getChanelName(response);
                                if (map != null) {
                                    setDate(map);
                                }
                                loadingDialog.dismiss();
                            } else {
                                loadingDialog.dismiss();
                                ShowUI.Toast(FxService.this, msg);
                            }
                        } else {
                            loadingDialog.dismiss();
                            ShowUI.Toast(FxService.this, msg);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server failures are handed to VolleyErrorHelper with the error text.
                VolleyErrorHelper.isNetworkConnectedandservice(FxService.this,
                        error.toString());
                loadingDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields are read from the static session and game data when Volley builds
                // the request body; version is fixed at 2, and the fields are logged with the URL.
                Map<String, String> map = new HashMap<String, String>();
                map.put("serverCode", RenvoTroMSG.serverCode);
                map.put("glevel", RenvoTroMSG.glevel);
                map.put("version", "2");
                map.put("passport", WelrizoUserMSG.passport);
                map.put("gameCode", RenvoTroMSG.gameCode);
                map.put("packageName", getPackageName());
                map.put("os", WelrizoGetView.findStringByName(FxService.this, "os"));
                map.put("language", WelrizoGetView.findStringByName(FxService.this, "language"));
                LogURL.v(url, map);
                return map;
            }
        };
        // Adding to the queue sends the request asynchronously, so the method returns at once.
        mQueue.add(stringRequest);

    }

    /**
     * Keeps the map and replaces the grid's adapter; a null map leaves the grid unchanged.
     */
    private void setDate(Map map) {
        map_chanel = map;
        if (map_chanel != null) {
            gridview.setAdapter(new MyGridAdapter(this,map));
        }
    }

}
