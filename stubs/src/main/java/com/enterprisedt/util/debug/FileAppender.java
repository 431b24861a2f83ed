// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.debug.FileAppender (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.debug;

import java.io.IOException;

/** Log appender writing to a file; the stand-in writes nothing. */
public class FileAppender
{
    public FileAppender(String file) throws IOException
    {
    }
}
