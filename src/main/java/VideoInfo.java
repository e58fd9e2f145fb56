/**
 * Contains information about a video.
 */
public class VideoInfo {

	/** The video quality. */
	private int quality;

	/** The video bitrate. */
	private int bitrate;

	/** The video title. */
	private String title;

	/** The video author. */
	private String author;

	/** The video stream URL. */
	private String streamUrl;

	/** The URL of the available video formats. */
	private String formatsUrl;

	/** The thumbnail URL. */
	private String thumbnailUrl;

	/** The video description. */
	private String description;

	/**
	 * Creates the video information.
	 */
	public VideoInfo(int quality, int bitrate, String title, String author,
			String streamUrl, String formatsUrl, String thumbnailUrl,
			String description) {
		// Values are stored as given, with no checks. Nothing outside the constructor assigns
		// these fields.
		this.quality = quality;
		this.bitrate = bitrate;
		this.title = title;
		this.author = author;
		this.streamUrl = streamUrl;
		this.formatsUrl = formatsUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.description = description;
	}

	/**
	 * Gets the quality.
	 * 
	 * @return The quality.
	 */
	public int getQuality() {
		return this.quality;
	}

	/**
	 * Gets the bitrate.
	 * 
	 * @return The bitrate.
	 */
	public int getBitrate() {
		return this.bitrate;
	}

	/**
	 * Gets the title.
	 * 
	 * @return The title.
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 *Gets the author.
	 * 
	 * @return The author.
	 */
	public String getAuthor() {
		return this.author;
	}

	/**
	 * Gets the stream URL.
	 * 
	 * @return The stream URL.
	 */
	public String getStreamUrl() {
		return this.streamUrl;
	}

	/**
	 * Gets the available formats URL.
	 * 
	 * @return The formats URL.
	 */
	public String getFormatsUrl() {
		return this.formatsUrl;
	}

	/**
	 *Gets the thumbnail URL.
	 * 
	 * @return The thumbnail URL.
	 */
	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}

	/**
	 * Gets the video description.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Gets the name to use for display purposes.
	 * 
	 * @return The display name.
	 */
	public String getDisplayName() {
		// For example, title "Clip" gives "Clip (" plus the quality label plus ")". A null title
		// gives "null (...)".
		return title + " (" + YouTubeApi.qualityLabel(quality) + ")";
	}

}
