// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.debug.Level (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.debug;

/** Logging level. */
public class Level
{
    public static final Level ALL = new Level();
    public static final Level DEBUG = new Level();
}
