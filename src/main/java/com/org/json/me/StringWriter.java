package com.org.json.me;

/**
 * The writer a JSONStringer collects its text in.
 */
public class StringWriter extends java.io.StringWriter {
}
