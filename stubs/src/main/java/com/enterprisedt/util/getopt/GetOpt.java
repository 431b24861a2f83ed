// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.util.getopt.GetOpt (not available from any registry); only the members this project's files use.
package com.enterprisedt.util.getopt;

/** Command-line option parser; the stand-in finds no options. */
public class GetOpt
{
    public GetOpt(String program, String[] args, String options) { }
    public GetOpt(String program, String[] args, int start, String options) { }

    /** @return the next option character, -1 when there are no more */
    public int getopt() { return -1; }
    public String getOptArg() { return null; }
    public String getErrorMessages() { return ""; }
}
