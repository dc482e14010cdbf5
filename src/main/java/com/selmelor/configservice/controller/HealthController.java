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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/rest")
public class HealthController {

    @Autowired
    ApplicationContext applicationContext;

    @RequestMapping(value = "/health")
    public String getHealthMessage() {
        createClientSpecificDbContent();
        return "config-service is healthy";
    }

    public void createClientSpecificDbContent() {
        Resource resources[] = null;
        try {
            // The classpath*: prefix searches every classpath root, so scripts from all jars and
            // directories are collected; if nothing matches, the loop is skipped.
            resources = applicationContext.getResources("classpath*:demodbmigration/*.sql");
            for (Resource r : resources) {
                System.out.println("Creating file: " + r.getFilename());
                // An IOException from one script leaves the loop, so the scripts after it are not
                // copied.
                createFile(r.getInputStream(), r.getFilename());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Copies the script to /tmp/<db>/, substituting the database placeholder on every line
    private void createFile(InputStream in, String fileName) throws IOException {
        String db = "demo_11";
        List<String> replaced;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in));
             Stream<String> lines = reader.lines()) {
            replaced = lines.map(line -> line.replaceAll("--demo_db_replace_me--", db))
                    .collect(Collectors.toList());
        }
        Path destPath = Paths.get("/tmp/" + db);
        if (Files.notExists(destPath)) {
            // createDirectory makes only this one level, so /tmp must already exist.
            Files.createDirectory(destPath);
        }
        Path destFilePath = Paths.get("/tmp/" + db + "/" + fileName);
        // Files.write with no options creates the file or truncates an existing one with the same
        // name.
        Files.write(destFilePath, replaced);
        System.out.println("Find and Replace done!!!");
    }


}
