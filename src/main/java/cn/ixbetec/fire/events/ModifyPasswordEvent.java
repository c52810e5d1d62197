/*
 * Carries a single public boolean, isModify, fixed by its only constructor.
 */
package cn.ixbetec.fire.events;

/**
 * @PackageName: package cn.ixbetec.fire.events;
 * @ClassName: ModifyPasswordEvent
 */
public class ModifyPasswordEvent {

    public boolean isModify;

    public ModifyPasswordEvent(boolean isModify) {
        this.isModify = isModify;
    }
}
