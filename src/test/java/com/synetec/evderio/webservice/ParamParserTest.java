/*
 * Tests ParamParser on text encoded as GBK. The inputs cover name=value; entries, {...} maps and
 * [...] lists spread across lines, comments and empty values. parse returns the top-level map, and
 * nested values are unpacked with transferMap and transferList.
 */
package com.synetec.evderio.webservice;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ParamParserTest {

    private static Map<String, Object> parse(String text) {
        return new ParamParser().parseFromInputStream(new ByteArrayInputStream(text.getBytes(Charset.forName("GBK"))));
    }

    @Test
    public void readsValuesMapsAndListsAcrossLines() {
        // Quoted text keeps its inner space. Inside braces, numbers come back as Integer 1 and
        // Double 2.5, while top-level values stay strings. A bare key such as flag maps to "". For
        // one={a:1}{a:2}, transferMap gives a as 2.
        Map<String, Object> m = parse("name= \"stand in\" ;\nrows=[\n{id:1,price:2.5,tel:\"138\"},\n{id:2,flag}\n];\none={a:1}{a:2};");
        assertEquals("stand in", m.get("name"));
        List<Map<String, Object>> rows = new ParamParser().transferList(m.get("rows"));
        assertEquals(1, rows.get(0).get("id"));
        assertEquals(2.5, rows.get(0).get("price"));
        assertEquals("138", rows.get(0).get("tel"));
        assertEquals("", rows.get(1).get("flag"));
        assertEquals(2, new ParamParser().transferMap(m.get("one")).get("a"));
    }

    @Test
    public void dropsLineAndBlockComments() {
        // A ;; starts a comment that runs to the end of the line, and <; ... ;> marks a block
        // comment, even across lines. Only b, d and f remain, in input order.
        Map<String, Object> m = parse(";; a=1;\nb=2; ;; c=3;\nd=<; x=9; ;>4;\n<;\ne=5;\n;>\nf=6;");
        assertEquals("[b, d, f]", m.keySet().toString());
        assertEquals("4", m.get("d"));
    }

    @Test
    public void readsGbkText() {
        assertEquals("商城", parse("title=商城;").get("title"));
    }

    @Test
    public void keepsEmptyValuesAsEmptyText() {
        Map<String, Object> m = parse("b={x:,y:1};\na=;\nc=3;");
        assertEquals("", m.get("a"));
        assertEquals("", new ParamParser().transferMap(m.get("b")).get("x"));
        assertEquals("3", m.get("c"));
    }
}
