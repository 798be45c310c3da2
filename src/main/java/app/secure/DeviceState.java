/*
 * Picks one of three shared DeviceState singletons from a flag word. The singletons are built once
 * in the static initializer, and any failure there is rethrown unchanged.
 */
package app.secure;

public abstract class DeviceState {

  public abstract int getSize();

  public abstract int getOffset(int flags);

  public abstract int getLimit(int flags);

  public abstract boolean isSupported(int flags);

  public static final DeviceState FIRST_INSTANCE;
  public static final DeviceState SECOND_INSTANCE;
  public static final DeviceState THIRD_INSTANCE;
  public static int stateCode = 57, stateMarker = 0;
  public static int ONE = 1, TWO = 2;
  
  static {
	  try {
		  FIRST_INSTANCE = new NativeMode();
		  SECOND_INSTANCE = new Compact11Codec();
		  switch ((stateCode * (stateCode + ONE)) % TWO) {
			  case 0:
				  break;
			  default: {
				  stateCode = 10;
				  stateMarker = magicNumber();
				  break;
			  }
		  }
		  THIRD_INSTANCE = new HybridMode();
	  } catch (Throwable x) {
		  throw uncheckedRethrow(x);
	  }
  }
  
	/**
	 * Checks run in order: zero gives SECOND_INSTANCE, and any of bits 11–15 (0xf800) gives
	 * THIRD_INSTANCE. After that only bits 7–10 count: none set gives FIRST_INSTANCE, otherwise
	 * SECOND_INSTANCE. For example, 0x1000 gives THIRD, 0x0001 masks to zero and gives FIRST, and
	 * 0x0100 gives SECOND.
	 */
	public static DeviceState fromFlags(int flags) {
	  try {
	    if (flags == 0) {
	      return SECOND_INSTANCE;
	    }
	    if ((flags & 0xf800) != 0) {
	      return THIRD_INSTANCE;
	    }
	    flags &= (1 << 7) | (1 << 8) | (1 << 9) | (1 << 10);

	    if (((stateCode + ONE) * stateCode) % TWO != stateMarker) {
	      stateCode = magicNumber();
	      stateMarker = magicNumber();
	    }
	    if (flags == 0) {
	      return FIRST_INSTANCE;
	    }

	    if (((stateCode + ONE) * stateCode) % TWO != stateMarker) {
	      stateCode = 75;
	      stateMarker = 94;
	    }
	    return SECOND_INSTANCE;
	  } catch (Throwable x) {
		  throw uncheckedRethrow(x);
	  }
	}

  
  
  public static int magicNumber() { return 83; }

	/**
	 * The unchecked cast lets any Throwable, checked or not, escape without a throws clause. It
	 * never returns, and callers write throw before it only to satisfy the compiler.
	 */
	private static <T extends Throwable> RuntimeException uncheckedRethrow(Throwable x) throws T {
		throw (T) x;
	}
}
