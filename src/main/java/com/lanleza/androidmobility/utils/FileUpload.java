/*
 * Uploads one file as a multipart/form-data POST on its own thread and reports to a listener.
 * start() runs run() on a new thread, so every callback arrives on that thread: started first,
 * then progress values, then completed or, on any exception, failed. Progress goes from 0 to 0.5
 * while the file is written and from 0.5 to 1 while the response is read. The response text is
 * stored for getResponse().
 */
package com.lanleza.androidmobility.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FileUpload implements Runnable {
    private final FileUploadListener _fileUploadListener;
    private String urlServer;
    private String pathToOurFile;
    /**
     * Caps the copy buffer used for both the file and the response; setters only matter if called
     * before start().
     */
    private int maxBufferSize = 1024 * 1024;
    private String response;
    /**
     * Zero, the default for both timeouts, makes HttpURLConnection wait without limit.
     */
    private int connectTimeout = 0;
    private int readTimeout = 0;

    public String getResponse() {
        return this.response;
    }

    public void setMaxBufferSize(int bufferSize) {
        this.maxBufferSize = bufferSize;
    }

    public void start() {
        new Thread(this).start();
    }

    public String getUrl() {
        return this.urlServer;
    }

    public String getFilePath() {
        return this.pathToOurFile;
    }

    public FileUpload(String url, String filePath, FileUploadListener fileUploadListener) {
        this.urlServer = url;
        this.pathToOurFile = filePath;
        this._fileUploadListener = fileUploadListener;
    }
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void run() {
        this._fileUploadListener.onFileUploadStarted(this);

        try {
            File file = new File(pathToOurFile);

            FileInputStream fileInputStream = new FileInputStream(file);

            URL url = new URL(urlServer);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            // The boundary carries the current time in milliseconds and must not occur inside the
            // file bytes.
            String boundary = "----FileUpload" + System.currentTimeMillis();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            output.writeBytes("--" + boundary + "\r\n");
            // The single part is named file and carries the file's name; no part Content-Type
            // header is sent.
            output.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n\r\n");

            int bytesAvailable = fileInputStream.available();
            // The estimated readable bytes are clamped to between 1 and maxBufferSize; e.g. a 300
            // KB file gets a 300 KB buffer and a 3 MB file a 1 MB one.
            int bufferSize = Math.max(Math.min(bytesAvailable, maxBufferSize), 1);
            byte[] buffer = new byte[bufferSize];

            float totalLength = file.length();
            float bytesRead = 0;
            float responseBytesRead = 0;

            // read file and write it into form...
            int readCount = bufferSize;

            // Copies while available() reports more bytes, scaling progress to the first half;
            // e.g. 512 KB of a 1 MB file reports 0.25.
            while (bytesAvailable > 0) {
                readCount = fileInputStream.read(buffer, 0, bufferSize);

                output.write(buffer, 0, readCount);

                bytesRead += readCount;

                bytesAvailable = fileInputStream.available();

                this._fileUploadListener.onFileUploadProgress(this, (bytesRead / totalLength) * 0.5f);
            }

            output.writeBytes("\r\n--" + boundary + "--\r\n");

            // close the streams //
            fileInputStream.close();
            output.flush();
            output.close();

            InputStream in;

            // Reading the response code sends the request; replies of 400 and up come from the
            // error stream so their body is still captured.
            if (connection.getResponseCode() >= 400)
                in = connection.getErrorStream();
            else
                in = connection.getInputStream();

            connection.connect();

            this._fileUploadListener.onFileUploadProgress(this, 0.5f);

            BufferedInputStream bufferedInputStream = new BufferedInputStream(in);

            ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();

            // Taken once before reading, so it is only an estimate of the response size.
            bytesAvailable = bufferedInputStream.available();

            while ((readCount = bufferedInputStream.read(buffer, 0, bufferSize)) > 0) {
                responseBytesRead += readCount;
                responseBuffer.write(buffer, 0, readCount);

                // Dividing by the larger of the estimate and the bytes read keeps progress at most
                // 1; e.g. estimate 200 with 100 read gives 0.75, and past 200 it stays 1.
                this._fileUploadListener.onFileUploadProgress(this, (responseBytesRead / Math.max(bytesAvailable, responseBytesRead)) * 0.5f + 0.5f);
            }
            responseBuffer.close();

            // Decoded as UTF-8 whatever charset the server declares.
            response = new String(responseBuffer.toByteArray(), StandardCharsets.UTF_8);

            bufferedInputStream.close();

            _fileUploadListener.onFileUploadCompleted(this);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception ends here, including one thrown by a listener callback, and response
            // keeps its earlier value.
            _fileUploadListener.onFileUploadFailed(this, ex);
        }
    }

    public interface FileUploadListener {
        void onFileUploadCompleted(FileUpload fileUpload);

        void onFileUploadFailed(FileUpload fileUpload, Exception ex);

        void onFileUploadStarted(FileUpload fileUpload);

        void onFileUploadProgress(FileUpload fileUpload, float progress);
    }
}
