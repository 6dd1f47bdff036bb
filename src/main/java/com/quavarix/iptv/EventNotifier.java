/*
 * A callback pair: PreEvent as work starts, and notifier when an outcome is ready to read.
 */
package com.quavarix.iptv;

public interface EventNotifier {

    void notifier();

    void PreEvent();
}
