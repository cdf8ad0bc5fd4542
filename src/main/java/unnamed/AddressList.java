/*
 * Vector of addresses that sorts itself in natural order with Collections.sort, so its elements
 * must be mutually comparable.
 */
package unnamed;

import java.util.Collections;
import java.util.Vector;

/**
 * A list of addresses.
 */

public class AddressList extends Vector {

    // sorts the Integers ascending
    public void sort() {
        Collections.sort(this);
    }
}
