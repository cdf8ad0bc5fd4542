/*
 * Starts the application through RdeETG.main, finds its window among all AWT frames by title, and
 * checks the window's size and icon, the table header titles, the first row's address cell, the
 * widget that edits each column and the named controls. The frame is disposed in finally, so a
 * failed assertion does not leave the window open.
 */
package com.zentevo.etg;

import static org.junit.Assert.*;

import java.awt.Frame;

import org.junit.Test;

public class WindowTest {

    @Test
    public void mainShowsTheTableAndTheEditPanel() {
        RdeETG.main(new String[0]);
        Frame frame = null;
        // If several frames carry this title, the loop keeps the last one listed.
        for (Frame each : Frame.getFrames())
            if (each.getTitle().equals("RDE ETG 1.0")) frame = each;
        try {
            assertEquals(800,frame.getWidth());
            assertEquals(500,frame.getHeight());
            assertNotNull(frame.getIconImage());

            RdeETG etg = (RdeETG) frame.getComponent(0);
            Object table = etg.find("table");
            Object header = etg.getWidget(table,"header");
            String[] titles = {"Name","Address","Type","Value","Format","Read-only","Comment","Status"};
            assertEquals(titles.length,etg.getCount(header));
            for (int column=0;column<titles.length;column++)
                assertEquals(titles[column],etg.getString(etg.getItem(header,column),"text"));
            assertTrue(etg.getRowCount()>0);
            assertEquals("",etg.getViewCellValue(0,RdeETG.ADDRESS_COLUMN));

            // These seven widgets match the first seven titles in order, so the eighth column,
            // Status, has no edit widget.
            String[] widgets = {"textfield","textfield","combobox","textfield","combobox","checkbox","textfield"};
            for (int column=0;column<widgets.length;column++)
                assertEquals(widgets[column],RdeETG.getClass(etg.getEditCell(column)));
            assertNull(etg.getEditCell(RdeETG.STATUS_COLUMN));
            for (String name : new String[] {"tcpAddress","rate","animate","okButton","resetButton","message"})
                assertNotNull(name,etg.find(name));
        }
        finally {
            frame.dispose();
        }
    }
}
