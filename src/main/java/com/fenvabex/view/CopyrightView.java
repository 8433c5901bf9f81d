/*
 * A full-screen splash view with an orientation-specific background, an optional logo and, at the
 * bottom, a health advisory text and publication codes. The constructor reads the orientation and
 * two feature switches from the manifest meta-data, then initView builds the children. show adds
 * the view to the given parent and records the time, and hide removes it no sooner than about
 * three seconds after show. The inner frame reads the codes from an assets properties file on a
 * worker thread and adds their text views on the main thread.
 */
package com.fenvabex.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvabex.channels.Channels;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.ResourcesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class CopyrightView extends FrameLayout {
    /**
     * Set by show; hide measures the minimum display time from it.
     */
    private long showTime;
    /**
     * Parent that show adds this view to and hide removes it from.
     */
    private ViewGroup mRootViewGroup;
    /**
     * True for the landscape or sensorLandscape orientation; it picks the background and the text
     * sizes.
     */
    private boolean landscape;
    private boolean enableHealthAdvice;
    private boolean enablePublicationInfo;
    /**
     * Text sizes in sp, set in initView before the inner frame reads them.
     */
    private float healthTxtSize;
    private float codeTxtSize;

    public CopyrightView(Context context, ViewGroup parent) {
        super(context);

        mRootViewGroup = parent;

        // If the package lookup fails, the three flags stay false: the portrait background is used
        // and the advice frame stays empty.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String orientation = info.metaData.getString("game_orientation");
            enableHealthAdvice = info.metaData.getBoolean("enable_health_advice");
            enablePublicationInfo = info.metaData.getBoolean("enable_publication_info");
            landscape = "landscape".equals(orientation) || "sensorLandscape".equals(orientation);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.setTag("logo_view");
        // Must run after the flags are read, because initView and the inner frame it creates use
        // them.
        initView();
    }

    private void initView() {
        // 'splash_port' or 'splash_land' is tried first. If it is absent, a suffix from the
        // channel is added, e.g. 'splash_land_en' for a foreign channel or 'splash_land_cn'
        // otherwise. If neither is found, construction fails.
        StringBuilder sb = new StringBuilder();
        sb.append("splash_");
        sb.append(landscape ? "land" : "port");
        int backgroundId = ResourcesUtils.findIdByResName(sb.toString(), "drawable");
        if (backgroundId == 0) {
            String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
            boolean isForeign = Channels.isForeignChannel(channel);
            sb.append("_");
            sb.append(isForeign ? "en" : "cn");
            backgroundId = ResourcesUtils.findIdByResName(sb.toString(), "drawable");
        }
        if (backgroundId == 0) {
            throw new RuntimeException("Splash resources is not found.");
        }

        // Assigned before the inner frame is created below, since its constructor and showCodeView
        // read these sizes.
        codeTxtSize = landscape ? 11 : 9;
        healthTxtSize = landscape ? 14 : 12;

        setBackgroundResource(backgroundId);

        // The logo is optional; a missing resource adds nothing. Its width is 190 dp converted to
        // pixels, and its height follows the image.
        int logoResId = ResourcesUtils.findIdByResName("splash_log", "drawable");
        if (logoResId != 0) {
            LinearLayout.LayoutParams logoLP = new LinearLayout.LayoutParams(
                    ConvertUtils.dip2px(190), LayoutParams.WRAP_CONTENT);
            logoLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            ImageView logoView = new ImageView(getContext());
            logoView.setImageResource(logoResId);
            logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            logoView.setLayoutParams(logoLP);

            // The logo is wrapped in a vertical LinearLayout so that its LinearLayout.LayoutParams
            // apply.
            LinearLayout logoViewGroup = new LinearLayout(getContext());
            logoViewGroup.setOrientation(LinearLayout.VERTICAL);
            logoViewGroup.addView(logoView);

            addView(logoViewGroup);
        }

        // Added even when health advice is disabled; the frame then stays empty.
        addView(new HealthGameAdviceFrame(getContext()));
    }

    public void hide() {
        // Returns when the view is no longer a child of the parent, e.g. after an earlier removal.
        if (mRootViewGroup.indexOfChild(this) == -1) {
            // 已经被删除了
            return;
        }
        long shownMillis = System.currentTimeMillis() - showTime;
        long minShowMillis = 3000;
        // A view shown for under 2800 ms is removed when 3000 ms have passed, e.g. hide at 1000 ms
        // schedules the removal 2000 ms later. Within the last 200 ms it is removed at once.
        if (shownMillis < (minShowMillis - 200)) {
            // 小于3s， 延迟移除
            postDelayed(() -> mRootViewGroup.removeView(CopyrightView.this), (minShowMillis - shownMillis));
        } else {
            mRootViewGroup.removeView(CopyrightView.this);
        }
    }

    public void show() {
        // Fills the parent; the timestamp is taken right after adding, so hide measures from this
        // point.
        mRootViewGroup.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showTime = System.currentTimeMillis();
    }

    /**
     * A vertical strip at the bottom holding the fixed advisory text and, when enabled, the
     * publication code lines.
     */
    private class HealthGameAdviceFrame extends LinearLayout {
        private static final String SEP_CODE = " ";
        private static final String STR_HEALTH = "抵制不良游戏 拒绝盗版游戏 注意自我保护 谨防受骗上当" +
                "\n适度游戏益脑 沉迷游戏伤身 合理安排时间 享受健康生活";
        /**
         * Created only when publication info is enabled. new Handler() binds mainHandler to the
         * constructing thread's looper, so the frame must be built on a looper thread.
         */
        private HandlerThread workThread;
        private Handler workHandler;
        private Handler mainHandler;
        private int colorInt = Color.BLACK;

        public HealthGameAdviceFrame(Context context) {
            super(context);
            setOrientation(VERTICAL);

            // With advice disabled, the frame returns here with no children, no layout params and
            // no worker thread.
            if (!enableHealthAdvice) {
                return;
            }

            // An optional color resource, health_advice_text_color, replaces the default black for
            // every text in this frame.
            int healthTxtColorId = getResources().getIdentifier(
                    "health_advice_text_color", "color", getContext().getPackageName());
            if (healthTxtColorId != 0) {
                colorInt = getResources().getColor(healthTxtColorId);
            }

            TextView healthTxt = new TextView(context);
            healthTxt.setGravity(Gravity.CENTER);
            healthTxt.setTextColor(colorInt);
            healthTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, healthTxtSize);
            healthTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            healthTxt.setText(STR_HEALTH);
            LayoutParams textLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Margins and padding in this frame are raw pixels, not dp.
            textLP.setMargins(0, 0, 0, 10);
            healthTxt.setLayoutParams(textLP);
            addView(healthTxt);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            setLayoutParams(lp);

            setPadding(30, 0, 30, 10);

            // Codes load only when both switches are on; otherwise only the advisory text shows.
            if (!enablePublicationInfo) {
                return;
            }

            workThread = new HandlerThread("CopyrightView-work");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
            mainHandler = new Handler();

            // The file is read off the main thread, and setData hands its result back through
            // mainHandler.
            workHandler.post(this::setData);
        }

        private void setData() {
            InputStreamReader reader = null;
            try {
                // 第一步：获取InputStream对象
                InputStream is = getContext().getAssets().open("app_copyright.properties");
                reader = new InputStreamReader(is, "UTF-8");
                Properties properties = new Properties();
                // 第二步：从InputStream流中读取Properties
                properties.load(reader);
                // A missing key gives null, which TextUtils.isEmpty in showCodeView treats as
                // empty.
                String approvalNo = properties.getProperty("批准文号");
                String bookNo = properties.getProperty("出版物号");
                String author = properties.getProperty("游戏著作权人");

                String publicationServiceUnit = properties.getProperty("出版服务单位");
                String wenwangNo = properties.getProperty("文网文编号");
                String wenHuaNo = properties.getProperty("文化部备案编号");
                String approvalSoftNo = properties.getProperty("软著号");

                // Views are added only on the main thread, and the argument order matches
                // showCodeView's parameter list.
                mainHandler.post(() -> showCodeView(approvalNo, bookNo, author, publicationServiceUnit, wenwangNo, wenHuaNo,
                        approvalSoftNo));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the reader also closes the asset stream beneath it.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ignore) {
                }
            }
        }

        /**
         * 参数依次为：批准文号、出版物号、游戏著作权人、出版服务单位、文网文编号、文化部备案编号、软著号
         */
        private void showCodeView(String... codes) {
            // Builds up to four lines, and a pair is joined by SEP_CODE only when both parts are
            // present. For example, codes[0]="A" and codes[1]="B" give "批准文号：A 出版物号：B", while only
            // codes[1] gives "出版物号：B". At least seven arguments are required.
            StringBuilder approvalSoftNo = new StringBuilder();
            if (!TextUtils.isEmpty(codes[6])) {
                approvalSoftNo.append("软著号：").append(codes[6]);
            }
            StringBuilder code00 = new StringBuilder();
            if (!TextUtils.isEmpty(codes[0])) {
                code00.append("批准文号：").append(codes[0]);
            }
            if (!TextUtils.isEmpty(codes[1])) {
                if (code00.length() > 0) {
                    code00.append(SEP_CODE);
                }
                code00.append("出版物号：").append(codes[1]);
            }

            StringBuilder code01 = new StringBuilder();
            if (!TextUtils.isEmpty(codes[2])) {
                code01.append("游戏著作权人：").append(codes[2]);
            }
            if (!TextUtils.isEmpty(codes[3])) {
                if (code01.length() > 0) {
                    code01.append(SEP_CODE);
                }
                code01.append("出版服务单位：").append(codes[3]);
            }

            StringBuilder code02 = new StringBuilder();
            if (!TextUtils.isEmpty(codes[4])) {
                code02.append("文网文编号：").append(codes[4]);
            }
            if (!TextUtils.isEmpty(codes[5])) {
                if (code02.length() > 0) {
                    code02.append(SEP_CODE);
                }
                code02.append("文化部备案编号：").append(codes[5]);
            }

            // Every line gets its own TextView, and an empty line stays as a GONE view that takes
            // no space.
            String txt = approvalSoftNo.toString();
            TextView txtView00 = new TextView(getContext());
            txtView00.setGravity(Gravity.CENTER);
            txtView00.setTextColor(colorInt);
            txtView00.setTextSize(TypedValue.COMPLEX_UNIT_SP, codeTxtSize);
            txtView00.setTypeface(null, Typeface.BOLD);
            txtView00.setText(txt);
            if (TextUtils.isEmpty(txt)) {
                txtView00.setVisibility(View.GONE);
            }

            txt = code00.toString();
            TextView txtView01 = new TextView(getContext());
            txtView01.setGravity(Gravity.CENTER);
            txtView01.setTextColor(colorInt);
            txtView01.setTextSize(TypedValue.COMPLEX_UNIT_SP, codeTxtSize);
            txtView01.setTypeface(null, Typeface.BOLD);
            txtView01.setText(txt);
            if (TextUtils.isEmpty(txt)) {
                txtView01.setVisibility(View.GONE);
            }

            txt = code01.toString();
            TextView txtView02 = new TextView(getContext());
            txtView02.setGravity(Gravity.CENTER);
            txtView02.setTextColor(colorInt);
            txtView02.setTextSize(TypedValue.COMPLEX_UNIT_SP, codeTxtSize);
            txtView02.setTypeface(null, Typeface.BOLD);
            txtView02.setText(txt);
            if (TextUtils.isEmpty(txt)) {
                txtView02.setVisibility(View.GONE);
            }

            txt = code02.toString();
            TextView txtView03 = new TextView(getContext());
            txtView03.setGravity(Gravity.CENTER);
            txtView03.setTextColor(colorInt);
            txtView03.setTextSize(TypedValue.COMPLEX_UNIT_SP, codeTxtSize);
            txtView03.setTypeface(null, Typeface.BOLD);
            txtView03.setText(txt);
            if (TextUtils.isEmpty(txt)) {
                txtView03.setVisibility(View.GONE);
            }

            // All four lines span the frame's width and wrap their height.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            txtView00.setLayoutParams(lp);
            txtView01.setLayoutParams(lp);
            txtView02.setLayoutParams(lp);
            txtView03.setLayoutParams(lp);

            addView(txtView00);
            addView(txtView01);
            addView(txtView02);
            addView(txtView03);
        }

        /**
         * quit stops the worker looper and drops its queued messages, and the handler's pending
         * callbacks are removed too. The thread is created only in the constructor, so it does not
         * restart if the frame is attached again.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (workThread != null) {
                workThread.quit();
            }
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
            }
        }
    }

}
