/*
 * Connects to one REST service at a fixed host and port, and holds the client identity and the
 * last server info it loaded. Every request goes through createUrl, which adds the client fields
 * to the query. The result is fetched through RestUtils as parsed XML or a raw stream. An online
 * flag starts false, is set true only by setOnline, and is cleared whenever a request hits a
 * ConnectException or the version check fails. The static helper classes in this package issue
 * their calls through the protected GET/POST methods here.
 */
package library.api;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.HashMap;

import library.Nat;
import library.dm.Version;

public final class Api{

    public static final String DEF_HOST = "localhost";
    public static final int DEF_PORT = 8080;

    //defaultne - IP na ktorej je spusteny Tangram Services
    public final String host;

    //zvycajne je to 8080 - na ktorom porte je zapnuty Tangram Service
    public final int port;

    //identifikacia klienta
    //pri komunikacii s hlavnym REST
    //ak neexistuje pswd, prida sa prefix
    //client=PCKASA.xx
    //inak sa posle client a pswd bez prefixu
    public final String client;
    private final String pswd;

    /**
     * Read and written through synchronized accessors. The request helpers below can also clear it
     * from any thread when a connection fails.
     */
    private volatile boolean online;

    /**
     * Null until the first successful loadInfo. It is assigned only after every field has parsed,
     * so a malformed reply leaves the previous value in place.
     */
    private DataInfo dataInfo;

    public Api(String host, int port, String client, String pswd){
        this.host = host;
        this.port = port;
        this.client = client;
        this.pswd = pswd;
        this.online = false;
    }

    public synchronized boolean isOnline(){
        return this.online;
    }

    public synchronized boolean isOffline(){
        return !this.online;
    }

    public synchronized void setOnline(){
        this.online = true;
    }

    public synchronized void setOffline(){
        this.online = false;
    }

    /**
     * Version.compareTo returns above zero when the required minimum orders after the server's
     * version, and only that case marks the API offline and throws. A passing check returns the
     * info but does not call setOnline; the caller decides that. The info is already stored by
     * loadInfo, so getLastDataInfo reflects the server even after a failed check.
     */
    public DataInfo checkConnection(Version minServicesVersion) throws Exception{
        DataInfo datainfo = this.loadInfo();
        if (minServicesVersion.compareTo(datainfo.servicesVersion) > 0){
            this.setOffline();
            throw new Exception(Nat.x("Verzia Tangram Services je %1, požaduje sa minimálne verzia %2", datainfo.servicesVersion, minServicesVersion));
        } else {
            return datainfo;
        }
    }

    public DataInfo loadInfo() throws Exception{
        // Each info field is read with a NotNull getter, so any missing field throws before
        // dataInfo is replaced.
        XmlNode xmlroot = this.getXmlNodeMethodGet("tangram/info", null);
        XmlNode xmlinfo = xmlroot.getChildAloneOrException("info");
        DataInfo datainfo = new DataInfo();
        datainfo.servicesVersion = new Version(xmlinfo.getNumberNotNull("servicesVersion"));
        datainfo.servicesTime = xmlinfo.getDateTimeNotNull("servicesTime");
        datainfo.oracleHost = xmlinfo.getStrNotNull("oracleHost");
        datainfo.oracleVersion = xmlinfo.getStrNotNull("oracleVersion");
        datainfo.oracleTime = xmlinfo.getDateTimeNotNull("oracleTime");
        datainfo.schemaNames = xmlinfo.getStrNotNull("schemaNames");
        datainfo.schemaVersion = new Version(xmlinfo.getNumberNotNull("schemaVersion"));
        this.dataInfo = datainfo;
        return datainfo;
    }
    
    public DataInfo getLastDataInfo(){
        return this.dataInfo;
    }

    /**
     * Only ConnectException marks the API offline. Other failures are rethrown without touching
     * the flag, so the flag tracks reachability rather than request errors.
     */
    protected XmlNode getXmlNodeMethodGet(String service, HashMap<String, String> parameters) throws Exception {
        try{
            URL url = this.createUrl(service, parameters);
            XmlNode node = RestUtils.getXmlNodeMethodGet(url);
            return node;
        }catch(ConnectException ex){
            setOffline();
            throw ex;
        }
    }

    protected XmlNode getXmlNodeMethodPost(String service, byte[] data) throws Exception {
        try{
            URL url = this.createUrl(service, null);
            XmlNode node = RestUtils.getXmlNodeMethodPost(url, data);
            return node;
        }catch(ConnectException ex){
            setOffline();
            throw ex;
        }
    }

    protected InputStream getInputStreamMethodGet(String service, HashMap<String, String> parameters) throws Exception {
        try{
            URL url = this.createUrl(service, parameters);
            // The caller receives the open stream and is responsible for closing it.
            InputStream is = RestUtils.openMethodGet(url).getInputStream();
            return is;
        }catch(ConnectException ex){
            setOffline();
            throw ex;
        }
    }

    /**
     * The caller's map is modified in place, so a reused map keeps the client entries. Without
     * pswd, client "01" is sent as client=PCKASA.01. With pswd, it is sent as client=01 plus the
     * pswd entry.
     */
    protected URL createUrl(String service, HashMap<String, String> parameters) throws Exception {
        if (parameters == null){
            parameters = new HashMap<>();
        }
        if (pswd == null){
            parameters.put("client", "PCKASA." + client);
        } else {
            parameters.put("client", client);
            parameters.put("pswd", pswd);
        }
        URL url = RestUtils.createUrl("http", this.host, this.port, service, parameters);
        return url;
    }

}
