package unnamed;

/**
 * Makes the connections to the PLC.
 */

public class f {

    public static j a_4() {
        return new j();
    }
}
