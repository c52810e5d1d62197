/*
 * Holds latitude, longitude, a permission flag, city and city code as public fields.
 */
package cn.ixbetec.fire.events;

/**
 * @PackageName: package cn.ixbetec.fire.events;
 * @ClassName: LocationEvent
 */
public class LocationEvent {

    public String lat;
    public String lon;
    public boolean haspermission;
    public String city;
    public String citycode;
}
