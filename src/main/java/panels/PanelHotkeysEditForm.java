/*
 * Modal form that edits one Hotkey: its name, its color, its read-only key code and, for command
 * and sample-book hotkeys, an ordered list of typed items. runModal builds the panel, and setData
 * stores the hotkey, insert flag, censkup value and connection before setAll fills the fields. The
 * add and edit buttons open small picker dialogs that return a value, or null on cancel. Accepted
 * values are wrapped in ListElement objects carrying a type tag and kept in listModel. doSave
 * validates the input and writes the name, the color and the list rows back into the hotkey,
 * replacing its commands.
 */
package panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

import kasa.Hotkey;
import kasa.Option;
import kasa.WindowDialog;

import library.Filter;
import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import panels.buttons.ToolsButtonDefault;

import swing.TngSwing;
import swing.component.TngComboBoxColor;
import swing.component.TngLabel;
import swing.component.TngList;
import swing.component.TngScrollPane;
import swing.component.TngTextField;

/**
 * The constructor is private, so instances come only from runModal, which always calls setData
 * before the dialog is shown.
 */
public class PanelHotkeysEditForm extends TngPanel {

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private TngLabel jLabelKeys = new TngLabel();
    /**
     * Disabled in jbInit, so the key code is only displayed here and never typed in.
     */
    private TngTextField jKeys = new TngTextField(6);
    private TngLabel jLabelName = new TngLabel();
    private TngLabel jLabelColor = new TngLabel();
    private TngTextField jName = new TngTextField(30);
    private TngList jPolozky = new TngList();
    /**
     * Working copy of the hotkey's items. doSave writes them back in list order, so reordering
     * with the up and down buttons changes the saved order.
     */
    private DefaultListModel listModel = new DefaultListModel();
    private TngScrollPane jScrollPanePrikazy = new TngScrollPane();
    private ToolsButtonDefault bAdd = new ToolsButtonDefault();
    private ToolsButtonDefault bUp = new ToolsButtonDefault();
    private ToolsButtonDefault bEdit = new ToolsButtonDefault();
    private ToolsButtonDefault bDelete = new ToolsButtonDefault();
    private ToolsButtonDefault bDown = new ToolsButtonDefault();
    private TngComboBoxColor jColor = new TngComboBoxColor();
    private ToolsButtonDefault btnColor = new ToolsButtonDefault();



    /**
     * Inside this class, only doSave writes to this object.
     */
    private Hotkey hotkey;

    /**
     * True for a new hotkey. setAll then loads no existing commands into the list.
     */
    private boolean insertMode;
    /**
     * Not used here except to be passed unchanged to the goods picker dialog.
     */
    private String censkup;
    /**
     * Used for the goods-name lookup in getTovarAndNazov and passed to the goods and filter
     * pickers.
     */
    private TngConnection connection;


    private PanelHotkeysEditForm() throws Exception {
        jbInit();
    }

    /**
     * Builds the layout. Each item button gets a Ctrl shortcut and is made non-focusable, so
     * clicking it leaves keyboard focus on the list. Only the add and edit handlers can throw, so
     * only they are wrapped to show the exception.
     */
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setSize(new Dimension(582, 330));
        jLabelKeys.setText(Nat.x("Kód"));
        jKeys.setEnabled(false);
        jLabelName.setText(Nat.x("Názov"));
        jLabelColor.setText(Nat.x("Farba"));
        jPanel1.setLayout(gridBagLayout2);
        jPanel1.setOpaque(false);
        jPanel2.setLayout(gridBagLayout3);
        jPanel2.setOpaque(false);
        bAdd.setText(Nat.x("Pridať"));
        bAdd.setHitKey(KeyEvent.VK_ADD, InputEvent.CTRL_MASK);
        bAdd.setFocusable(false);
        bAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                     jAddCommand_actionPerformed();
                } catch (Exception f) {
                     TngSwing.exceptionShow(f);
                }
            }
        });
        bEdit.setText(Nat.x("Upraviť"));
        bEdit.setHitKey(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK);
        bEdit.setFocusable(false);
        bEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                     bEdit_actionPerformed();
                } catch (Exception f) {
                     TngSwing.exceptionShow(f);
                }
            }
        });
        bDelete.setText(Nat.x("Vymazať"));
        bDelete.setHitKey(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK);
        bDelete.setFocusable(false);
        bDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bDelete_actionPerformed();
            }
        });
        bUp.setText(Nat.x("Posunúť hore"));
        bUp.setHitKey(KeyEvent.VK_UP, InputEvent.CTRL_MASK);
        bUp.setFocusable(false);
        bUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bUp_actionPerformed();
            }
        });
        bDown.setText(Nat.x("Posunúť dole"));
        bDown.setHitKey(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK);
        bDown.setFocusable(false);
        bDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bDown_actionPerformed();
            }
        });
        // Ctrl+Up and Ctrl+Down pressed inside the list are routed to the move buttons; see
        // jPrikazy_keyPressed.
        jPolozky.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                jPrikazy_keyPressed(e);
            }
        });
        
        btnColor.setText(Nat.x("Namiešať"));
        btnColor.setHightByComponent(jColor);
        btnColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnColor_actionPerformed();
            }
        });
        
        // The list spans seven rows of column 0 with full weight, so it takes the free space while
        // the buttons in column 1 keep their preferred height.
        jScrollPanePrikazy.getViewport().add(jPolozky, null);
        jPanel1.add(bAdd, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 42, 13));
        jPanel1.add(jScrollPanePrikazy, new GridBagConstraints(0, 0, 1, 7, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        jPanel1.add(bUp, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 42, 13));
        jPanel1.add(bEdit, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 42, 13));
        jPanel1.add(bDelete, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 42, 13));
        jPanel1.add(bDown, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 42, 13));
        // Columns 2 to 4 hold no components and take no width, so the mix button sits directly
        // beside the color combo.
        jPanel2.add(jColor, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 250, 0));        
        jPanel2.add(btnColor, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        // Rows 0 to 2 pair a label with a field. Row 3 holds the item panel across both columns
        // and is the only row with vertical weight.
        this.add(jLabelKeys, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
        this.add(jKeys, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
        this.add(jLabelName, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
        this.add(jName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
        this.add(jLabelColor, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        this.add(jPanel2, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 250, 0));
        this.add(jPanel1, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
    }


    /**
     * Chooses the title from the insert flag and the hotkey kind. Menu hotkeys have no item list,
     * so the item panel is removed from the form. enableButtons runs before jName is filled
     * because it clears jName when the list is empty; the stored name would otherwise be wiped. If
     * the hotkey is none of the three kinds, no title is set and the list stays empty.
     */
    private void setAll() {

        if (insertMode) {
            if (hotkey.isMenu()) {
                setTitle(Nat.x("Nová skupina klávesov"));
                remove(jPanel1);
            } else if (hotkey.isPrikazy()) {
                setTitle(Nat.x("Nový rýchly kláves"));
            } else if (hotkey.isVzorkovnik()) {
                setTitle(Nat.x("Nový vzorkovník"));
            }
        } else {
            if (hotkey.isMenu()) {
                setTitle(Nat.x("Úprava skupiny klávesov"));
                remove(jPanel1);
            } else if (hotkey.isPrikazy()) {
                setTitle(Nat.x("Úprava rýchleho klávesu"));
                setPrikazy();
            } else if (hotkey.isVzorkovnik()) {
                setTitle(Nat.x("Úprava vzorkovníka"));
                setVzorky();
            }
        }
        enableButtons();
        jColor.setColor(hotkey.color);
        jKeys.setText(hotkey.getKeys());
        jName.setText(hotkey.name);
        jName.requestFocusInWindow();
    }

    
    
    /**
     * One command can produce up to three rows: KOD or MN (KOD wins if both are set), then ZLAVA
     * and PROGRAM when present. For example, a command with a goods code and a discount becomes
     * two rows, KOD then ZLAVA. doSave later adds each row as a separate item.
     */
    private void setPrikazy() {
        int size = hotkey.commands.size();
        for (int i = 0; i < size; i++) {
            if (hotkey.commands.get(i).isKod()) {
                listModel.addElement(new ListElement("KOD", hotkey.commands.get(i).getKod()));
            } else if (hotkey.commands.get(i).isMn()) {
                listModel.addElement(new ListElement("MN", hotkey.commands.get(i).getMn()));
            }
            if (hotkey.commands.get(i).isZlava()) {
                listModel.addElement(new ListElement("ZLAVA", hotkey.commands.get(i).getZlava()));
            }
            if (hotkey.commands.get(i).isProgram()) {
                listModel.addElement(new ListElement("PROGRAM", hotkey.commands.get(i).getProgram()));
            }
        }
        jPolozky.setModel(listModel);
    }

    /**
     * One row per command. A sample code takes precedence over a filter, and commands with neither
     * are skipped.
     */
    private void setVzorky() {
        int size = hotkey.commands.size();
        for (int i = 0; i < size; i++) {
            if (hotkey.commands.get(i).isVzorkaKod()) {
                listModel.addElement(new ListElement("VZORKA", hotkey.commands.get(i).getVzorkaKod()));
            } else if (hotkey.commands.get(i).isVzorkaFilter()) {
                listModel.addElement(new ListElement("FILTER", hotkey.commands.get(i).getVzorkaFilter()));
            }
        }
        jPolozky.setModel(listModel);
    }
    
    /**
     * The option positions are the index values tested in jAddCommand_actionPerformed: 0 is goods
     * in both lists, 1 is filter or quantity, 2 is discount and 3 is program. The two methods must
     * stay in the same order.
     */
    private int selectAddOption(Component contextFor) {
    	ArrayList<Option> options = new ArrayList<Option>();
    	if (hotkey.isVzorkovnik()) {
    		options.add(new Option(Nat.x("Tovar")));
    		options.add(new Option(Nat.x("Filter")));
    	}
    	else {
    		options.add(new Option(Nat.x("Tovar")));
    		options.add(new Option(Nat.x("Množstvo")));
    		options.add(new Option(Nat.x("Zľava")));
    		options.add(new Option(Nat.x("Program")));
    	}
    	return PanelOptions.runModal(Nat.x("Pridať"), options, true, contextFor);
    }


    /**
     * A negative choice means the option dialog was dismissed. After a successful add, the new
     * last row is selected and scrolled into view.
     */
    private void jAddCommand_actionPerformed() throws Exception {
         boolean edited = false;
         int c = selectAddOption(bAdd);
         if (0 > c) {
        	return; 
         }
         
         if (hotkey.isVzorkovnik()) {
            if (c == 0) {
                edited = addVzorkaKod();
            } else if (c == 1) {
                edited = addVzorkaFilter();
            }
        } else {
            if (c == 0) {
                edited = addKod();
            } else if (c == 1) {
                edited = addMnozstvo();
            } else if (c == 2) {
                edited = addZlava();
            } else if (c == 3) {
                edited = addProgram();
            }
        }

        if (!edited) {
            return;
        }

        // Only when the first row has just been added and no name was typed is a name proposed
        // from that row. For example, adding goods 123 to an empty, unnamed hotkey fills the name
        // from "123 " plus the goods name, cut to 30 characters.
        if ((listModel.size() == 1) && (jName.isEmpty() == true)) {
            jName.setText(createNazov());
        }

        enableButtons();
        jPolozky.setModel(listModel);
        jPolozky.requestFocusInWindow();
        jPolozky.setSelectedIndex(listModel.size() - 1);
        jPolozky.ensureIndexIsVisible(listModel.size() - 1);
    }

    /**
     * Dispatches on the selected row's type tag. Each edit method reads the selection again
     * itself, which is still this index because nothing changes it in between.
     */
    private void bEdit_actionPerformed() throws Exception {

        int index = jPolozky.getSelectedIndex();
        if (index < 0) {
            return;
        }
        
        boolean edited = false;
        String type = ((ListElement) listModel.getElementAt(index)).type;

        if (type.equals("KOD")) {
            edited = editKod();
        } else if (type.equals("MN")) {
            edited = editMnozstvo();
        } else if (type.equals("ZLAVA")) {
            edited = editZlava();
        } else if (type.equals("PROGRAM")) {
            edited = editProgram();
        } else if (type.equals("VZORKA")) {
            edited = editVzorkaKod();
        } else if (type.equals("FILTER")) {
            edited = editVzorkaFilter();
        }

        if (!edited) {
            return;
        }

        if ((listModel.size() == 1) && (jName.isEmpty() == true)) {
            jName.setText(createNazov());
        }

        // The edit changed the ListElement in place, and setModel clears the selection, so the
        // same row is selected again below.
        jPolozky.setModel(listModel);
        jPolozky.requestFocusInWindow();
        jPolozky.setSelectedIndex(index);
        jPolozky.ensureIndexIsVisible(index);
    }

    /**
     * Builds the proposed name from the display text of the first row. Sample-code rows yield
     * null, and a null passed to the text field leaves the name empty.
     */
    private String createNazov() throws Exception {
        ListElement e = (ListElement) listModel.getElementAt(0);

        if (e.type.equals("VZORKA")) {
            return null; // vzorka nema default nazov
        }

        String nazov = e.toString();
        nazov = TngUtilities.strLeft(nazov, 30);
        return nazov;
    }

    /**
     * Each add method opens its picker with no initial value. A null result means cancel and
     * returns false, so the caller skips the list and name updates.
     */
    private boolean addKod()  throws Exception {
        String tovar = PanelHotkeysEditTovar.runModal(null, censkup, connection);
        if (tovar == null) {
            return false;
        }
        listModel.addElement(new ListElement("KOD", tovar));
        return true;
    }

    private boolean addMnozstvo()  throws Exception {
        BigDecimal mn = PanelHotkeysEditMnozstvo.runModal(null);
        if (mn == null) {
            return false;
        }
        listModel.addElement(new ListElement("MN", mn));
        return true;
    }

    private boolean addZlava()  throws Exception {
        BigDecimal zlava = PanelHotkeysEditZlava.runModal(null);
        if (zlava == null) {
            return false;
        }
        listModel.addElement(new ListElement("ZLAVA", zlava));
        return true;
    }

    private boolean addProgram()  throws Exception {
        String program = PanelHotkeysEditProgram.runModal(null);
        if (program == null) {
            return false;
        }
        listModel.addElement(new ListElement("PROGRAM", program));
        return true;
    }

    /**
     * Same goods picker as addKod, but the row is tagged VZORKA, so it is saved as a sample code
     * rather than a command code.
     */
    private boolean addVzorkaKod() throws Exception {
        String tovar = PanelHotkeysEditTovar.runModal(null, censkup, connection);
        if (tovar == null) {
            return false;
        }
        listModel.addElement(new ListElement("VZORKA", tovar));
        return true;
    }

    private boolean addVzorkaFilter()  throws Exception {
        String filter = PanelHotkeysEditFilter.runModal(null, connection);
        if (filter == null) {
            return false;
        }
        listModel.addElement(new ListElement("FILTER", filter));
        return true;
    }


    /**
     * Each edit method opens its picker with the current value. Only on a non-null result does it
     * store the new value into the existing row, which keeps the row's type and position.
     */
    private boolean editKod() throws Exception {
        int index = jPolozky.getSelectedIndex();
        String tovar = ((ListElement) listModel.getElementAt(index)).value.toString();
        tovar = PanelHotkeysEditTovar.runModal(tovar, censkup, connection);
        if (tovar == null) {
            return false;
        }
        ((ListElement) listModel.getElementAt(index)).value = tovar;
        return true;
    }

    private boolean editMnozstvo()  throws Exception {
        int index = jPolozky.getSelectedIndex();
        // The cast relies on MN rows holding a BigDecimal; addMnozstvo stores one.
        BigDecimal mn = (BigDecimal) ((ListElement) listModel.getElementAt(index)).value;
        mn = PanelHotkeysEditMnozstvo.runModal(mn);
        if (mn == null) {
            return false;
        }
        ((ListElement) listModel.getElementAt(index)).value = mn;
        return true;
    }

    private boolean editZlava()  throws Exception {
        int index = jPolozky.getSelectedIndex();
        BigDecimal zlava = (BigDecimal) ((ListElement) listModel.getElementAt(index)).value;
        zlava = PanelHotkeysEditZlava.runModal(zlava);
        if (zlava == null) {
            return false;
        }
        ((ListElement) listModel.getElementAt(index)).value = zlava;
        return true;
    }

    private boolean editProgram()  throws Exception {
        int index = jPolozky.getSelectedIndex();
        String program = ((ListElement) listModel.getElementAt(index)).value.toString();
        program = PanelHotkeysEditProgram.runModal(program);
        if (program == null) {
            return false;
        }
        ((ListElement) listModel.getElementAt(index)).value = program;
        return true;
    }

    private boolean editVzorkaKod() throws Exception {
        int index = jPolozky.getSelectedIndex();
        String tovar = ((ListElement) listModel.getElementAt(index)).value.toString();
        tovar = PanelHotkeysEditTovar.runModal(tovar, censkup, connection);
        if (tovar == null) {
            return false;
        }
        ((ListElement) listModel.getElementAt(index)).value = tovar;
        return true;
    }

    private boolean editVzorkaFilter()  throws Exception {
        int index = jPolozky.getSelectedIndex();
        String filter = ((ListElement) listModel.getElementAt(index)).value.toString();
        filter = PanelHotkeysEditFilter.runModal(filter, connection);
        if (filter == null) {
            return false;
        }
        ((ListElement) listModel.getElementAt(index)).value = filter;
        return true;
    }


    /**
     * After removal, the selection is clamped to the new last row. For example, deleting index 2
     * of 3 rows selects index 1. Emptying the list makes the index -1, and enableButtons then
     * disables the item buttons and clears the name.
     */
    private void bDelete_actionPerformed() {
        int index = jPolozky.getSelectedIndex();
        if (index < 0) {
            return;
        }
 
        listModel.remove(index);
        jPolozky.setModel(listModel);
        enableButtons();
        jPolozky.requestFocusInWindow();

        if (index >= listModel.size()) {
            index = listModel.size() - 1;
        }
        jPolozky.setSelectedIndex(index);
        jPolozky.ensureIndexIsVisible(index);
    }

    /**
     * Clearing jName on an empty list also removes a name proposed earlier by createNazov. doSave
     * then forces the user to enter a name again.
     */
    private void enableButtons() {
        int size = listModel.getSize();
        if (size == 0) {
            bUp.setEnabled(false);
            bDown.setEnabled(false);
            bEdit.setEnabled(false);
            bDelete.setEnabled(false);
            jName.setText("");
        } else {
            bUp.setEnabled(true);
            bDown.setEnabled(true);
            bEdit.setEnabled(true);
            bDelete.setEnabled(true);
        }
    }

    /**
     * Swaps the selected row with the one above and moves the selection with it. For example, with
     * selection 2, rows 1 and 2 swap and row 1 becomes selected. Nothing happens for a single row,
     * no selection or the top row.
     */
    private void bUp_actionPerformed() {
        int size = listModel.size();
        int selItem = jPolozky.getSelectedIndex();
        if (size <= 1 || selItem == -1 || selItem == 0) {
            return;
        }
        Object o = listModel.get(selItem);
        listModel.set(selItem, listModel.get(selItem - 1));
        listModel.set(selItem - 1, o);
        jPolozky.requestFocusInWindow();
        jPolozky.setSelectedIndex(selItem - 1);
        jPolozky.ensureIndexIsVisible(selItem - 1);
    }

    /**
     * Mirror of bUp_actionPerformed; the bottom row (size - 1) cannot move down.
     */
    private void bDown_actionPerformed() {
        int size = listModel.size();
        int selItem = jPolozky.getSelectedIndex();
        if (size <= 1 || selItem == -1 || selItem == (size - 1)) {
            return;
        }
        Object o = listModel.get(selItem);
        listModel.set(selItem, listModel.get(selItem + 1));
        listModel.set(selItem + 1, o);
        jPolozky.requestFocusInWindow();
        jPolozky.setSelectedIndex(selItem + 1);
        jPolozky.ensureIndexIsVisible(selItem + 1);
    }

    /**
     * Consuming the event stops the list's own key bindings from also moving the selection, so
     * only the row swap happens.
     */
    private void jPrikazy_keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_UP && e.isControlDown()) {
            e.consume();
            bUp.doClick();
        }
        if (e.getKeyCode() == KeyEvent.VK_DOWN && e.isControlDown()) {
            e.consume();
            bDown.doClick();
        }
    }

    /**
     * Type tags must match those tested in bEdit_actionPerformed and ListElement.toString. The tag
     * is also passed to Hotkey.addItem by doSave.
     */
    private class ListElement {

        public String type;
        public Object value;

        public ListElement(String type, Object value) {
            this.type = type;
            this.value = value;
        }

        /**
         * Supplies the text shown in the list and the name proposed by createNazov. A program row
         * shows only the file name of its path.
         */
        public String toString() {
            if (type.equals("KOD")) {
                return getTovarAndNazov((String) value);
            } else if (type.equals("MN")) {
                return Nat.x("Množstvo %1", TngUtilities.numberToString((BigDecimal)value));
            } else if (type.equals("ZLAVA")) {
                return Nat.x("Zľava %1%", TngUtilities.numberToString((BigDecimal)value));
            } else if (type.equals("PROGRAM")) {
                return new File((String) value).getName();
            } else if (type.equals("VZORKA")) {
                return getTovarAndNazov((String) value);
            } else if (type.equals("FILTER")) {
                return Nat.x("Filter %1", (String) value);
            }
            // Reached only for a tag none of the branches above handles.
            return value.toString();
        }
    }

    
    
    /**
     * Runs a query each time it is called, and toString calls it for every goods or sample row.
     * Any failure or an empty result shows "?", so goods 123 with no match displays as "123 ?".
     */
    private String getTovarAndNazov(String kod) {        
        String nazov = null;
        try {
            nazov = (String)connection.queryObject("SELECT nazov FROM tovary WHERE " + Filter.equals("xx", kod)); 
        } catch (Throwable e) {
        }
        if (TngUtilities.isEmpty(nazov)) {
            nazov = "?";
        }
        return kod + " " + nazov;
    }

    
    
    /**
     * setOptimalHeight runs after setAll, once the item panel has been removed or filled.
     */
    private void setData(Hotkey hotkey, boolean insertMode, String censkup, TngConnection connection) {
        this.hotkey = hotkey;
        this.insertMode = insertMode;
        this.censkup = censkup;
        this.connection = connection;
        setAll();
        setOptimalHeight();
    }
 
    /**
     * Checks in this order: a name is required, then command and sample-book hotkeys need at least
     * one row, while menus need none. Commands are cleared and rebuilt from the rows, and every
     * value is passed as its toString form, so quantities and discounts go in as BigDecimal text.
     */
    @Override
    public boolean doSave() {
        
        String name = jName.getText();        
        if ((name == null) || (name.length() == 0)) {
            return TngSwing.msgNovalid(Nat.x("Zadajte názov položky"), jName);
        }

        int size = listModel.size();

        if (size == 0 && hotkey.isPrikazy()) {
            return TngSwing.msgNovalid(Nat.x("Zadajte aspoň jeden príkaz"), jName);
        } else if (size == 0 && hotkey.isVzorkovnik()) {
            return TngSwing.msgNovalid(Nat.x("Zadajte aspoň jednu vzorku alebo filter"), jName);
        }

        hotkey.name = jName.getText();
        hotkey.color = jColor.getColor();
        hotkey.commands.clear();

        for (int i = 0; i < size; i++) {
            String type = ((ListElement) listModel.getElementAt(i)).type;
            String val = ((ListElement) listModel.getElementAt(i)).value.toString();
            hotkey.addItem(type, val);
        }

        return true;
    }

    
    
    /**
     * Any exception while building or filling the form is shown to the user, and the method
     * returns false as if the dialog had been cancelled.
     */
    public static boolean runModal(Hotkey hotkey, boolean insertMode, String censkup, TngConnection connection) {
        try {
            PanelHotkeysEditForm p = new PanelHotkeysEditForm();
            p.setData(hotkey, insertMode, censkup, connection);
            return WindowDialog.runModal(p, 19);
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
            return false;
        }
    }
    
    /**
     * Opens the combo's own color editor. The chosen color is read from the combo only in doSave.
     */
    private void btnColor_actionPerformed() {
        jColor.editUserColor();
    }    
}
