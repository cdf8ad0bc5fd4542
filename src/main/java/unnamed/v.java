/*
 * Adapter contract that Rde drives: set the model and view, start and stop, and while started
 * write a value to a row node.
 */
package unnamed;

/**
 * The adapter that polls the rows of the model and writes their values.
 */

public interface v {

    public void setModel(m aModel);

    public void setView(l aView);

    public void start() throws Exception;

    public void stop();

    public boolean isStarted();

    public void write(Object rowNode, String value) throws Exception;

    public boolean isTypeReadonly(String type);
}
