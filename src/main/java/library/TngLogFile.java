package library;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Textovy log jednej prace (import, export, konverzia databazy). Subor sa otvara na pridavanie,
 * kazdy riadok zacina casom. Chyby pri zapise do logu sa len zapisu do logu chyb, aby log nikdy
 * nezastavil pracu; zapis do neotvoreneho logu sa ignoruje.
 */
public class TngLogFile {

	private PrintWriter out;
	private boolean pureAppend = false;
	private final SimpleDateFormat fmtTime = new SimpleDateFormat("HH:mm:ss");

	/**
	 * true: pri otvoreni sa nepise uvodny riadok so zaciatkom behu, do suboru idu len zaznamy.
	 */
	public void setPureAppend(boolean pureAppend) {
		this.pureAppend = pureAppend;
	}

	/**
	 * Otvori denny log dir/name_yyyyMMdd.log, napr. log/import_20190402.log.
	 */
	public void open(File dir, String name) {
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		openCustom(new File(dir, name+"_"+day+".log"));
	}

	/**
	 * Otvori zadany subor; chybajuci priecinok sa vytvori.
	 */
	public void openCustom(File file) {
		close();
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir!=null) {
				dir.mkdirs();
			}
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8), true);
			if (!pureAppend) {
				out.println("==== " + TngUtilities.dateTimeToStr(new Date()) + " " + TngUtilities.nullToEmpty(TngUtilities.applicationFull));
			}
		}
		catch (Exception e) {
			out = null;
			TngUtilities.exceptionLog(e);
		}
	}

	public boolean isOpened() {
		return out!=null;
	}

	public synchronized void write(String text) {
		if (out==null) {
			return;
		}
		out.println(fmtTime.format(new Date()) + " " + TngUtilities.nullToEmpty(text));
	}

	/**
	 * Zapise riadok chyby.
	 */
	public synchronized void writeError(String text) {
		write(Nat.x("Chyba: %1", text));
	}

	/**
	 * Zapise text chyby a cely vypis vynimky.
	 */
	public synchronized void writeError(Throwable e) {
		write(Nat.x("Chyba: %1", TngUtilities.exceptionText(e)));
		if (out!=null) {
			out.println(TngUtilities.exceptionDetails(e));
		}
	}

	public synchronized void close() {
		if (out!=null) {
			out.close();
			out = null;
		}
	}
}
