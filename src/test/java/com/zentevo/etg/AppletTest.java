/*
 * Checks that the applet's parameters reach RdeETG and that the path choices follow the host.
 */
package com.zentevo.etg;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Frame;

import org.junit.Test;

public class AppletTest {

    /**
     * Any exception from validateAddress counts as an invalid address.
     */
    private boolean valid(RdeETG etg, String address) {
        try {
            etg.validateAddress(address);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    private RdeETG start(String... parameters) {
        Frame frame = AppletExample.show(parameters);
        frame.dispose();
        // The RdeETG is the first child of the applet, which is the frame's first child, as
        // RdeETGApplet.init adds it. The frame is disposed because only the component is needed.
        return (RdeETG) ((Applet) frame.getComponent(0)).getComponent(0);
    }

    @Test
    public void appletStartsWithTargetAndFtpRoot() {
        RdeETG noe = start("Target=NOE","FTP_ROOT=/ftp");
        assertEquals("/ftp",noe.getFtpRoot());
        // With Target=NOE, input register and discrete input addresses are refused, matching the
        // NOE rule in ModbusAddress.
        assertFalse(valid(noe,"300001"));
        assertFalse(valid(noe,"100001"));
        assertTrue(valid(noe,"400001"));
        assertTrue(valid(noe,"000001"));

        // No parameters, or a lowercase noe, leave every table accepted and the FTP root empty.
        for (RdeETG other : new RdeETG[] {start(),start("Target=noe")}) {
            assertEquals("",other.getFtpRoot());
            for (String address : new String[] {"300001","100001","400001","000001"})
                assertTrue(address,valid(other,address));
        }
    }

    @Test
    public void pathsDependOnTheHost() {
        RdeETG etg = new RdeETG();
        assertEquals("./",etg.getWwwrootPath("localhost"));
        assertEquals("/wwwroot/",etg.getWwwrootPath("plc"));
        assertEquals("./",etg.getRdtPath("localhost"));
        assertEquals("/rdt/",etg.getRdtPath("plc"));
        assertEquals("/rdt/password.rde",etg.getPasswordPath("localhost"));
        assertEquals("/rdt/password.rde",etg.getPasswordPath("plc"));
    }
}
