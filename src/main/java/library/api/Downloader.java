package library.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import library.Nat;

/**
 * Mirrors one central folder into a local directory: every central file that is missing locally,
 * or differs from the local copy in size or time, is downloaded. A file is first written beside
 * its target under a temporary name and renamed only when complete, then given the central time,
 * so a broken download never leaves a half file under the real name.
 */
public class Downloader{

    /**
     * Receives each progress message; error marks a failure.
     */
    @FunctionalInterface
    public interface Logger{
        void log(String message, boolean error);
    }

    private final Api api;
    private final Logger logger;
    private final String centralFolder;
    private final File localDir;

    public Downloader(Api api, Logger logger, String centralFolder, File localDir){
        this.api = api;
        this.logger = logger;
        this.centralFolder = centralFolder;
        this.localDir = localDir;
    }

    /**
     * Returns the number of files downloaded. Local files that the central folder does not hold are
     * left alone. The first failing file stops the run with its exception.
     */
    public int load() throws Exception{
        logger.log(Nat.x("Načítanie zoznamu súborov adresára %1 na centrále", centralFolder), false);
        List<DataFile> files = ApiFiles.loadFiles(api, centralFolder);
        if (!localDir.isDirectory() && !localDir.mkdirs()){
            throw new Exception(Nat.x("Nie je možné vytvoriť adresár %1", localDir.getAbsolutePath()));
        }
        int count = 0;
        for (DataFile df: files){
            // A name with a path in it could write outside the local directory.
            if (df.name.contains("/") || df.name.contains("\\") || df.name.equals("..")){
                throw new Exception(Nat.x("Neplatný názov súboru %1", df.name));
            }
            File file = new File(localDir, df.name);
            if (isActual(file, df)){ continue; }
            logger.log(Nat.x("Sťahovanie súboru %1", df.name), false);
            try{
                download(df, file);
            }catch(Exception ex){
                logger.log(Nat.x("Chyba pri sťahovaní súboru %1: %2", df.name, ex.getMessage()), true);
                throw ex;
            }
            count++;
        }
        logger.log(Nat.x("Adresár %1 je aktuálny, stiahnuté súbory: %2", centralFolder, count), false);
        return count;
    }

    private static boolean isActual(File file, DataFile df){
        if (!file.isFile()){ return false; }
        if (df.size >= 0 && file.length() != df.size){ return false; }
        return file.lastModified() == df.time;
    }

    private void download(DataFile df, File file) throws Exception{
        File tmp = new File(localDir, df.name + ".download");
        try (InputStream is = ApiFiles.openFile(api, centralFolder, df.name); OutputStream os = new FileOutputStream(tmp)){
            is.transferTo(os);
        }catch(Exception ex){
            tmp.delete();
            throw ex;
        }
        if (df.size >= 0 && tmp.length() != df.size){
            long size = tmp.length();
            tmp.delete();
            throw new Exception(Nat.x("Súbor %1 má %2 bajtov namiesto %3", df.name, size, df.size));
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        file.setLastModified(df.time);
    }

}
