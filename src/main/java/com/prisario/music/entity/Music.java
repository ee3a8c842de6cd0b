package com.prisario.music.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.AppManager;

import free.mediaplayer.mp3.audio.music.R;

/**
 * Song entity. equals and hashCode use only musicId; tempId tells apart copies of one song (see
 * DuplicateMusic).
 */
public class Music implements Parcelable {
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
    /**
     * Positive temp ids come from tempIdCounter and negative ones from negativeTempIdCounter.
     * Neither counter ever hands out 0 or -1, which are the default and placeholder values.
     */
    private static int tempIdCounter = 0;
    private static int negativeTempIdCounter = -1;

    private int musicId;           //歌曲id。
    private String title = "";          //标题。
    private String artist = "";         //歌手。
    private String displayName = "";    //展示的名字。
    private long size;                //文件大小。
    private int trackNumber;       //音轨号(专辑)。
    private String album = "";          //专辑。
    private long albumId;             //专辑的id。
    private long genreId;             //流派。
    private String genres;              //流派。
    private long dateModified;        //修改日期。
    private int playCount;         //播放次数。
    private boolean favorite;             //是否是最喜欢的歌曲。
    private boolean hidden;               //是否是隐藏的。
    private String lyricPath;           //歌词路径。
    private String coverPath;           //封面路径。
    private int coverIndex;        //封面的位置索引。

    private int rating;            //评级。
    private int position;          //当前歌单中位置。
    private int queueIndex;        //播放队列中的索引。
    private int tempId;            //临时id。
    private int status;            //状态：可用和不可用。
    private int sortIndex;         //排序索引。
    /**
     * New songs start with media type 1.
     */
    private int mediaType = 1;     //媒体类型。

    private int bitrate;           //媒体比特率。
    private long duration;            //时长。
    private long dateAdded;           //加入日期。
    private int playOrder;         //播放顺序。
    private int year;              //发布年份。
    private int discNumber;        //唱片/封面#。
    private int sampleRate;        //采样率。

    /**
     * {@code Music} 默认构造方法
     */
    public Music() {
    }

    /**
     * 得到下一个有效的tempId
     *
     * @return 下一个tempId
     */
    public static int nextTempId() {
        // Pre-increment, so the first call returns 1. The counter is shared with copyWithNewId.
        return ++tempIdCounter;
    }

    public static Music createDefault() {
        // Id -1 marks a placeholder, so isValid() is false for it. English strings are the
        // fallback when AppManager has no context.
        Music music = new Music(-1);
        Context context = AppManager.getInstance().getContext();
        if (context != null) {
            music.setTitle(context.getString(R.string.music));
            music.setArtist(context.getString(R.string.artist));
        } else {
            music.setTitle("Music");
            music.setArtist("artist");
        }
        music.setGenres("genres");
        music.setAlbum("album");
        music.setSize(1);
        music.setTrackNumber(1);
        return music;
    }

    /**
     * 得到歌曲状态.
     *
     * @return 歌曲状态.
     */
    public int getStatus() {
        return status;
    }

    /**
     * 得到歌曲大小.
     *
     * @return 歌曲大小.
     */
    public long getSize() {
        return size;
    }

    /**
     * 得到多媒体的类型。
     *
     * @return 多媒体的类型
     */
    public int getMediaType() {
        return mediaType;
    }

    /**
     * 得到歌曲时长.
     *
     * @return 歌曲时长.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Gets title.
     *
     * @return Value of the current track title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获得排序索引。
     *
     * @return 返回排序索引。
     */
    public int getSortIndex() {
        return sortIndex;
    }

    /**
     * Gets Playcount.
     *
     * @return Value of Playcount.
     */
    public int getPlayCount() {
        return playCount;
    }

    public boolean isActive() {
        // Only status 1 counts as active.
        return status == 1;
    }

    /**
     * Gets Hidden.
     *
     * @return Value of Hidden.
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Gets Favorite.
     *
     * @return Value of Favorite.
     */
    public boolean isFavorite() {
        return favorite;
    }

    /**
     * 判断是否是合法的歌曲。
     */
    public boolean isValid() {
        // -1 is the placeholder id from createDefault; any other id, including 0, counts as valid.
        return this.musicId != -1;
    }

    /**
     * Gets album.
     *
     * @return Value of the current album.
     */
    public String getAlbum() {
        return album;
    }

    /**
     * Gets album id.
     *
     * @return Value of the current album Id.
     */
    public long getAlbumId() {
        return albumId;
    }

    /**
     * Gets Lyric_path.
     *
     * @return Value of Lyric_path.
     */
    public String getLyricPath() {
        return lyricPath;
    }

    /**
     * Gets Artist.
     *
     * @return Value of Artist.
     */
    public String getArtist() {
        return artist;
    }

    /**
     * Gets current position.
     *
     * @return Value of the current position.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Gets Samplerate.
     *
     * @return Value of Samplerate.
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Gets Discnumber.
     *
     * @return Value of Discnumber.
     */
    public int getDiscNumber() {
        return discNumber;
    }

    /**
     * Gets Displayname.
     *
     * @return Value of Displayname.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets Date_modified.
     *
     * @return Value of Date_modified.
     */
    public long getDateModified() {
        return dateModified;
    }

    /**
     * Gets Date_added.
     *
     * @return Value of Date_added.
     */
    public long getDateAdded() {
        return dateAdded;
    }

    /**
     * Gets track.
     *
     * @return Value of the current track number.
     */
    public int getTrackNumber() {
        return trackNumber;
    }

    /**
     * Gets genres.
     *
     * @return Value of the current genres.
     */
    public String getGenres() {
        return genres;
    }

    /**
     * Gets id.
     *
     * @return Value of the current track id.
     */
    public int getMusicId() {
        return musicId;
    }

    /**
     * Gets Cover_index.
     *
     * @return Value of Cover_index.
     */
    public int getCoverIndex() {
        return coverIndex;
    }

    /**
     * Gets the path to which the cover of the current song belongs.
     *
     * @return Value of the current song's cover path.
     */
    public String getCoverPath() {
        return coverPath;
    }

    /**
     * Gets the temp id.
     *
     * @return Value of the current track temp id.
     */
    public int getTempId() {
        return tempId;
    }

    /**
     * Gets Playlist_order.
     *
     * @return Value of Playlist_order.
     */
    public int getPlayOrder() {
        return playOrder;
    }

    /**
     * Gets Bitrate.
     *
     * @return Value of Bitrate.
     */
    public int getBitrate() {
        return bitrate;
    }

    /**
     * Gets Year.
     *
     * @return Value of Year.
     */
    public int getYear() {
        return year;
    }

    /**
     * Gets Queue_index.
     *
     * @return Value of Queue_index.
     */
    public int getQueueIndex() {
        return queueIndex;
    }

    /**
     * 判断两个歌曲是否相等,只要id相同。
     *
     * @param obj 其他的歌曲。
     * @return 如果两个的id相同，就相等。
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Music music = (Music) obj;

        // Only musicId is compared; tempId and every other field are ignored.
        return this.musicId == music.musicId;
    }

    /**
     * 获得当前歌曲id的哈希码。
     *
     * @return 当前歌曲的哈希码值。
     */
    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return musicId;
    }

    /**
     * 歌曲tostring 。
     *
     * @return 歌曲标题。
     */
    @Override
    public String toString() {
        return "Music [title=" + title + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read these in exactly this order and type, so adding a field
        // means changing both.
        dest.writeInt(this.musicId);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.displayName);
        dest.writeLong(this.size);
        dest.writeInt(this.trackNumber);
        dest.writeString(this.album);
        dest.writeLong(this.albumId);
        dest.writeLong(this.genreId);
        dest.writeString(this.genres);
        dest.writeLong(this.dateModified);
        dest.writeInt(this.playCount);
        dest.writeByte((byte) (this.favorite ? 1 : 0));
        dest.writeByte((byte) (this.hidden ? 1 : 0));
        dest.writeString(this.lyricPath);
        dest.writeString(this.coverPath);
        dest.writeInt(this.coverIndex);
        dest.writeInt(this.rating);
        dest.writeInt(this.position);
        dest.writeInt(this.queueIndex);
        dest.writeInt(this.status);
        dest.writeInt(this.tempId);
        dest.writeInt(this.sortIndex);
        dest.writeInt(this.mediaType);
        dest.writeInt(this.bitrate);
        dest.writeLong(this.duration);
        dest.writeLong(this.dateAdded);
        dest.writeInt(this.playOrder);
        dest.writeInt(this.year);
        dest.writeInt(this.discNumber);
        dest.writeInt(this.sampleRate);
    }

    public Music(Parcel in) {
        this.musicId = in.readInt();
        this.title = in.readString();
        this.artist = in.readString();
        this.displayName = in.readString();
        this.size = in.readLong();
        this.trackNumber = in.readInt();
        this.album = in.readString();
        this.albumId = in.readLong();
        this.genreId = in.readLong();
        this.genres = in.readString();
        this.dateModified = in.readLong();
        this.playCount = in.readInt();
        this.favorite = in.readByte() != 0;
        this.hidden = in.readByte() != 0;
        this.lyricPath = in.readString();
        this.coverPath = in.readString();
        this.coverIndex = in.readInt();
        this.rating = in.readInt();
        this.position = in.readInt();
        this.queueIndex = in.readInt();
        this.status = in.readInt();
        this.tempId = in.readInt();
        this.sortIndex = in.readInt();
        this.mediaType = in.readInt();
        this.bitrate = in.readInt();
        this.duration = in.readLong();
        this.dateAdded = in.readLong();
        this.playOrder = in.readInt();
        this.year = in.readInt();
        this.discNumber = in.readInt();
        this.sampleRate = in.readInt();
    }

    public Music(int musicId) {
        // Other fields keep their defaults: title, artist, display name and album are "",
        // mediaType is 1, and the rest are 0, false or null.
        this.musicId = musicId;
    }

    /**
     * 设置封面的索引
     *
     * @param coverIndex 封面索引值
     */
    public void setCoverIndex(int coverIndex) {
        this.coverIndex = coverIndex;
    }

    /**
     * 设置封面路径
     *
     * @param coverPath 当前歌曲的封面路径
     */
    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
        // Setting a new cover path resets the index to 0.
        this.coverIndex = 0;
    }

    /**
     * 设置专辑名称
     *
     * @param album 当前歌曲的专辑名称
     */
    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * 设置专辑id
     *
     * @param albumId 当前专辑的id
     */
    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * 设置歌词路径
     *
     * @param lyricPath 当前歌词的路径
     */
    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    /**
     * 设置歌手
     *
     * @param artist 当前歌曲的歌手
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * 设置索引位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 设置采样率
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * 设置唱片封面#
     */
    public void setDiscNumber(int discNumber) {
        this.discNumber = discNumber;
    }

    /**
     * 设置展示的名字。
     */
    public void setDisplayName(String displayName) {
        // Null becomes an empty string here, while the other string setters keep null.
        this.displayName = displayName == null ? "" : displayName;
    }

    /**
     * 设置日期。
     */
    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * 设置日期。
     */
    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * 设置专辑音轨号。
     */
    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    /**
     * 设置歌曲是否有效
     *
     * @param value true 设置为可用，false 设置为不可用。
     */
    public void setActive(boolean value) {
        if (value) {
            // Only ever writes 1 or 0, never 2.
            this.status = 1;
        } else {
            this.status = 0;
        }
    }

    /**
     * 设置流派。
     */
    public void setGenres(String genres) {
        this.genres = genres;
    }

    /**
     * 设置是否隐藏歌曲。
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * 得到副本。
     *
     * @return 副本。
     */
    public Music copy() {
        // The copy keeps tempId at 0, since copyTo does not copy it.
        Music music = new Music();
        this.copyTo(music);
        return music;
    }

    /**
     * {@code setMusicId} 方法 设置当前歌曲的id
     *
     * @param musicId 歌曲id
     */
    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    /**
     * 复制当前歌曲信息到目的地命令。
     *
     * @param dest 目的地命令。
     */
    public void copyTo(Music dest) {
        // tempId is not copied; callers that need it must set it themselves.
        dest.musicId = this.musicId;
        dest.title = this.title;
        dest.artist = this.artist;
        dest.displayName = this.displayName;
        dest.size = this.size;
        dest.trackNumber = this.trackNumber;
        dest.album = this.album;
        dest.albumId = this.albumId;
        dest.genreId = this.genreId;
        dest.genres = this.genres;
        dest.dateModified = this.dateModified;
        dest.playCount = this.playCount;
        dest.favorite = this.favorite;
        dest.lyricPath = this.lyricPath;
        dest.coverPath = this.coverPath;
        dest.coverIndex = this.coverIndex;
        dest.status = this.status;
        dest.sortIndex = this.sortIndex;
        dest.rating = this.rating;
        dest.position = this.position;
        dest.queueIndex = this.queueIndex;
        dest.mediaType = this.mediaType;
        dest.duration = this.duration;
        dest.hidden = this.hidden;
        dest.bitrate = this.bitrate;
        dest.dateAdded = this.dateAdded;
        dest.playOrder = this.playOrder;
        dest.year = this.year;
        dest.discNumber = this.discNumber;
        dest.sampleRate = this.sampleRate;
    }

    /**
     * 复制此歌曲，并给副本分配一个负数的临时id。
     *
     * @return 副本。
     */
    public Music createTempCopy() {
        Music music = this.copy();
        // Pre-decrement from -1, so the first temp copy gets -2 and the next gets -3.
        music.tempId = --negativeTempIdCounter;
        return music;
    }

    /**
     * 复制此歌曲的内容到一个新歌曲，并给新歌曲分配一个独一无二的临时id。
     */
    public Music copyWithNewId() {
        Music music = this.copy();
        // Uses the same counter as nextTempId, so ids from the two calls never repeat.
        music.tempId = ++tempIdCounter;
        return music;
    }

    /**
     * 复制其他的Music信息到当前歌曲信息中。
     *
     * @param music 复制的音乐。
     */
    public void copyInfoFrom(Music music) {
        // Copies only metadata and display fields; ids, counts, size and dates stay as they were.
        album = music.getAlbum();
        artist = music.getArtist();
        title = music.getTitle();
        genres = music.getGenres();
        status = music.getStatus();
        coverPath = music.getCoverPath();
        coverIndex = music.getCoverIndex();
        lyricPath = music.getLyricPath();
        sortIndex = music.getSortIndex();
    }

    /**
     * 设置临时id。
     *
     * @param id id。
     */
    public void setTempId(int id) {
        tempId = id;
    }

    /**
     * {@code setStatus} 方法 设置当前歌曲的状态，大于2的值按0处理
     */
    public void setStatus(int status) {
        // Values above 2 become 0; negative values are kept as given.
        this.status = (status > 2) ? 0 : status;
    }

    /**
     * {@code setSize} 方法 设置当前歌曲的文件大小
     *
     * @param size 歌曲文件大小
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * {@code setMediaType} 方法 设置当前歌曲多媒体的类型。
     *
     * @param mediaType 多媒体的类型
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * {@code setDuration} 方法 设置当前歌曲的时长
     *
     * @param duration 歌曲时长
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * {@code setTitle} 方法 设置当前歌曲的标题
     *
     * @param title 歌曲标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * {@code setSortIndex} 方法 设置当前歌曲的排序索引
     *
     * @param sortIndex 歌曲排序索引
     */
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * {@code setPlayCount} 方法 设置当前歌曲的播放次数
     *
     * @param playCount 歌曲播放次数
     */
    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    /**
     * {@code setFavorite} 方法 设置当前歌曲是否收藏。
     *
     * @param favorite 是否收藏
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * {@code setRating} 方法 设置当前歌曲当前评级
     *
     * @param rating 歌曲当前评级
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * {@code setQueueIndex} 方法 设置当前歌曲在播放队列中的索引
     *
     * @param queueIndex 当前歌曲在播放队列中的索引
     */
    public void setQueueIndex(int queueIndex) {
        this.queueIndex = queueIndex;
    }

    /**
     * {@code setBitrate} 方法 设置当前歌曲的比特率
     *
     * @param bitrate 歌曲的比特率
     */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * {@code setGenreId} 方法 设置当前歌曲种类的ID
     *
     * @param genreId 歌曲种类的ID
     */
    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    /**
     * {@code setPlayOrder} 方法 设置当前歌曲在播放序列中的位置
     *
     * @param playOrder 当前歌曲在播放序列中的位置
     */
    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
    }

    /**
     * {@code setYear} 方法     设置当前歌曲的年份
     *
     * @param year 歌曲的年份
     */
    public void setYear(int year) {
        this.year = year;
    }

}
