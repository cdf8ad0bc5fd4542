package plc;

import java.net.InetAddress;

import com.ghgande.j2mod.modbus.procimg.SimpleDigitalIn;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;
import com.ghgande.j2mod.modbus.procimg.SimpleInputRegister;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

/**
 * Stand-in for the PLC, not a PLC: a Modbus TCP server on 127.0.0.1 built on j2mod's slave,
 * serving unit id 0. Its coils (0...), discrete inputs (1...), input registers (3...) and holding
 * registers (4...) hold 65536 values each, all 0 but for those given as reference=value
 * arguments; writes are kept.
 * Usage: PlcStandIn port [reference=value ...], e.g. PlcStandIn 1502 400001=1234 000003=1
 */

public class PlcStandIn {

    public final static int SIZE = 65536;

    public static ModbusSlave start(int port, String[] values) throws Exception {
        // start values of the tables 0, 1, 3 and 4, by protocol address
        int[][] tables = new int[5][SIZE];
        for (int i=0;i<values.length;i++) {
            String reference = values[i].substring(0,values[i].indexOf('='));
            int value = Integer.parseInt(values[i].substring(reference.length()+1));
            tables[reference.charAt(0)-'0'][Integer.parseInt(reference.substring(1))-1] = value;
        }

        SimpleProcessImage memory = new SimpleProcessImage(0);
        for (int address=0;address<SIZE;address++) {
            memory.addDigitalOut(new SimpleDigitalOut(tables[0][address]!=0));
            memory.addDigitalIn(new SimpleDigitalIn(tables[1][address]!=0));
            memory.addInputRegister(new SimpleInputRegister(tables[3][address]));
            memory.addRegister(new SimpleRegister(tables[4][address]));
        }

        ModbusSlave slave = ModbusSlaveFactory.createTCPSlave(InetAddress.getLoopbackAddress(),port,5,false);
        slave.addProcessImage(0,memory);
        slave.open();
        return slave;
    }

    public static void main(String[] args) throws Exception {
        String[] values = new String[args.length-1];
        System.arraycopy(args,1,values,0,values.length);
        start(Integer.parseInt(args[0]),values);
        System.out.println("PLC stand-in on 127.0.0.1:"+args[0]);
    }
}
