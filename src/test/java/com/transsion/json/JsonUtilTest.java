/*
 * Round-trips an object holding a nested object, a list of objects and an int through JSON. It
 * checks that the annotation's name replaces the field name in the output and is read back into
 * the same field.
 */
package com.transsion.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.transsion.json.annotation.JsonField;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class JsonUtilTest {

    static class Item {
        private String url;
    }

    static class Ad {
        @JsonField(name = "native")
        private Item nativeItem;
        private List<Item> items = new ArrayList<>();
        private int code;
    }

    @Test
    public void roundTripWithRenamedFieldAndList() {
        Ad ad = new Ad();
        ad.code = 3;
        ad.nativeItem = new Item();
        ad.nativeItem.url = "http://a.example/n";
        Item item = new Item();
        item.url = "http://a.example/1";
        ad.items.add(item);

        String json = JsonUtil.toJson(ad);
        // The exact substring pins both the renamed key and the nested object's shape.
        assertTrue(json, json.contains("\"native\":{\"url\":\"http://a.example/n\"}"));

        Ad back = JsonUtil.fromJson(json, Ad.class);
        assertEquals(3, back.code);
        assertEquals("http://a.example/n", back.nativeItem.url);
        assertEquals("http://a.example/1", back.items.get(0).url);
    }
}
