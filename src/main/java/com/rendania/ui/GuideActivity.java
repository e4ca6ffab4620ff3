/*
 * Serves as the launch screen. On the first run it shows a swipeable guide with page indicators
 * and asks for runtime permissions. On later runs it logs in with the saved account, or hands off
 * to the gesture lock. The first-run flag lives in the "phone" SharedPreferences file and is
 * cleared at once, so the guide appears only once. Later runs branch in order: with no network,
 * open Login. With no saved password, open Login. If the gesture lock applies, set
 * "automaticLogin" and wait. Otherwise, log in with a 16-second timeout. The handler's message 0
 * is the shared "go to Login" path used both by the no-network case and by the timeout.
 */
package com.rendania.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.rendania.api.AccountPrefs;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.api.VoiceStatusStore;
import com.rendania.adapter.ViewPagerAdapter;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.util.DeviceInfo;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.network.NetworkUtil;
import com.mh.library.network.request.LogoutRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements OnPageChangeListener,
        OnClickListener {

    //引导页视图
    private ViewPager viewPager;
    //适配器
    private ViewPagerAdapter pagerAdapter;
    //滑动页面集合
    private List<View> pageViews;
    //图片资源id数组
    private final static int[] guideImages = new int[] {
            R.drawable.guader_1,
            R.drawable.guader_2, R.drawable.guader_3, R.drawable.guader_5, R.drawable.guader_4 };

    //定义指示器，用于表示当前引导页
    private ImageView[] indicators;
    //定义当前索引值
    private int currentIndex;
    //当前所选页面
    private int selectedPage;

    /**
     * The "phone" prefs file holds only the "firststart" flag used below.
     */
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide);
        prefs = getSharedPreferences("phone", MODE_PRIVATE);
        // The voice status list is loaded into AppContext before any branch runs, so it is ready
        // whichever screen follows.
        AppContext.voiceStatusList = VoiceStatusStore.getVoiceStatusList();

        // The sound manager is created on a separate thread so onCreate is not held up by it.
        new Thread(){
            // 后台线程初始化
            public void run() {
                AppContext.getSoundManager();
            }
        }.start();

        // commit writes synchronously, so the flag is already false if the app is killed during
        // the guide, and the next launch takes the login path.
        if (prefs.getBoolean("firststart", true)) {
            initPages();
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("firststart", false);
            prefsEditor.commit();
        }else {

            if(!NetworkUtil.isNetworkAvailable(AppContext.context)){
                // loginDialog is still null on this path, and the handler checks for that before
                // dismissing.
                handler.sendEmptyMessage(0);
                return;
            }
            // 获取账户信息
            AccountPrefs accountPrefs = new AccountPrefs("UserAccount");
            final String userName = accountPrefs.getStringValue("userName");
            final String password = accountPrefs.getStringValue("password");

            if (!StringUtil.isEmpty(password)){
                // The indicator row is hidden because no guide pages exist on this path.
                findViewById(R.id.ll).setVisibility(View.GONE);
                // The gesture lock takes over only when all of these hold: no check is already
                // running; either no gesture code is held in memory, or the app returned from the
                // background, or "isReturn" is set; and the lock is on, a gesture is set, and a
                // saved gesture exists. GestureVerifyActivity reads "automaticLogin" after a
                // correct gesture and reopens this screen.
                if(!AppContext.gestureVerifying && (StringUtil.isEmpty(AppContext.gestureCode)||
                        (Boolean)PrefsUtil.get(AppContext.context, "isbackground", false)||
                        (Boolean) PrefsUtil.get(AppContext.context, "isReturn", false)
                )
                        && (Boolean)PrefsUtil.get(AppContext.context, "isSwitchStatus", false)
                        && (Boolean) PrefsUtil.get(AppContext.context, "isSetGesturePassWord", false)
                        && !StringUtil.isEmpty((String) PrefsUtil.get(AppContext.context, "gesturePsd", ""))){
                    PrefsUtil.put(AppContext.context, "automaticLogin", true);
                    return;
                }

                // 创建进度框
                loginDialog = LoadingDialog.create(this, "正在登录");
                // A 16-second timeout posts message 0, which opens Login. Both callbacks remove it
                // first, and do nothing once it has finished this screen, so only one path opens a
                // screen.
                handler.sendEmptyMessageDelayed(0, 16000);
                loginDialog.show();
                // The push registration ID is cached under "registerId", so JPush is queried only
                // until a non-empty ID has been saved.
                AppContext.channelCode = (String) PrefsUtil.get(AppContext.context, "registerId", "");
                if(StringUtil.isEmpty(AppContext.channelCode)) {
                    AppContext.channelCode = JPushInterface.getRegistrationID(AppContext.context);
                    PrefsUtil.put(AppContext.context, "registerId", AppContext.channelCode);
                }
                LogoutRequest logoutRequest = new LogoutRequest();
                logoutRequest.login(userName, password, DeviceInfo.getDeviceId(this), "7317771", AppContext.channelCode,
                        DeviceInfo.getVersionName(this), new NetworkCallback() {
                            @Override
                            public void onSuccess(String resultCode) {
                                if (isFinishing()) {
                                    return;
                                }
                                GuideActivity.this.handler.removeCallbacksAndMessages(null);
                                loginDialog.dismiss();
                                // The account is saved again after a successful login. "username"
                                // is the name GestureVerifyActivity shows above the pattern.
                                new AccountPrefs("UserAccount").saveAccount(userName, password);
                                PrefsUtil.put(AppContext.context, "username", userName);
                                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (isFinishing()) {
                                    return;
                                }
                                handler.removeCallbacksAndMessages(null);
                                loginDialog.dismiss();
                                // Login is opened before ErrorHandler runs, so any message it
                                // shows is handled with this screen still alive.
                                Intent intent = new Intent(GuideActivity.this, Login.class);
                                startActivity(intent);
                                ErrorHandler.handle(1, GuideActivity.this, code, message);
                                finish();
                            }
                        });
            } else {
                // 无账号信息
                startActivity(new Intent(this, Login.class));
                finish();
            }

        }
    }


    /**
     * 初始化引导页面
     */
    private void initPages() {

        // One full-size ImageView is built per entry in guideImages, stretched with FIT_XY; only
        // the last page reacts to a tap, by opening Login.
        pageViews = new ArrayList<View>();

        // 动态生成新的视图
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        for (int i = 0; i < guideImages.length; i++) {

            ImageView iv = new ImageView(this);
            iv.setLayoutParams(pageParams);
            iv.setImageResource(guideImages[i]);
            iv.setScaleType(ScaleType.FIT_XY);
            pageViews.add(iv);

            if (i == guideImages.length - 1) {
                iv.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(GuideActivity.this, Login.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ViewPagerAdapter(pageViews);// 实例化ViewPager适配器
        viewPager.setAdapter(pagerAdapter);// 绑定适配器
        viewPager.setOnPageChangeListener(this);// 设置ViewPager页面滑动监听器

        initIndicators();//实现初始化指示器方法
        // Permissions are requested only on first start, since initPages runs only then.
        requestPermissions();
    }

    /**
     * 请求权限
     */
    private void requestPermissions(){
        // 申请多个权限。
        AndPermission.with(this).runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE)
                .start();
    }

    /**
     * 初始化指引点
     */
    private void initIndicators() {

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        // getChildAt returns null past the last child, so the "ll" layout needs an ImageView child
        // for each guide image.
        indicators = new ImageView[guideImages.length];
        for (int i = 0; i < guideImages.length; i++) {
            indicators[i] = (ImageView) ll.getChildAt(i);
            indicators[i].setEnabled(true);
            indicators[i].setOnClickListener(this);
            indicators[i].setTag(i);
        }

        currentIndex = 0;
        // A disabled indicator marks the current page; all others stay enabled and clickable.
        indicators[currentIndex].setEnabled(false);
    }

    /**
     * Called when the scroll state changes.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * This method will be invoked when the current page is scrolled, either as
     * part of a programmatically initiated smooth scroll or a user initiated
     * touch scroll.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * 切换到指定页面
     *
     * @param position 页面索引
     */
    private void selectPage(int position) {
        // An out-of-range index is ignored rather than passed to the ViewPager.
        if (position < 0 || position >= guideImages.length) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * 更新指引点
     *
     * @param position 页面索引
     */
    private void updateIndicator(int position) {
        // Out-of-range or repeated positions are ignored. For example, moving from page 0 to page
        // 2 disables indicator 2, re-enables indicator 0 and sets currentIndex to 2.
        if (position < 0 || position > guideImages.length - 1
                || currentIndex == position) {
            return;
        }

        indicators[position].setEnabled(false);
        indicators[currentIndex].setEnabled(true);

        currentIndex = position;
    }

    /**
     * This method will be invoked when a new page becomes selected.
     */
    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
        selectedPage = position;
    }

    /**
     * 监听指引点的点击事件
     */
    @Override
    public void onClick(View v) {

        // The tag is the page index set in initIndicators.
        int pos = (Integer) v.getTag();

        selectPage(pos);
        // If onPageSelected has already moved currentIndex to pos, this call returns early, so the
        // indicators change only once.
        updateIndicator(pos);
    }

    /**
     * 超时或无网络时跳转登录页
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                    Intent intent = new Intent(GuideActivity.this, Login.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    protected void onDestroy() {

        // Pending messages are removed, so a timeout still queued cannot open Login after this
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);

        // 删除创建的资源
        if (null != pageViews) {
            for (int i = 0; i < pageViews.size(); i++) {

                // Every page is an ImageView built in initPages, so the cast holds; each
                // BitmapDrawable's bitmap is recycled unless it already was.
                ImageView iv = (ImageView) pageViews.get(i);
                Drawable drawable = iv.getDrawable();
                if (null != drawable && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                System.gc();
            }
        }


        pageViews = null;

        super.onDestroy();
    }

    /**
     * The editor is assigned only on the first-start branch.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * loginDialog is null until the login branch creates it; the handler guards against that.
     */
    Dialog loginDialog;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GuideActivity");
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuideActivity");
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }
}
