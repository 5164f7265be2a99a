/*
 * Small working replacement for the Aria download library's entry point (com.arialyy.aria.core.Aria), which
 * is not served: only what M3u8ToMp4Activity uses, an m3u8 VOD download over HTTP.
 */
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;

public class Aria {

    /**
     * Downloads on behalf of obj; the events of its tasks go to obj once it is registered.
     */
    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }
}
