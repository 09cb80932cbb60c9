package updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import library.Nat;
import library.dm.Version;

/**
 * Jadro aktualizacie. Zdroj aktualizacie je adresar alebo adresa (http/https), v ktorom su
 * aktualizacne subory update_&lt;kod&gt;_&lt;verzia&gt;.zip (verzia s '_' namiesto bodky, napr.
 * update_pckasa_19_01.zip). Aktualizacia subor najprv rozbali do pracovneho adresara a az potom
 * ho skopiruje do adresara projektu; subory a adresare projektu skipFiles/skipDirs, ktore uz
 * existuju, ponecha.
 */
public class Core {

    private static final String EXT = ".zip";
    private static final int TIMEOUT_MS = 30000;

    /// základný adresár
    private String baseDir;
    /// pracovný adresár aktualizácie
    private String workDir;
    /// súbory, ktoré sa zmažú pri reštarte programu
    private final List<String> deleteForceFiles = new ArrayList<>();

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void setWorkDir(String workDir) {
        this.workDir = workDir;
    }

    /** @return súbory, ktoré sa nepodarilo nahradiť a zmažú sa pri reštarte programu */
    public List<String> getDeleteForceFiles() {
        return deleteForceFiles;
    }

    /** Zoznam aktualizačných súborov zdroja, ktorých názov začína zadaným prefixom.
     * @param sourcePath adresár alebo adresa zdroja
     * @param prefix začiatok názvu súboru, napr. update_pckasa_
     * @return cesty alebo adresy súborov zoradené podľa názvu
     * @throws Exception ak zdroj nie je dostupný
     */
    public String[] getSources(String sourcePath, String prefix) throws Exception {
        if (sourcePath == null || sourcePath.trim().isEmpty())
            throw new Exception(Nat.x("Nebol zadaný zdroj aktualizácie"));
        List<String> sources = new ArrayList<>();
        if (isUrl(sourcePath)) {
            String base = sourcePath.endsWith("/") ? sourcePath : sourcePath + "/";
            String listing = new String(httpGet(base), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile(Pattern.quote(prefix) + "[0-9_]+" + Pattern.quote(EXT)).matcher(listing);
            while (m.find()) {
                String url = base + m.group();
                if (!sources.contains(url)) sources.add(url);
            }
        }
        else {
            File dir = new File(sourcePath);
            if (!dir.isDirectory())
                throw new Exception(Nat.x("Zdroj aktualizácie %1 neexistuje", dir.getAbsolutePath()));
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    if (f.isFile() && name.startsWith(prefix) && name.endsWith(EXT)) sources.add(f.getAbsolutePath());
                }
            }
        }
        Collections.sort(sources);
        return sources.toArray(new String[0]);
    }

    /** Nájde v zdrojoch súbor projektu zadanej verzie.
     * @return cesta alebo adresa súboru, null ak nie je
     */
    public String findSource(Project project, String[] sources, Version version) {
        for (String source : sources) {
            Version v = parseVersion(project, source);
            if (v != null && v.compareTo(version) == 0) return source;
        }
        return null;
    }

    /** Pridá do zoznamu verzie projektu, pre ktoré sú v zdrojoch aktualizačné súbory. */
    public void findProjectSources(ArrayList<Version> versions, Project project, String[] sources) {
        for (String source : sources) {
            Version v = parseVersion(project, source);
            if (v != null) versions.add(v);
        }
    }

    /** Aktualizuje projekt zo súboru project.srcFile na verziu project.srcVersion.
     * @param project projekt
     * @param observer pozorovateľ priebehu
     * @throws Exception chyba aktualizácie; ak je observer v kritickej fáze, projekt je neúplný
     */
    public void updateProject(Project project, Observer observer) throws Exception {
        if (project.srcFile == null)
            throw new Exception(Nat.x("Nebol zadaný aktualizačný súbor projektu %1", project.name));
        if (project.srcVersion == null)
            throw new Exception(Nat.x("Nebola zadaná verzia aktualizácie projektu %1", project.name));
        File work = new File(workDir == null ? System.getProperty("java.io.tmpdir") : workDir);
        Files.createDirectories(work.toPath());

        File src;
        if (isUrl(project.srcFile)) {
            src = new File(work, project.srcFile.substring(project.srcFile.lastIndexOf('/') + 1));
            Files.write(src.toPath(), httpGet(project.srcFile));
        }
        else {
            src = new File(project.srcFile);
        }
        if (!src.isFile())
            throw new Exception(Nat.x("Aktualizačný súbor %1 neexistuje", src.getAbsolutePath()));

        // 1. rozbalenie do pracovného adresára; chyba tu projekt nemení
        Path stage = new File(work, project.code + "_" + project.srcVersion.format(2, '_')).toPath();
        deleteTree(stage);
        Files.createDirectories(stage);
        try (ZipFile zip = new ZipFile(src)) {
            observer.progressStart(Nat.x("Rozbalenie aktualizačného súboru %1", src.getName()), zip.size());
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                observer.progressBreak();
                ZipEntry ze = entries.nextElement();
                Path target = stage.resolve(ze.getName()).normalize();
                // Entries pointing outside the work directory are refused.
                if (!target.startsWith(stage))
                    throw new Exception(Nat.x("Neplatná položka %1 v aktualizačnom súbore %2", ze.getName(), src.getName()));
                if (ze.isDirectory()) {
                    Files.createDirectories(target);
                }
                else {
                    Files.createDirectories(target.getParent());
                    try (InputStream is = zip.getInputStream(ze)) {
                        Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                observer.progressAdd(1);
            }
            observer.progressEnd();
        }

        // 2. prepísanie súborov projektu; od prvého prepísaného súboru je projekt neúplný
        Path dir = Paths.get(project.dir).toAbsolutePath();
        List<Path> files;
        try (Stream<Path> s = Files.walk(stage)) {
            files = s.filter(Files::isRegularFile).sorted().collect(java.util.stream.Collectors.toList());
        }
        observer.progressStart(Nat.x("Aktualizácia projektu %1 na verziu %2", project.name, project.srcVersion), files.size());
        for (Path f : files) {
            observer.progressBreak();
            Path rel = stage.relativize(f);
            Path target = dir.resolve(rel);
            if (!(isSkipped(project, rel) && Files.exists(target))) {
                observer.setCriticalPhase(true);
                Files.createDirectories(target.getParent());
                Path tmp = target.resolveSibling(target.getFileName() + ".upd");
                Files.copy(f, tmp, StandardCopyOption.REPLACE_EXISTING);
                try {
                    Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                }
                catch (IOException e) {
                    Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            observer.progressAdd(1);
        }
        observer.progressEnd();
        observer.setCriticalPhase(false);
        project.version = project.srcVersion;
        deleteTree(stage);
    }

    /**
     * A file is kept when its name matches a mask of skipFiles (e.g. *.log) or its first directory
     * is one of skipDirs.
     */
    private static boolean isSkipped(Project project, Path rel) {
        if (project.skipDirs != null && rel.getNameCount() > 1) {
            String first = rel.getName(0).toString();
            for (String d : project.skipDirs.split(",")) {
                if (d.trim().equalsIgnoreCase(first)) return true;
            }
        }
        if (project.skipFiles != null) {
            Path name = rel.getFileName();
            for (String mask : project.skipFiles.split(",")) {
                if (mask.trim().isEmpty()) continue;
                PathMatcher pm = FileSystems.getDefault().getPathMatcher("glob:" + mask.trim());
                if (pm.matches(name)) return true;
            }
        }
        return false;
    }

    /** Verzia zo súboru update_<kód>_<verzia>.zip, null ak súbor nepatrí projektu. */
    private static Version parseVersion(Project project, String source) {
        String name = source.substring(Math.max(source.lastIndexOf('/'), source.lastIndexOf(File.separatorChar)) + 1);
        String prefix = "update_" + project.code + "_";
        if (!name.startsWith(prefix) || !name.endsWith(EXT)) return null;
        String h = name.substring(prefix.length(), name.length() - EXT.length()).replace('_', '.');
        try {
            return new Version(h);
        }
        catch (Throwable e) {
            return null;
        }
    }

    private static boolean isUrl(String path) {
        String h = path.toLowerCase();
        return h.startsWith("http://") || h.startsWith("https://");
    }

    private static byte[] httpGet(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URI(url).toURL().openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception(Nat.x("Zdroj aktualizácie %1 vrátil chybu %2", url, c.getResponseCode()));
            try (InputStream is = c.getInputStream()) {
                return is.readAllBytes();
            }
        }
        finally {
            c.disconnect();
        }
    }

    private static void deleteTree(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> s = Files.walk(path)) {
            List<Path> all = s.sorted(Collections.reverseOrder()).collect(java.util.stream.Collectors.toList());
            for (Path p : all) Files.delete(p);
        }
    }
}
