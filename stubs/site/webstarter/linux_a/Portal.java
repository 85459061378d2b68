// Stand-in for the Portal client (the real client is not to be had here).
// The start-up shell that WebStarter writes runs it with the JVM the info program found:
//   java Portal.java INSTALLDIR
// It prints that it started, its version and the parameters of INSTALLDIR/run.properties,
// calls back on the start-up port and prints the URLs sent there (skipped when nobody listens),
// listens on the URL port and prints each URL list received, and stops by itself
// after some seconds without a connection.
// run.properties may set URLPort (default 6245), StartupPort (default 6246) and IdleSeconds (default 30).

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;
import java.util.TreeMap;

public class Portal {

    public static void main(String[] args) throws Exception {
        Properties run = new Properties();
        File runFile = new File(args.length > 0 ? args[0] : ".", "run.properties");
        if (runFile.isFile()) {
            try (InputStream in = new FileInputStream(runFile)) {
                run.load(in);
            }
        }
        System.out.println("Portal started, version " + run.getProperty("version", "unknown"));
        new TreeMap<Object, Object>(run).forEach((key, value) -> System.out.println("  " + key + "=" + value));

        int urlPort = Integer.parseInt(run.getProperty("URLPort", "6245"));
        int startupPort = Integer.parseInt(run.getProperty("StartupPort", "6246"));
        int idleSeconds = Integer.parseInt(run.getProperty("IdleSeconds", "30"));

        try (ServerSocket server = new ServerSocket(urlPort)) {
            callBack(startupPort);
            server.setSoTimeout(idleSeconds * 1000);
            while (true) {
                try (Socket socket = server.accept()) {
                    printURLs("URLs received", socket);
                } catch (SocketTimeoutException e) {
                    break;
                }
            }
        }
        System.out.println("Portal stopped after " + idleSeconds + " s without a connection");
    }

    /** Tells the program that started the Portal that it runs, and takes the URLs it sends. */
    private static void callBack(int startupPort) throws InterruptedException {
        for (int attempt = 0; attempt < 6; attempt++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), startupPort)) {
                printURLs("URLs at start-up", socket);
                return;
            } catch (IOException e) {
                Thread.sleep(500);
            }
        }
        System.out.println("Nobody listens on the start-up port " + startupPort);
    }

    /** Reads a URL list as SendURL writes it: a count, then each URL. */
    private static void printURLs(String what, Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int count = in.readInt();
        System.out.println(what + ": " + count);
        for (int i = 0; i < count; i++) {
            System.out.println("  " + in.readUTF());
        }
    }
}
