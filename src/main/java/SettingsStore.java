import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Settings are cached in a Hashtable keyed by setting id and persisted in the "SETTING_STORAGE"
 * record store. Ids in use are 1 region, 2 language, 3 limit and 4 timeout.
 */
public class SettingsStore {

	/** The settings stored locally. */
	private static Hashtable cache = new Hashtable();

	/**
	 * Initialise settings.
	 */
	public static synchronized void load() {
		Exception e_save = null;
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("SETTING_STORAGE", true);

			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int recordid = re.nextRecordId();
				byte[] data = rs.getRecord(recordid);
				SettingRecord setting = new SettingRecord(data);				
				// If two records share a setting id, the one enumerated later replaces the earlier
				// one in the cache.
				cache.put(new Integer(setting.getId()), setting);
			}
		} catch (Exception e) {
			// The exception is held so the store is closed before it is rethrown. Failures while
			// closing are ignored.
			e_save = e;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}

		if (e_save != null) {
			// Rethrows the original exception, checked or not, without wrapping it.
			throw SettingsStore.<RuntimeException>sneakyThrow(e_save);
		}
	}

	/**
	 * Gets the entry with the specified id.
	 * 
	 * @param key
	 *            The id of the setting.
	 */
	private static synchronized SettingRecord getEntry(int key) {

		return (SettingRecord) cache.get(new Integer(key));
	}

	/**
	 * Stores the entry and rewrites the whole record store.
	 * 
	 * @param setting
	 *            The setting to store.
	 */
	private static synchronized void saveEntry(SettingRecord setting) {

		Exception e_save = null;
		RecordStore rs = null;

		try {
			// The cache is updated first, so the new value is kept in memory even if rewriting the
			// store fails.
			cache.put(new Integer(setting.getId()), setting);

			// The store is rebuilt from the whole cache, so record ids change on every save. load
			// keys by setting id for this reason.
			RecordStore.deleteRecordStore("SETTING_STORAGE");
			rs = RecordStore.openRecordStore("SETTING_STORAGE", true);

			for (Enumeration records = cache.elements(); records
					.hasMoreElements();) {
				SettingRecord record = (SettingRecord) records.nextElement();
				byte[] data = record.toBytes();

				rs.addRecord(data, 0, data.length);
			}

		} catch (Exception e) {
			e_save = e;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}

		if (e_save != null) {
			throw SettingsStore.<RuntimeException>sneakyThrow(e_save);
		}

	}

	/**
	 * Gets the current video feed region.
	 * 
	 * @return The region name.
	 */
	public static synchronized String getRegion() {
		SettingRecord region = getEntry(1);
		if (region != null) {
			return region.getStringValue();
		}

		// Without a saved region, the current region is used if it is listed. Otherwise the first
		// listed region is used, or "" if none are listed.
		Vector regions = YouTubeApi.getRegions();
		String def = YouTubeApi.getCurrentRegion();

		if (regions.size() == 0) {
			return "";
		}

		// Find the default region
		String name = (String) regions.elementAt(0);
		for (int i = 0; i < regions.size(); i++) {
			if (def.equals(regions.elementAt(i))) {
				name = def;
				break;
			}
		}

		return name;
	}

	/**
	 * Sets the current video feed region.
	 * 
	 * @param value
	 *            The region to set.
	 */
	public static synchronized void setRegion(String value) {
		saveEntry(new SettingRecord(1, false, 0, value));
	}

	/**
	 * Gets the current video feed language.
	 * 
	 * @return The language.
	 */
	public static synchronized String getLanguage() {
		SettingRecord language = getEntry(2);
		if (language != null) {
			return language.getStringValue();
		}

		return YouTubeApi.getDefaultLanguage();
	}

	/**
	 * Sets the current video feed language.
	 * 
	 * @param value
	 *            The language to set.
	 */
	public static synchronized void setLanguage(String value) {
		saveEntry(new SettingRecord(2, false, 0, value));
	}

	/**
	 * Gets the current search results limit.
	 * 
	 * @return The limit.
	 */
	public static synchronized int getLimit() {
		SettingRecord limit = getEntry(3);
		if (limit != null) {
			return limit.getIntValue();
		}

		// 0 is returned when no limit has been saved.
		return 0;
	}

	/**
	 * Sets the current search results limit.
	 * 
	 * @param value
	 *            The limit value.
	 */
	public static synchronized void setLimit(int value) {
		saveEntry(new SettingRecord(3, false, value, ""));
	}

	/**
	 * Gets the current timeout value.
	 * 
	 * @return The timeout.
	 */
	public static synchronized int getTimeout() {
		SettingRecord timeout = getEntry(4);
		if (timeout != null) {
			return timeout.getIntValue();
		}

		return 0;
	}

	/**
	 * Sets the current timeout value.
	 * 
	 * @param value
	 *            The timeout value.
	 */
	public static synchronized void setTimeout(int value) {
		saveEntry(new SettingRecord(4, false, value, ""));
	}

	/**
	 * Rethrows the given exception unchanged without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the Throwable leaves unchanged.
		throw (T) thrown;
	}
}
