/*
 * Accepts a name inside a folder only when that entry is a directory; the File for the check is
 * built through SecurityCalls.
 */
package com.lanvebex.portallauncher.webstarter.util;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;
import java.io.FilenameFilter;

public class DirectoryFilter
    implements java.io.FilenameFilter
{
    public boolean accept(File filep_File, String sp_Path)
    {
        return SecurityCalls.getInstance().newFile(filep_File, sp_Path).isDirectory();
    }
}
