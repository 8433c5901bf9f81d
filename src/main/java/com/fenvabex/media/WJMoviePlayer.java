/*
 * A black full-size view that plays a video file or asset on a SurfaceView, fitted to keep its
 * aspect ratio, and reports the end of playback to a Callback. play() records the path and creates
 * a MediaPlayer at once if the video surface exists, or else leaves it for the surface-created
 * callback to start. A second, hidden SurfaceView draws a skip image from assets: tapping the
 * player toggles it, and tapping the image ends playback like a completion. Completion, a failed
 * open and a skip all release the player before the callback runs.
 */
package com.fenvabex.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvabex.utils.ActivityUtils;

import java.io.IOException;
import java.io.InputStream;

import wj.utils.WJLog;

public class WJMoviePlayer extends FrameLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Receives the end of playback from completion, a playback error, a video that fails to open,
     * or a tap on the skip image; the MediaPlayer has already been released when it is called.
     */
    public interface Callback {
        void onPlayCompleted(WJMoviePlayer moviePlayer);
    }

    /**
     * Set and cleared by the video surface's callbacks; play() reads it to decide between starting
     * now and waiting for the surface.
     */
    private boolean surfaceCreated = false;
    private MediaPlayer mediaPlayer = null;
    private Callback onCallback = null;
    /**
     * Last path given to play(), with any "assets/" prefix removed; the surface-created callback
     * uses it to start a play that had to wait.
     */
    private String assetVideoPath = null;
    /**
     * A Handler created with no Looper binds to the thread that builds the view, so posted work
     * runs on that thread.
     */
    private Handler handler = null;
    private SurfaceView surfaceView = null;
    private SurfaceView surfaceViewSkip = null;
    private boolean surfaceViewSkipCreated = false;
    /**
     * Skip image path and its pixel size, all set by showSkipButtonOnClick; until then the path is
     * null and the size is 0 by 0.
     */
    private String assetSkipPath = null;
    private int skipButtonWidth = 0;
    private int skipButtonHeight = 0;
    /**
     * Set only when pause() actually paused a playing player, so resume() restarts only playback
     * that this view paused.
     */
    private boolean isPause;

    public WJMoviePlayer(Context context) {
        super(context);
        this.setBackgroundColor(Color.BLACK);
        // 获取UI线程的handler
        handler = new Handler();

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                WJLog.LOGD("movieplayer surface changed.");
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                WJLog.LOGD("movieplayer surface created.");
                surfaceCreated = true;
                // A surface that is created again while a player exists gets attached to that
                // player as its new display.
                if(mediaPlayer != null) {
                    Log.d("wjutils","reset display.");
                    mediaPlayer.setDisplay(holder);
                }

                // Starts a play that was requested before the surface existed.
                if (mediaPlayer == null && assetVideoPath != null) {
                    Log.d("wjutils", " create mediaPlayer");
                    _play(assetVideoPath);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                WJLog.LOGD("movieplayer surface destroyed.");
                surfaceCreated = false;
            }
        });

        surfaceViewSkip = new SurfaceView(getContext());
        surfaceViewSkip.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                WJLog.LOGD("movieplayer surface skip created.");
                surfaceViewSkipCreated = true;
                // Sizing and drawing wait for this callback because both methods return early
                // until surfaceViewSkipCreated is true.
                resetSurfaceSkipSize();
                refreshSurfaceSkip();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                WJLog.LOGD("movieplayer surface skip destroyed.");
                surfaceViewSkipCreated = false;
            }
        });
        surfaceViewSkip.setVisibility(INVISIBLE);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WJLog.LOGD("root group click" + (surfaceViewSkip != null) + " " + (assetSkipPath != null));
                // Toggling works only once a skip image is set. If the surface does not exist yet
                // when it is shown, refreshSurfaceSkip returns early and the surface-created
                // callback draws the image instead.
                if (surfaceViewSkip != null && assetSkipPath != null) {
                    surfaceViewSkip.setVisibility(surfaceViewSkip.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                    if (surfaceViewSkip.getVisibility() == VISIBLE) {
                        refreshSurfaceSkip();
                        surfaceViewSkip.setZOrderMediaOverlay(true);
                    }
                }
            }
        });

        // The skip surface is added before the video surface, and both are marked as media
        // overlays.
        this.addView(surfaceViewSkip);
        surfaceViewSkip.setZOrderMediaOverlay(true);

        this.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(true);
    }

    /**
     * Always builds a new MediaPlayer, so the previous one must already be released: play() does
     * this first, and the surface callback calls it only when mediaPlayer is null.
     */
    private void _play(String videoPath) {
        WJLog.LOGD("movieplayer play: " + videoPath);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setDisplay(surfaceView.getHolder());
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setScreenOnWhilePlaying(true);

        try {
            // A path starting with "/" is opened as a Uri, and any other path is taken as an asset
            // name. Assets are opened through a descriptor with an offset and length because they
            // live inside the APK, and an asset that can't be opened this way ends in the catch.
            if (videoPath.startsWith("/")) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(videoPath));
            } else {
                AssetManager assets = getContext().getAssets();
                AssetFileDescriptor fileDescriptor = assets.openFd(videoPath);
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
                // MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
                fileDescriptor.close();
            }
            // Preparation runs in the background and playback starts later in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            WJLog.LOGE("movieplayer play video error:" + e.getMessage());
            e.printStackTrace();
            // A video that can't be opened ends at once, as a playback error does.
            onCompletion(mediaPlayer);
        }
    }

    /**
     * Decodes the skip image again on each call and stretches the whole bitmap into the button
     * size. For example, a 300x100 image drawn into a 150x50 button appears at half size. Nothing
     * happens until the surface exists and a path is set.
     */
    private void refreshSurfaceSkip() {
        if (surfaceViewSkipCreated && assetSkipPath != null) {
            // draw to surfaceView
            AssetManager assets = getContext().getAssets();
            Bitmap bitmap = null;
            try (InputStream is = assets.open(assetSkipPath)) {
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
                WJLog.LOGE("surfaceViewSkip assetsError: " + e.getMessage());
                return;
            }

            surfaceViewSkip.setBackgroundColor(Color.TRANSPARENT);
            SurfaceHolder holder = surfaceViewSkip.getHolder();
            // A transparent surface format lets the video show through wherever the image has no
            // pixels.
            holder.setFormat(PixelFormat.TRANSPARENT);
            Canvas canvas = holder.lockCanvas();
            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect(0, 0, skipButtonWidth, skipButtonHeight),null);
            holder.unlockCanvasAndPost(canvas);
            bitmap.recycle();
            WJLog.LOGE("surfaceViewSkip draw finish");
        }
    }

    /**
     * Makes the surface buffer match the button size, so the bitmap drawn into a rectangle of that
     * size fills the view.
     */
    private void resetSurfaceSkipSize() {
        if (surfaceViewSkipCreated && assetSkipPath != null) {
            surfaceViewSkip.getHolder().setFixedSize(skipButtonWidth, skipButtonHeight);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        WJLog.LOGD("movieplayer video play completion.");
        // Posting to the handler delays the release and the callback until this listener call has
        // returned, and runs them on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                releasePlayer();
                if (onCallback != null) {
                    onCallback.onPlayCompleted(WJMoviePlayer.this);
                }
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only logs the error. Returning false makes MediaPlayer call onCompletion next, so errors
        // end playback the same way completion does.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_UNKNOWN, " + what + "," + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_SERVER_DIED, " + what + "," + extra);
                break;
            default:
                WJLog.LOGE("movieplayer video play error: Other, " + what + "," + extra);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        WJLog.LOGD("movieplayer prepared, startplay.");
        // Scales the video by the larger of the two size ratios so that it fits inside the view.
        // For example, a 1920x1080 video in a 960x1000 view gives ratios 2.0 and 1.08, so the
        // ratio is 2. The surface becomes 960x540 with a left margin of 0 and a top margin of
        // (1000-540)/2 = 230.
        int height = mp.getVideoHeight();
        int width = mp.getVideoWidth();

        float ratioW = (float)width / getWidth();
        float ratioH = (float)height / getHeight();
        float ratio = Math.max(ratioW, ratioH);

        int w = (int) Math.ceil(width / ratio);
        int h = (int) Math.ceil(height / ratio);

        int leftM = (getWidth() - w) / 2;
        int topM = (getHeight() - h) / 2;

        // A fixed buffer size plus the margins centre the surface, leaving the black background as
        // bars.
        surfaceView.getHolder().setFixedSize(w, h);
        LayoutParams layoutParams = new LayoutParams(w, h);
        layoutParams.setMargins(leftM, topM, 0, 0);
        surfaceView.setLayoutParams(layoutParams);

        mp.start();
    }

    public void pause() {
        Log.d("wjutils","pause play. check null. "+(mediaPlayer!=null));
        Log.d("wjutils","pause play. si playing. "+(mediaPlayer!=null && mediaPlayer.isPlaying()));

        // Does nothing when there is no player or it is not playing, and isPause then stays as it
        // was.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    public void play(String path, Callback callback) {
        isPause = false;
        onCallback = callback;
        // "assets/intro.mp4" becomes "intro.mp4", which _play opens from assets because it does
        // not start with "/".
        if(path.startsWith("assets/")) {
            path = path.substring(7);
        }
        assetVideoPath = path;
        Log.d("WJUtils","reset play");
        // Any current player is released before a new one is created, so only one MediaPlayer
        // exists at a time.
        releasePlayer();
        if(surfaceCreated) {
            _play(path);
        } else {
            WJLog.LOGD("movieplayer wait surface created, " + path);
        }
    }

    /**
     * Resets and then releases the player, and nulls the field so that later calls do nothing.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void resume() {
        // Waits 800 ms, then restarts only if a player still exists and pause() had paused it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("wjutils","resume ");
                if (mediaPlayer != null && isPause) {
                    mediaPlayer.start();
                    isPause = false;
                }
            }
        }, 800);
    }

    public void setFrame(Rect frame) {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layout);
    }

    public void setFullScreen() {
        DisplayMetrics dm = ActivityUtils.getScreenMetrics();
        Rect frame = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        setFrame(frame);
    }

    /**
     * Sets up the skip image from an asset path, with any "assets/" prefix removed, and sizes the
     * button from the frame: a frame of (20,30,220,110) gives a 200x80 button. The image is drawn
     * now if the surface exists, or else when it is created.
     */
    public void showSkipButtonOnClick(String assetsPath, Rect frame) {
        assetSkipPath = assetsPath.startsWith("assets/") ? assetsPath.substring(7) : assetsPath;
        skipButtonWidth = frame.width();
        skipButtonHeight = frame.height();
        FrameLayout.LayoutParams li = new FrameLayout.LayoutParams(skipButtonWidth, skipButtonHeight);
        li.setMargins(frame.left, frame.top, frame.right, frame.bottom);
        surfaceViewSkip.setLayoutParams(li);

        resetSurfaceSkipSize();
        refreshSurfaceSkip();

        // A tap on the skip image releases the player and calls the callback at once on the click
        // thread, without going through the handler.
        surfaceViewSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WJLog.LOGD("skip view is clicked.");
                releasePlayer();
                if (onCallback != null) {
                    onCallback.onPlayCompleted(WJMoviePlayer.this);
                }
            }
        });
    }
}
