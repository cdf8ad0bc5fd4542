package com.zentevo.etg;

import com.zentevo.rdelite.Rde;

import java.applet.Applet;

import thinlet.Thinlet;
import unnamed.IconFrameLauncher;
import unnamed.ModbusAddress;

/**
 * Rde implementation for modbus protocol
 */

public class RdeETG extends Rde{

    //colum description
    public final static int NAME_COLUMN =		0;
    public final static int ADDRESS_COLUMN =	1;
    public final static int TYPE_COLUMN =		2;
    public final static int VALUE_COLUMN =		3;
    public final static int FORMAT_COLUMN =	4;
    public final static int READONLY_COLUMN =	5;
    public final static int STATUS_COLUMN =   7;

    private boolean noeTarget = false;
    private String ftpRoot;

    // the adapter that polls and writes the rows; Rde makes itself its model and view
    {
        adapter = new RdeModbusAdapter();
    }

    public RdeETG()
    {}

    public RdeETG(Applet app) {
        super(app);

        String target = app.getParameter("Target");
        // Only the exact string "NOE" enables NOE mode, and the comparison is case-sensitive; a
        // missing parameter leaves it off.
        if (target!=null&&(target.compareTo("NOE")==0)) noeTarget = true;

        ftpRoot = app.getParameter("FTP_ROOT");
        // A missing FTP_ROOT becomes an empty string, so getFtpRoot never returns null when this
        // constructor is used.
        if (ftpRoot==null) ftpRoot = "";
    }

    /**
     * To validate address.
     * @return  true if address is valid
     */
    public boolean validateAddressField()  {

        try {
            // getColumnValue upper-cases the address before validation.
            validateAddress(getColumnValue(ADDRESS_COLUMN));
        } catch (Exception e) {
            message(e.getMessage());
            requestFocus(getEditCell(ADDRESS_COLUMN));
            return false;
        }
        return true;
    }

    /**
     * to verify the address typed in the given field
     */
    public void validAddress(Object source) {
        try {
            message("");
            validateAddress(getString(source,"text"));
        }
        catch (Exception e) {
            message(e.getMessage());
            requestFocus(source);
            return;
        }
    }

    /**
     * to verify address
     * @param addressStr
     * @throws Exception if the address is invalid
     */
    public void validateAddress(String addressStr) throws Exception{

        // The type and format choices below are updated before the validity check, so even an
        // invalid address changes the combos while editing.
        ModbusAddress address = new ModbusAddress(addressStr,noeTarget);

        //check if address syntax is valid...
        int addressType = address.getSyntax();

        //make choice of type and format up to date
        if (!isAnimate()) updateChoices(address);

        // A syntax code of 0 means the address could not be parsed.
        if (addressType==0)
            throw new Exception("Invalid address");
    }

    public void execNewTypeSelected(Object type) {}

    public void updateChoices(ModbusAddress address) {

        //auto format type
        String[] choices = address.getTypes();
        setChoices(getEditCell(TYPE_COLUMN),choices);

        //auto format scale
        choices = address.getFormats();
        setChoices(getEditCell(FORMAT_COLUMN),choices);
    }

    //set the choices
    private void setChoices(Object aCombobox, String[] choices) {
        Object choice;
        String chosen;

        // Old items are removed first so the combo holds only the new choices; an empty array
        // leaves it empty.
        removeAll(aCombobox);

        for (int i=0;i<choices.length;i++) {
            choice = Thinlet.create("choice");
            setString(choice,"text",choices[i]);
            add(aCombobox,choice,-1);
        }

        Object current = getSelectedItem(aCombobox);
        chosen = (current==null)? "" : getString(current,"text");
        // The combo text is copied from the selected item, or set to "" when nothing is selected,
        // so the displayed text never goes stale.
        setString(aCombobox,"text",chosen);
    }


    /**
     * get a value from a cell
     * @param column var
     * @return the string value corresponding
     */
    public String getColumnValue(int column) {

        Object aCell = getEditCell(column);

        if (aCell!=null) {
            if (column==READONLY_COLUMN) {
                if (getBoolean(aCell,"selected")) return "true";
                else return "false";
            }
            else if (column==ADDRESS_COLUMN)
                return getString(aCell,"text").toUpperCase();
            else return getString(aCell,"text");
        }
        // A missing cell yields "", never null.
        return "";
    }

    /**
     * dependency between cells entering edit mode
     * @param rowNode
     * @param column
     * @param cellValue
     */
    public void setEditValue(Object rowNode, int column, String cellValue) {

        String cellTypeValue = getModelCellValue(rowNode, "type");
        String cellReadonlyValue = getModelCellValue(rowNode, "readOnly");
        String cellNameValue = getModelCellValue(rowNode, "name");
        String cellAddressValue = getModelCellValue(rowNode, "address");
        String cellFormatValue = getModelCellValue(rowNode, "format");
        boolean enableCell = true;
        boolean isAddressValid = true;
        int addressSyntax = 0;

        Object aCell = getEditCell(column);

        if (aCell!=null) {

            ModbusAddress address = new ModbusAddress(cellAddressValue,noeTarget);
            String memType = getColumnType(column);

            if (!isAnimate()) {

                if (editPanel!=null) {
                    setBoolean(find(splitEditPanel,"okButton"),"enabled",true);
                    setBoolean(find(splitEditPanel,"resetButton"),"enabled",true);
                }

                //cells editable only if name is empty
                if (cellNameValue.compareTo("")!=0) enableCell = false;
                else {

                    //and only if address is empty or matches type and format
                    if (cellAddressValue.length()==0
                    ||address.isValidForEdit(cellTypeValue,cellFormatValue)) {
                        addressSyntax = address.getSyntax();

                        if (memType.equals("readOnly"))
                          enableCell = false;
                        else if (memType.equals("value"))
                          enableCell = false;
                        else if (memType.equals("name"))
                          enableCell = false;
                    }
                    else
                        enableCell = false;
                }
            }
            else {
                //return enabled=false for all cells except value cell
                if (memType.equals("value")) {

                  // In animate mode only the value cell of a writable row can be edited; the OK
                  // and Reset buttons follow that state.
                  if (!adapter.isTypeReadonly(cellTypeValue)&&cellReadonlyValue.equals("false")) {
                    setBoolean(find(splitEditPanel,"okButton"),"enabled",true);
                    setBoolean(find(splitEditPanel,"resetButton"),"enabled",true);
                    }
                    else {
                        enableCell = false;
                        setBoolean(find(splitEditPanel,"okButton"),"enabled",false);
                        setBoolean(find(splitEditPanel,"resetButton"),"enabled",false);
                    }
                }
                else {
                    enableCell = false;
                }
            }

            setBoolean(aCell,"enabled",enableCell);

            //to find right format if address invalid
            //(if constraints register and start address)
            if (isAnimate())
                isAddressValid = address.isValidForAnimate(cellTypeValue, cellFormatValue);
            else
                isAddressValid = address.isValidForEdit(cellTypeValue,cellFormatValue);

            //disable ok button if address invalid
            if (!isAddressValid&&cellTypeValue.length()!=0) {
                setBoolean(find(splitEditPanel,"okButton"),"enabled",false);
                setBoolean(find(splitEditPanel,"resetButton"),"enabled",false);
            }

            if (memType.equals("readOnly")) {
                if (adapter.isTypeReadonly(cellTypeValue))
                    setBoolean(aCell,"selected",true);
                else setBoolean(aCell,"selected",false);
            }
            else if (memType.equals("type")){
                // Syntax code 4 is the only case where INT and DINT are both offered; otherwise
                // the type list is frozen to the current value.
                // The selection is made before setChoices, which copies the selected item into
                // the combo text.
                if (addressSyntax==4&&isAddressValid) {
                    String[] choices = {"INT","DINT"};
                    if (cellTypeValue.compareTo("DINT")==0)
                        setInteger(aCell,"selected",1);
                    else setInteger(aCell,"selected",0);
                    setChoices(aCell,choices);
                }
                else {
                    String[] choices = {cellTypeValue};
                    setInteger(aCell,"selected",0);
                    setChoices(aCell,choices);
                }
            }
            else if (memType.equals("format")){

                String[] choices = {cellFormatValue};
                setInteger(aCell,"selected",0);
                setChoices(aCell,choices);
            }
            else if (memType.equals("value")){
                // The value cell starts empty on edit instead of showing the last polled value.
                setString(aCell,"text","");
            }
            else
                setString(aCell,"text",cellValue);
        }
    }

    public static void main(String[] args) {
        new IconFrameLauncher("RDE ETG 1.0",new RdeETG(),800,500,"/icons/RdeETG16.jpg");
    }

    public String getWwwrootPath(String IP) {
        // A "localhost" host uses paths relative to the working directory; any other host uses the
        // fixed roots.
        if (IP.equals("localhost")) return "./";
        else return "/wwwroot/";
    }

    public String getRdtPath(String IP) {
        if (IP.equals("localhost")) return "./";
        else return "/rdt/";
    }

    public String getPasswordPath(String IP) {
        return "/rdt/password.rde";
    }

    public String getFtpRoot() {
        return ftpRoot;
    }
}
