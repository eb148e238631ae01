/*
 * Unit tests for InsertionOrderMap. The first test checks that a repeated put keeps the old value
 * and its place, and that equals and hashCode depend on both the entries and their order. The
 * second checks how live iterators behave as entries are removed and added under them.
 */
package ru.galrivo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

public class InsertionOrderMapTest {

    /**
     * Each key gets its position as its value, so map("a", "b", "c") holds a=0, b=1, c=2.
     */
    private static InsertionOrderMap<String, Integer> map(String... keys) {
        InsertionOrderMap<String, Integer> map = new InsertionOrderMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], i);
        }
        return map;
    }

    /**
     * Drains what the iterator has left and lists the keys. Every element must be a Map.Entry, or
     * the cast fails.
     */
    private static String rest(Iterator<?> iterator) {
        List<Object> keys = new ArrayList<>();
        while (iterator.hasNext()) {
            keys.add(((Entry<?, ?>) iterator.next()).getKey());
        }
        return keys.toString();
    }

    @Test
    public void keepsFirstValuesInInsertionOrder() {
        InsertionOrderMap<String, Integer> map = map("a", "b", "c");
        assertNull(map.put("d", 3));
        // put on a present key returns the stored value 1 and, as the next lines show, leaves b=1
        // in its place rather than storing 9.
        assertEquals(Integer.valueOf(1), map.put("b", 9));
        assertEquals("[a=0, b=1, c=2, d=3]", map.toString());
        assertEquals(4, map.getSize());
        assertEquals("a", map.eldest().getKey());
        assertEquals("d", map.newest().getKey());
        assertEquals("[d, c, b, a]", rest(map.descendingIterator()));
        assertEquals(Integer.valueOf(1), map.remove("b"));
        assertNull(map.remove("b"));
        assertEquals("[a=0, c=2, d=3]", map.toString());

        // a, x, c, d with x removed and c put again equals a, c, d with the same values, so
        // neither the removal nor the ignored repeat shows in equals or hashCode.
        InsertionOrderMap<String, Integer> same = map("a", "x", "c", "d");
        same.remove("x");
        same.put("c", 2);
        assertEquals(map, same);
        assertEquals(map.hashCode(), same.hashCode());
        InsertionOrderMap<String, Integer> reordered = new InsertionOrderMap<>();
        reordered.put("c", 2);
        reordered.put("a", 0);
        reordered.put("d", 3);
        assertNotEquals(map, reordered);
        assertNotEquals(map, map("a", "c"));
    }

    @Test
    public void iteratorsStayConsistentWhenEntriesAreRemoved() {
        InsertionOrderMap<String, Integer> map = map("a", "b", "c", "d", "e");
        Iterator<Entry<String, Integer>> ascending = map.iterator();
        Iterator<Entry<String, Integer>> descending = map.descendingIterator();
        Iterator<?> head = map.iteratorFromHead();
        ascending.next();
        descending.next();
        head.next();
        head.next();
        map.remove("b"); // the next node of the ascending iterator, the current one of the head iterator
        map.remove("a"); // behind the ascending iterator, the end of the descending one
        map.put("f", 5); // past the ends captured by the linked iterators
        assertEquals("[c, d, e]", rest(ascending));
        assertEquals("[d, c]", rest(descending));
        assertEquals("[c, d, e, f]", rest(head));
        // Past the end, next gives null rather than throwing NoSuchElementException.
        assertNull(ascending.next());
        assertNull(head.next());

        Iterator<?> restarted = map.iteratorFromHead();
        restarted.next();
        map.remove("c"); // the first node, current: the head iterator starts again from the new head
        assertEquals("[d, e, f]", rest(restarted));

        Iterator<Entry<String, Integer>> emptied = map.iterator();
        for (String key : new String[]{"d", "e", "f"}) {
            map.remove(key);
        }
        // An iterator made before every entry was removed reports no more entries.
        assertFalse(emptied.hasNext());
        assertFalse(map.iterator().hasNext());
        assertNull(map.eldest());
    }
}
