package com.meituan.android.walle;

/**
 * Replacement for Walle's channel info (no registry serves Walle): the channel read from the APK.
 */
public class ChannelInfo {
    /**
     * Only the channel is held here; Walle's own ChannelInfo also carries an extra-info map.
     */
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
