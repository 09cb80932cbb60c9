package library;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;

/**
 * Zaklad licencie viazanej na pocitac. Zamok (lock) je cislo pocitaca, ktore pouzivatel posle
 * dodavatelovi v texte getLock(); dodavatel vyda kluc. Tu sa kluc len overuje a cita, nic tu kluc
 * nevytvara.
 * <p>
 * Texty zamku a kluca su 64-bitove cisla zapisane v sustave 32 (0-9, A-V; pomlcky a medzery sa
 * ignoruju). Kluc sa rozsifruje maskou odvodenou zo zamku; v rozsifrovanom cisle su bajty 0, 1 a 3
 * udaje licencie, bajt 2 je ich kontrolny sucet a horne 4 bajty musia byt kontrolou zamku.
 * Kluc v inom tvare alebo pre iny pocitac sa odmietne vynimkou.
 */
public class TngLicence {

	private static Long lockId = null;

	/**
	 * Cislo tohto pocitaca: z mena pocitaca a hardverovych adries sietovych rozhrani, ustalene
	 * pocas behu programu.
	 */
	protected static synchronized long getLockId() {
		if (lockId==null) {
			StringBuilder sb = new StringBuilder();
			try {
				sb.append(InetAddress.getLocalHost().getHostName().toUpperCase(Locale.ROOT));
			}
			catch (Exception e) {
				sb.append(TngUtilities.nullToEmpty(System.getenv("HOSTNAME")));
			}
			try {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
					if (mac!=null && mac.length!=0) {
						for (byte b : mac) {
							sb.append(String.format("%02X", b));
						}
						// prve rozhranie s adresou staci
						break;
					}
				}
			}
			catch (Exception e) {
				TngUtilities.exceptionLog(e);
			}
			lockId = hash(sb.toString()) & Long.MAX_VALUE;
		}
		return lockId;
	}

	/**
	 * Text zamku: cislo pocitaca zmiesane s kodom aplikacie, v sustave 32.
	 */
	protected static String cryptKeyTo32RX(long lockId, long appCode) {
		return to32RX(mix(lockId ^ mix(appCode)));
	}

	/**
	 * Rozsifruje kluc pre tento zamok.
	 *
	 * @throws Exception kluc nie je v sustave 32, nesedi kontrolny sucet alebo patri inemu zamku
	 */
	protected static long decrypt32RXToKey(String key, long lockId) throws Exception {
		long value = from32RX(key);
		long decrypted = value ^ mix(lockId);
		int sum = (getByte(decrypted,0) + getByte(decrypted,1) + getByte(decrypted,3)) & 0xFF;
		if (getByte(decrypted,2)!=sum || (int)(decrypted>>>32)!=(int)mix(~lockId)) {
			throw new TngException(Nat.x("Licenčný kľúč nepatrí k tomuto počítaču"));
		}
		return decrypted;
	}

	/**
	 * Bajt index (0 = najnizsi) cisla, 0..255.
	 */
	protected static int getByte(long value, int index) {
		return (int)((value >>> (8*index)) & 0xFF);
	}

	//------------------------------------------------------------------------------------------

	private static String to32RX(long value) {
		return Long.toUnsignedString(value, 32).toUpperCase(Locale.ROOT);
	}

	private static long from32RX(String text) throws Exception {
		String h = text==null ? "" : text.replace("-", "").replace(" ", "").trim();
		if (h.length()==0 || h.length()>13) {
			throw new TngException(Nat.x("Licenčný kľúč má nesprávny tvar"));
		}
		try {
			return Long.parseUnsignedLong(h, 32);
		}
		catch (NumberFormatException e) {
			throw new TngException(Nat.x("Licenčný kľúč má nesprávny tvar"), e);
		}
	}

	/**
	 * Premiesa bity cisla (SplitMix64).
	 */
	private static long mix(long z) {
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}

	/**
	 * 64-bitovy FNV-1a.
	 */
	private static long hash(String text) {
		long h = 0xCBF29CE484222325L;
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			h ^= (b & 0xFF);
			h *= 0x100000001B3L;
		}
		return h;
	}
}
