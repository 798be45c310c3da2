package app.secure;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.security.auth.x500.X500Principal;

public class KeyPairFactory {
    public static String SUBJECT_PREFIX = "";

    static {
        SUBJECT_PREFIX = StringDecoder.decodeKeyed(SUBJECT_PREFIX, '\u0012', '\u0005');
    }

    public static byte[] generatePublicKey(Context ctx, String alias) throws NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, CertificateException {

        KeyStore keyStore = KeyStore.getInstance(StringDecoder.decodeTableKeyed("", '\u000e', '\u00e3', '\u0001'));
        keyStore.load(null);

        KeyPairGeneratorSpec.Builder kpSpecBuilder = new KeyPairGeneratorSpec.Builder(ctx).setAlias(alias).setSubject(new X500Principal(StringDecoder.decodeKeyed("", '%', '\u0003') + alias));

        KeyPairGeneratorSpec kpSpec = kpSpecBuilder.build();
        KeyPairGenerator kpGen = KeyPairGenerator.getInstance(StringDecoder.decodeKeyed("", 'a', '\u0001'), StringDecoder.decodeKeyed("", '\u0097', '\u0005'));
        kpGen.initialize(kpSpec);
        KeyPair kp = kpGen.generateKeyPair();
        return kp.getPublic().getEncoded();
    }
}
