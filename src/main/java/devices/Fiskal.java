package devices;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import swing.TngProgressable;

/**
 * Contract that each fiscal module driver implements; device operations report failure by throwing
 * FiskalException.
 */
public interface Fiskal {

    // Fiskalne cislo pre doklad bez cisla
    String FISKAL_NUMBER_NONE = "000000";

    // Konstanty pre typ dokladu Beleg, Faktura, Pokladna v.a/v.v
    char DOC_TYPE_VOUCHER = 'A';
    char DOC_TYPE_INVOICE = 'B';
    char DOC_TYPE_CASH_IN  = 'C';
    char DOC_TYPE_CASH_OUT  = 'D';

   // Prefixy riadkov v tlacenom texte
    String PREFIX_DATETIME = "<datetime>"; // datum a cas
    String PREFIX_LEFT     = "<left>";     // zarovnanie textu v riadku
    String PREFIX_RIGHT    = "<right>";
    String PREFIX_EAN      = "<ean>";      // EAN kod

    /**
     * Values for the align argument of displayLine.
     */
    char ALIGN_LEFT    = 'L';
    char ALIGN_CENTER  = 'C';
    char ALIGN_RIGHT   = 'R';

    // --- Kody prikazov podporovanych fiskalnym modulom ---
    int CMD_DISPLAY                   =  0; // ukaze text na zakaznickom displeji
    int CMD_OPEN_DRAWER               =  1; // otvori zasuvku od registracnej pokladnice
    int CMD_COPY_LAST                 =  2; // kopia posledneho dokladu
    int CMD_COPY_ANY                  =  3; // kopia lubovolneho dokladu
    int CMD_PRINT_TEXT                =  4; // vytlaci text na bloceku
    int CMD_REPORT_DX                 =  5; // vytlaci DX report
    int CMD_REPORT_DZ                 =  6; // vytlaci z-report (uzavierka)
    int CMD_REPORT_INTERVAL_DETAILED  =  7; // vytlaci detailny report za obdobie
    int CMD_REPORT_INTERVAL_SUMMARY   =  8; // vytlaci sumarny report za obdobie
    int CMD_CASH_IN                   =  9; // vlozi do pokladnice hotovost
    int CMD_CASH_OUT                  = 10; // vyberie z pokladnice hotovost
    int CMD_ARCHIVE_JOURNAL           = 11; // archivacia zurnalu
    int CMD_GET_DATETIME              = 12; // citanie casu fisk. pokladnice
    int CMD_SET_DATETIME              = 13; // nastavenie casu fisk. pokladnice
    int CMD_INVOICE                   = 14; // faktura
    int CMD_VOUCHER                   = 15; // beleg

    int CMD_NEED_REPORT_DZ            = 16; // hlasi ci treba vytlacit z-report

    int CMD_CAN_PRINT                 = 17; // Zistuje, ci sa da tlacit

    int CMD_IS_PRINTED                = 18; // zisti ci uz doklad bol vytlaceny

    int CMD_FREE_MEMORY               = 19; // zistenie volnej pamate pre doklady

    /**
     * These commands pair with getWarnings and clearWarnings, and hasCommand tells whether a
     * module supports them.
     */
    int CMD_GET_WARNINGS              = 20;
    int CMD_CLEAR_WARNINGS            = 21;

    int CMD_NO_PRINT                  = 22; // nastavi, aby sa doklady netlacili

    // --- Kody chyb
    int ERROR_CODE_TIMEOUT        =  999; // modul neodpovedal na prikaz
    /**
     * These codes are read back through FiskalException.getErrorCode and differ from 0, which
     * means no code was set.
     */
    int ERROR_CODE_NOT_OPEN       =  998; // modul nie je otvoreny prikazom open()

    // --- Flagy pre tlac
    int FLAG_NONE               = 0x0000;
    /**
     * Each flag is a single bit, so flags combine with |. For example, FLAG_OPEN_DRAWER |
     * FLAG_FEED_AND_CUT gives 0x0005. They go into the flags argument of voucherStart and
     * printText.
     */
    int FLAG_OPEN_DRAWER        = 0x0001;
    int FLAG_PRINT_HEADER       = 0x0002;
    int FLAG_FEED_AND_CUT       = 0x0004;

    // --- Metody API pre fiskal ---

    void open() throws FiskalException;
    /**
     * ERROR_CODE_NOT_OPEN covers commands given while this is false.
     */
    boolean isOpened();             // Otvoreny v tomto momente?
    void close();

    /**
     * Reports whether this module supports cmd, which is one of the CMD_ codes above.
     */
    boolean hasCommand(int cmd);

    String getName();
    int getTextWidth();         // sirka tlaceneho riadku
    int getInfoWidth();         // sirka info riadku
    int getVoucherMaxRows();
    int getQuantityMaxDecimals();
    int getPriceMaxDecimals();

    void join(String msg) throws FiskalException;
    void unjoin(String msg);

    int getReportNumber() throws FiskalException;     // Vrati poradove cislo uzavierky
    Date getReportDate() throws FiskalException;      // Vrati datum poslednej uzavierky

    Date getDateTime() throws FiskalException;
    void setDateTime() throws FiskalException;

    String getInfo() throws FiskalException;          // Vrati informacie o fiskalnom module

    BigDecimal roundTotal(BigDecimal total);
    boolean hasTax(BigDecimal taxPercent);      // ma fiskal definovanu tuto danovu sadzbu?

    boolean isPrinted(String docId, Date docDate, FiskalDocResult result) throws FiskalException;      // Zisti, ci uz bol doklad vytlaceny

    void voucherStart(String salesman, String companyTaxId, String companyName, String companyAddress, int flags, Date docDate) throws FiskalException;
    void voucherItem(String code, String name, BigDecimal quantity, BigDecimal unitPrice, BigDecimal priceVat, BigDecimal total, BigDecimal percentVat, char taxReference, boolean copy) throws FiskalException;
    void voucherDiscount(String name, BigDecimal percent, BigDecimal total, char taxReference) throws FiskalException;
    void voucherInfo(String msg) throws FiskalException;
    void voucherEnd(List<FiskalPay> payments, FiskalDocResult result) throws FiskalException;

    void copyLastDocument() throws FiskalException;
    /**
     * docType is an int while the DOC_TYPE_ constants are chars. A char widens to int, so
     * DOC_TYPE_INVOICE arrives as 66.
     */
    void copyAnyDocument(int docType, int documentNumber, int cashRegisterId, Date docDate, String fiscalId) throws FiskalException;

    void cashIn(String salesman, String companyId, String companyName, BigDecimal total, String note, int cashNumber, Date docDate, FiskalDocResult result) throws FiskalException;
    void cashOut(String salesman, String companyId, String companyName, BigDecimal total, String note, int cashNumber, Date docDate, FiskalDocResult result) throws FiskalException;

    void invoice(String salesman, String companyId, String companyName, String companyAddress, BigDecimal total, String note, int dueDays, Date docDate, List<FiskalPay> payments, FiskalDocResult result) throws FiskalException;

    boolean openDrawer() throws FiskalException;
    void printText(String docType, String title1, String title2, int flags) throws FiskalException;

    boolean needReportDZ() throws FiskalException;  // treba vytlacit z-report?
    String canPrint() throws FiskalException;       // da sa tlacit?

    /**
     * Declared without FiskalException, so callers need not handle device errors here.
     */
    void changeNoPrint(boolean noPrint);     // True = netlaci, false = normalne tlaci

    /**
     * Declared without FiskalException, unlike getFreeMemory, whose count can be passed in as
     * freeDocs.
     */
    boolean isFreeMemoryLow(int freeDocs);   // je volna pamat pod limitom?
    int getFreeMemory() throws FiskalException;                       // zistenie volnej pamate

    void getWarnings(List<String> warnings) throws FiskalException;
    void clearWarnings() throws FiskalException;

    // -- Reporty ---
    void reportDX(String adminPassword, String reportText) throws FiskalException;            // Tlac DX reportu
    void reportDZ(String adminPassword, String reportText, TngProgressable progressBar) throws FiskalException;            // Tlac uzavierky
    void reportIntervalDetailed(String adminPassword, String reportText, Date from, Date to, TngProgressable progressBar) throws FiskalException; // Detailny report za obdobie
    void reportIntervalSummary(String adminPassword, String reportText, Date from, Date to, TngProgressable progressBar) throws FiskalException;  // Sumarny report za obdobie
    void archiveJournal(TngProgressable progressBar) throws FiskalException;                                  // Archivacia zurnalu

    // Metody pre informacny (zakaznicky) displej
    int getDisplayWidth();
    int getDisplayRows();

    void displayIdle() throws FiskalException; // Nastavenie displeja do necinneho stavu
    /**
     * align takes ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT.
     */
    void displayLine(int line, String text, char align) throws FiskalException;
}
