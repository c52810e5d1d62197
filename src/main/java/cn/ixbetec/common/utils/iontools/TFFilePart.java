/*
 * Multipart part whose body is read from a file: the constructor declares the file's size as the
 * part length, and getInputStream supplies the bytes. If no headers are given, a single filename
 * header is built from the file's name.
 */
package cn.ixbetec.common.utils.iontools;

import com.koushikdutta.async.http.body.StreamPart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Multipart part that streams its content from a file.
 */
public class TFFilePart extends StreamPart {

    /**
     * Stored only so getInputStream can reopen the file on each call.
     */
    File file;

    public TFFilePart(String name, File source, List<NameValuePair> additionalHeaders) {
        // The file length is narrowed to int for the parent constructor. Caller-supplied headers
        // are used as given, with no filename pair added.
        super(name, (int) source.length(), additionalHeaders == null ? new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("filename", source.getName()));
        }} : additionalHeaders);
        file = source;
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        // Each call opens a new stream on the stored file.
        return new FileInputStream(file);
    }
}
