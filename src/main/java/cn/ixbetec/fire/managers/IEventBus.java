/*
 * The base page classes register implementers with EventBus, which delivers posted events to
 * onEvent.
 */
package cn.ixbetec.fire.managers;

/**
 * 实现此接口的页面由基类注册到EventBus
 */
public interface IEventBus<T> {
    void onEvent(T event);
}
