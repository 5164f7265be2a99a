/*
 * Receiver for MediaDataUtils: callback gets changed lists, and finishRefresh ends each refresh.
 */
package com.syvivel.tool.media.data;

import com.syvivel.tool.media.entity.MediaFileEntity;

import java.util.List;

public interface OnMediaFileListener {

    /** 回调 */
    void callback(List< MediaFileEntity > dataList);

    /** 完成刷新 */
    void finishRefresh();
}
