/*
 * Keeps string parameters as rows of TN_PRM, with the key in xx and the value in valstr. They are
 * read and written one key at a time, or as a TngPrmTree whose full-path keys share a prefix.
 * Writes use one MERGE from prepareToSave, bound by savePrepared. Tree saves may then delete stale
 * rows and commit once.
 */
package library;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;

public class TngPrmSql {
	
	public static String load( TngConnection connection, String key ) throws Exception {
		
		PreparedStatement st = null;
		try {		
			st = connection.prepareStatement("SELECT valstr FROM TN_PRM WHERE xx=?");		
			st.setString(1,key);		
			ResultSet rs = connection.executeQuery(st);						
			// A missing key gives null, as does a row whose valstr is null.
			if (!rs.next()) {
				return null; 
			}
			return rs.getString(1);
		}
		finally {
			connection.close( st );
		}
	}

	public static void save( TngConnection connection, String key, String value ) throws Exception {
		
		PreparedStatement st=null;
		try {
			st = prepareToSave(connection);
			savePrepared(connection,st,key,value);
		}
		finally {
			connection.close(st);
		}
		
	}
	
	public static PreparedStatement prepareToSave( TngConnection connection ) throws Exception {
		
		StringBuffer sql = new StringBuffer(512);
		sql.append( "MERGE INTO TN_PRM USING DUAL ON (TN_PRM.xx=?)\n" );
		// The NVL sentinel makes null equal null, so an unchanged value skips the update and
		// leaves xuo, xud and the xc counter untouched.
		sql.append( "WHEN MATCHED THEN UPDATE SET valstr=?,xuo=USER,xud=SYSDATE,xc=xc+1 WHERE NVL(valstr,' #NULL# ')<>NVL(?,' #NULL# ')\n" );
		sql.append( "WHEN NOT MATCHED THEN INSERT(xx,valstr,xio,xid,xc) VALUES(?,?,USER,SYSDATE,1)" );
		return connection.prepareStatement( sql.toString() );
	}
	
	/**
	 * Binds the five placeholders in order: the key for the ON match, the value to set, the value
	 * to compare, then the key and value for the insert. The statement can be reused for many
	 * keys.
	 */
	public static void savePrepared( TngConnection connection, PreparedStatement st, String key, String value ) throws Exception {
		st.setString(1,key);
		st.setString(2,value);
		st.setString(3,value);
		st.setString(4,key);
		st.setString(5,value);
		connection.executeUpdate(st);
	}
	
	
	
	
	public static void load( TngConnection con, TngPrmTree tree ) throws Exception {
		
		Statement st = null;
		try {		
			// Clearing first and then reading only rows under the tree's path replaces that part
			// of the map. A null valstr is stored as empty text.
			tree.clear();				
			st = con.execStatement(
				"SELECT xx,valstr FROM tn_prm WHERE " +
				Filter.startsWith("xx",tree.getPath()) +
				" ORDER BY xx"  	
			);
			ResultSet rs = st.getResultSet();
			while (rs.next()) {					
				String key = rs.getString(1);
				String value = rs.getString(2);
				tree.setFullNameValue( key, value );				
			}
		}
		finally {
			con.close( st );
		}		
	}

	public static void saveWithCommit( TngConnection con, TngPrmTree tree, boolean deleteUnused ) throws Exception {
		
		boolean rollback = false;
		PreparedStatement st = null;
		try {	
			st = prepareToSave(con);
			Enumeration<String> e = tree.getKeys();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				// getKeys spans the whole shared map, so keys outside this tree's path are
				// skipped.
				if (!tree.isFullNameOnPath(key)) {
					continue;
				}
				String value = tree.getFullNameValue(key);
				savePrepared(con,st,key,value);
				// Set after the first write so that a later failure rolls back what was already
				// merged. It is cleared only just before commit.
				rollback = true;
			}		
			
			con.close(st); st=null;
			
			if (deleteUnused) {
				deleteUnused( con, tree );
			}
			rollback = false;
			con.commit();		
		}
		finally {
			if (rollback) con.rollback();
			con.close( st );
		}		
	}
	
	private static void deleteUnused( TngConnection con, TngPrmTree tree ) throws Exception {

		Statement st = null;
		PreparedStatement stDelete = null;
		try {	
			
			stDelete = con.prepareStatement("DELETE FROM tn_prm WHERE xx=?");
						
			st = con.execStatement(
				"SELECT xx FROM tn_prm WHERE " +
				Filter.startsWith("xx",tree.getPath())
			);
			ResultSet rs = st.getResultSet();
			while (rs.next()) {					
				String key = rs.getString(1);
				// The check is against the whole shared map, not only this tree's path. There is
				// no commit here; the caller commits.
				if (!tree.existsFullNameGlobal(key)) {
					stDelete.setString(1,key);
					con.executeUpdate(stDelete);
				}
			}
		}
		finally {
			con.close( stDelete );
			con.close( st );
		}		
	}
}
