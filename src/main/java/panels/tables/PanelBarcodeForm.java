/*
 * Modal form that edits one barcode entry of a PanelTovarForm.BarcodeTag: the code, a note and a
 * packaging flag. runModal builds the panel and calls setData, which keeps the tag and copies its
 * three fields into the inputs. The doSave override writes the inputs back into that same tag
 * object, so the caller's instance holds the edits. A scanner read of type 0 replaces the code
 * text; any other type goes to Readers.showMsgUnusedCode.
 */
package panels.tables;

import devices.Readers;
import devices.ReadersListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.Barcode;
import kasa.WindowDialog;

import library.Nat;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngCheckBox;
import swing.component.TngLabel;
import swing.component.TngTextField;

//==============================================================================
public class PanelBarcodeForm extends TngPanel implements ReadersListener
{
  //----------------------------------------------------------------------------
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel      jLabelBarcode = new TngLabel();
  private TngTextField  jBarcode = new TngTextField(16);
  private TngLabel      jLabelPoznamka = new TngLabel();
  private TngTextField  jPoznamka = new TngTextField(60);
  private TngCheckBox   jBalenie = new TngCheckBox();

  /**
   * This is the caller's tag, set by setData and written to in doSave. It is null until setData
   * runs, so doSave before setData would throw a NullPointerException.
   */
  private PanelTovarForm.BarcodeTag barcode;

  //----------------------------------------------------------------------------
  public PanelBarcodeForm()
  {
    // A failure while building the layout is passed to TngSwing.exceptionShow instead of being
    // thrown, so the constructor declares no exception and runModal needs no try block.
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  //----------------------------------------------------------------------------
  private void jbInit() throws Exception
  {
    this               .setLayout( gridBagLayout1 );
    jLabelBarcode      .setText(   Nat.x("Čiarový kód")                  );
    jLabelPoznamka     .setText(   Nat.x("Poznámka")                     );
    jBalenie           .setText(   Nat.x("Balenie")                      );

    // Two-column grid: labels sit right-aligned in column 0 with a 10-pixel gap to their right,
    // and inputs sit in column 1. Only the note field and the checkbox have weightx 1 and stretch
    // horizontally.
    this.add( jLabelBarcode   , new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.EAST   , GridBagConstraints.NONE , new Insets(0,0,1,10), 0, 0 ) );
    this.add( jBarcode        , new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.WEST   , GridBagConstraints.NONE , new Insets(0,0,1,0) , 0, 0 ) );
    this.add( jLabelPoznamka  , new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.EAST   , GridBagConstraints.NONE , new Insets(0,0,1,10), 0, 0 ) );
    this.add( jPoznamka       , new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.WEST   , GridBagConstraints.HORIZONTAL , new Insets(0,0,1,0)  , 0, 0 ) );
    this.add( jBalenie        , new GridBagConstraints( 1, 2, 1, 1, 1, 0, GridBagConstraints.WEST   , GridBagConstraints.HORIZONTAL , new Insets(0,0,0,0)  , 0, 0 ) );

    // These column counts replace the ones passed to the constructors (16 and 60). They are set
    // before setOptimalSize so the size is measured with the final widths.
    jBarcode .setColumns(28);
    jPoznamka.setColumns(30);

    setOptimalSize();
  }

  //------------------------------------------------------------------------------
  @Override public boolean doSave() throws Exception
  {
    String ean = jBarcode.getText();
    // An empty or null code aborts the save and returns msgNovalid's result. The tag is not
    // touched, because every assignment below runs only after this check.
    if (ean==null || ean.length()==0)
    {
      return TngSwing.msgNovalid(Nat.x("Zadajte čiarový kód"), jBarcode);
    }

    // Only the code is validated; the note and the flag are stored as they are.
    barcode.ean = ean;
    barcode.poznamka = jPoznamka.getText();
    barcode.balenie = jBalenie.isSelected();
    return true;
  }

  //------------------------------------------------------------------------------
  private void setData(PanelTovarForm.BarcodeTag barcode)
  {
    this.barcode = barcode;
    jBarcode.setText(barcode.ean);
    jPoznamka.setText(barcode.poznamka);
    jBalenie.setSelected(barcode.balenie);
  }

  //------------------------------------------------------------------------------
  @Override public void codeReaded(Object device, String code, int type)
  {
    // Only type 0 reads are accepted; the result of getGtinSafe overwrites whatever was typed.
    if (type == 0) jBarcode.setText(Barcode.getGtinSafe(code));
    else Readers.showMsgUnusedCode(code);
  }

  //----------------------------------------------------------------------------
  static public boolean runModal(PanelTovarForm.BarcodeTag barcode)
  {
    PanelBarcodeForm p = new PanelBarcodeForm();
    // setData must run before the dialog so the inputs show the tag's current values.
    p.setData(barcode);

    return WindowDialog.runModal(p, 19);
  }
};
