/*
 * Polls one run of addresses for a device. The controller calls poll each cycle; poll reads
 * through the shared ModbusConnection and fires a property change named after the outcome,
 * carrying a PollResult. setTransport and setFunction must come before register, because the
 * polling thread may call poll as soon as it sees the poller. stop needs the controller that
 * register stores.
 */
package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Poller: reads one run of addresses with one function each time the controller polls it,
 * and tells its listeners with a VALUE, COM_ERROR or NO_TCP_CNX event.
 */

public class Poller {

    private int deviceNum;
    private ModbusConnection transport;
    private PollingController controller;
    private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    private String functionName;
    private int start;
    private int count;

    // indexPos, the position of the run in the address list, is not needed to poll
    public Poller(int indexPos, int aDeviceNum) {
        deviceNum = aDeviceNum;
    }

    public void setTransport(ModbusConnection aTransport) {
        transport = aTransport;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    public void setFunction(String aFunctionName, int aStart, int aCount) {
        functionName = aFunctionName;
        start = aStart;
        count = aCount;
    }

    /**
     * Adds the poller to the controller's Vector, which the polling thread copies at the start of
     * each cycle, so a new poller joins at the next cycle.
     */
    public void register(PollingController aController) {
        controller = aController;
        controller.pollers.addElement(this);
    }

    public void stop() {
        controller.pollers.removeElement(this);
    }

    public ModbusConnection getTransport() {
        return transport;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    void poll() {
        String event;
        long[] values = null;

        // A link that is not connected is never read from, so this outcome needs no exception.
        if (!transport.isConnected())
            event = "NO_TCP_CNX";
        else {
            try {
                values = transport.read(functionName,deviceNum,start,count);
                event = "VALUE";
            }
            catch (Exception e) {
                event = "COM_ERROR";
            }
        }
        // An old value of null makes PropertyChangeSupport fire on every poll, even when the
        // result repeats. values stays null unless the read succeeded.
        listeners.firePropertyChange(event,null,new PollResult(functionName,values,start,count,deviceNum));
    }
}
