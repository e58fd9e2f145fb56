import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: searches videos, shows their details and downloads them. The worker threads reach
 * it through the static methods that take the owner.
 */
public class YourTube extends MIDlet implements CommandListener {

	/** The codes of the known video formats. */
	private static final int[] FORMAT_CODES = { 17, 36, 18, 22 };

	/** The names of the known video formats, parallel to the codes. */
	private static final String[] FORMAT_NAMES = { "3GP 176x144",
			"3GP 320x240", "MP4 640x360", "MP4 1280x720" };

	/** The stream URL parts of the known video formats, parallel to the codes. */
	private static final String[] FORMAT_URLS = { "&fmt=17", "&fmt=36",
			"&fmt=18", "&fmt=22" };

	/** The colour of normal status text. */
	private static final int TEXT_COLOR = 0x000000;

	/** The colour of error status text. */
	private static final int ERROR_COLOR = 0xFF0000;

	/** Ends the MIDlet. */
	final Command exitCommand = new Command("Exit", Command.EXIT, 1);

	/** Searches for the words in the search field. */
	final Command searchCommand = new Command("Search", Command.OK, 1);

	/** Opens the settings screen. */
	final Command settingsCommand = new Command("Settings", Command.SCREEN, 2);

	/** Returns to the previous screen. */
	final Command backCommand = new Command("Back", Command.BACK, 1);

	/** Lists the formats of the shown video. */
	final Command downloadCommand = new Command("Download", Command.SCREEN, 1);

	/** Saves the settings. */
	final Command saveCommand = new Command("Save", Command.OK, 1);

	/** Stops the download. */
	final Command stopCommand = new Command("Stop", Command.STOP, 1);

	/** The display. */
	Display display;

	/** The main screen. */
	Form mainForm;

	/** The search words. */
	TextField searchField;

	/** The status line. */
	StatusItem status;

	/** The videos found. */
	Vector results;

	/** The list of the videos found. */
	List resultList;

	/** The video shown. */
	VideoInfo video;

	/** The video screen. */
	Form videoForm;

	/** The names of the video's known formats. */
	private Vector formatNameList;

	/** The stream URL parts of the video's known formats. */
	private Vector formatUrlList;

	/** The codes of the video's known formats. */
	private Vector formatCodeList;

	/** The list of the video's known formats. */
	List formatList;

	/** The region choice on the settings screen. */
	ChoiceGroup regionField;

	/** The language on the settings screen. */
	TextField languageField;

	/** The results limit on the settings screen. */
	TextField limitField;

	/** The timeout in seconds on the settings screen. */
	TextField timeoutField;

	/** The settings screen. */
	Form settingsForm;

	/** The running or last download. */
	DownloadThread download;

	/** The download progress. */
	Gauge gauge;

	/** The download screen. */
	Form downloadForm;

	/** Whether no download is running. */
	private boolean stopped = true;

	/**
	 * Loads the settings and shows the main screen.
	 */
	protected void startApp() {
		if (display != null) {
			return;
		}
		SettingsStore.load();
		display = Display.getDisplay(this);
		mainForm = new Form("YourTube");
		searchField = new TextField("Search", "", 100, TextField.ANY);
		status = new StatusItem(mainForm.getWidth());
		mainForm.append(searchField);
		mainForm.append(status);
		mainForm.addCommand(exitCommand);
		show(mainForm, searchCommand, settingsCommand);
	}

	/**
	 * Does nothing.
	 */
	protected void pauseApp() {
	}

	/**
	 * Stops a running download.
	 */
	protected void destroyApp(boolean unconditional) {
		stopped = true;
	}

	/**
	 * Handles the commands of all screens.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		} else if (c == searchCommand) {
			new SearchThread(this, searchField.getString()).start();
		} else if (c == settingsCommand) {
			showSettings();
		} else if (c == saveCommand) {
			SettingsStore.setRegion(regionField.getString(regionField
					.getSelectedIndex()));
			SettingsStore.setLanguage(languageField.getString());
			SettingsStore.setLimit(number(limitField));
			SettingsStore.setTimeout(number(timeoutField));
			setStatus(this, "Settings saved");
		} else if (c == List.SELECT_COMMAND && d == resultList) {
			new ThumbnailLoader(this, (VideoInfo) results
					.elementAt(resultList.getSelectedIndex())).start();
		} else if (c == downloadCommand) {
			new FormatLoader(this, video).start();
		} else if (c == List.SELECT_COMMAND && d == formatList) {
			startDownload(formatList.getSelectedIndex());
		} else if (c == stopCommand) {
			stopped = true;
		} else if (d == videoForm) {
			display.setCurrent(resultList);
		} else if (d == formatList) {
			display.setCurrent(videoForm);
		} else {
			display.setCurrent(mainForm);
		}
	}

	/**
	 * Adds the commands to the screen, listens to it and shows it.
	 */
	private void show(Displayable d, Command first, Command second) {
		d.addCommand(first);
		if (second != null) {
			d.addCommand(second);
		}
		d.setCommandListener(this);
		display.setCurrent(d);
	}

	/**
	 * Shows the settings screen with the current settings.
	 */
	private void showSettings() {
		Vector regions = YouTubeApi.getRegions();
		String region = SettingsStore.getRegion();
		regionField = new ChoiceGroup("Region", ChoiceGroup.POPUP);
		for (int i = 0; i < regions.size(); i++) {
			regionField.append((String) regions.elementAt(i), null);
			if (region.equals(regions.elementAt(i))) {
				regionField.setSelectedIndex(i, true);
			}
		}
		languageField = new TextField("Language", SettingsStore
				.getLanguage(), 10, TextField.ANY);
		limitField = new TextField("Results limit", String
				.valueOf(SettingsStore.getLimit()), 4, TextField.NUMERIC);
		timeoutField = new TextField("Timeout (seconds)", String
				.valueOf(SettingsStore.getTimeout()), 4, TextField.NUMERIC);
		settingsForm = new Form("Settings", new Item[] { regionField,
				languageField, limitField, timeoutField });
		show(settingsForm, saveCommand, backCommand);
	}

	/**
	 * Gets the number in a numeric field, 0 when it is empty.
	 */
	private static int number(TextField field) {
		String text = field.getString();
		return text.length() == 0 ? 0 : Integer.parseInt(text);
	}

	/**
	 * Shows the download screen and starts the download of a listed format.
	 * 
	 * @param format
	 *            The index of the format in the format lists.
	 */
	private void startDownload(int format) {
		stopped = false;
		gauge = new Gauge("Starting...", false, 100, 0);
		downloadForm = new Form(video.getTitle());
		downloadForm.append(gauge);
		download = new DownloadThread(this, video, format);
		show(downloadForm, stopCommand, null);
		download.start();
		new ProgressPoller(this).start();
	}

	/**
	 * Sets the status in the normal colour and shows the main screen.
	 */
	static void setStatus(YourTube owner, String text) {
		setStatus(owner, text, TEXT_COLOR);
	}

	/**
	 * Sets the status in a colour and shows the main screen.
	 */
	static void setStatus(YourTube owner, String text, int color) {
		owner.status.text = text;
		owner.status.color = color;
		owner.status.update();
		// Showing the screen that is already shown would make the host hide it again.
		if (owner.display.getCurrent() != owner.mainForm) {
			owner.display.setCurrent(owner.mainForm);
		}
	}

	/**
	 * Gets the colour of error messages.
	 */
	static int getErrorColor(YourTube owner) {
		return ERROR_COLOR;
	}

	/**
	 * Lists the videos of the last search.
	 */
	static void showResults(YourTube owner) {
		owner.results = VideoSearch.getResults();
		owner.resultList = new List("Results", List.IMPLICIT);
		for (int i = 0; i < owner.results.size(); i++) {
			owner.resultList.append(((VideoInfo) owner.results.elementAt(i))
					.getDisplayName(), null);
		}
		owner.show(owner.resultList, owner.backCommand, null);
	}

	/**
	 * Shows a video's details.
	 * 
	 * @param thumbnail
	 *            The thumbnail, or null for none.
	 */
	static void showVideo(YourTube owner, VideoInfo video, Image thumbnail) {
		owner.video = video;
		owner.videoForm = new Form(video.getTitle());
		if (thumbnail != null) {
			owner.videoForm.append(thumbnail);
		}
		owner.videoForm.append(new StringItem("Title", video.getTitle()));
		owner.videoForm.append(new StringItem("Author", video.getAuthor()));
		owner.videoForm.append(new StringItem("Quality", YouTubeApi
				.qualityLabel(video.getQuality())));
		owner.videoForm.append(new StringItem("Bitrate", video.getBitrate()
				+ " kbit/s"));
		owner.videoForm.append(new StringItem("Description", video
				.getDescription()));
		owner.show(owner.videoForm, owner.downloadCommand, owner.backCommand);
	}

	/**
	 * Lists the names of the video's known formats.
	 */
	static void showFormats(YourTube owner, VideoInfo video) {
		owner.formatList = new List(video.getTitle(), List.IMPLICIT);
		for (int i = 0; i < owner.formatNameList.size(); i++) {
			owner.formatList.append((String) owner.formatNameList.elementAt(i),
					null);
		}
		owner.show(owner.formatList, owner.backCommand, null);
	}

	/**
	 * Shows the download's progress.
	 */
	static void refreshProgress(YourTube owner) {
		DownloadThread d = owner.download;
		if (d.length > 0) {
			owner.gauge.setMaxValue(d.length);
			owner.gauge.setLabel(d.received + " of " + d.length + " bytes");
		} else {
			owner.gauge.setLabel(d.received + " bytes");
		}
		owner.gauge.setValue(d.received);
	}

	/**
	 * Tells whether the download has ended or was stopped.
	 */
	static boolean isStopped(YourTube owner) {
		return owner.stopped;
	}

	/**
	 * Marks the download as ended.
	 */
	static void stopDownload(YourTube owner) {
		owner.stopped = true;
	}

	/**
	 * Gets the codes of the known formats.
	 */
	static int[] formatCodes() {
		return FORMAT_CODES;
	}

	/**
	 * Gets the names of the known formats.
	 */
	static String[] formatNames() {
		return FORMAT_NAMES;
	}

	/**
	 * Gets the stream URL parts of the known formats.
	 */
	static String[] formatUrls() {
		return FORMAT_URLS;
	}

	/**
	 * Sets the names of the video's known formats.
	 */
	static void setFormatNameList(YourTube owner, Vector list) {
		owner.formatNameList = list;
	}

	/**
	 * Gets the names of the video's known formats.
	 */
	static Vector getFormatNameList(YourTube owner) {
		return owner.formatNameList;
	}

	/**
	 * Sets the stream URL parts of the video's known formats.
	 */
	static void setFormatUrlList(YourTube owner, Vector list) {
		owner.formatUrlList = list;
	}

	/**
	 * Gets the stream URL parts of the video's known formats.
	 */
	static Vector getFormatUrlList(YourTube owner) {
		return owner.formatUrlList;
	}

	/**
	 * Sets the codes of the video's known formats.
	 */
	static void setFormatCodeList(YourTube owner, Vector list) {
		owner.formatCodeList = list;
	}

	/**
	 * Gets the codes of the video's known formats.
	 */
	static Vector getFormatCodeList(YourTube owner) {
		return owner.formatCodeList;
	}

	/**
	 * A line of text drawn in a colour, wrapped to the screen's width.
	 */
	static final class StatusItem extends CustomItem {

		/** The text. */
		String text = "";

		/** The colour of the text. */
		int color;

		/** The width to wrap at. */
		private final int width;

		/**
		 * Creates an empty status.
		 */
		StatusItem(int width) {
			super(null);
			this.width = width;
		}

		/**
		 * Lays out and draws the item again after a change.
		 */
		void update() {
			invalidate();
			repaint();
		}

		/**
		 * Splits the text into lines that fit the width.
		 */
		private Vector lines() {
			Font font = Font.getDefaultFont();
			Vector lines = new Vector();
			int start = 0;
			while (start < text.length()) {
				int end = start + 1;
				while (end < text.length()
						&& font.substringWidth(text, start, end + 1 - start) <= width) {
					end++;
				}
				lines.addElement(text.substring(start, end));
				start = end;
			}
			return lines;
		}

		protected int getMinContentWidth() {
			return width;
		}

		protected int getMinContentHeight() {
			return Font.getDefaultFont().getHeight();
		}

		protected int getPrefContentWidth(int height) {
			return width;
		}

		protected int getPrefContentHeight(int w) {
			return Math.max(1, lines().size()) * getMinContentHeight();
		}

		protected void paint(Graphics g, int w, int h) {
			Vector lines = lines();
			g.setColor(color);
			for (int i = 0; i < lines.size(); i++) {
				g.drawString((String) lines.elementAt(i), 0, i
						* getMinContentHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
