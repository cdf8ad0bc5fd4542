package unnamed;

import java.util.Collections;
import java.util.Vector;

/**
 * A list of addresses.
 */

public class n extends Vector {

    // sorts the Integers ascending
    public void a() {
        Collections.sort(this);
    }
}
