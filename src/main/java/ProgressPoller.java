/**
 * Refreshes the owner's progress about once a second until YourTube.isStopped reports true,
 * ignoring any interrupted sleep.
 */
final class ProgressPoller extends Thread {
	private final YourTube owner;

	ProgressPoller(YourTube y) {
		this.owner = y;
	}

	public final void run() {

		while (!YourTube.isStopped(owner)) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}

			YourTube.refreshProgress(owner);
		}

	}
}
