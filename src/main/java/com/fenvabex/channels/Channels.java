package com.fenvabex.channels;

import java.util.Arrays;
import java.util.List;

public final class Channels {
    /**
     * The Chinese stores the game is published in; every other channel is foreign.
     */
    private static final List<String> CHINESE_CHANNELS = Arrays.asList(
            "OPPO", "OPPO_APP", "XIAOMI", "HUAWEI", "HUAWEI_GAME", "VIVO");

    public static boolean isForeignChannel(String channel) {
        return !CHINESE_CHANNELS.contains(channel);
    }
}
