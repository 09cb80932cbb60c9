package library;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

/**
 * Stand-in: the original printed documents through a report engine and its layout files; here a
 * report is a plain text template printed as text on a system printer.
 * <p>
 * Sablona je textovy subor v priecinku "report" pracovneho priecinka, jej meno je v nastaveni
 * (napr. "UCET_A4.txt") a musi zacinat predponou druhu dokladu (napr. "UCET_"). V texte sa
 * ${Meno} nahradi hodnotou z hlavicky dokladu alebo parametrov; riadky medzi riadkom "#ROWS" a
 * riadkom "#END" sa opakuju pre kazdy riadok dokladu s jeho hodnotami. Cisla sa pisu bez
 * exponentu, datumy ako v TngUtilities.dateTimeToStr, null ako prazdny text.
 */
public class ReportFile {

	private static final File REPORT_DIR = new File("report");

	private final File file;

	private ReportFile(File file) {
		this.file = file;
	}

	/**
	 * Da sa tlacit podla nastavenej sablony (je zadana a existuje)?
	 */
	public static boolean canPrint(String reportFile) {
		return !TngUtilities.isEmpty(reportFile) && new File(REPORT_DIR, reportFile).isFile();
	}

	/**
	 * Sablona reportFile pre druh dokladu prefix; chybajuca alebo cudzia sablona je chyba.
	 */
	public static ReportFile getReportFile(String prefix, String reportFile) throws Exception {
		if (TngUtilities.isEmpty(reportFile)) {
			throw new TngException(Nat.x("Nie je nastavená tlačová zostava"));
		}
		if (prefix!=null && !reportFile.toUpperCase().startsWith(prefix.toUpperCase())) {
			throw new TngException(Nat.x("Tlačová zostava %1 nie je zostava typu %2", reportFile, prefix));
		}
		File f = new File(REPORT_DIR, reportFile);
		if (!f.isFile()) {
			throw new TngException(Nat.x("Tlačová zostava %1 neexistuje", f.getAbsolutePath()));
		}
		return new ReportFile(f);
	}

	/**
	 * Mena tlaciarni systemu.
	 */
	public static String[] getPrinters() {
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		String[] names = new String[services.length];
		for (int i=0; i<services.length; i++) {
			names[i] = services[i].getName();
		}
		return names;
	}

	/**
	 * Vytlaci doklad na tlaciaren printer (prazdne meno = predvolena tlaciaren systemu).
	 */
	public void print(String printer, int copies, HashMap<String,Object> params, HashMap<String,Object> header, List<HashMap<String,Object>> rows) throws Exception {
		String text = render(params, header, rows);
		PrintService service = findPrinter(printer);
		DocPrintJob job = service.createPrintJob();
		HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		attributes.add(new Copies(Math.max(copies,1)));
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		job.print(new SimpleDoc(new ByteArrayInputStream(data), DocFlavor.INPUT_STREAM.AUTOSENSE, null), attributes);
	}

	private static PrintService findPrinter(String printer) throws Exception {
		if (TngUtilities.isEmpty(printer)) {
			PrintService s = PrintServiceLookup.lookupDefaultPrintService();
			if (s==null) {
				throw new TngException(Nat.x("Nie je nastavená predvolená tlačiareň"));
			}
			return s;
		}
		for (PrintService s : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (s.getName().equalsIgnoreCase(printer)) {
				return s;
			}
		}
		throw new TngException(Nat.x("Tlačiareň %1 nebola nájdená", printer));
	}

	/**
	 * Text dokladu podla sablony.
	 */
	private String render(Map<String,Object> params, Map<String,Object> header, List<HashMap<String,Object>> rows) throws Exception {
		Map<String,Object> values = new HashMap<>();
		if (params!=null) {
			values.putAll(params);
		}
		if (header!=null) {
			values.putAll(header);
		}
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		List<String> block = null;
		for (String line : lines) {
			if (block==null && line.trim().equals("#ROWS")) {
				block = new ArrayList<>();
				continue;
			}
			if (block!=null && line.trim().equals("#END")) {
				if (rows!=null) {
					for (HashMap<String,Object> row : rows) {
						Map<String,Object> rv = new HashMap<>(values);
						rv.putAll(row);
						for (String b : block) {
							sb.append(fill(b, rv)).append('\n');
						}
					}
				}
				block = null;
				continue;
			}
			if (block!=null) {
				block.add(line);
			}
			else {
				sb.append(fill(line, values)).append('\n');
			}
		}
		return sb.toString();
	}

	private static String fill(String line, Map<String,Object> values) {
		StringBuilder sb = new StringBuilder(line.length());
		int i = 0;
		while (i<line.length()) {
			int start = line.indexOf("${", i);
			int end = start<0 ? -1 : line.indexOf('}', start);
			if (end<0) {
				sb.append(line, i, line.length());
				break;
			}
			sb.append(line, i, start);
			sb.append(valueToString(values.get(line.substring(start+2, end))));
			i = end+1;
		}
		return sb.toString();
	}

	private static String valueToString(Object o) {
		return o instanceof Date ? TngUtilities.dateTimeToStr((Date)o) : Nat.argToString(o);
	}
}
