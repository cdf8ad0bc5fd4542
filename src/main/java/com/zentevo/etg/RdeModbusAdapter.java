package com.zentevo.etg;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.AddressList;
import unnamed.ConnectionFactory;
import unnamed.ModbusAddress;
import unnamed.ModbusConnection;
import unnamed.PollResult;
import unnamed.Poller;
import unnamed.PollingController;
import unnamed.l;
import unnamed.m;
import unnamed.v;

/**
 * Binds the Rde model and view to modbus pollers.
 */

public class RdeModbusAdapter implements PropertyChangeListener, v {

    public m model;
    public l view;

    public PollingController client;
    public ModbusConnection connection;

    public Hashtable pollers;     // poller table
    public RdeModbusAdapter self;

    // index of the value column in the view
    public int valueColumn = 0;

    // controller attributes
    public boolean running = false;     // indicates that the program is running
    public Hashtable readValues;    // values read, keyed on device number, function and address

    public static final String[] TYPES  = {"register","coil","discrete input","input register","int32","int32swap"};
    public static final String[] FUNCTION_NAMES = {"READ_REGISTERS","READ_COILS","READ_DISCRETE_INPUTS",
                                  "READ_INPUT_REGISTERS","READ_INT32","READ_INT32_SWAP"};

    public int comErrorCountdown = 0;
    public int requestCount = 0;

    // 0 = created, 1 = ready, 2 = started
    public int state = 0;

    private ModbusAddress addressParser;

    // the polling loop of the last start; a loop that is not this one ends
    private volatile Thread loop;

    public RdeModbusAdapter() {
        this.self = this;
        addressParser = new ModbusAddress("");
    }

    public void setModel(m aModel) {
        model = aModel;
    }

    public void setView(l aView) {
        view = aView;
    }

    public void init() throws Exception {

        // If already ready, the existing connection, client and tables are kept; after stop() the
        // state goes back to 1, so a restart reuses them.
        if (isReady()) return;

        // create the TCP connection
        connection = ConnectionFactory.createConnection();

        // create the modbus controller
        client = new PollingController();

        pollers = new Hashtable();
        readValues = new Hashtable();

        state = 1;
    }

    public void start() throws Exception {

        // already started: the connection and pollers in use are kept
        if (isStarted()) return;

        // init the appli and create modbus controller
        init();

        // create TCP connection with param IP and connect pollingTimer
        connection.connect(model.getTcpAddress());
        client.setRate(model.getRate());

        // and now we bind the Simple Model to the modbus component.
        bindModelToModbus();

        // create and run the pollers loop. delay between 2 loops is the model rate, at most one second

        running = true;
        // running is set true before the loop thread is created, because the loop ends as soon as
        // it reads false.
        client.start();

        loop = new Thread(new Runnable() {

            public void run() {

                // own parser: write() and bindModelToModbus parse on the caller's thread
                ModbusAddress addressParser = new ModbusAddress("");

                while ( running && loop==Thread.currentThread() ) {

                    try {
                        // The sleep is capped at one second so that stop(), which only clears
                        // running, takes effect within about a second even with a slow poll rate.
                        if (model.getRate()>1000)
                            Thread.sleep(1000);
                        else
                            Thread.sleep(model.getRate());

                        // synchro pollingTimer rate on model
                        if (client.getRate()!=model.getRate())
                            client.setRate(model.getRate());

                        // displays the statistics
                        self.view.displayStats(Integer.toString(client.getLastTime())+"ms",Integer.toString(client.getShortestTime())+"ms",Integer.toString(client.getLongestTime())+"ms");

                        // clear communication error message after 10 loops
                        if (comErrorCountdown>0) {
                            // The message is cleared only on the tick that reaches zero, so a new
                            // error that resets the count to 10 keeps it visible again.
                            comErrorCountdown--;
                            if (comErrorCountdown==0)
                                self.view.message("");
                        }

                        // re-assign values read
                        synchronized(readValues) {

                            String name;
                            String address;
                            String type;
                            String format;
                            String addressTypeName;
                            int deviceNum;

                            for (int row=0;row<model.getRowCount();row++) {

                                deviceNum = 0; // default device number

                                // The key built here must match the one propertyChange writes:
                                // device number, then the function name (READ_REGISTERS etc.) from
                                // functionName, then the address. propertyChange builds its prefix
                                // from the poll result, so the two line up only if that result
                                // reports the same function name.
                                address = self.view.getViewCellValue(row,RdeETG.ADDRESS_COLUMN);
                                type = self.view.getViewCellValue(row,RdeETG.TYPE_COLUMN);
                                format = self.view.getViewCellValue(row,RdeETG.FORMAT_COLUMN);
                                addressParser.parse(address);
                                addressTypeName = addressParser.getTypeName(type,format);

                                // trying to recognize the function name from type and address
                                // if exception is detected then continue
                                try {
                                    // Rows whose type resolves to no entry of TYPES make
                                    // functionName throw; they are skipped and keep their last
                                    // displayed value.
                                    name = Integer.toString(deviceNum)+functionName(addressTypeName);
                                }
                                catch (Exception e) {
                                    continue;
                                }

                                // read the poller table with the key=device_num, function and address
                                name += addressParser.getProtocolAddress();
                                String value = (String) readValues.get(name);

                                if (value!=null) {
                                    self.view.setViewCellValue(row,valueColumn,value);

                                    // "?????" is the marker propertyChange stores for a COM_ERROR,
                                    // so any other value counts as a good read.
                                    if ((value.compareTo("?????"))!=0)
                                        self.view.setViewCellValue(row,RdeETG.STATUS_COLUMN,"OK");
                                    else self.view.setViewCellValue(row,RdeETG.STATUS_COLUMN,"NOK");
                                }
                            }
                            // Clearing after each pass means a row only updates when a fresh VALUE
                            // or COM_ERROR arrived since the previous loop; otherwise it keeps its
                            // old text.
                            readValues.clear();
                        }
                    }
                    // timer can be interrupted
                    catch (InterruptedException e) {}
                    // other exceptions
                    catch (Exception e){

                        // Restarts the ten-loop countdown that blanks the message; with the 1000
                        // ms cap that is at least about ten seconds.
                        comErrorCountdown = 10;
                        view.message(e.getMessage());
                    }
                }

            }
        });
        loop.start();

        // show the number of different request polling created
        view.message("Started, number of requests = "+requestCount);

        // change the state to started
        state = 2;
    }

    public void stop() {

        // stop the application if app started
        if ( !isStarted() ) return;

        // stop polling

        running = false;
        // Polling stops before the tables are cleared and the connection is closed; the loop
        // thread may still finish one more pass.
        client.stop();

        // close the viewread values table and close connection
        clearPollers();
        readValues.clear();
        pollers.clear();
        connection.close();

        view.message("Stopped");

        state = 1;
        requestCount = 0;
    }

    public boolean isStarted() {
        if (state==2) return true;
        else return false;
    }

    public boolean isReady() {

        if (state==1) return true;
        else return false;
    }

    public void dispose() {
        stop();
    }

    /**
    * Write a new value for a model row
    * @param rowNode
    * @param value
    */

    public void write(Object rowNode, String value) throws Exception {

        String address =  model.getModelCellValue(rowNode,"address");
        String type = model.getModelCellValue(rowNode,"type");
        String format = model.getModelCellValue(rowNode,"format");
        int deviceNum = 0;

        // parse the address and recognize its type
        addressParser.parse(address);
        String addressTypeName = addressParser.getTypeName(type,format);
        String addressValue = addressParser.getProtocolAddress();

        // read the poller table with the key=num_dev, function and address
        Poller poller = (Poller) pollers.get(Integer.toString(deviceNum) + addressTypeName + addressValue);

        if (addressTypeName.equals("register")) {
            long[] valToSend ={1};

            try {
                // Integer.parseInt rejects anything outside the int range before the 0..65535
                // check; every failure is replaced by one user-facing message.
                valToSend[0] = Integer.parseInt(value);
                if (valToSend[0]>65535) throw new Exception("");
                if (valToSend[0]<0) throw new Exception("");
            }
            catch (Exception e) {
                throw new Exception("Invalid value to write, only unsigned 16 bits value authorized (0 to 65535)");
            }
            // The poller comes from the table filled by createPoll; an address that was never
            // bound gives null here and the call throws.
            poller.getTransport().writeRegisters(poller.getDeviceNum(), Integer.parseInt(addressValue), 1, valToSend);
        }
        else if (addressTypeName.equals("int32") || addressTypeName.equals("int32swap")) {
            long[] valToSend ={1};

            try {

                valToSend[0] = Long.parseLong(value);
                // 4294967295 is 2^32-1; Long.parseLong allows it, so the unsigned 32-bit range is
                // checked here by hand.
                if (valToSend[0]>4294967295l) throw new Exception("");
                if (valToSend[0]<0) throw new Exception("");
            }
            catch (Exception e) {
                throw new Exception("Invalid value to write, only unsigned 32 bits value authorized (0 to 4294967295)");
            }
            // The last argument is true only for "int32swap", which chooses the swapped word
            // order.
            poller.getTransport().writeInt32(poller.getDeviceNum(), Integer.parseInt(addressValue), 1, valToSend, !addressTypeName.equals("int32"));
        }
        else if (addressTypeName.equals("coil")) {
            long[] valToSend = {0};

            try {
                valToSend[0] = Long.parseLong(value);
                if ((valToSend[0] != 0) &&
                    (valToSend[0] != 1)   ) throw new Exception("");
            }
            catch (Exception e) {
                throw new Exception("Invalid value to write, only 0 or 1 authorized");
            }
            poller.getTransport().writeCoils(poller.getDeviceNum(), Integer.parseInt(addressValue), 1, valToSend);
        }
        else{
            // Discrete inputs and input registers are read-only in Modbus, so only register, int32
            // and coil writes are accepted.
            throw new Exception("Can't write this kind of value");
        }
    }

    public void bindModelToModbus() throws Exception {

        // init model variable
        int nbRow = model.getRowCount();
        if (nbRow==0) return;

        model.getColumnCount();
        Object address = null;
        Integer addrStart = null;
        Integer tempAddress = null;
        Object nodeSlice = null;
        int nbAddress = 0;
        int indexBegin = 0;
        AddressList addressList = new AddressList();

        valueColumn = model.getNumberColumnValue();
        int deviceNum = 0;

        // for each kind of functions
        for (int indexTypeName = 0; indexTypeName < TYPES.length; indexTypeName++) {

            // for each model row get address list
            for (int row=0;row<nbRow;row++) {
                nodeSlice = model.getModelRowNode(row);

                // for the moment we support only device id =0
                if (Integer.parseInt("0")==deviceNum) {
                    // we verify the adress format and return r-coil=0x-input=1x-register=3x-input_register=4x
                    String addressSlice = model.getModelCellValue(nodeSlice,"address");
                    String typeSlice = model.getModelCellValue(nodeSlice,"type");
                    String formatSlice = model.getModelCellValue(nodeSlice,"format");
                    addressParser.parse(addressSlice);
                    String addressType = addressParser.getTypeName(typeSlice,formatSlice);

                    // if type is not supported, message in status column
                    if (addressType.length()==0 && typeSlice.length()!=0)
                        self.view.setViewCellValue(row,RdeETG.STATUS_COLUMN,"Not supported");
                    else
                        self.view.setViewCellValue(row,RdeETG.STATUS_COLUMN,"");

                    // for each address check if the type r-coil=0x-input=1x-register=3x-input_register=4x
                    if (addressType.equals(TYPES[indexTypeName])){
                        address = addressParser.getProtocolAddress();
                        // Rows whose parsed address is empty are not polled, but they still
                        // receive a status above.
                        if (address!=null && !address.equals("")) {
                            // we found a valid address ---> add it
                            addressList.addElement(new Integer((String) address));
                        }
                    }
                }
            }

            // sort the address list
            addressList.sort();

            // aggregate sorted address to create optimum request for modbus
            for (int index=0;index<addressList.size();index++) {
                Integer addr = (Integer) addressList.elementAt(index);

                // Duplicate addresses compare as 0 and are dropped, so each address gets only one
                // read request.
                if (compareAddresses(tempAddress,addr)==0) continue;

                // verify if addresses are sequential
                if (compareAddresses(tempAddress,addr)>0 ) {
                    nbAddress++;
                    // Example: sorted 10,11,12,20 gives a run starting at 10 with count 3; 20
                    // breaks the run, so the poll for 10..12 is created and 20 starts a new run of
                    // count 1.
                    if (addrStart == null) addrStart = addr;
                    tempAddress = addr;
                }
                // not sequential create the poller directly and continue the loop
                else {

                    Poller poller = createPoll(client,TYPES[indexTypeName],deviceNum,indexBegin,addrStart.intValue(),nbAddress);
                    // This entry is keyed by the last row node of the scan, so it is overwritten
                    // on every call; lookups go through the address keys that createPoll adds.
                    pollers.put(nodeSlice,poller);

                    // reset the variable for the sequence
                    nbAddress = 1;
                    // indexBegin records the list position where the next run starts, and it is
                    // passed on to the poller.
                    indexBegin = index;
                    tempAddress = addr;
                    addrStart = addr;
                }
            }

            // it remains th last sequences, create the poller directly with the key=num_dev, modbus function
            if (nbAddress>0) {
                Poller poller = createPoll(client,TYPES[indexTypeName],deviceNum,indexBegin,addrStart.intValue(),nbAddress);
                pollers.put(nodeSlice,poller);
            }

            // clear all values for next pass
            addressList.removeAllElements();
            // These are reset so that the next TYPES pass does not continue a run left over from
            // the previous type.
            addrStart = null;
            tempAddress = null;
            nbAddress = 0;
        }
    }

    /**
     * Returns 1 for the first address or the next consecutive one, 0 for a repeat and -1 for a gap
     * or a lower address.
     */
    private int compareAddresses(Integer refAddr, Integer curAddr) {

        // one refAddr have not been set, compare is undefined
        if (refAddr==null)
            return 1;

        // sequence of add is increment of 1
        if ( curAddr.intValue() == refAddr.intValue() + 1)
            return 1;

        // refAddr is equal current equal add
        if ( curAddr.intValue() == refAddr.intValue())
            return 0;

        return -1;
    }

    private Poller createPoll(PollingController modbusClient,String modbusType, int deviceNum, int indexPos,int addrStart,int nbRow) throws Exception {

        // create the poller with the aTable row and the modbus controller
        Poller poller = new Poller(indexPos,deviceNum);
        poller.setTransport(connection.getTransport());
        poller.addPropertyChangeListener(self);

        String index = Integer.toString(deviceNum) + modbusType;

        // add each read function-value in pollers table
        for (int i=0;i<nbRow;i++)
            pollers.put(index + Integer.toString(addrStart + i),poller);

        // add the different read functions in poller
        poller.setFunction(functionName(modbusType),addrStart,nbRow);

        // poller is polled
        poller.register(modbusClient);
        // This counter is only reported in the start message and reset in stop.
        requestCount++;

        return poller;
    }

    private synchronized void clearPollers() {
        removePollers();
    }

    private synchronized void removePollers() {

        Poller poller;

        // remove all pollers
        Enumeration pollerList = pollers.elements();
        while (pollerList.hasMoreElements()) {

            poller = (Poller) pollerList.nextElement();
            // This runs under the adapter's lock, the same lock propertyChange uses, so no
            // callbacks are processed while pollers are removed.
            poller.stop();    // should we wait for the polling to complete ?
            poller.removePropertyChangeListener(this);
        }

        // clear the pollers table
        pollers.clear();
    }

    /**
    * Callback to handle poller events
    *
    * This is a treatment for the VALUE, COM_ERROR, NO_TCP_CNX event
    *   VALUE       indicate the new value available, put value in readValues in object format
    *               readValues will be merged in the polling thread
    *   COM_ERROR   display the error message for this type and address and add the com_error in readValues
    *   NO_TCP_CNX  try to reconnect the connection TCP
    */
    public synchronized void propertyChange(PropertyChangeEvent evt) {

        String eventName = evt.getPropertyName();
        PollResult scheduleResult = (PollResult) evt.getNewValue();
        long []result = scheduleResult.getValues();
        int address = scheduleResult.getStart();
        String index = Integer.toString(scheduleResult.getDeviceNum()) + scheduleResult.getFunctionName();  // num_dev + type

        // Comparing with == works here only when the event name is the same interned string as
        // these literals.
        if (eventName == "VALUE" ) {

            // add each result in readValues
            int resultLength = scheduleResult.getCount();

            for (int i=0;i<resultLength;i++)
                readValues.put (index+Integer.toString(address+i),String.valueOf(result[i]) );

        } else if (eventName == "COM_ERROR") {

            self.view.message("Com Error  type: " + scheduleResult.getFunctionName() + ", address: " + address);
            comErrorCountdown = 10; // error message cleared 10 polling loops later

            // add each error in readValues
            int resultLength = scheduleResult.getCount();
            for (int i=0;i<resultLength;i++)
                readValues.put (index+Integer.toString(address+i),"?????");

        } else if (eventName == "NO_TCP_CNX") {

            view.message("No TCP connection : trying to reconnect...");
            comErrorCountdown = 10; // error message cleared 10 polling loops later

            // try to reconnect connection
            connection.reconnect();
        }
    }

    private String functionName(String functionName) throws Exception {
        return FUNCTION_NAMES[getIndex(functionName)];
    }

     public int getIndex(String functionName) throws Exception {

        for (int i = 0; i < TYPES.length; i++)
            if (TYPES[i].equals(functionName)) return i;

        throw new Exception("type unknown: "+functionName);
    }

    public boolean isTypeReadonly(String type) {
        return false;
    }
}
