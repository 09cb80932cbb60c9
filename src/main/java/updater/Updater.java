package updater;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import library.Nat;
import library.dm.Version;

/**
 * Every update runs on the core, the project and the observer set here. check() rejects a missing
 * one and a project that is not installed.
 */
public class Updater {

    /// jadro aktualizácie
    protected Core core;

    /// projekt aktualizácie
    protected Project project;

    /// log aktualizácie
    protected Observer observer;

    /** Nastaví jadro aktualizácie.
     * @param core jadro aktualizácie
     */
    public void setCore(Core core) {
        this.core = core;
    }

    /** Vráti jadro aktualizácie.
     * @return jadro aktualizácie
     */
    public Core getCore() {
        return core;
    }

    /** Nastaví projekt aktualizácie.
     * @param project projekt aktualizácie
     */
    public void setProject(Project project) {
        this.project = project;
    }

    /** Vráti projekt aktualizácie.
     * @return cieľový projekt aktualizácie
     */
    public Project getProject() {
        return project;
    }

    /** Nastaví log aktualizácie.
     * @param observer log aktualizácie
     */
    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    /** Vráti log aktualizácie.
     * @return log aktualizácie
     */
    public Observer getObserver() {
        return observer;
    }

    /** Overí, že je nastavené jadro, projekt a log a že je projekt nainštalovaný.
     * @throws Exception ak niečo z toho nie je splnené
     */
    private void check() throws Exception {
        if (core==null)
            throw new Exception(Nat.x("Nebolo definované jadro aktualizácie"));
        if (project==null)
            throw new Exception(Nat.x("Nebol definovaný projekt aktualizácie"));
        if (observer==null)
            throw new Exception(Nat.x("Nebol definovaný log aktualizácie"));
        project.check();
        if (!project.isInstalled())
            throw new Exception(Nat.x("Projekt %1 nie je nainštalovaný", project.name));
    }

    /** Aktualizuje projekt zo zadaného zdroja na zadanú verziu.
     * @param sourcePath názov zdroja
     * @param version zadaná verzia
     * @throws Exception - ak sa súbor nepodarilo nájsť; - chyba aktualizácie
     */
    public void updateByVersion(String sourcePath, Version version) throws Exception {
        // Runs before any project field is written, so a failed check leaves srcVersion and
        // srcFile unchanged.
        check();
        project.srcVersion = version;
        // If no file is found, this throws after srcVersion was already set to the new version,
        // and srcFile keeps its old value.
        project.srcFile = findSource(sourcePath, version);
        core.updateProject(project, observer);
    }

    /** Aktualizuje projekt zo zadaného súboru na zadanú verziu.
     * @param srcFile zadaný súbor
     * @param version zadaná verzia
     * @throws Exception - ak sa pri aktualizácií vyskytla chyba
     */
    public void updateByFile(File srcFile, Version version) throws Exception {
        check();
        project.srcVersion = version;
        // A relative path is resolved here against the current working directory.
        project.srcFile = srcFile.getAbsolutePath();
        core.updateProject(project, observer);
    }

    /** Nájde súbor pre zadanú verziu zo zdrojov aktualizácie.
     * @param sourcePath názov zdroja aktualizácie
     * @param version zadaná verzia
     * @return získaný súbor
     * @throws Exception ak sa súbor nepodarilo nájsť
     */
    public String findSource(String sourcePath, Version version) throws Exception {
        // This method does not call check(), so core and project must already be set. For code
        // "abc" the prefix is "update_abc_".
        String[] sources = core.getSources(sourcePath, "update_"+project.code+"_");
        String file = core.findSource(project, sources, version);
        if (file==null)
            throw new Exception(Nat.x("Nebol nájdený aktualizačný súbor %1 verzie %2 v zdroji aktualizácie %3", project.name, version, sourcePath));
        return file;
    }

    /** Nájde dostupné verzie projektu v zdroji aktualizácie.
     * @param sourcePath zdroj aktualizácie
     * @return zoradený zoznam verzií projektu
     * @throws Exception ak zdroj nie je dostupný, príp. nie je platný
     */
    public ArrayList<Version> readVersions(String sourcePath) throws Exception {
        String[] sources = core.getSources(sourcePath, "update_"+project.code+"_");
        ArrayList<Version> versions = new ArrayList<>();
        core.findProjectSources(versions, project, sources);
        // The core fills the list; it is then sorted by Version's natural ordering.
        Collections.sort(versions);
        return versions;
    }
}
