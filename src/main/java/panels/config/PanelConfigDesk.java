/*
 * Backs two dialogs with one panel, switched by roomMode. In room mode, runModalRoom calls
 * initRoom, which fills a PanelDeskEdit from KasaShare.desks and adds buttons to add, edit and
 * delete desks and to resize the room; doSave then goes to saveRoom, which writes the room size
 * and the editor's desks back into KasaShare.desks and stores them under the Stoly subtree. In
 * desk mode, editDesks opens a second instance through setData with the selected desks, and its
 * doSave writes code, width and height into those Desk objects. doValidate and doSave both branch
 * on roomMode, so initRoom or setData must run before the dialog opens.
 */
package panels.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import kasa.ConfigArchiver;
import kasa.Desk;
import kasa.Desks;
import kasa.KasaShare;
import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;
import panels.desks.DeskComponent;
import panels.desks.PanelDeskEdit;

import swing.TngSwing;
import swing.TngValidationError;
import swing.component.TngLabel;
import swing.component.TngTextFieldInteger;

/**
 * Desks of the room for open accounts. runModalRoom edits the room (KasaShare.desks) in a
 * PanelDeskEdit: desks are added, moved by mouse, edited and deleted, and the room size is set;
 * OK saves it under "Stoly". setData edits the code and size of desks chosen in a PanelDeskEdit
 * (double click on a desk).
 */
public class PanelConfigDesk extends TngPanel {

	/**
	 * Smallest width and height accepted, for a desk and for the room alike: 99 is refused by
	 * doValidate, 100 passes.
	 */
	private static final int MIN_SIZE = 100;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelKod = new TngLabel();
	private TngLabel jLabelSirka = new TngLabel();
	private TngLabel jLabelVyska = new TngLabel();
	private TngTextFieldInteger jKod = new TngTextFieldInteger();
	private TngTextFieldInteger jSirka = new TngTextFieldInteger();
	private TngTextFieldInteger jVyska = new TngTextFieldInteger();

	/** Room mode: the editor and its buttons. */
	private boolean roomMode;
	/**
	 * Built by initRoom from desk.copy() of each shared desk; KasaShare.desks is reassigned only
	 * when saveRoom reads the editor's items back.
	 */
	private PanelDeskEdit deskEdit;

	/** Desk mode: the edited desks and the editor they are in. */
	private List<Desk> desks;
	/**
	 * In desk mode this is the editor that doValidate asks whether a new code is taken, and that
	 * doSave revalidates.
	 */
	private PanelDeskEdit panel;

	public PanelConfigDesk() {
		try {
			// A failure while building the fields is shown to the user instead of thrown out of
			// the constructor.
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	/**
	 * Sets up only what both modes share; the width and height labels get their texts later, in
	 * setData or initRoom, because the wording differs between desk and room.
	 */
	private void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		jLabelKod.setText(Nat.x("Číslo stola"));
		jKod.setFieldSize('+', 6);
		jKod.setColumns(7);
		jSirka.setFieldSize('+', 6);
		jSirka.setColumns(7);
		jVyska.setFieldSize('+', 6);
		jVyska.setColumns(7);
	}

	/**
	 * Label goes in column 0 anchored east and field in column 1 anchored west, with 1 pixel below
	 * each row; the field's weightx of 1.0 takes the spare width.
	 */
	private void addRow(JPanel p, int row, TngLabel label, TngTextFieldInteger field) {
		p.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		p.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
	}

	/* *** desk mode *** */

	/**
	 * Edits desks of panel: the code only when it is one desk, the size of all of them. false
	 * when there is nothing to edit.
	 */
	public boolean setData(PanelDeskEdit panel, List<Desk> desks) {
		// A null or empty list returns false, so editDesks opens no dialog.
		if (desks == null || desks.isEmpty()) return false;
		this.panel = panel;
		this.desks = desks;
		// Clearing roomMode sends doValidate and doSave down the desk branch.
		roomMode = false;
		Desk first = desks.get(0);
		// One desk shows its code in the title, several show how many there are.
		setTitle(desks.size() == 1 ? Nat.x("Stôl %1", first.code) : Nat.x("Stoly, počet %1", desks.size()));
		jLabelSirka.setText(Nat.x("Šírka stola"));
		jLabelVyska.setText(Nat.x("Výška stola"));
		int row = 0;
		// The code row exists only for a single desk; then rows are 0, 1, 2, while for several
		// desks width and height take rows 0 and 1.
		if (desks.size() == 1) addRow(this, row++, jLabelKod, jKod);
		addRow(this, row++, jLabelSirka, jSirka);
		addRow(this, row, jLabelVyska, jVyska);
		// The fields start from the first desk, so with several desks of different sizes, OK gives
		// all of them the first desk's size unless the fields are changed.
		jKod.setInteger(first.code);
		jSirka.setInteger(first.width);
		jVyska.setInteger(first.height);
		setOptimalSize();
		return true;
	}

	@Override
	public void doValidate(TngValidationError errors) {
		// The room check covers only the two size fields; the desk code is not looked at.
		if (roomMode) {
			if (jSirka.getInteger() < MIN_SIZE) errors.addError(jSirka, Nat.x("Zadajte šírku miestnosti"));
			if (jVyska.getInteger() < MIN_SIZE) errors.addError(jVyska, Nat.x("Zadajte výšku miestnosti"));
			return;
		}
		// A code must be at least 1; keeping the desk's own code is allowed, any other code is
		// refused when panel.isCodeUsed reports it, e.g. desk 5 kept as 5 passes, changed to 7
		// fails if 7 is used.
		if (desks.size() == 1) {
			int kod = jKod.getInteger();
			if (kod < 1) errors.addError(jKod, Nat.x("Zadajte číslo stola"));
			else if (kod != desks.get(0).code && panel.isCodeUsed(kod)) errors.addError(jKod, Nat.x("Stôl s číslom %1 už existuje", kod));
		}
		if (jSirka.getInteger() < MIN_SIZE) errors.addError(jSirka, Nat.x("Zadajte šírku stola"));
		if (jVyska.getInteger() < MIN_SIZE) errors.addError(jVyska, Nat.x("Zadajte výšku stola"));
	}

	@Override
	public boolean doSave() throws Exception {
		if (roomMode) return saveRoom();
		// Only a single desk gets the new code; every desk in the list gets the same width and
		// height.
		if (desks.size() == 1) desks.get(0).code = jKod.getInteger();
		for (Desk d : desks) {
			d.width = jSirka.getInteger();
			d.height = jVyska.getInteger();
		}
		// the editor places the desks again and shows the new codes
		panel.revalidate();
		return true;
	}

	/* *** room mode *** */

	private void initRoom() {
		// Called once by runModalRoom before the dialog shows; it swaps the grid layout set in
		// jbInit for a border layout with the buttons north, the editor in the centre and the room
		// size south.
		roomMode = true;
		setTitle(Nat.x("Rozmiestnenie stolov"));
		setLayout(new BorderLayout(0, 6));

		deskEdit = new PanelDeskEdit();
		Desks d = KasaShare.desks;
		deskEdit.setWorkPlaceColor(d.workPlaceColor);
		deskEdit.setRoomSize(d.roomSize);
		// The editor gets a new list built from copy() of each shared desk.
		List<Desk> copies = new ArrayList<>();
		for (Desk desk : d.desks) copies.add(desk.copy());
		deskEdit.addDeskItems(copies);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttons.setOpaque(false);
		buttons.add(createButton(Nat.x("Nový stôl"), () -> addDesk()));
		buttons.add(createButton(Nat.x("Upraviť stoly"), () -> editDesks()));
		buttons.add(createButton(Nat.x("Vymazať stoly"), () -> deleteDesks()));

		JPanel room = new JPanel(new GridBagLayout());
		room.setOpaque(false);
		jLabelSirka.setText(Nat.x("Šírka miestnosti"));
		jLabelVyska.setText(Nat.x("Výška miestnosti"));
		addRow(room, 0, jLabelSirka, jSirka);
		addRow(room, 1, jLabelVyska, jVyska);
		room.add(createButton(Nat.x("Zmeniť rozmer"), () -> changeRoomSize()), new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		// The size fields start from the stored room; typing changes the editor only through
		// changeRoomSize and the stored room only on OK.
		jSirka.setInteger(d.roomSize.width);
		jVyska.setInteger(d.roomSize.height);

		add(buttons, BorderLayout.NORTH);
		add(deskEdit, BorderLayout.CENTER);
		add(room, BorderLayout.SOUTH);
	}

	/**
	 * Wraps action in an ActionListener, so each room button is given just a lambda.
	 */
	private ToolsButtonDefault createButton(String text, Runnable action) {
		ToolsButtonDefault b = new ToolsButtonDefault();
		b.setText(text);
		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action.run();
			}
		});
		return b;
	}

	/** The new desk is placed in the corner above the others and selected, ready to be moved. */
	private void addDesk() {
		DeskComponent c = new DeskComponent(deskEdit.createDesk());
		deskEdit.addDeskComponent(c);
		deskEdit.topDeskComponent(c);
		// Deselecting first leaves the new desk as the only selection, so a following edit or
		// delete acts on it alone.
		deskEdit.deselectAllDeskComponents();
		c.setSelected(true);
		deskEdit.revalidate();
	}

	private void editDesks() {
		List<Desk> selected = new ArrayList<>();
		for (DeskComponent c : deskEdit.getDeskComponentsSelected()) selected.add(c.getDeskItem());
		// With nothing selected a message is shown and no dialog opens.
		if (selected.isEmpty()) {
			TngSwing.msgInfo(Nat.x("Označte stoly"));
			return;
		}
		PanelConfigDesk form = new PanelConfigDesk();
		// A second PanelConfigDesk in desk mode edits the selected desks; the editor is repainted
		// only when setData accepted them and runModal returned true.
		if (form.setData(deskEdit, selected) && WindowDialog.runModal(form, 3)) deskEdit.repaint();
	}

	private void deleteDesks() {
		List<DeskComponent> selected = deskEdit.getDeskComponentsSelected();
		if (selected.isEmpty()) {
			TngSwing.msgInfo(Nat.x("Označte stoly"));
			return;
		}
		// Deletion needs a confirmation that shows the count; desks leave the editor only, and the
		// stored room changes when OK runs saveRoom.
		if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vymazať označené stoly, počet %1?", selected.size()))) return;
		for (DeskComponent c : selected) deskEdit.removeDeskComponent(c);
	}

	private void changeRoomSize() {
		// Nothing changes unless validateContainerAndShow accepts this panel; then e.g. fields 800
		// and 600 give the editor Dimension(800, 600).
		if (!validateContainerAndShow(this)) return;
		deskEdit.setRoomSize(new Dimension(jSirka.getInteger(), jVyska.getInteger()));
	}

	/** Puts the room in effect, saves it and refreshes the configuration backup. */
	private boolean saveRoom() throws Exception {
		// KasaShare.desks gets the size and desks first because saveToParams writes that object
		// into the Stoly subtree, which saveParams then stores; archive runs after the save.
		Desks d = KasaShare.desks;
		d.roomSize = new Dimension(jSirka.getInteger(), jVyska.getInteger());
		d.desks = deskEdit.getDeskItems();
		TngPrmTree params = KasaShare.getSubParams(Desks.PARAMS_STOLY);
		d.saveToParams(params);
		KasaShare.saveParams(params);
		ConfigArchiver.archive();
		return true;
	}

	/** Opens the room editor; true when the room was saved. */
	public static boolean runModalRoom() {
		try {
			PanelConfigDesk p = new PanelConfigDesk();
			p.initRoom();
			// The flags allow OK, Cancel and resizing in both directions; runModal's result is
			// returned as it is.
			return WindowDialog.runModal(p, WindowDialog.FLAG_OK | WindowDialog.FLAG_CANCEL | WindowDialog.FLAG_RESIZE_X | WindowDialog.FLAG_RESIZE_Y);
		}
		catch (Throwable e) {
			// Any Throwable, including one from initRoom, is shown and counts as not saved.
			TngSwing.exceptionShow(e);
			return false;
		}
	}
}
