/*
 * Parses an address text into a syntax code and a reference, and derives from the code the
 * protocol address and the type and format choices that fit it. The NOE flag, fixed at
 * construction, narrows the accepted tables. parse can be called again to reuse the object for
 * another text. getTypeName combines the address with a chosen type and format, and the two
 * validity checks build on it and on the choice lists.
 */
package unnamed;

/**
 * A Modicon address: the first digit is the table, the digits after it the 1-based reference.
 * 0... coil, 1... discrete input, 3... input register, 4... holding register.
 */

public class ModbusAddress {

    // address type name of each syntax code (names of RdeModbusAdapter.TYPES)
    private final static String[] TYPE_NAMES = {"","coil","discrete input","input register","register"};

    private boolean noeTarget;
    private int syntax;
    private int reference;

    public ModbusAddress(String text) {
        this(text,false);
    }

    public ModbusAddress(String text, boolean noe) {
        noeTarget = noe;
        parse(text);
    }

    /**
     * parse another address for the same target
     * @param text
     */
    public void parse(String text) {
        // Reset first, so every early return leaves the address invalid. reference may keep a
        // value from a rejected text, which getProtocolAddress ignores while syntax is 0.
        syntax = 0;
        // One table digit followed by one to five digits; "40x1" and "500001" both fail here.
        if (!text.matches("[0134][0-9]{1,5}")) return;

        reference = Integer.parseInt(text.substring(1));
        // Reference 0, as in "40", or a reference above 65536, as in "465537", is rejected.
        if (reference<1||reference>65536) return;

        int table = text.charAt(0)-'0';
        // a NOE serves only coils and holding registers
        if (noeTarget&&(table==1||table==3)) return;

        // tables 0,1,3,4 give syntax 1,2,3,4
        syntax = (table<2)? table+1 : table;
    }

    /**
     * @return syntax code, 0 when the address is invalid, else 1 coil, 2 discrete input,
     * 3 input register, 4 holding register
     */
    public int getSyntax() {
        return syntax;
    }

    // protocol address: reference - 1
    public String getProtocolAddress() {
        if (syntax==0) return "";
        // For example, "400001" gives "0" and "000003" gives "2".
        return Integer.toString(reference-1);
    }

    // the types that fit the address
    public String[] getTypes() {
        switch (syntax) {
            case 1: case 2: return new String[] {"BOOL"};
            case 3: return new String[] {"INT"};
            case 4: return new String[] {"INT","DINT"};
            default: return new String[0];
        }
    }

    // the formats that fit the address
    public String[] getFormats() {
        if (syntax==0) return new String[0];
        if (syntax==4) return new String[] {"NORMAL","SWAP"};
        return new String[] {"NORMAL"};
    }

    /**
     * @return the address type name for type and format, "" when they do not fit the address
     */
    public String getTypeName(String type, String format) {
        // Syntax 4 with DINT and SWAP gives "int32swap", and with INT and NORMAL gives "register".
        // Syntax 3 with SWAP gives "", since only NORMAL fits.
        if (!contains(getTypes(),type)||!contains(getFormats(),format)) return "";
        if (type.equals("DINT"))
            return format.equals("SWAP")? "int32swap" : "int32";
        return TYPE_NAMES[syntax];
    }

    // edit mode: type and format are each empty or among the choices
    public boolean isValidForEdit(String type, String format) {
        // An empty type or format passes, so a row whose type or format is still blank is
        // accepted.
        return (type.length()==0||contains(getTypes(),type))
            &&(format.length()==0||contains(getFormats(),format));
    }

    // animate mode: type and format name an address type
    public boolean isValidForAnimate(String type, String format) {
        return getTypeName(type,format).length()!=0;
    }

    private static boolean contains(String[] choices, String choice) {
        for (int i=0;i<choices.length;i++)
            if (choices[i].equals(choice)) return true;
        return false;
    }
}
