/*
 * Maps each column name to the SQL projection text for it, either the bare name or an "expression
 * AS name" form, and keeps a sorted array of the names. Entries go in only through the builder's
 * putEntry, because put and putAll throw.
 */
package app.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ProjectionMap extends HashMap {

    public static final long serialVersionUID = -4004367756025538190L;

    public String[] columns;

    @Override
    public Object put(Object key, Object value) {
        return rejectEntry((String) key, (String) value);
    }

    public String rejectEntry(String key, String value) {
        throw new UnsupportedOperationException();
    }

    public final void putEntry(String key, String value) {
        super.put(key, value);
    }

    @Override
    public void putAll(Map map) {
        throw new UnsupportedOperationException();
    }

    public static ProjectionMapBuilder builder() {
        return new ProjectionMapBuilder();
    }

    public static class ProjectionMapBuilder {

        public ProjectionMap map;

        public ProjectionMapBuilder() {
            this.map = new ProjectionMap();
        }

        public ProjectionMapBuilder addColumn(String column) {
            map.putEntry(column, column);
            return this;
        }

        public ProjectionMapBuilder addAliasedColumn(String column, String alias) {
            // For column "total" and alias "SUM(x)" the stored value is "SUM(x) AS total", so the
            // alias argument carries the expression.
            map.putEntry(column, alias + " AS " + column);
            return this;
        }

        public ProjectionMap build() {
            // The array is sized to the map so toArray fills it in place; keys b and a end up as
            // columns [a, b].
            String[] columns = new String[map.size()];
            map.keySet().toArray(columns);
            Arrays.sort(columns);
            map.columns = columns;
            return map;
        }
    }
}
