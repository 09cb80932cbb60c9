/*
 * Lets the user pick a font family, a point size and bold or italic style, and shows a sample text
 * in that font. The constructor lays out the controls, fills the family list from the installed
 * font families and fills the size list from minFontSize to maxFontSize. runModal then loads the
 * given font into the controls and shows the panel as a modal dialog. It returns the font that
 * previewFont last built, or null.
 */
package panels;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;
import swing.component.TngCheckBox;
import swing.component.TngLabel;
import swing.component.TngList;
import swing.component.TngScrollPane;

/**
 * Panel pre vyber textoveho fontu. Pouzitie:
 * <pre>
 * Font font = PanelFontChooser.runModal(font);
 * </pre>
 * @see WindowDialog
 */
public class PanelFontChooser extends TngPanel
{
  /** Minimalna velkost fontu. Default je 6. */
  public int minFontSize = 6;
  /** Maximalna velkost fontu, Default je 32. */
  public int maxFontSize = 32;

  /**
   * Sample text that the preview label shows in the chosen font.
   */
  private static final String displayText = Nat.nox("Sample Company Ltd., Sample Town");

  JPanel jPane1 = new JPanel();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private TngScrollPane jScrollPane1 = new TngScrollPane();
  private TngScrollPane jScrollPane2 = new TngScrollPane();
  private TngList jListName = new TngList();
  private DefaultListModel nameModel = new DefaultListModel();
  private TngList jListSize = new TngList();
  private DefaultListModel sizeModel = new DefaultListModel();
  private TngCheckBox jBold = new TngCheckBox();
  private TngCheckBox jItalic = new TngCheckBox();
  private TngLabel preview = new TngLabel(displayText, SwingConstants.CENTER);

  /**
   * Rebuilt by previewFont on each change of either list or checkbox, so runModal can return it
   * without reading the controls again.
   */
  private Font selectedFont;

  /**
   * Public konstruktor. Nie je urceny na priame pouzitie.
   * Pouzite vhodnejsi vstupny bod <code>PanelFontChooser.runModal()</code>.
   */
  public PanelFontChooser() throws Exception
  {
    jbInit();
  }

  private void jbInit() throws Exception
  {
    setSize(new Dimension(520, 340));
    setTitle(Nat.x("Výber fontu"));

    this.setLayout(gridBagLayout1);
    jPane1.setLayout(gridBagLayout2);
    jPane1.setOpaque(false);
    jBold.setText(Nat.x("Tučné"));
    jBold.addChangeListener(new ChangeListener ()
    {
      public void stateChanged(ChangeEvent e)
      {
        previewFont();
      }
    });

    jItalic.setText(Nat.x("Šikmé"));
    jItalic.addChangeListener(new ChangeListener ()
    {
      public void stateChanged(ChangeEvent e)
      {
        previewFont();
      }
    });

    jScrollPane1.getViewport().add(jListName, null);
    jScrollPane2.getViewport().add(jListSize, null);
    // The family list takes all extra width (weightx 1.0). The size list only stretches vertically
    // and gets 30 px of extra width padding.
    jPane1.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
    jPane1.add(jScrollPane2, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 30, 0));

    this.add(jPane1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jBold, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 0, 3, 0), 0, 0));
    this.add(jItalic, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // The preview spans rows 1 and 2, beside the two checkboxes.
    this.add(preview, new GridBagConstraints(1, 1, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    jListName.addListSelectionListener(new ListSelectionListener ()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        previewFont();
      }
    });
    jListSize.addListSelectionListener(new ListSelectionListener ()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        previewFont();
      }
    });

    jListName.setVisibleRowCount(10);

    createModels();
    setOptimalHeight();
  }

  private void createModels()
  {
    // Clearing first means a repeated call rebuilds both lists instead of appending duplicate
    // entries.
    nameModel.clear(); sizeModel.clear();
    String[] fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    for (int i = 0; i < fontList.length; i++)
      nameModel.addElement(fontList[i]);
    // One entry per whole size, so list index i holds size minFontSize + i. With the defaults 6 to
    // 32 that gives 27 entries, indices 0 to 26. setData and previewFont rely on this mapping, and
    // the list is built from the field values at construction time.
    for (int i = minFontSize; i <= maxFontSize; i++)
      sizeModel.addElement(Integer.valueOf(i));
    jListName.setModel(nameModel);
    jListSize.setModel(sizeModel);

    jListName.setSelectedIndex(0);
    // With the default minimum of 6, index 10 preselects size 16.
    jListSize.setSelectedIndex(10);
    jBold.setSelected(false);
    jItalic.setSelected(false);
  }

  private void setData(Font font)
  {
    // Selects the entry equal to the font's name and scrolls the list to it.
    jListName.setSelectedValue(font.getName(), true);

    // Ziskanie velkosti fontu.
    int index = font.getSize() - minFontSize;
    // Clamps sizes outside the list. Size 40 gives index 34, clamped to 26 (size 32). Size 4 gives
    // -2, clamped to 0 (size 6).
    if (index < 0) index = 0;
    if (index > maxFontSize - minFontSize) index = maxFontSize - minFontSize;
    jListSize.setSelectedIndex(index);
    jListSize.ensureIndexIsVisible(index);

    // Bold a italic
    jBold.setSelected(font.isBold());
    jItalic.setSelected(font.isItalic());

    // Builds selectedFont from the loaded values right away, so it matches the controls even
    // before the user changes anything.
    previewFont();
  }

  /** Ukazka fontu v preview labeli. */
  protected void previewFont()
  {
    // Ziskanie fontu.
    String family = jListName.getSelectedValue().toString();
    // Inverse of the list mapping: index 10 with minimum 6 gives size 16.
    int size = jListSize.getSelectedIndex() + minFontSize;
    int style = 0;
    // Plain assignment, then OR: both boxes checked gives BOLD|ITALIC, and neither gives 0
    // (plain).
    if (jBold.isSelected()) style = Font.BOLD;
    if (jItalic.isSelected()) style |= Font.ITALIC;

    selectedFont = new Font(family, style, size);
    preview.setFont(selectedFont);
  }


  /** Displays modal panel and returns selected font or null if canceled. */
  public static Font runModal(Font font)
  {
    try
    {
      PanelFontChooser p = new PanelFontChooser();
      p.setData(font);
      // A false result from the dialog means it was cancelled, so null is returned instead of the
      // font.
      if (!WindowDialog.runModal(p, 3))
        return null;
      return p.selectedFont;
    }
    catch (Throwable e)
    {
      // Any error, including one thrown while building the panel or loading the font, is shown,
      // and the method falls through to return null.
      TngSwing.exceptionShow(e);
    }
    return null;
  }
}
