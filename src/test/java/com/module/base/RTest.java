package com.module.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * javac inlines the hand-written R's ids, so every name that public.xml pins must have the same
 * id in the R that aapt makes.
 */
public class RTest {
    @Test
    public void pinnedIdsMatchGeneratedR() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")));
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
        int count = 0;
        while (m.find()) {
            String type = m.group(1), name = m.group(2);
            Field hand = Class.forName("com.module.base.R$" + type).getField(name);
            Field made = Class.forName("com.chuango.ox.R$" + type).getField(name);
            assertEquals(type + "/" + name, Integer.parseInt(m.group(3), 16), hand.getInt(null));
            assertEquals(type + "/" + name, hand.getInt(null), made.getInt(null));
            count++;
        }
        assertTrue(count > 0);
    }
}
