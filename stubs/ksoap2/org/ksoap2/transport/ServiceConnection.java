// Stand-in for the ksoap2 interface of that name, written from its callers: the one HTTP
// exchange that HttpTransportSE.call makes.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServiceConnection {
    void setRequestProperty(String key, String value) throws IOException;

    OutputStream openOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    InputStream openInputStream() throws IOException;

    /** The body of an error reply (a SOAP fault comes with status 500), or null. */
    InputStream getErrorStream();

    void disconnect() throws IOException;
}
