package com.zaldenex.framework11.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;
import java.util.Hashtable;

/** The JSON text a model is written as (cache, request bodies) reads back to the same values. */
public class JsonModelTest {

    @Test
    public void writtenModelReadsBackWithItsValues() {
        JsonModel m = new JsonModel(new Hashtable());
        String text = "say \"hi\" \\ a/b\n\t\u00e9\u0001";
        m.set("text", text);
        m.set("flag", true);
        m.set("count", 12345678901L);
        m.set("when", new Date(1300000000000L));
        JsonModel inner = new JsonModel(new Hashtable());
        inner.set("name", "inner");
        m.set("inner", inner);
        m.addToArray("list", inner);
        m.addToArray("list", "two");

        String json = m.toJson();
        assertTrue(json, json.contains("\"/Date(1300000000000)/\""));
        JsonModel back = new JsonModel(json);
        assertEquals(text, back.getString("text"));
        assertTrue(back.getBoolean("flag"));
        assertEquals(12345678901L, back.getLong("count"));
        assertEquals(1300000000000L, back.getDate("when"));
        assertEquals("inner", new JsonModel((Hashtable) back.get("inner")).getString("name"));
        Object[] list = back.getArray("list");
        assertEquals("inner", ((Hashtable) list[0]).get("name"));
        assertEquals("two", list[1]);
        assertEquals(json.length(), back.toJson().length());
    }

    @Test
    public void malformedJsonGivesAnEmptyModel() {
        assertTrue(new JsonModel("<html>{ not json").isEmpty());
        assertTrue(new JsonModel("{\"a\":\"1\"").isEmpty());
        assertArrayEquals(new String[] {"x", "y"}, new JsonModel("\uFEFF {\"a\":[\"x\",null,\"y\"],\"b\":null} trailing").getStringArray("a"));
    }
}
