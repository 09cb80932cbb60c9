/*
 * Runs an external command, collects its standard output and error lines, and returns its exit
 * code. runProcessAndWait starts the process and gives each stream its own daemon reader thread
 * that appends lines to a list. It then waits up to the timeout, joins the readers and, by
 * default, fails if anything was written to standard error. The collected lines stay available
 * through the getters until the next run replaces them.
 */
package library;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommandLine
{
    private List<String> outputLines;
    private List<String> errorLines;
    
    private Exception readerError;
    
    private final List<Thread> readerThreads = new ArrayList<>();
    
    private String commandLine;
    
    private boolean throwStdErrors = true;
    
    public void setThrowStdErrors(boolean v)
    {
	throwStdErrors = v;
    }
    
    public List<String> getOutputLines()
    {
	return outputLines;
    }
    
    public List<String> getErrorLines()
    {
	return errorLines;
    }    

    public String getOutputLinesAsText(int maxLines)
    {
	return getLinesAsText(outputLines, maxLines);
    }

    public String getErrorLinesAsText(int maxLines)
    {
	return getLinesAsText(errorLines, maxLines);
    }
    
    /**
     * Returns null when there are no lines. The limit is checked after the separator is added, so
     * up to maxLines + 1 lines are kept, followed by "...". With maxLines 2 and five lines, the
     * text is the first three lines and then "...".
     */
    private String getLinesAsText(List<String> lines, int maxLines)
    {
	if (lines.isEmpty()) return null;
	
	StringBuilder h = new StringBuilder();
	
	for (int i = 0 ; i < lines.size() ; i++)
	{
	    if (i != 0) h.append('\n');
	    
	    if (i > maxLines)
	    {
		h.append("...");
		
		break;
	    }
		
	    h.append(lines.get(i));
	}
	
	return h.toString();
    }
    
    public int runProcessAndWait(String command, long timeout, TimeUnit unit) throws Exception
    {
	Process process = null;

	try
	{
	    outputLines = new ArrayList<>();
	    errorLines = new ArrayList<>();
	    readerError = null;
	    readerThreads.clear();

	    commandLine = command;

	    process = Runtime.getRuntime().exec(command);

	    // Both streams are drained at the same time, because a process that fills an unread output
	    // pipe can stall and never finish within the timeout.
	    AsyncLineReader("AsyncLineReaderInput", process.getInputStream(), outputLines);
	    AsyncLineReader("AsyncLineReaderError", process.getErrorStream(), errorLines);

	    if (!process.waitFor(timeout, unit))
	    {
	        throw new Exception(Nat.x("Vykonanie programu neskončilo do stanoveného času"));
	    }
	    
	    // Joining the readers means both lists are complete and readerError is settled before they
	    // are inspected.
	    for (Thread t : readerThreads) t.join();
	    
	    if (readerError != null) throw readerError;
	    
	    // Even with exit code zero, any standard error output fails the run unless
	    // setThrowStdErrors(false) was called.
	    if (throwStdErrors) throwStdErrors();

	    return process.exitValue();
	}
	catch (Throwable e)
	{
	    // Every failure, including the timeout and reader errors, is wrapped with the command in
	    // the message.
	    throw new Exception(Nat.x("Chyba pri vykonaní programu %1", command), e);
	}
	finally
	{
	    // Destroying the process in finally also ends it after a timeout.
	    if (process != null) process.destroy();
	}
    }
    
    public void throwStdErrors() throws Exception
    {
        String errors = getErrorLinesAsText(128);

        if (errors != null) throw new Exception(Nat.x("Program vrátil chybový výstup:")+"\n"+errors);
    }

    private void AsyncLineReader(String threadName, InputStream is, List<String> lines)
    {
	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	
	Thread thread = new Thread(() -> readLines(reader, lines), threadName);
	
	// Daemon threads do not keep the JVM running.
	thread.setDaemon(true);
	thread.start();
	readerThreads.add(thread);
    }

    private void readLines(BufferedReader reader, List<String> lines)
    {
	try 
	{
	    while (true)
	    {
		String line = reader.readLine();
		
		if (line == null) break;
		
		lines.add(line);
	    }
	} 
	catch (Throwable e) 
	{
	    readerError = new Exception(Nat.x("Chyba pri čítaní výstupu z programu"), e);
	}
    }
}
