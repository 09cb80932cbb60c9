/*
 * Builds a five-tab dialog over two parameter trees: the first tab is PanelConfigPredajna with the
 * branch tree, the other four edit the settings tree field by field. setData keeps both trees,
 * fills the branch tab and copies each settings key into its field with a default; doSave writes
 * each field back under the same key, saves both trees and calls KasaShare.loadOnlyConfig. The
 * static apply reads the settings keys with the same defaults into KasaShare.config, plugin.Food,
 * Camarero, the voucher printing, the SMTP server and the desk room. A key, its default and its
 * combo index therefore have to agree in setData, doSave and apply.
 */
package panels.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import kasa.Config;
import kasa.Desks;
import kasa.Fkeys;
import kasa.KasaShare;
import kasa.KasaUtilities;

import library.Nat;
import library.TngConnection;
import library.TngPrmTree;
import library.TngSmtp;
import library.TngUtilities;

import panels.PanelFontChooser;
import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;

import plugin.Camarero;
import plugin.Food;
import plugin.FoodJedalen;

import swing.TngSwing;
import swing.TngValidationError;
import swing.component.TngCheckBox;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngPasswordField;
import swing.component.TngTextField;
import swing.component.TngTextFieldBigDecimal;
import swing.component.TngTextFieldInteger;

/**
 * "Konfigurácia pokladnice": the till and branch codes (PanelConfigPredajna, settings
 * "Predajna") and the settings of sale, printing and data exchange ("Nastavenia"). doSave saves
 * both trees and applies them at once; apply puts saved settings into KasaShare.config
 * (and the module FOOD into the fields of plugin.Food).
 */
public class PanelConfigKasa extends TngPanel {

	/**
	 * Default for both cash limits when the key is missing, used by setData and apply alike.
	 */
	private static final BigDecimal DEF_LIMIT = new BigDecimal("5000.00");

	/* *** params *** */

	private JTabbedPane jTabs = new JTabbedPane();
	/**
	 * Shown as the first tab; setData hands it the branch tree and connection, and apply delegates
	 * the branch keys to PanelConfigPredajna.apply.
	 */
	private PanelConfigPredajna panelPredajna = new PanelConfigPredajna();
	private JPanel panelPredaj = new JPanel(new GridBagLayout());
	private JPanel panelTlac = new JPanel(new GridBagLayout());
	private JPanel panelOstatne = new JPanel(new GridBagLayout());
	private JPanel panelFood = new JPanel(new GridBagLayout());

	private TngComboBox<String> jLoginMode = new TngComboBox<>();
	private TngTextFieldInteger jLogoutAuto = new TngTextFieldInteger();
	private TngTextFieldInteger jLogoutAutoWarning = new TngTextFieldInteger();
	private TngComboBox<String> jZaciatokPredaja = new TngComboBox<>();
	private TngComboBox<String> jOtvoreneUcty = new TngComboBox<>();
	private TngComboBox<String> jStavZasob = new TngComboBox<>();
	private TngTextFieldBigDecimal jLimitUctenka = new TngTextFieldBigDecimal();
	private TngTextFieldBigDecimal jLimitFakturaHotovost = new TngTextFieldBigDecimal();
	private TngTextFieldInteger jZlavnenaCenaDesatiny = new TngTextFieldInteger();
	private TngTextFieldInteger jVzorkovnikStlpce = new TngTextFieldInteger();
	private TngTextFieldInteger jVzorkovnikRiadky = new TngTextFieldInteger();
	private TngTextField jFkeysVypnute = new TngTextField();
	private TngCheckBox jPovolitZmenitFlgDph = new TngCheckBox();
	private TngCheckBox jPovinnaPoznamkaPriStorne = new TngCheckBox();
	private TngCheckBox jPamatatFilterCennika = new TngCheckBox();
	private TngCheckBox jCamarero = new TngCheckBox();
	private ToolsButtonDefault btnFont = new ToolsButtonDefault();
	private TngLabel jFont = new TngLabel();
	private ToolsButtonDefault btnStoly = new ToolsButtonDefault();

	private TngTextField jTlacUcetReportFile = new TngTextField();
	private TngTextFieldInteger jTlacUcetVytlacky = new TngTextFieldInteger();
	private TngTextField jTlacDodaciListReportFile = new TngTextField();
	private TngTextField jTlacFakturaReportFile = new TngTextField();
	private TngTextField jTlacRegistraciaReportFile = new TngTextField();
	private TngComboBox<String> jTlacPokladnik = new TngComboBox<>();
	private TngCheckBox jTlacUcetOtazka = new TngCheckBox();
	private TngCheckBox jTlacTerminalPotvrdenka = new TngCheckBox();
	private TngCheckBox jTlacDuplikatUhradyFa = new TngCheckBox();

	private TngComboBox<String> jKrajina = new TngComboBox<>();
	private TngCheckBox jDownloadUpdate = new TngCheckBox();
	private TngCheckBox jDownloadItems = new TngCheckBox();
	private TngCheckBox jDownloadCustom = new TngCheckBox();
	private TngTextFieldInteger jZakaznikEanPozicia = new TngTextFieldInteger();
	private TngTextFieldInteger jZakaznikEanDlzka = new TngTextFieldInteger();
	private TngPasswordField jServisneHeslo = new TngPasswordField();
	private TngTextField jSmtpHost = new TngTextField();
	private TngTextFieldInteger jSmtpPort = new TngTextFieldInteger();
	private TngTextField jSmtpSender = new TngTextField();
	private TngTextField jSmtpUsername = new TngTextField();
	private TngPasswordField jSmtpPassword = new TngPasswordField();
	private TngComboBox<String> jSmtpSecurity = new TngComboBox<>();

	private TngCheckBox jFood = new TngCheckBox();
	private TngComboBox<String> jFoodKreditPredaj = new TngComboBox<>();
	private TngTextField jFoodKreditNazov = new TngTextField();
	private TngTextFieldBigDecimal jFoodKreditCenaJedn = new TngTextFieldBigDecimal();
	private TngTextFieldBigDecimal jFoodKreditSadzbaDph = new TngTextFieldBigDecimal();
	private TngComboBox<String> jFoodKosikMode = new TngComboBox<>();
	private TngComboBox<String> jFoodDisplejKarta = new TngComboBox<>();
	private TngComboBox<String> jFoodTlacKarta = new TngComboBox<>();
	private TngTextFieldInteger jFoodVytlackyDebet = new TngTextFieldInteger();
	private TngComboBox<FoodJedalen> jFoodJedalen = new TngComboBox<>();

	/**
	 * Kept from setData so doSave writes into the same trees it loaded; doSave needs setData to
	 * have run first.
	 */
	private TngPrmTree paramsPredajna;
	private TngPrmTree paramsSettings;
	/**
	 * null stands for the default font; set by setData or the font button and shown through
	 * showFont.
	 */
	private Font fontPredaj;

	/* *** constructor *** */

	public PanelConfigKasa() {
		try {
			// A failure while building the tabs is shown instead of thrown out of the constructor.
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setTitle(Nat.x("Konfigurácia pokladnice"));
		setLayout(new BorderLayout());

		// combo indexes are the stored values, except loginMode (index 1 is mode 2)
		jLoginMode.setModel(new DefaultComboBoxModel<>(new String[] { Nat.x("Prihlásenie pokladníka heslom"), Nat.x("Bez prihlásenia (anonymný pokladník)") }));
		// Beginning of sale: index 0 goods, 1 customer card, 2 company, stored as that number.
		jZaciatokPredaja.setModel(new DefaultComboBoxModel<>(new String[] { Nat.x("Tovar"), Nat.x("Zákaznícka karta"), Nat.x("Firma") }));
		jOtvoreneUcty.setModel(new DefaultComboBoxModel<>(new String[] { Nat.x("Nepoužívať"), Nat.x("Stoly"), Nat.x("Výdaj účtov") }));
		jStavZasob.setModel(new DefaultComboBoxModel<>(new String[] { Nat.x("Nezobrazovať"), Nat.x("Z lokálnej databázy"), Nat.x("Z centrály") }));
		jTlacPokladnik.setModel(new DefaultComboBoxModel<>(new String[] { Nat.x("Netlačiť"), Nat.x("Kód pokladníka"), Nat.x("Meno pokladníka") }));
		jKrajina.setModel(new DefaultComboBoxModel<>(new String[] { Nat.x("Slovensko"), Nat.x("Česko") }));
		// index is TngSmtp.SECURITY_NONE, SECURITY_SSL, SECURITY_STARTTLS
		jSmtpSecurity.setModel(new DefaultComboBoxModel<>(new String[] { Nat.x("Žiadne"), "SSL", "STARTTLS" }));
		// Matches createSmtp, which returns null for an empty host, and doValidate, which asks for
		// a port only when a host is given.
		jSmtpHost.setToolTipText(Nat.x("Prázdny SMTP server znamená, že odosielanie mailov nie je povolené"));
		// FOOD combo indexes are the constants of plugin.Food (KREDIT_PREDAJ_*, KOSIK_MODE_*, DISPLEJ_KARTA_*, TLAC_KARTA_*)
		jFoodKreditPredaj.setModel(new DefaultComboBoxModel<>(new String[] { Nat.x("Vklad do pokladnice"), Nat.x("Nefiškálna účtenka") }));
		jFoodKosikMode.setModel(new DefaultComboBoxModel<>(new String[] { Nat.x("Nepoužívať"), Nat.x("Výdaj do košíka"), Nat.x("Zúčtovanie košíka") }));
		jFoodDisplejKarta.setModel(new DefaultComboBoxModel<>(new String[] { Nat.x("Nezobrazovať"), Nat.x("Stav karty"), Nat.x("Stav karty a meno") }));
		jFoodTlacKarta.setModel(new DefaultComboBoxModel<>(new String[] { Nat.x("Osobné číslo"), Nat.x("Meno"), Nat.x("Osobné číslo a meno") }));
		jFoodKreditCenaJedn.setToolTipText(Nat.x("Nulová cena znamená, že pokladník zadá sumu kreditu"));
		jFoodJedalen.setToolTipText(Nat.x("Jedáleň, ktorej menu sa ponúka pri predaji"));

		jPovolitZmenitFlgDph.setText(Nat.x("Povoliť zmenu príznaku DPH položky"));
		jPovinnaPoznamkaPriStorne.setText(Nat.x("Povinná poznámka pri storne"));
		jPamatatFilterCennika.setText(Nat.x("Pamätať filter cenníka"));
		jCamarero.setText(Nat.x("Modul Camarero"));
		jFood.setText(Nat.x("Modul FOOD"));
		jTlacUcetOtazka.setText(Nat.x("Pri uložení účtu sa pýtať na tlač"));
		jTlacTerminalPotvrdenka.setText(Nat.x("Tlačiť potvrdenku platobného terminálu"));
		jTlacDuplikatUhradyFa.setText(Nat.x("Tlačiť duplikát úhrady faktúry"));
		jDownloadUpdate.setText(Nat.x("Sťahovať aktualizácie programu"));
		jDownloadItems.setText(Nat.x("Sťahovať súbory položiek"));
		jDownloadCustom.setText(Nat.x("Sťahovať vlastné súbory"));
		jFkeysVypnute.setToolTipText(Nat.x("Čísla funkcií oddelené čiarkou, napr. 11,12"));

		btnFont.setText(Nat.x("Vybrať"));
		btnFont.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnFont_actionPerformed();
			}
		});
		btnStoly.setText(Nat.x("Rozmiestnenie stolov"));
		btnStoly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The room editor saves on its own OK, whatever this dialog later does with OK or
				// Cancel.
				PanelConfigDesk.runModalRoom();
			}
		});

		jLogoutAuto.setFieldSize('+', 5);
		jLogoutAutoWarning.setFieldSize('+', 5);
		jZlavnenaCenaDesatiny.setFieldSize('+', 1);
		jVzorkovnikStlpce.setFieldSize('+', 2);
		jVzorkovnikRiadky.setFieldSize('+', 2);
		jTlacUcetVytlacky.setFieldSize('+', 2);
		jZakaznikEanPozicia.setFieldSize('+', 2);
		jZakaznikEanDlzka.setFieldSize('+', 2);
		jSmtpPort.setFieldSize('+', 5);
		jLimitUctenka.setFieldSize('+', 10, 2);
		jLimitUctenka.setMinDecimals(2);
		jLimitFakturaHotovost.setFieldSize('+', 10, 2);
		jLimitFakturaHotovost.setMinDecimals(2);
		jFoodKreditCenaJedn.setFieldSize('+', 10, 2);
		jFoodKreditCenaJedn.setMinDecimals(2);
		jFoodKreditSadzbaDph.setFieldSize('+', 5, 2);
		jFoodVytlackyDebet.setFieldSize('+', 1);
		// All integer fields get the same 6-column width whatever their digit limit.
		for (TngTextFieldInteger f : new TngTextFieldInteger[] { jLogoutAuto, jLogoutAutoWarning, jZlavnenaCenaDesatiny,
			jVzorkovnikStlpce, jVzorkovnikRiadky, jTlacUcetVytlacky, jZakaznikEanPozicia, jZakaznikEanDlzka, jSmtpPort, jFoodVytlackyDebet }) {
			f.setColumns(6);
		}
		jLimitUctenka.setColumns(10);
		jLimitFakturaHotovost.setColumns(10);
		jFoodKreditCenaJedn.setColumns(10);
		jFoodKreditSadzbaDph.setColumns(6);
		jFoodKreditNazov.setColumns(20);
		jFkeysVypnute.setColumns(20);
		jTlacUcetReportFile.setColumns(20);
		jTlacDodaciListReportFile.setColumns(20);
		jTlacFakturaReportFile.setColumns(20);
		jTlacRegistraciaReportFile.setColumns(20);
		jServisneHeslo.setColumns(20);
		jSmtpHost.setColumns(20);
		jSmtpSender.setColumns(20);
		jSmtpUsername.setColumns(20);
		jSmtpPassword.setColumns(20);

		// r is the next free grid row; after the last field its value is the row given to
		// addFiller.
		int r = 0;
		addRow(panelPredaj, r++, Nat.x("Prihlásenie"), jLoginMode);
		addRow(panelPredaj, r++, Nat.x("Automatické odhlásenie po (s)"), jLogoutAuto);
		addRow(panelPredaj, r++, Nat.x("Upozornenie pred odhlásením (s)"), jLogoutAutoWarning);
		addRow(panelPredaj, r++, Nat.x("Začiatok predaja"), jZaciatokPredaja);
		addRow(panelPredaj, r++, Nat.x("Otvorené účty"), jOtvoreneUcty);
		addRow(panelPredaj, r++, Nat.x("Stavy zásob"), jStavZasob);
		addRow(panelPredaj, r++, Nat.x("Limit hotovosti na doklad"), jLimitUctenka);
		addRow(panelPredaj, r++, Nat.x("Limit hotovosti na úhradu faktúry"), jLimitFakturaHotovost);
		addRow(panelPredaj, r++, Nat.x("Desatinné miesta zľavnenej ceny"), jZlavnenaCenaDesatiny);
		addRow(panelPredaj, r++, Nat.x("Vzorkovník: stĺpce"), jVzorkovnikStlpce);
		addRow(panelPredaj, r++, Nat.x("Vzorkovník: riadky"), jVzorkovnikRiadky);
		addRow(panelPredaj, r++, Nat.x("Vypnuté funkcie predaja"), jFkeysVypnute);
		JPanel fontRow = new JPanel(new BorderLayout(5, 0));
		fontRow.setOpaque(false);
		fontRow.add(jFont, BorderLayout.CENTER);
		fontRow.add(btnFont, BorderLayout.EAST);
		addRow(panelPredaj, r++, Nat.x("Písmo predaja"), fontRow);
		// Check boxes and the room button take a row with no label, so they line up in column 1
		// under the fields.
		addRow(panelPredaj, r++, null, jPovolitZmenitFlgDph);
		addRow(panelPredaj, r++, null, jPovinnaPoznamkaPriStorne);
		addRow(panelPredaj, r++, null, jPamatatFilterCennika);
		addRow(panelPredaj, r++, null, jCamarero);
		addRow(panelPredaj, r++, null, btnStoly);
		addFiller(panelPredaj, r);

		r = 0;
		addRow(panelTlac, r++, Nat.x("Pokladník na doklade"), jTlacPokladnik);
		addRow(panelTlac, r++, Nat.x("Formulár tlače účtu"), jTlacUcetReportFile);
		addRow(panelTlac, r++, Nat.x("Formulár dodacieho listu"), jTlacDodaciListReportFile);
		addRow(panelTlac, r++, Nat.x("Formulár faktúry"), jTlacFakturaReportFile);
		addRow(panelTlac, r++, Nat.x("Formulár registrácie"), jTlacRegistraciaReportFile);
		addRow(panelTlac, r++, Nat.x("Počet výtlačkov účtu"), jTlacUcetVytlacky);
		addRow(panelTlac, r++, null, jTlacUcetOtazka);
		addRow(panelTlac, r++, null, jTlacTerminalPotvrdenka);
		addRow(panelTlac, r++, null, jTlacDuplikatUhradyFa);
		addFiller(panelTlac, r);

		r = 0;
		addRow(panelOstatne, r++, Nat.x("Krajina"), jKrajina);
		addRow(panelOstatne, r++, Nat.x("Karta v EAN kóde: pozícia"), jZakaznikEanPozicia);
		addRow(panelOstatne, r++, Nat.x("Karta v EAN kóde: dĺžka"), jZakaznikEanDlzka);
		addRow(panelOstatne, r++, Nat.x("Servisné heslo"), jServisneHeslo);
		addRow(panelOstatne, r++, null, jDownloadUpdate);
		addRow(panelOstatne, r++, null, jDownloadItems);
		addRow(panelOstatne, r++, null, jDownloadCustom);
		addRow(panelOstatne, r++, Nat.x("SMTP server"), jSmtpHost);
		addRow(panelOstatne, r++, Nat.x("SMTP port"), jSmtpPort);
		addRow(panelOstatne, r++, Nat.x("Zabezpečenie SMTP"), jSmtpSecurity);
		addRow(panelOstatne, r++, Nat.x("Odosielateľ mailov"), jSmtpSender);
		addRow(panelOstatne, r++, Nat.x("SMTP používateľ"), jSmtpUsername);
		addRow(panelOstatne, r++, Nat.x("SMTP heslo"), jSmtpPassword);
		addFiller(panelOstatne, r);

		r = 0;
		addRow(panelFood, r++, null, jFood);
		addRow(panelFood, r++, Nat.x("Predaj kreditu"), jFoodKreditPredaj);
		addRow(panelFood, r++, Nat.x("Názov položky kreditu"), jFoodKreditNazov);
		addRow(panelFood, r++, Nat.x("Cena jednotky kreditu"), jFoodKreditCenaJedn);
		addRow(panelFood, r++, Nat.x("Sadzba DPH kreditu (%)"), jFoodKreditSadzbaDph);
		addRow(panelFood, r++, Nat.x("Košík"), jFoodKosikMode);
		addRow(panelFood, r++, Nat.x("Karta na displeji"), jFoodDisplejKarta);
		addRow(panelFood, r++, Nat.x("Karta na doklade"), jFoodTlacKarta);
		addRow(panelFood, r++, Nat.x("Počet výtlačkov nefiškálneho dokladu"), jFoodVytlackyDebet);
		addRow(panelFood, r++, Nat.x("Jedáleň"), jFoodJedalen);
		addFiller(panelFood, r);

		// Tab order puts the branch settings first, ahead of sale, printing, other settings and
		// FOOD.
		jTabs.addTab(Nat.x("Predajňa"), panelPredajna);
		jTabs.addTab(Nat.x("Predaj"), panelPredaj);
		jTabs.addTab(Nat.x("Tlač"), panelTlac);
		jTabs.addTab(Nat.x("Ostatné"), panelOstatne);
		jTabs.addTab(Nat.x("Food"), panelFood);
		add(jTabs, BorderLayout.CENTER);
	}

	/** Label (null for none) and component in row. */
	private static void addRow(JPanel panel, int row, String label, Component c) {
		// With a null label column 0 stays empty for that row.
		if (label != null) {
			TngLabel jLabel = new TngLabel();
			jLabel.setText(label);
			panel.add(jLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		}
		panel.add(c, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
	}

	/** An empty last row takes the spare height, so the rows stay at the top. */
	private static void addFiller(JPanel panel, int row) {
		// gridwidth 2 spans both columns, weightx and weighty of 1.0 with BOTH fill absorb the
		// spare space.
		panel.add(new TngLabel(), new GridBagConstraints(0, row, 2, 1, 1.0, 1.0
			, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/* *** events *** */

	private void btnFont_actionPerformed() {
		// The chooser starts from the chosen font or, when none is set, the label's own font; a
		// null result keeps the old choice.
		Font font = PanelFontChooser.runModal(fontPredaj != null ? fontPredaj : jFont.getFont());
		if (font == null) return;
		fontPredaj = font;
		showFont();
	}

	private void showFont() {
		// The label shows either the default text or the family,style,size form saved in
		// FontPredaj.
		jFont.setText(fontPredaj == null ? Nat.x("Predvolené") : fontToString(fontPredaj));
	}

	public void setData(TngPrmTree paramsPredajna, TngPrmTree paramsSettings, TngConnection connection) {
		// Both trees are kept for doSave; the branch tab fills itself from paramsPredajna and uses
		// the connection.
		this.paramsPredajna = paramsPredajna;
		this.paramsSettings = paramsSettings;
		panelPredajna.setData(paramsPredajna, connection);

		TngPrmTree p = paramsSettings;
		// Stored LoginMode 2 selects index 1; any other value, e.g. 0 or 5, selects index 0, which
		// doSave writes back as 0.
		jLoginMode.setSelectedIndex(p.getInt("LoginMode", 0) == 2 ? 1 : 0);
		jLogoutAuto.setInteger(p.getInt("LogoutAuto", 0));
		jLogoutAutoWarning.setInteger(p.getInt("LogoutAutoWarning", 0));
		// index keeps an out-of-range stored value away from setSelectedIndex, e.g. a stored 7 in
		// a 3-item combo selects item 0.
		jZaciatokPredaja.setSelectedIndex(index(p.getInt("ZaciatokPredaja", 0), 3));
		jOtvoreneUcty.setSelectedIndex(index(p.getInt("OtvoreneUcty", 0), 3));
		jStavZasob.setSelectedIndex(index(p.getInt("StavZasob", 0), 3));
		jLimitUctenka.setBigDecimal(p.getBigDecimal("LimitUctenka", DEF_LIMIT));
		jLimitFakturaHotovost.setBigDecimal(p.getBigDecimal("LimitFakturaHotovost", DEF_LIMIT));
		jZlavnenaCenaDesatiny.setInteger(p.getInt("ZlavnenaCenaDesatiny", 2));
		jVzorkovnikStlpce.setInteger(p.getInt("VzorkovnikStlpce", 3));
		jVzorkovnikRiadky.setInteger(p.getInt("VzorkovnikRiadky", 2));
		// The disabled sale functions are kept under the key named by Fkeys.PARAM_VYPNUTE, shared
		// with the Fkeys code.
		jFkeysVypnute.setText(p.getString(Fkeys.PARAM_VYPNUTE));
		jPovolitZmenitFlgDph.setSelected(p.getBoolean("PovolitZmenitFlgDph", false));
		jPovinnaPoznamkaPriStorne.setSelected(p.getBoolean("PovinnaPoznamkaPriStorne", false));
		jPamatatFilterCennika.setSelected(p.getBoolean("PamatatFilterCennika", false));
		jCamarero.setSelected(p.getBoolean("Camarero", false));
		// An unreadable stored font gives null and is shown as the default; saving then writes
		// null for FontPredaj.
		fontPredaj = stringToFont(p.getString("FontPredaj"));
		showFont();
		// Without a stored value the till operator's code (index 1) is printed, the same default
		// apply uses.
		jTlacPokladnik.setSelectedIndex(index(p.getInt("TlacPokladnik", 1), 3));
		jTlacUcetReportFile.setText(p.getString("TlacUcetReportFile"));
		jTlacDodaciListReportFile.setText(p.getString("TlacDodaciListReportFile"));
		jTlacFakturaReportFile.setText(p.getString("TlacFakturaReportFile"));
		jTlacRegistraciaReportFile.setText(p.getString("TlacRegistraciaReportFile"));
		jTlacUcetVytlacky.setInteger(p.getInt("TlacUcetVytlacky", 1));
		jTlacUcetOtazka.setSelected(p.getBoolean("TlacUcetOtazka", false));
		// Terminal receipt printing and the three download options default to on; the other check
		// boxes default to off.
		jTlacTerminalPotvrdenka.setSelected(p.getBoolean("TlacTerminalPotvrdenka", true));
		jTlacDuplikatUhradyFa.setSelected(p.getBoolean("TlacDuplikatUhradyFa", false));
		jKrajina.setSelectedIndex(index(p.getInt("Krajina", 0), 2));
		jZakaznikEanPozicia.setInteger(p.getInt("ZakaznikEanPozicia", 0));
		jZakaznikEanDlzka.setInteger(p.getInt("ZakaznikEanDlzka", 0));
		// Passwords are kept encrypted in the tree; the field shows the decrypted text and doSave
		// encrypts it again.
		jServisneHeslo.setText(TngUtilities.decryptPassword(p.getString("ServisneHeslo"), ""));
		jDownloadUpdate.setSelected(p.getBoolean("DownloadUpdate", true));
		jDownloadItems.setSelected(p.getBoolean("DownloadItems", true));
		jDownloadCustom.setSelected(p.getBoolean("DownloadCustom", true));
		jSmtpHost.setText(p.getString("SmtpHost"));
		jSmtpPort.setInteger(p.getInt("SmtpPort", 25));
		jSmtpSecurity.setSelectedIndex(index(p.getInt("SmtpSecurity", TngSmtp.SECURITY_NONE), 3));
		jSmtpSender.setText(p.getString("SmtpSender"));
		jSmtpUsername.setText(p.getString("SmtpUsername"));
		jSmtpPassword.setText(TngUtilities.decryptPassword(p.getString("SmtpPassword"), ""));
		jFood.setSelected(p.getBoolean("Food", false));
		// The credit-sale combo has two entries, so its count is 2; the other FOOD combos have
		// three.
		jFoodKreditPredaj.setSelectedIndex(index(p.getInt("FoodKreditPredaj", Food.KREDIT_PREDAJ_VKLAD), 2));
		jFoodKreditNazov.setText(p.getString("FoodKreditNazov", Food.KREDIT_NAZOV_DEF));
		jFoodKreditCenaJedn.setBigDecimal(p.getBigDecimal("FoodKreditCenaJedn", BigDecimal.ZERO));
		jFoodKreditSadzbaDph.setBigDecimal(p.getBigDecimal("FoodKreditSadzbaDph", BigDecimal.ZERO));
		jFoodKosikMode.setSelectedIndex(index(p.getInt("FoodKosikMode", Food.KOSIK_MODE_NONE), 3));
		jFoodDisplejKarta.setSelectedIndex(index(p.getInt("FoodDisplejKarta", Food.DISPLEJ_KARTA_NONE), 3));
		jFoodTlacKarta.setSelectedIndex(index(p.getInt("FoodTlacKarta", Food.TLAC_KARTA_OSC), 3));
		jFoodVytlackyDebet.setInteger(p.getInt("FoodVytlackyDebet", 1));
		// The canteen combo is filled through FoodJedalen with the stored code and the connection;
		// doSave reads the code back with getSelectedKod.
		FoodJedalen.setJedalen(jFoodJedalen, p.getString("FoodJedalen"), connection);
		// Sizing runs last, after every field and combo has its text.
		setOptimalSize();
	}

	/**
	 * Returns value when 0 <= value < count, else 0; e.g. index(2, 3) is 2, while index(3, 3) and
	 * index(-1, 3) are 0.
	 */
	private static int index(int value, int count) {
		return value >= 0 && value < count ? value : 0;
	}

	@Override
	public void doValidate(TngValidationError errors) {
		// The sample grid needs at least one column and one row; apply raises anything lower to 1
		// anyway.
		if (jVzorkovnikStlpce.getInteger() < 1) errors.addError(jVzorkovnikStlpce, Nat.x("Zadajte počet stĺpcov vzorkovníka"));
		if (jVzorkovnikRiadky.getInteger() < 1) errors.addError(jVzorkovnikRiadky, Nat.x("Zadajte počet riadkov vzorkovníka"));
		// The warning must be shorter than the logout time only when auto logout is on, e.g.
		// logout 60 with warning 60 fails, 30 passes, and logout 0 accepts any warning.
		if (jLogoutAuto.getInteger() > 0 && jLogoutAutoWarning.getInteger() >= jLogoutAuto.getInteger())
			errors.addError(jLogoutAutoWarning, Nat.x("Upozornenie musí byť kratšie ako doba automatického odhlásenia"));
		// A port is required only when a host is set, since an empty host turns mail off.
		if (!jSmtpHost.isEmpty() && jSmtpPort.getInteger() <= 0) errors.addError(jSmtpPort, Nat.x("Zadajte port"));
	}

	/**
	 * Runs after PanelConfigPredajna has filled its tree: fills "Nastavenia", saves both and puts
	 * them in effect.
	 */
	@Override
	public boolean doSave() throws Exception {
		TngPrmTree p = paramsSettings;
		// Index 1 is written back as mode 2 and index 0 as 0, the reverse of the mapping in
		// setData.
		p.setInt("LoginMode", jLoginMode.getSelectedIndex() == 1 ? 2 : 0);
		p.setInt("LogoutAuto", jLogoutAuto.getInteger());
		p.setInt("LogoutAutoWarning", jLogoutAutoWarning.getInteger());
		p.setInt("ZaciatokPredaja", jZaciatokPredaja.getSelectedIndex());
		p.setInt("OtvoreneUcty", jOtvoreneUcty.getSelectedIndex());
		p.setInt("StavZasob", jStavZasob.getSelectedIndex());
		// An empty limit field is passed on as null rather than as a number.
		p.setBigDecimal("LimitUctenka", jLimitUctenka.getBigDecimalOrNull());
		p.setBigDecimal("LimitFakturaHotovost", jLimitFakturaHotovost.getBigDecimalOrNull());
		p.setInt("ZlavnenaCenaDesatiny", jZlavnenaCenaDesatiny.getInteger());
		p.setInt("VzorkovnikStlpce", jVzorkovnikStlpce.getInteger());
		p.setInt("VzorkovnikRiadky", jVzorkovnikRiadky.getInteger());
		// Text values are trimmed before they are stored, so a field of spaces is saved as empty.
		p.setString(Fkeys.PARAM_VYPNUTE, jFkeysVypnute.getText().trim());
		p.setBoolean("PovolitZmenitFlgDph", jPovolitZmenitFlgDph.isSelected());
		p.setBoolean("PovinnaPoznamkaPriStorne", jPovinnaPoznamkaPriStorne.isSelected());
		p.setBoolean("PamatatFilterCennika", jPamatatFilterCennika.isSelected());
		p.setBoolean("Camarero", jCamarero.isSelected());
		p.setString("FontPredaj", fontPredaj == null ? null : fontToString(fontPredaj));
		p.setInt("TlacPokladnik", jTlacPokladnik.getSelectedIndex());
		p.setString("TlacUcetReportFile", jTlacUcetReportFile.getText().trim());
		p.setString("TlacDodaciListReportFile", jTlacDodaciListReportFile.getText().trim());
		p.setString("TlacFakturaReportFile", jTlacFakturaReportFile.getText().trim());
		p.setString("TlacRegistraciaReportFile", jTlacRegistraciaReportFile.getText().trim());
		p.setInt("TlacUcetVytlacky", jTlacUcetVytlacky.getInteger());
		p.setBoolean("TlacUcetOtazka", jTlacUcetOtazka.isSelected());
		p.setBoolean("TlacTerminalPotvrdenka", jTlacTerminalPotvrdenka.isSelected());
		p.setBoolean("TlacDuplikatUhradyFa", jTlacDuplikatUhradyFa.isSelected());
		p.setInt("Krajina", jKrajina.getSelectedIndex());
		p.setInt("ZakaznikEanPozicia", jZakaznikEanPozicia.getInteger());
		p.setInt("ZakaznikEanDlzka", jZakaznikEanDlzka.getInteger());
		// Both passwords go through encryptPassword before they reach the tree.
		p.setString("ServisneHeslo", TngUtilities.encryptPassword(jServisneHeslo.getPass()));
		p.setBoolean("DownloadUpdate", jDownloadUpdate.isSelected());
		p.setBoolean("DownloadItems", jDownloadItems.isSelected());
		p.setBoolean("DownloadCustom", jDownloadCustom.isSelected());
		p.setString("SmtpHost", jSmtpHost.getText().trim());
		p.setInt("SmtpPort", jSmtpPort.getInteger());
		p.setInt("SmtpSecurity", jSmtpSecurity.getSelectedIndex());
		p.setString("SmtpSender", jSmtpSender.getText().trim());
		p.setString("SmtpUsername", jSmtpUsername.getText().trim());
		p.setString("SmtpPassword", TngUtilities.encryptPassword(jSmtpPassword.getPass()));
		p.setBoolean("Food", jFood.isSelected());
		p.setInt("FoodKreditPredaj", jFoodKreditPredaj.getSelectedIndex());
		p.setString("FoodKreditNazov", jFoodKreditNazov.getText().trim());
		p.setBigDecimal("FoodKreditCenaJedn", jFoodKreditCenaJedn.getBigDecimal());
		p.setBigDecimal("FoodKreditSadzbaDph", jFoodKreditSadzbaDph.getBigDecimal());
		p.setInt("FoodKosikMode", jFoodKosikMode.getSelectedIndex());
		p.setInt("FoodDisplejKarta", jFoodDisplejKarta.getSelectedIndex());
		p.setInt("FoodTlacKarta", jFoodTlacKarta.getSelectedIndex());
		p.setInt("FoodVytlackyDebet", jFoodVytlackyDebet.getInteger());
		p.setString("FoodJedalen", FoodJedalen.getSelectedKod(jFoodJedalen));

		// Both trees are saved before loadOnlyConfig; this method writes nothing into the branch
		// tree itself.
		KasaShare.saveParams(paramsPredajna);
		KasaShare.saveParams(paramsSettings);
		// applies both trees, the branch dependencies, hotkeys and sale functions
		KasaShare.loadOnlyConfig(false);
		return true;
	}

	/**
	 * Puts the saved "Predajna" and "Nastavenia" settings into KasaShare.config (with the
	 * Camarero switch, the module FOOD and the room of desks); missing keys take the defaults of
	 * the dialog.
	 */
	public static void apply(TngPrmTree paramsPredajna, TngPrmTree paramsSettings) {
		// The branch keys are applied first, then the settings keys into config.
		PanelConfigPredajna.apply(paramsPredajna);
		Config c = KasaShare.config;
		TngPrmTree p = paramsSettings;
		// LoginMode is taken as stored, which is 0 or 2 when doSave wrote it.
		c.loginMode = p.getInt("LoginMode", 0);
		c.logoutAuto = p.getInt("LogoutAuto", 0);
		c.logoutAutoWarning = p.getInt("LogoutAutoWarning", 0);
		c.zaciatokPredaja = p.getInt("ZaciatokPredaja", 0);
		c.otvoreneUcty = p.getInt("OtvoreneUcty", 0);
		c.stavZasob = p.getInt("StavZasob", 0);
		c.limitUctenka = p.getBigDecimal("LimitUctenka", DEF_LIMIT);
		c.limitFakturaHotovost = p.getBigDecimal("LimitFakturaHotovost", DEF_LIMIT);
		c.zlavnenaCenaDesatiny = p.getInt("ZlavnenaCenaDesatiny", 2);
		// Math.max keeps the sample grid at least 1 by 1, e.g. a stored 0 columns gives 1.
		c.vzorkovnikStlpce = Math.max(1, p.getInt("VzorkovnikStlpce", 3));
		c.vzorkovnikRiadky = Math.max(1, p.getInt("VzorkovnikRiadky", 2));
		c.povolitZmenitFlgDph = p.getBoolean("PovolitZmenitFlgDph", false);
		c.povinnaPoznamkaPriStorne = p.getBoolean("PovinnaPoznamkaPriStorne", false);
		c.pametatFilterCennika = p.getBoolean("PamatatFilterCennika", false);
		c.fontPredaj = stringToFont(p.getString("FontPredaj"));
		// An empty report file name becomes null.
		c.tlacUcetReportFile = TngUtilities.emptyToNull(p.getString("TlacUcetReportFile"));
		c.tlacUcetVytlacky = p.getInt("TlacUcetVytlacky", 1);
		// The operator printing choice goes to voucherPrint, not to config.
		KasaShare.voucherPrint.tlacPokladnik = p.getInt("TlacPokladnik", 1);
		c.tlacUcetOtazka = p.getBoolean("TlacUcetOtazka", false);
		c.tlacTerminalPotvrdenka = p.getBoolean("TlacTerminalPotvrdenka", true);
		c.tlacDuplikatUhradyFa = p.getBoolean("TlacDuplikatUhradyFa", false);
		c.krajina = p.getInt("Krajina", 0);
		c.zakaznikEanPozicia = p.getInt("ZakaznikEanPozicia", 0);
		c.zakaznikEanDlzka = p.getInt("ZakaznikEanDlzka", 0);
		// An empty service password becomes null.
		c.servisneHeslo = TngUtilities.emptyToNull(TngUtilities.decryptPassword(p.getString("ServisneHeslo"), ""));
		c.downloadUpdate = p.getBoolean("DownloadUpdate", true);
		c.downloadItems = p.getBoolean("DownloadItems", true);
		c.downloadCustom = p.getBoolean("DownloadCustom", true);
		// Camarero and FOOD are switched through static fields, not through config.
		Camarero.enabled = p.getBoolean("Camarero", false);
		Food.enabled = p.getBoolean("Food", false);
		Food.kreditPredaj = p.getInt("FoodKreditPredaj", Food.KREDIT_PREDAJ_VKLAD);
		// A missing or empty credit name falls back to KREDIT_NAZOV_DEF, the same default setData
		// shows.
		String h = TngUtilities.emptyToNull(p.getString("FoodKreditNazov"));
		Food.kreditNazov = h == null ? Food.KREDIT_NAZOV_DEF : h;
		// Missing credit price and tax rate are read as null and then turned into zero by
		// nullToZero.
		Food.kreditCenaJedn = KasaUtilities.nullToZero(p.getBigDecimal("FoodKreditCenaJedn", null));
		Food.kreditSadzbaDph = KasaUtilities.nullToZero(p.getBigDecimal("FoodKreditSadzbaDph", null));
		Food.kosikMode = p.getInt("FoodKosikMode", Food.KOSIK_MODE_NONE);
		Food.displejKarta = p.getInt("FoodDisplejKarta", Food.DISPLEJ_KARTA_NONE);
		Food.tlacKarta = p.getInt("FoodTlacKarta", Food.TLAC_KARTA_OSC);
		Food.vytlackyDebet = p.getInt("FoodVytlackyDebet", 1);
		Food.jedalen = TngUtilities.emptyToNull(p.getString("FoodJedalen"));
		// The mail server is rebuilt on each apply; a null from createSmtp turns mail off.
		KasaShare.setSmtp(createSmtp(p));
		// The room of desks is reloaded from the Stoly subtree, which PanelConfigDesk.saveRoom
		// writes.
		KasaShare.desks.loadFromParams(KasaShare.getSubParams(Desks.PARAMS_STOLY));
	}

	/** The mail server of the settings, or null (mail not allowed) when no host is set. */
	private static TngSmtp createSmtp(TngPrmTree p) {
		String host = TngUtilities.emptyToNull(p.getString("SmtpHost"));
		if (host == null) return null;
		TngSmtp smtp = new TngSmtp();
		smtp.setHost(host);
		smtp.setPort(p.getInt("SmtpPort", 25));
		smtp.setSecurity(p.getInt("SmtpSecurity", TngSmtp.SECURITY_NONE));
		// Empty sender, user name and password become null, the same as when they are missing.
		smtp.setSender(TngUtilities.emptyToNull(p.getString("SmtpSender")));
		smtp.setUsername(TngUtilities.emptyToNull(p.getString("SmtpUsername")));
		smtp.setPassword(TngUtilities.emptyToNull(TngUtilities.decryptPassword(p.getString("SmtpPassword"), "")));
		return smtp;
	}

	/* *** font "family,style,size" *** */

	private static String fontToString(Font font) {
		// Style is Font's int, e.g. bold 14-point Dialog gives "Dialog,1,14".
		return font.getFamily() + "," + font.getStyle() + "," + font.getSize();
	}

	/** null or an unreadable text gives null. */
	private static Font stringToFont(String h) {
		if (TngUtilities.isEmpty(h)) return null;
		String[] a = h.split(",");
		// Anything but three parts gives null, e.g. a family name containing a comma makes four
		// parts.
		if (a.length != 3) return null;
		try {
			return new Font(a[0], Integer.parseInt(a[1]), Integer.parseInt(a[2]));
		}
		catch (NumberFormatException e) {
			// A style or size that is not a number also gives null, so the default font is used.
			return null;
		}
	}
}
