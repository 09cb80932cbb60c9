/*
 * Builds and runs the main full-screen window of a point-of-sale application. main sizes the
 * screen, reads command-line overrides, creates the single frame and shows it after an optional
 * delayed-start prompt. The constructor lays out a header with status indicators and function-key
 * menu buttons above a card desktop whose tool panels are switched by those buttons. Once the
 * window is shown, afterShow starts a one-second timer, loads all data and opens the login. From
 * then on the timer drives the clock, the auto-logout countdown and a rotating set of idle tasks,
 * while the login state decides which menu buttons are enabled.
 */
package kasa;

import taldelor.Backworks;

import design.Design;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import kasa.akcie.AkcieNCache;

import library.Nat;
import library.TngActivity;
import library.TngUtilities;

import panels.PanelBackworks;
import panels.PanelHeader;
import panels.PanelLogin;
import panels.PanelMessageViewer;
import panels.PanelMsgDelay;
import panels.buttons.ToolsButtonMenu;
import panels.status.PanelStatusBullet;
import panels.status.PanelStatusDelay;
import panels.status.PanelStatusMessage;
import panels.status.PanelStatusPercent;
import panels.tables.PanelCennikSelect;
import panels.tools.ToolsPanelNastavenia;
import panels.tools.ToolsPanelOPrograme;
import panels.tools.ToolsPanelPayTerminal;
import panels.tools.ToolsPanelPokladna;
import panels.tools.ToolsPanelPredaj;
import panels.tools.ToolsPanelUzavierky;

import plugin.Czech;
import plugin.Food;

import swing.Icons;
import swing.TngSwing;
import swing.TngWaitCursor;
import swing.component.TngLabel;
import swing.component.TngPicture;

//============================================================================================
//====================================================================  FORM
//============================================================================================
@SuppressWarnings("serial")
public class Kasa extends JFrame {

  /**
   * The one frame instance, assigned in main before it is shown; every static accessor below
   * dereferences it, so they need main to have built the frame first.
   */
  static private Kasa KASA = null;
  
  /**
   * The order matters: the screen size is stored before getCommandArguments so that it becomes the
   * default that WIDTH and HEIGHT override, and the sizing is final before the constructor reads
   * Design.width and Design.height.
   */
  public static void main(String[] args) {
    try {
      // odmera sa velkost terminala
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      // Default frame size is the whole screen; it can be replaced from the command line.
      Design.width = screen.width;
      Design.height = screen.height;

      // zapisem sa titulok aplikacie
      TngUtilities.applicationTitle = "PC Kasa";
      TngUtilities.applicationFull = AppInfo.APPLICATION_FULL;
      TngUtilities.applicationIcon = Icons.getIcon("tangram.png").getImage();
      // Stored before getCommandArguments, which reads named arguments through TngUtilities
      // without being passed args.
      TngUtilities.applicationArgs = args;
      
      // nacitaju sa parametre aplikacie
      if (!getCommandArguments())
        return;
            
      // inicializuju sa globalne premenne z kniznice
      TngSwing.initialize();
      // Runs after the width and height are settled, because it may depend on them.
      Design.changeVariantSize();

      // zobrazim hlavne okno programu
      KASA = new Kasa();
      TngSwing.mainWindow = KASA;
      TngSwing.windowCenter(KASA);
      // If the delayed-start prompt returns false, the program ends without the window ever
      // becoming visible.
      if (!startDelayInfo(startDelay))
        System.exit(0); 
      KASA.setVisible(true);
      
    }
    catch(Throwable e) {
      // zobrazim systemovu chybu a skoncim
      TngSwing.msgErrorSys(e);
      // Any failure during startup is shown to the user and ends the process.
      System.exit(0);
    }
  }

  
  //--------------------------------------------------------------------
  // parametre z prikazovej radky
  private static int startDelay = -1;
  /**
   * Returns true in every case, so the check in main never stops startup. A missing WIDTH or
   * HEIGHT keeps the measured screen value, and a missing DELAY gives -1, which means no delay.
   */
  private static boolean getCommandArguments() {
    Design.width = TngUtilities.getArgumentInteger("WIDTH", Design.width);
    Design.height = TngUtilities.getArgumentInteger("HEIGHT", Design.height);
    startDelay = TngUtilities.getArgumentInteger("DELAY",  -1);
    return true;
  }
  
  //--------------------------------------------------------------------
  // odlozeny start programu
  private static boolean startDelayInfo(int startDelay) {
    // Zero or a negative delay skips the prompt and lets startup continue.
    if (startDelay <= 0)
      return true;
    // The modal prompt's answer decides whether main goes on or exits.
    return PanelMsgDelay.runModalAsk(TngUtilities.applicationTitle, Nat.x("Odložený štart programu"), startDelay);
  }
  
  //--------------------------------------------------------------------
  private PanelHeader jPanelHeader;
  
  /**
   * Header indicators. The bullet is coloured by timerTick, the message flag is set through
   * setMessagesStatus, the percent is set through setMemoryStatus and the delay shows the
   * auto-logout countdown.
   */
  private PanelStatusBullet jStatusBackworks;
  private PanelStatusMessage jStatusMessage;
  private PanelStatusPercent jStatusMemory;
  private PanelStatusDelay jStatusLogout;
  
  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  private GridBagLayout gridBagLayout2 = new GridBagLayout(); // tools
  private GridBagLayout gridBagLayout3 = new GridBagLayout(); // info
  private GridBagLayout gridBagLayout4 = new GridBagLayout(); // header
  
  /**
   * Card layout of jPanelDesktop. It shows one tool panel at a time, keyed by the card names
   * assigned to the menu buttons in jbInit.
   */
  private CardLayout cardLayout1 = new CardLayout();
  private JPanel jPanelMain = new JPanel();
  private JPanel jPanelTools = new JPanel();
  private JPanel jPanelInfo = new JPanel();
  private JPanel jPanelDesktop = new JPanel();
  
  /**
   * Nine menu buttons. Kontrola, Login and Koniec get no card name, so they trigger actions
   * instead of switching the desktop.
   */
  private ToolsButtonMenu jPredaj = new ToolsButtonMenu();
  private ToolsButtonMenu jKontrola = new ToolsButtonMenu();
  private ToolsButtonMenu jPokladna = new ToolsButtonMenu();
  private ToolsButtonMenu jUzavierky = new ToolsButtonMenu();
  private ToolsButtonMenu jPayTerminal = new ToolsButtonMenu();
  private ToolsButtonMenu jLogin = new ToolsButtonMenu();
  private ToolsButtonMenu jNastavenie = new ToolsButtonMenu();
  private ToolsButtonMenu jPomoc = new ToolsButtonMenu();
  private ToolsButtonMenu jKoniec = new ToolsButtonMenu();
  
  private TngPicture jLogo = new TngPicture();
  private TngLabel jPokladnik = new TngLabel();
  private TngLabel jDatumCas = new TngLabel();

  /**
   * Tool panels that become the desktop cards. Each one is shown by the button carrying the
   * matching card name.
   */
  private ToolsPanelPredaj jPanelPredaj = new ToolsPanelPredaj();
  private ToolsPanelPokladna jPanelPokladna = new ToolsPanelPokladna();
  private ToolsPanelUzavierky jPanelUzavierky = new ToolsPanelUzavierky();
  private ToolsPanelPayTerminal jPanelTerminal = new ToolsPanelPayTerminal();
  private ToolsPanelNastavenia jPanelNastavenie = new ToolsPanelNastavenia();
  private ToolsPanelOPrograme jPanelPomoc = new ToolsPanelOPrograme();

  /**
   * One-second Swing timer with no listener yet; afterShow attaches timerTick and starts it, and
   * it fires on the event thread.
   */
  private final Timer mainTimer = new Timer(1000, null);
  
  //--------------------------------------------------------------------
  public Kasa() throws Exception {
    // Created here, after the field initializers have run, so they are non-null when jbInit lays
    // them out.
    jPanelHeader = new PanelHeader();

    jStatusBackworks = new PanelStatusBullet();
    jStatusMessage = new PanelStatusMessage();
    jStatusMemory = new PanelStatusPercent();
    jStatusLogout = new PanelStatusDelay();
    
    jbInit();
  }

  /**
   * Shows or hides the Glass instance that jbInit installs over the whole frame.
   */
  public void setGlassPaneVisible(boolean visible) {
    Component glass = getGlassPane();
    glass.setVisible(visible);
  }
  
  //--------------------------------------------------------------------
  private void jbInit() throws Exception {
    // Builds the undecorated, fixed-size frame, wires every listener, assembles the nested layouts
    // and ends with beforeShow.
    setTitle(AppInfo.APPLICATION_VERSION);
    setIconImage(TngUtilities.applicationIcon);
    setUndecorated(true);
    setResizable(false);
    setSize(Design.width, Design.height);
    // Closing does nothing by itself, so the window listener can route the close through
    // exitWithAskes with its checks.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    setGlassPane(new Glass());

    // events
    this.addComponentListener(new java.awt.event.ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        this_componentShown();
      }
    });
    this.addWindowListener(new java.awt.event.WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        this_windowClosing();
      }
      @Override
      public void windowActivated(WindowEvent e) {
        this_windowActivated(e);
      }
    });

    jPanelMain.setLayout(gridBagLayout1);
    jPanelMain.setBackground(Color.white);

    jPanelHeader.setLayout(gridBagLayout4);

    jPanelTools.setLayout(gridBagLayout2);
    jPanelTools.setOpaque(false);
    jPanelInfo.setLayout(gridBagLayout3);
    jPanelInfo.setOpaque(false);

    jPanelDesktop.setLayout(cardLayout1);
    jPanelDesktop.setOpaque(false);
    

    // F4 alone opens Pokladna, while Alt+F4 is bound to Koniec; the two are told apart only by the
    // modifier mask.
    jPredaj.setHitKey(KeyEvent.VK_F2);
    jKontrola.setHitKey(KeyEvent.VK_F6);
    jPokladna.setHitKey(KeyEvent.VK_F4);
    jUzavierky.setHitKey(KeyEvent.VK_F3);
    jPayTerminal.setHitKey(KeyEvent.VK_F5);
    jLogin.setHitKey(KeyEvent.VK_F11);
    jNastavenie.setHitKey(KeyEvent.VK_F7);
    jPomoc.setHitKey(KeyEvent.VK_F1);
    jKoniec.setHitKey(KeyEvent.VK_F4, KeyEvent.ALT_MASK);
    
    jLogin.setText(Nat.x("Prihlásenie"));
    jLogin.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jLogin_actionPerformed();
      }
    });
    jLogin.setIcon(Icons.getIcon("icon_odhlasenie.png"));
    
    jPredaj.setText(Nat.x("Predaj"));
    jPredaj.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jPredaj_actionPerformed();
      }
    });
    jPredaj.setIcon(Icons.getIcon("icon_predaj.png"));
    
    jUzavierky.setText(Nat.x("Uzávierky"));
    jUzavierky.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jUzavierky_actionPerformed();
      }
    });
    jUzavierky.setIcon(Icons.getIcon("icon_uzavierky.png"));

    jPayTerminal.setText(Nat.x("Terminál"));
    jPayTerminal.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jTerminal_actionPerformed();
      }
    });
    jPayTerminal.setIcon(Icons.getIcon("icon_terminal.png"));

    jKontrola.setText(Nat.x("Kontrola ceny"));
    jKontrola.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jKontrola_actionPerformed();
      }
    });
    jKontrola.setIcon(Icons.getIcon("icon_kontrola_ceny.png"));

    jPokladna.setText(Nat.x("Pokladňa"));
    jPokladna.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jPokladna_actionPerformed();
      }
    });
    jPokladna.setIcon(Icons.getIcon("icon_pokladna.png"));
    
    jNastavenie.setText(Nat.x("Nastavenie"));
    jNastavenie.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jNastavenie_actionPerformed();
      }
    });
    jNastavenie.setIcon(Icons.getIcon("icon_nastavenie.png"));
    
    jKoniec.setText(Nat.x("Koniec"));
    jKoniec.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jKoniec_actionPerformed();
      }
    });
    jKoniec.setIcon(Icons.getIcon("icon_koniec.png"));
    
    jPomoc.setText(Nat.x("Pomoc"));
    jPomoc.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jPomoc_actionPerformed();
      }
    });
    jPomoc.setIcon(Icons.getIcon("icon_pomoc.png"));
    
    jStatusBackworks.addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        jPanelBackworks_mousePressed();
      }
    });
    jStatusMessage.addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        jPanelMessage_mousePressed();
      }
    });
    jStatusMemory.addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        jPanelMemory_mousePressed();
      }
    });
    
    // Placeholder cashier text; beforeShow replaces it with a blank until someone logs in.
    jPokladnik.setText(Design.pokladnikNone());
    jPokladnik.changeFontAbsolute(Font.BOLD, 12);
    jPokladnik.setForeground(new Color(175,186,197));
    
    jDatumCas.setText(Design.actualDayAndTime(new Date()));
    jDatumCas.changeFontAbsolute(Font.BOLD, 12);
    jDatumCas.setForeground(new Color(175,186,197));
    jDatumCas.setHorizontalAlignment(SwingConstants.LEFT);
    
    jLogo.setGrow(false);
    jLogo.setHorizontalAlignment(SwingConstants.LEFT);
    jLogo.setVerticalAlignment(SwingConstants.CENTER);
    jLogo.setImage(Icons.getIcon("logo_screen.png"));
    
    // On small screens the logo is hidden so the header width goes to the info row and the tools.
    if (Design.isScreenSmall()) {
      jLogo.setVisible(false);
    }
    
    // menuButtons is a field declared further down, but field initializers run before the
    // constructor, so the list already exists here; selectButton walks it.
    menuButtons.add(jPredaj);
    menuButtons.add(jKontrola);
    menuButtons.add(jPokladna);
    menuButtons.add(jUzavierky);
    menuButtons.add(jPayTerminal);
    menuButtons.add(jPomoc);
    menuButtons.add(jLogin);
    menuButtons.add(jNastavenie);
    menuButtons.add(jKoniec);
    
    // Card names tie buttons to desktop cards. A null name makes activateCard highlight the button
    // without switching the card or changing menuActive.
    jPredaj.setCardName("PREDAJ");
    jPokladna.setCardName("POKLADNA");
    jUzavierky.setCardName("UZAVIERKY");
    jPayTerminal.setCardName("TERMINAL");
    jNastavenie.setCardName("NASTAVENIE");
    jPomoc.setCardName("POMOC");
    jKontrola.setCardName(null);
    jLogin.setCardName(null);
    jKoniec.setCardName(null);
    
    // CardLayout initially shows the first card added, so Pomoc is visible until activateCard
    // switches the desktop.
    jPanelDesktop.add(jPanelPomoc, jPomoc.getCardName());
    jPanelDesktop.add(jPanelPredaj, jPredaj.getCardName());
    jPanelDesktop.add(jPanelPokladna, jPokladna.getCardName());
    jPanelDesktop.add(jPanelUzavierky, jUzavierky.getCardName());
    jPanelDesktop.add(jPanelTerminal, jPayTerminal.getCardName());
    jPanelDesktop.add(jPanelNastavenie, jNastavenie.getCardName());
    
    // Info row from left to right: date and time, then the four indicators, then the cashier name,
    // whose weightx of 1.0 lets it take the remaining width.
    jPanelInfo.add(jDatumCas, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanelInfo.add(jStatusBackworks, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 14, 0, 0), 2, 4));
    jPanelInfo.add(jStatusMessage, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 14, 0, 0), 10, 2));
    jPanelInfo.add(jStatusMemory, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 16, 0, 0), 30, 4));
    jPanelInfo.add(jStatusLogout, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 14, 0, 0), 2, 4));
    jPanelInfo.add(jPokladnik, new GridBagConstraints(5, 0, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 14, 0, 0), 0, 0));
    
    // All tool buttons share one row with equal weight and a 2-pixel gap on the right; the last
    // one, Koniec, has no gap.
    jPanelTools.add(jPredaj, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
    jPanelTools.add(jKontrola, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
    jPanelTools.add(jPokladna, new GridBagConstraints(2, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
    jPanelTools.add(jUzavierky, new GridBagConstraints(3, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
    jPanelTools.add(jPayTerminal, new GridBagConstraints(4, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
    jPanelTools.add(jPomoc, new GridBagConstraints(5, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
    jPanelTools.add(jNastavenie, new GridBagConstraints(6, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
    jPanelTools.add(jLogin, new GridBagConstraints(7, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
    jPanelTools.add(jKoniec, new GridBagConstraints(8, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    
    // The logo spans both header rows on the left, with the info row above the tool row on the
    // right.
    jPanelHeader.add(jLogo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 10), 0, 0));
    jPanelHeader.add(jPanelInfo, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 6), 0, 0));
    jPanelHeader.add(jPanelTools, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    
    jPanelMain.add(jPanelHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // The header keeps its preferred height at the top, and the desktop fills all remaining space.
    jPanelMain.add(jPanelDesktop, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    add(jPanelMain);

    beforeShow();
  }

  //--------------------------------------------------------------------
  private void this_componentShown() {
    afterShow();
  }
  
  //--------------------------------------------------------------------
  private void beforeShow() {
    // The memory indicator stays hidden until setMemoryStatus is given a non-negative value. The
    // desktop starts on Pomoc with the tools disabled until a login succeeds.
    jStatusMemory.setVisible(false);
    jPokladnik.setText(" ");

    activateCard(jPomoc);
    setToolsMenuEnabled(false);
  }

  //--------------------------------------------------------------------
  private void afterShow() {
    // The steps run in this order: start the timer, report any error kept by Nat, initialise the
    // sale panel, open activity tracking, load all data, then log in. The wait cursor is cleared
    // in finally even when a step throws, and an exception is shown while the window stays open.
    try {
      TngWaitCursor.setOn();
      
      // timer
      mainTimer.addActionListener((e) -> timerTick());
      // The timer runs before loadAll finishes, which is why timerTick checks isConfigLoaded
      // first.
      mainTimer.start();
      
      // vypis chybu z inicializacie, ak nejaka je
      if (Nat.getError() != null)
        TngSwing.exceptionShow(Nat.getError());

      // inicializacia panelu predaja
      jPanelPredaj.initialize();
      // Restores the sale panel's layout measures once the panel is initialised.
      jPanelPredaj.jPredajLayout.loadMeasures(jPanelPredaj);

      // zaciatok aktivity
      TngActivity.open();
      
      // nacitanie vsetkych udajov
      KasaShare.loadAll();
      
      // prihlasenie
      login();
    }
    catch(Throwable e) {
      TngSwing.exceptionShow(e);
    }
    finally {
      TngWaitCursor.setOff();
    }
  }

  //--------------------------------------------------------------------
  // konfig bol zmeneny, potrebujem ho spatne nacitat
  public void configChanged(boolean reloadParams) {
    // znovu nacitam konfiguraciu
    KasaShare.loadOnlyConfig(reloadParams);
    
    // otestujem vselijake konfiguracne problemy
    KasaUtilities.checkConfig();
    
    // uvolnenie cache akcii
    AkcieNCache.unload();
    
    // zmena konfiguracie v paneli predaja
    jPanelPredaj.configChanged();
    
    // nacitam info, ci existuju neprecitane spravy
    setMessagesStatus(MessageUtilities.hasUnreaded());
    
    // viditelnost tlacidiel menu
    boolean visible = !Food.isKosikVydaj();
    // Reached after the configuration is reloaded and the caches and panels are refreshed.
    // Closures and price check are hidden when Food.isKosikVydaj is true, and the terminal button
    // is shown only while KasaShare.terminal is set.
    jUzavierky.setVisible(visible);
    jKontrola.setVisible(visible);
    jPayTerminal.setVisible(KasaShare.terminal != null);
    
    // tlacidlo prihlasovania moze byt neaktivne
    jLogin.setEnabled(canLoginOrLogout());
  }
  
  //--------------------------------------------------------------------
  // spusti sa kazdu sekundu
  private Date fastDate = new Date();
  /**
   * Runs every second on the event thread. It refreshes the clock and, until the config is loaded,
   * only marks the backworks state as unknown. After that it colours the backworks indicator, runs
   * autoLogout, and schedules idleWork once the user has been inactive for at least 8 seconds. Any
   * throwable stops the timer, so the same error is not shown again on every tick.
   */
  private void timerTick() {
    try {
      // zobratie aktualneho datumu a casu
      fastDate.setTime(System.currentTimeMillis());
      jDatumCas.setText(Design.actualDayAndTime(fastDate));
      
      // ak este nebola nacitana konfiguracia, tak nic nebudem kontrolovat
      if (!KasaShare.isConfigLoaded()) {
        jStatusBackworks.setColor(Design.COLOR_BACKWORKS_UNKNOWN);
        return;
      }
      
      // indikator chyby backworks
      boolean error = Backworks.getInstance().isError();
      jStatusBackworks.setColor(error ? Design.COLOR_BACKWORKS_ERROR : Design.COLOR_BACKWORKS_OK);

      // kontrola casu automatickeho odhlasenia
      autoLogout();
      
      // prace pri necinnosti az po aspon 8 sekundach bez aktivity
      if (TngActivity.secondsFromLast() < 8)
        return;
      
      // Deferred through invokeLater so the work runs after the current event; idleWork guards
      // itself against overlapping runs.
      SwingUtilities.invokeLater(() -> idleWork());
    }
    catch(Throwable e) {
      TngSwing.exceptionShow(e);
      mainTimer.stop();
    }
  }
  
  //--------------------------------------------------------------------
  // pri necinnosti postupne striedam jednotlive ulohy
  private boolean inIdleWork = false;
  /**
   * Round-robin index 0 to 4 choosing the next idle task: 0 appeal, 1 software update, 2 data
   * import, 3 time update and 4 registration.
   */
  private int onIdleWork = 0;
  /**
   * Button whose card is currently shown; actions without a card restore it when they finish.
   */
  private ToolsButtonMenu menuActive;
  
  /**
   * Leaves immediately while an earlier run or a worker is still in progress. inIdleWork blocks
   * re-entry from events pumped during a task, such as a modal dialog. Only one task runs per
   * call.
   */
  private void idleWork() {
    // ak uz prebieha, nic nerobim
    if (inIdleWork)
      return;
    
    // ak bezi nejaky worker
    if (WindowWorker.isAnyActive())
      return;
    
    try {
      inIdleWork = true;
      
      // idle appeal
      if (onIdleWork == 0) 
        AppealUtilities.onIdleAppealAndShow();
      // inak idle kontrola aktualizacie sw
      else if (onIdleWork == 1) 
        UpdateUtilities.onIdleUpdateByCentralaAndRestart();
      // inak idle import dat
      else if (onIdleWork == 2) 
        ImportUtilities.onIdleImportData();
      // aktualizacia casu
      else if (onIdleWork == 3)
        KasaUtilities.onIdleActualizeTime();
      // registracia
      else if (onIdleWork == 4)
        Czech.onIdleRegistracia();
      
      // If the task throws, this step is skipped, so the same task is tried again on the next
      // call. A value of 4 runs registration and then wraps to 0.
      onIdleWork++;
      if (onIdleWork > 4)
        onIdleWork = 0;
    }
    catch(Throwable e) {
      TngSwing.exceptionShow(e);
    }    
    finally {
      // Cleared in finally, so an exception cannot leave idle work blocked for good.
      inIdleWork = false;
    }
  }
  
  //--------------------------------------------------------------------
  // kontrola podmienok automatickeho odhlasovania
  private boolean canAutoLogout() {
    // Auto-logout is allowed only when a positive limit is configured, no dialog or worker is
    // active, a real cashier is logged in and no sale is waiting to be saved.
    if (KasaShare.config.logoutAuto <= 0)
      return false;
    if (WindowDialog.isAnyActive())
      return false;
    if (WindowWorker.isAnyActive())
      return false;
    if (!KasaShare.getPokladnik().isSomebody())
      return false;
    if (jPanelPredaj.needSave())
      return false;
    return true;
  }
  
  //--------------------------------------------------------------------
  // ak sa uzivatel dlho nicnerobil, odhlasim ho
  private void autoLogout() {
    // automaticke odhlasenie teraz nie je mozne
    if (!canAutoLogout()) {
      // Hides the countdown whenever auto-logout cannot apply.
      jStatusLogout.setProgressNone();
      return;
    }
    
    // kontrola doby necinnosti
    int x = TngActivity.secondsFromLast();
    // Past the limit, activity is reset first so later ticks do not fire again. The relogin is
    // deferred, and the conditions are checked once more because they may change before the
    // runnable runs.
    if (x > KasaShare.config.logoutAuto) {
      TngActivity.reset();
      Runnable r = () -> {
        if (canAutoLogout())
          relogin();
      };
      SwingUtilities.invokeLater(r);
      return;
    }
    
    // kontrola, ci sa uz nema blizit hodnota warningu
    int threshold = KasaShare.config.logoutAuto - KasaShare.config.logoutAutoWarning;
    if (threshold > 0 && x > threshold) {
      // Casting to float avoids integer division, which would always give 0 here.
      jStatusLogout.setProgress((float)(x - threshold) / KasaShare.config.logoutAutoWarning);
      return;
    }
    
    // OK, nema to vyznam, vypnem to
    jStatusLogout.setProgressNone();
  }
 
  //--------------------------------------------------------------------
  // click na kriz okna
  private void this_windowClosing() {
    // The window close button goes through the same checks as the Koniec button.
    exitWithAskes();
  }
  
  private void exitWithAskes() {
    // Remembers the current card so it can be restored if the user does not exit; Koniec has no
    // card, so the desktop stays where it was.
    ToolsButtonMenu oldMenu = menuActive;
    activateCard(jKoniec);
    
    // pocas rozpracovaneho predaja nie je mozne skoncit
    if (jPanelPredaj.needSave()) {
      TngSwing.msgWarning(Nat.x("Ukončiť prácu s programom je možné až po ukončení rozpracovaného predaja"));
      activateCard(jPredaj);
      return;
    }
    
    // ukoncenie programu vyzaduje pravo, ak je pripojenie aktivne
    if (KasaShare.connectionLocal.isConnected() && !KasaShare.getAccess(Pokladnik.PRAVO_KONIEC))
      return;
    
    // otazka
    String h = Nat.x("Naozaj si želáte ukončiť prácu s programom?");
    if (jPanelPredaj.needSave())
      h = Nat.x("Rozpracovaný predaj ešte nebol ukončený.") + "\n" + h;
    // Declining returns to the sale card if a sale needs saving, otherwise to the card that was
    // active before.
    if (!TngSwing.msgAsk(h)) {
      if (jPanelPredaj.needSave())
        activateCard(jPredaj);
      else
        activateCard(oldMenu);
      return;
    }
    
    // ukoncenie
    closeAllBeforeExit();
    // Resources are released before the process ends.
    System.exit(0);
  }
  
  public void closeAllBeforeExit() {
    // The timer is stopped first, so no tick runs while shared state is being closed.
    mainTimer.stop();
    TngActivity.close();
    KasaShare.closeAllBeforeExit();
  }
  
  //--------------------------------------------------------------------
  // vynulovanie logovaneho usera
  public void logout() {
    // In login mode 2 the anonymous cashier is never logged out, which leaves that session in
    // place. Otherwise the cashier becomes None and the desktop returns to Pomoc.
    if (KasaShare.config.loginMode == 2) {
      // v rezime 2 sa anybody neodhlasuje
      if (KasaShare.getPokladnik().isAnybody()) 
        return;
    }

    KasaShare.setPokladnik(Pokladnik.None());
    activateCard(jPomoc);
    selectButton(jLogin);
    logginChanged();
  }
  
  //--------------------------------------------------------------------
  // volanie prihlasovacieho dialogu
  public void login() {
    // Always logs out first. Without a local connection it stays on Pomoc with nobody logged in.
    // In mode 2 it sets the anonymous cashier without a dialog, and cancelling or failing the
    // dialog also leads to Pomoc. A cashier with the sale right lands on the sale card with a new
    // voucher.
    logout();
    if (!KasaShare.connectionLocal.isConnected()) {
      activateCard(jPomoc);
      return;
    }
    
    // prihlasovaci dialog, v rezime 2 bez dialogu
    if (KasaShare.config.loginMode != 2) {
      try {
        Pokladnik p = PanelLogin.runModal();
        if (p == null) {
          activateCard(jPomoc);
          return;
        }
        
        KasaShare.setPokladnik(p);
      }
      catch(Throwable e) {
        TngSwing.exceptionShow(e);
        activateCard(jPomoc);
        return;
      }
    }
    else {
      // nastavenie anonymneho pokladnika
      KasaShare.setPokladnik(Pokladnik.Anybody());
    }

    logginChanged();
    if (KasaShare.hasAccess(Pokladnik.PRAVO_PREDAJ)) {
      activateCard(jPredaj);
      jPanelPredaj.voucherNew();
    }
    else
      activateCard(jPomoc);
  }

  //--------------------------------------------------------------------
  // pri zmene logovacich udajov sa zmeni aj dostupnost ciastkovych menu aj stav tlactka
  private void logginChanged() {
    // meno pokladnika v hlavicke
    Pokladnik p = KasaShare.getPokladnik();
    // The anonymous cashier gets a null name, so no name is shown for that account.
    jPokladnik.setText(p.isAnybody() ? null : p.getNameOrLogin());
    
    // text tlacidla prihlasenie / odhlasenie
    if (p.isNobody()) {
      jLogin.setText(Nat.x("Prihlásenie"));
      setToolsMenuEnabled(false);
    }
    else {
      jLogin.setText(Nat.x("Odhlásenie"));
      setToolsMenuEnabled(true);
    }
    // Set after setToolsMenuEnabled, which enables jLogin unconditionally, so this line has the
    // final say.
    jLogin.setEnabled(canLoginOrLogout());
    
    // predaj iba s pravom predaja
    jPredaj.setEnabled(KasaShare.hasAccess(Pokladnik.PRAVO_PREDAJ));
    
    // zapis prihlaseneho pokladnika do session
    if (KasaShare.connectionLocal.isConnected())
      KasaShare.connectionLocal.setSessionInfo(p.toString());
  }

  //--------------------------------------------------------------------
  // možnosť prihlasovania / odhlasovania
  private boolean canLoginOrLogout() {
    // Not connected gives false and nobody logged in gives true. The anonymous cashier in mode 2
    // gives false, and any other case gives true.
    if (!KasaShare.connectionLocal.isConnected())
      return false;
    
    if (KasaShare.getPokladnik().isNobody())
      return true;
    else 
      return !KasaShare.getPokladnik().isAnybody() || (KasaShare.config.loginMode != 2);
  }
  
  //--------------------------------------------------------------------
  // odhlasenie a nove prihlasenie
  public void relogin() {
    // Refuses while a sale is unfinished and switches to it; otherwise it performs a full login,
    // which logs out first.
    selectButton(jLogin);
    
    // zistenie ci nie je rozpracovany predaj
    if (jPanelPredaj.needSave()) {
      TngSwing.msgWarning(Nat.x("Nie je možné odhlásiť pokladníka, pretože rozpracovaný predaj ešte nebol ukončený"));
      activateCard(jPredaj);
      return;
    }
    
    login();
  }
  
  //--------------------------------------------------------------------
  private void jKontrola_actionPerformed() {
    // Kontrola has no card, so the desktop stays as it is. The price lookup runs as a modal
    // dialog, and the previous card is re-highlighted afterwards.
    ToolsButtonMenu oldMenu = menuActive;
    activateCard(jKontrola);
    
    PanelCennikSelect p = new PanelCennikSelect(false, true);
    p.setData(KasaShare.connectionLocal, KasaShare.config.censkup, true, Nat.x("Kontrola cien tovarov a služieb"));
    WindowDialog.runModal(p, 96);
    
    activateCard(oldMenu);
  }
  
  //--------------------------------------------------------------------
  private void jLogin_actionPerformed() {
    relogin();
  }

  //--------------------------------------------------------------------
  // click na koniec
  private void jKoniec_actionPerformed() {
    exitWithAskes();
  }

  //--------------------------------------------------------------------
  private void jPredaj_actionPerformed() {
    activateCard(jPredaj);
  }
  
  private void jPokladna_actionPerformed() {
    activateCard(jPokladna);
  }
 
  private void jUzavierky_actionPerformed() {
    activateCard(jUzavierky);
  }

  private void jTerminal_actionPerformed() {
    activateCard(jPayTerminal);
  }
  
  private void jNastavenie_actionPerformed() {
    activateCard(jNastavenie);
  }
  
  private void jPomoc_actionPerformed() {
    activateCard(jPomoc);
  }
  
  //--------------------------------------------------------------------
  private void activateCard(ToolsButtonMenu menu) {
    // Always highlights the button, but switches the card and records menuActive only when the
    // button has a card name.
    selectButton(menu);
    if (menu.getCardName() != null) {
      cardLayout1.show(jPanelDesktop, menu.getCardName());
      menuActive = menu;
    }
  }
  
  private void selectButton(ToolsButtonMenu menu) {
    // Selects only the given button and deselects all others; a button not in the list leaves
    // every button unselected.
    for (int i = 0; i < menuButtons.size(); i++) {
      ToolsButtonMenu m = menuButtons.get(i);
      m.setSelected(m == menu);
    }
  }
  
  //--------------------------------------------------------------------
  private void setToolsMenuEnabled(boolean b) {
    // Nastavenie, Pomoc and Koniec are left as they are, so they stay usable without a login.
    jPredaj.setEnabled(b);
    jPokladna.setEnabled(b);
    jUzavierky.setEnabled(b);
    jPayTerminal.setEnabled(b);
    jKontrola.setEnabled(b);
    jLogin.setEnabled(b);
  }
  
  private void this_windowActivated(WindowEvent event) {
    // An opposite window of null means focus came from outside this application. Only then, and
    // only while the sale card is active, is the sale panel notified.
    TngWaitCursor.windowActivated(this);
    if (event.getOppositeWindow() != null)
      return;
    
    // ak neni aktivny predaj, nic netreba robit
    if (!jPredaj.isSelected())
      return;
    
    try {
      jPanelPredaj.windowActivated();
    }
    catch(Throwable e) {
      TngSwing.exceptionShow(e);      
    }
  }

  //--------------------------------------------------------------------
  // zoznam tlacidiel menu
  private ArrayList<ToolsButtonMenu> menuButtons = new ArrayList<>();
  
  //--------------------------------------------------------------------
  private void jPanelBackworks_mousePressed() {
    PanelBackworks.runModal();
  }

  //--------------------------------------------------------------------
  public static void setMessagesStatus(boolean active) {
    // Needs KASA to be constructed.
    KASA.jStatusMessage.setActive(active);
  }

  private void jPanelMessage_mousePressed() {
    PanelMessageViewer.runModal();
  }

  //--------------------------------------------------------------------
  // zaporna hodnota skryje indikator, inak percenta volnej pamate
  public static void setMemoryStatus(int status) {
    // A negative value hides the indicator, so -1 hides it while 40 shows 40.
    KASA.jStatusMemory.setVisible(status >= 0);
    KASA.jStatusMemory.setStatus(status);
  }

  private void jPanelMemory_mousePressed() {
    int status = jStatusMemory.getStatus();
    // A negative stored status is reported as unknown; otherwise it is shown as a percentage of
    // free memory.
    String value = status < 0 ? Nat.x("neznáma") : status + "%"; 
    TngSwing.msgInfo(Nat.x("Stav pamäte"), Nat.x("Voľná pamäť žurnálov fiškálneho modulu: %1", value));
  }
  
  //--------------------------------------------------------------------
  // pristup k panelu predaja
  public static ToolsPanelPredaj getPanelPredaj() {
    // Static access to the sale panel; it needs the frame to have been built.
    return KASA.jPanelPredaj;
  }

  //--------------------------------------------------------------------
  public static boolean isPredajActive() {
    // True while the sale button is the selected one, which activateCard and selectButton
    // maintain.
    return KASA.jPredaj.isSelected();
  }

  //--------------------------------------------------------------------
  // instancia hlavneho okna
  public static Kasa getInstance() {
    // Null until main has constructed the frame.
    return KASA;
  }
}
