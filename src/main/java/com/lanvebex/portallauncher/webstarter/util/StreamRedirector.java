package com.lanvebex.portallauncher.webstarter.util;

import java.io.InputStream;
import java.io.OutputStream;

class StreamRedirector extends Thread
{
    InputStream is;
    OutputStream os;
    byte[] buffer = new byte[32];
    boolean isFinished;

    public StreamRedirector(InputStream is, OutputStream os, String th)
    {
        super(th);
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
            
            while ( (read = is.read(buffer)) > 0 )
            {
                os.write(buffer, 0, read);

                if (new String(buffer, 0, read).indexOf("endend") >= 0 )
                    isFinished = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
