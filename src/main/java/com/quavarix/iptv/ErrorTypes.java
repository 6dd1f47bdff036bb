/*
 * Seven failure categories, as plain constants with no fields or methods.
 */
package com.quavarix.iptv;

public enum  ErrorTypes {

    JSON, NULLDATA,API , DATE,INACTIVE,EXPIRE,REGISTER
}
