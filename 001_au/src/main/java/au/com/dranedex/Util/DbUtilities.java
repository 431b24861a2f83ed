package au.com.dranedex.Util;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbUtilities {
	
	private static Logger logger = LoggerFactory.getLogger(DbUtilities.class);

	/**
	 * Exports a tabular format dataset
	 * @param extraCols - Values written after the record type on every line.
	 * @param dateFormat - The format to use to output date/time values.
	 * @param table - The table to export.
	 * @param where - The where condition, if any.
	 * @param orderBy - The DB fields by which to order.
	 * @param outWriter - The stream on which to write the output.
	 * @return The number of rows written, including the header row.
	 * @throws ApplicationException
	 */
	public static int tableExport(Connection dbConn, List<String> extraCols, String dateFormat, String table, String where, String orderBy, PrintWriter outWriter) throws ApplicationException {
		String sql = null;
		Statement stmt = null;
		ResultSet rset = null;
		CsvWriter csvout = null;
		int rowsOut = 0;

		try {
			sql = "select * from " + table;

			if (Util.isBlank(where) == false) {
				sql += " where " + where;
			}

			if (Util.isBlank(orderBy) == false) {
				sql += " order by " + orderBy;
			}
			
			stmt = dbConn.createStatement();			
			rset = stmt.executeQuery(sql);
			
			csvout = new CsvWriter(outWriter);	
			
			// Output the column header row.
			ResultSetMetaData rsetMetaData = rset.getMetaData();
			csvout.put("I");
			for (String extraCol : extraCols) {
				csvout.put(extraCol);
			}
			for (int col = 1; col <= rsetMetaData.getColumnCount(); col++) {
				csvout.put(rsetMetaData.getColumnName(col));	
			}
			csvout.nl();
			rowsOut++;
			
			// Now output the rows
			while (rset.next()) {
				csvout.put("D");
				for (String extraCol : extraCols) {
					csvout.put(extraCol);
				}
				
				for (int col = 1; col <= rsetMetaData.getColumnCount(); col++) {	
					if ((rsetMetaData.getColumnType(col) == Types.DATE) || 
							(rsetMetaData.getColumnType(col) == Types.TIME) || 
							(rsetMetaData.getColumnType(col) == Types.TIMESTAMP)
					) {
						csvout.put(Util.dateToStr(rset.getTimestamp(col), dateFormat));
					}
					else {
						csvout.put(rset.getString(col));
					}
				}
				
				csvout.nl();
				rowsOut++;
			}
			csvout.flush();
			rset.close();
			stmt.close();
		}
		catch (Exception e) {
			if (rset != null) {
				try { 
					rset.close();
				}
				catch (Exception exc) {
					// Do nothing
				}
			}
			if (stmt != null) {
				try { 
					stmt.close();
				}
				catch (Exception exc) {
					// Do nothing
				}
			}
			if (csvout != null) {
				try { 
					csvout.close();
				}
				catch (Exception exc) {
					// Do nothing
				}
			}
			Util_Logger.error(logger, "Error exporting " + table + ": " + e.getMessage(), e);
		}

		return rowsOut;
	}

	/**
	 * Exports a tabular format dataset
	 * @param orderBy The comma delimited list of fields by which to order.
	 * @param outWriter The stream on which to write the output.
	 * @throws ApplicationException
	 */
	public static int tableExport(Connection dbConn, String table, String orderBy, PrintWriter outWriter) throws ApplicationException {
		return tableExport(dbConn, table, null, orderBy, outWriter);
	}
	
	/**
	 * Exports a tabular format dataset
	 * @param where The where condition, if any.
	 * @param orderBy The comma delimited list of fields by which to order.
	 * @param outWriter The stream on which to write the output.
	 * @throws ApplicationException
	 */
	public static int tableExport(Connection dbConn, String table, String where, String orderBy, PrintWriter outWriter) throws ApplicationException {
		List<String> extraCols = new ArrayList<String>();
		extraCols.add("");
		extraCols.add(table);
		return tableExport(dbConn, extraCols, "dd/MM/yyyy HH:mm:ss", table, where, orderBy, outWriter);
	}
}
