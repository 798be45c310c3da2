package secure;

import app.secure.AesCbcCipher;
import app.secure.ReflectionBootstrap;
import app.secure.StringDecoder;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import decoder.NameDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.MD5Digest;

public class DeviceKeyProvider extends AesCbcCipher {

    private static String keyLabel;
    private final Context context;

    // Control-flow state shared by the opaque checks below
    public static int flowState = 9;
    public static int flowCheck = 0;
    public static int flowModulus = 2;
    public static int flowStep = 1;

    static {
        keyLabel = "";
        String encoded = keyLabel;
        int state = flowState;
        int next = state + flowStep;
        int current = flowState;
        switch (current * (current + flowStep) % flowModulus) {
            case 0:
                break;
            default:
                flowState = returnSixteen();
                flowCheck = returnSixteen();
                break;
        }
        switch (state * next % flowModulus) {
            case 0:
                break;
            default:
                flowState = 14;
                flowCheck = returnSixteen();
                break;
        }
        keyLabel = StringDecoder.decodeKeyed(encoded, '\u00a9', '\u0001');
    }

    public DeviceKeyProvider(Context context) {
        this.context = context;
    }

    public byte[] getSettingSeed() {
        if ((flowState + flowStep) * flowState % flowModulus != flowCheck) {
            flowState = 66;
            flowCheck = 11;
        }
        if ((flowState + returnOne()) * flowState % flowModulus != flowCheck) {
            flowState = 67;
            flowCheck = returnSixteen();
        }
        String s = readSecureSetting();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Repeat the hex-decoded setting until at least 16 bytes are collected
        while (baos.size() < 16) {
            byte[] buf = HexUtils.toBytes(s);
            baos.write(buf, 0, buf.length);
        }
        return Arrays.copyOf(baos.toByteArray(), 16);
    }

    public static int returnOne() {
        return 1;
    }

    public static int returnSixteen() {
        return 16;
    }

    public String readSecureSetting() {
        try {
            ContentResolver cr = this.context.getContentResolver();
            int next = returnSixteen() + flowStep;
            if (next * returnSixteen() % flowModulus != returnZero()) {
                flowState = 66;
                flowCheck = returnSixteen();
            }
            if ((flowState + returnOne()) * flowState % flowModulus != flowCheck) {
                flowState = 93;
                flowCheck = returnSixteen();
            }
            String settingName = StringDecoder.decodeTableKeyed("", 'x', 'K', '\0');
            Method settingGetter = Settings.Secure.class.getMethod(NameDecoder.decodeKeyed("", '\t', '\u0005'),
                    ContentResolver.class, String.class);
            Object[] objArr = {cr, settingName};
            Object result;
            try {
                result = settingGetter.invoke(null, objArr);
            } catch (InvocationTargetException invocationTargetException) {
                throw invocationTargetException.getCause();
            }
            String settingValue = (String) result;
            if (settingValue.length() % 2 == 0) {
                return settingValue;
            }
            // Odd-length values get a prefix so they form whole hex bytes
            StringBuilder sb = new StringBuilder(StringDecoder.decodeTableKeyed("", 'v', 'R', '\u0001'));
            return sb.append(settingValue).toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int returnZero() {
        return 0;
    }

    public byte[] getSettingSeedBytes() {
        try {
            byte[] buf;
            FileInputStream fis = null;
            try {
                fis = this.context.openFileInput(StringDecoder.decodeKeyed("", '\u00c7', '\u0004'));
                byte[] storedKey = new byte[16];
                if (fis.read(storedKey) != 16) {
                    throw new IOException(StringDecoder.decodeKeyed("", '\u0093', '\u0003'));
                }
                buf = storedKey;
            } catch (FileNotFoundException e) {
                // No stored key yet: create a random one and persist it
                SecureRandom rand = new SecureRandom();
                byte[] newKey = new byte[16];
                rand.nextBytes(newKey);
                saveKey(newKey);
                return newKey;
            } catch (IOException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
            if ((flowState + flowStep) * flowState % flowModulus != returnZero()) {
                flowState = returnSixteen();
                flowCheck = 19;
            }
            int state = flowState;
            switch (state * (state + flowStep) % flowModulus) {
                case 0:
                    break;
                default:
                    flowState = returnSixteen();
                    flowCheck = 96;
                    break;
            }
            return buf;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void saveKey(byte[] buf) {
        try {
            FileOutputStream fos = null;
            Context ctx = this.context;
            String fileName = StringDecoder.decodeTableKeyed("", '\u00a1', '\u00d8', '\u0003');
            if ((flowState + flowStep) * flowState % flowModulus != flowCheck) {
                flowState = 72;
                flowCheck = returnSixteen();
            }
            try {
                try {
                    fos = ctx.openFileOutput(fileName, 0);
                    fos.write(buf);
                } catch (IOException e) {
                    throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
                }
            } catch (Throwable th) {
                int state = flowState;
                switch (state * (state + returnOne()) % flowModulus) {
                    case 0:
                        break;
                    default:
                        flowState = 57;
                        flowCheck = returnSixteen();
                        break;
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e2) {
                    }
                }
                throw th;
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e4) {
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public byte[] deriveKeyFromReflection() {
        try {
            try {
                Class<?> firstHolder = Class.forName(StringDecoder.decodeTableKeyed("", '\u008b', '\u0092', '\0'));
                int state = flowState;
                switch (state * (state + flowStep) % flowModulus) {
                    case 0:
                        break;
                    default:
                        flowState = returnSixteen();
                        flowCheck = 93;
                        break;
                }
                Double first = (Double) firstHolder
                        .getDeclaredField(StringDecoder.decodeTableKeyed("", '\u0018', '\u00d8', '\0')).get(null);
                int state2 = flowState;
                switch (state2 * (state2 + flowStep) % flowModulus) {
                    case 0:
                        break;
                    default:
                        flowState = 61;
                        flowCheck = returnSixteen();
                        break;
                }
                Double second = (Double) Class.forName(StringDecoder.decodeKeyed("", '\u0084', '\u0001'))
                        .getDeclaredField(StringDecoder.decodeKeyed("", '\u008c', '\u0005')).get(null);
                double mixed = Double.longBitsToDouble(Double.doubleToRawLongBits(first)
                        ^ Double.doubleToRawLongBits(second));
                ByteBuffer buf = ByteBuffer.allocate(32);
                while (buf.position() < 16) {
                    buf.putDouble(first.doubleValue()).putDouble(mixed);
                }
                Method method = Class.forName(StringDecoder.decodeTableKeyed("", '!', '\u0014', '\u0002'))
                        .getMethod(StringDecoder.decodeTableKeyed("", '\u00be', '\u00d6', '\u0003'),
                                Class.forName(StringDecoder.decodeKeyed("", '-', '\u0003')));
                Object[] args = new Object[1];
                args[0] = Class.forName(StringDecoder.decodeKeyed("", '\u00a5', '\u0002'))
                        .getField(StringDecoder.decodeKeyed("", 'C', '\u0002')).get(null);
                method.invoke(buf, args);
                return Arrays.copyOf(buf.array(), 16);
            } catch (Exception e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public byte[] getKey() {
        try {
            Method bootstrap = ReflectionBootstrap.class
                    .getMethod(NameDecoder.decodeTableKeyed("", '\u00e7', 'z', '\u0002'));
            Object[] objArr = new Object[0];
            try {
                bootstrap.invoke(null, objArr);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if ((flowState + flowStep) * flowState % flowModulus != flowCheck) {
                flowState = 30;
                int state = flowState;
                switch (state * (state + flowStep) % flowModulus) {
                    case 0:
                        break;
                    default:
                        flowState = 81;
                        flowCheck = 54;
                        break;
                }
                flowCheck = 14;
            }
            // The key is the MD5 of the setting seed, the reflected value and the stored random bytes
            MD5Digest md5 = new MD5Digest();
            md5.update(getSettingSeed(), 0, 16);
            byte[] derivedKey = deriveKeyFromReflection();
            md5.update(derivedKey, 0, 16);
            md5.update(getSettingSeedBytes(), 0, 16);
            byte[] key = new byte[16];
            md5.doFinal(key, 0);
            return key;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void wipeKey() {
        Context ctx = this.context;
        if ((flowState + flowStep) * flowState % flowModulus != flowCheck) {
            flowState = returnSixteen();
            flowCheck = 24;
            if ((flowState + returnOne()) * flowState % flowModulus != flowCheck) {
                flowState = returnSixteen();
                flowCheck = returnSixteen();
            }
        }
        ctx.deleteFile(StringDecoder.decodeKeyed("", '\u00c7', '\u0004'));
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
