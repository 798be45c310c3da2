/*
 * Builds the command APDUs sent to the applet. Each method returns a new ApduCommand from fixed
 * CLA, INS, P1 and P2 values plus any data from the caller. Le 256 (ALL) asks for the full answer
 * where one is expected, and a null Le means no answer data is expected. OID arguments are wrapped
 * as tag-06 TLV objects, and lists of them are joined in the given order.
 */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/**
 * Builds the applet's command APDUs. ISO 7816-4 commands use CLA 00 and their ISO INS; the applet's own
 * commands use CLA 80 and are told apart by INS and P1.
 */
public final class SeosApduFactory {

    private static final int ISO = 0x00;
    private static final int PROPRIETARY = 0x80;
    private static final int INS_SELECT_ADF = 0xA5;
    private static final int INS_GENERAL_AUTHENTICATE = 0x87;
    private static final int INS_ACTIVATE = 0x44;
    private static final int INS_DEACTIVATE = 0x04;
    /**
     * Short-form Le, written as 00, asking for up to 256 bytes.
     */
    private static final int ALL = 256;

    private SeosApduFactory() {
    }

    public static ApduCommand selectAidCommand(byte[] aid) {
        // P1 04 is a selection by DF name, so this command's isSelectAid() is true; the AID
        // travels as the data.
        return new ApduCommand(ISO, 0xA4, 0x04, 0x00, aid, ALL);
    }

    /** Selects the first of the given ADFs (OID encodings) that the applet holds, for key {@code keyId}. */
    public static ApduCommand selectAdfCommand(byte keyId, byte[][] adfOids) {
        // An empty OID list gives empty data, which ApduCommand stores as none, so no Lc is sent.
        return new ApduCommand(PROPRIETARY, INS_SELECT_ADF, 0x04, keyId, oidList(adfOids), ALL);
    }

    public static ApduCommand adminSelectAdfCommand(byte[][] adfOids) {
        // Same INS as selectAdfCommand, but with P1 08 and P2 00 instead of a key id.
        return new ApduCommand(PROPRIETARY, INS_SELECT_ADF, 0x08, 0x00, oidList(adfOids), ALL);
    }

    public static ApduCommand selectGlobalAdfCommand() {
        // P1 05 with no data and no Le gives a header-only case 1 APDU.
        return new ApduCommand(PROPRIETARY, INS_SELECT_ADF, 0x05, 0x00, null, null);
    }

    public static ApduCommand selectGlobalAdfWithResponseCommand(byte keyId) {
        // P1 06 adds Le 256 and the key id in P2, so unlike selectGlobalAdfCommand this one
        // expects an answer.
        return new ApduCommand(PROPRIETARY, INS_SELECT_ADF, 0x06, keyId, null, ALL);
    }

    /** Lists the ADFs; P2 bit 0 asks for their metadata, bit 1 for inactive ones as well. */
    public static ApduCommand listAdfCommand(boolean withMetadata, boolean includeInactive) {
        // For example, metadata plus inactive ADFs gives P2 3, and neither gives P2 0.
        int p2 = (withMetadata ? 1 : 0) | (includeInactive ? 2 : 0);
        return new ApduCommand(PROPRIETARY, 0xA6, 0x00, p2, null, ALL);
    }

    public static ApduCommand getChallengeCommand(byte keyId, byte[] template) {
        // P1 00 with the template as data; the other GENERAL AUTHENTICATE builders below use P1
        // 01, 02 and 03 and send no data.
        return new ApduCommand(ISO, INS_GENERAL_AUTHENTICATE, 0x00, keyId, template, ALL);
    }

    public static ApduCommand akeCommand(byte keyId) {
        return new ApduCommand(ISO, INS_GENERAL_AUTHENTICATE, 0x01, keyId, null, ALL);
    }

    public static ApduCommand generalAuthenticateEcc(byte keyId) {
        return new ApduCommand(ISO, INS_GENERAL_AUTHENTICATE, 0x02, keyId, null, ALL);
    }

    public static ApduCommand generalAuthenticateEccTerminalMode(byte keyId) {
        return new ApduCommand(ISO, INS_GENERAL_AUTHENTICATE, 0x03, keyId, null, ALL);
    }

    /** GET DATA for the given tag list. */
    public static ApduCommand getDataCommand(byte[] tagList) {
        // P1 and P2 are fixed at 3F FF, and the tag list is the data.
        return new ApduCommand(ISO, 0xCB, 0x3F, 0xFF, tagList, ALL);
    }

    public static ApduCommand putDataCommand() {
        // No data and no Le, so this is a header-only APDU.
        return new ApduCommand(ISO, 0xDB, 0x3F, 0xFF, null, null);
    }

    public static ApduCommand amrCommand() {
        return new ApduCommand(PROPRIETARY, 0xA8, 0x00, 0x00, null, ALL);
    }

    public static ApduCommand removeApplicationCommand(Oid oid) {
        // The OID is sent TLV-encoded, with no Le.
        return new ApduCommand(PROPRIETARY, 0xE4, 0x00, 0x00, oid.tlvEncode(), null);
    }

    /** GET RESPONSE for the byte count that a 61 xx status word announced. */
    public static ApduCommand getResponseCommand(StatusWord remaining) {
        // Le is taken from SW2. For example, 61 10 gives Le 16, and 61 00 gives ALL (256).
        int count = remaining.toBytes()[1] & 0xFF;
        return new ApduCommand(ISO, 0xC0, 0x00, 0x00, null, count == 0 ? ALL : count);
    }

    public static ApduCommand activateAdfCommand(byte[] oid, boolean oneTime) {
        // P2 is 1 when oneTime is true and 0 otherwise; the raw OID is wrapped in its tag-06 TLV.
        return new ApduCommand(PROPRIETARY, INS_ACTIVATE, 0x00, oneTime ? 1 : 0, new Oid(oid).tlvEncode(), null);
    }

    public static ApduCommand activateGlobal() {
        // P1 04 addresses the global ADF instead of an OID; activateGlobalOneTime differs only in
        // P2 01.
        return new ApduCommand(PROPRIETARY, INS_ACTIVATE, 0x04, 0x00, null, null);
    }

    public static ApduCommand activateGlobalOneTime() {
        return new ApduCommand(PROPRIETARY, INS_ACTIVATE, 0x04, 0x01, null, null);
    }

    public static ApduCommand deactivateAdfCommand(byte[] oid, boolean oneTime) {
        return new ApduCommand(PROPRIETARY, INS_DEACTIVATE, 0x00, oneTime ? 1 : 0, new Oid(oid).tlvEncode(), null);
    }

    public static ApduCommand deactivateGlobalCommand() {
        // Same INS 04 as deactivateAdfCommand, with P1 04 addressing the global ADF instead of an
        // OID.
        return new ApduCommand(PROPRIETARY, INS_DEACTIVATE, 0x04, 0x00, null, null);
    }

    public static ApduCommand clearFileSystemCommand() {
        return new ApduCommand(PROPRIETARY, 0xE6, 0x00, 0x00, null, null);
    }

    public static ApduCommand initializeFileSystemCommand(byte[] key) {
        // The key bytes go straight into the data, so a null or empty key gives a header-only
        // APDU.
        return new ApduCommand(PROPRIETARY, 0xE0, 0x00, 0x00, key, null);
    }

    private static byte[] oidList(byte[][] oids) {
        FluentOutputStream out = new FluentOutputStream();
        // Each OID is TLV-encoded and appended in array order; a null array throws here.
        for (byte[] oid : oids) {
            out.write(new Oid(oid).tlvEncode());
        }
        return out.toByteArray();
    }
}
