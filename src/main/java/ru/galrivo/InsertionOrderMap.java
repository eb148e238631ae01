package ru.galrivo;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * Doubly linked list of key-value entries kept in insertion order.
 * Existing nodes are not moved; putting a key that is already present
 * leaves its entry unchanged. Iterators created by this class stay
 * consistent when entries are removed.
 * <p/>
 * This map supports only sequential access, it does not provide any
 * indexed access.
 */
public class InsertionOrderMap<K, V> implements Iterable<Entry<K, V>> {

    /**
     * First node, the oldest entry. Null exactly when the map is empty, together with tail.
     */
    Node<K, V> head;
    private Node<K, V> tail;

    private int size = 0;
    /**
     * Live iterators, held as weak keys so an iterator dropped by its caller stops being notified
     * once collected. Only the key set is read; the Boolean value is always false.
     */
    private WeakHashMap<NodeRemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();

    /**
     * Gets number of elements in the map.
     */
    public int getSize() {
        return size;
    }

    /**
     * A key already present keeps its node and original value. The existing value is returned and
     * the map is left unchanged. Null is returned only when a new entry is appended.
     */
    public V put(final K key, final V value) {
        Node<K, V> node = findNode(key);
        if (node != null) {
            return node.value;
        }
        appendNode(key, value);
        return null;
    }

    /**
     * Finds node contained in the map by the specified key
     *
     * @param key key to search for
     * @return node, or null if not found
     */
    protected Node<K, V> findNode(K key) {
        // Linear scan from head, O(n) per lookup. The stored key's equals is called, so stored
        // keys must be non-null.
        Node<K, V> node = head;
        while (node != null) {
            if (node.key.equals(key)) {
                break;
            }
            node = node.next;
        }
        return node;
    }

    /**
     * Removes node by the specified key from the map
     *
     * @param key the key to search for
     * @return value of the removed node, or null if the key was not found
     */
    public V remove(K key) {
        Node<K, V> node = findNode(key);
        V value = null;
        if (node != null) {
            size--;
            // Listeners run before the node is unlinked, because iterators read node.prev and
            // node.next to step past it.
            if (!iterators.isEmpty()) {
                for (NodeRemovalListener<K, V> listener : iterators.keySet()) {
                    // for all iterators that are currently running
                    // we need to notify that the element was removed
                    listener.onNodeRemoved(node);
                }
            }
            if (node.prev != null) {
                node.prev.next = node.next;
            } else {
                // node is first
                head = node.next;
            }
            if (node.next != null) {
                node.next.prev = node.prev;
            } else {
                // node is last
                tail = node.prev;
            }
            // Links are cleared only after both neighbours have been rejoined.
            node.next = null;
            node.prev = null;
            value = node.value;
        }
        return value;
    }

    /**
     * Iterates over nodes in map starting from tail of the list
     */
    public Iterator<Entry<K, V>> descendingIterator() {
        // Walks from tail to the head captured now. Entries appended later lie outside that range
        // and are not visited. On an empty map both ends are null and hasNext is false at once.
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        iterators.put(iterator, false);
        return iterator;
    }

    protected Node<K, V> appendNode(K key, V value) {
        Node<K, V> newNode = new Node<>(key, value);
        size++;
        // An empty map has head and tail both null, so the new node becomes both.
        if (tail == null) {
            // first insert
            head = newNode;
            tail = head;
        } else {
            tail.next = newNode;
            newNode.prev = tail;
            tail = newNode;
        }
        return newNode;
    }

    public HeadIterator iteratorFromHead() {
        HeadIterator iterator = new HeadIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Unlike the linked iterators, this one reads head and next links live, so it also visits
     * entries appended after it was created. started == true means the next call returns head.
     */
    private class HeadIterator implements Iterator, NodeRemovalListener<K, V> {


        private Node<K, V> current;
        private boolean started = true;

        HeadIterator() {
        }

        /**
         * Gets next item from the iteration
         *
         * @return next item or null if there are no more items
         */
        public Entry<K, V> nextEntry() {
            // Returns null instead of throwing once the list is exhausted, and keeps returning
            // null.
            Node<K, V> node = null;
            if (started) {
                started = false;
                node = head;
            } else {
                if (current != null) {
                    node = current.next;
                }
            }
            current = node;
            return current;
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            if (node == current) {
                // the node is still linked at this point, so step back to its
                // previous node; without one, iteration starts again from head
                current = current.prev;
                // The removed node was first, so the iterator restarts from the new head.
                started = current == null;
            }
        }

        /**
         * Determines if iterator has next elements
         *
         * @return true if there are next elements, false otherwise
         */
        @Override
        public boolean hasNext() {
            boolean result;
            if (started) {
                result = head != null;
            } else {
                if (current == null) {
                    result = false;
                } else {
                    result = current.next != null;
                }
            }

            return result;
        }

        @Override
        public Object next() {
            return nextEntry();
        }
    }

    /**
     * Returns null on an empty map.
     */
    public Entry<K, V> eldest() {
        return head;
    }

    public Entry<K, V> newest() {
        return tail;
    }

    @Override
    public boolean equals(Object o) {
        // simple reference check
        if (o == this) {
            return true;
        }
        if (!(o instanceof InsertionOrderMap)) {
            return false;
        }

        InsertionOrderMap map = (InsertionOrderMap) o;
        // Cheap size check before the ordered comparison. Two maps with the same entries in a
        // different order are not equal.
        if (getSize() != map.getSize()) {
            return false;
        }
        // ah, unlucky boy, now we need to do comparison by iterating two maps
        Iterator<Entry<K, V>> iterator1 = this.iterator();
        Iterator<Entry<K, V>> iterator2 = map.iterator();
        Entry<K, V> entry1;
        Entry<K, V> entry2;
        while (iterator1.hasNext() && iterator2.hasNext()) {
            entry1 = iterator1.next();
            entry2 = iterator2.next();
            if ((entry1 == null && entry2 != null) ||
                    (entry1 != null && !entry1.equals(entry2))) {
                return false;
            }
        }
        // Both iterators must be exhausted together for the maps to be equal.
        return !(iterator1.hasNext() || iterator2.hasNext());
    }

    @Override
    public int hashCode() {
        int result = 0;
        // The sum is independent of order and wraps on overflow. Equal maps still get equal
        // hashes, because equals is stricter.
        for (Entry<K, V> entry : this) {
            result += entry.hashCode();
        }
        return result;
    }

    /**
     * Returns an instance of iterator over the entries of this iterable.
     * This iterator supports structural modifications: if entry is removed
     * then iterator updates it's internal state so that entry does not break
     * iteration consistence.
     *
     * @return a linked iterator over the entries of this map
     */
    @Override
    public Iterator<Entry<K, V>> iterator() {
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Entry<K, V>> iterator = this.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    interface NodeRemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    private static class DescendingIterator<K, V> extends LinkedIterator<K, V> {

        DescendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> advance(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> retreat(Node<K, V> node) {
            return node.next;
        }
    }

    static class AscendingIterator<K, V> extends LinkedIterator<K, V> {

        AscendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> advance(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> retreat(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * next is the node the next call returns; end is the last node to return, inclusive. Both null
     * means exhausted.
     */
    private abstract static class LinkedIterator<K, V> implements Iterator, NodeRemovalListener<K, V> {

        Node<K, V> next;
        Node<K, V> end;

        LinkedIterator(Node<K, V> startNode, Node<K, V> endNode) {
            this.end = endNode;
            next = startNode;
        }

        /**
         * Determines if iterator has next elements
         *
         * @return true if there are next elements, false otherwise
         */
        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Object next() {
            return nextEntry();
        }

        /**
         * Gets next item from the iteration
         *
         * @return next item or null if there are no more items
         */
        public Entry<K, V> nextEntry() {
            Node<K, V> next = this.next;
            this.next = computeNext();
            return next;
        }

        private Node<K, V> computeNext() {
            // Stops after returning end, so nodes appended beyond end are never reached, and stays
            // exhausted.
            if (next == null || next == end || end == null) {
                return null;
            }
            return advance(next);
        }

        abstract Node<K, V> advance(Node<K, V> node);

        abstract Node<K, V> retreat(Node<K, V> node);

        /**
         * Reacts on removal of an entry
         *
         * @param node removed node
         */
        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // The only node left to return is removed, so iteration ends.
            if (end == node && node == next) {
                next = null;
                end = null;
            }
            if (end == node) {
                // The removed node is still linked, so retreat yields its neighbour on the start
                // side.
                end = retreat(end);
            }
            if (next == node) {
                // Skips the removed node before it would be returned.
                next = computeNext();
            }
        }
    }

    /**
     * Node of double linked list
     */
    static class Node<K, V> implements Entry<K, V> {

        /**
         * key and value are fixed for the node's life. setValue throws, so put is the only way to
         * store a value.
         */
        final K key;
        final V value;
        Node<K, V> next;
        Node<K, V> prev;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            // simple reference check
            if (o == this) {
                return true;
            }
            if (!(o instanceof Node)) {
                return false;
            }
            Node node = (Node) o;
            // Key and value must be non-null here and in hashCode.
            return key.equals(node.key) && value.equals(node.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // Same XOR form the Map.Entry contract defines for non-null key and value.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V object) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

}
