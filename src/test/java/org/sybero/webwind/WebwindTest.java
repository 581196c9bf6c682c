/*
 * Checks the webwind helpers directly: Lang and Model conversions, FileHelper on a temporary
 * folder, ConfigurationHelper loading a properties file from the class path, and WebApp's search
 * for a WEB-INF folder. The last test loads WebApp through its own class loader whose first entry
 * is a classes folder under WEB-INF, so the search starts from a path that holds WEB-INF and a
 * space.
 */
package org.sybero.webwind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sybero.webwind.helper.ConfigurationHelper;
import org.sybero.webwind.helper.FileHelper;
import org.sybero.webwind.lang.Lang;
import org.sybero.webwind.lang.Model;
import org.slf4j.LoggerFactory;
import org.sybero.webwind.lang.WebApp;

/** The webwind helper library: conversions, files, configuration and WebApp. */
@RunWith(RobolectricTestRunner.class)
public class WebwindTest {

    /**
     * Holds each test's files and is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void langAndModelConvertStringsNumbersDatesAndLists() throws Exception {
        assertEquals(12, Lang.string.asInt("12", 0));
        // "1.5" is not an int, so the default 7 comes back.
        assertEquals(7, Lang.string.asInt("1.5", 7));
        assertEquals(-0.5, Lang.string.asDouble("-0.5", 0d), 0);
        // Surrounding spaces and letter case are ignored.
        assertTrue(Lang.string.asBoolean(" Yes ", false));
        assertEquals("userCode", Lang.string.asBeanProperty("user_code"));
        assertEquals("user_code", Lang.string.asTableColumn("userCode"));
        // Entries that don't parse as ints become 0, "2.5" included.
        assertArrayEquals(new int[] {1, 0, 0}, Lang.array.asIntArray(new String[] {"1", "x", "2.5"}));
        Date d = Lang.date.parse("2026-12-17 01:02:03");
        assertEquals("2026-12-17", Lang.date.date_string(d));
        // Seconds since midnight: 01:02:03 is 3600 + 120 + 3 = 3723.
        assertEquals(3723, Lang.date.time_to_seconds(d));
        assertEquals("2026-12-17 00:00:00", Lang.date.date_time_string(Lang.date.date_start(d)));
        // date_start also drops milliseconds, so 123 ms later gives the same start.
        assertEquals(Lang.date.date_start(d), Lang.date.date_start(new Date(d.getTime() + 123)));
        // A date written with slashes is not in the expected form, so parse_date returns null.
        assertNull(Lang.date.parse_date("17/12/2026"));
        List<String> items = Lang.factory.list();
        String a = "a";
        Lang.list.set(items, a);
        // Setting the same item twice leaves a single copy.
        Lang.list.set(items, a);
        assertEquals(1, items.size());

        Model m = Model.me();
        m.set("n", "42");
        m.set("x", null);
        assertEquals(42, (int) m.getIntegerValue("n", 0));
        assertEquals(5L, (long) m.getLongValue("missing", 5));
        // A key set to null does not count as existing.
        assertFalse(m.exists("x"));
        m.remove("x");
        // A number stored as a string is written in quotes.
        assertEquals("{\"n\":\"42\"}", m.json("{", "}"));
        Model quoted = Model.me();
        quoted.set("say \"hi\"", "c:\\d\n");
        // Quotes, the backslash and the newline are escaped, so org.json reads them back
        // unchanged.
        assertEquals("c:\\d\n", new JSONObject(quoted.json("{", "}")).getString("say \"hi\""));
    }

    @Test
    public void fileHelperWritesReadsCopiesSizesAndDeletes() {
        String dir = tmp.getRoot() + "/d";
        assertTrue(FileHelper.write(dir + "/sub/a.txt", "one\ntwo"));
        // read ends every line with \r\n, so the result gains a closing line break.
        assertEquals("one\r\ntwo\r\n", FileHelper.read(dir + "/sub/a.txt").toString());
        assertTrue(FileHelper.copyFile(dir + "/sub/a.txt", dir + "/b.txt"));
        // read_file returns raw bytes, showing that the copy holds the text exactly as written.
        assertArrayEquals("one\ntwo".getBytes(), FileHelper.read_file(new File(dir, "b.txt")));
        // Both files are 7 bytes, 14 in all; with false only b.txt, which sits directly in dir, is
        // counted.
        assertEquals(14, FileHelper.getTotalSize(dir));
        assertEquals(7, FileHelper.getTotalSize(dir, false));
        // Only the part after the last dot is returned.
        assertEquals("gz", FileHelper.getExtendName("a.tar.gz"));
        FileHelper.delete(dir);
        assertFalse(FileHelper.isExist(dir));
        // Reading a file that doesn't exist gives null.
        assertNull(FileHelper.read(dir + "/b.txt"));
        try {
            // Names with no folder are written to the working directory, and finally removes them
            // even when an assertion fails.
            assertTrue(FileHelper.write("webwind-bare.txt", "x"));
            assertTrue(FileHelper.copyFile("webwind-bare.txt", "webwind-bare-copy.txt"));
        } finally {
            FileHelper.delete("webwind-bare.txt");
            FileHelper.delete("webwind-bare-copy.txt");
        }
    }

    @Test
    public void configurationHelperReadsAClassPathFileOrNothing() {
        // "/name" is found by the class itself, a bare name only through ResourcesHelper.
        for (String name : new String[] {"/webwind.properties", "webwind.properties"}) {
            // Both forms of the name must load the same file.
            ConfigurationHelper config = new ConfigurationHelper(name);
            assertEquals("player", config.getValue("name", null));
            assertEquals("d", config.getValue("missing", "d"));
        }
        ConfigurationHelper missing = new ConfigurationHelper("no_such.properties");
        // A missing file leaves the properties empty instead of failing, and getValue falls back
        // to its default.
        assertTrue(missing.getProperties().isEmpty());
        assertEquals("d", missing.getValue("name", "d"));
    }

    @Test
    public void webAppFindsNoWebInfOutsideAWebContainer() {
        // Under the test runner no WEB-INF is found, so all three return null.
        assertNull(WebApp.getWebInfDir());
        assertNull(WebApp.getWebRootDir());
        assertNull(WebApp.getWebFileDir("/css/a.gif"));
    }

    @Test
    public void webAppFindsAWebInfWhosePathHasASpace() throws Exception {
        File classes = new File(tmp.getRoot(), "my app/WEB-INF/classes");
        assertTrue(new File(classes, "org/sybero/webwind/lang").mkdirs());
        ClassLoader system = ClassLoader.getSystemClassLoader();
        // The loader has no parent and lists the classes folder first, then the locations of
        // WebApp and slf4j, so WebApp is loaded anew from this path.
        URL[] path = {classes.toURI().toURL(),
                system.loadClass(WebApp.class.getName()).getProtectionDomain().getCodeSource().getLocation(),
                system.loadClass(LoggerFactory.class.getName()).getProtectionDomain().getCodeSource().getLocation()};
        try (URLClassLoader loader = new URLClassLoader(path, null)) {
            Object dir = loader.loadClass(WebApp.class.getName()).getMethod("getWebInfDir").invoke(null);
            // The expected path keeps the space as it is, not URL-encoded.
            assertEquals(new File(tmp.getRoot(), "my app/WEB-INF").getPath(), dir);
        }
    }
}
