/*
 * Connects the game's native side to Android. onReceiveCppMessage turns numbered one-way messages
 * into dialogs, share intents, album saves, rating prompts, web pages, video, vibration and
 * permission requests. onReceiveCppMessageAndReturn answers numbered queries with a string at
 * once. Later outcomes, such as button taps, permission results or the end of a video, go back
 * through WJUtils.sendMessageToCpp. The activity and root frame view are set only in
 * onActivityCreate, so UI messages rely on that call having run. Open dialogs, the video player
 * and a worker thread live until onActivityDestroy, and SPUtils preferences keep the device ID and
 * rating state across launches.
 */
package com.fenvabex.modules;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvabex.MyApplication;
import com.fenvabex.R;
import com.fenvabex.api.InitializeApi;
import com.fenvabex.dialog.GiftCodeDialogFragment;
import com.fenvabex.dialog.WebDialogFragment;
import com.fenvabex.dialog.XDialog;
import com.fenvabex.libcamera.ICameraToGameCallBack;
import com.fenvabex.libcamera.FenvabexCamera;
import com.fenvabex.media.WJMoviePlayer;
import com.fenvabex.provider.GameFileProvider;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.AssetsFileUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.NetworkUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.permission.Permission;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.RuntimeDefaultRationale;
import com.fenvabex.view.CopyrightView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

/**
 * Implements the IModule hooks. Its fields are filled in two steps: the constructor sets the
 * application, the meta-data flags and the worker thread, and onActivityCreate sets the activity
 * and the root view. Any method that touches activity or mRootViewGroup therefore needs
 * onActivityCreate to have run first.
 */
@ModulePriority(1000)
public class MainModule implements IModule {
    private static final String TAG = "WJUtilsAndroid";

    private Activity activity;
    private MyApplication application;

    /**
     * Dialogs are kept by the message ID that opened them, so a later message can find and dismiss
     * them. Putting a new dialog under the same ID replaces the entry, and only the dialog held in
     * the map is dismissed by dismissDialog or onActivityDestroy.
     */
    private Map<Integer, Dialog> dialogMap = new HashMap<>();
    /**
     * The RelativeLayout frame laid over the activity content in onActivityCreate. The video
     * player is added to it and getSdkFrameView hands it out, so both need onActivityCreate first.
     */
    private ViewGroup mRootViewGroup;
    /**
     * The last player made by playVideo, kept so that pause, resume and release can follow the
     * activity lifecycle.
     */
    private WJMoviePlayer moviePlayer;

    private boolean useCustomExitWindow;
    /**
     * Filled by initDeviceId, either from the Google Play callback or from DeviceUtils on other
     * channels. The ID queries answer from the preferences key instead.
     */
    private String deviceId = "";
    private CopyrightView mCopyrightView;

    private boolean isHCGProject;

    /**
     * A meta-data flag read once in the constructor; when it is false, showSplashView returns at
     * once.
     */
    private boolean needShowSplashPage;
    private InitializeApi initializeApi;

    private ModuleProvider moduleProvider;

    /**
     * Background thread that writes album images on Android Q and later. It is started in the
     * constructor and quit in onActivityDestroy, after which posts to workHandler are no longer
     * run.
     */
    private HandlerThread workThread;
    private Handler workHandler;


    /**
     * Reads the application and the two meta-data flags up front, before any activity exists. The
     * worker thread must be started before its looper can back workHandler.
     */
    public MainModule() {
        this.moduleProvider = ModuleProvider.get();
        this.application = moduleProvider.application;
        this.isHCGProject = MetaDataUtils.getBooleanValue("hcg_project");
        this.needShowSplashPage = MetaDataUtils.getBooleanValue("needShowSplashPage");
        this.initializeApi = new InitializeApi();

        workThread = new HandlerThread("GameMainModule-work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * 圆孔/刘海/挖孔 屏幕适配
     */
    private void adapterScreen(ViewGroup frameView) {
        if (!DeviceUtils.isAllScreenDevice() || GameUtils.isUnityGame()) {
            return;
        }
        if (!MetaDataUtils.getBooleanValue("needAdapterShapedScreen")) {
            return;
        }
        Log.d(TAG, "is all screen device.");
        // Forces the frame to a 1.77 aspect ratio along its long side and centres it. In portrait,
        // 1080x2400 gives a height of (int)(1080*1.77) = 1911, leaving bands above and below; in
        // landscape, 2400x1080 gives a width of 1911. These params replace the MATCH_PARENT ones
        // set in onActivityCreate.
        DisplayMetrics metrics = ActivityUtils.getScreenMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if (width > height) { // landscape 横屏
            width = (int) ((height * 1.77f));
        } else { // portrait 竖屏
            height = (int) ((width * 1.77f));
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        frameView.setLayoutParams(params);
    }

    /**
     * Returns the BCP 47 tag of the first configured locale, for example "en-US" or "zh-Hans-CN".
     * From Android N it reads the LocaleList, and before that the single locale field. Unlike the
     * system-locale query, which formats Locale.getDefault(), this reads the given context's
     * configuration.
     */
    public String getLanguageTag(Context context) {
        String language;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            language = locale.toLanguageTag();
        } else {
            Locale locale = context.getResources().getConfiguration().locale;
            language = locale.toLanguageTag();
        }
        LogUtils.D("languageTag is:" + language);
        return language;
    }

    /**
     * The cast holds because onActivityCreate builds the root as a RelativeLayout; before that
     * call this returns null.
     */
    public RelativeLayout getSdkFrameView() {
        return (RelativeLayout) mRootViewGroup;
    }

    /**
     * Used for the hide-waiting message with the show-waiting ID. The entry stays in the map after
     * dismissal, and an unknown ID does nothing.
     */
    private void dismissDialog(int messageId) {
        Dialog dialog = dialogMap.get(messageId);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Concatenates the hex char string of every signing certificate with no separator, so two
     * signers give one long string. An unknown package name yields "".
     */
    private String getApkSignatures() {
        try {
            PackageInfo packageInfo = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            StringBuilder builder = new StringBuilder();
            for (Signature signature : packageInfo.signatures) {
                builder.append(signature.toCharsString());
            }
            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private String getDeviceIdFormSP() {
        return SPUtils.getInstance().getString("device_id_check", "");
    }

    /**
     * 返回游戏Unity PlayerPrefs 保存的key列表
     */
    private String getGameSPAllKey() {
        // Reads the preferences file named packageName plus ".v2.playerprefs" and joins its keys
        // with "##@##": keys a and b give "a##@##b", and no keys give "". Key order follows the
        // map from getAll and is not fixed.
        SharedPreferences sp = application.getSharedPreferences(application.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        Map<String, ?> maps = sp.getAll();

        String keySeparator = "##@##";
        StringBuilder builder = new StringBuilder();
        Set<String> keys = maps.keySet();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append(keySeparator);
            }
            builder.append(key);
        }
        return builder.toString();
    }

    /**
     * The input must contain a "|", or values[1] throws an ArrayIndexOutOfBoundsException that is
     * not caught here. With "levels|.json" and files a.json, b.png and c.json, the result is
     * "a.json|c.json|", which ends with the separator whenever anything matches. An I/O error or a
     * null listing gives "".
     */
    private String getSpecifiedAssetsDirFiles(String value) {
        // 格式： assets目录名|文件后缀名   例如：assets|.txt, 按照指定后缀获取assets目录下的文件名
        String[] values = value.split("\\|");
        try {
            String[] fileNames = application.getAssets().list(values[0]);
            if (fileNames == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (String fileName : fileNames) {
                if (fileName.endsWith(values[1])) {
                    builder.append(fileName).append("|");
                }
            }
            return builder.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 访问R.string. 方式的字符串
     */
    private String getStringResourceByName(String name) {
        // The name must be an existing string resource. Otherwise getIdentifier yields 0, and
        // getString(0) then throws Resources.NotFoundException to the caller.
        int stringId = application.getResources().getIdentifier(name, "string",
                application.getPackageName());
        return application.getResources().getString(stringId);
    }

    /**
     * Called on the game-init-complete message; if showSplashView never made a view, it does
     * nothing.
     */
    private void hideSplashView() {
        if (mCopyrightView != null) {
            mCopyrightView.hide();
        }
    }

    private void initDeviceId() {
        // OpenUDID is synced on every call, and the UDID query later reads
        // OpenUDID_manager.getOpenUDID(). Once the preferences key holds an ID nothing else is
        // done here, so the first stored ID wins, whether it was written here or by the UDID
        // query.
        OpenUDID_manager.sync(application);
        // sp中已记录device_id
        if (!TextUtils.isEmpty(getDeviceIdFormSP())) {
            return;
        }
        if ("GOOGLE_PLAY".equals(application.getCurrentChannel())) {
            // On the Google Play channel the ID arrives asynchronously and is both stored in
            // preferences and kept in the field. A failure is only logged, which leaves the key
            // empty for the UDID query to fill.
            DeviceUtils.getDeviceIdByGooglePlay(application, new DeviceUtils.Callback() {
                @Override
                public void onSuccess(String deviceId) {
                    // 只由0和-组成的ID视为无效
                    Pattern pattern = Pattern.compile("^[0|-]+$");
                    // matches() needs the whole ID to consist of the class characters, so
                    // "0000-0000" is dropped while "0a00-0000" is stored.
                    if (!pattern.matcher(deviceId).matches()) { // 不匹配
                        putDeviceIdToSP(deviceId);
                        MainModule.this.deviceId = deviceId;
                    }
                }

                @Override
                public void onFailed(String error) {
                    LogUtils.W(error);
                }
            });
        } else {
            // Other channels only set the field; the preferences key stays empty here.
            deviceId = DeviceUtils.getDeviceIdentifiers();
        }
    }

    /**
     * Expects "x,y,width,height" and turns it into edge coordinates: "10,20,100,50" gives left 10,
     * top 20, right 110 and bottom 70. Fewer than four parts throw ArrayIndexOutOfBoundsException
     * and non-numbers throw NumberFormatException, and neither is caught here.
     */
    private Rect parseRectString(String rect) {
        String[] rectArray = rect.split(",");
        int x = Integer.parseInt(rectArray[0]);
        int y = Integer.parseInt(rectArray[1]);
        int width = Integer.parseInt(rectArray[2]);
        int height = Integer.parseInt(rectArray[3]);

        return new Rect(x, y, x + width, y + height);
    }

    private void playFenvabexSound() {
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared, and the
            // resulting NullPointerException is swallowed by the catch below, so a failed sound
            // never stops startup. The completion listener releases the player, so each call frees
            // its own instance.
            MediaPlayer mp = MediaPlayer.create(application, R.raw.titlesound);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
            mp.setLooping(false); // 设置是否循环
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVideo(String param) {
        // 视频路径|跳过按钮文字|按钮位置|视频播放位置
        String[] videoParam = param.split("\\|");
        String filePath = videoParam[0];
        String skipStr = videoParam[1];
        Rect skipRect = parseRectString(videoParam[2]);

        Rect frame = parseRectString(videoParam[3]);

        // Each call makes a new player and overwrites the field, so only the newest one is paused,
        // resumed or released by the lifecycle hooks. All four parts and both rectangles must
        // parse, or an exception escapes before any view is added.
        moviePlayer = new WJMoviePlayer(activity);
        mRootViewGroup.addView(moviePlayer);
        // A frame of zero width, for example "0,0,0,0", means full screen; any other width places
        // the video in that rectangle.
        if (frame.width() != 0) {
            moviePlayer.setFrame(frame);
        } else {
            moviePlayer.setFullScreen();
        }
        // When playback ends, the native side gets the play-video callback with 0 and the finished
        // view is taken off the root. The field still refers to that player afterwards.
        moviePlayer.play(filePath, moviePlayer -> {
            // 播放结束
            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_PLAY_VIDEO, 0, "");
            mRootViewGroup.removeView(moviePlayer);
        });
        // The skip button appears only when the text is non-empty and the rectangle has positive
        // width, so "0,0,0,0" as the button position hides it.
        if (skipStr.length() > 0 && skipRect.width() > 0) {
            moviePlayer.showSkipButtonOnClick(skipStr, skipRect);
        }
    }

    private void putDeviceIdToSP(String deviceId) {
        SPUtils.getInstance().put("device_id_check", deviceId);
    }

    /**
     * Takes comma-separated permission names, for example
     * "android.permission.CAMERA,android.permission.RECORD_AUDIO". The native side gets "Y" when
     * the library reports them granted. On denial, if the user chose never to be asked again, the
     * settings dialog takes over and reports later; otherwise "N" is sent at once.
     */
    private void requestPermission(String value) {
        String[] permissions = value.split(",");

        PermissionUtils.with(activity).runtime().permission(permissions)
                .rationale(new RuntimeDefaultRationale())
                .onGranted(granted -> {
                    requestPermissionSuccess();
                }).onDenied(denied -> {
            if (PermissionUtils.hasAlwaysDeniedPermission(activity, denied)) {
                showSettingDialog(activity, denied);
            } else {
                requestPermissionFailed();
            }
        }).start();
    }

    /**
     * Both outcomes use the same callback ID and differ only in the "Y" or "N" payload.
     */
    private void requestPermissionFailed() {
        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_REQUEST_PERMISSION, "N");
    }

    private void requestPermissionSuccess() {
        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_REQUEST_PERMISSION, "Y");
    }

    /**
     * Takes a path to an existing image file and copies it into the shared photo album. A missing
     * file is only logged, and the native side gets no reply.
     */
    private void scanMediaFile(String imageFile) {
        File file = new File(imageFile);
        if (!file.exists()) {
            Log.w(TAG, "scan image imageFile failed. imageFile is not exists. " + imageFile);
            return;
        }
        final ContentResolver resolver = application.getContentResolver();
        // From Q on, the image goes in through MediaStore with IS_PENDING set to 1 so it stays
        // hidden until writing ends. It is then flipped to 0, unless the file was no picture or
        // writing failed. This needs no storage permission, unlike the branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Runs on the worker thread so that decoding and JPEG encoding stay off the UI thread.
            // Once onActivityDestroy has quit that thread, the post is not run.
            workHandler.post(() -> {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                // The image is always re-encoded as JPEG at quality 100 whatever the source
                // format, so the MIME type here matches the bytes written.
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                if (uri != null) {
                    // try-with-resources closes the descriptor on every path, including the early
                    // returns inside the block.
                    try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w", null)) {
                        if (descriptor == null) {
                            Log.w("MainModule", "scan image imageFile failed. ParcelFileDescriptor is null.");
                            return;
                        }
                        FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                        OutputStream out = new FileOutputStream(fileDescriptor);
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap == null) {
                            Log.w("MainModule", "scan image imageFile failed. imageFile is no picture. " + imageFile);
                            return;
                        }
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        bitmap.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Reached only after a full write. The cleared ContentValues is reused, so the
                    // update changes only the IS_PENDING column.
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);

                    Toast.makeText(application, application.getString(R.string.game_api_picture_save_success), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "androidQ save to album complete " + uri);
                }
            });
        } else {
            // Before Q, the MediaStore insert runs only once WRITE_EXTERNAL_STORAGE is granted,
            // either directly or after the user returns from settings. The rationale dialog lets
            // the user continue the request, or cancel it with a failure toast.
            PermissionUtils.with(application).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale((context, permissions, executor) ->
                            GameUtils.hideWindowNavigationBar(new AlertDialog.Builder(activity)
                                    .setTitle(R.string.permission_rationale_title)
                                    .setMessage(R.string.permission_rationale_message)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.game_api_ok, (dialog, which) -> {
                                        executor.execute();
                                    })
                                    .setNegativeButton(R.string.game_api_cancel, ((dialog, which) -> {
                                        executor.cancel();
                                        Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show();
                                    }))
                                    .show().getWindow()))
                    .onGranted(permissions -> {
                        scanMediaFileLowerApi(file);
                    }).onDenied(permissions -> {
                // The settings prompt appears when the permission is denied permanently, or
                // whenever write permission is among the denied ones on devices whose manufacturer
                // string contains one hard-coded name. Any other denial ends without a message.
                if (PermissionUtils.hasAlwaysDeniedPermission(activity, permissions)
                        || (Build.MANUFACTURER.toLowerCase().contains("vivo")
                        && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    GameUtils.hideWindowNavigationBar(new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setTitle(R.string.permission_rationale_title)
                            .setMessage(R.string.permission_setting_message)
                            .setPositiveButton(R.string.dialog_button_setting,
                                    (dialog, which) -> PermissionUtils.with(application)
                                            .runtime().setting()
                                            .onComeback(() -> {
                                                // Checks again on return from settings, since the
                                                // user may come back without granting.
                                                if (PermissionUtils.hasPermissions(application, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                    scanMediaFileLowerApi(file);
                                                } else {
                                                    Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show();
                                                }
                                            }).start())
                            .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> {
                                Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show();
                            })
                            .show().getWindow());
                }
            }).start();
        }
    }

    /**
     * insertImage decodes the file and adds it to the album, and returns null when the file is not
     * an image. A missing file or a missing permission arrives as an exception and is only logged.
     */
    private void scanMediaFileLowerApi(File file) {
        ContentResolver resolver = application.getContentResolver();
        try {
            String url = MediaStore.Images.Media.insertImage(resolver, file.getPath(), file.getName(), "game screenshots");
            if (url == null) {
                Log.w(TAG, "android lower save to album failed. file is no picture.");
                return;
            }
            Toast.makeText(application, application.getString(R.string.game_api_picture_save_success), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "android lower save to album complete " + url);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "android lower save to album failed. file not found.");
        } catch (SecurityException ex) {
            Log.w(TAG, "android lower save to album failed. permission denied.");
        }
    }

    private void sendMessageToApp(int messageId, String value) {
        String to = null;
        String title = null;
        String subject = null;
        String text = null;
        String image = null;

        try {
            String[] values = value.split("\\|");
            if (messageId == WJUtils.ACTION_VOID_SENDMAIL) {
                // 收件人|主题|正文|附件
                title = application.getString(R.string.game_api_send_mail_title);
                to = values[0];
                subject = values[1];
                text = values[2];
                image = values[3];
            } else if (messageId == WJUtils.ACTION_VOID_UPLOAD_PHOTO_FACEBOOK) {
                // 第二项为附件，第三项为正文
                title = application.getString(R.string.game_api_send_mail_title);
                image = values[1];
                text = values[2];
            }
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "sending mail waring. IndexOutOfBoundsException. ");
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        if (!TextUtils.isEmpty(to)) {
            // Add data to the intent, the receiving app will decide what to do with it.
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            // For one channel, recipients on the app's own mail domain get an in-app dialog
            // instead of the chooser, and the method returns without sending anything.
            if (to.contains("@fenvabex") && "VIVO".equals(application.currentChannel)) {
                new XDialog.Builder(activity).setMessage("客服邮箱：support@mail.example")
                        .setPositiveButton("", null).show();
                return;
            }
        }

        if (!TextUtils.isEmpty(subject)) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (!TextUtils.isEmpty(text)) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        if (!TextUtils.isEmpty(image)) {
            Uri uri;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = GameFileProvider.getUriForFile(application, application.getPackageName() + ".game.files.provider", new File(image));
            } else {
                uri = Uri.fromFile(new File(image));
            }
            if (uri != null) {
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // setFlags replaces any earlier flags, so NEW_TASK must be added after it, as it
                // is below. The read grant lets the chosen app open the content URI.
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            sendIntent.setType("text/plain");
        }
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The photo message starts the chooser for a result with request code 8; onActivityResult
        // passes every result on to the camera helper.
        if (messageId == WJUtils.ACTION_VOID_UPLOAD_PHOTO_FACEBOOK) {
            activity.startActivityForResult(Intent.createChooser(sendIntent, title), 8);
        } else {
            activity.startActivity(Intent.createChooser(sendIntent, title));
        }
    }

    private void sendUmengEvent(String message) {

    }

    /**
     * A single exit dialog is built lazily and cached under the confirm-quit ID, so repeated
     * confirm-quit messages reuse it. If it is already on screen, nothing happens. Yes notifies
     * the native side and exits the app, and No only closes the dialog.
     */
    private void showDefaultExitWindow() {
        Dialog exitDialog = dialogMap.get(WJUtils.ACTION_VOID_CONFIRM_QUIT);
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.game_api_exit_game_title)
                    .setMessage(R.string.game_api_exit_game_message)
                    .setPositiveButton(R.string.game_api_yes, (dialog, which) -> {
                        WJUtils.sendMessageToCpp(WJUtils.ACTION_VOID_CONFIRM_QUIT, "");
                        AppHelper.exitApp();
                    })
                    .setNegativeButton(R.string.game_api_no, ((dialog, which) -> {
                    }))
                    .setCancelable(false)
                    .create();
            dialogMap.put(WJUtils.ACTION_VOID_CONFIRM_QUIT, exitDialog);
        } else {
            if (exitDialog.isShowing()) {
                return;
            }
        }
        exitDialog.show();
        GameUtils.hideWindowNavigationBar(exitDialog.getWindow());
    }

    /**
     * A value without "|" is only the message. With a "|" it is read as
     * title|message|positive|neutral|negative, and parsing stops at the first missing field.
     * "T|M|Go" sets title, message and positive, then values[3] throws, so neutral and negative
     * stay null and the three-button dialog gets only its positive button.
     */
    private void showDialog(int messageId, String value) {
        String title = null, message = null;
        String positiveStr = null, neutralStr = null, negativeStr = null;

        String[] values = value.split("\\|");
        boolean neutral = values.length > 1;

        try {
            if (neutral) {
                title = values[0];
                message = values[1];
                positiveStr = values[2];
                neutralStr = values[3];
                negativeStr = values[4];
            } else {
                message = values[0];
            }
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "show dialog waring. IndexOutOfBoundsException. ");
        }

        // The waiting dialog has no buttons and cannot be cancelled. Only the hide-waiting
        // message, through dismissDialog on this ID, or onActivityDestroy removes it. With a
        // single-part value its title is null.
        if (messageId == WJUtils.ACTION_VOID_DIALOG_SHOW_WAITING) { // 进度窗口
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setTitle(title);
            progress.setMessage(message);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
            GameUtils.hideWindowNavigationBar(progress.getWindow());
            dialogMap.put(messageId, progress);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setMessage(message);
        // The yes/no and OK dialogs use fixed resource labels and ignore any custom button texts
        // in the value. Every reply goes out with ID -1 and a one-character code: Y or N, O, or 1,
        // 2 or 3 for the three buttons.
        if (messageId == WJUtils.ACTION_VOID_CALLBACK_DIALOG_YESNO) {
            builder.setPositiveButton(R.string.game_api_yes, (dialog, which) -> {
                WJUtils.sendMessageToCpp(-1, "Y");
            });
            builder.setNegativeButton(R.string.game_api_no, (dialog, which) -> {
                WJUtils.sendMessageToCpp(-1, "N");
            });
            builder.setOnCancelListener(dialog -> {
                WJUtils.sendMessageToCpp(-1, "N");
            });
        } else if (messageId == WJUtils.ACTION_VOID_CALLBACK_DIALOG_OK) {
            builder.setPositiveButton(R.string.game_api_ok, (dialog, which) -> {
                WJUtils.sendMessageToCpp(-1, "O");
            });
            builder.setOnCancelListener(dialog -> {
                WJUtils.sendMessageToCpp(-1, "O");
            });
        } else if (messageId == WJUtils.ACTION_VOID_CALLBACK_DIALOG_3BUTTONS) {
            builder.setPositiveButton(positiveStr, (dialog, which) -> {
                WJUtils.sendMessageToCpp(-1, "1");
            });

            if (neutralStr != null) {
                builder.setNeutralButton(neutralStr, (dialog, which) -> {
                    WJUtils.sendMessageToCpp(-1, "2");
                });
            }

            if (negativeStr != null) {
                builder.setNegativeButton(negativeStr, (dialog, which) -> {
                    WJUtils.sendMessageToCpp(-1, "3");
                });
                builder.setOnCancelListener(dialog -> {
                    WJUtils.sendMessageToCpp(-1, "3");
                });
            }
        }
        // With setCancelable(false), the back key and outside taps do not cancel, so the cancel
        // listeners above fire only when cancel() is called on the dialog in code.
        builder.setCancelable(false);
        Dialog dialog = builder.show();
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
        // Stored under the message ID so that onActivityDestroy can dismiss it.
        dialogMap.put(messageId, dialog);
    }

    /**
     * Expects JSON with the string fields "title", "message" and "yesBtnText", for example
     * {"title":"A","message":"B","yesBtnText":"OK"}. getString throws on the first missing key and
     * the rest stay null, so any missing field means no dialog and no reply. The button sends the
     * out-of-memory ID back to the native side.
     */
    private void showOutMemoryDialog(String text) {
        LogUtils.D("showOutMemoryDialog:text= " + text);
        String title = null, message = null;
        String yesBtnText = null;
        try {
            JSONObject jsonObject = new JSONObject(text);
            title = jsonObject.getString("title");
            message = jsonObject.getString("message");
            yesBtnText = jsonObject.getString("yesBtnText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (title != null && message != null && yesBtnText != null) {
            Dialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title).setMessage(message)
                    .setPositiveButton(yesBtnText, (dialog1, which) -> {
                        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_OUT_MEMORY_DIALOG, "");
                    }).setCancelable(false).create();
            dialog.show();
            GameUtils.hideWindowNavigationBar(dialog.getWindow());
        }
    }


    /**
     * The param is comma-separated, with the store URL at index 2 and a per-version flag at index
     * 3; "1" means a rating counts only for the current version name. Fewer than four parts end
     * the call. When force is true, every gate below is skipped and the dialog shows at once.
     */
    private void showRateDialog(String param, boolean force) {
        String url;
        boolean normalFlag;
        try {
            String[] rates = param.split(",");
            url = rates[2];

            normalFlag = "1".equals(rates[3]);
        } catch (Exception e) {
            Log.w(TAG, "show Rate Dialog  (param parser exception).");
            return;
        }
        String versionName = application.versionName;
        if (!force) {
            // is_rated holds the version name the rating was given under. rate_declined,
            // rate_count and rate_later hold the refusal, the call count and the time of the last
            // postponement.
            String rated = SPUtils.getInstance().getString("is_rated", null);
            if (normalFlag) { // 当前版本已评分则不再显示
                if (versionName.equals(rated)) {
                    Log.w(TAG, "show Rate Dialog  (already rated).");
                    return;
                }
            } else { // 任一版本评过分则不再显示
                if (rated != null) {
                    Log.w(TAG, "show Rate Dialog  (already rated).");
                    return;
                }
            }
            boolean rateDeclined = SPUtils.getInstance()
                    .getBoolean("rate_declined", false);
            if (rateDeclined) {
                Log.w(TAG, "show Rate Dialog (show declined).");
                return;
            }

            // The count is stored only while it is below 3, so it settles at 2 in storage and
            // every later call computes 3.
            int rateCount = SPUtils.getInstance().getInt("rate_count", 0);
            ++rateCount;
            if (rateCount < 3) {
                SPUtils.getInstance().put("rate_count", rateCount);
            }

            long rateLater = SPUtils.getInstance().getLong("rate_later", 0);
            if (rateLater == 0) { // 不存在一天后提示记录
                rateLater = System.currentTimeMillis();
                SPUtils.getInstance().put("rate_later", rateLater);
            }

            // A trace with no history: call one at time t sets rate_later to t and stops at the
            // one-day check. Call two, two days later, passes that check with count 2 and stops at
            // the count check. Call three shows the dialog. Choosing later resets rate_later,
            // which holds off the next showing for at least a day.
            long now = System.currentTimeMillis();
            long before = now - rateLater;
            if (before < DateUtils.DAY_IN_MILLIS) { // 距离上次推迟不足一天
                Log.w(TAG, "show Rate Dialog (show later).");
                return;
            }
            if (rateCount < 3) {
                Log.w(TAG, "show Rate Dialog (show next time).");
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.game_api_rate_message)
                .setPositiveButton(R.string.game_api_rate_now, (dialog, which) -> {
                    // Rate now stores the current version name, which blocks later prompts
                    // according to the flag above. No thanks blocks them for good by setting
                    // rate_declined, except when force is used.
                    SPUtils.getInstance().put("is_rated", versionName);
                    GameUtils.openUrl(activity, url);
                }).setNeutralButton(R.string.game_api_rate_later, (dialog, which) -> {
            SPUtils.getInstance().put("rate_later", System.currentTimeMillis());
        }).setNegativeButton(R.string.game_api_rate_no_thanks, (dialog, which) -> {
            SPUtils.getInstance().put("rate_declined", true);
        });
        AlertDialog alertDialog = builder.show();
        GameUtils.hideWindowNavigationBar(alertDialog.getWindow());
    }

    /**
     * Lists the denied permissions by their readable group names, joined with the separator
     * resource, in a message that points the user to settings. On return from settings all of them
     * are checked again and the native side gets "Y" or "N"; cancel sends "N".
     */
    private void showSettingDialog(Activity context, final List<String> permissions) {
        String spacer = context.getString(R.string.dialog_rationale_msg2_sep);
        StringBuilder permissionNamesBuilder = new StringBuilder();
        List<String> permissionNames = Permission.transformText(context, permissions);
        for (String group : permissionNames) {
            if (permissionNamesBuilder.length() > 0) {
                permissionNamesBuilder.append(spacer);
            }
            permissionNamesBuilder.append(group);
        }
        String message = context.getResources().getString(R.string.dialog_rationale_setting_msg2,
                permissionNamesBuilder.toString());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_setting, (dialog, which) -> {
                    PermissionUtils.with(context)
                            .runtime().setting()
                            .onComeback(() -> {
                                boolean has = PermissionUtils.hasPermissions(context,
                                        permissions.toArray(new String[]{}));
                                if (has) {
                                    requestPermissionSuccess();
                                } else {
                                    requestPermissionFailed();
                                }
                            }).start();
                }).setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> {
                    requestPermissionFailed();
                });
        GameUtils.hideWindowNavigationBar(dialogBuilder.show().getWindow());
    }

    /**
     * When the splash is enabled, HCG projects always show it and hide it after 5 seconds on the
     * main handler. Other non-Unity games play the startup sound and keep the splash until the
     * game-init-complete message calls hideSplashView.
     */
    private void showSplashView(ViewGroup frameView) {
        if (!needShowSplashPage) {
            return;
        }
        if (GameUtils.isUnityGame() && !isHCGProject) {
            return;
        }
        mCopyrightView = new CopyrightView(activity, frameView);
        mCopyrightView.show();
        if (isHCGProject) {
            application.getMainHandler().postDelayed(() -> {
                mCopyrightView.hide();
            }, 5000);
        } else { // 非HCG项目播放启动音效
            playFenvabexSound();
        }
    }

    private void showWebViewDialog(int messageId, String value) {
        String[] strings = value.split("\\|");
        if (messageId == WJUtils.ACTION_VOID_AWARD_SHOW_DIALOG) {
            String title = application.getString(R.string.game_api_show);
            if (strings.length == 1) {
                WebDialogFragment.show(activity.getFragmentManager(), title, value);
            } else {
                String urlSeparator = "=";
                StringBuilder builder = new StringBuilder(strings[1]);
                if (strings[1].contains("?")) {
                    builder.append("&");
                } else {
                    builder.append("?");
                }
                builder.append("appId").append(urlSeparator).append(strings[0])
                        .append("&").append("platform")
                        .append(urlSeparator).append("googleplay")
                        .append("&").append("likeInfo.udid")
                        .append(urlSeparator).append(OpenUDID_manager.getOpenUDID())
                        .append("&").append("likeInfo.mac")
                        .append(urlSeparator).append("02:00:00:00:00:00")
                        .append("&").append("lang")
                        .append(urlSeparator).append(Locale.getDefault().getLanguage());
                WebDialogFragment.show(activity.getFragmentManager(), title, builder.toString());
            }
        } else if (messageId == WJUtils._ACTION_VOID_FORPARENTS_SHOW_DIALOG) {
            // The parents page needs at least two parts; with a single part, strings[1] throws
            // ArrayIndexOutOfBoundsException.
            String urlSeparator = "=";
            StringBuilder builder = new StringBuilder(strings[1]);
            if (strings[1].contains("?")) {
                builder.append("&");
            } else {
                builder.append("?");
            }
            builder.append("appId").append(urlSeparator).append(strings[0])
                    .append("&").append("devicetype")
                    .append(urlSeparator).append("googleplay")
                    .append("&").append("os_lang")
                    .append(urlSeparator).append(Locale.getDefault().getLanguage());
            WebDialogFragment.show(activity.getFragmentManager(), application.getString(R.string.game_api_for_parents), builder.toString());
        } else if (messageId == WJUtils._ACTION_VOID_CANDY_STORY) {
            // The whole value is the URL, and the native side is told when the page closes.
            WebDialogFragment.show(activity.getFragmentManager(), application.getString(R.string.game_api_candy_story), value, () -> {
                // 窗口关闭后通知游戏
                WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED, "");
            });
        }
    }

    /**
     * A fixed 500 ms pulse at default strength; impactFeedback handles variable length and
     * strength.
     */
    private void vibrateDevice() {
        Vibrator v = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(500);
        }
    }

    @Override
    public void onActivityCreate() {
        if (GameUtils.isUnityGame()) {
            Log.d(TAG, "start...for Unity.");
        } else {
            Log.d(TAG, "start...for Cocos.");
        }
        // Every method that uses the activity relies on this assignment, since the constructor
        // does not set it.
        activity = moduleProvider.activity;
        ViewGroup contentLayout = activity.findViewById(android.R.id.content);
        // The first child of the content view must be a FrameLayout, or this cast throws.
        FrameLayout frameLayout = (FrameLayout) contentLayout.getChildAt(0);

        // The frame is tagged and given the sdk_frame ID, so it can be found in the view hierarchy
        // by either.
        ViewGroup frameView = new RelativeLayout(activity);
        frameView.setTag("view_frame");
        frameView.setId(R.id.sdk_frame);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameView.setLayoutParams(params);
        frameLayout.addView(frameView);

        // 圆孔/刘海/挖孔 屏幕适配
        adapterScreen(frameView);
        // 设置Logo启动页面
        showSplashView(frameView);

        // Set after adapterScreen and showSplashView, which take frameView directly; playVideo and
        // getSdkFrameView use the field.
        mRootViewGroup = frameView;

        // 请求商品信息、审核状态、好评送金参数，并延时检查更新
        if (!isHCGProject) {
            // Non-HCG builds start three requests whose results later answer the praise-reward and
            // review-status queries, and run the update check 5 seconds later.
            initializeApi.requestProductInfo();
            initializeApi.requestReviewStatus();
            initializeApi.requestPraiseRewardedParam();
            application.getMainHandler().postDelayed(() -> {
                this.initializeApi.checkUpdate();
            }, 5000);
        }
        FenvabexCamera.getInstance().init(activity);

        // Runs last, after the camera helper is set up; on the Google Play channel it may finish
        // asynchronously.
        initDeviceId();
    }

    @Override
    public void onActivityDestroy() {
        // Dismisses every dialog still in the map, then clears the map so none is dismissed twice.
        for (Dialog dialog : dialogMap.values()) {
            dialog.dismiss();
        }
        dialogMap.clear();
        if (moviePlayer != null) {
            moviePlayer.releasePlayer();
        }
        // Pending album saves are dropped before the worker thread quits. This instance cannot
        // start the worker again after this.
        workHandler.removeCallbacksAndMessages(null);
        workThread.quit();

        FenvabexTracking.destroy();
        FenvabexCamera.getInstance().destory();
        // 通知游戏Activity已销毁
        WJUtils.sendMessageToCpp(WJUtils.ACTION_VOID_CONFIRM_QUIT, 0, "");
    }

    @Override
    public void onActivityPause() {
        if (moviePlayer != null) {
            moviePlayer.pause();
        }
    }

    @Override
    public void onActivityResume() {
        if (moviePlayer != null) {
            moviePlayer.resume();
        }
    }

    @Override
    public void onApplicationCreate() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onReceiveCppMessage(int messageId, String value) {
        // Dispatches on the message ID, and unknown IDs are ignored. Each handler defines its own
        // format for the value string.
        switch (messageId) {
            case WJUtils.ACTION_VOID_OPEN_URL:
                GameUtils.openUrl(activity, value);
                break;
            case WJUtils.ACTION_VOID_SENDMAIL:
            case WJUtils.ACTION_VOID_UPLOAD_PHOTO_FACEBOOK:
                sendMessageToApp(messageId, value);
                break;
            case WJUtils.ACTION_VOID_CALLBACK_DIALOG_YESNO:
            case WJUtils.ACTION_VOID_CALLBACK_DIALOG_OK:
            case WJUtils.ACTION_VOID_DIALOG_SHOW_WAITING:
            case WJUtils.ACTION_VOID_CALLBACK_DIALOG_3BUTTONS:
                showDialog(messageId, value);
                break;
            case WJUtils.ACTION_VOID_SHOWINFO:
                Toast.makeText(application, value, Toast.LENGTH_LONG).show();
                break;
            case WJUtils.ACTION_VOID_RESCAN_ALBUM:
            case WJUtils.ACTION_VOID_RESCAN_MEDIA_FILE: // 保存图片到相册
                scanMediaFile(value);
                break;
            case WJUtils.ACTION_VOID_DIALOG_HIDE_WAITING:
                dismissDialog(WJUtils.ACTION_VOID_DIALOG_SHOW_WAITING);
                break;
            case WJUtils.ACTION_VOID_GAME_INIT_COMPLETE:
                hideSplashView();
                break;
            case WJUtils.ACTION_VOID_CONFIRM_QUIT:
                if (!useCustomExitWindow) {
                    showDefaultExitWindow();
                }
                break;
            case WJUtils._ACTION_VOID_RATE_CHECK_ONSTARTUP:
            case WJUtils._ACTION_VOID_RATE_PROMPT:
                // Google Play渠道不处理22号消息
                if (messageId == WJUtils._ACTION_VOID_RATE_CHECK_ONSTARTUP && application.currentChannel.equals("GOOGLE_PLAY")) {
                    return;
                }
                showRateDialog(value, messageId == WJUtils._ACTION_VOID_RATE_PROMPT);
                break;
            case WJUtils.ACTION_VOID_AWARD_SHOW_DIALOG:
            case WJUtils._ACTION_VOID_FORPARENTS_SHOW_DIALOG: // 家长用H5地址
            case WJUtils._ACTION_VOID_CANDY_STORY:
                showWebViewDialog(messageId, value);
                break;
            case WJUtils._ACTION_VOID_CALLBACK_ARCAMERA:
                // WJUtils.tag is copied now, so the reply from mCameraToGameCallBack carries the
                // tag of this request even if WJUtils.tag changes before the camera finishes.
                cameraTag = WJUtils.tag;
                FenvabexCamera.getInstance().showCamera(value, mCameraToGameCallBack);
                break;
            case WJUtils.ACTION_VOID_UMENG:
                sendUmengEvent(value);
                break;
            case WJUtils._ACTION_VOID_CALLBACK_PLAY_VIDEO: // 视频路径|跳过按钮文字|按钮位置|视频播放位置
                playVideo(value);
                break;
            case WJUtils._ACTION_VOID_GIFT_CODE_SHOW_DIALOG:
                // The gift-code dialog reports status 1, 2 or 3. Status 1 shows the waiting
                // dialog. Status 2 hides it and sends the gift-code success ID. Status 3 only
                // hides it. These go back through this dispatcher, so the waiting dialog is stored
                // and dismissed as usual.
                GiftCodeDialogFragment.show(activity.getFragmentManager(), status -> {
                    if (status == 1) {
                        onReceiveCppMessage(WJUtils.ACTION_VOID_DIALOG_SHOW_WAITING, application.getString(R.string.game_api_gift_code_verifying));
                    } else if (status == 2) {
                        onReceiveCppMessage(WJUtils.ACTION_VOID_DIALOG_HIDE_WAITING, "");
                        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_GIFT_CODE_SUCCESS, "");
                    } else if (status == 3) {
                        onReceiveCppMessage(WJUtils.ACTION_VOID_DIALOG_HIDE_WAITING, "");
                    }
                });
                break;
            case WJUtils._ACTION_VOID_VIBRATE: //手机震动
                vibrateDevice();
                break;
            case WJUtils._ACTION_VOID_UI_IMPACT_FEEDBACK: // feedbackGenerator
                impactFeedback(value);
                break;
            case WJUtils.ACTION_VIOD_RESTART_APP:
                GameUtils.restartPackage(activity);
                break;
            case WJUtils._ACTION_VOID_REQUEST_PERMISSION:
                // An empty list is ignored, and no reply is sent.
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                requestPermission(value);
                break;
            case WJUtils._ACTION_VOID_OUT_MEMORY_DIALOG:
                showOutMemoryDialog(value);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public String onReceiveCppMessageAndReturn(int messageId, String value) {
        // Returns a string for each known query and null for any other ID.
        switch (messageId) {
            case WJUtils._ACTION_RETSTR_BACK_PRESSED:
            case WJUtils.ACTION_RETSTR_GET_DEVICE_ORIENTATION:
                // The back-pressed and orientation queries both always get "0".
                return "0";
            case WJUtils.ACTION_RETSTR_GET_DEVICE_TYPE:
                return "Android";
            case WJUtils.ACTION_RETSTR_GET_DEVICE_OS_VERSION:
                return Build.VERSION.RELEASE;
            case WJUtils._ACTION_RETSTR_GET_ANDROID_PACKAGENAME:
                return application.getPackageName();
            case WJUtils._ACTION_RETSTR_GET_APK_SIGNATURES:
                return getApkSignatures();
            case WJUtils._ACTION_RETSTR_GET_PLATFORM_STORE_NAME:
                return application.getCurrentUmengChannel();
            case WJUtils._ACTION_RETSTR_GET_SP_ALL_KEY:
                return getGameSPAllKey();
            case WJUtils.ACTION_GET_PRAISE_REWARD_PARAMS: // 好评送金参数
                return initializeApi.praiseRewardedParam;
            case WJUtils._ACTION_VOID_ASSETS_FILE_EXIT:
                // Gives "Y" when the named asset exists and "N" otherwise; the permission, network
                // and Wi-Fi checks below use the same convention.
                return !AssetsFileUtils.assetsFileIsExit(activity, value) ? "N" : "Y";
            case WJUtils._ACTION_VOID_ASSETS_READ_FILE:
                return AssetsFileUtils.readFiles(activity, value);
            case WJUtils.ACTION_RETSTR_GET_ALBUM_PATH:
            case WJUtils.ACTION_RETSTR_TEMPORARY_PATH:
                // The album and temporary paths share one directory, "game" under the app's
                // external files. They return "" when external storage is unavailable.
                File externalFilesDir = application.getExternalFilesDir("game");
                return externalFilesDir == null ? "" : externalFilesDir.getAbsolutePath();
            case WJUtils.ACTION_RETSTR_GET_THISAPP_VERSION_NAME:
                return application.versionName;
            case WJUtils.ACTION_RETSTR_GET_DEVICE_MODEL:
                return Build.MODEL;
            case WJUtils._ACTION_RETSTR_GET_ASSETS_FOLDER_FILES:
                return getSpecifiedAssetsDirFiles(value);
            case WJUtils._ACTION_RETSTR_SYSTEM_UPTIME: // 设备启动时间， 单位：秒
                // elapsedRealtime counts from boot, deep sleep included; 3,723,456 ms becomes
                // "3723" after integer division.
                return String.valueOf(SystemClock.elapsedRealtime() / 1000);
            case WJUtils._ACTION_RETSTR_GET_FENVABEX_CHANNEL:
                return application.getCurrentChannel();
            case WJUtils._ACTION_RETSTR_GET_SYSTEM_LOCALE:
                // Locale.toString uses underscores, so "en_US" becomes "en-US"; a bare language
                // such as "fr" is unchanged.
                return Locale.getDefault().toString().replaceAll("_", "-");
            case WJUtils._ACTION_RETSTR_REVIEW_STATUS: // 审核服信息
                return initializeApi.reviewStatus;
            case WJUtils._ACTION_RETSTR_HAS_PERMISSION:
                // The value is a comma-separated permission list, and "Y" means every listed
                // permission is held.
                return !PermissionUtils.hasPermissions(application, value.split(",")) ? "N" : "Y";
            case WJUtils._ACTION_RETSTR_CHECK_NETWORK_AVAILABLE:
                return !NetworkUtils.isInternetConnected() ? "N" : "Y";
            case WJUtils.ACTION_RETSTR_GET_IFA:
            case WJUtils.ACTION_RETSTR_GET_IDFA_ORIGINAL:
                // Returns the stored device ID, which is "" if neither initDeviceId nor a UDID
                // query has stored one yet.
                return getDeviceIdFormSP();
            case WJUtils.ACTION_RETSTR_GET_MAC:
                return "02:00:00:00:00:00";
            case WJUtils.ACTION_RETSTR_GET_UDID:
            case WJUtils.ACTION_RETSTR_GET_IDFV_ORIGINAL:
                // Fills the key on first use with the OpenUDID, or with the Android ID when that
                // is null. After that, this query, the IFA query and initDeviceId all see the same
                // stored value.
                if (TextUtils.isEmpty(getDeviceIdFormSP())) {
                    putDeviceIdToSP(OpenUDID_manager.getOpenUDID() == null ? DeviceUtils.getAndroidID(activity) : OpenUDID_manager.getOpenUDID());
                }
                return getDeviceIdFormSP();
            case WJUtils._ACTION_RETSTR_CHECK_WIFI_AVAILABLE:
                return !NetworkUtils.isWIFIConnected() ? "N" : "Y";
            case WJUtils.ACTION_RETSTR_GET_DEVICE_OS_FULLNAME:
                return "Android " + Build.VERSION.RELEASE;
            case WJUtils.ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE: // 返回手机厂商和手机型号
                return Build.MANUFACTURER + "|" + Build.MODEL;
            case WJUtils._ACTION_RETSTR_GET_TIME_ZONE:
                // getDisplayName gives the long name of the zone in the default locale, not its
                // ID.
                return TimeZone.getDefault().getDisplayName();
            case WJUtils._ACTION_RETSTR_GET_SYSTEM_LANGUAGE:
                // Reads the activity's configuration, so it needs onActivityCreate first.
                return getLanguageTag(activity);
            case WJUtils._ACTION_RETSTR_GET_LOCALIZED_STR:
                return getStringResourceByName(value);
            default:
                return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the camera helper, including the share chooser's request
        // code 8.
        FenvabexCamera.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTerminate() {

    }

    //此变量为需要返回到unity，所以设为类的全局
    private int cameraTag;
    /**
     * Sends camera results back with ID -1 and the tag captured when the camera was requested.
     */
    private ICameraToGameCallBack mCameraToGameCallBack = new ICameraToGameCallBack() {
        @Override
        public void onSuccess(String message) {
            WJUtils.sendMessageToCpp(-1, cameraTag, message);
        }
    };

    /**
     * 设备振动
     */
    public void impactFeedback(String value) {
        // The value is either "strength" or "duration|strength". Without "|" the pulse lasts 40
        // ms, and a given duration below 80 is raised to 80, so "50|2" vibrates for 80 ms at
        // amplitude 200. Strengths "1" and "2" map to 100 and 200, and anything else to the
        // maximum. Before Android O only the duration applies. A non-numeric duration throws
        // NumberFormatException out of this method.
        long time = 40;
        if (value.contains("|")) {
            String[] strs = value.split("\\|");
            time = Long.parseLong(strs[0]);
            if (time < 80) {
                time = 80;
            }
            value = strs[1];
        }

        int amplitude = VibrationEffect.MAX_AMPLITUDE;
        if ("1".equals(value)) {
            amplitude = 100;
        } else if ("2".equals(value)) {
            amplitude = 200;
        } else if ("3".equals(value)) {
            amplitude = VibrationEffect.MAX_AMPLITUDE;
        }

        Vibrator v = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            // Errors from the vibrator service are swallowed, so a feedback request never disturbs
            // the game.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The waveform is a 0 ms step at amplitude 0, then "time" ms at "amplitude". A
                    // repeat index of -1 plays it once.
                    v.vibrate(VibrationEffect.createWaveform(new long[]{0, time}, new int[]{0, amplitude}, -1));
                } else {
                    v.vibrate(time);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * When true, the confirm-quit message shows no exit dialog here.
     */
    public void setUseCustomExitWindow(boolean customeWindow) {
        this.useCustomExitWindow = customeWindow;
    }
}
