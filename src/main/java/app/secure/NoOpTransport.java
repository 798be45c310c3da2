package app.secure;

/**
 * Ignores events and chunks, never sends first, and has no state to reset.
 */
public class NoOpTransport extends AbstractDeviceSession {
	public NoOpTransport(Channel channel, Fragmenter fragmenter, Transceiver profile, TaskScheduler scheduler, Config config,
						 FragmentAssembler fragmentAssembler, FragmentQueue fragmentQueue, QueueDispatcher queueDispatcher) {
		super(channel, fragmenter, profile, scheduler, config, fragmentAssembler, fragmentQueue, queueDispatcher);
	}

	@Override
	public void handleFragment(Fragment fragment) {
	}

	@Override
	public boolean sendsFirst() {
		return false;
	}

	@Override
	public void finishTransaction() {
		// This is the one override with an effect: it still starts the disconnection timer.
		getTimers().startDisconnectionTimer();
	}

	@Override
	public void sendChunk(byte[] cApdu, byte[] protocolVersion) {
	}

	@Override
	public void resetState() {
	}
}
