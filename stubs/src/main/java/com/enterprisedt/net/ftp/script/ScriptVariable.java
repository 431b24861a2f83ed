// Stand-in for EnterpriseDT edtFTPj/PRO's com.enterprisedt.net.ftp.script.ScriptVariable (not available from any registry); only the members this project's files use.
package com.enterprisedt.net.ftp.script;

/** A named variable of the script engine. */
public class ScriptVariable
{
    private final String value;

    public ScriptVariable(String name, String value)
    {
        this.value = value;
    }

    public String getValue() { return value; }
}
