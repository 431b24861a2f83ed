// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.compression.jzlib.ZOutputStream (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.compression.jzlib;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/** Compressing (MODE Z) output stream; the stand-in passes the data through as it is. */
public class ZOutputStream extends FilterOutputStream
{
    public ZOutputStream(OutputStream out, int level)
    {
        super(out);
    }
}
