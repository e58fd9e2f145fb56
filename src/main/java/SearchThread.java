/**
 * Runs VideoSearch.search off the caller's thread and then shows the results; any exception,
 * network failures included, becomes an error status carrying the exception text.
 */
final class SearchThread extends Thread {
	private final String query;

	private final YourTube owner;

	SearchThread(YourTube y, String searchString) {
		this.owner = y;
		this.query = searchString;
	}

	public final void run() {
		try {
			YourTube.setStatus(owner, "Searching YouTube...");

			VideoSearch.search(query);
			YourTube.showResults(owner);

		} catch (Exception e) {

			YourTube.setStatus(owner,
					"Please check your Internet connection. "
							+ e.toString(), YourTube.getErrorColor(owner));

		}
	}
}
