package ocm.jawaher.iptv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import ocm.jawaher.iptv.model.Category;
import ocm.jawaher.iptv.model.Channel;
import ocm.jawaher.iptv.model.Global;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The panel stand-in on a free port, and the app driven from its start as the program joins it. */
class Panel {
    static final Path FOLDER = Paths.get("target/panel");
    static int port;

    /** Writes the stand-in's panel.properties, which it reads on every request, and points Global at it. */
    static void set(String properties) throws Exception {
        Files.createDirectories(FOLDER.resolve("upload"));
        Files.write(FOLDER.resolve("panel.properties"), properties.getBytes(UTF_8));
        if (port == 0) {
            port = freePort();
            Process panel = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PanelServer.java",
                    "" + port, FOLDER.toString()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(panel::destroy));
            for (int i = 0; i < 100; i++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception notYet) {
                    Thread.sleep(100);
                }
            }
        }
        point(port);
    }

    static void point(int port) {
        Global.SERVER_URL = "http://127.0.0.1:" + port + "/";
        Global.SERVER_IMAGE_ROOT = Global.SERVER_URL + "upload/";
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The activity that `from` started last, created as Android would. */
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher, SplashActivity, and the activation screen that it opens. */
    static ActiveActivity start() throws Exception {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Lets background requests finish and their results reach the screen. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Behind the licence check: the app started, Global filled as init.php would, then Home. */
    static ActivityController<HomeActivity> home() throws Exception {
        start();
        Global.g_allLives.clear();
        Global.g_allLives.add(category("1", "News", "n1", "n2"));
        Global.g_allLives.add(category("2", "Sport", "s1", "s2"));
        Global.g_allLives.add(category("-1", "FAVOURITE"));
        Global.g_allVods.clear();
        Global.g_allVods.add(category("3", "Films", "f1", "f2"));
        Global.g_allVods.add(category("-1", "FAVOURITE"));
        Global.pAdmovText = "Hello";
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    static Category category(String id, String title, String... channels) {
        Category category = new Category();
        category.id = id;
        category.title = title;
        for (String name : channels) {
            Channel channel = new Channel();
            channel.id = channel.title = name;
            channel.url = "http://panel/live/" + name + ".ts";
            category.pChannels.add(channel);
        }
        return category;
    }
}
