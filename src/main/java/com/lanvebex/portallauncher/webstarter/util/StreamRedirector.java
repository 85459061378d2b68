/*
 * Copies a child process stream to an output stream in its own thread. It also watches the copied
 * bytes for the text "endend", which doExecuteCommand treats as a sign that the process has ended.
 */
package com.lanvebex.portallauncher.webstarter.util;

import java.io.InputStream;
import java.io.OutputStream;

class StreamRedirector extends Thread
{
    InputStream is;
    OutputStream os;
    byte[] buffer = new byte[32];
    volatile boolean isFinished;

    public StreamRedirector(InputStream is, OutputStream os, String name)
    {
        super(name);
        isFinished =  false;
        this.is = is;
        this.os = os;
    }

    public boolean isFinished() { return isFinished; }
    
    public void run()
    {
        try
        {
            int read;
            // the end of the former reads, where the marker may begin
            String tail = "";
            
            while ( (read = is.read(buffer)) > 0 )
            {
                os.write(buffer, 0, read);

                tail += new String(buffer, 0, read);
                if (tail.indexOf("endend") >= 0 )
                    isFinished = true;
                // Keeps the last 5 characters so a 6-character marker split across reads is still
                // found; for example, "enden" kept from one read plus "d" from the next matches.
                tail = tail.substring(Math.max(0, tail.length() - 5));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
