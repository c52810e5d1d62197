/*
 * Declares an event type with no fields or methods.
 */
package cn.ixbetec.fire.events;

public class RefreshLocalExposureEvent {
}
