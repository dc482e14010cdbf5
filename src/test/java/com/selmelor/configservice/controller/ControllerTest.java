/*
 * Integration tests that boot the application on a random port and check that the migration script
 * bundled on the classpath is copied into /tmp/demo_11, with its database placeholder replaced,
 * both through the HTTP endpoints and through a static method loaded from a jar. Each test deletes
 * the target copy first and then compares it line by line with expectedScript(). The endpoint
 * tests also check that no open file handle on the script remains.
 */
package com.selmelor.configservice.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ControllerTest {

    static final String SCRIPT = "demodbmigration/version_010220211656_migration.sql";

    @Autowired
    TestRestTemplate restTemplate;

    @Test
    public void healthCopiesEveryScriptWithDbName() throws IOException {
        Path copy = Paths.get("/tmp/demo_11/version_010220211656_migration.sql");
        // Deleting first means the later comparison can only pass if this request wrote the file.
        Files.deleteIfExists(copy);
        assertEquals("config-service is healthy", restTemplate.getForObject("/rest/health", String.class));
        // Reads /proc/self/fd, so this check only works on Linux.
        assertScriptClosed();
        assertEquals(expectedScript(), Files.readAllLines(copy));
    }

    @Test
    public void sampleCopiesScriptToTestSql() throws IOException {
        Path copy = Paths.get("/tmp/demo_11/test.sql");
        Files.deleteIfExists(copy);
        assertEquals("config-service is working", restTemplate.getForObject("/sample", String.class));
        assertScriptClosed();
        assertEquals(expectedScript(), Files.readAllLines(copy));
    }

    @Test
    public void sampleReadsScriptFromPackagedJar() throws Exception {
        Path jar = Files.createTempFile("configservice", ".jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (String entry : List.of("com/selmelor/configservice/controller/SampleController.class", SCRIPT)) {
                out.putNextEntry(new JarEntry(entry));
                // ClassPathResource.getFile needs the resource to exist as a plain file, which
                // holds for an unpacked test classpath.
                out.write(Files.readAllBytes(new ClassPathResource(entry).getFile().toPath()));
            }
        }
        Path copy = Paths.get("/tmp/demo_11/test.sql");
        Files.deleteIfExists(copy);
        // With the platform loader as parent, SampleController and its script resolve from the
        // temporary jar rather than from the test classpath.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
            // Passing null as the target works only because createClientSpecificDbContent is
            // static.
            loader.loadClass(SampleController.class.getName()).getMethod("createClientSpecificDbContent").invoke(null);
        }
        Files.delete(jar);
        assertEquals(expectedScript(), Files.readAllLines(copy));
    }

    // No file handle on the shipped script is left open after a call
    private void assertScriptClosed() throws IOException {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertTrue(fds.noneMatch(fd -> {
                try {
                    // Path.endsWith compares whole name elements, so only a link ending in
                    // demodbmigration/version_..._migration.sql matches.
                    return Files.readSymbolicLink(fd).endsWith(SCRIPT);
                } catch (IOException e) {
                    // Entries that cannot be read, such as descriptors closed during the listing,
                    // count as no match.
                    return false;
                }
            }));
        }
    }

    // The shipped script with demo_11 written out where the placeholder stands
    private List<String> expectedScript() throws IOException {
        Path script = new ClassPathResource(SCRIPT).getFile().toPath();
        List<String> lines = Files.readAllLines(script);
        // Requiring the placeholder keeps the comparison from passing trivially, for example
        // "`--demo_db_replace_me--`" becomes "`demo_11`".
        assertTrue(lines.stream().anyMatch(line -> line.contains("`--demo_db_replace_me--`")));
        return lines.stream().map(line -> line.replace("--demo_db_replace_me--", "demo_11")).collect(Collectors.toList());
    }
}
