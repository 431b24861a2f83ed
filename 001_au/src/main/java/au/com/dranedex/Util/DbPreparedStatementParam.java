/*
 * Pairs a column's placeholder SQL text with the parameter type used when binding its value.
 */
package au.com.dranedex.Util;

public class DbPreparedStatementParam	{

	private String SQL;
	private int ParamType;

	public DbPreparedStatementParam(String SQL, int ParamType) {
		this.SQL = SQL;
		this.ParamType = ParamType;
	}

	public String getSQL() {
		return SQL;
	}

	public int getParamType() {
		return ParamType;
	}

}
