/*
 * Shows a month calendar in which the user picks one day, and returns that day from a modal
 * dialog. A single Calendar, actualCal, holds the selected date. The buttons, keys and clicks
 * change it, and all but a single click then call updateDayGrid, which hides and fills the day
 * cells and marks the selected one. The grid holds the weekday header labels followed by the day
 * cells, both created once in jbInit in that order, so later code can reach each cell by its
 * index. runModal builds the panel, loads the start date, shows it through WindowDialog and reads
 * actualCal back only when the dialog reports success.
 */
package panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import kasa.WindowDialog;

import library.Nat;
import library.TngUtilities;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngLabel;

/**
 * Dialog pro zadaní libovolného dne v rámci roku z kalendáře.
 */
public class PanelDateChooser extends TngPanel
{
	/** Období: kalendářní měsíc */
	private static final String[] MONTHS =
		TngUtilities.months;

	/** Období: den v týdnu */
	private static final String[] DAYS_OF_WEEK =
		TngUtilities.daysOfWeek;

	/** Počet vykreslování dnů vtýdnu */
	private static final int DAY_LABELS_COUNT = DAYS_OF_WEEK.length;

	/** Vybrané datum */
	private Calendar actualCal = new GregorianCalendar();
	/**
	 * Components are in fixed order: the first DAY_LABELS_COUNT are weekday headers, and the rest
	 * are day cells that updateDayGrid reaches by index.
	 */
	private JPanel dayGrid = new JPanel();
	private JPanel topPane = new JPanel();
	private TngButton bPreviousMonth = new TngButton();
	private TngButton bNextMonth = new TngButton();
	private TngButton bPreviousYear = new TngButton();
	private TngButton bNextYear = new TngButton();
	private TngLabel dateLabel = new TngLabel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	/**
	 * One header row plus six week rows; a month needs at most 6 leading empty cells plus 31 days,
	 * and 37 cells fit in the 42 available.
	 */
	private GridLayout gridLayout1 = new GridLayout(7, DAY_LABELS_COUNT, 2, 2);
	/**
	 * Assigned in jbInit before the day cells are created, because createDayGrid and
	 * selectActualDay apply them to the cells.
	 */
	private Font fontDayNormal;
	private Font fontDayActual;

	/**
	 * Konstruktor
	 */
	public PanelDateChooser() throws Exception
	{
		jbInit();
	}

	/**
	 * Called by runModal before the dialog opens, so the first view shows the month of the given
	 * date with that day marked.
	 */
	private void setData(Date date)
	{
		moveActualDateTo(date);
	}

	/**
	 * Read by runModal only after the dialog was confirmed; it includes whatever time of day
	 * actualCal carries.
	 */
	private Date getCurrentDate()
	{
		return actualCal.getTime();
	}

	/**
	 * Builds the row of year and month buttons around the month label and adds the key listener.
	 * It then creates the headers and day cells before the first updateDayGrid, which reads
	 * components by index and fails if they do not exist yet.
	 */
	private void jbInit()
	{
		setTitle(Nat.x("Kalend\u00e1r"));
		
		bPreviousMonth.setIcon(Icons.getIcon("shift_left.png"));
		bPreviousMonth.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {moveActualDateBy(Calendar.MONTH, -1);}});
		bNextMonth.setIcon(Icons.getIcon("shift_right.png"));
		bNextMonth.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {moveActualDateBy(Calendar.MONTH, 1);}});
		bPreviousYear.setIcon(Icons.getIcon("shift_begin.png"));
		bPreviousYear.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {moveActualDateBy(Calendar.YEAR, -1);}});
		bNextYear.setIcon(Icons.getIcon("shift_end.png"));
		bNextYear.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {moveActualDateBy(Calendar.YEAR, 1);}});
		topPane.setLayout(gridBagLayout2);
		dateLabel.setHorizontalAlignment(SwingConstants.CENTER);
		dateLabel.changeFontRelative(Font.BOLD, 1.8f);
		dayGrid.setLayout(gridLayout1);
		topPane.add(bPreviousYear,
			 			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                           ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		topPane.add(bPreviousMonth,
			 			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                           ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		topPane.add(dateLabel,
			 			new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
                           ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		topPane.add(bNextMonth,
						new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
						   ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		topPane.add(bNextYear,
						new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
						   ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		setLayout(gridBagLayout1);
		setSize(new Dimension(415, 20));
		add(topPane,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(dayGrid,  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

		// The panel must take focus for the key listener below to receive keys; the day cells are
		// made non-focusable in createDayGrid.
		setFocusable(true);
		addKeyListener(new KeyAdapter()
		{
			// Klávesnicová navigace
			public void keyPressed(KeyEvent e)
			{
				// Starts true so each handled key is consumed; the default branch clears it and
				// leaves unhandled keys for other listeners.
				boolean consumed = true;
				switch(e.getKeyCode())
				{
					case KeyEvent.VK_ENTER: // Enter: potvrzení
						dlgOkAction();
						break;
					case KeyEvent.VK_PAGE_UP: // posun vpřed
						if(e.isControlDown())
							moveActualDateBy(Calendar.YEAR, 1); // +1 rok
						else
							moveActualDateBy(Calendar.MONTH, 1); // +1 měsíc
						break;
					case KeyEvent.VK_PAGE_DOWN: // posun zpět
						if(e.isControlDown())
							moveActualDateBy(Calendar.YEAR, -1); // -1 rok
						else
							moveActualDateBy(Calendar.MONTH, -1); // -1 měsíc
						break;
					case KeyEvent.VK_HOME: // tabulka vlevo, pondělí
						// These helpers only move actualCal, so the grid is redrawn here, unlike
						// the moveActualDateBy cases, which redraw themselves.
						moveActualDateToFirstDayOfWeek();
						updateDayGrid();
						break;
					case KeyEvent.VK_END: // tabulka vpravo, neděle
						moveActualDateToLastDayOfWeek();
						updateDayGrid();
						break;
					case KeyEvent.VK_UP: // -7 dní
						moveActualDateBy(Calendar.DAY_OF_MONTH, -7);
						break;
					case KeyEvent.VK_DOWN: // +7 dní
						moveActualDateBy(Calendar.DAY_OF_MONTH, 7);
						break;
					case KeyEvent.VK_LEFT: // -1 den
					case KeyEvent.VK_SUBTRACT:
						moveActualDateBy(Calendar.DAY_OF_MONTH, -1);
						break;
					case KeyEvent.VK_RIGHT: // +1 den
					case KeyEvent.VK_ADD: // plus na numerické klávesnici
						moveActualDateBy(Calendar.DAY_OF_MONTH, 1);
						break;
					case KeyEvent.VK_T: // přeskok na dnešní den
						moveActualDateTo(new Date());
						break;
					default:
						consumed = false;
				}
				if(consumed)
					e.consume();
			}
		});
		
		fontDayNormal = TngSwing.createFontRelative(Font.PLAIN, 1.4f);
		fontDayActual = TngSwing.createFontRelative(Font.BOLD, 1.6f);
		createDayLabels();
		createDayGrid();
		updateDayGrid();
		
		TngSwing.setOptimalHeight(this);
	}

	/**
	 * Vytvoření popisků sloupců pro jednotky dní.
	 */
	private void createDayLabels()
	{
		for(int i=0; i<DAY_LABELS_COUNT; i++)
		{
			// Column i shows entry i+1 and the last column wraps to entry 0, so the array is read
			// as Sunday-first while the grid starts on Monday, matching getOffset and the Sunday
			// colour of column 6.
			int day = i+1;
			if(day == 7)
				day = 0;
			TngLabel label = new TngLabel(TngUtilities.strLeft(DAYS_OF_WEEK[day], 2), SwingConstants.CENTER);
			label.changeFontRelative(Font.BOLD, 1.4f);
			dayGrid.add(label);
		}
	}

	// Volba buněk
	private static final Color COLOR_SUNDAY = new Color(214,53,0);
	/**
	 * The currently highlighted cell, kept so selectActualDay can restore its plain look before
	 * marking another; null until the first selection.
	 */
	private TngLabel last;

	/**
	 * Vytvoření jednotlivých dní
	 */
	private void createDayGrid()
	{
		// Six week rows of cells with no text yet; updateDayGrid fills in the numbers and
		// visibility.
		for(int i=0; i<DAY_LABELS_COUNT*6; i++)
		{
			TngLabel day = new TngLabel();
			day.setHorizontalAlignment(SwingConstants.CENTER);
			day.setFont(fontDayNormal);
			day.setFocusable(false);
			day.setOpaque(true);
			// Column 6 of each row is Sunday in the Monday-first layout.
			if(i % 7 == 6)
				day.setForeground(COLOR_SUNDAY);
			day.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					TngLabel act = (TngLabel)e.getSource();
					// Cells without a number parse to 0 and are ignored; otherwise only the day of
					// month changes, and the month and year stay.
					int dayInt = TngUtilities.strToInt(act.getText(), 0);
					if(dayInt == 0)
						return;
					actualCal.set(Calendar.DAY_OF_MONTH, dayInt);
					// A single click only moves the highlight without redrawing; a double click
					// confirms the dialog with the day already set above.
					if(e.getClickCount() == 1)
						selectActualDay(act);
					else
						dlgOkAction();
				}
			});
			dayGrid.add(day);
		}
	}

	/**
	 * Zobrazení dat podle kalendářního období
	 */
	private void updateDayGrid()
	{
		// Začínám Pondělím
		int offset = DAY_LABELS_COUNT + getOffset();

		// Schovám buňky před 1. dnem měsíce
		for(int i=DAY_LABELS_COUNT; i<offset; i++)
			dayGrid.getComponent(i).setVisible(false);

		// Zobrazím buňky s dny měsíce
		int daysOfMonth = actualCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// A day's cell index is header count + offset + day - 1; for a month starting on Wednesday
		// (offset 2), day 1 lands in component 9 and day 31 in component 39.
		for(int i=1; i<=daysOfMonth; i++)
		{
			TngLabel day = (TngLabel)dayGrid.getComponent(offset + i -1);
			day.setText(String.valueOf(i));
			day.setVisible(true);
			// Marking the matching day also clears the previous highlight through last.
			if(actualCal.get(Calendar.DAY_OF_MONTH) == i)
				selectActualDay(day);
		}

		// Schovám zbytek
		for(int i=offset + daysOfMonth; i<DAY_LABELS_COUNT*7; i++)
			dayGrid.getComponent(i).setVisible(false);

		updateLabel();
	}

	/**
	 * Offset začátku měsíce: 0-6
	 * @return int
	 */
  private int getOffset()
	{
		// Builds the first day of the shown month and maps Calendar's Sunday=1…Saturday=7 onto
		// Monday-first columns: Monday 2 gives 0, Saturday 7 gives 5, and Sunday is special-cased
		// to 6.
		Calendar cal = new GregorianCalendar(actualCal.get(Calendar.YEAR),
			actualCal.get(Calendar.MONTH), 1);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		if(dayOfWeek == Calendar.SUNDAY)
			return 6;
		return dayOfWeek - 2;
	}

	private void updateLabel()
	{
		// Calendar.MONTH is zero-based, so it indexes MONTHS directly.
		String monthName = MONTHS[actualCal.get(Calendar.MONTH)];
		int year = actualCal. get (Calendar.YEAR);
		int era = actualCal.get(Calendar.ERA);
		// In GregorianCalendar, ERA 0 is BC, so only years before the common era get a suffix.
		String eraName = era == 0 ? " BC" : "";
		dateLabel.setText(monthName + " " + year + eraName);
	}

	/**
	 * One shared border instance is enough, since only one cell is highlighted at a time.
	 */
	private LineBorder actualBorder = new LineBorder(Color.GRAY, 1, false);

	/**
	 * Vybrání buňky / zrušení předchozí
	 */
	private void selectActualDay(TngLabel current)
	{
		// A null background lets the cell take its parent's colour again.
		if(last != null)
		{
			last.setBackground(null);
			last.setBorder(null);
			last.setFont(fontDayNormal);
		}
		last = current;
		last.setBorder(actualBorder);
		last.setBackground(Color.LIGHT_GRAY);
		last.setFont(fontDayActual);
	}

	// Posuny
	//===============
	private void moveActualDateTo(Date date)
	{
		actualCal.setTime(date);
		updateDayGrid();
	}

	/**
	 * Calendar.add carries into larger fields and clamps the day, so 31 January plus one month
	 * gives the last day of February, and minus one day from 1 March lands in February.
	 */
	private void moveActualDateBy(int field, int amount)
	{
		actualCal.add(field, amount);
		updateDayGrid();
	}

	private void moveActualDateToFirstDayOfWeek() // zpět na pondělí
	{
		// Steps back a day at a time until Monday, at most six steps, and may cross into the
		// previous month; the caller redraws afterwards.
		while(true)
		{
			int dayOfWeek = actualCal.get(Calendar.DAY_OF_WEEK);
			if(dayOfWeek == Calendar.MONDAY)
				break;
			actualCal.add(Calendar.DAY_OF_MONTH, -1);
		}
	}

	private void moveActualDateToLastDayOfWeek()
	{
		// Mirror of the Monday search: steps forward until Sunday, possibly into the next month.
		while(true)
		{
			int dayOfWeek = actualCal.get(Calendar.DAY_OF_WEEK);
			if(dayOfWeek == Calendar.SUNDAY)
				break;
			actualCal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}


	//=============================================================================================

  /**
	 * Modální dialog pro výběr data; při zrušení nebo chybě vrací null
	 */
	public static Date runModal(Date date)
	{
		// Any exception from building the panel or running the dialog is shown to the user and
		// returns null, the same result as cancelling.
		try
		{
			PanelDateChooser panel = new PanelDateChooser();
			panel.setData(date);
			// A false result from WindowDialog.runModal is treated as cancel, and no date is
			// returned.
			if(!WindowDialog.runModal(panel, 3))
				return null;
			return panel.getCurrentDate();
		}
		catch(Throwable e)
		{
			TngSwing.exceptionShow(e);
			return null;
		}
	}
}
