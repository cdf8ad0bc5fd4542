package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Poller: reads one run of addresses with one function each time the controller polls it,
 * and tells its listeners with a VALUE, COM_ERROR or NO_TCP_CNX event.
 */

public class u {

    private int deviceNum;
    private ModbusConnection connection;
    private PollingController controller;
    private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    private String functionName;
    private int start;
    private int count;

    // indexPos, the position of the run in the address list, is not needed to poll
    public u(int indexPos, int aDeviceNum) {
        deviceNum = aDeviceNum;
    }

    public void a(ModbusConnection aConnection) {
        connection = aConnection;
    }

    public void a(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void b(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    public void a(String aFunctionName, int aStart, int aCount) {
        functionName = aFunctionName;
        start = aStart;
        count = aCount;
    }

    // register with the controller
    public void a(PollingController aController) {
        controller = aController;
        controller.pollers.addElement(this);
    }

    // stop polling
    public void a_4() {
        controller.pollers.removeElement(this);
    }

    public ModbusConnection a_3() {
        return connection;
    }

    // device number
    public int a() {
        return deviceNum;
    }

    void poll() {
        String event;
        long[] values = null;

        if (!connection.isConnected())
            event = "NO_TCP_CNX";
        else {
            try {
                values = connection.read(functionName,deviceNum,start,count);
                event = "VALUE";
            }
            catch (Exception e) {
                event = "COM_ERROR";
            }
        }
        listeners.firePropertyChange(event,null,new o(functionName,values,start,count,deviceNum));
    }
}
