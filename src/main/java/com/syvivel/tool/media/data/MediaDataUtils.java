/*
 * Keeps a static registry of media-list listeners, each bound to a Context, a media type, a folder
 * and a filter folder. It feeds them lists that are queried through MediaQueryUtils and cached in
 * shared preferences under a key built from those settings. Registering a listener delivers the
 * cached list at once and then starts a refresh; refreshList and updateMedia start refreshes too.
 * Each refresh queries in an XyCallBack task and hands the result to callbackForListener. That
 * method compares the result with the cache, prunes listeners whose context has ended, stores the
 * new list and notifies each listener sharing the key.
 */
package com.syvivel.tool.media.data;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.emun.MediaFileTypeEnum;
import com.syvivel.tool.media.entity.MediaFileEntity;
import com.syvivel.tool.media.utils.MediaQueryUtils;
import com.syvivel.tool.media.utils.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDataUtils extends BaseSharedPreferences {

    /**
     * Guards every read and change of ON_LISTENER_LIST: adds come from the main thread while the
     * background tasks walk and prune it.
     */
    private static final Object LOCK = new Object();

    /**
     * Registered listeners in insertion order; entries leave only through releaseByContext or the
     * pruning in callbackForListener, never when a listener's own refresh ends.
     */
    private static final List< MediaFileListenerEntity > ON_LISTENER_LIST = new ArrayList<>();
    /** 缓存key的前缀 */
    private static final String CACHE_MEDIA_DATA_LIST = "CACHE_MEDIA_DATA_LIST";


    /**
     * Returns without registering when context, type or listener is empty; folder and filterFolder
     * may be empty. The same listener added twice is registered twice and is then notified twice
     * per refresh.
     */
    public static void addListener(Context context, MediaFileTypeEnum typeEnum, String folder, String filterFolder, OnMediaFileListener onMediaFileListener ) {
        if ( XyObjUtils.isEmpty(context) ) {
            return ;
        }
        if ( XyObjUtils.isEmpty(typeEnum) ) {
            return ;
        }

        if ( XyObjUtils.isEmpty(onMediaFileListener) ) {
            return ;
        }

        final MediaFileListenerEntity entity = new MediaFileListenerEntity(context, typeEnum, folder, filterFolder, onMediaFileListener);
        synchronized ( LOCK ) {
            ON_LISTENER_LIST.add(entity);
        }

        ALog.e("开始监听的时候先回调一份数据{}", getCacheMediaFileList(entity).size());
        // The cached list goes to the listener right here, before any query, so the caller sees
        // the last stored data at once, or an empty list when nothing is cached yet. The refresh
        // below calls callback again only if the fresh query differs from this cache, and calls
        // finishRefresh either way.
        onMediaFileListener.callback( getCacheMediaFileList(entity) );

        refreshMediaList(entity);

    }

    /**
     * Refreshes without registering. The entity carries no listener, and callbackForListener
     * notifies only registered entries with the same cache key, so only those listeners hear the
     * result; the cache is still updated when the data changed.
     */
    public static void refreshList(Context context, MediaFileTypeEnum typeEnum, String folder, String filterFolder) {
        final MediaFileListenerEntity entity = new MediaFileListenerEntity(context, typeEnum, folder, filterFolder, null);

        refreshMediaList(entity);
    }


    /**
     * Collects the paths of the non-null entries and defers to the String overload; getPath on an
     * entry backed only by a DocumentFile may first copy that file into the cache folder.
     */
    public static void updateMedia(final MediaFileEntity ...fileList ) {
        if ( XyObjUtils.isEmpty(fileList) ) {
            return ;
        }

        List< String > pathList = new ArrayList<>();
        for (MediaFileEntity fileEntity : fileList) {
            if ( XyObjUtils.isEmpty(fileEntity) ) {
                continue;
            }

            pathList.add(fileEntity.getPath());
        }

        updateMedia(pathList.toArray(new String[0]));


    }

    /**
     * Syncs the given paths with the system media library and refreshes each registered listener
     * whose scope covers one of them. In run, a path for which MyFileUtils.isFile holds goes to
     * addList and any other non-empty path to deleteList. finish then passes both lists to
     * MediaUtils and starts one refresh per distinct cache key; the three collections are filled
     * in run and read in finish.
     */
    public static void updateMedia(final String ...fileList ) {
        if ( XyObjUtils.isEmpty(fileList) ) {
            return ;
        }

        // Keyed by cache key, so listeners with identical settings trigger one refresh, and that
        // refresh still reaches all of them through callbackForListener.
        final Map< String, MediaFileListenerEntity > needNotifyMap = new HashMap<>();
        final List< String > addList = new ArrayList<>();// 需要添加的媒体列表
        final List< String > deleteList = new ArrayList<>();// 需要删除的媒体列表
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                for (String path : fileList) {
                    if ( XyObjUtils.isEmpty(path) ) {
                        continue;
                    }

                    if ( MyFileUtils.isFile(path) ) {
                        addList.add(path);
                    } else {
                        deleteList.add(path);
                    }

                    // 找到需要通知的文件夹
                    synchronized ( LOCK ) {
                        for (int i = 0; i < ON_LISTENER_LIST.size(); i++) {
                            final MediaFileListenerEntity entity = ON_LISTENER_LIST.get(i);
                            if ( XyObjUtils.isEmpty(entity) ) {
                                continue;
                            }

                            // An empty folder matches any path except those starting with a
                            // non-empty filterFolder; e.g. filterFolder "/sdcard/tmp" skips
                            // "/sdcard/tmp/a.mp3" but takes "/sdcard/a.mp3".
                            if ( StrUtils.isEmpty(entity.folder) ) {

                                if ( StrUtils.isNotEmpty(entity.filterFolder) && path.startsWith(entity.filterFolder) ) {
                                    continue;
                                }

                                needNotifyMap.put(getCacheKey(entity), entity);
                            } else {
                                // With a folder set, filterFolder is not consulted here, and the
                                // match is a plain string prefix test on the path.
                                if ( path.startsWith(entity.folder) ) {
                                    needNotifyMap.put(getCacheKey(entity), entity);
                                }
                            }

                        }
                    }
                }

            }

            @Override
            public void finish(String result) {

                ALog.e("需要更新到系统的音乐：{}", new Gson().toJson(addList));
                // Library insertions and removals are both issued before any listener refresh is
                // started.
                MediaUtils.insertMediaLibrary(SystemUtils.context, addList);

                ALog.e("需要从系统删除的音乐：{}", new Gson().toJson(deleteList));
                MediaUtils.removeMediaLibrary(SystemUtils.context, deleteList.toArray(new String[0]));

                // 通知文件改变
                for (String key : needNotifyMap.keySet()) {
                    MediaFileListenerEntity entity = needNotifyMap.get(key);
                    refreshMediaList(entity);
                }

            }


        });
    }


    /** 根据上下文去除media监听器 */
    public static void releaseByContext(Context context) {

        // 清除该上下文对应的监听器
        synchronized ( LOCK ) {
            // Walks from the end so removing index i does not shift entries still to be visited;
            // every entry whose context is equal by XyObjUtils.equals goes, duplicates included.
            for (int i = ON_LISTENER_LIST.size() - 1; i >= 0; i--) {

                final MediaFileListenerEntity listenerEntity = ON_LISTENER_LIST.get(i);
                if ( !XyObjUtils.equals(listenerEntity.context, context) ) {
                    continue;
                }

                ON_LISTENER_LIST.remove(i);

            }
        }

    }



    /**
     * Does nothing for a null entity or a context that checkContext rejects, so a finished
     * Activity starts no query this way. The list field starts empty and run replaces it with the
     * query result, which finish passes on.
     */
    private static void refreshMediaList(final MediaFileListenerEntity entity) {
        if ( XyObjUtils.isEmpty(entity) ) {
            return ;
        }

        if ( !checkContext(entity.context) ) {
            return ;
        }

        XyObservable.addTask(new XyCallBack() {
            List< MediaFileEntity> list = new ArrayList<>();

            @Override
            public void run() {

                // 去读取需要读取的数据
                list = MediaQueryUtils.getMediaList(entity.typeEnum, entity.folder, entity.filterFolder);
            }

            @Override
            public void finish(String result) {
                callbackForListener(entity, list);
            }
        });

    }

    /**
     * Snapshot built under LOCK in run, pairing a matching listener with the data and the changed
     * flag, so finish can notify without touching ON_LISTENER_LIST.
     */
    public static class OnListener {
        public MediaFileListenerEntity entity;
        public List< MediaFileEntity > dataList;
        public boolean isCallbackData;
    }

    /**
     * Compares dataList with the cached list for entity's key by their Gson JSON, so any
     * difference in a serialized field, order included, counts as a change. It prunes listeners
     * whose context is empty or is a destroyed or finishing Activity and collects every remaining
     * listener with the same key. The cache is overwritten only on change; in finish each
     * collected listener gets callback when the data changed and finishRefresh in every case.
     */
    private static void callbackForListener(final MediaFileListenerEntity entity, final List<MediaFileEntity> dataList) {
        XyObservable.addTask(new XyCallBack() {
            private List< OnListener > list = null;

            @Override
            public void run() {
                // 是否需要回调数据
                boolean isCallbackData = false;


                list = new ArrayList<>();
                final Gson gson = new Gson();
                // 先检查数据是否发生改变，发生改变缓存一下
                if ( StrUtils.notEquals(gson.toJson( getCacheMediaFileList(entity) ), gson.toJson( dataList )) ) {
                    isCallbackData = true;

                    // 回调一下数据
                    ALog.e("数据不一致，需要回调");

                    ALog.e("数据1：{}", gson.toJson(getCacheMediaFileList(entity)));
                    ALog.e("数据2：{}", gson.toJson(dataList));
                }


                ALog.e("数据：{}", gson.toJson(getCacheMediaFileList(entity)));

                // 删除所以已经销毁的监听器
                synchronized ( LOCK ) {
                    // Backward walk keeps indices valid while removing; this pruning covers
                    // listeners of every key, not just this entity's.
                    for (int i = ON_LISTENER_LIST.size() - 1; i >= 0; i--) {

                        final MediaFileListenerEntity listenerEntity = ON_LISTENER_LIST.get(i);
                        if ( XyObjUtils.isEmpty(listenerEntity.context) ) {
                            ON_LISTENER_LIST.remove(i);
                            continue;
                        }

                        if ( ON_LISTENER_LIST.get(i).context instanceof Activity ) {
                            final Activity activity = (Activity) ON_LISTENER_LIST.get(i).context;
                            // 检查是否失效
                            if ( activity.isDestroyed() || activity.isFinishing() ) {

                                ALog.e("生命周期已结束，关掉");

                                // 移除该监听器
                                ON_LISTENER_LIST.remove(i);
                                continue;
                            }
                        }

                        // 通知
                        if ( !StrUtils.notEquals( getCacheKey(entity), getCacheKey(ON_LISTENER_LIST.get(i)) ) ) {

                            OnListener onListener = new OnListener();
                            onListener.isCallbackData = isCallbackData;
                            onListener.entity = ON_LISTENER_LIST.get(i);
                            onListener.dataList = dataList;

                            list.add( onListener );
                        }
                    }
                }

                // Caching after the comparison keeps the old cache for that check; when nothing
                // changed the stored JSON is left alone.
                if ( isCallbackData ) {
                    ALog.e("缓存一下数据");
                    setCacheMediaFileList(entity, dataList);
                }

            }

            @Override
            public void finish(String result) {

                for (OnListener listener : list) {
                    if ( listener.isCallbackData ) {
                        listener.entity.onMediaFileListener.callback(listener.dataList);
                    }

                    ALog.e("完成刷新");
                    listener.entity.onMediaFileListener.finishRefresh();
                }

            }
        });

    }


    /** 检查上下文是否仍然有效 */
    private static boolean checkContext(Context context) {

        // A null or empty context fails; an Activity fails once destroyed or finishing; any other
        // Context, such as an Application, passes.
        if ( XyObjUtils.isEmpty(context) ) {
            return false;
        }

        if ( context instanceof Activity ) {
            Activity activity = (Activity) context;
            if ( activity.isDestroyed() || activity.isFinishing() ) {
                return false;
            }
        }

        return true;
    }


    /**
     * Registration record whose fields are read directly by the key and matching code, so changing
     * folder, filterFolder or typeEnum after registration changes which cache key and which
     * updated paths it matches.
     */
    public static class MediaFileListenerEntity {
        public Context context;
        public MediaFileTypeEnum typeEnum;
        public String folder;
        public String filterFolder;
        public OnMediaFileListener onMediaFileListener;

        public MediaFileListenerEntity() {

        }

        public MediaFileListenerEntity(Context context, MediaFileTypeEnum typeEnum, String folder, String filterFolder, OnMediaFileListener onMediaFileListener) {
            this.context = context;
            this.typeEnum = typeEnum;
            this.folder = folder;
            this.filterFolder = filterFolder;
            this.onMediaFileListener = onMediaFileListener;
        }
    }


    /**
     * The four placeholders take the prefix, folder, filterFolder and the Gson JSON of the type,
     * which for an enum is its quoted name; e.g. folder "/m", filter "/m/t" and MUSIC give
     * CACHE_MEDIA_DATA_LIST_/m_/m/t_"MUSIC". Listeners with equal settings share one key and so
     * one cache.
     */
    private static String getCacheKey(MediaFileListenerEntity entity) {
        return StrUtils.format("{}_{}_{}_{}", CACHE_MEDIA_DATA_LIST, entity.folder, entity.filterFolder, new Gson().toJson(entity.typeEnum));
    }
    /**
     * Reads the stored JSON for the key through BaseSharedPreferences; when Gson yields null or an
     * empty list a new empty list is returned, so callers never get null.
     */
    private static List< MediaFileEntity > getCacheMediaFileList(MediaFileListenerEntity entity) {
        String json = getString(SystemUtils.context, getCacheKey(entity), "");
        List< MediaFileEntity > list = new Gson().fromJson(json, new TypeToken< List< MediaFileEntity > >(){}.getType());
        if ( XyObjUtils.isEmpty(list) ) {
            list = new ArrayList<>();
        }

        return list;
    }
    /**
     * Overwrites the JSON under the same key getCacheMediaFileList reads; it is called only from
     * callbackForListener after a detected change.
     */
    private static void setCacheMediaFileList(MediaFileListenerEntity entity, List< MediaFileEntity > list) {
        setString(SystemUtils.context, getCacheKey(entity), new Gson().toJson(list));
    }


}
