/*
 * Declares an empty Serializable type with no fields or methods of its own.
 */
package com.quavarix.iptv;

import java.io.Serializable;

public class MenuDo  implements Serializable {
}
