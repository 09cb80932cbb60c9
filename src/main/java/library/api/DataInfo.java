package library.api;

import java.util.Date;

import library.dm.Version;

/**
 * The reply of tangram/info: the service's and the central database's versions and clocks.
 */
public class DataInfo{

    public Version servicesVersion;
    public Date servicesTime;
    public String oracleHost;
    public String oracleVersion;
    public Date oracleTime;
    public String schemaNames;
    public Version schemaVersion;

}
