/*
 * Parses Modbus reference text with ModbusAddress and checks the result. The leading digit picks
 * the table (0 coils, 1 discrete inputs, 3 input registers, 4 holding registers), and the 1-based
 * reference that follows becomes a 0-based protocol address. Text that does not parse gives syntax
 * 0 and empty results. The tests also cover how a type and format pair maps to a type name that
 * RdeModbusAdapter.TYPES lists, and which pairs edit and animate accept.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import com.zentevo.etg.RdeModbusAdapter;

public class AddressTest {

    /**
     * The text itself is the assertion message, so a failure names the case. Types and formats are
     * joined with spaces so that one string comparison covers the whole list.
     */
    private void check(String text, int syntax, String protocolAddress, String types, String formats) {
        ModbusAddress address = new ModbusAddress(text);
        assertEquals(text,syntax,address.getSyntax());
        assertEquals(text,protocolAddress,address.getProtocolAddress());
        assertEquals(text,types,String.join(" ",address.getTypes()));
        assertEquals(text,formats,String.join(" ",address.getFormats()));
    }

    @Test
    public void theFourTables() {
        check("000017",1,"16","BOOL","NORMAL");
        check("100001",2,"0","BOOL","NORMAL");
        check("300002",3,"1","INT","NORMAL");
        // The five-digit form is accepted too: reference 10 in table 4 gives address 9. Only
        // holding registers offer DINT and SWAP.
        check("40010",4,"9","INT DINT","NORMAL SWAP");
    }

    @Test
    public void referencesRunFrom1To65536() {
        check("465536",4,"65535","INT DINT","NORMAL SWAP");
        // Rejected cases: empty text, a lone digit, reference 0, reference 65537, seven digits,
        // and the tables 5 and 2.
        for (String text : new String[] {"","4","400000","465537","4000001","500001","200001","40x1"})
            check(text,0,"","","");
    }

    @Test
    public void typeAndFormatNameAnAdapterType() {
        assertEquals("coil",new ModbusAddress("000001").getTypeName("BOOL","NORMAL"));
        assertEquals("discrete input",new ModbusAddress("100001").getTypeName("BOOL","NORMAL"));
        assertEquals("input register",new ModbusAddress("300001").getTypeName("INT","NORMAL"));
        ModbusAddress register = new ModbusAddress("400001");
        assertEquals("register",register.getTypeName("INT","NORMAL"));
        assertEquals("int32",register.getTypeName("DINT","NORMAL"));
        assertEquals("int32swap",register.getTypeName("DINT","SWAP"));
        for (String name : new String[] {"coil","discrete input","input register","register","int32","int32swap"})
            assertTrue(name,Arrays.asList(RdeModbusAdapter.TYPES).contains(name));

        // A pair that the table does not offer has no name, for example BOOL on a holding
        // register, a DINT without a format, or SWAP on a coil.
        assertEquals("",register.getTypeName("BOOL","NORMAL"));
        assertEquals("",register.getTypeName("DINT",""));
        assertEquals("",new ModbusAddress("000001").getTypeName("BOOL","SWAP"));
    }

    @Test
    public void editAllowsEmptyChoicesAnimateDoesNot() {
        ModbusAddress register = new ModbusAddress("400001");
        // Edit treats an empty type or format as not yet chosen but still rejects a type or format
        // that the table does not offer. Animate needs both to be set.
        assertTrue(register.isValidForEdit("",""));
        assertTrue(register.isValidForEdit("DINT",""));
        assertFalse(register.isValidForEdit("BOOL",""));
        assertFalse(register.isValidForEdit("INT","X"));
        assertFalse(register.isValidForAnimate("DINT",""));
        assertTrue(register.isValidForAnimate("DINT","SWAP"));
    }
}
