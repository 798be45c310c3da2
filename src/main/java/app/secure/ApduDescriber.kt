/*
 * Turns smart-card APDU commands and responses into short readable text, either from raw bytes or
 * from already parsed objects, and sends nothing. Byte input is parsed first and then passed to
 * the parsed-object entry points. Those entry points wrap the private formatters, so any exception
 * becomes a fallback string. formatCommand builds reference commands with SeosApduFactory and
 * compares their headers with the incoming command, returning on the first match. Helpers parse
 * authentication templates, single TLV objects or OID lists from the command data to add detail,
 * and all label and format text comes from MessageStrings decoding calls.
 */
package app.secure

import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject
import com.assaabloy.seos.access.domain.SeosTag
import com.assaabloy.seos.access.internal.crypto.AuthenticationTemplate
import com.assaabloy.seos.access.internal.util.BitOperation
import com.assaabloy.seos.access.util.SeosConstants

import java.io.IOException
import java.util.Arrays

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.slf4j.Logger
import org.slf4j.LoggerFactory

// Builds descriptions of APDU commands and responses. It only parses bytes;
// nothing is sent from here. Failures while describing are caught and a
// fallback text is returned instead of an exception.
@Suppress("unused")
object ApduDescriber {

    /**
     * Compared with the first data byte of a get-data command after Byte.toInt() sign extension,
     * so only a first byte of exactly 0x5C (92) matches. That branch then skips two bytes before
     * printing the rest in hex.
     */
    private const val PRIMARY_TAG = 0x5C

    /**
     * Second tag checked in the get-data branch; when the first data byte is 0x4D (77), only that
     * one byte is skipped before the rest is printed in hex.
     */
    private const val SECONDARY_TAG = 0x4D

    /**
     * Key argument passed to every factory builder below that takes one; the commands built with
     * it are only compared by header.
     */
    private const val keyId: Byte = 1

    /**
     * Passed to the ADF select builders only to build reference commands; matchesHeader compares
     * copies made with copyWithoutData, not these commands as built.
     */
    private val adfNames: Array<ByteArray> = emptyArray()

    /**
     * OID argument for the remove, activate and deactivate reference builders, used the same way
     * as adfNames.
     */
    private val applicationOid: Oid = Oid(byteArrayOf())

    private val log: Logger =
        LoggerFactory.getLogger(ApduDescriber::class.java)!!

    /**
     * Only ApduCommand.parse can throw into this catch, because describeParsedCommand catches its
     * own exceptions.
     */
    @JvmStatic
    fun describeCommandBytes(bytes: ByteArray): String {
        return try {
            val command: ApduCommand = ApduCommand.parse(bytes)
            describeParsedCommand(command)
        } catch (e: Exception) {
            HexUtils.toHex(bytes)
            // The fallback joins decoded text, the exception's simple name and the hex of the
            // original bytes, so a malformed buffer is still shown in full.
            MessageStrings.decodeKeyed("", '_', '\u0002') + e.simpleNameOf() +
                    MessageStrings.decodeKeyed("", '\u0094', '\u0002') + HexUtils.toHex(bytes) +
                    MessageStrings.decodeKeyed("", '\u0086', '\u0004')
        }
    }

    /**
     * Catches anything formatCommand throws, including index errors from cutting short template
     * contents or copying a too-short get-data payload, and returns decoded text with the
     * exception name and the command's hex.
     */
    @JvmStatic
    fun describeParsedCommand(command: ApduCommand): String {
        return try {
            formatCommand(command)
        } catch (e: Exception) {
            command.toHexString()
            MessageStrings.decodeKeyed("", '\u00d5', '\u0005') + e.simpleNameOf() +
                    MessageStrings.decodeTableKeyed("", '\u0005', '\u00f5', '\u0002') + command.toHexString() +
                    MessageStrings.decodeKeyed("", '\u00f2', '\u0004')
        }
    }

    /**
     * Only the ApduResult constructor can throw into this catch, because describeParsedResponse
     * handles its own exceptions.
     */
    @JvmStatic
    fun describeResponseBytes(bytes: ByteArray): String {
        return try {
            val result: ApduResult = ApduResult(bytes)
            describeParsedResponse(result)
        } catch (e: Exception) {
            HexUtils.toHex(bytes)
            MessageStrings.decodeKeyed("", '0', '\u0004') + e.simpleNameOf() +
                    MessageStrings.decodeKeyed("", 'i', '\u0002') + HexUtils.toHex(bytes) +
                    MessageStrings.decodeTableKeyed("", ';', '\u00b8', '\u0001')
        }
    }

    @JvmStatic
    fun describeParsedResponse(result: ApduResult): String {
        return try {
            formatResult(result)
        } catch (e: Exception) {
            // Unlike the other fallbacks, this text carries only the exception name and not the
            // response bytes.
            MessageStrings.decodeTableKeyed("", '\u00dd', '\u000f', '\u0000') + e.simpleNameOf() +
                    MessageStrings.decodeKeyed("", 'H', '\u0003')
        }
    }

    private fun formatResult(result: ApduResult): String {
        // The data part is empty when the response has no data; otherwise the payload size fills
        // the format, so a 12-byte payload formats the number 12.
        val data: String = if (result.hasData()) {
            String.format(MessageStrings.decodeKeyed("", '\u0084', '\u0005'), result.data().size)
        } else {
            ""
        }
        val statusWord: String = result.status().toString()
        // The status name is cut from StatusWord.toString() between the first matches of two
        // decoded markers. If either marker is missing, indexOf gives -1, and if the end comes
        // before the start, substring throws; describeParsedResponse then returns its fallback.
        val start = statusWord.indexOf(MessageStrings.decodeTableKeyed("", '\u0011', '1', '\u0002'))
        val end = statusWord.indexOf(MessageStrings.decodeKeyed("", '\u00f6', '\u0001'))
        // The replace calls tidy the extracted text: two decoded pieces are removed and a third is
        // swapped for another.
        val statusName = statusWord.substring(start, end)
            .replace(MessageStrings.decodeTableKeyed("", '\u00f3', '\u009b', '\u0002'), "")
            .replace(MessageStrings.decodeKeyed("", 'L', '\u0003'), "")
            .replace(
                MessageStrings.decodeTableKeyed("", 'o', '\n', '\u0002'),
                MessageStrings.decodeKeyed("", '\u0080', '\u0005')
            )

        // The output order is the status name, a decoded separator, the status word hex, another
        // separator and then the optional data-size part.
        return statusName + MessageStrings.decodeTableKeyed("", '\u00df', '\u00da', '\u0001') +
                result.status().toHexString() + MessageStrings.decodeKeyed("", ']', '\u0003') + data
    }

    private fun formatCommand(command: ApduCommand): String {
        // There are four flag texts: secure messaging with chaining, chaining alone, secure
        // messaging alone, and neither. The combined case must be tested first, or a command with
        // both would be reported with only one flag.
        val flags: String
        if (command.usesSecureMessaging() && command.isChained()) {
            flags = MessageStrings.decodeTableKeyed("", '\u001d', '>', '\u0001')
        } else if (command.isChained()) {
            flags = MessageStrings.decodeKeyed("", '-', '\u0005')
        } else if (command.usesSecureMessaging()) {
            flags = MessageStrings.decodeKeyed("", '\u00c7', '\u0000')
        } else {
            flags = ""
        }

        // The references are checked in turn and the first match returns. matchesHeader falls back
        // to the first three header bytes, so a command sharing those bytes with an earlier
        // reference is described by that earlier branch. Reordering the branches therefore changes
        // the output.
        val applet: ApduCommand =
            SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())
        // An applet select prints the raw command data in hex.
        if (matchesHeader(applet, command)) {
            return flags + MessageStrings.decodeKeyed("", '7', '\u0005') + HexUtils.toHex(command.data)
        }

        val adf: ApduCommand = SeosApduFactory.selectAdfCommand(keyId, adfNames)
        // ADF select data is decoded by describeTlvs into dotted OIDs.
        if (matchesHeader(adf, command)) {
            return flags + MessageStrings.decodeTableKeyed("", 'o', 'T', '\u0001') + describeTlvs(command.data)
        }

        val adfs: ApduCommand = SeosApduFactory.listAdfCommand(false, false)
        if (matchesHeader(adfs, command)) {
            // Reads header index 3, the fourth header byte, and tests its bits 0 and 1 with
            // BitOperation.isBitSet. Both set, only bit 0, only bit 1 and neither give four
            // different suffixes, and the last one is empty.
            val p1: Byte = command.header.get(3)
            val cont = if (BitOperation.isBitSet(p1, 0) && BitOperation.isBitSet(p1, 1)) {
                MessageStrings.decodeKeyed("", '\u00ad', '\u0001')
            } else if (BitOperation.isBitSet(p1, 0)) {
                MessageStrings.decodeKeyed("", 'D', '\u0005')
            } else if (BitOperation.isBitSet(p1, 1)) {
                MessageStrings.decodeTableKeyed("", '\u00a6', 'L', '\u0000')
            } else {
                ""
            }
            return flags + MessageStrings.decodeKeyed("", '\u00c6', '\u0000') + cont
        }

        val globalResponse: ApduCommand =
            SeosApduFactory.selectGlobalAdfWithResponseCommand(keyId)
        // The fourth header byte is passed to the format along with the flags.
        if (matchesHeader(globalResponse, command)) {
            return java.lang.String.format(
                MessageStrings.decodeKeyed("", '\u001c', '\u0003'), flags, command.header.get(3)
            )
        }

        val global: ApduCommand = SeosApduFactory.selectGlobalAdfCommand()
        if (matchesHeader(global, command)) {
            return flags + MessageStrings.decodeKeyed("", '\u00c2', '\u0004')
        }

        // The data is read as an authentication template, and a challenge tag wins over a response
        // tag. A payload that is empty or cannot be parsed leaves the type empty, while the raw
        // data hex is still printed.
        val challenge: ApduCommand = SeosApduFactory.getChallengeCommand(keyId, ByteArray(0))
        if (matchesHeader(challenge, command)) {
            val template: AuthenticationTemplate? = parseTemplate(command)
            var type = ""
            if (template != null) {
                if (template.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
                    type = MessageStrings.decodeKeyed("", '@', '\u0002')
                } else if (template.containsTag(AuthenticationTemplate.RESPONSE_TAG)) {
                    type = MessageStrings.decodeKeyed("", '\u0080', '\u0001')
                }
            }
            return java.lang.String.format(
                MessageStrings.decodeTableKeyed("", 'H', '\u007f', '\u0002'),
                flags,
                type,
                command.header.get(3),
                HexUtils.toHex(command.data)
            )
        }

        val data: ApduCommand = SeosApduFactory.getDataCommand(ByteArray(0))
        if (matchesHeader(data, command)) {
            var prefix = ""
            // hasPayload guards the d[0] read, and any other first byte leaves the prefix empty.
            // With 0x5C the copy starts at index 2, so a one-byte payload calls copyOfRange(d, 2,
            // 1), which throws and ends in the describeParsedCommand fallback.
            if (hasPayload(command)) {
                val d: ByteArray = command.data
                if (d.get(0).toInt() == PRIMARY_TAG) {
                    prefix = MessageStrings.decodeTableKeyed("", '\u00da', 'Y', '\u0000') + HexUtils.toHex(
                        Arrays.copyOfRange(
                            d, 2, d.size
                        )
                    )
                } else if (d.get(0).toInt() == SECONDARY_TAG) {
                    prefix =
                        MessageStrings.decodeTableKeyed("", '\u00ce', '\u00f9', '\u0000') + HexUtils.toHex(
                            Arrays.copyOfRange(
                                d, 1, d.size
                            )
                        )
                }
            }
            return flags + MessageStrings.decodeKeyed("", '\u00f0', '\u0004') + prefix
        }

        val put: ApduCommand = SeosApduFactory.putDataCommand()
        if (matchesHeader(put, command)) {
            // formatObject returns an empty string when no TLV object can be read, and the
            // separator is then left out as well.
            val detail: String = formatObject(command)
            val suffix = if (detail.isNotEmpty()) {
                MessageStrings.decodeKeyed("", '\t', '\u0003') + detail
            } else {
                ""
            }
            return flags + MessageStrings.decodeKeyed("", '\u00e7', '\u0003') + suffix
        }

        val amr: ApduCommand = SeosApduFactory.amrCommand()
        if (matchesHeader(amr, command)) {
            // The AMR command is shown as a label followed by its raw data hex.
            return flags + MessageStrings.decodeKeyed("", '\u00fe', '\u0004') + HexUtils.toHex(command.data)
        }

        val remove: ApduCommand = SeosApduFactory.removeApplicationCommand(applicationOid)
        if (matchesHeader(remove, command)) {
            // Removal data is decoded by describeTlvs into dotted OIDs, as for ADF select.
            return flags + MessageStrings.decodeKeyed("", '\u0019', '\u0003') + describeTlvs(command.data)
        }

        val more: ApduCommand = SeosApduFactory.getResponseCommand(StatusWord.BYTES_REMAINING)
        if (matchesHeader(more, command)) {
            var expected: String = ""
            // le is nullable, so the expected length is shown only when the command carries one.
            if (command.le != null) {
                expected = String.format(MessageStrings.decodeKeyed("", '\u008a', '\u0002'), command.le)
            }
            return flags + MessageStrings.decodeKeyed("", '\u008a', '\u0003') + expected
        }

        val activateAdf: ApduCommand =
            SeosApduFactory.activateAdfCommand(applicationOid.seosData(), false)
        // Activation and deactivation use matchesSameHeader, so the whole header must equal the
        // reference, not just its first three bytes.
        if (matchesSameHeader(activateAdf, command)) {
            return flags + MessageStrings.decodeTableKeyed("", '\u00e8', 'p', '\u0000') + describeTlvs(command.data)
        }

        val activateGlobal: ApduCommand = SeosApduFactory.activateGlobal()
        if (matchesSameHeader(activateGlobal, command)) {
            return flags + MessageStrings.decodeTableKeyed("", '\u000e', '`', '\u0003')
        }

        val activateOnce: ApduCommand = SeosApduFactory.activateGlobalOneTime()
        if (matchesSameHeader(activateOnce, command)) {
            return flags + MessageStrings.decodeKeyed("", 'p', '\u0001')
        }

        val deactivateAdf: ApduCommand =
            SeosApduFactory.deactivateAdfCommand(applicationOid.seosData(), false)
        if (matchesSameHeader(deactivateAdf, command)) {
            return flags + MessageStrings.decodeTableKeyed("", '\u00ea', '\u00c3', '\u0000') + describeTlvs(command.data)
        }

        val deactivateGlobal: ApduCommand = SeosApduFactory.deactivateGlobalCommand()
        if (matchesSameHeader(deactivateGlobal, command)) {
            return flags + MessageStrings.decodeKeyed("", '\u00c7', '\u0001')
        }

        val ake: ApduCommand = SeosApduFactory.akeCommand(keyId)
        if (matchesHeader(ake, command)) {
            val template: AuthenticationTemplate? = parseTemplate(command)
            var data: String = ""
            // Both the 0xA0 tag and the challenge tag must be present. Each content is cut to its
            // first 16 hex characters, which is 8 bytes. Content shorter than 8 bytes makes
            // substring throw, and the command then ends in the describeParsedCommand fallback.
            if (template != null && template.containsTag(SeosTag(0xA0)) && template.containsTag(
                    AuthenticationTemplate.CHALLENGE_TAG
                )
            ) {
                data =
                    (MessageStrings.decodeTableKeyed("", '\u0004', '\u00cf', '\u0002') +
                            HexUtils.toHex(template.getContent(SeosTag(0xA0)))
                                .substring(0, 16) +
                            MessageStrings.decodeKeyed("", '`', '\u0005') + HexUtils.toHex(
                        template.getContent(AuthenticationTemplate.CHALLENGE_TAG)
                    )
                        .substring(0, 16) +
                            MessageStrings.decodeKeyed("", '`', '\u0005'))
            }
            return java.lang.String.format(
                MessageStrings.decodeKeyed("", '\u00a8', '\u0005'), flags, data, command.header.get(3)
            )
        }

        val eccAuth: ApduCommand = SeosApduFactory.generalAuthenticateEcc(keyId)
        if (matchesHeader(eccAuth, command)) {
            val template: AuthenticationTemplate? = parseTemplate(command)
            var data: String = ""
            if (template != null) {
                // Challenge content is preferred over an encrypted certificate. Either one is cut
                // to 16 hex characters (8 bytes), with the same exception path for shorter
                // content.
                if (template.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
                    data = MessageStrings.decodeTableKeyed("", 'f', '\u00ee', '\u0001') + HexUtils.toHex(
                        template.getContent(
                            AuthenticationTemplate.CHALLENGE_TAG
                        )
                    )
                        .substring(0, 16) + MessageStrings.decodeKeyed("", 'z', '\u0004')
                } else if (template.containsTag(AuthenticationTemplate.ENCRYPTED_CERTIFICATE)) {
                    data = MessageStrings.decodeTableKeyed("", '\u00a8', '\u0091', '\u0002') + HexUtils.toHex(
                        template.getContent(
                            AuthenticationTemplate.ENCRYPTED_CERTIFICATE
                        )
                    )
                        .substring(0, 16) + MessageStrings.decodeTableKeyed("", '>', '\u0016', '\u0001')
                }
            }
            return java.lang.String.format(
                MessageStrings.decodeKeyed("", ';', '\u0005'),
                flags,
                data,
                command.header.get(3)
            )
        }

        val eccTerminalAuth: ApduCommand =
            SeosApduFactory.generalAuthenticateEccTerminalMode(keyId)
        if (matchesHeader(eccTerminalAuth, command)) {
            val template: AuthenticationTemplate? = parseTemplate(command)
            var data: String = ""
            if (template != null) {
                // The whole data hex is compared with one decoded value before any tag is checked.
                // This test runs only when the data also parsed as a template.
                if (MessageStrings.decodeKeyed("", '\u00b5', '\u0001') == HexUtils.toHex(command.data)) {
                    data = MessageStrings.decodeKeyed("", '5', '\u0001')
                } else if (template.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
                    data = MessageStrings.decodeKeyed("", '\u0080', '\u0003') + HexUtils.toHex(
                        template.getContent(
                            AuthenticationTemplate.CHALLENGE_TAG
                        )
                    )
                        .substring(0, 16) + MessageStrings.decodeKeyed("", '\u0015', '\u0005')
                } else if (template.containsTag(AuthenticationTemplate.ENCRYPTED_CERTIFICATE)) {
                    data = MessageStrings.decodeKeyed("", '\u0087', '\u0005') + HexUtils.toHex(
                        template.getContent(
                            AuthenticationTemplate.ENCRYPTED_CERTIFICATE
                        )
                    )
                        .substring(0, 16) + MessageStrings.decodeKeyed("", '\u00b9', '\u0005')
                }
            }
            return java.lang.String.format(
                MessageStrings.decodeKeyed("", 's', '\u0000'),
                flags,
                data,
                command.header.get(3)
            )
        }

        val adminSelect: ApduCommand = SeosApduFactory.adminSelectAdfCommand(adfNames)
        if (matchesHeader(adminSelect, command)) {
            // Admin select data goes through describeTlvs like the other ADF branches.
            return flags + MessageStrings.decodeTableKeyed("", '\u00e7', 'Y', '\u0001') + describeTlvs(command.data)
        }

        val clear: ApduCommand = SeosApduFactory.clearFileSystemCommand()
        if (matchesHeader(clear, command)) {
            return flags + MessageStrings.decodeKeyed("", '`', '\u0000')
        }

        val init: ApduCommand = SeosApduFactory.initializeFileSystemCommand(ByteArray(0))
        if (matchesHeader(init, command)) {
            // Initialization prints its raw data hex after the label.
            return flags + MessageStrings.decodeTableKeyed("", '\u00c0', '\u000e', '\u0000') + HexUtils.toHex(command.data)
        }

        // A command that matches no reference falls through to a generic label followed by the
        // full command hex.
        return flags + MessageStrings.decodeKeyed("", '\u0080', '\u0000') + command.toHexString()
    }

    /**
     * Returns null for missing data, empty data or any parse exception, so callers treat all three
     * cases the same and simply leave out the detail.
     */
    private fun parseTemplate(command: ApduCommand): AuthenticationTemplate? {
        if (hasPayload(command)) {
            try {
                return AuthenticationTemplate.parse(command.data)
            } catch (e: Exception) {
                // Not a recognizable template; callers fall back to other
                // detail rather than reporting a parsing failure.
            }
        }
        return null
    }

    private fun formatObject(command: ApduCommand): String {
        // A readable object is shown as its tag value and its data hex; null from readSeosObject
        // gives an empty string.
        val `object`: SeosObject? = readSeosObject(command)
        if (`object` != null) {
            return String.format(
                MessageStrings.decodeTableKeyed("", '\t', '\u001a', '\u0003'),
                `object`.seosTag().tag(),
                HexUtils.toHex(`object`.seosData())
            )
        }
        return ""
    }

    /**
     * Reads only the first TLV object and ignores any trailing bytes. Only IOException is caught,
     * so other exceptions go up to describeParsedCommand.
     */
    private fun readSeosObject(command: ApduCommand): SeosObject? {
        if (hasPayload(command)) {
            try {
                val ois: SeosInputStream = SeosInputStream(command.data)
                val result: SeosObject = ois.readObject()
                return result
            } catch (e: IOException) {
                // Data did not start with a valid TLV triplet.
            }
        }
        return null
    }

    /* Checks carrying data or not */
    private fun hasPayload(command: ApduCommand): Boolean {
        // Returns false for both null and zero-length data.
        return command.data != null && command.data.size != 0
    }

    /* Compare command header without Le and Data */
    private fun matchesHeader(
        referenceApdu: ApduCommand, commandToMatch: ApduCommand
    ): Boolean {
        // Copy of the reference without data, with the secure messaging
        // indication and chained bit of the command to match
        val referenceWithoutData: ApduCommand = referenceApdu.copyWithoutData(
            commandToMatch.usesSecureMessaging(), commandToMatch.isChained()
        )
        // Headers are compared with contentEquals, so the arrays are compared by value and not by
        // identity.
        val headerOfReferenceWithoutData: ByteArray = referenceWithoutData.header
        val expectedHeader: ByteArray = commandToMatch.header
        // Full header equality is tried first; otherwise the first three bytes decide, so commands
        // that differ only from the fourth header byte on still match. Arrays.copyOf pads a header
        // shorter than three bytes with zeros.
        if (expectedHeader.contentEquals(headerOfReferenceWithoutData)) {
            // Complete header matches
            return true
        } else {
            // Only CLA, INS and P1 (the first three bytes of the header);
            // remaining part of the header does not need to match.
            val sizeHeader = 3
            val referenceCommandStart: ByteArray =
                Arrays.copyOf(headerOfReferenceWithoutData, sizeHeader)
            val commandStart: ByteArray = Arrays.copyOf(expectedHeader, sizeHeader)
            return referenceCommandStart.contentEquals(commandStart)
        }
    }

    /* Compare the complete command header of the reference without data */
    private fun matchesSameHeader(
        command: ApduCommand,
        referenceApdu: ApduCommand
    ): Boolean {
        // Copy without data, with the secure messaging indication and
        // chained bit of the command to match
        val referenceWithoutData: ApduCommand = command.copyWithoutData(
            referenceApdu.usesSecureMessaging(), referenceApdu.isChained()
        )
        // The first parameter is the factory-built reference, and the second is the command being
        // described. The described command's secure-messaging and chaining flags are copied onto
        // the reference, and then the full headers must be equal.
        val headerReference: ByteArray = referenceWithoutData.header
        val expectedHeader: ByteArray = referenceApdu.header
        return expectedHeader.contentEquals(headerReference)
    }

    private fun oidToString(oid: Oid): String {
        // Re-encodes the OID as TLV bytes and lets BouncyCastle's ASN1ObjectIdentifier parse them;
        // its id is the dotted-decimal form, such as 1.2.840.
        val asnOid: ASN1ObjectIdentifier =
            ASN1ObjectIdentifier.getInstance(oid.tlvEncode())
        return asnOid.id
    }

    private fun describeTlvs(b: ByteArray): String {
        return try {
            val `is`: SeosInputStream = SeosInputStream(b)

            // Reads objects until readObject returns null. OIDs become dotted strings joined by a
            // decoded separator, and every other object type is dropped from the result.
            generateSequence { `is`.readObject() }
                .mapNotNull { root: SeosObject ->
                    if (root is Oid) {
                        oidToString(root)
                    } else {
                        // Objects other than OIDs are skipped; the message is built but not logged
                        log
                        StringBuilder(MessageStrings.decodeKeyed("", '\u0007', '\u0000')).append(root.simpleNameOf())
                        null
                    }
                }
                .joinToString(MessageStrings.decodeKeyed("", '\u00de', '\u0004'))
        } catch (e: IOException) {
            // An IOException at any point discards the OIDs already read and returns this single
            // decoded label instead.
            MessageStrings.decodeKeyed("", 'L', '\u0003')
        }
    }
}
