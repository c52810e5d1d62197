/*
 * ActiveAndroid table keeping the logged-in user's profile on the device. getUser loads it by
 * userId. The setters change only the in-memory object, so a caller saves it again to persist
 * edits.
 */
package cn.ixbetec.fire.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

/**
 * 本地保存的登录用户资料，按userId唯一（再次登录替换旧记录）
 */
@Table(name = "UserSaveObj")
public class UserSaveObj extends Model implements Serializable {

    /**
     * Fixed so that serialized copies stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    @Column(name = "phone")
    private String phone;
    @Column(name = "plate")
    private String plate;
    /**
     * Saving a user whose userId already exists replaces that row, so a returning user has only
     * one record.
     */
    @Column(name = "userId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String userId;
    @Column(name = "avatar")
    private String avatar;
    @Column(name = "nickName")
    private String nickName;
    // 登录来源：Constant.FROM_ORIGIN 手机号，1 新浪等，2 QQ空间，3 微信
    @Column(name = "plant")
    private int plant;

    public UserSaveObj() {
        super();
    }

    /**
     * Leaves plant at its default; callers set it separately.
     */
    public UserSaveObj(String phone, String plate, String userId, String avatar, String nickName) {
        super();
        this.phone = phone;
        this.plate = plate;
        this.userId = userId;
        this.avatar = avatar;
        this.nickName = nickName;
    }

    /**
     * 按userId查找，没有时为null
     */
    public static UserSaveObj getUser(String userId) {
        // A null id skips the query and returns null directly.
        if (userId == null) {
            return null;
        }
        return new Select().from(UserSaveObj.class).where("userId = ?", userId).executeSingle();
    }

    public String getPhone() {
        return phone;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPlant(int plant) {
        this.plant = plant;
    }
}
