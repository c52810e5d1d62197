/*
 * Immutable event holding one string, set in the constructor and read through getNumber.
 */
package cn.ixbetec.fire.events;

/**
 * 车牌键盘上点选的一个字符
 */
public class ModifyCarNumberDialogEvent {
    private String number;

    public ModifyCarNumberDialogEvent(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
