/*
 * Holds one RedPacket in a static field shared by every caller.
 */
package IxdaLor;

import c.l.a.model.RedPacket;

public class RedPacketHolder {
    public static RedPacket redPacket;
}
