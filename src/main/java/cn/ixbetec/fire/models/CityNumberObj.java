/*
 * ActiveAndroid table row pairing a city with a plate-number prefix; values are set only through
 * the two-argument constructor.
 */
package cn.ixbetec.fire.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 城市与车牌号前缀（assets/number.txt导入）
 */
@Table(name = "CityNumberObj")
public class CityNumberObj extends Model {

    @Column(name = "city")
    private String city;
    @Column(name = "number")
    private String number;

    /**
     * ActiveAndroid needs a no-argument constructor to build rows when loading them.
     */
    public CityNumberObj() {
        super();
    }

    public CityNumberObj(String city, String number) {
        super();
        this.city = city;
        this.number = number;
    }
}
