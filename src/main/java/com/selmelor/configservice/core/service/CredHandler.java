/*
 * Contract for storing and reading a credential by client name and type; storeCred takes the
 * client name last, while getCred takes it first.
 */
package com.selmelor.configservice.core.service;

import java.io.IOException;

import org.json.simple.parser.ParseException;

public interface CredHandler {

    void storeCred(String key, String type, String clientName) throws IOException, ParseException;
    String getCred(String clientName, String type) throws IOException, ParseException;

}
