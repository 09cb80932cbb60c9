/*
 * Modal search filter for goods. It edits name, code, barcode, goods group and category, stored in
 * a caller-owned TngPrmTree under the keys Kod, Nazov, Tovskup, Ean and Kategoria. runModal
 * creates the panel and attaches the tree. doBeforeShow copies the keys into the inputs and
 * disables the group and category when the TovskupLock or KategoriaLock flags are set. doSave
 * writes all five keys back into the same tree, so the caller reads the new filter from its own
 * object. The F8 clear button empties the inputs, and a scanner read of type 0 fills the barcode
 * field.
 */
package panels.tables;

import devices.Readers;
import devices.ReadersListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;

import kasa.Barcode;
import kasa.VoucherTovar;
import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngTextFieldUpperCase;

//==============================================================================
public class PanelCennikFilter extends TngPanel implements ReadersListener
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngTextFieldUpperCase jNazov = new TngTextFieldUpperCase(50);
  private TngTextFieldUpperCase jKod = new TngTextFieldUpperCase(20);
  private TngTextFieldUpperCase jEan = new TngTextFieldUpperCase(16);
  private TngTextFieldUpperCase jTovskup = new TngTextFieldUpperCase(6);
  private TngComboBox jKategoria = new TngComboBox();
  private TngLabel jLabel8 = new TngLabel();
  private TngLabel jLabelEan = new TngLabel();
  private TngLabel jLabelKategoria = new TngLabel();
  private TngLabel jLabelTovskup = new TngLabel();
  private TngLabel jLabelKod = new TngLabel();
  private TngLabel jLabelNazov = new TngLabel();
  private TngButton jBtnClear = new TngButton();
  /**
   * The caller's tree, assigned by runModal after construction. doBeforeShow and doSave both
   * dereference it, so it must be set before the dialog opens.
   */
  private TngPrmTree filter;

  //----------------------------------------------------------------------------
  private PanelCennikFilter() throws Exception
  {
    jbInit();
  }

  //----------------------------------------------------------------------------
  private void jbInit() throws Exception
  {
    this                     .setLayout(gridBagLayout1);
    this                     .setTitle(Nat.x("Vyhľadanie tovaru"));
    jLabelNazov              .setText(Nat.x("Názov tovaru"));
    jLabelKod                .setText(Nat.x("Kód tovaru"));
    jLabelEan                .setText(Nat.x("Čiarový kód"));
    jLabelKategoria          .setText(Nat.x("Kategória"));
    jLabelTovskup            .setText(Nat.x("Tovarová skupina"));
    jBtnClear                .setText(Nat.x("Vyčistiť"));
    // F8 triggers the clear button in addition to clicking it.
    jBtnClear                .setHitKey(KeyEvent.VK_F8);
    jBtnClear                .setIcon(Icons.getIcon("edit.png"));
    jBtnClear                .addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			jBtnClear_actionPerformed();
		}
	});

    this.add(jNazov , new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jKod, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jEan, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jTovskup, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    // Row 5 holds jLabel8 and the clear button. The button spans both columns and is anchored to
    // the east edge.
    this.add(jLabel8, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
    this.add(jLabelEan, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jLabelKategoria, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
    this.add(jLabelTovskup, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jLabelKod, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jLabelNazov, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    // Unlike the text fields, the category combo keeps its preferred width (weight 0, fill NONE).
    this.add(jKategoria, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    this.add(jBtnClear, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    // The combo items come from VoucherTovar.TEXT_KATEG_ALL_WITH_EMPTY and are loaded once, so the
    // stored Kategoria value can only be selected in doBeforeShow if it equals one of these items.
    jKategoria.setModel(new DefaultComboBoxModel(VoucherTovar.TEXT_KATEG_ALL_WITH_EMPTY));

    // This replaces the column count of 50 given at construction, before setOptimalSize measures
    // the panel.
    jNazov.setColumns(40);

    this.setOptimalSize();
  }

  //----------------------------------------------------------------------------
  private void jBtnClear_actionPerformed()
  {
    // Fields locked by doBeforeShow are disabled and keep their values, so a locked group or
    // category survives clearing. Index -1 leaves no category selected, which doSave stores as an
    // empty string.
    jKod.empty();
    jNazov.empty();
    jEan.empty();
    if (jTovskup.isEnabled()) jTovskup.empty();
    if (jKategoria.isEnabled()) jKategoria.setSelectedIndex(-1);
  }

  //----------------------------------------------------------------------------
  @Override public boolean doBeforeShow()
  {
    // Runs before each showing and reads the same five keys that doSave writes, so reopening the
    // dialog shows the last saved filter.
    jKod.setText(filter.getString("Kod"));
    jNazov.setText(filter.getString("Nazov"));
    jTovskup.setText(filter.getString("Tovskup"));
    jEan.setText(filter.getString("Ean"));
    jKategoria.setSelectedItem(filter.getString("Kategoria"));
    // The lock flags default to false when absent, so both fields stay editable unless the caller
    // sets them. A locked field still shows its value from the tree, and doSave writes that value
    // back.
    jTovskup.setEnabled(!filter.getBoolean("TovskupLock", false));
    jKategoria.setEnabled(!filter.getBoolean("KategoriaLock", false));

    return true;
  }

  //----------------------------------------------------------------------------
  @Override public boolean doSave() throws Exception
  {
    filter.setString("Kod", jKod.getText());
    filter.setString("Nazov", jNazov.getText());
    filter.setString("Tovskup", jTovskup.getText());
    filter.setString("Ean", jEan.getText());
    // With no selection the combo returns null; storing "" instead keeps the Kategoria key a
    // string in every case.
    Object k = jKategoria.getSelectedItem();
    filter.setString("Kategoria", k==null ? "" : k.toString());

    return true;
  }

  //----------------------------------------------------------------------------
  @Override public void codeReaded(Object device, String code, int type)
  {
    // Only type 0 reads fill the barcode field; other types are passed to
    // Readers.showMsgUnusedCode.
    if (type == 0) jEan.setText(Barcode.getGtinSafe(code));
    else Readers.showMsgUnusedCode(code);
  }

  //----------------------------------------------------------------------------
  static public boolean runModal(TngPrmTree filter)
  {
    // Catches Throwable, so an exception from construction or from the dialog itself is shown via
    // TngSwing.exceptionShow and the method returns false instead of propagating it.
    try
    {
      PanelCennikFilter p = new PanelCennikFilter();
      // filter is assigned directly because the constructor takes no arguments; this must happen
      // before WindowDialog.runModal so that doBeforeShow finds the tree.
      p.filter = filter;

      return WindowDialog.runModal(p, 19);
    }
    catch (Throwable e)
    {
      TngSwing.exceptionShow(e);
      return false;
    }

  }

}
