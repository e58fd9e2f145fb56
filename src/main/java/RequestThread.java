/*
 * Reads a whole HTTP answer into a byte array on its own thread and keeps the data or the error
 * for YouTubeApi.request, which waits on this object with a timeout.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

final class RequestThread extends Thread {

	private final String url;

	/** The answer, once read. */
	byte[] data;

	/** The failure, if the request failed. */
	Exception error;

	/** Whether the request has ended. */
	boolean done;

	RequestThread(String u) {
		this.url = u;
	}

	public final void run() {
		try {
			HttpConnection c = YouTubeApi.open(url);
			InputStream in = c.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			c.close();
			data = out.toByteArray();
		} catch (Exception e) {
			error = e;
		}
		// request holds this lock from before start until its wait, so done and the notify cannot
		// come before the wait begins.
		synchronized (this) {
			done = true;
			notifyAll();
		}
	}
}
