/*
 * Receives the photo's path, or "" when no photo was taken.
 */
package com.fenvabex.libcamera;

public interface ICameraToGameCallBack {
    void onSuccess(String message);
}
