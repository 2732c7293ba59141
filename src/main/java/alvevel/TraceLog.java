/*
 * Writes a trace as one UTF-8 XML document. The constructor opens the file and writes the header
 * and the opening trace tag, writeEvent appends each entry's log form on its own line, and close
 * writes the closing tag once. A shutdown hook calls close, so the document is finished even when
 * the program ends without a direct call.
 */
package alvevel;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import alvevel.history.EventHistoryEntry;

/**
 * The trace: every history entry's log form, in one XML document that is closed when the program
 * ends. Entries without a log form are skipped.
 */
public class TraceLog {

    private final Writer out;
    private boolean closed;

    public TraceLog(String fileName) throws IOException {
        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8));
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<trace>\n");
        Runtime.getRuntime().addShutdownHook(new Thread(this::close));
    }

    public synchronized void writeEvent(EventHistoryEntry entry) {
        String s = entry.logEntry();
        // An entry that comes after close would land past the closing tag, so it is dropped.
        if (s == null || closed)
            return;
        try {
            out.write(s + "\n");
        } catch (IOException e) {
            alvevelDebug.errorln("TraceLog: " + e);
        }
    }

    public synchronized void close() {
        if (closed)
            return;
        closed = true;
        try {
            out.write("</trace>\n");
            out.close();
        } catch (IOException e) {
            alvevelDebug.errorln("TraceLog: " + e);
        }
    }
}
