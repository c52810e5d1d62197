package cn.ixbetec.fire.events;

/**
 * @PackageName: package cn.ixbetec.fire.events;
 * @ClassName: LoginSuccessEvent
 */
public class LoginSuccessEvent {
}
