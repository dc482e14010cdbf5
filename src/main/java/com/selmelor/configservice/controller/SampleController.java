/*
 * On every /sample request, writes a copy of a bundled SQL resource, specialised for a fixed
 * database name, into /tmp and then returns a fixed status string.
 */
package com.selmelor.configservice.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SampleController {

    /**
     * No HTTP method is set, so any verb on /sample triggers the file write before the reply.
     */
    @RequestMapping("/sample")
    public String getSampleMessage() {
        createClientSpecificDbContent();
        return "config-service is working";
    }

    // Copies the migration script to /tmp/<db>/test.sql with the placeholder replaced by the db name
    public static void createClientSpecificDbContent() {

        try {
            String db = "demo_11";
            ClassLoader classLoader = SampleController.class.getClassLoader();
            InputStream in = classLoader.getResourceAsStream("demodbmigration/version_010220211656_migration.sql");
            List<String> replaced;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                 Stream<String> lines = reader.lines()) {
                // Every occurrence of the marker on each line becomes the db name, e.g. "USE
                // --demo_db_replace_me--;" becomes "USE demo_11;".
                replaced = lines.map(line -> line.replaceAll("--demo_db_replace_me--", db)).collect(Collectors.toList());
            }

            Path destPath = Paths.get("/tmp/" + db);
            // Succeeds when the directory already exists, so repeated requests don't fail here.
            Files.createDirectories(destPath);

            Path destFilePath = Paths.get("/tmp/" + db + "/test.sql");
            // Default options create or truncate, so each call replaces the previous test.sql.
            Files.write(destFilePath, replaced);

            System.out.println("Find and Replace done!!!");
        } catch (IOException e) {
            // Errors are only printed, so the endpoint still returns its message.
            e.printStackTrace();
        }
    }

}
