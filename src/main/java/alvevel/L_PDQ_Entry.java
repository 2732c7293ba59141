package alvevel;

/**
 * An entry of PriorityQueue_Dijkstra: the key, the value, and the entry's slot in the heap.
 */
class L_PDQ_Entry {

    float key;
    Object value;
    int index;

    L_PDQ_Entry(float key, Object value, int index) {
        this.key = key;
        this.value = value;
        this.index = index;
    }
}
