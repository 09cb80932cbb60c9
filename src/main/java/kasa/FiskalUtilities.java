/*
 * Wraps the cash register's work with the shared fiscal module `KasaShare.fiskal` and the optional
 * second display `KasaShare.display2`. Most operations first test `hasCommand` and warn when the
 * module lacks the feature, so no join is taken. They then bracket their device calls with `join`
 * and `unjoin` using matching labels, and run longer ones as tasks through `WindowWorker.execute`.
 * Failures mostly end in a `TngSwing` dialog and a `false` or void return rather than a thrown
 * exception. Single-character document types are turned into fiscal commands by `getFiscalCmd`.
 * After closing, archiving or printing, journal memory and module warnings are read while the join
 * is still held.
 */
package kasa;

import devices.Display;
import devices.Fiskal;
import devices.FiskalDocResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import library.Nat;
import library.TngUtilities;

import plugin.Czech;
import plugin.Food;

import swing.TngMsgException;
import swing.TngSwing;
import swing.TngWaitCursor;

/**
 * Holds only static helpers; the private constructor blocks instances.
 */
public final class FiskalUtilities {

    private FiskalUtilities() {
    }

    ////////////
    // common //
    ////////////
    public static String getFiskalCashier() {
        // The cashier sent to the module follows `voucherPrint.tlacPokladnik`: 1 sends the login,
        // 2 sends the login for the "anybody" cashier and the name otherwise, and any other value
        // sends `null`.
        Pokladnik pokladnik = KasaShare.getPokladnik();
        if (KasaShare.voucherPrint.tlacPokladnik == 1) return pokladnik.login;
        else if (KasaShare.voucherPrint.tlacPokladnik == 2) {
            return pokladnik.isAnybody() ? pokladnik.login : pokladnik.meno;
        } else return null;
    }

    /**
     * Throws TngMsgException when the module refuses this document type: daily closing still
     * pending (CMD_NEED_REPORT_DZ) or canPrint reporting a reason (CMD_CAN_PRINT). Types with no
     * fiscal command, and modules with neither command, pass without joining.
     */
    public static void checkPrint(final char typdokladu) throws Exception {
        // Uses `storno` false only to learn whether the type has a fiscal command; a negative
        // result, such as -1 for an unmapped type, means there is nothing to check.
        final int fiskalCmd = FiskalUtilities.getFiscalCmd(typdokladu, false);
        if (fiskalCmd < 0) return;
        final Fiskal fiskal = KasaShare.fiskal;
        // Returns before joining, so a module that offers neither query is never locked or shown
        // with a wait cursor.
        if (!fiskal.hasCommand(Fiskal.CMD_NEED_REPORT_DZ) && !fiskal.hasCommand(Fiskal.CMD_CAN_PRINT)) return;
        try {
            TngWaitCursor.setOn();
            // The finally block releases this join and the cursor even when one of the
            // `TngMsgException`s below is thrown.
            fiskal.join("Check Print");
            if (fiskal.hasCommand(Fiskal.CMD_NEED_REPORT_DZ)) {
                // The pending daily closing is tested before `canPrint`, so its message is the one
                // shown when both would refuse.
                if (fiskal.needReportDZ()) {
                    throw new TngMsgException(Nat.x("Operáciu %1 nie je možné vykonať. Ešte nebola urobená denná uzávierka.",
                                                    Voucher.getDokladTypeName(typdokladu)));
                }
            }
            if (fiskal.hasCommand(Fiskal.CMD_CAN_PRINT)) {
                String h = fiskal.canPrint();
                // `canPrint` answers `null` when printing is allowed; otherwise its text becomes
                // `%2` of the message.
                if (h != null) {
                    throw new TngMsgException(Nat.x("Operáciu %1 nie je možné vykonať. %2.",
                                                    Voucher.getDokladTypeName(typdokladu), h));
                }
            }
        } finally {
            fiskal.unjoin("Check Print");
            TngWaitCursor.setOff();
        }
    }

    /**
     * Turns `checkPrint` into a yes/no answer: any `Throwable`, including a refusal message, is
     * shown to the user and gives false.
     */
    public static boolean checkBeforePrintDoklad(char typdokladu) {
        try {
            FiskalUtilities.checkPrint(typdokladu);
            return true;
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return false;
        }
    }

    public static boolean checkBeforePrintText() {
        final Fiskal fiskal = KasaShare.fiskal;
        if (!fiskal.hasCommand(Fiskal.CMD_PRINT_TEXT)) {
            TngSwing.msgWarning(Nat.x("Tlač nie je podporovaná fiškálnym modulom"));
            return false;
        }
        // Without CMD_CAN_PRINT the module cannot be asked, so printing is allowed.
        if (!fiskal.hasCommand(Fiskal.CMD_CAN_PRINT)) return true;
        // `h` is definitely assigned at the final return, because the only path that skips its
        // assignment returns from the catch block.
        String h;
        try {
            TngWaitCursor.setOn();
            fiskal.join("Check Before Print Text");
            h = fiskal.canPrint();
            // Unjoin and cursor reset are repeated in the catch block instead of a finally block,
            // so `canPrint` failing still releases the module.
            fiskal.unjoin("Check Before Print Text");
            TngWaitCursor.setOff();
            // The same null test both shows the reason and decides the result.
            if (h != null) TngSwing.msgWarning(h);
        } catch (Throwable e) {
            fiskal.unjoin("Check Before Print Text");
            TngWaitCursor.setOff();
            TngSwing.exceptionShow(e);
            return false;
        }
        return (h == null);
    }

    ////////////////////////////
    // fiskal printer methods //
    ////////////////////////////
    public static int getFiscalCmd(char typdokladu, boolean storno) {
        // Types 'E' and 'G' depend on `storno`: 'E' with `storno` true gives `CMD_CASH_OUT`, and
        // false gives `CMD_CASH_IN`. 'G' gives `CMD_VOUCHER` whenever `Food.kreditPredaj` equals
        // `KREDIT_PREDAJ_UCTENKA`, whatever `storno` is.
        if (typdokladu == 'A') return Fiskal.CMD_VOUCHER;
        if (typdokladu == 'H') return Fiskal.CMD_VOUCHER;
        if (typdokladu == 'C') return Fiskal.CMD_CASH_IN;
        if (typdokladu == 'D') return Fiskal.CMD_CASH_OUT;
        if (typdokladu == 'E') {
            if (storno) return Fiskal.CMD_CASH_OUT;
            else return Fiskal.CMD_CASH_IN;
        }
        if (typdokladu == 'F') return Fiskal.CMD_INVOICE;
        if (typdokladu == 'Z') return Fiskal.CMD_CASH_OUT;
        if (typdokladu == 'G') {
            if (Food.kreditPredaj == Food.KREDIT_PREDAJ_UCTENKA) return Fiskal.CMD_VOUCHER;
            else if (storno) return Fiskal.CMD_CASH_OUT;
            else return Fiskal.CMD_CASH_IN;
        }
        // -1 marks a type with no fiscal command; `checkPrint` uses it to skip the module check.
        return (-1);
    }

    public static void displayIdle() {
        Fiskal fiskal = KasaShare.fiskal;
        // A display width of 0 means there is nothing to drive, so no join is taken.
        if (fiskal.isOpened() && (fiskal.getDisplayWidth() > 0)) {
            try {
                fiskal.join("Display Idle");
                fiskal.displayIdle();
                fiskal.unjoin("Display Idle");
            } catch (Throwable e) {
                fiskal.unjoin("Display Idle");
                TngSwing.exceptionShow(e);
            }
        }
        // The second display is handled even when the fiscal display failed. It is not joined, and
        // its errors are shown separately.
        Display display2 = KasaShare.display2;
        if ((display2 != null) && display2.isOpened()) {
            try {
                display2.displayIdle();
            } catch (Throwable e) {
                TngSwing.exceptionShow(e);
            }
        }
    }

    public static void displayLines(String left1, String right1, String left2, String right2) {
        Fiskal fiskal = KasaShare.fiskal;
        if (fiskal.isOpened() && (fiskal.getDisplayWidth() > 0)) {
            try {
                fiskal.join("Display Lines");
                // The width is read after joining, and both lines are built to that width.
                int w = fiskal.getDisplayWidth();
                fiskal.displayLine(1, formatLine(left1, right1, w), 'L');
                fiskal.displayLine(2, formatLine(left2, right2, w), 'L');
                fiskal.unjoin("Display Lines");
            } catch (Throwable e) {
                fiskal.unjoin("Display Lines");
                TngSwing.exceptionShow(e);
            }
        }
        Display display2 = KasaShare.display2;
        if ((display2 != null) && display2.isOpened()) {
            try {
                // Each device formats with its own width, so the two displays can show the same
                // text differently cut.
                int w = display2.getDisplayWidth();
                display2.displayLine(1, formatLine(left1, right1, w));
                display2.displayLine(2, formatLine(left2, right2, w));
            } catch (Throwable e) {
                TngSwing.exceptionShow(e);
            }
        }
    }

    /**
     * Both sides null give an empty line, and a null right side returns `left` unchanged without
     * width handling. Otherwise a null left becomes empty, so `formatLine(null, "12.50", 20)`
     * calls `strStretchCutLeft("", " ", "12.50", 20)`.
     */
    private static final String formatLine(String left, String right, int width) {
        if ((left == null) && (right == null)) return "";
        if (right == null) return left;
        if (left == null) left = "";
        return TngUtilities.strStretchCutLeft(left, " ", right, width);
    }

    public static void fiskalArchiveJournal() {
        final Fiskal fiskal = KasaShare.fiskal;
        if (!fiskal.hasCommand(Fiskal.CMD_ARCHIVE_JOURNAL)) {
            TngSwing.msgWarning(Nat.x("Archivácia žurnálu nie je podporovaná fiškálnym modulom"));
            return;
        }
        try {
            // The free-memory check runs after archiving and inside the same join, so the memory
            // status reflects the archived journal.
            final WindowWorker.TaskProgressable r = (progress) -> {
                try {
                    fiskal.join("Archive Journal");
                    fiskal.archiveJournal(progress);
                    FiskalUtilities.getAndShowFreeMemoryInJoin(fiskal);
                } finally {
                    fiskal.unjoin("Archive Journal");
                }
            };
            // An exception from the task is caught below and shown, because this method has no
            // return value to report it.
            WindowWorker.execute(Nat.x("Archivácia žurnálu"), r);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }

    public static void fiskalOpenDrawer() {
        final Fiskal fiskal = KasaShare.fiskal;
        if (!fiskal.hasCommand(Fiskal.CMD_OPEN_DRAWER)) {
            TngSwing.msgWarning(Nat.x("Otvorenie zásuvky nie je podporované fiškálnym modulom"));
            return;
        }
        try {
            // A one-element array lets the lambda hand out its result, since captured locals must
            // be effectively final.
            boolean[] opened = new boolean[1];
            WindowWorker.Task r = () -> {
                try {
                    fiskal.join("Open Drawer");
                    opened[0] = fiskal.openDrawer();
                } finally {
                    fiskal.unjoin("Open Drawer");
                }
            };
            WindowWorker.execute(Nat.x("Vysunutie zásuvky"), r);
            // `opened` is read after `execute` returns, so it relies on the task having finished.
            // A false answer is taken to mean no drawer is attached.
            if (opened[0] == false) TngSwing.msgWarning(Nat.x("Zásuvka nie je pripojená"));
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }

    public static void copyLastDocument() {
        final Fiskal fiskal = KasaShare.fiskal;
        if (!fiskal.hasCommand(Fiskal.CMD_COPY_LAST)) {
            TngSwing.msgWarning(Nat.x("Kópia posledného dokladu nie je podporovaná fiškálnym modulom"));
            return;
        }
        try {
            WindowWorker.Task r = () -> {
                try {
                    fiskal.join("Copy Last Document");
                    fiskal.copyLastDocument();
                } finally {
                    fiskal.unjoin("Copy Last Document");
                }
            };
            WindowWorker.execute(Nat.x("Kópia posledného dokladu"), r);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }

    public static void copyAnyDocument(final char typdokladu, final boolean storno,
                                       final int reportNumber, final int cdok, final Date datum,
                                       final String id
    ) {
        final Fiskal fiskal = KasaShare.fiskal;
        if (!fiskal.hasCommand(Fiskal.CMD_COPY_ANY)) {
            TngSwing.msgWarning(Nat.x("Kópia dokladu nie je podporovaná fiškálnym modulom"));
            return;
        }
        try {
            WindowWorker.Task r = () -> {
                try {
                    fiskal.join("Copy Any Document");
                    // `storno` matters only for types 'E' and 'G', where it picks cash out over
                    // cash in.
                    final int fiskalCmd = FiskalUtilities.getFiscalCmd(typdokladu, storno);
                    fiskal.copyAnyDocument(fiskalCmd, reportNumber, cdok, datum, id);
                } finally {
                    fiskal.unjoin("Copy Any Document");
                }
            };
            WindowWorker.execute(Nat.x("Kópia dokladu"), r);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }

    ////////////////////
    // special print: //
    ////////////////////
    public static boolean fiskalUzavierkaIntervalDetailed(final Date datumOd, final Date datumDo) {
        final Fiskal fiskal = KasaShare.fiskal;
        if (!fiskal.hasCommand(Fiskal.CMD_REPORT_INTERVAL_DETAILED)) {
            TngSwing.msgWarning(Nat.x("Intervalová uzávierka podrobne nie je podporovaná fiškálnym modulom"));
            return false;
        }
        try {
            final WindowWorker.TaskProgressable r = (progress) -> {
                try {
                    fiskal.join("Interval Report Detailed");
                    // The register code and the cashier from `getFiskalCashier` are sent with the
                    // report. The cashier is read when the task runs.
                    fiskal.reportIntervalDetailed(KasaShare.config.kasaKod, getFiskalCashier(), datumOd, datumDo, progress);
                } finally {
                    fiskal.unjoin("Interval Report Detailed");
                }
            };
            WindowWorker.execute(Nat.x("Intervalová uzávierka podrobne"), r);
            // True only when the task finished without an exception. A missing command or a
            // failure gives false.
            return true;
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return false;
        }
    }

    public static boolean fiskalUzavierkaIntervalSummary(final Date datumOd, final Date datumDo) {
        final Fiskal fiskal = KasaShare.fiskal;
        if (!fiskal.hasCommand(Fiskal.CMD_REPORT_INTERVAL_SUMMARY)) {
            TngSwing.msgWarning(Nat.x("Intervalová uzávierka sumárne nie je podporovaná fiškálnym modulom"));
            return false;
        }
        try {
            final WindowWorker.TaskProgressable r = (progress) -> {
                try {
                    fiskal.join("Interval Report Summary");
                    fiskal.reportIntervalSummary(KasaShare.config.kasaKod, getFiskalCashier(), datumOd, datumDo, progress);
                } finally {
                    fiskal.unjoin("Interval Report Summary");
                }
            };
            WindowWorker.execute(Nat.x("Intervalová uzávierka sumárne"), r);
            return true;
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return false;
        }
    }

    public static boolean fiskalPrintText(final String doklad, final int flags) {
        final Fiskal fiskal = KasaShare.fiskal;
        if (!fiskal.hasCommand(Fiskal.CMD_PRINT_TEXT)) {
            TngSwing.msgWarning(Nat.x("Tlač nie je podporovaná fiškálnym modulom"));
            return false;
        }
        try {
            WindowWorker.Task r = () -> {
                try {
                    fiskal.join("Nonfiscal Document");
                    // `flags` is passed on unchanged; `printNonfiskal` always uses 7.
                    fiskal.printText(KasaShare.config.kasaKod, FiskalUtilities.getFiskalCashier(),
                                     doklad, flags);
                } finally {
                    fiskal.unjoin("Nonfiscal Document");
                }
            };
            WindowWorker.execute(Nat.x("Tlač dokladu"), r);
            return true;
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return false;
        }
    }

    public static void fiskalShowInfo() {
        final Fiskal fiskal = KasaShare.fiskal;
        try {
            // The info text is collected inside the task and shown in a 600 by 600 text window
            // only after `execute` has returned.
            String[] info = new String[1];
            WindowWorker.Task r = () -> {
                try {
                    fiskal.join("Get Info");
                    info[0] = fiskal.getInfo();
                } finally {
                    fiskal.unjoin("Get Info");
                }
            };
            WindowWorker.execute(Nat.x("Načítanie informácií z fiškálneho modulu"), r);
            TngSwing.textShow(Nat.x("Fiškálny modul"), info[0], 600, 600, false);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }

    /**
     * Must run while the caller holds the join, as `reportDZ` does. Each warning is first saved
     * and committed as a fiscal message, then shown, in the module's order. Errors are shown
     * rather than thrown, so they cannot fail the surrounding task.
     */
    public static void fiskalCheckInJoin(Fiskal fiskal) {
        if (!fiskal.hasCommand(Fiskal.CMD_GET_WARNINGS)) return;
        try {
            ArrayList<String> warnings = new ArrayList<>();
            fiskal.getWarnings(warnings);
            for (int i = 0; i < warnings.size(); i++) {
                MessageUtilities.saveAndCommit(Message.CODE_FISKAL, Message.TYPE_WARNING, warnings.get(i), null, true);
                TngSwing.msgWarning(warnings.get(i));
            }
            // Without CMD_CLEAR_WARNINGS the warnings stay in the module.
            if (fiskal.hasCommand(Fiskal.CMD_CLEAR_WARNINGS)) {
                // Clearing comes only after every warning has been saved and shown.
                fiskal.clearWarnings();
            }
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }

    /////////
    // aux //
    /////////
    public static void getAndShowFreeMemoryInJoin(Fiskal fiskal) {
        // Must run while joined. Modules without `CMD_FREE_MEMORY` leave the memory status
        // untouched.
        if (!fiskal.hasCommand(Fiskal.CMD_FREE_MEMORY)) return;
        try {
            int freeMemory = fiskal.getFreeMemory();
            // The status is updated on every call; only the low-memory warning depends on the
            // module's own threshold in `isFreeMemoryLow`.
            Kasa.setMemoryStatus(freeMemory);
            if (fiskal.isFreeMemoryLow(freeMemory)) {
                TngSwing.msgWarning(Nat.x("Fiškálny modul má zaplnenú žurnálovú pamäť, je potrebné čím skôr vykonať archiváciu žurnálu"));
            }
        } catch (Throwable e) {
            // Shown, not rethrown, so a failed memory query never makes a finished print or
            // archive count as failed.
            TngSwing.exceptionShow(e);
        }
    }

    ///////////////////////
    // Printing Handlers //
    ///////////////////////
    public static void printFiskal(final Voucher voucher, final FiskalDocResult docPrinted, boolean noprint) {
        // A licence problem only adds a warning; printing still goes ahead.
        String h = KasaShare.licence.check();
        if (h != null) TngSwing.msgWarning(h + " " + Nat.x("Vytlačený doklad bude obsahovať zmenené názvy položiek"));
        // Retries until one attempt succeeds or the user declines. Each attempt starts a fresh EET
        // response on the same `docPrinted`, and EET errors are shown only after a successful
        // attempt.
        for (;;) {
            try {
                Czech.eetInitResponse(docPrinted);
                printFiskalTry(voucher, docPrinted, noprint);
                Czech.eetResultShowErrors(docPrinted);
                break;
            } catch (Throwable e) {
                TngSwing.exceptionShow(e);
                if (!TngSwing.msgAsk(Nat.x("Doklad nebol vytlačený. Opakovať?"))) break;
            }
        }
    }

    private static void printFiskalTry(final Voucher voucher, final FiskalDocResult docPrinted, boolean noprint) throws Exception {
        final Fiskal fiskal = KasaShare.fiskal;
        WindowWorker.TaskProgressable r = (progress) -> {
            try {
                fiskal.join("Fiscal Document");
                // The no-print mode is set inside the join and before the existence check, so it
                // applies to whatever the module does next.
                fiskal.changeNoPrint(noprint);
                // When the module already reports the document, printing and the memory check are
                // skipped; the early return still passes through finally and unjoins.
                if(existsInFiskalInJoin(fiskal, docPrinted, voucher)) return;
                voucher.printFiskal(fiskal, progress, docPrinted);
                FiskalUtilities.getAndShowFreeMemoryInJoin(fiskal);
            }
            finally {
                fiskal.unjoin("Fiscal Document");
            }
        };
        WindowWorker.execute(Nat.x("Tlač dokladu"), r);
    }

    public static boolean printNonfiskal(final String doklad, final int vytlacky) {
        // Zero or negative copies count as success without touching the module.
        if (vytlacky < 1) return true;
        final Fiskal fiskal = KasaShare.fiskal;
        if (!fiskal.hasCommand(Fiskal.CMD_PRINT_TEXT)) {
            TngSwing.msgWarning(Nat.x("Tlač nie je podporovaná fiškálnym modulom"));
            // A module without text printing returns true after the warning, so callers go on as
            // if printing succeeded; `fiskalPrintText` returns false in the same case.
            return true;
        }
        // The remaining count lives outside the task and is lowered only after a copy prints, so a
        // retry prints only what is left. With 3 copies and the second failing, the retry starts
        // at 2.
        final int[] copies = new int[] { vytlacky };
        for (;;) {
            try {
                WindowWorker.TaskProgressable r = (progress) -> {
                    try {
                        progress.start(Nat.x("Tlač dokladu"));
                        progress.setMax(copies[0]);
                        // The progress counter restarts at 0 on each attempt, matching the
                        // remaining count set as the maximum.
                        int p = 0; // counter
                        fiskal.join("Nonfiscal Document");
                        while (copies[0] > 0) {
                            fiskal.printText(KasaShare.config.kasaKod, FiskalUtilities.getFiskalCashier(),
                                             doklad, 7);
                            p++;
                            progress.setProgress(p);
                            copies[0]--;
                        }
                    } finally {
                        fiskal.unjoin("Nonfiscal Document");
                        // `progress.end` is in finally, so the progress display is closed even
                        // when a copy fails.
                        progress.end();
                    }
                };
                WindowWorker.execute(Nat.x("Tlač dokladu"), r);
                return true;
            } catch (Throwable e) {
                TngSwing.exceptionShow(e);
                boolean opakovat = TngSwing.msgAsk(Nat.x("Doklad nebol vytlačený. Opakovať?"));
                if (!opakovat) return false;
            }
        }
    }

    ////////////////////////
    // Uzavierka fiskal: //
    ////////////////////////
    public static boolean verifyTax(BigDecimal tax) {
        // When the module is closed, every tax rate is accepted.
        if (!KasaShare.fiskal.isOpened()) return true;
        return KasaShare.fiskal.hasTax(tax);
    }

    public static boolean reportDX() {
        final Fiskal fiskal = KasaShare.fiskal;
        try {
            WindowWorker.Task r = () -> {
                try {
                    fiskal.join("Report DX");
                    // Unlike the daily closing, this report gets no progress callback and is not
                    // followed by memory or warning checks.
                    fiskal.reportDX(KasaShare.config.kasaKod, getFiskalCashier());
                } finally {
                    fiskal.unjoin("Report DX");
                }
            };
            WindowWorker.execute(Nat.x("Prehľadová uzávierka"), r);
            return true;
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return false;
        }
    }

    public static boolean reportDZ() {
        final Fiskal fiskal = KasaShare.fiskal;
        try {
            WindowWorker.TaskProgressable r = (progress) -> {
                try {
                    fiskal.join("Report DZ");
                    fiskal.reportDZ(KasaShare.config.kasaKod, getFiskalCashier(), progress);
                    // The success message is recorded only after `reportDZ` returned normally.
                    // Memory and warnings are then read in the same join, and their errors are
                    // shown rather than thrown, so they do not turn the closing into a failure.
                    MessageUtilities.saveAndCommit(Message.CODE_DZ, Message.TYPE_INFO,
                                                   Nat.x("Denná uzávierka"), Nat.x("Denná uzávierka prebehla úspešne"),
                                                   true);
                    FiskalUtilities.getAndShowFreeMemoryInJoin(fiskal);
                    FiskalUtilities.fiskalCheckInJoin(fiskal);
                } finally {
                    fiskal.unjoin("Report DZ");
                }
            };
            WindowWorker.execute(Nat.x("Denná uzávierka"), r);
            return true;
        } catch (Throwable e) {
            // Any failure of the task, including one after the closing itself, is saved as an
            // error message with the exception text before it is shown.
            MessageUtilities.saveAndCommit(Message.CODE_DZ, Message.TYPE_ERROR,
                                           Nat.x("Denná uzávierka"), TngUtilities.exceptionText(e),
                                           true);
            TngSwing.exceptionShow(e);
            return false;
        }
    }
    /**
     * Called only while the caller holds the join. Answers false, so the document is printed, when
     * docPrinted.canExists is off or the module lacks CMD_IS_PRINTED.
     */
    public static boolean existsInFiskalInJoin(final Fiskal fiskal,final FiskalDocResult docPrinted, final Voucher voucher) throws Exception {
        if(!docPrinted.canExists) return false;
        if(!fiskal.hasCommand(Fiskal.CMD_IS_PRINTED)) return false;
        // The answer comes from the module's `isPrinted` for this voucher's `xx` and `datum`,
        // together with `docPrinted`.
        return fiskal.isPrinted(voucher.xx, voucher.datum, docPrinted);
    }
}
