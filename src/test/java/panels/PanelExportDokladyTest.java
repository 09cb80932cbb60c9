/*
 * Checks that PanelExportDoklady.markForExport sets documents of the chosen days from status X to
 * E and returns how many it changed. Documents of other days or with other statuses stay as they
 * were.
 */
package panels;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

import library.TngConnection;
import library.TngUtilities;

/** Marking documents for a repeated export, on H2 (MODE=Oracle) with the shipped schema. */
class PanelExportDokladyTest {

	@Test
	void marksOnlyExportedDocumentsOfChosenDays() throws Exception {
		TngConnection con = new TngConnection();
		// getNewXx gives a fresh name part, so each run gets its own in-memory database.
		con.setHost("jdbc:h2:mem:export" + TngConnection.getNewXx() + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		con.setAutoCommit(false);
		con.connect();
		try {
			con.exec("RUNSCRIPT FROM 'classpath:/sql/eko.sql'");
			con.exec("INSERT INTO pckasadokh(xx,datum,flgstav) VALUES('D1',SYSDATE-1,'X')");
			// D2 lies outside the chosen day and D3 has another status, so only D1 qualifies and
			// the count is 1.
			con.exec("INSERT INTO pckasadokh(xx,datum,flgstav) VALUES('D2',SYSDATE-3,'X')");
			con.exec("INSERT INTO pckasadokh(xx,datum,flgstav) VALUES('D3',SYSDATE-1,'F')");
			con.commit();
			Date yesterday = TngUtilities.dateAddDays(new Date(), -1);
			assertEquals(1, PanelExportDoklady.markForExport(con, yesterday, yesterday));
			assertEquals("E", con.queryObject("SELECT flgstav FROM pckasadokh WHERE xx='D1'"));
			assertEquals("X", con.queryObject("SELECT flgstav FROM pckasadokh WHERE xx='D2'"));
			assertEquals("F", con.queryObject("SELECT flgstav FROM pckasadokh WHERE xx='D3'"));
		}
		finally {
			con.close();
		}
	}
}
