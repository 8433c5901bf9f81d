/*
 * Tests the main game-facing module through numbered messages. send posts a message with
 * cpp_actionvoid and idles the main looper; cpp_action_retstring asks for an immediate string
 * answer; cpp_actionvoid_callback adds a tag to the reply. game() reads the replies from the
 * "UnityPlayer" log and reduces each __WJUTILS__ message to "action json". The tests cover
 * dialogs, links, sharing, album saving, the rate prompt, video, permissions, the camera, the
 * splash, vibration and queries. setUp builds a fresh AppActivity, idles, and clears the log, so
 * each test sees only its own replies.
 */
package com.fenvabex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.fenvabex.AppActivity;
import com.fenvabex.MyApplication;
import com.fenvabex.R;
import com.fenvabex.media.WJMoviePlayer;
import com.fenvabex.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class MainModuleTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // Clearing here keeps the counts and indexes in game() limited to replies caused by the
        // test itself.
        ShadowLog.clear(); // the other modules' start-up messages
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(int id, String value) {
        WJUtils.cpp_actionvoid(id, value);
        idle();
    }

    /** The replies the game has received, as "action json". */
    private static List<String> game() {
        // Worked example: a message ending in "action":-1,"json":"Y"}) becomes "-1 Y"; an empty
        // json gives the action followed by a space, as in "76 ".
        return ShadowLog.getLogsForTag("UnityPlayer").stream().filter(l -> l.msg.startsWith("__WJUTILS__."))
                .map(l -> l.msg.replaceAll(".*\"action\":(-?\\d+),\"json\":\"(.*)\"}\\)", "$1 $2"))
                .collect(Collectors.toList());
    }

    private static AlertDialog latest() {
        // Returns null when no dialog has been shown yet, which ratePromptFollowsItsStoredRules
        // relies on.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(int button) {
        // Clicks the given button of the latest dialog, then idles so its reply to the game is
        // posted.
        latest().getButton(button).performClick();
        idle();
    }

    private File file(String name, String text) throws Exception {
        // Writes the text as UTF-8 into the app's internal files folder; the share tests accept
        // files from there.
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void dialogsAnswerWithTheirButtons() {
        // Text of the form "title|message" is split at "|"; the positive button answers Y and the
        // negative answers N.
        send(3, "Save|Keep progress?");
        assertEquals("Keep progress?", shadowOf(latest()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        send(3, "Quit?");
        press(DialogInterface.BUTTON_NEGATIVE);
        // Message 7 has one button answering O. Message 27, "title|message|b1|b2|b3", puts the
        // second text on the neutral button; neutral answers 2 and negative answers 3.
        send(7, "Done");
        press(DialogInterface.BUTTON_POSITIVE);
        send(27, "T|Pick|One|Two|Three");
        assertEquals("Two", latest().getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        press(DialogInterface.BUTTON_NEUTRAL);
        send(27, "T|Pick|One|Two|Three");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("-1 Y", "-1 N", "-1 O", "-1 2", "-1 3"), game());

        // Message 9 shows a progress dialog and message 10 dismisses it.
        send(9, "Wait|Loading");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        send(10, "");
        assertFalse(progress.isShowing());

        send(4, "Saved!");
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());

        // Message 10011 builds a dialog from JSON; its yes button answers action 10011 with empty
        // json, the sixth reply of this test (index 5).
        send(10011, "{\"title\":\"Memory\",\"message\":\"Low\",\"yesBtnText\":\"Restart\"}");
        assertEquals("Restart", latest().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("10011 ", game().get(5));
    }

    @Test
    public void badDialogTextStillShowsWhatWasParsedAndMissingJsonKeysShowNone() {
        // three buttons with only the first given: no neutral or negative button
        send(27, "T|Pick|One");
        assertEquals("One", latest().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertFalse(latest().getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        assertFalse(latest().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        send(10, ""); // no progress dialog: nothing to close
        // A JSON without yesBtnText and text that is not JSON both leave the shown-dialog count
        // unchanged.
        int shown = ShadowDialog.getShownDialogs().size();
        send(10011, "{\"title\":\"Memory\",\"message\":\"Low\"}");
        send(10011, "not json");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void exitDialogIsShownOnceUntilAnswered() {
        // Message 16 shows the exit dialog with its string resource. A second 16 while it shows
        // adds no dialog, and the negative button closes it without any reply.
        send(16, "");
        AlertDialog exit = latest();
        assertEquals(app.getString(R.string.game_api_exit_game_message), shadowOf(exit).getMessage());
        int shown = ShadowDialog.getShownDialogs().size();
        send(16, "");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertTrue(game().isEmpty());
    }

    @Test
    public void linksOpenTheBrowserTheStoreOrTheWebDialog() {
        send(1, "https://www.example.com/page");
        assertEquals("https://www.example.com/page", shadowOf(app).getNextStartedActivity().getDataString());
        send(1, "appmarket://details?id=x");
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());

        // Message 29, "app|url", shows a web dialog titled game_api_show. Message 75 shows one
        // titled game_api_candy_story, which answers 76 only when its positive button is pressed.
        send(29, "app1|https://web.example/a?x=1");
        assertTrue(shadowOf(latest()).getTitle().toString().equals(app.getString(R.string.game_api_show)));
        send(75, "https://web.example/story");
        assertEquals(app.getString(R.string.game_api_candy_story), shadowOf(latest()).getTitle());
        assertTrue(game().isEmpty());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("76 "), game());
    }

    @Test
    public void shareAndMailAttachTheImageThroughTheProvider() throws Exception {
        File image = file("shot.png", "picture");
        // Message 2, "to|subject|body|path", starts a chooser whose inner send intent carries the
        // address and a content Uri for the file.
        send(2, "to@mail.example|Subject|Body|" + image);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("to@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fendaria.spaceodyssey.game.files.provider", uri.getAuthority());
        // Querying the provider Uri gives the display name and the size; 7 is the byte count of
        // "picture".
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("shot.png", cursor.getString(0));
            assertEquals(7, cursor.getLong(1));
        }

        // Message 8, "x|path|text", starts its chooser for a result, with the text and the file
        // Uri in the inner send intent.
        send(8, "x|" + image + "|Look");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // a file outside the app's folders is not lent out
        send(8, "x|/etc/hosts|Look");
        send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the studio's own address on VIVO: a notice with a readable button, nothing is sent
        ((MyApplication) app).currentChannel = "VIVO";
        // Drains the intents still queued from the shares above, so the final null check sees only
        // this message's effect.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the shares above
        }
        send(2, "help@fenvabex.example|S|B|" + image);
        assertEquals(app.getString(R.string.game_api_ok), latest().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void picturesAreSavedToTheAlbumAndAMissingFileOnlyLogs() throws Exception {
        // Message 6 with a missing path only logs a "not exists" line under WJUtilsAndroid.
        send(6, new File(app.getFilesDir(), "none.png").getPath());
        assertTrue(ShadowLog.getLogsForTag("WJUtilsAndroid").stream().anyMatch(l -> l.msg.contains("not exists")));

        // A real 4×4 PNG, so decoding succeeds for the second save.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        File png = new File(app.getFilesDir(), "shot.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // a file that is no picture is not saved, and the next save still runs
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        send(17, file("notes.png", "no picture").getPath());
        send(17, png.getPath());
        // the picture goes into the album as a JPEG, then the toast tells it
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(app.getString(R.string.game_api_picture_save_success), ShadowToast.getTextOfLatestToast());
        // Exactly one toast shows that the failed decode of notes.png showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        // The saved picture appears in the primary external images collection with a JPEG mime
        // type.
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        try (Cursor cursor = app.getContentResolver().query(images, new String[]{MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("image/jpeg", cursor.getString(0));
        }
    }

    @Test
    public void ratePromptFollowsItsStoredRules() {
        // Messages 22 and 23 take "title,message,url,flag". 22 is ignored on the GOOGLE_PLAY
        // channel, and 23 needs all four fields.
        send(22, "a,b,market://details?id=x,1");
        assertNull(latest()); // ignored on GOOGLE_PLAY
        send(23, "a,b,market://details?id=x");
        assertNull(latest()); // too few fields
        send(23, "a,b,market://details?id=x,1");
        // Accepting opens the url and stores the app version, 1.1.6, under is_rated.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("1.1.6", SPUtils.getInstance().getString("is_rated"));

        ((MyApplication) app).currentChannel = "OPPO";
        send(22, "a,b,market://details?id=x,1");
        send(22, "a,b,market://details?id=x,0");
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // rated for this version / any version
        // An older stored version makes flag 1 eligible again, but the requests within the first
        // day still show nothing.
        SPUtils.getInstance().put("is_rated", "1.0.0");
        send(22, "a,b,market://details?id=x,1");
        send(22, "a,b,market://details?id=x,1");
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // less than a day since the first request
        // Moving rate_later 25 hours back lets the next request show the dialog.
        SPUtils.getInstance().put("rate_later", System.currentTimeMillis() - 25 * 3600 * 1000L);
        send(22, "a,b,market://details?id=x,1");
        assertEquals(2, ShadowDialog.getShownDialogs().size()); // third request after a day
        // Declining stops later requests from showing it.
        press(DialogInterface.BUTTON_NEGATIVE);
        send(22, "a,b,market://details?id=x,1");
        assertEquals(2, ShadowDialog.getShownDialogs().size()); // declined
    }

    @Test
    public void videoPlaysToTheEndOrIsSkipped() throws Exception {
        // Every media source reports a 1000 ms duration and a 10 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        // Round 0 plays an asset video to its end, round 1 plays a file and is skipped, and round
        // 2 names an asset that does not exist.
        String[] videos = {"assets/video/intro.mp4", file("intro.mp4", "video").getPath(), "assets/video/none.mp4"};
        ViewGroup frame = activity.findViewById(R.id.sdk_frame);
        for (int round = 0; round < 3; round++) {
            // Message 90 takes the video, a skip image and two four-number fields, joined by "|".
            send(90, videos[round] + "|skip.png|0,0,100,50|0,0,0,0");
            // The player is the last child added to sdk_frame.
            WJMoviePlayer player = (WJMoviePlayer) frame.getChildAt(frame.getChildCount() - 1);
            SurfaceView surface = (SurfaceView) player.getChildAt(1); // the video's
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
            // The fake surface holder does not call its callbacks itself, so the test calls
            // surfaceCreated to start playback.
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            if (round == 0) {
                // Two seconds of looper time pass the 1000 ms duration.
                shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            } else if (round == 1) {
                player.getChildAt(0).performClick(); // the skip image
            } else {
                idle(); // a missing video ends at once
            }
            // After each ending the player is removed from the frame, and the game has one more
            // "90 " reply.
            assertEquals(-1, frame.indexOfChild(player));
            assertEquals(round + 1, game().stream().filter("90 "::equals).count());
        }
        // Only the missing video logs "play video error".
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("play video error")).count());
    }

    @Test
    public void permissionsAreCheckedAndRequested() {
        // Message 6000 answers N for a permission not granted. Message 6001 with no permission
        // adds no request fragment.
        assertEquals("N", WJUtils.cpp_action_retstring(6000, "android.permission.CAMERA"));
        send(6001, "");
        assertNull(activity.getFragmentManager().findFragmentByTag("permission_request"));

        // denied for good: the settings screen is offered; Cancel answers N, coming back from it Y
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // Each request adds a fragment tagged permission_request. The test reports a denial
            // through it with the fragment's request code and grant result -1 (PERMISSION_DENIED).
            send(6001, "android.permission.CAMERA");
            activity.getFragmentManager().findFragmentByTag("permission_request")
                    .onRequestPermissionsResult(0x7e01, new String[]{"android.permission.CAMERA"}, new int[]{-1});
            idle();
            press(button);
        }
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag("permission_request");
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // After the grant, coming back from the settings screen with the fragment's other request
        // code re-checks the permission, and the game gets "6002 Y".
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        fragment.onActivityResult(0x7e02, Activity.RESULT_CANCELED, null);
        assertEquals("Y", WJUtils.cpp_action_retstring(6000, "android.permission.CAMERA"));
        assertEquals(List.of("6002 N", "6002 Y"), game());
    }

    @Test
    public void cameraPhotoReachesTheGameWithTheTagOfMessage30() throws Exception {
        // With the camera permission granted, message 30 starts the capture directly.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // The reply for message 30 must carry tag 77 even though tag 76 is queued right after it.
        WJUtils.cpp_actionvoid_callback(30, 77, "");
        WJUtils.cpp_actionvoid_callback(4, 76, "Smile"); // arrives before 30 is handled
        idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output Uri must end with this path, photo.jpg in the external "camera"
        // folder.
        String path = new File(activity.getExternalFilesDir("camera"), "photo.jpg").getPath();
        assertTrue(output.toString().endsWith(path));
        // The written bytes stand for the camera app's photo, so the file exists when the result
        // arrives.
        Files.write(new File(path).toPath(), new byte[]{1, 2, 3}); // the camera app's photo
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The JSON escapes "/" as "\/", so the expected path is escaped the same way.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(l -> l.msg.contains("\"tag\":77,\"action\":-1,\"json\":\"" + path.replace("/", "\\/"))));

        WJUtils.cpp_actionvoid_callback(30, 78, "");
        idle();
        // A cancelled capture answers -1 with empty json, the second game reply of this test.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("-1 ", game().get(1));
    }

    /** An HCG project: the splash is shown for the Unity game. */
    public static class HcgApp extends MyApplication {
        @Override
        public void onCreate() {
            // The flag must be set before super.onCreate, which reads the meta-data during
            // start-up.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData.putBoolean("hcg_project", true);
            super.onCreate();
        }
    }

    @Test
    @Config(application = HcgApp.class)
    public void message14HidesTheSplashAfterItsThreeSeconds() {
        // The logo view sits in sdk_frame from start-up. Message 14 leaves it until three seconds
        // of looper time have passed.
        ViewGroup frame = activity.findViewById(R.id.sdk_frame);
        assertNotNull(frame.findViewWithTag("logo_view"));
        send(14, "");
        assertNotNull(frame.findViewWithTag("logo_view")); // shown for less than 3 s
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(frame.findViewWithTag("logo_view"));
    }

    @Test
    public void vibration() {
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // Message 117 vibrates for 500 ms, and message 133 with "30|2" leaves the vibrator
        // running.
        send(117, "");
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        send(133, "30|2");
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void queriesAnswerFromTheDeviceTheAppItsAssetsAndPreferences() throws Exception {
        // Message 18 gives the version and message 5 a path ending in "/game". Message 28,
        // "folder|suffix", lists the matching names, each followed by "|".
        assertEquals("1.1.6", WJUtils.cpp_action_retstring(18, ""));
        assertTrue(WJUtils.cpp_action_retstring(5, "").endsWith("/game"));
        assertEquals("productInfo.plist|", WJUtils.cpp_action_retstring(28, "store|.plist"));
        // 3771 answers Y or N for whether an asset exists, and 3772 gives its text, or "" when it
        // is missing.
        assertEquals("Y", WJUtils.cpp_action_retstring(3771, "store/productInfo.plist"));
        assertTrue(WJUtils.cpp_action_retstring(3772, "store/productInfo.plist").contains("coins_pack_1"));
        assertEquals("N", WJUtils.cpp_action_retstring(3771, "store/none.txt"));
        assertEquals("", WJUtils.cpp_action_retstring(3772, "store/none.txt"));
        // 114 looks up a string resource by name, 126 gives the channel and 131 the locale; an
        // unknown id answers "".
        assertEquals("Space Odyssey", WJUtils.cpp_action_retstring(114, "app_name"));
        assertEquals("GOOGLE_PLAY", WJUtils.cpp_action_retstring(126, ""));
        assertEquals("en-US", WJUtils.cpp_action_retstring(131, ""));
        assertEquals("Y", WJUtils.cpp_action_retstring(64, ""));
        assertEquals("", WJUtils.cpp_action_retstring(99999, ""));

        // 147 lists the keys of the package's ".v2.playerprefs" preferences joined by "##@##",
        // including rmtcfg_inited written at start-up.
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0).edit().putString("level", "3").commit();
        assertEquals(Set.of("level", "rmtcfg_inited"), Set.of(WJUtils.cpp_action_retstring(147, "").split("##@##")));

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The signing certificate bytes 0x0a, 0x1b come back from 77 as the lowercase hex "0a1b".
        info.signatures = new Signature[]{new Signature(new byte[]{0x0a, 0x1b})};
        assertEquals("0a1b", WJUtils.cpp_action_retstring(77, ""));

        // the Google Play channel keeps the advertising id, which 7610 reports
        for (int i = 0; i < 200 && SPUtils.getInstance().getString("device_id_check").isEmpty(); i++) {
            Thread.sleep(50);
        }
        String id = SPUtils.getInstance().getString("device_id_check");
        assertTrue(id.length() > 8);
        assertEquals(id, WJUtils.cpp_action_retstring(7610, ""));
    }
}
