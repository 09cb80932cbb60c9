package library;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * Texty pre pouzivatela (natives). Zdrojove texty su po slovensky; pre iny jazyk sa preklady
 * nacitaju zo suboru /nat/&lt;jazyk&gt;.properties na classpath (kluc je slovensky text). Chybajuci
 * preklad necha slovensky text. Jazyk dava systemova vlastnost "nat.lang", inak jazyk systemu.
 * Placeholdery %1..%9 sa nahradia argumentmi; null argument da prazdny text.
 */
public final class Nat {

	private static final String LANG_SOURCE = "sk";

	private static String lang;
	private static Properties texts;
	private static Exception error;

	static {
		lang = System.getProperty("nat.lang", Locale.getDefault().getLanguage());
		if (lang==null || lang.length()==0) {
			lang = LANG_SOURCE;
		}
		if (!LANG_SOURCE.equalsIgnoreCase(lang)) {
			String resource = "/nat/"+lang.toLowerCase()+".properties";
			try (InputStream in = Nat.class.getResourceAsStream(resource)) {
				// Without a translation file the Slovak texts are shown; that is no error.
				if (in!=null) {
					Properties p = new Properties();
					p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
					texts = p;
				}
			}
			catch (Exception e) {
				error = new Exception("Chyba pri načítaní prekladov "+resource, e);
			}
		}
	}

	private Nat() {
	}

	/**
	 * Prelozeny text s doplnenymi argumentmi, napr. x("Účet %1 z %2", 3, 5) da "Účet 3 z 5".
	 */
	public static String x(String text, Object... args) {
		String t = text;
		if (texts!=null && text!=null) {
			t = texts.getProperty(text, text);
		}
		return fill(t, args);
	}

	/**
	 * Text, ktory sa neprekladá (technicke hlasenia), len s doplnenymi argumentmi.
	 */
	public static String nox(String text, Object... args) {
		return fill(text, args);
	}

	/**
	 * Chyba z nacitania prekladov, alebo null.
	 */
	public static Exception getError() {
		return error;
	}

	/**
	 * Kod jazyka, napr. "sk".
	 */
	public static String getLang() {
		return lang;
	}

	/**
	 * A '%' not followed by a digit 1..9, or a placeholder beyond the given arguments, stays as it is.
	 */
	static String fill(String text, Object[] args) {
		if (text==null || args==null || args.length==0 || text.indexOf('%')<0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length()+32);
		for (int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			if (c=='%' && i+1<text.length()) {
				int n = text.charAt(i+1)-'0';
				if (n>=1 && n<=9 && n<=args.length) {
					sb.append(argToString(args[n-1]));
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Argument as text: null is "", numbers are written without exponent.
	 */
	static String argToString(Object o) {
		if (o==null) {
			return "";
		}
		if (o instanceof BigDecimal) {
			return ((BigDecimal)o).toPlainString();
		}
		return o.toString();
	}
}
