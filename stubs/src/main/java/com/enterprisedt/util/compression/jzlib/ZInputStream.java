// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.compression.jzlib.ZInputStream (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.compression.jzlib;

import java.io.FilterInputStream;
import java.io.InputStream;

/** Decompressing (MODE Z) input stream; the stand-in passes the data through as it is. */
public class ZInputStream extends FilterInputStream
{
    public ZInputStream(InputStream in)
    {
        super(in);
    }
}
