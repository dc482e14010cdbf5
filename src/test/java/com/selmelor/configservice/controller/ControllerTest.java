package com.selmelor.configservice.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ControllerTest {

    @Autowired
    TestRestTemplate restTemplate;

    @Test
    public void healthCopiesEveryScriptWithDbName() throws IOException {
        Path copy = Paths.get("/tmp/demo_11/version_010220211656_migration.sql");
        Files.deleteIfExists(copy);
        assertEquals("config-service is healthy", restTemplate.getForObject("/rest/health", String.class));
        assertEquals(expectedScript(), Files.readAllLines(copy));
    }

    @Test
    public void sampleCopiesScriptToTestSql() throws IOException {
        Path copy = Paths.get("/tmp/demo_11/test.sql");
        Files.deleteIfExists(copy);
        assertEquals("config-service is working", restTemplate.getForObject("/sample", String.class));
        assertEquals(expectedScript(), Files.readAllLines(copy));
    }

    // The shipped script with demo_11 written out where the placeholder stands
    private List<String> expectedScript() throws IOException {
        Path script = new ClassPathResource("demodbmigration/version_010220211656_migration.sql").getFile().toPath();
        List<String> lines = Files.readAllLines(script);
        assertTrue(lines.stream().anyMatch(line -> line.contains("`--demo_db_replace_me--`")));
        return lines.stream().map(line -> line.replace("--demo_db_replace_me--", "demo_11")).collect(Collectors.toList());
    }
}
