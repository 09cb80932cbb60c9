/*
 * Carries the SQL text behind a failure alongside the message or cause. toString appends that text
 * on its own line, and isUniqueViolation inspects the wrapped SQLException.
 */
package library;

import java.sql.SQLException;

public class TngSqlException extends TngException {
	
	private String sql;

	public TngSqlException(String message, String sql) {
		super(message);
		this.sql = sql;
	}

	public TngSqlException(Throwable e, String sql) {
		super( Nat.x("Do\u0161lo k SQL chybe"), e );
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}
	
	public boolean isUniqueViolation() {
		Throwable cause = getCause();
		// Only the direct cause is checked, so a SQLException nested deeper is not found.
		if (cause instanceof SQLException) {
			SQLException sqlEx = (SQLException)cause;
			// 1 is Oracle ORA-00001; 23505 is the same violation on the H2 stand-in.
			return sqlEx.getErrorCode()==1 || sqlEx.getErrorCode()==23505;
		}
		return false;
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		if (sql!=null) {
			result += "\n" + sql;
		}
		return result;
	}

}
