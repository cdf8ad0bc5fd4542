/*
 * Builds a Thinlet table of variables from rde.xml and acts as both the model interface m and the
 * view interface l of the adapter v. In edit mode, selecting a row copies its cells into the edit
 * panel, and OK copies the panel back into the row. In animate mode, OK hands the selected row and
 * the typed value to adapter.write. Subclasses supply the edit widgets through setEditValue,
 * getColumnValue and validateAddressField. The adapter field must be set before any exec method
 * runs, because isAnimate reads it.
 */
package com.zentevo.rdelite;

import java.applet.Applet;
import java.io.IOException;
import java.util.Arrays;

import thinlet.Thinlet;
import unnamed.l;
import unnamed.m;
import unnamed.v;

/**
 * Table of variables: edit mode fills its rows, animate mode hands them to the adapter,
 * which polls and writes their values. The table is both the adapter's model and its view.
 */

public abstract class Rde extends Thinlet implements l, m {

    // model keys of the columns
    public final static String[] KEYS = {"name","address","type","value","format","readOnly","comment","status"};
    // empty rows made at start
    public final static int ROW_COUNT = 32;

    public Object editPanel;
    public Object splitEditPanel;
    /**
     * Must be assigned before isAnimate, execOk or execAnimate run; none of them checks it for
     * null.
     */
    public v adapter;

    private Object table;

    /**
     * Parses the layout, then adds ROW_COUNT rows of KEYS.length cells with empty text, so every
     * row index below 32 and column index below 8 resolves to a cell. An IOException while reading
     * the layout is rethrown unchecked.
     */
    public Rde() {
        try {
            add(parse("/com/zentevo/rdelite/rde.xml"));
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        table = find("table");
        editPanel = find("editPanel");
        splitEditPanel = find("splitEditPanel");

        for (int i=0;i<ROW_COUNT;i++) {
            Object row = create("row");
            for (int column=0;column<KEYS.length;column++) {
                Object cell = create("cell");
                setString(cell,"text","");
                add(row,cell);
            }
            add(table,row);
        }
    }

    public Rde(Applet app) {
        this();
    }

    // fill the edit widget of a column from the selected row
    public abstract void setEditValue(Object rowNode, int column, String cellValue);

    // the value of the edit widget of a column
    public abstract String getColumnValue(int column);

    public abstract boolean validateAddressField();

    public boolean isAnimate() {
        return adapter.isStarted();
    }

    // the edit widget of a column, null for the status
    public Object getEditCell(int column) {
        return find(editPanel,KEYS[column]);
    }

    public String getColumnType(int column) {
        return KEYS[column];
    }

    /**
     * row selected (and Reset): fill the edit panel with the row
     */
    public void execRowSelected() {
        Object row = getSelectedItem(table);
        // With no row selected, the panel is left as it is.
        if (row==null) return;

        // Each cell's text goes to the subclass by column index, and the subclass decides how its
        // widget shows it.
        for (int column=0;column<KEYS.length;column++)
            setEditValue(row,column,getString(getItem(row,column),"text"));
    }

    /**
     * OK: write the value typed in animate mode, else store the edit panel in the row
     */
    public void execOk() {
        Object row = getSelectedItem(table);
        if (row==null) return;

        // In animate mode only the value column's edit widget is read (getNumberColumnValue gives
        // index 3), and the row's cells are left untouched here.
        if (isAnimate()) {
            try {
                adapter.write(row,getColumnValue(getNumberColumnValue()));
            }
            catch (Exception e) {
                // Any exception from the adapter, such as a refused value, ends up only as the
                // message text.
                message(e.getMessage());
            }
            return;
        }

        // read before the validation, which resets the type and format choices
        String[] values = new String[KEYS.length];
        for (int column=0;column<KEYS.length;column++)
            values[column] = getColumnValue(column);

        // A failing check stores nothing, so the row keeps its old cells and selecting it again
        // refills the panel from them.
        if (!validateAddressField()) return;

        for (int column=0;column<KEYS.length;column++)
            setString(getItem(row,column),"text",values[column]);
        // the panel shows the row as stored
        execRowSelected();
    }

    /**
     * Animate: start the adapter on this model and view, or stop it
     */
    public void execAnimate(Object button) {
        try {
            if (isAnimate()) adapter.stop();
            else {
                // Model and view are both this table, and they are handed over before start is
                // called.
                adapter.setModel(this);
                adapter.setView(this);
                adapter.start();
            }
        }
        catch (Exception e) {
            message(e.getMessage());
        }
        // The button state is read back from the adapter, so a start that throws leaves the button
        // unselected.
        setBoolean(button,"selected",isAnimate());
        // the selected row's edit panel follows the mode
        execRowSelected();
    }

    /**
     * Shows the three cycle times exactly as given, prefixed with last, min and max.
     */
    public void displayStats(String last, String shortest, String longest) {
        setString(find("lastTime"),"text","last "+last);
        setString(find("shortestTime"),"text","min "+shortest);
        setString(find("longestTime"),"text","max "+longest);
    }

    public void message(String text) {
        setString(find("message"),"text",text);
    }

    public String getViewCellValue(int row, int column) {
        return getString(getItem(getItem(table,row),column),"text");
    }

    public void setViewCellValue(int row, int column, String value) {
        setString(getItem(getItem(table,row),column),"text",value);
    }

    public String getTcpAddress() {
        return getString(find("tcpAddress"),"text");
    }

    /**
     * Parses the rate field as typed, so a non-numeric entry throws NumberFormatException.
     */
    public int getRate() {
        return Integer.parseInt(getString(find("rate"),"text"));
    }

    public int getRowCount() {
        return getCount(table);
    }

    public int getColumnCount() {
        return KEYS.length;
    }

    public Object getModelRowNode(int row) {
        return getItem(table,row);
    }

    /**
     * Looks the key up in KEYS to get the cell index; for example, "comment" gives column 6.
     */
    public String getModelCellValue(Object rowNode, String key) {
        return getString(getItem(rowNode,Arrays.asList(KEYS).indexOf(key)),"text");
    }

    /**
     * The index of "value" in KEYS, which is 3.
     */
    public int getNumberColumnValue() {
        return Arrays.asList(KEYS).indexOf("value");
    }
}
