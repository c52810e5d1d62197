/*
 * Immutable event carrying one car string, set in the constructor.
 */
package cn.ixbetec.fire.events;

/**
 * 修改成功后的完整车牌
 */
public class ModifyCarNumberEvent {
    private String car;

    public ModifyCarNumberEvent(String car) {
        this.car = car;
    }

    public String getCar() {
        return car;
    }
}
