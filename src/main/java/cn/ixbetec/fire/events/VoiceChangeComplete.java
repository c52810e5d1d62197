package cn.ixbetec.fire.events;

/**
 * @PackageName: package cn.ixbetec.fire.events;
 * @ClassName: VoiceChangeComplete
 */
public class VoiceChangeComplete {
}
