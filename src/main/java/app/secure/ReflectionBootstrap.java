package app.secure;

import android.os.Debug;

import textutil.NameDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionBootstrap {

    private static int spareValue;
    public static int seedValue = 66;
    public static int oneValue = 1;
    public static int twoValue = 2;
    public static int zeroValue = 0;

    // Methods of this class are resolved reflectively by encoded name.
    static {
        try {
            outer:
            while (true) {
                int base = (3 + 3 * 3) % 2;
                int value;
                try {
                    Method m = ReflectionBootstrap.class.getMethod(NameDecoder.decodeName(
                            "", '\u00f4', '\u000b', '\u0003'
                    ));
                    Object result = m.invoke(null);
                    value = ((Integer) result).intValue();
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (value * (value + oneValue) % twoValue != 0) {
                    seedValue = 26;
                    try {
                        Method m = ReflectionBootstrap.class.getMethod(NameDecoder.decodeName(
                                "", '6', '\u0014', '\u0001'
                        ));
                        Object result = m.invoke(null);
                        zeroValue = ((Integer) result).intValue();
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    while (true) {
                        if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                            break;
                        }
                    }
                }
                int step = base + 1;
                inner:
                while (true) {
                    branch:
                    switch (4 * (4 + 1) % 2) {
                        case 0:
                            break;
                        case 1:
                            continue;
                        default:
                            while (true) {
                                switch ((3 + 3 * 3) % 2 + 1) {
                                    case 0:
                                        continue inner;
                                    case 1:
                                        break branch;
                                    default:
                                        continue;
                                }
                            }
                    }
                    check:
                    switch (step) {
                        case 0:
                            continue outer;
                        case 1:
                            break;
                        default:
                            while (true) {
                                int previous = seedValue;
                                int offset;
                                try {
                                    Method m = ReflectionBootstrap.class.getMethod(NameDecoder.decodeShortName(
                                            "", '\u0010', '\u0002'
                                    ));
                                    Object result = m.invoke(null);
                                    offset = ((Integer) result).intValue();
                                } catch (InvocationTargetException e) {
                                    throw e.getCause();
                                }
                                if ((previous + offset) * seedValue % twoValue != zeroValue) {
                                    try {
                                        Method m = ReflectionBootstrap.class.getMethod(NameDecoder.decodeShortName(
                                                "", '5', '\u0001'
                                        ));
                                        Object result = m.invoke(null);
                                        seedValue = ((Integer) result).intValue();
                                    } catch (InvocationTargetException e) {
                                        throw e.getCause();
                                    }
                                    zeroValue = 38;
                                }
                                switch (4 * (4 + 1) % 2) {
                                    case 0:
                                        break check;
                                    case 1:
                                        continue outer;
                                    default:
                                        continue;
                                }
                            }
                    }
                    break;
                }
                break;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static void b0444ф0444ф04440444() {
        try {
            int current = seedValue;
            if (current * (current + oneValue) % twoValue != 0) {
                seedValue = 47;
                oneValue = 60;
                int updated = seedValue;
                if (updated * (updated + oneValue) % twoValue != 0) {
                    try {
                        Method m = ReflectionBootstrap.class.getMethod(NameDecoder.decodeShortName("", '\u00f0', '\u0005'));
                        Object result = m.invoke(null);
                        seedValue = ((Integer) result).intValue();
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    try {
                        Method m = ReflectionBootstrap.class.getMethod(NameDecoder.decodeName("", 'x', '\u0086', '\u0003'));
                        Object result = m.invoke(null);
                        oneValue = ((Integer) result).intValue();
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
            Checkpoint.run();
            loop:
            while (true) {
                int check = (seedValue + oneValue) * seedValue % twoValue;
                int expected;
                try {
                    Method m = ReflectionBootstrap.class.getMethod(NameDecoder.decodeShortName("", '\u00ed', '\u0005'));
                    Object result = m.invoke(null);
                    expected = ((Integer) result).intValue();
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (check != expected) {
                    try {
                        Method m = ReflectionBootstrap.class.getMethod(NameDecoder.decodeShortName("", '\u00e7', '\u0004'));
                        Object result = m.invoke(null);
                        seedValue = ((Integer) result).intValue();
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    oneValue = 62;
                }
                branch:
                switch (4 * (4 + 1) % 2) {
                    case 0:
                        break;
                    case 1:
                        continue;
                    default:
                        while (true) {
                            switch (4 * (4 + 1) % 2) {
                                case 0:
                                    break branch;
                                case 1:
                                    continue loop;
                                default:
                                    continue;
                            }
                        }
                }
                return;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static int b0444ффф04440444() {
        return 80;
    }

    public static int bфффф04440444() {
        return 0;
    }

    private static void bфф0444ф04440444() {
        try {
            while (true) {
                if ((3 + 3 * 3) % 2 + 1 != 1) {
                    if ((3 + 3 * 3) % 2 + 1 != 1) {
                        continue;
                    }
                    int current = seedValue;
                    if (current * (current + oneValue) % twoValue != 0) {
                        seedValue = 71;
                        oneValue = 30;
                    }
                    int snapshot = seedValue;
                    int product = snapshot * (snapshot + oneValue);
                    int modulus = twoValue;
                    int recheck = seedValue;
                    if (recheck * (recheck + oneValue) % twoValue != 0) {
                        try {
                            Method m = ReflectionBootstrap.class.getMethod(NameDecoder.decodeName("", '\u00a6', '\t', '\u0001'));
                            Object result = m.invoke(null);
                            seedValue = ((Integer) result).intValue();
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        try {
                            Method m = ReflectionBootstrap.class.getMethod(NameDecoder.decodeShortName("", '\u00d9', '\u0005'));
                            Object result = m.invoke(null);
                            oneValue = ((Integer) result).intValue();
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                    if (product % modulus != 0) {
                        int spin;
                        do {
                            spin = 4 * (4 + 1) % 2;
                        } while (spin != 0 && (3 + 3 * 3) % 2 + 1 != 1);
                        seedValue = 68;
                        oneValue = 16;
                    }
                }
                return;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void checkDebugState() {
        try {
            int negativeSize = -1;
            boolean debugFlag;
            try {
                Method m = Debug.class.getMethod(NameDecoder.decodeName("", ';', 'h', '\u0001'));
                Object result = m.invoke(null);
                debugFlag = (Boolean) result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            if ((seedValue + oneValue) * seedValue % twoValue != zeroValue) {
                int current = seedValue;
                if (current * (current + oneValue) % twoValue != 0) {
                    seedValue = 52;
                    zeroValue = 5;
                }
                try {
                    Method m = ReflectionBootstrap.class.getMethod(NameDecoder.decodeShortName("", '\u00b8', '\u0005'));
                    Object result = m.invoke(null);
                    seedValue = ((Integer) result).intValue();
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                zeroValue = 34;
            }

            if (debugFlag) {
                try {
                    Method m = ReflectionBootstrap.class.getDeclaredMethod(NameDecoder.decodeShortName("", '+', '\u0001'));
                    m.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Allocating a negative-size array always throws and lands in the catch.
                try {
                    while (true) {
                        int[] probe = new int[negativeSize];
                    }
                } catch (Exception e) {
                    seedValue = 32;
                }
            } else {
                try {
                    Method m = ReflectionBootstrap.class.getDeclaredMethod(NameDecoder.decodeName("", 'j', '\u00b1', '\0'));
                    m.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }

            outer:
            while (true) {
                exit:
                {
                    while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                            case 0:
                                continue;
                            case 1:
                                break exit;
                            default:
                                break;
                        }
                        break;
                    }
                    while (true) {
                        if ((3 + 3 * 3) % 2 + 1 != 1) {
                            if ((3 + 3 * 3) % 2 + 1 != 1) {
                                continue;
                            }
                        }
                        switch (4 * (4 + 1) % 2) {
                            case 0:
                                break;
                            case 1:
                                continue outer;
                            default:
                                continue;
                        }
                        break;
                    }
                }
                return;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static int b0444044404440444ф0444() {
        return 1;
    }

    private static void bф0444фф04440444() {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
