/*
 * Stand-ins for the app's servers, for the tests and the README's run command: the configuration
 * service, the IPTV portal and the FTP recording storage, all on this machine. Each serves from the
 * data files in stubs/server/data.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandIns {
    public static final int CONFIG_PORT = 18080;
    public static final int PORTAL_PORT = 18081;
    public static final int FTP_PORT = 21;
    public static final String CUSTOMER = "demo";
    public static final String USERNAME = "demo";
    public static final String PASSWORD = "demo123";
    public static final String FTP_USER = "recorder";
    public static final String FTP_PASSWORD = "rec123";

    private static ConfigService config;
    private static Portal portal;
    private static FtpStorage ftp;

    static JsonObject data(String name) throws IOException {
        File file = new File("stubs/server/data", name);
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * The FTP account's folder, emptied when the servers start.
     */
    public static final File FTP_ROOT = new File("target/ftp-root").getAbsoluteFile();

    /**
     * Starts the three servers once per process. A port already taken is taken to be these
     * servers, started by another class loader of the same test run.
     */
    public static synchronized void start() throws Exception {
        if (config != null) return;
        try {
            config = new ConfigService(CONFIG_PORT, data("config.json"));
        } catch (java.net.BindException e) {
            return;
        }
        delete(FTP_ROOT);
        FTP_ROOT.mkdirs();
        portal = new Portal(PORTAL_PORT, data("portal.json"), FTP_ROOT);
        ftp = new FtpStorage(FTP_PORT, data("portal.json"), FTP_ROOT);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File f : files) delete(f);
        file.delete();
    }

    public static Portal portal() {
        return portal;
    }
}
