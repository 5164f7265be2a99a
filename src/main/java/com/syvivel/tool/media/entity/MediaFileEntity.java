/*
 * Wraps one media item backed by a MusicEntity, a VideoEntity, a plain file path or a
 * DocumentFile, each set through its own factory. It derives name, suffix, size, date, duration
 * and type from whichever source is present, though the methods do not share one precedence.
 * getPath and lastModified prefer the file path, getName prefers the music entry, and getSuffix
 * lets the document file win. getFileType caches its answer, and getDuration and getPath can
 * replace a path or document file with a music or video entry, after which other getters read that
 * entry.
 */
package com.syvivel.tool.media.entity;

import androidx.documentfile.provider.DocumentFile;

import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.emun.MediaFileTypeEnum;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class MediaFileEntity {

    /**
     * A random UUID per instance that setUid can replace; Gson serializes it with the other
     * instance fields, so it takes part in the JSON comparison MediaDataUtils makes.
     */
    private String uid = UUID.randomUUID().toString();// uid

    private VideoEntity videoEntity = null;// 视频的信息
    private MusicEntity musicEntity = null;// 音乐的信息
    private String filePath = null;// 文件路劲
    private DocumentFile documentFile = null;// 文件

    /**
     * Set only by getFileType and never reset, so setters called after the first getFileType call
     * do not change the reported type.
     */
    private MediaFileTypeEnum fileType = null;
    /** 需要缓存的文件夹 */
    private static String cacheFolder;


    /**
     * Shared by every instance and read by getPath when it copies a document-backed entity, so it
     * needs setting before that call.
     */
    public static void initCacheFolder(String cacheFolder) {
        MediaFileEntity.cacheFolder = cacheFolder;
    }

    public static MediaFileEntity initByMusic(MusicEntity entity) {
        MediaFileEntity mediaFileEntity = new MediaFileEntity();
        mediaFileEntity.setMusicEntity(entity);

        return mediaFileEntity;
    }


    public static MediaFileEntity initByVideo(VideoEntity entity) {
        MediaFileEntity mediaFileEntity = new MediaFileEntity();
        mediaFileEntity.setVideoEntity(entity);

        return mediaFileEntity;
    }

    public static MediaFileEntity initByDocumentFile(DocumentFile documentFile) {
        MediaFileEntity entity = new MediaFileEntity();
        entity.setDocumentFile(documentFile);
        return entity;
    }

    public static MediaFileEntity initByFile(String file) {
        MediaFileEntity entity = new MediaFileEntity();
        entity.setFilePath(file);
        return entity;
    }


    /** 获取真实的文件名 */
    public String getRealName() {

        // The video path beats the music path, which beats filePath; the DocumentFile is used only
        // when none of these is non-empty. A directory yields its plain name, and anything else
        // goes through MyFileUtils.getRealFileName.
        String fileName = this.filePath;
        if ( XyObjUtils.isNotEmpty(musicEntity) ) {
            fileName = musicEntity.getPath();
        }
        if ( XyObjUtils.isNotEmpty(videoEntity) ) {
            fileName = videoEntity.getPath();
        }

        if ( StrUtils.isNotEmpty(fileName) ) {
            File file = new File(fileName);
            if ( file.isDirectory() ) {
                return file.getName();
            } else {
                return MyFileUtils.getRealFileName( fileName );
            }
        } else if ( XyObjUtils.isNotEmpty(documentFile) ) {
            if ( documentFile.isDirectory() ) {
                return documentFile.getName();
            } else {
                return MyFileUtils.getRealFileName( documentFile.getUri().getPath() );
            }
        } else {
            return "";
        }
    }

    /**
     * Order here is music, video, filePath, then DocumentFile, and null rather than an empty
     * string when none is set.
     */
    public String getName() {
        if ( XyObjUtils.isNotEmpty(musicEntity) ) {
            return new File(musicEntity.getPath()).getName();
        } else if ( XyObjUtils.isNotEmpty(videoEntity) ) {
            return new File(videoEntity.getPath()).getName();
        } else if ( XyObjUtils.isNotEmpty(filePath) ) {
            return new File(filePath).getName();
        } else if ( XyObjUtils.isNotEmpty(documentFile) ) {
            return documentFile.getName();
        } else {
            return null;
        }
    }

    /** 获取总的文件个数 */
    public int getNumOfFiles() {
        // A filePath directory with entries gives its entry count; otherwise a non-null
        // DocumentFile gives its listing length, and 0 when neither applies.
        // java.io.File.listFiles returns null for a non-directory, so such a path falls through to
        // the DocumentFile check.
        if ( XyObjUtils.isNotEmpty(filePath) ) {
            File localFile = new File(filePath);
            if ( XyObjUtils.isNotEmpty(localFile) && XyObjUtils.isNotEmpty(localFile.listFiles()) ) {
                return localFile.listFiles().length;
            }
        }
        if ( XyObjUtils.isNotEmpty(documentFile) ) {
            return documentFile.listFiles().length;
        }
        return 0;
    }

    /**
     * Later checks overwrite earlier ones, so the DocumentFile URI path wins over video, music and
     * filePath; an empty result gives "" and anything else goes through MyFileUtils.getPrefix.
     */
    public String getSuffix() {
        String filePath = this.filePath;
        if ( XyObjUtils.isNotEmpty(musicEntity) ) {
            filePath = musicEntity.getPath();
        }
        if ( XyObjUtils.isNotEmpty(videoEntity) ) {
            filePath = videoEntity.getPath();
        }
        if ( XyObjUtils.isNotEmpty(documentFile) ) {
            filePath = documentFile.getUri().getPath();
        }

        if ( StrUtils.isEmpty(filePath) ) {
            return "";
        }
        return MyFileUtils.getPrefix( filePath );
    }


    /** 获取文件的长度 */
    public long getFileLength() {

        // Video path beats music path beats filePath, and File.length gives 0 for a missing file;
        // the DocumentFile length is used only when no path is set.
        String filePath = this.filePath;
        if ( XyObjUtils.isNotEmpty(musicEntity) ) {
            filePath = musicEntity.getPath();
        }
        if ( XyObjUtils.isNotEmpty(videoEntity) ) {
            filePath = videoEntity.getPath();
        }

        if ( StrUtils.isNotEmpty(filePath) ) {
            return new File(filePath).length();
        } else if ( XyObjUtils.isNotEmpty(documentFile) ) {
           return documentFile.length();
        } else {
            return 0;
        }
    }


    /** 获取时长 */
    public int getDuration() {
        // Music time, or the video duration truncated to int, comes first. A bare filePath of type
        // MUSIC or VIDEO is turned into the matching entry through MediaUtils and then cleared. If
        // MediaUtils returns nothing, the path is kept and 0 is returned.
        if ( XyObjUtils.isNotEmpty(musicEntity) ) {
            return musicEntity.getTime();
        } else if ( XyObjUtils.isNotEmpty(videoEntity) ) {
            return (int) videoEntity.getDuration();
        } else if ( StrUtils.isNotEmpty(filePath) ) {
            if ( Objects.equals(getFileType(), MediaFileTypeEnum.MUSIC) ) {

                musicEntity = MediaUtils.initMusic(filePath);
                if ( XyObjUtils.isEmpty(musicEntity) ) {
                    return 0;
                }
                // Clearing the path makes getPath, getName and lastModified switch to the new
                // music entry.
                filePath = null;
                return musicEntity.getTime();
            } else if ( Objects.equals(getFileType(), MediaFileTypeEnum.VIDEO) ) {
                videoEntity = MediaUtils.initVideo(filePath);

                if ( XyObjUtils.isEmpty(videoEntity) ) {
                    return 0;
                }
                filePath = null;

                return (int) videoEntity.getDuration();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }




    /** 文件的后缀是什么类型 */
    public MediaFileTypeEnum getFileType() {
        if ( XyObjUtils.isNotEmpty(fileType) ) {
            return fileType;
        }

        if ( XyObjUtils.isNotEmpty(musicEntity) ) {
            fileType = MediaFileTypeEnum.MUSIC;

            return fileType;
        } else if ( XyObjUtils.isNotEmpty(videoEntity) ) {
            fileType = MediaFileTypeEnum.VIDEO;
            return fileType;
        }

        // A filePath directory is FOLDER; otherwise the DocumentFile URI path, when present,
        // replaces filePath for suffix matching.
        String filePath = null;
        if ( XyObjUtils.isNotEmpty(this.filePath) ) {
            if ( new File(this.filePath).isDirectory() ) {
                fileType = MediaFileTypeEnum.FOLDER;
                return fileType;
            }

            filePath = this.filePath;
        }
        if ( XyObjUtils.isNotEmpty(documentFile) ) {
            filePath = documentFile.getUri().getPath();
        }

        if ( StrUtils.isEmpty(filePath) ) {
            fileType = MediaFileTypeEnum.FILE;
            return fileType;
        }

        // Lowercased so suffix tests ignore case. Lists are tried music, video, unplayable music,
        // then image, and the first match wins; e.g. "/a/Song.MP3" becomes "/a/song.mp3" and is
        // MUSIC if the music list holds "mp3". With no match, or for an empty path, the type is
        // FILE, and PDF and WORD are never produced here.
        filePath = filePath.toLowerCase();

        // 检测音乐后缀
        final List< String > musicFormatList = FormatConfig.getMusicFormatList();
        for (String format : musicFormatList) {
            if ( filePath.endsWith( StrUtils.format(".{}", format) ) ) {
                fileType = MediaFileTypeEnum.MUSIC;
                return fileType;
            }
        }

        // 检测视频后缀
        final List< String > videoFormatList = FormatConfig.getVideoFormatList();
        for (String format : videoFormatList) {
            if ( filePath.endsWith( StrUtils.format(".{}", format) ) ) {
                fileType = MediaFileTypeEnum.VIDEO;
                return fileType;
            }
        }

        // 检测不能播放的音乐
        final List< String > notMusicFormatList = FormatConfig.getNotMusicFormatList();
        for (String format : notMusicFormatList) {
            if ( filePath.endsWith( StrUtils.format(".{}", format) ) ) {
                fileType = MediaFileTypeEnum.MUSIC_NOT;
                return fileType;
            }
        }

        // 检测图片格式
        final List< String > imageFormatList =  FormatConfig.getImageFormatList();
        for (String format : imageFormatList) {
            if ( filePath.endsWith( StrUtils.format(".{}", format) ) ) {
                fileType = MediaFileTypeEnum.IMAGE;
                return fileType;
            }
        }

        fileType = MediaFileTypeEnum.FILE;
        return fileType;
    }

    /**
     * Order is filePath, music, video, then DocumentFile, and null when none is set.
     */
    public String getPath()  {
        if ( XyObjUtils.isNotEmpty(filePath) ) {
            return filePath;
        } else if ( XyObjUtils.isNotEmpty(musicEntity) ) {
            return musicEntity.getPath();
        } else if ( XyObjUtils.isNotEmpty(videoEntity) ) {
            return videoEntity.getPath();
        } else if ( XyObjUtils.isNotEmpty(documentFile) ) {

            // 先把文档文件复制到缓存目录
            String path = MyFileUtils.getNoRepeatPath(cacheFolder, getRealName(), getSuffix());
            MyFileUtils.copyFile(SystemUtils.context, documentFile, path );
            if ( Objects.equals(getFileType(), MediaFileTypeEnum.MUSIC) ) {

                musicEntity = MediaUtils.initMusic(path);
                if ( XyObjUtils.isEmpty(musicEntity) ) {
                    return path;
                }
                documentFile = null;
                return musicEntity.getPath();
            } else if ( Objects.equals(getFileType(), MediaFileTypeEnum.VIDEO) ) {
                videoEntity = MediaUtils.initVideo(path);

                if ( XyObjUtils.isEmpty(videoEntity) ) {
                    return path;
                }
                documentFile = null;
                return videoEntity.getPath();
            }

            return path;
        } else {
            return null;
        }
    }

    public int lastModifiedToInt()  {
        // lastModified divided by FormatConfig.DEFAULT_MILLISECOND_CONVERT, then truncated to int.
        return (int) (lastModified() / FormatConfig.DEFAULT_MILLISECOND_CONVERT);
    }

    /**
     * Order is filePath, music, video, then DocumentFile; java.io.File.lastModified gives 0 for a
     * missing file, and 0 is also returned when nothing is set.
     */
    public long lastModified()  {
        if ( XyObjUtils.isNotEmpty(filePath) ) {
            return new File(filePath).lastModified();
        } else if ( XyObjUtils.isNotEmpty(musicEntity) ) {
            return new File(musicEntity.getPath()).lastModified();
        } else if ( XyObjUtils.isNotEmpty(videoEntity) ) {
            return new File(videoEntity.getPath()).lastModified();
        } else if ( XyObjUtils.isNotEmpty(documentFile) ) {
            return documentFile.lastModified();
        } else {
            return 0;
        }
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public VideoEntity getVideoEntity() {
        return videoEntity;
    }

    public void setVideoEntity(VideoEntity videoEntity) {
        this.videoEntity = videoEntity;
    }

    public MusicEntity getMusicEntity() {
        return musicEntity;
    }

    public void setMusicEntity(MusicEntity musicEntity) {
        this.musicEntity = musicEntity;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public DocumentFile getDocumentFile() {
        return documentFile;
    }

    public void setDocumentFile(DocumentFile documentFile) {
        this.documentFile = documentFile;
    }
}
