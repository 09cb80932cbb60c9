/*
 * Modal image viewer with two entry points. The first shows a given file under a given title and
 * falls back to a placeholder icon when the file is null. The second looks up a goods picture by
 * code; if none is found it only shows an info message and opens no dialog. Exceptions in either
 * are shown to the user and not rethrown.
 */
package panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import kasa.KasaUtilities;
import kasa.WindowDialog;

import library.Nat;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngPicture;

public class PanelPicture extends TngPanel {

  private PanelPicture() throws Exception {
    jbInit();
  }
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngPicture jPicture = new TngPicture();

  private void jbInit() throws Exception {
    this.setSize(new Dimension(700, 500));
    this.setLayout(gridBagLayout1);
    // This title is a placeholder; setData replaces it before the dialog is shown.
    this.setTitle(Nat.nox("Picture"));
    this.add(jPicture, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  private void setData(String title, File file) {
    this.setTitle(title);
    if (file == null) {
      jPicture.setImage(Icons.getIcon("no_image.png"));
    } else {
      jPicture.setImage(file);
    }
  }

  public static void runModal(String title, File file) {
    try {
      PanelPicture p = new PanelPicture();
      p.setData(title, file);
      WindowDialog.runModal(p, WindowDialog.FLAG_NEXT);
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }  

  public static void runModal(String tovarKod, String tovarNazov) {
    try {
      File file = KasaUtilities.findTovarImage(tovarKod);
      // Unlike the file overload, a missing picture here produces a message instead of the
      // placeholder image.
      if (file == null) {
        TngSwing.msgInfo(Nat.x("Pre tovar s kódom %1 nebol nájdený žiaden obrázok", tovarKod));
        return;
      }
      PanelPicture p = new PanelPicture();
      // The goods name becomes the dialog title.
      p.setData(tovarNazov, file);
      WindowDialog.runModal(p, WindowDialog.FLAG_NEXT);
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  } 
  
}
