/*
 * Spring component holding a Properties map that init creates empty after construction; getValue
 * returns null for any key not present.
 */
package com.selmelor.configservice.core.util;

import java.util.Properties;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class PropertyUtil {

    private Properties properties;

    @PostConstruct
    public void init() {
        properties = new Properties();
    }
    public String getValue(String key) {
        return properties.getProperty(key);
    }
}
