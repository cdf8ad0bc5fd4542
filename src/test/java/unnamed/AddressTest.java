package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import com.zentevo.etg.RdeModbusAdapter;

public class AddressTest {

    private void check(String text, int syntax, String protocolAddress, String types, String formats) {
        x address = new x(text);
        assertEquals(text,syntax,address.a());
        assertEquals(text,protocolAddress,address.a_4());
        assertEquals(text,types,String.join(" ",address.a_5()));
        assertEquals(text,formats,String.join(" ",address.b()));
    }

    @Test
    public void theFourTables() {
        check("000017",1,"16","BOOL","NORMAL");
        check("100001",2,"0","BOOL","NORMAL");
        check("300002",3,"1","INT","NORMAL");
        check("40010",4,"9","INT DINT","NORMAL SWAP");
    }

    @Test
    public void referencesRunFrom1To65536() {
        check("465536",4,"65535","INT DINT","NORMAL SWAP");
        for (String text : new String[] {"","4","400000","465537","4000001","500001","200001","40x1"})
            check(text,0,"","","");
    }

    @Test
    public void typeAndFormatNameAnAdapterType() {
        assertEquals("coil",new x("000001").a_3("BOOL","NORMAL"));
        assertEquals("discrete input",new x("100001").a_3("BOOL","NORMAL"));
        assertEquals("input register",new x("300001").a_3("INT","NORMAL"));
        x register = new x("400001");
        assertEquals("register",register.a_3("INT","NORMAL"));
        assertEquals("int32",register.a_3("DINT","NORMAL"));
        assertEquals("int32swap",register.a_3("DINT","SWAP"));
        for (String name : new String[] {"coil","discrete input","input register","register","int32","int32swap"})
            assertTrue(name,Arrays.asList(RdeModbusAdapter.TYPES).contains(name));

        assertEquals("",register.a_3("BOOL","NORMAL"));
        assertEquals("",register.a_3("DINT",""));
        assertEquals("",new x("000001").a_3("BOOL","SWAP"));
    }

    @Test
    public void editAllowsEmptyChoicesAnimateDoesNot() {
        x register = new x("400001");
        assertTrue(register.b("",""));
        assertTrue(register.b("DINT",""));
        assertFalse(register.b("BOOL",""));
        assertFalse(register.b("INT","X"));
        assertFalse(register.a("DINT",""));
        assertTrue(register.a("DINT","SWAP"));
    }
}
