/*
 * Static helpers that browse and download files on the server through an Api instance. They can
 * list folders, list a folder's files (optionally filtered by the regex parameter), resolve one
 * file's metadata, and open a download stream. Listing calls turn the XML reply into plain Java
 * lists, and an empty reply root gives an empty list rather than an exception.
 */
package library.api;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.Nat;

public final class ApiFiles{

    public static List<String> loadFolders(Api api, String folder, boolean recursive) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("folder", folder);
        parameters.put("recursive", Values.formatBoolean(recursive));
        XmlNode xmlroot = api.getXmlNodeMethodGet("tangram/files/folders", parameters);
        List<String> items = new ArrayList<>();
        // A root with no children means nothing was found, so the folders element is not demanded.
        if (xmlroot.noneChildren()){
            return items;
        }
        XmlNode xmlitems = xmlroot.getChildAloneOrException("folders");
        for (XmlNode xmlitem: xmlitems.getChildren()){
            // Children other than folder elements are skipped without error.
            if ("folder".equals(xmlitem.getName())){
                items.add(xmlitem.getStrNotNull("name"));
            }
        }
        return items;
    }

    /**
     * The filename travels as the regex parameter, so several files can match. No match returns
     * null, exactly one returns it, and more than one throws with a formatted message naming the
     * folder and filename.
     */
    public static DataFile loadFileData(Api api, String folder, String filename) throws Exception {
        List<DataFile> items = ApiFiles.loadFiles(api, folder, filename);
        if (items.isEmpty()){
            return null;
        } else if (items.size() > 1){
            throw new Exception(Nat.x("Na centrále je v adresári %1 viac súborov %2", folder, filename));
        } else {
            return items.get(0);
        }
    }

    public static List<DataFile> loadFiles(Api api, String folder) throws Exception {
        return loadFiles(api, folder, null);
    }

    public static List<DataFile> loadFiles(Api api, String folder, String regex) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("folder", folder);
        if (regex != null){ parameters.put("regex", regex); }
        XmlNode xmlroot = api.getXmlNodeMethodGet("tangram/files/files", parameters);
        List<DataFile> items = new ArrayList<>();
        if (xmlroot.noneChildren()){
            return items;
        }
        XmlNode xmlitems = xmlroot.getChildAloneOrException("folderFiles");
        for (XmlNode xmlitem: xmlitems.getChildren()){
            if ("file".equals(xmlitem.getName())){
                items.add(loadFileItem(xmlitem));
            }
        }
        return items;
    }

    private static DataFile loadFileItem(XmlNode xml) throws Exception {
        DataFile item = new DataFile();
        item.name = xml.getStrNotNull("file");
        // A missing size becomes -1 rather than failing the item. Name and time are required.
        item.size = xml.getLong("size", -1L);
        item.time = xml.getDateTimeNotNull("time").getTime();
        return item;
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public static InputStream openFile(Api api, String folder, String file) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("folder", folder);
        parameters.put("file", file);
        return api.getInputStreamMethodGet("tangram/files/download", parameters);
    }

}
