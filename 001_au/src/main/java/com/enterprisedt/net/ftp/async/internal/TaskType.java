/*
 * Fixed set of task kinds. Each is a singleton holding a numeric code and a display name, and
 * tasks use that name in their toString output. The constructor is private, so these constants are
 * the only instances. equals compares only the numeric code. Because each code appears once, this
 * gives the same answer as comparing identity, which keeps it consistent with the inherited
 * identity hashCode.
 */
package com.enterprisedt.net.ftp.async.internal;

/**
 * Class that represents the available task types
 */
public class TaskType {

    /**
     * Only LOCAL_TASK is public; the other constants are package-private, so code outside this
     * package can name only that one.
     */
    static final TaskType CONNECT              = new TaskType(0, "Connect");
    static final TaskType DISCONNECT           = new TaskType(1, "Disconnect");
    /**
     * Byte-array, file and stream uploads all share UPLOAD, so the type alone does not tell them
     * apart; their toString formats do.
     */
    static final TaskType UPLOAD               = new TaskType(2, "Upload");
    static final TaskType DOWNLOAD             = new TaskType(3, "Download");
    static final TaskType CHANGE_DIRECTORY     = new TaskType(4, "ChangeDirectory");
    static final TaskType LIST_DIRECTORY       = new TaskType(5, "ListDirectory");
    static final TaskType SIZE                 = new TaskType(6, "Size");
    static final TaskType MODIFIED_TIME        = new TaskType(7, "ModifiedTime");
    static final TaskType DELETE               = new TaskType(8, "Delete");
    static final TaskType RENAME               = new TaskType(9, "Rename");
    static final TaskType EXISTS               = new TaskType(10, "Exists");
    public static final TaskType LOCAL_TASK    = new TaskType(11, "Local");
    static final TaskType CREATE_DIRECTORY     = new TaskType(12, "CreateDirectory");
    static final TaskType EXECUTE_COMMAND      = new TaskType(13, "ExecuteCommand");
    static final TaskType UPLOAD_MULTIPLE      = new TaskType(14, "UploadMultiple");
    static final TaskType DOWNLOAD_MULTIPLE    = new TaskType(15, "DownloadMultiple");
    static final TaskType DELETE_MULTIPLE      = new TaskType(16, "DeleteMultiple");
    static final TaskType GET_SYSTEM_TYPE      = new TaskType(17, "GetSystemType");
    static final TaskType SET_PERMISSIONS_TYPE = new TaskType(18, "SetPermissionsType");
    
    private int type;
    
    String name;

    //
    // ctor
    //
    private TaskType(int type, String name){
        this.type = type;
        this.name = name;
    }
    
    //
    // accessors
    //
    public int getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj){
        if ( this == obj )
            return true;
        // The getClass test rejects any other class outright, so a TaskType never equals an object
        // of another type, even one with the same number.
        if ( (obj == null)  || (obj.getClass() != this.getClass()) )
            return false;
        // object must be a TaskType at this point
        TaskType test = (TaskType)obj;
        return 
        (this.type == test.type);            
    }

}
