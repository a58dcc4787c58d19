// Stand-in for xUtils 2 RequestParams: headers, a body entity, or file parts sent as multipart/form-data.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<Object[]> fileParams = new ArrayList<Object[]>();
    private HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    public void setHeader(String name, String value) {
        headers.removeIf(h -> h[0].equalsIgnoreCase(name));
        addHeader(name, value);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String key, File file, String mimeType) {
        fileParams.add(new Object[] {key, file, mimeType});
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    /**
     * Each call reads every file whole into memory and picks a new random boundary, whereas xUtils
     * streams the file parts as it writes them.
     */
    public HttpEntity getEntity() throws IOException {
        if (bodyEntity != null || fileParams.isEmpty()) {
            return bodyEntity;
        }
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] part : fileParams) {
            File file = (File) part[1];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + part[2] + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(file.toPath()));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }
}
