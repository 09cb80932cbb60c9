/*
 * Saves the module's settings as parameters, reloads the configuration and checks that the static
 * fields of plugin.Food follow them. The values live in static fields, so each saved change only
 * shows after a new unsafeLoadOnStart. The test switches the module off at the end because the
 * fields outlive it.
 */
package panels.config;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kasa.KasaShare;

import library.TngConnection;
import library.TngPrmSql;

import plugin.Food;

/**
 * The module FOOD settings saved under "Nastavenia" reach the fields of plugin.Food on H2
 * (MODE=Oracle) with the shipped schema sql/eko.sql.
 */
class PanelConfigKasaFoodTest {

	@Test
	void savedFoodSettingsEnableModuleAndMenu() throws Exception {
		TngConnection con = new TngConnection();
		con.setHost("jdbc:h2:mem:food" + TngConnection.getNewXx() + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		con.setAutoCommit(false);
		con.connect();
		con.exec("RUNSCRIPT FROM 'classpath:/sql/eko.sql'");
		KasaShare.connectionLocal = con;

		// Before anything is saved, the load gives the defaults: module off, the default credit
		// name and a zero unit price.
		KasaShare.config.unsafeLoadOnStart();
		assertFalse(Food.isEnabled());
		assertEquals(Food.KREDIT_NAZOV_DEF, Food.kreditNazov);
		assertEquals(0, Food.kreditCenaJedn.signum());

		TngPrmSql.save(con, "Kasa/Nastavenia/Food", "T");
		TngPrmSql.save(con, "Kasa/Nastavenia/FoodKreditPredaj", "1");
		TngPrmSql.save(con, "Kasa/Nastavenia/FoodKreditCenaJedn", "2.50");
		// An empty VAT rate loads as BigDecimal zero.
		TngPrmSql.save(con, "Kasa/Nastavenia/FoodKreditSadzbaDph", "");
		TngPrmSql.save(con, "Kasa/Nastavenia/FoodKosikMode", "1");
		TngPrmSql.save(con, "Kasa/Nastavenia/FoodTlacKarta", "2");
		TngPrmSql.save(con, "Kasa/Nastavenia/FoodVytlackyDebet", "2");
		TngPrmSql.save(con, "Kasa/Nastavenia/FoodJedalen", "01");
		con.commit();

		KasaShare.config.unsafeLoadOnStart();
		assertTrue(Food.isEnabled() && Food.canMenu() && Food.isKosikVydaj());
		assertEquals(Food.KREDIT_PREDAJ_UCTENKA, Food.kreditPredaj);
		assertEquals(new BigDecimal("2.50"), Food.kreditCenaJedn);
		assertEquals(BigDecimal.ZERO, Food.kreditSadzbaDph);
		// The card display setting was never saved, so it stays DISPLEJ_KARTA_NONE. The saved
		// print value loads as TLAC_KARTA_OSC_MENO.
		assertEquals(Food.DISPLEJ_KARTA_NONE, Food.displejKarta);
		assertEquals(Food.TLAC_KARTA_OSC_MENO, Food.tlacKarta);
		assertEquals(2, Food.vytlackyDebet);
		assertEquals("01", Food.jedalen);

		// Clearing the canteen code is enough to make canMenu false.
		TngPrmSql.save(con, "Kasa/Nastavenia/FoodJedalen", "");
		con.commit();
		KasaShare.config.unsafeLoadOnStart();
		assertFalse(Food.canMenu());
		// the sales of the other tests run without the module
		Food.enabled = false;
	}
}
