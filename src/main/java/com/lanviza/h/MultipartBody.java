/*
 * Collects text and file fields and writes them as a multipart/form-data body, each part opened by
 * the boundary and a Content-Disposition header. A part is a three-slot array: field name,
 * filename (null for text) and content, either bytes or a File read only at write time.
 * getContentType must go with the body so the receiver splits on the same boundary.
 */
package com.lanviza.h;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A multipart/form-data body.
 */
public class MultipartBody {
    /**
     * A random UUID per body makes the boundary unlikely to occur inside any part's content.
     */
    private final String boundary = "lanviza-" + UUID.randomUUID();
    private final ArrayList<Object[]> parts = new ArrayList<>();

    /** A text field; a null value is left out. */
    public void add(String name, String value) {
        if (value != null) {
            parts.add(new Object[]{name, null, value.getBytes(StandardCharsets.UTF_8)});
        }
    }

    /** A file field named after the field, read from the stream. */
    public void add(String name, InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is read to its end now and not closed here; the caller still owns it.
        in.transferTo(bytes);
        parts.add(new Object[]{name, name, bytes.toByteArray()});
    }

    /** A file field, read when the body is written. */
    public void add(String name, File file) {
        // Only the File is kept, so the file must still exist when writeTo runs.
        parts.add(new Object[]{name, file.getName(), file});
    }

    /** The Content-Type header. */
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Object[] part : parts) {
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(part[0]).append('"');
            // A filename marks a file part, which also gets an octet-stream Content-Type; text
            // parts get neither.
            if (part[1] != null) {
                head.append("; filename=\"").append(part[1])
                        .append("\"\r\nContent-Type: application/octet-stream");
            }
            // The blank line ends the part's headers.
            out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (part[2] instanceof File) {
                try (InputStream in = new FileInputStream((File) part[2])) {
                    in.transferTo(out);
                }
            } else {
                out.write((byte[]) part[2]);
            }
            // CRLF ends the content before the next delimiter.
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing delimiter adds "--" after the boundary; a body with no parts writes only
        // this line.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
