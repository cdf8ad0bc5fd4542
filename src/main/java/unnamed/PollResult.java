/*
 * Immutable record of one poll, handed to listeners as the event's new value. It holds the
 * function, device number, start and count the poll used, and the values it read.
 */
package unnamed;

/**
 * The result of one poll.
 */

public class PollResult {

    private String functionName;
    private long[] values;
    private int start;
    private int count;
    private int deviceNum;

    /**
     * The array is kept as it is passed in.
     */
    public PollResult(String functionName, long[] values, int start, int count, int deviceNum) {
        this.functionName = functionName;
        this.values = values;
        this.start = start;
        this.count = count;
        this.deviceNum = deviceNum;
    }

    // READ_REGISTERS ...
    public String getFunctionName() {
        return functionName;
    }

    // values read, null when the poll failed
    public long[] getValues() {
        return values;
    }

    public int getStart() {
        return start;
    }

    public int getCount() {
        return count;
    }

    public int getDeviceNum() {
        return deviceNum;
    }
}
