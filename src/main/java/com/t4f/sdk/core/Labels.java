/*
 * Shared string key constants; each value is the key text itself, such as "bindPlatform".
 */
package com.t4f.sdk.core;

public interface Labels {

    String NAME = "name";

    String ID = "id";

    String LANGUAGE = "language";

    String DATA = "data";

    String CLOSE = "close";

    String BIND = "bind";

    String PLATFORM = "platform";

    String BIND_PLATFORM = "bindPlatform";

}
