/*
 * Holds database connection, format and pool settings loaded by XStream from a Database element.
 * setDefaultValues fills in any missing settings. The constructor runs it, and readResolve runs it
 * again after unmarshalling, because XStream can build the object without the constructor and
 * leave fields null.
 */
package au.com.dranedex.Util;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.ObjectStreamException;

//
//  dataBase element property
//
@XStreamAlias("Database")
public class DatabaseConfig {
	public String User;
	public String Password;
	public Boolean PasswordEncrypted;
	public String Driver;
	public String URL;
	public String DbHandler;
	public String DbDateFormat;
	public String DbTimestampFormat;
	public String JavaDateFormat = "yyyy/MM/dd HH:mm:ss";
	public String JavaTimestampFormat = "yyyy/MM/dd HH:mm:ss.SSS";
	public String InsertMode = "safe";
	public String DbProps;
	public String DbConnInitSQL;
	/**
	 * No default is set for this, so it may stay null.
	 */
	public String DbTablespacesToReport[];
	/**
	 * Pool timings are in seconds, and DbConnectionPool multiplies them by 1000 for the pool's
	 * millisecond settings.
	 */
	public Integer DbPoolMaxWaitForConnectionSecs;
	public Integer DbPoolMinEvictableIdleTimeSecs;
	public Integer DbPoolMinConnections;
	public Integer DbPoolMaxConnections;
	public Integer DbPoolTimeBetweenEvictionRunsSecs;

	public DatabaseConfig() {
		super();
		setDefaultValues();
	}

	/**
	 * Only nulls are replaced, so configured values survive: an absent DbPoolMaxConnections
	 * becomes 15, while 40 from the file stays 40.
	 */
	private void setDefaultValues() {
		//  set defaults if missing
		if (this.PasswordEncrypted == null)
			this.PasswordEncrypted = true;
		if (this.JavaDateFormat == null)
			this.JavaDateFormat = "yyyy/MM/dd HH:mm:ss";
		if (this.JavaTimestampFormat == null)
			this.JavaTimestampFormat = "yyyy/MM/dd HH:mm:ss.SSS";
		if (this.InsertMode == null)
			this.InsertMode = "safe";
		if (this.DbPoolMaxWaitForConnectionSecs == null)
			this.DbPoolMaxWaitForConnectionSecs = 60;
		if (this.DbPoolMinEvictableIdleTimeSecs == null)
			this.DbPoolMinEvictableIdleTimeSecs = 1800;
		if (this.DbPoolMinConnections == null)
			this.DbPoolMinConnections = 3;
		if (this.DbPoolMaxConnections == null)
			this.DbPoolMaxConnections = 15;
		if (this.DbPoolTimeBetweenEvictionRunsSecs == null)
			this.DbPoolTimeBetweenEvictionRunsSecs = 120;
	}

	protected Object readResolve() throws ObjectStreamException {
		setDefaultValues();
		return this;
	} // readResolve  	
}
