package com.game.engine.channel;

/**
 * The store channel the build is made for: gp_android is Google Play (TChannel "gplay"), other is
 * every other channel.
 */
public enum ChannelType {
    gp_android,
    other
}
