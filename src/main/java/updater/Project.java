package updater;

import java.io.File;

import library.Nat;
import library.dm.Version;

/**
 * Projekt, ktory sa aktualizuje: kod a nazov, nainstalovana verzia a adresar, subory a adresare,
 * ktore aktualizacia ponecha, a zdroj (verzia a subor) prave vykonavanej aktualizacie.
 */
public class Project {

    /** Projekt nie je nainštalovaný */
    public static final int STATUS_NONE = 0;
    /** Projekt je nainštalovaný */
    public static final int STATUS_INSTALLED = 2;

    /// kód projektu, časť názvu aktualizačného súboru update_<kód>_<verzia>.zip
    public String code;
    /// názov projektu
    public String name;
    /// nainštalovaná verzia
    public Version version;
    /// adresár projektu
    public String dir;
    /// stav projektu
    public int status = STATUS_NONE;
    /// masky súborov oddelené čiarkou (napr. *.log,*.ini), ktoré aktualizácia ponechá
    public String skipFiles;
    /// adresáre oddelené čiarkou, ktorých obsah aktualizácia ponechá
    public String skipDirs;
    /// verzia zdroja aktualizácie
    public Version srcVersion;
    /// súbor zdroja aktualizácie
    public String srcFile;

    /** Overí, že má projekt vyplnené povinné údaje.
     * @throws Exception ak niektorý chýba
     */
    public void check() throws Exception {
        if (code == null || code.isEmpty())
            throw new Exception(Nat.x("Nebol definovaný kód projektu aktualizácie"));
        if (name == null || name.isEmpty())
            throw new Exception(Nat.x("Nebol definovaný názov projektu aktualizácie %1", code));
        if (dir == null || dir.isEmpty())
            throw new Exception(Nat.x("Nebol definovaný adresár projektu %1", name));
        if (version == null)
            throw new Exception(Nat.x("Nebola definovaná verzia projektu %1", name));
    }

    /** @return true ak je projekt v stave nainštalovaný a jeho adresár existuje */
    public boolean isInstalled() {
        return status == STATUS_INSTALLED && dir != null && new File(dir).isDirectory();
    }
}
