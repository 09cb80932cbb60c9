package devices;

import java.util.Date;
import java.util.List;

/**
 * What the fiscal module tells back about one document. canExists is set by the caller when the
 * document may already be in the module (isPrinted is asked first); the module sets printed, the
 * document and report numbers and the report date. The eet_ fields and pkp, bkp and fik carry the
 * Czech sales registration (EET) of the document.
 */
public class FiskalDocResult {
	public boolean canExists;
	public boolean printed;
	public String id;
	public int docNumber;
	public int reportNumber;
	public Date reportDate;
	public List<FiskalVat> vats;

	public String pkp;
	public String bkp;
	public String fik;
	public String eet_error;
	public String eet_warning;
	public Throwable eet_exception;
}
