// Stand-in of the Bukkit 1.12 server API, for building and running ItemBank here: only what the plugin calls. Not in the plugin jar.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values under dotted paths; a nested section is a MemorySection. */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final String name;

    protected MemorySection(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored here: only this section's own keys come back, whereas Bukkit
        // with deep true also lists the nested keys as dotted paths.
        return new LinkedHashSet<>(values.keySet());
    }

    /** This section's own entries, sections as MemorySection. */
    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<>(values);
    }

    public MemorySection createSection(String path) {
        MemorySection section = new MemorySection(path.substring(path.lastIndexOf('.') + 1));
        set(path, section);
        return section;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object sub = values.get(path.substring(0, dot));
        return sub instanceof MemorySection ? ((MemorySection) sub).get(path.substring(dot + 1)) : null;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        String key = path.substring(0, dot);
        if (!(values.get(key) instanceof MemorySection)) {
            if (value == null) {
                return;
            }
            values.put(key, new MemorySection(key));
        }
        ((MemorySection) values.get(key)).set(path.substring(dot + 1), value);
    }

    @Override
    public boolean isSet(String path) {
        return get(path) != null;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof MemorySection ? null : value.toString();
    }

    @Override
    public int getInt(String path) {
        return (int) getDouble(path);
    }

    @Override
    public double getDouble(String path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // A numeric string such as "2.5" is parsed here, while Bukkit's getDouble and getInt give
        // 0 for any value that is not a Number.
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                if (o != null && !(o instanceof Map) && !(o instanceof List)) {
                    list.add(o.toString());
                }
            }
        }
        return list;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        for (String s : getStringList(path)) {
            try {
                // Going through Double, the string "2.5" becomes 2 here, where Bukkit's
                // Integer.valueOf leaves such a string out.
                list.add((int) Double.parseDouble(s));
            } catch (NumberFormatException e) {
                // Bukkit too leaves out what is not a number
            }
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }
}
