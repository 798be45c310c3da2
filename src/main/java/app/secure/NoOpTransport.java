package app.secure;

/**
 * Ignores events and chunks, never reports locked, and has no state to reset.
 */
public class NoOpTransport extends AbstractDeviceSession {
	public NoOpTransport(Channel channel, Fragmenter fragmenter, Transceiver profile, TaskScheduler scheduler, Config config,
						 FragmentAssembler fragmentAssembler, FragmentQueue crypto, QueueDispatcher queueDispatcher) {
		super(channel, fragmenter, profile, scheduler, config, fragmentAssembler, crypto, queueDispatcher);
	}

	@Override
	public void handleFragment(Fragment fragment) {
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void finishTransaction() {
		// This is the one override with an effect: it still calls sendSecond on the scheduler.
		getScheduler().sendSecond();
	}

	@Override
	public void sendChunk(byte[] cApdu, byte[] protocolVersion) {
	}

	@Override
	public void resetState() {
	}
}
