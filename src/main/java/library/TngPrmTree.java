/*
 * Holds parameters as strings in one flat Hashtable keyed by full path, such as "app/db/port".
 * getSubParams returns a view sharing that map under a longer prefix, so writes through it show at
 * the root and reach TngPrmSql, which loads and saves by full name. Typed accessors store booleans
 * as "T" or "F" and store null as empty text.
 */
package library;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;

public final class TngPrmTree {
	
	public TngPrmTree() {
		this(null);
	}
	
	public TngPrmTree( String name ) {
		isRoot = true;
		this.name = name!=null ? name : "";
		// new TngPrmTree("app") has path "app/", while a null or empty name gives path "/".
		this.path = this.name+"/";	
	}
	
	private boolean isRoot;
	private String name;
	private String path;
	private Hashtable<String,String> params = new Hashtable<String,String>();
	
	public String getPath() {
		return path;
	}
	
	public String getName() {
		return name;
	}
	
	
	public TngPrmTree getSubParams( String name ) {
		if (name==null || name.length()==0) {
			return this;
		}
		TngPrmTree subParams = new TngPrmTree();
		subParams.isRoot = false;
		// From path "app/", getSubParams("db") yields path "app/db/". Calling setInt("port",5) on
		// that view stores "app/db/port" = "5" in the shared map.
		subParams.name = this.path + name;
		subParams.path = subParams.name+"/";
		subParams.params = this.params;
		return subParams;
	}
	
	public void setSubParams( String name, TngPrmTree subParams ) {
		if (name==null || name.length()==0) {
			return;
		}
		if (subParams==null || subParams.params==null) {
			return;
		}
		// Keys are the source map's full names, and a view's map is the whole shared map. From a
		// root with path "/", the key "/x" copied under "db" lands at this path + "db/x".
		Enumeration<String> keys = subParams.params.keys();
		while (keys.hasMoreElements()) {
			String k = keys.nextElement();
			String v = subParams.params.get(k);
			setValue(name+k,v);
		}
	}
	
	
	public String getString( String name ) {
		return getString( name, null );
	}
	public String getString( String name, String defaultValue ) {
		String value = getValue( name );
		return value!=null ? value : defaultValue;
	}
	
	public boolean getBoolean( String name, boolean defaultValue ) {
		String value = getValue( name );
		if (value==null || value.length()==0) {
			return defaultValue;
		}
		// Only the first character counts, and case matters: "TRUE" is true, while "true" falls
		// back to the default.
		if (value.charAt(0)=='T') {
			return true;
		}
		if (value.charAt(0)=='F') {
			return false;
		}
		return defaultValue;
	}
	
	public int getInt( String name, int defaultValue ) {
		String value = getValue( name );
		if (value==null || value.length()==0) {
			return defaultValue;
		} 
		try {
			return Integer.parseInt(value);
		}
		catch (Exception e) {
			return defaultValue;
		}
	}
	
	public BigDecimal getBigDecimal( String name, BigDecimal defaultValue ) {
		String value = getValue( name );
		if (value==null) {
			return defaultValue;
		}
		// An empty string is what setBigDecimal(null) stores, so it reads back as null rather than
		// the default.
		if (value.length()==0) {
			return null; 
		}
		try {
			return new BigDecimal(value);
		}
		catch (Exception e) {
			return defaultValue;
		}
	}
	
	
	public void setString( String name, String value ) {
		setValue(name,value);
	}	
	public void setBoolean( String name, boolean value ) {
		setValue(name,value?"T":"F");
	}
	public void setInt( String name, int value ) {
		setValue(name,Integer.toString(value));
	}
	public void setBigDecimal( String name, BigDecimal value ) {
		setValue(name,value!=null?value.toString():null);
	}
	

	protected String getValue( String name ) {
		return params.get(path+name);
	}
	
	protected void setValue( String name, String value ) {
		setFullNameValue( path+name, value );
	}

	protected void setFullNameValue( String fullName, String value ) {
		// Hashtable rejects null values, so null is kept as "". getString then returns that ""
		// instead of its default.
		params.put(fullName, value==null ? "" : value);
	}

	protected String getFullNameValue( String fullName ) {
		return params.get( fullName );
	}
	
	public void clear() {
		// A root owns the map and empties it, while a sub-tree removes only keys under its own
		// path.
		if (isRoot) {
			params.clear();
		}
		else {
			Enumeration<String> e = params.keys();
			while (e.hasMoreElements()) {
				String name = e.nextElement();
				if (isFullNameOnPath(name)) {
					params.remove(name);
				}
			}
		}
	}
	
	public Enumeration<String> getKeys() {
		return params.keys();
	}

	public boolean isFullNameOnPath( String fullname ) {
		return fullname.startsWith(path);
	}

	public boolean existsFullNameGlobal( String fullname ) {
		return params.containsKey(fullname);
	}
	
	
}
