package library.api;

/**
 * Called once per row of a result set: count is the number of rows in the set, row the index of
 * this row counted from 0. An exception stops the processing of the remaining rows.
 */
@FunctionalInterface
public interface RecordProcess{

    void process(int count, int row, Values values) throws Exception;

}
