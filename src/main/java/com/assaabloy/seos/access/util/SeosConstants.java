package com.assaabloy.seos.access.util;

/** The AIDs of the access applet and of the file system applet beneath it. */
public final class SeosConstants {

    private static final byte[] SEOS_APPLET_AID = {(byte) 0xA0, 0x00, 0x00, 0x04, 0x40, 0x00, 0x01, 0x01, 0x00, 0x01};
    private static final byte[] FILE_SYSTEM_APPLET_AID = {(byte) 0xA0, 0x00, 0x00, 0x04, 0x40, 0x00, 0x01, 0x01, 0x00, 0x02};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return SEOS_APPLET_AID.clone();
    }

    public static byte[] getSeosFileSystemAppletAid() {
        return FILE_SYSTEM_APPLET_AID.clone();
    }
}
