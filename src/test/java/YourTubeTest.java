/*
 * Drives the MIDlet end to end inside MicroEmulator's Headless host, with its data API pointed at
 * a local HTTP server on a free port. The host and the MIDlet start once per class. Before each
 * test the main form is awaited, youtube.url is set, and the settings and status are reset. Tests
 * call commandAction directly, and because searches, thumbnails, formats and downloads finish on
 * worker threads, they poll with await until the expected screen or status appears.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Drives the MIDlet in MicroEmulator's Headless host against the stand-in server. */
public class YourTubeTest {

	static String serverUrl;
	YourTube midlet;

	@BeforeClass
	public static void startHost() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the bound address.
		HttpServer server = VideoServer.start(0);
		serverUrl = "http://localhost:" + server.getAddress().getPort();
		launch();
	}

	static void launch() {
		// With the system class loader the MIDlet uses the same YourTube and SettingsStore classes
		// as the test, so the cast and the settings calls reach it.
		Headless.main(new String[] { "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "YourTube" });
	}

	@Before
	public void mainScreen() throws Exception {
		// Set again before every test, because two tests point it at a port that never answers.
		System.setProperty("youtube.url", serverUrl);
		await(() -> MIDletBridge.getCurrentMIDlet() instanceof YourTube
				&& ((YourTube) MIDletBridge.getCurrentMIDlet()).mainForm != null);
		midlet = (YourTube) MIDletBridge.getCurrentMIDlet();
		SettingsStore.setRegion("US");
		SettingsStore.setLanguage("en");
		SettingsStore.setLimit(0);
		SettingsStore.setTimeout(0);
		// Clearing the status keeps awaitStatus from matching text left by an earlier test; the
		// call also brings back the main form.
		YourTube.setStatus(midlet, "");
	}

	static void await(BooleanSupplier condition) throws Exception {
		// Polls at most 200 times, 50 ms apart, about ten seconds in all, before failing.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	Displayable current() {
		return midlet.display.getCurrent();
	}

	void awaitStatus(String start) throws Exception {
		await(() -> midlet.status.text.startsWith(start));
	}

	/** The list's items, joined by '|'. */
	static String items(List list) {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			items.append(i == 0 ? "" : "|").append(list.getString(i));
		}
		return items.toString();
	}

	/** Runs the action and waits until the screen that the getter gives is a new one, shown. */
	void shows(Supplier<Displayable> screen, Runnable action) throws Exception {
		Displayable old = screen.get();
		action.run();
		// Screens are built anew each time they are shown, so a different object that is also
		// current proves the action has finished. The getter is read again on each poll because
		// worker threads assign the field.
		await(() -> screen.get() != old && current() == screen.get());
	}

	String search(String words) throws Exception {
		midlet.searchField.setString(words);
		shows(() -> midlet.resultList,
				() -> midlet.commandAction(midlet.searchCommand, midlet.mainForm));
		return items(midlet.resultList);
	}

	void select(List list, int index) {
		list.setSelectedIndex(index, true);
		midlet.commandAction(List.SELECT_COMMAND, list);
	}

	/** Searches and opens the result at the index. */
	void openVideo(String words, int index) throws Exception {
		search(words);
		shows(() -> midlet.videoForm, () -> select(midlet.resultList, index));
	}

	@Test
	public void startShowsMainScreenAndExitEndsTheMidlet() throws Exception {
		await(() -> current() == midlet.mainForm);
		assertEquals(midlet.searchField, midlet.mainForm.get(0));
		midlet.commandAction(midlet.exitCommand, midlet.mainForm);
		// After exit no YourTube is current, so launch starts a fresh one for the tests that
		// follow.
		assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof YourTube));
		launch();
	}

	@Test
	public void searchListsMatchingTitlesWithQuality() throws Exception {
		assertEquals("Mountain Bike Trail (high)|Bike Repair Basics (low)|Rain Sounds (low)",
				search("bike"));
		assertEquals("Cooking Pasta at Home (low)", search("PASTA home"));
	}

	@Test
	public void searchFailureAsksToCheckTheConnection() throws Exception {
		// Binding and then closing a socket leaves a port where nothing listens, so the search's
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("youtube.url", "http://localhost:" + closed.getLocalPort());
		closed.close();
		midlet.commandAction(midlet.searchCommand, midlet.mainForm);
		awaitStatus("Please check your Internet connection. ");
		assertEquals(YourTube.getErrorColor(midlet), midlet.status.color);
	}

	@Test
	public void timeoutFailsASearchThatIsNeverAnswered() throws Exception {
		// This socket is bound but never answers, so only the one-second timeout ends the request:
		// wait(1000) in YouTubeApi.request returns with done still false.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("youtube.url", "http://localhost:" + silent.getLocalPort());
			SettingsStore.setTimeout(1);
			long start = System.currentTimeMillis();
			midlet.commandAction(midlet.searchCommand, midlet.mainForm);
			awaitStatus("Please check your Internet connection. java.io.IOException: Connection timed out");
			assertTrue(System.currentTimeMillis() - start >= 1000);
		}
	}

	@Test
	public void settingsScreenSavesSettingsThatSearchUses() throws Exception {
		shows(() -> midlet.settingsForm,
				() -> midlet.commandAction(midlet.settingsCommand, midlet.mainForm));
		midlet.regionField.setSelectedIndex(YouTubeApi.getRegions().indexOf("GB"), true);
		midlet.languageField.setString("en");
		midlet.limitField.setString("1");
		// An empty numeric field is saved as 0 by number().
		midlet.timeoutField.setString("");
		midlet.commandAction(midlet.saveCommand, midlet.settingsForm);
		assertEquals("Settings saved", midlet.status.text);

		// Emptying SettingsStore's private cache makes load read the saved values back from the
		// store.
		Field cache = SettingsStore.class.getDeclaredField("cache");
		cache.setAccessible(true);
		((Hashtable<?, ?>) cache.get(null)).clear();
		SettingsStore.load();
		assertEquals("GB", SettingsStore.getRegion());
		assertEquals(1, SettingsStore.getLimit());
		assertEquals(0, SettingsStore.getTimeout());
		// Limit 1 adds max-results=1, so only the first of the three bike matches is listed.
		assertEquals("Mountain Bike Trail (high)", search("bike"));
		assertEquals("Bike Repair Basics (low)", search("repair"));
		SettingsStore.setRegion("DE");
		assertEquals("", search("repair"));
	}

	@Test
	public void videoScreenShowsThumbnailAndDetails() throws Exception {
		openVideo("bike", 0);
		// When there is a thumbnail it sits at index 0, so Title is at 1, Author at 2 and Quality
		// at 3.
		assertEquals(96, ((ImageItem) midlet.videoForm.get(0)).getImage().getWidth());
		assertEquals("ridgeriders", ((StringItem) midlet.videoForm.get(2)).getText());
		assertEquals("high", ((StringItem) midlet.videoForm.get(3)).getText());

		midlet.commandAction(midlet.backCommand, midlet.videoForm);
		shows(() -> midlet.videoForm, () -> select(midlet.resultList, 2));
		// This video gets no thumbnail, so Title moves to index 0.
		assertEquals("Rain Sounds", ((StringItem) midlet.videoForm.get(0)).getText());
	}

	@Test
	public void formatsListsTheVideosKnownFormats() throws Exception {
		openVideo("mountain", 0);
		shows(() -> midlet.formatList,
				() -> midlet.commandAction(midlet.downloadCommand, midlet.videoForm));
		// This video's list leaves out 3GP 320x240, so its list indexes differ from the positions
		// in FORMAT_CODES.
		assertEquals("3GP 176x144|MP4 640x360|MP4 1280x720", items(midlet.formatList));

		openVideo("film", 0);
		midlet.commandAction(midlet.downloadCommand, midlet.videoForm);
		awaitStatus("No video formats are available for download");
		assertEquals(YourTube.getErrorColor(midlet), midlet.status.color);
	}

	@Test
	public void downloadSavesTheStreamAndStopEndsItEarly() throws Exception {
		openVideo("pasta", 0);
		shows(() -> midlet.formatList,
				() -> midlet.commandAction(midlet.downloadCommand, midlet.videoForm));
		// Index 1 of the pasta video's format list carries code 36, as the file name checked below
		// shows.
		shows(() -> midlet.downloadForm, () -> select(midlet.formatList, 1));
		awaitStatus("Downloaded: 65536 bytes saved to file:///");
		File file = new File(System.getProperty("user.home") + "/.microemulator/filesystem/"
				+ midlet.status.text.substring(midlet.status.text.indexOf("file:///") + 8));
		assertEquals("Cooking_Pasta_at_Home_36.3gp", file.getName());
		assertEquals(65536, file.length());
		assertTrue(midlet.gauge.getValue() > 0);

		openVideo("mountain", 0);
		shows(() -> midlet.formatList,
				() -> midlet.commandAction(midlet.downloadCommand, midlet.videoForm));
		shows(() -> midlet.downloadForm, () -> select(midlet.formatList, 2));
		// The pause lets the larger download get under way, so Stop ends it partway and the status
		// reads stopped.
		Thread.sleep(1500);
		midlet.commandAction(midlet.stopCommand, midlet.downloadForm);
		awaitStatus("Download stopped: ");
		assertTrue(YourTube.isStopped(midlet));
	}
}
