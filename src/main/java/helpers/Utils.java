package helpers;

import java.net.NetworkInterface;

public class Utils {

    /**
     * The hardware address of the named interface as "AA:BB:CC:DD:EE:FF", or "" when the interface
     * is missing, has no address or can't be read.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface intf = NetworkInterface.getByName(interfaceName);
            byte[] mac = intf == null ? null : intf.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder buf = new StringBuilder();
            for (byte b : mac) {
                if (buf.length() > 0) {
                    buf.append(':');
                }
                buf.append(String.format("%02X", b));
            }
            return buf.toString();
        } catch (Exception ex) {
            return "";
        }
    }
}
