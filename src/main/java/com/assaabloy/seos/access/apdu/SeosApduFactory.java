package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.domain.Oid;

import java.io.ByteArrayOutputStream;

/** Builds the commands that the library sends to the applet. */
public final class SeosApduFactory {

    private static final int CLA = 0x00;
    private static final int CLA_PROPRIETARY = 0x80;

    private SeosApduFactory() {
    }

    public static ApduCommand selectAidCommand(byte[] aid) {
        return new ApduCommand(CLA, 0xA4, 0x04, 0x00, aid, 256);
    }

    public static ApduCommand selectAdfCommand(byte options, byte[][] oids) {
        return new ApduCommand(CLA_PROPRIETARY, 0xA5, 0x04, options, concatenate(oids), 256);
    }

    public static ApduCommand adminSelectAdfCommand(byte[][] oids) {
        return new ApduCommand(CLA_PROPRIETARY, 0xA5, 0x06, 0x00, concatenate(oids), 256);
    }

    public static ApduCommand listAdfCommand(boolean all, boolean withMetadata) {
        return new ApduCommand(CLA_PROPRIETARY, 0xA6, all ? 1 : 0, withMetadata ? 1 : 0, null, 256);
    }

    public static ApduCommand selectGlobalAdfWithResponseCommand(byte options) {
        return new ApduCommand(CLA_PROPRIETARY, 0xA5, 0x05, options, null, 256);
    }

    public static ApduCommand selectGlobalAdfCommand() {
        return new ApduCommand(CLA_PROPRIETARY, 0xA5, 0x05, 0x00, null, null);
    }

    public static ApduCommand getChallengeCommand(byte keyReference, byte[] data) {
        return new ApduCommand(CLA, 0x84, 0x00, keyReference, data, 256);
    }

    public static ApduCommand getDataCommand(byte[] tag) {
        return new ApduCommand(CLA, 0xCB, 0x3F, 0xFF, tag, 256);
    }

    public static ApduCommand putDataCommand() {
        return new ApduCommand(CLA, 0xDB, 0x3F, 0xFF, null, null);
    }

    public static ApduCommand amrCommand() {
        return new ApduCommand(CLA_PROPRIETARY, 0xAA, 0x00, 0x00, null, 256);
    }

    public static ApduCommand removeApplicationCommand(Oid oid) {
        return new ApduCommand(CLA_PROPRIETARY, 0xE4, 0x00, 0x00, oid.tlvEncode(), null);
    }

    public static ApduCommand getResponseCommand(StatusWord statusWord) {
        return new ApduCommand(CLA, 0xC0, 0x00, 0x00, null, statusWord.sw2() == 0 ? 256 : statusWord.sw2());
    }

    public static ApduCommand activateAdfCommand(byte[] oid, boolean oneTime) {
        return new ApduCommand(CLA_PROPRIETARY, 0x44, oneTime ? 1 : 0, 0x00, oid, null);
    }

    public static ApduCommand activateGlobal() {
        return new ApduCommand(CLA_PROPRIETARY, 0x44, 0x00, 0x01, null, null);
    }

    public static ApduCommand activateGlobalOneTime() {
        return new ApduCommand(CLA_PROPRIETARY, 0x44, 0x01, 0x01, null, null);
    }

    public static ApduCommand deactivateAdfCommand(byte[] oid, boolean oneTime) {
        return new ApduCommand(CLA_PROPRIETARY, 0x04, oneTime ? 1 : 0, 0x00, oid, null);
    }

    public static ApduCommand deactivateGlobalCommand() {
        return new ApduCommand(CLA_PROPRIETARY, 0x04, 0x00, 0x01, null, null);
    }

    public static ApduCommand akeCommand(byte keyReference) {
        return new ApduCommand(CLA_PROPRIETARY, 0x86, 0x00, keyReference, null, 256);
    }

    public static ApduCommand generalAuthenticateEcc(byte keyReference) {
        return new ApduCommand(CLA, 0x87, 0x00, keyReference, null, 256);
    }

    public static ApduCommand generalAuthenticateEccTerminalMode(byte keyReference) {
        return new ApduCommand(CLA, 0x87, 0x01, keyReference, null, 256);
    }

    public static ApduCommand clearFileSystemCommand() {
        return new ApduCommand(CLA_PROPRIETARY, 0x0E, 0x00, 0x00, null, null);
    }

    public static ApduCommand initializeFileSystemCommand(byte[] data) {
        return new ApduCommand(CLA_PROPRIETARY, 0x0C, 0x00, 0x00, data, null);
    }

    private static byte[] concatenate(byte[][] parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
