/*
 * Names the two transfer directions. The private constructor limits instances to the UPLOAD and
 * DOWNLOAD constants, whose toString returns their label.
 */
package com.enterprisedt.net.ftp;

public class TransferDirection
{
    private String direction;
    
    public static final TransferDirection UPLOAD = 
        new TransferDirection("Upload");
    public static final TransferDirection DOWNLOAD = 
        new TransferDirection("Download");
    
    private TransferDirection(String direction)
    {
        this.direction = direction;
    }
    
    @Override
    public String toString() 
    {
        return direction;
    }
}
