package library;

import java.awt.Image;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Globalne udaje aplikacie (nastavi ich Kasa.main) a pomocne funkcie pre texty, cisla, datumy a
 * log chyb. Funkcie pre texty su bezpecne pre null.
 */
public final class TngUtilities {

	private TngUtilities() {
	}

	//------------------------------------------------------------------------------------------
	// globalne udaje aplikacie

	public static String applicationTitle = "";
	public static String applicationFull = "";
	public static Image applicationIcon = null;
	/**
	 * Argumenty prikazoveho riadku v tvare NAZOV=hodnota, napr. WIDTH=1024.
	 */
	public static String[] applicationArgs = new String[0];

	/**
	 * Nazvy mesiacov, index 0 je januar (ako Calendar.MONTH).
	 */
	public static final String[] months = {
		Nat.x("Január"), Nat.x("Február"), Nat.x("Marec"), Nat.x("Apríl"), Nat.x("Máj"), Nat.x("Jún"),
		Nat.x("Júl"), Nat.x("August"), Nat.x("September"), Nat.x("Október"), Nat.x("November"), Nat.x("December")
	};

	/**
	 * Nazvy dni, index 0 je nedela (Calendar.SUNDAY-1).
	 */
	public static final String[] daysOfWeek = {
		Nat.x("Nedeľa"), Nat.x("Pondelok"), Nat.x("Utorok"), Nat.x("Streda"), Nat.x("Štvrtok"), Nat.x("Piatok"), Nat.x("Sobota")
	};

	/**
	 * Hodnota argumentu NAZOV=cislo z applicationArgs; nazov sa porovnava bez ohladu na velkost
	 * pismen, uvodne '-' alebo '/' sa ignoruje. Chybajuci alebo necislovy argument da defaultValue.
	 */
	public static int getArgumentInteger(String name, int defaultValue) {
		String[] args = applicationArgs;
		if (args==null) {
			return defaultValue;
		}
		for (String arg : args) {
			if (arg==null) {
				continue;
			}
			String a = arg.trim();
			while (a.startsWith("-") || a.startsWith("/")) {
				a = a.substring(1);
			}
			int eq = a.indexOf('=');
			if (eq>0 && a.substring(0,eq).trim().equalsIgnoreCase(name)) {
				return strToInt(a.substring(eq+1).trim(), defaultValue);
			}
		}
		return defaultValue;
	}

	//------------------------------------------------------------------------------------------
	// texty

	public static boolean isEmpty(String s) {
		return s==null || s.length()==0;
	}

	public static String emptyToNull(String s) {
		return isEmpty(s) ? null : s;
	}

	public static String nullToEmpty(String s) {
		return s==null ? "" : s;
	}

	/**
	 * Spoji dva texty oddelovacom, ak su oba neprazdne; inak vrati ten neprazdny, alebo null.
	 * Napr. ("A", " - ", "B") da "A - B", ("A", " - ", null) da "A".
	 */
	public static String strExt(String s1, String separator, String s2) {
		if (isEmpty(s1)) {
			return emptyToNull(s2);
		}
		if (isEmpty(s2)) {
			return s1;
		}
		return s1 + nullToEmpty(separator) + s2;
	}

	/**
	 * Prvy znak textu, pre null alebo prazdny text defaultValue.
	 */
	public static char strFirstChar(String s, char defaultValue) {
		return isEmpty(s) ? defaultValue : s.charAt(0);
	}

	/**
	 * Cele cislo z textu (oreze medzery); null, prazdny alebo necislovy text da defaultValue.
	 */
	public static int strToInt(String s, int defaultValue) {
		if (s==null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Najviac count znakov zlava.
	 */
	public static String strLeft(String s, int count) {
		if (s==null || s.length()<=count) {
			return s;
		}
		return s.substring(0, Math.max(count,0));
	}

	/**
	 * Skrati text na maxLength znakov (napr. pred zapisom do stlpca databazy).
	 */
	public static String strTruncate(String s, int maxLength) {
		return strLeft(s, maxLength);
	}

	/**
	 * Odreze prvych count znakov: ("#123", 1) da "123"; kratsi text da "".
	 */
	public static String strCut(String s, int count) {
		if (s==null) {
			return null;
		}
		if (count>=s.length()) {
			return "";
		}
		return s.substring(Math.max(count,0));
	}

	public static String strRepeat(char c, int count) {
		StringBuilder sb = new StringBuilder(Math.max(count,0));
		for (int i=0; i<count; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Zarovna text doprava na dlzku length: medzery sa doplnia zlava (odsadenie riadku logu);
	 * dlhsi text ostava.
	 */
	public static String strPadRight(String s, int length) {
		return strPadRight(s, length, ' ');
	}

	/**
	 * Zarovna text doprava znakom c zlava: ("ABCD", 6, '0') da "00ABCD".
	 */
	public static String strPadRight(String s, int length, char c) {
		String h = nullToEmpty(s);
		if (h.length()>=length) {
			return h;
		}
		return strRepeat(c, length-h.length()) + h;
	}

	/**
	 * Riadok sirky width: left zlava, right sprava, medzi nimi vypln z textu fill. Ak sa nezmestia,
	 * skrati sa left; right je cely, aj ked je sam dlhsi ako width.
	 */
	public static String strStretchCutLeft(String left, String fill, String right, int width) {
		String l = nullToEmpty(left);
		String r = nullToEmpty(right);
		String f = isEmpty(fill) ? " " : fill;
		int space = width - r.length();
		if (space<=0) {
			return r;
		}
		if (l.length()>space) {
			l = l.substring(0, space);
		}
		StringBuilder sb = new StringBuilder(width);
		sb.append(l);
		while (sb.length()<space) {
			sb.append(f.charAt((sb.length()-l.length()) % f.length()));
		}
		sb.append(r);
		return sb.toString();
	}

	/**
	 * Rozdeli text podla oddelovaca; prazdne polozky ostavaju ("A,,B" da 3 polozky). Null alebo
	 * prazdny text da null.
	 */
	public static String[] strTokenizeOrNull(String s, char separator) {
		if (isEmpty(s)) {
			return null;
		}
		return s.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
	}

	/**
	 * Ako strTokenizeOrNull, ale null alebo prazdny text da prazdne pole.
	 */
	public static String[] strTokenizeNotNull(String s, char separator) {
		String[] items = strTokenizeOrNull(s, separator);
		return items!=null ? items : new String[0];
	}

	/**
	 * Riadiace znaky (kod pod 32) nahradi znakom c.
	 */
	public static String replaceBinaryCharAll(String s, char c) {
		if (s==null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i=0; i<s.length(); i++) {
			char x = s.charAt(i);
			sb.append(x<32 ? c : x);
		}
		return sb.toString();
	}

	/**
	 * Konce riadkov CR LF (a samotne CR) na LF.
	 */
	public static String strCrLf2Lf(String s) {
		return s==null ? null : s.replace("\r\n", "\n").replace('\r', '\n');
	}

	public static String deleteCharAll(String s, char c) {
		if (s==null || s.indexOf(c)<0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i=0; i<s.length(); i++) {
			if (s.charAt(i)!=c) {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString();
	}

	//------------------------------------------------------------------------------------------
	// cisla

	/**
	 * Cislo bez exponentu, s povodnym poctom desatinnych miest; null da "".
	 */
	public static String numberToString(BigDecimal value) {
		return value==null ? "" : value.toPlainString();
	}

	/**
	 * Cislo zaokruhlene na decimals desatinnych miest; null da "".
	 */
	public static String numberToString(BigDecimal value, int decimals) {
		return value==null ? "" : value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Suma na 2 desatinne miesta; null da "".
	 */
	public static String price(BigDecimal value) {
		return numberToString(value, 2);
	}

	/**
	 * Zaokruhli na maxDecimals a odstrani koncove nuly, ale necha aspon minDecimals miest:
	 * (1.50000, 2, 5) da 1.50, (1.234567, 2, 5) da 1.23457.
	 */
	public static BigDecimal trimDecimals(BigDecimal value, int minDecimals, int maxDecimals) {
		if (value==null) {
			return null;
		}
		BigDecimal v = value.setScale(maxDecimals, RoundingMode.HALF_UP).stripTrailingZeros();
		if (v.scale()<minDecimals) {
			v = v.setScale(minDecimals);
		}
		return v;
	}

	/**
	 * Presne decimals desatinnych miest (HALF_UP); null ostava null.
	 */
	public static BigDecimal fixDecimals(BigDecimal value, int decimals) {
		return value==null ? null : value.setScale(decimals, RoundingMode.HALF_UP);
	}

	public static boolean isInteger(BigDecimal value) {
		return value.signum()==0 || value.stripTrailingZeros().scale()<=0;
	}

	//------------------------------------------------------------------------------------------
	// datumy

	/**
	 * Datum sa pise v tvare dd.MM.yyyy (tak ho cita aj TngTextFieldDate). Ten isty text v
	 * apostrofoch pouzivaju filtre v SQL; TngConnection ho pre H2 cita ako datum.
	 */
	private static final String FORMAT_DATE = "dd.MM.yyyy";
	private static final String FORMAT_DATE_TIME = "dd.MM.yyyy HH:mm:ss";
	private static final String FORMAT_DATE_TIME_MILLIS = "dd.MM.yyyy HH:mm:ss.SSS";

	public static String dateToStr(Date date) {
		return dateTimeToStr(date, new SimpleDateFormat(FORMAT_DATE));
	}

	public static String dateToStr(long millis) {
		return dateToStr(new Date(millis));
	}

	public static String dateTimeToStr(Date date) {
		return dateTimeToStr(date, new SimpleDateFormat(FORMAT_DATE_TIME));
	}

	public static String dateTimeToStr(long millis) {
		return dateTimeToStr(new Date(millis));
	}

	/**
	 * null da "".
	 */
	public static String dateTimeToStr(Date date, SimpleDateFormat format) {
		return date==null ? "" : format.format(date);
	}

	public static String dateTimeToStr(long millis, SimpleDateFormat format) {
		return dateTimeToStr(new Date(millis), format);
	}

	public static String dateTimeMillisToStr(long millis) {
		return dateTimeToStr(new Date(millis), new SimpleDateFormat(FORMAT_DATE_TIME_MILLIS));
	}

	/**
	 * Datum o polnoci; month je 1..12.
	 */
	public static Date dateCreate(int year, int month, int day) {
		return new GregorianCalendar(year, month-1, day).getTime();
	}

	public static Date dateAddDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * Na konci mesiaca sa den skrati: 31.3. minus mesiac da 28. alebo 29.2.
	 */
	public static Date dateAddMonths(Date date, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}

	/**
	 * Pocet kalendarnych dni od date2 do date1 (cas dna sa neberie do uvahy): (zajtra, dnes) da 1.
	 */
	public static int dateDifferenceDays(Date date1, Date date2) {
		return (int) ChronoUnit.DAYS.between(toLocalDate(date2), toLocalDate(date1));
	}

	/**
	 * Porovna dni (bez casu): zaporne ak date1 je skor ako date2, 0 pre ten isty den. null je
	 * skor ako kazdy datum.
	 */
	public static int dateCompare(Date date1, Date date2) {
		if (date1==null || date2==null) {
			return (date1==null ? 0 : 1) - (date2==null ? 0 : 1);
		}
		return toLocalDate(date1).compareTo(toLocalDate(date2));
	}

	private static LocalDate toLocalDate(Date date) {
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/**
	 * Minuty ako "HH:MM", napr. 605 da "10:05".
	 */
	public static String minutyToStr(int minuty) {
		return minutyToStr(minuty, 2);
	}

	/**
	 * Hodnota ako "H:MM" s aspon digits cislicami pred dvojbodkou: (90, 2) da "01:30". Pouziva sa
	 * aj pre sekundy ("MM:SS").
	 */
	public static String minutyToStr(int minuty, int digits) {
		String sign = minuty<0 ? "-" : "";
		int m = Math.abs(minuty);
		return sign + strPadRight(Integer.toString(m/60), digits, '0') + ":" + strPadRight(Integer.toString(m%60), 2, '0');
	}

	//------------------------------------------------------------------------------------------
	// chyby a log

	/**
	 * Text chyby pre pouzivatela: sprava vynimky a pod nou spravy jej pricin, ktore sa od nej
	 * lisia. Vynimka bez spravy sa zobrazi nazvom triedy.
	 */
	public static String exceptionText(Throwable e) {
		if (e==null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String last = null;
		for (Throwable t=e; t!=null; t=t.getCause()) {
			String m = t.getMessage();
			if (isEmpty(m)) {
				if (t!=e) {
					continue;
				}
				m = t.getClass().getName();
			}
			if (last==null || !last.contains(m)) {
				if (sb.length()!=0) {
					sb.append('\n');
				}
				sb.append(m);
			}
			last = m;
		}
		return sb.toString();
	}

	/**
	 * Cely vypis vynimky so zasobnikom a pricinami.
	 */
	public static String exceptionDetails(Throwable e) {
		if (e==null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Zapise vynimku do logu chyb (standardny chybovy vystup), s casom.
	 */
	public static void exceptionLog(Throwable e) {
		errorLog(exceptionDetails(e));
	}

	public static void errorLog(String text) {
		System.err.println(dateTimeMillisToStr(System.currentTimeMillis()) + " " + text);
	}

	/**
	 * Zavrie zdroj; chyba pri zatvarani sa len zapise do logu. null sa ignoruje.
	 */
	public static void closeSafe(AutoCloseable c) {
		if (c==null) {
			return;
		}
		try {
			c.close();
		}
		catch (Exception e) {
			exceptionLog(e);
		}
	}

	//------------------------------------------------------------------------------------------
	// hesla v parametroch

	private static final byte[] PASSWORD_MASK = "TngPrm".getBytes(StandardCharsets.US_ASCII);
	private static final String PASSWORD_PREFIX = "~";

	/**
	 * Heslo pre ulozenie v parametroch, aby nebolo citatelne na prvy pohlad (nie je to sifra).
	 * null alebo prazdne heslo da "".
	 */
	public static String encryptPassword(String password) {
		if (isEmpty(password)) {
			return "";
		}
		byte[] b = password.getBytes(StandardCharsets.UTF_8);
		for (int i=0; i<b.length; i++) {
			b[i] ^= PASSWORD_MASK[i % PASSWORD_MASK.length];
		}
		return PASSWORD_PREFIX + Base64.getEncoder().encodeToString(b);
	}

	/**
	 * Opak encryptPassword. null, prazdny alebo poskodeny text da defaultValue.
	 */
	public static String decryptPassword(String encrypted, String defaultValue) {
		if (isEmpty(encrypted) || !encrypted.startsWith(PASSWORD_PREFIX)) {
			return defaultValue;
		}
		try {
			byte[] b = Base64.getDecoder().decode(encrypted.substring(PASSWORD_PREFIX.length()));
			for (int i=0; i<b.length; i++) {
				b[i] ^= PASSWORD_MASK[i % PASSWORD_MASK.length];
			}
			return new String(b, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}
}
