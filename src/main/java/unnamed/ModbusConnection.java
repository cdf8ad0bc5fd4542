/*
 * Wraps a j2mod ModbusTCPMaster. connect builds the master for a host and port and tries once to
 * connect, and reconnect retries silently. read and the write methods turn function names and
 * unsigned long values into register and coil requests. connect must run before any other method,
 * because all of them use the master it creates. getTransport returns the object itself, which
 * pollers share as their transport.
 */
package unnamed;

import com.ghgande.j2mod.modbus.Modbus;
import com.ghgande.j2mod.modbus.facade.ModbusTCPMaster;
import com.ghgande.j2mod.modbus.procimg.InputRegister;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.util.BitVector;

/**
 * Modbus TCP connection to the PLC: carries the reads of the pollers and the writes.
 * A 32-bit value is two registers, high word first, low word first when swapped.
 */

public class ModbusConnection {

    private ModbusTCPMaster master;

    /**
     * connect to "host[:port]", port 502 when left out; a PLC that does not answer is
     * left to the reconnection
     */
    public void connect(String tcpAddress) {
        int colon = tcpAddress.indexOf(':');
        // For example, "plc:1502" gives host "plc" and port 1502; a non-numeric port throws
        // NumberFormatException.
        if (colon<0) master = new ModbusTCPMaster(tcpAddress,Modbus.DEFAULT_PORT);
        else master = new ModbusTCPMaster(tcpAddress.substring(0,colon),Integer.parseInt(tcpAddress.substring(colon+1)));
        reconnect();
    }

    public void reconnect() {
        // Closing first drops any old link before the new attempt. A failed attempt is swallowed
        // and shows only as isConnected returning false, which pollers report as NO_TCP_CNX.
        close();
        try {
            master.connect();
        }
        catch (Exception e) {}
    }

    public void close() {
        master.disconnect();
    }

    public boolean isConnected() {
        return master.isConnected();
    }

    // what carries the reads and the writes
    public ModbusConnection getTransport() {
        return this;
    }

    /**
     * read count values with a poll function
     * @return the values, unsigned
     */
    public long[] read(String functionName, int unit, int start, int count) throws Exception {
        long[] values = new long[count];

        // Each bit becomes 0 or 1 in the long array.
        if (functionName.equals("READ_COILS")||functionName.equals("READ_DISCRETE_INPUTS")) {
            BitVector bits = functionName.equals("READ_COILS")? master.readCoils(unit,start,count)
                                                             : master.readInputDiscretes(unit,start,count);
            for (int i=0;i<count;i++) values[i] = bits.getBit(i)? 1 : 0;
            return values;
        }

        // Any other name reads holding registers. READ_INT32 names read one extra register,
        // because value i is built from registers i and i+1.
        boolean int32 = functionName.startsWith("READ_INT32");
        InputRegister[] words;
        // Input registers are always read as 16-bit values, never as int32.
        if (functionName.equals("READ_INPUT_REGISTERS")) words = master.readInputRegisters(unit,start,count);
        else words = master.readMultipleRegisters(unit,start,int32? count+1 : count);

        for (int i=0;i<count;i++) {
            // toUnsignedShort keeps each word in 0 to 65535, and the shift on a long keeps a
            // 32-bit value positive up to 4294967295. For example, registers 1 then 2 give 65538
            // normally and 131073 swapped.
            if (!int32) values[i] = words[i].toUnsignedShort();
            else if (functionName.endsWith("SWAP"))
                values[i] = ((long) words[i+1].toUnsignedShort()<<16)|words[i].toUnsignedShort();
            else values[i] = ((long) words[i].toUnsignedShort()<<16)|words[i+1].toUnsignedShort();
        }
        return values;
    }

    public void writeRegisters(int unit, int address, int count, long[] values) throws Exception {
        Register[] words = new Register[count];
        // Each long is cast to int for one 16-bit register.
        for (int i=0;i<count;i++) words[i] = new SimpleRegister((int) values[i]);
        master.writeMultipleRegisters(unit,address,words);
    }

    // write 32-bit values, two registers each
    public void writeInt32(int unit, int address, int count, long[] values, boolean swap) throws Exception {
        Register[] words = new Register[2*count];
        for (int i=0;i<count;i++) {
            // For example, 65538 splits into high 1 and low 2. Swapped, address gets 2 and
            // address+1 gets 1.
            int high = (int) (values[i]>>>16);
            int low = (int) (values[i]&0xFFFF);
            words[2*i] = new SimpleRegister(swap? low : high);
            words[2*i+1] = new SimpleRegister(swap? high : low);
        }
        master.writeMultipleRegisters(unit,address,words);
    }

    public void writeCoils(int unit, int address, int count, long[] values) throws Exception {
        // Sends one single-coil request per value; any nonzero value sets the coil.
        for (int i=0;i<count;i++) master.writeCoil(unit,address+i,values[i]!=0);
    }
}
