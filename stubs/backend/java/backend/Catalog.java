package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Backend stand-in: the catalog read from stubs/backend/data/catalog.json; play, buy and subscribe counts change as calls come in. */
class Catalog {
    static class Type { String id, name, appImgUrl; }
    static class Customer { String nickName, photo; }
    static class Column {
        String id, name, typeId, imgUrl, description, speaker;
        Customer customer;
        List<String> tags;
        int subscribeNum;
        List<Item> items;
    }
    static class Item {
        String name, createTime;
        int playNum, buyNum;
        transient String id;
        transient Column column;
        transient int period;
    }
    static class Novel {
        String id, name, author, speaker, nickName, typeId, description, img, chargeState, updateState, updateTime;
        int price, playNum, subscribeNum, chapters;
    }
    static class Roll { String id, appImgUrl, imgLink; }
    static class Notice { String subject, description, createTime; }

    List<Type> columnTypes, novelTypes;
    List<Column> columns;
    List<Novel> novels;
    List<String> headlines, hotWords;
    Map<String, List<Roll>> rollPictures;
    List<Notice> notices;
    JsonObject update;
    /** Accounts the backend holds from its start (records that come from outside the app): user name, password, books subscribed, recharges. */
    List<Api.Account> accounts;
    int newAccountCoins;

    transient Map<String, Item> items;
    transient Map<String, Column> columnById;
    transient Map<String, Novel> novelById;
    transient Map<String, String> typeNames;

    static Catalog load(Path file) throws IOException {
        Catalog c = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), Catalog.class);
        c.items = new LinkedHashMap<>();
        c.columnById = new LinkedHashMap<>();
        c.novelById = new LinkedHashMap<>();
        c.typeNames = new LinkedHashMap<>();
        for (Type t : c.columnTypes) c.typeNames.put(t.id, t.name);
        for (Type t : c.novelTypes) c.typeNames.put(t.id, t.name);
        for (Column col : c.columns) {
            c.columnById.put(col.id, col);
            for (int k = 0; k < col.items.size(); k++) {
                Item i = col.items.get(k);
                i.column = col;
                i.period = k + 1;
                i.id = String.format("%s-%02d", col.id, k + 1);
                c.items.put(i.id, i);
            }
        }
        for (Novel n : c.novels) c.novelById.put(n.id, n);
        return c;
    }

    List<Item> allItems() {
        return new ArrayList<>(items.values());
    }
}
