package library.dm;

import java.math.BigDecimal;
import java.math.RoundingMode;

import library.TngUtilities;

/**
 * Verzia v tvare hlavna.vedlajsia s dvoma cislicami vedlajsej verzie, napr. "12.05". Text aj cislo
 * sa citaju ako desatinne cislo, takze "19.1" (aj NUMBER 19.1 z databazy) je 19.10.
 */
public class Version implements Comparable<Version> {

	private final int major;
	private final int minor;

	/**
	 * @throws NumberFormatException pre text, ktory nie je verzia
	 */
	public Version(String text) {
		this(new BigDecimal(text.trim()));
	}

	public Version(BigDecimal number) {
		if (number.signum()<0) {
			throw new NumberFormatException("Version " + number);
		}
		BigDecimal v = number.setScale(2, RoundingMode.HALF_UP);
		this.major = v.intValue();
		this.minor = v.subtract(BigDecimal.valueOf(major)).movePointRight(2).intValue();
	}

	public int getMajorVersion() {
		return major;
	}

	/**
	 * Verzia ako cislo, napr. 12.05 (pre zapis do tabulky verzie).
	 */
	public BigDecimal toBigDecimal() {
		return BigDecimal.valueOf(major*100L+minor, 2);
	}

	/**
	 * Vedlajsia verzia doplnena nulami na digits cislic: format(2,'_') da "19_01".
	 */
	public String format(int digits, char separator) {
		return major + String.valueOf(separator) + TngUtilities.strPadRight(Integer.toString(minor), digits, '0');
	}

	@Override
	public int compareTo(Version o) {
		if (major!=o.major) {
			return major<o.major ? -1 : 1;
		}
		return Integer.compare(minor, o.minor);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && compareTo((Version)o)==0;
	}

	@Override
	public int hashCode() {
		return major*100+minor;
	}

	/**
	 * "12.05"
	 */
	@Override
	public String toString() {
		return format(2, '.');
	}
}
