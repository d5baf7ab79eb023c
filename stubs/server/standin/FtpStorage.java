/*
 * Stand-in for the FTP recording storage: Apache FtpServer on this machine, with the accounts of
 * portal.json's ftp_accounts, each writing to the shared root folder.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

class FtpStorage {
    private final FtpServer server;

    FtpStorage(int port, JsonObject data, File root) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        File userFile = new File(root.getParentFile(), root.getName() + "-users.properties");
        userFile.createNewFile();
        users.setFile(userFile);
        factory.setUserManager(users.createUserManager());
        for (JsonElement account : data.getAsJsonArray("ftp_accounts")) {
            BaseUser user = new BaseUser();
            user.setName(account.getAsJsonObject().get("username").getAsString());
            user.setPassword(account.getAsJsonObject().get("password").getAsString());
            user.setHomeDirectory(root.getAbsolutePath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            factory.getUserManager().save(user);
        }
        server = factory.createServer();
        server.start();
    }
}
