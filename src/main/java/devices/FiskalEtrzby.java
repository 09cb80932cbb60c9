package devices;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import library.Nat;

/**
 * Stand-in: Czech sales registration (EET) module. Documents go to the journal as in the training
 * module (FiskalTraining, journal fiskal/etrzby.txt). The signing certificate and the EET service
 * protocol are not in the code: the PKP here is a SHA-256 digest of the registration data (same
 * data, same PKP), the BKP the SHA-1 of the PKP, and sending gives no FIK; it records that the
 * registration did not take place.
 */
public class FiskalEtrzby extends FiskalTraining {
	public static final String NAME = "EET";

	private String url;
	private String dic;
	private String prevadzka;
	private String pokladnica;
	private long disabledUntil;
	private boolean lastRegisterSuccess = true;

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
		String data = dic + "|" + prevadzka + "|" + pokl + "|" + cdok + "|"
			+ new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(datum) + "|"
			+ (suma == null ? "0.00" : suma.setScale(2, RoundingMode.HALF_UP).toPlainString());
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
	 * No EET service here: the document stays without FIK and the result says the registration
	 * did not take place, so it is registered again later.
	 */
	public void eetRegisterSend(FiskalDocResult res) {
		res.fik = null;
		if (eetIsDisabled()) {
			res.eet_warning = Nat.x("Registrácia tržby je dočasne vypnutá");
			return;
		}
		res.eet_exception = new Exception(Nat.x("Služba EET %1 nie je dostupná", url == null ? "" : url));
		lastRegisterSuccess = false;
	}
}
