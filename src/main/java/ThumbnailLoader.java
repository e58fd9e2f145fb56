/*
 * Loads a video's thumbnail in the background and then passes it, together with the video, to
 * YourTube.showVideo.
 */
import javax.microedition.lcdui.Image;

final class ThumbnailLoader extends Thread {

	private final VideoInfo video;
	private final YourTube owner;

	ThumbnailLoader(YourTube y, VideoInfo vi) {
		this.owner = y;
		this.video = vi;
	}

	public final void run() {
		
		YourTube.setStatus(owner, "Loading video properties...");
		
		Image thumbnail = YouTubeApi.loadThumbnail(video.getThumbnailUrl());

		YourTube.showVideo(owner, video, thumbnail);
	}

}
