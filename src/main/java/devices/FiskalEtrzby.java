package devices;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.Nat;

import plugin.Czech;

/**
 * Stand-in: Czech sales registration (EET) module. Documents go to the journal as in the training
 * module (FiskalTraining, journal fiskal/etrzby.txt). The signing certificate and the EET service
 * protocol are not in the code: the PKP here is a SHA-256 digest of the registration data (same
 * data, same PKP), the BKP the SHA-1 of the PKP, and the registration goes to the configured
 * address as form fields over HTTP POST (stand-in service: stubs/eet/EetService.java), which
 * answers fik=..., or kod=...&chyba=... Each receipt is registered before its end is printed.
 */
public class FiskalEtrzby extends FiskalTraining {
	public static final String NAME = "EET";
	private static final int TIMEOUT = 5000;

	private String url;
	private String dic;
	private String prevadzka;
	private String pokladnica;
	private long disabledUntil;
	private boolean lastRegisterSuccess = true;
	// udaje registracie z eetRegisterInit pre eetRegisterSend
	private String registration;
	// pokladnica, cislo a datum rozpracovaneho blocku
	private String voucherKasa;
	private int voucherNumber;
	private Date voucherDate;

	public FiskalEtrzby() {
		super(NAME, new File("fiskal", "etrzby.txt"));
	}

	public void setConfig(String url, String dic, String prevadzka, String pokladnica) {
		this.url = url;
		this.dic = dic;
		this.prevadzka = prevadzka;
		this.pokladnica = pokladnica;
	}

	/** Address of the EET service, as PanelConfigFiskalEtrzby.testConnection tries it. */
	public String getEet() {
		return url;
	}

	public String getPrevadzka() {
		return prevadzka;
	}

	/** Default VAT rate of the Czech Republic in percent. */
	public static BigDecimal getDphDefault() {
		return new BigDecimal("21");
	}

	public boolean eetIsDisabled() {
		return System.currentTimeMillis() < disabledUntil;
	}

	/** Switches registration off for the given minutes; 0 switches it on again. */
	public void eetSetDisable(int minutes) {
		disabledUntil = minutes <= 0 ? 0 : System.currentTimeMillis() + minutes * 60_000L;
	}

	public boolean getLastRegisterSuccess() {
		return lastRegisterSuccess;
	}

	/**
	 * Computes the PKP and BKP of a document into res from the taxpayer, premises, register,
	 * document number, date and total.
	 */
	public void eetRegisterInit(String kasa, Date datum, int cdok, BigDecimal suma, FiskalDocResult res) throws Exception {
		String pokl = (pokladnica == null || pokladnica.length() == 0) ? kasa : pokladnica;
		String[] fields = { dic, prevadzka, pokl, String.valueOf(cdok),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(datum),
			suma == null ? "0.00" : suma.setScale(2, RoundingMode.HALF_UP).toPlainString() };
		String data = String.join("|", fields);
		registration = form("dic_popl", fields[0]) + form("id_provoz", fields[1]) + form("id_pokl", fields[2])
			+ form("porad_cis", fields[3]) + form("dat_trzby", fields[4]) + form("celk_trzba", fields[5]);
		byte[] pkp = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
		res.pkp = Base64.getEncoder().encodeToString(pkp);
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(pkp);
		StringBuilder bkp = new StringBuilder();
		for (int i = 0; i < sha1.length; i++) {
			if (i > 0 && i % 4 == 0) bkp.append('-');
			bkp.append(String.format("%02X", sha1[i]));
		}
		res.bkp = bkp.toString();
	}

	/**
	 * Sends the registration that eetRegisterInit made to the EET service; its FIK or its error
	 * goes into res. Switched off, nothing is sent; an unreachable service leaves the document
	 * without FIK, so it is registered again later.
	 */
	public void eetRegisterSend(FiskalDocResult res) {
		res.fik = null;
		if (eetIsDisabled()) {
			res.eet_warning = Nat.x("Registrácia tržby je dočasne vypnutá");
			return;
		}
		try {
			Map<String, String> answer = post(url, registration + form("pkp", res.pkp) + form("bkp", res.bkp));
			if (answer.get("fik") == null && answer.get("kod") == null) throw new Exception(Nat.x("Adresa %1 nie je služba EET", url));
			res.fik = answer.get("fik");
			if (res.fik == null) res.eet_error = answer.get("kod") + ": " + answer.get("chyba");
			lastRegisterSuccess = true;
		}
		catch (Exception e) {
			res.eet_exception = new Exception(Nat.x("Služba EET %1 nie je dostupná", url == null ? "" : url), e);
			lastRegisterSuccess = false;
		}
	}

	/**
	 * Test of the connection: a message in the verification mode, which only the EET service
	 * answers with kod 0.
	 */
	public static void eetTest(String url) throws Exception {
		if (!"0".equals(post(url, form("overeni", "true")).get("kod")))
			throw new Exception(Nat.x("Adresa %1 nie je služba EET", url));
	}

	@Override
	public void voucherStart(String kasa, String cashier, String customer, String docId, int docNumber, Date docDate) throws FiskalException {
		super.voucherStart(kasa, cashier, customer, docId, docNumber, docDate);
		voucherKasa = kasa;
		voucherNumber = docNumber;
		voucherDate = docDate;
	}

	/** The receipt, its total the sum of its payments, is registered before its end is printed. */
	@Override
	public void voucherEnd(List<FiskalPay> payments, FiskalDocResult result) throws FiskalException {
		BigDecimal suma = BigDecimal.ZERO;
		for (FiskalPay p : payments) suma = suma.add(p.getSuma());
		try {
			eetRegisterInit(voucherKasa, voucherDate, voucherNumber, suma, result);
		}
		catch (Exception e) {
			throw new FiskalException(e);
		}
		eetRegisterSend(result);
		voucherInfo(eetInfo(result));
		super.voucherEnd(payments, result);
	}

	/** An invoice payment comes registered (Czech.fiskalizeHotovostnaFaktura) and prints its codes. */
	@Override
	public void invoice(String kasa, String cashier, String invoiceNumber, String info, BigDecimal total, String docId, int docNumber, Date docDate, List<FiskalPay> payments, FiskalDocResult result) throws FiskalException {
		if (result.pkp != null) info = (info == null ? "" : info + "\n") + eetInfo(result);
		super.invoice(kasa, cashier, invoiceNumber, info, total, docId, docNumber, docDate, payments, result);
	}

	/** BKP, and the FIK (or the error) as Czech gives it, or the PKP while there is neither. */
	private static String eetInfo(FiskalDocResult res) {
		String fik = Czech.getResultFik(res);
		return "BKP: " + res.bkp + "\n" + (fik == null ? "PKP: " + res.pkp : "FIK: " + fik);
	}

	private static String form(String name, String value) {
		return "&" + name + "=" + URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	/** Posts the form fields to url and reads the answer's form fields. */
	private static Map<String, String> post(String url, String fields) throws Exception {
		if (url == null || url.trim().length() == 0) throw new Exception(Nat.x("Nie je zadaná adresa služby EET"));
		HttpURLConnection c = (HttpURLConnection) new URL(url.trim()).openConnection();
		try {
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(fields.substring(1).getBytes(StandardCharsets.UTF_8));
			}
			Map<String, String> answer = new HashMap<>();
			try (InputStream in = c.getInputStream()) {
				for (String f : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("&")) {
					int i = f.indexOf('=');
					if (i > 0) answer.put(f.substring(0, i), URLDecoder.decode(f.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
			return answer;
		}
		finally {
			c.disconnect();
		}
	}
}
