package alvevel;

/**
 * A priority queue of values by float key, smallest first, in which a value's key can be changed
 * and a value removed.
 */
interface I_PriorityQueue {

    boolean isEmpty();

    void insert(float the_key, Object of_value);

    float minKey();

    Object minValue();

    Object removeMin();

    float getKeyOf(Object the_value);

    void setKeyOf(Object the_value, float the_key);

    boolean contains(Object the_value);

    void remove(Object the_value);
}
