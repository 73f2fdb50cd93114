/**
 * Stand-in for the xUtils 2 library (not served by any registry): the body of a POST. A body
 * entity (setBodyEntity) is sent as it is and wins over body parameters; otherwise the parameters
 * go as an application/x-www-form-urlencoded UTF-8 form, or as multipart/form-data once a File
 * parameter is added.
 */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private static final String CRLF = "\r\n";

    /** Name and value (String or File) pairs, in the order they were added. */
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();
    private boolean hasFile;
    private HttpEntity bodyEntity;
    private final String boundary = "----xUtilsBoundary" + System.nanoTime();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
        hasFile = true;
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** Content-Type header of the body, or null when there is none. Used by HttpHandler. */
    String getContentType() {
        if (bodyEntity != null) {
            Header header = bodyEntity.getContentType();
            return header == null ? null : header.getValue();
        }
        if (hasFile) {
            return "multipart/form-data; boundary=" + boundary;
        }
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Writes the body. Used by HttpHandler. */
    void writeBody(OutputStream out) throws IOException {
        if (bodyEntity != null) {
            bodyEntity.writeTo(out);
        } else if (hasFile) {
            writeMultipart(out);
        } else {
            StringBuilder form = new StringBuilder();
            for (Object[] param : bodyParams) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode((String) param[0], "UTF-8"));
                if (param[1] != null) {
                    form.append('=').append(URLEncoder.encode((String) param[1], "UTF-8"));
                }
            }
            out.write(form.toString().getBytes("UTF-8"));
        }
    }

    private void writeMultipart(OutputStream out) throws IOException {
        for (Object[] param : bodyParams) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append(CRLF);
            head.append("Content-Disposition: form-data; name=\"").append(param[0]).append('"');
            if (param[1] instanceof File) {
                File file = (File) param[1];
                head.append("; filename=\"").append(file.getName()).append('"').append(CRLF);
                head.append("Content-Type: application/octet-stream").append(CRLF).append(CRLF);
                out.write(head.toString().getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                head.append(CRLF);
                head.append("Content-Type: text/plain; charset=UTF-8").append(CRLF).append(CRLF);
                head.append(param[1] == null ? "" : (String) param[1]);
                out.write(head.toString().getBytes("UTF-8"));
            }
            out.write(CRLF.getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
    }
}
