/*
 * Checks that FileUpload sends a file's bytes as the first part of a multipart form. A local HTTP
 * server on a free port parses each request body with OkHttp's MultipartReader and records what it
 * read. The upload is called directly through run, and the assertion afterwards reads the text the
 * handler stored.
 */
package com.lanleza.androidmobility

import com.lanleza.androidmobility.utils.FileUpload
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.net.InetSocketAddress

/** The voicemail uploader against a server that reads multipart forms. */
class FileUploadTest {
    @Test
    fun theFileArrivesAsAFormPart() {
        val file = File.createTempFile("voicemail", ".wav").apply { writeText("RIFF-voice"); deleteOnExit() }
        var received: String? = null
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toResponseBody(ex.requestHeaders.getFirst("Content-Type").toMediaType())
            // If parsing fails, the exception's text is stored instead, so the assertion shows
            // that text rather than a bare null.
            received = runCatching { MultipartReader(body).use { it.nextPart()!!.body.readUtf8() } }.getOrElse { it.toString() }
            // Answers 200 with the two-byte body OK.
            ex.sendResponseHeaders(200, 2); ex.responseBody.use { it.write("OK".toByteArray()) }
        }
        server.start()
        try {
            FileUpload("http://127.0.0.1:${server.address.port}/", file.path, object : FileUpload.FileUploadListener {
                override fun onFileUploadCompleted(fileUpload: FileUpload) {}
                override fun onFileUploadFailed(fileUpload: FileUpload, ex: Exception) {}
                override fun onFileUploadStarted(fileUpload: FileUpload) {}
                override fun onFileUploadProgress(fileUpload: FileUpload, progress: Float) {}
            }).run()
        } finally {
            // stop(0) shuts the server down without waiting, and the finally block runs it even
            // when the upload throws.
            server.stop(0)
        }
        assertEquals("RIFF-voice", received)
    }
}
