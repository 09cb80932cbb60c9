/*
 * Parses document barcodes of the form three-letter module, '@', identifier. The module tells
 * which document kind the code refers to.
 */
package kasa;

import library.TngUtilities;

public class BarcodeDocument {
	public final String barcode;
	public final String module;
	public final String id;

	private BarcodeDocument(String barcode, String module, String id) {
		this.module = module;
		this.id = id;
		this.barcode = barcode;
	}

	public static BarcodeDocument createFromBarcode(String barcode) {
		// At least five characters are needed so that both the '@' at index 3 and a non-empty
		// identifier after it fit. For example, "FAV@123" gives module FAV and identifier from
		// index 4.
		if (barcode.length() < 5) return null;
		if (barcode.charAt(3) != '@') return null;

		String typSkrat = TngUtilities.strLeft(barcode, 3);
		String id = TngUtilities.strCut(barcode, 4);
		return new BarcodeDocument(barcode, typSkrat, id);
	}

	public boolean isModuleFav() {
		return "FAV".equals(module); //$NON-NLS-1$
	}

	public boolean isModuleSkl() {
		return "SKL".equals(module); //$NON-NLS-1$
	}

	public boolean isModuleObp() {
		return "OBP".equals(module); //$NON-NLS-1$
	}
}
