/*
 * Resolves names against the app's files directory for reads and writes, and reads bundled assets
 * through the AssetManager; both reads share one UTF-8 decoding loop. No method lets an
 * IOException out: file failures are logged, asset failures are silent, and both give "". Every
 * call needs ClientProperties to hold an activity for its context.
 */
package by.pellevan.saykit.services;

import android.util.Log;

import by.pellevan.saykit.utils.ClientProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * SayKit's files, kept in the app's files dir, and its bundled assets. Reads give "" when the file
 * is missing or unreadable.
 */
public class FileSystemService {
    /**
     * Package-private and non-final, so tests can replace or clear the singleton through
     * reflection.
     */
    static FileSystemService instance;

    public static FileSystemService getInstance() {
        if (instance == null) {
            instance = new FileSystemService();
        }
        return instance;
    }

    private File file(String name) {
        return new File(ClientProperties.getApplicationContext().getFilesDir(), name);
    }

    public boolean FileExist(String name) {
        return file(name).exists();
    }

    public String GetDataFromFile(String name) {
        File file = file(name);
        // A missing file gives "" without a log line, unlike a read error.
        if (!file.exists()) {
            return "";
        }
        try (InputStream stream = new FileInputStream(file)) {
            return read(stream);
        } catch (IOException e) {
            Log.e("SayKit", "FileSystemService: reading " + name + " failed: " + e.getMessage());
            return "";
        }
    }

    public void SaveDataToFile(String name, String data) {
        // FileOutputStream without append truncates, so each save replaces the whole file.
        try (FileOutputStream stream = new FileOutputStream(file(name))) {
            stream.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("SayKit", "FileSystemService: writing " + name + " failed: " + e.getMessage());
        }
    }

    public String GetDataFromAssetFile(String name) {
        try (InputStream stream = ClientProperties.getApplicationContext().getAssets().open(name)) {
            return read(stream);
        } catch (IOException e) {
            // A missing asset also lands here, giving "" with nothing logged.
            return "";
        }
    }

    private static String read(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop; bytes are decoded once at the
        // end, so a multi-byte character split across 8 KB chunks still decodes whole.
        for (int count; (count = stream.read(buffer)) > 0; ) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
