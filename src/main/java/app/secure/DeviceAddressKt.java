package app.secure;

import com.assaabloy.mobilekeys.api.ble.Device;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeviceAddressKt {
	@NotNull
	public static final String addressOrDefault(@Nullable Device device) {
		String address;
		if (device != null) {
			address = device.address();
			if (address != null) {
				return address;
			}
		}

		address = StringDecoder.decodeKeyed("",'9','\u0004');
		return address;
	}
}
