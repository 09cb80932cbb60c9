/*
 * Identifies a food card for the caller, either from a card reader callback or from one of two
 * typed fields, a personal number or a card code. Typing a printable character in either field
 * clears the other, so keyboard entry leaves only one field filled. doSave first checks which
 * dialog action was used: the custom action gives a blank FoodCard, otherwise the personal number
 * is tried before the card code. The loaded card, or null, is kept for getCard. codeReaded puts a
 * scanned code into the card field and fires the dialog's OK action, while setData can hide the
 * manual entry row.
 */
package panels.plugin;

import devices.ReadersListener;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import kasa.WindowDialog;

import library.Nat;

import panels.TngPanel;

import plugin.FoodCard;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldUpperCase;

public class PanelFoodCard extends TngPanel implements ReadersListener {
    
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jInfo = new TngLabel();
    private TngLabel jPicture = new TngLabel();
    private JPanel jPanelOsc = new JPanel();
    private TngLabel jLabel1 = new TngLabel();
    private TngLabel jLabel2 = new TngLabel();
    private TngTextFieldUpperCase jOsc = new TngTextFieldUpperCase(8);
    /**
     * The maximum length of this field also limits which reader codes codeReaded accepts.
     */
    private TngTextFieldUpperCase jKartaId = new TngTextFieldUpperCase(10);
    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    //=========================================================================
    public PanelFoodCard() {
        try {
            // A failure while building is only shown, so the panel may stay partly built.
            jbInit();
        } catch(Exception ex) {
            TngSwing.exceptionShow(ex);
        }
    }
    //=========================================================================
    private void jbInit() throws Exception {
        setLayout(gridBagLayout1);
        setTitle(Nat.x("Načítanie čipovej karty"));
        jInfo.setText(Nat.x("<HTML>Priložte čipovú kartu<br>k skeneru čipových kariet.<br><br>Ak si želáte čítanie karty<br>prerušiť, stlačte &lt;ESC&gt;</HTML>"));
        jPicture.setIcon(Icons.getIcon("card_read.png"));
        jPanelOsc.setLayout(gridBagLayout2);
        jPanelOsc.setOpaque(false);
        jLabel1.setText(Nat.x("Osobné číslo"));
        jLabel2.setText(Nat.x("Karta"));
        jOsc.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                jOsc_keyTyped(e);
            }
        });
        jKartaId.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                jKarta_keyTyped(e);
            }
        });
        add(jInfo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
        add(jPicture, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelOsc.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        jPanelOsc.add(jOsc, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelOsc.add(jLabel2, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 10), 0, 0));
        jPanelOsc.add(jKartaId, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The manual entry row is one sub-panel spanning both columns under the picture and text,
        // so setData can hide it as a single unit.
        add(jPanelOsc, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        jOsc.setColumns(8);
        jKartaId.setColumns(12);
        
        // Sizing runs after every component is added so the computed size includes all of them.
        setOptimalSize();
    }
    //=========================================================================
    private void jOsc_keyTyped(KeyEvent e) {
        //pri akejkolvek zmene empty 2. pole
        if (e.getKeyChar() >= ' ') {
            jKartaId.empty();
        }
    }
    //=========================================================================
    private void jKarta_keyTyped(KeyEvent e) {
        //pri akejkolvek zmene empty 1. pole
        if (e.getKeyChar() >= ' ') {
            jOsc.empty();
        }
    }
    //=========================================================================
    @Override
    public boolean doBeforeShow() {
        // The custom button is relabelled only when the panel sits in a WindowDialog; the method
        // always returns true, so showing is never blocked.
        Container parent = getTopLevelAncestor();
        if (parent instanceof WindowDialog) {
            WindowDialog d = (WindowDialog) parent;
            d.jCustom.setIcon(Icons.getIcon("button_nocard.png"));
            d.jCustom.setText(Nat.x("Zrušiť kartu"));
        }
        return true;
    }
    //=========================================================================
    private FoodCard card;
    //=========================================================================
    @Override
    public boolean doSave() throws Exception {
        // Reset first, so any branch that does not load a card leaves getCard returning null.
        card = null;
        // The custom action yields an empty FoodCard instead of null, and no field is checked.
        if (((WindowDialog) getTopLevelAncestor()).getSaveAction() == WindowDialog.ACTION_CUSTOM) {
            ((WindowDialog) getTopLevelAncestor()).setSaved();
            card = new FoodCard();
            return true;
        } else if (!jOsc.isEmpty()) {
            // The personal number wins over the card code; a lookup that finds no card makes
            // doSave return false.
            card = FoodCard.loadCardByOsc(jOsc.getText(), true);
            return card != null;
        } else if (!jKartaId.isEmpty()) {
            card = FoodCard.loadCardByKartaId(jKartaId.getText());
            return card != null;
        } else {
            // With both fields empty, the result of the validation message becomes the result and
            // focus goes to the personal number field.
            return TngSwing.msgNovalid(Nat.x("Zadajte osobné číslo alebo kód karty"), jOsc);
        }
    }
    //=========================================================================
    public void codeReaded(Object device, String code, int type) {
        // An over-long code only raises a warning and leaves both fields unchanged; with a limit
        // of 10, an 11-character code is rejected.
        if (code.length() > jKartaId.getMaxLength()) {
            TngSwing.msgWarning(Nat.x("Kód karty %1 má viac ako %2 znakov", code, jKartaId.getMaxLength()));
        } else {
            // The personal number must be cleared, because doSave checks it before the card code
            // and would otherwise search by a stale number.
            jOsc.empty();
            jKartaId.setText(code);
            dlgOkAction();
        }
    }
    //=========================================================================
    public void setData(boolean canManualFind) {
        jPanelOsc.setVisible(canManualFind);
        setOptimalSize();
        // The size just computed becomes the minimum, so the dialog cannot shrink below the layout
        // chosen for this visibility.
        setMinimumSize(getSize());
    }
    //=========================================================================
    public FoodCard getCard() {
        return card;
    }
}
