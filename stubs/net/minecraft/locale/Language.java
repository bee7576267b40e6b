// Stand-in for Minecraft's Language (host stub, not Mojang code): English names: vanilla items, plus assets/<ns>/lang/en_us.json of each registered namespace.
package net.minecraft.locale;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Language {
    private static final Language INSTANCE = new Language();
    private static final String STR = "\"((?:[^\"\\\\]|\\\\.)*)\"";
    private static final Pattern ENTRY = Pattern.compile(STR + "\\s*:\\s*" + STR);
    private final Map<String, String> names = new HashMap<>();
    private final Set<String> loaded = new HashSet<>();

    public static Language getInstance() {
        for (Identifier id : BuiltInRegistries.ITEM.keySet()) {
            if (id.getNamespace().equals("minecraft"))
                INSTANCE.names.putIfAbsent(BuiltInRegistries.ITEM.getValue(id).getDescriptionId(), english(id.getPath()));
            else if (INSTANCE.loaded.add(id.getNamespace())) INSTANCE.load(id.getNamespace());
        }
        return INSTANCE;
    }

    public String getOrDefault(String key) { return names.getOrDefault(key, key); }

    private static String english(String path) {
        StringBuilder b = new StringBuilder();
        for (String w : path.split("_")) b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return b.toString();
    }

    private void load(String namespace) {
        try {
            for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (InputStream in = url.openStream()) {
                    Matcher m = ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) names.put(unescape(m.group(1)), unescape(m.group(2)));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String unescape(String s) {
        return Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(s).replaceAll(r -> {
            String e = r.group(1);
            String c = e.length() == 5 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16))
                    : e.equals("n") ? "\n" : e.equals("t") ? "\t" : e;
            return Matcher.quoteReplacement(c);
        });
    }
}
