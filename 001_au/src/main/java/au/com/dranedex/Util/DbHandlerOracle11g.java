/*
 * Reuses the Oracle dialect unchanged, except that getPreferExistsStatement reports false.
 */
package au.com.dranedex.Util;

public class DbHandlerOracle11g extends DbHandlerOracle {
	
	public DbHandlerOracle11g(DatabaseConfig map, String defSchemaName, String defTableSchema) throws ApplicationException {
		super(map, defSchemaName, defTableSchema);
	}
	
	@Override
	public boolean getPreferExistsStatement() {
		return false;
	}
	

}
