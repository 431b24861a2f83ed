// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.CRC32 (not available from any registry); only the members this project's files use.
package com.enterprisedt.util;

import java.io.IOException;

/** CRC-32 of a local file or a block of data. */
public class CRC32
{
    public int calculateCRC(String localFile) throws IOException { return 0; }
    public int calculateCRC(byte[] data) { return 0; }
}
