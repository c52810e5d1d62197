package cn.ixbetec.fire.events;

/**
 * @PackageName: package cn.ixbetec.fire.events;
 * @ClassName: UploadSuccessEvent
 */
public class UploadSuccessEvent {
}
