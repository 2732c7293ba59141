/*
 * A binary min-heap of float keys kept in a 1-based array, paired with a Hashtable from each value
 * to its heap entry so a value can be found, re-keyed or removed without a scan. insert appends
 * and sifts up, removeMin and remove swap the target into the last slot and shrink, then restore
 * heap order, and setKeyOf is a remove followed by an insert. swap keeps every entry's index field
 * equal to its array slot, which is how remove locates an entry through the map.
 */
package alvevel;

import java.util.Hashtable;

// a Hashtable based priority queue which supports object deletion
// careful: an object cannot be present more than once!

class PriorityQueue_Dijkstra implements I_PriorityQueue {

    /**
     * Slot 0 is unused: the children of slot i are 2i and 2i+1, and its parent is i/2.
     */
    L_PDQ_Entry[] the_queue;
    /**
     * One past the last occupied slot, so the heap is empty when this is 1.
     */
    int queue_end;
    Hashtable object_to_L_PDQ_Entry;

    //queue will automatically double it size if more needed

    PriorityQueue_Dijkstra(int guessed_max_size) {
        // The extra slot makes up for the unused slot 0, so guessed_max_size entries fit before
        // growing.
        the_queue = new L_PDQ_Entry[guessed_max_size + 1];
        queue_end = 1;
        object_to_L_PDQ_Entry = new Hashtable();
    }

    public final boolean isEmpty() {
        return queue_end == 1;
    }

    private final float keyAt(int i) {
        return the_queue[i].key;
    }

    /**
     * Both index fields are rewritten so that entries reached through the map report their new
     * slots.
     */
    private final void swap(int i, int j) {
        L_PDQ_Entry tempnode_i = the_queue[i];
        L_PDQ_Entry tempnode_j = the_queue[j];
        tempnode_i.index = j;
        tempnode_j.index = i;
        the_queue[i] = tempnode_j;
        the_queue[j] = tempnode_i;
    }

    private final void moveUpward(int i) {
        int parent = i / 2;
        // The strict comparison stops at an equal key, so an entry never climbs past one with the
        // same key.
        while (i > 1 && keyAt(i) < keyAt(parent)) {
            swap(i, parent);
            i = parent;
            parent = i / 2;
        }
    }

    private final void moveDownward(int i) {
        int leftnode_index, rightnode_index;
        leftnode_index = i * 2;
        rightnode_index = i * 2 + 1;
        float mykey = keyAt(i);
        // A left child exists while 2i < queue_end, and a node with no left child has no right
        // child either.
        while (leftnode_index < queue_end) {
            float leftnode_key = keyAt(leftnode_index);
            float smaller_node_key = leftnode_key;
            if (rightnode_index < queue_end) {
                float rightnode_key = keyAt(rightnode_index);
                if (rightnode_key < leftnode_key)
                    smaller_node_key = rightnode_key;
            }
            // Stopping on equality saves swaps, since the heap property only needs parent <=
            // child.
            if (mykey <= smaller_node_key) break;
            // When both children have equal keys, the left one is chosen.
            if (smaller_node_key == leftnode_key) {
                swap(i, leftnode_index);
                i = leftnode_index;
            } else {
                swap(i, rightnode_index);
                i = rightnode_index;
            }
            leftnode_index = i * 2;
            rightnode_index = i * 2 + 1;
        }
    }

    public final void insert(float the_key, Object of_value) {
        // For example, guessed_max_size 20 gives length 21, slots 1..20 fill, and the 21st insert
        // grows the array to 42.
        if (queue_end == the_queue.length) {
            L_PDQ_Entry[] bigger_queue = new L_PDQ_Entry[the_queue.length * 2];
            System.arraycopy(the_queue, 0, bigger_queue, 0, the_queue.length);
            the_queue = bigger_queue;
        }
        the_queue[queue_end] =
                new L_PDQ_Entry(the_key, of_value, queue_end);
        queue_end++;
        object_to_L_PDQ_Entry.put(of_value, the_queue[queue_end - 1]);
        moveUpward(queue_end - 1);
    }

    public final float minKey() {
        // An empty queue yields -1, which a caller cannot tell apart from a stored key of -1
        // without isEmpty.
        if (isEmpty()) return -1;
        else
            return keyAt(1);
    }

    public final Object minValue() {
        if (isEmpty()) return null;
        else
            return the_queue[1].value;
    }

    public final Object removeMin() {
        if (isEmpty()) return null;
        Object minvalue = the_queue[1].value;

        int last_i = queue_end - 1;
        // With a single entry last_i is 1 and this swaps slot 1 with itself.
        swap(1, last_i);
        queue_end--;
        object_to_L_PDQ_Entry.remove(minvalue);

        // Skipped when the queue has just become empty, where keyAt(1) would read an entry beyond
        // the live region.
        if (last_i != 1) moveDownward(1);

        return minvalue;
    }

    public final float getKeyOf(Object the_value) {
        L_PDQ_Entry qe =
                (L_PDQ_Entry) object_to_L_PDQ_Entry.get(the_value);
        if (qe == null) return -1;
        return qe.key;
    }

    public final void setKeyOf(Object the_value, float the_key) {
        remove(the_value);
        insert(the_key, the_value);
    }

    public final boolean contains(Object the_value) {
        return object_to_L_PDQ_Entry.containsKey(the_value);
    }

    public final void remove(Object the_value) {
        L_PDQ_Entry qe =
                (L_PDQ_Entry) object_to_L_PDQ_Entry.get(the_value);
        if (qe == null) return;
        int pos = qe.index;
        int last_i = queue_end - 1;
        swap(pos, last_i);
        queue_end--;
        object_to_L_PDQ_Entry.remove(the_value);

        // The former last entry may be smaller than its new parent or larger than its children, so
        // both passes run and at most one moves it. If pos was the last slot, nothing was moved.
        if (pos != last_i) {
            moveUpward(pos);
            moveDownward(pos);
        }
    }

    private final void printState() {
        int level_end = 1;
        int level_count = 2;
        for (int i = 1; i < queue_end; i++) {
            if (the_queue[i] == null)
                System.out.print("null ");
            else System.out.print(the_queue[i].value.toString() + " ");
            // Bars print after slots 1, 3, 7 and 15, marking the end of each heap level.
            if (i == level_end) {
                System.out.print("| ");
                level_end = level_end + level_count;
                level_count = level_count * 2;
            }
        }
        alvevelDebug.println();
    }


    /**
     * Runs a fixed sequence of inserts, arbitrary removals and removeMin calls and prints the
     * values, which should come out in key order.
     */
    public static void main(String[] args) {
        PriorityQueue_Dijkstra pq = new PriorityQueue_Dijkstra(20);
        pq.insert(1, "a");
        pq.insert(10, "j");
        pq.insert(3, "c");
        pq.insert(11, "k");
        pq.insert(12, "l");
        pq.insert(4, "d");
        pq.insert(14, "n");
        pq.insert(15, "o");
        pq.insert(2, "b");
        pq.insert(9, "i");
        pq.insert(17, "q");
        pq.insert(7, "g");
        pq.insert(16, "p");
        pq.remove("b");
        pq.remove("k");
        pq.printState();
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
        pq.insert(8, "h");
        pq.insert(5, "e");
        pq.insert(6, "f");
        pq.insert(13, "m");
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
        alvevelDebug.println((String) pq.removeMin());
    }
}
