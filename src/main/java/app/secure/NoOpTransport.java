package app.secure;

/**
 * Ignores events and chunks, never reports locked, and has no state to reset.
 */
public class NoOpTransport extends TransportBase {
	public NoOpTransport(Channel channel, Store store, Monitor monitor, TaskScheduler scheduler, Config config, Registry registry,
						 Dispatcher directScheduler, QueueDispatcher queueDispatcher) {
		super(channel, store, monitor, scheduler, config, registry, directScheduler, queueDispatcher);
	}

	@Override
	public void handleEvent(TransactionEvent event) {
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void finishTransaction() {
		// This is the one override with an effect: it still calls sendSecond on the scheduler.
		scheduler().sendSecond();
	}

	@Override
	public void sendChunk(byte[] cApdu, byte[] protocolVersion) {
	}

	@Override
	public void resetState() {
	}
}
