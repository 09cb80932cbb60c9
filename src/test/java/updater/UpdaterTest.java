package updater;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import library.dm.Version;

class UpdaterTest {

    @TempDir
    Path tmp;

    private static class QuietObserver extends Observer {
        @Override public boolean warningYesNo(String question) { return true; }
        @Override public void progressStart(String info, long max) { }
        @Override public void progressEnd() { }
        @Override public void progressAdd(long value) { }
        @Override public void progressBreak() { }
    }

    /** Program folder with a jar, local settings and logs; update source with package 19.02. */
    private Updater prepare() throws Exception {
        Path prog = Files.createDirectories(tmp.resolve("pckasa"));
        Files.writeString(prog.resolve("kasa.jar"), "old");
        Files.writeString(prog.resolve("pckasa.ini"), "Service=local");
        Files.writeString(prog.resolve("kasa.log"), "old log");
        Files.createDirectories(prog.resolve("log"));
        Files.writeString(prog.resolve("log/import.txt"), "old import");

        Path src = Files.createDirectories(tmp.resolve("source"));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(src.resolve("update_pckasa_19_02.zip").toFile()))) {
            for (String[] e : new String[][] { { "kasa.jar", "new" }, { "pckasa.ini", "Service=shipped" },
                    { "kasa.log", "new log" }, { "log/import.txt", "new import" }, { "lib/h2.jar", "h2" } }) {
                zip.putNextEntry(new ZipEntry(e[0]));
                zip.write(e[1].getBytes());
                zip.closeEntry();
            }
        }

        Core core = new Core();
        core.setBaseDir(tmp.toString());
        core.setWorkDir(tmp.resolve("Updater").toString());
        Project project = new Project();
        project.code = "pckasa";
        project.name = "PC Kasa";
        project.version = new Version("19.01");
        project.dir = prog.toString();
        project.status = Project.STATUS_INSTALLED;
        project.skipFiles = "*.log,*.ini,x_*.exe";
        project.skipDirs = "custom,jrn,log,items,etrzby";
        Updater updater = new Updater();
        updater.setCore(core);
        updater.setProject(project);
        updater.setObserver(new QuietObserver());
        return updater;
    }

    @Test
    void updateUnpacksNewerPackageKeepingLogsAndIni() throws Exception {
        Updater updater = prepare();
        updater.updateByVersion(tmp.resolve("source").toString(), new Version("19.02"));

        Path prog = tmp.resolve("pckasa");
        assertEquals("new", Files.readString(prog.resolve("kasa.jar")));
        assertEquals("h2", Files.readString(prog.resolve("lib/h2.jar")));
        assertEquals("Service=local", Files.readString(prog.resolve("pckasa.ini")));
        assertEquals("old log", Files.readString(prog.resolve("kasa.log")));
        assertEquals("old import", Files.readString(prog.resolve("log/import.txt")));
        assertEquals(0, updater.getProject().version.compareTo(new Version("19.02")));
        assertFalse(updater.getObserver().isInCriticalPhase());
    }

    @Test
    void missingPackageIsRefused() throws Exception {
        Updater updater = prepare();
        assertThrows(Exception.class, () -> updater.updateByVersion(tmp.resolve("source").toString(), new Version("19.03")));
        assertThrows(Exception.class, () -> updater.updateByFile(new File(tmp.toFile(), "none.zip"), new Version("19.02")));
        assertEquals("old", Files.readString(tmp.resolve("pckasa/kasa.jar")));
        assertFalse(updater.getObserver().isInCriticalPhase());
    }
}
