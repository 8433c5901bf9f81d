/*
 * Packs a callback's tag, action and JSON text into one JSON object. It then delivers that object
 * as a string through UnitySendMessage to a fixed game object and method.
 */
package wj.utils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the Java layer's replies to the Unity game.
 */
public final class LBLibraryAndroidUnity {
    private static final String GAME_OBJECT = "__WJUTILS__";
    private static final String METHOD = "Android_Callback";

    /**
     * The game object receives {"tag":tag,"action":action,"json":json}.
     */
    public static void android_callback(int tag, String json, int action) {
        JSONObject message = new JSONObject();
        // If a JSONException occurs, the error is only logged, and the fields set so far are still
        // sent.
        try {
            message.put("tag", tag);
            message.put("action", action);
            // The json value is stored as a string, not as a nested object, so the game receives
            // it escaped, e.g. "json":"{\"a\":1}".
            message.put("json", json);
        } catch (JSONException e) {
            WJLog.LOGE("android_callback: " + e.getMessage());
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, message.toString());
    }
}
