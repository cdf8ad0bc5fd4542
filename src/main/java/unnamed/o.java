package unnamed;

/**
 * The result of one poll.
 */

public class o {

    private String functionName;
    private long[] values;
    private int start;
    private int count;
    private int deviceNum;

    public o(String functionName, long[] values, int start, int count, int deviceNum) {
        this.functionName = functionName;
        this.values = values;
        this.start = start;
        this.count = count;
        this.deviceNum = deviceNum;
    }

    // function name (READ_REGISTERS ...)
    public String a() {
        return functionName;
    }

    // values read, null when the poll failed
    public long[] a_3() {
        return values;
    }

    // start address
    public int a_4() {
        return start;
    }

    public int b() {
        return count;
    }

    // device number
    public int c() {
        return deviceNum;
    }
}
