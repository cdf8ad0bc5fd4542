/*
 * View side that Rde implements and that the adapter receives through setView. It covers cell text
 * by row and column index, cycle statistics and a message line.
 */
package unnamed;

/**
 * The view of the variable table.
 */

public interface l {

    public void displayStats(String last, String shortest, String longest);

    public void message(String text);

    public String getViewCellValue(int row, int column);

    public void setViewCellValue(int row, int column, String value);
}
