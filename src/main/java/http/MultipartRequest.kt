/*
 * Builds a multipart/form-data POST body one part at a time, writing each part straight to the
 * connection's output stream. The constructor opens the connection and gets that stream, so the
 * request is connected before the first part is added. After that, addFormField and addFile can be
 * called in any order and any number of times. finish must come last, and only once: it writes the
 * closing boundary, closes the body, checks the status and reads the answer.
 */
package http

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.nio.charset.Charset

/**
 * A multipart/form-data POST: form fields and files are written as they are added, and finish()
 * ends the body and returns the answer, which must come with the expected HTTP status.
 */
class MultipartRequest(url: String, private val expectedStatus: Int, private val charset: String,
                       headers: HashMap<String, String>) {

    private val encoding = Charset.forName(charset)
    private val boundary = "----" + System.currentTimeMillis()
    private val connection = URL(url).openConnection() as HttpURLConnection
    private val out: OutputStream

    init {
        connection.requestMethod = "POST"
        connection.doOutput = true
        // The header names the boundary without the two dashes that each delimiter line puts in
        // front of it.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        // These are set after Content-Type, and setRequestProperty replaces a value of the same
        // name, so a caller's own Content-Type would drop the boundary.
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        // Must come after every request property: setting a property once the connection is open
        // throws IllegalStateException.
        out = connection.outputStream
    }

    private fun write(text: String) = out.write(text.toByteArray(encoding))

    /**
     * A null value is sent as an empty field, not left out.
     */
    fun addFormField(name: String, value: String?) {
        write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n" +
                "Content-Type: text/plain; charset=$charset\r\n\r\n${value ?: ""}\r\n")
    }

    fun addFile(fieldName: String, file: File) {
        // The type is guessed from the file name's extension, e.g. "photo.png" gives image/png; an
        // unknown extension falls back to application/octet-stream.
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        write("--$boundary\r\nContent-Disposition: form-data; name=\"$fieldName\"; filename=\"${file.name}\"\r\n" +
                "Content-Type: $type\r\n\r\n")
        // The bytes are copied raw, with no transfer encoding; the CRLF written next ends the
        // part.
        file.inputStream().use { it.copyTo(out) }
        write("\r\n")
    }

    fun finish(): String {
        // The closing delimiter has two trailing dashes. Closing the stream sends the whole body
        // before the response code is read.
        write("--$boundary--\r\n")
        out.close()
        try {
            // Any other status, even another 2xx, throws; the finally block still disconnects.
            if (connection.responseCode != expectedStatus) {
                throw IOException("Server answered ${connection.responseCode}")
            }
            return connection.inputStream.bufferedReader(encoding).use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
