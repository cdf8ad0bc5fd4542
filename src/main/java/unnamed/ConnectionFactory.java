/*
 * Hands out a new ModbusConnection on each call; the connection is not yet connected.
 */
package unnamed;

/**
 * Makes the connections to the PLC.
 */

public class ConnectionFactory {

    public static ModbusConnection createConnection() {
        return new ModbusConnection();
    }
}
