// Small working replacement for xUtils 2's RequestParams, written from the app's calls: the body
// parameters of a multipart request.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public void addBodyParameter(String name, String value) {
        body.addFormDataPart(name, value == null ? "" : value);
    }

    public void addBodyParameter(String key, InputStream stream, long length, String fileName, String mimeType) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) length);
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        body.addFormDataPart(key, fileName, RequestBody.create(MediaType.parse(mimeType), bytes.toByteArray()));
    }

    /** The charset names the encoding of a text file; the file goes as it is. */
    public void addBodyParameter(String key, File file, String fileName, String mimeType, String charset) {
        body.addFormDataPart(key, fileName, RequestBody.create(MediaType.parse(mimeType), file));
    }

    public RequestBody body() {
        return body.build();
    }
}
