package library;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pripojenie do databazy (JDBC) zadane cez host/service/schema/user/password.
 * <p>
 * Stand-in: databazovy server Oracle nahradza H2 v rezime Oracle (MODE=Oracle). Host a service sa
 * mapuju na H2 URL takto:
 * <ul>
 * <li>host zacina "jdbc:" - host je cela JDBC URL, service sa nepouzije;</li>
 * <li>host "mem" - databaza v pamati: jdbc:h2:mem:&lt;service&gt;;MODE=Oracle;DB_CLOSE_DELAY=-1
 * (zije, kym bezi program);</li>
 * <li>host prazdny alebo "localhost" (DEF_HOST) - subor databazy &lt;priecinok&gt;/&lt;service&gt;.mv.db:
 * jdbc:h2:file:&lt;priecinok&gt;/&lt;service&gt;;MODE=Oracle;IFEXISTS=TRUE, priecinok je systemova
 * vlastnost "kasa.db.dir", inak "db" v pracovnom priecinku; predvolene (DEF_HOST, DEF_SERVICE) je to
 * db/kasa.mv.db;</li>
 * <li>iny host - H2 server na tom pocitaci: jdbc:h2:tcp://&lt;host&gt;/&lt;service&gt;;MODE=Oracle;IFEXISTS=TRUE.</li>
 * </ul>
 * Subor ani server nevytvoria chybajucu databazu (IFEXISTS): pripojenie k nej je chyba. Novu
 * lokalnu databazu vytvori skript schemy src/main/resources/sql/eko.sql (README).
 * User a password su prihlasenie do databazy. Ak schema nie je prazdna a v databaze existuje,
 * nastavi sa po pripojeni ako aktualna (SET SCHEMA), inak sa pracuje v predvolenej scheme
 * pouzivatela. Chyby SQL sa hlasia ako TngSqlException s textom prikazu.
 */
public class TngConnection {

	public static final String DEF_HOST = "localhost";
	public static final String DEF_SERVICE = "kasa";

	private static final String H2_MODE = ";MODE=Oracle";
	private static final String H2_IFEXISTS = ";IFEXISTS=TRUE";

	/**
	 * H2 nepozna Oracle "ON COMMIT PRESERVE ROWS" docasnych tabuliek, riadky vsak zachovava aj bez
	 * neho; preto sa pred vykonanim vynecha.
	 */
	private static final Pattern H2_PRESERVE_ROWS =
		Pattern.compile("\\s+ON\\s+COMMIT\\s+PRESERVE\\s+ROWS\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * Relacie Oracle mali format datumu DD.MM.YYYY, takze text '17.12.2026' v SQL (TngUtilities.dateToStr
	 * v apostrofoch, napr. Filter.sqlDateValue) bol datum. H2 cita datum len v tvare yyyy-mm-dd, preto
	 * sa taky literal pred vykonanim zmeni na DATE '2026-12-17'.
	 */
	private static final Pattern H2_DATE_LITERAL =
		Pattern.compile("'(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})'");

	/**
	 * Oracle agregat "MAX(x) KEEP (DENSE_RANK FIRST ORDER BY o)" (hodnota z prvych riadkov podla o)
	 * H2 nepozna; pise sa ako prvy prvok ARRAY_AGG(x ORDER BY o, x DESC), pri MIN s x ASC.
	 */
	private static final Pattern H2_KEEP_FIRST =
		Pattern.compile("\\b(MAX|MIN)\\s*\\(([^()]*)\\)\\s*KEEP\\s*\\(\\s*DENSE_RANK\\s+FIRST\\s+ORDER\\s+BY\\s", Pattern.CASE_INSENSITIVE);

	private static String toH2KeepFirst(String sql) {
		Matcher m = H2_KEEP_FIRST.matcher(sql);
		if (!m.find()) {
			return sql;
		}
		// koniec zatvorky KEEP( ... ), ORDER BY moze obsahovat dalsie zatvorky
		int depth = 1, end = m.end();
		for (; end<sql.length() && depth>0; end++) {
			char c = sql.charAt(end);
			if (c=='(') depth++;
			else if (c==')') depth--;
		}
		String order = sql.substring(m.end(), end-1);
		String desc = m.group(1).equalsIgnoreCase("MAX") ? " DESC" : " ASC";
		return sql.substring(0, m.start()) + "ARRAY_AGG(" + m.group(2) + " ORDER BY " + order + ", " + m.group(2) + desc + ")[1]"
			+ toH2KeepFirst(sql.substring(end));
	}

	/**
	 * Oracle "T1 A FULL JOIN T2 B ON B.k2=A.k1": H2 nepozna FULL JOIN, preto sa spoja oba zoznamy
	 * klucov a k nim obe tabulky cez LEFT JOIN (kluc bez NULL, ako xx). T2 moze byt aj poddotaz v zatvorkach
	 * (s jednou urovnou vnorenych zatvoriek, napr. filter s EXISTS(...)).
	 */
	private static final Pattern H2_FULL_JOIN = Pattern.compile(
		"\\bFROM\\s+(\\S+)\\s+(\\w+)\\s+FULL\\s+(?:OUTER\\s+)?JOIN\\s+(\\((?:[^()]|\\([^()]*\\))*\\)|\\S+)\\s+(\\w+)\\s+ON\\s+(\\w+)\\.(\\w+)\\s*=\\s*(\\w+)\\.(\\w+)",
		Pattern.CASE_INSENSITIVE);

	/**
	 * Rozdiel datumov je v Oracle pocet dni, v H2 interval: "x-(DATE '...')" a "TRUNC(x)-TRUNC(y)"
	 * sa pocitaju cez DATEDIFF.
	 */
	private static final Pattern H2_MINUS_DATE =
		Pattern.compile("([\\w.]+)-\\(DATE '([^']*)'\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern H2_MINUS_TRUNC =
		Pattern.compile("TRUNC\\(([\\w.]+)\\)\\s*-\\s*TRUNC\\(([\\w.]+)\\)", Pattern.CASE_INSENSITIVE);

	/**
	 * Datum parametra plus dni "(?+1)": H2 bez typu parametra cita ? ako cislo.
	 */
	private static final Pattern H2_PARAM_PLUS_DAYS = Pattern.compile("\\(\\?\\s*\\+\\s*(\\d+)\\)");

	private static String toH2FullJoin(String sql) {
		Matcher m = H2_FULL_JOIN.matcher(sql);
		if (!m.find()) {
			return sql;
		}
		String keyA = m.group(5).equalsIgnoreCase(m.group(2)) ? m.group(6) : m.group(8);
		String keyB = m.group(5).equalsIgnoreCase(m.group(2)) ? m.group(8) : m.group(6);
		String join = "FROM (SELECT " + keyA + " FULLJOIN_KEY FROM " + m.group(1) + " UNION SELECT " + keyB + " FROM " + m.group(3) + ") FULLJOIN_"
			+ " LEFT JOIN " + m.group(1) + " " + m.group(2) + " ON " + m.group(2) + "." + keyA + "=FULLJOIN_.FULLJOIN_KEY"
			+ " LEFT JOIN " + m.group(3) + " " + m.group(4) + " ON " + m.group(4) + "." + keyB + "=FULLJOIN_.FULLJOIN_KEY";
		return sql.substring(0, m.start()) + join + sql.substring(m.end());
	}

	private static String toH2(String sql) {
		if (sql==null) {
			return null;
		}
		String h = toH2KeepFirst(H2_PRESERVE_ROWS.matcher(sql).replaceAll(""));
		h = toH2FullJoin(h);
		h = H2_MINUS_DATE.matcher(h).replaceAll("(DATEDIFF('SECOND',DATE '$2',$1)/86400.0)");
		h = H2_MINUS_TRUNC.matcher(h).replaceAll("CAST(DATEDIFF('DAY',TRUNC($2),TRUNC($1)) AS NUMBER)");
		h = H2_PARAM_PLUS_DAYS.matcher(h).replaceAll("(CAST(? AS TIMESTAMP)+$1)");
		Matcher m = H2_DATE_LITERAL.matcher(h);
		if (!m.find()) {
			return h;
		}
		StringBuilder sb = new StringBuilder(h.length()+16);
		do {
			m.appendReplacement(sb, String.format("DATE '%s-%02d-%02d'", m.group(3),
				Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1))));
		}
		while (m.find());
		m.appendTail(sb);
		return sb.toString();
	}

	private String host = DEF_HOST;
	private String service = DEF_SERVICE;
	private String schema = "";
	private String user = "";
	private String password = "";
	private boolean autoCommit = true;

	private Connection connection;
	/** Schema nastavena po pripojeni, alebo null. */
	private String currentSchema;

	/** SQL text pripravenych prikazov, pre hlasenie chyby pri ich vykonani. */
	private final Map<Statement,String> preparedSql = Collections.synchronizedMap(new WeakHashMap<>());

	//------------------------------------------------------------------------------------------
	// nastavenia

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Plati aj pre neskorsie connect(); na otvorenom pripojeni sa nastavi hned.
	 */
	public void setAutoCommit(boolean autoCommit) throws Exception {
		this.autoCommit = autoCommit;
		if (isConnected()) {
			try {
				connection.setAutoCommit(autoCommit);
			}
			catch (SQLException e) {
				throw new TngSqlException(e, null);
			}
		}
	}

	/**
	 * JDBC URL pre host a service podla mapovania v popise triedy.
	 */
	private String getUrl() {
		String h = TngUtilities.nullToEmpty(host).trim();
		String s = TngUtilities.nullToEmpty(service).trim();
		if (h.regionMatches(true, 0, "jdbc:", 0, 5)) {
			return h;
		}
		if (h.equalsIgnoreCase("mem")) {
			return "jdbc:h2:mem:" + s + H2_MODE + ";DB_CLOSE_DELAY=-1";
		}
		if (h.length()==0 || h.equalsIgnoreCase(DEF_HOST)) {
			String dir = System.getProperty("kasa.db.dir", "db");
			return "jdbc:h2:file:" + new java.io.File(dir, s).getAbsolutePath() + H2_MODE + H2_IFEXISTS;
		}
		return "jdbc:h2:tcp://" + h + "/" + s + H2_MODE + H2_IFEXISTS;
	}

	//------------------------------------------------------------------------------------------
	// pripojenie

	/**
	 * Otvori pripojenie; uz otvorene pripojenie sa najprv zavrie.
	 */
	public void connect() throws Exception {
		closeSilent();
		String url = getUrl();
		Connection c;
		try {
			c = DriverManager.getConnection(url, TngUtilities.nullToEmpty(user), TngUtilities.nullToEmpty(password));
		}
		catch (SQLException e) {
			throw new TngException(Nat.x("Nie je možné pripojiť sa do databázy %1 ako %2", url, user), e);
		}
		try {
			c.setAutoCommit(autoCommit);
			currentSchema = null;
			if (!TngUtilities.isEmpty(schema) && existsSchema(c, schema)) {
				try (Statement st = c.createStatement()) {
					st.execute("SET SCHEMA " + schema.toUpperCase());
				}
				currentSchema = schema.toUpperCase();
			}
		}
		catch (SQLException e) {
			TngUtilities.closeSafe(c);
			throw new TngSqlException(e, null);
		}
		connection = c;
	}

	private static boolean existsSchema(Connection c, String schema) throws SQLException {
		try (PreparedStatement st = c.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME=?")) {
			st.setString(1, schema.toUpperCase());
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() && rs.getInt(1)>0;
			}
		}
	}

	public boolean isConnected() {
		try {
			return connection!=null && !connection.isClosed();
		}
		catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Zavrie pripojenie; chyba sa zapise do logu chyb.
	 */
	public void close() {
		Connection c = connection;
		connection = null;
		TngUtilities.closeSafe(c);
	}

	/**
	 * Zavrie pripojenie bez hlasenia chyby.
	 */
	public void closeSilent() {
		Connection c = connection;
		connection = null;
		if (c==null) {
			return;
		}
		try {
			c.close();
		}
		catch (SQLException e) {
			// zamerne ticho
		}
	}

	/**
	 * JDBC pripojenie; neotvorene pripojenie je chyba.
	 */
	private Connection getConnection() throws Exception {
		if (!isConnected()) {
			throw new TngException(Nat.x("Databáza %1 nie je pripojená", getUrl()));
		}
		return connection;
	}

	/**
	 * Meno tabulky so schemou nastavenou po pripojeni, napr. "EKO.pckasadokh"; bez schemy meno
	 * tabulky.
	 */
	public String schemaTable(String table) {
		return currentSchema==null ? table : currentSchema + "." + table;
	}

	/**
	 * Oracle tu zapisal modul a akciu relacie (DBMS_APPLICATION_INFO); H2 take udaje nema, tak sa
	 * nikam nezapisu.
	 */
	public void setSessionName(String module, String action) {
	}

	/**
	 * Informacia o relacii (napr. prihlaseny pokladnik), pozri setSessionName.
	 */
	public void setSessionInfo(String info) {
	}

	public void commit() throws Exception {
		try {
			getConnection().commit();
		}
		catch (SQLException e) {
			throw new TngSqlException(e, "COMMIT");
		}
	}

	/**
	 * Volana aj v osetreni inej chyby, preto chybu rollbacku len zapise do logu.
	 */
	public void rollback() {
		try {
			getConnection().rollback();
		}
		catch (Exception e) {
			TngUtilities.exceptionLog(e);
		}
	}

	//------------------------------------------------------------------------------------------
	// prikazy

	public PreparedStatement prepareStatement(String sql) throws Exception {
		try {
			PreparedStatement st = getConnection().prepareStatement(toH2(sql));
			preparedSql.put(st, sql);
			return st;
		}
		catch (SQLException e) {
			throw new TngSqlException(e, sql);
		}
	}

	public ResultSet executeQuery(PreparedStatement st) throws Exception {
		try {
			return st.executeQuery();
		}
		catch (SQLException e) {
			throw new TngSqlException(e, preparedSql.get(st));
		}
	}

	public int executeUpdate(PreparedStatement st) throws Exception {
		try {
			return st.executeUpdate();
		}
		catch (SQLException e) {
			throw new TngSqlException(e, preparedSql.get(st));
		}
	}

	/**
	 * Vykona prikaz; vysledok SELECT je v st.getResultSet(). Volajuci prikaz zavrie cez close(st).
	 */
	public Statement execStatement(String sql) throws Exception {
		Statement st = null;
		try {
			st = getConnection().createStatement();
			st.execute(toH2(sql));
			return st;
		}
		catch (SQLException e) {
			close(st);
			throw new TngSqlException(e, sql);
		}
	}

	/**
	 * Zavrie predchadzajuci prikaz (ak je) a vykona novy, aby jedna premenna stacila na viac
	 * dotazov za sebou.
	 */
	public Statement execStatement(Statement previous, String sql) throws Exception {
		close(previous);
		return execStatement(sql);
	}

	/**
	 * Vykona prikaz bez vysledku (DML, DDL); vrati pocet zmenenych riadkov.
	 */
	public int exec(String sql) throws Exception {
		try (Statement st = getConnection().createStatement()) {
			st.execute(toH2(sql));
			return Math.max(st.getUpdateCount(), 0);
		}
		catch (SQLException e) {
			throw new TngSqlException(e, sql);
		}
	}

	/**
	 * Prvy stlpec prveho riadku, alebo null ak dotaz nevrati riadok.
	 */
	public Object queryObject(String sql) throws Exception {
		Object[] row = queryObjects(sql);
		return row==null ? null : row[0];
	}

	/**
	 * Vsetky stlpce prveho riadku, alebo null ak dotaz nevrati riadok.
	 */
	public Object[] queryObjects(String sql) throws Exception {
		Statement st = null;
		try {
			st = execStatement(sql);
			ResultSet rs = st.getResultSet();
			if (!rs.next()) {
				return null;
			}
			Object[] row = new Object[rs.getMetaData().getColumnCount()];
			for (int i=0; i<row.length; i++) {
				row[i] = rs.getObject(i+1);
				// Oracle vracia kazde cislo (aj COUNT(*)) ako NUMBER, teda BigDecimal; H2 celociselne typy
				if (row[i] instanceof Long || row[i] instanceof Integer) {
					row[i] = java.math.BigDecimal.valueOf(((Number)row[i]).longValue());
				}
			}
			return row;
		}
		catch (SQLException e) {
			throw new TngSqlException(e, sql);
		}
		finally {
			close(st);
		}
	}

	/**
	 * Cele cislo z prveho stlpca prveho riadku; ziadny riadok alebo NULL da 0 (napr. MAX prazdnej
	 * tabulky).
	 */
	public int queryInt(String sql) throws Exception {
		Object o = queryObject(sql);
		if (o==null) {
			return 0;
		}
		if (o instanceof Number) {
			return ((Number)o).intValue();
		}
		return Integer.parseInt(o.toString().trim());
	}

	/**
	 * Prida do zoznamu texty prveho stlpca vsetkych riadkov dotazu.
	 */
	public void addQueryRows(Vector<String> rows, String sql) throws Exception {
		Statement st = null;
		try {
			st = execStatement(sql);
			ResultSet rs = st.getResultSet();
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		catch (SQLException e) {
			throw new TngSqlException(e, sql);
		}
		finally {
			close(st);
		}
	}

	/**
	 * Zavrie prikaz; null sa ignoruje, chyba sa len zapise do logu chyb.
	 */
	public void close(Statement st) {
		if (st==null) {
			return;
		}
		preparedSql.remove(st);
		TngUtilities.closeSafe(st);
	}

	//------------------------------------------------------------------------------------------
	// pomocne

	/**
	 * Novy jedinecny kluc zaznamu (stlpec xx): 32 velkych hexadecimalnych znakov, ako SYS_GUID.
	 */
	public static String getNewXx() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/**
	 * Datum bez casu pre PreparedStatement.setDate; null ostava null.
	 */
	public static java.sql.Date getSqlDateOnly(Date date) {
		if (date==null) {
			return null;
		}
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return new java.sql.Date(c.getTimeInMillis());
	}

	/**
	 * Datum a cas pre PreparedStatement.setTimestamp; null ostava null.
	 */
	public static java.sql.Timestamp getSqlDateTime(Date date) {
		return date==null ? null : new java.sql.Timestamp(date.getTime());
	}
}
