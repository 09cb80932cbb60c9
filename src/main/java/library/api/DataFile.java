package library.api;

/**
 * One file of a central folder, as listed by tangram/files/files.
 */
public class DataFile{

    public String name;

    //velkost v bajtoch, -1 ak ju sluzba neposlala
    public long size;

    //cas poslednej zmeny v milisekundach
    public long time;

}
