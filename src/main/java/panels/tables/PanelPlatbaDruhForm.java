/*
 * Modal form that inserts or updates one row of c_platby. runModal builds the panel, and setData
 * stores the mode, original code and connection, then either loads the existing row or preselects
 * a default kind. WindowDialog shows the panel and calls doSave, which validates the fields and
 * sends edit mode to updateRecord and add or copy mode to insertRecord. The kind combo's listener
 * enables the currency fields and refills the subkinds, and the subkind listener copies the
 * subkind's name into the name field. codeNew, set in doSave, is what runModal returns.
 */
package panels.tables;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import kasa.KasaShare;
import kasa.PlatbaDruh;
import kasa.PlatbaPoddruh;
import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;
import library.TngException;
import library.TngSqlException;
import library.TngUtilities;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngTextField;
import swing.component.TngTextFieldBigDecimal;
import swing.component.TngTextFieldUpperCase;

public class PanelPlatbaDruhForm extends TngPanel
{
	/**
	 * Copy mode saves like add mode, but it starts from a loaded row and requires a code different
	 * from the original.
	 */
	public static final int MODE_ADD=0;
	public static final int MODE_EDIT=1;
	public static final int MODE_COPY=2;

	private GridBagLayout gridBagLayout1=new GridBagLayout();
	private TngLabel jLabelPoddruh=new TngLabel();
	private TngLabel jLabelMena=new TngLabel();
	private TngLabel jLabelDruh=new TngLabel();
	private TngLabel jLabelKod=new TngLabel();
	private TngLabel jLabelNazov=new TngLabel();
	private TngLabel jLabelKurz=new TngLabel();
	private TngTextFieldUpperCase jKod=new TngTextFieldUpperCase(1);
	private TngTextField jNazov=new TngTextField(35);
	private TngTextFieldUpperCase jMena=new TngTextFieldUpperCase(3);
	private TngTextFieldBigDecimal jKurz=new TngTextFieldBigDecimal();
	private TngComboBox jDruh=new TngComboBox();
	private TngComboBox jPoddruh=new TngComboBox();

	private TngConnection connection;
	private int mode;
	/**
	 * codeOrig is the code passed in (null in add mode) and is used to load the row and in the
	 * update's WHERE; codeNew is the code typed in when saving.
	 */
	private String codeOrig,codeNew;

	public PanelPlatbaDruhForm() throws Exception  {
		jbInit();
	}

	private void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		jLabelKod.setText(Nat.x("Kód"));
		jLabelNazov.setText(Nat.x("Názov"));
		jLabelDruh.setText(Nat.x("Druh"));
		jLabelPoddruh.setText(Nat.x("Poddruh"));
		jLabelMena.setText(Nat.x("Mena"));
		jLabelKurz.setText(Nat.x("Kurz"));

		add(jLabelKod,     new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,       new Insets(0, 0, 1, 3), 0, 0));
		add(jKod,          new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(0, 0, 1, 0), 0, 0));
		add(jLabelNazov,   new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,       new Insets(0, 0, 1, 3), 0, 0));
		add(jNazov,        new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		add(jLabelDruh,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,       new Insets(0, 0, 1, 3), 0, 0));
		add(jDruh,         new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		add(jLabelPoddruh, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,       new Insets(0, 0, 1, 3), 0, 0));
		add(jPoddruh,      new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		add(jLabelMena,    new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,       new Insets(0, 0, 1, 3), 0, 0));
		add(jMena,         new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(0, 0, 1, 0), 0, 0));
		add(jLabelKurz,    new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,       new Insets(0, 0, 0, 3), 0, 0));
		add(jKurz,         new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(0, 0, 0, 0), 0, 0));

		// The items are the kind display names; PlatbaDruh.getDruhFromName maps the selected text
		// back to its kind character.
		jDruh.setModel(new DefaultComboBoxModel<>(PlatbaDruh.TEXT_DRUHY_ALL));
		jDruh.addItemListener(new ItemListener() {
			@Override
            public void itemStateChanged(ItemEvent e) {jDruh_itemStateChanged(e);}});
		jPoddruh.addItemListener(new ItemListener() {
			@Override
            public void itemStateChanged(ItemEvent e) {jPoddruh_itemStateChanged(e);}});

		jKod.setColumns(2);
		jNazov.setColumns(38);
		jMena.setColumns(4);
		jKurz.setColumns(10);
		setOptimalSize();
	}

	private void jDruh_itemStateChanged(ItemEvent e)
	{
		 // Only the SELECTED event is handled, so the DESELECTED event that also comes with a
		 // change does not run the refresh twice.
		 if (e.getStateChange()!=ItemEvent.SELECTED) return;

		 String druhName=jDruh.getText();
		 char druh=PlatbaDruh.getDruhFromName(druhName);

		 // rozlisovacka je cudzia mena
		 boolean enabled=druh=='A';
		 if (!enabled) {
			 jKurz.setBigDecimal(null);
			 jMena.setText(null);
		 }
		 jKurz.setEnabled(enabled);
		 jMena.setEnabled(enabled);

		 // nahrad subor poddruhov
		 jPoddruh.removeAllItems();
		 List<PlatbaPoddruh> poddruhy=PlatbaPoddruh.getPoddruhy(druh);
		 for (PlatbaPoddruh platbaPoddruh : poddruhy) jPoddruh.addItem(platbaPoddruh);

		 // With no subkinds the combo is disabled, and doSave uses that enabled state to decide
		 // whether a subkind is required.
		 jPoddruh.setEnabled(jPoddruh.getItemCount()>0);
	}


	private void jPoddruh_itemStateChanged(ItemEvent e)
	{
		if (e.getStateChange()!=ItemEvent.SELECTED) return;

		PlatbaPoddruh platbaDruh=(PlatbaPoddruh)jPoddruh.getSelectedItem();
		if (platbaDruh==null) return;

		// Choosing a subkind replaces whatever name was typed with the subkind's name.
		jNazov.setText(platbaDruh.nazov);
	}

	private void setData(int mode,String kod,TngConnection connection) throws Exception
	{
		this.mode=mode;
		codeOrig=kod;
		this.connection=connection;

		// Edit and copy fill the form from the stored row. Add mode preselects the meal-ticket
		// kind, and its listener sets up the currency fields and subkinds.
		if (mode!=MODE_ADD) {
			loadRecord();
		}
		else {
			jDruh.setSelectedItem(PlatbaDruh.TEXT_STRAVNY_LISTOK);
		}

		String title=Nat.x("Vloženie druhu platby");
		if (mode==MODE_EDIT) title=Nat.x("Úprava druhu platby");
		else if (mode==MODE_COPY) title=Nat.x("Kopírovanie druhu platby");
		setTitle(title);
	}

	private void loadRecord() throws Exception
	{
		PreparedStatement st=null;

		try {
			st=connection.prepareStatement(
				"SELECT xx,nazov,druh,poddruh,kurz,mena,p_ucetspoj "+
				"FROM c_platby WHERE xx=?");
			st.setString(1,codeOrig);
			ResultSet rs=connection.executeQuery(st);
			// A missing row aborts with an exception, which runModal shows before returning null.
			if (!rs.next())
				throw new TngException(Nat.x("Záznam %1 bol medzičasom vymazaný",codeOrig));

			char druh=TngUtilities.strFirstChar(rs.getString(3),'?');
			String druhName=PlatbaDruh.getDruhName(druh);
			// Clearing the selection first turns the next selection into a change, so the listener
			// reloads the subkinds, as the trailing comment says.
			jDruh.setSelectedIndex(-1);
			jDruh.setSelectedItem(druhName,-1); // vyvola nacitanie poddruhu

			// The subkind is selected after the kind so that the combo already holds that kind's
			// subkinds.
			PlatbaPoddruh platbaPoddruh=PlatbaPoddruh.find(rs.getString(4));
			jPoddruh.setSelectedIndex(-1);
			jPoddruh.setSelectedItem(platbaPoddruh,-1); // vyvola nacitanie nazvu

			// The name is set after the subkind on purpose, so the stored name replaces the one
			// the subkind listener copied in.
			jKod.setText(codeOrig);
			jNazov.setText(rs.getString(2));
			jKurz.setBigDecimal(rs.getBigDecimal(5));
			jMena.setText(rs.getString(6));
		}
		finally {
			connection.close(st);
		}
	}

	@Override
    public boolean doSave() throws Exception
	{
		String kod=jKod.getText();
		if (TngUtilities.isEmpty(kod))
			return TngSwing.msgNovalid(Nat.x("Zadajte kód platby"),jKod);

		// Only the first character is checked. For example, '5' and 'K' pass, while '-' or a
		// lower-case letter is rejected.
		char k=kod.charAt(0);
		if ((k>='0' && k<='9') || (k>='A' && k<='Z')) ; // iba
		else return TngSwing.msgNovalid(Nat.x("Kód platby môže byť len písmeno 'A'..'Z' alebo číslica 0..9"),jKod);

		String nazov=jNazov.getText();
		if (TngUtilities.isEmpty(nazov))
			return TngSwing.msgNovalid(Nat.x("Zadajte názov platby"),jNazov);

		// In copy mode the code must differ from the loaded one; in edit mode keeping it is
		// allowed.
		if (kod.equals(codeOrig) && mode==MODE_COPY)
			return TngSwing.msgNovalid(Nat.x("Zadajte nový kód platby"),jKod);

		String druhName=jDruh.getText();
		char druh=PlatbaDruh.getDruhFromName(druhName);
		// '?' means the combo text did not map to any known kind.
		if (druh=='?')
			return TngSwing.msgNovalid(Nat.x("Zvoľte druh platby"),jDruh);

		String mena=jMena.getText();
		BigDecimal kurz=jKurz.getBigDecimalOrNull();
		if (druh=='A') {
			if (TngUtilities.isEmpty(mena))
				return TngSwing.msgNovalid(Nat.x("Zadajte cudziu peňažnú menu pre platbu v cudzej mene"),jMena);
			if (kurz==null)
				return TngSwing.msgNovalid(Nat.x("Zadajte kurz pre platbu v cudzej mene"),jKurz);
		}

		PlatbaPoddruh platbaPoddruh=null;
		// A subkind is required only when the combo is enabled, that is, when the chosen kind has
		// subkinds; otherwise null is stored.
		if (jPoddruh.isEnabled()) {
			platbaPoddruh=(PlatbaPoddruh)jPoddruh.getSelectedItem();
			if (platbaPoddruh==null)
				return TngSwing.msgNovalid(Nat.x("Zvoľte poddruh platby"),jPoddruh);
		}
		String poddruh=(platbaPoddruh==null ? null : platbaPoddruh.poddruh);

		// codeNew is set only once every check has passed, so runModal returns it only for a save
		// attempt.
		codeNew=jKod.getText();
		if (mode==MODE_EDIT) return updateRecord(druh,poddruh,kurz);
		return insertRecord(druh,poddruh,kurz);
	}

	private boolean insertRecord(char druh,String poddruh,BigDecimal kurz) throws Exception
	{
		PreparedStatement st=null;

		try {
			// Besides the form values, the insert sets counter xc to 1, xio to the current
			// cashier's login and xid to the database time.
			st=connection.prepareStatement(
				"INSERT INTO c_platby(xx,nazov,druh,poddruh,kurz,mena,xc,xio,xid) "+
				"VALUES (?,?,?,?,?,?,1,?,sysdate)");
			st.setString(1,codeNew);
			st.setString(2,jNazov.getText());
			st.setString(3,Character.toString(druh));
			st.setString(4,poddruh);
			st.setBigDecimal(5,kurz);
			st.setString(6,jMena.getText());
			st.setString(7,KasaShare.getPokladnik().login);
			connection.executeUpdate(st);
			// Commit happens only after a successful insert. A unique-key violation becomes a
			// message naming the code, and any other SQL error propagates to runModal.
			connection.commit();
			return true;
		}
		catch(TngSqlException f) {
			if (!f.isUniqueViolation()) throw f;
			return TngSwing.msgError(Nat.x("Druh platby %1 už existuje",codeNew));
		}
		finally {
			connection.close(st);
		}
	}

	private boolean updateRecord(char druh,String poddruh,BigDecimal kurz) throws Exception
	{
		PreparedStatement st=null;

		try {
			st=connection.prepareStatement(
				"UPDATE c_platby SET xx=?,nazov=?,druh=?,poddruh=?,kurz=?,mena=?,"+
				"xc=xc+1,xuo=?,xud=sysdate "+
				"WHERE xx=?");
			// The key can be renamed: xx is set to codeNew while the WHERE uses codeOrig. For
			// example, editing K into M rewrites row K with key M, increments xc and records xuo
			// and xud.
			st.setString(1,codeNew);
			st.setString(2,jNazov.getText());
			st.setString(3,Character.toString(druh));
			st.setString(4,poddruh);
			st.setBigDecimal(5,kurz);
			st.setString(6,jMena.getText());
			st.setString(7,KasaShare.getPokladnik().login);
			st.setString(8,codeOrig);
			// Zero updated rows means the original row is gone, so the user gets a message and
			// nothing is committed.
			if (connection.executeUpdate(st) == 0)
				return TngSwing.msgError(Nat.x("Záznam %1 bol medzičasom vymazaný",codeOrig));
			connection.commit();
			return true;
		}
		catch(TngSqlException f) {
			if (!f.isUniqueViolation()) throw f;
			return TngSwing.msgError(Nat.x("Druh platby %1 už existuje",codeNew));
		}
		finally {
			connection.close(st);
		}
	}

	/**
	 * Returns codeNew when the dialog is confirmed, or null when it is cancelled or any throwable
	 * is caught and shown.
	 */
	public static String runModal(int mode,String kod,TngConnection connection)
	{
		try {
			PanelPlatbaDruhForm p=new PanelPlatbaDruhForm();
			p.setData(mode,kod,connection);
			if (!WindowDialog.runModal(p,19)) return null;
			return p.codeNew;
		}
		catch(Throwable Th) {
			TngSwing.exceptionShow(Th);
			return null;
		}
	}
}
