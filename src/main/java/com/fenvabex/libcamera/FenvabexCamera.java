/*
 * Single-instance helper that takes a photo with the camera app; init must supply the activity
 * before showCamera is called. showCamera stores the callback and target file, then asks for
 * CAMERA through PermissionUtils. On grant it launches ACTION_IMAGE_CAPTURE with a content URI
 * from GameFileProvider. The result comes back through onActivityResult with request code 3004,
 * and answer hands the path or "" to the callback once, then clears the pending state.
 */
package com.fenvabex.libcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenvabex.provider.GameFileProvider;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.permission.PermissionUtils;

import java.io.File;

/**
 * Takes a photo with the device's camera app. showCamera(path, callback) asks for the camera
 * permission, has the camera app write the photo to path (the app's "camera/photo.jpg" when
 * empty) and answers the path through the callback, or "" when no photo was taken.
 */
public class FenvabexCamera {
    public static final int REQUEST_CODE_CAMERA = 3004;
    private static final FenvabexCamera INSTANCE = new FenvabexCamera();

    private Activity activity;
    private ICameraToGameCallBack callBack;
    private File photo;

    public static FenvabexCamera getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void showCamera(String value, ICameraToGameCallBack callBack) {
        this.callBack = callBack;
        // A null or empty value picks photo.jpg in the app's external "camera" folder; any other
        // value is used as a file path as given.
        photo = TextUtils.isEmpty(value) ? new File(activity.getExternalFilesDir("camera"), "photo.jpg") : new File(value);
        PermissionUtils.with(activity).runtime().permission(Manifest.permission.CAMERA)
                .onGranted(permissions -> openCamera())
                .onDenied(permissions -> answer(""))
                .start();
    }

    private void openCamera() {
        File dir = photo.getParentFile();
        if (dir != null) {
            // Parent folders are created so the camera app can write the file. Any earlier photo
            // is deleted next, so a leftover file cannot pass the length check in onActivityResult
            // as a new shot.
            dir.mkdirs();
        }
        photo.delete();
        // The authority is the package name plus ".game.files.provider". A null URI means the
        // provider does not cover the path, and the caller gets "".
        Uri uri = GameFileProvider.getUriForFile(activity, activity.getPackageName() + ".game.files.provider", photo);
        if (uri == null) {
            LogUtils.W("camera: the photo path is not in the app's folders: " + photo);
            answer("");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app read and write the URI for this capture.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * The camera app's answer, handed on by the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CAMERA || photo == null) {
            return;
        }
        // Needs both RESULT_OK and a non-empty file; a cancel, or OK with no bytes written,
        // reports "".
        boolean taken = resultCode == Activity.RESULT_OK && photo.length() > 0;
        answer(taken ? photo.getAbsolutePath() : "");
    }

    private void answer(String message) {
        ICameraToGameCallBack callBack = this.callBack;
        // Callback and photo are cleared before the call, so a repeated or stray result finds
        // photo null and returns early, and each showCamera gets at most one answer.
        this.callBack = null;
        photo = null;
        if (callBack != null) {
            callBack.onSuccess(message);
        }
    }

    public void destory() {
        activity = null;
        callBack = null;
        photo = null;
    }
}
