package com.game.engine.channel;

import com.minelor.engine.utils.common.CommonUtils;

/**
 * The channel of the manifest's TChannel meta-data as a ChannelType; never null.
 */
public class ChannelHelper {
    public static ChannelType getChannel() {
        return "gplay".equals(CommonUtils.getChannel()) ? ChannelType.gp_android : ChannelType.other;
    }
}
