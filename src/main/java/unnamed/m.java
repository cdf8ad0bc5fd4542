/*
 * Model side that Rde implements and that the adapter receives through setModel. It covers
 * connection settings, table size, and row nodes whose cells are read by column key.
 */
package unnamed;

/**
 * The model of the variable table.
 */

public interface m {

    // "host[:port]" of the PLC
    public String getTcpAddress();

    // polling rate in ms
    public int getRate();

    public int getRowCount();

    public int getColumnCount();

    public Object getModelRowNode(int row);

    public String getModelCellValue(Object rowNode, String key);

    // index of the value column
    public int getNumberColumnValue();
}
