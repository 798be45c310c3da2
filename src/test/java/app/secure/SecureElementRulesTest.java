/*
 * Checks the secure element's rules against fixed inputs and reference results. A status word
 * other than success must come back inside the thrown exception, and the key list answer must
 * parse into a map of OIDs to metadata. The card's ECDH and SHA-256 must agree with Bouncy Castle,
 * and a connection whose card has gone must be left closed, both when a session cannot open and
 * when a wrapped session is closed. The tests share no state; the connection test builds its fakes
 * with dynamic proxies over a one-element flag array.
 */
package app.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnectionException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.security.SecureRandom;
import java.util.Map;

import javacard.security.KeyAgreement;
import javacard.security.MessageDigest;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;
import org.junit.Test;

/**
 * The rules the secure element rests on: status checks, the key list's TLV, the card's crypto, and the connection being
 * released when a session fails or ends.
 */
public class SecureElementRulesTest {

    @Test
    public void failedStatusIsRaisedWithItsStatusWord() {
        // Only the status word differs between this check and the next: FILE_NOT_FOUND must raise
        // a SecureElementException that carries the same StatusWord.
        SecureElementException e = assertThrows(SecureElementException.class, () -> CommandResultChecker.checkResult(
                Commands.listAdf(true, false).result(new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes())), "list"));
        assertEquals(StatusWord.FILE_NOT_FOUND, e.getStatusWord());
        // With NO_ERROR the same check must return normally; an exception here fails the test.
        CommandResultChecker.checkResult(
                Commands.listAdf(true, false).result(new ApduResult(StatusWord.NO_ERROR.toBytes())), "list");
    }

    @Test
    public void keyListGivesEachOidWithItsMetadata() {
        // 06 03 2B0601 (OID), E0 0A: 80 03 "key", 81 03 "url"; 06 01 2A (OID without metadata); 90 00
        byte[] answer = HexUtils.toBytes("06032B0601E00A80036B6579810375726C06012A9000");
        // The listAdf result parses the response data into a map keyed by OID, and both OIDs
        // appear, including the one with no metadata, so the size is 2.
        Map<Oid, Metadata> keys = Commands.listAdf(true, false).result(new ApduResult(answer)).responseData();
        assertEquals(2, keys.size());
        // The test takes the first entry as the one with metadata, so it relies on the map
        // iterating in the order the answer lists the OIDs.
        Metadata first = keys.values().iterator().next();
        assertEquals("key", first.getExternalId());
        assertEquals("url", first.getReadbackUrl());
    }

    @Test
    public void ecdhMatchesBouncyCastleOnEachCurveSize() {
        // Both curve sizes run the same steps, so the card's code is checked with 32-byte and
        // 48-byte field elements.
        for (String name : new String[] {"secp256r1", "secp384r1"}) {
            X9ECParameters curve = SECNamedCurves.getByName(name);
            ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
            AsymmetricCipherKeyPair ours = generator.generateKeyPair();
            AsymmetricCipherKeyPair theirs = generator.generateKeyPair();
            ECDHBasicAgreement expected = new ECDHBasicAgreement();
            expected.init(ours.getPrivate());
            // The reference secret is the x coordinate of the shared point padded to the field
            // size, 32 bytes for secp256r1 and 48 for secp384r1, with leading zero bytes kept so
            // the lengths always match.
            byte[] secret = BigIntegers.asUnsignedByteArray(expected.getFieldSize(),
                    expected.calculateAgreement(theirs.getPublic()));
            // The peer's public key goes to the card as an uncompressed point, 04 followed by X
            // and Y: 65 bytes on secp256r1 and 97 on secp384r1.
            byte[] theirPoint = ((ECPublicKeyParameters) theirs.getPublic()).getQ().getEncoded(false);

            EcdhKeyAgreement plain = new EcdhKeyAgreement(KeyAgreement.ALG_EC_SVDP_DH_PLAIN);
            plain.init(new EcPrivateKeyImpl((ECPrivateKeyParameters) ours.getPrivate()));
            byte[] out = new byte[secret.length];
            // The plain variant must report the secret's full length and write exactly the
            // reference bytes.
            assertEquals(secret.length, plain.generateSecret(theirPoint, (short) 0, (short) theirPoint.length, out, (short) 0));
            assertArrayEquals(secret, out);

            EcdhKeyAgreement hashed = new EcdhKeyAgreement(KeyAgreement.ALG_EC_SVDP_DH);
            hashed.init(new EcPrivateKeyImpl((ECPrivateKeyParameters) ours.getPrivate()));
            // The hashed variant's expected output is SHA-1 of the same plain secret, which is 20
            // bytes whatever the curve size.
            byte[] sha1 = new byte[20];
            SHA1Digest digest = new SHA1Digest();
            digest.update(secret, 0, secret.length);
            digest.doFinal(sha1, 0);
            byte[] outHashed = new byte[20];
            hashed.generateSecret(theirPoint, (short) 0, (short) theirPoint.length, outHashed, (short) 0);
            assertArrayEquals(sha1, outHashed);
        }
    }

    /** A connection that opens and closes, and whose card is gone: every other call fails with an I/O error. */
    private static SecureElementConnection cardGone(boolean[] open) {
        // The flag lives in the caller's array, so the test can see open and close calls made
        // inside the code under test.
        return (SecureElementConnection) Proxy.newProxyInstance(SecureElementConnection.class.getClassLoader(),
                new Class<?>[] {SecureElementConnection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "open": open[0] = true; return null;
                        case "close": open[0] = false; return null;
                        case "isConnectionOpen": return open[0];
                        default: throw new IOException("card gone");
                    }
                });
    }

    @Test
    public void connectionIsClosedWhenTheSessionFailsToOpenOrHasClosedItself() {
        boolean[] open = {false};
        SeosSessionHost host = new SeosSessionHost(cardGone(open));
        // Opening fails because every call other than open, close and isConnectionOpen throws, and
        // the flag must be false afterwards, so any connection the host opened was closed again.
        assertThrows(SecureElementConnectionException.class, () -> host.openSession(SessionParameters.ADMIN));
        assertFalse(open[0]);

        SecureElementConnection connection = cardGone(open);
        // The connection is opened here so the flag starts true, and the assertion below proves
        // that the wrapper's close reset it.
        connection.open();
        // Every call on this session answers false, and closing the wrapper must still close the
        // connection.
        Session closedItself = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(),
                new Class<?>[] {Session.class}, (proxy, method, args) -> false);
        new SessionWrapper(connection, closedItself).close();
        assertFalse(open[0]);
    }

    @Test
    public void digestMatchesBouncyCastle() {
        byte[] message = "abc".getBytes();
        byte[] expected = new byte[32];
        SHA256Digest digest = new SHA256Digest();
        digest.update(message, 0, message.length);
        digest.doFinal(expected, 0);
        byte[] out = new byte[32];
        // The digest runs over offset 0 and length 3 of the message, which is all of "abc", and
        // must match the 32-byte SHA-256 reference.
        new BcMessageDigest(MessageDigest.ALG_SHA_256).doFinal(message, (short) 0, (short) 3, out, (short) 0);
        assertArrayEquals(expected, out);
    }
}
