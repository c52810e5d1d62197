/*
 * Carries two ints, a position and a seekPosition, as a mutable event object. The no-argument
 * constructor leaves both at zero, and the setters let either be changed after construction.
 */
package cn.ixbetec.fire.events;

/**
 * @PackageName: package cn.ixbetec.fire.events;
 * @ClassName: LocalExposureSeekEvent
 */
public class LocalExposureSeekEvent {

    private int position;

    private int seekPosition;

    public LocalExposureSeekEvent() {
    }

    public LocalExposureSeekEvent(int position, int seekPosition) {
        this.position = position;
        this.seekPosition = seekPosition;
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
