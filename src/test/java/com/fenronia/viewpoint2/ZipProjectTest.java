/*
 * Tests the zipProject call on "vp2_channel" through the activity's messenger under Robolectric.
 * Each test writes random files into a temporary folder with write, which also sets sourceDir in
 * the shared args map, then adds zipPath and files. It then calls zip, which sends the call and
 * idles the main looper until a value or error code comes back. The tests check the reported
 * count, the archive's entries and bytes, the progress events, and the error codes.
 */
package com.fenronia.viewpoint2;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.platform.method.MethodResult;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipProjectTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    final Map<String, Object> args = new HashMap<>();

    Object zip() throws InterruptedException {
        // A one-element array lets the anonymous result store its answer; error stores only the
        // code, so tests compare against code strings.
        Object[] out = new Object[1];
        a.messenger.invokeMethod("vp2_channel", "zipProject", args, new MethodResult() {
            public void success(Object r) { out[0] = r; }
            public void error(String c, String m, Object d) { out[0] = c; }
            public void notImplemented() {}
        });
        // This waits at most 500 rounds of 10 ms, about 5 s, idling the main looper so work posted
        // to it can run; it returns null if nothing answered.
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }

    Map<String, byte[]> write(String... names) throws Exception {
        Map<String, byte[]> m = new HashMap<>();
        for (String n : names) {
            // The size grows with the name: "a.txt" gives 1000 + 5 * 777 = 4885 bytes, and seeding
            // by the name's hash makes the bytes repeatable.
            byte[] b = new byte[1000 + n.length() * 777];
            new Random(n.hashCode()).nextBytes(b);
            File f = new File(tmp.getRoot(), n);
            // This creates "sub" for the nested names before writing.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), b);
            m.put(n, b);
        }
        args.put("sourceDir", tmp.getRoot().getPath());
        return m;
    }

    @Test
    public void zipsListedFilesAndReportsProgress() throws Exception {
        Map<String, byte[]> files = write("a.txt", "sub/b.bin", "sub/c.dat");
        List<Object> progress = new ArrayList<>();
        a.messenger.setDartHandler("vp2_channel", (c, r) -> {
            if (c.method.equals("zipProgress")) progress.add(c.arguments);
        });
        File out = new File(tmp.getRoot(), "out/p.zip");
        args.put("zipPath", out.getPath());
        args.put("files", asList("a.txt", "sub/b.bin", "missing.txt", "sub/c.dat"));
        // "missing.txt" is listed but never written, so a count of 3 means it is skipped rather
        // than failing the call.
        assertEquals(3, zip());
        try (ZipFile z = new ZipFile(out)) {
            assertEquals(3, z.size());
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                ZipEntry entry = z.getEntry(e.getKey());
                assertArrayEquals(e.getValue(), z.getInputStream(entry).readAllBytes());
            }
        }
        assertFalse(progress.isEmpty());
        assertEquals(1.0, progress.get(progress.size() - 1));
    }

    @Test
    public void missingFilesAnswersBadArguments() throws Exception {
        // This call only sets sourceDir and no "files" key is put.
        write();
        args.put("zipPath", "x.zip");
        assertEquals("bad_arguments", zip());
    }

    @Test
    public void unwritableZipPathAnswersZipFailed() throws Exception {
        write("a.txt");
        // "a.txt" is a regular file, so no path beneath it can be created.
        args.put("zipPath", tmp.getRoot() + "/a.txt/p.zip");
        args.put("files", asList("a.txt"));
        assertEquals("zip_failed", zip());
    }
}
