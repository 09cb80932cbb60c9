/*
 * Shows a live status board of background jobs, one white card per job, each with its name, an
 * info or error line, the start time, the last duration, the time to the next run and a progress
 * indicator. `runModal` builds the panel, and `setData` creates one `View` per `TaldelorStatus`
 * from `Backworks` and lays out its card. When the panel is about to be shown, a one-second Swing
 * timer starts calling `refresh` on every `View`. `refresh` reloads the job's status and rewrites
 * its labels. `dispose` stops the timer, and clicks on a card can wake the job up or show its last
 * error.
 */
package panels;

import taldelor.TaldelorStatus;
import taldelor.Backworks;

import design.Design;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;

import kasa.WindowDialog;

import library.Nat;
import library.TngUtilities;

import panels.status.PanelStatusDelay;

import swing.TngSwing;
import swing.component.TngLabel;

public class PanelBackworks extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JPanel jPanelWorks = new JPanel();
    /**
     * Created without a listener; `doBeforeShow` attaches the tick handler. Because this is a
     * `javax.swing.Timer`, ticks run on the event dispatch thread, so `refresh` may update labels
     * directly.
     */
    private Timer timer = new Timer(1000, null);
    /**
     * Filled by `setData` and read on each tick, so `setData` must run before the panel is shown,
     * as `runModal` does.
     */
    private View[] views;

    public PanelBackworks() throws Exception {
        jbInit();
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(550, 100));
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Úlohy na pozadí"));
        jPanelWorks.setLayout(gridBagLayout2);
        jPanelWorks.setOpaque(false);
        jPanelWorks.setSize(new Dimension(410, 300));
        this.add(jPanelWorks, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public boolean doBeforeShow() {
        // An immediate tick replaces the "?" placeholders right away rather than after the first
        // one-second delay.
        timerTick();

        timer.addActionListener((ActionEvent e) -> {
            timerTick();
        });
        timer.start();

        return true;
    }

    @Override
    public void dispose() {
        // The null check and the null assignment leave the panel without a running timer after
        // disposal.
        if (timer != null) timer.stop();
        timer = null;
        super.dispose();
    }

    private void timerTick() {
        // Each `View` reloads its own status, so a tick costs one `loadStatus` call per job.
        for (int i = 0; i < views.length; i++) views[i].refresh();
    }

    /**
     * Rebuilds the job list from scratch: `views` and the card rows are both indexed by the
     * position in the status array, so card i sits in grid row i.
     */
    private void setData() throws Exception {
        final TaldelorStatus[] statuses = Backworks.getInstance().getStatuses();
        views = new View[statuses.length];
        jPanelWorks.removeAll();
        for (int i = 0; i < statuses.length; i++) {
            views[i] = new View(statuses[i]);
            final JPanel jPanel = createPanelView(views[i]);
            jPanelWorks.add(jPanel, new GridBagConstraints(0, i, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }

        setOptimalHeight();
    }

    /**
     * Builds one job card and stores its changing labels in the `View`, so `refresh` can update
     * them without looking them up again.
     */
    private JPanel createPanelView(final View view) throws Exception {
        final JPanel jPanel = new JPanel();
        jPanel.setLayout(new GridBagLayout());
        jPanel.setOpaque(true);
        jPanel.setBackground(Color.WHITE);

        final TngLabel jTitle = new TngLabel();
        jTitle.setHorizontalAlignment(TngLabel.LEFT);
        jTitle.changeFontRelative(Font.BOLD, 1.2f);
        jTitle.setText(view.work.getName());
        jPanel.add(jTitle, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 0, 4), 0, 0));

        final TngLabel jInfoOrError = new TngLabel();
        // The `View` keeps references to its labels; `refresh` writes to these fields, so each one
        // must be set here before the first tick.
        view.jInfOrError = jInfoOrError;
        jInfoOrError.setText("?");
        jInfoOrError.setHorizontalAlignment(TngLabel.LEFT);
        jPanel.add(jInfoOrError, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));
        // Clicking the info line opens the full exception only when the last loaded status carries
        // an error; otherwise `onError` does nothing.
        jInfoOrError.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                onError(view);
            }
        });

        final JPanel jPanelTimes = new JPanel();
        jPanel.add(jPanelTimes, new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 0, 4), 0, 0));

        final JSeparator jSeparator1 = new JSeparator();
        jPanel.add(jSeparator1, new GridBagConstraints(0, 3, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        jPanelTimes.setLayout(new GridBagLayout());
        jPanelTimes.setOpaque(false);
        final TngLabel jStart = new TngLabel();
        view.jStart = jStart;
        jStart.setText("?");
        jStart.setHorizontalAlignment(TngLabel.LEFT);
        jPanelTimes.add(jStart, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        final TngLabel jDuration = new TngLabel();
        view.jDuration = jDuration;
        jDuration.setText("?");
        jDuration.setHorizontalAlignment(TngLabel.LEFT);
        jPanelTimes.add(jDuration, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 16, 0, 0), 0, 0));

        final TngLabel jNext = new TngLabel();
        view.jNext = jNext;
        jNext.setText("?");
        jNext.setHorizontalAlignment(TngLabel.RIGHT);
        jPanelTimes.add(jNext, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Both the next-run label and the delay indicator call `wakeup` on the job when clicked.
        jNext.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                onWakeup(view.work);
            }
        });

        // A fixed 16×16 indicator whose fill is set from the countdown in `refresh`.
        final PanelStatusDelay jDelay = new PanelStatusDelay();
        view.jDelay = jDelay;
        jDelay.setSize(new Dimension(16, 16));
        jDelay.setPreferredSize(new Dimension(16, 16));
        jDelay.setMinimumSize(new Dimension(16, 16));
        jDelay.setColor(Design.COLOR_TALDELOR_RUNNING);
        jPanelTimes.add(jDelay, new GridBagConstraints(3, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, new Insets(0, 8, 0, 0), 0, 0));
        jDelay.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                onWakeup(view.work);
            }
        });

        return jPanel;
    }

    private void onWakeup(final TaldelorStatus work) {
        work.wakeup();
    }

    private void onError(final View view) {
        // Reads the status copy that the last `refresh` loaded, not a fresh one, so the error
        // shown matches what the card displays.
        final Throwable error = view.status.error;
        if (error != null) TngSwing.exceptionShow(error);
    }

    /**
     * Pairs one background job with a reusable `Status` object and the card labels it drives;
     * `refresh` copies the job state into `status` and then renders it.
     */
    private class View {
        private final TaldelorStatus work;
        private final TaldelorStatus.Status status;
        private TngLabel jInfOrError;
        private TngLabel jStart;
        private TngLabel jDuration;
        private TngLabel jNext;
        PanelStatusDelay jDelay;
        /**
         * Starts at -1 so the first `refresh` always writes the start label, because a real start
         * time is either 0 or a timestamp.
         */
        private long lastTimeMs = -1;

        /**
         * Each `View` has its own formatter instance.
         */
        private SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss");

        private View(final TaldelorStatus work) {
            this.work = work;
            status = new TaldelorStatus.Status();
        }

        private void refresh() {
            // Loads the job state into the same `status` object on every tick instead of creating
            // a new one.
            work.loadStatus(status);
            // Running takes priority over an error: a running job shows its info text in the
            // running colour even if `status.error` is set.
            if (status.running) {
                jInfOrError.setForeground(Design.COLOR_TALDELOR_RUNNING);
                jInfOrError.setText(status.info);
            }
            else if (status.error == null) {
                jInfOrError.setForeground(Design.COLOR_TALDELOR_OK);
                jInfOrError.setText(status.info);
            }
            else {
                jInfOrError.setForeground(Design.COLOR_TALDELOR_ERROR);
                jInfOrError.setText(TngUtilities.exceptionText(status.error));
            }

            // The start label is rewritten only when the start time changes; a value of 0 shows
            // "---".
            if (lastTimeMs != status.startTimeMs) {
                lastTimeMs = status.startTimeMs;
                final String h = lastTimeMs == 0 ? "---" : TngUtilities.dateTimeToStr(lastTimeMs, TIME);
                jStart.setText(Nat.x("Spustené: %1", h));
            }

            // Integer division truncates nanoseconds to whole milliseconds, e.g. 2,750,000 ns
            // shows as 2 ms.
            jDuration.setText(Nat.x("Trvanie: %1 ms", status.durationNs / 1000000));

            // A skip reason, when present, replaces the next-run countdown text.
            String h = status.skipReason;
            if (h == null) h = Nat.x("Ďalšie spustenie o %1", formatMsAsTime(status.downcountMs));
            jNext.setText(h);

            // The filled fraction grows as the countdown shrinks, e.g. 15,000 ms left of a 60,000
            // ms period gives 1 − 0.25 = 0.75.
            jDelay.setProgress(1f - (float) status.downcountMs / status.periodMs);
        }

        private String formatMsAsTime(final long ms) {
            // Truncates to whole seconds before formatting, e.g. 90,500 ms becomes 90 s.
            final int ss = (int) (ms / 1000);
            return TngUtilities.minutyToStr(ss, 2);
        }

    }

    // ================================ static ================================

    /** Autonómne spustenie */
    public static void runModal() {
        try {
            // An error already recorded by the background thread is shown first, and the panel
            // still opens afterwards.
            final Exception e = Backworks.getInstance().getThreadError();
            if (e != null) TngSwing.exceptionShow(e);

            final PanelBackworks p = new PanelBackworks();
            // Must run before the dialog opens, because showing the panel triggers `doBeforeShow`,
            // whose tick iterates `views`.
            p.setData();
            WindowDialog.runModal(p, WindowDialog.FLAG_NEXT);
        }
        catch (Throwable e) { TngSwing.exceptionShow(e); }
    }

}
