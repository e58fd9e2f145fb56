import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One setting as it is kept in the record store: its id, a flag, a number and a text.
 */
public class SettingRecord {

	/** The setting id. */
	private int id;

	/** The flag stored with the setting. */
	private boolean flag;

	/** The number value. */
	private int intValue;

	/** The text value. */
	private String stringValue;

	/**
	 * Creates the setting.
	 */
	public SettingRecord(int id, boolean flag, int intValue, String stringValue) {
		this.id = id;
		this.flag = flag;
		this.intValue = intValue;
		this.stringValue = stringValue;
	}

	/**
	 * Reads the setting from the bytes that toBytes wrote.
	 * 
	 * @param data
	 *            The record data.
	 */
	public SettingRecord(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		this.id = in.readInt();
		this.flag = in.readBoolean();
		this.intValue = in.readInt();
		this.stringValue = in.readUTF();
	}

	/**
	 * Gets the id.
	 * 
	 * @return The id.
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Gets the number value.
	 * 
	 * @return The number.
	 */
	public int getIntValue() {
		return this.intValue;
	}

	/**
	 * Gets the text value.
	 * 
	 * @return The text.
	 */
	public String getStringValue() {
		return this.stringValue;
	}

	/**
	 * Writes the four values in order.
	 * 
	 * @return The record data.
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(id);
		out.writeBoolean(flag);
		out.writeInt(intValue);
		out.writeUTF(stringValue);
		return bytes.toByteArray();
	}
}
