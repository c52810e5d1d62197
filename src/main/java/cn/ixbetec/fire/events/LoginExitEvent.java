package cn.ixbetec.fire.events;

/**
 * @PackageName: package cn.ixbetec.fire.events;
 * @ClassName: LoginExitEvent
 */
public class LoginExitEvent {
}
