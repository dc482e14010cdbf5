/*
 * Boots the config service as a Spring Boot application, so auto-configuration and component
 * scanning of this package assemble its beans.
 */
package com.selmelor.configservice;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ApplicationStart {

    public static void main(String[] args) {
        SpringApplication.run(ApplicationStart.class, args);
    }
}
