/*
 * Background thread that asks YouTubeApi which format codes a video offers and rebuilds the
 * owner's parallel name, URL and code lists from the matching entries of YourTube's fixed format
 * tables, in table order. If at least one format matches it shows them; a null lookup or no match
 * gives an error status instead.
 */
import java.util.Vector;

final class FormatLoader extends Thread {

	private final VideoInfo video;
	private final YourTube owner;

	FormatLoader(YourTube y, VideoInfo vi) {
		this.owner = y;
		this.video = vi;
	}

	public final void run() {
		
		YourTube.setStatus(owner, "Loading video properties...");
		
		Vector availableFormats = YouTubeApi.getAvailableFormats(video.getFormatsUrl());
		if (availableFormats != null) {
			// Fresh lists replace those from an earlier video, and they stay index-aligned because
			// each match appends to all three together.
			YourTube.setFormatNameList(owner, new Vector());
			YourTube.setFormatUrlList(owner, new Vector());
			YourTube.setFormatCodeList(owner, new Vector());

			// Add available formats
			for (int i = 0; i < YourTube.formatCodes().length; i++) {
				if (availableFormats.contains(new Integer(
						YourTube.formatCodes()[i]))) {
					YourTube.getFormatNameList(owner).addElement(
							YourTube.formatNames()[i]);
					YourTube.getFormatUrlList(owner).addElement(
							YourTube.formatUrls()[i]);
					YourTube.getFormatCodeList(owner).addElement(
							new Integer(YourTube.formatCodes()[i]));
				}
			}

			if (YourTube.getFormatNameList(owner).size() != 0) {
				YourTube.showFormats(owner, video);
			} else {
				YourTube.setStatus(owner,
						"No video formats are available for download",
						YourTube.getErrorColor(owner));
			}
		} else {
			YourTube.setStatus(owner,
					"No video formats are available for download",
					YourTube.getErrorColor(owner));
		}
	}

}
