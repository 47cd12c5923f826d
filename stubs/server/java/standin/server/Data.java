// Stand-in for the app's backend: loading of the stand-in server's JSON data files.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reads stubs/server/data/NAME.json: from the folder the system property standin.server.data names,
 * else from the class path (server-data/NAME.json, where the build puts them for tests), else from
 * stubs/server/data below the working directory.
 */
public final class Data {
    public static final String DIR_PROPERTY = "standin.server.data";

    private Data() {
    }

    public static JsonObject load(String name) {
        String file = name + ".json";
        try {
            String dir = System.getProperty(DIR_PROPERTY);
            if (dir != null && Files.isRegularFile(Paths.get(dir, file))) {
                return read(Files.newInputStream(Paths.get(dir, file)));
            }
            InputStream in = Data.class.getClassLoader().getResourceAsStream("server-data/" + file);
            if (in != null) {
                return read(in);
            }
            Path local = Paths.get("stubs", "server", "data", file);
            if (Files.isRegularFile(local)) {
                return read(Files.newInputStream(local));
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot read " + file, e);
        }
        throw new IllegalStateException("stand-in server: data file " + file + " not found");
    }

    private static JsonObject read(InputStream in) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }
}
