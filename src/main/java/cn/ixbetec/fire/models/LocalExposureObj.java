/*
 * ActiveAndroid table of recordings not yet uploaded, keyed by their time string. getAll lists
 * them newest first, and deleteLocalExposure removes one by time. Removing by time rather than by
 * row id also works for a copy brought back through Serializable.
 */
package cn.ixbetec.fire.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * 本地未上传的曝光录音；time（毫秒时间戳）唯一，Serializable副本按time删除
 */
@Table(name = "LocalExposureObj")
public class LocalExposureObj extends Model implements Serializable {

    /**
     * Fixed so that serialized copies stay readable while the class keeps the same fields.
     */
    private static final long serialVersionUID = 1L;

    // 录制时间，毫秒时间戳字符串
    @Column(name = "time", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String time;
    // 时长，秒
    @Column(name = "voiceTime")
    private String voiceTime;
    @Column(name = "voicePath")
    private String voicePath;
    // 变声后的文件
    @Column(name = "voiceChangerPath")
    private String voiceChangerPath;
    @Column(name = "city")
    private String city;
    // 详细地址
    @Column(name = "located")
    private String located;
    @Column(name = "latitude")
    private String latitude;
    @Column(name = "longitude")
    private String longitude;
    // 车牌号
    @Column(name = "number")
    private String number;
    @Column(name = "type")
    private String type;

    public LocalExposureObj() {
        super();
    }

    /**
     * All values are stored exactly as given; no format is checked here.
     */
    public LocalExposureObj(String time, String voiceTime, String voicePath, String voiceChangerPath,
                            String city, String located, String latitude, String longitude,
                            String number, String type) {
        super();
        this.time = time;
        this.voiceTime = voiceTime;
        this.voicePath = voicePath;
        this.voiceChangerPath = voiceChangerPath;
        this.city = city;
        this.located = located;
        this.latitude = latitude;
        this.longitude = longitude;
        this.number = number;
        this.type = type;
    }

    /**
     * 全部记录，最新的在前
     */
    public static List<LocalExposureObj> getAll() {
        // time is a text column, so text order would be wrong: DESC on text puts "999" before
        // "1000". Casting to INTEGER puts "1000" first.
        return new Select().from(LocalExposureObj.class).orderBy("CAST(time AS INTEGER) DESC").execute();
    }

    public static void deleteLocalExposure(String time) {
        // Deletes the row with this time, at most one because the column is unique. An unknown
        // time deletes nothing, and so does null, since "time = NULL" never matches in SQL.
        new Delete().from(LocalExposureObj.class).where("time = ?", time).execute();
    }

    public String getTime() {
        return time;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public String getVoiceChangerPath() {
        return voiceChangerPath;
    }

    public String getCity() {
        return city;
    }

    public String getLocated() {
        return located;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }
}
