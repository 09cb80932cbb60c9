package devices;

/**
 * A window part that takes the codes the readers read. Readers hands each code to the first
 * listener in the focused window; type is 0 for a barcode, 1 for a card and 2 for an RFID tag.
 */
public interface ReadersListener {
	void codeReaded(Object device, String code, int type);
}
