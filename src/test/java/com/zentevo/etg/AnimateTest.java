/*
 * Runs the table against a j2mod slave from PlcStandIn on a free local port, driving it as a user
 * would: typed rows, the Animate button and OK. The checks wait on polled values and message
 * texts, and read the slave's process image to see which writes landed. A rate of 100 ms keeps
 * polls quick.
 */
package com.zentevo.etg;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ghgande.j2mod.modbus.procimg.ProcessImage;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

import plc.PlcStandIn;

public class AnimateTest {

    private final static String[] PLC_VALUES = {"400001=1234","400002=1","400003=2","400004=3","400005=4",
                                                "000003=1","100001=1","300001=77"};

    private RdeETG etg = new RdeETG();
    private ModbusSlave plc;
    private ProcessImage memory;
    private int port;

    @Before
    public void setUp() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        etg.setString(etg.find("tcpAddress"),"text","127.0.0.1:"+port);
        etg.setString(etg.find("rate"),"text","100");
    }

    @After
    public void tearDown() {
        // Stops an adapter that is still running so no polling loop outlives its test.
        if (etg.isAnimate()) etg.adapter.stop();
        if (plc!=null) ModbusSlaveFactory.close(plc);
    }

    private void startPlc() throws Exception {
        plc = PlcStandIn.start(port,PLC_VALUES);
        memory = plc.getProcessImage(0);
    }

    // a row as edit mode stores it
    private void row(int row, String address, String type, String format) {
        // Seven cells: empty name, address, type, empty value, format, readOnly false and empty
        // comment. The status cell is not set.
        String[] cells = {"",address,type,"",format,"false",""};
        for (int column=0;column<cells.length;column++) etg.setViewCellValue(row,column,cells[column]);
    }

    private void animate() {
        etg.execAnimate(etg.find("animate"));
    }

    private void waitFor(int row, String value) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about 5 s, before the assertions; the status must also read
        // OK.
        for (int i=0;i<100&&!value.equals(etg.getViewCellValue(row,RdeETG.VALUE_COLUMN));i++) Thread.sleep(50);
        assertEquals(value,etg.getViewCellValue(row,RdeETG.VALUE_COLUMN));
        assertEquals("OK",etg.getViewCellValue(row,RdeETG.STATUS_COLUMN));
    }

    private String message() {
        return etg.getString(etg.find("message"),"text");
    }

    // type a value in the edit panel of a row and press OK
    private void write(int row, String value) {
        // Selecting first makes execOk act on this row; in animate mode OK writes the typed value.
        EditTest.select(etg,row);
        etg.setString(etg.getEditCell(RdeETG.VALUE_COLUMN),"text",value);
        etg.execOk();
    }

    @Test
    public void pollsEveryRowFromThePlc() throws Exception {
        startPlc();
        row(0,"400001","INT","NORMAL");
        row(1,"400002","DINT","NORMAL");
        row(2,"400004","DINT","SWAP");
        row(3,"000003","BOOL","NORMAL");
        row(4,"100001","BOOL","NORMAL");
        row(5,"300001","INT","NORMAL");
        // BOOL does not fit a holding register according to ModbusAddress.getTypes, so this row
        // expects the status Not supported, and only six requests are counted.
        row(6,"400010","BOOL","NORMAL");
        animate();
        assertEquals("Started, number of requests = 6",message());

        // 400002 DINT reads registers 1 and 2 as 65538. 400004 DINT SWAP reads 3 and 4 low word
        // first, as 4*65536+3 = 262147.
        String[] values = {"1234","65538","262147","1","1","77"};
        for (int row=0;row<values.length;row++) waitFor(row,values[row]);
        assertEquals("Not supported",etg.getViewCellValue(6,RdeETG.STATUS_COLUMN));
        assertTrue(etg.getString(etg.find("longestTime"),"text").endsWith("ms"));

        memory.getRegister(0).setValue(4321);
        waitFor(0,"4321");
    }

    @Test
    public void animateAgainStopsAndStartsAgain() throws Exception {
        startPlc();
        row(0,"400001","INT","NORMAL");
        animate();
        waitFor(0,"1234");
        EditTest.select(etg,0);
        animate();
        assertEquals("Stopped",message());
        // After Stop, the address edit cell is enabled again and the connection is closed.
        assertTrue(etg.getBoolean(etg.getEditCell(RdeETG.ADDRESS_COLUMN),"enabled"));
        assertFalse(((RdeModbusAdapter) etg.adapter).connection.isConnected());

        memory.getRegister(0).setValue(4321);
        // Half a second is five polls at 100 ms, so an unchanged 1234 shows that polling stopped.
        Thread.sleep(500);
        assertEquals("1234",etg.getViewCellValue(0,RdeETG.VALUE_COLUMN));
        animate();
        waitFor(0,"4321");

        // stopped and started again at once, the loop of the earlier start ends
        etg.setString(etg.find("rate"),"text","1000");
        // Stopping and starting at once with a 1000 ms rate: the first loop may still be in its
        // pause, and after 1.5 s only one loop may remain.
        animate();
        animate();
        Thread.sleep(1500);
        assertEquals(1,pollingLoops());
    }

    // threads in the adapter's polling loop
    private int pollingLoops() {
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(RdeModbusAdapter.class.getName()+"$1")) loops++;
        return loops;
    }

    @Test
    public void runsDuplicatesAndGapsMakeOneRequestEach() throws Exception {
        startPlc();
        // 400001 to 400003 form one run, and the duplicate 400002 shares it. 400010 and 400012 are
        // apart, so each needs its own request, three in all. Registers not set in the PLC read 0.
        String[] addresses = {"400003","400001","400002","400002","400010","400012"};
        for (int row=0;row<addresses.length;row++) row(row,addresses[row],"INT","NORMAL");
        animate();
        assertEquals("Started, number of requests = 3",message());
        String[] values = {"2","1234","1","1","0","0"};
        for (int row=0;row<values.length;row++) waitFor(row,values[row]);
    }

    @Test
    public void reconnectsWhenThePlcComes() throws Exception {
        row(0,"400001","INT","NORMAL");
        animate();
        for (int i=0;i<100&&!message().startsWith("No TCP");i++) Thread.sleep(50);
        assertEquals("No TCP connection : trying to reconnect...",message());
        startPlc();
        waitFor(0,"1234");
    }

    // a register, an int32swap, a coil and an input register row, animated
    private void animateWriteRows() throws Exception {
        startPlc();
        row(0,"400001","INT","NORMAL");
        row(1,"400004","DINT","SWAP");
        row(2,"000003","BOOL","NORMAL");
        row(3,"300001","INT","NORMAL");
        // Row 0 is selected before Animate to check that its value cell becomes editable. Waiting
        // on rows 2 and 3 ensures polling is under way before any write.
        EditTest.select(etg,0);
        animate();
        waitFor(2,"1");
        waitFor(3,"77");
    }

    @Test
    public void writesRegisterInt32SwapAndCoil() throws Exception {
        animateWriteRows();

        // the row selected before Animate takes a value
        assertTrue(etg.getBoolean(etg.getEditCell(RdeETG.VALUE_COLUMN),"enabled"));
        write(0,"65535");
        write(1,"65538");
        write(2,"0");
        // 65535 lands in register 0. 65538 swapped puts low word 2 at protocol address 3 and high
        // word 1 at 4. Coil 000003 is bit 2.
        assertEquals(65535,memory.getRegister(0).getValue());
        assertEquals(2,memory.getRegister(3).getValue());
        assertEquals(1,memory.getRegister(4).getValue());
        assertFalse(memory.getDigitalOut(2).isSet());
        waitFor(0,"65535");
        waitFor(1,"65538");
        waitFor(2,"0");
    }

    @Test
    public void valuesOutOfRangeAreRefused() throws Exception {
        animateWriteRows();

        // 65536 exceeds a 16-bit register, -1 is not an unsigned 32-bit value, x is not 0 or 1,
        // and an input register row cannot be written.
        write(0,"65536");
        assertEquals("Invalid value to write, only unsigned 16 bits value authorized (0 to 65535)",message());
        write(1,"-1");
        assertEquals("Invalid value to write, only unsigned 32 bits value authorized (0 to 4294967295)",message());
        write(2,"x");
        assertEquals("Invalid value to write, only 0 or 1 authorized",message());
        write(3,"1");
        assertEquals("Can't write this kind of value",message());

        // Refused writes leave the PLC untouched, and polling keeps running.
        assertEquals(1234,memory.getRegister(0).getValue());
        memory.getRegister(0).setValue(5);
        waitFor(0,"5");
    }

    // the polling loop parses every row again and again while the values are written
    @Test
    public void writesWhilePollingKeepTheirRow() throws Exception {
        // A rate of 0 keeps the loop polling back to back while 3000 writes go to row 0.
        etg.setString(etg.find("rate"),"text","0");
        startPlc();
        row(0,"400001","INT","NORMAL");
        row(1,"000003","BOOL","NORMAL");
        animate();
        waitFor(1,"1");
        for (int i=0;i<3000;i++) write(0,"7");
        // The unchanged message shows that no write failed, and register 2 (400003) still holding
        // 2 shows that no write went to another address.
        assertEquals("Started, number of requests = 2",message());
        assertEquals(2,memory.getRegister(2).getValue());
    }
}
