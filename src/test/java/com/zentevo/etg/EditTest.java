/*
 * Drives the edit panel as a user would: select a row, type an address, pick a type and format
 * from the comboboxes, and press OK. It then checks what the table stores and which edit cells are
 * enabled.
 */
package com.zentevo.etg;

import static org.junit.Assert.*;

import org.junit.Test;

public class EditTest {

    private RdeETG etg = new RdeETG();

    // select a table row as a click does
    static void select(RdeETG etg, int row) {
        Object table = etg.find("table");
        // Exactly one row ends up selected, so getSelectedItem in Rde finds it.
        for (int i=0;i<etg.getRowCount();i++)
            etg.setBoolean(etg.getItem(table,i),"selected",i==row);
        etg.execRowSelected();
    }

    // pick a combobox item as the user does
    private void choose(int column, int index) {
        Object combobox = etg.getEditCell(column);
        etg.setInteger(combobox,"selected",index);
        // Both the index and the text are set, as a click would leave them.
        etg.setString(combobox,"text",etg.getString(etg.getItem(combobox,index),"text"));
    }

    private String choices(int column) {
        String text = "";
        Object[] items = etg.getItems(etg.getEditCell(column));
        for (int i=0;i<items.length;i++) text += etg.getString(items[i],"text")+" ";
        return text.trim();
    }

    private void typeAddress(String text) {
        etg.setString(etg.getEditCell(RdeETG.ADDRESS_COLUMN),"text",text);
        // validAddress then runs on the field, which sets the message and the type and format
        // choices checked below.
        etg.validAddress(etg.getEditCell(RdeETG.ADDRESS_COLUMN));
    }

    private String row(int row) {
        String text = "";
        // Joins every column before the status with |, for example |400001|DINT||SWAP|false|pump|
        // for row 0 below.
        for (int column=0;column<RdeETG.STATUS_COLUMN;column++) text += etg.getViewCellValue(row,column)+"|";
        return text;
    }

    @Test
    public void editsARow() {
        select(etg,0);
        // In edit mode, a row with an empty name enables only address, type, format and comment.
        boolean[] enabled = {false,true,true,false,true,false,true};
        for (int column=0;column<enabled.length;column++)
            assertEquals("column "+column,enabled[column],etg.getBoolean(etg.getEditCell(column),"enabled"));

        typeAddress("40x1");
        assertEquals("Invalid address",etg.getString(etg.find("message"),"text"));
        typeAddress("400001");
        assertEquals("",etg.getString(etg.find("message"),"text"));
        // 400001 is a holding register, so the choices are INT DINT and NORMAL SWAP.
        assertEquals("INT DINT",choices(RdeETG.TYPE_COLUMN));
        assertEquals("NORMAL SWAP",choices(RdeETG.FORMAT_COLUMN));
        choose(RdeETG.TYPE_COLUMN,1);
        choose(RdeETG.FORMAT_COLUMN,1);
        etg.setString(etg.getEditCell(6),"text","pump");
        etg.execOk();
        assertEquals("|400001|DINT||SWAP|false|pump|",row(0));

        // opened again, OK with no change, twice
        select(etg,1);
        select(etg,0);
        // Two OKs with no change must leave the row as stored, because execOk reads the panel
        // before the check that resets the choices.
        etg.execOk();
        etg.execOk();
        assertEquals("|400001|DINT||SWAP|false|pump|",row(0));

        // a bad address leaves the row; Reset puts the row back in the panel
        etg.setString(etg.getEditCell(RdeETG.ADDRESS_COLUMN),"text","500001");
        // 500001 fails the address check, so the row keeps its cells, and execRowSelected, as
        // Reset, puts them back in the panel.
        etg.execOk();
        assertEquals("|400001|DINT||SWAP|false|pump|",row(0));
        etg.execRowSelected();
        assertEquals("400001",etg.getColumnValue(RdeETG.ADDRESS_COLUMN));
    }

    @Test
    public void aNamedRowCannotBeEdited() {
        // A non-empty name disables every edit cell.
        etg.setViewCellValue(0,0,"speed");
        select(etg,0);
        for (int column=0;column<RdeETG.STATUS_COLUMN;column++)
            assertFalse(etg.getBoolean(etg.getEditCell(column),"enabled"));
    }
}
