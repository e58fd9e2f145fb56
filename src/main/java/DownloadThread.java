/*
 * Copies one video stream into a file on the device's first file-system root, on its own thread.
 * The format index picks one entry in each of the owner's per-video name, code and URL-part lists.
 * received and length hold the progress for the owner to read, and the owner's stopped flag ends
 * the copy early.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class DownloadThread extends Thread {

	private final VideoInfo video;
	private final YourTube owner;
	private final int format;

	/** The bytes read so far. */
	int received;

	/** The length that the server announced, or -1. */
	int length = -1;

	DownloadThread(YourTube y, VideoInfo vi, int f) {
		this.owner = y;
		this.video = vi;
		this.format = f;
	}

	public final void run() {
		try {
			// The file is named from the title's letters and digits, the format code and the
			// format's container, as "Some_Clip_17.3gp".
			StringBuffer name = new StringBuffer();
			String title = video.getTitle();
			for (int i = 0; i < title.length(); i++) {
				char c = title.charAt(i);
				name.append(Character.isDigit(c) || Character.isLowerCase(c)
						|| Character.isUpperCase(c) ? c : '_');
			}
			String formatName = (String) YourTube.getFormatNameList(owner)
					.elementAt(format);
			// For "MP4 640x360" the extension is "mp4", the first three letters lowercased; the
			// name takes the format code from the list, not the index.
			String url = "file:///" + FileSystemRegistry.listRoots().nextElement()
					+ name + "_" + YourTube.getFormatCodeList(owner).elementAt(format)
					+ "." + formatName.substring(0, 3).toLowerCase();

			HttpConnection http = YouTubeApi.open(video.getStreamUrl()
					+ YourTube.getFormatUrlList(owner).elementAt(format));
			// getLength gives -1 when the server sends no length, and the progress then shows a
			// byte count only.
			length = (int) http.getLength();
			InputStream in = http.openInputStream();
			FileConnection file = (FileConnection) Connector.open(url);
			if (file.exists()) {
				// An existing file of that name is emptied first, so a repeated download
				// overwrites it instead of appending.
				file.truncate(0);
			} else {
				file.create();
			}
			OutputStream out = file.openOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// The stop flag is checked before each read, so Stop ends the copy after at most one
			// more 1024-byte chunk.
			while (!YourTube.isStopped(owner) && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				received += n;
			}
			out.close();
			file.close();
			in.close();
			http.close();

			YourTube.setStatus(owner, (YourTube.isStopped(owner) ? "Download stopped: "
					: "Downloaded: ") + received + " bytes saved to " + url);
		} catch (Exception e) {
			YourTube.setStatus(owner, "Download failed: " + e.toString(),
					YourTube.getErrorColor(owner));
		}
		// Reached after success, stop or failure alike, so the download is always marked ended.
		YourTube.stopDownload(owner);
	}
}
