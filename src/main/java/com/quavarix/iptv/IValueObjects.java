/*
 * Declares only getters, so implementations supply five text fields and two integer identifiers.
 */
package com.quavarix.iptv;

public interface IValueObjects {
    String getThumbnail();
    String getLabel();
    String getEPG();
    int    getID();
    int    getChannelNo();
    String getMessage();
}
